/*
 * Checks that HeaderWidgetImpl.fromJSONObject reads the header text from a fixture file into a
 * non-null HeaderWidget.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.impl.HeaderWidgetImpl;

import java.io.IOException;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHeaderWidgetJsonConversion extends TestCase {
	
	public TestHeaderWidgetJsonConversion() {
	}

	/**
	 * Not run by JUnit 3 itself because it takes a parameter; it holds the header text check for
	 * callers that pass in a parsed widget.
	 */
	public void testHeaderWidget1(HeaderWidget widget) {
		assertEquals("Audiobooks", widget.getHeaderText());
	}
	
    /**
     * Load the HeaderWidget JSON file and confirm that the Java fields are properly extracted
     */
    public void testHeaderWidget() {
        try {
        	String json = JSONUtility.loadJSONFromFile("HeaderWidgetResponse.json");
        	JSONObject source = new JSONObject(json);
            HeaderWidget impl = HeaderWidgetImpl.fromJSONObject(source);
            assertNotNull(impl);
        	assertEquals("Audiobooks", impl.getHeaderText());
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }  
    }
}
