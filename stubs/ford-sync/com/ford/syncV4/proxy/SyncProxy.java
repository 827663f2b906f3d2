// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

import android.os.Handler;
import android.os.Looper;

import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.AddCommandResponse;
import com.ford.syncV4.proxy.rpc.DeleteCommand;
import com.ford.syncV4.proxy.rpc.DeleteCommandResponse;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;
import com.ford.syncV4.proxy.rpc.RegisterAppInterface;
import com.ford.syncV4.proxy.rpc.RegisterAppInterfaceResponse;
import com.ford.syncV4.proxy.rpc.SetGlobalPropertiesResponse;
import com.ford.syncV4.proxy.rpc.SetMediaClockTimerResponse;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.ShowResponse;
import com.ford.syncV4.proxy.rpc.SpeakResponse;
import com.ford.syncV4.proxy.rpc.SubscribeButton;
import com.ford.syncV4.proxy.rpc.SubscribeButtonResponse;
import com.ford.syncV4.proxy.rpc.SyncMsgVersion;
import com.ford.syncV4.proxy.rpc.UnregisterAppInterfaceResponse;
import com.ford.syncV4.proxy.rpc.enums.AudioStreamingState;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.ButtonPressMode;
import com.ford.syncV4.proxy.rpc.enums.HMILevel;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The link to a SYNC unit, played plainly. Once built it is connected: the unit tells the listener
 * that the proxy opened and that the app is in full view and audible. It answers each request through
 * the listener, keeps the two lines shown, the commands added and the buttons subscribed. The driver
 * presses the unit's buttons and picks its commands; the unit passes on only those the app asked for.
 */
public class SyncProxy {

	private final IProxyListener mListener;
	private boolean mDisposed;
	private volatile String mMainField1;
	private volatile String mMainField2;
	private final Set<Integer> mCommands = ConcurrentHashMap.newKeySet();
	private final Set<ButtonName> mButtons = ConcurrentHashMap.newKeySet();

	SyncProxy(IProxyListener listener) {
		mListener = listener;
		// the unit answers once the builder has handed the proxy over, as a transport connects later
		new Handler(Looper.getMainLooper()).post(() -> {
			mListener.onProxyOpened();
			mListener.onOnHMIStatus(new OnHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE));
		});
	}

	public boolean isConnected() {
		return !mDisposed;
	}

	public void sendRPCRequest(RPCMessage request) throws SyncException {
		if (mDisposed) {
			throw new SyncException("Not connected to a SYNC unit: " + request);
		}
		switch (request.getFunctionName()) {
		case "RegisterAppInterface":
			mListener.onRegisterAppInterfaceResponse(new RegisterAppInterfaceResponse(true, null,
					((RegisterAppInterface) request).getAutoActivateID(), new SyncMsgVersion(1, 0)));
			break;
		case "Show":
			Show show = (Show) request;
			mMainField1 = show.getMainField1() != null ? show.getMainField1() : mMainField1;
			mMainField2 = show.getMainField2() != null ? show.getMainField2() : mMainField2;
			mListener.onShowResponse(new ShowResponse(true, null));
			break;
		case "AddCommand":
			mListener.onAddCommandResponse(new AddCommandResponse(mCommands.add(((AddCommand) request).getCmdID()), null));
			break;
		case "DeleteCommand":
			mListener.onDeleteCommandResponse(new DeleteCommandResponse(mCommands.remove(((DeleteCommand) request).getCmdID()), null));
			break;
		case "SubscribeButton":
			mListener.onSubscribeButtonResponse(new SubscribeButtonResponse(mButtons.add(((SubscribeButton) request).getButtonName()), null));
			break;
		case "Speak":
			mListener.onSpeakResponse(new SpeakResponse(true, null));
			break;
		case "SetMediaClockTimer":
			mListener.onSetMediaClockTimerResponse(new SetMediaClockTimerResponse(true, null));
			break;
		case "SetGlobalProperties":
			mListener.onSetGlobalPropertiesResponse(new SetGlobalPropertiesResponse(true, null));
			break;
		case "UnregisterAppInterface":
			mListener.onUnregisterAppInterfaceResponse(new UnregisterAppInterfaceResponse(true, null));
			break;
		}
	}

	public void dispose() throws SyncException {
		if (mDisposed) {
			throw new SyncException("Proxy already disposed");
		}
		mDisposed = true;
	}

	/** The driver presses a button on the unit. */
	public void pressButton(ButtonName buttonName, ButtonPressMode mode) {
		if (mButtons.contains(buttonName)) {
			mListener.onOnButtonPress(new OnButtonPress(buttonName, mode));
		}
	}

	/** The driver picks a command in the unit's menu or says it. */
	public void selectCommand(int cmdID) {
		if (mCommands.contains(cmdID)) {
			mListener.onOnCommand(new OnCommand(cmdID));
		}
	}

	public String getMainField1() {
		return mMainField1;
	}

	public String getMainField2() {
		return mMainField2;
	}
}
