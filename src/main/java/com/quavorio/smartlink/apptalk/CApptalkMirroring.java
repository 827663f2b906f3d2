/*
 * Mirrors an app-supplied Presentation window to a remote screen: the window is drawn on a virtual
 * display, encoded as H.264, and streamed over a connection, while touches coming back from the
 * remote side are rebuilt into MotionEvents for that window. create() builds a hardware encoder
 * from head-unit and config values, feeds the encoder's input surface from a virtual display, and
 * starts either a callback-driven output path or a polling thread. mirror() then builds the
 * caller's Presentation subclass on that display on the UI thread. Encoded buffers go out through
 * writeBulk, optionally behind a five-byte header made of a marker byte and a big-endian length,
 * and in the callback path keyframes carry codec-specific data in front. One shared instance from
 * getInstance() holds the session, and destroy()/cleanUp() tear it down before create() runs
 * again.
 */
package com.quavorio.smartlink.apptalk;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.quavorio.smartlink.ApptalkUtils;
import com.quavorio.smartlink.apptalk.mirroring.CHeadUnitMeta;
import com.quavorio.smartlink.apptalk.mirroring.CMirrorConfig;
import com.quavorio.smartlink.apptalk.mirroring.CMirroringClientMetaInf;
import com.quavorio.smartlink.apptalk.mirroring.exception.DeviceNotSupportedException;
import com.quavorio.smartlink.apptalk.mirroring.exception.InvalidObjectException;
import com.quavorio.smartlink.apptalk.mirroring.exception.VirtualDisplayNotCreatedException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds one mirroring session at a time; cleanUp resets most of the per-session fields below, but
 * not decidedFPS, packetSeparatorEnabled, isRestartAttempted or the stored codec-specific data.
 */
public class CApptalkMirroring {
    // MIME type for H.264 Video
    static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Fallback encoder and virtual display size, used when the head-unit meta leaves width or
     * height null.
     */
    static final int DEFAULT_WIDTH = 800;
    static final int DEFAULT_HEIGHT = 480;
    /**
     * Fallback virtual display density, used when the head-unit meta leaves density null.
     */
    static final int DEFAULT_DENSITY = 110;
    /**
     * Bitrate used when the config's bitrate is zero or negative.
     */
    static final int BIT_RATE = 1781760;
    static final int I_FRAME_INTERVAL = 1; // 1 seconds between I-frames
    /**
     * Frame rate used when the config's fps is zero or negative; it is also the value
     * getDecidedFPS reports before the first create.
     */
    static final int FPS = 20;
    /**
     * MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER takes microseconds, so 100000 makes the encoder
     * repeat the last frame after 100 ms with no new frame, and a static screen still produces
     * output.
     */
    static final int REPEAT_PREVIOUS_FRAME_AFTER_NANO_SEC = 100000;
    /**
     * Overwritten by create with the fps chosen there, whether it came from the config or from
     * FPS.
     */
    private int decidedFPS = FPS;
    private static final String DEVICE_NOT_SUPPORTED_MESSAGE = "Android API level supported >19";
    public static final String DISPLAY_NAME = "SmartlinkMirror";
    private Surface mSurface;
    private MediaCodec mEncoder;
    private VirtualDisplay mVirtualDisplay;
    private SmartlinkTransmittor mSmartlinkTransmittor;

    private static CApptalkMirroring mApptalkMirroring;

    /**
     * Filled by onOutputFormatChanged and placed in front of each keyframe in the callback path;
     * while it is null, keyframes are sent without it.
     */
    private byte[] mH264CodecSpecificData = null;
    private CConnection mConnection;
    private CMirroringClientMetaInf mMetaInf;
    /**
     * Volatile because the UI thread writes it while the transmitter thread and the codec callback
     * read it.
     */
    private volatile Presentation mPresentation;
    /**
     * Maps each pointer id that is currently down to its last position as "x$y"; an entry is
     * removed once its up event has been built.
     */
    private HashMap<Integer, String> mTouchEvents = new HashMap<Integer, String>();
    private CConnServer mConnServer;
    /**
     * When true, every outgoing packet gets a five-byte header: a marker byte followed by a
     * four-byte payload length.
     */
    private boolean packetSeparatorEnabled = false;
    /**
     * Counts sent packets of 40 bytes or less; the check posted 2 s after a presentation is shown
     * reads it to suspect a black screen.
     */
    private int smallDataOutputCount = 0;
    /**
     * Kept, together with ownerAct, so the delayed black-screen restart can call mirror again and
     * cleanUp can post to the owner's UI thread.
     */
    private CMirroringClientMetaInf meta;
    private Activity ownerAct;

    private CApptalkMirroring() {
    }

    /**
     * Creates the shared instance lazily on the first call; later calls return that same object.
     */
    public static CApptalkMirroring getInstance() {
        if (mApptalkMirroring == null) {
            android.util.Log.d(TAG, "mApptalkMirroring instance created");
            mApptalkMirroring = new CApptalkMirroring();
        }
        return mApptalkMirroring;
    }

    public int getDecidedFPS() {
        return decidedFPS;
    }

    private static final String TAG = "CApptalkMirroring";

    /**
     * Returns 0 on success, -1 when configure fails with a recoverable CodecException, -2 for any
     * other configure failure, and -3 when the input surface cannot be made. It throws
     * DeviceNotSupportedException with code -12 below Lollipop or code -11 for a non-recoverable
     * CodecException, and NullPointerException for a null connection or server. mirrorConfig is
     * read without a null check, so it must be non-null.
     */
    int create(Context applicationContext, CHeadUnitMeta headUnitMeta, CMirrorConfig mirrorConfig, CConnServer connServer, CConnection connection) throws VirtualDisplayNotCreatedException, DeviceNotSupportedException {
        android.util.Log.d(TAG, "Create called with data applicationContext" + applicationContext + "headUnitMeta=" + headUnitMeta + "connServer=" + connServer + "connection=" + connection);
        // Releases any earlier session first; it has to run before the assignments below because
        // cleanUp sets mConnection and mConnServer to null.
        destroy();

        // A null meta makes every dimension fall back to the defaults, giving 800x480 at density
        // 110.
        if (headUnitMeta == null) {
            headUnitMeta = new CHeadUnitMeta();
        }

        if (connection == null) {
            throw new NullPointerException("Connection cannot be null");
        }

        mConnection = connection;

        if (connServer == null) {
            throw new NullPointerException("CConnServer (Connection Server) cannot be null");
        }

        mConnServer = connServer;
        android.util.Log.d(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Below API 21 no encoder is built and the caller gets error code -12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.util.Log.d(TAG, "Device is not compatible");
            throw
                    new
                            DeviceNotSupportedException(DEVICE_NOT_SUPPORTED_MESSAGE).setErrorCode(-12);
        } else {
            // The meta getters return boxed values, so a null from any one of them selects the
            // matching default on its own.
            int displayWidth = headUnitMeta.getDisplayWidth() != null ? headUnitMeta.getDisplayWidth() : DEFAULT_WIDTH;
            int displayHeight = headUnitMeta.getDisplayHeight() != null ? headUnitMeta.getDisplayHeight() : DEFAULT_HEIGHT;
            int displayDensity = headUnitMeta.getDisplayDenstiy() != null ? headUnitMeta.getDisplayDenstiy() : DEFAULT_DENSITY;

            int mBitRate;
            // Example: a configured bitrate of 0 or -5 gives 1781760; 2000000 is used as is.
            if (mirrorConfig.getMirrorBitRate() > 0) {
                mBitRate = mirrorConfig.getMirrorBitRate();
            } else {
                mBitRate = BIT_RATE;
            }
            int fps;
            if (mirrorConfig.getMirrorFps() > 0) {
                fps = mirrorConfig.getMirrorFps();
            } else {
                fps = FPS;
            }
            decidedFPS = fps;
            int iframe;
            // Only exactly -9 falls back to the 1-second interval; 0 and other negative values go
            // to the encoder unchanged.
            if (mirrorConfig.getMirrorIframe() != -9) {
                iframe = mirrorConfig.getMirrorIframe();
            } else {
                iframe = I_FRAME_INTERVAL;
            }
            boolean enableProfile = mirrorConfig.isProfileEnabled();
            boolean enableLevel = mirrorConfig.isLevelEnabled();
            int profile;
            // The configured profile and level are computed here, but they reach the format only
            // when the matching enable flag is set.
            if (mirrorConfig.getMirrorProfile() > 0) {
                profile = mirrorConfig.getMirrorProfile();
            } else {
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            }

            int level;
            if (mirrorConfig.getMirrorLevel() > 0) {
                level = mirrorConfig.getMirrorLevel();
            } else {
                level = MediaCodecInfo.CodecProfileLevel.AVCLevel32;
            }
            // Read once per session and used by both output paths when they frame packets.
            packetSeparatorEnabled = mirrorConfig.isPacketSeparatorEnabled();
            android.util.Log.d(TAG, " bitrate=" + mBitRate + " fps=" + fps + " iframe=" + iframe + " enableProfile=" + enableProfile + " enableLevel=" + enableLevel + " profile=" + profile + " level==" + level + " separator: " + packetSeparatorEnabled);
            try {
                // The width and height match the virtual display made below, and
                // COLOR_FormatSurface is needed because frames enter through an input Surface
                // rather than through byte buffers.
                final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE,
                        displayWidth, displayHeight);
                format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframe);

                format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_PREVIOUS_FRAME_AFTER_NANO_SEC);

                // With the profile flag off, Baseline is sent no matter what getMirrorProfile
                // returns.
                if (enableProfile) {
                    android.util.Log.d(TAG, "setting profile from config");
                    format.setInteger(MediaFormat.KEY_PROFILE, profile);
                } else {
                    android.util.Log.d(TAG, "setting base profile");
                    format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                }

                // With the level flag off, level 3.2 is sent no matter what getMirrorLevel
                // returns.
                if (enableLevel) {
                    android.util.Log.d(TAG, "setting level from config");
                    format.setInteger(MediaFormat.KEY_LEVEL, level);
                } else {
                    android.util.Log.d(TAG, "setting default level");
                    format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel32);
                }

                // An IOException from here is caught at the outer handler and rethrown as
                // VirtualDisplayNotCreatedException.
                mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
                try {
                    // No output surface and no crypto are passed; the encode flag makes this codec
                    // an encoder.
                    mEncoder.configure(format, null, null,
                            MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IllegalStateException | IllegalArgumentException e) {
                    e.printStackTrace();
                    try {
                        mEncoder.release();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    mEncoder = null;
                    // MediaCodec.CodecException extends IllegalStateException, so it lands in this
                    // catch. Its isRecoverable flag alone decides between throwing code -11 and
                    // returning -1; isTransient is only logged.
                    if (e instanceof MediaCodec.CodecException) {
                        MediaCodec.CodecException ce = (MediaCodec.CodecException) e;
                        android.util.Log.e(TAG, "MCE: isRecoverable: " + ce.isRecoverable() + " isTransient: " + ce.isTransient());
                        if (!ce.isRecoverable()) {
                            throw new DeviceNotSupportedException(DEVICE_NOT_SUPPORTED_MESSAGE).setErrorCode(-11);
                        } else {
                            return -1;
                        }
                    }
                    return -2;
                }
                try {
                    // createInputSurface has to be called after configure and before start; the
                    // surface it returns is what the virtual display draws into.
                    mSurface = mEncoder.createInputSurface();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    try {
                        mEncoder.release();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    mEncoder = null;
                    Log.e(TAG, "Failed to create surface.");
                    return -3;
                }
                DisplayManager displayManager = (DisplayManager) applicationContext
                        .getSystemService(Context.DISPLAY_SERVICE);
                // VIRTUAL_DISPLAY_FLAG_PRESENTATION lets Presentation windows target this display,
                // and each frame rendered on it goes straight into the encoder's surface.
                mVirtualDisplay = displayManager.createVirtualDisplay(DISPLAY_NAME,
                        displayWidth, displayHeight, displayDensity, mSurface,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
            } catch (IOException e) {
                android.util.Log.d(TAG, "Exception in creation of the display");
                e.printStackTrace();
                throw new VirtualDisplayNotCreatedException(e);
            }
            if (Build.VERSION.SDK_INT
                    >=
                    21) {
                // Registers the output callback and then starts the encoder, so encoded buffers
                // arrive through onOutputBufferAvailable instead of being polled.
                useCallbackLogic();
                mEncoder.start();
            } else {
                mEncoder.start();
                // Polling path: the thread drains encoder output itself and cleans up when it
                // stops.
                mSmartlinkTransmittor = new SmartlinkTransmittor();
                mSmartlinkTransmittor.setRunning(true);
                mSmartlinkTransmittor.start();
            }
        }
        // Reset on every successful create, so the black-screen restart can fire once per session.
        isRestartAttempted = false;
        return 0;
    }

    /**
     * If a polling thread exists, this only clears its running flag, and that thread runs cleanUp
     * after its loop ends. Otherwise cleanUp runs at once on the calling thread.
     */
    void destroy() {
        android.util.Log.d(TAG, "Destroy started");
        if (mSmartlinkTransmittor != null) {
            mSmartlinkTransmittor.setRunning(false);
        } else {
            cleanUp();
        }
        android.util.Log.d(TAG, "Destroy ended");
    }

    /**
     * Returns false when there is no server, mirroring has not started, there is no virtual
     * display, the same presentation class is already shown, or a NullPointerException occurs. It
     * returns true once building the presentation has been posted to the UI thread. Failures
     * inside that posted task surface on the UI thread as RuntimeException and never reach the
     * caller.
     */
    public boolean mirror(final Activity ownerActivity, final CMirroringClientMetaInf metaInf) throws InvalidObjectException {
        try {
            // Saved before any check so the delayed restart and cleanUp can use them even when
            // this call returns false.
            ownerAct = ownerActivity;
            meta = metaInf;
            // Portrait is requested before any check, so it applies even when mirroring does not
            // start.
            ownerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            android.util.Log.d(TAG, "ownerActivity=" + ownerActivity);
            android.util.Log.d(TAG, "metaInf=" + metaInf);
            android.util.Log.d(TAG, "mConnServer=" + mConnServer);
            android.util.Log.d(TAG, "mVirtualDisplay=" + mVirtualDisplay);
            if ((mConnServer == null) ||
                    (false == mConnServer.isMirroringStarted()) ||
                    (null == mVirtualDisplay)) {
                android.util.Log.d(TAG, "returning false since either mConnServer is null or mirroring is not started or virtual display is null##");
                return false;
            } else {
                android.util.Log.d(TAG, "mConnServer.isMirroringStarted()=" + mConnServer.isMirroringStarted());
                // showing a presentation from the activity
                if (ownerActivity == null) {
                    android.util.Log.d(TAG, "Owner activity is null");
                    throw new NullPointerException("Owner Activity cannot be null");
                }
                if (metaInf == null) {
                    android.util.Log.d(TAG, "Mirroring Meta Inf is null");
                    throw new NullPointerException("Mirroring Meta Inf cannot be null");
                }
                if (metaInf.getPresentationClass() == null) {
                    android.util.Log.d(TAG, "Presentation class is null");
                    throw new NullPointerException("Presentation class cannot be null");
                }
                final Class newPresentationClass = metaInf.getPresentationClass();
                // Asking again for the class already shown does nothing; a different class cancels
                // the current presentation here before the new one is built.
                if (null != mPresentation) {
                    android.util.Log.d(TAG, "mirror newPresentationClass" + newPresentationClass);
                    android.util.Log.d(TAG, "mirror mPresentation.getClass()" + mPresentation.getClass());
                    android.util.Log.d(TAG, "mPresentation.getClass().equals(newPresentationClass)" + mPresentation.getClass().equals(newPresentationClass));

                    if (mPresentation.getClass().equals(newPresentationClass)) {
                        android.util.Log.d(TAG, "mirror newPresentationClass" + newPresentationClass);
                        return false;
                    } else {
                        try {
                            mPresentation.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPresentation = null;
                    }
                }
                // Presentation is a Dialog, so it is constructed and shown on the owner activity's
                // UI thread.
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again because the display can be released between posting
                            // this task and running it.
                            if (null == mVirtualDisplay) {
                                android.util.Log.d(TAG, "returning since virtual display is null");
                                ApptalkUtils.writeToMirrorLogFile("mirror: vd is null");
                                return;
                            }
                            // The presentation class needs a public (Context, Display)
                            // constructor; the activity serves as context and the virtual display
                            // as target.
                            Object object = newPresentationClass.getConstructor(
                                    Context.class, Display.class).newInstance(
                                    ownerActivity, mVirtualDisplay.getDisplay());
                            if (object instanceof Presentation) {
                                android.util.Log.d(TAG, "run: presentation :: " + mPresentation);
                                // Cancels any presentation another posted task showed in the
                                // meantime, so only one stays attached to the display.
                                if (mPresentation != null) {
                                    mPresentation.cancel();//Lets not keep the older presentation alive
                                    mPresentation = null;
                                }
                                mPresentation = (Presentation) object;
                                mPresentation.setOwnerActivity(ownerActivity);
                                WindowManager.LayoutParams lp = mPresentation.getWindow().getAttributes();
                                // TYPE_APPLICATION_OVERLAY is used from Android O on and
                                // TYPE_SYSTEM_ALERT before it; both need the draw-over-other-apps
                                // permission.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                } else {
                                    lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                }
                                android.util.Log.d(TAG, "Window TYPE set to: " + lp.type);
                                mPresentation.getWindow().setAttributes(lp);
                                mPresentation.show();
                                // Created on the UI thread, so the delayed check also runs there.
                                Handler handler = new android.os.Handler();
                                // Restart once if mostly tiny frames were sent so far (suspected black screen)
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // Two seconds after show, more than 20 tiny packets (40
                                        // bytes or less) triggers one restart. At 20 fps about 40
                                        // packets are sent in that window, so 21 tiny ones means
                                        // most frames carried almost no picture.
                                        // isRestartAttempted blocks a second restart and also
                                        // stops further counting.
                                        if ((smallDataOutputCount > 20) && !isRestartAttempted) {
                                            android.util.Log.d(TAG, "Suspecting black screen. SDOC: " + smallDataOutputCount);
                                            ApptalkUtils.writeToMirrorLogFile("Suspecting black screen. SDOC: " + smallDataOutputCount);
                                            if (mPresentation != null) {
                                                if (mPresentation.isShowing()) {
                                                    try {
                                                        android.util.Log.d(TAG, "Restarting mirroring");
                                                        mPresentation.cancel();
                                                        mPresentation = null;
                                                        smallDataOutputCount = 0;
                                                        isRestartAttempted = true;
                                                        // mPresentation was set to null just above, so the
                                                        // same-class check in mirror does not stop the new
                                                        // presentation from being built.
                                                        mirror(ownerAct, meta);
                                                    } catch (InvalidObjectException e) {
                                                        e.printStackTrace();
                                                    } catch (WindowManager.InvalidDisplayException e) {
                                                        e.printStackTrace();
                                                        android.util.Log.d(TAG, "Invalid Display");
                                                    }
                                                }
                                            }
                                        } else {
                                            android.util.Log.d(TAG, "Presentation is working fine: " + smallDataOutputCount);
                                            ApptalkUtils.writeToMirrorLogFile("Presentation is working fine: SDOC: " + smallDataOutputCount);
                                        }
                                    }
                                }, 2000);

                                android.util.Log.d(TAG, "mirroring started with presentation as=" + mPresentation.getClass());
                            } else {
                                // A class whose constructor works but which is not a Presentation
                                // is reported with the same message as the reflection failures
                                // below.
                                throw new RuntimeException(
                                        new InvalidObjectException(
                                                "Not a valid object. Double Check if the the object meta inf presentation class is a child/grandchild of android.app.Presentation"));
                            }
                        } catch (NoSuchMethodException e) {
                            throw new RuntimeException(
                                    new InvalidObjectException(
                                            "Not a valid object. Double Check if the the object meta inf presentation class is a child/grandchild of android.app.Presentation"));
                        } catch (InstantiationException e) {
                            throw new RuntimeException(
                                    new InvalidObjectException(
                                            "Not a valid object. Double Check if the the object meta inf presentation class is a child/grandchild of android.app.Presentation"));
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(
                                    new InvalidObjectException(
                                            "Not a valid object. Double Check if the the object meta inf presentation class is a child/grandchild of android.app.Presentation"));
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(
                                    new InvalidObjectException(
                                            "Not a valid object. Double Check if the the object meta inf presentation class is a child/grandchild of android.app.Presentation"));
                        } catch (WindowManager.InvalidDisplayException e) {
                            // The display was gone or rejected the window; this is only logged,
                            // and mirror has already returned true.
                            e.printStackTrace();
                            android.util.Log.d(TAG, "Invalid Display");
                        }
                    }
                });
                // Set after the show task is posted; eventReceived reads it to choose where
                // touches go.
                this.mMetaInf = metaInf;
                return true;
            }
        } catch (NullPointerException npe) {
            android.util.Log.d(TAG, "mirroring could not start, caught exception##");
            npe.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds a full multi-touch MotionEvent from one remote pointer update. Ids 1 to 3 turn DOWN
     * and UP into pointer-indexed actions; id 0 and MOVE stay as they are. Example on O and later:
     * id 2 with ACTION_DOWN gives (2<<8)+5 = 517. Before O the index is id minus one, so id 2
     * gives (1<<8)+5 = 261.
     */
    void eventReceived(CServiceConnInterface csci, long time, int pointerId, int action, int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (pointerId == 1 || pointerId == 2 || pointerId == 3) {
                if (action == MotionEvent.ACTION_DOWN) {
                    action = (pointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_DOWN;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = (pointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP;
                }
            }
        } else {
            // older releases encode the pointer index as pointerId - 1
            if (pointerId == 1) {
                if (action == MotionEvent.ACTION_DOWN) {
                    action = MotionEvent.ACTION_POINTER_DOWN;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = MotionEvent.ACTION_POINTER_UP;
                }
            } else if (pointerId == 2) {
                if (action == MotionEvent.ACTION_DOWN) {
                    action = (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_DOWN;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP;
                }
            } else if (pointerId == 3) {
                if (action == MotionEvent.ACTION_DOWN) {
                    action = (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_DOWN;
                } else if (action == MotionEvent.ACTION_UP) {
                    action = (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP;
                }
            }
        }
        // Every pointer that is down goes into the event, so a move of one finger still carries
        // the others' last positions.
        mTouchEvents.put(pointerId, String.valueOf(x) + "$" + y);
        final int numOfPointers = mTouchEvents.size();
        MotionEvent.PointerProperties pointerProperties[] = new MotionEvent.PointerProperties[numOfPointers];
        MotionEvent.PointerCoords pointerCoords[] = new MotionEvent.PointerCoords[numOfPointers];
        int index = 0;
        for (Map.Entry<Integer, String> entry : mTouchEvents.entrySet()) {
            pointerProperties[index] = new MotionEvent.PointerProperties();
            pointerProperties[index].id = entry.getKey();
            pointerProperties[index].toolType = MotionEvent.TOOL_TYPE_FINGER;

            pointerCoords[index] = new MotionEvent.PointerCoords();
            StringTokenizer tokenizer = new StringTokenizer(entry.getValue(), "$");
            pointerCoords[index].x = Float.parseFloat(tokenizer.nextToken());
            pointerCoords[index].y = Float.parseFloat(tokenizer.nextToken());
            pointerCoords[index].pressure = 1f;
            pointerCoords[index].size = 1f;
            index++;
        }
        // Down time and event time are both "now"; meta state, buttons, device, edge flags, source
        // and flags are 0, and precision is 1.
        final MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, numOfPointers, pointerProperties, pointerCoords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        // Covers the up codes for pointer indexes 0 to 3. Example: id 3 up on O or later is
        // (3<<8)+6 = 774, which matches the last clause. The pointer is removed only after the
        // event is built, so its own up event still includes it.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_2_UP
                || action == MotionEvent.ACTION_POINTER_3_UP
                || action == (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + MotionEvent.ACTION_POINTER_UP) {
            mTouchEvents.remove(pointerId);
        }
        if (mPresentation != null) {
            try {
                // With emulation on, the event goes to the presentation on its owner's UI thread;
                // otherwise it is handed to csci. A null mMetaInf or owner activity throws a
                // NullPointerException that is swallowed, and the event is dropped.
                if (mMetaInf.isEmulateMotionEvent()) {
                    Activity act = mPresentation.getOwnerActivity();
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                android.util.Log.d(TAG, "Dispatched touch event ##");
                                mPresentation.dispatchTouchEvent(motionEvent);
                            } catch (Exception e) {
                                if (mMetaInf != null) {
                                    android.util.Log.d(TAG, "metainf=" + mMetaInf.getPresentationClass() + "emulate=" + mMetaInf.isEmulateMotionEvent());
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    android.util.Log.d(TAG, "dispatching to the next layer");
                    csci.notifySecondaryScreenMotionEvent(motionEvent);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Polling thread used only when create takes its non-callback branch. It encodes while a
     * presentation is showing and runs cleanUp once mRunning turns false.
     */
    class SmartlinkTransmittor extends Thread {
        volatile boolean mRunning;
        MediaCodec.BufferInfo mBufferInfo;
        /**
         * Timeout for each dequeueOutputBuffer wait, in microseconds (40 ms).
         */
        final long mTimeoutUsec = 40000;

        public void setRunning(boolean running) {
            mRunning = running;
        }

        public SmartlinkTransmittor() {
            mBufferInfo = new MediaCodec.BufferInfo();
        }

        @Override
        public void run() {
            try {
                android.util.Log.d(TAG, "Starting SmartlinkTransmittor");
                // Reset at thread start, so the black-screen check counts only this session's
                // packets.
                smallDataOutputCount = 0;
                while (mRunning) {
                    if (mPresentation != null) {
                        if (mPresentation.isShowing()) {
                            encode();
                        }
                    }
                }
                cleanUp();
                android.util.Log.d(TAG, "Completed SmartlinkTransmittor");
            } catch (IllegalStateException npe) {
            } catch (NullPointerException ne) {
            }
        }

        /**
         * Drains encoder output until end of stream or a failed write. If the thread is already
         * stopping, it signals end of input first so the drain can end.
         */
        void encode() {
            if (!mRunning) {
                mEncoder.signalEndOfInputStream();
            }
            ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
            while (true) {
                int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo,
                        mTimeoutUsec);
                // While running it keeps waiting for output; once stopping, an empty wait leaves
                // the loop.
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!mRunning) {
                        break; // out of while
                    } else {
                        continue;
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                } else if (encoderStatus < 0) {
                    // Other negative statuses, such as an output format change, are skipped; codec
                    // config bytes still come as an ordinary output buffer and are sent like any
                    // packet.
                    continue;
                } else { // encoderStatus >= 0
                    byte[] outData = null;
                    ByteBuffer codecBuff = encoderOutputBuffers[encoderStatus];
                    // adjust the ByteBuffer values to match BufferInfo
                    codecBuff.position(mBufferInfo.offset);
                    codecBuff.limit(mBufferInfo.offset + mBufferInfo.size);

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        try {
                            if (packetSeparatorEnabled) {
                                // Example: a 1000-byte frame becomes 1005 bytes: the marker byte
                                // 10, the big-endian length 00 00 03 E8, then the frame.
                                byte[] separatorLenBuf = new byte[5];
                                ByteBuffer separatorLenBuffer = ByteBuffer.wrap(separatorLenBuf);
                                separatorLenBuffer.put((byte) 10);
                                separatorLenBuffer.putInt(codecBuff.remaining());
                                outData = new byte[codecBuff.remaining() + /* 5 is passed for the buffer length and the command itself */ 5];
                                System.arraycopy(separatorLenBuf, 0, outData, 0, 5);
                                codecBuff.get(outData, 5, codecBuff.remaining());
                            } else {
                                outData = new byte[codecBuff.remaining()];
                                codecBuff.get(outData);
                            }
                        } catch (Exception e) {
                            android.util.Log.d(TAG, "encode: EXCEPTION:: " + e.toString());
                            e.printStackTrace();
                        }
                    } // end of if BUFFER_FLAG_END_OF_STREAM
                    // outData is a separate copy, so the codec buffer can go back before the
                    // possibly slow write.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    if (outData != null) {
                        // A result of -1 stops the thread: mRunning is cleared, end of stream is
                        // signalled and the drain exits, after which run() calls cleanUp.
                        int bytesWritten = mConnection.writeBulk(outData, outData.length);
                        if (-1 == bytesWritten) {
                            mRunning = false;
                            mEncoder.signalEndOfInputStream();
                            break;
                        } else {
                            if (!isRestartAttempted) {
                                // Packets of 40 bytes or less are counted until a restart has been
                                // tried; at Integer.MAX_VALUE the count wraps to 0 and then
                                // becomes 1.
                                if (outData.length <= 40) {
                                    if (smallDataOutputCount == Integer.MAX_VALUE) {
                                        smallDataOutputCount = 0;
                                    }
                                    smallDataOutputCount++;
                                }
                            }
                        }
                    }
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break; // out of while
                    }
                }
            }
        }
    }

    /**
     * Set by the delayed black-screen check when it restarts mirroring and reset by create, so at
     * most one restart happens per session.
     */
    private boolean isRestartAttempted = false;

    /**
     * Asynchronous output path. Input comes from the Surface, so the input callback has nothing to
     * do; each output buffer is copied, framed and written from the callback.
     */
    private void useCallbackLogic() {
        smallDataOutputCount = 0;
        mEncoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                try {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                    if (outputBuffer != null) {
                        // Empty buffers are released without writing anything.
                        if (info.size != 0) {
                            byte[] outData = null;
                            int outputBufferOffset = info.offset;
                            int blen = info.size;
                            // A keyframe gets the stored codec-specific data in front. Example: 30
                            // bytes of that data and a 2000-byte frame give blen 2030. With the
                            // separator on, outData is 2035 bytes, the header says 2030, the data
                            // fills bytes 5 to 34 and the frame starts at 35. With it off, outData
                            // is 2030 bytes and the frame starts at 30.
                            int bufferFlag = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME);
                            if (bufferFlag != 0 && mH264CodecSpecificData != null) {
                                android.util.Log.d(TAG, "onOutputBufferAvailable: ADDED CSD");
                                blen += mH264CodecSpecificData.length;
                                if (packetSeparatorEnabled) {
                                    outData = new byte[blen + 5];
                                    ByteBuffer samepacketspratorLenBuffer = ByteBuffer.wrap(outData);
                                    samepacketspratorLenBuffer.put((byte) 10);
                                    samepacketspratorLenBuffer.putInt(blen);
                                    samepacketspratorLenBuffer.put(mH264CodecSpecificData);
                                    outputBufferOffset = 5 + mH264CodecSpecificData.length; //5 is the size of the separator byte and length
                                } else {
                                    outData = new byte[blen];
                                    System.arraycopy(mH264CodecSpecificData, 0, outData, 0, mH264CodecSpecificData.length);
                                    outputBufferOffset = mH264CodecSpecificData.length;
                                }
                            } else {
                                // Non-keyframes, and keyframes seen before any format change,
                                // carry only the optional header.
                                if (packetSeparatorEnabled) {
                                    outData = new byte[blen + 5];
                                    ByteBuffer samepacketspratorLenBuffer = ByteBuffer.wrap(outData);
                                    samepacketspratorLenBuffer.put((byte) 10);
                                    samepacketspratorLenBuffer.putInt(blen);
                                    outputBufferOffset = 5;
                                } else {
                                    outData = new byte[blen];
                                    outputBufferOffset = 0;
                                }
                            }
                            // adjust the ByteBuffer values to match BufferInfo
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            // Copies exactly info.size frame bytes into the space reserved behind
                            // the header and any codec-specific data.
                            outputBuffer.get(outData, outputBufferOffset, info.size);
                            Log.d(TAG, "Sending at - " + new Timestamp(new Date().getTime()) + " --**##- " + outData.length + "  bytes");

                            int bytesWritten = mConnection.writeBulk(outData, outData.length);
                            Log.d(TAG, "Write returned at " + new Timestamp(new Date().getTime()) + "--**#--" + bytesWritten + " bytes were sent");
                            // On a failed write the encoder gets end of stream and the buffer is
                            // released before cleanUp tears the session down, and the callback
                            // returns without touching the codec again.
                            if (-1 == bytesWritten) {
                                //Need to kill here and rest the state to ready
                                mEncoder.signalEndOfInputStream();
                                codec.releaseOutputBuffer(index, false);
                                cleanUp();
                                return;
                            } else {
                                if (!isRestartAttempted) {
                                    if (outData.length <= 40) {
                                        if (smallDataOutputCount == Integer.MAX_VALUE) {
                                            smallDataOutputCount = 0;
                                        }
                                        smallDataOutputCount++;
                                    }
                                }
                            }
                        }
                        // Reached for both empty and sent buffers, so each buffer seen here goes
                        // back to the codec.
                        codec.releaseOutputBuffer(index, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // Errors are only logged; the session stays as it is.
                e.printStackTrace();
                android.util.Log.d(TAG, "onError: codec: " + codec + " exp: " + e.toString());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // Stores whatever ApptalkUtils.getCodecSpecificData returns for the new format; if
                // that is null, later keyframes are sent without it.
                mH264CodecSpecificData = ApptalkUtils.getCodecSpecificData(format);
            }
        });
    }

    /**
     * Tears down the session: the presentation (on the UI thread), then the virtual display, its
     * surface and the encoder, and finally the references to connection, server, meta and touches.
     * The display, which draws into mSurface, is released before that surface and the encoder.
     */
    private void cleanUp() {
        // Reset so a later session's black-screen check starts from zero.
        smallDataOutputCount = 0;
        if (null != mPresentation) {
            android.util.Log.d(TAG, "*******#******Cancelling Presentation. IsShowing: " + mPresentation.isShowing());
            // The cancel is posted to the owner's UI thread and this method goes on without
            // waiting for it; ownerAct is set whenever mirror has run, which is how mPresentation
            // became non-null.
            ownerAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresentation.cancel();
                    mPresentation = null;
                    android.util.Log.d(TAG, "*************Released Presentation");
                }
            });
        }
        if (null != mVirtualDisplay) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            android.util.Log.d(TAG, "*************Released VD");
        }
        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
            android.util.Log.d(TAG, "*************Released Surface");
        }
        if (null != mEncoder) {
            // destroy() runs this at every create and stop, so an encoder left in its error state
            // must not throw here.
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // release runs even when stop threw, so the codec's resources are freed in both cases.
            mEncoder.release();
            mEncoder = null;
            android.util.Log.d(TAG, "*************Released Encoder");
        }
        if (null != mConnection) {
            mConnection = null;
            android.util.Log.d(TAG, "*************Released connection");
        }
        if (null != mConnServer) {
            mConnServer = null;
            android.util.Log.d(TAG, "*************Released conn server");
        }
        if (null != mMetaInf) {
            mMetaInf = null;
            android.util.Log.d(TAG, "*************Released meta data");
        }
        // Replaced with an empty map, so pointers still down in the old session are not carried
        // into the next one.
        if (null != mTouchEvents) {
            mTouchEvents = null;

            mTouchEvents = new HashMap<Integer, String>();
            android.util.Log.d(TAG, "*************Cleared touch events map");
        }
        android.util.Log.d(TAG, "Completed SmartlinkTransmittor clean up");
    }
}
