/*
 * Checks that StationDescriptionImpl.fromJSONObject reads a station description fixture into its
 * identity, display, cache policy, view mode and action definition fields. The first of the 13
 * action definitions is checked in detail.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;

import java.io.IOException;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestStationDescriptionResponse extends TestCase {

    /**
     * Load the StationDescriptionResponse JSON file and confirm that actions are correctly parsed
     */
    public void testStationDescriptionResponse() {
        try {
        	String json = JSONUtility.loadJSONFromFile("StationDescriptionResponse.json");
        	JSONObject source = new JSONObject(json);
            StationDescriptionImpl impl = StationDescriptionImpl.fromJSONObject(source);

            assertNotNull(impl);
        	assertEquals("NEW1182722", impl.getStationId());
        	assertEquals("3541137459", impl.getDescriptionVersion());
        	assertEquals("n-1182722", impl.getSmId());
        	assertEquals("Scion Welcome", impl.getName());
        	assertEquals("Scion Welcome", impl.getLongName());
        	assertEquals("http://images.example/stage1/iconimages/482652_300_9037b6644bd9948bd83550226a7a9386.jpg", impl.getIconURL());
        	// Preset index 39 and prefetch max -1 are compared exactly as integers, so the
        	// negative value must come through unchanged.
        	assertEquals(39, impl.getPresetIndex());
        	assertEquals(-1, impl.getPrefetchMax());
        	assertEquals("regular", impl.getStationClass());
        	// The cache policy is compared by its hint string, not by object identity.
        	assertEquals("CACHE", impl.getStationCachePolicy().getHintString());
        	assertNotNull(impl.getCustomParams());
        	assertNotNull(impl.getViewModes());
        	assertEquals(2, impl.getViewModes().size());
        	
        	// The list must hold exactly 13 actions. The element at index 0 is cast to
        	// ActionDefinitionImpl, so the parser has to fill the list with that class.
        	assertEquals(13, impl.getActionDefs().size());
    		ActionDefinitionImpl actionDef = (ActionDefinitionImpl) impl.getActionDefs().get(0);
    		assertEquals("PLAY_POSITION", actionDef.getActionId());
    		// Availability is compared through its toString form.
    		assertEquals("ASYNC", actionDef.getAvailability().toString());
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }  
    }
}
