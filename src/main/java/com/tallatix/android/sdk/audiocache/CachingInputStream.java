package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.MetaDataHelper;
import com.tallatix.android.sdk.AndroidExtensions.MetaDataReceiver;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams bytes from the cached file when it holds the requested start position, otherwise from
 * the web. Read counts go into mBytesStreamed.
 */
public class CachingInputStream extends InputStream {
	private static final boolean DEBUG = false;

	private static final String TAG = "CachingInputStream";

	private HttpURLConnection mConnection;
	private File mFile;
	private StreamReader mStreamReader;

	private final int mStartByte;
	private final int mEndByte;
	private URL mRequestURL;
	private int mFileLength;
	private int mTotalLength;
	private int mConnectionStartByte;
	private int mBytesStreamed;

	public CachingInputStream(File file, URL requestURL, int startByte, int endByte, int contentLength)
			throws IOException {
		this(file, requestURL, startByte, endByte, contentLength, null);
	}

	public CachingInputStream(File file, URL requestURL, int startByte, int endByte, int contentLength,
			MetaDataReceiver listener) throws IOException {

		mFile = file;
		mRequestURL = requestURL;
		mStartByte = startByte;
		mEndByte = endByte;
		mTotalLength = contentLength;
		mBytesStreamed = 0;

		// The cached file is tried first; the web is opened only when no file stream could be set
		// up.
		mStreamReader = initFileStream();
		if (mStreamReader == null) {
			mStreamReader = initWebStream(listener);
		}

	}

	private StreamReader initFileStream() {
		// not cached
		if (mFile == null) {
			return null;
		}
		// file does not exist
		mFileLength = (int) mFile.length();
		if (mFileLength <= 0) {
			return null;
		}
		ALog.i(TAG, "mFileLength=" + mFileLength + ",mContentLength=" + mTotalLength);
	//if mContentLength is > 0, then the full length is known; a bigger file, or a shorter ".saved" file, is corrupted
		if ((mTotalLength > 0 && mFileLength > mTotalLength)||( mTotalLength > 0 && mFile.getName().contains(".saved") && ( mFileLength < mTotalLength ))) {
			mFileLength = 0;
			mFile.delete();
		}

		// check how much of the file has been saved, and if the requested byte is less then that, get the file and verify there is enough to satisfy this request
		InputStream inStream;
		// A start exactly at the cached length is left to the web stream.
		if (mStartByte < mFileLength) {
			try {
				inStream = new BufferedInputStream(new FileInputStream(mFile));
				// skip bytes to start reading at requested point
				int skipped = 0;
				// skip() may skip fewer bytes than asked, so this loops until the start byte is
				// reached.
				while (skipped < mStartByte) {
					long amountToSkip = mStartByte - skipped;
					try {
						skipped += inStream.skip(amountToSkip);
					} catch (IOException e) {
						// skipping failed, so fall back to streaming from the web
						ALog.w(TAG, "Skipping didn't work, so we won't use our partial cache.");
						try {
							inStream.close();
						} catch (IOException e2) {
							// suppress
						}
						inStream = null;
						mFileLength = 0;
						break;
					}
				}
			} catch (FileNotFoundException e1) {
				ALog.w(TAG, "The file doesn't exist, so we won't use our partial cache.");
				inStream = null;
				mFileLength = 0;
			}
		} else {
			inStream = null;
		}
		return inStream != null ? new StreamReader(inStream) : null;
	}

	private StreamReader initWebStream(MetaDataReceiver listener) throws IOException {
		// only init webstream if streaming from start of file not cached or if the request is past the end of what is cached
		if (mStartByte < mFileLength) {
			return null;
		}
		// set position from start of file
		mConnectionStartByte = mStartByte;
		// open connection with stream
		long start = System.currentTimeMillis();
		// With a listener, a metadata connection is tried first; if that yields null, a range
		// request from the start byte to the end byte is used.
		if (listener != null) {
			mConnection = HttpUrlConnectionUtil.openHttpURLConnectionWithMetaData(mRequestURL);
		}
		if (mConnection == null) {
			mConnection = HttpUrlConnectionUtil.openHttpURLConnection(mRequestURL, this.mConnectionStartByte, this.mEndByte);
		}
		long end = System.currentTimeMillis();
		PerformanceData.Instance.setConnectionTime(end - start);

		if (mConnection == null) {
			return null;
		}

		// A missing or non-numeric icy-metaint header leaves 0, which selects the plain reader.
		int metaInt = 0;
		try {
			String metaIntHeader = mConnection.getHeaderField("icy-metaint");
			if (metaIntHeader != null) {
				metaInt = Integer.parseInt(metaIntHeader);
			}
		} catch (NumberFormatException e) {
		}
		InputStream inStream;
		try {
			inStream = mConnection.getInputStream();
		} catch (IOException e) {
			inStream = null;
		}
		if (inStream != null) {
			if (metaInt > 0) {
				return new MetaDataStreamReader(inStream, metaInt, listener);
			} else {
				return new StreamReader(inStream);
			}

		} else {
			return null;
		}
	}

	@Override
	public void close() throws IOException {
		if (mConnection != null) {
			mConnection.disconnect();

		}
		try {
			if (mStreamReader != null) {
				mStreamReader.close();
			}
		} catch (IOException e) {
			// suppress
		}
		super.close();
	}

	@Override
	public int read() throws IOException {
		byte b[] = new byte[1];
		// Masking with 0xFF turns bytes 128 to 255 into positive values, so they are not mistaken
		// for the -1 end marker.
		return read(b, 0, 1) != -1 ? (b[0] & 0xFF) : -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int len = mStreamReader != null ? mStreamReader.read(buffer, offset, length) : -1;
		// Only positive counts are added, so the -1 end marker never lowers the total.
		if (len > 0) {
			mBytesStreamed += len;
		}
		return len;
	}

	private class StreamReader {
		protected InputStream mInputStream;

		public StreamReader(InputStream inputStream) {
			mInputStream = inputStream;
		}

		public int read(byte[] buffer, int offset, int length) throws IOException {
			return mInputStream.read(buffer, offset, length);
		}

		public void close() throws IOException {
			mInputStream.close();
		}

	}

	/**
	 * Strips the metadata blocks the server inserts after every mMetaInt audio bytes, so the
	 * caller only receives audio.
	 */
	private class MetaDataStreamReader extends StreamReader {

		private final int mMetaInt;
		private int mBytesUntilMetadata;
		MetaDataHelper mMetaDataHelper;

		public MetaDataStreamReader(InputStream inputStream, final int metaInt, final MetaDataReceiver listener) {
			super(inputStream);
			mMetaInt = metaInt;
			mBytesUntilMetadata = mMetaInt;
			mMetaDataHelper = new MetaDataHelper(metaInt, listener);
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			// The counter reached zero on the previous call, so a metadata block comes next. Its
			// size is the length byte times 16; a length byte of 2 means 32 bytes.
			if (mBytesUntilMetadata == 0 && mMetaInt > 0) {
				int sizeOfMetadata = mInputStream.read() * 16;
				mMetaDataHelper.readMetadata(mInputStream, sizeOfMetadata);
				mBytesUntilMetadata = mMetaInt;
			}

			int length2 = 0;
			while (mBytesUntilMetadata > 0 && length2 < length) {
				// Reads are capped at the next metadata boundary. With mMetaInt 16000, 100 bytes
				// left and a 4096-byte request, only 100 bytes are returned.
				int readMax = Math.min(length - length2, mBytesUntilMetadata);
				int bytesRead = mInputStream.read(buffer, offset + length2, readMax);
				// if end of stream, stop
				if (bytesRead < 0) {
					return length2 > 0 ? length2 : -1;
				}
				length2 += bytesRead;
				// subtract from counter how many bytes read
				mBytesUntilMetadata -= bytesRead;
			}
			return length2;
		}

	}

}
