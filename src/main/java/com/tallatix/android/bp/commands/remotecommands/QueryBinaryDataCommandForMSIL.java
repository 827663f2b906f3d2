/*
 * Serves a remote request for an image. It parses a binary request packet, downloads the image at
 * the given URL, optionally rescales it, re-encodes it as PNG or JPEG, and sends one window of the
 * encoded bytes back through BPService.writeToHTM. execute handles parsing, the network check and
 * writing the response; getQueryBinaryDataResp slices the bytes and adds a 10-byte header;
 * downloadBitmapFromURL fetches and encodes; getScaledBitmap resizes. Larger images are read over
 * several requests, each giving the byte offset where its window starts.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.imagecache.HttpBitmapProcessor;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.io.ByteArrayOutputStream;

public class QueryBinaryDataCommandForMSIL implements RemoteCommandInterface
{
	private static final String TAG = "AHA_BINARY-"+QueryBinaryDataCommandForMSIL.class.getSimpleName();
	/**
	 * Single shared instance handed out by getInstance; the class keeps no per-request fields, so
	 * one object serves every call.
	 */
	private static QueryBinaryDataCommandForMSIL Instance = new QueryBinaryDataCommandForMSIL();
	private static final boolean DEBUG = false;

	public static QueryBinaryDataCommandForMSIL getInstance()
	{
		return Instance;
	}
	
	@Override
	public void execute(byte[] dataPacket, int requestId)
	{
		ALog.i(TAG,"execute called--->dataPacket-->"+dataPacket+":::requestId--->"+requestId);
		BinaryDataPacket rObj = null;
		
		// The thread running this command stays at minimum priority afterwards, since nothing in
		// this method restores it; the download and bitmap encoding below run on it.
		Thread thisThread = Thread.currentThread();
		if (thisThread != null)
		{
			thisThread.setPriority(Thread.MIN_PRIORITY);
		}
		
		// Request fields start after a 10-byte header: 4-byte offset, 2-byte maximum amount,
		// 2-byte URL length, the URL, 2-byte width, 2-byte height and a 1-byte aspect flag.
		int inputOffset = 10;
		byte[] data = null;
		if (dataPacket != null)
		{
			// The packet is copied so parsing reads its own array.
			data = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, data, 0, dataPacket.length);
		}
		// default error code for an unusable resource
		int errorCode = 21;
		
		// 18 bytes is the header plus the three fixed fields ahead of the URL; shorter packets get
		// error 21 with no payload.
		if (data == null || data.length < inputOffset + 8)
		{
			log("Binary data request packet is too short");
			BPService.writeToHTM(Utility.packageResponse(requestId, errorCode, null));
			return;
		}
		
		// Although stored as contentId, this 4-byte value is passed below as the byte offset into
		// the encoded image.
		long contentId = (long)Utility.getUnSignedIntVal(data, inputOffset, 4);
		inputOffset+= 4;
		
		// Zero here is turned into 65000 in getQueryBinaryDataResp.
		int maxAmount = (int)Utility.getUnSignedIntVal(data, inputOffset, 2);
		inputOffset+= 2;
		
		int urlLength = (int)Utility.getUnSignedIntVal(data, inputOffset, 2);
		inputOffset+= 2;
		
		// Leaves room for the 5 trailing bytes (width, height, aspect flag) after the URL; for
		// example, a 30-byte packet has inputOffset 18 here, so urlLength may be at most 7.
		if (urlLength < 0 || urlLength > data.length - inputOffset - 5)
		{
			log("Binary data request packet does not match its URL length");
			BPService.writeToHTM(Utility.packageResponse(requestId, errorCode, null));
			return;
		}
		
		String url = Utility.getString(data, inputOffset, urlLength);
		inputOffset+= urlLength;
		
		int requiredWidth =  (int)Utility.getUnSignedIntVal(data, inputOffset, 2);
		inputOffset += 2;
		
		int requiredHeight =  (int)Utility.getUnSignedIntVal(data, inputOffset, 2);
		inputOffset += 2;
		
		boolean shouldKeepAspectRatio = true;
		// Any nonzero flag byte keeps the aspect ratio; only 0 lets the image be stretched.
		if(data[inputOffset++] == 0)
		{
			shouldKeepAspectRatio = false;
		}
		
		try
		{
			boolean isDownloadsStation = false;
			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
			
			// Without a network the request still goes on when the current station is a downloads
			// station; otherwise error 33 is sent at once.
			if(!isNetworkAvailable && CurrentStation.Instance.getStation() != null)
			{
				isDownloadsStation = CurrentStation.Instance.getStation().isDownloadsStation();
			}
			
			if(!isNetworkAvailable && !isDownloadsStation)
			{
				ALog.i(TAG,"Network is not available.So return Error code: "+url);
				errorCode = 33;
				byte[] responseData = Utility.packageResponse(requestId, errorCode, null);
				ALog.i(TAG,"Before calling writeToHTM--->"+responseData);
				BPService.writeToHTM(responseData);
				return;
			}
			
			// The final 21 is only the starting error code inside the callee, which replaces it
			// with 0, 21 or 33.
			rObj = getQueryBinaryDataResp(url,maxAmount,(int)contentId,requiredWidth, requiredHeight, shouldKeepAspectRatio, 21);
			byte[] responseData = null;
			// getQueryBinaryDataResp as shown always returns a packet, so both the payload and the
			// code come from it.
			if(rObj != null)
			{
				responseData = rObj.getDataPacket();
				errorCode = rObj.getErrorCode();
				ALog.i(TAG,"Error Code:---->"+errorCode);
			}
			
			responseData = Utility.packageResponse(requestId, errorCode, responseData);
			ALog.o(TAG, "ERROR code : " + errorCode);
			ALog.v(TAG, "Sending data back to HU for BinaryCommand");
			// If the service is not running, the response is dropped and only logged.
			boolean isAhaAppServiceRunning = AppGlobals.Instance.isAhaAppServiceRunning();
			if (isAhaAppServiceRunning) {
			BPService.writeToHTM(responseData);
			ALog.v(TAG, "BinaryCommand response sent to HU");
			} else {
				ALog.e(TAG, "HU disconnected");
			}
		}
		catch(Exception e)
		{
			log("Unable to process request for "+url);
			// Any exception while downloading or packing replies with 21 and no payload.
			byte[] responseData = Utility.packageResponse(requestId, 21, null);
			ALog.i(TAG,"Before calling writeToHTM--->"+responseData);
			BPService.writeToHTM(responseData);
		}
	}
	
	/**
	 * Builds the payload for one window: a 4-byte total encoded size, a 4-byte offset, a 2-byte
	 * byte count, then that many bytes starting at the offset. For example, a 100000-byte image
	 * with offset 0 and maxAmount 0 returns the first 65000 bytes with header 100000/0/65000; a
	 * follow-up with offset 65000 gets len 35000, which is under the limit, so its header says
	 * 35000. The error is 21 when the offset passes the end or an exception occurs, and 33 with a
	 * null packet when the download yields nothing.
	 */
	public BinaryDataPacket getQueryBinaryDataResp(String urlStr,int maxAmount,int offset,int requiredWidth, int requiredHeight, boolean keepAspectRatio,int errorCode)
	{
		int totalSize = 0;
		if(maxAmount == 0)
		{
			maxAmount = 65000;
		}
		byte[] data = null;
        
		try
		{
			ALog.i(TAG,"getQueryBinaryDataResp called----->urlStr["+urlStr+"]");
			byte[] contentBinArr = downloadBitmapFromURL(urlStr,requiredWidth, requiredHeight, keepAspectRatio);
			if(contentBinArr != null)
			{
				log("inputStream is not null");
				totalSize = contentBinArr.length;
				// An offset equal to the length passes this check and returns an empty window with
				// the header still filled in.
				if(offset > 0)
				{
					log("Extracting data from offset "+offset);
					if(offset > contentBinArr.length)
					{
						log("RESP-getQueryBinaryDataResp: Offset beyond resource length");
						return new BinaryDataPacket(null, 21);
					}
					int len = contentBinArr.length - offset;
					byte[] dataBuf = null;
					// maxAmount ends as the number of bytes actually returned, which is written
					// into the header below.
					if(len<=maxAmount)
					{
						maxAmount = len;
					}
					dataBuf = new byte[maxAmount];
	
					System.arraycopy(contentBinArr, offset, dataBuf, 0, maxAmount);
					contentBinArr=dataBuf;
				}
				else
				{
					log("No offset .. hence sending maximum allowed data");
					byte[] dataBuf = null;
					// When the whole image fits, contentBinArr is kept as is and maxAmount becomes
					// its length.
					if(contentBinArr.length <= maxAmount)
					{
						dataBuf = new byte[contentBinArr.length];
						maxAmount = contentBinArr.length;
					}
					else
					{
						dataBuf = new byte[maxAmount];
						for(int i=0; i<maxAmount; i++)
						{
							dataBuf[i] = contentBinArr[i];
						}
						contentBinArr=dataBuf;
					}
				}
	
				// data starts null and is grown by each field's size before the write; the header
				// fills bytes 0 to 9 and the image slice starts at byte 10.
				data = Utility.expandByteArray(data, 4);
				Utility.int2Byte(data,totalSize,0,4);
				log("RESP-CONTENT_TOTAL_SIZE-String len: "+totalSize);
				
				data = Utility.expandByteArray(data, 4);
				Utility.int2Byte(data, offset, 4, 4);//data has 8 bytes data
				log("RESP-OFFSET_RET_IN_RESP-Offset is "+offset);
				
				data = Utility.expandByteArray(data, 2);
				Utility.ushort2Byte(data,maxAmount,8,2);//data has 10 bytes data
				log("RESP-DATA_RETURNED_AMOUNT-String len requested: "+maxAmount);
				
				data = Utility.expandByteArray(data, (contentBinArr.length));
				System.arraycopy(contentBinArr, 0, data, 10, contentBinArr.length);
				errorCode = 0;
			}
			else
			{
				log("RESP-inputStream is null");
				errorCode = 33;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log("RESP-getQueryBinaryDataResp: Invalid resource");
			errorCode = 21;
			return new BinaryDataPacket(null, errorCode);
		}
			
		ALog.i(TAG,"returning the data back");
		return new BinaryDataPacket(data,errorCode);
	}
	
	/**
	 * Returns the encoded image bytes, or null for an empty URL, a bitmap that could not be
	 * produced, or any exception. A new HttpBitmapProcessor is made on every call, and its disk
	 * cache is initialised before processBitmap; the out-of-memory callback only logs.
	 */
	private byte[] downloadBitmapFromURL(String urlStr, int requiredWidth, int requiredHeight, boolean keepAspectRatio)
	{
		ALog.i(TAG,"downloadBitmapFromURL called to download the image from the URL");
		byte[] finalData = null;
		try
		{
			if(StringUtility.isNotEmpty(urlStr))
			{
				HttpBitmapProcessor imageWorker = new HttpBitmapProcessor(AppGlobals.Instance.getAppContext());
				imageWorker.initDiskCacheAsync();
				ALog.e(TAG,"*****************************************************"+urlStr);
				
				ALog.e(TAG,"Image URL is not empty. So proceed with procees bitmap");
				ALog.e(TAG,"*****************************************************");
				Bitmap finalScaledImage = imageWorker.processBitmap(urlStr,0,0,new HttpBitmapProcessor.ErrorCallback()
				{
					@Override
					public void onError(OutOfMemoryError oom)
					{
						ALog.e(TAG, "Callback listener for processBitmap method--->", oom);
						
					}
				});
				
				ALog.e(TAG,"+++++++++++++++++++++++++++++++++++++++++++++++++++++++"+urlStr);
				ALog.e(TAG,"Checking required width & height for rescaling"+"requiredWidth["+requiredWidth+"]"+"requiredHeight["+requiredHeight+"]");
				ALog.e(TAG,"+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					
				// Scaling happens only when there is a bitmap and at least one required dimension
				// is nonzero; with both zero, the image keeps its downloaded size.
				if(finalScaledImage == null || (requiredWidth != 0 || requiredHeight != 0))
				{
					ALog.i(TAG,"requiredWidth & requiredHeight is not equal to 0. So proceed with image scaling");
					if(finalScaledImage != null)
					{
						ALog.i(TAG,"Calling getScaledBitmap with requiredWidth["+requiredWidth+"]"+"requiredHeight" +requiredHeight);
						finalScaledImage = getScaledBitmap(finalScaledImage, requiredWidth, requiredHeight, keepAspectRatio);
					}
				}
				
				ByteArrayOutputStream stream = null;
				if(finalScaledImage != null)
				{
					ALog.i(TAG,"finalScaledImage is not null. So check with image format");
					stream = new ByteArrayOutputStream();
					
					// The format follows the URL text only: a URL containing ".png" or ".PNG" is
					// re-encoded as PNG, and anything else, including other letter cases such as
					// ".Png", as JPEG at quality 100.
					if (urlStr.indexOf(".PNG") != -1 || urlStr.indexOf(".png") != -1)
					{
						ALog.i(TAG,"finalScaledImage is in png format--->"+urlStr);
			        	finalScaledImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			        }
			        else
			        {
			        	ALog.i(TAG,"finalScaledImage is in not in png format. So compress the format into JPEG--->"+urlStr);
			            finalScaledImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			        }
					
					finalData = stream.toByteArray();
				}
			}
			else
			{
				ALog.i(TAG,"Image URL is null. So return the value as null");
			}
		}
		catch (Exception oom)
		{
			ALog.i(TAG,"Exception occuredin Image download from URL--->"+oom.getMessage());
		}
		return finalData;
	}

	/**
	 * Resizes bmpOrigin after setting the density of that passed bitmap itself to DENSITY_HIGH.
	 * Without aspect ratio, the result is exactly requiredWidth by requiredHeight. With it, one
	 * factor fits the image inside the box: 400x200 into 100x100 gives widthScale 0.25,
	 * heightScale 0.5, factor 0.25, and a 100x50 result. Returns null if scaling throws.
	 */
	private Bitmap getScaledBitmap(Bitmap bmpOrigin, int requiredWidth, int requiredHeight, boolean keepAspectRatio)
	{
		Bitmap newBitmap = null;
		try
		{
			ALog.i(TAG,"getScaledBitmap called-->"+bmpOrigin);
			bmpOrigin.setDensity(DisplayMetrics.DENSITY_HIGH);

			int orgWidth = bmpOrigin.getWidth();
			int orgHeight = bmpOrigin.getHeight();

			log("original bitmap height: " + orgHeight + " width: " + orgWidth + "shouldKeepAspectRatio:  " + keepAspectRatio);

			if (!keepAspectRatio)
			{
				newBitmap = Bitmap.createScaledBitmap(bmpOrigin, requiredWidth, requiredHeight, true);
	
				int newWidth = newBitmap.getWidth();
				int newHeight = newBitmap.getHeight();
	
				ALog.d(TAG, "new bitmap height: " + newHeight + " width: " + newWidth);
				return newBitmap;
			}
	
			// scale factor that fits the bitmap inside the required size
			double widthScale = (requiredWidth / (double) orgWidth);
			double heightScale = (requiredHeight / (double) orgHeight);
			
			// A zero required dimension gives factor 0 and a 0-pixel size, which
			// Bitmap.createScaledBitmap rejects with an exception; it is caught and null is
			// returned, so downloadBitmapFromURL yields no data.
			double factor = Math.min(widthScale, heightScale);
			ALog.d(TAG, "Scaling factor : " + factor);
	
			// Casting truncates, so 333x100 at factor 0.3 gives 99x30, and the result never
			// exceeds the required box.
			int newWidth = (int) (orgWidth * factor);
			int newHeight = (int) (orgHeight * factor);
	
			newBitmap = Bitmap.createScaledBitmap(bmpOrigin, newWidth, newHeight, true);
			int popWidth = newBitmap.getWidth();
			int popHeight = newBitmap.getHeight();
	
			ALog.d(TAG, "new bitmap height: " + popHeight + " width: " + popWidth);
			return newBitmap;
		}
		catch (Exception e)
		{
			ALog.i(TAG,"Exception in getScaledBitmap-->"+e.getMessage());
		}
		return newBitmap;
	}

	/**
	 * Messages reach ALog.e only when DEBUG is true; with DEBUG false as declared, every log call
	 * writes nothing.
	 */
	private static void log(String msg)
	{
		if (DEBUG)
		{
			ALog.e(TAG, msg);
		}
	}
}
