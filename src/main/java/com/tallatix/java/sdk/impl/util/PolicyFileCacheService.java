package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.PolicyImpl;
import com.tallatix.java.sdk.impl.StringUtility;
import com.tallatix.java.sdk.log.ALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches policy files on the local disk, keyed by device information.
 */
public class PolicyFileCacheService
{
	private static final String TAG = "PolicyFileCacheService";
	
    /**
     * Set by setCachePath; every other method builds its paths from it, so that call must come
     * first.
     */
    private static String mCachePath = null;
    
    /**
	 * Sets the cache path for policy files. 
	 * 
	 */
	public static void setCachePath(String cachePath)
	{
		// A null path throws NullPointerException. "x" and "x/" both give "x/PolicyFiles/".
		if (cachePath.endsWith("/") == false)
		{
			cachePath = cachePath + "/";
		}
		mCachePath = cachePath + "PolicyFiles/";
		
		try
		{
			File directory = new File(mCachePath);
			if (directory.exists() == false)
			{
				directory.mkdirs();
			}
		}
		catch (Exception error)
		{
			ALog.e(TAG, "Error creating policy file cache directory", error);
		}
    }
    
    /**
	 * Returns if the policy is contained in the cache.
	 * 
	 */
	public static boolean containsPolicy(DeviceInformation deviceInformation)
	{
		String directoryName = getNameForDeviceInfo(deviceInformation);    		
		File policyFile = new File(mCachePath + directoryName);

		// Checks existence only; the contents are not validated until parsed.
		boolean contains = policyFile.exists();
		
		return contains;
    }
    
	/**
	 * Returns the policy for the specified device from the cache.
	 * 
	 */
	public static Policy getCachedPolicyFile(DeviceInformation deviceInformation)
	{
		Policy policy = null;
		
		// Attempt to get the policy file from the cache
		
		if (containsPolicy(deviceInformation))
		{
			String directoryName = getNameForDeviceInfo(deviceInformation);    		
			
			File policyFile = new File(mCachePath + directoryName);

			StringBuffer policyStringBuffer = new StringBuffer();
			
			try (FileInputStream fis = new FileInputStream(policyFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8")))
			{
	
				String line = null;
			
				// readLine drops line breaks, so lines are joined directly; JSON treats those
				// breaks as whitespace between tokens.
				while ((line = reader.readLine()) != null) 
				{
					policyStringBuffer.append(line);
				}
	
				reader.close();
				fis.close();
			}
			catch(Exception error)
			{
				ALog.e(TAG, "Error retreiving policy file", error);
			}
			
			// After a read failure the buffer is partial or empty. An empty string makes the
			// JSONObject constructor throw, which is logged, and null is returned.
			String policyString = policyStringBuffer.toString();
			
			if (policyString != null)
			{
				try
				{
					JSONObject policyJsonObject = new JSONObject(policyString);
					policy = PolicyImpl.fromJSONObject(policyJsonObject);
				}
				catch (JSONException error)
				{
					ALog.e(TAG, "Error creating JSONObject from cached policy file", error);
				}
			}
		}
		
		// Null when the file is absent, unreadable or unparseable.
		return policy;
	}
	
	/**
	 * Caches a policy file to the local disk. 
	 */
	public static void cachePolicyFile(Policy policyFile, DeviceInformation deviceInfo)
	{
		// A null policy or device info is ignored without logging.
		if ((policyFile != null) && (deviceInfo != null)) 
		{
			String directoryName = getNameForDeviceInfo(deviceInfo);    		

			File file = null;
			
	        String jsonPolicyFileDocument = policyFile.toJSONObject().toString();
	        
			try
			{
			    File directory = new File(mCachePath);
				if (directory.exists() == false)
				{
					ALog.i(TAG, "created cache policy directory " + mCachePath);
	
					directory.mkdirs();
				}
				
			    // The file is named by the hash from getNameForDeviceInfo; any existing file is
			    // deleted and rewritten.
			    file = new File(mCachePath, directoryName);
			    
			    if (file.exists())
			    {
			    	file.delete();
			    }

			    file.createNewFile();
			    
			    // Write the JSON policy document to the file.
			    try (FileOutputStream fileOutputStream = new FileOutputStream(file);
			    	OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8"))
			    {
	
			    outputStreamWriter.write(jsonPolicyFileDocument);
	
			    outputStreamWriter.close();
			    fileOutputStream.close();
			    }
			}
			catch (Exception error) 
			{
				ALog.e(TAG, "Unable to cache policy file using path " + ((file != null) ? file.getAbsolutePath() : "null"), error);
			}
	    }
	}
	
	/**
	 * Utility method to get the file name for the policy file.
	 */
	private static String getNameForDeviceInfo(DeviceInformation deviceInfo)
	{
		// The field order defines the cache key: reordering or adding fields renames every file,
		// so earlier entries are no longer found. Null fields append as "null". A null deviceInfo
		// throws NullPointerException.
		StringBuffer buffer = new StringBuffer();
		
		// Build string containing the make, model, modelYear, serial, vin and submodel if present
		buffer.append(deviceInfo.getMake());
		buffer.append(deviceInfo.getModel());
		buffer.append(deviceInfo.getModelYear());
		buffer.append(deviceInfo.getSerial());
		buffer.append(deviceInfo.getVin());

		if (StringUtility.isNotEmpty(deviceInfo.getSubModel()))
		{
			buffer.append(deviceInfo.getSubModel());
		}

		// Hash the string to avoid special characters that might be there
    	String directoryName = TextUtil.hashKeyForDisk(buffer.toString());
		
		return directoryName;
	}

}
