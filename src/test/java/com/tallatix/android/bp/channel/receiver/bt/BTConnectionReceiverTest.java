/*
 * Feeds Bluetooth ACL connect and disconnect broadcasts to BTConnectionReceiver and checks which
 * service start, if any, follows.
 */
package com.tallatix.android.bp.channel.receiver.bt;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.tallatix.android.app.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BTConnectionReceiverTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final BTConnectionReceiver mReceiver = new BTConnectionReceiver();

	/**
	 * Builds a device with a fixed address and the given name. It clears earlier starts so the
	 * return value is only this broadcast's service, or null when none was started.
	 */
	private Intent startedBy(String action, String deviceName) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(deviceName);
		shadowOf(mApp).clearStartedServices();
		mReceiver.onReceive(mApp, new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		return shadowOf(mApp).getNextStartedService();
	}

	@Test
	public void carConnectingAndLeavingStartsTheLinkService() {
		// The flag is cleared before each test.
		AppGlobals.Instance.setAhaAppServiceRunning(false);
		assertTrue(startedBy(BluetoothDevice.ACTION_ACL_CONNECTED, "Car").getBooleanExtra("ACL_CONNECTED", false));
		// The leaving device is named "CAR", differing only in case from the one that connected,
		// and it still starts the service with the disconnect extra.
		assertTrue(startedBy(BluetoothDevice.ACTION_ACL_DISCONNECTED, "CAR").getBooleanExtra("ACL_DISCONNECTED", false));
	}

	@Test
	public void otherDeviceLeavingIsIgnored() {
		AppGlobals.Instance.setAhaAppServiceRunning(false);
		startedBy(BluetoothDevice.ACTION_ACL_CONNECTED, "Car");
		// After a car connects, a disconnect from a device with another name starts nothing.
		assertNull(startedBy(BluetoothDevice.ACTION_ACL_DISCONNECTED, "Headset"));
	}
}
