/*
 * Tells the head unit that the subscribed station list has changed. The packet holds only the
 * command code and no payload, so no station data travels with it.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

public class NotifySubscribedSationListChange implements ClientCommandInterface {

	private static NotifySubscribedSationListChange Instance = new NotifySubscribedSationListChange();
	private static final String TAG = "AHA_BINARY-" + NotifySubscribedSationListChange.class.getSimpleName();

	public static NotifySubscribedSationListChange getInstance() {
		return Instance;
	}

	@Override
	public void frameResponse() {
		// The packet is sent only while the app service is running. Otherwise the change is
		// dropped, with only an error logged and no retry.
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			byte[] PacketData = Utility.packageRequest(NOTIFY_SUBSCRIBED_STATION_LIST_CHANGE_COMMAND_CODE, null);
			BPService.writeToHTM(PacketData);
			LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketData));
			LogUtils.LOGD(TAG, "Subscribed Sation List Change Notification has been sent.");
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}

}
