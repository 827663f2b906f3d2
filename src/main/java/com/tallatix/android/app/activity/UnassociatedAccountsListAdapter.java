/*
 * Shows a list of Account objects as rows in an AdapterView, each row with the account's image,
 * name and message. getView reuses recycled rows through a ViewHolder stored in the row tag and
 * loads the image with Picasso. It also sets a click listener that fills placeholders in the
 * account URL and passes the URL to startSettingsWebViewActivity. That method opens
 * SettingsWebViewActivity for a result, with the URL and request code as extras under KEY_url and
 * KEY_requestCode. The constructor's context must be an Activity, because the click path casts it
 * back to Activity to start the screen.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.Account;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * List Adapter for Unassociated Accounts
 */
public class UnassociatedAccountsListAdapter extends BaseAdapter {

    // Intent Extras
    public static final String KEY_url = "com.tallatix.android.app.url";
    public static final String KEY_requestCode = "com.tallatix.android.app.requestCode";
    static final String PACKAGE_NAME = "com.tallatix.android.app.";
    private Context mContext = null;
    private ArrayList mUnassociatedAccountList = null;
    private ImageFetcher mImageFetcher;

    public UnassociatedAccountsListAdapter(Activity context, List accountList) {
        // The list is cast to ArrayList, so any other List implementation throws
        // ClassCastException here. The adapter keeps the reference rather than a copy, so later
        // changes to the list show up after notifyDataSetChanged.
        mUnassociatedAccountList = (ArrayList) accountList;
        mContext = context;
        LayoutInflater layoutInflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initializeImageFetcher();

    }

    /**
     * The null check means the fetcher is built only once. The application context must implement
     * IImageCacheManager, or the cast on the next line throws ClassCastException.
     */
    private void initializeImageFetcher() {
        if (mImageFetcher == null) {
            ImageCache imageCache = ((IImageCacheManager) mContext.getApplicationContext()).getImageCache();
            mImageFetcher = new ImageFetcher(mContext);
            mImageFetcher.setImageCache(imageCache);// Inject previously initialized cache object.
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300); // Placeholder shown while image is loading

        }
    }

    @Override
    public int getCount() {
        // The count follows the list's current size, so an empty list gives an empty view.
        return mUnassociatedAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUnassociatedAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so an item keeps its id only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (convertView == null) {
            /* There is no view at this position, we create a new one. 
               in this case by inflating an xml layout */
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.unassociated_accounts_list_item,
                    parent, false);

            // The three child views are looked up once per inflated row and kept in the tag, so
            // recycled rows skip findViewById.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = row.findViewById(R.id.accountImage);
            viewHolder.title = row.findViewById(R.id.accountTitle);
            viewHolder.accountDescription = row.findViewById(R.id.accountDescription);
            row.setTag(viewHolder);
        }
        // This works for new and recycled rows alike, because every row this adapter inflates gets
        // a ViewHolder tag when it is created.
        ViewHolder holder = (ViewHolder) row.getTag();
        // Every element must be an Account, since the raw list is cast for each row.
        final Account account = (Account) mUnassociatedAccountList.get(position);
        FontUtil.getOpenSansRegular(mContext.getResources().getAssets());

        Picasso picasso = Picasso.get();
        // String.valueOf turns a null image URL into the text "null" instead of passing null to
        // Picasso. Loading into the holder's ImageView replaces any earlier request for that
        // recycled view, and the placeholder shows while the image loads.
        picasso.load(String.valueOf(account.getImageURL()))
                .placeholder(R.drawable.aha_tile_300).into(holder.imageView);
        holder.title.setText(account.getAccountName());
        holder.accountDescription.setText(account.getMessage());
        account.getAccountServiceName();

        // A new listener is set on each bind, so a click acts on the account now shown in the row
        // and not on the one the recycled view held before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholders are filled at click time: the percent-encoded SESSION_ID
                // placeholder gets the current session id and the RETURN_URL placeholder is
                // removed. For example "...?sid=%7BSESSION_ID%7D&ret=%7BRETURN_URL%7D" becomes
                // "...?sid=<session id>&ret=".
                String accountUrl = account.getAccountURL().
                        replace("%7BSESSION_ID%7D", SessionImpl.getSessionIdKluge()).
                        replace("%7BRETURN_URL%7D", "");

                // The cast needs the adapter's context to be an Activity, and 110 is the request
                // code that Activity gets back in onActivityResult.
                startSettingsWebViewActivity((Activity) mContext, accountUrl, 110);
            }
        });

        return row;
    }

    /**
     * Method used to show the web view
     *
     * @param context
     * @param urlSettings
     * @param requestCode
     */
    public void startSettingsWebViewActivity(Activity context,
                                             String urlSettings, int requestCode) {
        // When this UserSettings mode flag is on, the station player is paused or stopped before
        // the web view opens.
        if (UserSettings.isHondaModeEnabled()) {
            StationPlayerController.pauseOrStopStationPlayer();
        }
        // The result comes back to the Activity held in mContext, which receives requestCode.
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        intent.putExtra(KEY_url, urlSettings);
        intent.putExtra(KEY_requestCode, requestCode);
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * ViewHolder Pattern used to display limited number of views in list item
     */
    static class ViewHolder {
        /**
         * These fields are filled once when a row is inflated and read on every later bind of that
         * row.
         */
        public ImageView imageView;
        public TextView title;
        public TextView accountDescription;

    }

}
