package com.tallatix.android.bp.commands;

import com.tallatix.android.bp.commands.remotecommands.AddStationCommand;
import com.tallatix.android.bp.commands.remotecommands.ChangeClientPlaybackStateCommand;
import com.tallatix.android.bp.commands.remotecommands.GetStationConfigCommand;
import com.tallatix.android.bp.commands.remotecommands.GetStationsCommand;
import com.tallatix.android.bp.commands.remotecommands.GetWeatherCommand;
import com.tallatix.android.bp.commands.remotecommands.LocalSearchCommand;
import com.tallatix.android.bp.commands.remotecommands.PerformActionCommand;
import com.tallatix.android.bp.commands.remotecommands.PostNewRecordingCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryBinaryDataCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryContentParametersCommand;
import com.tallatix.android.bp.commands.remotecommands.QueryCurrentStationCommand;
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
import com.tallatix.android.bp.commands.remotecommands.SetStationConfigCommand;
import com.tallatix.android.bp.commands.remotecommands.StartPeerSessionCommand;
import com.tallatix.android.bp.commands.remotecommands.TimeShiftContentCommand;
import com.tallatix.android.bp.commands.remotecommands.VehicleInformationUpdateCommand;
import com.tallatix.java.sdk.log.ALog;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for commands
 * 
 * This facility exists to be able to switch commands without creating a new
 * object per command received. Each command can therefore be implemented as a
 * singleton.
 * 
 * Commands can be defined as anonymous classes or as enum types. However good
 * programming practice woulf have us define every command explicitly as class.
 */
public class CmdFactory {
    private static final String TAG = "AHA-BINARY-CmdFactory";

    /**
     * Keys are Short values, boxed from the (short) casts below; getByOpcode boxes its short
     * argument to Short too. An Integer key such as 4 would never equal Short 4, so every key must
     * keep the cast.
     */
    private static Map commands = new HashMap();

    /**
     * Fill the <code>commands</code> map on "empty" factory
     */
    static {
        /* @formatter:off */
        commands.put((short) 1, StartPeerSessionCommand.getInstance());
        // Each command is fetched once at class load, so every lookup of a code returns the same
        // shared instance.
        commands.put((short) 2, VehicleInformationUpdateCommand.getInstance());

        commands.put((short) 4, QueryStationsCommand.getInstance());
        // Put order does not matter; the map is looked up by key only, so 7 before 6 and 28 before
        // 25 change nothing.
        commands.put((short) 7, QueryStationContentCommand.getInstance());
        commands.put((short) 6, QueryStationParametersCommand.getInstance());

        commands.put((short) 8, QueryContentParametersCommand.getInstance());

        commands.put((short) 9, QueryBinaryDataCommand.getInstance());

        commands.put((short) 10, PostNewRecordingCommand.getInstance());

        commands.put((short) 11, QueryCurrentStationCommand.getInstance());

        commands.put((short) 12, SelectStationForPlaybackCommand.getInstance());
        commands.put((short) 13, SelectContentForPlaybackCommand.getInstance());
        commands.put((short) 14, ChangeClientPlaybackStateCommand.getInstance());
        commands.put((short) 15, TimeShiftContentCommand.getInstance());
        commands.put((short) 16, RequestMoreContentForStation.getInstance());

        commands.put((short) 17, PerformActionCommand.getInstance());

        commands.put((short) 18, RequestCurrentContentDisplayInfoCommand.getInstance());

        commands.put((short) 18, RequestCurrentContentDisplayInfoCommand.getInstance());

        commands.put((short) 19, QueryThirdPartyConnectivity.getInstance());

        // Codes with no entry, such as 3, 5, 20 or 24, make getByOpcode return null.
        commands.put((short) 21, LocalSearchCommand.getInstance());
        commands.put((short) 22, SetStationConfigCommand.getInstance());
        commands.put((short) 23, GetStationConfigCommand.getInstance());
        commands.put((short) 28, GetWeatherCommand.getInstance());
        commands.put((short) 25, GetStationsCommand.getInstance());
        commands.put((short) 26, AddStationCommand.getInstance());
        commands.put((short) 27, RemoveStationCommand.getInstance());
        /* @formatter:on */
    }

    /**
     * Look up command by op code
     * 
     * Command needs to be factored out by Command type, not via opC platform.
     * This method is generalized and will need to be adjusted once command
     * types are defined.
     * 
     * @param opC
     * @return the registered command for opC
     * @return null: if opC not available
     */
    public static RemoteCommandInterface getByOpcode(short opC) {
        ALog.v(TAG, "getByOpcode opC  "+ opC);
        RemoteCommandInterface rci = null;

        // The map is untyped, so the value must be cast; callers must handle the null returned for
        // unregistered codes.
        if (commands.containsKey(opC)) {
        	rci = (RemoteCommandInterface) commands.get(opC);
            ALog.v(TAG, "getByOpcode command = " + rci.getClass().getSimpleName()
                    + ", opC = " + opC );
        } 
       
        return rci;
    }
}
