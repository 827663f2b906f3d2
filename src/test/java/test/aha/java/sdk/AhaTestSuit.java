/*
 * Collects the SDK's JUnit 3 test cases into one suite, which runs them in the order they are
 * added.
 */
package test.aha.java.sdk;

import junit.framework.Test;
import junit.framework.TestSuite;

import test.aha.java.sdk.ahaservice.TestAhaServiceCreation;
import test.aha.java.sdk.beacon.TestBeaconEvents;
import test.aha.java.sdk.imagedownload.TestImageCacheService;
import test.aha.java.sdk.profileImageUpload.ProfilePictureUploadTest;
import test.aha.java.sdk.stationOperations.RemoveStationFromPresetTest;
import test.aha.java.sdk.usercreation.TestUserCreation;
import test.aha.java.sdk.verificationemail.TestSendVerificationEmail;
import test.aha.java.sdk.versiontest.VersionTest;

public class AhaTestSuit {
	/**
	 * Application key passed with session requests in the tests, such as the requestCreateSession
	 * call in TestAction.
	 */
	public static final String AHA_ANDROID_APP_KEY = "YOUR_AHA_APP_KEY";

	public static Test suite() {

		// The suite is named after this class, so runners report the results under its fully
		// qualified name.
		TestSuite suite = new TestSuite(AhaTestSuit.class.getName());

		suite.addTestSuite(VersionTest.class);
		suite.addTestSuite(TestUserCreation.class);
		suite.addTestSuite(TestAhaServiceCreation.class);
		suite.addTestSuite(RemoveStationFromPresetTest.class);
		suite.addTestSuite(ProfilePictureUploadTest.class);
		suite.addTestSuite(TestBeaconEvents.class);
		suite.addTestSuite(TestImageCacheService.class);
		suite.addTestSuite(TestSendVerificationEmail.class);

		return suite;
	}
}
