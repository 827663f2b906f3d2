/*
 * Stores byte streams on disk in a DiskLruCache, filed under the MD5 hex digest of a caller's
 * string key, and hands them back as FileInputStreams. Construction only stores the parameters,
 * unless initializeDiskCacheOnCreate is set. initializeDiskCache (directly or through
 * initializeAsync) sizes the cache from the free space and opens it. All cache state is guarded by
 * mDiskCacheLock, and readers wait on it until the first initialization clears mDiskCacheStarting.
 * Clearing, flushing and closing are private and run through FileCacheAsyncTask, off the caller's
 * thread.
 */
package com.tallatix.android.filecache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import android.os.AsyncTask;
import com.tallatix.android.util.AndroidUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCache
{
	private static final String TAG = FileCache.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Byte count returned as the average before anything is written; initializeDiskCache also
	 * opens no cache unless diskCacheSize exceeds it.
	 */
	private static final long DEFAULT_AVERAGE_FILE_SIZE = 2621440L; 
	/**
	 * adjustDiskCacheSize raises a size only when it equals exactly this value.
	 */
	private static final long DEFAULT_DISK_CACHE_SIZE = 10485760L;
	private static final long MAX_DISK_CACHE_SIZE = 26214400L;
	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;
	private static final boolean DEFAULT_INIT_DISK_CACHE_ON_CREATE = false;
	
	/**
	 * The cache is opened with one value per entry, so index 0 is the only value.
	 */
	private static final int DISK_CACHE_INDEX = 0;
	
	private static final int BUFFER_SIZE = 8*1024; 
	
	private FileCacheParams mCacheParams;
	
	private DiskLruCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	/**
	 * Starts true, so readers block until initializeDiskCache has finished once; clearCache sets
	 * it again while rebuilding.
	 */
	private boolean mDiskCacheStarting = true;
	
	/**
	 * Running totals, kept in memory only, of what this instance has written; they feed
	 * getAverageFileSize.
	 */
	private double mTotalBytesAddedToCache;
	private long mNumberOfFilesCached;
	
	/**
	 * Codes passed to FileCacheAsyncTask to select the private operation it runs.
	 */
	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;
	
	public FileCache(Context context, String subDir) 
	{
		init(new FileCacheParams(context, subDir));
	}
	
	public FileCache(FileCacheParams cacheParams) 
	{
		init(cacheParams);
	}
	
	public static File getDiskCacheDir(Context context, String uniqueName) 
	{
		return new File(AndroidUtil.getCacheDirPath(context) + File.separator + uniqueName);
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable for using as a
	 * disk filename.
	 *
	 * @param key The key used to store the file
	 * 
	 * Returns 32 character hash
	 */
	public static String hashKeyForDisk(String key) 
	{
	    String cacheKey;
	    try 
	    {
	        final MessageDigest mDigest = MessageDigest.getInstance("MD5");
	        mDigest.update(key.getBytes());
	        cacheKey = bytesToHexString(mDigest.digest());
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	        // The fallback is a decimal int string, possibly with a minus sign, rather than 32 hex
	        // characters.
	        cacheKey = String.valueOf(key.hashCode());
	    }
	    
	    return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) 
	{
		StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < bytes.length; i++) 
	    {
	        // Masking turns the signed byte into 0..255, so byte -1 gives "ff" and not "ffffffff";
	        // one-digit values such as 0x0a are padded with '0', giving two characters per byte
	        // and 32 for a 16-byte MD5 digest.
	        String hex = Integer.toHexString(0xFF & bytes[i]);
	        if (hex.length() == 1) 
	        {
	            builder.append('0');
	        }
	        
	        builder.append(hex);
	    }
	    
	    return builder.toString();
	}
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File path) 
    {
       if (AndroidUtil.hasGingerbread()) 
       {
          return path.getUsableSpace();
       }
       
       // Before Gingerbread the free space comes from StatFs; an empty path yields 0.
       if ((null == path) || (null == path.getPath()) || (path.getPath().length() <= 0))
       {
    	   return 0;
       }
       
       final StatFs stats;
       try
       {
    	   // StatFs throws IllegalArgumentException for a path it cannot stat, and this is
    	   // reported as no free space.
    	   stats = new StatFs(path.getPath());
       }
       catch (IllegalArgumentException ex)
       {
    	   return 0;
       }
       
       // The cast comes before the multiply, so 4096-byte blocks times 1,000,000 blocks gives
       // 4,096,000,000 instead of overflowing int.
       return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }
	    
	public long getMaxSize()
	{
		return mDiskLruCache != null ? mDiskLruCache.getMaxSize() : 0;
	}
	
	public long size()
	{
		return mDiskLruCache != null ? mDiskLruCache.size() : 0;	
	}
	
	public long getAverageFileSize()
	{
		// Integer mean of bytes per written file, e.g. 3 files totalling 9000 bytes give 3000; the
		// default holds until some bytes have been written.
		return mTotalBytesAddedToCache > 0 ? (long) mTotalBytesAddedToCache / mNumberOfFilesCached : DEFAULT_AVERAGE_FILE_SIZE;
	}
	
	/**
	 * Unless initializeDiskCacheOnCreate is set, the caller must later call initializeDiskCache or
	 * initializeAsync, or reads will block.
	 */
	private void init(FileCacheParams cacheParams) 
	{
		mCacheParams = cacheParams;
			if (mCacheParams.initializeDiskCacheOnCreate)
			{
				initializeDiskCache();
			}
		}
		
		
	private void adjustDiskCacheSize(long availableSpace)
	{
		// Example: with 8000000 bytes free, half is 4000000, so a default size of 10485760 drops
		// to 4000000 and the cache still opens; with 200000000 free, the default rises to
		// 26214400, because 26214400*4 = 104857600 fits. This writes into the shared params
		// object.
		long halfAvailableSpace = availableSpace / 2;

		// Set disk cache size, but make sure there is enough space left on the SD card for
		// other uses and cache disk size does not exceed the maximum size
		//
		if (mCacheParams.diskCacheSize > halfAvailableSpace)
		{
			mCacheParams.diskCacheSize = halfAvailableSpace;
		}
		else if ((DEFAULT_DISK_CACHE_SIZE == mCacheParams.diskCacheSize) && (MAX_DISK_CACHE_SIZE * 4 <= availableSpace))
		{
			//If we have plenty of space and are using default then extend the cache size a bit
			mCacheParams.diskCacheSize = MAX_DISK_CACHE_SIZE;
		}
	}
	
	
	/**
	 * Initialize the disk cache.
	 * This method should be called in background thread (not the main/ui thread).
	 * Use initializeAsync() to call in background thread. 
	 */
	public void initializeDiskCache() 
	{
		// Set up disk cache
		synchronized (mDiskCacheLock) 
		{
			// An already open cache is left alone; the flag below is still cleared.
			if ((mDiskLruCache == null) || mDiskLruCache.isClosed())
			{
				File cacheDir = mCacheParams.diskCacheDir;
				
				if (mCacheParams.diskCacheEnabled && cacheDir != null) 
				{
					if (!cacheDir.exists()) 
					{
						// A failed mkdirs is only logged, and the open below may then fail.
						if (!cacheDir.mkdirs()) 
						{
							Log.e(TAG, "diskCacheDir.mkdirs() failed for [" + mCacheParams.diskCacheDir.getAbsolutePath() + "]");
						}
					}
					
					long availableSpace = getUsableSpace(cacheDir);
					adjustDiskCacheSize(availableSpace);
				
					// With too little space mDiskLruCache stays null, so adds do nothing and
					// lookups return null or false.
					if (mCacheParams.diskCacheSize >  DEFAULT_AVERAGE_FILE_SIZE)
					{
						try 
						{
							mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, mCacheParams.diskCacheSize);
						} 
						catch (final IOException e) 
						{
							// Clearing the directory stops every later initializeDiskCache call
							// from trying to open again.
							mCacheParams.diskCacheDir = null;
							Log.e(TAG, "initializeDiskCache - " + e);
						}
					}
				}
			}
			
			// Cleared even when no cache was opened, so threads waiting in reads or adds wake up
			// instead of blocking.
			mDiskCacheStarting = false;
			// Wake up anything waiting for disk cache initialization to finish
			mDiskCacheLock.notifyAll(); 
		}
	}

	/**
	 * Copies until end of stream and closes neither stream; the count returned feeds the average
	 * size.
	 */
	private long copyStream(InputStream input, OutputStream output) throws IOException 
	{
		byte data[] = new byte[BUFFER_SIZE];
		long total = 0;
		int count;

		while ((count = input.read(data)) != -1) 
		{
			total += count;
			output.write(data, 0, count);
		}
		
		output.flush();
		
		return total;
	}

	public boolean contains(String key) 
	{
		boolean contains = false;
		
		// Answers false at once, without waiting, while startup is pending or when no cache is
		// open.
		if (!mDiskCacheStarting && (mDiskLruCache != null) && (key != null))
		{
			synchronized (mDiskCacheLock) // hmm, maybe don't want to lock down??
			{
				final String cacheKey = hashKeyForDisk(key);
				
				try 
				{
					final DiskLruCache.Snapshot snapshot = (mDiskLruCache != null) ? mDiskLruCache.get(cacheKey) : null;
					if (snapshot != null) 
					{
						// Only existence matters, so the value stream is closed straight away.
						InputStream is = snapshot.getInputStream(DISK_CACHE_INDEX);
						if (is != null)
						{
							contains = true;
							is.close();
						}
					}
				} 
				catch (final IOException e) 
				{
				}
			}
		}
		
		return contains;
	}

	private void updateAverageFileSize(long bytesWritten)
	{
		mNumberOfFilesCached++;
		mTotalBytesAddedToCache += bytesWritten;
	}

	public void addInputStreamToCache(String key, InputStream is)
	{
		// A null key or stream stores nothing; the caller's input stream is never closed here.
		if ((key != null) && (is != null))
		{
			synchronized (mDiskCacheLock) 
			{
				if (mDiskLruCache != null) 
				{
				    // Wait while disk cache is started from background thread
					while (mDiskCacheStarting) 
				    {
				    	try 
				    	{
				    		mDiskCacheLock.wait();
				    	} 
				    	catch (InterruptedException e) 
				    	{
				    	}
				    }
					
					OutputStream os = null; 
					final String cacheKey = FileCache.hashKeyForDisk(key);
					DiskLruCache.Editor editor = null;
				    
					try
					{
						final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(cacheKey);
			            // An existing entry is kept and not overwritten by later adds under the
			            // same key.
			            if (snapshot == null)
			            {
							// edit returns null while another edit of this key is open; in that
							// case nothing is written.
							editor = mDiskLruCache.edit(cacheKey);
							if (editor != null) 
							{
								os = editor.newOutputStream(DISK_CACHE_INDEX);
								long bytesWritten = copyStream(is, os);
								updateAverageFileSize(bytesWritten);
								// Commit publishes the entry; the finally block also closes os if
								// an exception cut things short.
								editor.commit();
								os.close();
							}
			            }
						else
						{
			            	snapshot.getInputStream(DISK_CACHE_INDEX).close();
						}
					}
					catch (final IOException e)
					{
						Log.e(TAG, "addFileToCache - " + e);
						if (editor != null)
						{
							try
							{
								// Aborting discards the partly written entry so it is never
								// readable.
								editor.abort();
							}
							catch (Exception ignored)
							{
							}
						}
					}
					catch (Exception e) 
					{
						Log.e(TAG, "addFileToCache - " + e);
					} 
					finally 
					{
						if (os != null)
						{
							try 
							{
								os.close();
							} 
							catch (IOException e) 
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get a FileInputStream from the disk cache.
	 *
	 * @param key The key used to store the file
	 * @return The input stream (may be null)
	 */
	public FileInputStream getFileInputStreamFromDiskCache(String key)
	{
		FileInputStream fis = null;
		
		if (key != null)
		{
			// Hashing happens before taking the lock, which keeps that work outside it.
			final String cacheKey = FileCache.hashKeyForDisk(key);
			
			// Wait while disk cache is started from background thread
			synchronized (mDiskCacheLock) 
			{
				// If initializeDiskCache is never called, this waits indefinitely, because the
				// flag starts true.
				while (mDiskCacheStarting) 
				{
					try 
					{
						mDiskCacheLock.wait();
					} 
					catch (InterruptedException e) 
					{
					}
				}
				
				if (mDiskLruCache != null) 
				{
					try 
					{
						final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(cacheKey);
						if (snapshot != null) 
						{
							InputStream is = snapshot.getInputStream(DISK_CACHE_INDEX);
							if (is != null)
							{
								// Only a FileInputStream is returned, and the caller must close
								// it; any other stream type is logged and null comes back.
								if (is instanceof FileInputStream)
								{
									fis = (FileInputStream) is;
								}
								else
								{
									Log.e(TAG, "getFileDescriptorFromDiskCache not a FileInputStream [" + key + "]");
								}
							}
						}
					} 
					catch (IOException e) 
					{
						Log.e(TAG, "getFileDescriptorFromDiskCache" + e);
					}
				}
			}
		}
		
		return fis;
	}
    
	private void clearCache() 
	{
		synchronized (mDiskCacheLock) 
		{
			// Holds the lock across delete and reopen; Java monitors are reentrant, so the nested
			// synchronized in initializeDiskCache does not deadlock.
			if ((mDiskLruCache != null) && !mDiskLruCache.isClosed()) 
			{
				mDiskCacheStarting = true;
				try 
				{
					mDiskLruCache.delete();
				}
				catch (IOException e) 
				{
					Log.e(TAG, "clearCache - " + e);
				}
				
				// Nulling the field makes initializeDiskCache's null check reopen a fresh, empty
				// cache, which also clears the starting flag and notifies waiters.
				mDiskLruCache = null;
				initializeDiskCache();
			}
		}
	}
	
	private void flush() 
	{
		synchronized (mDiskCacheLock) 
		{
			if (mDiskLruCache != null) 
			{
				try 
				{
					mDiskLruCache.flush();
				}
				catch (IOException e) 
				{
					Log.e(TAG, "flush - " + e);
				}
			}
		}
	}

    /**
     * After closing, the field is null but the starting flag stays false, so reads return null
     * rather than wait; initializeDiskCache can reopen it.
     */
    private void close() 
    {
		synchronized (mDiskCacheLock) 
		{
			if (mDiskLruCache != null) 
			{
				try 
				{
					if (!mDiskLruCache.isClosed()) 
					{
						mDiskLruCache.close();
						mDiskLruCache = null;
					}
				} 
				catch (IOException e) 
				{
					Log.e(TAG, "close - " + e);
				}
			}
		}
    }

	/**
	 * Each async call runs a new task whose only parameter is the operation code, so the disk work
	 * happens off the calling thread.
	 */
	public void initializeAsync() 
	{
		new FileCacheAsyncTask(this).execute(MESSAGE_INIT_DISK_CACHE);
	}
	
	public void clearAsync() 
	{
		new FileCacheAsyncTask(this).execute(MESSAGE_CLEAR);
	}
	
	public void flushAsync()
	{
		new FileCacheAsyncTask(this).execute(MESSAGE_FLUSH);
	}
	
	public void closeAsync()
	{
		new FileCacheAsyncTask(this).execute(MESSAGE_CLOSE);
	}
	
	private static class FileCacheAsyncTask extends AsyncTask<Object, Void, Void> 
	{
		private FileCache mFileCache;
		
		FileCacheAsyncTask(FileCache saveCache)
		{
			mFileCache = saveCache;
		}
		
		@Override
		protected Void doInBackground(Object... params)
		{
            // The code arrives autoboxed as an Integer; unknown codes do nothing.
            switch (((Integer) params[0]).intValue()) 
            {
	            case (MESSAGE_CLEAR):
	            	if (mFileCache != null) mFileCache.clearCache();
	            	break;
	            	
	            case (MESSAGE_INIT_DISK_CACHE):
	            	if (mFileCache != null) mFileCache.initializeDiskCache();
	            	break;

	            case (MESSAGE_FLUSH):
	            	if (mFileCache != null) mFileCache.flush();
	            	break;
	            	
	            case (MESSAGE_CLOSE):
	            	if (mFileCache != null) mFileCache.close();
	            	break;
                   
                default:
                	break;
            }
			
			return null;
		}	
	}

	private static void log(String msg)
	{
	}
	
	/**
	 * Public mutable settings; FileCache keeps the same instance and writes diskCacheSize and
	 * diskCacheDir back into it, so caches sharing one instance see each other's changes.
	 */
	public static class FileCacheParams 
	{
		public File diskCacheDir;
		public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
		public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;
		public boolean initializeDiskCacheOnCreate = DEFAULT_INIT_DISK_CACHE_ON_CREATE;
		
		/**
		 * Create a set of file cache parameters.
		 * @param context A context to use.
		 * @param uniqueName A unique name that will be appended to the cache directory to use 
		 */
		public FileCacheParams(Context context, String uniqueName)
		{
			diskCacheDir = getDiskCacheDir(context, uniqueName);		
		}
		
		/**
		 * A null dir means initializeDiskCache never opens a cache.
		 */
		public FileCacheParams(File dir)
		{
			diskCacheDir = dir;
		}
	}
}
