/*
 * Shows a lock screen while a car head unit is connected, and closes itself once neither
 * connection stays up. onCreate binds to BPService and SyncProxyManagerService, registers a
 * head-unit listener, downloads a lock screen image off the UI thread and starts a looper thread
 * for key injection. The service listeners, the disconnect callback, the head-unit listener and
 * the onResume or onStop checks all end in maybeFinish. onDestroy undoes the bindings, the
 * activity count and the listener registration.
 */
package com.tallatix.android.bp.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.ford.impl.SyncProxyManagerService;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.log.ALog;

public class ConnectedCarActivity extends Activity {
    private final static String TAG = AhaBinaryConstants.TAG + ConnectedCarActivity.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Set in onDestroy and read from the download thread and the head-unit listener, so that
     * neither acts after destruction.
     */
    private boolean isActivityKilled = false;
    private Handler mHandler;
    private SelfHeadUnitListener mHeadUnitListener = new SelfHeadUnitListener();
    private AhaApplication mApplication;
    private boolean mHasStartedDashboard;
    /**
     * Set only after incrementActivityCount runs, so onDestroy decrements the count only when it
     * was raised. An early finish in onCreate leaves it false.
     */
    private boolean mIsActivityCounted = false;

    private static void log(String text) {
        if(DEBUG) {
            ALog.v(TAG, text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHasStartedDashboard = false;
        mApplication = (AhaApplication) this.getApplication();
        setContentView(R.layout.car);
        isActivityKilled = false;

        Intent BPIntent = new Intent(this, BPService.class);
        // The bindings use the application context and happen before the early-exit check, so the
        // unbindService calls in onDestroy always have a matching bind.
        getApplicationContext().bindService(BPIntent, mConnection, Context.BIND_NOT_FOREGROUND);

        Intent SPIntent = new Intent(this, SyncProxyManagerService.class);
        getApplicationContext().bindService(SPIntent, mSPConnection, Context.BIND_NOT_FOREGROUND);
        // Without a session or station manager there is nothing to show. The activity finishes
        // before it counts itself or registers its listener.
        if (mApplication.getAhaSession() == null || mApplication.getAhaSession().getStationManager() == null) {
            finish();
            return;
        }

        if (mApplication.getAhaSession().getStationManager().getLockScreenUrl() != null) {
            // The image fetch can go to the network, so it runs on its own thread. Only a non-null
            // bitmap is posted back to the UI thread.
            Thread downloadThread = new Thread(new Runnable(){

                @Override
                public void run() {
                    // Skips the download if the activity was destroyed or the session disappeared
                    // before this thread ran.
                    if (isActivityKilled || mApplication.getAhaSession() == null) {
                        return;
                    }
                    try {
                        ALog.i(TAG, "Starting Download Lockscreen");
                        Bitmap bMap = (Bitmap) mApplication.imageFactory.getImageFromURL(mApplication.getAhaSession().getStationManager().getLockScreenUrl(), ImageCachePolicy.LONG_TERM);
                        if (bMap != null) {
                            ConnectedCarActivity.this.runOnUiThread(new UpdateViewRunnable(bMap));
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            downloadThread.start();
        }

        mApplication.incrementActivityCount();
        mIsActivityCounted = true;
        mApplication.appHuListeners.add(mHeadUnitListener);
        
        // Looper thread used to post key events from onKeyDown
        Thread t = new Thread() {
            @Override
            public void run()
            {
                Looper.prepare();
                mHandler = new Handler();
                Looper.loop();
            }
        };
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityKilled = true;
        ActivityStarter.isLockScreenLaunched = false;
        
        if(mHandler != null) {
            // Quitting the looper ends the key-injection thread.
            mHandler.getLooper().quit();
            mHandler = null;
        }
        if (mIsActivityCounted) {
            mApplication.decrementActivityCount();
            mIsActivityCounted = false;
        }

        getApplicationContext().unbindService(mConnection);
        getApplicationContext().unbindService(mSPConnection);

        // Clears drawable callbacks and child views so that the destroyed view tree releases its
        // references.
        unbindDrawables(findViewById(R.id.Car_Activity_Top_Layout));

        mApplication.appHuListeners.remove(mHeadUnitListener);


        System.gc();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Leave when neither the BP link nor SyncProxyManagerService.fordConnected is
        // set.
        if(!AhaApplication.isBPServiceConnected() && !SyncProxyManagerService.fordConnected) {
        	maybeFinish();
        }
    }

    @Override
    protected void onStop() {
    	super.onStop();
        // Same check as in onResume, so that leaving the activity with no live connection closes
        // it instead of leaving it in the back stack.
        if(!AhaApplication.isBPServiceConnected() && !SyncProxyManagerService.fordConnected) {
        	maybeFinish();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Relies on the service returning a LocalBinder whose getService gives the instance,
            // so it can register a listener that closes this screen when the service ends.
            BPService mService = ((LocalBinder<BPService>) service).getService();
            mService.setServiceListener(new MyServiceListener());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            maybeFinish();
        }
    };

    private ServiceConnection mSPConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SyncProxyManagerService mService = ((LocalBinder<SyncProxyManagerService>) service).getService();
            mService.setServiceListener(new MySPServiceListener());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Back is turned into Home, which sends the app to the background
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        final int eventKey;

        switch (keyCode) {
	       case KeyEvent.KEYCODE_BACK:
	           eventKey = KeyEvent.KEYCODE_HOME;
	           retval = true;
	           break;
	       default:
	           eventKey = -1;
	           break;
        }

        // Only Back is consumed. The Home key is injected asynchronously on the looper thread, and
        // every other key goes to the default handling.
        if (retval) {
            mHandler.post(new Runnable() {

                public void run() {
                    new Instrumentation().sendCharacterSync(eventKey);
                }

            });
        } else {
            retval = super.onKeyDown(keyCode, event);
        }

        return retval;
    }

    /**
     * Depth-first: each child is cleared before its parent's children are removed.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // Some ViewGroup subclasses, such as AdapterView, throw on removeAllViews.
            try {
			((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException ex) {
                // ViewGroup does not support removeAllViews. Don't do anything. 
           }
        }
    }
    
    /**
     * Single exit point shared by every disconnect and service-ending path.
     */
    private void maybeFinish() {
        finish();
    }

    private class MyServiceListener implements BPService.ServiceListener {
        @Override
        public void onServiceEnding() {
            maybeFinish();
        }
    }
    
    private class MySPServiceListener implements SyncProxyManagerService.ServiceListener {
        @Override
        public void onServiceEnding() {
            maybeFinish();
        }
    }
    
    private class UpdateViewRunnable implements Runnable {
        Bitmap bMap;
        public UpdateViewRunnable(Bitmap bitmap) {
            bMap = bitmap; 
        }
        @Override
        public void run() {
            // Runs on the UI thread after the download; the layout or image view may be missing,
            // so it does nothing in that case.
            LinearLayout l = (LinearLayout) (findViewById(R.id.Car_Activity_Top_Layout));
            if (l != null) {
                ImageView imageview = (ImageView) l.findViewById(R.id.carimageView);
                if (imageview != null) {
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageview.setImageBitmap(null);
                    imageview.setImageBitmap(bMap);
                }
            }
        }
    }

    private class SelfHeadUnitListener implements AhaApplication.HeadUnitListener {

        @Override
        public void onHeadUnitConnected() {
        }

        @Override
        public void onHeadUnitDisconnected() {
            // Prevents a second finish after onDestroy has already run.
            if (!isActivityKilled)
                maybeFinish();
        }
        
    }
}
