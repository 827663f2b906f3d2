/*
 * Keeps a player screen's download button, progress bar and completed tick in step with the
 * download state of the current content item. It also turns taps on the button into start, stop,
 * dequeue or discard requests to the DownloadsManager singleton. The state comes from the
 * DownloadContentModelDao record for the content id, and having no record means not started.
 * Download events arrive through the listener callbacks, which drop any event whose content id
 * differs from CurrentContent's and post their view changes through mHandler. Taps do nothing
 * until onContentChanged has accepted a downloadable item, because that is the only place
 * mContentImpl is set.
 */
package com.tallatix.android.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.android.service.downloads.DownloadsManagerListener;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.enums.CacheHint;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.NetworkUtils;

/**
 * Construction only wires the click handler; the owner subscribes this object to download events
 * per content id through registerDownloadManagerListener.
 */
public class DownloadProgressUpdater extends Handler implements CurrentContent.OnContentChangedListener, DownloadsManagerListener {

    private static final String TAG = "DownloadProgressUpdater";
    ProgressBar mDownloadProgressBar = null;
    /**
     * Content the button acts on. It stays null until onContentChanged accepts an item whose
     * download is allowed, and while it is null taps are ignored.
     */
    ContentImpl mContentImpl;
    private final Context mContext;
    private final ImageButton mDownloadImageButton;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object; every view update made from a listener callback goes through it.
     */
    private Handler mHandler = new Handler();
    private ImageView mDownloadCompletedTickImageView;

    public DownloadProgressUpdater(final ImageButton downloadImageButton, ProgressBar downloadProgressBar, ImageView downloadCompletedTickIV, Context context) {
        mDownloadImageButton = downloadImageButton;
        mContext = context;
        mDownloadProgressBar = downloadProgressBar;
        mDownloadCompletedTickImageView = downloadCompletedTickIV;

        /**
         * Will enable click on the download image button
         */
        mDownloadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDownload();
            }
        });

    }

    /**
     * Subscribes this object to events for one content id; pair it with
     * unRegisterDownloadManagerListener using the same id.
     */
    public void registerDownloadManagerListener(String contentId) {
        ALog.i(TAG, "registerDownloadManagerListener");
        DownloadsManager.getInstance().registerActivityDownloadListener(contentId, this);
    }

    /**
     * Removal is keyed only by content id; this instance is not passed to the manager.
     */
    public void unRegisterDownloadManagerListener(String contentId) {
        ALog.i(TAG, "unRegisterDownloadManagerListener");
        DownloadsManager.getInstance().removeDownloadsProgressUpdaterListenersByContentId(contentId);
    }

    /**
     * Acts on the stored status, not on the button's selected state: no record or NOT_STARTED
     * starts, IN_PROGRESS stops, ADDED_TO_QUEUE dequeues and FAILED deletes the record. COMPLETED
     * matches no branch, so only the final notification is sent. Each of the three undo branches
     * resets the icon and sets mContentImpl's status back to NOT_STARTED.
     */
    private void toggleDownload() {
        if (mContentImpl != null) {
            // This id marks content that cannot be downloaded; the dialog is shown and the status
            // listeners are not notified.
            if ("ContentNotAvailable".equals(mContentImpl.getContentId())) {
                ALog.i(TAG, "Content is unavailable. So can't download");
                showInvalidContentAlerts();
                return;
            }

            // Used when the database has no record for this id.
            int status = DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED;

            /**
             * No db entry means the download has not been started
             */
            DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getByContentId(mContentImpl.getContentId());
            if (downloadContentModel != null) {
                status = downloadContentModel.getDownloadContentStatus();
            }

            Bitmap disabledIconBitmap;

            if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED) {
                ALog.i(TAG, "Download Not Started. So start download::" + mContentImpl.getContentURL());
                // Without a network the snackbar is shown, but the download is still requested;
                // mContext must be a PlayerActivity here or the cast throws.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Alerts.showNetworkLostSnackBar((PlayerActivity) mContext, ((PlayerActivity) mContext).getSnackBarLayout());
                }
                // The selected close icon makes the next tap land in the IN_PROGRESS or
                // ADDED_TO_QUEUE branch, which undoes the download.
                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                mDownloadImageButton.setSelected(true);
                DownloadsManager.getInstance().downloadContent(mContentImpl);
            }

            /**
             * Download in progress, stop the download
             */
            else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {
                ALog.i(TAG, "Download In Progress. So Stop download::");
                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                mDownloadImageButton.setSelected(false);
                if (mDownloadProgressBar != null) {
                    mDownloadProgressBar.setVisibility(View.GONE);
                }
                DownloadsManager.getInstance().stopDownloadInService(mContentImpl.getContentId());
                mContentImpl.setDownloadContentStatus(DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED);
            }
            else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                ALog.i(TAG, "Download Added to queue");
                // Set to download not started status
                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                mDownloadImageButton.setSelected(false);
                mContentImpl.setDownloadContentStatus(DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED);
                // Dequeuing also needs the station id, so mContentImpl must have a parent station
                // at this point.
                DownloadsManager.getInstance().stopQueuedDownload(mContentImpl.getContentId(), mContentImpl.getParentStation().getStationId());

            } else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                ALog.i(TAG, "Download failed");
                // Set to download not started status
                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                mDownloadImageButton.setSelected(false);
                mDownloadProgressBar.setVisibility(View.GONE);
                // Remove failed entries from db as well
                DownloadsManager.getInstance().deleteContentByContentIdAndNotify(mContentImpl);
                mContentImpl.setDownloadContentStatus(DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED);
            }

            // inform the download status listeners
            DownloadsManager.getInstance().notifyDownloadStatusChangedListener();
        }
    }

    /**
     * Checks the status held on the passed content object, not the database record, so progress
     * for content whose in-memory status is not IN_PROGRESS is dropped. The value goes straight to
     * setProgress, so its range follows the bar's maximum.
     */
    private void updateProgressBar(final ContentImpl contentImpl, final int progress) {
        if (contentImpl.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadImageButton != null && mDownloadProgressBar != null) {
                        Bitmap disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                        mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                        mDownloadImageButton.setSelected(true);
                        mDownloadImageButton.setVisibility(View.VISIBLE);
                        mDownloadProgressBar.setVisibility(View.VISIBLE);
                        mDownloadProgressBar.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Completed is drawn as the download icon in the selected state with the tick shown, the same
     * look onContentChanged gives COMPLETED.
     */
    private void updateCompletedStatus() {
        ALog.i(TAG, "updateCompletedStatus");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap noDownloadIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                mDownloadImageButton.setImageBitmap(noDownloadIconBitmap);
                mDownloadImageButton.setSelected(true);
                if (mDownloadCompletedTickImageView != null) {
                    mDownloadCompletedTickImageView.setVisibility(View.VISIBLE);
                }
                if (mDownloadProgressBar != null) {
                    mDownloadProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only the icon changes here; the bar stays as it was until a progress event makes it visible.
     */
    private void updateDownloadInitiatedStatus() {
        ALog.i(TAG, "updateDownloadInitiatedStatus");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap noDownloadIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                mDownloadImageButton.setImageBitmap(noDownloadIconBitmap);
                mDownloadImageButton.setSelected(true);
            }
        });
    }

    /**
     * Gives the unselected download icon with the bar hidden, the NOT_STARTED look, while the tick
     * is left as it is.
     */
    private void updateDownloadStoppedStatus() {
        ALog.i(TAG, "updateDownloadStoppedStatus");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap noDownloadIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                mDownloadImageButton.setImageBitmap(noDownloadIconBitmap);
                mDownloadImageButton.setSelected(false);
                if (mDownloadProgressBar != null) {
                    mDownloadProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Redraws the widgets for a new item on mHandler. Nothing changes if there is no current
     * station, the station lacks a description or cache policy, the station is the downloads
     * station, or the download is not allowed. In each of those cases mContentImpl keeps its
     * previous value.
     */
    @Override
    public void onContentChanged(final ContentImpl newContent) {

        // A null item leaves the widgets and mContentImpl untouched.
        if (newContent == null) {
            return;
        }

        ALog.i(TAG, "onContentChanged::" + newContent.getContentId());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap disabledIconBitmap;
                StationImpl currentStation = CurrentStation.Instance.getStation();

                if (currentStation != null && currentStation.getStationDescription() != null
                        && currentStation.getStationDescription().getStationCachePolicy() != null) {
                    if (!currentStation.isDownloadsStation()) {
                        boolean downloadStatus = isDownloadAllowed(currentStation, newContent);
                        ALog.i(TAG, "Download Allowed Status:" + downloadStatus);
                        if (downloadStatus) {
                            mContentImpl = newContent;

                            // Used when the database has no record for this id.
                            int status = DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED;

                            /**
                             * No db entry means the download has not been started
                             */
                            DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getByContentId(newContent.getContentId());
                            if (downloadContentModel != null) {
                                status = downloadContentModel.getDownloadContentStatus();
                            }

                            ALog.i(TAG, "onContentChanged::Downloaded Status::" + status);

                            if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_NOT_STARTED) {
                                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                                mDownloadImageButton.setSelected(false);
                                mDownloadImageButton.setVisibility(View.VISIBLE);
                                if (mDownloadProgressBar != null) {
                                    mDownloadProgressBar.setVisibility(View.GONE);
                                }
                                if (mDownloadCompletedTickImageView != null) {
                                    mDownloadCompletedTickImageView.setVisibility(View.GONE);
                                }
                            } else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {
                                // In progress shows the selected close icon but hides the bar; the
                                // next downloadProgress event makes it visible again.
                                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                                mDownloadImageButton.setSelected(true);
                                mDownloadImageButton.setVisibility(View.VISIBLE);
                                if (mDownloadProgressBar != null) {
                                    mDownloadProgressBar.setVisibility(View.GONE);
                                }
                                if (mDownloadCompletedTickImageView != null) {
                                    mDownloadCompletedTickImageView.setVisibility(View.GONE);
                                }
                            } else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
                                // Same look as updateCompletedStatus, so both paths agree on the
                                // completed state.
                                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                                mDownloadImageButton.setSelected(true);
                                mDownloadImageButton.setVisibility(View.VISIBLE);
                                if (mDownloadCompletedTickImageView != null) {
                                    mDownloadCompletedTickImageView.setVisibility(View.VISIBLE);
                                }
                                if (mDownloadProgressBar != null) {
                                    mDownloadProgressBar.setVisibility(View.GONE);
                                }
                            } else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
                                // A queued item is drawn like one in progress, so a tap on it goes
                                // to the dequeue branch of toggleDownload.
                                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                                mDownloadImageButton.setSelected(true);
                                mDownloadImageButton.setVisibility(View.VISIBLE);
                                if (mDownloadCompletedTickImageView != null) {
                                    mDownloadCompletedTickImageView.setVisibility(View.GONE);
                                }
                                if (mDownloadProgressBar != null) {
                                    mDownloadProgressBar.setVisibility(View.GONE);
                                }
                            } else if (status == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
                                // A FAILED status can only come from a record, so
                                // downloadContentModel is non-null in this branch.
                                disabledIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                                mDownloadImageButton.setImageBitmap(disabledIconBitmap);
                                mDownloadImageButton.setSelected(false);
                                mDownloadImageButton.setVisibility(View.VISIBLE);
                                long currentContentSize = downloadContentModel.getCurrentContentSize();
                                long totalContentSize = downloadContentModel.getTotalContentSize();
                                if (currentContentSize > 0 && totalContentSize > 0) {
                                    // Gives the percent done from the stored byte counts. For
                                    // example, 250 of 1000 gives 250*100/1000 = 25. The multiply
                                    // is done in long, so large sizes do not overflow int. A
                                    // result of 0, such as 5 of 1000, skips the bar update.
                                    int progress = (int) (currentContentSize * 100 / totalContentSize);
                                    if (progress > 0) {
                                        mDownloadProgressBar.setProgress(progress);
                                        mDownloadProgressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (mDownloadCompletedTickImageView != null) {
                                    mDownloadCompletedTickImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Compares hint strings. Content NO_CACHE refuses, and content SESSION or CACHE allows.
     * Content NOT_AVAILABLE defers to the station policy, where SESSION or CACHE allows. Any other
     * hint, or a null content policy, returns false. For example, content NOT_AVAILABLE with a
     * station policy of SESSION gives true, while any station hint other than SESSION or CACHE
     * gives false.
     */
    private boolean isDownloadAllowed(StationImpl currentStation, ContentImpl newContent) {
        ALog.i(TAG, "isDownloadAllowed");
        // Decided by the content cache policy, falling back to the station policy when not available
        if (newContent.getContentCachePolicy() != null) {
            ALog.i(TAG, "Content Cache Policy as string:" + newContent.getContentCachePolicy().getHintString());
            if (newContent.getContentCachePolicy().getHintString().equals("NO_CACHE")) {
                return false;
            } else if (newContent.getContentCachePolicy().getHintString().equals("NOT_AVAILABLE")) {
                // onContentChanged checks that the station cache policy is non-null before calling
                // this method.
                CacheHint stationCachePolicy = currentStation.getStationDescription().getStationCachePolicy();
                ALog.i(TAG, "Station cache policy:" + stationCachePolicy.getHintString());
                if (stationCachePolicy.getHintString().equals("SESSION")
                        || stationCachePolicy.getHintString().equals("CACHE")) {
                    return true;
                }
            } else if (newContent.getContentCachePolicy().getHintString().equals("SESSION") ||
                    newContent.getContentCachePolicy().getHintString().equals("CACHE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Download events reach this object for more than the playing item, so each callback compares
     * ids with CurrentContent before touching the views.
     */
    @Override
    public void downloadInitiated(ContentImpl contentImpl) {
        ALog.i(TAG, "downloadInitiated");
        // Check for the correct content
        Content currentPlayingContent = CurrentContent.Instance.getContent();
        if (currentPlayingContent != null) {
            ALog.i(TAG, "Current Content id::" + currentPlayingContent.getContentId());
            if (currentPlayingContent.getContentId().equals(contentImpl.getContentId())) {
                updateDownloadInitiatedStatus();
            }
        }
    }

    /**
     * Only a completion for the playing item turns on the tick.
     */
    @Override
    public void downloadCompleted(ContentImpl contentImpl) {
        ALog.i(TAG, "downloadCompleted");
        // Check for the correct content
        Content currentPlayingContent = CurrentContent.Instance.getContent();
        if (currentPlayingContent != null) {
            ALog.i(TAG, "Current Content id::" + currentPlayingContent.getContentId());
            if (currentPlayingContent.getContentId().equals(contentImpl.getContentId())) {
                updateCompletedStatus();
            }
        }
    }

    /**
     * A failure whose message is exactly MEMORY resets the button to the unselected download icon.
     * Any other failure, including a null exception or message, shows the selected close icon.
     */
    @Override
    public void downloadFailed(ContentImpl contentImpl, final Exception exception) {
        ALog.i(TAG, "downloadFailed:"+exception);
        // Check for the correct content
        Content currentPlayingContent = CurrentContent.Instance.getContent();
        if (currentPlayingContent != null) {
            ALog.i(TAG, "Current Content id::" + currentPlayingContent.getContentId());
            if (currentPlayingContent.getContentId().equals(contentImpl.getContentId())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception != null && exception.getMessage() != null && exception.getMessage().equals("MEMORY")) {
                            Bitmap noDownloadIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_file_download_white_24dp);
                            mDownloadImageButton.setImageBitmap(noDownloadIconBitmap);
                            mDownloadImageButton.setSelected(false);
                            mDownloadImageButton.setVisibility(View.VISIBLE);
                        } else {
                            Bitmap downloadFailedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_close_white_24dp);
                            mDownloadImageButton.setImageBitmap(downloadFailedBitmap);
                            mDownloadImageButton.setSelected(true);
                            mDownloadImageButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Progress is drawn only for the playing item, and never while the downloads station is
     * current.
     */
    @Override
    public void downloadProgress(ContentImpl contentImpl, final int progress) {
        ALog.i(TAG, "downloadProgress::" + progress);
        // Check for the correct content
        Content currentPlayingContent = CurrentContent.Instance.getContent();
        if (currentPlayingContent != null) {
            ALog.i(TAG, "Current Content id::" + currentPlayingContent.getContentId());
            if (currentPlayingContent.getContentId().equals(contentImpl.getContentId())) {

                final StationImpl currentStation = CurrentStation.Instance.getStation();
                if (currentStation != null) {
                    if (!currentStation.isDownloadsStation()) {
                        updateProgressBar(contentImpl, progress);
                    }
                }
            }
        }
    }

    /**
     * Both calls post to mHandler, so the refresh in onContentChanged runs first and the stopped
     * look is then applied over its icon and bar. The refresh also sets mContentImpl to this item
     * when its download is allowed.
     */
    @Override
    public void downloadStopped(ContentImpl contentImpl) {
        ALog.i(TAG, "downloadStopped by Content");
        // Check for the correct content
        Content currentPlayingContent = CurrentContent.Instance.getContent();
        if (currentPlayingContent != null) {
            ALog.i(TAG, "Current Content id::" + currentPlayingContent.getContentId());
            if (currentPlayingContent.getContentId().equals(contentImpl.getContentId())) {
                onContentChanged(contentImpl);
                updateDownloadStoppedStatus();
            }
        }
    }

    /**
     * With only an id there is no content object to pass to onContentChanged, so only the stopped
     * look is applied.
     */
    @Override
    public void downloadStopped(String contentId) {
        ALog.i(TAG, "downloadStopped by content id::");
        // Check for the correct content
        Content currentPlayingContent = CurrentContent.Instance.getContent();
        if (currentPlayingContent != null) {
            ALog.i(TAG, "Current Content id::" + currentPlayingContent.getContentId());
            if (currentPlayingContent.getContentId().equals(contentId)) {
                updateDownloadStoppedStatus();
            }
        }
    }

    /**
     * Network events leave the widgets unchanged.
     */
    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    /**
     * The dialog cannot be cancelled, so it closes only through its OK button.
     */
    private void showInvalidContentAlerts() {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.invalid_content_title))
                .setMessage(mContext.getString(R.string.invalid_content_message))
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
    }
}
