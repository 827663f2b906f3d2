/*
 * Checks that ContentImpl.fromJSONObject builds content items from a beacon response for one
 * station. The test first finds the station with usrStationId "24945" in the session fixture and
 * builds a StationImpl from it. It then looks up the same id in the beacon fixture, walks its
 * contentUpdate instructions, and converts each entry of the first "update" array it finds,
 * passing that station along. After that it asserts the fields of the first content item.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestContentJsonConversion extends TestCase {
	
    /**
     * Only calls the superclass; unlike the session test, no ProtocolTransactionManager setup is
     * done before parsing here.
     */
    protected void setUp() throws Exception {
        super.setUp();
    }
	
   /**
     * Load the Content JSON file and confirm that the Java fields are properly extracted
     */
    public void testContentResponse() {
        try {
        	
            List<ContentImpl> contentList = new ArrayList<ContentImpl> ();

            //First, find adwd station in session response
            String json = JSONUtility.loadJSONFromFile("SessionResponse.json");
            JSONObject source = new JSONObject(json);            
            JSONArray stationsToLoad = source.getJSONArray("stations");
            int numberOfStations = stationsToLoad.length();
            
            JSONObject stationJSON = new JSONObject();
            int currentStationIndex = 0;
            StationImpl station = null;
            // The label lets the break after the first update array leave the station loop and
            // every loop nested inside it at once.
            stationLoop:
            for (currentStationIndex = 0; currentStationIndex < numberOfStations; currentStationIndex++)
            {
                stationJSON = (JSONObject) stationsToLoad.get(currentStationIndex);
                // optString gives an empty string when the key is missing, so entries without
                // usrStationId are skipped instead of throwing.
                if (stationJSON.optString("usrStationId").equalsIgnoreCase("24945"))
                {
                    // The station is built before any content because ContentImpl.fromJSONObject
                    // takes it as its second argument.
                    station = StationImpl.fromJSONObject(stationJSON);
                    
                    //Now, retrieve beacon content for adwd
                    String jsonBeacon = JSONUtility.loadJSONFromFile("BeaconResponse.json");
                    JSONObject sourceBeacon = new JSONObject(jsonBeacon);            
                    JSONArray stationsToLoadBeacon = sourceBeacon.getJSONArray("stations");
                    int numberOfStationsBeacon = stationsToLoadBeacon.length();
                    JSONObject stationJSONBeacon;
                    int currentStationIndexBeacon = 0;
                    for (currentStationIndexBeacon = 0; currentStationIndexBeacon < numberOfStationsBeacon; currentStationIndexBeacon++)
                    {
                        stationJSONBeacon = (JSONObject) stationsToLoadBeacon.get(currentStationIndexBeacon);                        
                        // The beacon fixture is matched on the same usrStationId as the session
                        // entry, so the content is linked to the matching station.
                        if (stationJSONBeacon.optString("usrStationId").equalsIgnoreCase("24945"))
                        {
                            //Now, retrieve contentList  
                            JSONObject contentUpdate = new JSONObject ();
                            contentUpdate = stationJSONBeacon.optJSONObject("contentUpdate");
                            // optJSONArray returns null when "instructions" is missing, and the
                            // check below then skips this beacon entry.
                            JSONArray instructions = contentUpdate.optJSONArray("instructions");                        
                            if (instructions != null) {
                                int instructionsLength = instructions.length();                                             
                                for(int currentInstructionId = 0 ; currentInstructionId < instructionsLength ; currentInstructionId++) {
                                    // Instructions with no "update" array are skipped, so the loop
                                    // moves on to the next instruction.
                                    if ( instructions.getJSONObject(currentInstructionId).optJSONArray("update") != null) {
                                        JSONArray contentJSONArray = instructions.getJSONObject(currentInstructionId).getJSONArray("update");
                                        int contentJSONArrayLength = contentJSONArray.length();
                                        for (int currentContentId = 0; currentContentId < contentJSONArrayLength; currentContentId++)
                                        {
                                            // Items are added in array order, so index 0 of
                                            // contentList is the first element of the first update
                                            // array.
                                            contentList.add( ContentImpl.fromJSONObject(contentJSONArray.getJSONObject(currentContentId), station));
                                        }
                                        // stop searching once the first update list has been read
                                        break stationLoop;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Stays null, and fails here, if no session entry had the wanted id.
            assertNotNull(station);
            assertNotNull(contentList);
            
            // If no update array was read the list is empty and get(0) throws
            // IndexOutOfBoundsException, which errors the test rather than failing an assertion.
            ContentImpl impl = contentList.get(0);
            assertNotNull(impl);
             
            assertEquals("12970", impl.getContentId());
            assertEquals("audio/mpeg", impl.getContentType());
            assertEquals(0, impl.getContentOffsetSeconds());
            assertEquals(1369922995, impl.getContentDate());
            // The content URL is compared through its toString form.
            assertEquals("http://media.podiobooks.com/adwd/PB-ADWD-38.mp3", impl.getContentURL().toString());
            assertEquals("ADWD 38", impl.getTitle());            
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        }catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }
}
