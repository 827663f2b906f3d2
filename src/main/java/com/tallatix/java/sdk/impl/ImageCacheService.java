package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;

/**
 * Typical lifecycle for the image cache service. (1) Create a new instance of
 * the image cache service at application startup. This constructor will attempt
 * to read in a dictionary of known image caches from a file called
 * ImageCacheDictionary in the cacheRootPath folder. If the dictionary does not
 * exist, the image cache dictionary file will be created.
 * (2) Successive calls to requestImage will return the local
 * path for the cached image and will take care of housekeeping operations for
 * that request - downloading, writing the file, updating the dictionary,
 * evicting old cached files. If, for any reason, the call to
 * requestImage fails, a null String instance will be returned.
 * <p/>
 * This image cache is not thread safe.
 */
public class ImageCacheService {

	private static final String TAG = "ImageCacheService";
	/**
	 * Number of download attempts for an image.
	 */
	private final int MAX_RETRY_COUNT = 3;
	/**
	 * Local file system path to the root of the cache.
	 */
	private String cacheRootPath;
	/**
	 * Maximum size allowed for cache to expand to.
	 */
	private long maximumCacheSize;
	/**
	 * Permanent cache items.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap imageCachePermanent;
	/**
	 * Non-permanent cache items.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap imageCacheNonPermanent;
	/**
	 * Current consumed space of the image cache.
	 */
	private long usedCacheSize;
	/**
	 * Flag to check if is cache service is up.
	 */
	private boolean serviceReady;

	/**
	 * Instantiates a new image cache service.
	 * 
	 * @param cacheRootPath
	 *            the cache root path
	 * @param maximumCacheSize
	 *            the maximum cache size
	 */
	@SuppressWarnings("rawtypes")
	public ImageCacheService(String cacheRootPath, long maximumCacheSize) {
		// A null or empty root leaves both maps unset and serviceReady false, so every
		// requestImage call returns null.
		if (cacheRootPath == null || cacheRootPath.length() < 1) {
			serviceReady = false;
			return;
		}
		// Make sure the cacheRootPath ends in
		// "/"
		if (!cacheRootPath.endsWith("/")) {
			// Cache paths are built by plain concatenation, so the root must end with a separator.
			cacheRootPath = cacheRootPath + "/";
		}
		// Initialize variables
		this.cacheRootPath = cacheRootPath;
		this.maximumCacheSize = maximumCacheSize;
		this.imageCachePermanent = new HashMap();
		this.imageCacheNonPermanent = new HashMap();
		String lineIn;
		File dictionaryFile = new File(cacheRootPath + "ImageCacheDictionary");
		// Populate dictionary
		try {
			if (dictionaryFile.exists()) {
				if (!dictionaryFile.canRead()) {
					serviceReady = false;
					return;
				}
				BufferedReader br = null;
				try {
					// create the cache nomedia folder file if it doesn't
					// exists
					File nomediaFile = new File(cacheRootPath + ".nomedia");
					// .nomedia is the Android marker that keeps media scanners out of this folder;
					// createNewFile leaves an existing one untouched.
					nomediaFile.createNewFile();
					FileReader reader = new FileReader(dictionaryFile);
					br = new BufferedReader(reader);
					lineIn = br.readLine();
					while (lineIn != null) {
						// Each line is "<url> <path> <flag>" as written by dumpImageDictionary.
						// Splitting is on whitespace, so a line with a space in the URL or path
						// has more than three tokens and is skipped.
						StringTokenizer st = new StringTokenizer(lineIn);
						int countTokens = st.countTokens();
						String[] tokens = new String[countTokens];
						int i = 0;
						while (st.hasMoreTokens()) {
							String s = st.nextToken();
							tokens[i] = s;
							i++;
						}
						if (countTokens == 3) {
							String url = tokens[0];
							String cachePath = tokens[1];
							boolean isPermanent = false;
							// A non-numeric flag throws NumberFormatException, which the catch
							// below turns into a service that is not ready.
							int permVal = Integer.parseInt(tokens[2]);
							// Only a flag of 1 marks a permanent entry; any other number is
							// non-permanent.
							if (permVal == 1)
								isPermanent = true;
							File cachedFile = new File(cachePath);
							long fileSize = cachedFile.length();
							// A missing or empty file has length 0, so its entry is dropped. The
							// used size is rebuilt from real file lengths.
							if (fileSize > 0) {
								if (isPermanent) {
									usedCacheSize += fileSize;
									imageCachePermanent.put(url, cachePath);
								} else {
									usedCacheSize += fileSize;
									imageCacheNonPermanent.put(url, cachePath);
								}
							}
						}
						lineIn = br.readLine();
					}
					br.close();
				} catch (Exception e) {
					ALog.f(TAG, "Error initializing ImageCacheService", e);
					if (br != null) {
						try {
							br.close();
						} catch (IOException ce) {
							// Nothing to do
						}
					}
					serviceReady = false;
					return;
				}
				// Rewrites the dictionary so skipped lines do not survive into the next start.
				dumpImageDictionary();
				serviceReady = true;
			} else {
				try {
					// Dictionary or folder does not exist.
					dictionaryFile.getParentFile().mkdir();
					dictionaryFile.createNewFile();
					// create the cache nomedia folder file
					File nomediaFile = new File(cacheRootPath + ".nomedia");
					nomediaFile.createNewFile();
					usedCacheSize = 0;
					serviceReady = true;
				} catch (IOException e) {
					ALog.f(TAG, "Error initializing ImageCacheService", e);
					serviceReady = false;
				}
			}
		} catch (SecurityException e) {
			ALog.f(TAG, "Error initializing ImageCacheService", e);
			serviceReady = false;
			return;
		}
	}

	/**
	 * Does nothing; the cache stays in place.
	 */
	@SuppressWarnings("rawtypes")
	public void destroyCache() {
	}

	/**
	 * Given a URL, this method will return the local file system path
	 * reference.
	 * 
	 * @param imageUrl
	 *            the image url
	 * @param cachePolicy
	 *            the cache policy
	 * 
	 * @return the file system reference to the downloaded image
	 */
	public String requestImage(URL imageUrl, ImageCachePolicy cachePolicy) {
		String returnFileName = null;
		boolean updateDictionary = false;
		if (!serviceReady) {
			return returnFileName;
		}
		if (imageUrl == null) {
			return returnFileName;
		}
		// UNKNOWN keeps an item in whichever tier it already has instead of moving it.
		if (cachePolicy == ImageCachePolicy.UNKNOWN) {
			// If the policy passed in is "UNKNOWN", then check if this is a
			// permanent cached item. If it is one, then we set the policy in
			// memory so that the code below it keeps it as permanent.
			if (imageCachePermanent.containsKey(imageUrl.toString())) {
				cachePolicy = ImageCachePolicy.LONG_TERM;
			} else {
				cachePolicy = ImageCachePolicy.SHORT_TERM;
			}
		}
		// A LONG_TERM request looks in the permanent map first, then promotes a non-permanent hit.
		if (cachePolicy == ImageCachePolicy.LONG_TERM) {
			returnFileName = (String) imageCachePermanent.get(imageUrl.toString());
			if (returnFileName == null) {
				// Check to see if non-permanent has this item
				returnFileName = (String) imageCacheNonPermanent.get(imageUrl.toString());
				if (returnFileName == null) {
					ALog.i(TAG, "Cache Miss for " + imageUrl.toString());
					// Is not either temporary or permanent -- pull the image and save.
					HttpResponse response = null;
					int responseCode = 0;
					long fileSize = 0;
					// Counting starts at 1, so at most MAX_RETRY_COUNT (3) requests are sent. If
					// all three get an unlisted code, the last response is used and, not being
					// 200, returns null.
					int repeatedConnectionCount = 1;
					InputStream is = null;
					try {
						while (repeatedConnectionCount <= MAX_RETRY_COUNT) {
							// Spaces are escaped only for the request; the map keys keep the raw
							// imageUrl.toString().
							response = ConnectionProxy.doGet(StringUtility.replaceAll(imageUrl.toString(), ' ', "%20"), null);
							responseCode = response.getStatusLine().getStatusCode();
							// Stop for 200, 502, 400, 404 and 500; repeat
							// for any other response code.
							if (responseCode == 200 || responseCode == 502 || responseCode == 400 || responseCode == 404 || responseCode == 500) {
								break;
							} 
							else {
								// Repeat
								repeatedConnectionCount++;
							}
						}

						is = response.getEntity().getContent();

						// Any status other than 200 drains and closes the body, then returns
						// without caching.
						if (responseCode == 200) {
							fileSize = response.getEntity().getContentLength();
						} else {
							ALog.w(TAG, "Failed to fetch image ResponseCode: " + responseCode);
							Util.consumeContent(is);
							is.close();
							return null;
						}
					} catch (IOException e) {
						// If the failure came before getContent returned, is is still null and
						// nothing is cached.
						ALog.w(TAG, "Failed to connect for image.", e);
						// If we run into problems determining the
						// filesize of our imageStream then set the
						// filesize to zero
						fileSize = 0;
					}
					// Check to see if we need to perform cache
					// eviction and then cache the image.
					if (is == null) {
						// unable to fetch stream so return null file
						// name
						return null;
					} else if (maximumCacheSize >= (usedCacheSize + fileSize)) {
						// Caching image because filesize doesn't
						// exceed cache limit
						returnFileName = cacheImage(imageUrl, true, is, fileSize);
						updateDictionary = true;
					} else {
						// Set once at least one item has been evicted.
						boolean dumpDictionary = false;
						// An image larger than the whole cache can never fit.
						if (fileSize > maximumCacheSize) {
							try {
								is.close();
							} catch (IOException e) {
								// Nothing to do
							}
							return null;
						}
						// Evict until the cache is at or below the max
						// size threshold
						while ((usedCacheSize + fileSize) > maximumCacheSize) {
							// Each successful eviction deletes one file and lowers usedCacheSize.
							// For example, with max 1000, used 950 and a new file of 200, at least
							// 150 bytes must be freed. Non-permanent files go before any permanent
							// one.
							if (performCacheEviction())
								dumpDictionary = true;
							else {
								// Dump dictionary if current dictionary
								// is different from in-memory
								// dictionary.
								if (dumpDictionary) {
									// Writes the dictionary so the evicted entries are no longer
									// listed when returning without caching.
									dumpImageDictionary();
								}
								// If could not perform clean up then
								// return null since we can't cache the
								// image.
								try {
									is.close();
								} catch (IOException e) {
									// Nothing to do
								}
								return null;
							}
						}
						// Enough space is free now, cache the image
						returnFileName = cacheImage(imageUrl, true, is, fileSize);
						updateDictionary = true;
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// Nothing to do
						}
					}
				} else {
					ALog.i(TAG, "Cache Hit for " + imageUrl.toString());
					// Add to permanent cache.
					// This is the instance where item moves from
					// non-permanent to permanent
					imageCachePermanent.put(imageUrl.toString(), returnFileName);
					// Keeps each URL in only one of the two maps.
					imageCacheNonPermanent.remove(imageUrl.toString());
					updateDictionary = true;
				}
			} else {
				// else it was found in the permanent store
				ALog.i(TAG, "Cache Hit for " + imageUrl.toString());
			}
		} else {
			// Any policy other than LONG_TERM takes this path, mirroring the branch above with the
			// maps swapped.
			returnFileName = (String) imageCacheNonPermanent.get(imageUrl.toString());
			if (returnFileName == null) {
				// Check to see if permanent cache has the item.
				returnFileName = (String) imageCachePermanent.get(imageUrl.toString());
				if (returnFileName == null) {
					ALog.i(TAG, "Cache miss for " + imageUrl.toString());
					// Pull the image and save.
					InputStream is = null;
					HttpResponse response = null;
					int responseCode = 0;
					long fileSize = 0;
					int repeatedConnectionCount = 1;
					try {
						// Same three-attempt loop as the LONG_TERM branch.
						while (repeatedConnectionCount <= MAX_RETRY_COUNT) {
							response = ConnectionProxy.doGet(StringUtility.replaceAll(imageUrl.toString(), ' ', "%20"), null);
							responseCode = response.getStatusLine().getStatusCode();
							// Stop for 200, 502, 400, 404 and 500; repeat
							// for any other response code.
							if (responseCode == 200 || responseCode == 502 || responseCode == 400 || responseCode == 404 || responseCode == 500) {
								break;
							} else {
								// Repeat
								repeatedConnectionCount++;
							}
						}
						is = response.getEntity().getContent();
						if (responseCode == 200) {
							fileSize = response.getEntity().getContentLength();
						} else {
							ALog.w(TAG, "Failed to fetch image ResponseCode: " + responseCode);
							Util.consumeContent(is);
							is.close();
							return null;
						}
					} catch (IOException e) {
						ALog.w(TAG, "Failed to connect for image.", e);
						fileSize = 0;
					}
					if (is == null) {
						// unable to fetch stream so return null file name
						return null;
					} else if (maximumCacheSize >= (usedCacheSize + fileSize)) {
						// Caching image because filesize doesn't exceed
						// cache limit
						returnFileName = cacheImage(imageUrl, false, is, fileSize);
						updateDictionary = true;
					} else {
						// Set once at least one item has been evicted.
						boolean dumpDictionary = false;
						// An image larger than the whole cache can never fit.
						if (fileSize > maximumCacheSize) {
							try {
								is.close();
							} catch (IOException e) {
								// Nothing to do
							}
							return null;
						}
						// Evict until the cache size is at or below the max
						// threshold.
						while ((usedCacheSize + fileSize) > maximumCacheSize) {
							// Same eviction order as above: oldest non-permanent file first,
							// permanent files only once none are left.
							if (performCacheEviction())
								dumpDictionary = true;
							else {
								// Dump dictionary if current dictionary is
								// different from in-memory dictionary.
								if (dumpDictionary) {
									dumpImageDictionary();
								}
								// If could not perform clean up then return
								// null since we can't cache the images
								try {
									is.close();
								} catch (IOException e) {
									// Nothing to do
								}
								return null;
							}
						}
						// Enough space is free now, cache the image.
						returnFileName = cacheImage(imageUrl, false, is, fileSize);
						updateDictionary = true;
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// Nothing to do
						}
					}
				} else {
					// Move from permanent store to non-perm store
					// returnFileName should have the path to downloaded
					// image.
					imageCacheNonPermanent.put(imageUrl.toString(), returnFileName);
					// A SHORT_TERM request demotes a permanent item, making it evictable before
					// any permanent one.
					imageCachePermanent.remove(imageUrl.toString());
					updateDictionary = true;
				}
			} else {
				// Found in the temporary store.
				ALog.i(TAG, "Cache hit for " + imageUrl.toString());
			}
		}
		// performing dictionary dump
		if (updateDictionary == true) {
			// The whole dictionary file is rewritten on each change, so its cost grows with the
			// number of cached items.
			dumpImageDictionary();
		}
		// Touch the file so eviction sees it as recently used
		if (returnFileName != null) {
			File cached = new File(returnFileName);
			// performCacheEviction picks the file with the oldest lastModified, so touching on
			// each hit turns that into least-recently-used order.
			cached.setLastModified(System.currentTimeMillis());
		}
		return returnFileName;
	}

	/**
	 * Attempts to cache the image represented by the URL and save to the local
	 * file system.
	 * 
	 * @param url
	 *            the url
	 * @param permanent
	 *            the permanent
	 * @param is
	 *            the is
	 * @param fileSize
	 *            the file size
	 * 
	 * @return the file name.
	 */
	private String cacheImage(URL url, boolean permanent, InputStream is, long fileSize) {
		String outputFileName = "";
		FileOutputStream fos = null;
		try {
			byte[] bytes = new byte[1024];
			int count;
            // The whole URL, URL-encoded, becomes the file name. It then holds no '/' or spaces,
            // and each URL maps to one file; e.g. "a/b c.png" becomes "a%2Fb+c.png".
            String fileName = URLEncoder.encode(url.toExternalForm(), "UTF-8");
            outputFileName = cacheRootPath + fileName;
                // Opening an existing name truncates it, so re-downloading a URL overwrites its
                // old file.
                fos = new FileOutputStream(outputFileName);

                // read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
                while ((count = is.read(bytes)) > 0) {
                    fos.write(bytes, 0, count);
                    bytes = new byte[1024];
                }

                fos.close();
                is.close();
                ALog.i(TAG, "Finished writing file: " + outputFileName + " from url: " + url.toExternalForm());
        } catch (IOException e) {
            ALog.e(TAG, "Unable to download and cache image - outputFileName: " + outputFileName, e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ce) {
                    // Nothing to do
                }
                new File(outputFileName).delete();
            }
            // On failure the maps and usedCacheSize are left unchanged.
            return null;
        }
		// Calculate new cache size.
		usedCacheSize = usedCacheSize + fileSize;
		// Add to permanent cache.
		if (permanent) {
			// usedCacheSize above grows by the declared size, not the bytes written; the
			// constructor recounts from real file lengths. Keys use toExternalForm, which matches
			// the toString lookups in requestImage.
			imageCachePermanent.put(url.toExternalForm(), outputFileName);
		} else {
			imageCacheNonPermanent.put(url.toExternalForm(), outputFileName);
		}
		return outputFileName;
	}

	/**
	 * Removes one cache entry and deletes its file. It prefers the non-permanent map and, within a
	 * map, the file with the oldest lastModified. Returns false only when both maps are empty,
	 * which ends the caller's eviction loop.
	 */
	@SuppressWarnings("rawtypes")
	private synchronized boolean performCacheEviction() {

		if (imageCacheNonPermanent != null && imageCacheNonPermanent.size() > 0) {
			// Evict the least recently modified non-permanent item
			Set set = imageCacheNonPermanent.entrySet();
			Iterator i = set.iterator();
			String keyToDelete = "";
			long oldestModified = 0;
			if (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				keyToDelete = (String) me.getKey();
				String cacheName = (String) me.getValue();
				File file = new File(cacheName);
				oldestModified = file.lastModified();
				// lastModified is 0 for a missing file, so such entries are picked first and free
				// no space.
				if (oldestModified == 0) {
					ALog.i(TAG, "File: " + cacheName + "in cache doesn't exist!");
				}
			}
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				String tempKeyToDelete = (String) me.getKey();
				String cacheName = (String) me.getValue();
				File file = new File(cacheName);
				long tempModified = file.lastModified();
				if (tempModified == 0) {
					ALog.i(TAG, "File: " + cacheName + "in cache doesn't exist!");
				}
				// Strict < keeps the first-seen entry on ties, so HashMap iteration order decides
				// among equal times.
				if (tempModified < oldestModified) {
					oldestModified = tempModified;
					keyToDelete = tempKeyToDelete;
				}
			}
			String fileToDelete = (String) imageCacheNonPermanent.get(keyToDelete);
			File file = new File(fileToDelete);
			imageCacheNonPermanent.remove(keyToDelete);
			// Subtracts the file's real length, which is 0 for a missing file; the entry is still
			// removed, so the caller's loop always progresses.
			usedCacheSize = usedCacheSize - file.length();
			file.delete();
			return true;
		} else if (imageCachePermanent != null && imageCachePermanent.size() > 0) {
			// Evict the least recently modified permanent item.
			Set set = imageCachePermanent.entrySet();
			// Reached only when no non-permanent items remain; same oldest-first selection.
			Iterator i = set.iterator();
			String keyToDelete = "";
			long oldestModified = 0;
			if (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				keyToDelete = (String) me.getKey();
				String cacheName = (String) me.getValue();
				File file = new File(cacheName);
				oldestModified = file.lastModified();
				if (oldestModified == 0) {
					ALog.i(TAG, "File: " + cacheName + "in cache doesn't exist!");
				}
			}
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				String tempKeyToDelete = (String) me.getKey();
				String cacheName = (String) me.getValue();
				File file = new File(cacheName);
				long tempModified = file.lastModified();
				if (tempModified == 0) {
					ALog.i(TAG, "File: " + cacheName + "in cache doesn't exist!");
				}
				if (tempModified < oldestModified) {
					oldestModified = tempModified;
					keyToDelete = tempKeyToDelete;
				}
			}
			String fileToDelete = (String) imageCachePermanent.get(keyToDelete);
			File file = new File(fileToDelete);
			imageCachePermanent.remove(keyToDelete);
			usedCacheSize = usedCacheSize - file.length();
			file.delete();
			return true;
		} else {
			// We've run out of files to delete in the cache but still can't
			// accomodate the cache item.
			return false;
		}
	}

	/**
	 * Rewrites the whole dictionary file, one "<url> <path> <flag>" line per entry. The flag is 1
	 * for permanent and 0 otherwise, matching what the constructor parses. Errors are only logged,
	 * so the file may fall behind the maps.
	 */
	@SuppressWarnings("rawtypes")
	private synchronized void dumpImageDictionary() {
		BufferedWriter out = null;
		String key;
		try {
			// Append is false, so the file is truncated and entries removed from the maps
			// disappear from it.
			out = new BufferedWriter(new FileWriter(cacheRootPath + "ImageCacheDictionary", false));
			String outputLine;
			if (imageCachePermanent != null) {
				Set set = imageCachePermanent.entrySet();
				Iterator i = set.iterator();
				while (i.hasNext()) {
					Map.Entry me = (Map.Entry) i.next();
					key = (String) me.getKey();
					String cacheName = (String) me.getValue();
					outputLine = key + " " + cacheName + " 1";
					out.write(outputLine);
					out.newLine();
				}
			}
			if (imageCacheNonPermanent != null) {
				Set set = imageCacheNonPermanent.entrySet();
				Iterator i = set.iterator();
				while (i.hasNext()) {
					Map.Entry me = (Map.Entry) i.next();
					key = (String) me.getKey();
					String cacheName = (String) me.getValue();
					outputLine = key + " " + cacheName + " 0";
					out.write(outputLine);
					out.newLine();
				}
			}

		} catch (FileNotFoundException e) {
			ALog.w(TAG, "Error dumping image dictionary", e);
		} catch (IOException e) {
			ALog.w(TAG, "Error dumping image dictionary", e);
		} finally {
			if (out != null) {
				try {
					// flush and close will be done on a best effort. If for
					// some reason these messages were not flushed or close
					// properly the data might be lost.
					out.flush();
					out.close();
				} catch (IOException e) {
					ALog.w(TAG, "File closing issue while dumping image dictionary, data might be lost.", e);
				}
			}
		}
	}
}
