/*
 * Binds a list of Account objects to rows showing image, name and ID, each with a logout button.
 * getView reuses recycled rows through a ViewHolder kept in the view tag and loads each account
 * image with Picasso. The button puts the session id into the account's logout URL and passes it
 * to startSettingsWebViewActivity. That method opens SettingsWebViewActivity for a result returned
 * to the hosting activity.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.StationPlayerController;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.java.sdk.Account;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AssociatedAccountsListAdapter extends BaseAdapter {
    /**
     * Prefix for the intent extra keys that carry the URL and request code to the web view
     * activity.
     */
    static final String PACKAGE_NAME = "com.tallatix.android.app.";
    public static final String KEY_url = PACKAGE_NAME + "url";
    public static final String KEY_requestCode = PACKAGE_NAME + "requestCode";

    private ArrayList mAssociatedAccountList = null;
    private ImageFetcher mImageFetcher;

    private Context mContext = null;

    /**
     * The list must be an ArrayList and the context an Activity, since both are cast. The
     * application context must implement IImageCacheManager for initializeImageFetcher.
     */
    public AssociatedAccountsListAdapter(Activity context, List list) {
        mAssociatedAccountList = (ArrayList) list;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initializeImageFetcher();
    }

    private void initializeImageFetcher() {
        // Builds the fetcher only once, attaching the application's image cache and a placeholder
        // tile.
        if(mImageFetcher == null) {
            ImageCache cache = ((IImageCacheManager) mContext.getApplicationContext()).getImageCache();
            mImageFetcher = new ImageFetcher(mContext);
            mImageFetcher.setImageCache(cache);
            mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        }
    }

    @Override
    public int getCount() {
        return mAssociatedAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAssociatedAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A row is inflated only when no recycled view is offered; the holder in its tag caches
        // the child lookups, and both paths then read it back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.associated_accounts_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.accountImage);
            holder.title = (TextView) view.findViewById(R.id.accountTitle);
            holder.desc1 = (TextView) view.findViewById(R.id.descriptionLine1);
            holder.desc2 = (TextView) view.findViewById(R.id.descriptionLine2);
            holder.logoutButton = (Button)view.findViewById(R.id.associated_account_logout);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        final Account account = (Account) mAssociatedAccountList.get(position);

        // Picasso shows the placeholder tile until the URL loads and, because the ImageView is
        // recycled, replaces any earlier request for that view.
        Picasso.get().load(account.getImageURL()).placeholder(R.drawable.aha_tile_300).into(holder.imageView);

        holder.title.setText(account.getAccountName());

        holder.desc2.setText(account.getAccountID());

        // A fresh listener is set on every bind, so a recycled button acts on the account now
        // shown.
        holder.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL-encoded SESSION_ID placeholder becomes the current session id and the
                // RETURN_URL placeholder an empty string. Request code 109 is the code under which
                // the result returns to the hosting activity's onActivityResult.
                String url = account.getAccountURL().replace("%7BSESSION_ID%7D", SessionImpl.getSessionIdKluge()).replace(
                        "%7BRETURN_URL%7D", "");
                startSettingsWebViewActivity((Activity) mContext, url, 109);
                if (UserSettings.isHondaModeEnabled()) {
                    StationPlayerController.pauseOrStopStationPlayer();
                }
            }
        });

        return view;
    }

    static class ViewHolder {
        public ImageView imageView;
        public TextView title;
        public TextView desc1;
        public TextView desc2;
        public Button logoutButton;
    }

    public void startSettingsWebViewActivity(Activity context, String url, int requestCode) {
        if (UserSettings.isHondaModeEnabled()) {
            StationPlayerController.pauseOrStopStationPlayer();
        }
        // While the mode is on, the player has already been paused or stopped. The URL and request
        // code travel as extras, and the activity starts from the adapter's own context, not the
        // context argument.
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        intent.putExtra(KEY_url, url);
        intent.putExtra(KEY_requestCode, requestCode);
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }
}
