/*
 * Checks that CategoryWidgetImpl.fromJSONObject turns category-page JSON fixtures into a
 * CategoryWidget with the expected header fields and subcategory list. Each test reads a fixture
 * through JSONUtility.loadJSONFromFile, wraps the text in a JSONObject and asserts on the getters
 * of the parsed widget. The three fixtures cover a populated response, a response with no data,
 * and one whose subcategory array is empty. Parse or read errors are caught and turned into test
 * failures that carry the exception message.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.SubCategory;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;

import java.io.IOException;
import java.util.List;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestCategoryWidgetJsonConversion  extends TestCase {
	
	public TestCategoryWidgetJsonConversion() {
	}

	/**
	 * Shared assertions for the second fixture. JUnit 3 only runs public no-argument methods whose
	 * names start with "test", so this method runs only when testCategoryWidget calls it with a
	 * parsed widget.
	 */
	public void testCategoryWidget1(CategoryWidget widget) {
		assertEquals("http://stationmanager.example:4321/stationmanager-api/app/sm/CategoriesPage", widget.getPageBaseUrl());
    	assertEquals("Stations", widget.getSubHeader());
    	assertNotNull(widget.getSubCategoriesList());
    	// The count must be exactly 8 because the checks below read indices 0 to 7 in fixture
    	// order, so adding, removing or reordering an entry in the fixture breaks them.
    	assertEquals(8, widget.getSubCategoriesList().size());

    	// Each query URL is the last segment of pageBaseUrl, '?', and the item's queryString. The
    	// session placeholder stays URL-encoded, unlike the settings URLs in the session test.
    	SubCategory sc = (SubCategory) widget.getSubCategoriesList().get(0);  // "a test category", "sessionId=%7BSESSION_ID%7D&categoryPath=aactemp"
    	assertEquals("a test category", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=aactemp", sc.getQueryStringURL());
    	
    	sc = (SubCategory) widget.getSubCategoriesList().get(1);  // "Audiobooks", "sessionId=%7BSESSION_ID%7D&categoryPath=audiobooks"
    	assertEquals("Audiobooks", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=audiobooks", sc.getQueryStringURL());
    	
    	sc = (SubCategory) widget.getSubCategoriesList().get(2);  // "Music", "sessionId=%7BSESSION_ID%7D&categoryPath=music"
    	assertEquals("Music", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=music", sc.getQueryStringURL());

    	sc = (SubCategory) widget.getSubCategoriesList().get(3);  // "News", "sessionId=%7BSESSION_ID%7D&categoryPath=news"
    	assertEquals("News", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=news", sc.getQueryStringURL());

    	sc = (SubCategory) widget.getSubCategoriesList().get(4);  // "Social", "sessionId=%7BSESSION_ID%7D&categoryPath=social"
    	assertEquals("Social", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=social", sc.getQueryStringURL());
    	
    	sc = (SubCategory) widget.getSubCategoriesList().get(5);  // "Sports", "sessionId=%7BSESSION_ID%7D&categoryPath=sports"
    	assertEquals("Sports", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=sports", sc.getQueryStringURL());

    	sc = (SubCategory) widget.getSubCategoriesList().get(6);  // "Talk", "sessionId=%7BSESSION_ID%7D&categoryPath=talk"
    	assertEquals("Talk", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=talk", sc.getQueryStringURL());

    	sc = (SubCategory) widget.getSubCategoriesList().get(7);  // "Aha and Partner Stations", "sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners"
    	assertEquals("Aha and Partner Stations", sc.getSubCategoryName());
    	assertEquals("CategoriesPage?sessionId=%7BSESSION_ID%7D&categoryPath=ahapartners", sc.getQueryStringURL());
	}
	
    /**
     * Load the CategoryWidget JSON file and confirm that the Java fields are properly extracted
     */
    public void testCategoryWidget() {
        try {
        	// The first fixture is only checked for its header fields and for a non-null list, not
        	// for the list's contents.
        	String json = JSONUtility.loadJSONFromFile("CategoryWidgetResponse.json");
        	JSONObject source = new JSONObject(json);
            CategoryWidget impl = CategoryWidgetImpl.fromJSONObject(source);
            assertNotNull(impl);
        	assertEquals("Stations", impl.getSubHeader());
        	assertEquals("http://stationmanager.example:4321/stationmanager-api/app/sm/CategoriesPage", impl.getPageBaseUrl());
        	assertNotNull(impl.getSubCategoriesList());
        	// The data URL may be absent or empty: a null result and a zero-length string both
        	// pass.
        	assertTrue((impl.getDataUrl() == null) || (impl.getDataUrl().length() == 0));
        	
        	// The variables are reused for the second fixture, whose widget is checked in full by
        	// the helper.
        	json = JSONUtility.loadJSONFromFile("CategoryWidgetResponse1.json");
        	source = new JSONObject(json);
        	impl = CategoryWidgetImpl.fromJSONObject(source);
        	testCategoryWidget1(impl);
        } catch (JSONException ex) {
        	// A fixture that is not valid JSON, or a JSON type mismatch inside fromJSONObject,
        	// ends up here as a failure.
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }

    /**
     * Test a CategoryWidget JSON file was no data is returned
     */
    public void testCategoryWidget_empty() {
        try {
        	String json = JSONUtility.loadJSONFromFile("CategoryWidgetResponse-empty.json");
        	JSONObject source = new JSONObject(json);
            CategoryWidget impl = CategoryWidgetImpl.fromJSONObject(source);
            // The no-data fixture only has to parse without throwing and give a non-null widget;
            // none of its fields are checked.
            assertNotNull(impl);
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }

    /**
     * Load the CategoryWidget JSON file and confirm that the Java fields are properly extracted
     */
    public void testCategoryWidget_emptySubCategories() {
        try {
        	String json = JSONUtility.loadJSONFromFile("CategoryWidgetResponse-emptySubCategories.json");
        	JSONObject source = new JSONObject(json);
            CategoryWidget impl = CategoryWidgetImpl.fromJSONObject(source);
            assertNotNull(impl);
        	assertEquals("Stations", impl.getSubHeader());
        	assertEquals("http://stationmanager.example:4321/stationmanager-api/app/sm/CategoriesPage", impl.getPageBaseUrl());
        	// The raw List type is enough here because only the size is checked.
        	List subCategoriesList = impl.getSubCategoriesList();
        	assertNotNull(subCategoriesList);
        	// An empty subcategory array must give an empty list, not null, while the header
        	// fields are still read as usual.
        	assertEquals(0, subCategoriesList.size());
        	assertTrue((impl.getDataUrl() == null) || (impl.getDataUrl().length() == 0));
        } catch (JSONException ex) {
        	fail(ex.getMessage());
        } catch (IOException ex) {
        	fail(ex.getMessage());
        }
    }
    
}
