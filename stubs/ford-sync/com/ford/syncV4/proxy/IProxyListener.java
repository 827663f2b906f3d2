// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

import com.ford.syncV4.proxy.rpc.AddCommandResponse;
import com.ford.syncV4.proxy.rpc.AddSubMenuResponse;
import com.ford.syncV4.proxy.rpc.AlertResponse;
import com.ford.syncV4.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.DeleteCommandResponse;
import com.ford.syncV4.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.ford.syncV4.proxy.rpc.DeleteSubMenuResponse;
import com.ford.syncV4.proxy.rpc.EncodedSyncPDataResponse;
import com.ford.syncV4.proxy.rpc.GenericResponse;
import com.ford.syncV4.proxy.rpc.OnAppInterfaceUnregistered;
import com.ford.syncV4.proxy.rpc.OnButtonEvent;
import com.ford.syncV4.proxy.rpc.OnButtonPress;
import com.ford.syncV4.proxy.rpc.OnCommand;
import com.ford.syncV4.proxy.rpc.OnDriverDistraction;
import com.ford.syncV4.proxy.rpc.OnEncodedSyncPData;
import com.ford.syncV4.proxy.rpc.OnHMIStatus;
import com.ford.syncV4.proxy.rpc.OnTBTClientState;
import com.ford.syncV4.proxy.rpc.PerformInteractionResponse;
import com.ford.syncV4.proxy.rpc.RegisterAppInterfaceResponse;
import com.ford.syncV4.proxy.rpc.ResetGlobalPropertiesResponse;
import com.ford.syncV4.proxy.rpc.SetGlobalPropertiesResponse;
import com.ford.syncV4.proxy.rpc.SetMediaClockTimerResponse;
import com.ford.syncV4.proxy.rpc.ShowResponse;
import com.ford.syncV4.proxy.rpc.SpeakResponse;
import com.ford.syncV4.proxy.rpc.SubscribeButtonResponse;
import com.ford.syncV4.proxy.rpc.UnregisterAppInterfaceResponse;
import com.ford.syncV4.proxy.rpc.UnsubscribeButtonResponse;

public interface IProxyListener {

	void onProxyOpened();

	void onProxyClosed(String info, Exception e);

	void onError(String info, Exception e);

	void onAddCommandResponse(AddCommandResponse response);

	void onAddSubMenuResponse(AddSubMenuResponse response);

	void onAlertResponse(AlertResponse response);

	void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response);

	void onDeleteCommandResponse(DeleteCommandResponse response);

	void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response);

	void onDeleteSubMenuResponse(DeleteSubMenuResponse response);

	void onEncodedSyncPDataResponse(EncodedSyncPDataResponse response);

	void onGenericResponse(GenericResponse response);

	void onPerformInteractionResponse(PerformInteractionResponse response);

	void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response);

	void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response);

	void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response);

	void onShowResponse(ShowResponse response);

	void onSpeakResponse(SpeakResponse response);

	void onSubscribeButtonResponse(SubscribeButtonResponse response);

	void onUnregisterAppInterfaceResponse(UnregisterAppInterfaceResponse response);

	void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response);

	void onRegisterAppInterfaceResponse(RegisterAppInterfaceResponse response);

	void onOnAppInterfaceUnregistered(OnAppInterfaceUnregistered notification);

	void onOnButtonEvent(OnButtonEvent notification);

	void onOnButtonPress(OnButtonPress notification);

	void onOnCommand(OnCommand notification);

	void onOnDriverDistraction(OnDriverDistraction notification);

	void onOnEncodedSyncPData(OnEncodedSyncPData notification);

	void onOnHMIStatus(OnHMIStatus notification);

	void onOnTBTClientState(OnTBTClientState notification);
}
