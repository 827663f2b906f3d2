package com.tallatix.android.sdk.audiocache;

import android.content.Context;
import android.util.Log;

import com.tallatix.android.sdk.AndroidExtensions.CachingPlayer;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.MetaDataReceiver;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.AhaSDKUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LoadingManager
{
    /**
     * Tag for every log line from this class.
     */
    private static final String TAG = "LoadingManager";
    /**
     * Constant flag; when false, the compiler drops all DEBUG-guarded logging.
     */
    private static final boolean DEBUG = true;

    private URL mCurrentRequestURL;
    private String mCurrentRequest;
    private String mCurrentContentId;
    private String mCurrentFileRequest;
    private int mCurrentContentLength;
    private LoadingType mLoadingType;
    private Listener mListener;
    private MetaDataReceiver mMetaDataReceiver;
    private AhaStorageManager mStorageManager;
    private FileDownloader mFileDownloader;
    /**
     * Guards the stop-wait-replace sequence on mFileDownloader, so two download threads never run
     * that sequence at once.
     */
    private Object mFileDownloaderLock;
    /**
     * Static, so the length is shared by every LoadingManager and carried into the next
     * MediaStreamListener.
     */
    private static int mgTotalContentLength;
    public Context mContext;

    public static interface Listener
    {
        void onLoadCompleted();

        void onErrorConnecting();
    }

    /**
     * Result of requestData: where to play from, and whether that path is a file already on disk.
     */
    public class DataResult
    {

        public DataResult(String requestPath, boolean isLocalFile)
        {
            this.requestPath = requestPath;
            this.isLocalFile = isLocalFile;
        }

        public final String requestPath;
        public final boolean isLocalFile;
    }


    private MediaStream.Listener mMediaStreamListener;

    private MediaStream mMediaStream;


    /**
     * Default constructor.
     *
     * @param context an implementation of the {@link Context} object.
     * @param listener a {@link Listener} to notify of loading completed events.
     */
    public LoadingManager(Context context, Listener listener)
    {
        mStorageManager = new AhaStorageManager(context);
        mListener = listener;
        mFileDownloaderLock = new Object();
        mContext = context;
    }

    /**
     * This will return either an request path (over http:// OR
     * or the file.getAbsolutePath() if it's already on the disk so we don't have hit
     * the server).  This will also try to handle requesting the same file identifier
     * at the same time so it can handle reading portions of the file that may exist
     * which are currently being full downloaded.
     *
     * @param request The request to a URL resource or the absolute file name.
     * @param contentId the content ID for this resource to delineate it from other
     *                  content, can be ignored, but you will get duplicate data if you
     *                  don't use it.
     * @param loadingType Specify the type of loading scheme we've got to handle.
     * @param metaDataReceiver receives stream metadata for STREAM_PROXY_METADATA loading.
     * @return the path to play from and whether it is a local file.
     * @throws MalformedURLException if the request is not a valid URL.
     */
    public DataResult requestData(String request, String contentId, LoadingType loadingType, MetaDataReceiver metaDataReceiver) throws MalformedURLException {
        // Stays null unless a branch finds a path; null falls back to the raw request at the end.
        String returnedPath = null;
        boolean isLocalFile = false;

        if (DEBUG) {
            ALog.d(TAG, "Requesting data");
        }

        // Parsed first, so a malformed request throws before any current-request field is
        // overwritten.
        mCurrentRequestURL = new URL(request);
        mCurrentContentId = contentId;
        mCurrentRequest = request;

        // Reset for every request; it stays 0 until a done file or getContentLength supplies a
        // length.
        mCurrentContentLength = 0;

        // This key identifies the cached file in every later storage call for this request.
        mCurrentFileRequest = AhaStorageManager.getRequestString(request, contentId);

        mLoadingType = loadingType;
        mMetaDataReceiver = metaDataReceiver;
        if (mLoadingType == LoadingType.STREAM_PROXY || mLoadingType == LoadingType.STREAM_PROXY_METADATA) {
        	if (DEBUG) {
        		ALog.d(TAG, "STREAM_PROXY requestProxyAddress()");
        	}

			// The proxy is only started for this player type; otherwise the raw request is
			// returned.
			if (CachingPlayer.mPlayerType == 10)
			{
				returnedPath = requestProxyAddress();
			}

        } else if (mLoadingType == LoadingType.STREAM_PROXY_FILE || mLoadingType == LoadingType.STREAM_PROXY_FILE_PLAY_ONCE) {
        	// A downloads station looks only under the Downloads directory, with the file named by
        	// dumbHashFunction.
        	if(CurrentStation.Instance != null && CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDownloadsStation()) {
        		File dir = AhaSDKUtils.getDiskFilesDir(mContext, "Downloads");
        		String path = dir.getAbsolutePath();
        		File cacheDir = new File(path);
        		if(cacheDir.exists()) {
        			File cachedFile = new File(cacheDir, dumbHashFunction(mCurrentRequest));
        			if(cachedFile.exists()) {
        				returnedPath = cachedFile.getAbsolutePath();
        			}
        		}
        	} else {
        		returnedPath = mStorageManager.getDownloadedPath(mCurrentFileRequest);
        	}

        	// An empty path is treated the same as no path.
        	if (returnedPath != null && !"".equals(returnedPath)) {
        		isLocalFile = true;
        		// The stored size is narrowed to int.
        		mCurrentContentLength = (int) mStorageManager.getDoneSize(mCurrentFileRequest);
	            if (DEBUG) {
	                ALog.d(TAG, "Returning a done file");
	            }
	            if (mListener != null) {
	            	mListener.onLoadCompleted();
	            }
	        } else {
				if (DEBUG)
					ALog.d(TAG, "STREAM_PROXY_FILE requestProxyAddress()");

				// For this player type, a download only starts if the proxy returned a path.
				if (CachingPlayer.mPlayerType == 10)
					returnedPath = requestProxyAddress();

				if ((returnedPath != null)	&& (NewStationPlayerImpl.getInstance().getIsStreamCacheEnabled()))
				{
					ALog.i(TAG, "Start downloading file");
					startDownload(mCurrentFileRequest, mCurrentRequestURL);
				}

				// For other player types, the download starts without a proxy. Both branches
				// require the stream cache to be enabled, and at most one of them runs.
				if ((CachingPlayer.mPlayerType != 10)	&& (NewStationPlayerImpl.getInstance().getIsStreamCacheEnabled()))
				{
					ALog.i(TAG, "Start downloading file");
					startDownload(mCurrentFileRequest, mCurrentRequestURL);
				}
            }

        } else if (mLoadingType == LoadingType.STREAM) {
            returnedPath = request;
        } else {
            // Unhandled types fall through and the raw request is returned.
            ALog.e(TAG, "This loading type has not been implemented yet: " + mLoadingType.getValue());
        }

        // The returned path is never null. The raw request is returned here with isLocalFile
        // false.
        if (returnedPath == null) {
            returnedPath = request;
        }

        return new DataResult(returnedPath, isLocalFile);
    }

    /**
     * Polynomial hash: the seed is 7 and each step multiplies by 31 and adds the char, wrapping on
     * long overflow. "a" gives 7*31+97 = 314 and "ab" gives 314*31+98 = 9832. Null or empty gives
     * "7". The result is a file name, so changing the formula changes which file is found.
     */
    private String dumbHashFunction(String param) {
    	int length = param != null ? param.length() : 0;
        long hash = 7;
        for (int i = 0; i < length; i++) {
            hash = hash*31 + param.charAt(i);
        }
        return Long.toString(hash);
    }

    /**
     * Replaces any earlier listener. The value returned by start becomes the playback path.
     */
    private String requestProxyAddress() {
        mMediaStream = MediaStream.getInstance();
        MediaStreamListener listener = new MediaStreamListener();
        mMediaStreamListener = listener;
        return mMediaStream.start(listener);
    }

    /**
     * Delete the data that has been cached to disk thus far.
     *
     * @param request the URL request that was originally used to download this data.
     * @param contentId the same contentId, if you used one when originally requesting
     * the data.
     * @return true if the file was deleted.
     */
    public boolean deleteData(String request, String contentId) {

        // Acts on the key set by the last requestData call.
        if (DEBUG) {
            ALog.d(TAG, "Delete data: " + mCurrentFileRequest);
        }

        //make sure we're not doing anything at this time.
        stopDownload();

        File file = mStorageManager.getFile(mCurrentFileRequest);
        boolean deleted = false;
        if (file != null) {
        	deleted = file.delete();
        }
        if (deleted) {
        	// The database is only updated when the file was actually removed.
        	mStorageManager.updateFullyCachedInDB();
        }
        return deleted;
    }

    /**
     * Call this on a background thread.  This is used to call disconnect on the
     * sockets so we don't have hanging sockets after we stop listening to this file.
     */
    public void stopDownload() {
        if (DEBUG) {
            ALog.d(TAG, "Calling stop");
        }
        if (mMediaStream != null) {
        	// For this player type the stream is only stopped; all other types destroy it. The
        	// file downloader is not touched here; see stopFileDownloader.
        	if (CachingPlayer.mPlayerType != 10)
        		mMediaStream.destroy();
        	else
            	mMediaStream.stop();
        }
    }

    public void stopFileDownloader() {
        if (mFileDownloader != null) {
        	mFileDownloader.stop();
        }
    }

    public void destroySocket() {
    	ALog.d(TAG, "Destroy socket");
        if (mMediaStream != null) {
        	mMediaStream.destroy();
        }
    }

    /**
     * Bytes currently on disk for the current request, or 0 when no file exists.
     */
    public long getContentSize()
    {
        long retval = 0;
        File file = mStorageManager.getFile(mCurrentFileRequest);
        if (file != null) {
        	retval = file.length();
        }
        return retval;
    }

    /**
     * Returns the same on-disk length as getContentSize.
     */
    public long getAvailbleSize()
    {
        long retval = 0;
        File file = mStorageManager.getFile(mCurrentFileRequest);
        if (file != null) {
        	retval = file.length();
        }
        return retval;
    }
    public long getTotalSize()
    {
        // Total length as last recorded; 0 until known.
        return mCurrentContentLength;
    }

    public boolean isDataComplete()
    {
        // True once the storage manager reports a downloaded path for the current key.
        return mStorageManager.getDownloadedPath(mCurrentFileRequest) != null;
    }

    /**
     * Save the file as a complete downloaded file.  This should be called when the
     * downloading is complete.
     *
     * @param key needs to match the key identifier used when calling startFullDownload
     * @param urlToSave the URL to open up and pass along to localize storage
     */
    private void saveFile(String key, URL urlToSave) {
        mStorageManager.saveFile(key, urlToSave);
        if (DEBUG) {
            File file = mStorageManager.getFile(key);
            ALog.d(TAG, "Saved the file! " + key + " length: " + (file != null ? (int) file.length() : 0));
        }
    }

    /**
	 * Get the total size of the URL, preferring the length stored for an already
	 * cached file and otherwise fetching it from the network.
	 *
	 * @return the total content length, or 0 for the player type that doesn't need it
	 */
    private int getCachedURLTotalContentLength(URL url, String fileRequestString) {
    	int totalFileLength = 0;

    	// For player type 10 this returns 0 with no network call.
    	if (CachingPlayer.mPlayerType != 10) {
    		if (fileRequestString != null) {
    			File file = mStorageManager.getFile(fileRequestString);

    			if (file != null) {
	    			ALog.i(TAG, "Cached file exists::" + file.getName());

	    			// The stored total is only trusted when a non-empty partial file exists. A
	    			// stored 0 still falls through to the network.
	    			if (file.length() > 0) {
	    				ALog.i(TAG, "Cached file exists with length::" + file.length());
	    				totalFileLength = mStorageManager.getPrefetchFileTotalLength(fileRequestString);
	    			}
    			}
    		}

    		if (totalFileLength == 0)
    			totalFileLength = fetchContentLength(url);
    	}

		return totalFileLength;
	}

    /**
     * Fetch the total size of the URL this can block this thread or do the
     * fetching using a thread that has networking permissions.
     *
     * @return the content length, or 0 if no connection could be opened
     */
    private int fetchContentLength(URL url) {
    	// Blocking network round trip.
    	if (DEBUG) {
    		ALog.d(TAG, "Fetching the contentLength");
    	}

    	int contentLength = 0;
    	HttpURLConnection uc = HttpUrlConnectionUtil.openHttpURLConnection(url);

    	if(uc != null)
    	{
    		// HttpURLConnection returns -1 when the length header is absent, so the result can be
    		// -1 as well as 0.
    		contentLength = uc.getContentLength();
    		uc.disconnect();
    	}

    	if (DEBUG) {
    		ALog.d(TAG, "Fetching the contentLength done: " + contentLength);
    	}

		return contentLength;
    }

    /**
     * This will kick off the background download thread to get the content.  As
     * bytes become available, the download will be notified and you can call
     * getAvailbleSize() to get that value.
     *
     * This will save the file to local storage after it has completed downloading.
     *
     * @param request the URL request that was originally used to download this data.
     * @param contentId the same contentId, if you used one when originally requesting
     */
    public void downloadData(String request, String contentId, int totalDownloadBytes, boolean isPrefetch) {
        URL url;
        try {
            url = new URL(request);
        } catch (MalformedURLException e) {
            // A bad URL logs and returns, so nothing is stored or downloaded.
            Log.e(TAG, "Can't prefetch because this is a bad URL=" + request);
            return;
        }

        String fileRequestString = AhaStorageManager.getRequestString(request, contentId);
        // The total length is recorded under the same key before the download starts.
        mStorageManager.saveToSharedPref(fileRequestString, getCachedURLTotalContentLength(url, fileRequestString));
        startDownload(fileRequestString, totalDownloadBytes, url, isPrefetch);
    }

    private void startDownload(final String fileRequestString, final URL url) {
    	// Full, non-prefetch download; -1 is passed for totalDownloadBytes.
    	startDownload(fileRequestString, -1, url, false);
    }

    /**
     * Start a full download.  This will only download if we haven't saved the file
     * just yet; any running download is stopped first.
     *
     * @param fileRequestString
     * @param url
     * @param totalDownloadBytes
     */
    private void startDownload(final String fileRequestString, final int totalDownloadBytes, final URL url, final boolean isPrefetch) {
        // Does nothing when the key or URL is null, or when the file is already saved.
        if (fileRequestString != null && url != null && !mStorageManager.isSaved(fileRequestString)) {

            // Runs on a new thread, so waiting for the old downloader never blocks the caller.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if (DEBUG) {
                        ALog.d(TAG, "Stop old downloader and wait for completion");
                    }
                    synchronized (mFileDownloaderLock) {
                    	// The old downloader must finish before the new one starts, so that only
                    	// one writer touches the files.
                    	if (mFileDownloader != null) {
                    		mFileDownloader.stop();
                    		mFileDownloader.waitForCompletion();
                    	}

                        if (DEBUG) {
                            ALog.d(TAG, "Stop completed, startFullDownload " + fileRequestString);
                        }

                        mFileDownloader = new FileDownloader();
                        FileDownloader.CompletedCallback onCompleted =
                            new FileDownloader.CompletedCallback() {
                            public void onComplete(int lastByteSaved, boolean completed) {
                                if (completed) {
                                    if (DEBUG) {
                                        ALog.d(TAG, "Finished the full content download - lastByteSaved: " + lastByteSaved + " complete? " + completed);
                                    }
                                    // Only downloads of more than 1000 bytes are saved. The
                                    // listener is notified for any completed download.
                                    if (lastByteSaved > 1000) {
                                        saveFile(fileRequestString, url);
                                    }
                                    if (mListener != null) {
                                        mListener.onLoadCompleted();
                                    }
                                }
                            };
                        };

                        File file = mStorageManager.getFile(fileRequestString);
                        // With no file yet, a new output stream is opened. Otherwise the existing
                        // File is passed. Both start at offset 0.
                        if (file == null) {
                            OutputStream outStream = mStorageManager.openOutStream(fileRequestString);
                            mFileDownloader.start(outStream, url, 0, totalDownloadBytes, fileRequestString, onCompleted, isPrefetch);
                        }
                        else {
                            mFileDownloader.start(file, url, 0, totalDownloadBytes, fileRequestString, onCompleted, isPrefetch);
                        }

                    }
                }
            });
            t.start();
        }
    }

    /**
     * Created once per proxy start. It hands out one CachingInputStream per stream id.
     */
    private class MediaStreamListener implements MediaStream.Listener {

        private ArrayList<CachingInputStream> mStreams;
        private int  mContentLength;

        public MediaStreamListener() {
            mStreams = new ArrayList<CachingInputStream>();
            // Reuses the static length when the player's current URL is this request. Otherwise
            // getContentLength looks it up on first use.
            if (!mCurrentRequest.equals(NewStationPlayerImpl.getInstance().currentPlayingURL))
            {
            	mContentLength = 0;
            }
            else
            {
				this.mContentLength = mgTotalContentLength;
				mCurrentContentLength = mgTotalContentLength;
            }
        }

        public  InputStream 	acceptedStream(int id, int startPosition, int endPosition) {
            if (DEBUG) {
                ALog.d(TAG, String.format("acceptedStream id: %d, start: %d, end: %d", id, startPosition, endPosition));
            }
            CachingInputStream retval = null;
            // Ids must arrive in order 0, 1, 2…, each equal to the count of accepted streams. Any
            // other id reports an error and returns null.
            if (id == mStreams.size()) {
                String fileRequest = AhaStorageManager.getRequestString(mCurrentRequest, mCurrentContentId);
                File file = mStorageManager.getFile(fileRequest);
                if (DEBUG) {
                    ALog.d(TAG, "Request file: " + file);
                }
                int contentLength = getContentLength();
                try {
                    MetaDataReceiver receiver = mLoadingType == LoadingType.STREAM_PROXY_METADATA && mMetaDataReceiver != null ? mMetaDataReceiver : null;
                    retval = new CachingInputStream(file, mCurrentRequestURL, startPosition, endPosition, contentLength, receiver);
                    // A background download starts only when a partial file exists, no downloader
                    // is running, and the file isn't saved yet.
                    if (file != null && (mFileDownloader == null || !mFileDownloader.isRunning()) && mStorageManager.isSaved(fileRequest) == false) {
                        startDownload(fileRequest, mCurrentRequestURL);
                    }

                } catch (IOException e) {
                    Log.w(TAG, "Unable to create a stream!");
                    // A failed stream stops the whole media stream and reports a connection error.
                    mMediaStream.stop();
                    if (mListener != null) {
                        mListener.onErrorConnecting();
                    }
                }
                if (retval != null) {
                    mStreams.add(retval);
                }
            } else {
                ALog.e(TAG, "The MediaStream is opening an Id we wouldn't expect, what's wrong?! id=" + id + " mStreams.size()=" + mStreams.size());
                if (mListener != null) {
                    mListener.onErrorConnecting();
                }
            }
            return retval;
        }

        public void streamStopped(int id, long totalBytesStreamed) {
            if (DEBUG) {
                ALog.d(TAG, String.format("streamStopped id: %d totalBytesStreamed: %s", id, Long.toString(totalBytesStreamed)));
            }

            // Closed streams stay in the list, so list indices keep matching stream ids.
            if (id < mStreams.size()) {
                CachingInputStream stream = mStreams.get(id);
                try {
                    stream.close();
                } catch (IOException e) {
                    ALog.d(TAG, "Failed to close this stream");
                }
            } else {
                ALog.e(TAG, "streamingStopped: Media Stream stopping an unexpected id! id=" + id + " mStreams.size()=" + mStreams.size());
            }
        }

        /**
         * See details at fetchContentLength().
         *
         * @return the totals size for the content we are playing from streams in
         * this class.
         */
        public int getContentLength()
        {
        	// For player type 10 this always returns -1.
        	if (CachingPlayer.mPlayerType != 10)
        	{
        		// Computed once per listener, then cached. A result of 0 is retried on the next
        		// call.
        		if (mContentLength == 0)
            	{
        			if(mCurrentFileRequest != null) {
        				File file = mStorageManager.getFile(mCurrentFileRequest);
        				if (file != null) {
        					ALog.i(TAG, "ContentLength is 0 but file exists::" + file.getName());
        					if (file.length() > 0) {
        						ALog.i(TAG, "ContentLength is 0 but file exists with length::" + file.length());
        						mContentLength = mStorageManager.getPrefetchFileTotalLength(mCurrentFileRequest);
        					}
        				}
        			}

        			if (mContentLength == 0)
        				this.mContentLength = fetchContentLength(mCurrentRequestURL);

        			// Published to the manager and to the static field, so getTotalSize and the
        			// next listener can see it.
        			mCurrentContentLength = mContentLength;
        			mgTotalContentLength = mContentLength;

        		}
            	return mContentLength;
        	}
        	else
        	{
            	return -1;
        	}

        }
    }
}
