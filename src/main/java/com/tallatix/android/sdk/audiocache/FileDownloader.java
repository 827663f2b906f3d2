/*
 * Downloads an HTTP resource into a cache file on a background thread, resuming from the bytes
 * already on disk and reporting the last byte saved through a callback. A caller uses one of the
 * start methods, which first stop and join any earlier worker, store the request in shared fields
 * and launch a UrlDownloadWorker thread. The worker loops over connection attempts and takes each
 * start offset from the file length. An attempt checks cache space and appends data, and the loop
 * ends when the end byte is reached, stop is called, or a fatal condition sets its stop flag. Then
 * run computes completion and calls doOnComplete, which also clears the running flag.
 */
package com.tallatix.android.sdk.audiocache;

import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.impl.util.PerformanceData;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader
{
    private final static String TAG = "FileDownloader";
    private final static boolean DEBUG = true;
    /**
     * Set true by either start method and back to false only in doOnComplete, so it stays true
     * until the callback has run, including when start fails early.
     */
    private AtomicBoolean  mIsRunning = new AtomicBoolean(false);
    private URL            mRequestURL;
    /**
     * mStart and mEnd are seeded by start and then rewritten by the worker: mStart follows the
     * file length at each attempt, and mEnd, while -1, becomes start plus content length once a
     * response arrives.
     */
    private int            mStart;
    private int            mEnd;
    /**
     * Append stream for the cache file; the worker closes and nulls it after every attempt and
     * reopens it when needed, so it can be null between attempts.
     */
    private OutputStream   mOut;
    private boolean        mIsPrefetch;
    private String         mFileRequest;
    
    public boolean         isRunning(){return mIsRunning.get();}
    
    public interface CompletedCallback
    {
        void onComplete(int lastByteSaved, boolean isCompleted);
    }
    private CompletedCallback mCallback;
    /**
     * Kept so a later start or waitForCompletion can stop and join the previous download before
     * the shared fields are overwritten.
     */
    private Thread mWorkerThread;
    private UrlDownloadWorker mFileDownloadWorker;
    
    /**
     * Runnable that performs the download; its stop flag is the only thing that ends the retry
     * loop, and its stop method releases the connection and output stream after each attempt.
     */
    private class UrlDownloadWorker implements Runnable
    {
        private HttpURLConnection mConnection = null; 
        private AtomicBoolean mStopCalled = new AtomicBoolean(false);
        private int mContentLength;
        
        private AhaStorageManager mStorageManager;
        public UrlDownloadWorker()
        {
            // Storage manager built from the player's context; it maps mFileRequest to the cache
            // file and answers the space checks.
            mStorageManager = new AhaStorageManager(NewStationPlayerImpl.getInstance().mContext);
        }
       
        @Override
        public void run()
        {  
            ALog.d(TAG, "run() Starting download...");
            int bytesStreamed = downloadFile();
           
            // mStart was already moved to the file length at the top of the last attempt, so
            // adding that attempt's bytes gives the absolute position. Example: the file held 1000
            // bytes, the 206 response declared 4000 and all arrived, so lastByteSaved is 5000.
            int lastByteSaved = bytesStreamed + mStart;
            
            // True only when the last attempt read exactly the body length it was sent: 1000 +
            // 4000 equals 5000 above. An unknown length (-1) or nothing saved counts as
            // incomplete.
            boolean isCompleted = (lastByteSaved>0 && mContentLength>0
                                    && (mStart + mContentLength == lastByteSaved));
            
            ALog.d(TAG, String.format("Finished download: mStart=%d, mContentLength=%d, lastByteSaved=%d",
                        mStart, mContentLength, lastByteSaved));
            
            doOnComplete(mCallback, lastByteSaved, isCompleted);   
        }

        /**
         * Called from the download loop's finally after every attempt, so each retry opens a fresh
         * connection and reopens mOut in append mode.
         */
        public void stop()
        {
            ALog.d(TAG, "Calling stop");
            try
            {
                if (mConnection != null)
                {
                    mConnection.disconnect();
                }
            }
            catch (Exception e)
            {
                ALog.d(TAG,"Exception in stop while Disconnect", e);
            }
          //close opened output stream
            ALog.d(TAG, "Closing the file output stream");
            try
            {
                if(mOut!=null)
                {
                    mOut.close();
                    mOut = null;
                }
            }
            catch(IOException e)
            {
                
            }
        }
        
        /**
         * Only sets the flag; a read already blocked in in.read ends when data arrives or the
         * connection's read timeout fires, and the loop exits at its next check.
         */
        public void stopDownload()
        {
            mStopCalled.set(true);
        }
        
        /**
         * Downloads the requested range into the output stream, retrying until stopped.
         * @return the number of bytes streamed in the last attempt
         */
        public int downloadFile()
        {
            int bytesStreamed = 0;

            InputStream in = null;
            
            File file = null;
            
            while (!mStopCalled.get())
            {
                // each attempt resumes from the current file length, so count afresh
                bytesStreamed = 0;
                try
                {
                    // The resume point is the length of the file on disk, not the offset passed to
                    // start, so a retry after a partial write continues where the saved bytes end.
                    // If no file is returned, mStart keeps its previous value.
                    if((file = mStorageManager.getFile(mFileRequest))!=null){
                        mStart = (int)(file.length());
                   }
                     long startTime=0;
                     // Connection time is measured only while mEnd is still -1, which holds until
                     // a response with a stream sets it.
                     if(mEnd==-1)
                     {
                         startTime = System.currentTimeMillis();
                     }
                     if(!mStopCalled.get())
                     {
                         ALog.d(TAG, "open HttpURLConnection,mStart="+mStart+", mEnd="+mEnd);
                         // An offset of 0 sends no Range header, so an empty file starts with a
                         // plain GET.
                         mConnection = HttpUrlConnectionUtil.openHttpURLConnection(mRequestURL, mStart);
                         // A range was requested. Any status other than 206 Partial Content means
                         // the server is sending the whole body from byte 0.
                         if ((mConnection != null) && (mStart > 0))
                         {
                             if (mConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                             {
                                 ALog.i(TAG, "This is range request response and partial content response received");
                             }
                             else
                             {
                                 ALog.i(TAG, "This is range request but full content is being received which is incorrect, try http request again");

                                 //Writing contents to file with length 0
                                 if (file != null)
                                 {
                                     // Truncates the cache file so the full body is not appended
                                     // after stale bytes; mStart then drops to 0 and offsets
                                     // restart from the beginning.
                                     PrintWriter out = new PrintWriter(file);
                                     out.print("");
                                     out.close();
                                     mStart = (int) (file.length());
                                 }
                             }
                         }
                     }
                       
                     if(mEnd==-1)
                     {
                         long endTime = System.currentTimeMillis();
                         PerformanceData.Instance.setConnectionTime(endTime - startTime);
                     }
                   
                     in = (mConnection != null) ? mConnection.getInputStream() : null;
                   
                     if (!mStopCalled.get() && mConnection != null && in != null)
                     {
                         // For a 206 reply this is the bytes remaining from mStart, not the full
                         // file size; it is -1 when the server sends no length.
                         mContentLength = mConnection.getContentLength();
                         ALog.d(TAG, "File downloader mContentLength="+mContentLength+",mStart="+mStart);
                         if(mEnd==-1)
                         {
                             // Example: mStart 1000 and length 4000 give mEnd 5000, the exclusive
                             // limit used by the reads below.
                             mEnd = mContentLength + mStart;
                             ALog.d(TAG, " mEnd = (mContentLength + mStart)::" + mEnd+",mStart="+mStart);
                         }

                         boolean isCacheOkay;
                         
                         if(mIsPrefetch && mEnd>0)
                         {
                             ALog.i(TAG, "Prefetch enabled");
                             
                             // Shrinks a prefetch target beyond what this response can deliver;
                             // e.g. mStart 1000, length 2000 and mEnd 8000 give 3000. The space
                             // check then asks for the whole end offset rather than the length.
                             if(mStart + mContentLength<mEnd)
                             {
                                 mEnd = mStart + mContentLength;
                             }
                             
                             ALog.d(TAG, "prefetch mEnd = ::" + mEnd);
                             
                             isCacheOkay = mStorageManager.checkAudioCacheAvailable(mEnd);
                         }
                         else
                         {
                             isCacheOkay = mStorageManager.checkAudioCacheAvailable(mContentLength);
                         }
                         
                         if (isCacheOkay)
                         {
                             byte[] buffer = new byte[51200];
                             int bytesRead = -1;
                             // Reads never cross mEnd: with 4000 bytes left the first read asks
                             // for 4000, with 100000 left it asks for the 51200-byte buffer.
                             int amountToLoad = Math.min(buffer.length, mEnd - mStart);
                             
                             if (amountToLoad > 0)
                             {
                                 ALog.i(TAG, "mOut="+mOut);
                                 // Reopened here because stop() closed the previous attempt's
                                 // stream; append mode keeps the bytes already saved. If opening
                                 // fails, the read loop below is skipped because it checks the
                                 // stop flag first.
                                 if(mOut==null)
                                 {
                                     try
                                     {
                                         mOut = new BufferedOutputStream(new FileOutputStream(file, true));
                                     }
                                     catch (FileNotFoundException e)
                                     {
                                         ALog.w(TAG, "Unable to create a file output stream inside while loop");
                                         mOut = null;
                                         mStopCalled.set(true);
                                     }
                                     ALog.i(TAG, "mOut="+mOut);
                                 }
                                 while (!mStopCalled.get() && (bytesRead = in.read(buffer, 0, amountToLoad)) != -1)
                                 {
                                     // Progress is marked true while chunks arrive and false once
                                     // this attempt's reads end.
                                     NewStationPlayerImpl.getInstance().setPlayerDownloadProgress(true);
                                     mOut.write(buffer, 0, bytesRead);
                                     // Flushing each chunk keeps the file length, which the next
                                     // attempt uses as its offset, in step with bytesStreamed.
                                     mOut.flush(); //close is done onStop/pause
                                     
                                     bytesStreamed += bytesRead;
                                     // Stops at the target even if the server would send more.
                                     if ((mStart+bytesStreamed) >= mEnd)
                                     {
                                         ALog.i(TAG, "StreamProxy File download finished :: size="+mEnd);
                                         ALog.i(TAG, "FileDownloader, bytesStreamed + mStart >= mEnd so break");
                                         break;
                                     }
                                     amountToLoad = Math.min(buffer.length, mEnd - (mStart + bytesStreamed));
                                 }
                                 NewStationPlayerImpl.getInstance().setPlayerDownloadProgress(false);
                             }
                             else
                             {
                                 // Nothing can be read for this range, so another attempt would not help.
                                 mStopCalled.set(true);
                             }
                             ALog.d(TAG, "File download ended, bytesStreamed="+bytesStreamed);
                         }
                         else 
                         {
                             ALog.d(TAG, "Is Space available= " + isCacheOkay);
                             // Without cache space the partial file is deleted and the loop is
                             // left at once, so run reports incomplete.
                             mStopCalled.set(true);
                             
                             if (file != null)
                             {
                                 file.delete();
                             }
                             break;
                         }
                      }
                     else
                     {
                         ALog.d(TAG, "Could not establish a connection: " + mConnection + " " + in);
                         // Only a null connection waits 3 seconds before the next attempt;
                         // otherwise the loop goes straight on to its next check.
                         if (mConnection == null)
                         {
                             try 
                             {
                                 Thread.sleep(3000);
                             }
                             catch (InterruptedException e)
                             {
                                 e.printStackTrace();
                             }
                         }
                     }
                     
                }
                catch (IOException e)
                {
                    // Read errors and timeouts land here without setting the stop flag, so the
                    // loop retries and resumes from the file's new length.
                    ALog.d(TAG, "Unable to open input connection");
                }
                finally
                {
                    if (in != null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (Exception e)
                        {
                            ALog.d(TAG, "Exception inside finally Closing the file output stream");
                        }
                    }
                    
                    // Closes the connection and mOut after every attempt, including those that
                    // will be retried.
                    stop();
                    
                    // This attempt's bytes alone decide completion, since mStart was reset from
                    // the file length at the top of the attempt.
                    if ((mEnd > 0) && (bytesStreamed + mStart >= mEnd))
                    {
                        // the rest of the file is here so make sure we set up the end
                        ALog.e(TAG, "stopping file downloader as download is complete");
                        ALog.d(TAG, String.format("Finished download: mStart=%d, mContentLength=%d, bytesStreamed=%d,mEnd=%d",
                                mStart, mContentLength, bytesStreamed,mEnd));

                        // This is the normal exit once the whole range has arrived.
                        mStopCalled.set(true);
                        
                        //close opened output stream
                        ALog.d(TAG, "Closing the file output stream");
                        try
                        {
                            if(mOut!=null)
                            {
                                mOut.close();
                                mOut = null;
                            }
                        }
                        catch(IOException e)
                        {
                            
                        }

                        
                    }
                }
            }
            // Only the last attempt's count is returned; bytes from earlier attempts are already
            // reflected in mStart.
            return bytesStreamed;
        }

    }
    
    /**
     * The requested start only has to be no larger than the file length; the download actually
     * begins at the file length. Example: start 0 with a 3000-byte file downloads from byte 3000,
     * while start 4000 fails at once with lastByteSaved 3000. The OutputStream overload re-enters
     * the same lock.
     */
    public void start(File file, URL requestURL, int start, int end, String fileRequest, CompletedCallback callback, boolean isPrefetch)
    {
        mIsRunning.set(true);
        
        OutputStream out = null;
        synchronized (this)
        {
            waitForCompletion();
            
            int fileLength = (int) file.length();
            
            if (start <= fileLength)
            {
                ALog.d(TAG, "fileEndByte: " + fileLength + " fileLength: " + fileLength);
                out = null;
                try
                {
                    out = new BufferedOutputStream(new FileOutputStream(file, true)); 
                }
                catch (FileNotFoundException e)
                {
                    ALog.w(TAG, "Unable to create a file output stream");
                }
                
                if (out != null)
                {
                    start(out, requestURL, fileLength, end, fileRequest, callback, isPrefetch);
                }
                else
                {
                    doOnComplete(callback, fileLength, false);
                }
            }
            else
            {
                doOnComplete(callback, fileLength, false);
            }
        }
    }
    
    /**
     * Stops and joins any earlier worker before overwriting the shared fields, so only one worker
     * uses them at a time; a null stream fails immediately with lastByteSaved 0.
     */
    public void start(OutputStream out, URL requestURL, int start, int end, String fileRequest, CompletedCallback callback, boolean isPrefetch)
    {
        mIsRunning.set(true);
       
        if (out != null)
        {
            synchronized (this)
            {
                waitForCompletion();

                mRequestURL = requestURL;
                mFileRequest = fileRequest;
                mStart = start;
                mEnd = end;
                mCallback = callback;
                mOut = out;
                mIsPrefetch = isPrefetch;
                
                mFileDownloadWorker = new UrlDownloadWorker();
                mWorkerThread = new Thread(mFileDownloadWorker);
                ALog.d(TAG, "Starting new download: "+mRequestURL.toExternalForm());
                mWorkerThread.start();
                
                ALog.d(TAG, String.format("Worker thread has started %d %d", start, mEnd));
            }
        }
        else
        {
            ALog.w(TAG, "Tried to start a download with a null OutputStream");
            doOnComplete(callback, 0, false);
        }
    }
    
    /**
     * Non-blocking request to end the current download; waitForCompletion waits for it.
     */
    public void stop()
    {
        if (mFileDownloadWorker != null)
        {
            mFileDownloadWorker.stopDownload(); //worker
        }
    } 
    
    /**
     * Stops the current worker and blocks until its thread ends, which includes running its
     * callback; an interrupt abandons the wait with only a log entry.
     */
    public void waitForCompletion()
    {
        try
        {
            if (mWorkerThread != null)
            {
                stop();
                mWorkerThread.join();
            }
            else
            {
                ALog.d(TAG, "There is no thread to join");
            }
        }
        catch (InterruptedException e)
        {
            ALog.e(TAG, "Could not join old thread", e);
        }
    }
    
    /**
     * Runs on the worker thread when called from run, and on the caller's thread for early
     * failures in start, so callbacks can arrive on either.
     */
    private void doOnComplete(CompletedCallback callback, int lastByteSaved, boolean isCompleted)
    {
        if (callback != null)
        {
            callback.onComplete(lastByteSaved, isCompleted);
        }
        
        mIsRunning.set(false);
    }
}
