package com.tallatix.android.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.android.service.downloads.DownloadsManagerListener;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.NetworkUtils;

import java.util.List;

/**
 * 
 * Listener for the downloads manager.
 * Updates the download progress to the respective UI components.
 * Does the below mentioned actions on downloads manager events.
 * 				On download states: 
 * 				* Downloading, Download Failed, Download Completed
 * 				* Initiate download, Cancel downloads
 *
 * Download status values: 0 not started, 1 in progress, 3 failed, 4 added to queue.
 */

public class DownloadListProgressUpdater extends Handler implements DownloadsManagerListener
{
	private static final String TAG = DownloadListProgressUpdater.class.getSimpleName();
	
	// Download progress bar
	ProgressBar mDownloadProgressBar = null;
	// ImageButton used to initiate download and to stop download
	private final ImageButton mDownloadImageButton;	
	private final Button mCancelAllDownloadsButton;
	ContentImpl mContentImpl;
	private final Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, and every
	 * view update below is posted through it. Construct this on the UI thread so listener
	 * callbacks from other threads still touch the views there.
	 */
	private Handler mHandler = new Handler();
	private ImageView mDownloadCompletedTickImageView;
	
	/**
	 * 
	 * Constructor
	 * Initialize download image button, content, context, download progress bar and other objects
	 * 				and registers to listeners on image button state changes.
	 * 
	 * @param contentImpl ContentImpl the content impl object
	 * @param downloadImageButton ImageButton that is used to initiate download and to cancel download
	 * @param downloadProgressBar ProgressBar that displays the download progress.
	 * @param downloadCompletedTickImageView - ImageView used to display download complete status
	 * @param cancelAllDownloadsButton Button that is used to cancel all ongoing/in queue/failed downloads
	 * @param context Context the context
	 */
	public DownloadListProgressUpdater(ContentImpl contentImpl, ImageButton downloadImageButton, 
			ProgressBar downloadProgressBar, ImageView downloadCompletedTickImageView,
			Button cancelAllDownloadsButton, Context context)
	{
		super();
		mDownloadImageButton = downloadImageButton;
		mContentImpl = contentImpl;
		mContext = context;
		// The progress bar may be null. Every path checks for that before using it.
		mDownloadProgressBar = downloadProgressBar;
		mDownloadCompletedTickImageView = downloadCompletedTickImageView;
		mCancelAllDownloadsButton = cancelAllDownloadsButton; 
			
		// Each press reads the stored status again, so the same button both starts and stops
		// downloads.
		mDownloadImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleDownload();
			}
		});
		
		mCancelAllDownloadsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button stays disabled until checkAndEnableCancelAllDownloadsButton finds
				// queued, failed or in-progress items again, which a downloadStopped callback
				// triggers.
				mCancelAllDownloadsButton.setEnabled(false);

				// Get the current station
				StationImpl currentStation = CurrentStation.Instance.getStation();
				
				if (currentStation != null)
				{
					// The list is read once. Each of the three passes below judges an item by its
					// status at read time, even if stopping an earlier item has since changed it.
					List<DownloadContentModel> downloadContentModelList = 
							DownloadContentModelDao.Instance.getContentListByUsrStationId(currentStation.getStationId(),false);
					
					if (downloadContentModelList.size() > 0)
					{
						// Cancel download which is there in the Queue
						for (DownloadContentModel model : downloadContentModelList)
						{
							if (model.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE)
							{
								ALog.i(TAG,"Cancel Download::Download is in Queue.");
								DownloadsManager.getInstance().stopQueuedDownload(model.getContentId(), model.getUsrStationId());
							}
						}
						
						// Cancel download which is there in progress
						for (DownloadContentModel model : downloadContentModelList)
						{
							if (model.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS)
							{
								ALog.i(TAG,"Cancel Download::Download is in Progress");
								DownloadsManager.getInstance().stopDownloadInService(model.getContentId()) ;
							}
						}
						
						// Remove download Failed cards
						for (DownloadContentModel model : downloadContentModelList)
						{
							if (model.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED)
							{
								ALog.i(TAG,"Cancel Download::Download Failed");
								DownloadsManager.getInstance().removeContentByContentIdAndStationId(model.getContentId(), 
										model.getUsrStationId(), model.getContentUrl()); 
							}
						}
						
					}
					// This runs even when the station had no stored downloads, so listeners are
					// told of the change every time the station is not null.
					DownloadsManager.getInstance().notifyDownloadStatusChangedListener();
				}
			}

		});		
	}
 
	public void registerDownloadManagerListener(final String contentId)
	{
		ALog.i(TAG,"registerDownloadManagerListener");

		/** Before adding removes content Ids from the Downloads Manager listeners list in downloadsmanager*/
		DownloadsManager.getInstance().removeDownloadsListProgressUpdaterListenersByContentId(contentId);
		DownloadsManager.getInstance().registerActivityDownloadListener(contentId,
				this);
	}

	public void unRegisterDownloadManagerListener(final String contentID)
	{
		ALog.i(TAG,"unRegisterDownloadManagerListener");
		
		DownloadsManager.getInstance().unRegisterActivityDownloadListener(contentID, this);
	}

	/**
	 * Listener method for updating image button.
	 * Starts new download
	 * Stops current download
	 */
	private void toggleDownload()
	{
		// Check and display error messages if the selected content is not playing with appropriate content id.
		if(mContentImpl != null)
		{
			// This content id is a marker for content that cannot be downloaded. The alert
			// replaces any download action.
			if ("ContentNotAvailable".equals(mContentImpl.getContentId()))
			{
				ALog.i(TAG,"Content is unavailable. So can't download");

				showInvalidContentAlerts();
				return;
			}

			DownloadContentModel model = DownloadContentModelDao.Instance
					.getByContentId(mContentImpl.getContentId());
			// A content id with no stored row counts as status 0 (not started), so pressing the
			// button starts a download.
			int downloadContentStatus = DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED;
			if (model != null)
			{
				downloadContentStatus = model.getDownloadContentStatus();
			}
			if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED)
			{
				ALog.i(TAG,"Download Not Started. So start download::"
						+ mContentImpl.getContentURL());
				// A missing network only shows the snackbar. The download is still requested
				// below. Both casts require mContext to be a PlayerActivity, or they throw
				// ClassCastException.
				if (!NetworkUtils.isNetworkAvailable())
				{
					Alerts.showNetworkLostSnackBar(((PlayerActivity) mContext),
							((PlayerActivity) mContext).getSnackBarLayout());
				}

				// The listener is registered before the download is requested, so the first
				// progress or initiated event reaches this updater.
				registerDownloadManagerListener(mContentImpl.getContentId());
				Bitmap downloadBitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.ic_close_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				
				// The cancel-all button is shown and enabled right away, before any manager
				// callback confirms the download.
				mCancelAllDownloadsButton.setVisibility(View.VISIBLE);
				mCancelAllDownloadsButton.setEnabled(true);				
				DownloadsManager.getInstance().downloadContent(mContentImpl);
			}
			else if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS)
			{
				ALog.i(TAG,"Download In Progress. So Stop download::");
				if(mDownloadProgressBar != null)
				{
					mDownloadProgressBar.setVisibility(View.GONE);
				}
				Bitmap downloadBitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.ic_file_download_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				mDownloadImageButton.setVisibility(View.VISIBLE);
				
				// Discovery stations keep their listener after a stop, which matches the discovery
				// branch in downloadStopped(ContentImpl).
				if(!mContentImpl.getParentStation().isDiscoveryStation())
				{
					// Unregister only for non-discovery stations.
					unRegisterDownloadManagerListener(mContentImpl.getContentId());
				}
				DownloadsManager.getInstance().stopDownloadInService(mContentImpl.getContentId()) ;
				// The in-memory status is reset to 0 so the object reads as not started without
				// waiting for the stored row.
				mContentImpl.setDownloadContentStatus(DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED);
			}
			else if (downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE)
			{
				ALog.i(TAG,"Download Added to queue");

				Bitmap downloadBitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.ic_file_download_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				mContentImpl.setDownloadContentStatus(DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED);
				// The stored row is dequeued by the parent station id, while the cancel-all path
				// uses the row's own user station id.
				DownloadsManager.getInstance().stopQueuedDownload(mContentImpl.getContentId(), 
						mContentImpl.getParentStation().getStationId());
			}
			else if(downloadContentStatus == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED)
			{
				ALog.i(TAG,"Download failed");
				Bitmap downloadBitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_file_download_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				if(mDownloadProgressBar != null)
				{
					mDownloadProgressBar.setVisibility(View.GONE);
				}
				
	            // Remove content when download fails
				DownloadsManager.getInstance().deleteContentByContentIdAndNotify(mContentImpl);
				mContentImpl.setDownloadContentStatus(DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED);
			}
			
			// Notify download Manager about the status change.
			DownloadsManager.getInstance().notifyDownloadStatusChangedListener();
		}
	}

	/**
	 * Update download progress for the particular download image button.
	 * 
	 * @param progress int current progress
	 */
	public void updateProgress(final int progress)
	{
		ALog.i(TAG,"updateProgress:"+progress);

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap downloadBitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.ic_close_white_24dp);

				mDownloadImageButton.setImageBitmap(downloadBitmap);
				mDownloadImageButton.setVisibility(View.VISIBLE);
				if(mDownloadProgressBar != null)
				{
					mDownloadProgressBar.setVisibility(View.VISIBLE);
					// ProgressBar clamps the value into its own 0..max range, so out-of-range values
					// do not throw.
					mDownloadProgressBar.setProgress(progress);
				}
			}
		});

	}
	
	/**
	 * Update image button to indicate completed status
	 */
	private void updateCompletedStatus()
	{
		ALog.i(TAG,"updateCompletedStatus");

		// The completed icon appears after 1 * 1000 = 1000 ms. Progress updates already posted run
		// first and cannot overwrite it.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap downloadBitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_file_download_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				if(mDownloadCompletedTickImageView != null)
				{
					mDownloadCompletedTickImageView.setVisibility(View.VISIBLE);
				}
				if(mDownloadProgressBar != null)
				{
					mDownloadProgressBar.setVisibility(View.GONE);
				}
			}
		}, 1*1000);
	}
	
	/**
	 * Update image button to indicate failed status
	 */
	private void updateFailedStatus()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap downloadBitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_file_download_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				mDownloadImageButton.setVisibility(View.VISIBLE);
				if(mDownloadProgressBar != null)
				{
					mDownloadProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Update image button to indicate download initiated status
	 */
	private void updateDownloadInitiatedStatus()
	{
		ALog.i(TAG,"updateDownloadInitiatedStatus");

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap downloadBitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_close_white_24dp);
				mDownloadImageButton.setImageBitmap(downloadBitmap);
				mDownloadImageButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Implementation of DownloadsManagerListener.
	 * Updates UI on download events.
	 */
	@Override
	public void downloadInitiated(ContentImpl contentImpl)
	{
		ALog.i(TAG,"downloadInitiated");

		updateDownloadInitiatedStatus();
	}
	
	@Override
	public void downloadCompleted(ContentImpl contentImpl)
	{
		ALog.i(TAG,"downloadCompleted::"+contentImpl.getContentId());

		DownloadsManager.getInstance().unRegisterActivityDownloadListener(contentImpl.getContentId(), 
				this);
		
		// This can only disable the button. It never enables it, because a completed download adds
		// no pending work.
		checkAndDisableCancelAllDownloadsButton();
		
		updateCompletedStatus();
	}
	
	@Override
	public void downloadFailed(ContentImpl contentImpl, final Exception exception)
	{
		ALog.e(TAG,"downloadFailed:"+exception);

		// This is in case of download failure, any of queued/failed/downloading items are present in the download manager. So check and enable the 
		// Cancel All downloads button.
		checkAndEnableCancelAllDownloadsButton();

		mHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The match is exact and case-sensitive, and a null message is checked first. Only
				// the message "MEMORY" restores the download icon. Any other failure keeps the
				// close icon, and the next press takes the status-3 path that removes the entry.
				if(exception != null && exception.getMessage() != null && exception.getMessage().equals("MEMORY"))
				{
					/** Out of memory: show the download icon again, as the content is not downloading. */

					ALog.e(TAG, "Exception due to Out Of Memory.So change icon");				
					Bitmap downloadBitmap = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.ic_file_download_white_24dp);
					mDownloadImageButton.setImageBitmap(downloadBitmap);
					mDownloadImageButton.setVisibility(View.VISIBLE);
				}
				else
				{
					Bitmap downloadBitmap = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.ic_close_white_24dp);
					mDownloadImageButton.setImageBitmap(downloadBitmap);
					mDownloadImageButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void downloadProgress(ContentImpl contentImpl, final int progress)
	{
		ALog.i(TAG,"downloadProgress::"+progress);
		updateProgress(progress);
	}
	
	@Override
	public void onNetworkConnected()
	{}
	
	@Override
	public void onNetworkDisconnected()
	{}

	@Override
	public void downloadStopped(ContentImpl contentImpl)
	{
		ALog.i(TAG,"downloadStopped::");

		// A null content stops here, before the cancel-all button is rechecked.
		if(contentImpl == null){return;}

		checkAndEnableCancelAllDownloadsButton();
		
		// Non-discovery stations are only unregistered here. Their icon is reset by whichever path
		// issued the stop, such as toggleDownload.
		if(contentImpl.getParentStation().isDiscoveryStation())
		{
			/**
			 * For Discovery stations the listener stays registered; only the icon is reset.
			 */
			updateFailedStatus();
		}
		else
		{
			// Unregister only for non-discovery stations.
			unRegisterDownloadManagerListener(contentImpl.getContentId());
		}
	}
	

	@Override
	public void downloadStopped(String contentId)
	{
		ALog.i(TAG,"downloadStopped by content id::");
		// Only a content id is given here, so just the cancel-all button is refreshed and the
		// listener is left registered.
		checkAndEnableCancelAllDownloadsButton();
	}

	/**
	 * Checks for any downloads which are there in the Queue, failed or in progress for the current station.
	 * 
	 * If there are any such downloads available for the current station, the Cancel all downloads button is enabled.
	 * If none of the above condition is satisfied, the cancel all downloads button is disabled.
	 * 
	 */
	private void checkAndEnableCancelAllDownloadsButton()
	{		
		// Get the current station. If no station is played then accessing the current station will result in null pointer exception.
		StationImpl currentStation = CurrentStation.Instance.getStation();
		if (currentStation != null)
		{
			List<DownloadContentModel> downloadContentModelList = 
					DownloadContentModelDao.Instance.getContentListByUsrStationId(currentStation.getStationId(),false);
			// An empty list disables the button through the else branch below, without entering
			// the loop.
			if (downloadContentModelList.size() > 0)
			{
				// Check if there any items in the download Queue/Failed/Progress for current station
				for (DownloadContentModel model : downloadContentModelList)
				{
					int status = model.getDownloadContentStatus();
					
					// Posts run in order, so the last one decides the button state. For statuses
					// [0, 0, 1] this posts disable, disable, enable and the button ends enabled.
					// The loop stops at the first active item, so no disable can follow an enable.
					if(status == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE
							|| status == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED
							|| status == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS)
					{
						mHandler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								mCancelAllDownloadsButton.setVisibility(View.VISIBLE);
								if (!mCancelAllDownloadsButton.isEnabled())
								{
									mCancelAllDownloadsButton.setEnabled(true);
								}
							}
						});
						
						break;
					}
					else
					{
						mHandler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								if (mCancelAllDownloadsButton.isEnabled())
								{
									mCancelAllDownloadsButton.setEnabled(false);
								}
							}
						});
					}
				}
			}
			else
			{
				/** content Model list size is 0 , so disable cancel button*/
				mHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (mCancelAllDownloadsButton.isEnabled())
						{
							mCancelAllDownloadsButton.setEnabled(false);
						}
					}
				});
			}

		}
	}
	
	/**
	 * Displays the alerts if the selected content is invalid.
	 */
	private void showInvalidContentAlerts()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog cannot be cancelled, so only the OK button closes it.
		builder
		.setTitle(mContext.getString(R.string.invalid_content_title))
		.setMessage(mContext.getString(R.string.invalid_content_message))
		.setPositiveButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}
	
	/**
	 * Checks for any downloads which are there in the Queue, failed or in progress for the current station.
	 * 
	 * If there are any such downloads available for the current station, the Cancel all downloads button is left as it is.
	 * Otherwise the cancel all downloads button is disabled.
	 * 
	 */
	private void checkAndDisableCancelAllDownloadsButton()
	{
		ALog.i(TAG,"checkAndDisableCancelAllDownloadsButton");

		// Get the current station. If no station is played then accessing the current station will result in null pointer exception.
		StationImpl currentStation = CurrentStation.Instance.getStation();
		// This starts as true, so having no current station also disables the button.
		boolean disableCancelButton = true;
		if (currentStation != null)
		{
			List<DownloadContentModel> downloadContentModelList = 
					DownloadContentModelDao.Instance.getContentListByUsrStationId(currentStation.getStationId(),false);
			if (downloadContentModelList.size() > 0)
			{
				// Check if there any items in the download Queue/Failed/Progress for current station
				for (DownloadContentModel model : downloadContentModelList)
				{
					int status = model.getDownloadContentStatus();
					if(status == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE
							|| status == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED
							|| status == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS)
					{
						// These downloads are available, so don't disable the cancel all downloads button.
						disableCancelButton = false;
						break;
					}
				}
			}
		}

		if(disableCancelButton){
			mHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (mCancelAllDownloadsButton.isEnabled())
					{
						mCancelAllDownloadsButton.setEnabled(false);
					}
				}
			});
		}		
	}
}
