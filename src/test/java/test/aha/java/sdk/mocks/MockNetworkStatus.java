/*
 * Network stub whose isConnected always returns true, so tests never see offline.
 */
package test.aha.java.sdk.mocks;

import com.tallatix.java.sdk.platform.NetworkStatusListener;

public class MockNetworkStatus implements NetworkStatusListener
{
	public MockNetworkStatus()
	{
		
	}
	@Override
	public boolean isConnected()
	{
		return true;
	}
}
