/*
 * Binds download records to the rows of a RecyclerView. Each row shows station, title,
 * description, image, a state icon, progress, and a message for no network or deleted content.
 * Tapping a row reloads its record by content id. Completed or deleted items are played on a
 * background thread; any other state shows a warning dialog. Two delete dialogs share one rule:
 * content playing on the downloads station is only marked deleted, and anything else is deleted
 * and its row removed. The context must be a DownloadsActivity, and its application context must
 * implement IImageCacheManager.
 */
package com.tallatix.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.DownloadsActivity;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.ContentDeletedListener;
import com.tallatix.android.app.util.DownloadActivityProgressUpdater;
import com.tallatix.android.app.util.SoundPlayer;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.util.NetworkUtils;
import com.tallatix.util.StationUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DownloadsListAdapter extends RecyclerView.Adapter<DownloadsViewHolder> {

    public static final String TAG = "DownloadsListAdapter";

    /**
     * View types from getItemViewType; a LAST_VIEW row gets bottom padding equal to the mini
     * player height so the player does not cover the final item.
     */
    public static final int NORMAL_VIEW = 0;
    public static final int LAST_VIEW = 1;

    /**
     * The list passed in by the caller, kept by reference, so removeAt, removeProgressDownload and
     * removeAllDownloads change the caller's list as well.
     */
    List<DownloadContentModel> mDownloadContentList;
    /**
     * Cast to DownloadsActivity in the click handler and the remove methods, and its application
     * context is cast to IImageCacheManager, so any other context type throws ClassCastException.
     */
    Context mContext;
    /**
     * Passed unchanged into each DownloadActivityProgressUpdater created during binding.
     */
    private String mDownloadVariant;
    /**
     * Built once by initializeImageFetcher with the application's shared image cache and the same
     * loading tile used as Picasso's placeholder.
     */
    private ImageFetcher mImageFetcher;

    // Row state as inflated from the layout, restored on every bind before it is changed again.
    private boolean mDefaultsCaptured;
    private ColorStateList mDefaultStationNameColors;
    /**
     * Kept as a ConstantState so each bind gets its own Drawable from newDrawable() instead of
     * sharing one Drawable instance between rows.
     */
    private Drawable.ConstantState mDefaultImageBackground;
    private int mDefaultNowPlayingVisibility;
    private CharSequence mDefaultNoNetworkText;
    private ColorStateList mDefaultNoNetworkColors;
    private int mDefaultNoNetworkVisibility;
    private int mDefaultRelevanceVisibility;


    /**
     * The constructor only stores its arguments and sets up the image fetcher; the layout defaults
     * stay uncaptured until the first onCreateViewHolder call.
     */
    public DownloadsListAdapter(Context context, List<DownloadContentModel> downloadList, String downloadVariant) {
        this.mContext = context;
        this.mDownloadContentList = downloadList;
        this.mDownloadVariant = downloadVariant;
        initializeImageFetcher();
    }


    @Override
    public void onBindViewHolder(DownloadsViewHolder holder, int position) {
        final DownloadContentModel downloadContentModel = mDownloadContentList.get(position);

        holder.mStationNameTextView.setText(downloadContentModel.getStationName());
        holder.mContentNameTextView.setText(downloadContentModel.getTitle());
        holder.mDescriptionTextView.setText(downloadContentModel.getDescription1());
        holder.mContentIdTextView.setText(downloadContentModel.getContentId());

        // Recycled holders may still show the orange highlight, now-playing icon or message of an
        // earlier item, so every bind first restores the captured layout defaults. The checks
        // below then add back only what applies to this row. onCreateViewHolder always runs before
        // the first bind, so the defaults are set by this point.
        holder.mStationNameTextView.setTextColor(mDefaultStationNameColors);
        holder.contentImageView.setBackground(mDefaultImageBackground == null ? null : mDefaultImageBackground.newDrawable());
        holder.mNowPlayingImageView.setVisibility(mDefaultNowPlayingVisibility);
        holder.mNoNetworkTextView.setText(mDefaultNoNetworkText);
        holder.mNoNetworkTextView.setTextColor(mDefaultNoNetworkColors);
        holder.mNoNetworkTextView.setVisibility(mDefaultNoNetworkVisibility);
        holder.mRelevanceInfoTextView.setVisibility(mDefaultRelevanceVisibility);

        StationImpl station = CurrentStation.Instance.getStation();
        ContentImpl content = CurrentContent.Instance.getContent();

        // A row is highlighted only when a downloads station is current and the current content id
        // equals this row's id. If either singleton returns null, no highlight is applied.
        if (station != null && content != null) {
            if (station.isDownloadsStation()) {
                if (content.getContentId().equals(downloadContentModel.getContentId())) {
                    holder.mStationNameTextView.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
                    holder.contentImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
                    holder.mNowPlayingImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // When the text holds the %TIME% marker and a time exists, the marker is replaced by
        // locale-specific time text.
        String relevanceInfo = downloadContentModel.getRelevanceInfo();
        Long time = downloadContentModel.getTime();

        // If time is null, the %TIME% marker stays in the text unchanged. The replacement text
        // comes from the protocol manager's locale.
        if (relevanceInfo != null && (relevanceInfo.indexOf("%TIME%") != -1) && time != null) {
            long value = time;
            relevanceInfo = relevanceInfo.replace("%TIME%", ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager.getInstance().getLocale(), value));
        }
        // A null or empty result clears the text view's previous text.
        if (!TextUtils.isEmpty(relevanceInfo)) {
            holder.mRelevanceInfoTextView.setText(relevanceInfo);
        } else {
            holder.mRelevanceInfoTextView.setText("");
        }

        // Picasso shows the placeholder tile until the remote image loads, which replaces any
        // image left by a previous item.
        Picasso.get().load(downloadContentModel.getImageUrl()).placeholder(R.drawable.aha_tile_300).into(holder.contentImageView);

        ALog.i(TAG, "Name::" + downloadContentModel.getStationName());
        ALog.i(TAG, "Download status::" + downloadContentModel.getDownloadContentStatus());

        // A new updater is created on every bind, holding this adapter, the row position and the
        // row's views, so it can redraw this row. It is registered as a download listener only for
        // in-progress, failed and queued items.
        DownloadActivityProgressUpdater downloadActivityProgressUpdater = new DownloadActivityProgressUpdater(downloadContentModel, this, holder.mDownloadStatusImageButton,
                holder.mDownloadProgressBar, holder.mRelevanceInfoTextView, holder.mNoNetworkTextView, position, mContext, mDownloadVariant);

        // In-progress and queued items show the close icon, and failed items show it with the
        // no-network message. Completed items show the delete icon and register no listener.
        if (downloadContentModel.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_IN_PROGRESS) {
            downloadActivityProgressUpdater.registerDownloadManagerListener(downloadContentModel.getContentId());
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_close_white_24dp);

            holder.mDownloadStatusImageButton.setImageBitmap(icon);

            // Calculate download progress
            long currentFileSize = downloadContentModel.getCurrentContentSize();
            long totalFilesizes = downloadContentModel.getTotalContentSize();

            // The percentage is computed in long arithmetic and then truncated. For example, 250
            // of 1000 bytes gives 25. Anything under 1%, such as 5 of 1000 giving 0, leaves the
            // bar in its default state.
            if (currentFileSize > 0 && totalFilesizes > 0) {
                int percentage = (int) ((currentFileSize * 100) / totalFilesizes);
                if (percentage > 0) {
                    holder.mDownloadProgressBar.setProgress(percentage);
                    holder.mDownloadProgressBar.setVisibility(View.VISIBLE);
                }
            }

        } else if (downloadContentModel.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_FAILED) {
            // A failed download keeps its partial progress on the bar and replaces the relevance
            // text with the no-network message.
            downloadActivityProgressUpdater.registerDownloadManagerListener(downloadContentModel.getContentId());

            // Calculate download progress
            long currentFileSize = downloadContentModel.getCurrentContentSize();
            long totalFilesizes = downloadContentModel.getTotalContentSize();

            if (currentFileSize > 0 && totalFilesizes > 0) {
                int percentage = (int) ((currentFileSize * 100) / totalFilesizes);
                if (percentage > 0) {
                    holder.mDownloadProgressBar.setProgress(percentage);
                    holder.mDownloadProgressBar.setVisibility(View.VISIBLE);
                }
            }

            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_close_white_24dp);
            holder.mDownloadStatusImageButton.setImageBitmap(icon);
            holder.mNoNetworkTextView.setText(mContext.getString(R.string.no_network_downloads_message));
            holder.mRelevanceInfoTextView.setVisibility(View.GONE);
            holder.mNoNetworkTextView.setVisibility(View.VISIBLE);

        } else if (downloadContentModel.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_delete_orange_24dp);

            holder.mDownloadStatusImageButton.setImageBitmap(icon);
        } else if (downloadContentModel.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_ADDED_TO_QUEUE) {
            downloadActivityProgressUpdater.registerDownloadManagerListener(downloadContentModel.getContentId());
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_close_white_24dp);
            holder.mDownloadStatusImageButton.setImageBitmap(icon);
        }

        // For any status other than completed, a missing network hides the relevance text and
        // shows the no-network message, even for queued or in-progress rows.
        if (downloadContentModel.getDownloadContentStatus() != DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
            if (!NetworkUtils.isNetworkAvailable()) {
                holder.mNoNetworkTextView.setText(mContext.getString(R.string.no_network_downloads_message));
                holder.mRelevanceInfoTextView.setVisibility(View.GONE);
                holder.mNoNetworkTextView.setVisibility(View.VISIBLE);
            }
        }
        // This check runs last so it wins over the network message. It replaces the text with the
        // deleted-after-playback notice in orange.
        if( downloadContentModel.isDeleted()){
            ALog.i(TAG,"Playing content is deleted.");
            holder.mNoNetworkTextView.setText(mContext.getString(R.string.downloads_text_deleted_after_playback));
            holder.mNoNetworkTextView.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            holder.mNoNetworkTextView.setVisibility(View.VISIBLE);
            holder.mRelevanceInfoTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public DownloadsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each row view gets its own click listener. The listener reads the current adapter
        // position at click time, so the row index is never fixed when the view is created.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloads_list_item, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check skips clicks on a view no longer bound to a valid position, such
                // as during a removal animation.
                int position = ((DownloadsActivity) mContext).getDownloadsRecyclerView().getChildAdapterPosition(v);
                if (position >= 0 && position < getItemCount()) {
                    String contentId = mDownloadContentList.get(position).getContentId();
                    // The record is fetched again from the DAO so the decision uses the stored
                    // status and deleted flag rather than the possibly stale list entry.
                    final DownloadContentModel downloadContentModel = DownloadContentModelDao.Instance.getByContentId(contentId);

                    // Deleted content can still be played here, because deleting the playing item
                    // only marks it deleted and keeps it listed.
                    if (downloadContentModel.isDeleted() || downloadContentModel.getDownloadContentStatus() == DownloadContentModelDao.DOWNLOAD_CONTENT_COMPLETED) {
                        final StationImpl station = ((DownloadsActivity) mContext).getStationImpl();
                        final ContentImpl content = StationUtil.contentImplFromDownloads(station, downloadContentModel);
                        ALog.i(TAG, "Download: Content Name::" + content.getTitle());

                        // The play logic runs on a new thread, and startActivity is called from
                        // that thread using mContext.
                        Thread playThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentImpl playingContent = CurrentContent.Instance.getContent();
                                StationImpl playingStation = CurrentStation.Instance.getStation();
                                // When the same station and content are already current, the
                                // player screen is reopened without restarting playback.
                                if (playingStation != null && playingStation.getStationId().equals(station.getStationId()) &&
                                        playingContent != null && playingContent.getContentId().equals(content.getContentId())) {
                                    ALog.i(TAG, "Content Id is same. So simply move to Player screen");
                                    Intent intent = new Intent(mContext, PlayerActivity.class);
                                    mContext.startActivity(intent);
                                } else {
                                    // The latest station id is recorded and the current content
                                    // cleared before the policy check, so the player state changes
                                    // even when explicit content is then refused.
                                    NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();

                                    CurrentContent.Instance.setContent(null);

                                    // Session settings decide the explicit policy when a session
                                    // with settings exists, and SoundPlayer is stopped only in
                                    // that case. Otherwise the stored user setting is used.
                                    boolean policy;
                                    if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null) {
                                        SoundPlayer.stop();
                                        policy = SessionImpl.getInstance().getSettings().isPlayExplicit();
                                    } else {
                                        policy = UserSettings.isExplicitContentAllowed();
                                    }
                                    // Non-explicit content always plays. Explicit content plays
                                    // only if the policy allows it; otherwise the player is reset
                                    // and the explicit notice sound plays.
                                    if (!downloadContentModel.isExplicit() || policy) {
                                        content.setDownloadStationName(downloadContentModel.getStationName());
                                        NewStationPlayerImpl.getInstance().playDownloadsStation(station, content);
                                        Intent intent = new Intent(mContext, PlayerActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        NewStationPlayerImpl.getInstance().resetPlayer();
                                        SoundPlayer.play(R.raw.explicit, false);
                                    }
                                }
                            }
                        });
                        playThread.start();
                    } else {
                        ALog.i(TAG,"Download is not completed. So can't play this content");
                        showInProgressDialog();
                    }
                }
            }
        });
        if (viewType == LAST_VIEW) {
            itemView.setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.mini_player_height));
        }

        DownloadsViewHolder holder = new DownloadsViewHolder(itemView);
        // Defaults are captured from the first holder only. Every row inflates the same layout,
        // and LAST_VIEW changes only the item view's padding, not the captured child views.
        if (!mDefaultsCaptured) {
            mDefaultsCaptured = true;
            mDefaultStationNameColors = holder.mStationNameTextView.getTextColors();
            Drawable background = holder.contentImageView.getBackground();
            mDefaultImageBackground = background == null ? null : background.getConstantState();
            mDefaultNowPlayingVisibility = holder.mNowPlayingImageView.getVisibility();
            mDefaultNoNetworkText = holder.mNoNetworkTextView.getText();
            mDefaultNoNetworkColors = holder.mNoNetworkTextView.getTextColors();
            mDefaultNoNetworkVisibility = holder.mNoNetworkTextView.getVisibility();
            mDefaultRelevanceVisibility = holder.mRelevanceInfoTextView.getVisibility();
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = NORMAL_VIEW;
        // Only the final position is LAST_VIEW; an empty list has no position that matches.
        if (position == (this.getItemCount() - 1)) {
            viewType = LAST_VIEW;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {

        return mDownloadContentList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * After removal, rows from this position onward are rebound so their updaters and click
     * handling use the shifted positions. The activity then reloads the full download list.
     */
    public void removeAt(int position) {
        mDownloadContentList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDownloadContentList.size());

        ((DownloadsActivity) mContext).getAllDownloadList();
    }

    /**
     * Like removeAt, but the activity refreshes only its summary text from the shortened list
     * instead of reloading it.
     */
    public void removeProgressDownload(int position) {
        mDownloadContentList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDownloadContentList.size());
        //Downloads Summary updating
        ((DownloadsActivity) mContext).updateDownloadsText(mDownloadContentList);
    }

    /**
     * The manager deletes every listed item before the list is cleared, so it receives the full
     * list.
     */
    public void removeAllDownloads() {
        DownloadsManager.getInstance().deleteContentByList(mDownloadContentList);
        mDownloadContentList.clear();
        notifyDataSetChanged();
    }

    /**
     * The null check keeps the fetcher from being rebuilt if this is called again.
     */
    private void initializeImageFetcher() {
        if (mImageFetcher == null) {
            IImageCacheManager cacheManager = ((IImageCacheManager) mContext.getApplicationContext());
            ImageCache imageCache = cacheManager.getImageCache();
            mImageFetcher = new ImageFetcher(mContext);
            mImageFetcher.setImageCache(imageCache);
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        }
    }

    /**
     * itemPosition is captured when the dialog opens and used later by removeAt. The dialog cannot
     * be dismissed by back or outside taps, only by its two buttons.
     */
    public void showDeleteContentDialog(final String contentId, String stationName, String contentName, final int itemPosition, final String contentURL,
                                        final ContentDeletedListener contentDeletedListener) {
        String deleteMessage = mContext.getString(R.string.text_remove_downloads_title, stationName, contentName);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder
                .setTitle(mContext.getString(R.string.text_download_delete_title))
                .setMessage(deleteMessage)
                .setPositiveButton(mContext.getString(R.string.text_delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                /**
                                 * If current playing content is deleted, make it as ghost content
                                 */
                                if (CurrentContent.Instance.getContent() != null) {
                                    // Deletion is treated as deleting the playing item only when a
                                    // downloads station is current and its content id matches.
                                    boolean isDownloadStation = CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDownloadsStation();
                                    String playingContentId = CurrentContent.Instance.getContent().getContentId();

                                    if (isDownloadStation && playingContentId.equals(contentId)) {
                                        ALog.i(TAG, "User is deleting currently playing content. So mark as ghost content");

                                        // The playing content is flagged and the downloads row is
                                        // marked deleted instead of removed, so playback can go
                                        // on. The content table status is reset and the listener
                                        // notified only if the DAO reports the mark succeeded.
                                        CurrentContent.Instance.getContent().setDownloadContentDeleted(true);

                                        //Mark the content as deleted in the downloads table and reset its download status in the content table.
                                        if (DownloadContentModelDao.Instance.markAsDeletedContentsByContentId(contentId)) {
                                            ALog.i(TAG, "Download Model is updated");
                                            ContentModelDao.Instance.updateContentDownloadStatusByContentsAndStation(contentId, 0, "");
                                            contentDeletedListener.onContentDeleted();
                                        }
                                        // The activity's static flag is set and the method returns
                                        // without removing the row, which later binds show with
                                        // the deleted notice.
                                        DownloadsActivity.isContentRemoved = true;
                                        return;
                                    }
                                }

                                ALog.i(TAG, "Deleting content is not currently playing content");
                                // Content that is not playing is deleted through the manager, and
                                // its row is removed at the captured position.
                                DownloadsManager.getInstance().deleteContentByContentId(contentId, contentURL);
                                removeAt(itemPosition);

                            }
                        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Shown when a tapped item is neither completed nor deleted; its only button dismisses it.
     */
    private void showInProgressDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder
                .setTitle(mContext.getString(R.string.download_progress_warning_title))
                .setMessage(mContext.getString(R.string.download_progress_play_warning))
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Applies the same deletion rules as showDeleteContentDialog, but in a full-screen custom
     * layout with its own cancel and confirm buttons.
     */
    public void showDeleteDialogForIndividualDownload(final String contentId,
                                                      String stationName, String contentName, final int itemPosition, final String contentURL,
                                                      final ContentDeletedListener contentDeletedListener) {
        String deleteMessage = mContext.getString(R.string.text_remove_downloads_title_mgs, stationName, contentName);

        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.delete_all_downloads);
        dialog.setTitle("");

        TextView title = dialog.findViewById(R.id.delete_dialog_title);
        title.setText(deleteMessage);

        // Click cancel to dismiss android custom dialog box
        final Button noBtn = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Action for custom dialog ok button click
        final Button yesBtn = (Button) dialog.findViewById(R.id.dialog_yes_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                /**
                 * If current playing content is deleted, make it as ghost content
                 */
                if (CurrentContent.Instance.getContent() != null) {
                    boolean isDownloadStation = CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDownloadsStation();
                    String playingContentId = CurrentContent.Instance.getContent().getContentId();

                    // If the playing item matches, it is only marked deleted and stays listed, and
                    // the method returns before any row removal.
                    if (isDownloadStation && playingContentId.equals(contentId)) {
                        ALog.i(TAG, "User is deleting currently playing content. So mark as ghost content");

                        CurrentContent.Instance.getContent().setDownloadContentDeleted(true);

                        //Mark the content as deleted in the downloads table and reset its download status in the content table.
                        if (DownloadContentModelDao.Instance.markAsDeletedContentsByContentId(contentId)) {
                            ALog.i(TAG, "Download Model is updated");
                            ContentModelDao.Instance.updateContentDownloadStatusByContentsAndStation(contentId, 0, "");
                            contentDeletedListener.onContentDeleted();
                        }
                        DownloadsActivity.isContentRemoved = true;
                        return;
                    }
                }

                // Content that is not playing is deleted through the manager and its row removed
                // at the position captured when the dialog opened.
                ALog.i(TAG, "Deleting content is not currently playing content");
                DownloadsManager.getInstance().deleteContentByContentId(contentId, contentURL);
                removeAt(itemPosition);
            }
        });
        dialog.show();
    }
}
