package com.tallatix.android.lockscreen;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The remote control client of the lock screen and of Bluetooth AVRCP targets: playback state,
 * transport buttons and the metadata of what plays. Wraps android.media.RemoteControlClient.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

	private final RemoteControlClient mActualRemoteControlClient;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	/** Editor of the metadata; nothing is shown until apply. */
	public class MetadataEditorCompat {

		private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

		private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		/** key is one of the MediaMetadataRetriever METADATA_KEY_ text keys. */
		public MetadataEditorCompat putString(int key, String value) {
			mActualMetadataEditor.putString(key, value);
			return this;
		}

		public void apply() {
			mActualMetadataEditor.apply();
		}
	}

	/** startEmpty clears the metadata set before. */
	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
	}

	/** state is one of RemoteControlClient.PLAYSTATE_. */
	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	/** flags are RemoteControlClient.FLAG_KEY_MEDIA_ bits. */
	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	RemoteControlClient getActualRemoteControlClientObject() {
		return mActualRemoteControlClient;
	}
}
