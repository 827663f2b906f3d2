/*
 * Runs as an Android service that links the phone's station player to a car head unit through
 * SyncProxy. When a start intent reports a Bluetooth device, it opens a proxy and registers the
 * app. It turns head-unit HMI levels, preset and seek buttons, and voice or menu commands into
 * player actions, and mirrors playback back as two display lines, a media clock and spoken
 * prompts. Most state is static and shared between the service instance, static entry points such
 * as ahaSDKInitialization and notifyFordLogin, the inner player listener and a network-check
 * timer. Session setup must set the station player and the filtered preset list before buttons or
 * commands can play anything, and cleanUpSessionOnHuDisconnect undoes that setup when the head
 * unit goes away.
 */
package com.tallatix.android.ford.impl;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.bp.utils.ConnectedCarActivity;
import com.tallatix.android.app.util.MediaVolumeHelper;
import com.tallatix.android.bp.utils.LocalBinder;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.PlaybackStateChangeReason;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.SessionResponseProcessor;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;
import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.proxy.IProxyListener;
import com.ford.syncV4.proxy.RPCMessage;
import com.ford.syncV4.proxy.RPCRequestFactory;
import com.ford.syncV4.proxy.SyncProxy;
import com.ford.syncV4.proxy.SyncProxyFactory;
import com.ford.syncV4.proxy.TTSChunkFactory;
import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.AddCommandResponse;
import com.ford.syncV4.proxy.rpc.AddSubMenuResponse;
import com.ford.syncV4.proxy.rpc.AlertResponse;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.DeleteCommandResponse;
import com.ford.syncV4.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.DeleteSubMenuResponse;
import com.ford.syncV4.proxy.rpc.EncodedSyncPDataResponse;
import com.ford.syncV4.proxy.rpc.GenericResponse;
import com.ford.syncV4.proxy.rpc.MenuParams;
import com.ford.syncV4.proxy.rpc.OnAppInterfaceUnregistered;
import com.ford.syncV4.proxy.rpc.OnButtonEvent;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnDriverDistraction;
import com.ford.syncV4.proxy.rpc.OnEncodedSyncPData;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;
import com.ford.syncV4.proxy.rpc.OnTBTClientState;
import com.ford.syncV4.proxy.rpc.PerformInteractionResponse;
import com.ford.syncV4.proxy.rpc.RegisterAppInterface;
import com.ford.syncV4.proxy.rpc.RegisterAppInterfaceResponse;
import com.ford.syncV4.proxy.rpc.ResetGlobalPropertiesResponse;
import com.ford.syncV4.proxy.rpc.SetGlobalPropertiesResponse;
import com.ford.syncV4.proxy.rpc.SetMediaClockTimer;
import com.ford.syncV4.proxy.rpc.SetMediaClockTimerResponse;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.ShowResponse;
import com.ford.syncV4.proxy.rpc.Speak;
import com.ford.syncV4.proxy.rpc.SpeakResponse;
import com.ford.syncV4.proxy.rpc.SubscribeButtonResponse;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.UnregisterAppInterfaceResponse;
import com.ford.syncV4.proxy.rpc.UnsubscribeButtonResponse;
import com.ford.syncV4.proxy.rpc.enums.AppInterfaceUnregisteredReason;
import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;
import com.ford.syncV4.proxy.rpc.enums.Language;
import com.ford.syncV4.proxy.rpc.enums.SpeechCapabilities;
import com.ford.syncV4.proxy.rpc.enums.TextAlignment;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;
import com.ford.syncV4.util.DebugTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SyncProxyManagerService extends Service implements IProxyListener {

    private static final String TAG = "FORD-SyncProxyManagerService";

    /**
     * Private preference file that keeps the auto-activate id from registration and the message
     * version numbers that doConnectExternalAccessory reads back.
     */
    private static final String PREF_NAME = "SyncProxyPreference";

    // Command ids registered with the head unit
    private static final int AHA_CALL_COMMAND = 3001;
    /**
     * The call command id is registered with a menu name but no voice phrases; the like and
     * dislike ids get both.
     */
    private static final int AHA_LIKE_COMMAND = 3002;
    private static final int AHA_DISLIKE_COMMAND = 3003;
    private static final int AHA_PLAY_NEXT_STATION_CMD = 3004;
    /**
     * Ids 4000 and 5000 have their own cases in dispatchMenuOrCommandSelection, so they never
     * reach the preset range check, which starts at 6000.
     */
    private static final int AHA_READ_ALL_PRESET_STATION_CMD = 4000;
    private static final int AHA_TTS_COMMAND_LIST = 5000;
    // Preset station commands use this id plus the station index
    private static final int AHA_PLAY_PRESET_STATION_CMD = 6000;

    // Session status codes
    private static final int Aha_SessionAlreadyCreated = 101;
    private static final int Aha_SessionPwdChanged = 103;
    private static final int Aha_SessionCreateSuccess = 104;

    /**
     * Null between disposeProxy and the next createNewProxy; sendSyncMessage catches the exception
     * a null proxy raises and only logs the message.
     */
    private SyncProxy syncProxy = null;

    /**
     * LocalBinder around this instance, built in onCreate and handed to every binding client by
     * onBind.
     */
    private IBinder mBinder;

    public Resources localResources;

    /**
     * Voice synonyms, loaded from a string array in onCreate, that addBaseCommands registers under
     * AHA_READ_ALL_PRESET_STATION_CMD.
     */
    private String[] TTSCommandList = null;

    private static AudioManager mAudioManager = null;
    /**
     * Last HMI level seen; createNewProxy resets it to HMI_NONE so the next non-NONE level starts
     * initialization again, and notifyFordLogin reads it to decide whether a head unit is active.
     */
    private static HMILevel prevHMILevel = HMILevel.HMI_NONE;

    /**
     * Told through onServiceEnding both when the service is destroyed and when a head-unit session
     * is cleaned up.
     */
    private static ServiceListener listener;
    /**
     * Set in onCreate and cleared in onDestroy; the static initializeStationAndContent needs it
     * non-null to build the inner listener objects.
     */
    private static SyncProxyManagerService proxyInstance;
    /**
     * Runs the network check started by stopAhaPhoneUI; each place that creates or ends a session
     * cancels and nulls it first, so at most one schedule is live.
     */
    private static Timer checkNetworkTimer = null;

    public static String appLinkName;
    public static String welcomeMsgTxt;
    static ArrayList<String> appLinkMenuCmds = null;
    public static boolean SYNC_SETUP = false;

    public static AhaApplication application = null;
    /**
     * Guards the start of SyncInitThread so only one runs per head-unit connection; cleared on
     * HMI_NONE, on a new proxy and after a changed-password result.
     */
    public static Boolean syncInitialized = false;
    public static Context appContext = null;
    /**
     * Result of the last ahaSDKInitialization, written by the create-session callback before
     * waitForResponse returns and then returned to the caller.
     */
    public static int sessionErrorCode = 0;

    /**
     * Correlation id counter for outgoing requests; reset to 0 whenever a new proxy object is
     * built.
     */
    int autoIncCorrId = 0;
    /**
     * Starts as AUDIBLE, so a first AUDIBLE notification changes nothing and only a later change
     * reaches the player.
     */
    private AudioStreamingState prevAudioState = AudioStreamingState.AUDIBLE;

    /**
     * Bluetooth address taken from the start intent; getConnectedAccessory puts it into the
     * DeviceInformation sent with the session.
     */
    private static String connectedDevice;
    private static Thread initThread = null;

    /**
     * Makes the network check edge-triggered: the display changes only on the first tick after
     * availability flips, not on every tick.
     */
    private boolean networkAvailablePreviously = true;
    /**
     * Filled by initializeStationAndContent from the connected session; most play, skip and menu
     * actions do nothing while it is null.
     */
    private static StationPlayer stationPlayer = null;
    /**
     * Keeps the player and station-manager listeners from being added twice;
     * cleanUpSessionOnHuDisconnect sets it back to true after removing them.
     */
    private static boolean playerNotInitialized = true;
    private static StationManagerListener theStationManagerListener = null;
    private static PlayerListener thePlayerListener = null;

    /**
     * Last playback state this service asked for or was told about by PlayerListener.
     */
    public PlaybackState currentPlayBkState = PlaybackState.PLAYBACK_STATE_STOPPED;
    public Content currentPlayingContent = null;

    /**
     * Null until getFilteredPresetStations first runs. Its order fixes both the preset button
     * mapping and the voice command ids: PRESET_1 and id 6000 both mean index 0.
     */
    public ArrayList<Station> filteredPresetStations = null;

    /**
     * Set to true only once auto-resume has actually requested play on the resumed station; stays
     * false while the station is still waiting for content.
     */
    public static boolean autoResumingInProgress = false;
    /**
     * One-shot listener that waits for the resumed station's content list and removes itself on
     * the first change.
     */
    private static Station.StationListener autoResumeStationEmptyListener;

    /**
     * True from stopAhaPhoneUI until cleanup; the three flags here are all reset together at the
     * end of cleanUpSessionOnHuDisconnect.
     */
    public static boolean fordConnected = false;
    /**
     * True when ahaSDKInitialization finds a session already connected. Cleanup then only pauses
     * the player instead of stopping the session.
     */
    public static boolean appRunningBefore = false;
    /**
     * Set by each ahaSDKInitialization call; cleanUpSessionOnHuDisconnect does nothing unless it
     * is true.
     */
    public static boolean fordInitializedSession = false;

    /**
     * Ids added by addBaseCommands, kept so removeBaseCommands can delete exactly those commands
     * before they are added again.
     */
    private ArrayList<Integer> baseCommandIds = new ArrayList<Integer>();

    public int newCorrId() {
        autoIncCorrId++;
        // Ids run 1 up to 2000000000; the next call increments to 2000000001, resets to 0 and
        // returns 0, then counting starts again at 1, so the value never overflows int.
        if (autoIncCorrId > 2000000000) {
            autoIncCorrId = 0;
        }
        return autoIncCorrId;
    }

    public static SyncProxyManagerService getInstance() {
        // Only creates an object when onCreate has not yet stored the service the system started;
        // once it has, that running instance is returned.
        if (proxyInstance == null) {
            proxyInstance = new SyncProxyManagerService();
        }
        return proxyInstance;
    }

    public void setServiceListener(ServiceListener listener) {
        SyncProxyManagerService.listener = listener;
    }

    public void onCreate() {
        super.onCreate();
        ALog.i(TAG, "SP Service Created.");
        mBinder = new LocalBinder<SyncProxyManagerService>(this);

        // Replaces any instance made by getInstance, so static callers reach the live service from
        // here on.
        proxyInstance = this;

        application = (AhaApplication) this.getApplication();
        appContext = getApplicationContext();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        localResources = application.getResources();
        // Resources are read here once; every handler that builds display or voice text relies on
        // localResources being set before the proxy delivers any callback.
        TTSCommandList = localResources.getStringArray(R.array.List_Preset_Station);

        appLinkName = localResources.getString(R.string.aha);
        welcomeMsgTxt = localResources.getString(R.string.welcomeMsgTxt);
    }

    public void onDestroy() {
        // Cleared first so static paths stop reaching this instance while it shuts down.
        proxyInstance = null;
        if (checkNetworkTimer != null) {
            checkNetworkTimer.cancel();
            checkNetworkTimer = null;
        }
        disposeProxy();
        application.IsSyncProxyServiceRunning = false;
        // Puts back the media volume stored before it was maximized and clears the flag, so a
        // second restore in cleanup does nothing.
        if ((appContext != null) && (MediaVolumeHelper.isVolumeMaximized())) {
            int restoreVolume = MediaVolumeHelper.getLastStoredMediaStreamVolume();
            ALog.d(TAG, "DEVICE_MEDIA_VOLUME : onDestroy - Media Volume resetting to previous level :  " + restoreVolume);
            MediaVolumeHelper.setMediaStreamVolume(restoreVolume);
            MediaVolumeHelper.setIsVolumeMaximized(false);
        }
        if (listener != null) {
            listener.onServiceEnding();
        }
        ALog.e(TAG, "SyncProxy Service Stopped");

        super.onDestroy();
    }

    private void handleProxyCreation(Intent intent) {

        // A null intent, which the platform can pass to a restarted service, leaves the proxy as
        // it is.
        BluetoothDevice btdevice = null;
        if (intent != null && intent.hasExtra(BluetoothDevice.EXTRA_DEVICE)) {
            btdevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        }
        ALog.i(TAG, "ProxyService.onStart()");
        if (intent != null) {
            // DEVICE_ADDED true stores the device address and builds a proxy if none exists; false
            // disposes the current proxy and builds a fresh one.
            boolean deviceAdded = intent.getBooleanExtra("DEVICE_ADDED", false);
            if (deviceAdded) {
                connectedDevice = btdevice.getAddress();
                createNewProxy();
            } else {
                disposeExistingProxy();
            }
        }
        ALog.i(TAG, "ProxyService.onStart() returning");

    }

    /**
     * Start intents are handled only while no proxy is open: onProxyOpened sets
     * IsSyncProxyServiceRunning, and only disposal or destruction clears it.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        ALog.i(TAG, "ProxyService.onStart()");

        if (!application.IsSyncProxyServiceRunning) {
            handleProxyCreation(intent);
        }
    }

    /* IProxyListener Methods: */

    @Override
    public void onProxyClosed(String info, Exception e) {
        // A closed connection ends the session side first, then rebuilds the proxy so the head
        // unit can connect again.
        ALog.i(TAG, "Disposed Proxy - " + info);

        cleanUpSessionOnHuDisconnect();
        disposeExistingProxy();
    }
    
    /**
     * Marks the service as running so later start intents are ignored, then registers the app with
     * the head unit.
     */
    @Override
    public void onProxyOpened() {
        application.IsSyncProxyServiceRunning = true;

        SharedPreferences preferences = this.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String appName = localResources.getString(R.string.aha);
        // Uses the auto-activate id saved by onRegisterAppInterfaceResponse; before any
        // registration has been saved the app name takes its place.
        String autoFordId = preferences.getString("AUTO_ACTIVATE_ID", appName);
        RegisterAppInterface rai = RPCRequestFactory.buildRegisterAppInterface(appName, true, autoFordId);
        Vector<String> synonymArray = new Vector<String>();
        synonymArray.add(appName);
        // The app name is also its only voice synonym, so saying it selects the app.
        rai.setVrSynonyms(synonymArray);

        // The language comes from the device locale, with EN_US as the fallback.
        rai.setLanguageDesired(getDesiredLanguageToSupport());
        sendSyncMessage(rai);
    }

    /* Called when a client binds to this service */

    @Override
    public IBinder onBind(Intent arg0) {
        // Every client gets the same LocalBinder made in onCreate.
        return mBinder;
    }

    /**
     * Logged only; failed command additions are not retried.
     */
    @Override
    public void onAddCommandResponse(AddCommandResponse response) {
        ALog.i("AddCommandResponse", response.getMessageType() + ":" + response.getInfo() + "  :" + response.getSuccess());
    }

    @Override
    public void onAddSubMenuResponse(AddSubMenuResponse response) {
    }

    @Override
    public void onAlertResponse(AlertResponse response) {
    }

    @Override
    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response) {
    }

    @Override
    public void onDeleteCommandResponse(DeleteCommandResponse response) {
    }

    @Override
    public void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response) {
    }

    @Override
    public void onDeleteSubMenuResponse(DeleteSubMenuResponse response) {
    }

    @Override
    public void onEncodedSyncPDataResponse(EncodedSyncPDataResponse response) {
    }

    @Override
    public void onGenericResponse(GenericResponse response) {
    }

    @Override
    public void onOnButtonEvent(OnButtonEvent notification) {
    }

    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
    }

    @Override
    public void onOnEncodedSyncPData(OnEncodedSyncPData notification) {
    }

    @Override
    public void onOnTBTClientState(OnTBTClientState notification) {
    }

    @Override
    public void onPerformInteractionResponse(PerformInteractionResponse response) {
    }

    /**
     * Saves the auto-activate id for the next registration and the message version for
     * doConnectExternalAccessory. commit writes synchronously, so the values are on disk before
     * the next proxy opens.
     */
    @Override
    public void onRegisterAppInterfaceResponse(RegisterAppInterfaceResponse response) {
        SharedPreferences preferences = this.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String autoFordId = response.getAutoActivateID();
        editor.putString("AUTO_ACTIVATE_ID", autoFordId);
        editor.putInt("SYNC_MSG_MAJOR_VERSION", response.getSyncMsgVersion().getMajorVersion());
        editor.putInt("SYNC_MSG_MINOR_VERSION", response.getSyncMsgVersion().getMinorVersion());
        ALog.i(TAG, "Saved AUTO_ACTIVATE_ID: " + autoFordId);
        editor.commit();
    }

    @Override
    public void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response) {
    }

    /**
     * Logs the outcome of the help-prompt global properties sent at the end of addBaseCommands.
     */
    @Override
    public void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response) {
        ALog.i("GlobalPropertiesResponse", response.getFunctionName() + ":" + response.getInfo() + "  :" + response.getSuccess());
    }

    @Override
    public void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response) {
    }

    @Override
    public void onShowResponse(ShowResponse response) {
    }

    @Override
    public void onSpeakResponse(SpeakResponse response) {
    }

    @Override
    public void onSubscribeButtonResponse(SubscribeButtonResponse response) {
    }

    @Override
    public void onUnregisterAppInterfaceResponse(UnregisterAppInterfaceResponse response) {
    }

    @Override
    public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response) {
    }

    /**
     * Maps head-unit buttons to player actions: OK toggles play and pause, a long seek press
     * shifts within the content and a short one changes content, and PRESET_1 to PRESET_9 play
     * filtered presets 0 to 8 while PRESET_0 plays index 9. TUNEUP and TUNEDOWN are subscribed but
     * reach the default branch and do nothing.
     */
    @Override
    public void onOnButtonPress(OnButtonPress buttonpressNotification) {
        ALog.i(TAG, buttonpressNotification.getButtonName() + " pressed on HMI.");
        /**@formatter:off
         ButtonName { OK, SEEKLEFT, SEEKRIGHT, TUNEUP, TUNEDOWN, PRESET_0, PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5, PRESET_6, PRESET_7, PRESET_8, PRESET_9 }
         @formatter:on */
        switch (buttonpressNotification.getButtonName()) {
        case OK:
            // Toggle Play/Pause for Station in FG playback
            togglePlayPauseStation();
            break;
        case SEEKLEFT:
            if (buttonpressNotification.getButtonPressMode() == ButtonPressMode.LONG) {
                // 15 Seconds Back
                doSkipBackwardContentPlayback();
            } else {
                doPlayPreviousContent();
            }
            break;
        case SEEKRIGHT:
            if (buttonpressNotification.getButtonPressMode() == ButtonPressMode.LONG) {
                // 30 Seconds Forward
                doSkipForwardContentPlayback();
            } else {
                doPlayNextContent();
            }
            break;

        case PRESET_1:
            playStation(0);
            break;
        case PRESET_2:
            playStation(1);
            break;
        case PRESET_3:
            playStation(2);
            break;
        case PRESET_4:
            playStation(3);
            break;
        case PRESET_5:
            playStation(4);
            break;
        case PRESET_6:
            playStation(5);
            break;
        case PRESET_7:
            playStation(6);
            break;
        case PRESET_8:
            playStation(7);
            break;
        case PRESET_9:
            playStation(8);
            break;
        case PRESET_0:
            playStation(9);
            break;
        default:
            break;
        }
    }

    /**
     * Shows the station line and content line, and drives the media clock from the player's
     * available time unless the content hides its progress bar. In that case the clock is blanked
     * and a single Show is sent through the longer buildShow overload with blank extra fields;
     * otherwise the two-line Show follows the clock update. Nothing is sent when there is no
     * player or no current content.
     */
    public void showContentInfoInHUDisplay(StationPlayer player) {
        if (player != null && player.getCurrentContent() != null) {
            String line1 = getDisplayLine1(player);
            String line2 = getDisplayLine2(player);
            boolean continueFlow = true;
            ALog.i(TAG, "player.getCurrentContent().getHideProgressBar() returns : " + player.getCurrentContent().getHideProgressBar());
            if (!player.getCurrentContent().getHideProgressBar()) {
                double availableTimeSeconds = player.getAvailableTime().getCurrentTime();
                ALog.i(TAG, "getCurrentTime() : " + availableTimeSeconds);
                // The cast truncates, so 12.9 seconds starts the clock at 12; any negative time
                // blanks the clock and leaves it without a resume.
                if ((int) availableTimeSeconds >= 0) {
                    setMediaClock((int) availableTimeSeconds);
                    setMediaClockUpdateMode(UpdateMode.RESUME);
                } else {
                    setMediaClock(-1);
                }
            } else {
                ALog.i(TAG, "getHideProgressBar() returns true, so mediaclock should not be shown");
                setMediaClock(-1);
                Show show = RPCRequestFactory.buildShow(line1, line2, "", "     ", "", TextAlignment.LEFT_ALIGNED, newCorrId());
                sendSyncMessage(show);
                continueFlow = false;
            }

            ALog.i(TAG, "Line 1 : " + line1 + "\n Line 2 : " + line2);
            if (continueFlow) {
                Show show = RPCRequestFactory.buildShow(line1, line2, TextAlignment.LEFT_ALIGNED, newCorrId());
                sendSyncMessage(show);
            }
        }
    }

    /**
     * Builds "provider - title" from the player's station; a missing title leaves "provider - ",
     * and a missing station gives an empty string.
     */
    public String getDisplayLine1(StationPlayer player) {
        StringBuilder sb = new StringBuilder();
        if (player != null && player.getStation() != null) {
            String contentProviderName = player.getStation().getStationDescription().getStationContentProviderName();
            String titleName = player.getStation().getStationDescription().getTitleName();
            if (contentProviderName != null) {
                sb.append(contentProviderName).append(" - ");
            }
            if (titleName != null) {
                sb.append(titleName);
            }
        }
        return sb.toString();
    }

    /**
     * Same text as the player overload, for a station that is about to play, before the player
     * holds it.
     */
    public String getDisplayLine1(Station station) {
        StringBuilder sb = new StringBuilder();
        if (station != null) {
            String contentProviderName = station.getStationDescription().getStationContentProviderName();
            String titleName = station.getStationDescription().getTitleName();
            if (contentProviderName != null) {
                sb.append(contentProviderName).append(" - ");
            }
            if (titleName != null) {
                sb.append(titleName);
            }
        }
        return sb.toString();
    }

    /**
     * Builds the content line: the title, then either " - <rating text> 4.5/5.0" when the rating
     * is zero or more, or the relevance text when the rating is negative. With no current content
     * it returns an empty string.
     */
    public String getDisplayLine2(StationPlayer player) {
        StringBuilder sb = new StringBuilder();
        if (player != null && player.getCurrentContent() != null) {
            String title = player.getCurrentContent().getTitle();
            double dRating = player.getCurrentContent().getContentRating();
            String relevanceInfo = player.getCurrentContent().getRelevanceInfo();

            if (title != null) {
                sb.append(title);
            }

            if (dRating >= 0.0) {
                sb.append(" - " + localResources.getString(R.string.ratingTxt) + " ").append(dRating).append("/").append("5.0");
            } else if (relevanceInfo != null) {
                sb.append(" " + relevanceInfo);
            }
        }
        return sb.toString();
    }

    /**
     * A null line, as PlayerListener passes on pause, goes to buildShow as it stands.
     */
    public void updateTwoLineHUDisplay(String line1, String line2) {
        sendSyncMessage(RPCRequestFactory.buildShow(line1, line2, TextAlignment.LEFT_ALIGNED, newCorrId()));
    }

    /**
     * Sends only an update mode, with null time fields, to pause or resume the running clock.
     */
    public void setMediaClockUpdateMode(UpdateMode updateMode) {
        SetMediaClockTimer timerOptions = RPCRequestFactory.buildSetMediaClockTimer(null, null, null, updateMode, newCorrId());
        sendSyncMessage(timerOptions);
    }

    /**
     * Starts a count-up clock from the given seconds, split into hours, minutes and seconds: 3725
     * gives 1, 2 and 5.
     */
    public void setMediaClock(int seconds) {
        ALog.i(TAG, "setMediaClock called with " + seconds + " seconds.");
        // Zero is raised to one second so a clock is still shown. -1 sends a Show with a blank
        // media clock and no timer, and any other negative value sends nothing.
        if (seconds == 0) {
            seconds = 1;
        } else if (seconds == -1) {
            Show showOptions = new Show();
            showOptions.setMediaClock("     ");
            sendSyncMessage(showOptions);
        }
        if (seconds > 0) {
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            int secs = (seconds - hours * 3600 - minutes * 60);
            SetMediaClockTimer timerOptions = RPCRequestFactory.buildSetMediaClockTimer(hours, minutes, secs, UpdateMode.COUNTUP, newCorrId());
            sendSyncMessage(timerOptions);
        }
    }

    /**
     * Voice and menu selections both arrive here as command ids.
     */
    @Override
    public void onOnCommand(OnCommand notification) {
        dispatchMenuOrCommandSelection(notification.getCmdID());
    }

    /**
     * Routes a command id to its action. Ids at or above 6000 are presets: 6002 plays filtered
     * preset index 2, and playStation ignores an index beyond the list.
     */
    private void dispatchMenuOrCommandSelection(int cmdID) {
        ALog.i(TAG, "Menu or Command selected. Handle for appropriate action.");
        switch (cmdID) {
        case AHA_READ_ALL_PRESET_STATION_CMD:
            doReadPresetStationsList();
            break;
        case AHA_LIKE_COMMAND:
            executeLikeCommand();
            break;
        case AHA_DISLIKE_COMMAND:
            executeDisLikeCommand();
            break;
        case AHA_PLAY_NEXT_STATION_CMD:
            executePlayNextStationCommand();
            break;
        case AHA_CALL_COMMAND:
            executeCallCommand();
            break;
        case AHA_TTS_COMMAND_LIST:
            speakMessage(localResources.getString(R.string.ttsHelpCommandTxt));
            break;
        default:
            if (cmdID >= AHA_PLAY_PRESET_STATION_CMD) {
                int stationIndex = cmdID - AHA_PLAY_PRESET_STATION_CMD;
                // No preset can be played before the filtered list has been built by session
                // setup.
                if (filteredPresetStations != null) {
                    playStation(stationIndex);
                }
            }
            break;
        }

    }

    /**
     * Speaks a heading, then every filtered preset name in list order, each followed by ". ", as
     * one more prompt.
     */
    private void doReadPresetStationsList() {
        StringBuilder sb = new StringBuilder();
        speakMessage(localResources.getString(R.string.listingStationsTxt));
        if (filteredPresetStations != null) {
            int sz = filteredPresetStations.size();
            for (int i = 0; i < sz; i++) {
                sb.append(filteredPresetStations.get(i).getStationDescription().getName()).append(". ");
            }
        } else {
            sb.append("Preset Station List is Null.");
        }

        speakMessage(sb.toString());
    }

    /**
     * Pauses playback, tells the content about the call, and dials the content's phone number with
     * ACTION_CALL when it has one. The service context needs FLAG_ACTIVITY_NEW_TASK to start the
     * activity.
     */
    private void executeCallCommand() {
        if (stationPlayer != null && stationPlayer.getCurrentContent() != null) {
            stationPlayer.requestPlayerPauseAction(null);
            stationPlayer.getCurrentContent().requestContentCallAction(AppMode.BINARY_PROTOCOL, null);
            if (stationPlayer.getCurrentContent().getPhone() != null) {
                String callTelNumber = "tel:" + stationPlayer.getCurrentContent().getPhone();
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(callTelNumber));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        }
    }

    /**
     * Sends a like only when the content is currently disliked or unrated, so a repeated "like"
     * does not resend it.
     */
    private void executeLikeCommand() {
        if (stationPlayer != null && stationPlayer.getCurrentContent() != null) {
            if (stationPlayer.getCurrentContent().getLikeStatus() == LikeStatus.DISLIKE || stationPlayer.getCurrentContent().getLikeStatus() == LikeStatus.NONE) {
                stationPlayer.getCurrentContent().requestContentLikeAction(null);
            }
        }
    }

    /**
     * Sends a dislike only when the content is currently liked or unrated.
     */
    private void executeDisLikeCommand() {
        if (stationPlayer != null && stationPlayer.getCurrentContent() != null) {
            if (stationPlayer.getCurrentContent().getLikeStatus() == LikeStatus.LIKE || stationPlayer.getCurrentContent().getLikeStatus() == LikeStatus.NONE) {
                stationPlayer.getCurrentContent().requestContentDislikeAction(null);
            }
        }
    }

    /**
     * Cycles through the filtered presets; with no player set it does nothing.
     */
    private void executePlayNextStationCommand() {
        if (stationPlayer != null) {
            doPlayNextStation();
        }

    }

    /**
     * Audio state is handled before the level, so an HMI_NONE cleanup runs after any pause or play
     * the same notification asked for.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification) {
        ALog.i(TAG, "HMI Level is :" + notification.getHmiLevel());
        onHMIStatus(notification.getAudioStreamingState());
        onHMIStatus(notification.getHmiLevel());
    }

    /**
     * Only user exit, Bluetooth off and ignition off end the session here; other reasons leave it
     * running until the proxy closes or the level drops to HMI_NONE.
     */
    @Override
    public void onOnAppInterfaceUnregistered(OnAppInterfaceUnregistered notification) {
        if (notification.getReason() == AppInterfaceUnregisteredReason.USER_EXIT || notification.getReason() == AppInterfaceUnregisteredReason.BLUETOOTH_OFF || notification.getReason() == AppInterfaceUnregisteredReason.IGNITION_OFF) {
            cleanUpSessionOnHuDisconnect();
        }
    }

    @Override
    public void onError(String info, Exception e) {
        // Background proxy errors are logged only; closing and cleanup come through onProxyClosed.
        ALog.i(TAG, "Exception caught on background thread: " + e);
    }

    /** Creates and starts a new Sync Proxy Instance */
    private void createNewProxy() {
        ALog.i(TAG, "SyncProxyManagerService.createNewProxy()");
        // Clearing these makes the next non-NONE HMI level start SyncInitThread again for the new
        // connection.
        syncInitialized = false;
        prevHMILevel = HMILevel.HMI_NONE;
        if (syncProxy == null) {
            // A fresh proxy restarts correlation ids at 1; an existing proxy is kept, along with
            // its counter.
            autoIncCorrId = 0;
            syncProxy = SyncProxyFactory.buildSyncProxy(this);
        }

        ALog.i(TAG, "SyncProxyManagerService.createNewProxy() returning");
    }

    /**
     * May return null between disposal and rebuild.
     */
    public SyncProxy getSyncProxy() {
        return syncProxy;
    }

    /**
     * Ends the session side before unregistering, so the unregister goes out while the proxy is
     * still connected.
     */
    public void appTriggerQuit() {
        cleanUpSessionOnHuDisconnect();
        sendSyncMessage(RPCRequestFactory.buildUnregisterAppInterface(newCorrId()));
    }

    /** Disposes the existing Sync Proxy Instance */
    private void disposeExistingProxy() {

        ALog.i(TAG, "Disposing Proxy");

        // The proxy is always rebuilt after disposal, so the service waits for the next connection
        // rather than staying without one.
        disposeProxy();
        application.IsSyncProxyServiceRunning = false;
        createNewProxy();
    }

    /**
     * Dispose errors are logged and dropped; the field is nulled either way, so a second call does
     * nothing.
     */
    private void disposeProxy() {
        if (syncProxy != null) {
            // Dispose proxy instance
            try {
                syncProxy.dispose();
            } catch (SyncException e) {
                ALog.i(TAG, "Error in sending message. " + e.getLocalizedMessage());
            }

            syncProxy = null;
            ALog.i(TAG, "proxy = null");
            System.gc();
        }
    }

    /**
     * Undoes the head-unit session: stops the network timer, restores media volume, removes the
     * player and station-manager listeners, switches the session back to internal GPS and
     * disconnects the accessory. It then either fully stops playback and the session or only
     * pauses, tells the app's head-unit listeners and the service listener, and clears the
     * connection flags.
     */
    private void cleanUpSessionOnHuDisconnect() {
        // Only runs after ahaSDKInitialization has set the flag, and the flag is cleared at the
        // end, so repeated disconnect events clean up once.
        if (!fordInitializedSession)
            return;
        if (checkNetworkTimer != null) {
            checkNetworkTimer.cancel();
            checkNetworkTimer = null;
        }
        if ((appContext != null) && (MediaVolumeHelper.isVolumeMaximized())) {
            int restoreVolume = MediaVolumeHelper.getLastStoredMediaStreamVolume();
            ALog.d(TAG, "DEVICE_MEDIA_VOLUME : Media Volume resetting to previous level :  " + restoreVolume);
            MediaVolumeHelper.setMediaStreamVolume(restoreVolume);
            MediaVolumeHelper.setIsVolumeMaximized(false);
        }
        if (thePlayerListener != null) {
            stationPlayer.removeListener(thePlayerListener);
        }
        if (theStationManagerListener != null) {
            StationManagerImpl.Instance.removeListener(theStationManagerListener);
        }
        // Lets the next initializeStationAndContent add the listeners again.
        playerNotInitialized = true;
        if (application != null && SessionImpl.getInstance() != null) {
            SessionImpl.getInstance().enableInternalGPSUpdates();
            SessionImpl.getInstance().disconnectFromExternalAccessory();
        }

        // A session this service created is torn down fully: the player loses its content and
        // station, the session stops and the image factory is destroyed.
        if (!appRunningBefore) {
            if (stationPlayer != null) {
                stationPlayer.requestPlayerPauseAction(null);
                stationPlayer.setCurrentContent(null);
                stationPlayer.setStation(null, false);
            }
            if (application != null) {
                if (SessionImpl.getInstance() != null)
                    SessionImpl.getInstance().stop();
                if (application.imageFactory != null)
                    application.imageFactory.destroyImageFactory();
            }
        }

        else {
            // A session that existed before the head unit connected is left running, only paused.
            if (stationPlayer != null) {
                stationPlayer.requestPlayerPauseAction(null);
            }
        }
        if (application != null) {
            for (int i = 0; i < application.appHuListeners.size(); i++) {
                application.appHuListeners.get(i).onHeadUnitDisconnected();
            }
        }

        if (listener != null) {
            listener.onServiceEnding();
        }
        // Reset last, after every step above that reads them.
        fordConnected = false;
        appRunningBefore = false;
        fordInitializedSession = false;
    }

    /**
     * Called once the head-unit interface is set up. It may open the lock-screen activity, starts
     * a network check that first runs after 1 second and then every 5 seconds, tells the app's
     * head-unit listeners on a separate thread, and then resumes or starts playback.
     */
    public void stopAhaPhoneUI() {
        ALog.i(TAG, "Call to StopAhaPhoneUI");
        ALog.i(TAG, "application.shouldUseLockScreen() returns : " + UserSettings.isLockScreenEnabled());
        fordConnected = true;
        if (UserSettings.isLockScreenEnabled()) {
            Intent intent = new Intent(this, ConnectedCarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (checkNetworkTimer != null) {
            checkNetworkTimer.cancel();
            checkNetworkTimer = null;
        }
        checkNetworkTimer = new Timer();
        // Periodically reflect network loss and recovery on the head unit display
        TimerTask checkNetworkTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Checks only while the proxy is connected. Losing the network shows a
                        // no-network message once; regaining it restores the station and content
                        // lines once.
                        if ((syncProxy != null) && (syncProxy.isConnected())) {
                            if (NetworkUtils.isNetworkAvailable() == false) {
                                if (networkAvailablePreviously) {
                                    networkAvailablePreviously = false;

                                    updateTwoLineHUDisplay(localResources.getString(R.string.no_network) + "...", localResources.getString(R.string.tryLaterTxt));
                                }
                            } else if (!networkAvailablePreviously) {
                                networkAvailablePreviously = true;

                                updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), getDisplayLine2(stationPlayer));
                            }
                        }
                    }
                };
        checkNetworkTimer.schedule(checkNetworkTask, 1000, 5000);

        // Listener callbacks run off the caller's thread, and an exception from one listener does
        // not stop the rest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = application.appHuListeners.size();
                for (int i = 0; i < application.appHuListeners.size(); i++) {
                    try {
                        application.appHuListeners.get(i).onHeadUnitConnected();
                    } catch (Exception e) {

                    }
                    // A listener that removes itself shifts the next one into slot i. With three
                    // listeners where the first removes itself, count drops from 3 to 2 and i goes
                    // back to -1, so the loop calls the listener now at 0 instead of skipping it.
                    if (count > application.appHuListeners.size()) {
                        count = application.appHuListeners.size();
                        i--;
                    }
                }
            }
        }).start();
        // Runs after the timer and listeners are set, and only once filtered presets exist.
        playPresetIfAutoResumeEnabled();
    }

    /**
     * Acts only on a change: NOT_AUDIBLE requests pause, and any other state requests play. The
     * new state is recorded even with no player, so a later change is still measured against it.
     */
    public void onHMIStatus(AudioStreamingState newState) {
        if (newState != prevAudioState) {
            if (newState == AudioStreamingState.NOT_AUDIBLE) {
                ALog.i(TAG, "AudioStreamingState.NOT_AUDIBLE. So Pause the audio if playing.");
                if (stationPlayer != null) {
                    stationPlayer.requestPlayerPauseAction(null);
                }
            } else {
                ALog.i(TAG, "AudioStreamingState.AUDIBLE. So Play the audio if Paused.");
                if (stationPlayer != null) {
                    stationPlayer.requestPlayerPlayAction(null);
                }
            }
        }
        prevAudioState = newState;
    }

    /**
     * Ignores a repeated level. The first non-NONE level starts SyncInitThread once, HMI_FULL
     * replays the player state to the listener so the menu and display are rebuilt, and HMI_NONE
     * ends the session and allows initialization to run again.
     */
    public void onHMIStatus(HMILevel newState) {
        if (prevHMILevel == newState) {
            return;
        }

        if ((newState != HMILevel.HMI_NONE) && (syncInitialized == false)) {
            initThread = new Thread(new SyncInitThread());
            initThread.start();
            syncInitialized = true;
        }
        /*@formatter:off
        $list HMILevel {
            HMI_NONE, HMI_BACKGROUND, HMI_FULL, HMI_LIMITED
        }
         @formatter:on*/
        switch (newState) {
        case HMI_FULL:
            // Report the current player state to the listener again.
            ALog.i(TAG, "HMIStatus - HMI_FULL");
            // Buffering is reported with the PLAY reason, the same as playing.
            if (thePlayerListener != null && stationPlayer.getCurrentContent() != null && stationPlayer.getStation() != null) {
                PlaybackStateChangeReason reason = PlaybackStateChangeReason.PLAY;
                if ((stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) || (stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING)) {
                    reason = PlaybackStateChangeReason.PLAY;
                } else if (stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED) {
                    reason = PlaybackStateChangeReason.PAUSE;
                } else if (stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED) {
                    reason = PlaybackStateChangeReason.STOP;
                }
                thePlayerListener.onPlaybackStateChange(stationPlayer, stationPlayer.getCurrentContent(), stationPlayer.getPlaybackState(), reason);
            }
            break;
        case HMI_BACKGROUND:
            ALog.i(TAG, "HMIStatus - HMI_BACKGROUND");
            break;
        case HMI_LIMITED:
            ALog.i(TAG, "HMIStatus - HMI_LIMITED");
            break;
        case HMI_NONE:
            cleanUpSessionOnHuDisconnect();
            syncInitialized = false;
            ALog.i(TAG, "HMIStatus - HMI_NONE");
            break;
        default:
            break;
        }
        prevHMILevel = newState;
    }

    /**
     * Codes 101, 102 and 104 all attach the player listeners and rebuild the filtered presets. 103
     * shows a login prompt and clears syncInitialized so notifyFordLogin can start initialization
     * again; any other code is only logged.
     */
    public void handleSessionStatusResponse(int code) {

        switch (code) {

        case Aha_SessionAlreadyCreated:
        case 102:
        case Aha_SessionCreateSuccess: {
            initializeStationAndContent();
            getFilteredPresetStations();
            break;
        }
        case Aha_SessionPwdChanged:
            updateTwoLineHUDisplay(localResources.getString(R.string.loginToAhaTxt), localResources.getString(R.string.checkYourPhoneTxt));
            syncInitialized = false;
            break;

        default:
            ALog.e(TAG, "Unexpected Error creating during Session.");

        }
    }

    /**
     * Creates or reuses the service session and returns a status code. It is static and
     * synchronized, so only one caller at a time goes through it, and it blocks until the
     * create-session response has arrived.
     */
    public static synchronized int ahaSDKInitialization(DeviceInformation deviceInformation) {
        fordInitializedSession = true;
        // An already connected session is reused and reported as 101, which marks it as running
        // before the head unit so cleanup will keep it.
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
            appRunningBefore = true;
            return Aha_SessionAlreadyCreated;
        }
        // The wait sits in a loop that re-checks the pending flag, so a wakeup or interrupt before
        // the other request ends just waits again. The wait is timed, so a wakeup sent between the
        // check and the wait delays the loop by at most a second. The flag is read outside the
        // monitor, as setPendingSessionInProgress takes the application lock before this one.
        while (application.getPendingSessionInProgress()) {
            synchronized (application.pendingSessionReqWaitObj) {
                try {
                    application.pendingSessionReqWaitObj.wait(1000);
                } catch (InterruptedException e) {

                }
            }
        }
        application.loadPreferences();
        // 103 is the result when no user name or password is stored, which leads
        // handleSessionStatusResponse to show the login prompt.
        sessionErrorCode = Aha_SessionPwdChanged;
        String uname = application.getUserName();
        String encPasswd = application.getPassword();

        if ((uname != null) && (encPasswd != null)) {
            application.loadServerPreferences();
            AhaServiceSingleton.getInstance().setTargetServer(Util.getMappedTargetServer(AhaApplication.getTargetServerId()));
            application.loadTestRouteIfEnabled();
            String extrCarId = "EXTERNAL_CAR_ID_PLACEHOLDER";
            appRunningBefore = false;

            // The callback runs before waitForResponse returns, so sessionErrorCode holds its
            // result when this method returns it.
            AhaServiceSingleton.getInstance().requestCreateSession(uname, encPasswd, application.getResources().getConfiguration().locale, true, AhaApplication.getVersionName(), deviceInformation, extrCarId, Api.Instance.getAllStationFromDB(), new AhaService.CallbackCreateSession() {
                @Override
                public void onCreateSessionResponse(AhaService service, ResponseStatus responseStatus, Session session, Policy policy) {
                    if (responseStatus.isSuccess()) { // SUCCESS
                        SessionImpl.setInstance((SessionImpl) session);
                        SessionResponseProcessor.Instance.onCreateSessionResponse((SessionImpl) session);
                        sessionErrorCode = Aha_SessionCreateSuccess;
                    } else {
                        ALog.e(TAG, "SDKINIT: SyncProxy Service FAILED on previously saved user credentials");
                        // On failure the code of the first error is returned and takes the default
                        // branch of handleSessionStatusResponse unless it matches one of the known
                        // codes.
                        sessionErrorCode = responseStatus.getFirstError().getCode();
                    }
                }

            }).waitForResponse();
        } else {
            ALog.e(TAG, "SDKINIT: Not able to initialize aha session");
        }
        return sessionErrorCode;
    }

    /**
     * Builds a new DeviceInformation on each call from the stored Bluetooth address and also
     * stores it in DeviceInformation.Instance.
     */
    public static DeviceInformation getConnectedAccessory() {
        DeviceInformation.Instance = new DeviceInformation("FORD", null, null, connectedDevice, null);

        return DeviceInformation.Instance;
    }

    /**
     * Needs a connected session and a created service, since proxyInstance builds the inner
     * listeners. The player reference is refreshed each time, but listeners are added only while
     * playerNotInitialized is true.
     */
    public static void initializeStationAndContent() {
        // If the session hasn't already been established - don't go any further
        if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED) {
            ALog.e(TAG, "Initializing current Station and Content");
            // Get the station player of the current session
            stationPlayer = SessionImpl.getInstance().getStationPlayer();
            if (playerNotInitialized) {

                thePlayerListener = proxyInstance.new PlayerListener();
                stationPlayer.addListener(thePlayerListener);
                theStationManagerListener = proxyInstance.new StationManagerListener();
                StationManagerImpl.Instance.addListener(theStationManagerListener);

                playerNotInitialized = false;
            }
        }
    }

    /**
     * Adds like, dislike and call menu commands only where the current content offers them. The
     * call command's menu name is the content's phone number and it has no voice phrases; it is
     * skipped when there is no number.
     */
    private void doSetupMainMenu() {
        Vector<String> vrCommands = new Vector<String>();

        AddCommand dislikeCmd = null;
        AddCommand likeCmd = null;
        AddCommand callCmd = null;

        // Add "Like" command, as available.
        if (isLikeAvailable()) {
            vrCommands.add(localResources.getString(R.string.likeCommandTxt));
            likeCmd = RPCRequestFactory.buildAddCommand(AHA_LIKE_COMMAND, localResources.getString(R.string.likeCommandTxt), vrCommands, newCorrId());
            likeCmd.setMenuParams(new MenuParams());
            likeCmd.getMenuParams().setMenuName(localResources.getString(R.string.likeCommandTxt));
        }

        // Add "Dislike" command, as available.
        if (isDisLikeAvailable()) {
            vrCommands = new Vector<String>();
            vrCommands.add(localResources.getString(R.string.dislikeCommandText));
            dislikeCmd = RPCRequestFactory.buildAddCommand(AHA_DISLIKE_COMMAND, localResources.getString(R.string.dislikeCommandText), vrCommands, newCorrId());
            dislikeCmd.setMenuParams(new MenuParams());
            dislikeCmd.getMenuParams().setMenuName(localResources.getString(R.string.dislikeCommandText));
        }

        // Add "Call" command, as available.
        if (isCallPhoneAvailable()) {
            String phoneCommandText = getCallString();
            if (phoneCommandText != null) {
                callCmd = RPCRequestFactory.buildAddCommand(AHA_CALL_COMMAND, phoneCommandText, null, newCorrId());
                callCmd.setMenuParams(new MenuParams());
                callCmd.getMenuParams().setMenuName(phoneCommandText);
            }
        }

        if (likeCmd != null) {
            sendSyncMessage(likeCmd);
        }

        if (dislikeCmd != null) {
            sendSyncMessage(dislikeCmd);
        }

        if (callCmd != null) {
            sendSyncMessage(callCmd);
        }

    }

    /**
     * Deletes all three content commands on each call whether or not they were added;
     * PlayerListener calls this just before doSetupMainMenu so the menu matches the current
     * content.
     */
    private void doDeleteMainMenu() {
        sendSyncMessage(RPCRequestFactory.buildDeleteCommand(AHA_LIKE_COMMAND, newCorrId()));
        sendSyncMessage(RPCRequestFactory.buildDeleteCommand(AHA_DISLIKE_COMMAND, newCorrId()));
        sendSyncMessage(RPCRequestFactory.buildDeleteCommand(AHA_CALL_COMMAND, newCorrId()));
    }

    /**
     * Order matters: old base commands are deleted before the new ones reuse their ids, and the
     * interface setup then starts playback before the buttons are subscribed.
     */
    public void setupSYNCUserInterface() {
        removeBaseCommands();
        addBaseCommands();
        stopAhaPhoneUI();

        subscribeToHUButtons();
    }

    /**
     * Deletes every id recorded by the last addBaseCommands, then forgets them; with none recorded
     * it sends nothing.
     */
    private void removeBaseCommands() {
        int bc = baseCommandIds.size();
        for (int i = 0; i < bc; i++) {
            sendSyncMessage(RPCRequestFactory.buildDeleteCommand(baseCommandIds.get(i), newCorrId()));
        }
        baseCommandIds.clear();
    }

    /**
     * Registers one voice-only command per filtered preset, with ids from 6000 in list order, so
     * the id minus 6000 is the index dispatchMenuOrCommandSelection plays. Each station gets four
     * phrases from its name plus four more for each phonetic name. It also adds the read-all and
     * next-station commands and sets the help prompt as a global property.
     */
    private void addBaseCommands() {
        String itemName;
        ArrayList<Station> listPresetStations = null;
        String playStationCommandTxt = localResources.getString(R.string.playStationCommandTxt);
        String checkStationCommandTxt = localResources.getString(R.string.checkStationCommandTxt);
        String checkTheStationCommandTxt = localResources.getString(R.string.checkTheStationCommandTxt);
        String findStationCommandTxt = localResources.getString(R.string.findStationCommandTxt);
        try {
            // This also rebuilds filteredPresetStations, keeping the command ids and button
            // indexes in step with the same list.
            listPresetStations = getFilteredPresetStations();
        } catch (Exception e2) {
            ALog.e(TAG, "Failed to get PresetStationList : " + e2);
            e2.printStackTrace();
            listPresetStations = new ArrayList<Station>();
        }
        // Voice commands for each preset station
        int cmdID = AHA_PLAY_PRESET_STATION_CMD;
        for (Station station : listPresetStations) {
            Vector<String> cmdVRP = new Vector<String>();
            itemName = playStationCommandTxt + " " + station.getStationDescription().getName();
            String stationListItemName = checkStationCommandTxt + " " + station.getStationDescription().getName();
            String stationListItemName1 = checkTheStationCommandTxt + " " + station.getStationDescription().getName();
            String stationListItemName2 = findStationCommandTxt + " " + station.getStationDescription().getName();
            cmdVRP.add(itemName);
            cmdVRP.add(stationListItemName);
            cmdVRP.add(stationListItemName1);
            cmdVRP.add(stationListItemName2);
            // If the cast fails, the empty list from the line above is kept and the station keeps
            // only its name phrases.
            if (station.getPhoneticNames() != null) {
                ArrayList<String> stationPhoneticNames = new ArrayList<String>();
                try {
                    stationPhoneticNames = (ArrayList<String>) station.getPhoneticNames();

                } catch (Exception e) {
                    ALog.e(TAG, "Unable to get PhoneticNames for station : " + e);
                }
                for (String phoneticName : stationPhoneticNames) {
                    String phItemName = playStationCommandTxt + " " + phoneticName;
                    String phstationListItemName = checkStationCommandTxt + " " + phoneticName;
                    String phstationListItemName1 = checkTheStationCommandTxt + " " + phoneticName;
                    String phstationListItemName2 = findStationCommandTxt + " " + phoneticName;
                    cmdVRP.add(phItemName);
                    cmdVRP.add(phstationListItemName);
                    cmdVRP.add(phstationListItemName1);
                    cmdVRP.add(phstationListItemName2);
                }
            }
            AddCommand cmd = RPCRequestFactory.buildAddCommand(cmdID, cmdVRP, newCorrId());
            // Recorded before sending so removeBaseCommands can delete the id even if the send
            // failed.
            baseCommandIds.add(cmdID);
            cmdID++;
            sendSyncMessage(cmd);
        }

        if (TTSCommandList != null) {
            Vector<String> synonyms = new Vector<String>();
            for (int i = 0; i < TTSCommandList.length; i++) {
                synonyms.add(TTSCommandList[i]);
            }
            AddCommand cmd = RPCRequestFactory.buildAddCommand(AHA_READ_ALL_PRESET_STATION_CMD, synonyms, newCorrId());
            baseCommandIds.add(AHA_READ_ALL_PRESET_STATION_CMD);
            sendSyncMessage(cmd);
        }

        itemName = localResources.getString(R.string.nextStationCommandTxt);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add(itemName);
        AddCommand cmd = RPCRequestFactory.buildAddCommand(AHA_PLAY_NEXT_STATION_CMD, localResources.getString(R.string.nextStationCommandTxt), vrCommands, newCorrId());
        cmd.setMenuParams(new MenuParams());
        cmd.getMenuParams().setMenuName(localResources.getString(R.string.nextStationCommandTxt));
        baseCommandIds.add(AHA_PLAY_NEXT_STATION_CMD);
        sendSyncMessage(cmd);

        Vector<TTSChunk> chunks = new Vector<TTSChunk>();
        chunks.add(TTSChunkFactory.createChunk(SpeechCapabilities.TEXT, localResources.getString(R.string.ttsHelpCommandTxt)));
        sendSyncMessage(RPCRequestFactory.buildSetGlobalProperties(chunks, null, newCorrId()));
    }

    /**
     * Subscribes all ten presets, both seek buttons, both tune buttons and OK. A failure stops the
     * remaining subscriptions and is only printed.
     */
    private void subscribeToHUButtons() {
        try {
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_0, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_1, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_2, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_3, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_4, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_5, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_6, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_7, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_8, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.PRESET_9, newCorrId()));

            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.SEEKLEFT, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.SEEKRIGHT, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.TUNEDOWN, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.TUNEUP, newCorrId()));
            sendSyncMessage(RPCRequestFactory.buildSubscribeButton(ButtonName.OK, newCorrId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the player singleton, not the stationPlayer field set during session setup.
     */
    public Content getCurrentContent() {
        return NewStationPlayerImpl.getInstance().getCurrentContent();
    }

    public Station getCurrentStation() {
        return NewStationPlayerImpl.getInstance().getStation();
    }

    /**
     * Asks the current session each time; returns null while there is no session.
     */
    public StationPlayer getStationPlayer() {
        if (SessionImpl.getInstance() == null) {
            return null;
        }
        return SessionImpl.getInstance().getStationPlayer();
    }

    /**
     * Plays the filtered preset at the given index: it speaks the name, shows a loading line and
     * asks the player to play. An index past the end, a missing list or a missing session does
     * nothing.
     */
    public void playStation(int stationIndex) {
        if (filteredPresetStations == null) {
            return;
        }
        int filteredPresetStations_sz = filteredPresetStations.size();
        if (SessionImpl.getInstance() != null && stationIndex < filteredPresetStations_sz) {
            Station station = filteredPresetStations.get(stationIndex);

            startPlayingStation(station);
            updateTwoLineHUDisplay(getDisplayLine1(station), localResources.getString(R.string.loading___));
            stationPlayer.playStation(station, true);
        }
    }

    /**
     * Prefers the first phonetic name for the spoken prompt and falls back to the station's
     * display name.
     */
    private void startPlayingStation(Station station) {
        String spokenName = null;
        if (station != null && station.getPhoneticNames() != null && station.getPhoneticNames().size() > 0) {
            spokenName = localResources.getString(R.string.playingTxt) + " " + station.getPhoneticNames().get(0).toString();
        } else {
            spokenName = localResources.getString(R.string.playingTxt) + " " + station.getStationDescription().getName();
        }
        if (spokenName != null) {
            speakMessage(spokenName);
        }
    }

    /**
     * Only PLAYING counts as playing; paused, stopped and buffering all lead to a play request, a
     * display refresh and a clock resume.
     */
    public void togglePlayPauseStation() {
        if (stationPlayer != null) {
            if (stationPlayer.getPlaybackState().equals(PlaybackState.PLAYBACK_STATE_PLAYING)) {
                currentPlayBkState = PlaybackState.PLAYBACK_STATE_PAUSED;
                stationPlayer.requestPlayerPauseAction(null);
                setMediaClockUpdateMode(UpdateMode.PAUSE);
            } else {
                currentPlayBkState = PlaybackState.PLAYBACK_STATE_PLAYING;
                stationPlayer.requestPlayerPlayAction(null);
                updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), getDisplayLine2(stationPlayer));
                setMediaClockUpdateMode(UpdateMode.RESUME);
            }
        }
    }

    /**
     * Moves one preset back; at index 0, or when the playing station is not a filtered preset,
     * nothing happens.
     */
    public void doPlayPreviousStation() {
        if (filteredPresetStations == null) {
            return;
        }
        int currentIndex = indexOfPlayingStation();

        if (currentIndex > 0) {
            Station station = filteredPresetStations.get(currentIndex - 1);
            startPlayingStation(station);
            updateTwoLineHUDisplay(getDisplayLine1(station), localResources.getString(R.string.loading___));
            stationPlayer.playStation(station, true);
        }
    }

    /**
     * At the last preset this wraps to index 0. A station not in the list gives -1, which also
     * plays index 0.
     */
    public void doPlayNextStation() {
        // An empty list plays nothing, since both branches fail.
        if (filteredPresetStations == null) {
            return;
        }
        int numberOfStationsInSubscriptions = filteredPresetStations.size();
        int currentIndex = indexOfPlayingStation();

        if (currentIndex < (numberOfStationsInSubscriptions - 1)) {
            Station station = filteredPresetStations.get(currentIndex + 1);
            startPlayingStation(station);
            updateTwoLineHUDisplay(getDisplayLine1(station), localResources.getString(R.string.loading___));
            stationPlayer.playStation(station, true);
        } else if (filteredPresetStations.size() > 0) {
            Station station = filteredPresetStations.get(0);
            startPlayingStation(station);
            updateTwoLineHUDisplay(getDisplayLine1(station), localResources.getString(R.string.loading___));
            stationPlayer.playStation(station, true);
        }
    }

    /**
     * Presets are matched by station id, as the player holds a new copy of a preset once its first
     * content has arrived. A station not in the list, or none, gives -1.
     */
    private int indexOfPlayingStation() {
        Station playing = stationPlayer.getStation();
        for (int i = 0; playing != null && i < filteredPresetStations.size(); i++) {
            if (filteredPresetStations.get(i).getStationId().equals(playing.getStationId())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAuthorizationRequired(Station station) {
        return (station.getExternalAppState() == StationAuthState.REQUIRED);
    }

    /**
     * Refuses an explicit station when the session settings forbid explicit play; needs a session.
     */
    private boolean isExplicitStationAllowed(Station station) {
        boolean isSongExplicit = station.getStationDescription().getExplicit();
        boolean isExplicitPlayAllowedInSettings = SessionImpl.getInstance().getSettings().isPlayExplicit();
        if (isSongExplicit && (!isExplicitPlayAllowedInSettings)) {
            return false;
        }
        return true;
    }

    private boolean isPlayerPlayingLastContent() {
        if (stationPlayer.getCurrentContent() != null) {

            int numberOfContentsInStation = stationPlayer.getStation().getContentListCount();
            if (stationPlayer.getCurrentContent().equals(stationPlayer.getStation().getContentList().get(numberOfContentsInStation - 1)))
                return true;
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Compares the current content with the first entry of the station's content list.
     */
    private boolean isPlayerPlayingFirstContent() {
        if (stationPlayer.getCurrentContent() != null) {
            if (stationPlayer.getCurrentContent().equals(stationPlayer.getStation().getContentList().get(0)))
                return true;
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Passes 0 when the first content is playing and 10 * 3600, which is 36000, otherwise.
     */
    public void doPlayPreviousContent() {
        if (stationPlayer != null) {

            boolean isFirstContent = isPlayerPlayingFirstContent();
            if (isFirstContent) {
                stationPlayer.requestPlayerReverseAction(0, null);
            } else {
                stationPlayer.requestPlayerReverseAction(10 * 3600, null);
            }
        }
    }

    public void doPlayNextContent() {
        if (stationPlayer != null) {
            stationPlayer.requestPlayerForwardAction(null);
        }
    }

    /**
     * Shifts by 30 and redraws the display and clock from the player.
     */
    public void doSkipForwardContentPlayback() {
        if (stationPlayer != null) {
            stationPlayer.requestPlayerTimeshiftAction(30, null);
            showContentInfoInHUDisplay(stationPlayer);
        }
    }

    /**
     * Shifts by -15 and redraws the display and clock from the player.
     */
    public void doSkipBackwardContentPlayback() {
        if (stationPlayer != null) {
            stationPlayer.requestPlayerTimeshiftAction(-15, null);
            showContentInfoInHUDisplay(stationPlayer);
        }
    }

    /**
     * Sends one text chunk only when a connected proxy exists; a correlation id is used up even
     * when nothing is sent.
     */
    public void speakMessage(String msg) {
        Vector<TTSChunk> chunks = new Vector<TTSChunk>();
        chunks.add(TTSChunkFactory.createChunk(SpeechCapabilities.TEXT, msg));

        Speak speak = RPCRequestFactory.buildSpeak(chunks, newCorrId());

        if (syncProxy != null && syncProxy.isConnected()) {
            try {
                syncProxy.sendRPCRequest(speak);
            } catch (SyncException e) {
                DebugTool.logError("Speak failed", e);
            }
        }
    }

    /**
     * Dislike counts as available for any availability other than NA.
     */
    public boolean isDisLikeAvailable() {
        if ((stationPlayer != null) && (stationPlayer.getCurrentContent() != null)) {
            if (stationPlayer.getCurrentContent().getActionDefinition(ContentAction.DISLIKE).getAvailability() != ActionAvailability.NA)
                return true;
        }
        return false;
    }

    public boolean isLikeAvailable() {
        if ((stationPlayer != null) && (stationPlayer.getCurrentContent() != null)) {
            if (stationPlayer.getCurrentContent().getActionDefinition(ContentAction.LIKE).getAvailability() != ActionAvailability.NA)
                return true;
        }
        return false;
    }

    /**
     * Unlike like and dislike, this also needs the player to hold a station.
     */
    public boolean isCallPhoneAvailable() {
        if ((stationPlayer != null) && (stationPlayer.getStation() != null) && (stationPlayer.getCurrentContent() != null)) {
            if (stationPlayer.getCurrentContent().getActionDefinition(ContentAction.CALL).getAvailability() != ActionAvailability.NA)
                return true;
        }
        return false;
    }

    /**
     * Same checks as isCallPhoneAvailable; the returned number can still be null.
     */
    public String getCallString() {
        if ((stationPlayer != null) && (stationPlayer.getStation() != null) && (stationPlayer.getCurrentContent() != null)) {
            if (stationPlayer.getCurrentContent().getActionDefinition(ContentAction.CALL).getAvailability() != ActionAvailability.NA)
                return stationPlayer.getCurrentContent().getPhone();
        }
        return null;
    }

    /**
     * Formats the saved message version as major.minor with four minor digits: 2 and 1 give
     * "2.0001", and with nothing saved it is "1.0000". It then connects the session to the
     * accessory; needs a session.
     */
    public void doConnectExternalAccessory() {
        SharedPreferences preferences = this.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int syncMsgMajorVersion = preferences.getInt("SYNC_MSG_MAJOR_VERSION", 1);
        int syncMsgMinorVersion = preferences.getInt("SYNC_MSG_MINOR_VERSION", 0);
        String SubModelTxt = String.format("%d.%04d", syncMsgMajorVersion, syncMsgMinorVersion);
        DeviceInformation devInfo = getConnectedAccessory();
        devInfo.setSubModel(SubModelTxt);
        ALog.i(TAG, "DeviceInfo.subModel() :" + devInfo.getSubModel());
        SessionImpl.getInstance().connectToExternalAccessory(devInfo);

    }

    public void doDisconnectExternalAccessory() {
        SessionImpl.getInstance().disconnectFromExternalAccessory();
    }

    /*
     * Picks the first head unit language matching the default locale, falling back to EN_US.
     */
    public Language getDesiredLanguageToSupport() {
        Language desiredLanguage = Language.EN_US;

        // The loop stops at the first hit, so a locale whose full tag is not matched takes the
        // first constant, in declaration order, whose name begins with its two-letter language
        // code; if none does, EN_US stays.
        for (Language language : Language.values()) {
            // Match Language TAG in en-us or en-US or en_US formats.
            if (Locale.getDefault().toString().replace('_', '-').equalsIgnoreCase(language.name()) || Locale.getDefault().getLanguage().equalsIgnoreCase(language.name().substring(0, 2))) {
                desiredLanguage = language;
                break;
            }
        }
        return desiredLanguage;
    }

    // private methods
    private void sendSyncMessage(RPCMessage rpcMsg) {
        // Sends only while connected; otherwise the message is logged and dropped. Any exception,
        // including one from a null proxy, is logged and not rethrown.
        try {
            if (syncProxy.isConnected()) {
                syncProxy.sendRPCRequest(rpcMsg);
            } else {
                ALog.e(TAG, "Attempted to Send Message not connected to Proxy: " + rpcMsg);
            }
        } catch (Exception e) {
            ALog.d(TAG, "Failed to send message: " + rpcMsg);
            e.printStackTrace();
        }
    }

    /**
     * Tracks the current content by id and rebuilds the content menu on every playback change.
     * Playing shows content info and the clock. Paused and stopped show a paused line unless the
     * change came from next content or forward, and pause the clock. Buffering saves the last
     * played station for auto-resume and shows a loading line.
     */
    private class PlayerListener implements StationPlayer.StationPlayerListener {
        @Override
        public void onPlaybackStateChange(StationPlayer player, Content currentPlayingContent, PlaybackState state, PlaybackStateChangeReason reason) {
            if (SyncProxyManagerService.this.currentPlayingContent == null) {
                SyncProxyManagerService.this.currentPlayingContent = currentPlayingContent;
            } else {
                if (!currentPlayingContent.getContentId().equals(SyncProxyManagerService.this.currentPlayingContent.getContentId())) {
                    SyncProxyManagerService.this.currentPlayingContent = currentPlayingContent;
                }
            }
            // Re-create the content menu commands for the current content.
            doDeleteMainMenu();
            doSetupMainMenu();
            ALog.i(TAG, "in onPlayBackStateChnage");
            if (state == PlaybackState.PLAYBACK_STATE_PLAYING) {
                ALog.i(TAG, "onPlaybackStateChange Playing");
                currentPlayBkState = PlaybackState.PLAYBACK_STATE_PLAYING;

                showContentInfoInHUDisplay(player);

            } else if (state == PlaybackState.PLAYBACK_STATE_PAUSED) {
                ALog.i(TAG, "onPlaybackStateChange Paused");
                currentPlayBkState = PlaybackState.PLAYBACK_STATE_PAUSED;
                /*
                 * The display is left unchanged when the pause comes from moving to the next content or forwarding.
                 */
                if (reason != PlaybackStateChangeReason.NEXT_CONTENT && reason != PlaybackStateChangeReason.FORWARD) {
                    updateTwoLineHUDisplay(null, localResources.getString(R.string.playbackPaused));
                }
                setMediaClockUpdateMode(UpdateMode.PAUSE);

            } else if (state == PlaybackState.PLAYBACK_STATE_STOPPED) {
                ALog.i(TAG, "onPlaybackStateChange Stopped");
                currentPlayBkState = PlaybackState.PLAYBACK_STATE_STOPPED;
                if (reason != PlaybackStateChangeReason.NEXT_CONTENT && reason != PlaybackStateChangeReason.FORWARD) {
                    updateTwoLineHUDisplay(null, localResources.getString(R.string.playbackPaused));
                }
                setMediaClockUpdateMode(UpdateMode.PAUSE);

            } else if (state == PlaybackState.PLAYBACK_STATE_BUFFERING) {
                /**
                 * Only non-LBS stations are saved as the last played station.
                 */
                if (player.getStation() != null && player.getStation().getStationClass() != StationClass.LBS) {
                    application.saveLastPlayedStationId(player.getStation().getStationId());
                }
                ALog.i(TAG, "onPlaybackStateChange buffering");
                currentPlayBkState = PlaybackState.PLAYBACK_STATE_BUFFERING;
                updateTwoLineHUDisplay(getDisplayLine1(player), localResources.getString(R.string.loading___));
                setMediaClockUpdateMode(UpdateMode.PAUSE);
            }
        }
    }

    /**
     * Its callback does nothing; it is added and removed together with the player listener.
     */
    private class StationManagerListener implements StationManager.StationManagerListener {

        @Override
        public void onStationManagerChange(StationManager stationManager, AhaError error) {
        }
    }

    /**
     * Restarts initialization after a login, but only while a head unit is at a non-NONE level and
     * no initialization is marked as running.
     */
    public static void notifyFordLogin() {
        if ((prevHMILevel != HMILevel.HMI_NONE) && (syncInitialized == false)) {
            initThread = new Thread(new SyncInitThread());
            initThread.start();
            syncInitialized = true;
        }
    }

    /**
     * Replaces filteredPresetStations with the preset list minus the explicit stations the
     * settings forbid. If the preset list cannot be read, the field becomes an empty list rather
     * than null.
     */
    private ArrayList<Station> getFilteredPresetStations() {
        filteredPresetStations = new ArrayList<Station>();
        // Get Preset Station List
        List<Station> listPresetStations = null;
        try {
            listPresetStations = StationManagerImpl.Instance.getPresetStationList();
        } catch (Exception e) {
            ALog.e(TAG, "Failed to get PresetStationList : " + e);
            e.printStackTrace();
        }

        if (listPresetStations != null) {
            for (Station station : listPresetStations) {
                if (!isExplicitStationAllowed(station)) {
                    continue;
                }
                filteredPresetStations.add(station);
            }
        }
        return filteredPresetStations;
    }

    /**
     * Starts playback when the head unit connects. A station already on the player is resumed and
     * its state replayed to the listener. Otherwise the last played station id is looked up among
     * the filtered presets, and if it is not found, or none is saved, preset index 0 is played.
     */
    private void playPresetIfAutoResumeEnabled() {
        if (filteredPresetStations == null) {
            return;
        }
        /*
         * If a station is already set on the player, do not change it, but resume it.
         */
        if (stationPlayer != null && stationPlayer.getStation() != null && isExplicitStationAllowed(stationPlayer.getStation())) {
            stationPlayer.requestPlayerPlayAction(null);
            updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), getDisplayLine2(stationPlayer));
            if (thePlayerListener != null && stationPlayer.getCurrentContent() != null && stationPlayer.getStation() != null) {
                PlaybackStateChangeReason reason = PlaybackStateChangeReason.PLAY;
                if ((stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) || (stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING)) {
                    reason = PlaybackStateChangeReason.PLAY;
                } else if (stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED) {
                    reason = PlaybackStateChangeReason.PAUSE;
                } else if (stationPlayer.getPlaybackState() == PlaybackState.PLAYBACK_STATE_STOPPED) {
                    reason = PlaybackStateChangeReason.STOP;
                }

                thePlayerListener.onPlaybackStateChange(stationPlayer, stationPlayer.getCurrentContent(), stationPlayer.getPlaybackState(), reason);
            }
        } else {
            boolean isPresetStationPlayed = false;
            if (!application.getLastPlayedStationId().equals("")) {
                for (Station station : filteredPresetStations) {
                    if (station.getStationId().equals(application.getLastPlayedStationId())) {
                        stationPlayer.setStation(station, false);
                        updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), localResources.getString(R.string.loading___));
                        autoResumingInProgress = false;
                        // Made before the open request so either branch below can attach it when
                        // the station has no content yet.
                        autoResumeStationEmptyListener = new Station.StationListener() {

                            @Override
                            public void onContentDeleted(Station station, String contentId, long index) {
                            }

                            @Override
                            public void onContentDetailsChanged(Content content) {

                            }

                            @Override
                            public void onStationChange(Station station, AhaError error) {

                            }

                            @Override
                            public void onContentListChange(Station station, AhaError error) {
                                // Removed on the first content list change, so it fires once. It
                                // plays only if the player still holds this station, since the
                                // user may have picked another one meanwhile.
                                station.removeListener(autoResumeStationEmptyListener);
                                if (station.getStationId().equals(stationPlayer.getStation().getStationId())) {

                                    autoResumingInProgress = true;
                                    stationPlayer.requestPlayerPlayAction(null);
                                    updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), getDisplayLine2(stationPlayer));
                                } else {
                                    autoResumingInProgress = false;
                                }
                            }
                        };
                        // With SYNC availability the open is awaited through a callback; otherwise
                        // the open is sent without waiting and the station's current content list
                        // decides at once.
                        if (station.getActionDefinition(StationAction.OPEN).getAvailability() == ActionAvailability.SYNC) {
                            station.requestStationOpen(new Station.CallbackStationOpen() {
                                @Override
                                public void onStationOpenResponse(Station openedStation, ResponseStatus responseStatus) {
                                    if (!responseStatus.isSuccess()) {
                                        return;
                                    }
                                    if (openedStation != null) {
                                        Station stnDet = StationUtil.getByUsrStationId(openedStation.getStationId());
                                        if (stnDet != null) {
                                            autoResumingInProgress = false;
                                            // Plays only if the opened station is still the
                                            // player's station; an empty station waits for its
                                            // content list through the one-shot listener.
                                            if (stnDet.getStationId().equals(stationPlayer.getStation().getStationId())) {
                                                if (stnDet.getContentListCount() > 0) {
                                                    autoResumingInProgress = true;
                                                    stationPlayer.requestPlayerPlayAction(null);
                                                    updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), getDisplayLine2(stationPlayer));
                                                } else {
                                                    stnDet.addListener(autoResumeStationEmptyListener);
                                                }
                                            } else {
                                                autoResumingInProgress = false;
                                            }
                                        }
                                    }
                                }
                            });
                            isPresetStationPlayed = true;
                        } else {
                            station.requestStationOpen(null);
                            stationPlayer.setStation(station, true);
                            updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), localResources.getString(R.string.loading___));
                            // An empty content list waits for the first change; otherwise play
                            // starts right away through the player singleton.
                            if (station.getContentList().size() <= 0) {
                                station.addListener(autoResumeStationEmptyListener);
                            } else {
                                autoResumingInProgress = true;
                                NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
                                updateTwoLineHUDisplay(getDisplayLine1(stationPlayer), getDisplayLine2(stationPlayer));
                            }

                        }
                        isPresetStationPlayed = true;
                        break;
                    }
                }
            }
            // No match for the saved id, or no saved id at all, falls back to the first filtered
            // preset; playStation does nothing if the list is empty.
            if (!isPresetStationPlayed) {
                /*
                 * Choose the first station
                 */
                playStation(0);
            }
        }
    }

    /**
     * Told when the service is destroyed or a head-unit session is cleaned up.
     */
    public interface ServiceListener {
        void onServiceEnding();
    }
}
