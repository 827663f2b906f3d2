/*
 * Handles requests for image data at a URL and builds the chunked binary replies. execute decodes
 * the request fields and queues a URLDataWorkObject on URLDataWorkQ when the network is up;
 * otherwise it replies at once with code 33. getQueryBinaryDataResp does the work for one chunk.
 * It downloads the image through HttpBitmapProcessor and may rescale it with getScaledBitmap. It
 * then compresses the image to PNG or JPEG and returns the part starting at the requested offset
 * behind a 10-byte header. Failures come back as a BinaryDataPacket with no data and code 33 (no
 * image) or 21 (exception).
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.URLDataHandler.URLDataWorkObject;
import com.tallatix.android.bp.URLDataHandler.URLDataWorkQ;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.imagecache.HttpBitmapProcessor;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.io.ByteArrayOutputStream;

public class QueryBinaryDataCommand implements RemoteCommandInterface {
	private static final String TAG = "AHA_BINARY-"
			+ QueryBinaryDataCommand.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static QueryBinaryDataCommand Instance = new QueryBinaryDataCommand();

	public static QueryBinaryDataCommand getInstance() {
		return Instance;
	}

	/**
	 * @param dataPacket
	 *            - incoming request packet with URLlength and URL
	 * @param requestId
	 *            - Package request id
	 */

	@Override
	public void execute(byte[] dataPacket, int requestId) {
		String urlStr = null;

		ALog.i(TAG, "execute called--->dataPacket-->" + dataPacket + ":::requestId--->" + requestId);

		byte[] requestData = null;
		if (dataPacket != null) {
			ALog.i(TAG, "Inside dataPacket != null");
			requestData = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, requestData, 0, dataPacket.length);
		}
		// Request layout after the 10 skipped header bytes: offset (4), image format (2), URL
		// length (2), URL, required width (2), required height (2), aspect flag (1). With a
		// 20-byte URL the URL fills bytes 18-37, width is at 38, height at 40 and the flag at 42.
		int currentOffset = 10; //10 bytes header skip.
		
		long offset = (Long) Utility.getUnSignedIntVal(requestData,
				currentOffset, 4); // Offset value
		currentOffset += 4;
		int imageFormat = (int) (Integer) Utility.getUnSignedIntVal(
				requestData, currentOffset, 2); // Image format value
		currentOffset += 2;
		
		int urlLength = (int) (Integer) Utility.getUnSignedIntVal(requestData,
				currentOffset, 2);
		currentOffset += 2;
		
		urlStr = Utility.getString(requestData, currentOffset, urlLength);
		currentOffset += urlLength;


		
		int requiredWidth = (int)(Integer) Utility.getUnSignedIntVal(requestData, currentOffset, 2); // Required Width
		currentOffset += 2;
		int requiredHeight = (int)(Integer) Utility.getUnSignedIntVal(requestData, currentOffset, 2); // Required Height

		currentOffset += 2;
		
		// Byte indicating whether to maintain the aspect ratio: 1 for true, 0 for false
		boolean maintainAspectRatio = requestData[currentOffset] == (byte)0 ? false : true;
		
		// The offset is narrowed to int here; the image format travels with the work object,
		// although the compression format below is chosen from the URL.
		URLDataWorkObject qdObj = new URLDataWorkObject(requestId, urlStr,
				imageFormat, (int) offset, requiredWidth, requiredHeight, maintainAspectRatio);
		
		try {
		    ALog.i(TAG, "Before adding work object into WorkQ");
		    
		    // When no network is available, nothing is queued and code 33 goes back at once.
		    if(NetworkUtils.isNetworkAvailable()){
		    	URLDataWorkQ.getInstance().addToWorkQ(qdObj); 
		        ALog.i(TAG, "After adding work object into WorkQ");
		    }else{
		    	ALog.i(TAG, "Network is not available.So return Error code: " + urlStr);
		    	byte[] packetData = Utility.packageResponse(requestId,
						33, null);
		    	ALog.i(TAG, "Before calling writeToHTM--->" + packetData);
				BPService.writeToHTM(packetData);
			}			
		} catch (InterruptedException e) {
			log("Unable to process request for " + urlStr);

			byte[] packetData = Utility.packageResponse(requestId,
					21, null);
			ALog.i(TAG, "Before calling writeToHTM--->" + packetData);
			BPService.writeToHTM(packetData);
		}
	}
	
	public BinaryDataPacket getQueryBinaryDataResp(String urlStr, int maxChunkSize,
			int workObjOffset, int requiredWidth, int requiredHeight,boolean shouldMaintainAspect, int httpRequestId) {
		byte[] responseData = null;
		int errorcode = 0;
		int maxSize = 0;
		// A chunk size of 0 means the default of 65000, which fits the 2-byte amount field written
		// below.
		if (maxChunkSize == 0) {
			maxChunkSize = 65000;
		}
		
		try {
			ALog.i(TAG, "getQueryBinaryDataResp called----->urlStr["+urlStr+"]");
			
			byte[] imageData = downloadBitmapFromURL(urlStr, requiredWidth, requiredHeight, shouldMaintainAspect);
			if (imageData != null) {
				log("inputStream is not null");
				// Despite its name, this holds the total encoded image length; it goes into the
				// header's total-size field.
				int offset = imageData.length;
				byte[] temp = null;
				if (workObjOffset > 0) {
					log("Extracting data from offset " + workObjOffset);
					// For example, a 100000-byte image asked for at offset 65000 with 65000-byte
					// chunks leaves 35000 bytes, and all 35000 are returned. An offset past the
					// end makes remaining negative, so the array allocation throws and the catch
					// returns code 21.
					int remaining = imageData.length - workObjOffset;
					
					maxSize = maxChunkSize <= remaining ? maxChunkSize : remaining;
					
					temp = new byte[maxSize];
					System.arraycopy(imageData, workObjOffset, temp, 0, maxSize);

					imageData = temp;
				} else {
					log("No offset .. hence sending maximum allowed data");
					
					// With offset 0, only the first chunk is sent: a 100000-byte image yields
					// 65000 bytes, and a 30000-byte image is sent whole.
					maxSize = offset > maxChunkSize ? maxChunkSize : offset;
					
					// Copy the image only up to the max chunk size.
					if(maxSize== offset){
						temp = new byte[maxSize];
					}else{
						temp = new byte[maxSize];
						for(int index=0;index<maxSize;index++){
							temp[index] = imageData[index];
						}
						imageData = temp;
					}
				}
				// Header fields in order: total size (4 bytes), the requested offset (4), and the
				// amount returned (2, unsigned). That is 10 bytes, so the payload is copied in at
				// p = 10.
				int p = 0;
				temp = Utility.expandByteArray(null, 4);
				Utility.int2Byte(temp, offset, p, 4);
				p += 4;
				log("RESP-CONTENT_TOTAL_SIZE-String len: " + offset);

				temp = Utility.expandByteArray(temp, 4);
				Utility.int2Byte(temp, workObjOffset, p, 4);
				p += 4;
				log("RESP-OFFSET_RET_IN_RESP-" + "Offset is "
				 + workObjOffset);

				temp = Utility.expandByteArray(temp, 2);
				Utility.ushort2Byte(temp, maxSize, p, 2);
				p += 2;
				log("RESP-DATA_RETURNED_AMOUNT-String len requested: "
				 + maxSize);

				responseData = Utility.expandByteArray(temp, imageData.length);
				System.arraycopy(imageData, 0, responseData, p,
						imageData.length);
			} else {
				log("RESP-inputStream is null");
				// Code 33 covers an empty URL, a failed download and a failed scale or encode,
				// since downloadBitmapFromURL returns null for each.
				errorcode = 33;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			log("RESP-getQueryBinaryDataResp: Invalid resource");

			// Any exception while slicing or building the header yields an empty packet with code
			// 21.
			return new BinaryDataPacket(null,
					21);
		}
		ALog.i(TAG, "Retrung the data to URLDataWorkerThread");
		return new BinaryDataPacket(responseData, errorcode);
	}
	
	/**
	 * This method is used to 
	 * 		1) download the image based on the URL
	 * 		2) Scale the image with requiredWidth and requiredHeight
	 * 		3) convert image to bytes
	 * 
	 * @param imageUrl
	 * @param requiredWidth : Required bitmap width
	 * @param requiredHeight : Required bitmap height
	 * @param shouldMaintainAspect : This property is used to switch between "fit to screen" and "Maintain aspect ratio"
	 * @return the encoded image bytes, or null if the image could not be obtained
	 */
	private byte[] downloadBitmapFromURL(String imageUrl, int requiredWidth, int requiredHeight, boolean shouldMaintainAspect) {
		ALog.i(TAG, "downloadBitmapFromURL called to download the image from the URL");
		HttpBitmapProcessor httpBitmapProcessor;
		Bitmap bitmap = null;
		byte[] finalbyteData = null;
		ByteArrayOutputStream baos = null;
		try {
			if (StringUtility.isNotEmpty(imageUrl)) {
				// processBitmap is asked with 0, 0 for width and height; any resizing is left to
				// getScaledBitmap below.
				httpBitmapProcessor = new HttpBitmapProcessor(AppGlobals.Instance.getAppContext());
				httpBitmapProcessor.initDiskCacheAsync();
				ALog.e(TAG, "*****************************************************"+imageUrl);
				ALog.e(TAG, "Image URL is not empty. So proceed with procees bitmap");
				ALog.e(TAG, "*****************************************************");
				HttpBitmapProcessor.ErrorCallback errorCallback = new HttpBitmapProcessor.ErrorCallback() {
					
					@Override
					public void onError(OutOfMemoryError error) {
						ALog.e(TAG, "Callback listener for processBitmap method--->",error);
					}
				};

				bitmap = httpBitmapProcessor.processBitmap(imageUrl,0,0,errorCallback);
				
				ALog.e(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++" +imageUrl);
				ALog.e(TAG, "Checking required width & height for rescaling" +
						"requiredWidth[" + requiredWidth + "]" +
						"requiredHeight[" + requiredHeight + "]");
				ALog.e(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				
				// Validate the required width and height to perform scaling of image
				if (null == bitmap || 0 != requiredWidth || 0 != requiredHeight) {
					ALog.i(TAG, "requiredWidth & requiredHeight is not equal to 0. So proceed with image scaling");
					if(null != bitmap){
						
						ALog.i(TAG, "Calling getScaledBitmap with requiredWidth["+requiredWidth+"]" +
										"requiredHeight" + requiredHeight);
						//Resize the downloaded image to the required width and height
						bitmap = getScaledBitmap(bitmap, requiredWidth, requiredHeight, shouldMaintainAspect);
						
					}
				}
				
				// Convert the image to bytes
				if (null != bitmap) {
					ALog.i(TAG, "finalScaledImage is not null. So check with image format");

					// Prepare the ByteArrayOutputStream to write the image to a byte array
					baos = new ByteArrayOutputStream();
					// The format comes from the URL text: any ".png" or ".PNG" in it selects PNG,
					// and anything else is encoded as JPEG, both at quality 100.
					if (imageUrl.indexOf(".PNG") != -1 || imageUrl.indexOf(".png") != -1) {
						ALog.i(TAG, "finalScaledImage is in png format--->"+imageUrl);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					}else{
						ALog.i(TAG, "finalScaledImage is in not in png format. So compress the format into JPEG--->"+imageUrl);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					}
					finalbyteData = baos.toByteArray();
				}
			} else {
				ALog.i(TAG, "Image URL is null. So return the value as null");
			}
		} catch (Exception e) {
			ALog.i(TAG, "Exception occuredin Image download from URL--->" +e.getMessage());
		}	
		return finalbyteData;
	}
	
	/**
	 * This method is used to
	 * 			1) Scale the image with appropriate height and width
	 * 
	 * @param bitmap - Actual bitmap downloaded from URL
	 * @param requiredWidth -  Required bitmap width
	 * @param requiredHeight2 - Required bitmap height
	 * @param shouldMaintainAspect - whether to keep the original aspect ratio while scaling
	 * @return - scaled bitmap image
	 */
	private Bitmap getScaledBitmap(Bitmap bitmap, int requiredWidth,int requiredHeight2, boolean shouldMaintainAspect) {
		ALog.i(TAG, "getScaledBitmap called-->"+bitmap);
		
		Bitmap scaledBitmap = null;
		
		try {
			// Marks the source bitmap as high density before its size is read.
			bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
			
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			log("original bitmap height: " + bitmapHeight + " width: "
					+ bitmapWidth + "shouldKeepAspectRatio:  " + shouldMaintainAspect);
			
			// Without the aspect flag, the image is stretched to exactly the required width and
			// height.
			if(!shouldMaintainAspect){
				
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, requiredWidth, requiredHeight2, true);
				int modifiedBtimapWidth = scaledBitmap.getWidth();
				int modifiedBitmapHeight = scaledBitmap.getHeight();
				ALog.d(TAG, "new bitmap height: " + modifiedBitmapHeight + " width: "+ modifiedBtimapWidth);
			}else{
				
				double targetWidth = requiredWidth * 1.0;
				double targetHeight = requiredHeight2 * 1.0;
				double origbitmapWidth = bitmapWidth * 1.0;
				double origbitmapHeight = bitmapHeight * 1.0;

				// The smaller ratio fits the whole image inside the target box. For example,
				// 800x600 into 400x400 gives min(0.5, 0.667) = 0.5, which makes the result
				// 400x300.
				double scale = Math.min(targetWidth / origbitmapWidth, targetHeight / origbitmapHeight);
				
				ALog.d(TAG, "Scaling factor : "+scale);

				// Casting truncates, so a result may come out a pixel smaller than the box.
				int nWidth = (int) (origbitmapWidth * scale);
				int nHeight = (int) (origbitmapHeight * scale);


				//Create scaled bitmap for the right
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
				int modifiedBtimapWidth = scaledBitmap.getWidth();
				int modifiedBitmapHeight = scaledBitmap.getHeight();
				ALog.d(TAG, "new bitmap height: " + modifiedBitmapHeight + " width: "+ modifiedBtimapWidth);
				
			}
		} catch (Exception e) {
			// An exception, such as createScaledBitmap rejecting a computed size of 0, leaves the
			// result null, and the image is then reported as missing.
			ALog.i(TAG, "Exception in getScaledBitmap-->"+e.getMessage());
		}
		
		return scaledBitmap;
	}

	private static void log(String msg) {
		if (DEBUG)
			ALog.i(TAG, msg);
	}
}
