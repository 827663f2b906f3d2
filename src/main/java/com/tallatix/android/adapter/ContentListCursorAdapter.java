/*
 * Binds playable content rows from a cursor into list items, in one of two modes fixed at
 * construction. getStationDetails sets isLBSStation when the current station is location-based,
 * and that flag picks the layout in newView and gates the rating, review and image handling in
 * bindView. newView inflates a row and tags it with a ViewHolder. bindView reads the row by column
 * name, marks the last played item, hands images to updateListViewImagesFromCache, and fills the
 * title, description, rating, review and relevance text. Every holder field is null-checked before
 * use, so a layout without one of the looked-up IDs just skips that view, and the flag is never
 * refreshed after the constructor.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;
import com.squareup.picasso.Picasso;

public class ContentListCursorAdapter extends CursorAdapter {

    private static final String TAG = "ContentListCursorAdapter";
    private ImageFetcher mImageFetcher;
    private Typeface mLightTypeface;
    /**
     * Placed between the title and Description1 in combined-title mode. The surrounding spaces are
     * part of the separator.
     */
    private static final String SEPARATOR_STRING = "  -  ";
    /**
     * Set only by getStationDetails during construction. newView, bindView and the image binding
     * all read it, so every row of one adapter uses the same mode.
     */
    private boolean isLBSStation;

    /**
     * Cache the various interactive views for a single list item.
     */
    public static class ViewHolder {
        public final ImageButton nowPlayingImageButton;
        public final TextView contentTitleView;
        public final TextView relevanceInfoView;
        public final ImageView mStationArt;
        public final TextView mContentDescription;
        public final ImageView contentProviderImageView;
        public final ImageView mContentRatingImage;
        public final TextView mContentRatingTextView;
        public final TextView mContentReviewsTextView;

        /**
         * findViewById returns null when the inflated layout lacks an ID, and that is why the
         * binding code checks each of these fields before touching it.
         */
        public ViewHolder(View rootView) {
            nowPlayingImageButton = (ImageButton) rootView.findViewById(R.id.imgBtnNowPlaying);
            contentTitleView = (TextView) rootView.findViewById(R.id.txtContentTitle);
            relevanceInfoView = (TextView) rootView.findViewById(R.id.txtRelevanceInfo);
            mStationArt = (ImageView) rootView.findViewById(R.id.stationArt);
            mContentDescription = (TextView) rootView.findViewById(R.id.contentDescription);
            contentProviderImageView =
                    (ImageView) rootView.findViewById(R.id.tracks_imageServer);
            mContentRatingImage = (ImageView) rootView.findViewById(R.id.contentRatingImage);
            mContentRatingTextView = (TextView) rootView.findViewById(R.id.contentRatingValueText);
            mContentReviewsTextView = (TextView) rootView.findViewById(R.id.contentRatingText);
        }
    }

    /**
     * getStationDetails runs here, before the list can ask for any view, so newView already sees
     * the final isLBSStation value when choosing a layout. The global ImageFetcher must be
     * non-null, since setLoadingImage is called on it without a check.
     */
    public ContentListCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLightTypeface = FontUtil.getRobotoLight(context.getAssets());
        mImageFetcher = AppGlobals.Instance.getImageFetcher();
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        getStationDetails();
    }

    private void getStationDetails() {
        // Check if station is of type location
        StationImpl currentStation =
                CurrentStation.Instance.getStation();
        // A null current station counts as non-LBS. Calling equals on the LBS constant means a
        // null station class also yields false instead of throwing.
        if ((currentStation != null)
                && StationClass.LBS.equals(currentStation.getStationClass())) {
            isLBSStation = true;
        } else {
            isLBSStation = false;
        }
    }

    /**
     * Update contents of album art image view. If we don't have the cover art in the cache, go
     * fetch it in a background thread so we don't block as we're scrolling.
     * 
     * @param cursor
     * @param holder
     * @param context
     */
    private void updateListViewImagesFromCache(Cursor cursor, ViewHolder holder, Context context) {
        // Bind album art.
        String imageUrlPath =
                cursor.getString(cursor.getColumnIndex("ImageURL"));
        String contentProviderLogoPath =
                cursor.getString(cursor.getColumnIndex("ContentProviderLogoURL"));
        String contentRatingUrl =
                cursor.getString(cursor.getColumnIndex("ContentProviderImageURL"));
        // The station art loads only when the view exists and both the fetcher and the URL are
        // present. Otherwise any pending load is cancelled and the placeholder is shown, so a
        // recycled row does not keep the previous row's art.
        if ((holder.mStationArt != null) && mImageFetcher != null
                && !TextUtils.isEmpty(imageUrlPath)) {
            Picasso.get().load(imageUrlPath).placeholder(R.drawable.aha_tile_300).into(holder.mStationArt);
        } else if (holder.mStationArt != null) {
            Picasso.get().cancelRequest(holder.mStationArt);
            holder.mStationArt.setImageResource(R.drawable.aha_tile_300);
        }

        if ((holder.contentProviderImageView != null) && !TextUtils.isEmpty(contentProviderLogoPath)) {
            Picasso.get().load(contentProviderLogoPath).placeholder(R.drawable.aha_tile_300)
                    .into(holder.contentProviderImageView);
        } else if (holder.contentProviderImageView != null) {
            Picasso.get().cancelRequest(holder.contentProviderImageView);
            // A row without a logo gets no drawable at all rather than the placeholder, leaving
            // that spot empty.
            holder.contentProviderImageView.setImageDrawable(null);
        }

        // The rating image comes from the ContentProviderImageURL column and loads only for LBS
        // rows that have that URL; this branch leaves all visibilities unchanged. In the else
        // branch, an LBS row with no rating URL shows the rating image and review text and hides
        // the rating text. A non-LBS row hides the rating image and review text, and leaves the
        // rating text's visibility as it was.
        if ((holder.mContentRatingImage != null) && !TextUtils.isEmpty(contentRatingUrl)
                && isLBSStation) {
            Picasso.get().load(contentRatingUrl).placeholder(R.drawable.aha_tile_300)
                    .into(holder.mContentRatingImage);
        } else {
            if (isLBSStation) {
                if (holder.mContentRatingImage != null) {
                    holder.mContentRatingImage.setVisibility(View.VISIBLE);
                }
                if (holder.mContentRatingTextView != null) {
                    holder.mContentRatingTextView.setVisibility(View.GONE);
                }
                if (holder.mContentReviewsTextView != null) {
                    holder.mContentReviewsTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.mContentRatingImage != null) {
                    holder.mContentRatingImage.setVisibility(View.GONE);
                }
                if (holder.mContentReviewsTextView != null) {
                    holder.mContentReviewsTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    // Calls to newView() are not sandwiched between calls to bindView().
    // Therefore, the ViewHolder instance must be fetched from the tag for each
    // View being inflated.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout depends only on the flag set at construction. Because CursorAdapter recycles
        // views across rows, every row view in this adapter uses the same layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        View listItemView = null;
        if (isLBSStation) {
            listItemView = inflater.inflate(R.layout.playable_lbs_list_item, parent, false);
        } else {
            listItemView = inflater.inflate(R.layout.playable_list_item, parent, false);
        }
        // Instantiate the ViewHolder.
        ContentListCursorAdapter.ViewHolder holder =
                new ContentListCursorAdapter.ViewHolder(listItemView);
        // Associate the ViewHolder with the list item view.
        listItemView.setTag(holder);

        return listItemView;
    }

    /**
     * Bind all the views in the list item to the values from the cursor.
     */
    @Override
    public void bindView(View listItemView, Context context, Cursor cursor) {
        // Bind the ViewHolder to the list item view.
        ViewHolder holder = (ViewHolder) listItemView.getTag();

        // Only the value 1 marks the last played row; any other value hides the now-playing
        // button.
        boolean isLastPlayedContent = cursor.getInt(cursor.getColumnIndex("IsLastPlayedContent")) == 1;
        ALog.d(TAG, "isLastPlayedContent");
        if (isLastPlayedContent) {
            Log.d(TAG, "isLastPlayedContent");
            if (holder.nowPlayingImageButton != null) {
                holder.nowPlayingImageButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.nowPlayingImageButton != null) {
                // INVISIBLE rather than GONE keeps the button's space in the row layout.
                holder.nowPlayingImageButton.setVisibility(View.INVISIBLE);
            }
        }
        // Images are bound before the text. The helper reads its own columns from the same cursor
        // position, so the cursor must not be moved in between.
        updateListViewImagesFromCache(cursor, holder, context);

        // Bind layout title.
        final String title =
                cursor.getString(cursor.getColumnIndex("Title"));

        // Bind layout description line 1.
        final String contentDescription1 =
                cursor.getString(cursor.getColumnIndex("Description1"));

        if (holder.contentTitleView != null) {
            holder.contentTitleView.setTypeface(mLightTypeface);
            // In this combined-title mode, a non-LBS row shows the title and Description1 on one
            // line. For example, title "Song" with description "Artist" gives "Song  -  Artist",
            // the title alone gives "Song", and the description alone gives "Artist" with no
            // separator. If both are empty, the text is cleared to an empty string.
            if (UserSettings.isHondaModeEnabled() && !isLBSStation) {
                final StringBuilder builder = new StringBuilder();
                if (StringUtils.isNotEmpty(title)) {
                    builder.append(title);
                }
                if (StringUtils.isNotEmpty(title)) {
                    if (StringUtils.isNotEmpty(contentDescription1)) {
                        builder.append(SEPARATOR_STRING);
                    }
                }
                if (StringUtils.isNotEmpty(contentDescription1)) {
                    builder.append(contentDescription1);
                }
                holder.contentTitleView.setText(builder.toString());
            } else {
                holder.contentTitleView.setText(title);
            }
        }

        // set address
        final String streetAddress =
                cursor.getString(cursor.getColumnIndex("StreetAddress"));
        if (holder.mContentDescription != null) {
            // A non-empty StreetAddress wins. Otherwise the view falls back to Description1, and a
            // null value there clears the text.
            if (!TextUtils.isEmpty(streetAddress)) {
                holder.mContentDescription.setText(streetAddress);
            } else {
                holder.mContentDescription.setText(contentDescription1);
            }
        }

        // set rating
        String contentRating =
                cursor.getString(cursor.getColumnIndex("ContentRating"));
        // Rating and review count are shown in parentheses and only for LBS stations, so "4.5"
        // becomes "(4.5)". An empty rating or review count clears the previous text.
        if (holder.mContentRatingTextView != null && isLBSStation) {
            holder.mContentRatingTextView.setText(
                    TextUtils.isEmpty(contentRating) ? "" : "(" + contentRating + ")");
        }

        String contentReviews =
                cursor.getString(cursor
                        .getColumnIndex("ContentReviewCount"));
        if (holder.mContentReviewsTextView != null && isLBSStation) {
            holder.mContentReviewsTextView.setText(
                    TextUtils.isEmpty(contentReviews) ? "" : "(" + contentReviews + ")");
        }

        // Bind relevance info.
        String relevanceInfo =
                cursor.getString(cursor.getColumnIndex("RelevanceInfo"));
        if (holder.relevanceInfoView != null) {
            // Replace a %TIME% placeholder with the translated content time.
            final String displayTime =
                    cursor.getString(cursor.getColumnIndex("Time"));
            // When the relevance text holds %TIME% and the Time column is not null, the placeholder
            // is replaced by a time phrase in the protocol locale. Time must hold a decimal number
            // of milliseconds, or Long.valueOf throws NumberFormatException.
            if ((relevanceInfo != null) && (relevanceInfo.indexOf("%TIME%") != -1)
                    && (displayTime != null)) {
                Long displayTimeMillis = Long.valueOf(displayTime);
                // String.replace swaps every %TIME% occurrence, not just the first, and all of
                // them get the same translated phrase.
                relevanceInfo = relevanceInfo.replace("%TIME%",
                        ContentImplHelper.getTranslatedTimeRelevanceInfo(ProtocolTransactionManager
                                .getInstance().getLocale(), displayTimeMillis));
            }
            holder.relevanceInfoView.setTypeface(mLightTypeface);
            // Empty relevance text clears the view's previous text.
            if (!TextUtils.isEmpty(relevanceInfo)) {
                // Typeface and text are set on every bind, so a recycled row never shows an
                // earlier row's relevance text.
                holder.relevanceInfoView.setText(relevanceInfo);
            } else {
                holder.relevanceInfoView.setText("");
            }
        }
    }
}
