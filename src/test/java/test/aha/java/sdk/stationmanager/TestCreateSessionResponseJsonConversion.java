/*
 * Checks that one recorded create-session response becomes the expected object graph when passed
 * to SessionImpl.fromJSONObject. Before each test, setUp builds an Android platform context and a
 * service instance. test_01 then loads the fixture text, parses it with org.json and converts it.
 * It checks the result in a fixed order: session scalars and status, each station by list index,
 * the content update of the first station, then settings and the last-played fields. Per-station
 * checks go to JsonTestUtil helpers, which receive expected view-mode lists, menus and parameter
 * maps rebuilt by hand for every station.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.Settings;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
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
 * Parses a recorded create-session response and checks the session fields, all 18 stations, the
 * content update of station 0 and the settings against fixed expected values. Any change to
 * SessionResponse_01.json has to be mirrored here value for value.
 */
public class TestCreateSessionResponseJsonConversion extends TestCase implements IJsonFieldNameConstants
{
  /**
   * The tag prefixes every line that log prints.
   */
  private static final String TAG = "TestCreateSessionResponseJsonConversion"; //$NON-NLS-1$
  /**
   * This is a compile-time constant read only by log. Because it is static final, a new value
   * takes effect only after this class is recompiled.
   */
  private static final boolean DEBUG = false;

  /**
   * The service instance comes from mPlatformContext in setUp and is replaced before each test.
   * test_01 builds its session through the static SessionImpl.fromJSONObject, not through this
   * object.
   */
  private AhaServiceImpl mAhaServiceImpl;
  /**
   * The platform context is fully configured in setUp, with platform ANDROID and the unit-test
   * data path, before newInstance receives it.
   */
  private PlatformContext mPlatformContext;

  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  @Override
  protected void setUp() throws Exception
  {
    // The base setUp runs first, and setUp runs again before every test, so each test gets a fresh
    // context and service.
    super.setUp();

    // The context is built for the Android platform, with both remaining arguments null.
    mPlatformContext = new PlatformContext(Platform.ANDROID, null, null);
    // The data path is set on the context before the context is passed to newInstance.
    mPlatformContext.setDataPath("unitTestDataPath"); //$NON-NLS-1$
    // The second argument is one semicolon-separated string passed through as written. If
    // newInstance throws, setUp throws too, and JUnit 3 reports test_01 as an error without
    // running its body.
    mAhaServiceImpl = AhaServiceImpl.newInstance(mPlatformContext, "unit test;test;test"); //$NON-NLS-1$
  }

  /**
   * Exercises parsing of one full create-session response. JSON and I/O exceptions are turned into
   * test failures carrying the exception message. Other runtime exceptions propagate as test
   * errors.
   */
  public void test_01()
  {
    // Only this one fixture is read. Every expected literal below is tied to its contents, so
    // pointing at another file means rewriting the expectations, not just this name.
    String filename = "SessionResponse_01.json"; //$NON-NLS-1$

    // The try block spans every check. A failed assertion raises AssertionFailedError, which
    // neither catch block matches, so it propagates and reports the failing assertion's own
    // message.
    try
    {
      // JSONUtility is not imported, so it comes from this test package. It reads the fixture by
      // file name.
      String jsonText = JSONUtility.loadJSONFromFile(filename);
      // org.json throws JSONException here when the text is not a single JSON object, for example
      // a top-level array or truncated input, and control goes to the first catch block.
      JSONObject sObject = new JSONObject(jsonText);
      // The session is built by the static fromJSONObject directly from the parsed object.
      SessionImpl sessionImpl = SessionImpl.fromJSONObject(sObject);

      // This check comes first so that a null result fails as an assertion instead of throwing
      // NullPointerException on the next getter.
      assertNotNull(sessionImpl);

      // Host and session id are compared as exact strings, so scheme, port, path and letter case
      // must all match the fixture.
      assertEquals("https://gateway.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2", sessionImpl.getHost());
      // This id is the one embedded in several settings URLs checked near the end of the test.
      assertEquals("c8999b54-d9e0-49ad-988f-9c9fbfbbd93c", sessionImpl.getSessionId());
      // A non-null status is asserted before the three lookups below so that a missing status
      // fails cleanly here rather than throwing inside get.
      assertNotNull(sessionImpl.getStatus());
      // Status values are cast to Integer. If the fixture holds a number that parses as another
      // type, the cast throws ClassCastException, which shows up as a test error rather than an
      // assertion failure.
      assertEquals(0, ((Integer)sessionImpl.getStatus().get("code")).intValue());
      // The type number is also expected to be 0. If get returns null for a key, the cast still
      // succeeds and intValue() then throws NullPointerException, which is reported as an error.
      assertEquals(0, ((Integer)sessionImpl.getStatus().get("type")).intValue());
      // An empty message is expected as "", not as null.
      assertEquals("", sessionImpl.getStatus().get("msg"));
      // assertEquals(true, ...) boxes both sides to Boolean. It passes in the same cases as
      // assertTrue, but on failure it prints both the expected and the actual value.
      assertEquals(true, sessionImpl.isActivated());
      // This is an exact string match, including the double space after the comma.
      assertEquals("Ver. 3.101.4,  Rev. 31051", sessionImpl.getServerVersion());
      // Both flags come straight from the fixture: the session is expected to be activated but not
      // resuming.
      assertEquals(false, sessionImpl.isResuming());
      // StationModel Tests
      List stations = sessionImpl.getStations();
      // The test reads station indexes 0 to 17, so the fixture must hold at least 18 stations.
      // With fewer, get() throws IndexOutOfBoundsException, which neither catch block handles.
      assertNotNull(stations);

      // These five locals are declared once with raw types and reassigned for every station. The
      // raw List and HashMap types let freshly typed ArrayList and HashMap instances be assigned
      // to them.
      StationModelImpl stationModel;
      StationDescriptionImpl desc;
      List stationViewModes0;
      List menu0;
      HashMap params0;

      // station 0 also carries a content update
      stationModel = (StationModelImpl)stations.get(0);
      assertNotNull(stationModel);
      // Each testStationModel call takes the id as text, a Long, two strings and two Integers. The
      // boxed types are part of the expectation, because under Object equality a Long 0 does not
      // equal an Integer 0.
      JsonTestUtil.testStationModel(
        stationModel,
        "6162245",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(0),
        new Integer(0));
      // The cast throws ClassCastException, a test error rather than a failure, if the model
      // returns some other description implementation.
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      // In every description check, the third string is n- followed by the digits after NEW in the
      // first string, and the next two strings repeat the same name. A fixture edit must keep each
      // of these pairs consistent.
      assertNotNull(desc);
      // The expectation variables are reused for every station. Each is reassigned to a new
      // collection, so no entries from the previous station carry over.
      stationViewModes0 = new ArrayList<StationViewMode>();
      // Station 0 expects exactly one view mode, FILMSTRIP, unlike the stations that follow, which
      // all include LIST.
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      // Each ActionDefinitionImpl takes a type, a name string equal to that type's constant name,
      // and an availability. Station 0's menu has four ASYNC entries followed by the SYNC pair
      // LIKE and DISLIKE.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.ASYNC));
      // LIKE is held in its own variable so that parameters can be attached to it. It is the only
      // action in this test that gets parameters.
      ActionDefinitionImpl actionDefinition0 = new ActionDefinitionImpl(ActionDefinitionType.LIKE, "LIKE", ActionAvailability.SYNC);
      params0 = new HashMap<String, String>();
      // Parameter values are strings, so the expected value is the text true, not a Boolean.
      params0.put("canRepeat", "true");
      actionDefinition0.setParameters(params0);
      // The list holds a reference to the same object, so the parameters set above are what the
      // helper sees through menu0.
      menu0.add(actionDefinition0);
      // DISLIKE keeps whatever parameters its constructor leaves; only LIKE's are changed.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.DISLIKE, "DISLIKE", ActionAvailability.SYNC));
      // A new map is created instead of clearing the old one, so the map already handed to the
      // LIKE action keeps only canRepeat. This new map becomes the expected parameters of the
      // station description.
      params0 = new HashMap<String, String>();
      // Station-level parameters for station 0 hold only hideProgressBar, with the text true.
      params0.put("hideProgressBar", "true");
      // The number right after the description text equals the first Integer passed to
      // testStationModel for the same station. It is 0 here, 2 for station 1 and 0 again for
      // station 8. Keep both in step when the fixture changes.
      JsonTestUtil.testStationDescription(desc, "NEW1334636", "513804805", "n-1334636", "K-Mozart 1260 AM", "K-Mozart 1260 AM", "http://gateway.example:4321/button_img/music-classical_300.png",
        "", 0, 0, "regular", false, "NO_CACHE", "", "",
        "", 8, "", stationViewModes0, menu0, params0);
      // The update is fetched into a local so the same reference can be queried for its list after
      // the helper call.
      ContentUpdateModelImpl contentUpdate = stationModel.getContentUpdate();
      // The expected update values are the string 1, three booleans in the order false, false,
      // true, and two empty lists.
      JsonTestUtil.testContentUpdateModel(
        contentUpdate,
        "1",
        false,
        false,
        true,
        new ArrayList<>(),
        new ArrayList<>());
      // contentUpdate has no null check of its own. If it is null and the helper above did not
      // already fail, this line throws NullPointerException.
      List contentUpdateList = contentUpdate.getContentUpdateList();
      assertNotNull(contentUpdateList);
      // Only the first content entry is checked. An empty list throws IndexOutOfBoundsException
      // here instead of failing an assertion.
      ContentModelImpl contentModelImpl = (ContentModelImpl)contentUpdateList.get(0);
      // A map separate from params0 holds the content entry's expected parameters: stream as the
      // text true and mediaType as ICY.
      HashMap<String, String> params1 = new HashMap<String, String>();
      params1.put("stream", "true");
      params1.put("mediaType", "ICY");
      // The expected content values are an id, the MIME type audio/aac, a stream URL, an image
      // URL, a name, the string NEUTRAL, six nulls, then the parameters. The image URL and the
      // name repeat the values in station 0's description.
      JsonTestUtil.testContentModel(
        contentModelImpl,
        "9331990",
        "audio/aac",
        "http://2353.live.streamtheworld.com:80/KMZTFMAAC_SC",
        "http://gateway.example:4321/button_img/music-classical_300.png",
        "K-Mozart 1260 AM",
        "NEUTRAL",
        null,
        null,
        null,
        null,
        null,
        null,
        params1);

      // Station 1 starts a run of INACTIVE stations that lasts through station 7. Only station 4
      // breaks the run, being ACTIVE with OK.
      stationModel = (StationModelImpl)stations.get(1);
      assertNotNull(stationModel);
      // Inactive stations expect null in the position where active ones expect "OK".
      JsonTestUtil.testStationModel(
        stationModel,
        "6073027",
        new Long(0),
        null,
        "INACTIVE",
        new Integer(2),
        new Integer(1));
      // Every station repeats the same steps: fetch the description, assert it is non-null,
      // rebuild view modes, menu and parameters, call the helper, and assert that there is no
      // content update.
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      // Stations 1 to 5 and station 7 expect LIST alone.
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      // This nine-entry menu, FINISH_TRACK through CALL with NAVIGATE and a SYNC OPEN, repeats
      // unchanged for stations 1, 2, 3, 5 and 7.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NAVIGATE, "NAVIGATE", ActionAvailability.ASYNC));
      // OPEN is SYNC for this station and most "lbs" stations, but ASYNC for station 0 and for
      // station 4.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CALL, "CALL", ActionAvailability.ASYNC));
      // Stations that have no parameters expect an empty map, which the parser always sets.
      JsonTestUtil.testStationDescription(desc, "NEW1217530", "74908734", "n-1217530", "Parks", "Parks", "http://images.example/image/Feature_v1/pv_lbs_logo.png",
        "Find parks with ParkVisitor", 2, 0, "lbs", false, "NO_CACHE", "http://media.provider.example/images/brand.png", "ParkVisitor",
        "", 8, "", stationViewModes0, menu0, new HashMap());
      // Only station 0 carries a content update; every other station expects null.
      assertNull(stationModel.getContentUpdate());

      // In each configuration URL that carries a stationId, from stations 2, 3, 5, 6 and 7, that
      // value equals the digits of the station's own NEW id. Fixture edits must change both
      // together.
      stationModel = (StationModelImpl)stations.get(2);
      assertNotNull(stationModel);
      // Across stations 0 to 7, the second Integer takes each value from 0 to 7 exactly once. The
      // first Integer is 0 for station 0, then runs 2 to 8 for stations 1 to 7.
      JsonTestUtil.testStationModel(
        stationModel,
        "6073019",
        new Long(0),
        null,
        "INACTIVE",
        new Integer(3),
        new Integer(4));
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NAVIGATE, "NAVIGATE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CALL, "CALL", ActionAvailability.ASYNC));
      // Placeholders such as {SESSION_ID} in station URLs are expected verbatim, not filled in
      // with the session id.
      JsonTestUtil.testStationDescription(desc, "NEW1181442", "3895177284", "n-1181442", "Coffee", "Coffee", "http://images.example/image/Feature_v1/LBS-coffee-v1.png",
        "Find local coffee shops", 3, 0, "lbs", false, "NO_CACHE", "http://gateway.example:4321/button_img/source_yelp.png", "Yelp",
        "http://stations.example:4321/stationmanager-api/app/configCoffeeHungry?sessionId={SESSION_ID}&stationId=1181442", 8, "", stationViewModes0, menu0, new HashMap());
      // Every station from 1 to 17 ends with this same null check on its content update.
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(3);
      assertNotNull(stationModel);
      // Station 3's Integers, 4 and 3, are station 2's pair in reverse order. Swapping them in the
      // fixture without swapping them here makes both checks fail.
      JsonTestUtil.testStationModel(
        stationModel,
        "6073020",
        new Long(0),
        null,
        "INACTIVE",
        new Integer(4),
        new Integer(3));
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NAVIGATE, "NAVIGATE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CALL, "CALL", ActionAvailability.ASYNC));
      // This is the only station with a non-empty value in this argument position, so it alone
      // exercises a comma-separated string there.
      JsonTestUtil.testStationDescription(desc, "NEW1181443", "2367977639", "n-1181443", "Hungry", "Hungry", "http://images.example/image/Feature_v1/LBS-hungry-v1.png",
        "Yelp powered restaurant search", 4, 0, "lbs", false, "NO_CACHE", "http://gateway.example:4321/button_img/source_yelp.png", "Yelp",
        "http://stations.example:4321/stationmanager-api/app/configCoffeeHungry?sessionId={SESSION_ID}&stationId=1181443", 8, "hungry,restaurants", stationViewModes0, menu0, new HashMap());
      assertNull(stationModel.getContentUpdate());

      // Station 4 is the only station between 1 and 7 expected as ACTIVE with OK, so it alone in
      // that range passes the same status strings as station 0.
      stationModel = (StationModelImpl)stations.get(4);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "6073009",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(5),
        new Integer(2));
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.LIST);
      // Station 4's menu has eight entries. It has no NAVIGATE and no CALL, and POST_AUDIO comes
      // last.
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      // Unlike its "lbs" neighbours, this station lists CLOSE before STOP and has OPEN as ASYNC.
      // The expected menu follows this station's own data.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      // POST_AUDIO appears in no other station's expected menu.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.POST_AUDIO, "POST_AUDIO", ActionAvailability.ASYNC));
      // As for stations 0, 6 and 7, the only station parameter is hideProgressBar with the text
      // true. Stations 1, 2, 3 and 5 expect an empty map instead.
      params0 = new HashMap<String, String>();
      params0.put("hideProgressBar", "true");
      // From this station on, the int just before the text argument that holds hungry,restaurants
      // for station 3 is 0, while stations 0 to 3 pass 8. The brand name string is also empty
      // here, where stations 2 and 3 pass Yelp.
      JsonTestUtil.testStationDescription(desc, "NEW3", "2460147192", "n-3", "Traffic", "Traffic", "http://images.example/image/Feature_v1/LBS-traffic-v1.png",
        "Traffic information about the roads closest to your current location.", 5, 0, "lbs", false, "NO_CACHE",
        "http://images.example/Logos/inrix-logo0513.png", "", "http://stations.example:4321/stationmanager-api/jsp/TrafficConfig.jsp?sessionId={SESSION_ID}&returnUrl={RETURN_URL}", 0,
        "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(5);
      assertNotNull(stationModel);
      // Station 5's Integers are 6 and 5. Its description uses the lbs nine-entry menu with an
      // empty parameter map, like stations 1 to 3.
      JsonTestUtil.testStationModel(
        stationModel,
        "6073029",
        new Long(0),
        null,
        "INACTIVE",
        new Integer(6),
        new Integer(5));
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NAVIGATE, "NAVIGATE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CALL, "CALL", ActionAvailability.ASYNC));
      // The configuration URL uses a different path from stations 2 and 3. It keeps the same
      // unexpanded {SESSION_ID} placeholder and a stationId equal to the digits of NEW1331338.
      JsonTestUtil.testStationDescription(desc, "NEW1331338", "771938628", "n-1331338", "Fuel", "Fuel", "http://images.example/image/Feature_v1/fuel_lbs_logo.png",
        "find a gas station around you", 6, 0, "lbs", false, "NO_CACHE", "http://images.example/image/Feature_v1/tinbu-logo.png", "Tinbu",
        "http://stations.example:4321/stationmanager-api/app/configGasPrices?sessionId={SESSION_ID}&stationId=1331338", 0, "", stationViewModes0, menu0, new HashMap());
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(6);
      assertNotNull(stationModel);
      // Station 6's two Integers are equal, 7 and 7. Apart from station 0's 0 and 0, it is the
      // only such pair.
      JsonTestUtil.testStationModel(
        stationModel,
        "6073016",
        new Long(0),
        null,
        "INACTIVE",
        new Integer(7),
        new Integer(7));
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.LIST);
      // This is the only station that lists LIST before FILMSTRIP; stations 8 onward list
      // FILMSTRIP first.
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      // This menu drops NAVIGATE and CALL and ends with a SYNC MORE_DATA. It is the same eight
      // entries that stations 8 to 17 expect.
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("hideProgressBar", "true");
      // The brand name is empty here and the int before the text argument is 0, matching stations
      // 4 and 7.
      JsonTestUtil.testStationDescription(desc, "NEW1096427", "3582068165", "n-1096427", "Weather", "Weather", "http://images.example/image/Feature_v1/LBS-weather-v1.png",
        "Weather reports and predictions, local and for selected cities", 7, 0, "lbs", false, "NO_CACHE",
        "http://images.example/weather_cw/CustomerWeather.png", "", "http://stations.example:4321/stationmanager-api/app/configWeather?sessionId={SESSION_ID}&stationId=1096427", 0,
        "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(7);
      assertNotNull(stationModel);
      // Station 7 closes the series with 8 and 6, the highest first Integer among stations 0 to 7.
      JsonTestUtil.testStationModel(
        stationModel,
        "6073015",
        new Long(0),
        null,
        "INACTIVE",
        new Integer(8),
        new Integer(6));
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NAVIGATE, "NAVIGATE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CALL, "CALL", ActionAvailability.ASYNC));
      params0 = new HashMap<String, String>();
      params0.put("hideProgressBar", "true");
      // This brand image sits on a different host from the other image URLs, and the exact
      // comparison includes the host name.
      JsonTestUtil.testStationDescription(desc, "NEW1096426", "742459269", "n-1096426", "Hotels", "Hotels", "http://images.example/image/Feature_v1/LBS-hotel-v1.png",
        "Hotels from TripAdvisor", 8, 0, "lbs", false, "NO_CACHE", "http://gateway2.example:4321/button_img/logo_tripadvisor.png", "",
        "http://stations.example:4321/stationmanager-api/app/configTripAdvisor?sessionId={SESSION_ID}&stationId=1096426", 0,
        "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(8);
      assertNotNull(stationModel);
      // From station 8 onward, the last Integer given to testStationModel is null. Their
      // descriptions also pass true, "CACHE" and -1 where the earlier stations pass false,
      // "NO_CACHE" and 0.
      JsonTestUtil.testStationModel(
        stationModel,
        "955550",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(0),
        null);
      // Station 8's description text contains two spaces after the question mark, and the exact
      // comparison keeps both.
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      // This is the eight-entry menu first seen at station 6, with OPEN and MORE_DATA as its only
      // SYNC entries.
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      // The four parameters are added in the same order for every station. A HashMap compared with
      // equals matches by key and value, so that order carries no weight.
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      // hideProgressBar is the text false from station 8 on, whereas stations 0, 4, 6 and 7 set it
      // to true.
      params0.put("hideProgressBar", "false");
      // Stations 8 to 17 share the same menu, view modes and four parameters. Only the ids, names,
      // image URLs, text and the matching number differ.
      JsonTestUtil.testStationDescription(desc, "NEW1181457", "2946338015", "n-1181457", "Aha Picks", "Aha Picks", "http://images.example/image/Feature_v1/Feat-AhaFave2.png",
        "Looking for the new hotness?  Check out some of our favorites!", 0, -1, "regular", true, "CACHE", "", "",
        "", 0, "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      // The first Integer jumps from 0 at station 8 to 3 here. It then rises by one per station,
      // reaching 11 at station 17.
      stationModel = (StationModelImpl)stations.get(9);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "955555",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(3),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      // The names contain a literal ampersand, so the parsed strings must hold that plain
      // character.
      JsonTestUtil.testStationDescription(desc, "NEW1181459", "190225267", "n-1181459", "Business & Finance", "Business & Finance",
        "http://images.example/image/Feature_v1/Feat-Business2.png",
        "From Marketplace to Motley Fool, and everything around or in between.", 3, -1, "regular", true, "CACHE",
        "", "", "", 0, "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(10);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "955549",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(4),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      // The description strings are compared in full, punctuation included, such as the periods
      // inside U.S.A.
      JsonTestUtil.testStationDescription(desc, "NEW1181461", "2166929713", "n-1181461", "Music Shuffle", "Music Shuffle",
        "http://images.example/image/Feature_v1/Feat-MusicShuffle2.png", "Hit radio stations from all across the U.S.A.", 4, -1,
        "regular", true, "CACHE", "", "", "", 0, "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(11);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "955554",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(5),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      // The helper receives the same shared menu and parameter pattern, rebuilt just above as new
      // objects for this station.
      JsonTestUtil.testStationDescription(desc, "NEW1181467", "4269549519", "n-1181467", "Sports", "Sports",
        "http://images.example/image/Feature_v1/Feat-Sports2.png", "Need a sports fix? Listen to some of the top sports personalities around.",
        5, -1, "regular", true, "CACHE", "", "", "", 0, "", stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(12);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "955552",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(6),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      JsonTestUtil.testStationDescription(desc, "NEW1181462", "3314557593", "n-1181462", "News & Politics", "News & Politics",
        "http://images.example/image/Feature_v1/Feat-News2.png",
        "Hourly, daily, or weekly episodes from the leading names in news.", 6, -1, "regular", true, "CACHE", "", "", "", 0, "",
        stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(13);
      assertNotNull(stationModel);
      // Station ids in the list are not sorted; station 13 carries 4877702 between ids of the
      // 9555xx form. The checks therefore locate stations by list index, never by id.
      JsonTestUtil.testStationModel(
        stationModel,
        "4877702",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(7),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      JsonTestUtil.testStationDescription(desc, "NEW1301795", "4288259938", "n-1301795", "Media & Culture", "Media & Culture",
        "http://images.example/image/Feature_v1/AhaRadio_Media.png",
        "All the media talk worth talking about. Movies, TV, Music and more.", 7, -1, "regular", true, "CACHE", "", "", "", 0, "",
        stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(14);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "955551",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(8),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      // Stations 8 to 17 pass the same trailing values: the regular type, true, CACHE, three empty
      // strings, 0 and an empty string.
      JsonTestUtil.testStationDescription(desc, "NEW1181456", "1039315139", "n-1181456", "Public Radio", "Public Radio",
        "http://images.example/image/Feature_v1/Feat-PublicRadio2.png",
        "A wide mix of some of the best programs available on public radio.", 8, -1, "regular", true, "CACHE", "", "", "", 0, "",
        stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(15);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "955553",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(9),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      JsonTestUtil.testStationDescription(desc, "NEW1181464", "2290261149", "n-1181464", "Technology", "Technology",
        "http://images.example/image/Feature_v1/Feat-Technology2.png",
        "Get the lowdown on all the latest tech news from the best shows around.", 9, -1, "regular", true, "CACHE", "", "", "", 0, "",
        stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(16);
      assertNotNull(stationModel);
      JsonTestUtil.testStationModel(
        stationModel,
        "4877703",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(10),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      // The apostrophe in the description text is compared as a plain character.
      JsonTestUtil.testStationDescription(desc, "NEW1301794", "2725593066", "n-1301794", "Health & Wellness", "Health & Wellness",
        "http://images.example/image/Feature_v1/AhaRadio_Wellness.png",
        "The cure for what's been ailing you might be in one of these shows.", 10, -1, "regular", true, "CACHE", "", "", "", 0, "",
        stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      stationModel = (StationModelImpl)stations.get(17);
      assertNotNull(stationModel);
      // Station 17 is the last index read. Nothing asserts the list size, so a fixture with extra
      // stations after it still passes.
      JsonTestUtil.testStationModel(
        stationModel,
        "4877724",
        new Long(0),
        "OK",
        "ACTIVE",
        new Integer(11),
        null);
      desc = (StationDescriptionImpl)stationModel.getStationDescription();
      assertNotNull(desc);
      stationViewModes0 = new ArrayList<StationViewMode>();
      stationViewModes0.add(StationViewMode.FILMSTRIP);
      stationViewModes0.add(StationViewMode.LIST);
      menu0 = new ArrayList<ActionDefinitionImpl>();
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.FINISH_TRACK, "FINISH_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.RESUME, "RESUME", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.NEXT_TRACK, "NEXT_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.STOP, "STOP", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.CLOSE, "CLOSE", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.OPEN, "OPEN", ActionAvailability.SYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.PREVIOUS_TRACK, "PREVIOUS_TRACK", ActionAvailability.ASYNC));
      menu0.add(new ActionDefinitionImpl(ActionDefinitionType.MORE_DATA, "MORE_DATA", ActionAvailability.SYNC));
      params0 = new HashMap<String, String>();
      params0.put("resume", "true");
      params0.put("featured", "true");
      params0.put("audiopause", "true");
      params0.put("hideProgressBar", "false");
      JsonTestUtil.testStationDescription(desc, "NEW1301672", "1060634380", "n-1301672", "Audiobooks", "Audiobooks",
        "http://images.example/image/Feature_v1/AhaRadio_Audiobook.png",
        "Check out some free audiobooks and cozy up to great story.", 11, -1, "regular", true, "CACHE", "", "", "", 0, "",
        stationViewModes0, menu0, params0);
      assertNull(stationModel.getContentUpdate());

      // Settings come from the same parsed session. A null here fails before any settings getter
      // is called.
      Settings settings = sessionImpl.getSettings();
      assertNotNull(settings);

      assertEquals("http://www.radioapp.example/app.html", settings.getAppUrl());
      assertEquals("http://audio.example:4035/LSAudioProcessorSvc/ContentUpload?contentId={CONTENT_ID}", settings.getAudioServiceShoutUrl());
      // The beacon intervals are compared as plain numbers: 120 for the background and 15 for the
      // foreground.
      assertEquals(120, settings.getBackgroundBeaconInterval());
      assertEquals(15, settings.getForegroundBeaconInterval());
      // The expected icon version is the string 1. A numeric return value would not equal it under
      // Object equality.
      assertEquals("1", settings.getIconVersion());
      assertEquals("http://searchapi.example:4321/DynamicSearchServices/LocalSearch", settings.getLocalSearchApiUrl());
      assertEquals("http://radioapp.example/client_text/partners.html", settings.getPartnersInfoUrl());
      // Like the session flags, the boolean settings use assertEquals(true, ...).
      assertEquals(true, settings.isPlayExplicit());
      assertEquals("http://radioapp.example/client_text/privacy_policy.html", settings.getPrivacyPolicyUrl());
      assertEquals("http://stations.example:4321/stationmanager-api/PresetStation", settings.getStationManagerApiUrl());
      // These settings URLs embed the same literal session id that getSessionId is checked
      // against. They are compared exactly as stored, so changing the id in the fixture means
      // updating every URL that carries it. {RETURN_URL} is expected to stay unexpanded.
      assertEquals("https://stations.example/stationmanager-api/app/AssociatedAccounts?sessionId=c8999b54-d9e0-49ad-988f-9c9fbfbbd93c&returnUrl={RETURN_URL}", settings.getAssociatedAccountsManagerUrl());
      assertEquals("http://stations.example:4321/stationmanager-api/Browse", settings.getStationManagerBrowseApiUrl());
      // This is the same URL expected from getStationManagerApiUrl above. Each getter is checked
      // separately, so the fixture must supply both values.
      assertEquals("http://stations.example:4321/stationmanager-api/PresetStation", settings.getStationManagerPresetsApiUrl());
      assertEquals("http://stations.example:4321/stationmanager-api/app/getPresets?sessionId=c8999b54-d9e0-49ad-988f-9c9fbfbbd93c&action=getPresets", settings.getStationManagerPresetsUrl());
      assertEquals("http://stations.example:4321/stationmanager-api/app/BrowseCategories?sessionId=c8999b54-d9e0-49ad-988f-9c9fbfbbd93c", settings.getStationManagerUrl());
      assertEquals("http://radioapp.example/client_text/terms_of_service.html", settings.getTermsOfServiceUrl());
      // The locale query value en_US is a literal in the expectation and does not depend on the
      // machine running the test.
      assertEquals("http://stations.example:4321/stationmanager-api/app/useInCarUrl?sessionId=c8999b54-d9e0-49ad-988f-9c9fbfbbd93c&locale=en_US", settings.getUseInCarUrl());
      assertEquals("listener", settings.getUsername());
      // An exact comparison works because the fixture's 0.0 parses to exactly 0.0. A nonzero
      // rating would need a tolerance.
      assertTrue(0.0 == settings.getUserRating());
      // The trailing slash is part of the expected base URL.
      assertEquals("http://images.example/imagepack/v2/", settings.getImagePackBaseUrl());
      assertEquals(true, settings.isVerified());
      assertEquals("http://searchapi.example:4321/DynamicSearchServices/WeatherRequestService", settings.getWeatherApiUrl());
      assertEquals("http://radioapp.example/help/issues", settings.getKnownIssuesUrl());
      // Among the settings URLs, only this one and the associated-accounts URL use https.
      assertEquals("https://www.radiosupport.example/client_text/support.html",settings.getSupportUrl());
      // This is the same id as station 0, the only station with a content update.
      assertEquals("6162245", sessionImpl.getLastPlayedStation());
      // The value is compared as a long, exactly as read from the fixture.
      assertEquals(1383857664L, sessionImpl.getLastPlayedStationDate());
      // The value is compared as text, so its digits must match character for character.
      assertEquals("1383929793338", sessionImpl.getConVersion());
    }
    catch (JSONException e)
    {
      // Malformed fixture JSON ends up here, with the parser's message as the failure text.
      fail(e.getMessage());
    }
    catch (IOException e)
    {
      // A missing or unreadable fixture file ends up here.
      fail(e.getMessage());
    }

  }

  /**
   * Output appears only when DEBUG is true. With the constant set to false, nothing is printed.
   */
  private static void log(String text)
  {
    if (DEBUG)
    {
      // Each log line goes to standard output as the tag, a colon and a space, then the text.
      System.out.println(TAG + ": " + text); //$NON-NLS-1$
    }
  }
}
