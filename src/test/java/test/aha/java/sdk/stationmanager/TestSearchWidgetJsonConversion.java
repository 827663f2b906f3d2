/*
 * Checks that SearchWidgetImpl.fromJSONObject reads the search results URL and the prefill text
 * from a fixture, and that a no-data fixture still parses into a non-null widget.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;

import java.io.IOException;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSearchWidgetJsonConversion extends TestCase {
	
	public TestSearchWidgetJsonConversion() {
	}

	/**
	 * Not run by JUnit 3 itself because it takes a parameter; it repeats the populated fixture's
	 * expectations for a widget supplied by the caller.
	 */
	public void testSearchWidget1(SearchWidget widget) {
		assertEquals("http://stationmanager.example:4321/stationmanager-api/app/sm/SearchResultsPage?sessionId=%7BSESSION_ID%7D&categoryPath=home&searchTerm=%7BSEARCH_TERM%7D", widget.getSearchResultsPageURL());
		assertEquals("Search", widget.getPrefillText());
	}
	
    /**
     * Load the SearchWidget JSON file and confirm that the Java fields are properly extracted
     */
    public void testSearchWidget() {
        try {
        	String json = JSONUtility.loadJSONFromFile("SearchWidgetResponse.json");
        	JSONObject source = new JSONObject(json);
            SearchWidget impl = SearchWidgetImpl.fromJSONObject(source);
            assertNotNull(impl);
            
            // Both placeholders in the query stay URL-encoded in curly braces, so the parser must
            // return the URL as it stands, with no substitution.
            assertEquals("http://stationmanager.example:4321/stationmanager-api/app/sm/SearchResultsPage?sessionId=%7BSESSION_ID%7D&categoryPath=home&searchTerm=%7BSEARCH_TERM%7D", impl.getSearchResultsPageURL());
    		assertEquals("Search", impl.getPrefillText());
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }  
    }

    /**
     * Test a SearchWidget JSON file was no data is returned
     */
    public void testSearchWidget_Empty() {
        try {
        	String json = JSONUtility.loadJSONFromFile("SearchWidgetResponse-empty.json");
		JSONObject source = new JSONObject(json);
            SearchWidget impl = SearchWidgetImpl.fromJSONObject(source);
            // For the no-data fixture only a non-null result is required.
            assertNotNull(impl);
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }
}
