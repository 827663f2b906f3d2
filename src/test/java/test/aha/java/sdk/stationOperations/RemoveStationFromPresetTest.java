/*
 * Logs in through the SDK service, then takes the preset station at index stationIDIndex from
 * StationManagerImpl.Instance and asks for its removal, expecting a successful response. Two
 * nested callbacks are involved: the create-session callback starts the removal, and the remove
 * callback checks its status. The test method waits on the serviceImpl monitor until one of them
 * notifies it, either after the remove response or when a session assertion fails. Failures are
 * recorded in CurrentTestRunStatus and reported by tearDown, which also stops the session if one
 * was obtained.
 */
package test.aha.java.sdk.stationOperations;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.util.List;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

public class RemoveStationFromPresetTest extends TestCase {

	/**
	 * Being static, it is shared by all instances of this class and replaced on each setUp; the
	 * callbacks lock and notify on whichever instance it holds when they run.
	 */
	private static AhaServiceImpl serviceImpl;
	private boolean CurrentTestRunStatus;
	private static final String TAG = "RemoveStationFromPresetTest";
	private int stationIDIndex;
	private PlatformContext platformContext; 
	private Session session;
	
	protected void setUp() throws Exception 
	{
		ServerWait.forServer();
		ALog.setLogger(new Logger());
		ALog.i(TAG,"setUp-fixtures");
		//Testing indicator
		CurrentTestRunStatus = true;
		//What Station to be removed
		stationIDIndex = 5;
		platformContext = new PlatformContext(Platform.JAVA, new MockPlatformLocationService(), "D:", new MockNetworkStatus());
		serviceImpl = AhaServiceImpl.newInstance(platformContext,"RemoveStationFromPresetTest case runner;test;test");
		serviceImpl.setDeviceID("CommonSDK_TEST");
		// The parent setUp runs last, after the service has been built.
		super.setUp();
	}	
	
	public void testRemovingStationFromPreset() 
	{
		 ALog.i(TAG,"inside testRemovingStationFromPreset");
		
		 serviceImpl.requestCreateSession("test.user@mail.example", "YOUR_PASSWORD",Locale.ENGLISH, false, "2.7.0000", "YOUR_APP_ID" ,new AhaService.CallbackCreateSession()
		 {
			@Override
			public void onCreateSessionResponse(AhaService ahaService,
					ResponseStatus status, Session session, Policy policy)
			{
				//Session creation
				try
				{
					Assert.assertNotNull(ahaService);
					Assert.assertTrue(status.isSuccess());
					Assert.assertNotNull(session);
					Assert.assertEquals(session.getSessionState(), SessionState.CONNECTED);				
					ALog.i(TAG,status.isSuccess() + " Error: " + status.getErrors());
					//Assigning the session to global session
					RemoveStationFromPresetTest.this.session = session;
					//Get one station to be removed from preset using the index specified
					List<?> stations = StationManagerImpl.Instance.getPresetStationList();
					// With stationIDIndex 5 this is the sixth preset, so the list must hold at
					// least six stations, or get throws IndexOutOfBoundsException, which the
					// AssertionFailedError catch below does not handle.
					Station removeStation = (Station) stations.get(stationIDIndex);
					ALog.i(TAG,removeStation.getStationId());
					StationManagerImpl.Instance.removeStation(removeStation, new StationManager.CallbackRemoveStation() 
					{
						@Override
						public void onRemoveStationResponse(StationManager manager,
								ResponseStatus status) 
						{
							try
							{
								Assert.assertTrue(status.isSuccess());
							}
							catch(AssertionFailedError ex)
							{
								CurrentTestRunStatus = false;
								ALog.i(TAG,ex.getMessage());
							}
							// Notifying outside the try releases the waiting test whether or not
							// the removal succeeded.
							synchronized(serviceImpl) 
							{
								serviceImpl.notify();
							}
						}
					});
						
				}
				catch(AssertionFailedError e)
				{
					CurrentTestRunStatus = false;
					ALog.i(TAG,e.getMessage());
					// When a session assertion fails, removal is never requested, so this catch
					// must wake the test itself.
					synchronized(serviceImpl) 
					{
						serviceImpl.notify();
					}
				}
			}
			
		});
	
		 synchronized(serviceImpl)
		 {
			 try 
			 {
				 ServerWait.await(serviceImpl);
			 } 
			 catch (InterruptedException e) 
			 {
				 e.printStackTrace();
			 }
		}  
	}
	
	
	protected void tearDown() throws Exception 
	{
		super.tearDown();
		serviceImpl = null;
		platformContext = null;
		// The session field is set only after the session assertions pass, so it stays null when
		// login failed.
		if(session != null)
		{
			session.stop();
		}
		
		ALog.i(TAG,"TearDown-Free Fixtures");
		if (!CurrentTestRunStatus) 
		{
			fail("RemoveStationFromPresetsTest Failed.");
		}
	}
}
