/*
 * Ties one row of the downloads list (action button, progress bar, relevance and status text
 * views) to the download state of a single content item. The constructor wires the button to
 * toggleDownload, which reads the item's current status from the DAO and stops, dequeues or
 * deletes it through DownloadsManager and the adapter. Download events arrive through the
 * DownloadsManagerListener callbacks only after registerDownloadManagerListener has been called.
 * Each update method posts its view changes through mHandler, so they run on the thread that built
 * this object. mContext must be a DownloadsActivity, because completion and some failures cast it
 * to reload the list.
 */
package com.tallatix.android.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tallatix.android.adapter.DownloadsListAdapter;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.DownloadsActivity;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.android.service.downloads.DownloadsManagerListener;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.NetworkUtils;

public class DownloadActivityProgressUpdater extends Handler implements CurrentContent.OnContentChangedListener, DownloadsManagerListener {

	ProgressBar mDownloadProgressBar = null;
	private final ImageButton mDownloadImageButton;
	private String mDownloadVariant;
	DownloadContentModel mDownloadContentModel;
	private final Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread; every view change in
	 * the update methods is posted through it.
	 */
	private Handler mHandler = new Handler();
	DownloadsListAdapter mDownloadListAdapter;

	TextView mRelevanceInfo;
	TextView mNoNetworkTextView;
	/**
	 * Row index passed to the adapter when this row is removed or deleted.
	 */
	int mPosition;

	private static final String TAG = "DownloadActivityProgressUpdater";

	/**
	 * Stores the row's views and sets the click handler only; this does not subscribe to download
	 * events.
	 */
	public DownloadActivityProgressUpdater(final DownloadContentModel contentModel, DownloadsListAdapter downloadListAdapter, final ImageButton downloadImageButton,
			ProgressBar downloadProgressBar, TextView relevanceInfo, TextView noNetworkTextView, int position, Context context, String downloadVariant) {
		this.mDownloadContentModel = contentModel;
		this.mDownloadImageButton = downloadImageButton;
		this.mRelevanceInfo = relevanceInfo;
		this.mNoNetworkTextView = noNetworkTextView;
		this.mContext = context;
		this.mDownloadProgressBar = downloadProgressBar;
		this.mDownloadListAdapter = downloadListAdapter;
		this.mPosition = position;
		mDownloadVariant = downloadVariant;
		mDownloadImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDownload();
			}
		});

	}

	/**
	 * Subscribes this row to events for contentId. downloadCompleted and
	 * downloadStopped(ContentImpl) unregister it again.
	 */
	public void registerDownloadManagerListener(String contentId) {
		ALog.i(TAG, "registerDownloadManagerListener");
		DownloadsManager.getInstance().registerActivityDownloadListener(contentId, this);
	}

	/**
	 * Reads the model again from the DAO by content id, so the action follows the stored status
	 * rather than the copy passed in. In progress stops the service download, queued removes it
	 * from the queue, completed opens a delete dialog, and failed deletes the content and drops
	 * the row. Any other status only triggers the final notification.
	 */
	private void toggleDownload() {

		DownloadContentModelDao modelDao = DownloadContentModelDao.Instance;
		DownloadContentModel model = modelDao.getByContentId(mDownloadContentModel.getContentId());

		int downloadContentStatus = model.getDownloadContentStatus();
		ALog.i(TAG, "Download Status::" + downloadContentStatus);
		if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {

			DownloadsManager.getInstance().stopDownloadInService(mDownloadContentModel.getContentId());
			mDownloadListAdapter.removeProgressDownload(mPosition);
			
		} else if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {

			// The variant string picks the delete dialog the adapter shows; both give it a
			// listener that calls updateDeletedStatus.
			if (mDownloadVariant.equalsIgnoreCase("download_honda_eu")) {
				mDownloadListAdapter.showDeleteDialogForIndividualDownload(mDownloadContentModel.getContentId(), mDownloadContentModel.getStationName(),
						mDownloadContentModel.getTitle(), mPosition, mDownloadContentModel.getContentUrl(), new ContentDeletedListener() {

							@Override
							public void onContentDeleted() {
								updateDeletedStatus();
							}
						});
			} else {
				mDownloadListAdapter.showDeleteContentDialog(mDownloadContentModel.getContentId(), mDownloadContentModel.getStationName(),
						mDownloadContentModel.getTitle(), mPosition, mDownloadContentModel.getContentUrl(), new ContentDeletedListener() {

							@Override
							public void onContentDeleted() {
								updateDeletedStatus();
							}
						});
			}

		} else if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {

			DownloadsManager.getInstance().stopQueuedDownload(mDownloadContentModel.getContentId(), "");
			mDownloadListAdapter.removeProgressDownload(mPosition);

		} else if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
			// Takes the URL from the DAO copy, while the other branches read the stored model.
			DownloadsManager.getInstance().deleteContentByContentId(mDownloadContentModel.getContentId(), model.getContentUrl());
			mDownloadListAdapter.removeAt(mPosition);
		}
		
		// Reached for every status, including ones that matched no branch.
		DownloadsManager.getInstance().notifyDownloadStatusChangedListener();

	}

	/**
	 * Shows the close icon and the progress bar at the given value; the icon bitmap is decoded
	 * again on each call.
	 */
	public void updateProgress(final int progress) {
		ALog.i(TAG, "updateProgress:" + progress);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap myImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
				mDownloadImageButton.setImageBitmap(myImg);
				mDownloadImageButton.setVisibility(View.VISIBLE);
				mDownloadProgressBar.setVisibility(View.VISIBLE);
				mDownloadProgressBar.setProgress(progress);
			}
		});
	}

	private void updateCompletedStatus() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap myImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_orange_24dp);
				mDownloadImageButton.setImageBitmap(myImg);
				if (mDownloadProgressBar != null)
					mDownloadProgressBar.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Shows the no-network message only when NetworkUtils reports no connection; otherwise the row
	 * is left unchanged.
	 */
	private void updateFailedStatus() {

		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mNoNetworkTextView.setText(mContext.getString(R.string.no_network_downloads_message));
					mRelevanceInfo.setVisibility(View.GONE);
					mNoNetworkTextView.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * Reuses the no-network text view to show a deleted message in orange, with the relevance text
	 * hidden.
	 */
	private void updateDeletedStatus() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mNoNetworkTextView.setText(mContext.getString(R.string.downloads_text_deleted_after_playback));
				mNoNetworkTextView.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
				mRelevanceInfo.setVisibility(View.GONE);
				mNoNetworkTextView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Undoes the no-network display by bringing back the relevance text and hiding the message;
	 * the orange colour set by updateDeletedStatus stays.
	 */
	private void updateNetworkConnectedStatus() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mRelevanceInfo.setVisibility(View.VISIBLE);
				mNoNetworkTextView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onContentChanged(ContentImpl content) {
		// Only logs the change; a null content is ignored.
		if (content == null)
			return;
		ALog.i(TAG, "onContentChanged::" + content.getContentId());
	}

	@Override
	public void downloadInitiated(ContentImpl content) {
		ALog.i(TAG, "downloadInitiated");
	}

	@Override
	public void downloadCompleted(ContentImpl content) {
		ALog.i(TAG, "downloadCompleted");
		// Unregisters first so no more events reach this row, then marks it completed and reloads
		// the activity's list. A saved sort order of 0 calls getAllDownloadList and any other
		// value the alphabetical reload.
		DownloadsManager.getInstance().unRegisterActivityDownloadListener(content.getContentId(), this);
		updateCompletedStatus();
		
		if (UserSettings.getDownloadSortOrder() == 0)
			((DownloadsActivity) mContext).getAllDownloadList();
		else
			((DownloadsActivity) mContext).getAllDownloadListByAlphabetical();

	}

	@Override
	public void downloadFailed(ContentImpl content, Exception e) {
		ALog.i(TAG, "downloadFailed:");
		// A message of exactly "MEMORY" reloads the list with the same sort-order rule as
		// downloadCompleted. Any other failure, including a null exception or message, goes to
		// updateFailedStatus.
		if (e != null && e.getMessage() != null && e.getMessage().equals("MEMORY")) {
			if (UserSettings.getDownloadSortOrder() == 0)
				((DownloadsActivity) mContext).getAllDownloadList();
			else
				((DownloadsActivity) mContext).getAllDownloadListByAlphabetical();
		} else
			updateFailedStatus();
	}

	@Override
	public void downloadProgress(ContentImpl content, int progress) {
		ALog.i(TAG, "downloadProgress::" + progress);
		updateProgress(progress);
	}

	@Override
	public void downloadStopped(ContentImpl content) {
		ALog.i(TAG, "downloadStopped::");
		// Unregisters without changing any views; the contentId overload below only logs.
		DownloadsManager.getInstance().unRegisterActivityDownloadListener(content.getContentId(), this);
	}

	@Override
	public void downloadStopped(String contentId) {
		ALog.i(TAG, "downloadStopped by content id::");
	}

	@Override
	public void onNetworkConnected() {
		ALog.i(TAG, "onNetworkConnected::");
		updateNetworkConnectedStatus();
	}

	@Override
	public void onNetworkDisconnected() {
		ALog.i(TAG, "onNetworkDisconnected::");
		// Handled by the failed-download path, which shows the message only while NetworkUtils
		// also reports no network.
		updateFailedStatus();
	}
}
