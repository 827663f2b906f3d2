/*
 * Location stub that reports a bearing and a distance of zero for any pair of points, including
 * null ones, because neither argument is read.
 */
package test.aha.java.sdk.mocks;

import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.platform.PlatformLocationService;

public class MockPlatformLocationService implements PlatformLocationService{

	public MockPlatformLocationService()
	{
		
	}
	@Override
	public float bearingTo(PlatformGeoLocation source,
			PlatformGeoLocation dest) {
		return 0;
	}

	@Override
	public float distanceBetween(PlatformGeoLocation geoLocSource,
			PlatformGeoLocation geoLocDest) {
		return 0;
	}

	
}
