package aha.android.aharadio.testing;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.LocationService;
import com.tallatix.android.sdk.AndroidExtensions.NetworkService;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ImageFactory;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.model.manager.ContentModelManager;
import com.tallatix.model.manager.StationModelManager;
import com.tallatix.protocol.SessionResponseProcessor;
import com.tallatix.util.NetworkUtils;

import java.io.File;

/**
 * Custom application class for the Aha Android test application.
 *
 */
public class AhaTestApp extends Application {

    /**
     * Shared state for the activities, which reach it through getApplication(). player starts
     * null; ContentActivity fills it from ahaSession on the first station open and reuses it after
     * that.
     */
    public AhaService ahaService = null;
    public ImageFactory factory = null;
    public StationPlayer player = null;
    public Session ahaSession = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        // The station player keeps its content in the database and checks the network
        AhaSQLiteOpenHelper.initialize(context);
        NetworkUtils.initialize(context);
        StationModelManager.Instance.initialize(context);
        ContentModelManager.Instance.initialize(context);
        SessionResponseProcessor.Instance.initialize(context);
        // Directory under external storage that is handed to the SDK as its file path. It is
        // created only when absent.
        File extFileDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/com.tallatix.android/");
        if (extFileDir.exists() == false) extFileDir.mkdirs();

        //Creating the platform context
        PlatformContext pc = new PlatformContext(Platform.ANDROID, new LocationService(), extFileDir.getAbsolutePath(), new NetworkService((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)));
        // The platform context is completed before the service is built from it, so the SDK sees
        // the Android context from the start.
        pc.setContext(context); //make the context available from inside the SDK
        pc.setPlatform(Platform.ANDROID);

        ahaService = AhaServiceFactory.Instance.getInstance(pc);
        // The image factory is bound to this service instance.
        factory = AhaServiceFactory.Instance.getNewImageFactory(ahaService);
        // The station player binds its handlers and phone state listener to the creating thread's
        // looper, so it is made here on the main thread rather than on the SDK's first call.
        NewStationPlayerImpl.getInstance();
    }
}
