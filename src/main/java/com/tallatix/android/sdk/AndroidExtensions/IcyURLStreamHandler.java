/*
 * Lets java.net.URL objects for icy URLs open IcyURLConnection instances, using port 80 when no
 * port is given.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {
	@Override
	public URLConnection openConnection(URL u) throws IOException {
		return new IcyURLConnection(u);
	}
	
	@Override
	protected int getDefaultPort() {
		return 80;
	}
}
