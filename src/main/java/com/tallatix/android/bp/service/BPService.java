/*
 * Runs the phone end of a binary packet link to a car head unit, carried over a Bluetooth RFCOMM
 * server socket or, when the SAL controller reports a link, through that controller.
 * StartConnection opens the socket and posts BT_CONNECT to a HandlerThread, whose ServiceHandler
 * blocks in accept() and then starts DataReaderRunnable; that reader frames packets, and loadMsg
 * queues each one as a work object. Replies leave through the static writeToHTM. Session setup
 * with the cloud SDK, and the player and station listeners that push notifications, share static
 * flags; onDisconnect resets those flags and then listens again.
 */
package com.tallatix.android.bp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.bp.utils.ConnectedCarActivity;
import com.tallatix.android.app.bluetooth.BluetoothUtils;
import com.tallatix.android.app.util.MediaVolumeHelper;
import com.tallatix.android.bp.URLDataHandler.URLDataWorkerThread;
import com.tallatix.android.bp.channel.link.Link;
import com.tallatix.android.bp.channel.receiver.bt.BTConnectionReceiver;
import com.tallatix.android.bp.cmdexecuter.ThreadPool;
import com.tallatix.android.bp.cmdexecuter.WorkObject;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.bp.commands.clientcommands.NotifyContentDeleted;
import com.tallatix.android.bp.commands.clientcommands.NotifyNewContentAvailable;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackNewContent;
import com.tallatix.android.bp.commands.clientcommands.NotifyPlaybackProgress;
import com.tallatix.android.bp.commands.clientcommands.NotifySubscribedSationListChange;
import com.tallatix.android.bp.commands.remotecommands.QueryBinaryDataCommandForMSIL;
import com.tallatix.android.bp.genericHandler.AhaSWMProxy;
import com.tallatix.android.bp.genericHandler.HeadUnitSettings;
import com.tallatix.android.bp.notifierhandler.NotifierWorkObject;
import com.tallatix.android.bp.notifierhandler.NotifierWorkQ;
import com.tallatix.android.bp.notifierhandler.NotifierWorkerThread;
import com.tallatix.android.bp.utils.BPGeo;
import com.tallatix.android.bp.utils.BPSessionState;
import com.tallatix.android.bp.utils.IAhaBinaryConstants;
import com.tallatix.android.bp.utils.IStationIdMapper;
import com.tallatix.android.bp.utils.LocalBinder;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.lockscreen.MediaButtonHelper;
import com.tallatix.android.lockscreen.MusicIntentReceiver;
import com.tallatix.android.lockscreen.RemoteControlClientCompat;
import com.tallatix.android.lockscreen.RemoteControlHelper;
import com.tallatix.android.logger.BinaryDataLogger;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.IPlaybackErrorListener;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IOnSessionCreatedListener;
import com.tallatix.java.sdk.IOnSessionInvalidatedListener;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.StationNotificationManager;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.model.StationModel;
import com.tallatix.protocol.Api;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.quavorio.smartlink.apptalk.CApptalk;
import com.quavorio.smartlink.apptalk.SALConnectionController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Service that talks to the head unit over a Bluetooth RFCOMM link or a SAL connection
 * and exchanges binary protocol packets with it.
 */
public class BPService extends Service implements Observer, IAhaBinaryConstants,Link,
        IOnSessionInvalidatedListener,IPlaybackErrorListener,IOnSessionCreatedListener {
    private final static String TAG = "AHA_BINARY-BPService";

    /**
     * Gates the private log helper; while it is true, every log() call is written at debug level
     * through ALog.
     */
    public static final boolean DEBUG = true;
    /**
     * Holds one of the BP_CONNECTION_STATE_* values below. It is volatile so a read on another
     * thread sees the newest write, and stateAsText turns it into a readable label for logs.
     */
    public static volatile int sBpConnectionState;
    /**
     * Reset to 0 by onDisconnect, so the next head-unit connection starts with the filter cleared.
     */
    public static int sStationsFilterFlag;
    /**
     * Seconds between playback progress notifications. startPlaybackProgressNotifier multiplies it
     * by 1000 to get the timer period, and a value of zero or less starts no timer.
     * startAhaPhoneUI relies on this when it sets the interval to 0.
     */
    public static int sPlaybackProgressNotificationInterval;
    /**
     * Static, so the playback listener, startAhaPhoneUI and onDestroy can all cancel the one
     * running timer; stopPlaybackProgressNotifier sets it to null after cancelling.
     */
    private static Timer sPlaybackProgressNotificationTimer;
    /**
     * Set to the live service in onCreate. Static helpers such as writeToHTM, ahaSDKInitialization
     * and addPlayerAndStationManagerListener reach the service through it.
     */
    private static BPService instance;
    /**
     * Protocol version reported by the head unit, -1 until it is known. The code compares it with
     * 11400, 11404 and 11611 to decide whether the progress timer, the featured-station stop and
     * error notifications apply.
     */
    public static int lastKnownProtVersion = -1;
    /**
     * Filled in onCreate from getApplication(). Static code uses it for preferences, the
     * pending-session flag and the head-unit listener list, so those paths need onCreate to have
     * run first.
     */
    public static AhaApplication application;
    public static Object sessionCreationLock = new Object();
    /**
     * Static, so the notifier and URL data worker threads made by startReaderThread are created
     * once per process and reused by later connections.
     */
    static NotifierWorkerThread notifierWorkerThread;
    static URLDataWorkerThread urlDataWorkerThread;
    /**
     * Worker pool with five workers, created lazily by startReaderThread and then kept for later
     * connections; loadMsg feeds it through the static ThreadPool.addToWorkQ.
     */
    ThreadPool threadPool;
    /**
     * Fixed pool of THREAD_POOL_SIZE threads that runs the binary data query commands received
     * over SAL, so they do not wait behind the shared work queue. onDestroy shuts it down.
     */
    ExecutorService executorForMSILBinaryCommand;
    public static int serverRefereshLockCount;
    public static Object serverRefereshLock = new Object();
    /**
     * Besides -1, it holds 0 for a created session, the server's first error code after a failed
     * request, 1 when no head-unit make is stored, and the SESSION_CREATION_IN_PROGRESS,
     * NETWORK_ERROR or NOT_LOGGED_IN codes set by ahaSDKInitialization.
     */
    public static volatile int sessionErrorCode=-1;//-1 no errors encountered.

    public final static String BT_CONN_BLOCKED = "BT_SOCKET_CLOSED";
    public static final int BP_CONNECTION_STATE_BLUETOOTH_DOWN = 0;// Blue tooth connection is disabled in phone.
    public static final int BP_CONNECTION_STATE_BLUETOOTH_UP = 1;// Blue tooth connection is enabled and is trying to reconnect.
    public static final int BP_CONNECTION_STATE_LISTENING_FOR_CONNECTION = 2;// Blue tooth connection is listening for connection.
    public static final int BP_CONNECTION_STATE_CONNECTION_DOWN = 3;// Blue tooth connection is disconnected already.
    public static final int BP_CONNECTION_STATE_CONNECTION_UP = 4;// Blue tooth connection is connected.

    /**
     * Set to true when a session is ready for head-unit commands, by addListenersForBPCommands and
     * onCreateSessionResponse. onStart, onDestroy, onDisconnect and a failed session clear it, so
     * the next ahaSDKInitialization does the full setup again.
     */
    private static boolean sdkInitialized;

    /**
     * Name used to start the connection in bluetooth
     */
    private final String serviceName = "aha-spp-link";
    /**
     * Unique UUID for the comm link between Android and HU
     */
    private final UUID serviceUUID = UUID
            .fromString("143DD5D0-9C48-11E0-9057-9CDF03414841");
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Listening RFCOMM socket. StartConnection sets it, one accept() in ServiceHandler consumes
     * it, and it is then closed and set to null, so each new connection needs a fresh
     * StartConnection.
     */
    private BluetoothServerSocket mServerSocket = null;
    /**
     * Built in the field initialiser, so it is bound to the looper of the thread that constructs
     * the service; sendMsg routes invalid-packet codes to it.
     */
    private final MessageHandler mHandler = new MessageHandler();
    /**
     * Streams of the accepted Bluetooth socket. read() and write() treat a null stream as a failed
     * link and return -1.
     */
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

    /**
     * Holds the service only weakly, so a queued START_CONNECT message does not keep a destroyed
     * service alive.
     */
    private MainThreadHandler serviceMainThreadHandler = new MainThreadHandler(this);
    /**
     * The what code of the START_CONNECT message sent to MainThreadHandler. It has the same value
     * as BT_CONNECT, but the two go to different handlers, so they do not clash.
     */
    private final static int START_CONNECT = 1;

    /**
     * Handler on the ServiceStartArguments HandlerThread. It runs the blocking accept() and the
     * queued SAL connect and disconnect runnables one after another.
     */
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * Lock for StartConnection, so two callers cannot both pass the bConnectionStarted check and
     * open two server sockets.
     */
    private final Object serviceSemaphore = new Object();
    private final static int BT_CONNECT = 1;
    /**
     * Set to true once StartConnection has a server socket and posts BT_CONNECT. StartConnection
     * does nothing while it is set, so every restart path clears it first: closeConnection,
     * RestartConnection, MainThreadHandler, BlueToothFailureException and onDisconnect all do.
     */
    public static boolean bConnectionStarted;
    /**
     * Set by sessionCreator on the token path. onDisconnect logs the guest user out when it is
     * true and then clears it.
     */
    private static boolean isSessionCreatedFromHU;
    /**
     * Set by the ACL_CONNECTED and CONNECT_START start commands and cleared by ACL_DISCONNECTED
     * and BT_OFF. NotifyMetaDataToMusicPlayer does nothing while it is false.
     */
    private static boolean isACL_CONNECTED;
    private boolean isSessionCreatedWithHU;

    public static String lastSelectedDiscoverStation;
    /**
     * Copied from the pauseOnConnect argument when a session is created. The BUFFERING branch of
     * playerListener uses it to pause an auto-resumed station, and onDisconnect clears it.
     */
    public static boolean globalPauseOnConnect;
    private static Station.StationListener autoResumeStationEmptyListener;
    /**
     * While true, playerListener's BUFFERING branch checks globalPauseOnConnect. That branch
     * clears this flag only when it actually pauses.
     */
    public static boolean autoResumingInProgress;
    public static boolean userSelectedStationForPlayback;

    /**
     * Monitor for writeToHTM, so all fragments of one reply reach the stream before another
     * thread's reply starts.
     */
    private static Object semWriteObject = new Object();

    public static boolean isSDPConnectionEnabled;

    //Bluetooth connection handling.
    BluetoothSocket mBluetoothSocket = null;

    ServiceConnection bt_Connection;

    /**
     * Fair read-write lock, so threads waiting for it acquire it in roughly arrival order.
     */
    public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
    public Lock readLock = readWriteLock.readLock();
    public Lock writeLock = readWriteLock.writeLock();

    /**
     * Notification built by onStartCommand on Android O and later; onTaskRemoved touches the
     * notification channel only when this is non-null.
     */
    Notification.Builder mBuilder;
    /**
     * Whether the SAL link is up; static, and written under the mAhaSrvc monitor by
     * setSALConnState. While it is true, the Bluetooth accept and the reader thread are skipped
     * and binary data queries go to the separate executor.
     */
    private static boolean mSalConnection;
    /**
     * Remote connection info stored by setSALConnState when the SAL link comes up. It is static,
     * so it stays until the next connection overwrites it.
     */
    private static String mSalHwType;

    private AudioManager mAudioManager;
    ComponentName mMediaButtonReceiverComponent;
    public RemoteControlClientCompat mRemoteControlClientCompat;
    public static boolean isUserSelectedFavouriteStation;

    // True while the player and station manager listeners still have to be added
    public static boolean listenersPending = true;

    /**
     * Kept so onDestroy and onDisconnect can remove exactly the listener objects that
     * addPlayerAndStationManagerListener registered.
     */
    public static playerListener thePlayerListener;
    public static stationManagerListener theStationManagerListener;

    /**
     * Passed to SALConnectionController.init in onCreate and used as the lock object for
     * mSalConnection, so getSALConnState returns false until onCreate has run.
     */
    SampleAhaSrvc mAhaSrvc = null;
    SALConnectionController mSalConnController = null;
    private boolean mIsInternetAvailable = true;
    /**
     * Read by onDisconnect: while it is true, the saved auto-resume station is not put back on the
     * player.
     */
    private boolean mIsDiscoverStationPlayingAtDisconnect = false;
    /**
     * One listener instance shared by every station registered through registerStationListener.
     */
    private final StationListenerImpl mStationListener = new StationListenerImpl();

    /**
     * Thread count of executorForMSILBinaryCommand.
     */
    public static final int THREAD_POOL_SIZE = 3;

    /**
     * Stores into a static field, so the last caller's listener replaces any earlier one.
     * onDestroy and startAhaPhoneUI call its onServiceEnding.
     */
    public void setServiceListener(ServiceListener listener) {
        BPService.listener = listener;
    }

    /**
     * Receives station and content change events for stations registered through
     * registerStationListener and turns them into head-unit notifications. Content list and detail
     * notifications go out on new threads, while deletions are sent on the calling thread.
     */
    public static class StationListenerImpl implements Station.StationListener {

        @Override
        public void onStationChange(Station station, AhaError error) {
            // Only logs; a change to station metadata is not forwarded to the head unit here.
            ALog.v(TAG, "in StationListener - onStationChange for station: " + station.getStationDescription().getName());
        }

        /**
         * Refreshes the current station's content list after a list change and, when the changed
         * station matches the current one, sends NotifyNewContentAvailable.
         */
        @Override
        public void onContentListChange(Station station, AhaError error) {
            ALog.v(TAG, "in StationListener - onContentListChange for station: " + station.getStationDescription().getName());

            // Read before the station argument is replaced below, so the comparisons use the
            // station that is currently playing.
            Station currentStation = CurrentStation.Instance.getStation();

            boolean isDiscoveryStation  = false;
            if (station!= null) {
                // Discovery stations are handled as they are; other stations are first looked up
                // by user station id, so their ids can be compared with CurrentStation's.
                isDiscoveryStation = ((StationImpl)station).isDiscoveryStation();

                if(!isDiscoveryStation){

                    // Look up the station registered under the user station id
                    station = StationUtil.getByUsrStationId(station.getStationId());

                    if (currentStation != null) {
                        ALog.i(TAG, "currentStation ID-->" +currentStation.getStationId());
                        if(station!=null && currentStation.getStationId().equals(station.getStationId())){
                            ALog.i(TAG, "Station id is equal to Current Station id. So update the content list");
                            // Only the station currently playing has its content list refreshed.
                            StationUtil.updateContentListForStationWithStationId(station.getStationId());
                        }
                    }
                }else{
                    if (currentStation != null) {
                        // For a discovery station, the refresh is keyed on the current station's
                        // id, not the event's.
                        StationUtil.updateContentListForStationWithStationId(currentStation.getStationId());
                    }
                }

                if(station!=null) {
                    ALog.i(TAG, "NotifyNewContentAvailable--->" + station.getStationId()+"Station name-->"+station.getStationDescription().getName()+"station.getUniqueThirdPartyId()-->"+station.getUniqueThirdPartyId());
                    // The head unit is told only when the changed station has the same name as the
                    // current one; a null lookup result above sends nothing.
                    if(currentStation!=null && currentStation.getStationDescription().getName().equals(station.getStationDescription().getName())) {

                        final Station lStation=station;
                        Runnable notifyNewContentAvalable = new Runnable() {
                            @Override
                            public void run() {
                                NotifyNewContentAvailable.getInstance().send(lStation);
                            }
                        };
                        // Sent on its own thread, so the write to the head unit does not run on
                        // the SDK callback thread.
                        new Thread(notifyNewContentAvalable).start();
                    }
                }
            }
        }

        /**
         * Copies a new first description onto the mapped copy of non-discovery content, and
         * re-sends the playing content when it is the item that changed.
         */
        @Override
        public void onContentDetailsChanged(final Content lContent) {
            ALog.v(TAG, "in StationListener - onContentDetailsChange for content: " + lContent.getTitle());
            // Captured once, so the id comparison below uses the content that was playing when the
            // event arrived.
            Content currentContent = CurrentContent.Instance.getContent();

            boolean isDiscoveryStation  = false;
            // A null current station counts as not discovery.
            isDiscoveryStation = CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDiscoveryStation();

            if(!isDiscoveryStation){
                // Non-discovery content is stored under a mapped id, so the new first description
                // is copied onto that mapped object, which later head-unit replies read.
                Content mappedContent = StationIdMapper.getInstance().getContentByMappedContentId(lContent.getUniqueThirdPartyId());
                ((ContentImpl)mappedContent).setDescription1(lContent.getDescription1());
            }

            // Matches on third-party id. When the changed item is the one playing, both the
            // content with its play state and the station's content list are sent again from a new
            // thread.
            if(lContent!=null && currentContent!=null && currentContent.getUniqueThirdPartyId()==(lContent.getUniqueThirdPartyId())){
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {

                                NotifyPlaybackNewContent.getInstance().send(lContent,NewStationPlayerImpl.getInstance().getPlaybackState());
                                NotifyNewContentAvailable.getInstance().send(CurrentStation.Instance.getStation());
                            }
                        }
                ).start();
            }
        }

        /**
         * Reports a deletion to the head unit with the station's third-party id and the mapped
         * content id.
         */
        @Override
        public void onContentDeleted(Station station, String contentId,long mappedContentId) {
            ALog.v(TAG, "in StationListener - onContentDeleted for contentId: " + contentId);
            long stationId=station.getUniqueThirdPartyId();
            ALog.i(TAG, "stationId-->"+stationId);

            // Nothing is sent when mappedContentId is 0, so content that never received a mapped
            // id is not reported as deleted.
            if(mappedContentId!=0) {
                ALog.i(TAG, "Mapped Content id is not 0. So proceed with NotifyContentDelete-->" + mappedContentId);
                NotifyContentDeleted.getInstance().send(stationId, mappedContentId);
            }
        }

    }

    /**
     * Single callback for when the service stops serving the head unit; onDestroy and
     * startAhaPhoneUI call it.
     */
    public interface ServiceListener {
        public void onServiceEnding();
    }

    /**
     * Static, so the listener outlives a replaced service object and is still reachable from the
     * static startAhaPhoneUI.
     */
    private static ServiceListener listener;

    /**
     * Log label for a BP_CONNECTION_STATE_* value; for example 2 gives LISTENING_FOR_CONNECTION
     * and 7 gives "unknown state 7".
     */
    public static String stateAsText(int state) {
        switch (state) {
            case BP_CONNECTION_STATE_BLUETOOTH_DOWN:
                return "BLUETOOTH_DOWN";
            case BP_CONNECTION_STATE_BLUETOOTH_UP:
                return "BLUETOOTH_UP";
            case BP_CONNECTION_STATE_LISTENING_FOR_CONNECTION:
                return "LISTENING_FOR_CONNECTION";
            case BP_CONNECTION_STATE_CONNECTION_DOWN:
                return "CONNECTION_DOWN";
            case BP_CONNECTION_STATE_CONNECTION_UP:
                return "CONNECTION_UP";
            default:
                return "unknown state " + state;
        }
    }

    /**
     * Returns false until onCreate has created mAhaSrvc; after that it reads the static flag under
     * that object's monitor.
     */
    public boolean getSALConnState() {
        ALog.i(TAG, "Get SAL Conn State : " + mSalConnection);
        if (mAhaSrvc != null) {
            synchronized (mAhaSrvc) {
                return mSalConnection;
            }
        }
        return false;
    }

    /**
     * Records the SAL link state and needs mAhaSrvc to exist, because it synchronises on it.
     * Turning the link off runs onDisconnect, and any exception from it is only logged. Turning it
     * on stores the remote connection info as the hardware type that getSalHwType returns.
     */
    public void setSALConnState(boolean val) {
        ALog.i(TAG, "Set SAL Conn State : " + val);

        synchronized (mAhaSrvc) {
            mSalConnection = val;
        }

        if (!val) {
            try {
                onDisconnect();
            } catch (Exception e) {
                ALog.i(TAG, "onDisconnect Fail :" + e.getMessage());
            }
        } else {
            //Assignment of HW TYPE here
            String info = CApptalk.getInstance(this).getRemoteConnectionInfo(null);
            // The hardware type is read from CApptalk only when the link comes up.
            setSalHwType(info);
            ALog.i(TAG, "Aha connected with HU over SAL. HW Type : " + info);
        }
        log("onDisconnect exit");
    }

    private void setSalHwType(String info) {
        mSalHwType = info;
    }

    public String getSalHwType() {
        return mSalHwType;
    }

    /**
     * Queues salConnected on the service handler thread. If that thread is blocked in accept(),
     * the runnable waits until accept returns or fails.
     */
    public void sendSALConnectedMsg() {

        Message msg = Message.obtain(mServiceHandler, new Runnable() {
            @Override
            public void run() {
                salConnected();
            }
        });
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Same queueing as sendSALConnectedMsg, here for salDisconnected, which starts Bluetooth
     * listening again.
     */
    public void sendSALDisconnectedMsg() {
        Message msg = Message.obtain(mServiceHandler, new Runnable() {
            @Override
            public void run() {
                salDisconnected();
            }
        });
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder made in onCreate, so clients that bind get this service object.
        return mBinder;
    }

    private IBinder mBinder;
    /**
     * Returns the running service once onCreate has stored it. Before that, it constructs a
     * BPService directly; that object has not been through onCreate and has no context, handlers
     * or executor.
     */
    public static BPService getInstance() {
        if(instance == null) {
            instance = new BPService();
        }
        return instance;
    }
    /**
     * Sets up what later calls depend on: the binder, the station id mapper, mServiceHandler on
     * its own HandlerThread (StartConnection posts BT_CONNECT to it), the query executor, and
     * mAhaSrvc, which the SAL controller receives and getSALConnState locks on.
     */
    @Override
    public void onCreate() {
        log("BPService.onCreate");
        mBinder = new LocalBinder<BPService>(this);
        application = (AhaApplication)getApplication();
        StationIdMapper.initialize();

        MediaVolumeHelper.initialize(this);

        instance = this;
        ALog.i(TAG, "Service Created");
        // Accept and the SAL runnables run on this dedicated thread, so a blocking accept() never
        // stalls the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        executorForMSILBinaryCommand = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

        mAhaSrvc = new SampleAhaSrvc(this);

        mSalConnController = SALConnectionController.getInstance();
        mSalConnController.init( mAhaSrvc, this.getApplicationContext());
        ALog.i(TAG, "SALConnController Init called");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // On Android O and later, once onStartCommand has built the notification, this lowers the
        // general notification channel to IMPORTANCE_NONE. The notify() that follows is
        // Object.notify on the channel object, which wakes one thread waiting on that object's
        // monitor, if there is one.
        Log.i(TAG, "Task Removed ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ( mBuilder != null && AppGlobals.Instance.getAhaApplication().getGeneralNotificationChannel()!= null) {
                AppGlobals.Instance.getAhaApplication().getGeneralNotificationChannel().setImportance(NotificationManager.IMPORTANCE_NONE);
                synchronized (AppGlobals.Instance.getAhaApplication().getGeneralNotificationChannel()) {
                    AppGlobals.Instance.getAhaApplication().getGeneralNotificationChannel().notify();
                }
            }
        }
    }

    /**
     * Tears down in dependency order. The service listener is told first and the listeners are
     * removed; then the SAL controller is closed, the progress timer stopped and the sockets
     * closed. Only then does the looper quit and the executor shut down, which lets already queued
     * query tasks finish but accepts no new ones.
     */
    @Override
    public void onDestroy() {
        log("onDestroy");
        if (listener != null) {
            listener.onServiceEnding();
        }
        bt_Connection = null;
        if(thePlayerListener!=null) {
            NewStationPlayerImpl.getInstance().removeListener(thePlayerListener);
        }
        if(theStationManagerListener!=null){
            StationManagerImpl.Instance.removeListener(theStationManagerListener);
        }
        if(SessionImpl.getInstance()!=null && SessionImpl.getInstance().getStationPlayer() != null){
            // Resets the content playback delay to 0, the same reset onDisconnect performs.
            SessionImpl.getInstance().getStationPlayer().setContentPlaybackDelay(0);
        }
        if (mSalConnController != null) {
            mSalConnController.close();
            mSalConnController = null;
        }
        stopPlaybackProgressNotifier();
        closeConnection();
        // Stops the ServiceStartArguments thread; any BT_CONNECT or SAL runnable still queued is
        // dropped without running.
        mServiceLooper.quit();
        executorForMSILBinaryCommand.shutdown();
        log("BP Service Destroyed");
        sdkInitialized = false;
    }

    /**
     * Legacy start callback; it only clears sdkInitialized, so the next ahaSDKInitialization does
     * the full setup.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        ALog.o(TAG, "BP Service onStart connected.");
        sdkInitialized = false;
    }

    /**
     * Saves the current media volume before raising it to the maximum, so doRestoreMediaVolume can
     * put it back.
     */
    private static void doMaximizeMediaVolume() {
        int currentVolume = MediaVolumeHelper.getCurrentMediaStreamVolume();
        MediaVolumeHelper.storeCurrentMediaStreamVolume(currentVolume);
        log("DEVICE_MEDIA_VOLUME : Storing current Media Volume level :  " + currentVolume);
        log("DEVICE_MEDIA_VOLUME : Setting the Volume to Max which will be restored on disconnection from HU. Current Level : "
                + MediaVolumeHelper.getLastStoredMediaStreamVolume());
        MediaVolumeHelper.setMediaStreamVolumetoMax();
        log("DEVICE_MEDIA_VOLUME : Media Volume maximized to level : " + MediaVolumeHelper.getCurrentMediaStreamVolume());
    }

    /**
     * Restores the saved volume only when MediaVolumeHelper reports it was maximised, then clears
     * that flag, so a second call does nothing.
     */
    private static void doRestoreMediaVolume() {
        if (MediaVolumeHelper.isVolumeMaximized()) {
            int lastStoredVolume = MediaVolumeHelper.getLastStoredMediaStreamVolume();
            log("onDisconnect - DEVICE_MEDIA_VOLUME : Media Volume resetting to previous level :  " + lastStoredVolume);
            MediaVolumeHelper.setMediaStreamVolume(lastStoredVolume);
            MediaVolumeHelper.setIsVolumeMaximized(false);
        }
    }

    /**
     * Runs on the looper of the thread that built the service. The only message it acts on is
     * BP_RECEIVED_INVALID from sendMsg.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The code arrives in arg1, not in what, because sendMsg sets arg1.
            if (msg.arg1 == BP_RECEIVED_INVALID)
            {
                /* If invalid data is received, 1 byte dummy data is sent back to the HU. */
                ALog.i(TAG,"Invalid Data received or Processing failed");
                writeToHTM(new byte[1]);
            }
        }
    }

    /**
     * arg1 value that sendMsg and MessageHandler use to flag a packet that failed validation.
     */
    private final static int BP_RECEIVED_INVALID = 1000;

    /* startReaderThread method is called from ServiceHandler thread */
    public void startReaderThread() {
        // Creates the worker pool and the two notifier threads once, because the fields stay set
        // across connections. The socket reader thread is started only for a Bluetooth link. Any
        // exception posts START_CONNECT to the main-thread handler and clears bConnectionStarted,
        // so that restart is not skipped.
        ALog.i(TAG, "startReaderThread Called");
        try {
            if (threadPool == null) {
                ALog.i(TAG, "startReaderThread Calling ThreadPool");
                threadPool = new ThreadPool(5);
            }
            if (notifierWorkerThread == null) {
                ALog.i(TAG, "startReaderThread Calling NotifierWorkerThread");
                notifierWorkerThread = new NotifierWorkerThread();
            }
            if (urlDataWorkerThread == null) {
                ALog.i(TAG, "startReaderThread Calling URLDataWorkerThread");
                urlDataWorkerThread = new URLDataWorkerThread();
            }
            // Over SAL there is no Bluetooth socket to read, so the reader thread is started only
            // while mSalConnection is false.
            if (!mSalConnection) {
                Thread dataReaderThread = new Thread(new DataReaderRunnable());
                dataReaderThread.start();
            }
        } catch (Exception e) {
            ALog.e(TAG, "Exception in startReaderThread--->", e);
            // Falls back to the main-thread handler, which starts listening again if Bluetooth is
            // on and closes the connection otherwise.
            Message msg = serviceMainThreadHandler.obtainMessage();
            msg.what = START_CONNECT;
            serviceMainThreadHandler.sendMessage(msg);
            bConnectionStarted = false;
        }
    }

    /**
     * Parse cursor used by both loadMsg methods and reset to 0 at the start of each parse; because
     * it is static, it is one variable shared by every caller.
     */
    private static int startIdx;

    /**
     * Parses one received frame. Responses are dropped, frames that fail Utility.validateCommand
     * get a one-byte reply through sendMsg, and command frames are queued. Bytes 0-1 are 0xB6
     * 0xB6, 2-3 the length, 4-5 the request id and 6-7 the opcode. The app service is marked
     * running first, which arms writeToHTM's failure check.
     */
    public void loadMsg(byte[] buff) {
        ALog.i(TAG, "Inside loadMsg called");
        AppGlobals.Instance.setAhaAppServiceRunning(true);

        BinaryDataLogger.Instance.log("received", buff, 0, buff.length);

        if (Utility.isResponse(buff)) {
            ALog.i(TAG, "Packet is a response");
            return;
        }

        if (!Utility.validateCommand(buff)) {
            ALog.o(TAG, ">>>" + Utility.hexString(buff));
            ALog.e(TAG, "Invalid Data received 1");
            // Answered asynchronously on MessageHandler's thread, which writes a single zero byte
            // back.
            sendMsg(BP_RECEIVED_INVALID);
            return;
        }

        startIdx = 0;

        if ((buff[startIdx] == (byte) 0xB6) && (buff[startIdx + 1] == (byte) 0xB6)) {
            startIdx += 2;

            //get packet length
            Short packcket_length = (Short) Utility.getIntVal(buff, startIdx, 2);
            log("Received packet length from buffer: " + packcket_length);
            log("Calculated packet length of the buffer: " + buff.length);
            log("Raw Packet: >>>>" + Utility.hexString(buff));

            startIdx += 2;
            if (buff[startIdx] >= (byte) 0x80) {
                WorkObject workObj;

                ALog.i(TAG, "Inside dataPackt[startIdx] >= (byte) 0x80");
                int req_Id = Utility.getId(buff, startIdx);
                startIdx += 2;
                short opCode = (Short) Utility.getIntVal(buff, startIdx, 2);
                startIdx += 2;

                // Binary data queries over SAL go to their own executor; every other opcode, and
                // these same queries over Bluetooth, go to the shared ThreadPool queue.
                if (opCode == QUERY_BINARY_DATA_COMMAND_CODE && mSalConnection) {
                    processBinaryCommandForMSIL(buff, req_Id, opCode);
                } else {
                    workObj = new WorkObject(buff, req_Id, opCode);
                    try {
                        ALog.i(TAG, "Inside try block addingToWorkQ");
                        ThreadPool.addToWorkQ(workObj);
                    } catch (InterruptedException e) {
                        // An interrupt while queuing drops the frame after logging.
                        ALog.e(TAG, "Exception loadMsg", e);
                    }
                }
            }
        }

    }

    /**
     * Static entry point for sending bytes to the head unit through the current instance's
     * write(); a null reply is ignored. A negative byte count while the app service is flagged
     * running is taken as a dead link: onDisconnect resets state and startAhaPhoneUI tells the UI
     * listeners. Any exception takes the same path.
     */
    public static void writeToHTM(byte[] resp){
        if(null ==resp)
            return;
        try{
            ALog.i(TAG, "writeToHTM Called--->" + resp);
            synchronized (semWriteObject)
            {
                ALog.i(TAG, "writeToHTM inside synchronised method");
                Thread curThread = Thread.currentThread();
                // The writing thread runs at maximum priority while it sends, and is put back to
                // normal priority after the send.
                curThread.setPriority(Thread.MAX_PRIORITY);

                int writtenBytes = -1,idx = 0,respLen = 0,maxIdx = 0;
                byte[] respfrag;

                if (null != resp){
                    ALog.i(TAG, "writeToHTM resp != null-->" + resp);
                    respLen = resp.length;
                    ALog.i(TAG, "resp length-->" + respLen);
                }

                /* Responses longer than 0x7C00 bytes are split into fragments that are sent separately. */
                if (respLen > 0x7C00){
                    // For example, a 70000-byte reply goes out as fragments of 31744, 31744 and
                    // 6512 bytes; maxIdx is the smaller of the bytes that remain and 0x7C00.
                    ALog.i(TAG, "writeToHTM respLen > 31744 : "+ respLen);
                    for(idx = 0; idx < respLen; idx += 0x7C00){
                        ALog.i(TAG, "idx is < respLen:::::::::::idx["+ idx +"]");
                        maxIdx = Math.min((respLen - idx), 0x7C00);
                        ALog.i(TAG, "maxIdx::::::::["+ maxIdx +"]");
                        respfrag = new byte[maxIdx];
                        System.arraycopy(resp, idx, respfrag, 0, maxIdx);
                        ALog.i(TAG, "Before calling writtenBytes sendToChannel");

                        writtenBytes = getInstance().sendToChannel(respfrag);
                    }
                    curThread.setPriority(Thread.NORM_PRIORITY);
                }else{
                    ALog.i(TAG, "writeToHTM in SAL : respLen ----->" + respLen);

                    writtenBytes = getInstance().sendToChannel(resp);
                    curThread.setPriority(Thread.NORM_PRIORITY);
                }
                ALog.i(TAG,"writtenbytes value======>"+writtenBytes);
                ALog.i(TAG,"AppGlobals.Instance.isAhaAppServiceRunning() ::"+AppGlobals.Instance.isAhaAppServiceRunning());
                // The isAhaAppServiceRunning guard matters because onDisconnect clears that flag.
                // After the first failure, later failed writes do not disconnect again until
                // loadMsg or the reader loop sets the flag once more.
                if((writtenBytes < 0) && AppGlobals.Instance.isAhaAppServiceRunning()){//BP service dead condition
                    ALog.e(TAG, "Bluetooth Write Failure - disconnecting BT connection and resetting");
                    getInstance().onDisconnect();
                    ALog.e(TAG,"Before statring startAhaPhoneUI ");
                    startAhaPhoneUI();
                }
            }
        }
        catch(Exception e)
        {
            ALog.e(TAG,"Exception occured in writeToHTM method--->",e);
            getInstance().onDisconnect();
            ALog.e(TAG,"Before statring startAhaPhoneUI ");
            startAhaPhoneUI();
        }
    }

    /**
     * Delivers code to MessageHandler as arg1. An exception while obtaining or sending the message
     * is logged, and the code is lost.
     */
    public void sendMsg(int code){
        try {
            ALog.i(TAG,"sendMsg called");
            Message msg = Message.obtain();
            msg.arg1 = code;
            msg.setTarget(mHandler);
            msg.sendToTarget();
        }catch (Exception e){
            ALog.e(TAG,"sendMsg exception occured--->",e);
        }
    }

    /**
     * Hands a SAL binary data query to executorForMSILBinaryCommand. Once onDestroy has shut the
     * executor down, execute throws, and the stack trace is printed instead.
     */
    private void processBinaryCommandForMSIL(byte[] buffer, int requestId, short op_code){

        ALog.i(TAG, "processBinaryCommandForMSIL called");
        try {
            WorkerThreadForMSILBinaryDataCommand workerThreadForLocalBinaryCommand = new WorkerThreadForMSILBinaryDataCommand(buffer, requestId, op_code);
            executorForMSILBinaryCommand.execute(workerThreadForLocalBinaryCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runnable that carries one query frame with its request id and opcode. Its run executes
     * QueryBinaryDataCommandForMSIL at minimum thread priority, so these queries yield to other
     * work.
     */
    class WorkerThreadForMSILBinaryDataCommand implements Runnable{

        public WorkerThreadForMSILBinaryDataCommand(byte[] buf, int reqID, short op_code){
            ALog.i(TAG, "WorkerThreadForMSILBinaryDataCommand called for URL:::");
            this.buffer = buf;
            this.requestID = reqID;
            this.opCode = op_code;
        }

        @Override
        public void run(){
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            ALog.i("RemoteCommandFactory", "getByOpcode opC  " + opCode);
            ALog.i("RemoteCommandFactory", "getByOpcode command = " + "QueryBinaryDataCommandForMSIL");
            QueryBinaryDataCommandForMSIL.getInstance().execute(buffer, requestID);

            ALog.i(TAG,"WorkerThreadForMSILBinaryDataCommand process finished");
        }
        byte[] buffer;
        int requestID;
        short opCode;
    }

    /**
     * Registers the player and station manager listeners once per connection: listenersPending is cleared here
     * and set again by onDisconnect. instance must be set, because the listeners are inner classes
     * of it. Without a connected session the listeners are still added, with null checks on the
     * targets.
     */
    public static void addPlayerAndStationManagerListener() {
        ALog.i(TAG,"initializeStationAndContent Called");
        if (SessionImpl.getInstance() != null &&
                SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
            if(listenersPending) {
                ALog.i(TAG,"Add Player and StationManagerListener");
                (NewStationPlayerImpl.getInstance()).addListener(thePlayerListener = instance.new playerListener());
                (StationManagerImpl.Instance).addListener(theStationManagerListener = instance.new stationManagerListener());
                // Cleared even when a target was null in the offline branch, so the listeners are
                // not tried again until onDisconnect sets the flag.
                listenersPending = false;
            }
        } else {
            if(listenersPending) {
                /*Cloud player state is invalid. Proceed with local content*/
                ALog.i(TAG,"Add Player and StationManager Listener for Offline contents");
                if(NewStationPlayerImpl.getInstance()!=null)
                    (NewStationPlayerImpl.getInstance()).addListener(thePlayerListener = instance.new playerListener());
                if(StationManagerImpl.Instance!=null)
                    (StationManagerImpl.Instance).addListener(theStationManagerListener = instance.new stationManagerListener());
                listenersPending = false;
                ALog.i(TAG,"Add Player and StationManager Listener for Offline contents : Done ");
            }
        }
    }

    /**
     * Registers this service as an Observer, so the observable's notifications arrive in update();
     * null is ignored.
     */
    public void addSessionObserver(BPSessionState objRef) {
        if (objRef != null)
            objRef.addObserver(this);
    }

    /**
     * Returns null when no SessionImpl exists, and otherwise the session's last known location.
     */
    public static PlatformGeoLocation getCurrentGeoLocation(){
        if(SessionImpl.getInstance() == null)
            return null;
        return SessionImpl.getInstance().getLastKnownLocation();
    }

    /**
     * Same registration as addSessionObserver, here for the location observable; null is ignored.
     */
    public void addGeoObserver(BPGeo objRef) {
        if (objRef != null)
            objRef.addObserver(this);
    }

    /**
     * Turns an observable's notification into a NotifierWorkObject on the shared NotifierWorkQ.
     * arg must be a non-null Integer holding one of the eight notification codes tested below; any
     * other value is ignored. An interrupt while queuing drops that notification after logging.
     */
    @Override
    public void update(Observable obs, Object arg) {
        ALog.i(TAG, "update Called");

        NotifierWorkObject workObj;
        Integer runToChoose;

        // A non-Integer argument throws ClassCastException here, before any branch runs.
        runToChoose = (Integer) arg;
        log("Updating with notification type: " + runToChoose);
        if (runToChoose.intValue() == NOTIFY_NEW_CONTENT_AVAILABLE_COMMAND_CODE) {
            log("update: NOTIFY_NEW_CONTENT_AVAILABLE");
            workObj = new NotifierWorkObject(NOTIFY_NEW_CONTENT_AVAILABLE_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIFY_CONTENT_DELETED_COMMAND_CODE) {
            log("update: NOTIFY_CONTENT_DELETED");
            workObj = new NotifierWorkObject(NOTIFY_CONTENT_DELETED_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIFY_3RD_PARTY_CONNECTIVITY_STATE_CHANGE_COMMAND_CODE) {
            log("update: NOTIFY_3RD_PARTY_CONNECTIVITY_STATE_CHANGE");
            workObj = new NotifierWorkObject(NOTIFY_3RD_PARTY_CONNECTIVITY_STATE_CHANGE_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIFY_PLAYBACK_NEW_STATION_COMMAND_CODE) {
            log("update: NOTIFY_PLAYBACK_NEW_STATION");
            workObj = new NotifierWorkObject(NOTIFY_PLAYBACK_NEW_STATION_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIFY_PLAYBACK_NEW_CONTENT_COMMAND_CODE) {
            log("update: NOTIFY_PLAYBACK_NEW_CONTENT");
            workObj = new NotifierWorkObject(NOTIFY_PLAYBACK_NEW_CONTENT_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIFY_SUBSCRIBED_STATION_LIST_CHANGE_COMMAND_CODE) {
            log("update: NOTIFY_SUBSCRIBED_STATION_LIST_CHANGE");
            workObj = new NotifierWorkObject(NOTIFY_SUBSCRIBED_STATION_LIST_CHANGE_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIF_LOCATION_CHANGED) {
            log("update: NOTIF_LOCATION_CHANGED");
            workObj = new NotifierWorkObject(NOTIF_LOCATION_CHANGED);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        } else if (runToChoose.intValue() == NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE) {
            log("update: NOTIFY_CLIENT_STATUS_UPDATE");
            workObj = new NotifierWorkObject(NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE);
            try {
                NotifierWorkQ.getInstance().addToWorkQ(workObj);
            } catch (InterruptedException e) {
                ALog.e(TAG, "Exception while updating Notification Type : " + e);
            }
        }
    }

    /**
     * Debug logging, controlled by DEBUG.
     */
    private static void log(String str) {
        if (DEBUG) {
            ALog.d(TAG, str);
        }
    }


    /**
     * Passes the value straight to the SDK utility.
     */
    public static void setShoutType(int shoutType){
        Util.setShoutType(shoutType);
    }

    /**
     * Restarts the periodic progress notification, stopping any existing timer first so that only
     * one runs. With an interval of 5, the task fires at once and then every 5000 ms, but it sends
     * NotifyPlaybackProgress only while the player is PLAYING. An interval of 0 or less starts
     * nothing.
     */
    public void startPlaybackProgressNotifier(){
        stopPlaybackProgressNotifier();
        if ((sPlaybackProgressNotificationInterval > 0)) {
            sPlaybackProgressNotificationTimer = new Timer();
            // java.util.Timer runs the task on its own background thread, not on the caller's.
            sPlaybackProgressNotificationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PlaybackState curPlaybackState = NewStationPlayerImpl.getInstance().getPlaybackState();
                    if(curPlaybackState == PlaybackState.PLAYBACK_STATE_PLAYING){
                        NotifyPlaybackProgress.getInstance().send(CurrentContent.Instance.getContent() , curPlaybackState);
                        log("Calling NotifyPlaybackProgress to send playback progress.");
                    }
                    else{
                        log("startPlaybackProgressNotifier Do not sent notification as playback state is not PLAYING.");
                    }

                }
            }, 0, sPlaybackProgressNotificationInterval * 1000);
        } else {
            log("Notification Interval received in StartPeerSessionRequest is Zero. So NotifyPlaybackProgress should not be sent.");
        }
    }

    /**
     * cancel stops future runs and purge removes cancelled tasks from the queue. Setting the field
     * to null lets the next start create a fresh Timer, since a cancelled Timer cannot be
     * scheduled again.
     */
    private void stopPlaybackProgressNotifier(){
        if(sPlaybackProgressNotificationTimer!=null) {
            sPlaybackProgressNotificationTimer.cancel();
            sPlaybackProgressNotificationTimer.purge();
            sPlaybackProgressNotificationTimer = null;
        }
        log("Call to STOP PlaybackProgressNotify Timer.");
    }

    /**
     * On any station manager change, refreshes the station id mapping before framing the
     * subscribed station list notification, so the list sent uses current ids.
     */
    private class stationManagerListener implements StationManager.StationManagerListener {
        @Override
        public void onStationManagerChange(StationManager stationManager, AhaError aha_error) {
            log("onStationManagerChange");
            IStationIdMapper stationIdMapper = StationIdMapper.getInstance();
            stationIdMapper.refresh();
            log("in StationManagerListener -- sending notifciation of new station list");
            NotifySubscribedSationListChange.getInstance().frameResponse();
        }
    }

    /**
     * Maps player state changes to the progress timer and to NotifyPlaybackNewContent. PLAYING may
     * start the timer, while PAUSED, STOPPED and BUFFERING stop it. Every state except the paused
     * auto-resume case is then sent to the head unit.
     */
    private class playerListener implements StationPlayer.StationPlayerListener {
        @Override
        public void onPlaybackStateChange(StationPlayer stationPlayer, Content content,
                                          PlaybackState playbackState, PlaybackStateChangeReason playbackStateChangeReason) {
            log("onPlaybackStateChange " + playbackState.toString());

            if (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING) {

                // The timer needs a head unit at protocol 11400 or above and content that shows a
                // progress bar. content is dereferenced here, so a PLAYING event needs non-null
                // content.
                if ((lastKnownProtVersion >= 11400) && !content.getHideProgressBar()) {
                    startPlaybackProgressNotifier();
                }
                else{
                    log("PlaybackProgressNotify timer not started.");
                }

            } else if(playbackState == PlaybackState.PLAYBACK_STATE_PAUSED){
                stopPlaybackProgressNotifier();
            } else if(playbackState == PlaybackState.PLAYBACK_STATE_STOPPED){
                stopPlaybackProgressNotifier();
            } else if(playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING){
                stopPlaybackProgressNotifier();

                log("playerListener autoResuming in Progress: " + autoResumingInProgress);
                // While auto-resume is running and pause on connect is set, the buffering station
                // is paused and the head unit is not told about this buffering state.
                if (autoResumingInProgress) {
                    log("playerListener pause on connect " + globalPauseOnConnect);
                    if (globalPauseOnConnect) {
                        autoResumingInProgress = false;
                        // HU connected but pause on connect is set, so
                        // cancel the playback
                        log("playerListener autoresume calling pause");
                        stationPlayer.requestPlayerPauseAction(null);
                        return;
                    }
                }
                // The station id is saved as last played for every station class except LBS, and
                // only when the application reference exists.
                if((stationPlayer.getStation()!=null) && (stationPlayer.getStation().getStationClass()!= StationClass.LBS)
                        && (application!=null)){
                    application.saveLastPlayedStationId(stationPlayer.getStation().getStationId());
                }
                log("playerListener onPlaybackStateChange buffering");
            }

            ALog.i(TAG, "Sending PlaybackNewContent with state-->" + "currentContent[" + content + "]::playbackState[" + playbackState + "]");

            // Any other state also reaches the head unit here, together with the content the
            // player passed in.
            NotifyPlaybackNewContent.getInstance().send(content,playbackState);
        }
    }

    /**
     * Link write used by sendToChannel. When the other service checked first is running, the bytes
     * go to it and size is reported as written. Otherwise they are written to the socket output
     * stream and flushed; a null stream or an IOException returns -1, which writeToHTM treats as a
     * dead link.
     */
    @Override
    public int write(byte[] buffer, int size) {
        ALog.i(TAG, "Write called");
        if (AirbiquityService.isAirBiquityServiceRunning()) {
            ALog.i("Inside", "Write Method For ABQ Service----->" + size);
            AirbiquityService.sendMessageTOADKServer(buffer, 0);
            ALog.i("Inside", "Write finished. Message sent to ABQ");
            return size;
        }
        if (getOutputStream() != null) {
            try {
                ALog.i("Inside", "Srite Method----->" + size);
                ALog.i(TAG, " Write (" + size + " bytes) >>>" + Utility.hexString(buffer));
                // Logs at most the first 10 bytes one by one, and fewer when size is smaller.
                for (int count = 0; ((count < 10) && count < size); count++) {
                    ALog.i(TAG, "Byte " + count + ":" + buffer[count]);
                }

                getOutputStream().write(buffer, 0, size);
                ALog.i(TAG, "Write () Finished");
                BinaryDataLogger.Instance.log("sent", buffer, 0, size);
                getOutputStream().flush();
                return size;
            } catch (IOException e) {
                ALog.e(TAG, "write", e);
            }
        } else {
            ALog.i(TAG, "BTLINK write() BPService.sBpConnectionState != BPService.BP_CONNECTION_STATE_CONNECTION_UP");
        }
        return -1;
    }

    /**
     * Reads into buff starting at offset 0, with the same result rules as the three-argument read.
     */
    @Override
    public int read(byte[] buff, int length) {
        ALog.i(TAG, "read called");
        return read(buff, 0, length);
    }

    /**
     * Returns the count from one read of the socket input stream, which may be less than length.
     * Returns -1 when there is no stream or the read throws, so callers see a closed link the same
     * way as end of stream.
     */
    @Override
    public int read(byte[] buff, int offset, int length) {
        ALog.i(TAG, "read called");
        int bytesRead = -1;
        if (getInputStream() != null) {
            try {
                ALog.i(TAG, "Inside Read method null != this.mInputStream ========================>"+getInputStream());
                long startTime = System.currentTimeMillis();
                ALog.i(TAG, "BTLINK Before Read buff.length = " + buff.length + ", offset = " + offset + ", size = " + length);
                bytesRead = getInputStream().read(buff, offset, length);
                ALog.i(TAG, "BTLINK read (" + bytesRead + " bytes), elapsed time = " + (System.currentTimeMillis() - startTime) + " >>>" + Utility.hexString(buff));
            } catch (Exception e) {
                ALog.e(TAG, "Exception in bytesRead = " + bytesRead, e);
            }
        }
        return bytesRead;
    }

    /**
     * Writes the whole buffer through write() and returns its result, -1 on failure.
     */
    public int sendToChannel(byte[] buffer) {
        ALog.v(TAG, "calling link.write()");
        return write(buffer, buffer.length);
    }

    // Message Handler used to accept the Bluetooth connection.
    private final class ServiceHandler extends Handler{
        private final Object thSemaphore = new Object();

        public ServiceHandler(Looper looper){
            super(looper);
            ALog.i(TAG,"ServiceHandler Constructor invoked");
        }

        /**
         * Handles BT_CONNECT. Unless SAL is up, it blocks in accept() on the listening socket,
         * then takes the accepted socket's streams, starts the reader thread and closes the
         * listening socket, so one listen serves one head unit. A failed accept, a failed stream
         * lookup or a null socket each call RestartConnection to listen again.
         */
        @Override
        public void handleMessage(Message msg){
            synchronized(thSemaphore)
            {
                if(msg.what == BT_CONNECT)
                {
                    // Skipped while SAL is up, so a BT_CONNECT that was queued before the SAL link
                    // came up does not block in accept.
                    if(!getSALConnState()) {
                        try
                        {
                            if(mServerSocket!=null)
                            {
                                ALog.i(TAG,"Before mServerSocket the connection--->"+mServerSocket);
                                // accept() blocks this handler thread until a device connects or
                                // the socket is closed. When closeConnection closes mServerSocket,
                                // accept throws, and control reaches RestartConnection.
                                mBluetoothSocket = mServerSocket.accept();
                                ALog.i(TAG,"After Accept mServerSocket connection---->"+mBluetoothSocket);
                            }
                            else
                            {
                                ALog.i(TAG, "mServerSocket is null so not able to accept");
                            }
                        }
                        catch (Exception e)
                        {
                            ALog.e(TAG, "Exception in accept thread--->", e);
                            RestartConnection();

                        }
                    }

                    if (null != mBluetoothSocket) {
                        ALog.i(TAG, "handleMessage Connection Accepted Successfully");
                        try {
                            ALog.i(TAG, "Getting input and output stream");
                            setInputStream(mBluetoothSocket.getInputStream());
                            // The streams are stored before the reader thread starts, because
                            // read() returns -1 on a null stream and the first read would end the
                            // reader.
                            setOutputStream(mBluetoothSocket.getOutputStream());
                        } catch (IOException e) {
                            RestartConnection();
                            ALog.e(TAG,"handleMessage socket != null Exception--->",e);
                        }

                        try {
                            ALog.i(TAG, "handleMessage Calling Reader Thread");
                            startReaderThread(); //this is DataReaderThread
                            // Closed after the reader thread starts. Only the server socket is
                            // closed, so the accepted socket stays open.
                            mServerSocket.close();
                            mServerSocket = null;
                            ALog.i(TAG,"After Closed server socket");

                        } catch (IOException ex) {
                            RestartConnection();
                            ALog.e(TAG,"handleMessage Exception----->",ex);
                        }

                    }
                    else {

                        ALog.i(TAG, "handleMessage Socket is null. Restart the connection");
                        RestartConnection();
                        ALog.i(TAG, "handleMessage Exiting Accept thread---->");

                    }

                }
            }
        }
    }

    /**
     * Starts listening afresh when SAL is down and Bluetooth is on, clearing bConnectionStarted
     * first so StartConnection does not skip. Otherwise, and on any exception, it closes the
     * connection.
     */
    public void RestartConnection() {
        try {
            ALog.i(TAG,"RestartConnection Called");
            if(!getSALConnState() && BluetoothUtils.isBluetoothEnabled()) {
                ALog.i(TAG, "RestartConnection - Bluetoot is enabled, so starting the connection.");
                bConnectionStarted = false;
                StartConnection();
            } else {
                ALog.i(TAG, "RestartConnection - Bluetooth is Disabled.");
                closeConnection();
            }
        }
        catch (Exception e){
            ALog.e(TAG,"RestartConnection - Exception occured RestartConnection--->", e);
            closeConnection();
        }
    }

    /**
     * Opens an RFCOMM server socket under the fixed service name and UUID and hands it to
     * ServiceHandler. Under serviceSemaphore it does nothing while SAL is up or bConnectionStarted
     * is set. When no socket is obtained, it schedules RestartConnection on the main thread after
     * 2000 ms, which repeats while listening keeps failing and Bluetooth stays on.
     */
    public void StartConnection() {
        try
        {
            ALog.i(TAG, "startConnection() called");
            synchronized (serviceSemaphore) {
                ALog.i(TAG,"bConnectionStarted status--->"+bConnectionStarted);
                if((!getSALConnState()) && (!bConnectionStarted)) {
                    ALog.i(TAG, "Close All other I/O connection if anything is pending");
                    // Drops pending handler messages and closes old streams and sockets, so a
                    // leftover server socket or accept is not left open beside the new one.
                    closeConnection();
                    BluetoothServerSocket tmp = null;
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    try {
                        ALog.i(TAG, "Started listening for Connection");
                        tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(serviceName,
                                serviceUUID);
                        // A successful listen clears the stored registration-failed flag. A
                        // failure sets it, and the null socket then triggers the delayed retry
                        // below.
                        ALog.i(TAG,"Saving Headunit Registration in Shared preference");
                        UserSettings.saveIsHeadUnitUUIDRegFailed(false);

                    } catch (Exception e) {
                        ALog.e(TAG, "listenUsingRfcommWithServiceRecord failed with error:"+e.getMessage());
                        e.printStackTrace();
                        ALog.e(TAG,"listenUsingRfcommWithServiceRecord got failed ");
                        UserSettings.saveIsHeadUnitUUIDRegFailed(true);
                    }

                    mServerSocket = tmp;
                    if (mServerSocket != null) {
                        ALog.i(TAG, "mServerSocket != null start send message to mServiceHandler");
                        // Set before posting, so a second StartConnection in the meantime is
                        // skipped.
                        bConnectionStarted = true;
                        Message msg = mServiceHandler.obtainMessage();
                        msg.what = BT_CONNECT;
                        mServiceHandler.sendMessage(msg);
                        ALog.i(TAG, "After send the message to handler");
                    } else {
                        ALog.i(TAG, "startConnection() mServerSocket == null restarting the connection");

                        // The retry runs later on the main thread, after this call has released
                        // serviceSemaphore.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ALog.i("ahaDebug", "RestartConnection() after 2 sec");
                                RestartConnection();
                            }
                        }, 2000);
                    }
                }
                else
                {
                    ALog.i(TAG,"Connection Already Accepted or waiting to accept--->bConnectionStarted [ "+bConnectionStarted+" ]mServerSocket [ "+mServerSocket+" ]mBluetoothSocket ["+mBluetoothSocket+"]");
                }
            }
        }
        catch (Exception e)
        {
            ALog.e(TAG, "Exception in Start Connection-->", e);
            RestartConnection();
        }
    }

    /**
     * Main-thread handler for START_CONNECT, which is posted when startReaderThread fails. It
     * starts listening again if Bluetooth is on and closes the connection otherwise; once the
     * service has been garbage-collected, it does nothing.
     */
    static class MainThreadHandler extends Handler {
        private final WeakReference<BPService> mService;
        MainThreadHandler(BPService service) {
            mService = new WeakReference<BPService>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == START_CONNECT)
            {
                BPService service = mService.get();
                if(null != service)
                {
                    if (BluetoothUtils.isBluetoothEnabled()) {
                        ALog.i(TAG,"MainThreadHandler BT enabled Start Connection");
                        // Cleared so StartConnection does not treat the failed start as still
                        // running.
                        bConnectionStarted = false;
                        service.StartConnection();
                    } else {
                        ALog.i(TAG, "BT not enabled or connected");
                        service.closeConnection();
                    }
                }
            }
        }
    }

    /**
     * Tells the app the head unit is gone. It stops the progress timer and sets its interval to 0,
     * so playback events cannot restart the timer. It then calls onHeadUnitDisconnected on each
     * registered head-unit listener, then onServiceEnding. If the list changes during the loop,
     * ConcurrentModificationException ends it, skipping the remaining listeners and
     * onServiceEnding.
     */
    static void startAhaPhoneUI(){
        try {

            log("BPService.startAhaPhoneUI");
            if (sPlaybackProgressNotificationTimer != null) {
                sPlaybackProgressNotificationInterval = 0;
                sPlaybackProgressNotificationTimer.cancel();
                sPlaybackProgressNotificationTimer = null;
            }

            // Inside this loop, listener names the loop variable; after the loop, listener is the
            // static ServiceListener again.
            for (AhaApplication.HeadUnitListener listener : application.appHuListeners) {
                ALog.i(TAG,"calling onHeadUnitDisconnected");
                listener.onHeadUnitDisconnected();
            }

            if (listener != null) {
                listener.onServiceEnding();
            }
        }catch(ConcurrentModificationException e){
            ALog.e(TAG,"startAhaPhoneUI::ConcurrentModificationException occured-->"+e);

        }
    }

    /**
     * Reader loop for the Bluetooth link. It frames one packet at a time from the input stream and
     * passes it to its own loadMsg. Framing scans for the two 0xB6 start bytes, reads a two-byte
     * length that counts the whole packet, and then reads the rest. A BlueToothFailureException
     * ends the loop after the connection is closed and onDisconnect has run.
     */
    public class DataReaderRunnable implements Runnable {

        /**
         * Smallest accepted packet length; readPacket3_6 also reads up to this many header bytes
         * in its first read.
         */
        private static final int AHA_CONNECT_HEADER_LENGTH = 10;
        /**
         * Packet lengths must be below this value, 65536.
         */
        private static final int AHA_CONNECT_MAX_PACKET_LENGTH = 0x10000;
        private static final int AHA_CONNECT_LENGTH_START_INDEX = 2;
        /**
         * Milliseconds that readRemainder keeps reading missing bytes. The deadline is checked
         * only between reads, so one blocking read can take longer.
         */
        private static final int READ_TIMEOUT = 1000;
        /**
         * Reused buffers owned by this runnable, so each reader thread has its own.
         */
        private final byte[] mHeader = new byte[AHA_CONNECT_HEADER_LENGTH];
        private final byte[] mTwoByteBuffer = new byte[2];
        final boolean is3_8 = true;


        /**
         * Same parsing as the service's loadMsg, except that it does not mark the app service as
         * running and it calls Utility.extractChar at body offset 8.
         */
        public void loadMsg(byte[] buff) {
            ALog.i(TAG, "Inside loadMsg called");
            // readPacket gives null for a frame it could not read whole; it is answered as invalid.
            if (buff != null) {
                BinaryDataLogger.Instance.log("received", buff, 0, buff.length);
            }

            if (Utility.isResponse(buff)) {
                ALog.i(TAG, "Packet is a response");
                return;
            }

            if (!Utility.validateCommand(buff)) {
                ALog.o(TAG, ">>>" + Utility.hexString(buff));
                ALog.e(TAG, "Invalid Data received 1");
                sendMsg(BP_RECEIVED_INVALID);
                return;
            }

            startIdx = 0;

            if ((buff[startIdx] == (byte) 0xB6)
                    && (buff[startIdx + 1] == (byte) 0xB6)) {
                startIdx += 2;

                //get packet length
                Short packcket_length = (Short) Utility.getIntVal(buff,
                        startIdx, 2);
                log("Received packet length from buffer: " + packcket_length);
                log("Calculated packet length of the buffer: " + buff.length);
                log("Raw Packet: >>>>" + Utility.hexString(buff));

                startIdx += 2;
                if (buff[startIdx] >= (byte) 0x80) {
                    WorkObject workObj;

                    ALog.i(TAG, "Inside dataPackt[startIdx] >= (byte) 0x80");
                    int req_Id = Utility.getId(buff, startIdx);
                    startIdx += 2;
                    short opCode = (Short) Utility.getIntVal(buff, startIdx, 2);
                    startIdx += 2;
                    // Called on the first body byte at offset 8; its result is not used here.
                    Utility.extractChar(buff, startIdx);

                    if (opCode == QUERY_BINARY_DATA_COMMAND_CODE && mSalConnection) {
                        processBinaryCommandForMSIL(buff, req_Id, opCode);
                    } else {
                        workObj = new WorkObject(buff, req_Id, opCode);
                        try {
                            ALog.i(TAG, "Inside try block addingToWorkQ");
                            ThreadPool.addToWorkQ(workObj);
                        } catch (InterruptedException e) {
                            ALog.e(TAG, "Exception loadMsg", e);
                        }
                    }
                }
            }
        }

        /**
         * Reads into buff from offset until totalBytesToRead more bytes have arrived or
         * READ_TIMEOUT ms have passed, and returns whether the count was met. For example, if 12
         * bytes are wanted and reads return 5 and then 7, it returns true. A negative read throws
         * BlueToothFailureException at once.
         */
        boolean readRemainder(byte[] buff, int offset, int totalBytesToRead) throws BlueToothFailureException
        {
            log("ReadPacketRunnable.readRemainder buff.length = " + buff.length + ", offset = " + offset + ", size = " + totalBytesToRead);
            int totalBytesRead = 0;
            int bytesRead;
            long timeoutTime = System.currentTimeMillis() + READ_TIMEOUT;
            while ((totalBytesRead < totalBytesToRead) && (System.currentTimeMillis() < timeoutTime))
            {
                ALog.i(TAG, "readRemainder totalBytesRead < totalBytesToRead && System.currentTimeMillis() < timeoutTime");
                bytesRead = read(buff, offset, totalBytesToRead - totalBytesRead);
                ALog.i(TAG, "bytesRead--->" + bytesRead);
                if (bytesRead < 0)
                {
                    throw new BlueToothFailureException("bytes read");
                }
                totalBytesRead += bytesRead;
                offset += bytesRead;
            }
            ALog.i(TAG, "totalBytesToRead=====>" + totalBytesToRead);
            // A count of 0 returns true without reading anything.
            return (totalBytesRead == totalBytesToRead);
        }

        /**
         * Older framing: one read of up to 10 header bytes, which must return more than 4. With
         * valid start bytes and a length from 10 to 65535, the header is copied and the remaining
         * packetLen - 10 bytes are read; a 30-byte packet, for example, needs 20 more. Missing
         * start bytes or a bad length return null without throwing.
         */
        byte[] readPacket3_6() throws BlueToothFailureException
        {
            log("ReadPacketRunnable.readPacket enter");
            ALog.i(TAG,"readPacket3_6");

            byte[] buff = null;
            log("ReadPacketRunnable.run calling readFromChannel");
            ALog.i(TAG,"bytesRead Called");
            int bytesRead = read(mHeader, mHeader.length);
            ALog.i(TAG,"bytesRead====>"+bytesRead);

            if (bytesRead < 0)
            {
                throw new BlueToothFailureException("byted read");
            }

            // Four or fewer header bytes is treated as a broken link, not as a short read to
            // retry.
            if (bytesRead <= 4)
            {
                ALog.e(TAG, "ReadPacketRunnable.run bytesRead = " + bytesRead + ", disconnecting BT connection and resetting");
                throw new BlueToothFailureException("bytes read");
            }
            else
            {
                if (((byte)0xB6) != mHeader[0] || ((byte)0xB6) != mHeader[1])
                {
                    ALog.e(TAG, "ReadPacketRunnable.run missing SOD");
                }
                else
                {
                    int packetLen = (Integer) Utility.getUnSignedIntVal(mHeader, AHA_CONNECT_LENGTH_START_INDEX, 2);
                    if ((AHA_CONNECT_HEADER_LENGTH <= packetLen) && (packetLen < AHA_CONNECT_MAX_PACKET_LENGTH))
                    {
                        int remainderBytes;
                        buff = new byte[packetLen];
                        System.arraycopy(mHeader, 0, buff, 0, bytesRead);
                        remainderBytes = packetLen - AHA_CONNECT_HEADER_LENGTH;
                        // get the rest of the message
                        if (packetLen > bytesRead) {
                            log("ReadPacketRunnable.run calling readFromChannel");
                            bytesRead = read(buff, AHA_CONNECT_HEADER_LENGTH, remainderBytes);
                            ALog.i(TAG, "bytesRead====>" + bytesRead);

                            if (bytesRead != remainderBytes) {
                                // not all bytes in this message, read the rest
                                log("reading remainder; failed to read full body; expected " + remainderBytes + ", only read " + bytesRead);
                                if (!readRemainder(buff, bytesRead + AHA_CONNECT_HEADER_LENGTH, remainderBytes - bytesRead)) {
                                    ALog.e(TAG, "ReadPacketRunnable.run failed to read full body; expected " + remainderBytes + ", only read " + bytesRead);
                                    buff = null;
                                }
                            }
                        }
                    } else {
                        ALog.e(TAG, "ReadPacketRunnable.run Got bad packetlen: " + packetLen);
                    }
                }
            }
            log("ReadPacketRunnable.readPacket leave");
            return buff;
        }

        /**
         * Consumes bytes until two 0xB6 start bytes in a row have been read. It either returns
         * true or throws BlueToothFailureException when a read returns -1, because each loop exits
         * only when the marker is found.
         */
        boolean readUntilSod() throws BlueToothFailureException {
            ALog.i(TAG,"readUntilSod ");
            ALog.i(TAG,"Before Calling bytesRead====>");

            int bytesRead = read(mTwoByteBuffer, mTwoByteBuffer.length);
            ALog.i(TAG,"bytesRead====>"+bytesRead);

            if (bytesRead < 0) {
                ALog.e(TAG, "ReadPacketRunnable.readUntilSod A bytesRead = " + bytesRead + ", disconnecting BT connection and resetting");
                throw new BlueToothFailureException("read byte");
            }

            boolean retVal = true;
            if ((2 == bytesRead) && ((byte) 0xB6 == mTwoByteBuffer[0]) && ((byte) 0xB6 == mTwoByteBuffer[1])) {
                retVal = true;
            } else if ((1 == bytesRead) && ((byte) 0xB6 == mTwoByteBuffer[0])) {
                // The first start byte is already read; wait for the second one
                ALog.i(TAG,"One Byte Read and header is valid");
                // temp_idx reaches 1 at the next 0xB6 byte; any bytes that are not 0xB6 before it
                // are skipped.
                byte[] temp = new byte[1];
                boolean foundL = false;
                int temp_idx = 0;
                while (!foundL) {
                    ALog.i(TAG,"Inside while loop");
                    int temp_bytesRead = read(temp, 1);
                    if (temp_bytesRead < 0)
                    {
                        ALog.e(TAG, "ReadPacketRunnable.readUntilSod B bytesRead = " + temp_bytesRead + ", disconnecting BT connection and resetting");
                        throw new BlueToothFailureException("bytesRead < 0");
                    }
                    if ((1 == temp_bytesRead) && ((byte) 0xB6 == temp[0])) {
                        ALog.i(TAG,"Subsequent byte received as header. So valid request");
                        temp_idx++;
                    } else {
                        temp_idx = 0;
                    }
                    foundL = (1 == temp_idx);
                }
                retVal = foundL;
            } else {
                ALog.e(TAG, "ReadPacketRunnable.readUntilSod OUT OF SYNC, searching for start of data");
                // Example: after a two-byte read that was not two start bytes, incoming bytes 01
                // B6 02 B6 B6 move the counter through 0, 1, 0, 1, 2, so the search ends after 5
                // skipped bytes, just after the second byte of the final pair.
                byte[] temp = new byte[1];
                boolean found = false;
                int bytesSkipped = 0;
                int numConsecutiveSODReceived = 0;
                while (!found)
                {
                    ALog.i(TAG,"Inside loop");
                    int temp_bytesRead = read(temp, 1);

                    if (temp_bytesRead < 0)
                    {
                        ALog.e(TAG, "ReadPacketRunnable.readUntilSod B bytesRead = " + temp_bytesRead + ", disconnecting BT connection and resetting");
                        throw new BlueToothFailureException("bytesRead < 0");
                    }
                    bytesSkipped++;
                    if ((1 == temp_bytesRead) && (((byte) 0xB6) == temp[0]))
                    {
                        numConsecutiveSODReceived++;
                    }
                    else
                    {
                        numConsecutiveSODReceived = 0;
                    }
                    found = (2 == numConsecutiveSODReceived);
                }
                ALog.e(TAG, "ReadPacketRunnable.readUntilSod bytesSkipped = " + bytesSkipped);

                retVal = found;
            }
            ALog.i(TAG,"Before returning the value===>"+retVal);
            return retVal;
        }

        /**
         * Reads the two length bytes after the start marker as an unsigned value. Anything other
         * than exactly two bytes from that one read throws, so a half-read length is never used.
         */
        int readPackLength() throws BlueToothFailureException {
            ALog.i(TAG,"readPackLength  ");
            int packetLen;
            int bytesRead = read(mTwoByteBuffer, 0, 2);

            if (2 != bytesRead) {
                ALog.e(TAG, "ReadPacketRunnable.run readPackLength bytesRead = " + bytesRead + ", disconnecting BT connection and resetting");
                throw new BlueToothFailureException("2 != bytesRead");
            } else {
                ALog.i(TAG,"2 == bytesRead====>"+bytesRead);
                packetLen = (Integer) Utility.getUnSignedIntVal(mTwoByteBuffer, 0, 2);
            }
            return packetLen;
        }

        /**
         * Builds the packet with the start bytes and length restored at offsets 0-3, so loadMsg
         * sees the wire layout. For example, a length of 26 gives a 26-byte array with 22 bytes to
         * read into offset 4; if the first read returns 10, readRemainder reads 12 more into
         * offset 14. A length outside 10 to 65535 returns null, leaving the stream just past the
         * length bytes.
         */
        byte[] readPacket3_8() throws BlueToothFailureException {
            log("readPacket3_8 .readPacket enter");

            byte[] dataPacket = null;
            if (readUntilSod()) {
                ALog.i(TAG, "readUntilSod executed ");
                int packetLen = readPackLength();
                if ((AHA_CONNECT_HEADER_LENGTH <= packetLen) && (packetLen < AHA_CONNECT_MAX_PACKET_LENGTH)) {
                    dataPacket = new byte[packetLen];
                    dataPacket[0] = (byte) 0xB6;
                    dataPacket[1] = (byte) 0xB6;

                    System.arraycopy(mTwoByteBuffer, 0, dataPacket, 2, 2);
                    // The length includes the 4 bytes already consumed, so only packetLen - 4
                    // bytes remain.
                    int remainderBytes = packetLen - 4;
                    // get the rest of the message

                    int bytesRead = read(dataPacket, 4, remainderBytes);

                    // A read of 0 bytes also counts as a broken link here, unlike in
                    // readRemainder.
                    if (bytesRead <= 0) {
                        ALog.e(TAG, "ReadPacketRunnable.readPacket bytesRead = " + bytesRead + ", disconnecting BT connection and resetting");
                        throw new BlueToothFailureException("byte read");
                    }
                    if (bytesRead != remainderBytes) {
                        // not all bytes in this message, read the rest
                        ALog.e(TAG, "ReadPacketRunnable.readPacket reading remainder; failed to read full body; expected " + remainderBytes + ", only read " + bytesRead);
                        if (!readRemainder(dataPacket, bytesRead + 4, remainderBytes - bytesRead)) {
                            ALog.e(TAG, "ReadPacketRunnable.readPacket failed to read full body; expected " + remainderBytes + ", only read " + bytesRead);
                            dataPacket = null;
                        }
                    }
                } else {
                    ALog.e(TAG, "ReadPacketRunnable.readPacket Got bad packetlen: " + packetLen);
                }
            } else {
                ALog.e(TAG, "ReadPacketRunnable.readPacket didn't find sod");
            }
            log("ReadPacketRunnable.readPacket leave===>" + dataPacket);

            return dataPacket;
        }

        /**
         * The framing that run uses; readPacket3_6 is not called from here.
         */
        byte[] readPacket() throws BlueToothFailureException {
            return readPacket3_8();
        }

        /**
         * Loops on one packet per pass. Each pass first sets the app-service running flags to the
         * opposite of whether the other service is running, and writeToHTM's failure check reads
         * that flag; while that service runs, the loop stops after one packet. A Bluetooth failure
         * closes the connection, runs onDisconnect and startAhaPhoneUI, and ends the thread.
         */
        @Override
        public void run() {
            log("++++++++++++++++DataReaderRunnable run enter++++++++++++++++");
            ALog.i(TAG, "DataReaderRunnable run method called");

            while (true) {
                try {
                    boolean isAbquity = AirbiquityService.isAirBiquityServiceRunning();
                    if(isAbquity){
                        AppGlobals.Instance.setAhaAppServiceRunning(false);
                        NewStationPlayerImpl.getInstance().setAhaAppServiceRunning(false);

                    }else {
                        AppGlobals.Instance.setAhaAppServiceRunning(true);
                        NewStationPlayerImpl.getInstance().setAhaAppServiceRunning(true);

                    }

                    ALog.i(TAG, "Before calling read packet");
                    byte[] buff = readPacket();
                    if(buff!=null)
                        ALog.i(TAG, "DataReaderRunnabble Thread run method before loadMsg called--->" + buff);
                    loadMsg(buff);

                    if(isAbquity)
                        break;
                } catch (BlueToothFailureException ex) {
                    ALog.e(TAG, "Connection Closed BlueToothFailureException on DataReaderRunnable Thread Run method---->"+ex);
                    closeConnection();
                    BPService.getInstance().onDisconnect();
                    startAhaPhoneUI();
                    break;
                }
            }
            log("===================================== DataReaderRunnable run leave");
        }
    }

    /**
     * Thrown by the reader when the link fails. Both constructors clear bConnectionStarted as a
     * side effect, so the StartConnection that onDisconnect runs after the catch is not skipped.
     */
    public static class BlueToothFailureException extends Exception {
        BlueToothFailureException() {
            super();
            ALog.e("BlueToothFailureException on Readpacket", "Called");
            bConnectionStarted = false;
        }

        BlueToothFailureException(String message) {
            super(message);
            ALog.e("BlueToothFailureException on Readpacket", message);
            bConnectionStarted = false;
        }

        private static final long serialVersionUID = 5869671717642033188L;
    }

    public boolean isSessionCreatedWithHU() {
        return isSessionCreatedWithHU;
    }

    public void setIsSessionCreatedWithHU(boolean isSessionCreatedWithHU) {
        this.isSessionCreatedWithHU = isSessionCreatedWithHU;
    }

    /**
     * Reports a CONNECTED event with the stored head-unit make, model and model version and an
     * empty reason; failures are printed and otherwise ignored.
     */
    public void sendHuConnectionEventToHU(){
        ALog.i(TAG, "sendHuConnectionEventToHU");
        String eventType ="CONNECTED";
        try {
            String huVehicleMake = HeadUnitSettings.getConnectedHuMake();
            String huVehicleModel = HeadUnitSettings.getConnectedHuModel();
            String huVehicleModelVersion = HeadUnitSettings.getConnectedHuNewModel();
            String disconnectReason = "";
            AhaServiceSingleton.getInstance().requestSendHUEvents(eventType, huVehicleMake, huVehicleModel, huVehicleModelVersion, disconnectReason);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports DISCONNECTED with the given reason, then deletes the stored make, model and model
     * version, so the next connection starts without them. If the request throws, the stored
     * values are kept.
     */
    private void sendHuDisConnectionEventToHU(String DISCONNECT_REASON){
        ALog.i(TAG, "sendHuDisConnectionEventToHU");
        String eventType ="DISCONNECTED";
        try {
            String huVehicleMake = HeadUnitSettings.getConnectedHuMake();
            String huVehicleModel = HeadUnitSettings.getConnectedHuModel();
            String huVehicleModelVersion = HeadUnitSettings.getConnectedHuNewModel();
            String disconnectReason = DISCONNECT_REASON;
            AhaServiceSingleton.getInstance().requestSendHUEvents(eventType, huVehicleMake, huVehicleModel, huVehicleModelVersion, disconnectReason);
            HeadUnitSettings.removeHuMakePreference();
            HeadUnitSettings.removeHuModelPreference();
            HeadUnitSettings.removeHuNewModelPreference();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Attaches the current session to the head unit. It copies the stored make into
     * DeviceInformation when they differ, records error 1 when no make is stored but carries on,
     * and calls connectToExternalAccessory, which needs SessionImpl.getInstance() to be non-null.
     * It marks the SDK initialized and returns 0 in every case.
     */
    private static int addListenersForBPCommands(){
        ALog.i(TAG,"addListenersForBPCommands");
        DeviceInformation deviceInformation = DeviceInformation.Instance;
        if(HeadUnitSettings.getConnectedHuMake() !=null) {
            if(deviceInformation.getMake().equals(HeadUnitSettings.getConnectedHuMake())){
                ALog.i(TAG, "HU Make::"+deviceInformation.getMake());
            }else{
                deviceInformation.setMake(HeadUnitSettings.getConnectedHuMake());
                ALog.i(TAG, "HU Make is set to::"+deviceInformation.getMake());
            }
        }else{
            ALog.i(TAG, "HU Make is NULL, BP communication is at risk");
            sessionErrorCode=1;
        }
        SessionImpl.getInstance().connectToExternalAccessory(deviceInformation);
        ALog.i(TAG,"HU BP Version::"+lastKnownProtVersion);
        // Older head units cannot handle a featured station, so stop it
        if(lastKnownProtVersion<11404 && (SessionImpl.getInstance()!=null) && SessionImpl.getInstance().getStationPlayer()!=null && SessionImpl.getInstance().getStationPlayer().getStation()!=null) {
            // The steps run as stop, clear the current content, close the station with the
            // remembered content id, then clear the player's station; the content id is read
            // before setCurrentContent(null) erases it.
            ALog.i(TAG,"Player Station is Featured->"+SessionImpl.getInstance().getStationPlayer().getStation().getStationDescription().isFeatured());
            if (SessionImpl.getInstance().getStationPlayer().getStation().getStationDescription().isFeatured()) {
                ALog.i(TAG, "Player Station is feature Station. So stop the player");
                SessionImpl.getInstance().getStationPlayer().requestPlayerStopAction(null);
                Content content = SessionImpl.getInstance().getStationPlayer().getCurrentContent();
                String contentId = null;
                if (content != null) {
                    contentId = content.getContentId();
                }
                SessionImpl.getInstance().getStationPlayer().setCurrentContent(null);
                SessionImpl.getInstance().getStationPlayer().getStation().requestStationClose(null, contentId);
                SessionImpl.getInstance().getStationPlayer().setStation(null, false);
            }
        }

        ALog.i(TAG,"SDKINIT: BP Service Created with existing session");
        sdkInitialized=true;
        return 0;
    }

    /**
     * Success path shared by every session request here. It installs the session as SessionImpl's
     * instance, registers the player and station manager listeners once, resets the error code,
     * marks the SDK initialized, stores pauseOnConnect for the auto-resume check, and sends status
     * 0 to a connected head unit.
     */
    private static void onCreateSessionResponse(Session session, boolean pauseOnConnect) {
        ALog.e(TAG, "SDKINIT: BP Service sessionCreated with saved user credentials");
        SessionImpl.setInstance((SessionImpl) session);

        addPlayerAndStationManagerListener();
        sessionErrorCode=0;
        sdkInitialized = true;
        globalPauseOnConnect=pauseOnConnect;
        if(AppGlobals.Instance.isAhaAppServiceRunning()) {
            NotifyClientStatusUpdate.getInstance().maybeSend(0);
        }
        ALog.e(TAG, "SDKINIT: BP Service Created previously saved user credentials");
    }

    /**
     * Failure path: keeps the server's first error code for ahaSDKInitialization callers and marks
     * the SDK uninitialized.
     */
    private static void onCreateSessionErrorResponse(ResponseStatus arg1) {
        ALog.e(TAG, "SDKINIT: SessionCreation FAILED on previously saved user credentials");
        sessionErrorCode=arg1.getFirstError().getCode();
        sdkInitialized = false;
    }

    /**
     * Resets head-unit state once per connection. The whole body runs only while
     * isAhaAppServiceRunning is true, and it clears that flag early, so a second caller does
     * nothing; a write failure and the reader thread can both arrive here. synchronized keeps two
     * callers from interleaving. It ends by listening again when Bluetooth is on.
     */
    private synchronized void onDisconnect() {
        log("onDisconnect - Enter--->"+AppGlobals.Instance.isAhaAppServiceRunning());
        if(AppGlobals.Instance.isAhaAppServiceRunning()){

        StationIdMapper.getInstance().setOtherStation(null);

        AhaApplication.setIsBPServiceConnected(false);
        // Set so the next session registers the player and station manager listeners afresh.
        listenersPending = true;
        globalPauseOnConnect = false;
        AppGlobals.Instance.setAhaAppServiceRunning(false);
        NewStationPlayerImpl.getInstance().setAhaAppServiceRunning(false);
        setIsSessionCreatedWithHU(false);
        ProtocolTransactionManager.getInstance().isPolicyAppliedFromSession = false;
        NewStationPlayerImpl.getInstance().removePlaybackErrorListener();
        removeSessionInvalidatedListenerForHU();
        removeSessionCreatedListenerForHU();

        AhaSWMProxy.getInstance().checkDownloadProgressAndStopService();

        // The reason sent with the disconnect event is BT_DISABLED when the adapter is off and
        // HU_REQUESTED otherwise.
        if(!BluetoothUtils.isBluetoothEnabled()){
            sendHuDisConnectionEventToHU("BT_DISABLED");
        }
        else{
            sendHuDisConnectionEventToHU("HU_REQUESTED");
        }

        if(thePlayerListener!=null) {
            NewStationPlayerImpl.getInstance().removeListener(thePlayerListener);
        }
        if(theStationManagerListener!=null){
            StationManagerImpl.Instance.removeListener(theStationManagerListener);
        }

        log("onDisconnect player and station manager listeners removed");


        // Internal GPS updates are re-enabled and the session is detached from the external
        // accessory; this is skipped when there is no session or application.
        if (application != null && SessionImpl.getInstance() != null) {
            SessionImpl.getInstance().enableInternalGPSUpdates();
            SessionImpl.getInstance().disconnectFromExternalAccessory();
        }

        sStationsFilterFlag = 0;

        NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
        NewStationPlayerImpl.getInstance().setTempFocusTaken(false);
        NewStationPlayerImpl.getInstance().pauseOrStopPlayer();
        StationModelDao stationModelDao = StationModelDao.Instance;
        // The auto-resume station is read before the player's station is cleared. It is then set
        // back on the player, with true as the second argument, unless a discover station was
        // playing when the link dropped.
        StationModel usrSelectedStation = stationModelDao.getAutoResumePlaybackStation();

        NewStationPlayerImpl.getInstance().setStation(null,false);

        StationImpl mStationImpl=StationUtil.stationImplFrom(usrSelectedStation);
        if(mStationImpl!=null && ! mIsDiscoverStationPlayingAtDisconnect ) {
            NewStationPlayerImpl.getInstance().setStation(mStationImpl, true);
            NewStationPlayerImpl.getInstance().mLatestStationId = mStationImpl.getStationId();

            NewStationPlayerImpl.getInstance().isHuRequestedToPause = false;
        }
        log("onDisconnect 1.");
        if(SessionImpl.getInstance()!=null && SessionImpl.getInstance().getStationPlayer() != null){
            log("onDisconnect 2.");
            SessionImpl.getInstance().getStationPlayer().setContentPlaybackDelay(0);
        }
        log("onDisconnect 3.");
        StationIdMapper.getInstance().clearStationListeners();
        log("onDisconnect 4.");

        stopForegroundMode();
        log("onDisconnect 5.");

        sdkInitialized = false;
        userSelectedStationForPlayback = false;

        // bConnectionStarted is cleared so StartConnection opens a new server socket for the next
        // connection.
        if (BluetoothUtils.isBluetoothEnabled()) {
            bConnectionStarted = false;
            StartConnection();
        } else {
            ALog.i(TAG, "Bluetooth not enabled. So Close the connection");
            closeConnection();
        }
        BTConnectionReceiver.sconnectedDeviceName=null;

        ALog.i(TAG, "isSessionCreatedFromHU:"+isSessionCreatedFromHU);
        // A guest session created through the head unit is logged out; the flag is cleared either
        // way.
        if(isSessionCreatedFromHU) {
            ALog.i(TAG, "Guest Session created via HU. So launch main screen");
            (application).GuestLogout();
        }
        isSessionCreatedFromHU =false;

        }else{
            ALog.i(TAG, "Aha is not connected with HU. So do nothing");
        }

        log("onDisconnect exit");
    }

    public void setRemoteControlClientCompact(RemoteControlClientCompat remoteControlClientCompat) {
        mRemoteControlClientCompat = remoteControlClientCompat;
    }

    /**
     * Publishes play state, metadata and transport buttons to the system remote control client. It
     * does nothing unless an ACL connection was reported, and it creates the client on first use.
     * PLAYING and BUFFERING count as playing; every other state is published as paused.
     */
    public void NotifyMetaDataToMusicPlayer(PlaybackState playbackState) {

        ALog.i(TAG, "Meta Data:: NotifyMetaDataToMusicPlayer :::" + playbackState);

        if (!isACL_CONNECTED) {
            return;
        }

        if (mRemoteControlClientCompat == null) {
            startAVRCPCommand();
        }
        if (playbackState == PlaybackState.PLAYBACK_STATE_PLAYING ||
                playbackState == PlaybackState.PLAYBACK_STATE_BUFFERING) {
            StationImpl currentStation = CurrentStation.Instance.getStation();
            ContentImpl currentContent = CurrentContent.Instance.getContent();

            // With no current station, a playing state publishes nothing at all.
            if (currentStation == null) {
                return;
            }
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            RemoteControlClientCompat.MetadataEditorCompat editor = mRemoteControlClientCompat.editMetadata(true);

            if (editor != null) {
                if (currentStation.getStationDescription() != null) {
                    ALog.i(TAG, "Meta Data::Adding meta data");

                    // The artist key holds the station title name; content fields are added only
                    // when there is current content.
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentStation.getStationDescription().getTitleName());
                    if (currentContent != null) {
                        editor
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentContent.getTitle())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentContent.getDescription1())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentContent.getDescription2());
                    }
                    ALog.i(TAG, "Meta Data:: Station name to notify::" + currentStation.getStationDescription().getTitleName());
                    ALog.i(TAG, "Meta Data:: Notified successfully");
                    editor.apply();
                }
            }
            StationImpl player = (StationImpl) (NewStationPlayerImpl.getInstance()).getStation();
            // The transport flags depend on where the current item sits in the station's list.
            // With one item or none, only stop and play/pause (40) are offered.
            int lastContentIdx = currentStation.getContentList().size();
            if (currentContent != null) {
                // Transport flags: 1 = previous, 8 = play/pause, 32 = stop, 128 = next
                if (lastContentIdx > 1) {
                    String firstContentID = ((Content) currentStation.getContentList().get(0)).getContentId();
                    String lastContentID = ((Content) currentStation.getContentList().get(lastContentIdx - 1)).getContentId();

                    // When both REVERSE and FORWARD are available, the first item gets 136 (next +
                    // play/pause), the last gets 9 (play/pause + previous) and any other gets 137
                    // (all three). Forward alone gives 168 (next + stop + play/pause), and
                    // otherwise 40 (stop + play/pause). Ids compare ignoring case.
                    if ((currentContent.getActionDefinition(ContentAction.REVERSE).getAvailability() != ActionAvailability.NA) && (currentContent.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA)) {
                        if (currentContent.getContentId().equalsIgnoreCase(firstContentID)) {
                            mRemoteControlClientCompat.setTransportControlFlags(136);
                        } else if (currentContent.getContentId().equalsIgnoreCase(lastContentID)) {
                            mRemoteControlClientCompat.setTransportControlFlags(9);
                        } else {

                            mRemoteControlClientCompat.setTransportControlFlags(137);
                        }
                    } else if (currentContent.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA) {

                        mRemoteControlClientCompat.setTransportControlFlags(168);
                    } else {
                        mRemoteControlClientCompat.setTransportControlFlags(40);
                    }

                } else {
                    mRemoteControlClientCompat.setTransportControlFlags(40);
                }
            }
        } else {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

        }


    }

    /**
     * Acts on boolean extras from the starting intent. ACL_CONNECTED and CONNECT_START set up
     * media buttons and start listening when Bluetooth is on. ACL_DISCONNECTED closes the
     * connection, and BT_OFF runs onDisconnect unless SAL is up and then notifies the UI. Any
     * other intent closes the connection, and a null intent skips all of these checks.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.i(TAG, "onStartCommand called");
        if (intent != null) {
            ALog.i(TAG, "onStartCommand intent!= null");
            if (intent.getBooleanExtra("ACL_CONNECTED", false)) {
                ALog.i(TAG, "onStartCommand ACL_CONNECTED");
                if (BluetoothUtils.isBluetoothEnabled()) {
                    ALog.i(TAG, "onStartCommand ACL_CONNECTED isBluetoothEnabled() ");
                    startAVRCPCommand();
                    bConnectionStarted = false;
                    isACL_CONNECTED = true;
                    StartConnection();
                } else {
                    ALog.i(TAG, "BT not enabled or connected");
                }
            } else if (intent.getBooleanExtra("CONNECT_START", false)) {
                ALog.i(TAG, "onStartCommand CONNECT_START");
                if (BluetoothUtils.isBluetoothEnabled()) {
                    ALog.i(TAG, "onStartCommand CONNECT_START isBluetoothEnabled()");
                    isACL_CONNECTED = true;
                    startAVRCPCommand();
                    bConnectionStarted = false;
                    StartConnection();
                } else {
                    ALog.i(TAG, "BT not enabled or connected");
                }
            } else if (intent.getBooleanExtra("ACL_DISCONNECTED", false)) {
                ALog.i(TAG, "onStartCommand ACL_DISCONNECTED Close Connection");
                isACL_CONNECTED = false;
                closeConnection();
            } else if (intent.getBooleanExtra("BT_OFF", false)) {
                ALog.i(TAG, "onStartCommand BT_OFF Close Connection");
                isACL_CONNECTED = false;
                // With SAL up, BT_OFF skips onDisconnect, but startAhaPhoneUI below still tells
                // the UI listeners that the head unit is gone.
                if (getSALConnState()) {
                    ALog.i(TAG, "Currently connected with SAL. Hence disconnect not required");
                } else {
                    getInstance().onDisconnect();
                }
                ALog.e(TAG, "Before starting startAhaPhoneUI ");
                startAhaPhoneUI();
            } else {
                ALog.i(TAG, "onStartCommand Not found Close Connection");
                closeConnection();
            }
        }
        // On Android O and later, every start call, including one with a null intent, puts the
        // service in the foreground with a notification that opens ConnectedCarActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, ConnectedCarActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder = new Notification.Builder(this, AppGlobals.NOTIFICATION_CHANNEL_ID);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(getString(R.string.aha_radio));
            mBuilder.setSmallIcon(R.drawable.aha_launcher);
            mBuilder.setContentIntent(pendingIntent);
            startForeground(NOTIFICATION_ID, mBuilder.build());
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    /**
     * The Link methods other than read and write are stubs here: setup, listen and shutdown return
     * false, getLinkID returns 0, and setConnState ignores its value.
     */
    @Override
    public boolean setup(AhaApplication app) {
        return false;
    }

    @Override
    public boolean listen() {
        return false;
    }

    @Override
    public void setConnState(boolean state) {
    }

    @Override
    public int getLinkID() {
        return 0;
    }

    @Override
    public boolean shutdown() {
        return false;
    }

    /**
     * Registers the media button receiver and a RemoteControlClientCompat with the audio manager
     * once; while the client exists, later calls return at once. The client's PendingIntent
     * targets MusicIntentReceiver with ACTION_MEDIA_BUTTON. An exception before the client is
     * created leaves it null, so the next call tries again.
     */
    private synchronized void startAVRCPCommand() {

        ALog.i(TAG, "startAVRCPCommand");
        try {
            if (mRemoteControlClientCompat != null) {
                return;
            }

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);

            MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

            if (mRemoteControlClientCompat == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                RemoteControlClientCompat remoteControlClientComp = mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                RemoteControlHelper.registerRemoteControlClient(mAudioManager, remoteControlClientComp);
                // Stores the client on getInstance() as well, which is this same object once
                // onCreate has run.
                BPService.getInstance().setRemoteControlClientCompact(mRemoteControlClientCompat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only on API 14 or later when both the headset and the A2DP profiles are connected.
     */
    public boolean isBluetoothConnected() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)
                && BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP);
    }

    /**
     * A lighter close than closeConnection. It clears bConnectionStarted and pending handler
     * messages and closes the streams and the server socket, logging each failure separately. It
     * leaves the foreground state and the accepted Bluetooth socket alone and keeps the
     * mServerSocket reference.
     */
    public synchronized void closeConnection2() {
        ALog.i(TAG, "closeConnection2 - start");
        bConnectionStarted = false;
        mServiceHandler.removeCallbacksAndMessages(null);
        if (getInputStream() != null) {
            try {
                getInputStream().close();
            } catch (Exception e) {
                ALog.i(TAG, e.getMessage());
            }
            setInputStream(null);
        }
        if (getOutputStream() != null) {
            try {
                getOutputStream().close();
            } catch (Exception e) {
                ALog.i(TAG, e.getMessage());
            }
            setOutputStream(null);
        }
        try {
            // A null server socket throws here, and the exception is only logged.
            mServerSocket.close();
        } catch (Exception e) {
            ALog.i(TAG, "Couldn't close Server Socket: " + e.getMessage());
        }
        ALog.i(TAG, "closeConnection2 - end");
    }

    /**
     * Full close: leaves foreground mode, then closes the input and output streams, the listening
     * socket and the accepted socket in that order and sets each to null.
     */
    public synchronized void closeConnection() {
        ALog.i(TAG, "closeConnection");

        bConnectionStarted = false;
        // Removing messages drops a queued BT_CONNECT or SAL runnable but does not interrupt an
        // accept() that is already running; closing mServerSocket below does that.
        mServiceHandler.removeCallbacksAndMessages(null);

        try {
            ALog.i(TAG, "Calling stopForegroundMode");
            stopForegroundMode();

            if (null != getInputStream()) {
                getInputStream().close();
                setInputStream(null);
                ALog.i(TAG, "closeConnection mInputStream closed successfully.");
            }
            if (getOutputStream() != null) {
                getOutputStream().close();
                setOutputStream(null);
                ALog.i(TAG, "closeConnection mOutputStream closed successfully.");
            }
            if(null!= mServerSocket) {
                mServerSocket.close();
                mServerSocket = null;
                ALog.i(TAG, "closeConnection mServerSocket closed successfully.");
            }

            if(null!= mBluetoothSocket) {
                mBluetoothSocket .close();
                mBluetoothSocket  = null;
                ALog.i(TAG, "closeConnection mBluetoothSocket closed successfully.");
            }
        } catch (IOException cex) {
            ALog.e(TAG, "closeConnection IOException --->", cex);
            bConnectionStarted = false;
        }catch (Exception ce) {
            ALog.e(TAG, "closeConnection Exception --->", ce);
            bConnectionStarted = false;
        }
    }

    /**
     * Registers for session invalidation through the SDK singleton and prints any exception;
     * onDisconnect removes the registration again.
     */
    public void addSessionInvalidatedListenerForHU() {
        ALog.i(TAG, "addSessionInvalidatedListenerForHU");
        try {
            AhaServiceSingleton.getInstance().addOnSessionInvalidatedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSessionInvalidatedListenerForHU() {
        ALog.i(TAG, "removeSessionInvalidatedListenerForHU");
        try {
            AhaServiceSingleton.getInstance().removeOnSessionInvalidatedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for session creation events, which onDisconnect also removes.
     */
    public void addSessionCreatedListenerForHU() {
        ALog.i(TAG, "addSessionCreatedListenerForHU");
        try {
            AhaServiceSingleton.getInstance().addOnSessionCreatedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSessionCreatedListenerForHU() {
        ALog.i(TAG, "removeSessionCreatedListenerForHU");
        try {
            AhaServiceSingleton.getInstance().removeOnSessionCreatedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the end of a session. It returns early while a session request is pending and sends
     * status 1 to a connected head unit on a new thread. For guest or SSO logins it marks SSO
     * mode, refreshes the Google token when that login is used, and requests a new guest session
     * asynchronously. A token-expired error sends status 1 again; other errors are ignored.
     */
    @Override
    public void onSessionInvalidated(boolean b) {
        ALog.i(TAG, "onSessionInvalidated");

        if(application.getPendingSessionInProgress()){
            ALog.e(TAG, "Session Creation already in progress. So return from here");
            return;
        }

        if(AppGlobals.Instance.isAhaAppServiceRunning()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                NotifyClientStatusUpdate.getInstance().maybeSend(1);
                }
            }).start();
        }
        ALog.i(TAG, "onSessionInvalidated::isGuestModeEnabled::"+ UserSettings.isGuestModeEnabled());

        if (UserSettings.isGuestModeEnabled() || UserSettings.isFacebookSSOEnabled() || UserSettings.isGooglePlusSSOEnabled()) {

            if (NewStationPlayerImpl.getInstance() != null) {
                NewStationPlayerImpl.getInstance().setSsoModeActive(true);
            }

            if(UserSettings.isGooglePlusSSOEnabled()) {
                ALog.i(TAG, "GooglePlusSSO is Enabled, Create user Session Asynchronously");
                // refreshGoogleToken calls GoogleAuthUtil.getToken, a blocking network call, on
                // the thread that delivered this callback.
                refreshGoogleToken();
            }


            Api.Instance.guestUserCreateSessionAsync(new Api.ICreateSessionResponseListener() {
                @Override
                public void onResponse(Session session) {
                    if (session.getSessionId() != null) {
                        ALog.i(TAG, "guestUserCreateSessionAsync is SUCCESS");
                    }
                }
            }, new Api.ICreateSessionResponseErrorListener() {
                @Override
                public void onErrorResponse(ResponseStatus arg1) {
                    if (arg1.getFirstError().getCode() == ErrorCode.ERR_CREATING_SESSION_TOKEN_EXPIRED.getErrorCode()) {
                        ALog.i(TAG, "guestUserCreateSessionAsync is FAILED :: reason :: Facebook Token Expired!!!!! - LoggingOut - Closing the App");

                        NotifyClientStatusUpdate.getInstance().maybeSend(1);
                    }
                }
            });
        }
    }

    /**
     * Cancels the notification by NOTIFICATION_ID and leaves the foreground, removing the
     * notification. Here it is called from closeConnection and onDisconnect.
     */
    public void stopForegroundMode() {
        ALog.i(TAG, "stopForegroundMode called");
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(NOTIFICATION_ID);

        stopForeground(true);
    }

    /**
     * Enters the foreground with a persistent connected notification that reopens
     * ConnectedCarActivity; Android O and later also need the channel id.
     */
    public void startForegroundMode() {
        ALog.i(TAG, "startForegroundMode called");
        Intent notificationIntent = new Intent(this, ConnectedCarActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, AppGlobals.NOTIFICATION_CHANNEL_ID);
        }else {
            builder = new Notification.Builder(this);
        }
        builder.setAutoCancel(false);
        builder.setContentTitle(getString(R.string.aha_radio));
        builder.setContentText(getString(R.string.connected_to_HeadUnit));
        builder.setSmallIcon(R.drawable.aha_launcher);
        builder.setContentIntent(pendingIntent);
        // getNotification is the older equivalent of build() on Notification.Builder.
        startForeground(NOTIFICATION_ID, builder.getNotification());
    }

    /**
     * Switches the app into head-unit mode. It marks the app service running, which arms
     * writeToHTM's failure check and onDisconnect, goes to the foreground, starts the SWM proxy,
     * listens for playback errors and notifies the head-unit listeners on a background thread. The
     * lock screen activity starts only when it is enabled and the app is in the foreground.
     */
    public void stopAhaPhoneUI() {
        ALog.i("BPService.stopAhaPhoneUI----->", "" + UserSettings.isLockScreenEnabled());
        AppGlobals.Instance.setAhaAppServiceRunning(true);
        NewStationPlayerImpl.getInstance().setAhaAppServiceRunning(true);
        NewStationPlayerImpl.getInstance().setIsSettingsMenuLaunched(false);
        startForegroundMode();
        AhaSWMProxy.getInstance().init();
        NewStationPlayerImpl.getInstance().addPlaybackErrorListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.i(TAG, "listenerCallThread is running");
                int size = application.appHuListeners.size();
                ALog.i(TAG, "HU listener size-->" + size);
                for (int i = 0; i < application.appHuListeners.size(); i++) {
                    try {
                        ALog.i(TAG, "Setting as HUConnected");
                        application.appHuListeners.get(i).onHeadUnitConnected();
                    } catch (Exception e) {
                        ALog.i(TAG, "Exception onlistenerCallThread " + e.getMessage());
                    }
                    // A listener may remove itself while being notified
                    if (size > application.appHuListeners.size()) {
                        // Example: with 3 listeners, if the one at index 0 removes itself, size
                        // drops to 2 and i goes back to -1, so the loop's i++ visits the listener
                        // that moved into index 0.
                        size = application.appHuListeners.size();
                        i--;
                    }
                }
            }
        }).start();
        ALog.i(TAG, "Application is in Foreground:::" + application.isAppInForeground());
        if (UserSettings.isLockScreenEnabled() && application.isAppInForeground()
                && AppGlobals.Instance.isAhaAppServiceRunning()) {
            ALog.i(TAG, "Starting ConnectedCarActivity");
            ActivityStarter.startConnectedCarActivity(this);
        }
    }

    // create receiver to listen to notifications posted
    public class SALRelatedBroadcastReceiver extends BroadcastReceiver {

        /**
         * Any broadcast it receives starts SALCloserService; the intent's action is not checked.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, SALCloserService.class));
        }
    }

    /**
     * Once SAL is down, Bluetooth listening starts again; StartConnection skips this while
     * bConnectionStarted is still set.
     */
    public void salDisconnected() {
        StartConnection();
    }

    /**
     * Called on the service handler thread through sendSALConnectedMsg; its body is empty.
     */
    public void salConnected() {
    }

    /**
     * Forwards a playback failure to the head unit as the current content with
     * PLAYBACK_STATE_ERROR, but only while the app service runs and the head unit reports protocol
     * 11611 or higher. With no current content it only logs.
     */
    @Override
    public void onPlaybackError() {
        ALog.i(TAG, "onPlaybackError");

        if (AppGlobals.Instance.isAhaAppServiceRunning() && lastKnownProtVersion >= 11611) {
            // Send the current content to the HU with the error state
            ContentImpl liveCurrentContent = CurrentContent.Instance.getContent();

            if (liveCurrentContent != null) {
                NotifyPlaybackNewContent.getInstance().send(liveCurrentContent, PlaybackState.PLAYBACK_STATE_ERROR);
                return;
            }
            ALog.e(TAG, "Content Information is null. So can't send notification");
        }
    }

    /**
     * Sends status 0 to a connected head unit when a new session appears.
     */
    @Override
    public void onSessionCreated() {
        ALog.i(TAG, "onSessionCreated");
        if(AppGlobals.Instance.isAhaAppServiceRunning()) {
            ALog.i(TAG, "Inform to HU");
            NotifyClientStatusUpdate.getInstance().maybeSend(0);
        }

    }

    /**
     * Prepares a session for a connecting head unit and returns sessionErrorCode as it stands at
     * exit. That is 0 for a connected session, NETWORK_ERROR without network, and NOT_LOGGED_IN
     * with no credentials or token; after a request is sent it is SESSION_CREATION_IN_PROGRESS
     * unless a callback has already replaced it. It may wait 9 s per wait on pending requests and
     * on a Google token fetch. static synchronized makes concurrent calls run one at a time.
     */
    public static synchronized int ahaSDKInitialization(DeviceInformation deviceInformation,boolean pauseOnConnect) {
        ALog.i(TAG,"ahaSDKInitialization enter");
        // Pause on connect stops playback before any session work begins.
        if(pauseOnConnect==true){
            NewStationPlayerImpl.getInstance().setIfUserStoppedPlayState(true);
            NewStationPlayerImpl.getInstance().pauseOrStopPlayer(); // Pause the player based on last played state or pause on connect setting

        }
        UserSettings.saveIsFirstTimeHUConnect(true);
        UserSettings.saveIsHeadUnitUUIDRegFailed(false);
        BPService.getInstance().addSessionInvalidatedListenerForHU();
        BPService.getInstance().addSessionCreatedListenerForHU();
        // An initialized SDK with a connected session needs no new request, so only the lock
        // screen is shown.
        if (sdkInitialized) {
            ALog.i(TAG,"ahaSDK  is initialized already");
            if(SessionImpl.getInstance()!=null && SessionImpl.getInstance().getSessionState()==SessionState.CONNECTED){
                ALog.i(TAG,"Stopping PhoneUI. To show the lock screen");
                BPService.getInstance().stopAhaPhoneUI();
                ALog.i(TAG,"ahaSDKInitialization already initialized with session.");
                sessionErrorCode=0;
                return sessionErrorCode;
            }else{
                ALog.i(TAG,"ahaSDKInitialization already initialized without session.");
            }
        }
        // Without network, the lock screen is shown and no session is attempted.
        if(!NetworkUtils.isNetworkAvailable()){
            ALog.i(TAG,"Network unavailable, show lock screen & return");
            BPService.getInstance().stopAhaPhoneUI();
            return NETWORK_ERROR;
        }
        else {
            // Wait (once) for a pending session creation to finish
            while (application.getPendingSessionInProgress()) {
                // Waits for a notify on pendingSessionReqWaitObj or for 9 s, whichever comes
                // first, then leaves whether or not the request has finished. Only an interrupt
                // makes it wait again while the flag is still set.
                synchronized (application.pendingSessionReqWaitObj) {
                    try {
                        application.pendingSessionReqWaitObj.wait(9000);
                        if (!application.getPendingSessionInProgress())
                            continue;
                    } catch (InterruptedException ine) {
                        ALog.e(TAG, "Exception in getPendingSessionInProgress::" + ine);
                        continue;
                    }
                }
                break;
            }
        }
        // A session that finished during the wait is attached to the head unit at once.
        if(SessionImpl.getInstance()!=null && SessionImpl.getInstance().getSessionState()==SessionState.CONNECTED){
            ALog.i(TAG,"Session state is connected now");
            BPService.getInstance().stopAhaPhoneUI();
            sessionErrorCode=addListenersForBPCommands();
            return sessionErrorCode;
        }else
        {
            if(SessionImpl.getInstance()==null) {
                ALog.e(TAG, "ahaSDKInitialization application.getAhaSession() is null");
            }else{if(SessionImpl.getInstance().getSessionState()!=SessionState.CONNECTED) {
                ALog.e(TAG, "ahaSDKInitialization application.getAhaSession().getSessionState() != SessionState.CONNECTED");
            }
           }

        }


        application.loadPreferences();

        // Stored username and password take precedence over a stored token type. Both paths report
        // SESSION_CREATION_IN_PROGRESS and finish in the callbacks.
        if (application.getUserName() != null && application.getPassword() != null && !application.getPendingSessionInProgress()) {
            ALog.i(TAG, "Call to create session");
            sessionErrorCode=SESSION_CREATION_IN_PROGRESS;
            Api.Instance.createSession(new Api.ICreateSessionResponseListener() {
                @Override
                public void onResponse(Session session) {
                    onCreateSessionResponse(session,pauseOnConnect);
                }
            }, new Api.ICreateSessionResponseErrorListener() {
                @Override
                public void onErrorResponse(ResponseStatus arg1) {
                    onCreateSessionErrorResponse(arg1);
                }
            });

        }else if(UserSettings.getTokenType() != null && !application.getPendingSessionInProgress()) {
            ALog.i(TAG, "No session. Creating session for token : " + UserSettings.getTokenType());
            final String tokenType = UserSettings.getTokenType();
            sessionErrorCode=SESSION_CREATION_IN_PROGRESS;
            // For the Google login, the token is cleared and fetched again before the request.
            // Failures are printed, and the request goes ahead with whatever token is stored.
            if(tokenType.equals("googleplus")) {
                String googlePlusMail = (UserSettings.getGooglePlusSSOUserEmail());
                ALog.d(TAG, "Google SSO Mail :: "+googlePlusMail);

                if( googlePlusMail != null ) {
                    try {


                        GoogleAuthUtil.clearToken(instance.getApplicationContext(), UserSettings.getGooglePlusSSOToken());
                        String googlePlusSSOToken = GoogleAuthUtil.getToken(instance.getApplicationContext(), googlePlusMail, "oauth2:profile email");
                        UserSettings.saveGooglePlusSSOToken(googlePlusSSOToken);
                        ALog.i(TAG, "GooglePlusSSO is Enabled, New Token got");

                    } catch (IOException e) {
                        ALog.d(TAG, "SessionRenew Token retrieved IOException :: " + e.getMessage());
                        e.printStackTrace();
                    } catch (UserRecoverableAuthException e) {
                        ALog.d(TAG, "SessionRenew Token retrieved UserRecoverableAuthException :: " + e.getMessage());
                        e.printStackTrace();
                    } catch (GoogleAuthException e) {
                        ALog.d(TAG, "SessionRenew Token retrieved GoogleAuthException :: " + e.getMessage());
                        e.printStackTrace();
                    }catch (Exception e) {
                        ALog.d(TAG, "SessionRenew Token retrieved Generic Exception :: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Same single wait as above, in case a request started while the token was being
            // refreshed.
            while (application.getPendingSessionInProgress()) {
                synchronized (application.pendingSessionReqWaitObj) {
                    try {
                        application.pendingSessionReqWaitObj.wait(9000);
                        if (!application.getPendingSessionInProgress())
                            continue;
                    } catch (InterruptedException ine) {
                        ALog.e(TAG, "Exception in getPendingSessionInProgress::" + ine);
                        continue;
                    }
                }
                break;
            }
            if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
                ALog.i(TAG, "Session created while we wait for session");
                sessionErrorCode = addListenersForBPCommands();
            } else {
                // On success or failure, the login flag matching tokenType is set or cleared
                // before the shared handler runs.
                Api.Instance.createBpGuestSession(new Api.ICreateSessionResponseListener() {

                    @Override
                    public void onResponse(Session session) {
                        ALog.i(TAG, "Success Response received");
                        if (tokenType.equalsIgnoreCase("guest")) {
                            UserSettings.saveIsGuestModeEnabled(true);
                        } else if (tokenType.equalsIgnoreCase("googleplus")) {
                            UserSettings.saveIsGooglePlusSSOEnabled(true);
                        } else if (tokenType.equalsIgnoreCase("facebook")) {
                            UserSettings.saveIsFacebookSSOEnabled(true);
                        }
                        onCreateSessionResponse(session, pauseOnConnect);
                    }
                }, new Api.ICreateSessionResponseErrorListener() {

                    @Override
                    public void onErrorResponse(ResponseStatus arg1) {
                        ALog.i(TAG, "Error Response received");
                        if (tokenType.equalsIgnoreCase("guest")) {
                            UserSettings.saveIsGuestModeEnabled(false);
                        } else if (tokenType.equalsIgnoreCase("googleplus")) {
                            UserSettings.saveIsGooglePlusSSOEnabled(false);
                        } else if (tokenType.equalsIgnoreCase("facebook")) {
                            UserSettings.saveIsFacebookSSOEnabled(false);
                        }
                        onCreateSessionErrorResponse(arg1);
                    }
                });
            }
        }else{
            // With nothing to log in with, the pending-session flag is cleared.
            ALog.e(TAG,"SDKINIT: Not able to initialize aha session");
            sessionErrorCode=NOT_LOGGED_IN;
            application.setPendingSessionInProgress(false);
        }
        return sessionErrorCode;
    }

    /**
     * Starts a session request with pauseOnConnect false, without waiting and without a return
     * value. Credentials are skipped while another request is pending, whereas the token path runs
     * regardless and records isSessionCreatedFromHU for the guest logout in onDisconnect.
     */
    public void sessionCreator(final boolean isSessionCreatedFromHU) {
        application.loadPreferences();

        if (application.getUserName() != null && application.getPassword() != null && !application.getPendingSessionInProgress()) {
            ALog.i(TAG, "Call to create session");
            Api.Instance.createSession(new Api.ICreateSessionResponseListener() {
                @Override
                public void onResponse(Session session) {
                    ALog.i(TAG,"onResponse");

                    onCreateSessionResponse(session,false);

                }
            }, new Api.ICreateSessionResponseErrorListener() {
                @Override
                public void onErrorResponse(ResponseStatus arg1) {
                    ALog.i(TAG,"onErrorResponse");
                    onCreateSessionErrorResponse(arg1);
                }
            });

        } else if(UserSettings.getTokenType() != null) {
            ALog.i(TAG, "No session. Creating session for token : " + UserSettings.getTokenType());
            final String tokenType = UserSettings.getTokenType();
            BPService.isSessionCreatedFromHU = isSessionCreatedFromHU;
            if(tokenType.equals("googleplus")) {
                refreshGoogleToken();
            }
            Api.Instance.createBpGuestSession(new Api.ICreateSessionResponseListener() {

                @Override
                public void onResponse(Session session) {
                    ALog.i(TAG, "Success Response received");
                    if (tokenType.equalsIgnoreCase("guest")) {
                        UserSettings.saveIsGuestModeEnabled(true);
                    } else if (tokenType.equalsIgnoreCase("googleplus")) {
                        UserSettings.saveIsGooglePlusSSOEnabled(true);
                    } else if (tokenType.equalsIgnoreCase("facebook")) {
                        UserSettings.saveIsFacebookSSOEnabled(true);
                    }
                    onCreateSessionResponse(session, false);
                }
            }, new Api.ICreateSessionResponseErrorListener() {

                @Override
                public void onErrorResponse(ResponseStatus arg1) {
                    ALog.i(TAG, "Error Response received");
                    if (tokenType.equalsIgnoreCase("guest")) {
                        UserSettings.saveIsGuestModeEnabled(false);
                    } else if (tokenType.equalsIgnoreCase("googleplus")) {
                        UserSettings.saveIsGooglePlusSSOEnabled(false);
                    } else if (tokenType.equalsIgnoreCase("facebook")) {
                        UserSettings.saveIsFacebookSSOEnabled(false);
                    }

                    onCreateSessionErrorResponse(arg1);
                }
            });
        }
    }

    /**
     * Clears the stored Google token and stores a fresh one for the saved account email.
     * GoogleAuthUtil.getToken blocks its caller on network. Any failure leaves the previous value
     * in UserSettings.
     */
    private void refreshGoogleToken()
    {
        try {

            String googlePlusMail = (UserSettings.getGooglePlusSSOUserEmail());
            ALog.d(TAG, "Google SSO Mail :: "+googlePlusMail);

            if( googlePlusMail != null ) {
                try {


                    GoogleAuthUtil.clearToken(instance.getApplicationContext(), UserSettings.getGooglePlusSSOToken());
                    String googlePlusSSOToken = GoogleAuthUtil.getToken(instance.getApplicationContext(), googlePlusMail, "oauth2:profile email");
                    UserSettings.saveGooglePlusSSOToken(googlePlusSSOToken);
                    ALog.i(TAG, "GooglePlusSSO is Enabled, New Token got");

                } catch (IOException e) {
                    ALog.d(TAG, "SessionRenew Token retrieved IOException :: " + e.getMessage());
                    e.printStackTrace();
                } catch (UserRecoverableAuthException e) {
                    ALog.d(TAG, "SessionRenew Token retrieved UserRecoverableAuthException :: " + e.getMessage());
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    ALog.d(TAG, "SessionRenew Token retrieved GoogleAuthException :: " + e.getMessage());
                    e.printStackTrace();
                }catch (Exception e) {
                    ALog.d(TAG, "SessionRenew Token retrieved Generic Exception :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Lets package code set the static sdkInitialized flag directly.
     */
    void setSdkInitializeState(Boolean val)
    {
        BPService.sdkInitialized=val;

    }
    /**
     * Blocks the caller while a session request is pending, for at most one 9 s wait unless
     * interrupted; each interrupt starts another wait.
     */
    public void checkIfSessionCreationIsInProgress(){
        ALog.i(TAG,"checkIfSessionCreationIsInProgress starts");
        try
        {
            while (application.getPendingSessionInProgress()) {
                synchronized (application.pendingSessionReqWaitObj) {
                    try {
                        application.pendingSessionReqWaitObj.wait(9000);
                        if (!application.getPendingSessionInProgress())
                            continue;
                    } catch (InterruptedException ine) {
                        ALog.e(TAG, "Exception in checkIfSessionCreationIsInProgress::" + ine);
                        continue;
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        ALog.i(TAG,"checkIfSessionCreationIsInProgress ends");

    }

    public boolean isSdkInitialized() {

        return sdkInitialized;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(InputStream mInputStream) {
        this.mInputStream = mInputStream;
    }

    /**
     * Logs on every call, so each write() also produces these log lines.
     */
    public OutputStream getOutputStream() {
        if (mOutputStream != null) {
            Log.i(TAG, "Getting output stream:" + mOutputStream.toString());
        } else {
            Log.i(TAG, "Getting output stream: null");
        }
        return mOutputStream;
    }

    public void setOutputStream(OutputStream mOutputStream) {
        if (mOutputStream != null) {
            Log.i(TAG, "Setting output stream:" + mOutputStream.toString());
            this.mOutputStream = mOutputStream;
        } else {
            Log.i(TAG, "SetOutputStream : Output stream:" + null);
            this.mOutputStream = mOutputStream;

        }
    }

    public void logExceptionInCrashlytics(Exception e) {
        ALog.i(TAG, "logExceptionInCrashlytics called::" + e);
    }

    //API to be used for registering station listener
    public void registerStationListener(Station station) {

        // Registers the shared mStationListener under the station's SmId; the station must have a
        // description.
        StationNotificationManager.Instance.addListener(station.getStationDescription().getSmId(),mStationListener);

    }

    public boolean getInternetAvailable() {
        return mIsInternetAvailable;
    }

    public void setInternetAvailable(boolean mIsInternetAvailable) {
        this.mIsInternetAvailable = mIsInternetAvailable;
    }

    public boolean getIsDiscoverStationPlayingAtDisconnect() {
        return mIsDiscoverStationPlayingAtDisconnect;
    }

    public void setIsDiscoverStationPlayingAtDisconnect(boolean mIsDiscoverStationPlayingAtDisconnect) {
        this.mIsDiscoverStationPlayingAtDisconnect = mIsDiscoverStationPlayingAtDisconnect;
    }

}
