package test.aha.java.sdk.stationmanager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * <p>
 * A utility class to assist in writing various unit tests that require JSON content to be loaded from file.
 * </p>
 */
public class JSONUtility
{
    // Location of the data files to be used for unit testing.
    public static final String  JSON_RESOURCES_PATH = "./resources/";
    
    /**
     * <p>
     * This method loads JSON content from a file-stream.
     * </p>
     * @param fileName - the name of the JSON file under the path "./resources/"
     * @return a string containing the JSON content
     * @throws IOException
     */
    public static String loadJSONFromFile(String fileName) throws IOException
    {
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        try
        {
            // No leading slash, so the path resolves relative to this class's package on the
            // classpath. A missing resource is reported as a FileNotFoundException.
            URL url = JSONUtility.class.getResource(JSON_RESOURCES_PATH + fileName);
            if (url == null)
            {
                throw new FileNotFoundException(JSON_RESOURCES_PATH + fileName);
            }
            // The resource is opened through its URL stream with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = reader.readLine();
            while (line != null)
            {
                // Lines are joined with no separator, so the JSON must not split a token across
                // lines.
                buffer.append(line);
                buffer.append("");
                line = reader.readLine();
            }
        }
        finally
        {
            if (reader != null)
            {
                // Closed in finally so the file is released even when reading fails.
                reader.close();
            }
        }
        return buffer.toString();
    }

    /**
     * <p>
     * This method loads JSON content from an input-stream.
     * </p>
     * @param stream - the stream to read the JSON content from
     * @return a string containing the JSON content
     * @throws IOException
     */
    public static String loadJSONFromFile(InputStream stream) throws IOException
    {
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        try
        {
            // Closing the reader in finally also closes the caller's stream; the platform default
            // charset is used.
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = reader.readLine();
            while (line != null)
            {
                buffer.append(line);
                buffer.append("");
                line = reader.readLine();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }
        return buffer.toString();
    }
}
