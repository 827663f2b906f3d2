package com.tallatix.android.bp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm receiver: starts DownloadService with ALARM_ON, which retries the pending downloads.
 */
public class DownloadAlarmManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent downloadService = new Intent(context, DownloadService.class);
		downloadService.putExtra("ALARM_ON", true);
		context.startService(downloadService);
	}
}
