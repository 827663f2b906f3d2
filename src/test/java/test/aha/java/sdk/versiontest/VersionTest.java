/*
 * Checks that the sdk.version value in the aha.properties classpath resource matches the version
 * SDKInfo reports. A failed assertion inside the test is caught, logged and recorded in
 * CurrentTestRunStatus, which setUp resets to true and tearDown turns into the actual test
 * failure.
 */
package test.aha.java.sdk.versiontest;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.version.SDKInfo;
import com.tallatix.java.sdk.version.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.mocks.Logger;

/**
 * <b>Purpose:</b> This class is a test case class for version.
 */
public class VersionTest extends TestCase {

    /** Class Tag **/
    private static final String TAG = "VersionTest";

    /** The test case run status, set to true in setUp.**/
    private boolean CurrentTestRunStatus;

    /*
     * (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // set default logger
        ALog.setLogger(new Logger());
        super.setUp();

        // Set default status as true.
        CurrentTestRunStatus = true;

        // Set-up fixtures
        ALog.i(TAG, "setUp-fixtures");
    }
    
    public void testVersion() {
        try {
           Properties prop = new Properties();
           // The leading slash resolves the name from the classpath root rather than this class's
           // package.
           InputStream in = this.getClass().getResourceAsStream("/aha.properties");
           try {
               prop.load(in);
           } finally {
               if (in != null) {
                   in.close();
               }
           }
           String version = prop.getProperty("sdk.version");
           Version currentVersion = new Version(version);
           Version apiVersion = SDKInfo.getSDKInfo().getVersion();
           // Passes only when Version.compareTo reports zero between the file's version and the
           // SDK's.
           assertTrue(currentVersion.compareTo(apiVersion)==0);
           ALog.i(TAG, "Loaded Version: " + currentVersion.toString() + "  Api Version: " + apiVersion.toString());
        } catch(AssertionFailedError assertionFailedError) {
            CurrentTestRunStatus = false;
            ALog.i(TAG, assertionFailedError.getMessage());
        } catch (IOException e) {
            // A read error fails the test at once instead of going through the flag.
            fail("Unable to load aha.properties");
        }
    }

    /*
     * (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        ALog.i(TAG, "TearDown-Free Fixtures");
        // Reports the mismatch caught in testVersion as this test's failure.
        if (!CurrentTestRunStatus) {
            fail("VersionTest Failed.");
        }
    }

}
