package com.quavorio.smartlink.apptalk;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Default listener handling the apptalk operations
 * of a connected device
 *
 */



public class CApptalkListener implements CApptalkListenerInterface
{

    /**
     * Static, so ids are shared by all listener instances.
     */
    private static int ms_uniqueId = 0;

    private String TAG ="CApptalkListener";
    private CConnection m_connObj = null;
    
    /**
     * There are two states defined for audio data transfers from smartphone to music center.
     * A. IDLE: Audio transfer hasn't been requested or not granted yet.
     * B. IN_PROGRESS: Audio request is granted and data transfer is in progress.
     */
    private static final int AUDIO_STATE_IDLE = 1;
    private static final int AUDIO_STATE_IN_PROGRESS = 2;
    
    
    private int mAudioTransferState = AUDIO_STATE_IDLE;


    public CConnection getConnObject() {
    	return m_connObj;
    }
    

    public static int getUniqueId()
	{
	  // On overflow it resets to 1, so ids are always positive. For example, Integer.MAX_VALUE + 1
	  // wraps negative and becomes 1.
	  ms_uniqueId++;
	  if(ms_uniqueId<0){
	    ms_uniqueId=1;
	  }
	  return ms_uniqueId;
	}

    /**
     * Writes four big-endian ints at offsets 0, 4, 8 and 12. For example, packSize 20 becomes
     * bytes 00 00 00 14. The buffer needs at least 16 bytes. If it is shorter, the exception is
     * only printed and 16 is still returned.
     */
    public int putHdrInfo(byte [] buffer,int packSize,int pType,int mName,int refValue){
    	try{
    		ByteBuffer bbuff = ByteBuffer.wrap(buffer);
    		Log.d(TAG,"putHdrInfo packetsize "+packSize);
    		bbuff.putInt(packSize);
    		bbuff.putInt(pType);
    		bbuff.putInt(mName);
    		bbuff.putInt(refValue);
    		bbuff.array();
    		Log.d(TAG,"header size "+ bbuff.getInt(0));
    		
    		
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	
		return APPTALK_HDR_SIZE;
    	
    }
    
    /**
     * Absolute read at offset 0. Returns 0 if the buffer is too short, which cannot be told apart
     * from a real size of 0.
     */
    public int getPacketSize(byte [] buffer){
    	 int packsize = 0;
    	 ByteBuffer bbuff = null;
    	try{
    		bbuff = ByteBuffer.wrap(buffer);
    		packsize = bbuff.getInt(APPTALK_HDR_POS_SIZE);
    		
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
		return packsize;
    }
    
    public int getPacketType(byte [] buffer){
	   	 int packType = 0;
	   	 ByteBuffer bbuff = null;
	   	try{
	   		bbuff = ByteBuffer.wrap(buffer);
	   		packType = bbuff.getInt(APPTALK_HDR_POS_TYPE);
	   		
	   	}
	   	catch(Exception e){
	   		e.printStackTrace();
	   	}
		return packType;
    	
    	
    }
    
    public int getMethodName(byte [] buffer){
	   	 int methodName = 0;
	   	 ByteBuffer bbuff = null;
	   	try{
	   		bbuff = ByteBuffer.wrap(buffer);
	   		methodName = bbuff.getInt(APPTALK_HDR_POS_NAME);
	   		
	   	}
	   	catch(Exception e){
	   		e.printStackTrace();
	   	}
		return methodName;
    	
    }
    
    public int getUniqueRef(byte [] buffer){
	   	 int refValue = 0;
	   	 ByteBuffer bbuff = null;
	   	try{
	   		bbuff = ByteBuffer.wrap(buffer);
	   		refValue = bbuff.getInt(APPTALK_HDR_POS_REF);
	   		
	   	}
	   	catch(Exception e){
	   		e.printStackTrace();
	   	}
		return refValue;
    }
    
    /**
     * Payload is everything after the 16-byte header. For example, a 20-byte buffer yields 4
     * bytes. A buffer shorter than 16 fails and returns a 1-byte array instead.
     */
    public byte[] getData(byte [] wholeBuffer){
    	byte [] pTempData = null;
    	try{
    		pTempData = new byte[wholeBuffer.length-APPTALK_HDR_SIZE];
    		System.arraycopy(wholeBuffer, APPTALK_HDR_SIZE, pTempData, 0, (wholeBuffer.length - APPTALK_HDR_SIZE));
    		
    	}catch(Exception e){
    		e.printStackTrace();
    		pTempData = new byte[1];
    	}
    	
    	return pTempData;
    }
    
    public byte[] allocateSendBuff(int packetlength){
    	return new byte[packetlength];
    }
    

    
    
    @Override
    public void Connect(CConnection connection) {
    	Log.d(TAG,"I am connected in apptalk, number of std channels " + connection.m_stdChId
    		 + " number of bulk channels " + connection.m_blkChId);
    	// All later writes go through this connection until Disconnect clears it.
    	m_connObj = connection;
    }
    @Override
    public void Disconnect() {
    Log.d(TAG,"I am Disconnected in apptalk ");
    m_connObj= null;
    
    Log.d(TAG, "resetting audio transfer state to IDLE");
    // Resetting here lets a new connection request audio again.
    mAudioTransferState = AUDIO_STATE_IDLE;
    }

    /**
     * Requests the audio transfer to the music center.
     * After the request is sent, encoded buffers can be posted with postAudioNotification.
     */
    @Override
    public void requestHeadUnitAudio() {
    
        // Audio transfer is already granted. Nothing to do here.
        if(mAudioTransferState != AUDIO_STATE_IDLE) {
            Log.e(TAG, "requestHeadUnitAudio(): already granted. Ignoring this request");
            return;
        }
        
        // Request audio only when connected in mode 1.
        if( m_connObj != null) {
            if(1 == m_connObj.getMode()) {
                byte[] cmd = new byte[1];
                cmd[0] = 10;
                Log.d(TAG, "requestHeadUnitAudio(): calling m_connObj.write()");
        int sentbytes = m_connObj.write(cmd, cmd.length);        

        // The state becomes IN_PROGRESS only when the write reports bytes sent. A failed request
        // can be retried.
        if (sentbytes>0) {
          Log.d(TAG,"requestHeadUnitAudio: message sent.");
          mAudioTransferState = AUDIO_STATE_IN_PROGRESS;
        } else {
          Log.d(TAG,"requestHeadUnitAudio: write failed");
        }
        try {
    				// Pauses 500 ms after the request whatever the result, which blocks the
    				// calling thread.
    				Thread.sleep(500,0);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
            } else {
                Log.d(TAG, "requestHeadUnitAudio(): mode == " + m_connObj.getMode());
            }
        } else {
            Log.d(TAG, "requestHeadUnitAudio(): m_connObj is nullI");
        }
    }

    /**
     * Api implemente to notify the music center that that smartphone won't be sending anymore data.
     */
    @Override
    public void releaseHeadUnitAudio() {
        
        // Release audio only when connected in mode 1.
        if( m_connObj != null && 1 == m_connObj.getMode()) {
            byte[] cmd = new byte[1];
            cmd[0] = 11;
            try {
				// Waits 500 ms before sending the release.
				Thread.sleep(500,0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

      int sentbytes = m_connObj.write(cmd, cmd.length);
      if (sentbytes>0) {
	Log.d(TAG,"releaseHeadUnitAudio: message sent.");
	// Goes back to IDLE only on a successful write. Otherwise the state stays IN_PROGRESS and
	// audio can still be posted.
	mAudioTransferState = AUDIO_STATE_IDLE;
      } else {
	Log.d(TAG,"releaseHeadUnitAudio: write failed");
      }
        }
    }
    
    /**
     * 
     * @param mediaType -- type of audio codec used.
     * @param sampleRate -- sample rate of audio
     * @param dataSize -- size of audio data being sent.
     * @param audioData -- Audio data
     * @return 0 on success, -1 if the write failed or was incomplete,
     *         -2 if audio was not requested, -3 on invalid parameters
     */
    @Override
    public int postAudioNotification(int mediaType, int sampleRate, int dataSize, byte[] audioData) {
    
        if(mAudioTransferState != AUDIO_STATE_IN_PROGRESS) {

            Log.w(TAG,"ERROR: Request HU audio before posting audio notification");
            return -2;
        }
        
        // handle audio data parameter errors.
        
        if(audioData == null) {
            Log.w(TAG, "postAudioNotification: data cannot be null");
            return -3;
        }
        if(audioData.length < dataSize) {
            Log.w(TAG, "postAudioNotification: data content is less than dataLength");
            return -3;
        }
        // Both the array and dataSize must be between 1 and 204800 bytes.
        if(audioData.length > 204800 || audioData.length == 0) {
            Log.w(TAG, "postAudioNotification: invalid data length");
            return -3;
        }
        if(dataSize > 204800 || dataSize <= 0) {
            Log.w(TAG, "postAudioNotification: invalid data length");
            return -3;
        }
        // This format check is skipped when no CApptalk instance exists.
        if(CApptalk.getInstance() != null) {
        if(CApptalk.getInstance().getHeadUnitAudioFormat() == 0) {
            Log.w(TAG, "postAudioNotification: Improper usage of API");
            return -3;
        }
        }
        if(mediaType == 0) {
            Log.w(TAG, "postAudioNotification: invalid data format");
            return -3;
        }
        
        // command byte + sample rate + data size
        int buffSize = dataSize + 9;
        byte[] buff = allocateSendBuff(buffSize);
        
        ByteBuffer bbuff = ByteBuffer.wrap(buff);
        bbuff.put((byte) 13);
        bbuff.putInt(sampleRate);
        bbuff.putInt(dataSize);
        // Bytes beyond dataSize are dropped, so the packet length always equals buffSize.
        if(audioData.length > dataSize) {
            Log.d(TAG, "postAudioNotification: trimming data...");
            bbuff.put(Arrays.copyOfRange(audioData, 0, dataSize));
        } else {
            bbuff.put(audioData);
        }
        
        
        // m_connObj is non-null here, because IN_PROGRESS is set only while connected and
        // Disconnect resets it to IDLE.
        int sentbytes = m_connObj.write(buff, buffSize);

        if (sentbytes>0) {
            Log.d(TAG,"postAudioNotification: message sent. length: " + sentbytes);
            // Success is measured against buffSize, the whole packet length.
            if(sentbytes < buffSize) {
                return -1;
            } else {
                return 0;
            }
        } else {
            Log.d(TAG,"postAudioNotification: write failed");
            return -1;
        }
        
    }
    
    
    @Override
    public int methodRequest(byte[] data) {
	// Always reports 0; the request data is not used.
	return 0;
    }

	public class CTransaction{ 
	    public byte[]           m_pData; //Data
	    public Thread           m_ThId;  //Sender theadid

	    public CTransaction(){}
	    /**
		 * Constructor
		 * @param threadid Sender id
		 */
	    public CTransaction(Thread threadid) 
	    { 
	        m_ThId = threadid ; 
	    }
	    
	    public void setData(byte [] data,int length){
	    	
	    	// Copies the first length bytes. length must not exceed data.length.
	    	m_pData = new byte[length];
	    	System.arraycopy(data, 0, m_pData, 0, length);
	    }
	};
}
