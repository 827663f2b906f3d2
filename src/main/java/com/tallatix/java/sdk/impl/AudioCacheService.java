/*
 * Keeps a disk cache of downloaded audio files. It maps each source URL string to a local file
 * path and saves that map as "key value" lines in an AudioCacheDictionary file under the cache
 * root. The constructor rebuilds the map and the running byte total from that file, then evicts
 * and rewrites it; requestAudioFile, cacheAudioFile and requestDeleteAudioFile later read and
 * change the same map and total. Eviction first drops entries older than 30 days, then the least
 * recently modified ones until usage fits the limit, so a lookup refreshes a file's modification
 * time to keep it. Public methods first check the serviceReady flag that the constructor sets, and
 * the audio operations also check canCacheAudio.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class AudioCacheService
{
    private static final String TAG = "AudioCacheService";

    /** Limit the cache size to 250mb */
    private final static long AUDIO_CACHE_SUB_LIMIT = 262144000; // 250 MB

    /**
     * Always ends with '/', so file names are appended to it directly; it stays null when the
     * constructor gets an empty path.
     */
    private String cacheRootPath;

    /**
     * Maps a URL string to the local path of its cached file; entries come from reloading the
     * dictionary file and from completed downloads.
     */
    private HashMap  audioCache;
    /**
     * Sum of cached file sizes in bytes, measured when an entry is loaded or downloaded and
     * reduced when an entry is evicted or deleted.
     */
    private long usedCacheSize;
    private long maximumCacheSize;
    /**
     * True once the dictionary file was loaded or created; while false, the public methods return
     * null or false, or do nothing.
     */
    private boolean serviceReady;
    /**
     * Set from AudioCacheTest at construction; the two map-file helpers ignore it and check
     * serviceReady alone.
     */
    private boolean canCacheAudio;
    /**
     * Static, so it holds the heard-content folder of the most recently constructed instance and
     * is shared by every instance.
     */
    private static String HEARD_FILES_PATH;

    /**
     * Lets the caller decide at construction whether audio may be cached; its answer sets
     * canCacheAudio.
     */
    public interface AudioCacheTest {
        public boolean canPerformCaching();
    }

    /**
     * cacheTest must be non-null whenever cacheRootPath is non-empty, because it is called before
     * any other setup.
     */
    public AudioCacheService(String cacheRootPath, long maximumCacheSizeBytes, AudioCacheTest cacheTest) {

        if (cacheRootPath == null || cacheRootPath.length() < 1) {
            serviceReady = false;
            canCacheAudio = false;
            return;
        }

        if (cacheTest.canPerformCaching()) {
            canCacheAudio = true;
        }

        // Makes later concatenations such as root + "AudioCacheDictionary" land inside the folder
        // rather than beside it.
        if (!cacheRootPath.endsWith("/")) {
            cacheRootPath += "/";
        }

        File cacheDir = new File (cacheRootPath);
        if (!cacheDir.exists()) {
            // mkdir creates only the last folder level, so the parent of the cache root must
            // already exist for this step to work.
            cacheDir.mkdir();
        }

        this.cacheRootPath = cacheRootPath;
        this.maximumCacheSize = maximumCacheSizeBytes;
        this.audioCache = new HashMap();
        HEARD_FILES_PATH = this.cacheRootPath+"FullyHeardContent/";

        File audioCacheDictionary = new File (cacheRootPath+"AudioCacheDictionary");

        try {
            if (audioCacheDictionary.exists()) {

                if (audioCacheDictionary.canRead()) {

                    BufferedReader inBuff = null;
                    try {
                        //create new file to disable the system media scanner
                        new File (cacheRootPath+".nomedia").createNewFile();

                        inBuff = new BufferedReader(new FileReader(audioCacheDictionary));

                        // Each line must hold exactly a URL and a path separated by whitespace; a
                        // line with any other token count, such as a path containing a space, is
                        // skipped.
                        String line = inBuff.readLine();
                        while (line != null) {
                            StringTokenizer st = new StringTokenizer(line);
                            int tokenCount = st.countTokens();
                            String[] token = new String[tokenCount];

                            int count=0;
                            while (st.hasMoreTokens()) {
                                token[count] = st.nextToken();
                                count ++;
                            }

                            if (tokenCount == 2) {

                                String key = token[0];
                                String value = token[1];

                                File file = new File(value);
                                // length() is 0 for a missing file, so entries whose file is gone
                                // or empty are dropped and add nothing to usedCacheSize.
                                long fileSize = file.length();

                                if (fileSize > 0) {
                                    this.usedCacheSize += fileSize;
                                    this.audioCache.put(key, value);
                                }
                            }

                            line = inBuff.readLine();
                        }

                        inBuff.close();
                    } catch (Exception e) {
                        ALog.f("AudioCacheService", "Unable to start AudioCacheService: ", e);
                        if (inBuff != null) {
                            try { inBuff.close(); } catch (IOException ioe) { }
                        }
                        serviceReady = false;
                        canCacheAudio = false;
                        return;
                    }

                    // Eviction runs before the rewrite so that the saved dictionary no longer
                    // lists the files it removed or the lines skipped while reading.
                    doEvictAudioCacheForCappedSize();
                    dumpAudioDictionary();

                    serviceReady = true;

                } else {
                    serviceReady = false;
                    canCacheAudio = false;
                }

            } else {

                try {
                    // Creates the cache root if the earlier mkdir did not; any IOException here
                    // leaves the service unready.
                    audioCacheDictionary.getParentFile().mkdir();
                    audioCacheDictionary.createNewFile();
                    //create new file to disable the system media scanner
                    new File (cacheRootPath+".nomedia").createNewFile();
                    usedCacheSize = 0;
                    serviceReady = true;
                } catch (IOException e) {
                    ALog.f("AudioCacheService", "Unable to start AudioCacheService: ", e);
                    serviceReady = false;
                    canCacheAudio = false;
                }

            }
        } catch (SecurityException e) {
            ALog.f("AudioCacheService", "Unable to start AudioCacheService: ", e);
            serviceReady = false;
            canCacheAudio = false;
        }
    }

    /**
     * doEvictAudioCacheForCappedSize
     * Evicts urls in the cache dictionary that are older than a month.
     */
    private void doEvictAudioCacheForCappedSize() {

        // Remove Heard Fully Content files and entries if any
        File heardContentPath = new File(HEARD_FILES_PATH);
        // Files in the heard-content folder mark cached files by name; each marker and the
        // cache-root file with the same name are deleted, and the map and byte total are not
        // touched in this step.
        if (heardContentPath != null && heardContentPath.exists()) {
            File[] heardFiles = heardContentPath.listFiles();
            for (int i=0; i<heardFiles.length; i++) {
                File heardFile = heardFiles[i];
                if (heardFile.isFile()) {
                    String heardFileName = heardFile.getName();
                    File fileCachePath = new File(cacheRootPath + heardFileName);
                    fileCachePath.delete(); //delete cache file
                    heardFile.delete(); //delete heard content file
                }
            }
        }

        // Evict older than one month contents
        long currentMoment = System.currentTimeMillis();
        // 30*24*60*60 = 2,592,000 fits an int, and multiplying by 1000L widens the product to
        // long, because 2,592,000,000 ms would overflow an int.
        long timeStampLimitForCache = currentMoment - 30*24*60*60*1000L;

        // Entries are removed through this iterator, so the map can shrink during the loop without
        // a ConcurrentModificationException.
        Iterator audioCacheIterator = audioCache.entrySet().iterator();

        //eviction on entries that are older than one month
        while (audioCacheIterator.hasNext()) {

            Map.Entry entry = (Map.Entry)audioCacheIterator.next();
            String url = (String) entry.getKey();
            String pathToFile = (String) entry.getValue();

            File cachedFile = new File(pathToFile);

            // lastModified() is 0 for a missing file, so such an entry is always older than the
            // limit and is removed below.
            long fileTimeStamp = cachedFile.lastModified();
            if (fileTimeStamp == 0) {
                ALog.i(TAG, "File: "+pathToFile+"in cache doesn't exist!");
            }

            //TODO: Ensure that files still exist
            if (fileTimeStamp < timeStampLimitForCache) {

                cachedFile = new File(pathToFile);
                // The size is read before the delete, because a deleted file reports length 0 and
                // the total would not shrink.
                usedCacheSize -= cachedFile.length();
                cachedFile.delete(); //delete cache file

                //delete it from cache
                audioCacheIterator.remove();

            }
        }

        //Check Maximum cache limit and evict cache LRU
        if (usedCacheSize + 1000000 > maximumCacheSize) { //checking for 1MB of buffer
            //remove contents to make sure the used cache memory never goes over this limit
            while (usedCacheSize > Math.min(AUDIO_CACHE_SUB_LIMIT, maximumCacheSize - 1000000)) {
                // Each pass drops the single least recently modified entry and rewrites the
                // dictionary. It stops at the 250 MB sub-limit (or 1 MB under a smaller maximum)
                // or when the map is empty. Example:
                // max 300 MB, used 299.5 MB, so entries are evicted until used is at most 250 MB.
                if (performCacheEviction()) {
                    // Rewriting after each eviction keeps the file in step with the map even if a
                    // later pass stops early.
                    dumpAudioDictionary();
                } else {
                    // nothing left to evict
                    break;
                }
            }
        }
    }

    /**
     * requestAudioFile
     *
     * @param url
     * @return path to the file that contains the the given audio
     */
    public String requestAudioFile(URL url) {
        // Returns null when the service can't cache, "" when the URL has no usable cached file,
        // and the stored path otherwise.
        if (!serviceReady | !canCacheAudio) {
            return null;
        }

        //get path from the audio cache
        String dld = (String) audioCache.get(url.toString());
        // A URL missing from the map gets an empty path, so the method returns "" for it whichever
        // branch runs below.
        if (dld == null) {
            dld = "";
        }

        if (dld != null) {
            // Changing this files last modified date allows the cache operation to work
            // properly when deciding what to delete

            File dldFile = new File(dld);
            // Touching the file makes it the newest entry for performCacheEviction and restarts
            // its 30-day age.
            if (!dldFile.setLastModified(System.currentTimeMillis())) {

                // this means that we were unable to modify the files last modified date
                // thus we can't reliable allow the cache operation to work
                // to prevent any unpleasant errors, we will delete the file and remove 
                // it from cache

                dldFile.delete();

                // The entry leaves only the in-memory map here; the dictionary file drops it at
                // the next dumpAudioDictionary call.
                if(audioCache!=null){ audioCache.remove(url.toString()); }

                return "";
            }
        }
        return dld;
    }

    /**
     * cacheAudioFile
     *
     * Begins the process of downloading and caching the audio file at the given url asychronously
     *
     * @param url
     */
    public AudioCacheDownloader cacheAudioFile(URL url, long fileSize, long fileDuration){
        if (!serviceReady | !canCacheAudio) {
            return null;
        }

        // The check allows 1,000,000 bytes of headroom: with a 300,000,000-byte maximum,
        // 299,500,000 used bytes trigger eviction before the new download.
        if (maximumCacheSize < usedCacheSize + 1000000) { //checking for 1MB of buffer
            doEvictAudioCacheForCappedSize();
        }

        AudioCacheDownloader downloader = new AudioCacheDownloader(cacheRootPath);

        String filename = url.toExternalForm().substring(url.toExternalForm().lastIndexOf('/') + 1);
        if (filename.indexOf("?") != -1){
            filename = filename.substring(0, filename.indexOf("?"));
        }
        downloader.setFilename(filename);
        downloader.setURL(url.toExternalForm());
        downloader.setFileDuration(fileDuration);

        downloader.addCacheDownloaderListener(new AudioCacheDownloader.AudioCacheListener() {
            public void onDownloadCompleted(AudioCacheDownloader inDownloader, String urlString, String pathString) {
                    // On completion the downloaded byte count joins the total and the entry is
                    // saved at once, so the next construction reloads it.
                    usedCacheSize += inDownloader.totalBytesDownloaded();
                    audioCache.put(urlString, pathString);

                    dumpAudioDictionary();
                    ALog.i(TAG, "Dumped url: "+urlString+" in Cache!");
            }
        });
        // Nothing in this method starts the transfer; the downloader is set up and handed back.
        return downloader;
    }

    /**
     * Writes one "key value" line per entry to a file under the cache root, replacing its
     * contents, in the format getMapFromFile reads. Returns false when the service is unready or
     * when writing or closing fails; a null map yields an empty file and true.
     */
    public boolean cacheMapToFile(HashMap map, String filePath)
    {
        boolean result = false;
        if (!serviceReady) {
            return result;
        }
        BufferedWriter out = null;

        // Locks this object, the same monitor as dumpAudioDictionary and getMapFromFile, so writes
        // and reads of these files don't interleave.
        synchronized(this) {
            try
            {
                out = new BufferedWriter(new FileWriter(cacheRootPath+filePath, false));

                if (map!=null)
                {
                    for (Iterator it=map.entrySet().iterator(); it.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry) it.next();
                        out.write((String)entry.getKey() + " " + (String)entry.getValue());
                        out.newLine();
                    }
                }
                result = true;
            } catch (FileNotFoundException fnfe) {
                ALog.e(TAG, "CacheMapToFile failed", fnfe);
            } catch (IOException e) {
                ALog.e(TAG, "CacheMapToFile failed", e);
            }  finally {
                if (out != null) {
                    try {
                        out .flush();
                        out .close();
                    } catch (IOException ioe) {
                        ALog.w(TAG, "unabel to close cache file, data might get lost ", ioe);
                        // A failed close may drop buffered lines, so the result is reported as
                        // failure.
                        result = false;
                    }
                }
            }
        }

        return result;
    }



    /**
     * Returns null when unready, when the file is missing or unreadable, or on a read error; an
     * empty file gives an empty map. Lines without exactly two tokens are skipped, and a repeated
     * key keeps its last value.
     */
    public HashMap getMapFromFile(String filePath)
    {
        if (!serviceReady) {
            return null;
        }

        File inFile = new File(cacheRootPath+filePath);
        if (inFile.exists())
        {
            HashMap map = new HashMap();
            if (inFile.canRead())
            {
                BufferedReader inBuff = null;
                try
                {
                    synchronized(this) {
                        inBuff = new BufferedReader(new FileReader(inFile));

                        String line = inBuff.readLine();
                        while (line != null)
                        {
                            StringTokenizer st = new StringTokenizer(line);
                            int tokenCount = st.countTokens();
                            String[] token = new String[tokenCount];

                            int count=0;
                            while (st.hasMoreTokens())
                            {
                                token[count] = st.nextToken();
                                count ++;
                            }

                            if (tokenCount == 2)
                            {
                                String key = token[0];
                                String value = token[1];

                                map.put(key, value);
                            }

                            line = inBuff.readLine();
                        }

                        inBuff.close();

                        return map;
                    }
                } catch (Exception e) {
                    ALog.e(TAG, "Unable to load cache map from file.", e);
                    if (inBuff != null) {
                        try { inBuff.close(); } catch (IOException ioe) { }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Evicts the least recently modified entry in the cache.
     *
     * @return whether eviction was successful.
     */
    private boolean performCacheEviction() 
    {
        // Stays empty until the first entry seeds the candidate.
        String keyToEvict = "";
        long oldestFileTimestamp = 0;

        if (audioCache!=null && audioCache.size() > 0)
        {
            Iterator audioCacheIterator = audioCache.entrySet().iterator();

            // The first entry seeds the candidate, and later entries replace it only with a
            // strictly older timestamp, so ties keep the earlier entry in map iteration order.
            if (audioCacheIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)audioCacheIterator.next();
                keyToEvict = (String) entry.getKey();
                String pathPtr = (String) entry.getValue();

                File file = new File(pathPtr);

                oldestFileTimestamp = file.lastModified();
                // A missing file has timestamp 0 and wins: with files modified at 100 and 50 and
                // one missing, the missing one is evicted first.
                if (oldestFileTimestamp == 0) {
                    ALog.i(TAG, "File: "+pathPtr+"in cache doesn't exist!");
                }
            }

            while (audioCacheIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)audioCacheIterator.next();
                String url = (String) entry.getKey();
                String pathPtr = (String) entry.getValue();

                File file = new File(pathPtr);

                long fileQueriedTimestamp = file.lastModified();
                if (fileQueriedTimestamp == 0) {
                    ALog.i(TAG, "File: "+pathPtr+"in cache doesn't exist!");
                }

                //TODO: Ensure that files still exist
                if (fileQueriedTimestamp < oldestFileTimestamp) {

                    oldestFileTimestamp = fileQueriedTimestamp;
                    keyToEvict = url;
                }
            }

            synchronized(this) {
                String cachePath = (String) audioCache.get(keyToEvict);
                File cachedFile = new File(cachePath);
                audioCache.remove(keyToEvict);

                // The size is read before the delete, since a deleted file reports length 0.
                usedCacheSize -= cachedFile.length();

                cachedFile.delete();

                return true;
            }

        }

        // Returns false only for an empty map, which ends the eviction loop in
        // doEvictAudioCacheForCappedSize.
        return false;
    }

    /**
     * dumpAudioDictionary 
     *
     * Writes the audio dictionary to disk.
     */
    private synchronized void dumpAudioDictionary() {            
        // Overwrites the whole dictionary from the current map; failures are only logged and leave
        // the in-memory map unchanged.
        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new FileWriter(cacheRootPath+"AudioCacheDictionary", false));

            if (this.audioCache != null) {
                Iterator it =  this.audioCache.entrySet().iterator();

                while (it.hasNext()) {                    
                    Map.Entry entry = (Map.Entry) it.next();
                    out.write((String)entry.getKey() + " " + (String)entry.getValue());
                    out.newLine();
                }
            }

        } catch (FileNotFoundException fnfe) {
            ALog.w(TAG, "Dumping audio dictionary failed", fnfe);
        } catch (IOException ioe) {
            ALog.w(TAG, "Dumping audio dictionary failed", ioe);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ioe) {
                    ALog.w(TAG, "Closing file connection failed while dumping audio dictionary.s", ioe);
                }
            }
        }
    }

    /**
     * Removes one URL's entry and file and rewrites the dictionary; an unknown URL or an unready
     * service leads to no change.
     */
    public void requestDeleteAudioFile(String url)
    {
        if (!serviceReady | !canCacheAudio) {
            return;
        }

        //get path from the audio cache
        String path = (String) audioCache.get(url.toString());
        if (path != null)
        {
            audioCache.remove(url.toString());
            File fileToDelete = new File(path);
            // The size is taken before deletion, because a deleted file reports length 0.
            usedCacheSize -= fileToDelete.length();
            fileToDelete.delete();
            dumpAudioDictionary();
        }
    }

}
