/*
 * Fills film-strip tiles from a database cursor. CursorAdapter calls newView to inflate a tile and
 * attach a ViewHolder to its tag, then calls bindView, which reads the current row by column name
 * and writes it into those cached views. Images are loaded through Picasso, with a bundled tile
 * drawable as the placeholder. The explicit-content badge comes from a station lookup keyed by the
 * row's SourceSmId. The light typeface is loaded once in the constructor and shared by every bound
 * tile, and both images are set or cleared on each bind so a recycled tile does not keep the
 * previous row's art.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.model.StationModel;
import com.squareup.picasso.Picasso;

public class ContentFilmStripCursorAdapter extends CursorAdapter {

    private static final String TAG = "ContentFilmStripCursorAdapter";

    private ImageFetcher mImageFetcher;

    private Typeface mLightTypeface;

    /**
     * The global ImageFetcher must already exist, because setLoadingImage is called on it here
     * without a check. bindView later loads images only while this field is non-null.
     */
    public ContentFilmStripCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLightTypeface = FontUtil.getRobotoLight(context.getAssets());
        mImageFetcher = AppGlobals.Instance.getImageFetcher();
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

    }

    // Calls to newView() are not sandwiched between calls to bindView().
    // Therefore, the ViewHolder instance must be fetched from the tag for each
    // View being inflated.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View listItemView = inflater.inflate(R.layout.view_filmstrip_tile, parent, false);
        // Instantiate the ViewHolder.
        ViewHolder holder = new ViewHolder(listItemView);
        // Associate the ViewHolder with the list item view.
        listItemView.setTag(holder);
        return listItemView;
    }

    /**
     * Bind the ViewHolder to the cursor and item views.
     */
    @Override
    public void bindView(View listItemView, Context context, Cursor cursor) {

        // The cast depends on every view passed here having been created by newView, which is the
        // only place the tag is set.
        ViewHolder holder = (ViewHolder) listItemView.getTag();

        // set content art
        String imageUrl = cursor.getString(cursor.getColumnIndex("ImageURL"));
        // A null or empty URL skips the load and shows the placeholder tile instead.
        if (mImageFetcher != null && !TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.aha_tile_300).into(holder.contentImageArtView);
        } else {
            // Cancelling first stops a pending Picasso load started for an earlier row on this
            // recycled view from finishing later and replacing the placeholder.
            Picasso.get().cancelRequest(holder.contentImageArtView);
            holder.contentImageArtView.setImageResource(R.drawable.aha_tile_300);
        }

        // set content provider logo
        String contentProviderLogoPath =
                cursor.getString(cursor.getColumnIndex("ContentProviderLogoURL"));
        if (mImageFetcher != null && !TextUtils.isEmpty(contentProviderLogoPath)) {
            // The logo view is shown here and hidden when the row has no logo.
            holder.contentProviderImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(contentProviderLogoPath).placeholder(R.drawable.aha_tile_300)
                    .into(holder.contentProviderImageView);
        } else {
            // The same cancel applies here. The logo view is then set to GONE rather than
            // INVISIBLE, so it takes no space in the tile.
            Picasso.get().cancelRequest(holder.contentProviderImageView);
            holder.contentProviderImageView.setVisibility(View.GONE);
        }

        // set explicit
        int smIdColumn = cursor.getColumnIndex("SourceSmId");
        // getColumnIndex returns -1 when the cursor has no SourceSmId column. In that case the
        // badge's visibility is left as the recycled view last had it.
        if (smIdColumn != -1) {
            String smId = cursor.getString(smIdColumn);
            // An SmId that matches no station yields null here, and the badge is hidden just as it
            // is for a non-explicit station.
            final StationModel station = StationModelDao.Instance.getBySmId(smId);
            if (station != null && station.isExplicit()) {
                holder.explicitContentView.setVisibility(View.VISIBLE);
            } else {
                holder.explicitContentView.setVisibility(View.GONE);
            }
        }

        // set title
        final String title = cursor.getString(cursor.getColumnIndex("Title"));
        // The same shared typeface instance from the constructor is reapplied on each bind, so no
        // font is loaded per row.
        holder.contentTitleView.setTypeface(mLightTypeface);
        holder.contentTitleView.setText(title);

        // set Description1
        final String description1 =
                cursor.getString(cursor.getColumnIndex("Description1"));
        holder.contentDescriptionLine1View.setTypeface(mLightTypeface);
        holder.contentDescriptionLine1View.setText(description1);

        // set Description2
        final String description2 =
                cursor.getString(cursor.getColumnIndex("Description2"));
        holder.contentDescriptionLine2View.setTypeface(mLightTypeface);
        holder.contentDescriptionLine2View.setText(description2);

        // set explicit
        final boolean isExplicit =
                cursor.getInt(cursor.getColumnIndex("IsExplicit")) == 1 ? true : false;
        holder.explicitContentView.setTypeface(mLightTypeface);

        Log.d(TAG, "Content is explicit " + isExplicit);

        // Set RelevanceInfo
        final String relevanceInfo = cursor.getString(cursor
                        .getColumnIndex("RelevanceInfo"));
        holder.relevanceInfoView.setText(relevanceInfo);
        holder.relevanceInfoView.setTypeface(mLightTypeface);
    }

    /**
     * Cache the various interactive views for a single list item.
     */
    public static class ViewHolder {

        public final ImageView contentImageArtView;
        public final ImageView contentProviderImageView;
        public final TextView contentDescriptionLine1View;
        public final TextView contentDescriptionLine2View;
        public final TextView contentTitleView;
        public final TextView relevanceInfoView;
        public final TextView explicitContentView;

        /**
         * Each child is looked up once per inflated tile by its layout ID, so bindView never
         * searches the view tree. The final fields tie this holder to the one tile it was built
         * from.
         */
        public ViewHolder(View rootView) {

            contentImageArtView = (ImageView) rootView.findViewById(R.id.imageView);
            contentTitleView = (TextView) rootView.findViewById(R.id.contentTitle);
            contentDescriptionLine1View = (TextView) rootView.findViewById(R.id.contentDescriptionLine1);
            contentDescriptionLine2View = (TextView) rootView.findViewById(R.id.contentDescriptionLine2);
            explicitContentView = (TextView) rootView.findViewById(R.id.explicitContentIndicator);
            contentProviderImageView = (ImageView) rootView.findViewById(R.id.contentProviderImageView);
            relevanceInfoView = (TextView) rootView.findViewById(R.id.relevanceInfoTextView);
        }
    }
}
