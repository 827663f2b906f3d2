/*
 * Checks that station records from a stored session response parse into StationImpl objects with
 * the expected field values. The test reads the fixture through JSONUtility and picks the first
 * entry of the "stations" array that has a "contentUpdate" key. It checks that station's id, state
 * version, status fields and last-played data. It then parses the first entry of "services" with
 * the same factory and checks its service type, subtype and state. JSON and I/O errors are turned
 * into test failures.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.io.IOException;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestStationJsonConversion extends TestCase{
    private PlatformContext pctx;
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testStationResponse(){
        JSONObject jObj;
        try {
            String jstr = JSONUtility.loadJSONFromFile("SessionResponse.json");
            jObj = new JSONObject(jstr);
            JSONArray stationres = jObj.getJSONArray("stations");
            int len = stationres.length();
            JSONObject station = new JSONObject();
            StationImpl stationimpl = null;
            
            // The break keeps the first matching station. If no entry has "contentUpdate",
            // stationimpl stays null and the assertNotNull below fails.
            for(int i=0; i<len; i++) {
                // A non-object array entry makes this cast throw ClassCastException, which neither
                // catch block handles, so the test errors instead of failing.
                station = (JSONObject) stationres.get(i);
                if(station.has("contentUpdate")){
                    stationimpl = StationImpl.fromJSONObject(station);
                    break;
                }
            }
            assertNotNull(stationimpl);
            assertEquals("24849", stationimpl.getStationId());
            assertEquals(0L, stationimpl.getStateVersion());
            assertEquals("OK", stationimpl.getExtAppStatus());
            assertEquals("ACTIVE", stationimpl.getStatus());
            assertNotNull(stationimpl.getStationDescription());
            assertNotNull(stationimpl.getStationProviderImageUrl());
            assertEquals("", stationimpl.getLastPlayedContentId());
            assertEquals(1371208948L, stationimpl.getlastPlayedContentTimestamp());
            
            JSONArray servicesres = jObj.getJSONArray("services");
            JSONObject servicejobj =(JSONObject) servicesres.get(0) ;
            StationImpl serviceimpl = null;
            serviceimpl = StationImpl.fromJSONObject(servicejobj);
            assertNotNull(serviceimpl);
            assertEquals("5583894874693632", serviceimpl.getStationId());
            assertEquals(4005L, serviceimpl.getServiceSubType());
            assertEquals(true, serviceimpl.getStationState().equals(StationState.ACTIVE));
            assertNotNull(serviceimpl.getStationDescription());
            assertEquals(10004L, serviceimpl.getServiceType());
            
              
        } catch (JSONException e) {
            fail(e.getMessage());
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }
}
