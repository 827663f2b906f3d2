// Stand-in for the Ford SYNC AppLink library (no registry serves it): its proxy plays a connected SYNC unit.
package com.ford.syncV4.proxy;

import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.DeleteCommand;
import com.ford.syncV4.proxy.rpc.MenuParams;
import com.ford.syncV4.proxy.rpc.RegisterAppInterface;
import com.ford.syncV4.proxy.rpc.SetGlobalProperties;
import com.ford.syncV4.proxy.rpc.SetMediaClockTimer;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.Speak;
import com.ford.syncV4.proxy.rpc.SubscribeButton;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.UnregisterAppInterface;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.TextAlignment;
import com.ford.syncV4.proxy.rpc.enums.UpdateMode;

import java.util.Vector;

public class RPCRequestFactory {

	public static RegisterAppInterface buildRegisterAppInterface(String appName, Boolean isMediaApp, String autoActivateID) {
		RegisterAppInterface msg = new RegisterAppInterface();
		msg.setAppName(appName);
		msg.setIsMediaApplication(isMediaApp);
		msg.setAutoActivateID(autoActivateID);
		return msg;
	}

	public static Show buildShow(String mainText1, String mainText2, TextAlignment alignment, Integer correlationID) {
		return buildShow(mainText1, mainText2, null, null, null, alignment, correlationID);
	}

	public static Show buildShow(String mainText1, String mainText2, String mainText3, String mainText4, String statusBar,
			TextAlignment alignment, Integer correlationID) {
		Show msg = new Show();
		msg.setMainField1(mainText1);
		msg.setMainField2(mainText2);
		msg.setMainField3(mainText3);
		msg.setMainField4(mainText4);
		msg.setStatusBar(statusBar);
		msg.setAlignment(alignment);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static SetMediaClockTimer buildSetMediaClockTimer(Integer hours, Integer minutes, Integer seconds, UpdateMode updateMode,
			Integer correlationID) {
		SetMediaClockTimer msg = new SetMediaClockTimer();
		msg.setHours(hours);
		msg.setMinutes(minutes);
		msg.setSeconds(seconds);
		msg.setUpdateMode(updateMode);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static AddCommand buildAddCommand(Integer commandID, String menuText, Vector<String> vrCommands, Integer correlationID) {
		AddCommand msg = buildAddCommand(commandID, vrCommands, correlationID);
		MenuParams menuParams = new MenuParams();
		menuParams.setMenuName(menuText);
		msg.setMenuParams(menuParams);
		return msg;
	}

	public static AddCommand buildAddCommand(Integer commandID, Vector<String> vrCommands, Integer correlationID) {
		AddCommand msg = new AddCommand();
		msg.setCmdID(commandID);
		msg.setVrCommands(vrCommands);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static DeleteCommand buildDeleteCommand(Integer commandID, Integer correlationID) {
		DeleteCommand msg = new DeleteCommand();
		msg.setCmdID(commandID);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static Speak buildSpeak(Vector<TTSChunk> ttsChunks, Integer correlationID) {
		Speak msg = new Speak();
		msg.setTtsChunks(ttsChunks);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static SetGlobalProperties buildSetGlobalProperties(Vector<TTSChunk> helpPrompt, Vector<TTSChunk> timeoutPrompt,
			Integer correlationID) {
		SetGlobalProperties msg = new SetGlobalProperties();
		msg.setHelpPrompt(helpPrompt);
		msg.setTimeoutPrompt(timeoutPrompt);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static SubscribeButton buildSubscribeButton(ButtonName buttonName, Integer correlationID) {
		SubscribeButton msg = new SubscribeButton();
		msg.setButtonName(buttonName);
		msg.setCorrelationID(correlationID);
		return msg;
	}

	public static UnregisterAppInterface buildUnregisterAppInterface(Integer correlationID) {
		UnregisterAppInterface msg = new UnregisterAppInterface();
		msg.setCorrelationID(correlationID);
		return msg;
	}
}
