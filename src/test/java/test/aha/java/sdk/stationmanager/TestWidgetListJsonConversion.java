/*
 * Checks that WidgetListImpl.fromJSONObject builds a widget list from three stored responses: a
 * mixed list, one whose first widget is a header, and an empty one. Each test loads a fixture
 * through JSONUtility, parses it, and asserts the list and the concrete types of widgets by
 * position. For the mixed list, detailed field checks are delegated to methods of other test
 * classes, called directly on fresh instances, so JUnit runs no setUp or tearDown for them. JSON
 * and I/O errors become test failures.
 */
package test.aha.java.sdk.stationmanager;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.impl.StationDetailWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WidgetListImpl;

import java.io.IOException;
import java.util.List;

import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class TestWidgetListJsonConversion extends TestCase {

    public void testWidgetList() {
        JSONObject jObj;
        try {
            String jstr = JSONUtility.loadJSONFromFile("WidgetListWidgetResponse.json");
            jObj = new JSONObject(jstr);
            WidgetList WidgetObj = WidgetListImpl.fromJSONObject(jObj);
            assertNotNull(WidgetObj);
            
            List widgets = WidgetObj.getWidgetList();
            assertNotNull(widgets);
            
            // Position matters here: the fixture must put a category widget first and a station
            // detail widget second. A list shorter than two throws IndexOutOfBoundsException,
            // which is not caught, so the test errors.
            WidgetBase widget0 = (WidgetBase) widgets.get(0);
            assertTrue(widget0 instanceof CategoryWidget);
            new TestCategoryWidgetJsonConversion().testCategoryWidget1((CategoryWidget)widget0);
            
            WidgetBase widget1 = (WidgetBase)widgets.get(1);
            // The type check uses the implementation class, while the cast below uses the
            // StationDetailWidget interface that the delegated check takes.
            assertTrue(widget1 instanceof StationDetailWidgetImpl);
            new TestStationDetailWidgetJsonConversion().testStationDetailWidget0((StationDetailWidget) widget1);
            
        } catch (JSONException e) {
            fail(e.getMessage());
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }
    
    public void testWidgetList_01() {
        JSONObject jObj;
        try {
            String jstr = JSONUtility.loadJSONFromFile("WidgetListResponse_01.json");
            jObj = new JSONObject(jstr);
            WidgetList WidgetObj = WidgetListImpl.fromJSONObject(jObj);
            assertNotNull(WidgetObj);
            
            List widgets = WidgetObj.getWidgetList();
            assertNotNull(widgets);
            
            WidgetBase widget0 = (WidgetBase) widgets.get(0);
            assertTrue(widget0 instanceof HeaderWidget);
            
        } catch (JSONException e) {
            fail(e.getMessage());
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }
    
    public void testWidgetList_empty() {
        JSONObject jObj;
        try {
            String jstr = JSONUtility.loadJSONFromFile("WidgetListResponse-empty.json");
            jObj = new JSONObject(jstr);
            WidgetList WidgetObj = WidgetListImpl.fromJSONObject(jObj);
            assertNotNull(WidgetObj);
            
            List widgets = WidgetObj.getWidgetList();
            assertNotNull(widgets);
            
            // An empty fixture must yield a list that is empty and not null; the assertNotNull
            // above guards the second condition.
            assertEquals(0, widgets.size());
            
        } catch (JSONException e) {
            fail(e.getMessage());
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }
}
