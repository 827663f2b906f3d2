/*
 * Appends timestamped records of protocol bytes to a file, in the layout BinaryDataLogReader.read
 * parses. The folder must be set before logging: getFile returns null until then, and log then
 * writes nothing. The File is built once and cached, and the synchronized methods keep concurrent
 * records from interleaving.
 */
package com.tallatix.android.logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryDataLogger {

	private final static String TAG = BinaryDataLogger.class.getSimpleName();

	/**
	 * A shared instance is available here, although the public constructor allows others.
	 */
	public static BinaryDataLogger Instance = new BinaryDataLogger();
	/**
	 * Written after every record so the reader can tell whether a stored data length matched the
	 * bytes written.
	 */
	public static final byte[] EOM_MARKER = { '<', 'e', 'n', 'd', ' ', 'o', 'f', ' ', 'm', 'e', 's', 's', 'a', 'g', 'e', '>' };

	private String mFolderName;
	private String mFileName;
	private File mFile;

    public BinaryDataLogger() {
        mFileName = "ahaBinaryProtocol.log";
    }

    private synchronized File getFile() {
		// The File is built once and then cached. Later calls to setFolderName or setFileName
		// don't change where records go after the first successful call.
		if (mFile == null) {
			if ((mFolderName != null) && (mFileName != null)) {
				mFile = new File(mFolderName,mFileName);
			}
		}
		return mFile;
	}


    public synchronized void log(String message, byte[] binaryData, int offset, int len) {
		// Invalid arguments are dropped without a message. For a 10-byte array, offset 4 with len
		// 6 is accepted, but len 7 is rejected.
		if ((binaryData != null) && (offset >= 0) && (len > 0) && ((binaryData.length - offset) >= len)) {
			File f = getFile();
			if (f != null) {
				DataOutputStream out = null;
				try {
					// The file is opened in append mode for each record and closed afterwards;
					// IOExceptions are swallowed.
					out = new DataOutputStream(new FileOutputStream(f,true));
					out.writeLong(System.currentTimeMillis());
					// The count is in characters, and writeChars writes two bytes for each,
					// matching the reader's readChar loop.
					out.writeInt(message.length());
					out.writeChars(message);
					out.writeInt(len);
					out.write(binaryData, offset, len);
					out.write(EOM_MARKER);
				} catch (IOException e) {
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public synchronized void log(String message, byte[] binaryData) {
		// A null array throws NullPointerException here, before the four-argument form's null
		// check can run.
		log(message,binaryData,0,binaryData.length);
	}

	public String getFolderName() {
		return mFolderName;
	}

	public void setFolderName(String folderName) {
		mFolderName = folderName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

}
