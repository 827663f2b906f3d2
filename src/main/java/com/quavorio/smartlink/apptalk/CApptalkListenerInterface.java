package com.quavorio.smartlink.apptalk;

/**
 * Interface class used to define the operations that can
 * be carried for every connected device
 *
 */
public interface CApptalkListenerInterface {
    
    /**
     * The header is four big-endian ints, 16 bytes in all.
     */
    public static final int APPTALK_HDR_SIZE 		= 16;
    public static final int APPTALK_PACKET_SIZE 	= 4;
    
    /**
     * Byte offsets of the header fields. putHdrInfo writes them in this order, so changing an
     * offset means changing the writer and the getters together.
     */
    public static final int APPTALK_HDR_POS_SIZE 	= 0;
    public static final int APPTALK_HDR_POS_TYPE 	= 4;
    public static final int APPTALK_HDR_POS_NAME	= 8;
    public static final int APPTALK_HDR_POS_REF 	= 12;
    
    //Callback functions that need to be abstracted 
    
    //This method is an indication to the client that a connection was established
    public void Connect(CConnection connection);
    
    //This method is an indication to the client that connection has been broken
    public void Disconnect();
    
    //Handles an APPTALK method request
    public int methodRequest(byte [] data);
    
    
    
    /**
     * Requests the audio transfer to the music center.
     * After the request is sent, encoded buffers can be posted with postAudioNotification.
     */
    public void requestHeadUnitAudio();
    
    /**
     * Api implemente to notify the music center that that smartphone won't be sending anymore data.
     */
    public void releaseHeadUnitAudio();
    
    /**
     * 
     * @param mediaType -- type of audio codec used.
     * @param sampleRate -- sample rate of audio
     * @param dataSize -- size of audio data being sent.
     * @param audioData -- Audio data
     * @return result code of the transfer
     */
    
    public int postAudioNotification(int mediaType, int sampleRate, int dataSize, byte[] audioData);
    
    
}
