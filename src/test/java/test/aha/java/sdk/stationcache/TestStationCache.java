/*
 * Loads the stations of a JSON session fixture and checks StationCache lookups, removals and
 * clearing. Each fixture station passes through initializeAndAddStation, which registers its
 * description with StationManagerImpl, requests the station and copies state fields onto it. The
 * cache count depends on those manager calls, since the test never calls StationCache.add itself.
 * Both are shared singletons: setUp rebuilds the platform context and service before each test but
 * resets neither.
 */
package test.aha.java.sdk.stationcache;

import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.StationCache;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.model.impl.ContentUpdateModelImpl;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.aha.java.sdk.stationmanager.JSONUtility;

public class TestStationCache extends TestCase implements IJsonFieldNameConstants
{
    private static final String     TAG   = TestStationCache.class.getSimpleName();
    
    private AhaServiceImpl      mAhaServiceImpl;
    private PlatformContext     mPlatformContext;
    
    private static final boolean DEBUG = false;
    private static void log(String msg)
    {
        if (DEBUG)
        {
            System.out.println(TAG + ": " + msg);
        }
    }
    
    @Override
    protected void setUp() throws Exception
    {
        // JUnit 3 calls setUp before each test method, so every test gets a new context, with the
        // data path set before the service is created from it.
        mPlatformContext = new PlatformContext(Platform.ANDROID, null, null);
        mPlatformContext.setDataPath("unitTestDataPath");
        mAhaServiceImpl = AhaServiceImpl.newInstance(mPlatformContext, "unit test;test;test");
    }
    
    public void test_StationCache()
    {
        final String fileName = "SessionResponse_01.json";
        try
        {
            String myJsonString = JSONUtility.loadJSONFromFile(fileName);
            JSONObject jResponse = new JSONObject(myJsonString);
            JSONArray jsonStationArray = jResponse.getJSONArray("stations");
            
            // A station whose JSON fails to parse makes initializeAndAddStation return null, which
            // is ignored here, so such a station shows up only as a wrong count in the size
            // assertion below.
            int numStations = jsonStationArray.length();
            for (int i = 0; i < numStations; i++)
            {
                JSONObject jStation = (JSONObject) jsonStationArray.get(i);
                initializeAndAddStation(jStation);
            }
            
            // Assert: There should be 18 items in the StationCache
            assertEquals(18, StationCache.Instance.getSize());
            
            Set<String> currentStationSmIds = new HashSet<String>();
            if (currentStationSmIds.isEmpty())
            {
                // These two smIds must exist in the JSON file and must not be among the four
                // presets removed below, or the size check of 2 fails. The set holds their
                // station ids, which removeAllStationsNotInSet compares.
                currentStationSmIds.add(StationCache.Instance.getBySmId("n-1301672").getStationId());
                currentStationSmIds.add(StationCache.Instance.getBySmId("n-1301794").getStationId());
            }
            
            assertNotNull(StationCache.Instance.getFeaturedStationList());
            assertNotNull(StationCache.Instance.getPresetStations());
            assertNotNull(StationCache.Instance.getUnfilteredPresetStationList());
            
            // The first preset must be found again both by its smId and by its description, so the
            // two lookups must agree with the preset list.
            StationImpl presetStation = (StationImpl) StationCache.Instance.getPresetStations().get(0);
            StationDescriptionImpl desc = (StationDescriptionImpl) presetStation.getStationDescription();
            assertNotNull(StationCache.Instance.getBySmId(desc.getSmId()));
            assertNotNull(StationCache.Instance.getStationByDescription(desc));
            
            // Each removal fetches the preset list again, so which station sits at indexes 1 to 4
            // depends on whether getPresetStations reflects the earlier removals; the fixture
            // needs enough presets for these indexes.
            StationImpl presetStationToRemove1 = (StationImpl) StationCache.Instance.getPresetStations().get(1);
            assertEquals(true, StationCache.Instance.removeStation(presetStationToRemove1));
            
            StationImpl presetStationToRemove2 = (StationImpl) StationCache.Instance.getPresetStations().get(2);
            StationDescriptionImpl sd2 = (StationDescriptionImpl) presetStationToRemove2.getStationDescription();
            assertEquals(true, StationCache.Instance.removeBySmId(sd2.getSmId()));
            
            StationImpl presetStationToRemove3 = (StationImpl) StationCache.Instance.getPresetStations().get(3);
            StationDescriptionImpl sd3 = (StationDescriptionImpl) presetStationToRemove3.getStationDescription();
            assertEquals(true, StationCache.Instance.removeByStationDescription(sd3));
            
            StationImpl presetStationToRemove4 = (StationImpl) StationCache.Instance.getPresetStations().get(4);
            assertNotNull(StationCache.Instance.removeByStationId(presetStationToRemove4.getStationId()));
            
            // Only the two stations whose smIds are in the set remain
            StationCache.Instance.removeAllStationsNotInSet(currentStationSmIds);
            
            // Eighteen entries less the four presets removed above, then less every entry whose
            // station id is not in the set, leaves the two stations chosen earlier.
            assertEquals(2, StationCache.Instance.getSize());
            
            // Clearing here also leaves the shared cache empty for later tests, but it runs only
            // when every assertion above has passed.
            StationCache.Instance.clear();
            assertEquals(0, StationCache.Instance.getSize());
            
        }
        catch (IOException e)
        {
            fail(e.getMessage());
        }
        catch (JSONException e)
        {
            fail(e.getMessage());
        }
    }
    
    /**
     * Casts each element to StationImpl, so an element of another type throws ClassCastException
     * after the elements before it were already added to the cache.
     */
    public void addStations(List stations)
    {
        int size = stations.size();
        for (int i = 0; i < size; i++)
        {
            StationImpl stationImpl = (StationImpl) stations.get(i);
            StationCache.Instance.add(stationImpl);
        }
    }
    
    /**
     * Steps run in order: prefix the station id on the description, register it, request the
     * station, then apply the full station JSON and the optional fields on top.
     */
    public StationImpl initializeAndAddStation(JSONObject jStation)
    {
        StationImpl stationImpl = null;
        try
        {
            JSONObject jStationDesc = jStation.getJSONObject("description");
            StationDescriptionImpl stationDescription = StationDescriptionImpl.fromJSONObject(jStationDesc);
            // The fixture's usrStationId is prefixed, so a value of 42 becomes NEW42 on both the
            // description and the station.
            String newStationId = "NEW" + jStation.getString("usrStationId");
            stationDescription.setStationId(newStationId);
            StationManagerImpl.Instance.addStation(stationDescription);
            stationImpl = StationManagerImpl.Instance.requestStation(stationDescription);
            assertNotNull(stationImpl);
            stationImpl.update(jStation, newStationId);
            stationImpl.setStationId(newStationId);
            // stationState is optional; org.json's opt getters give 0 or an empty string for
            // members it lacks.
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
            
            JSONObject jContentUpdate = new JSONObject();
            // The empty object from the line above is replaced at once; optJSONObject yields null
            // when contentUpdate is absent, which skips setting the content version.
            jContentUpdate = jStation.optJSONObject("contentUpdate");
            // Updating content version
            if (jContentUpdate != null)
            {
                stationImpl.setContentVersion(ContentUpdateModelImpl.fromJSONObject(jContentUpdate).getContentVer());
            }
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return stationImpl;
    }
    
}
