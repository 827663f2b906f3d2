/*
 * Parses stored beacon-response JSON files into BeaconResponseImpl objects and checks the
 * resulting station, content-update and content models against expected values. setUp builds a
 * PlatformContext and an AhaServiceImpl, installs a SessionImpl with a new SettingsImpl as the
 * shared session instance, and creates a BeaconManager.BeaconListener around the BeaconManager
 * singleton before each test. Each test loads a file through JSONUtility, wraps the text in a
 * JSONObject and passes it to BeaconResponseImpl.fromJSONObject. It then asserts on the result
 * either directly or through the JsonTestUtil helpers. A JSONException or IOException during
 * loading or parsing is caught and turned into a test failure carrying the exception's message.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.BeaconResponseImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.SettingsImpl;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;
import com.tallatix.java.sdk.model.impl.ContentModelImpl;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.model.impl.StationModelImpl;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

import test.aha.java.sdk.util.JsonTestUtil;

/**
 * A JUnit 3 TestCase: each public void method whose name starts with "test" runs as a separate
 * test, and setUp runs before each one, so the fields below are rebuilt for every test.
 */
public class TestBeaconResponseJsonConversion extends TestCase implements IJsonFieldNameConstants {

    private static final String TAG = "TestBeaconResponseJsonConversion";

    /**
     * Configured in setUp and handed to AhaServiceImpl.newInstance; the tests themselves only read
     * parsed JSON.
     */
    private PlatformContext mPlatformContext;

    private AhaServiceImpl mAhaServiceImpl;

    private BeaconManager.BeaconListener mBeaconListener;

    private static final boolean DEBUG = false;

    /**
     * The order follows the dependencies in the calls: the context gets its data path before it is
     * passed to AhaServiceImpl.newInstance, and the session gets its settings before it is
     * registered.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Platform.ANDROID is selected and the other two constructor arguments are passed as null.
        mPlatformContext = new PlatformContext(Platform.ANDROID, null, null);
        mPlatformContext.setDataPath("unitTestDataPath");
        // The semicolon-separated string is passed through unchanged; nothing in this class reads
        // it back.
        mAhaServiceImpl = AhaServiceImpl.newInstance(mPlatformContext, "unit test;test;test");
        SessionImpl session = new SessionImpl();
        // Settings are attached before SessionImpl.setInstance, so the shared session is never
        // published without a SettingsImpl.
        session.setSettings(new SettingsImpl());
        // Replaces the shared session on every setUp, so a session left by an earlier test is not
        // reused here.
        SessionImpl.setInstance(session);
        // The listener is bound to whatever BeaconManager.getInstance returns at this point.
        mBeaconListener = new BeaconManager.BeaconListener(BeaconManager.getInstance());
    }

    /**
     * Checks the version string of BeaconResponse_01.json, then its first station, that station's
     * content update and the first content item in that update.
     */
    public void test_01() {
        try {
            // A missing or unreadable file surfaces as the IOException handled at the end of the
            // method.
            String response = JSONUtility.loadJSONFromFile("BeaconResponse_01.json");
            JSONObject json = new JSONObject(response);
            // fromJSONObject builds the whole tree in one call: stations, their content updates
            // and the content lists below them are all reached through the returned object.
            BeaconResponseImpl bR = BeaconResponseImpl.fromJSONObject(json);
            assertNotNull(bR);
            // The version is compared as text, so the parser must keep the exact digits rather
            // than a reformatted number.
            assertEquals("1385068634425", bR.getConVer());
            // The list is raw, so each element is cast; an empty list makes get(0) throw
            // IndexOutOfBoundsException, which is not caught here and errors the test instead of
            // failing it.
            List stations = bR.getStations();
            assertNotNull(stations);
            // The cast requires the parser to store StationModelImpl instances; any other element
            // type throws ClassCastException.
            StationModelImpl station1 = (StationModelImpl) stations.get(0);
            assertNotNull(station1);
            // The station check expects neither a preset index nor a station order, while the
            // content-update check below receives an empty skip list.
            List<String> expectedSkipList = null;
            // Arguments are the expected user station id, a boxed Long, two status strings and two
            // nulls, in the helper's parameter order.
            JsonTestUtil.testStationModel(station1, "3076185", new Long(2), "OK", "ACTIVE", null, null);
            ContentUpdateModelImpl cumodel1 = station1.getContentUpdate();
            // The reassignment replaces the null with an empty list, so the content-update helper
            // compares against "no skipped items" rather than "no list".
            expectedSkipList = (List<String>) new ArrayList<String>();
            // Seven ids are expected in this order; aslistOfStrings turns the array into a
            // List<String> for the comparison.
            List<String> expectedRemoveList = JsonTestUtil.aslistOfStrings(new String[]{"6672805", "6672808", "6672809", "6672810", "6672812", "6672813", "6672815"});
            // The helper receives the expected version string, three flags in the order false,
            // false, true, and both id lists.
            JsonTestUtil.testContentUpdateModel(cumodel1, "1385068632583", false, false, true, expectedSkipList, expectedRemoveList);
            // Checked for null first, because get(0) below would otherwise throw
            // NullPointerException outside the caught exception types.
            List clist = cumodel1.getContentUpdateList();
            assertNotNull(clist);
            // Builds two action definitions, both with SYNC availability: DISLIKE without
            // parameters and LIKE with a single canRepeat=true parameter.
            List<ActionDefinitionImpl> adList = new ArrayList<ActionDefinitionImpl>();
            ActionDefinitionImpl anAdImpl = new ActionDefinitionImpl(ActionDefinitionType.DISLIKE, "DISLIKE", ActionAvailability.SYNC);
            adList.add(anAdImpl);
            ActionDefinitionImpl anAdImpl2 = new ActionDefinitionImpl(ActionDefinitionType.LIKE, "LIKE", ActionAvailability.SYNC);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("canRepeat", "true");
            anAdImpl2.setParameters(params);
            adList.add(anAdImpl2);
            // The first content item is expected to have id 6672805, which is also the first entry
            // in expectedRemoveList above.
            ContentModelImpl cmodel = (ContentModelImpl) clist.get(0);
            // Five string-valued parameters are expected on the content item; values such as
            // "false" and "true" are compared as strings, not booleans.
            HashMap<String, String> expectedParams = new HashMap<String, String>();
            expectedParams.put("resume", "false");
            expectedParams.put("stream", "true");
            expectedParams.put("audiopause", "false");
            expectedParams.put("hideProgressBar", "true");
            expectedParams.put("mediaType", "ICY");
            // Expected values are passed positionally: id, MIME type, two URLs, a title, a null,
            // three boxed Longs, a cache string, Boolean.FALSE, a further id and the parameter
            // map.
            JsonTestUtil.testContentModel(cmodel, "6672805", "audio/mpeg", "http://www.live365.com/play/scion003", "http://wsl.ahanet.net/iconimages/668560_300_f050018c8e0fa20ebddee16e0fac4969.jpg", "(thee) Mike B's Show", null, new Long(3), new Long(0), new Long(1383944710), "NO_CACHE", Boolean.FALSE, "n-1275522", expectedParams);
        } catch (JSONException e) {
            // A parse error is reported as a test failure with the parser's message instead of a
            // test error.
            fail(e.getMessage());
        } catch (IOException ioe) {
            // Same handling for a failed file read.
            fail(ioe.getMessage());
        }
    }

    /**
     * Walks all 37 stations of BeaconResponse_09.json by index 0 to 36 and checks each user
     * station id. Twelve stations also get a full content-update check, nineteen must have none,
     * and six get only the id check. The list size is never asserted: extra stations pass
     * unnoticed, while fewer than 37 throw IndexOutOfBoundsException.
     */
    public void test_09() {
        try {
            String response = JSONUtility.loadJSONFromFile("BeaconResponse_09.json");
            JSONObject json = new JSONObject(response);
            BeaconResponseImpl bR = BeaconResponseImpl.fromJSONObject(json);
            assertNotNull(bR);
            // The version string for the whole response, separate from each station's
            // content-update version.
            assertEquals("1385841449328", bR.getConVer());
            List stations = bR.getStations();
            assertNotNull(stations);
            // station1
            StationModelImpl station1 = (StationModelImpl) stations.get(0);
            assertNotNull(station1);
            // Index order matters: the parser must keep the stations in file order, or these id
            // comparisons fail.
            assertEquals("3076185", station1.getUsrStationId());
            // station2
            StationModelImpl station2 = (StationModelImpl) stations.get(1);
            assertNotNull(station2);
            assertEquals("6196340", station2.getUsrStationId());
            // station3
            StationModelImpl station3 = (StationModelImpl) stations.get(2);
            assertNotNull(station3);
            assertEquals("6196363", station3.getUsrStationId());
            // station4
            StationModelImpl station4 = (StationModelImpl) stations.get(3);
            assertNotNull(station4);
            assertEquals("6196364", station4.getUsrStationId());
            // station4 - contentupdate is asserted
            ContentUpdateModelImpl cm4 = station4.getContentUpdate();
            // Every content update in this test expects an empty skip list; a fresh list is built
            // each time before each helper call.
            List<String> expectedSkipList = (List<String>) new ArrayList<String>();
            // Ten ids are expected for station4, compared in this order.
            List<String> expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"11297158", "11297159", "11297160", "11297161", "11297162", "11297163", "11297164", "11297165", "11297166", "11297167"});
            // Flags are true, false, false; the same pattern is used for stations 5, 9, 11, 12 and
            // 17.
            JsonTestUtil.testContentUpdateModel(cm4, "1385841447254", true, false, false, expectedSkipList, expectedremoveList);
            // station5
            StationModelImpl station5 = (StationModelImpl) stations.get(4);
            assertNotNull(station5);
            assertEquals("6196365", station5.getUsrStationId());
            // station5 - contentupdate is asserted
            ContentUpdateModelImpl cm5 = station5.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12366247", "10917625", "10276352", "9860091", "9381946", "9004341", "8556080", "7880675", "9671623", "6862902"});
            JsonTestUtil.testContentUpdateModel(cm5, "1385841447933", true, false, false, expectedSkipList, expectedremoveList);
            // station6
            StationModelImpl station6 = (StationModelImpl) stations.get(5);
            assertNotNull(station6);
            assertEquals("1662466", station6.getUsrStationId());
            // station7
            StationModelImpl station7 = (StationModelImpl) stations.get(6);
            assertNotNull(station7);
            assertEquals("6196366", station7.getUsrStationId());
            // station8
            StationModelImpl station8 = (StationModelImpl) stations.get(7);
            assertNotNull(station8);
            assertEquals("1662481", station8.getUsrStationId());
            // station8 - contentupdate is asserted
            ContentUpdateModelImpl cm8 = station8.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12674010"});
            // A single-id remove list, with all three flags false.
            JsonTestUtil.testContentUpdateModel(cm8, "1385841448087", false, false, false, expectedSkipList, expectedremoveList);
            // station9
            StationModelImpl station9 = (StationModelImpl) stations.get(8);
            assertNotNull(station9);
            assertEquals("6196404", station9.getUsrStationId());
            // station9 - contentupdate is asserted
            ContentUpdateModelImpl cm9 = station9.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12819792", "12459873", "11905042", "11352687", "10779275", "10341186", "9975668", "9834685", "9671615", "9438772"});
            JsonTestUtil.testContentUpdateModel(cm9, "1385841448128", true, false, false, expectedSkipList, expectedremoveList);
            // station10
            StationModelImpl station10 = (StationModelImpl) stations.get(9);
            assertNotNull(station10);
            assertEquals("6196405", station10.getUsrStationId());
            // station11
            StationModelImpl station11 = (StationModelImpl) stations.get(10);
            assertNotNull(station11);
            assertEquals("1662483", station11.getUsrStationId());
            // station11 - contentupdate is asserted
            ContentUpdateModelImpl cm11 = station11.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"13000504", "12929005", "12889402", "12889403", "12889404", "12580249", "12889405", "12431404", "12889406", "12889407"});
            JsonTestUtil.testContentUpdateModel(cm11, "1385841448247", true, false, false, expectedSkipList, expectedremoveList);
            // station12
            StationModelImpl station12 = (StationModelImpl) stations.get(11);
            assertNotNull(station12);
            assertEquals("6196621", station12.getUsrStationId());
            // station12 - contentupdate is asserted
            ContentUpdateModelImpl cm12 = station12.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12928202", "12818705", "12729610", "12676400", "12626353", "12574502", "12506794", "12436402", "12360881", "12293356"});
            JsonTestUtil.testContentUpdateModel(cm12, "1385841448265", true, false, false, expectedSkipList, expectedremoveList);
            // station13
            StationModelImpl station13 = (StationModelImpl) stations.get(12);
            assertNotNull(station13);
            assertEquals("1662482", station13.getUsrStationId());
            // station13 - contentupdate is asserted
            ContentUpdateModelImpl cm13 = station13.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12834997", "12801460", "12808760", "12804669", "12700454", "12698536", "12695078", "12543092", "12544079"});
            // One of only two stations in this file, with station23, whose second flag is expected
            // to be true.
            JsonTestUtil.testContentUpdateModel(cm13, "1385841448375", true, true, false, expectedSkipList, expectedremoveList);
            // station14
            StationModelImpl station14 = (StationModelImpl) stations.get(13);
            assertNotNull(station14);
            assertEquals("6006915", station14.getUsrStationId());
            // station14 - contentupdate is asserted
            ContentUpdateModelImpl cm14 = station14.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = (List<String>) new ArrayList<String>();
            // Both lists are empty and the version is "0". This is the only station here whose
            // third flag is true.
            JsonTestUtil.testContentUpdateModel(cm14, "0", false, false, true, expectedSkipList, expectedremoveList);
            // station15
            StationModelImpl station15 = (StationModelImpl) stations.get(14);
            assertNotNull(station15);
            assertEquals("6196452", station15.getUsrStationId());
            // station15 - contentupdate is asserted
            ContentUpdateModelImpl cm15 = station15.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"10729895", "10729894", "10729899", "10729898", "10729897", "10729896"});
            // Six ids with all flags false; the ids are not in ascending order, so the comparison
            // also covers ordering if the helper checks it.
            JsonTestUtil.testContentUpdateModel(cm15, "1385841448480", false, false, false, expectedSkipList, expectedremoveList);
            // station16
            StationModelImpl station16 = (StationModelImpl) stations.get(15);
            assertNotNull(station16);
            assertEquals("5050924", station16.getUsrStationId());
            // station16 - contentupdate is asserted
            assertNull(station16.getContentUpdate());
            // station17
            StationModelImpl station17 = (StationModelImpl) stations.get(16);
            assertNotNull(station17);
            assertEquals("6196454", station17.getUsrStationId());
            // station17 - contentupdate is asserted
            ContentUpdateModelImpl cm17 = station17.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12382333", "11811416", "11288860", "10642260", "10295757", "10051262", "9793197", "9730073", "9402711", "9133184"});
            JsonTestUtil.testContentUpdateModel(cm17, "1385841448578", true, false, false, expectedSkipList, expectedremoveList);
            // station18
            StationModelImpl station18 = (StationModelImpl) stations.get(17);
            assertNotNull(station18);
            assertEquals("6196461", station18.getUsrStationId());
            // station18 - contentupdate is asserted
            assertNull(station18.getContentUpdate());
            // station19
            StationModelImpl station19 = (StationModelImpl) stations.get(18);
            assertNotNull(station19);
            assertEquals("6196637", station19.getUsrStationId());
            // station19 - contentupdate is asserted
            assertNull(station19.getContentUpdate());
            // station20
            StationModelImpl station20 = (StationModelImpl) stations.get(19);
            assertNotNull(station20);
            assertEquals("6196465", station20.getUsrStationId());
            // station20 - contentupdate is asserted
            ContentUpdateModelImpl cm20 = station20.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"12111977", "12111976", "12111978", "12111979", "12111980"});
            // The expected version here is JSON text rather than digits, so the parser must keep
            // this field as a string exactly as written, including its quotes and commas.
            JsonTestUtil.testContentUpdateModel(cm20, "{\"podcastSeqId\":\"2,1,3,4,5\",\"mostRecentEpisodeId\":2}", false, false, false, expectedSkipList, expectedremoveList);
            // station21
            StationModelImpl station21 = (StationModelImpl) stations.get(20);
            assertNotNull(station21);
            assertEquals("6006917", station21.getUsrStationId());
            // station21 - contentupdate is asserted
            assertNull(station21.getContentUpdate());
            // station22
            StationModelImpl station22 = (StationModelImpl) stations.get(21);
            assertNotNull(station22);
            assertEquals("6196471", station22.getUsrStationId());
            // station22 - contentupdate is asserted
            assertNull(station22.getContentUpdate());
            // station23
            StationModelImpl station23 = (StationModelImpl) stations.get(22);
            assertNotNull(station23);
            assertEquals("1662475", station23.getUsrStationId());
            // station23 - contentupdate is asserted
            ContentUpdateModelImpl cm23 = station23.getContentUpdate();
            expectedSkipList = (List<String>) new ArrayList<String>();
            expectedremoveList = JsonTestUtil.aslistOfStrings(new String[]{"13016432", "13016434", "13016435", "13016436", "13016437", "13016438", "13016439", "13016440", "13016441"});
            // Nine ids, with flags true, true, false, as for station13.
            JsonTestUtil.testContentUpdateModel(cm23, "1385841448704", true, true, false, expectedSkipList, expectedremoveList);
            // station24
            StationModelImpl station24 = (StationModelImpl) stations.get(23);
            assertNotNull(station24);
            assertEquals("6390516", station24.getUsrStationId());
            // station24 - contentupdate is asserted
            assertNull(station24.getContentUpdate());
            // station25
            StationModelImpl station25 = (StationModelImpl) stations.get(24);
            assertNotNull(station25);
            assertEquals("6390494", station25.getUsrStationId());
            // station25 - contentupdate is asserted
            assertNull(station25.getContentUpdate());
            // station26
            StationModelImpl station26 = (StationModelImpl) stations.get(25);
            assertNotNull(station26);
            assertEquals("6161647", station26.getUsrStationId());
            // station26 - contentupdate is asserted
            assertNull(station26.getContentUpdate());
            // station27
            StationModelImpl station27 = (StationModelImpl) stations.get(26);
            assertNotNull(station27);
            assertEquals("3591321", station27.getUsrStationId());
            // station27 - contentupdate is asserted
            assertNull(station27.getContentUpdate());
            // station28
            StationModelImpl station28 = (StationModelImpl) stations.get(27);
            assertNotNull(station28);
            assertEquals("955550", station28.getUsrStationId());
            // station28 - contentupdate is asserted
            assertNull(station28.getContentUpdate());
            // station29
            StationModelImpl station29 = (StationModelImpl) stations.get(28);
            assertNotNull(station29);
            assertEquals("955555", station29.getUsrStationId());
            // station29 - contentupdate is asserted
            assertNull(station29.getContentUpdate());
            // station30
            StationModelImpl station30 = (StationModelImpl) stations.get(29);
            assertNotNull(station30);
            assertEquals("955549", station30.getUsrStationId());
            // station30 - contentupdate is asserted
            assertNull(station30.getContentUpdate());
            // station31
            StationModelImpl station31 = (StationModelImpl) stations.get(30);
            assertNotNull(station31);
            assertEquals("955554", station31.getUsrStationId());
            // station31 - contentupdate is asserted
            assertNull(station31.getContentUpdate());
            // station32
            StationModelImpl station32 = (StationModelImpl) stations.get(31);
            assertNotNull(station32);
            assertEquals("955552", station32.getUsrStationId());
            // station32 - contentupdate is asserted
            assertNull(station32.getContentUpdate());
            // station33
            StationModelImpl station33 = (StationModelImpl) stations.get(32);
            assertNotNull(station33);
            assertEquals("4877702", station33.getUsrStationId());
            // station33 - contentupdate is asserted
            assertNull(station33.getContentUpdate());
            // station34
            StationModelImpl station34 = (StationModelImpl) stations.get(33);
            assertNotNull(station34);
            assertEquals("955551", station34.getUsrStationId());
            // station34 - contentupdate is asserted
            assertNull(station34.getContentUpdate());
            // station35
            StationModelImpl station35 = (StationModelImpl) stations.get(34);
            assertNotNull(station35);
            assertEquals("955553", station35.getUsrStationId());
            // station35 - contentupdate is asserted
            assertNull(station35.getContentUpdate());
            // station36
            StationModelImpl station36 = (StationModelImpl) stations.get(35);
            assertNotNull(station36);
            assertEquals("4877703", station36.getUsrStationId());
            // station36 - contentupdate is asserted
            assertNull(station36.getContentUpdate());
            // station37
            StationModelImpl station37 = (StationModelImpl) stations.get(36);
            assertNotNull(station37);
            assertEquals("4877724", station37.getUsrStationId());
            // station37 - contentupdate is asserted
            assertNull(station37.getContentUpdate());
        } catch (JSONException e) {
            // As in test_01, a parse error fails the test with its message.
            fail(e.getMessage());
        } catch (IOException ioe) {
            // A file read error fails the test the same way.
            fail(ioe.getMessage());
        }
    }

    private static void log(String message) {
    }
}
