/*
 * Cache storage in the app's private files directory: streams and listings use that directory, and
 * free space is the smaller of a 200 MiB budget less current usage and the disk's available bytes.
 */
package com.tallatix.android.sdk.audiocache;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class InternalStorage extends AhaStorage
{
    
    public final static long MAX_STORAGE_IN_BYTES = 200 * 1024 * 1024;
    
    public InternalStorage(Context context)
    {
        super(context);
    }
    

    @Override
    protected synchronized FileOutputStream getStream(String fileName)
    {
        FileOutputStream stream = null;
        // Returns null both when the space check fails and when the file cannot be opened.
        if (hasSpaceAvailable())
        {
            try
            {
                stream = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            catch (FileNotFoundException e)
            {
            }
        }
        return stream;
    }
    
    @Override
    public File[] getFiles(final FileFilter filter)
    {
        File[] files = getContext().getFilesDir().listFiles(filter);
        // listFiles gives null on an I/O error or a non-directory; callers get an empty array
        // instead.
        if (files == null)
        {
            files = new File[0];  
        }
        return files;
    }
    
    @Override
    protected long getSpaceAvailableInBytes()
    {
        long totalSize = 0;
        
        File[] files = getContext().getFilesDir().listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                totalSize += file.length(); 
            }
        }
        
        File directory = getContext().getFilesDir();
        StatFs stat = new StatFs(directory.getPath());
        
        long space = stat.getBlockSize() * (long) stat.getAvailableBlocks();
        
        // Example: 150 MiB of files and 1 GiB free give 50 MiB; usage over the budget makes the
        // result negative. Only top-level file lengths are summed.
        return Math.min(MAX_STORAGE_IN_BYTES-totalSize, space);
    }
}
