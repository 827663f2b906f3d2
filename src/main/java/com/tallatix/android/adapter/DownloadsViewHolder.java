/*
 * Holds the views of one downloads row, found once by id when the row is inflated so each bind
 * reuses them without searching the layout again.
 */
package com.tallatix.android.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.app.R;

public class DownloadsViewHolder extends RecyclerView.ViewHolder{

    protected TextView mStationNameTextView;
    protected TextView mContentNameTextView;
    protected TextView mDescriptionTextView;
    protected TextView mRelevanceInfoTextView;
    protected ImageView contentImageView;
    protected ImageButton mDownloadStatusImageButton;
    /**
     * These views are public, while the others are protected, so code outside this package can
     * reach them directly.
     */
    public ProgressBar mDownloadProgressBar;
    public TextView mContentIdTextView;
    public TextView mNoNetworkTextView;
    public ImageView mNowPlayingImageView;
    protected RelativeLayout mDownloadListItemRelativeLayout;

    public DownloadsViewHolder(View itemView) {
        super(itemView);

        // Each lookup expects the ids in the row layout; a missing id leaves its field null, and
        // the adapter calls methods on all of these except the parent layout.
        mDownloadListItemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.downloadListParentView);
        mStationNameTextView = (TextView) itemView.findViewById(R.id.downloadsStationName);
        mContentNameTextView = (TextView) itemView.findViewById(R.id.downloadsContentName);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.downloadsDescription);
        mRelevanceInfoTextView = (TextView)itemView.findViewById(R.id.downloadsRelevanceInfo);
        contentImageView = (ImageView) itemView.findViewById(R.id.downloadsContentIcon);
        mDownloadStatusImageButton = (ImageButton) itemView.findViewById(R.id.downloadButton);
        mDownloadProgressBar = (ProgressBar) itemView
                .findViewById(R.id.downloadProgressBar);
        mContentIdTextView=itemView.findViewById(R.id.contentIdTextView);
        mNoNetworkTextView = (TextView) itemView.findViewById(R.id.downloadsNoNetworkMessage);
        mNowPlayingImageView = (ImageView) itemView.findViewById(R.id.nowPlayingImage);
    }
}
