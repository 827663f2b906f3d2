/*
 * Wraps one apptalk connection made of numbered RPC channels and runs one reader thread per
 * channel that turns incoming bytes into listener or mirroring events. The constructor registers
 * with the listener, then picks readers by mode. Mode 0 reads length-prefixed packets from the
 * standard channel and hands each whole packet to methodRequest. Mode 1 splits the standard
 * channel into 12-byte records for the connection server, and also reads length-prefixed packets
 * from the generic data channel when its id is above 10. Writes go straight to CRPCClient on the
 * chosen channel, and every reader calls close() once its read fails.
 */
package com.quavorio.smartlink.apptalk;

import android.util.Log;

import com.quavorio.smartlink.ApptalkUtils;
import com.quavorio.smartlink.CRPCClient;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class CConnection
{	
	protected static final String TAG = "CConnection";
	
	   //////////////////////////////////////////////////////////////////////////
	  //							STATIC VARIABLES							 //
	 //////////////////////////////////////////////////////////////////////////
	private static final int MIRRORING_BUFFER_SIZE = 4096;
	/**
	 * Size of one record passed to notifyTouchEvt; the mirroring reader splits its reads on this
	 * boundary and carries any shorter tail forward.
	 */
	public static final int MIRRORING_TOUCHEVTDATASIZE = 12;
	
	   //////////////////////////////////////////////////////////////////////////
	  //							PUBLIC VARIABLES							 //
	 //////////////////////////////////////////////////////////////////////////
	public int m_stdChId;
	public int m_blkChId;
	/**
	 * A reader is started for this channel only in mode 1 and only when the id is above 10.
	 */
	int m_genDataChId;
	
	
	   //////////////////////////////////////////////////////////////////////////
	  //							PRIVATE VARIABLES							 //
	 //////////////////////////////////////////////////////////////////////////
	private CApptalkListenerInterface m_appTalkLisInf;
	private CRPCClient m_rpc;
	private CConnServer m_conServ;
	private Thread m_stdChReader = null;
	private Thread m_bulkChReader = null;
	private Thread m_genDataChReader = null;
	/**
	 * Set by the constructor only after the generic data reader has been started.
	 */
	private boolean isGenChCreated = false;
	private byte mMode = 0;
	/**
	 * Lets close() tear down only once, even when several reader threads and outside callers all
	 * reach it.
	 */
	private final AtomicBoolean m_closed = new AtomicBoolean(false);
	
	
	   //////////////////////////////////////////////////////////////////////////
	  //							CONSTRUCTORS								 //
	 //////////////////////////////////////////////////////////////////////////
	
	public CConnection(CApptalkListenerInterface appTalkLisInf, int stdChId, int blkChId, CRPCClient rpc, CConnServer conServ, byte mode, int genDataChId)
	{
		m_appTalkLisInf = appTalkLisInf;
		m_stdChId = stdChId;
		m_blkChId = blkChId;	
		m_genDataChId = genDataChId;
		m_rpc = rpc;
		m_conServ = conServ;
		mMode = mode;
        Log.d(TAG, "CConnection " + m_blkChId+" "+m_stdChId );
		// Registration happens before any reader starts, so the listener already holds this
		// connection when the first packet is delivered.
		m_appTalkLisInf.Connect(this);
		//Now start Std channel reader thread or bulk channel reader
		if(mode==0)
		{
			// Mode 0 reads request packets; a mode other than 0 or 1 starts no reader at all.
			startStdChReader();	
		}
		else if(1==mode)
		{
			startStdChReader2();
			
			// With an id of 10 or less, the generic data channel is never read and isGenChCreated
			// stays false.
			if(m_genDataChId > 10)
			{
				startGenDataChReader();
				isGenChCreated = true;
			}
			
		}
			
		
	}	
	
	public byte getMode () 
	{
		return mMode;
	}
	
	   //////////////////////////////////////////////////////////////////////////
	  //							PUBLIC METHODS								 //
	 //////////////////////////////////////////////////////////////////////////
	public int write(byte[] packetBuf, int len)
	{
		// Returns whatever CRPCClient.write returns; GenericApptalkListener treats -1 as a failed
		// send.
		return m_rpc.write(m_stdChId, packetBuf, 0, len);
	}
	
	public int writeBulk(byte[] packetBuf, int len)
	{
		return m_rpc.write(m_blkChId, packetBuf, 0, len);
	}
	
	public int writeGenData(byte[] packetBuf, int len)
	{
		Log.d(TAG, "writeGenData method called");
		return m_rpc.write(m_genDataChId, packetBuf, 0, len);
	}

	public boolean isGenChCreated()
	{
		return isGenChCreated;
	}
	
	/**
	 * Mode 1 interrupts the mirroring and generic readers, stops mirroring and tells the listener.
	 * Other modes tell the listener, interrupt the standard reader and remove this connection from
	 * the server by its standard channel id. Readers call this from their own thread, so isAlive
	 * can be true for the calling thread itself.
	 */
	public void close()
	{
		// getAndSet returns the previous flag, so every call after the first returns here and does
		// nothing.
		if(m_closed.getAndSet(true))
			return;
		if(1==mMode)
		{
			if(m_bulkChReader.isAlive())
			{
				m_bulkChReader.interrupt();
			}
			
			if(m_genDataChReader !=null && m_genDataChReader.isAlive())
				m_genDataChReader.interrupt();
			
			m_conServ.stopMirroring();	
			ApptalkUtils.writeToMirrorLogFile("mirroring - disconnect");
			m_appTalkLisInf.Disconnect();
		}
		else
		{
			ApptalkUtils.writeToMirrorLogFile("non mirroring - disconnect");
			m_appTalkLisInf.Disconnect();
			
			if(m_stdChReader!=null && m_stdChReader.isAlive())
				m_stdChReader.interrupt();
			
			Log.d(TAG, "close()");
			m_conServ.removeConnection(m_stdChId);
		}		
	}
	
	 //////////////////////////////////////////////////////////////////////////
	//	  								CHANNEL READER THREADS			   //
   //////////////////////////////////////////////////////////////////////////
	
	public void startStdChReader2()
	{
		// The thread reads up to 4096 bytes at a time from the standard channel and joins any
		// leftover bytes from the last read. It hands each complete 12-byte record to
		// notifyTouchEvt and keeps the short tail for the next read. It also sends a one-byte
		// packet back on the standard channel after every 300 records.
		Log.d(TAG, " startStdChReader2() called## ");
		m_bulkChReader = new Thread(new Runnable(){
		    
		  	public void run()
		  	{
		  		byte packetBuf[] = new byte[MIRRORING_BUFFER_SIZE];
		  		int readNow = 0;
		  		// Records counted since the last acknowledgement byte was sent.
		  		int cntSwipeEvt = 0;
		  		boolean threadAlive = true;
		  		// The tail of the previous read that was shorter than one record; null when that
		  		// read ended on a record boundary.
		  		byte[] remainingBytes = null;
		  		while(threadAlive)
		  		{
		  			
		  			
		  			Log.d(TAG, " <<<<<<< CConnection::bulkChReader::run WAITING ON READ :>>>>>>>>>> ");
		  			
		  			// A result of 0 or less ends the loop and closes the connection.
		  			readNow = m_rpc.read(m_stdChId, packetBuf, 0 , MIRRORING_BUFFER_SIZE);
		  			
		  			Log.d(TAG, " m_rpc.read() unblocked, readNow## =  " + readNow);

		  			if(readNow > 0)
		  			{
		  				int len = 0;
		  				
		  				byte[] PacketBuf = packetBuf;
		  							  				
		  				// If there were some remaining bytes, copy the bytes received from earlier read,
		  				// append the new bytes and post it to mirroring service
		  				// EXPECTING THAT remainingBytes.length should not exceed MIRRORING_TOUCHEVTDATASIZE
		  				if(remainingBytes != null)
		  				{
		  					len = readNow + remainingBytes.length;
		  					// Example: a 6-byte leftover and 18 new bytes give len 24. The new
		  					// buffer holds the 6 old bytes followed by the whole read buffer, and
		  					// only the first 18 bytes of that buffer are counted.
		  					PacketBuf = new byte[remainingBytes.length + MIRRORING_BUFFER_SIZE];
		  					
		  					System.arraycopy(remainingBytes, 0, PacketBuf, 0, remainingBytes.length);
		  					System.arraycopy(packetBuf, 0, PacketBuf, remainingBytes.length, MIRRORING_BUFFER_SIZE);
		  					
		  					remainingBytes = null;
		  				}
		  				else
		  				{
		  					len = readNow;
		  				}
		  				
		  				if(len != 0)
		  				{
		  					int totalRead = len;
		  					int totalProcessableBytes = 0;
		  					
		  					cntSwipeEvt += totalRead/MIRRORING_TOUCHEVTDATASIZE;
		  					
		  					// if total number of bytes received is not multiple of MIRRORING_TOUCHEVTDATASIZE, then remaining bytes
		  					// should be handed over in next iteration..
		  					totalProcessableBytes = (totalRead/MIRRORING_TOUCHEVTDATASIZE)*MIRRORING_TOUCHEVTDATASIZE;
		  					
		  					 Log.d(TAG, " totalProcessableBytes## =  " + totalProcessableBytes);
		  					
		  					if((totalRead - totalProcessableBytes)>0)
		  					{
		  						// The tail is copied out because packetBuf is overwritten by the
		  						// next read.
		  						remainingBytes = Arrays.copyOfRange(PacketBuf, totalProcessableBytes, totalRead);
		  					}
		  					
		  					byte[] bytesToWrite;
		  					for(int bytesProcessed = 0; bytesProcessed < totalProcessableBytes; bytesProcessed += MIRRORING_TOUCHEVTDATASIZE)
		  					{
		  						 if(m_conServ!=null)
		  						 {
		  							 Log.d(TAG, "notifying touch evnt##");
		  							 // Each record is a separate copy, so the receiver may keep it
		  							 // after the read buffer is reused.
		  							 m_conServ.notifyTouchEvt(Arrays.copyOfRange(PacketBuf, bytesProcessed, bytesProcessed + MIRRORING_TOUCHEVTDATASIZE));
		  						 }
		  					}
		  					
		  					// At most one acknowledgement is sent per read. With 700 records
		  					// counted, one byte goes out and 400 stay counted for later reads.
		  					if(  totalProcessableBytes >0 && cntSwipeEvt >= 300 )
		  	        		{
		  	        			//send an ack at this point...
		  						bytesToWrite = new byte[1];
		  						bytesToWrite[0] = 12;
		  						
		  						write(bytesToWrite, 1);
		  	                    cntSwipeEvt -= 300;
		  	        			Log.d(TAG, "Ack sent: ack count##: " + cntSwipeEvt);
		  	        		}
		  					
		  				}//END - BUFFER TO READ HERE WITH INTREPRETATION
		  				
		  			}//END - READ > 0

		  			else
		  			{
		  				Log.d(TAG, " <<<<<<< CConnection::bulkChReader::run CONNECTION CLOSED :>>>>>>>>>> ");
		  				threadAlive = false;
		  			}
		  			
		  		}//end - while
		  		
		  		// Reached only after a failed read; close() does its work only once, whichever
		  		// thread gets there first.
		  		close();
		  		
		  	}
		  	  	
		});
		
		m_bulkChReader.start();	  		
	}
	
	private int ntohl(byte[] a, int b){
		int value = 0;
		int startIndex = b;
		for(int i = startIndex; i<startIndex+4; i++)
		{
			value = value << 8 | a[i];
		}
		return value;
	}
	
	
	/**
	 * Reads packets made of a 16-byte header, whose first four bytes give the whole packet length,
	 * followed by the payload. Each full packet, header included, goes to methodRequest. Partial
	 * reads are looped until the exact byte count is in.
	 */
	public void startStdChReader()
	{
		m_stdChReader = new Thread (new Runnable(){
			
	    public void run()
	    {
	    	byte packetHdr[] = new byte[16];
	    	byte packetPlayload[];
	    	byte packetBuf[];
	    	boolean bPacketReceived = true;
	    	int packetLen;
	    	while(bPacketReceived)
	    	{	 
	    		// Each pass starts a fresh 16-byte header read at offset 0.
	    		int remainingBytes = 16;
	    		int readNow = 0;
	    		int readBytes = 0;
		    	
	    		while(remainingBytes>0)
	    		{
	    			Log.d(TAG, " <<<<<<< CConnection::stdchReader::run WAITING ON READ :>>>>>>>>>> ");
	    	        readNow =  m_rpc.read(m_stdChId, packetHdr, readBytes, remainingBytes);	    	        
	    	        
	    	        // A closed or failed read clears the flag, so the outer loop stops after this
	    	        // pass.
	    	        if(readNow <= 0)
	    	        {
	    	        	Log.d(TAG, " <<<<<<< CConnection::stdchReader::run CONNECTION CLOSED :>>>>>>>>>> ");
	    	        	bPacketReceived = false;
	    	        	break;
	    	        }
	    	        
	    	        remainingBytes -= readNow;
	    	        readBytes += readNow;	    	        
	    	        Log.d(TAG, " stdchReader::run remainingBytes : " + remainingBytes + " ReadBytes: " + readBytes);
	    		}            
	    		
	    		Log.d(TAG, "Packet received = " + ApptalkUtils.hexString(packetHdr));
	    		
	    		// Skips parsing the partial header; the loop test then ends the thread.
	    		if(bPacketReceived == false)
	    			continue;
	    		
				// ByteBuffer defaults to big-endian, so header bytes 00 00 00 20 give a length of
				// 32.
				packetLen = ByteBuffer.wrap(packetHdr).getInt();
				Log.d(TAG, "packetLength:" + packetLen);
				
				// Lengths under 16 cannot hold the header, so this packet is skipped and the next
				// 16 bytes are read as a new header.
				if(packetLen < 16 || packetLen <= 0)
				{
					Log.d(TAG, " ~~~~~~~~ Invalid packet length : packetLen ~~~~~~~~~ ");
					continue;
				}
	        			
					int payloadLen = packetLen - 16;
					Log.d(TAG, "payloadLen: " + payloadLen);
					
					if (payloadLen > 0)
					{
						// The buffer grows as the payload arrives, so the header's length alone
						// allocates no more than one read of MIRRORING_BUFFER_SIZE.
						packetPlayload = new byte[Math.min(payloadLen, MIRRORING_BUFFER_SIZE)];
						remainingBytes = payloadLen;
						readBytes = 0;

						while(remainingBytes>0)
						{
							// A full buffer doubles in size, capped at payloadLen; a 10000-byte
							// payload grows 4096, 8192, 10000. Using 2L keeps the product in long,
							// so doubling cannot overflow before the cap is applied.
							if(readBytes == packetPlayload.length)
								packetPlayload = Arrays.copyOf(packetPlayload, (int) Math.min(payloadLen, 2L * readBytes));
							readNow =  m_rpc.read(m_stdChId, packetPlayload, readBytes, packetPlayload.length - readBytes);
		    	            
		    		        if(readNow <= 0)
		    		        {
		    		        	Log.d(TAG, " <<<<<<< CConnection::stdchReader::run CONNECTION CLOSED :>>>>>>>>>> ");
		    		        	bPacketReceived = false;
		    		        	break;
		    		        }
		    		        
		    		        remainingBytes -= readNow;
		    		        readBytes += readNow;
		    		        Log.d(TAG, " ----- CConnection::stdchReader::After Header remainingBytes : " + remainingBytes + " ReadBytes: " + readBytes);
						}
						
						if(bPacketReceived == false)
							continue;
						
						Log.d(TAG, "****************************************");
						
			    		// Rebuilds one contiguous packet, so methodRequest sees the header at
			    		// offset 0 in both branches.
			    		packetBuf = new byte[packetLen];
			    		
			    		// Packet received
			    		System.arraycopy(packetHdr, 0, packetBuf, 0, 16);
			    		System.arraycopy(packetPlayload, 0, packetBuf, 16, payloadLen);
			    		
			    		m_appTalkLisInf.methodRequest(packetBuf);
					}
					else if (payloadLen == 0)
					{
			    		// A 16-byte packet is passed as the header array itself, and the next
			    		// header read overwrites that array.
			    		m_appTalkLisInf.methodRequest(packetHdr);
					}
					else
					{
						Log.d(TAG, "PayLoad Length cannot be negative!!");
						continue;
					}
	        	
	        }   //while
	    	// Runs once the loop sees bPacketReceived false.
	    	close();
	    	Log.d(TAG, " <----- EXITING CConnection::stdchReader::run  ---->");
	    }
	});
	
	m_stdChReader.start();
			
	}
	
/**
 * Uses the same framing and dispatch as startStdChReader but reads the generic data channel. In
 * mode 1 it is the only reader that calls methodRequest.
 */
public void startGenDataChReader()
	{
					
		m_genDataChReader = new Thread (new Runnable(){
		
	    public void run()
	    {
	    	boolean bPacketReceived = true;
	    	byte packetHdr[] = new byte[16];
	    	byte packetPlayload[];
	    	byte packetBuf[];
	    	int packetLen;
	    	while(bPacketReceived)
	    	{	 
	    		int remainingBytes = 16;
	    		int readNow = 0;
	    		int readBytes = 0;
		    	
	    		while(remainingBytes>0)
	    		{
	    			Log.d(TAG, " <<<<<<< CConnection::stdGenchReader::run WAITING ON READ :>>>>>>>>>> ");
	    	        readNow =  m_rpc.read(m_genDataChId, packetHdr, readBytes, remainingBytes);	    	        
	    	        
	    	        if(readNow <= 0)
	    	        {
	    	        	Log.d(TAG, " <<<<<<< CConnection::stdGenchReader::run CONNECTION CLOSED :>>>>>>>>>> ");
	    	        	bPacketReceived = false;
	    	        	break;
	    	        }
	    	        
	    	        remainingBytes -= readNow;
	    	        readBytes += readNow;	    	        
	    	        Log.d(TAG, " stdGenchReader::run remainingBytes : " + remainingBytes + " ReadBytes: " + readBytes);
	    		}            
	    		
	    		Log.d(TAG, "Packet received = " + ApptalkUtils.hexString(packetHdr));
	    		
	    		if(bPacketReceived == false)
	    			continue;
	    		
				// The total length is read big-endian, as in the standard reader.
				packetLen = ByteBuffer.wrap(packetHdr).getInt();
				Log.d(TAG, "packetLength:" + packetLen);
				
				if(packetLen < 16 || packetLen <= 0)
				{
					Log.d(TAG, " ~~~~~~~~ Invalid packet length : packetLen ~~~~~~~~~ ");
					continue;
				}
	        			
					int payloadLen = packetLen - 16;
					Log.d(TAG, "payloadLen: " + payloadLen);
					
					if (payloadLen > 0)
					{
						// The buffer grows as the payload arrives, so the header's length alone
						// allocates no more than one read of MIRRORING_BUFFER_SIZE.
						packetPlayload = new byte[Math.min(payloadLen, MIRRORING_BUFFER_SIZE)];
						remainingBytes = payloadLen;
						readBytes = 0;

						while(remainingBytes>0)
						{
							if(readBytes == packetPlayload.length)
								packetPlayload = Arrays.copyOf(packetPlayload, (int) Math.min(payloadLen, 2L * readBytes));
							readNow =  m_rpc.read(m_genDataChId, packetPlayload, readBytes, packetPlayload.length - readBytes);
		    	            
		    		        if(readNow <= 0)
		    		        {
		    		        	Log.d(TAG, " <<<<<<< CConnection::stdGenchReader::run CONNECTION CLOSED :>>>>>>>>>> ");
		    		        	bPacketReceived = false;
		    		        	break;
		    		        }
		    		        
		    		        remainingBytes -= readNow;
		    		        readBytes += readNow;
		    		        Log.d(TAG, " ----- CConnection::stdGenchReader::After Header remainingBytes : " + remainingBytes + " ReadBytes: " + readBytes);
						}
						
						if(bPacketReceived == false)
							continue;
						
						Log.d(TAG, "****************************************");						
			    		packetBuf = new byte[packetLen];
			    		
			    		// Packet received
			    		System.arraycopy(packetHdr, 0, packetBuf, 0, 16);
			    		System.arraycopy(packetPlayload, 0, packetBuf, 16, payloadLen);
			    		
			    		m_appTalkLisInf.methodRequest(packetBuf);
					}
					else if (payloadLen == 0)
					{
			    		// The header array is passed directly and reused by the next header read.
			    		m_appTalkLisInf.methodRequest(packetHdr);
					}
					else
					{
						Log.d(TAG, "PayLoad Length cannot be negative!!");
						continue;
					}
	        	
	        }   //while
	    	// Because the mode is 1 here, exiting this reader also stops mirroring through
	    	// close().
	    	close();
	    	Log.d(TAG, " <----- EXITING CConnection::stdGenchReader::run  ---->");
	    }
	});
	
	m_genDataChReader.start();
			
	}


}
