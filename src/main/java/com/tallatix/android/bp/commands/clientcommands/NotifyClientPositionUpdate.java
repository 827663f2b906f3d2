/*
 * Reports the device's current position to the head unit as a fixed 40-byte notification.
 * frameResponse reads five values from the BPGeo singleton, packs each as a raw bit pattern into
 * its own 8-byte slot, then wraps and writes the packet. Nothing is sent unless the service is
 * running and the GPS provider setting is on; each case that skips the send only logs.
 */
package com.tallatix.android.bp.commands.clientcommands;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BPGeo;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.log.ALog;

public class NotifyClientPositionUpdate implements ClientCommandInterface {

	private static final String TAG = "AHA_BINARY-" + NotifyClientPositionUpdate.class.getSimpleName();
	private static NotifyClientPositionUpdate Instance = new NotifyClientPositionUpdate();

	public static NotifyClientPositionUpdate getInstance() {
		return Instance;
	}

	@Override
	public void frameResponse() {
		if (AppGlobals.Instance.isAhaAppServiceRunning()) {
			if (UserSettings.isGPSProviderEnabled()) {
				double latitude = BPGeo.getInstance().getLatitude();
				double longitude = BPGeo.getInstance().getLongitude();
				float accuracy = BPGeo.getInstance().getAccuracy();
				double speed = BPGeo.getInstance().getSpeed();
				double heading = BPGeo.getInstance().getHeading();

				// Layout: latitude at 0, longitude at 8, accuracy at 16, speed at 24 and heading
				// at 32, eight bytes each.
				byte[] notificationData = new byte[40];

				Utility.int2Byte(notificationData, Double.doubleToRawLongBits(latitude), 0, 8);
				Utility.int2Byte(notificationData, Double.doubleToRawLongBits(longitude), 8, 8);
				// Accuracy is a float, so its 32-bit pattern is widened to long before filling an
				// 8-byte slot; this slot holds a float pattern rather than a double's.
				Utility.int2Byte(notificationData, (long) Float.floatToIntBits(accuracy), 16, 8);
				Utility.int2Byte(notificationData, Double.doubleToRawLongBits(speed), 24, 8);
				Utility.int2Byte(notificationData, Double.doubleToRawLongBits(heading), 32, 8);

				byte[] PacketBuffer = Utility.packageRequest(NOTIFY_CLIENT_POSITION_UPDATE_COMMAND_CODE, notificationData);

				BPService.writeToHTM(PacketBuffer);
				LogUtils.LOGD(TAG, "Response PacketData to HU <<< " + Utility.hexString(PacketBuffer));
				LogUtils.LOGD(TAG, "Client Position Update Notification has been sent with data : " + "Latitude : "
						+ latitude + " longitude : " + longitude + " accuracy : " + accuracy + " speed : " + speed
						+ " heading : " + heading);
			} else {
				LogUtils.LOGD(TAG, "GPS updates are not enabled. So should not send notification.");
			}
		} else {
			ALog.e(TAG, "HU disconnected. Notification will not sent");
		}
	}
}
