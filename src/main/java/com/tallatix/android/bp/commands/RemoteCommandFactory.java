/*
 * Resolves an incoming remote-command opcode to the shared command object that handles it. The
 * static block registers each opcode once at class load, each value being that command class's
 * singleton, and getByOpcode is a read-only lookup over that table that yields null for anything
 * unregistered. A SparseArray keeps its keys sorted, so the order of the put calls does not affect
 * lookups, which is why opcode 29 can be added after the 128–130 group. The same instance is
 * handed out on every call, so any state a command keeps is shared between requests.
 */
package com.tallatix.android.bp.commands;

import android.util.SparseArray;

import com.tallatix.android.bp.commands.remotecommands.AddStationCommand;
import com.tallatix.android.bp.commands.remotecommands.ChangeClientPlaybackStateCommand;
import com.tallatix.android.bp.commands.remotecommands.GenericRadioCommand;
import com.tallatix.android.bp.commands.remotecommands.GetStationConfigCommand;
import com.tallatix.android.bp.commands.remotecommands.GetStationsCommand;
import com.tallatix.android.bp.commands.remotecommands.GetWeatherCommand;
import com.tallatix.android.bp.commands.remotecommands.LocalSearchCommand;
import com.tallatix.android.bp.commands.remotecommands.PerformActionCommand;
import com.tallatix.android.bp.commands.remotecommands.PostNewRecordingCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryBinaryDataCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryContentParametersCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryCurrentStationCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryGenericCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryGenericFileDataCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryStationContentCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryStationParametersCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryStationsCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryThirdPartyConnectivity;
import com.tallatix.android.bp.commands.remotecommands.RemoteCommandInterface;
import com.tallatix.android.bp.commands.remotecommands.RemoveStationCommand;
import com.tallatix.android.bp.commands.remotecommands.RequestCurrentContentDisplayInfoCommand;
import com.tallatix.android.bp.commands.remotecommands.RequestMoreContentForStation;
import com.tallatix.android.bp.commands.remotecommands.SelectContentForPlaybackCommand;
import com.tallatix.android.bp.commands.remotecommands.SelectStationForPlaybackCommand;
import com.tallatix.android.bp.commands.remotecommands.SendGenericFileCommand;
import com.tallatix.android.bp.commands.remotecommands.SetStationConfigCommand;
import com.tallatix.android.bp.commands.remotecommands.StartPeerSessionCommand;
import com.tallatix.android.bp.commands.remotecommands.TimeShiftContentCommand;
import com.tallatix.android.bp.commands.remotecommands.VehicleInformationUpdateCommand;
import com.tallatix.java.sdk.log.ALog;

public class RemoteCommandFactory {

	private static final String TAG = RemoteCommandFactory.class.getSimpleName();
	/**
	 * Opcode-to-handler table; it is private and filled only by the static initializer, so it does
	 * not change after class load.
	 */
	private static SparseArray<RemoteCommandInterface> commands = new SparseArray<>();

	static {
		// Opcodes are not contiguous: 3, 5, 20 and 24 are never put, so getByOpcode returns null
		// for them. Reusing an opcode in a later put would silently replace the earlier handler.
		commands.put(1, StartPeerSessionCommand.getInstance());
		commands.put(2, VehicleInformationUpdateCommand.getInstance());
		commands.put(4, QueryStationsCommand.getInstance());
		commands.put(6, QueryStationParametersCommand.getInstance());
		commands.put(7, QueryStationContentCommand.getInstance());
		commands.put(8, QueryContentParametersCommand.getInstance());
		commands.put(9, QueryBinaryDataCommand.getInstance());
		commands.put(10, PostNewRecordingCommand.getInstance());
		commands.put(11, QueryCurrentStationCommand.getInstance());
		commands.put(12, SelectStationForPlaybackCommand.getInstance());
		commands.put(13, SelectContentForPlaybackCommand.getInstance());
		commands.put(14, ChangeClientPlaybackStateCommand.getInstance());
		commands.put(15, TimeShiftContentCommand.getInstance());
		commands.put(16, RequestMoreContentForStation.getInstance());
		commands.put(17, PerformActionCommand.getInstance());
		commands.put(18, RequestCurrentContentDisplayInfoCommand.getInstance());
		commands.put(19, QueryThirdPartyConnectivity.getInstance());
		commands.put(21, LocalSearchCommand.getInstance());
		commands.put(22, SetStationConfigCommand.getInstance());
		commands.put(23, GetStationConfigCommand.getInstance());
		commands.put(25, GetStationsCommand.getInstance());
		commands.put(26, AddStationCommand.getInstance());
		commands.put(27, RemoveStationCommand.getInstance());
		commands.put(28, GetWeatherCommand.getInstance());

      // Extended generic commands
      commands.put(128, QueryGenericCommand.getInstance());
      commands.put(129, QueryGenericFileDataCommand.getInstance());
      commands.put(130, SendGenericFileCommand.getInstance());

      // Registered after the extended group, but SparseArray orders its keys itself, so placing it
      // here has no effect on lookup.
      commands.put(29, GenericRadioCommand.getInstance());
	}

	/**
	 * The short opcode widens to int for the SparseArray key, so a negative short becomes a
	 * negative key and never matches. For example, opcode 25 returns GetStationsCommand's
	 * instance, while opcode 24 fails the indexOfKey test and returns null, which callers must
	 * handle.
	 */
	public static RemoteCommandInterface getByOpcode(short opCode) {
      ALog.d(TAG, "getByOpcode opC  " + opCode);
		if(commands.indexOfKey(opCode) >= 0) {
			RemoteCommandInterface commandName = commands.get(opCode);
			ALog.d(TAG, "getByOpcode command = " + commandName.getClass().getSimpleName() + ", opCode = "
					+ opCode);
			return commandName;
		}
		return null;
	}
}
