/*
 * Downloads one remote audio file over HTTP into a local cache file on a background thread.
 * Callers pick the file with setFilename and the source with setURL, then call startDownload.
 * startDownload checks the response status and length on the calling thread and hands the open
 * stream to a DownloaderRunnable. The runnable copies 4096-byte chunks, fires the ready listener
 * once after the read-ahead amount, and at end of stream passes the finished file path to each
 * registered AudioCacheListener. The shared isActivelyDownloading flag and the stream closed by
 * stopDownload are how a running download is cut short.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * {@link AudioCacheDownloader} downloads a remote audio file into a local cache file
 * and notifies listeners once enough data is buffered and when the download completes.
 *
 */
public class AudioCacheDownloader {
	private static final String TAG = "AudioCacheDownloader";
	
	/**
	 * Written by the download thread and set to null when it finishes, so each new download needs
	 * a fresh setFilename call first.
	 */
	private File cacheFile = null;
	private String remoteFileURL = null;
	private String cachepath = "";
	
	private Thread downloadThread = null;
	private DownloaderRunnable downloader = null;
	
	/**
	 * Read by the download thread after every chunk; clearing it ends the copy loop and routes run
	 * into the delete branch.
	 */
	private boolean isActivelyDownloading = false;
	private long downloadedBytes = 0;
	private long totalNumberOfBytes =0;
	private long duration = 0;
	private long bytesPerSecond = 0;
	private static final long DEFAULT_READ_AHEAD_BYTES = 140800;
	/**
	 * Reset on each startDownload and capped there at the file size.
	 */
	private long readAheadAmmountInBytes = DEFAULT_READ_AHEAD_BYTES;
	private boolean enteredThread = false;
	private AudioCacheReadyListener readyListener;
 	/**
 	 * Guarded by synchronized(this) in every add, remove, destroy and completion-snapshot access.
 	 */
 	private ArrayList listeners;
	
	public interface AudioCacheReadyListener {
		public void onInitialAmountBuffered(String url, AudioCacheDownloader sender);
	}
	
	public interface AudioCacheListener {
		public void onDownloadCompleted(AudioCacheDownloader sender, String remoteUrl, String localUrl);
	}

	
	public AudioCacheDownloader(String path) {
		this.cachepath = path;
	}
	
	//useful for retrieving the remote audio file
	public void setURL(String newUrl) {
		remoteFileURL = newUrl;
	}
	public String getURL(){
		return remoteFileURL; 
	}

	public boolean getIsDownloading() {
		return isActivelyDownloading;
	}
	
	/**
	 * Deletes any previous cache file, then creates an empty one at cachepath + "/" + filename,
	 * recreating it if present so no stale bytes remain; for example "/cache" and "a.mp3" give
	 * "/cache/a.mp3". Returns false on an IOException.
	 */
	public boolean setFilename(String filename) {
		if (cacheFile != null) {
			cacheFile.delete();
		}
		
		boolean retval = true;
		
		cacheFile = new File(this.cachepath + "/" + filename);
		
		try {
			if (!cacheFile.exists()) {
				retval = cacheFile.createNewFile();
			} else {
				cacheFile.delete();
				retval = cacheFile.createNewFile();
			}
		} catch(IOException ex) {
			ALog.i(TAG, "SetFileName: Caught IO Exception: ", ex);
			return false;
		}
		
		return retval;
	}
	
	public boolean startDownload(AudioCacheReadyListener callback) {

		// One download per instance at a time; a second call returns false and leaves the running
		// one untouched.
		if (isActivelyDownloading)
			return false;

		readyListener = callback;
		downloadedBytes = 0;
		
		InputStream urlStream = null;
				
		HttpResponse response = null;
		try {
			isActivelyDownloading = true;
			
			ALog.t(TAG, "Opening URL Connection");
			
			response = ConnectionProxy.doGet( remoteFileURL, null);
			ALog.t(TAG, "URL Connection Connected");
				
			int responseCode = response.getStatusLine().getStatusCode();
	        urlStream = response.getEntity().getContent();
	        
			if (responseCode != HttpStatus.SC_OK) {
				isActivelyDownloading = false;
				urlStream.close(); 
				ALog.w(TAG,"Failed to download. Status Code: " + responseCode);
				return false;
			}  
	        
			totalNumberOfBytes = response.getEntity().getContentLength();
	        // Also stops here if stopDownload cleared the flag while doGet was blocking; a length
	        // below 1 covers empty bodies and the -1 that HttpEntity reports for an unknown
	        // length.
	        if(isActivelyDownloading == false || totalNumberOfBytes < 1) {
	        	isActivelyDownloading = false;
	        	if (urlStream != null)
	        		urlStream.close();
	        	return false;
	        }
	        readAheadAmmountInBytes = DEFAULT_READ_AHEAD_BYTES;
	        // Capping keeps small files working: a 50000-byte file needs 50000 bytes, not 140800,
	        // before the ready callback fires.
	        if(readAheadAmmountInBytes > totalNumberOfBytes )
	        	readAheadAmmountInBytes = totalNumberOfBytes;
	        
	        ALog.t(TAG, "Got Read Ahead Ammount");
	        
	        // Integer division; 1440000 bytes over a duration of 180 gives 8000. If no duration is
	        // set yet, setFileDuration computes it later.
	        if (duration > 0)
	        	bytesPerSecond = totalNumberOfBytes / duration;
	        
	        if (urlStream == null) {
	            ALog.t(TAG, ": Unable to create InputStream for mediaUrl: " + remoteFileURL);
	            isActivelyDownloading = false;
	            ALog.t(TAG, "Returning ln 143");
	            return false;
	        } 
				
			if (isActivelyDownloading == false) {
				ALog.t(TAG, "Returning ln 147");
				return false;
			}
			
	        ALog.t(TAG, "ReadAheadSize: " + readAheadAmmountInBytes);
	        
	        // From here the download thread owns the stream, and stopDownload closes it to unblock
	        // a pending read.
	        downloader = new DownloaderRunnable();
	        downloader.stream = urlStream;
			downloadThread = new Thread(downloader);
			downloadThread.setPriority(Thread.NORM_PRIORITY + 1);
			
			//Thread control so I know if thread has started
			synchronized(this) {
				// Set under the lock before start, so stopDownload only dereferences downloader
				// once it exists.
				enteredThread = true;
			}
			//Start the downloader thread
			downloadThread.start();
			
		} catch (IOException e) {
			ALog.t(TAG, "IO Exception in cache downloader");
			isActivelyDownloading = false;
			if (urlStream != null) {
				try { urlStream.close(); } catch (IOException ex) { }
			}
			return false;
		}

		return true;
	}
	
	public long totalBytesDownloaded() {
		return downloadedBytes;
	}
	
	public long fileDuration() {
		return duration;
	}
	
	public long fileBytesPerSecond() {
		return bytesPerSecond;
	}
	
	public long getFileSize() {
		return totalNumberOfBytes;
	}
	
	/**
	 * Closing the stream makes a blocked read in the download thread throw, which ends the loop;
	 * the partial cache file is deleted here as well.
	 */
	public void stopDownload() {
		
		ALog.t(TAG, "Someone called cache downloader.stop()");
				
		// Close the download stream only once the downloader thread has been set up
		synchronized(this) {
			if(enteredThread == true) {
				try {
					if (downloader.stream != null) {
						downloader.stream.close();
					}
				} catch (IOException ex) { }
			}
		}
		
		//Delete Cached File
		if(cacheFile != null && cacheFile.exists()) {
			cacheFile.delete();
		}
				
		isActivelyDownloading = false;
	}
	
	/**
	 * Only drops listeners, so a download still running finishes without reporting to anyone; the
	 * stream stays open.
	 */
	public void destroyDownloader() {
		isActivelyDownloading = false;
		synchronized(this) {
			if (listeners != null)
				listeners.clear();
			listeners = null;
		}
	}
	
	/**
	 * Add listener to itemcollection.
	 * 
	 * @param listener
	 */
	public void addCacheDownloaderListener( AudioCacheListener listener )
	{
		synchronized(this) {
			if ( listeners == null )
				listeners = new ArrayList();
			
			listeners.add( listener );
		}
	}
	
	/**
	 * Remove listener from itemcollection.
	 * 
	 * @param listener
	 */
	public void removeCacheDownloaderListener( AudioCacheListener listener )
	{
		synchronized(this) {
			if ( listeners != null )
				listeners.remove( listener );
		}
	}
	
	public void setFileDuration(long duration) {
		this.duration = duration;

		
		// Uses whatever size is known now; called before startDownload, totalNumberOfBytes is 0,
		// so bytesPerSecond is 0 until startDownload recomputes it.
		if (duration > 0)
			bytesPerSecond = totalNumberOfBytes / duration;
	}
	
	private class DownloaderRunnable implements Runnable {
		public InputStream stream;
		
		@Override
		public void run() {
			
			FileOutputStream cacheFileStream = null;
			
			try {
				cacheFileStream = new FileOutputStream(cacheFile);
				
				byte[] buffer = new byte[4096];
				
				int bytesRead = 0;
				boolean readyCalled = false;
				
				//Stop thread if asked to
				if(isActivelyDownloading == false) 
				{
					stream.close();
					cacheFileStream.close();
					cacheFile.delete();
					cacheFile = null;
					listeners = null;
					isActivelyDownloading = false;
					return;
				} 
				else 
				{
					// Ends either at end of stream with the flag still set, which leads to
					// completion, or when the flag is cleared, which leads to deletion.
					do {
						bytesRead = stream.read(buffer);
	
						if (bytesRead <= 0) {
							break;
						}
	
						//Increment total bytes for estimating completion percent
						cacheFileStream.write(buffer, 0, bytesRead);
						// Flushing each chunk lets the ready listener read the file while it is
						// still growing.
						cacheFileStream.flush();
						downloadedBytes += bytesRead;
	
						if (readyCalled == false && downloadedBytes >= readAheadAmmountInBytes) {
							if (readyListener != null) {
								// The path is captured now because cacheFile becomes null when the
								// run ends; the callback gets its own thread so it cannot stall
								// the copy loop.
								final String readyPath = (cacheFile != null) ? cacheFile.getAbsolutePath() : null;
								Thread readyThread = new Thread(new Runnable() {
									public void run() {
										ALog.t(TAG, "ReadyListenerThreadCalled");
										ALog.t(TAG, "size: " + downloadedBytes);
										if (readyPath != null) {
											String file = readyPath; 
											readyListener.onInitialAmountBuffered(file, AudioCacheDownloader.this);
										}           
	
									}
								});
								readyThread.start();
							}
	
							readyCalled = true;
						}
					} while (isActivelyDownloading);
				}
			} catch (IOException ex) {
				// A read on a stream closed by stopDownload also lands here, so a stopped download
				// takes the delete branch below.
				isActivelyDownloading = false;
			} finally {
				if (stream != null) {
					try { stream.close(); } catch (IOException ex) { }
				}
				if (cacheFileStream != null) {
					try { cacheFileStream.flush(); cacheFileStream.close(); } catch (IOException ex) { }
				}
			}
			
			if(isActivelyDownloading) {
				ALog.t( TAG, "CacheDownloaderFileDownloadComplete");
				//Report Finished Download to My Listenres
				ArrayList pending = null;
				// Copies and clears under the lock, then calls listeners outside it, so a callback
				// can add or remove listeners safely; each registration is notified at most once.
				synchronized(AudioCacheDownloader.this) {
					if (listeners != null) {
						pending = new ArrayList(listeners);
						listeners.clear();
					}
				}
				if (pending != null) {
					for (int i = 0; i < pending.size(); i++) {
						AudioCacheListener cacheListener = (AudioCacheListener) pending.get(i);
						cacheListener.onDownloadCompleted(AudioCacheDownloader.this, remoteFileURL, cacheFile.getAbsolutePath());
					}
				}
				
				isActivelyDownloading = false;
				// The completed file is left on disk for the listeners and the caller to use.
				cacheFile = null; //dont delete, we are cool
			} else {
				ALog.t( TAG, "CacheDownloaderFileDownloadInterrupted");
				//Delete Cached File. Download Canceled...
				cacheFile.delete();
				cacheFile = null;
				listeners = null;
				isActivelyDownloading = false;
			}
		}
	}
}
