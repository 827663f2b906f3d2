/*
 * Implements the SDK log interface for tests by printing every call to standard output as the tag,
 * two spaces and then the message object. The data overloads that take a second object print it on
 * the following line. Each overload that takes a Throwable then prints its stack trace to standard
 * error, so a null Throwable throws NullPointerException after the message line has been printed.
 * No level filtering is done, so all levels look the same.
 */
package test.aha.java.sdk.mocks;

import com.tallatix.java.sdk.log.ILog;

public class Logger implements ILog{

	/**
	 * For data("net", "GET", body) the output is the line "net  GET", followed by the body's
	 * toString on the next line.
	 */
	@Override
	public void data(String string, Object object, Object objecy2) {
		// A null object or second object is printed as the text null rather than causing an
		// exception.
		System.out.println(string +"  "+object+"\n"+objecy2);
	}
	
	@Override
	public void data(String string, Object object, Object objecy2, Throwable e)
	{
		System.out.println(string +"  "+object+"\n"+objecy2);
		e.printStackTrace();
	}

	public void data(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	public void data(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void d(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void d(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void t(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void t(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void i(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void i(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void w(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void w(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void e(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void e(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void f(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void f(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void v(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void v(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	@Override
	public void o(String string, Object object) {
		System.out.println(string +"  "+object);
	}

	@Override
	public void o(String string, Object object, Throwable e) {
		System.out.println(string +"  "+object);
		e.printStackTrace();
	}

	
}
