/*
 * Builds a JUnit 3 suite named after this class that runs every test method of six JSON conversion
 * test classes, in the order they are added.
 */
package test.aha.java.sdk.stationmanager;

import junit.framework.Test;
import junit.framework.TestSuite;

public class JsonConverstionTestSuite
{
    public static Test suite()
    {
        TestSuite suite = new TestSuite(JsonConverstionTestSuite.class.getName());
		suite.addTestSuite(TestHeaderWidgetJsonConversion.class);
		suite.addTestSuite(TestSearchWidgetJsonConversion.class);
		suite.addTestSuite(TestCategoryWidgetJsonConversion.class);
		suite.addTestSuite(TestWidgetListJsonConversion.class);
		suite.addTestSuite(TestStationDetailWidgetJsonConversion.class);
		suite.addTestSuite(TestSessionResponseJsonConversion.class);
        return suite;
    }
}
