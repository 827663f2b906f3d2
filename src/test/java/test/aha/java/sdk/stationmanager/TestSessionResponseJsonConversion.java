/*
 * Checks that SessionResponseImpl.fromJSONObject reads a session fixture into session fields and a
 * SettingsImpl. setUp first sets up the ProtocolTransactionManager singleton for the Android
 * platform with a US locale, and each test runs after it. Most settings URLs are expected as
 * given, but three templates are expected with their {SESSION_ID} placeholder already replaced by
 * the parsed session id.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionResponseImpl;
import com.tallatix.java.sdk.impl.SettingsImpl;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.Locale;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSessionResponseJsonConversion extends TestCase {
	
    /**
     * Runs before every test: initialize must come before getInstance so that the singleton exists
     * when the locale is set on it.
     */
    protected void setUp() throws Exception {
        super.setUp();
        PlatformContext context = new PlatformContext(Platform.ANDROID, null, null);
        ProtocolTransactionManager.initialize(context.getPlatform(), null);
        ProtocolTransactionManager.getInstance().setLocale(Locale.US);
    }
	
    /**
     * Load the Session JSON file and confirm that the Java -related fields are properly extracted
     */
    public void testSessionResponse() {
        try {
        	String json = JSONUtility.loadJSONFromFile("SessionResponse.json");
        	JSONObject source = new JSONObject(json);
            // The whole session, including settings, services, stations and status, is parsed from
            // the one JSON object.
            SessionResponseImpl impl = SessionResponseImpl.fromJSONObject(source);

            assertNotNull(impl);
            
            assertEquals(true, impl.isActivated());            
            assertEquals("86962ac4-7d67-4bb7-b364-c11d249cbfc7", impl.getSessionId());
            assertEquals("https://gateway.example/LvSpJSONGateway2/servlet/LvSpJSONServlet2", impl.getHost());
            assertEquals("Ver. 3.7-SNAPSHOT,  Rev. 25432", impl.getServerVersion());
            assertEquals("24849", impl.getLastPlayedStation());
            assertEquals(1371208948, impl.getLastPlayedStationDate());
            assertEquals("1371208972388", impl.getConVer());
            // Services, stations and status are only checked for being present, not for their
            // contents.
            assertNotNull(impl.getServices());
            assertNotNull(impl.getStations());
            assertNotNull(impl.getStatus());
 

            SettingsImpl setImpl = impl.getSettings();
    		assertEquals("http://itunes.apple.com/us/app/aha-traffic-caraoke-destination/id324341990?mt=8", setImpl.getAppUrl());
    		// The {CONTENT_ID} placeholder is expected to stay literal, unlike the {SESSION_ID}
    		// placeholders in the templates below.
    		assertEquals("http://audioservice.example:4035/LSAudioProcessorSvc/ContentUpload?contentId={CONTENT_ID}", setImpl.getAudioServiceShoutUrl());    		
    		assertEquals("1", setImpl.getIconVersion());
    		assertEquals("http://stationmanager.example:4321/DynamicSearchServices/LocalSearch", setImpl.getLocalSearchApiUrl());
    		assertEquals("http://info.example/client_text/partners.html", setImpl.getPartnersInfoUrl());
    		// Long.parseLong makes the expected value a long, so the long overload of assertEquals
    		// compares it with the portrait id.
    		assertEquals(Long.parseLong("5576150497411100"), setImpl.getPortraitId());
    		assertEquals("http://info.example/client_text/privacy_policy.html", setImpl.getPrivacyPolicyUrl());
    		assertEquals("http://stationmanager.example:4321/stationmanager-api/PresetStation", setImpl.getStationManagerApiUrl());
    		String assAccMngURLExpected = "https://stationmanager.example/stationmanager-api/app/AssociatedAccounts?sessionId={SESSION_ID}&returnUrl={RETURN_URL}";
    		// The expected URL is built from the template by putting in the session id the parser
    		// returned, so the parsed settings URL must already have that substitution. For
    		// example "...sessionId={SESSION_ID}&returnUrl={RETURN_URL}" becomes
    		// "...sessionId=<parsed id>&returnUrl={RETURN_URL}", with {RETURN_URL} left unchanged.
    		assAccMngURLExpected = assAccMngURLExpected.replace("{SESSION_ID}", impl.getSessionId());
    		assertEquals(assAccMngURLExpected, setImpl.getAssociatedAccountsManagerUrl());
    		assertEquals("http://stationmanager.example:4321/stationmanager-api/Browse", setImpl.getStationManagerBrowseApiUrl());
    		assertEquals("http://stationmanager.example:4321/stationmanager-api/PresetStation", setImpl.getStationManagerPresetsApiUrl());
    		String presetsMngUrlExpected = "http://stationmanager.example:4321/stationmanager-api/app/getPresets?sessionId={SESSION_ID}&action=getPresets";
    		presetsMngUrlExpected = presetsMngUrlExpected.replace("{SESSION_ID}", impl.getSessionId());
    		assertEquals(presetsMngUrlExpected, setImpl.getPresetsManagerUrl());
    		String smUrlExpected = "http://stationmanager.example:4321/stationmanager-api/app/BrowseCategories?sessionId={SESSION_ID}";
    		smUrlExpected = smUrlExpected.replace("{SESSION_ID}", impl.getSessionId());
    		assertEquals(smUrlExpected, setImpl.getStationManagerUrl());
    		assertEquals("http://info.example/client_text/terms_of_service.html", setImpl.getTermsOfServiceUrl());
    		assertEquals("demo_user", setImpl.getUsername());
    		// A delta of 0.0 means the rating has to be exactly zero.
    		assertEquals(0.0, setImpl.getUserRating(), 0.0);
    		assertEquals(true, setImpl.isVerified());
    		assertEquals("http://stationmanager.example:4321/DynamicSearchServices/WeatherRequestService", setImpl.getWeatherApiUrl());   		
    		// The two beacon intervals are compared as whole numbers, 120 for background and 15
    		// for foreground.
    		assertEquals(120, setImpl.getBackgroundBeaconInterval());
    		assertEquals(15, setImpl.getForegroundBeaconInterval());
    		assertEquals(true, setImpl.isPlayExplicit());

        } catch (JSONException ex) {
        	// The stack trace is printed only for JSON errors, so the place inside the parser
        	// where the error happened shows up in the output.
        	ex.printStackTrace();
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }  
    }

}
