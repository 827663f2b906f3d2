/*
 * Reads one metadata block of a given length from an audio stream, decodes it as UTF-8, and hands
 * the parsed tags to a MetaDataReceiver only when the block text differs from the previous one.
 */
package com.tallatix.android.sdk.AndroidExtensions;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.MetaDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MetaDataHelper {
	private static final boolean DEBUG = false;

	private MetaDataReceiver mMetaDataInfoListener;
	private String mLastMetadataHeader = "";
	private static final String TAG = "MetaDataHelper";

	public MetaDataHelper(int metaInt, MetaDataReceiver metaDataInfoListener) {
		mMetaDataInfoListener = metaDataInfoListener;
	}

	public long readMetadata(InputStream is, int metadataLength) throws IOException {

		if (metadataLength <= 0) {
			return 0;
		}
		// Fills the buffer until the requested length is read or the stream ends. On early end of
		// stream, the unfilled bytes stay zero and become part of the decoded text.
		byte[] byteMetaData = new byte[metadataLength];
		int index = 0;
		log("Initial MetadataLength: " + metadataLength);

		long totalBytesRead = 0;
		while (metadataLength > 0 && index + metadataLength <= byteMetaData.length) {
			try {
				int bytesRead = is.read(byteMetaData, index, metadataLength);
				if (bytesRead < 0) {
					break;
				}
				totalBytesRead += bytesRead;
				index += bytesRead;
				metadataLength -= bytesRead;
				log("totalBytesRead :" + totalBytesRead + ", index: " + index + ", metadataLength: "
						+ metadataLength);
			} catch (Exception e) {
				log("Failed to read metadata" + e.getLocalizedMessage());
				// A read failure is swallowed and reported as zero bytes read, and no listener
				// call is made.
				return 0;
			}
		}

		String newMetaData = new String(byteMetaData, "UTF-8");
		log("The current song's metaData is: " + newMetaData);

		// The first block always fires, because a non-empty byte array never decodes to the
		// initial empty string; identical repeats are skipped.
		if (!mLastMetadataHeader.equals(newMetaData)) {
			// new metaData

			HashMap<String, String> metaTags = MetaDataUtils.getMetaDataMap(newMetaData);

			if (null != mMetaDataInfoListener) {
				log("AHA Before onMetaDataReceived");
				mMetaDataInfoListener.onMetaDataReceived(metaTags);
			}

			mLastMetadataHeader = newMetaData;
		}

		// May be less than the requested length if the stream ended early.
		return totalBytesRead;
	}

	private static void log(String txt) {
		if (DEBUG) {
			ALog.d(TAG, txt);
		}
	}

}
