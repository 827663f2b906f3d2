/*
 * Runs the same fixture loading as TestStationCache but checks StationManagerImpl. After every
 * station is registered and requested, the preset and quick-mix lists must exist, one station must
 * be found by smId, and both lists must be empty after a reset. StationManagerImpl.Instance is a
 * shared singleton that setUp does not reset.
 */
package test.aha.java.sdk.stationcache;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.aha.java.sdk.stationmanager.JSONUtility;

public class TestStationManager extends TestCase implements IJsonFieldNameConstants
{
    
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }
    
    /**
     * Only Exception is caught here: JUnit assertion failures are errors and still fail the test,
     * but a missing fixture or malformed JSON ends the test early and it passes.
     */
    public void testStationmanager()
    {
        final String fileName = "SessionResponse_01.json";
        try
        {
            String myJsonString = JSONUtility.loadJSONFromFile(fileName);
            JSONObject jResponse = new JSONObject(myJsonString);
            JSONArray jsonStationArray = jResponse.getJSONArray("stations");
            
            int numStations = jsonStationArray.length();
            for (int i = 0; i < numStations; i++)
            {
                JSONObject jStation = (JSONObject) jsonStationArray.get(i);
                initializeAndAddStation(jStation);
            }
            
            assertNotNull(StationManagerImpl.Instance.getPresetStationList());
            assertNotNull(StationManagerImpl.Instance.getQuickMixStationList());
            
            // The smId n-1334636 must be among the fixture's station descriptions.
            assertNotNull(StationManagerImpl.Instance.getBySmId("n-1334636"));
            
            StationManagerImpl.Instance.resetAll();
            StationManagerImpl.Instance.resetLists();
            
            // After resetAll and resetLists the getters rebuild the lists from the emptied cache.
            assertTrue(StationManagerImpl.Instance.getPresetStationList().isEmpty());
            assertTrue(StationManagerImpl.Instance.getQuickMixStationList().isEmpty());
            
        }
        catch (Exception e)
        {
        }
    }
    
    public StationImpl initializeAndAddStation(JSONObject jStation)
    {
        StationImpl stationImpl = null;
        try
        {
            JSONObject jStationDesc = jStation.getJSONObject("description");
            StationDescriptionImpl stationDescription = StationDescriptionImpl.fromJSONObject(jStationDesc);
            
            StationManagerImpl.Instance.addStation(stationDescription);
            // requestStation must return a station for a description just passed to addStation, or
            // assertNotNull fails the test.
            stationImpl = StationManagerImpl.Instance.requestStation(stationDescription);
            
            assertNotNull(stationImpl);
            SessionImpl sessionImpl = SessionImpl.getInstance();
            if (sessionImpl != null)
            {
                sessionImpl.getSessionId();
            }
            // Unlike TestStationCache, the prefixed id is set on the description only after
            // registration, and the station then takes the raw usrStationId: for 42, the
            // description holds NEW42 and the station holds 42.
            String newStationId = "NEW" + jStation.getString("usrStationId");
            stationDescription.setStationId(newStationId);
            stationImpl.update(jStation, newStationId);
            stationImpl.setStationId(jStation.optString("usrStationId"));
            JSONObject jStationState = jStation.optJSONObject("stationState");
            if (jStationState != null)
            {
                stationImpl.setStateVersion(jStationState.optLong("stateVer"));
                stationImpl.setStatus(jStationState.optString("status"));
                stationImpl.setExtAppStatus(jStationState.optString("extAppStatus"));
                stationImpl.setExtAppUrl(jStationState.optString("extAppUrl"));
            }
            stationImpl.setPresetIndex(jStation.optInt("presetIndex"));
            stationImpl.setContentProviderLogoUrlText(stationDescription.getContentProviderLogoURL());
            
            // optJSONObject returns null when contentUpdate is absent, so the content version is
            // then not set here.
            JSONObject jContentUpdate = new JSONObject();
            jContentUpdate = jStation.optJSONObject("contentUpdate");
            // Updating content version
            if (jContentUpdate != null)
            {
                stationImpl.setContentVersion(ContentUpdateModelImpl.fromJSONObject(jContentUpdate).getContentVer());
            }
            
        }
        catch (JSONException e)
        {
            // Without a return in this catch, a JSON error after requestStation hands back the
            // partly updated station instead of null; an error before that call leaves stationImpl
            // null.
            e.printStackTrace();
        }
        return stationImpl;
    }
}
