/*
 * Builds one recording file from a series of request packets and sends it on once the last packet
 * arrives. Each call copies the packet, reads a flags byte and three 4-byte fields from the fixed
 * header, and appends the payload to a .wav file whose name is kept in static fields. When flag
 * bit 0 is set, the whole file is read back and handed to a ShoutProcessing.SendingToServer thread
 * with the LocationManager, and the upload state is reset. Each packet gets a reply through
 * BPService.writeToHTM: status 0 when it was handled, 21 when the length check or the file write
 * fails.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.content.Context;
import android.location.LocationManager;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostNewRecordingCommand implements RemoteCommandInterface
{
	private static final String TAG = "AHA_BINARY-"+PostNewRecordingCommand.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Static and shared by every call through the singleton; true means packets are appended to
	 * the file named by currentUploadFile.
	 */
	private static boolean uploadStarted = false;
	private static PostNewRecordingCommand Instance = new PostNewRecordingCommand();
	/**
	 * Base name of the file being built, such as "shout_" plus a millisecond timestamp; null
	 * between uploads.
	 */
	private static String currentUploadFile = null;

	static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
	static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	
	public static PostNewRecordingCommand getInstance()
	{
		return Instance;
	}
	
	/**
	 * @param dataPacket - incoming packet of recording data
	 * @param requestId - Package request id
	 */
	@Override
	public void execute(byte[] dataPacket,int requestId)
	{
		byte[] requestData = null;
		if(dataPacket != null)
		{
			requestData = new byte[dataPacket.length];
			System.arraycopy(dataPacket,0,requestData,0,dataPacket.length);
		}

		log("Request PacketData from HU >>>"+Utility.hexString(requestData));
		
		// The first packet of a transfer, or the first after a final packet, picks a new file
		// name.
		if(!uploadStarted) {
			initializeNewUpload();
			log("ShoutUpload file : "+currentUploadFile);
		}
		
		int bitPosition = 0;
		// Header layout: byte 10 holds the flags, bytes 11-14 the total size, 15-18 the offset,
		// 19-22 the payload length, and the payload starts at byte 23.
		byte packetFlags = requestData[10];
		boolean isFinal = Utility.getBit(packetFlags, bitPosition); 
		log("IS_FINAL_REQUEST : "+packetFlags);
		
		long temp_totalSize = 0;
		int temp_totalSizeLength = 4;
		// The total size is only logged; nothing checks the file against it.
		temp_totalSize = (Long) Utility.getUnSignedIntVal(requestData,11,temp_totalSizeLength);
		log("TOTAL_SIZE : "+temp_totalSize);
		
		long temp_offset = 0;
		int temp_offsetLength = 4;
		temp_offset = (Long) Utility.getUnSignedIntVal(requestData,15,temp_offsetLength);
		log("OFFSET : "+temp_offset);
		
		long temp_dataLength = 0;
		int temp_dataLengthLenght = 4;
		temp_dataLength = (Long) Utility.getUnSignedIntVal(requestData,19,temp_dataLengthLenght);
		
		log("DATA_LEN : "+temp_dataLength);
		
		int dataOffset = 23;
		// The payload must fit inside the packet, so a 100-byte packet allows at most 77 bytes of
		// data (100 - 23).
		if (temp_dataLength < 0 || temp_dataLength > requestData.length - dataOffset) {
			ALog.e(TAG, "Data length " + temp_dataLength + " exceeds packet size " + requestData.length);
			byte[] errorPacket = Utility.packageResponse(requestId, 21, null);
			BPService.writeToHTM(errorPacket);
			return;
		}
		
		int dataLength = (int)temp_dataLength;
		long offset = temp_offset;
		
		byte[] fileData = new byte[dataLength];
		System.arraycopy(requestData,dataOffset,fileData,0,dataLength);
		
		//writing current packet
		File shoutFile = new File(getFilename());

        FileOutputStream fileoutputstream = null;
        try {
            // The offset is used only here: a non-empty file plus offset 0 means the sender
            // started over, so the old file is deleted and a new timestamped name is used.
            if (!shoutFile.exists()) {
            	shoutFile.createNewFile();
            } else if(shoutFile.length() > 0 && offset == 0) {
            	// a new transfer restarted at offset 0 over a partially written file
            	shoutFile.delete();
            	initializeNewUpload();
            	shoutFile = new File(getFilename());
            	shoutFile.createNewFile();
            	ALog.e(TAG, "Corrupt while transfer, creating and writing in the NEW shout file ...");
            }

             // The stream opens in append mode, so chunks land in arrival order and must arrive in
             // sequence; the offset field does not position the write.
             fileoutputstream = new FileOutputStream(shoutFile.getAbsoluteFile(),true);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
            log("Writing to File :::::: offset - "+(int)offset+" length - "+dataLength+" dataLength - "+dataLength);
            bufferedoutputstream.write(fileData,0,dataLength);
            bufferedoutputstream.close();
        } catch (Exception ex) {
            ALog.e(TAG, "Caught exception while writing in the shout file : " + ex);
            byte[] errorPacket = Utility.packageResponse(requestId, 21, null);
            BPService.writeToHTM(errorPacket);
            return;
        } finally {
			if (fileoutputstream != null) {
				try {
					fileoutputstream.flush();
					fileoutputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if(isFinal) {
			
			log("Final Request Received - initiating upload");
        	
        	// The file length is cast to int and the whole file is read into one array before it
        	// is passed to the sending thread.
        	int length = 0; 
        	FileInputStream in = null; 
             try { 
            	 length = (int) shoutFile.length(); 
            	 byte[] fileBytes = new byte[length]; 

            	 in = new FileInputStream(shoutFile); 
            	 in.read(fileBytes); 
            	 in.close(); 
            	 
				 LocationManager locationManager = (LocationManager) BPService.getInstance().getSystemService(Context.LOCATION_SERVICE);
            	 log("start thread to upload data of length :"+length);
            	 new ShoutProcessing.SendingToServer(fileBytes,locationManager).start(); 
            	 
             } catch (FileNotFoundException e) { 
                 log("FileNotFoundException."); 
             } catch (IOException e) { 
            	 log("IOException- exception while reading file."); 
             } finally { 
            	 if (in != null) { 
            		try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	 } 
             }
			// Runs after any final packet, even if the read failed, so the next packet always
			// starts a new file.
			reset();
		}
		
		
		// Status 0 is sent after every packet that got this far, final ones included.
		byte[] packetData = Utility.packageResponse(requestId,0,null);
		log("Response PacketData to HU <<<"+Utility.hexString(packetData));
		BPService.writeToHTM(packetData);
	}
	
	private String getFilename()
	{
		String filepath = AhaServiceFactory.APP_STORAGE_PATH;
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);
        if(!file.exists()){
            file.mkdirs();
        }

        // Builds the path as <storage>/AudioRecorder/<currentUploadFile>.wav and creates the
        // folder first if needed.
        return( file.getAbsolutePath() + "/" + currentUploadFile + AUDIO_RECORDER_FILE_EXT_WAV);
	}
	
	/**
	 * Both methods lock on the single instance, but they change static fields that execute also
	 * reads without locking.
	 */
	private synchronized void reset() {
		uploadStarted = false;
		currentUploadFile = null;	
		log("Reset has been called.");
	}

	private synchronized void initializeNewUpload() {
		uploadStarted = true;
		currentUploadFile = "shout_" + System.currentTimeMillis();
	}
	
	private static void log(String msg) 
	{
		// DEBUG is false, so every log() call prints nothing; only direct ALog calls reach the
		// log.
		if(DEBUG) ALog.i(TAG, msg);
	}
}
