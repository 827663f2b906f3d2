/*
 * Runs a live session creation and, inside its callback, parses a stored beacon response with
 * BeaconManager.fromJSONObject and asserts on the resulting fields. setUp waits for the server
 * through ServerWait, then builds a PlatformContext and an AhaServiceImpl with a fixed device id.
 * The test registers a BeaconReadyListener, sends requestCreateSession and blocks on the service
 * object's monitor until the callback's finally block calls notify. Assertion failures in the
 * callback set CurrentTestRunStatus to false, and tearDown turns that flag into a test failure.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

import test.aha.java.sdk.ServerWait;

public class TestBeaconmanagerJsonConversion extends TestCase {

    private static final String TAG = "TestBeaconManager";

    private PlatformContext mPlatformContext;

    private AhaServiceImpl mAhaServiceImpl;

    /**
     * Set to true in every setUp, cleared only by an assertion failure inside the callback, and
     * read in tearDown.
     */
    private boolean CurrentTestRunStatus;

    @Override
    protected void setUp() throws Exception {
        // Called before anything else, so no fixtures are built until ServerWait.forServer
        // returns.
        ServerWait.forServer();
        super.setUp();
        CurrentTestRunStatus = true;
        mPlatformContext = new PlatformContext(Platform.ANDROID, null, null);
        mPlatformContext.setDataPath("unitTestDataPath");
        mAhaServiceImpl = AhaServiceImpl.newInstance(mPlatformContext, "unit test;test;test");
        String id = "CommonSDK_TEST";
        mAhaServiceImpl.setDeviceID(id);
    }
    
    public void testBeaconResponse() {
        // Registered before the session request, so the service has the listener when it reports
        // beacon initialization.
        mAhaServiceImpl.setBeaconReadyListener(new BeaconReadyListener());
        String email = "sample.user@mail.example"; 
        String first = "sampleuser";
        Locale country = Locale.ENGLISH;
        boolean include_media_ids = true;
        String deviceId = "AHAB7DRT3E"; // Normally, Set deviceId verbatim to a device supplied identifier
                                        // like iphone mac address or Android Device ID.
        String clientAppName = "JavaTestRun";
        mAhaServiceImpl.requestCreateSession(email, first, country, include_media_ids, clientAppName, deviceId,
                new AhaService.CallbackCreateSession() {

                    
                    @Override
                    public void onCreateSessionResponse(AhaService service, ResponseStatus status, Session session, Policy policy) {
                        ALog.i(TAG, "onCreateSessionResponse");
                        try {
                            // getName() supplies the test method's name as the assertion message.
                            Assert.assertTrue(getName(), status.isSuccess());
                            
                            // JSON utility method tests
                            String beaconResponse = JSONUtility.loadJSONFromFile("BeaconResponse.json");
                            JSONObject beaconResponseJson = new JSONObject(beaconResponse);
                            BeaconManager beaconManager = BeaconManager.fromJSONObject(beaconResponseJson);
                            Assert.assertNotNull(beaconManager);
                            Assert.assertEquals("1371802277789", beaconManager.getConVersion());
                            // The l suffix makes the expected value a long, so the long overload
                            // of assertEquals is used.
                            Assert.assertEquals(1371802275308l, beaconManager.getServerUpdateTime());
                            Assert.assertNotNull(beaconManager.getData());
                            Assert.assertNotNull(beaconManager.getMoreDataList());
                            Assert.assertNotNull(beaconManager.getStations());
                            Assert.assertNotNull(beaconManager.getStatus());
                        } catch (AssertionFailedError t) {
                            // Record the failure before rethrowing so tearDown can report it
                            CurrentTestRunStatus = false;
                            ALog.i(TAG, t.getMessage());
                            Assert.fail(t.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // notify must be called while holding the object's monitor, or it
                            // throws IllegalMonitorStateException. Running in finally wakes the
                            // test thread on success, assertion failure and caught exceptions
                            // alike.
                            synchronized (mAhaServiceImpl) {
                                mAhaServiceImpl.notify();
                            }
                        }
                    }
                });
        // ServerWait.await is given the same object that the callback's finally block synchronizes
        // on and notifies.
        synchronized (mAhaServiceImpl) {
            try {
                ServerWait.await(mAhaServiceImpl);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the fields first, then calls fail if the callback recorded an assertion failure.
     */
    @Override
    public void tearDown() throws Exception {
        ALog.i(TAG, "TearDown-Free Fixtures");
        mPlatformContext = null;
        mAhaServiceImpl = null;
        if(!CurrentTestRunStatus){
            fail("BeaconEventTest failed.");
        }
    }

    /**
     * On initialization, asks the BeaconManager singleton to send a beacon right away, passing 10.
     */
    private class BeaconReadyListener implements AhaServiceImpl.BeaconInitailizedListener {

        @Override
        public void onInitialized(SessionImpl session, boolean readyToListen) {
            ALog.i(TAG, "onInitialized");
            BeaconManager beaconManager = BeaconManager.getInstance();
            beaconManager.sendBeaconImmediately(10);
        }
    }


    /**
     * Only logs when beacons stop.
     */
    private class BeaconStopListener implements BeaconManager.BeaconsStoppedListener {

        @Override
        public void onBeaconsStopped() {
            ALog.i(TAG, "Beacon stopped called");
        }
    }
}
