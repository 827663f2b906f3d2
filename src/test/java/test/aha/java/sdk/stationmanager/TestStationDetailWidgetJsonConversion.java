/*
 * Checks that StationDetailWidgetImpl.fromJSONObject maps a station detail fixture onto
 * StationDetailWidget getters. A shared helper asserts the full field set for the main fixture.
 * Other tests check that a no-data fixture still gives a non-null widget, and that a fixture with
 * empty localized strings still yields every station field.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailWidgetImpl;

import java.io.IOException;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestStationDetailWidgetJsonConversion extends TestCase {

	/**
	 * Holds a station detail object and an l10NStrings object whose values are the same ones the
	 * helper below expects, for example its "stationGroup" value is what getSubHeader must return.
	 */
	public static final String STATION_DETAIL_0 = "  {      \"stationDetail\":      {          \"name\": \"20th Century Masterworks\",          \"id\": \"n-1253781\",          \"description\": \"Featuring numerous composers from 1900 and beyond, including Bartok, Copland and Shostakovich. (artist deselectable)\",          \"channelId\": \"579362\",          \"publisher\": \"AccuRadio\",          \"stationGroup\": \"Personal Radio\",          \"highlight\": null,          \"languages\":          [          ],          \"categoryPath\": \"music-classical\",          \"deletable\": true,          \"partnerLogoUrl\": \"http://images.example/image/radio/AccuRadio_Logo-150x50.png\",          \"stationTitleShort\": \"20th Century Masterworks\",          \"logoSmallUrl\": \"http://images.example/stage1/iconimages/579362_300_cea6e66d0960ff09920f7bb286f0ba2a.jpg\"      },      \"l10NStrings\":      {          \"publisherText\": \"0 Publisher\",          \"locationText\": \"0 Location\",          \"languageText\": \"0 Language\",          \"homepageText\": \"0 Station Homepage\",          \"explicitText\": \"0 Explicit\",          \"addToPresetText\": \"0 Add to Presets\",          \"removeFromPresetText\": \"0 Remove from Presets\"      }  }}";
	
    public TestStationDetailWidgetJsonConversion() {}

    /**
     * Not run by JUnit 3 itself because it takes a parameter. It asserts every station field,
     * including the mapping of "id" to getStationId, "publisher" to getPublisherName and
     * "description" to getStationDescription.
     */
    public void testStationDetailWidget0(StationDetailWidget widget) {
    	assertNotNull(widget);
    	assertEquals("20th Century Masterworks", widget.getName());
    	assertEquals("n-1253781", widget.getStationId());
        assertEquals("Featuring numerous composers from 1900 and beyond, including Bartok, Copland and Shostakovich. (artist deselectable)", widget.getStationDescription());
        assertEquals("AccuRadio", widget.getPublisherName());
        // The sub header comes from the station group value, not from a field named subHeader.
        assertEquals("Personal Radio", widget.getSubHeader());
        assertEquals("music-classical", widget.getCategoryPath());
        assertEquals(true, widget.isDeletable());
        assertEquals("http://images.example/image/radio/AccuRadio_Logo-150x50.png", widget.getPartnerLogoUrl());
        assertEquals("20th Century Masterworks", widget.getStationTitleShort());
        assertEquals("http://images.example/stage1/iconimages/579362_300_cea6e66d0960ff09920f7bb286f0ba2a.jpg", widget.getLogoSmallUrl());
 	}
	
    /**
     * Load the StationDetailWidget JSON file and confirm that the Java fields are properly extracted
     */
    public void testStationDetailWidget() {
        try {
        	String json = JSONUtility.loadJSONFromFile("StationDetailWidgetResponse.json");
        	JSONObject source = new JSONObject(json);
            StationDetailWidget impl = StationDetailWidgetImpl.fromJSONObject(source);
            // Any mismatch found by the helper fails this test.
            testStationDetailWidget0(impl);
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }

    /**
     * Test a StationDetailWidget JSON file was no data is returned
     */
    public void testStationDetailWidget_Empty() {
        try {
        	String json = JSONUtility.loadJSONFromFile("StationDetailWidgetResponse-empty.json");
        	JSONObject source = new JSONObject(json);
            StationDetailWidget impl = StationDetailWidgetImpl.fromJSONObject(source);
            // For the no-data fixture, parsing only has to succeed and return a widget.
            assertNotNull(impl);
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }
    
    /**
     * Test a StationDetailWidget JSON file with empty localization strings.
     */
    public void testStationDetailWidget_EmptyLocalizedText() {
        try {
        	String json = JSONUtility.loadJSONFromFile("StationDetailWidgetResponse-emptyLocalizedText.json");
        	JSONObject source = new JSONObject(json);
            // Empty localization strings must not stop the station fields from being read, as the
            // assertions below show.
            StationDetailWidget impl = StationDetailWidgetImpl.fromJSONObject(source);

            assertNotNull(impl);
        	assertEquals("20th Century Masterworks", impl.getName());
        	assertEquals("n-1253781", impl.getStationId());
            assertEquals("Featuring numerous composers from 1900 and beyond, including Bartok, Copland and Shostakovich. (artist deselectable)", impl.getStationDescription());
            assertEquals("AccuRadio", impl.getPublisherName());
            assertEquals("Personal Radio", impl.getSubHeader());
            // Only prints the highlight length; getHighlight must return a non-null string here,
            // or calling length throws and errors the test.
            System.out.println("hl =" + impl.getHighlight().length());
            
            assertEquals("music-classical", impl.getCategoryPath());
            assertEquals(true, impl.isDeletable());
            assertEquals("http://images.example/image/radio/AccuRadio_Logo-150x50.png", impl.getPartnerLogoUrl());
            assertEquals("20th Century Masterworks", impl.getStationTitleShort());
            assertEquals("http://images.example/stage1/iconimages/579362_300_cea6e66d0960ff09920f7bb286f0ba2a.jpg", impl.getLogoSmallUrl());	            
        	
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }
}
