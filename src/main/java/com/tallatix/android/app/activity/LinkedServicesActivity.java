/*
 * Shows a tabbed page of linked-service content. onCreate reads the server key, header, logo URL
 * and active tab name from the launching Intent, shows a loading dialog and, a short moment later,
 * starts a loader that fetches a WidgetsPageListModel for that key. onLoadFinished compares the
 * new page's layout with the one already shown and rebuilds the ViewPager only when the layout
 * differs: it creates one LinkedServicesFragment per tab and hands the page model to the active
 * tab's fragment. In search mode, set by an Intent flag, the toolbar holds an editable search box
 * whose Enter action records the query in the recent-search store and relaunches this activity for
 * the search URL. mHandler shows or dismisses the loading dialog and extends the title breadcrumb
 * in response to messages, and content and playback listeners are registered between onResume and
 * onPause to refresh the preset player view.
 */
package com.tallatix.android.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.LoadingAnimationDialog;
import com.tallatix.android.app.view.DisableViewPagerSwipe;
import com.tallatix.android.app.view.NearByPresetPlayerView;
import com.tallatix.android.database.SearchRecentSearchDao;
import com.tallatix.android.fragment.LinkedServicesFragment;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.loader.WidgetsPageListModelLoader;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.model.SearchRecentValuesModel;
import com.tallatix.model.TabList;
import com.tallatix.model.TabListItem;
import com.tallatix.model.WidgetGroupsModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.rest.RestProcessor;
import com.tallatix.util.ApiEndPointUtil;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinkedServicesActivity extends AhaBaseToolBarActivity implements LoaderManager.LoaderCallbacks<WidgetsPageListModel>, IConstants, AhaConstants, PlayerStateChangeNotifier.OnPlayerStateChangeListener, CurrentContent.OnContentChangedListener {
    public static final String TAG = LinkedServicesActivity.class.getSimpleName();

    /**
     * Public and static, so one list is shared by every instance of this activity for as long as
     * the class stays loaded.
     */
    public static List<String> serverKeysListForCurrrentTabHierarchy = new ArrayList<String>();
    public static List<String> serverKeysHeaderForCurrrentTabHierarchy = new ArrayList<String>();

    ViewPagerAdapter mAdapter;

    private String mLinkedServicesHeader;

    Toolbar                    mToolbar;

    private ImageFetcher mImageFetcher;
    /**
     * Key the loader fetches with; it is also the key given to the active tab of a non-top-level
     * screen.
     */
    public String               mServerKey;

    public String mImageURL;

    public LoadingAnimationDialog mLoadAnimation;

    TextView                     mToolBarTextView;

    /**
     * The page currently shown. onLoadFinished compares each new load against it, and
     * setupViewPagerDetails hands it to the active tab's fragment. It is null until the first load
     * and again after onLoaderReset.
     */
    private WidgetsPageListModel mWidgetsPageListModel;
    private MenuItem             mSearchMenu;
    
    /**
     * True when launched with the searchResults extra. The toolbar then shows a search box instead
     * of the breadcrumb, and no search menu is created.
     */
    private boolean              mSearchResults;    
    private String               mSearchTextFromIntent;

    TextView             mSearchTextView;

    ImageButton          mClearSearchButton;
    /**
     * Recent-search store; each submitted search with non-empty text is counted there.
     */
    final SearchRecentSearchDao db       = SearchRecentSearchDao.Instance;

    ImageView mImageViewLogo;
    /**
     * Set through setSearchURL. startSearch ignores submissions while it is null or empty.
     */
    private String mSearchURL;

    /**
     * Message codes for mHandler. SHOW_DIALOG and DISMISS_DIALOG toggle mLoadAnimation, and
     * UPDATE_TITLE_HEADER carries the new header as msg.obj.
     */
    public static final int DISMISS_DIALOG = 1;
    public static final int SHOW_DIALOG = 2;
    public static final int UPDATE_TITLE_HEADER = 3;
    public static final int NOTIFY_DATA_CHANGED = 4;
    /**
     * Tabs of the latest TabList, filled in onLoadFinished and read by setupViewPagerDetails.
     */
    List<TabListItem> mTabList = new ArrayList<TabListItem>();

    /**
     * Name of the tab to select after the pager is built, matched ignoring case; it comes from the
     * tabName extra.
     */
    private String mActiveTab;

    private String mPageBaseURL;
    /**
     * Page URL from the PAGE_BASE_URL extra; getServerKey uses its last path segment as the base
     * of each tab's server key.
     */
    private String mPageBaseUrl;

    /**
     * Header passed in the Intent. Each title update rebuilds the breadcrumb from this value, so
     * repeated updates replace the last segment instead of stacking.
     */
    private String mBaseHeader;
    /**
     * False when the screen is opened inside a tab hierarchy; the active tab then reuses the
     * incoming server key instead of one built from its query. It defaults to true when the extra
     * is absent.
     */
    private boolean mIsTopLevelTab = true;

    /**
     * Created without an explicit looper, so it runs on the thread that builds the activity, the
     * main thread, and its handling code can touch views.
     */
    public Handler           mHandler           = new Handler() {

    @Override
        public void handleMessage(Message msg) {
            try {
            if (msg.what == DISMISS_DIALOG) {
                // Dismisses only a dialog that is actually showing, so a repeated DISMISS_DIALOG
                // does nothing.
                if (mLoadAnimation != null && mLoadAnimation.getDialog()
                        != null && mLoadAnimation.getDialog().isShowing()) {
                    mLoadAnimation.dismiss();
                }
                } else if (msg.what == SHOW_DIALOG) {
                    // The isAdded check keeps the same dialog fragment from being added twice
                    // under the tag.
                    if (mLoadAnimation != null && !mLoadAnimation.isAdded()) {
                        mLoadAnimation.show(getSupportFragmentManager(), "TAB_FRAGMENT");
                    }
                } else if (msg.what == UPDATE_TITLE_HEADER) {             
                    // Example: base header Music and message header Rock give Music \ Rock. A
                    // later message with Pop gives Music \ Pop, not Music \ Rock \ Pop, because
                    // the breadcrumb restarts from mBaseHeader.
                    String header = (String)msg.obj;
                    mLinkedServicesHeader = mBaseHeader;                      
                    if (mLinkedServicesHeader == null || mLinkedServicesHeader.isEmpty()) {
                        mLinkedServicesHeader = header;
                    } else {                    	
                        // A header already found anywhere in the base text is not appended again,
                        // so base Music with header Music stays Music.
                        if(!mLinkedServicesHeader.contains(header)) {
                            mLinkedServicesHeader = mLinkedServicesHeader.concat(" \\ ").concat(header);
                        }
                    }
                    if(mLinkedServicesHeader!=null) {
                        drawActionBarFormattedText(mLinkedServicesHeader);	
                    }
                    // After drawing, the field keeps the breadcrumb for any later reader, such as
                    // the search menu item.
            } else if (msg.what == NOTIFY_DATA_CHANGED) {  
            	Fragment frag = null;
            	Bundle bundle = msg.getData();
            	frag = new LinkedServicesFragment();
            	frag.setArguments(bundle);          	            	
            }
            } catch (IllegalStateException isE) {
                ALog.e(TAG, "Cannot perform dialog show/dismiss::" + isE);
            } catch (IllegalArgumentException iaE) {
                ALog.w(TAG, "Loading dialog exception::" + iaE);
            }
        }
    };
    public static final String VALUE_TAB_FRAGMENT = "TAB_FRAGMENT";

    private String mSearchText;
   

    /**
     * A non-empty edit stores the text through setSearchText and shows the clear button. An empty
     * box only hides the button and leaves the last stored text in place.
     */
    private final TextWatcher mSearchTextWatcher = new TextWatcher() {
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing to be done here..
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                setSearchText(s.toString());
                mClearSearchButton.setVisibility(View.VISIBLE);
            } else {
                mClearSearchButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing to be done here..
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_services);
        // initialise loading animation
        mLoadAnimation = LoadingAnimationDialog.getInstance(LoadingAnimationDialog.DIALOG_PROGRESS);
        // Cancelable, so the user can close the loading dialog with back.
        mLoadAnimation.setCancelable(true);
        // Shown under the same tag that SHOW_DIALOG uses, so the isAdded checks see the same
        // fragment.
        if (!mLoadAnimation.isAdded()) {
            mLoadAnimation.show(getSupportFragmentManager(), "TAB_FRAGMENT");
        }
        Intent intent = getIntent();
        // These extras fix the page this instance shows. A search relaunch passes only serverKey,
        // search and searchResults, so tabName, the header and PAGE_BASE_URL are null there, and
        // isTopLevelTab falls back to true.
        mServerKey = intent.getStringExtra("com.tallatix.android.app.serverKey");
        mIsTopLevelTab = intent.getBooleanExtra("com.tallatix.android.app.isTopLevelTab", true);
        mBaseHeader = intent.getStringExtra("com.tallatix.android.app.linkedServiceHeader");
        mLinkedServicesHeader =  intent.getStringExtra("com.tallatix.android.app.linkedServiceHeader");
        mImageURL = intent.getStringExtra("com.tallatix.android.app.linkedServiceImageURL");
        mSearchResults = intent.getBooleanExtra("com.tallatix.android.app.searchResults", false);
        // The search text is read only in search mode; otherwise mSearchTextFromIntent stays null.
        if (mSearchResults == true) {
            mSearchTextFromIntent = intent.getStringExtra("com.tallatix.android.app.search");
        }
        intent.putExtra("com.tallatix.android.app.serverKey", mServerKey);
        mActiveTab = intent.getStringExtra("com.tallatix.android.app.tabName");
        mPageBaseUrl = intent.getStringExtra("PAGE_BASE_URL");
        // The loader receives only the server key as its arguments.
        final Bundle arguments = new Bundle();
        arguments.putString("com.tallatix.android.app.serverKey", mServerKey);
        // Posted to the main thread 100 ms later, so startLoaderManager runs after onCreate has
        // bound viewPager and tabLayout, which onLoadFinished needs.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startLoaderManager(arguments);
            }
        }, 100);

        // Retrieve the application-specific image cache and pass it to the
        // image fetcher.
        final ImageCache cache = ((IImageCacheManager)getApplicationContext()).getImageCache();
        // The fetcher shares the application's image cache, shows the tile drawable while an image
        // loads, and is exposed through getImageFetcher.
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.setImageCache(cache);
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        setAhaTollBar();        
        tabLayout =  (TabLayout) findViewById(R.id.tabs);
        viewPager = (DisableViewPagerSwipe )findViewById(R.id.viewpager);
        // With swiping off, pages change through tab taps wired by setupWithViewPager or through
        // updateTabSelection.
        viewPager.setSwipeable(false);
        mPresetPlayerView = (NearByPresetPlayerView)findViewById(R.id.presetplayerView);
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }
    private TabLayout tabLayout;
    private DisableViewPagerSwipe viewPager;
    /**
     * Marks the tab at index as selected and moves both the tab strip and the pager to it. Child 0
     * of the TabLayout is cast to the LinearLayout that holds the tab views. index must be a valid
     * tab position, or getChildAt returns null.
     */
    void updateTabSelection(int index) {

        LinearLayout linear = (LinearLayout)tabLayout.getChildAt(0);
        // The previously selected tab view is cleared first, so only one tab view stays marked.
        if(null != linear.getChildAt(tabLayout.getSelectedTabPosition())) {
            linear.getChildAt(tabLayout.getSelectedTabPosition()).setSelected(false);
        }
        linear.getChildAt(index).setSelected(true);
        tabLayout.setScrollPosition(index, 0f, true);
        viewPager.setCurrentItem(index);
    }

    private ProgressDialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading) + "...");

        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Replaces each tab's view with the custom layout, titled from tabsList in upper case, so
     * tabsList needs at least as many entries as there are tabs. The last tab has no divider: with
     * three tabs totalSize is 2, so only the tab at index 2 hides it.
     */
    private void setCustomTabElements(List<String> tabsList) {
    	int totalSize = tabLayout.getTabCount()-1;
	    for(int index = 0; index < tabLayout.getTabCount(); index++) {	    	
	        TabLayout.Tab tabItem = tabLayout.getTabAt(index);
	        RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab_view, tabLayout, false);
	        TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title);  
	        View divider = tabView.findViewById(R.id.tab_divider); 
	        tabTitle.setText(tabsList.get(index).toUpperCase());	        
	        if(index == totalSize) {
	        	divider.setVisibility(View.GONE);
	        }
	        tabItem.setCustomView(tabView);
	    }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In search mode no search menu is created, since the toolbar already holds the search
        // box. getItem(0) takes the first item inflated from the search menu resource.
        if (mSearchResults == false) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.search, menu);
            mSearchMenu = menu.getItem(0);
            mSearchMenu.setVisible(true);
        }
        return true;
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listeners added in onResume, so content and player callbacks arrive only
        // while the activity is in the foreground.
        CurrentContent.Instance.remove(this);
        PlayerStateChangeNotifier.Instance.removeListener(this);       
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
            
    }

    /**
     * Returns null when the toolbar title view was not found.
     */
    public String getTitleBarText() {
        String titleText = null;
        if (mToolBarTextView != null) {
            titleText = mToolBarTextView.getText().toString();
        }

        return titleText;
    }

    /**
     * Ignores null text; otherwise it draws the text with the breadcrumb colouring.
     */
    public void setTitleBarText(String titleText) {
        if ((mToolBarTextView != null) && (titleText != null)) {
            drawActionBarFormattedText(titleText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check builds the search box once; without it each resume would add another
        // search view to the toolbar.
        if (mSearchResults == true) {
            if (mSearchTextView == null) {
                displaySearchBoxInActionBar(mSearchTextFromIntent);
            }
        } else {
            // On the categories home page the plain header is restored, without the breadcrumb
            // colouring.
            if(mServerKey!=null && mServerKey.equals(ApiEndPointUtil.getCategoriesPageHomeUrlText())) {
                mToolBarTextView.setText(mLinkedServicesHeader);
            }
        }
        CurrentContent.Instance.add(this);
        PlayerStateChangeNotifier.Instance.addListener(this);        
    }

    /**
     * Sets up the toolbar for search mode: the title is empty, the logo is hidden, and the
     * navigation icon acts as back.
     */
    private void updateToolBar() {
        if (mToolbar != null) {
            mToolbar.setTitle("");
            mToolBarTextView.setText("");
            mImageViewLogo.setVisibility(View.GONE);
            mToolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    LinkedServicesActivity.this.onBackPressed();
                }
            });              
        }        
    }

    /**
     * Applies the thirtyThreePercentWhite colour to everything up to and including the last
     * backslash, so only the last breadcrumb segment keeps the default colour. For Music \ Rock
     * the backslash is at index 6, so characters 0 to 6 are coloured. Without a backslash,
     * lastIndexOf gives -1 and the span runs from 0 to 0.
     */
    private void drawActionBarFormattedText(String textToDraw) {
        SpannableString spannableString = new SpannableString(textToDraw);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.thirtyThreePercentWhite));
        spannableString.setSpan(foregroundColorSpan, 0, textToDraw.lastIndexOf("\\") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mToolbar != null && mToolBarTextView != null) {
            mToolbar.setTitle("");
            // In search mode the title stays empty because the search box fills the toolbar.
            if(mSearchResults) {
                mToolBarTextView.setText("");
            }
            else {
                mToolBarTextView.setText(spannableString);
            }
        }
    }

    /**
     * Splits on underscores and joins the words in proper case: rock_MUSIC gives RockMusic. Text
     * with only spaces just has its first letter raised, so hip HOP gives Hip hop.
     */
    private String getCamelCaseText(String str) {
        String tempStr = str;
        String values[] = tempStr.split("_");
        String camelCaseString = "";
        for (String st : values) {
            camelCaseString = camelCaseString + toProperCase(st);
        }
        return camelCaseString;
    }

    private String toProperCase(String s) {
        // Consecutive or leading underscores produce empty parts
        if (s.isEmpty()) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }    

    /**
     * Inflates the search box into the toolbar and wires it up. The text starts as the given
     * query, tapping the text or the clear button goes back, and the editor action runs the
     * search.
     */
    private void displaySearchBoxInActionBar(String searchResults) {
        updateToolBar();
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.search_action_bar, null);
        if (mToolbar != null) {
            mToolbar.addView(v);
        }
        mSearchTextView = (TextView) v.findViewById(R.id.search_query);
        mClearSearchButton = (ImageButton) v.findViewById(R.id.clearSearchButton);
        // The watcher is attached before setText, so the initial query also passes through it and
        // is stored as the search text.
        mSearchTextView.addTextChangedListener(mSearchTextWatcher);
        mSearchTextView.setText(searchResults);
        mSearchTextView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
        // A tap on the field calls onBackPressed rather than staying on this screen.
        mSearchTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LinkedServicesActivity.this.onBackPressed();
            }
        });

        mSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports both its key down and its key up; only the key down
                // searches.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // The recent-search store records the camel-cased text, while the search below
                // uses the raw text.
                String searchTxt = "";
                ALog.d(TAG, "Inserting ..");
                if (!mSearchTextView.getText().toString().isEmpty()) {
                    searchTxt = getCamelCaseText(mSearchTextView.getText().toString());
                    // The stored count decides between add and update: a first search stores count
                    // 1, and a query already counted 3 times is updated to 4.
                    int result = db.getNumberOfTimesDataAlreadyInDB(searchTxt);
                    // if row doesn't exists in the DB then add a new row with
                    // the given description
                    if (result == 0) {
                        db.add(new SearchRecentValuesModel(searchTxt, result + 1));
                        ALog.d(TAG, "Row added to database");
                    } else {
                        // if row already exists then just update the number of
                        // times the given description had been searched
                        ALog.d(TAG, "Row already exists so just update the existing row");
                        db.update(new SearchRecentValuesModel(searchTxt, result + 1));
                    }
                } else {
                    ALog.d(TAG, "DataBase cannot be Updated with empty string");
                }
                // Runs even for empty text; startSearch then returns without doing anything.
                startSearch(mSearchTextView.getText().toString(), mSearchURL);
                return true;
            }
        });
        mClearSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Emptying the text first makes the watcher hide the button before the screen is
                // left.
                mSearchTextView.setText("");
                LinkedServicesActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Returns without action when either the base URL or the query is empty. Otherwise it
     * URL-encodes the query as UTF-8, so rock music becomes rock+music, builds the page URL, and
     * relaunches this activity with it.
     */
    private void startSearch(String searchText, String searchURL) {
        String searchUrl = null;
        String encodedSearchText = null;
        if (TextUtils.isEmpty(searchURL) || TextUtils.isEmpty(searchText)) {
            return;
        } else {
            try {
                encodedSearchText = URLEncoder.encode(searchText, "UTF-8");
                searchUrl = ApiEndPointUtil.getSearchPageUrlText(searchURL, encodedSearchText);
            }
            catch (UnsupportedEncodingException enE) {
                enE.printStackTrace();
            }
            startActivity(searchUrl,searchText);
        }
    }
    /**
     * Requests the search page through RestProcessor, then opens a new instance of this activity
     * in search mode with the search URL as its server key. The new instance starts its loader
     * with that key.
     */
    private void startActivity(String searchUrl,String searchText) {
        ALog.e(TAG,"super searchText="+searchText);
        RestProcessor.Instance.getWidgetsPageAsync(searchUrl);
        Bundle bundle = new Bundle();
        bundle.putString("com.tallatix.android.app.serverKey", searchUrl);
        bundle.putString("com.tallatix.android.app.search", searchText);
        bundle.putBoolean("com.tallatix.android.app.searchResults", true);
        Intent intent = new Intent(this, LinkedServicesActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Binds the toolbar views and sets the toolbar as the action bar. It shows the header text, a
     * navigation icon that finishes the activity, and the service logo loaded by Picasso with the
     * tile placeholder.
     */
    private void setAhaTollBar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolBarTextView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mImageViewLogo = (ImageView) mToolbar.findViewById(R.id.toolbar_logo);
        ImageView logoNav = (ImageView) mToolbar.findViewById(R.id.toolbar_nav_icon);
        if (mToolbar != null) {
            mToolbar.setTitle("");
            mToolBarTextView.setText(mLinkedServicesHeader);
            setSupportActionBar(mToolbar);            
            logoNav.setVisibility(View.VISIBLE);
            logoNav.setImageResource(R.drawable.ic_left_arrow_orange);
            logoNav.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    // finish closes this screen directly, while the search-mode navigation goes
                    // through onBackPressed.
                    LinkedServicesActivity.this.finish();
                }
            });
            mImageViewLogo.setVisibility(View.VISIBLE);
            ALog.i(TAG, "Load from cache::"+mImageURL);
            Picasso.get().load(mImageURL).placeholder(R.drawable.aha_tile_300).into(mImageViewLogo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ALog.i(TAG, "onOptionsItemSelected called::"+item.getItemId());
        switch (item.getItemId()) {
        case android.R.id.home:
            LinkedServicesActivity.this.finish();
            return true;
        case R.id.search:
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("com.tallatix.android.app.rootActivity", "");
            intent.putExtra("com.tallatix.android.app.searchurl", mSearchURL);
            // Passes the current header field, which holds the breadcrumb once a title update
            // message has been handled.
            intent.putExtra("com.tallatix.android.app.linkedServiceHeader", mLinkedServicesHeader);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds the fragments that setupViewPagerDetails creates up front. getItem returns the stored
     * instance rather than making a new one, and titles stay matched to fragments because
     * addFragment appends to both lists.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager manager, Context context) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // position must be below getCount, or the list throws.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    
    /**
     * Builds a tab's server key from the last path segment of pageUrl and the tab's query. For
     * a/b/music the base is music. split drops a trailing empty part, so a/b/ gives b. With a null
     * pageUrl, the base passed on is null.
     */
    private String getServerKey(String query, String pageUrl) {
    	String baseUrl = null;
    	if(pageUrl != null) {
    		String[] urlSplitValues = pageUrl.split("/");
    		baseUrl = urlSplitValues[urlSplitValues.length-1];
    	} else {
    		ALog.d(TAG, "mPageBaseUrl is null hence nothing is displayed");
    	}
        String serverKey = ApiEndPointUtil.getCategoriesPageUrlText(baseUrl, query);
        ALog.d(TAG, "Server Key for the tab is::"+serverKey);
        return serverKey;
    }
    /**
     * Rebuilds the pager with one LinkedServicesFragment per tab, carrying its name, logo URL,
     * active tab name and server keys. It then selects the tab matching mActiveTab and gives that
     * fragment the loaded page. It relies on mTabList holding at least one item, since the active
     * index falls back to 0.
     */
    private void setupViewPagerDetails() {
        if(mTabList == null) {
            return;
        }
        int tabsize = mTabList.size();
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        List<String> tabsList = new ArrayList<String>();                        
        int index = 0;
        int activeIndex = 0;
        for(TabListItem item: mTabList) {
            Bundle bundle = new Bundle();
            bundle.putString("TAB_NAME", item.getName());
            bundle.putString("com.tallatix.android.app.linkedServiceImageURL", mImageURL);
             // Computed for every tab from its query; it is used unless this is the active tab of
             // a non-top-level screen.
             final String serverKey = getServerKey(item.getQuery(), mPageBaseUrl);
            if(index == 0) {
                // Only the first tab carries firstTab; the others lack the key.
                bundle.putBoolean("firstTab", true);
            }
            String tabName = item.getName();
            tabsList.add(tabName);
            // Matched ignoring case. With no match, activeIndex stays 0 and the first tab is
            // selected.
            if(tabName.equalsIgnoreCase(mActiveTab)) {
                activeIndex = index;
                ALog.i(TAG, "Active tab is::"+tabName+" with server key="+serverKey);
                if (!mIsTopLevelTab){

                    bundle.putString("com.tallatix.android.app.serverKey", mServerKey);  
                }

            }
            bundle.putString("activeTab", mActiveTab);
            // Every tab also gets the incoming server key as serverKey_first_load.
            bundle.putString("com.tallatix.android.app.serverKey_first_load", mServerKey);
            // The serverKey entry exists here only when the branch above set it, that is, for the
            // active tab of a non-top-level screen. That tab keeps mServerKey, and all others take
            // their computed key. Example: on a non-top-level screen with active tab New, New gets
            // the incoming key and the other tabs get keys built from their own queries.
            if (!mIsTopLevelTab && bundle.containsKey("com.tallatix.android.app.serverKey")){
                bundle.putString("com.tallatix.android.app.serverKey", mServerKey);}
            else
                bundle.putString("com.tallatix.android.app.serverKey",serverKey);
            LinkedServicesFragment fragment = new LinkedServicesFragment();
            fragment.setArguments(bundle);
            mAdapter.addFragment(fragment, item.getName());
            index++;
        }
        // The page limit equals the tab count, so every tab's fragment stays alive off screen.
        viewPager.setOffscreenPageLimit(tabsize);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tabsize = tabsList.size();
        setCustomTabElements(tabsList);
        // Runs after setupWithViewPager and the custom views are in place, so the tab strip's
        // children exist.
        updateTabSelection(activeIndex);
        final LinkedServicesFragment fragment = (LinkedServicesFragment)mAdapter.getItem(activeIndex);
        // The active fragment receives the model directly. onLoadFinished stores the new data in
        // mWidgetsPageListModel before calling here, so this passes the fresh page.
        fragment.updateFragment(mWidgetsPageListModel);

    }
    public void setSearchURL(String url) {
        mSearchURL = url;        
    }

    /**
     * Starts loader id 5 with the given arguments; null arguments start nothing. initLoader reuses
     * an existing loader with that id and delivers its last result instead of creating a new one.
     */
    private void startLoaderManager(Bundle arguments) {
        LoaderManager loaderManager = null;
        if (arguments != null) {
            loaderManager = getSupportLoaderManager();
        }
        if (loaderManager != null) {
            loaderManager.initLoader(5, arguments, this);
        }
    }    

    /**
     * Returns a new String copy of the stored text, or null if none has been set.
     */
    public String getSearchText() {
        String searchStr = null;
        if (mSearchText != null) {
            searchStr = new String(mSearchText);
        }

        return searchStr;
    }

    public void setSearchText(String mSearchText) {
        this.mSearchText = mSearchText;
    }

    /**
     * Compares the structure of two widget group models, the newly loaded one first and the
     * current one second. If both lists are missing they count as the same; if only one is missing
     * they differ. Otherwise the groups must match in count and in class at each position, and
     * TabList groups must have the same tab count and names, ignoring case. Example: tabs Top, New
     * against TOP, New are the same; against Top, Hot they differ.
     */
    private boolean isSameGroups(WidgetGroupsModel newlyLoadedpageGroup, WidgetGroupsModel currentWidgetGroup) {
        boolean isSameLayout = false;
        if (currentWidgetGroup == null || currentWidgetGroup.getWidgetGroupsList() == null) {
            return newlyLoadedpageGroup == null || newlyLoadedpageGroup.getWidgetGroupsList() == null;
        }
        if (newlyLoadedpageGroup == null || newlyLoadedpageGroup.getWidgetGroupsList() == null) {
            return isSameLayout;
        }
        List<WidgetGroupsBase> wGroupList = currentWidgetGroup.getWidgetGroupsList();
        List<WidgetGroupsBase> wGroupListReference = newlyLoadedpageGroup.getWidgetGroupsList();

        // Check the widget groups is same or not
        if (wGroupList.size() != wGroupListReference.size()) {
            // Number of groups not same
            isSameLayout = false;
            return isSameLayout;
        }

        int index = 0;
        isSameLayout = true;
        // Check the tab name for each group is same or not
        for (WidgetGroupsBase wGroup : wGroupList) {
            WidgetGroupsBase wGroupRef = wGroupListReference.get(index);
            // Classes must match exactly, so a subclass of the other group's class counts as
            // different.
            if (!wGroup.getClass().equals(wGroupRef.getClass())) {
                isSameLayout = false;
                break;
            }

            if(wGroup instanceof TabList) {

                List <TabListItem> wTabList = ((TabList)wGroup).getTabList();
                List <TabListItem> wTabListRef = ((TabList)wGroupRef).getTabList();
                int tabGroupIndex = 0;

                // Tabs are compared by position and by name, ignoring case. A difference in tab
                // count marks the layouts as different.
                if (wTabList.size() != wTabListRef.size()) {
                    isSameLayout = false;
                    break;
                }
                for (Object object : wTabList) {
                    try {
                        TabListItem wTab = (TabListItem)object;
                        TabListItem wTabRef = wTabListRef.get(tabGroupIndex);
                        if (!(wTab.getName()).equalsIgnoreCase(wTabRef.getName())) {
                            isSameLayout = false;
                            break;
                        }
                        tabGroupIndex ++;

                    } catch (IndexOutOfBoundsException ioobE) {
                        ALog.w(TAG, "IndexOutOfBoundsException::"+ioobE);
                    }
                }

                // Leaves the outer loop as well once a tab name differs.
                if (!isSameLayout) {
                    // Tab Name in same tab group is different
                    break;
                }
            }


            index ++;
        }

        return isSameLayout;
    }

    /**
     * Decides whether a newly loaded page has the same layout as the current one. If either page
     * is missing, the result is true only when both are. Otherwise the lists must match in size
     * and, position by position, in type. Two WidgetListModel entries always match, two
     * WidgetGroupsModel entries go through isSameGroups, and any other pairing differs.
     */
    private boolean isSameWidgetsPage(WidgetsPageListModel pageData, WidgetsPageListModel currentPageData) {
        boolean isSameWidgetsPage = false;

        // Null data check
        if (currentPageData == null || currentPageData.getWidgetsPageList() == null || pageData == null || pageData.getWidgetsPageList() == null) {
            if (pageData == null || pageData.getWidgetsPageList() == null) {
                isSameWidgetsPage = currentPageData == null || currentPageData.getWidgetsPageList() == null;
            }
            ALog.v(TAG, "Layout is same::"+isSameWidgetsPage);
            return isSameWidgetsPage;
        }
        List <WidgetsPageBase> wlistModel = currentPageData.getWidgetsPageList();
        List <WidgetsPageBase> wlistModelRef = pageData.getWidgetsPageList();

        // Check the WidgetPageList size are same on not, if not then it is different screen
        if (wlistModel.size() != wlistModelRef.size()) {
            // Number of items are not same in widget page object
            isSameWidgetsPage = false;
            ALog.v(TAG, "Layout is same::"+isSameWidgetsPage);
            return isSameWidgetsPage;
        }

        int index = 0;
        isSameWidgetsPage = true;

        for (WidgetsPageBase widgetsPage : wlistModel) {
            WidgetsPageBase widgetsPageRef = wlistModelRef.get(index);

            if ((widgetsPage instanceof WidgetListModel) && (widgetsPageRef instanceof WidgetListModel)) {
                // WidgetListModel so ignore
                // Here ignore the WidgetListMode. For Tabbed Layout Category widgets are
                // not shown so ignore it.
                isSameWidgetsPage = true;
                ALog.i(TAG, "Igonre widgets category for Tabbed Layout");
            } else if ((widgetsPage instanceof WidgetGroupsModel) && (widgetsPageRef instanceof WidgetGroupsModel)) {
                // Tabbed Layout, check for tabs
                WidgetGroupsModel groupItem = (WidgetGroupsModel) widgetsPage;
                WidgetGroupsModel groupItemRef = (WidgetGroupsModel) widgetsPageRef;
                // Arguments are passed new first, then current, the order isSameGroups expects.
                isSameWidgetsPage = isSameGroups(groupItemRef, groupItem);
                if (!isSameWidgetsPage) {
                    break;
                }
            } else {
                isSameWidgetsPage = false;
                break;
            }
            index++;
        }
        ALog.v(TAG, "Layout is same::"+isSameWidgetsPage);
        return isSameWidgetsPage;
    }

    /**
     * Builds the page loader from the arguments passed to startLoaderManager.
     */
    @Override
    public Loader<WidgetsPageListModel> onCreateLoader(int id, Bundle args) {
        return new WidgetsPageListModelLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<WidgetsPageListModel> loader, WidgetsPageListModel data) {
        ALog.i(TAG, "onLoadFinished::");
        if(data != null) {
            if(!isSameWidgetsPage(data, mWidgetsPageListModel)) {
                // Assigned before the pager is rebuilt, because setupViewPagerDetails passes this
                // field to the active fragment.
                mWidgetsPageListModel = data;
                List <WidgetsPageBase> wlistModel = mWidgetsPageListModel.getWidgetsPageList();
                for (int i = 0; i < wlistModel.size(); i++) {
                    WidgetsPageBase widgetsPage = wlistModel.get(i);
                    if (widgetsPage instanceof WidgetGroupsModel) {
                        List<WidgetGroupsBase> groupItemList = ((WidgetGroupsModel) widgetsPage).getWidgetGroupsList();
                        for (int j = 0; j < groupItemList.size(); j++) {
                            WidgetGroupsBase groupItem = groupItemList.get(j);
                            // Groups that are not a TabList are skipped. With several tab lists,
                            // each one replaces the tab list and rebuilds the pager, so the last
                            // one wins.
                            if (!(groupItem instanceof TabList)) {
                                continue;
                            }
                            List <TabListItem> wTabList = ((TabList)groupItem).getTabList();
                            mTabList.clear();
                            mTabList.addAll(wTabList);
                            // The old page views are removed before a new adapter is set.
                            viewPager.removeAllViews();
                            setupViewPagerDetails();
                        }
                    }
                }               
            }	

        }
    }

    /**
     * With the model cleared, the next result is compared against nothing and always counts as a
     * new layout, so the pager is rebuilt.
     */
    @Override
    public void onLoaderReset(Loader<WidgetsPageListModel> loader) {
        ALog.i(TAG, "onLoaderReset");
        mWidgetsPageListModel = null;
    }
    /**
     * Preset player view refreshed by content and playback callbacks. findViewById may have
     * returned null, so callers check it first.
     */
    public NearByPresetPlayerView mPresetPlayerView;

    /**
     * Passes the new content to the player view when that view exists.
     */
    public void updateContentViews(ContentImpl currentContent) {
        if(null != mPresetPlayerView)
            mPresetPlayerView.updateContentViews(currentContent);
        }
    @Override
    public void onContentChanged(ContentImpl currentContent) {
        ALog.d(TAG, "onContentChanged");
        updateContentViews(currentContent);

    }

    @Override
    public void onStateChanged(PlaybackState newState) {
        ALog.d(TAG, "onStateChanged :: " + newState.toString());
        if(null != mPresetPlayerView)
            mPresetPlayerView.updatePlayerStateViews(newState);
        }

}
