/*
 * Runs a create-user request and waits for its asynchronous callback. setUp first calls
 * ServerWait.forServer and installs a test logger. It then builds a platform context, a service
 * instance with a fixed device id, the new user's data and a geolocation. The test method and the
 * callback share the serviceImpl monitor: the test holds it while ServerWait.await runs, and the
 * callback notifies it when the response arrives. An assertion failure in the callback is caught
 * and stored in CurrentTestRunStatus, and tearDown turns a false flag into a test failure.
 */
package test.aha.java.sdk.usercreation;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Locale;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

public class TestUserCreation extends TestCase { 
    
    private static final String TAG = "TestUserCreation";
    private PlatformContext platformContext;
    private AhaServiceImpl serviceImpl;
    private NewUserData newUserData;
    private PlatformGeoLocation location;  
    /**
     * Reset to true in every setUp and cleared only by the callback's catch block. tearDown reads
     * it after the fixtures are released.
     */
    private boolean CurrentTestRunStatus;    
    
    public void setUp() throws Exception {
        ServerWait.forServer();
        ALog.setLogger( new Logger() );
        ALog.i( TAG, "setUp" );   
        CurrentTestRunStatus = true;
        
        platformContext = new PlatformContext(
               Platform.JAVA,
                    new MockPlatformLocationService(), "D:", new MockNetworkStatus());
        serviceImpl = AhaServiceImpl.newInstance(platformContext, "UserCreationTest case runner;test;test"); 
        serviceImpl.setDeviceID("CommonSDK_TEST");
        newUserData =  new NewUserData();
        newUserData.username = "testuser@mail.example"; 
        newUserData.nickname = "Sample Tester"; 
        newUserData.password = "aha"; 
        newUserData.gender   = "male";
        newUserData.birthYear  = 1895;
        location = new PlatformGeoLocation(12.936767, 77.693338); 
    }


    public void testUserCreation() throws InterruptedException {
        
        ALog.i( TAG, "inside " + "testUserCreation");
        
        serviceImpl.requestCreateUser(
                                        newUserData,        //NewUserData
                                        location,       //PlatformGeoLocation
                                        Locale.ENGLISH, 
                                        false,
                new AhaService.CallbackCreateUser()
                {
                    public void onCreateUserResponse(AhaService service, ResponseStatus responseStatus) {
                        try{
                            // Catching the failure keeps the notify below reachable, so the
                            // waiting test is released even when the response reports an error.
                            Assert.assertEquals(getName(), true, responseStatus.isSuccess());        
                        } catch (AssertionFailedError aex) {
                            CurrentTestRunStatus = false;                        
                            ALog.i( TAG, aex.getMessage());          
                        } 
                        
                        // notify must be called while holding serviceImpl's monitor, or it throws
                        // IllegalMonitorStateException.
                        synchronized (serviceImpl) { 
                            serviceImpl.notify();  
                        }
                    }
                } ); 
        
        synchronized (serviceImpl) { 
             ServerWait.await(serviceImpl);   
        }     
    }
    
    protected void tearDown() throws Exception {
        super.tearDown();
        platformContext = null;
        newUserData =  null;
        location = null;
        serviceImpl = null;        
        ALog.i( TAG, "TearDown-Free Fixtures");    
        // Failing here, after the fixtures are cleared, reports a failure that the callback
        // recorded but could not raise itself.
        if(!CurrentTestRunStatus)
        {
            fail("CreateUserAccountTest Failed.");
        }                          
    }
}
