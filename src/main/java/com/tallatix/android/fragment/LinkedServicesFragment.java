/*
 * Shows one tab of a linked-services screen as a scrolling list of server-defined widgets. A
 * server key taken from the fragment arguments is loaded through loader id 4, and the resulting
 * page model is turned into a MergeAdapter. That adapter holds one LinkedServicesAdapter section
 * per widget list, followed by a padding row. Drilling into categories, see-all links or tabs
 * pushes a server key and a title onto two parallel static lists owned by LinkedServicesActivity
 * and restarts the same loader. The back key pops those lists and reloads the previous key.
 * Station taps ask the StationManager for details, and its listener either starts playback or
 * refuses explicit content. Grid footers fetch further stations or categories in the background
 * and append them to the shown models.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.adapter.MergeAdapter;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.AuthenticationWebViewActivity;
import com.tallatix.android.app.activity.LinkedServicesActivity;
import com.tallatix.android.app.activity.PlayerActivity;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.app.util.AspectRatioImageView;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.app.util.SoundPlayer;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.app.view.HorizontalListView;
import com.tallatix.android.app.view.HorizontalPager;
import com.tallatix.android.app.view.NonScrollableGridView;
import com.tallatix.android.content.WidgetsPageListModelCpHelper;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetsPageListItemDao;
import com.tallatix.android.database.WidgetsPageModelDao;
import com.tallatix.android.loader.WidgetsPageListModelLoader;
import android.os.AsyncTask;
import com.tallatix.android.sdk.AndroidExtensions.CachingPlayer;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.StationManager;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.Station;
import com.tallatix.java.sdk.stationmanager.SubCategory;
import com.tallatix.java.sdk.stationmanager.WebViewWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.StationListWidgetImpl;
import com.tallatix.model.BannerListItem;
import com.tallatix.model.CategoryList;
import com.tallatix.model.CategoryListItem;
import com.tallatix.model.FeatureBannerList;
import com.tallatix.model.HorizontalBannerList;
import com.tallatix.model.HorizontalListItem;
import com.tallatix.model.StationList;
import com.tallatix.model.StationListItem;
import com.tallatix.model.TabList;
import com.tallatix.model.TabListItem;
import com.tallatix.model.TwoByOneBannerList;
import com.tallatix.model.WidgetGroupsModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListItem;
import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.rest.RestProcessor;
import com.tallatix.util.ApiEndPointUtil;
import com.tallatix.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment for Linked Services screen who have the service linking type.
 */
public class LinkedServicesFragment extends Fragment implements LoaderManager.LoaderCallbacks<WidgetsPageListModel>, AhaConstants, IConstants {
	/**
	 * Page size for station more-data requests. It is also the offset of the first such request,
	 * because LinkedServicesAdapter starts its station offset here, and it is the count passed
	 * when building a more-station page link.
	 */
	private static final int TOTAL_COUNT = 20;
	/**
	 * Page size for category more-data requests, and the starting offset for the first one. The
	 * first category fetch therefore asks for offset 25 and count 25, the next for offset 50.
	 */
	private static final int TOTAL_COUNT_CAT = 25;
	/**
	 * 100dp converted to pixels once, when the class is initialised. Every grid and
	 * horizontal-list image is resized to this square by Picasso, so AppGlobals must already be
	 * usable when this class loads.
	 */
	private static int hundredDP  = AppGlobals.Instance.convertDpToPixel(100);

	public static final String TAG = LinkedServicesFragment.class.getSimpleName();

	/**
	 * Auto-advance timer for the featured banner pager. Binding a featured row cancels and
	 * replaces it, onPause cancels it, and onResume starts it again from its full duration.
	 */
	CountDownTimer countDownTimer;
	private String mImageURL;
	int scrollScreen = 0;
	private StationManager stationManager;
	/**
	 * Set by LinkedServicesAdapter.populateWidgetListCount when a search widget is met; its
	 * results-page URL is handed to the host activity at the same time.
	 */
	private SearchWidget mSearchWidget;
	/**
	 * Breadcrumb text built from header widgets, joined with single backslashes. It is passed as
	 * the header for see-all navigation and is emptied after some see-all taps.
	 */
	private String mDiscoveryHeader;
	private ListView mListView;
	/**
	 * The page model currently rendered. onLoadFinished compares each new result against it to
	 * skip rebuilding an unchanged list, and onLoaderReset sets it to null.
	 */
	private WidgetsPageListModel mWidgetsPageListModel;
	/**
	 * Becomes true after the first time this tab is made visible and its load is started. Later
	 * visibility changes then take the restart-or-refetch branch instead.
	 */
	boolean _areLoaded=false;
	boolean isFirstFragment = false;
	/**
	 * Destroyed by cleanUpPreviewPlayer from onStop whenever it is non-null.
	 */
	private CachingPlayer mPreviewPlayer = null;
	/**
	 * Local spinner used only while station details are being requested. Page loads use the
	 * activity's own dialog through handler messages instead.
	 */
	private ProgressDialog loadingDialog = null;
	/**
	 * Rebuilt from scratch for each rendered page. GetListAsyncTask notifies it after appending
	 * rows so the ListView asks every section for counts again.
	 */
	MergeAdapter mMergeAdapter;
	String mActiveTab;
	/**
	 * Key of the page this tab is loading. It is serverKey_first when this tab is the active tab
	 * and serverKey_other for every other tab.
	 */
	String serverKey;
	String tabValue;
	LinkedServicesActivity mLinkedServicesActivity;
	/**
	 * Set true by GetListAsyncTask once extra stations have been appended. From then on
	 * compareWidgetsList no longer treats a station list size difference by itself as a changed
	 * page. Nothing in this class sets it back to false.
	 */
	public boolean isNewListAdded = false;
	/**
	 * Category counterpart of isNewListAdded. It relaxes the category list size check in
	 * compareWidgetsList once more categories have been appended.
	 */
	public boolean isNewCategoryAdded = false;
	String serverKey_first;
    String serverKey_other;
    /**
     * Gate for the automatic more-data fetch done by footer rows. It starts true so no fetch runs
     * before a grid row has been bound, becomes false when a grid is bound, true while a fetch is
     * running, and false again in onPostExecute.
     */
    Boolean mLoadingMore = true;

	/**
	 * Receives the result of StationManager.getStationDetails. Both callbacks post their work to
	 * the UI thread. Both end by dismissing the local spinner and clearing mLastWidgetListItemId,
	 * so the same station link can be requested again.
	 */
	IStationInfoRequestListener listener = new IStationInfoRequestListener() {
        // Returns null in every case. When the fragment is already detached it does nothing, and
        // the spinner stays as it is.
        @Override
		public Object onResponse(final StationImpl station, final String previousPlayingContentId) {
			final Activity activity = getActivity();
			if (activity == null || !isAdded()) {
                return null;
			}

			activity.runOnUiThread(new Runnable() {

                @Override
				public void run() {
					// A null station skips playback entirely but still falls through to the dialog
					// dismissal and guard reset below.
					if(null != station) {
                        // The station id is recorded on the player singleton and the current
                        // content cleared before either branch runs, so the explicit-content
                        // branch also leaves this id set.
                        NewStationPlayerImpl.getInstance().mLatestStationId = station.getStationId();
						CurrentContent.Instance.setContent(null);
						// update explicit flag
						boolean isPlayExplicit = true;
						if (SessionImpl.getInstance() != null && SessionImpl.getInstance().getSettings() != null){
							isPlayExplicit = SessionImpl.getInstance().getSettings().isPlayExplicit();
						}
						// Do not play explicit content if explicit playback is disabled.
						if (station.getStationDescription().getExplicit() && !isPlayExplicit){
							NewStationPlayerImpl.getInstance().resetPlayer();
							SoundPlayer.play(R.raw.explicit, false);

							// inform the activity to update its views
							LinkedServicesActivity mActivity = ((LinkedServicesActivity) getActivity());
 							if(null != mActivity)
								mActivity.updateContentViews(null);

						} else {
							// Stops any warning sound still playing before discovery playback
							// starts. The previous content id is forwarded, and then the full
							// player screen is opened.
							SoundPlayer.stop();
							NewStationPlayerImpl.getInstance().playDiscoveryStation(station, previousPlayingContentId, false);
							ALog.i(TAG,"StationInfoRequestListener - ContentVersionTrack - " + station.getContentVersion());
							Intent intent = new Intent(getActivity(), PlayerActivity.class);
							startActivity(intent);
						}
					}


					// The Runnable may run after the fragment has been detached, so attachment is
					// checked again. Dismissing a dialog whose window is already gone can throw
					// either exception, and both are only logged.
					final Activity activity = getActivity();
					if (activity != null && isAdded()) {
						try {
							if (null != loadingDialog && loadingDialog.isShowing())
								loadingDialog.dismiss();
						} catch (IllegalArgumentException e) {
							ALog.w(TAG, "Loading dialog dismissal exception::" + e);
						} catch (IllegalStateException e) {
                            ALog.w(TAG,"Loading dialog dismissal exception::"+e);
						}
					}
					mLastWidgetListItemId = "";
				}
			});

            return null;
		}

        @Override
		public void onErrorResponse(String error, String previousPlayingContentId) {

			final Activity activity = getActivity();
			if (activity == null || !isAdded()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {

                @Override
				public void run() {

					Activity activity = getActivity();
					if (activity != null && isAdded()) {
						try {
							if (null != loadingDialog && loadingDialog.isShowing())
								loadingDialog.dismiss();
						} catch (IllegalArgumentException e) {
							ALog.w(TAG, "Loading dialog dismissal exception::" + e);
						} catch (IllegalStateException e) {
                            ALog.w(TAG,"Loading dialog dismissal exception::"+e);
						}
					}
					mLastWidgetListItemId = "";
				}
			});
		}
	};

	/**
	 * Builds the station-lookup spinner. It is cancellable with back, and FLAG_NOT_TOUCH_MODAL
	 * plus the cleared dim let touches outside the dialog reach the list behind it. Needs an
	 * attached activity, which is why it is created in onCreate.
	 */
	private ProgressDialog getDialog() {

		//showing default progress dialog
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage(getString(R.string.loading) + "...");
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.CENTER);

		return dialog;
	}

	/**
	 * Reads every setting from the arguments, so getArguments() must be non-null or this throws.
	 * The host must be a LinkedServicesActivity, since the cast is stored and its handler is used
	 * later. stationManager may stay null here, and getStationDetails retries fetching it later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageURL = getArguments().getString("com.tallatix.android.app.linkedServiceImageURL");
        serverKey_first = getArguments().getString("com.tallatix.android.app.serverKey_first_load");
		serverKey_other=getArguments().getString("com.tallatix.android.app.serverKey");
        tabValue =getArguments().getString("TAB_NAME");
		mActiveTab = getArguments().getString("activeTab");

		// Read from the arguments; not consulted by any other code in this class.
		isFirstFragment = getArguments().getBoolean("firstTab");
		Log.i(TAG, "onCreate Called:::" + tabValue);
		mLinkedServicesActivity = ((LinkedServicesActivity) getActivity());

        if(SessionImpl.getInstance() != null)
        	stationManager = SessionImpl.getInstance().getStationManager();
		loadingDialog = getDialog();
	}

	/**
	 * mListView is kept so that page results can be attached later. It is made visible only when
	 * an adapter is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mListLayout = inflater.inflate(  R.layout.linked_services_fragment, container, false);
		mListView = (ListView) mListLayout.findViewById(R.id.listView_linkedServices);
		return mListLayout;
	}

	/**
	 * The root view takes focus in touch mode so it receives key events. The back key then walks
	 * up this tab's navigation stack before the activity handles back itself.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {

				// At the tab root (one or no keys) back is not consumed and the activity handles
				// it. Otherwise the top key and its header are removed together, keeping the two
				// lists the same length, and the new top key is reloaded. Example: keys [A, B, C]
				// have size 3; index 2 is removed and B, at index 1 (size minus 2), is loaded.
				if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
					int serverHierarchySize = LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.size();
					if (serverHierarchySize <=1)
						return false;
					LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.remove(serverHierarchySize-1);
					LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.remove(serverHierarchySize-1);
					String previousSeverKey = LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.get(serverHierarchySize-2);
					LoaderManager mLoaderManager = LinkedServicesFragment.this.getLoaderManager();
					if(null != mLoaderManager) {
						ALog.i(TAG,"Restart loader manager for tab::"+tabValue+ " with serverKey::"+previousSeverKey);
						Bundle list_Bundle = new Bundle();
						list_Bundle.putString("com.tallatix.android.app.serverKey", previousSeverKey);
						// restartLoader drops the loader's previous data so the new key is always
						// fetched. initLoader would hand back the cached page of the old key.
						mLoaderManager.restartLoader(4, list_Bundle, LinkedServicesFragment.this);
					}
					return true;
				}

				return false;
			}
		} );
	}



	/**
	 * Sets the exit animation for the host activity and stops the banner timer so it does not
	 * advance pages while the tab is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().overridePendingTransition(R.anim.pull_in_from_left,R.anim.push_out_to_right);
		if(null!=countDownTimer)
			countDownTimer.cancel();
        Log.i(TAG, "onPause Called::" + tabValue);
	}
	/**
	 * Restarts the banner timer, if one exists, from its full seven seconds.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(null!=countDownTimer)
			countDownTimer.start();
        Log.i(TAG, "onResume Called:" + tabValue);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i(TAG, "onAttach Called:");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy Called:" + tabValue);
	}
	/**
	 * The dialog is dismissed before super.onDetach while the activity window still exists.
	 * Dismissal failures are logged, not thrown.
	 */
	@Override
	public void onDetach() {
		try {
            if (null != loadingDialog && loadingDialog.isShowing())
                loadingDialog.dismiss();
		} catch (IllegalArgumentException e) {
			ALog.w(TAG, "Loading dialog dismissal exception::" + e);
		} catch (IllegalStateException e) {
            ALog.w(TAG,"Loading dialog dismissal exception::"+e);
		}
		super.onDetach();
		Log.i(TAG, "onDetach Called:" + tabValue);
	}

	/**
	 * Releases the preview player whenever the fragment stops being visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop Called:" + tabValue);
		cleanUpPreviewPlayer();
	}

    /**
     * Drives loading for pager tabs. Each time the tab becomes visible the activity-wide key and
     * header stacks are cleared, so navigation starts again from this tab's root. The activity
     * handler is then sent message 3, carrying tabValue when it is non-null. Calls made before
     * attachment return at once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if(null == getActivity())
        	return;
        if(isVisibleToUser && getActivity()!=null) {
            LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.clear();
            LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.clear();
            Message msg = mLinkedServicesActivity.mHandler.obtainMessage();
            msg.what = 3;
            if (tabValue !=null)
                msg.obj = tabValue;
            mLinkedServicesActivity.mHandler.sendMessage(msg);
        }

		// First visit. The active tab loads serverKey_first without a dialog, and any other tab
		// loads serverKey_other and shows the activity's dialog. The loader is started 100 ms
		// later on the calling thread's looper. startLoaderManager rechecks attachment, because
		// the fragment may be gone by then.
		if(isVisibleToUser && _areLoaded == false) { // exec for the first time

            Bundle list_Bundle = new Bundle();
            // loading dialog is shown here only for tabs other than the active one
            if(tabValue!=null && tabValue.equalsIgnoreCase(mActiveTab)){
                serverKey=serverKey_first;
            }else{
                serverKey=serverKey_other;
                showLoadingDialog();
            }
			list_Bundle.putString("com.tallatix.android.app.serverKey", serverKey);
            // run after 100ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ALog.i(TAG,"setUserVisibleHint:: startLoaderManager for tab::"+tabValue+ " with serverKey::"+serverKey);
                    startLoaderManager(list_Bundle);
                }
            }, 100L);
			// Duplicate guard for the root key. An early return here also skips the asynchronous
			// REST request below and leaves _areLoaded false.
			for(String key:LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy){
				if(key.equals(serverKey))
					return;
			}
			LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.add(serverKey);
			String headerText = ((LinkedServicesActivity) getActivity()).getTitleBarText();
			LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.add(headerText);
			// Requests the same page over REST alongside the loader, using the key just pushed
			// onto the stack.
			RestProcessor.Instance.getWidgetsPageAsync(serverKey);
            _areLoaded = true;
        }
        else if(isVisibleToUser ) { // data was already loaded, so reload or restart the loader
            if(tabValue.equalsIgnoreCase(mActiveTab))
                serverKey = serverKey_first;
            else
                serverKey=serverKey_other;
			if(mWidgetsPageListModel != null && mWidgetsPageListModel.getWidgetsPageList().size() == 0) {

				showLoadingDialog();
				ALog.i(TAG, "Some problem with data ..so issue request again with serverKey::"+mWidgetsPageListModel.getServerKey());
				RestProcessor.Instance.getWidgetsPageAsync(mWidgetsPageListModel.getServerKey());
			}else{
				LoaderManager mLoaderManager = getLoaderManager();
				if(null != mLoaderManager) {
					ALog.i(TAG, "setUserVisibleHint :: Restart loader manager for tab::" + tabValue + " with serverKey::" + serverKey);
					Bundle list_Bundle = new Bundle();
					list_Bundle.putString("com.tallatix.android.app.serverKey", serverKey);
					mLoaderManager.restartLoader(4, list_Bundle, LinkedServicesFragment.this);
				}
			}
			LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.add(serverKey);
			String headerText = ((LinkedServicesActivity) getActivity()).getTitleBarText();
			LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.add(headerText);
		}
    }

	/**
	 * Called from onStop; does nothing when no preview player exists.
	 */
	public void cleanUpPreviewPlayer() {
        if(null != mPreviewPlayer)
        	mPreviewPlayer.destroy();
	}

	/**
	 * Builds a server key from the last path segment of the base URL plus the query. Example: a
	 * base URL ending in "/x/CategoriesPage" gives lastWord "CategoriesPage". String.split drops
	 * trailing empty strings, so a trailing slash yields the segment before it. A null base URL
	 * passes null through to ApiEndPointUtil.
	 */
	private String getServerKey(String label_Query, String mPageBaseUrl) {
		String query = label_Query;
		String lastWord = null;
		if(null != mPageBaseUrl) {
			String[] text = mPageBaseUrl.split("/");
			lastWord = text[text.length - 1];
		}
		else
			ALog.d(TAG,"mPageBaseUrl is null hence nothing is displayed");
		String finalSserverKey = ApiEndPointUtil.getCategoriesPageUrlText(lastWord, query);
		ALog.d(TAG,"Server Key for the tab is::"+finalSserverKey);

		return finalSserverKey;
	}

	/**
	 * initLoader reuses a loader that already exists with id 4 and delivers its cached page.
	 * Skipped when the bundle is null or the fragment has no activity, for example when the
	 * delayed post fires after detach.
	 */
	private void startLoaderManager(Bundle list_Bundle) {
		if(null != list_Bundle && getActivity() != null){
			LoaderManager mLoaderManager = getLoaderManager();
			if(null != mLoaderManager) {
				mLoaderManager.initLoader(4, list_Bundle, this);
			}
		}
	}


	/**
	 * The loader reads the server key from args. The id argument is ignored because this fragment
	 * only ever uses id 4.
	 */
	@Override
	public Loader<WidgetsPageListModel> onCreateLoader(int arg0, Bundle args) {
		return new WidgetsPageListModelLoader(getActivity(), args);
	}

	/**
	 * Ignores null results and pages whose layout matches the one already shown, so an unchanged
	 * refresh does not reset the list's scroll position. Otherwise it stores the model and
	 * rebuilds the MergeAdapter. Each non-empty WidgetListModel becomes one section, each
	 * non-empty TabList inside a WidgetGroupsModel becomes another, and a padding row is added
	 * last. A page list with no entries stores the model but changes nothing on screen.
	 */
	@Override
	public void onLoadFinished(Loader<WidgetsPageListModel> loader, WidgetsPageListModel widgetsPageListModel) {
		ALog.i(TAG,"onLoadFinished::"+widgetsPageListModel);
		if(widgetsPageListModel != null && !isSameWidgetsPage(widgetsPageListModel, mWidgetsPageListModel)) {
			mWidgetsPageListModel = widgetsPageListModel;
			List<WidgetsPageBase> mWidgetsPageList = mWidgetsPageListModel.getWidgetsPageList();
			if(mWidgetsPageList.size() > 0){
				mMergeAdapter = null;
				mMergeAdapter = new MergeAdapter();
				for(int i=0;i< mWidgetsPageList.size();i++) {
					ALog.i(TAG,"OnLoadFinished for tab::"+tabValue+" and widget type ::"+mWidgetsPageList.get(i));
					if (mWidgetsPageList.get(i) instanceof WidgetListModel) {
						WidgetListModel widgetListModel = (WidgetListModel) mWidgetsPageList.get(i);
						if (null != widgetListModel && widgetListModel.getWidgetList().size() != 0) {
							LinkedServicesAdapter listAdapter = new LinkedServicesAdapter(getActivity(), widgetListModel.getWidgetList());
							listAdapter.setWidgetList(widgetListModel.getWidgetList());
							listAdapter.populateWidgetListCount();
							mMergeAdapter.addAdapter(listAdapter);
						}
					} else if (mWidgetsPageList.get(i) instanceof WidgetGroupsModel) {
						WidgetGroupsModel widgetGroupsModel = (WidgetGroupsModel) mWidgetsPageList.get(i);
						List<WidgetGroupsBase> widgetGroupsList = widgetGroupsModel.getWidgetGroupsList();
						ALog.i(TAG,"OnLoadFinished for tab::"+tabValue+" and widgetGroupsList size ::"+widgetGroupsList.size());
						// Sets the title for grouped pages. Below the root, the header stored for
						// the top key is shown. At the root, message 3 asks the activity to show
						// the tab title.
						int activityHierarchySize = LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.size();

						if(activityHierarchySize >1) {
							LinkedServicesActivity activity = ((LinkedServicesActivity) getActivity());
							String headerText = LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.get(activityHierarchySize - 1);
							activity.setTitleBarText(headerText);
						}else if(activityHierarchySize==1){
							 Message msg = mLinkedServicesActivity.mHandler.obtainMessage();
							 msg.what = 3;
							 if(tabValue!=null)
							 msg.obj = tabValue;
                             mLinkedServicesActivity.mHandler.sendMessage(msg);
						}

						for(int j=0;j<widgetGroupsList.size();j++) {
							WidgetGroupsBase mWidgetGroupsBase=widgetGroupsList.get(j);
							//Tab List  Case
							if(null != mWidgetGroupsBase && mWidgetGroupsBase.getType().equals(TabList.class.getSimpleName())) {
								TabList mTabWidgetList = (TabList) mWidgetGroupsBase;
								List<WidgetBase> mWidgetList = mTabWidgetList.getTabWidgetsList();
								if(null == mWidgetList)
									continue;
								if(mWidgetList.size()!=0){
									ALog.i(TAG,"OnLoadFinished for tab::"+tabValue+" with serverKey::"+serverKey+" widgets size="+mWidgetList.size());
									LinkedServicesAdapter listAdapter = new LinkedServicesAdapter(getActivity(), mWidgetList);
									listAdapter.setWidgetList(mWidgetList);
									listAdapter.populateWidgetListCount();
									mMergeAdapter.addAdapter(listAdapter);
								}else {
									// A TabList with an empty widget list is taken as bad data.
									// The page is fetched again by the stored model's key while
									// the remaining sections are still rendered.
									showLoadingDialog();
									ALog.i(TAG, "OnLoadFinished:: Some problem with data ..so issue request again with serverKey::" + mWidgetsPageListModel.getServerKey());
									RestProcessor.Instance.getWidgetsPageAsync(mWidgetsPageListModel.getServerKey());
								}
							}
						}
					}
				}

                // Added after every content section so the last real row can scroll clear of the
                // mini player.
                EmptyPaddingAdapter emptyPaddingAdapter = new EmptyPaddingAdapter(getActivity());
                // custom just to push bottom after content load and empty PLayer
                // padding views gets filled
                mMergeAdapter.addAdapter(emptyPaddingAdapter);
                if(null != mListView) {
                    // The adapter is attached first. The notify, redraw and activity dialog
                    // dismissal then run on the UI thread, and only while the fragment is still
                    // attached.
                    mListView.setAdapter(mMergeAdapter);
                    mListView.setVisibility(View.VISIBLE);
                }


                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMergeAdapter.notifyDataSetChanged();
                            if (null != mListView) {
                                mListView.invalidate();
                                mListView.refreshDrawableState();
                                dismissLoadingDialog();
                            }
                        }
                    });
            }

		}
	}
	/**
	 * Renders a given model directly and builds the same sections as onLoadFinished. It skips the
	 * same-page check, the title updates and the refetch for empty tabs. It does not replace
	 * mWidgetsPageListModel, because the parameter shadows the field. Null models or an empty page
	 * list leave the screen unchanged.
	 */
	public void updateFragment(WidgetsPageListModel mWidgetsPageListModel) {
		if(mWidgetsPageListModel != null) {
			List<WidgetsPageBase> mWidgetsPageList = mWidgetsPageListModel.getWidgetsPageList();
			if(mWidgetsPageList.size() > 0){
				mMergeAdapter = null;
				mMergeAdapter = new MergeAdapter();
				for(int i=0;i< mWidgetsPageList.size();i++) {
					ALog.i(TAG,"OnLoadFinished for tab::"+tabValue+" and widget type ::"+mWidgetsPageList.get(i));
					if (mWidgetsPageList.get(i) instanceof WidgetListModel) {
						WidgetListModel widgetListModel = (WidgetListModel) mWidgetsPageList.get(i);
						if (null != widgetListModel && widgetListModel.getWidgetList().size() != 0) {
							LinkedServicesAdapter listAdapter = new LinkedServicesAdapter(getActivity(), widgetListModel.getWidgetList());
							listAdapter.setWidgetList(widgetListModel.getWidgetList());
							listAdapter.populateWidgetListCount();
							mMergeAdapter.addAdapter(listAdapter);
						}
					} else if (mWidgetsPageList.get(i) instanceof WidgetGroupsModel) {
						WidgetGroupsModel widgetGroupsModel = (WidgetGroupsModel) mWidgetsPageList.get(i);
						List<WidgetGroupsBase> widgetGroupsList = widgetGroupsModel.getWidgetGroupsList();
						ALog.i(TAG,"OnLoadFinished for tab::"+tabValue+" and widgetGroupsList size ::"+widgetGroupsList.size());

						for(int j=0;j<widgetGroupsList.size();j++) {
							WidgetGroupsBase mWidgetGroupsBase=widgetGroupsList.get(j);
							//Tab List  Case
							if(null != mWidgetGroupsBase && mWidgetGroupsBase.getType().equals(TabList.class.getSimpleName())) {
								TabList mTabWidgetList = (TabList) mWidgetGroupsBase;
								List<WidgetBase> mWidgetList = mTabWidgetList.getTabWidgetsList();
								if(null == mWidgetList)
									continue;
								if(mWidgetList.size()!=0){
									ALog.i(TAG,"OnLoadFinished for tab::"+tabValue+" with serverKey::"+serverKey+" widgets size="+mWidgetList.size());
									LinkedServicesAdapter listAdapter = new LinkedServicesAdapter(getActivity(), mWidgetList);
									listAdapter.setWidgetList(mWidgetList);
									listAdapter.populateWidgetListCount();
									mMergeAdapter.addAdapter(listAdapter);
								}
							}
						}
					}
				}

				EmptyPaddingAdapter emptyPaddingAdapter =  new EmptyPaddingAdapter(getActivity());
				// custom just to push bottom after content load and empty PLayer padding views gets filled
				mMergeAdapter.addAdapter(emptyPaddingAdapter);
				if(null != mListView) {
					mListView.setAdapter(mMergeAdapter);
					mListView.setVisibility(View.VISIBLE);
				}
				if(getActivity() != null && isAdded())
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMergeAdapter.notifyDataSetChanged();
							if(null != mListView){
								mListView.invalidate();
								mListView.refreshDrawableState();
								dismissLoadingDialog();
							}
						}
					});
			}
		}
	}

	/**
	 * The host activity owns the page-load dialog and closes it when it receives DISMISS_DIALOG.
	 * Does nothing when the fragment is detached.
	 */
	private void dismissLoadingDialog() {
		if(getActivity() != null && isAdded())
            mLinkedServicesActivity.mHandler.sendEmptyMessage(LinkedServicesActivity.DISMISS_DIALOG);
	}

	/**
	 * Sends SHOW_DIALOG to the host activity's handler. Does nothing when the fragment is
	 * detached.
	 */
	private void showLoadingDialog(){
		if(getActivity() != null && isAdded())
            mLinkedServicesActivity.mHandler.sendEmptyMessage(LinkedServicesActivity.SHOW_DIALOG);
	}
	/**
	 * Clearing the model makes the next loaded page count as different, so it is always rendered.
	 */
	@Override
	public void onLoaderReset(Loader<WidgetsPageListModel> loader) {
		ALog.i(TAG,"onLoaderReset");
		mWidgetsPageListModel = null;
	}


	/**
	 * Compare new WidgetsPageListModel with old WidgetsPageListModel for user
	 * interface change. If no change in the new WidgetsPageListModel received
	 * from service call then leave without change, else update the view.
	 *
	 * @param newWidgetPageListModel
	 * @param oldWidgetPageListModel
	 * @return true if both pages have the same layout
	 */
	private boolean isSameWidgetsPage(WidgetsPageListModel newWidgetPageListModel,
									  WidgetsPageListModel oldWidgetPageListModel) {
		// Both missing gives true, and only one missing gives false. When both exist, page lists
		// of different lengths differ. Otherwise entries are compared pairwise by index:
		// WidgetListModel pairs through isSameLayout, WidgetGroupsModel pairs through
		// isSameGroups, and any type mismatch counts as different. Example: old [list, groups]
		// against new [list, list] fails at the second pair.
		boolean isSameWidgetsPage = true;
		boolean isSameLayout = true;

		// If old data was null and new data is not null, update with the new data
		if (null == oldWidgetPageListModel || null == oldWidgetPageListModel.getWidgetsPageList()) {
			isSameWidgetsPage = (null == newWidgetPageListModel || null == newWidgetPageListModel.getWidgetsPageList());
		} else {
			if (null == newWidgetPageListModel || null == newWidgetPageListModel.getWidgetsPageList()) {
				isSameWidgetsPage = false;
			} else {
				// Detail compare if really is the same layout or really has some difference
				List<WidgetsPageBase> oldWidgetsPageList = oldWidgetPageListModel.getWidgetsPageList();
				List<WidgetsPageBase> newWidgetsPageList = newWidgetPageListModel.getWidgetsPageList();
				if (oldWidgetsPageList.size() != newWidgetsPageList.size()) {
					isSameWidgetsPage = false;
				} else {
					// widgets page list are valid, so detail compare required
					int i = 0;
					for (WidgetsPageBase oldWidgetsPageBase : oldWidgetsPageList) {
						WidgetsPageBase newWidgetPageBase = newWidgetsPageList.get(i);
						if(oldWidgetsPageBase instanceof WidgetListModel && newWidgetPageBase instanceof WidgetListModel){
							isSameLayout = isSameLayout((WidgetListModel) newWidgetPageBase, (WidgetListModel)oldWidgetsPageBase);
							if (isSameLayout) {
								i++;
								continue;
							} else {
								isSameWidgetsPage = false;
								break;
							}
						}else if(oldWidgetsPageBase instanceof WidgetGroupsModel && newWidgetPageBase instanceof WidgetGroupsModel){
							isSameLayout = isSameGroups((WidgetGroupsModel)newWidgetPageBase,(WidgetGroupsModel) oldWidgetsPageBase);
							if(isSameLayout){
								i++;
								continue;
							}else{
								isSameWidgetsPage = false;
								break;
							}
						}else{
							// page entry types differ
							isSameWidgetsPage = false;
							break;
						}
					}
				}
			}
		}
		ALog.v(TAG, "Layout is same::" + isSameWidgetsPage);
		return isSameWidgetsPage;
	}

	/**
	 * Null handling matches isSameWidgetsPage. Groups are compared pairwise and must have exactly
	 * the same class. Only TabList groups are examined further: tab names are compared
	 * case-insensitively in order, then their widget lists go through compareWidgetsList. Any
	 * other group type with a matching class counts as equal.
	 */
	private boolean isSameGroups(WidgetGroupsModel newWidgetGroupsBase, WidgetGroupsModel oldWidgetGroupsBase) {
		boolean isSameGroups = true;
		if (null == oldWidgetGroupsBase || null == oldWidgetGroupsBase.getWidgetGroupsList()) {
			isSameGroups = (null == newWidgetGroupsBase || null == newWidgetGroupsBase.getWidgetGroupsList());
		} else {
			if (null == newWidgetGroupsBase || null == newWidgetGroupsBase.getWidgetGroupsList()) {
				isSameGroups = false;
			} else {
				// Detail compare if really is the same layout or really has some difference
				List<WidgetGroupsBase> oldWidgetsPageList = oldWidgetGroupsBase.getWidgetGroupsList();
				List<WidgetGroupsBase> newWidgetsPageList = newWidgetGroupsBase.getWidgetGroupsList();
				if (oldWidgetsPageList.size() != newWidgetsPageList.size()) {
					isSameGroups = false;
				} else {
					// widgets page list are valid, so detail compare required
					int i = 0;
					for (WidgetGroupsBase oldWidgetsGroupsBase : oldWidgetsPageList) {
						WidgetGroupsBase newWidgetGroupsBase1 = newWidgetsPageList.get(i);
						if(newWidgetGroupsBase1 == null) {
							ALog.e(TAG, "newWidgetGroupsBase is NULL::");
							return false;
						}
						if (!oldWidgetsGroupsBase.getClass().equals(newWidgetGroupsBase1.getClass())) {
							// Group type are not identical
							return false;
						}
						//We are checking only for TabList .
						if (oldWidgetsGroupsBase instanceof TabList) {
							TabList oldTabList = (TabList) oldWidgetsGroupsBase;
							TabList newTabList = (TabList) newWidgetGroupsBase1;
							int k = 0;
							// Tabs are checked by index against the new list. When the new list
							// has fewer tabs, the out-of-range lookup is only logged, so a lower
							// tab count alone does not mark the groups as different. Extra tabs in
							// the new list are never visited.
							for (Object obj : oldTabList.getTabList()) {
								try {
									TabListItem widgetBannerListItem = (TabListItem) obj;
									TabListItem mBannerListItem = newTabList.getTabList().get(k);
									if (widgetBannerListItem.getName().equalsIgnoreCase(mBannerListItem.getName())) {
										k++;
									} else {
										// TabListItem's are not matching.
										isSameGroups = false;
										break;
									}
								} catch (IndexOutOfBoundsException e) {
									ALog.w(TAG, "IndexOutOfBoundsException::" + e);
								}
							}
							// Short-circuits, so the widget lists are compared only while the tab
							// names still match.
							isSameGroups = isSameGroups && compareWidgetsList(newTabList.getTabWidgetsList(), oldTabList.getTabWidgetsList());
							if (!isSameGroups) {
								// data is not identical, we need to update.
								break;
							}
						}
						i++;
					}
				}
			}
		}

		return isSameGroups;
	}


	/**
	 * Null model or null list on both sides counts as the same, and on one side only as different.
	 * Two real lists are decided entirely by compareWidgetsList.
	 */
	private boolean isSameLayout(WidgetListModel newWidgetListModel, WidgetListModel oldWidgetListModel) {
		boolean isSameLayout = false;

		if (null == oldWidgetListModel || null == oldWidgetListModel.getWidgetList()) {
			isSameLayout = (null == newWidgetListModel || null == newWidgetListModel.getWidgetList());
		} else {
			if (null == newWidgetListModel || null == newWidgetListModel.getWidgetList()) {
				isSameLayout = false;
			} else {
				// Detail compare if really is the same layout or really has
				// some difference
				List<WidgetBase> oldWidgetsPageList = oldWidgetListModel.getWidgetList();
				List<WidgetBase> newWidgetsPageList = newWidgetListModel.getWidgetList();
				return compareWidgetsList(newWidgetsPageList, oldWidgetsPageList);
			}
		}
		return isSameLayout;
	}

	/**
	 * Lists of different sizes differ, and so does any index whose widgets are of different
	 * classes. Same-class widgets are then compared by one key field per kind: subtitle for
	 * featured and 2x1 banners, station id for horizontal lists and station lists, query for
	 * category lists. Widget kinds without a branch, such as headers or messages, are equal when
	 * their classes match.
	 */
	boolean compareWidgetsList(List<WidgetBase> newWidgetsPageList, List<WidgetBase> oldWidgetsPageList){
        if (oldWidgetsPageList.size() != newWidgetsPageList.size()) {
			return false;
        } else {
            boolean isSame = true;
            // widgets page list are valid, so detail compare required
            int i = 0;
            for (WidgetBase oldWidgetBase : oldWidgetsPageList) {
                WidgetBase newWidgetBase = newWidgetsPageList.get(i);
                if(!oldWidgetBase.getClass().equals(newWidgetBase.getClass())){
                    return false;
                } else {
                    if (oldWidgetBase instanceof FeatureBannerList) {
                        FeatureBannerList featureAdvertisementList = (FeatureBannerList) oldWidgetBase;
                        FeatureBannerList mNewfeatureAdvertisementList = (FeatureBannerList) newWidgetBase;
                        int j = 0;
                        // A featured banner list that has fewer items in the new page counts as
                        // changed, because the out-of-range lookup is caught and marks isSame
                        // false.
                        for (Object obj : featureAdvertisementList.getBannerList()) {
                            try {
                                BannerListItem widgetBannerListItem = (BannerListItem) obj;
                                BannerListItem mBannerListItem = (BannerListItem) mNewfeatureAdvertisementList.getBannerList().get(j);
                                if (widgetBannerListItem.getSubTitle().equalsIgnoreCase(mBannerListItem.getSubTitle())) {
                                    j++;
                                } else {
                                    // BannerListItem's are not matching.
                                    isSame = false;
                                    break;
                                }
                            } catch (IndexOutOfBoundsException e) {
                                ALog.w(TAG, "IndexOutOfBoundsException::" + e);
                                isSame = false;
                                break;
                            }
                        }
                    } else if(oldWidgetBase instanceof HorizontalBannerList){
						HorizontalBannerList hBannerList = (HorizontalBannerList) oldWidgetBase;
						HorizontalBannerList nBannerList = (HorizontalBannerList) newWidgetBase;
						int j = 0;
						// Unlike featured banners, a shorter new horizontal list only logs the
						// out-of-range lookup and is not marked as changed. A mismatch only leaves
						// this inner loop; the outer loop still runs with isSame already false.
						for (Object obj : hBannerList.getBannersList()) {
							try {
								HorizontalListItem hListItem = (HorizontalListItem) obj;
								HorizontalListItem nListItem = nBannerList.getBannersList().get(j);
								if (hListItem.getStationId().equalsIgnoreCase(nListItem.getStationId())) {
									j++;
								} else {
									// HorizontalListItem's are not matching.
									isSame = false;
									break;
								}
							} catch (IndexOutOfBoundsException e) {
								ALog.w(TAG, "IndexOutOfBoundsException::" + e);
							}
						}
					} else if(oldWidgetBase instanceof CategoryList){
						CategoryList catListItem = (CategoryList) oldWidgetBase;
						CategoryList newCatListItem = (CategoryList) newWidgetBase;

						// Once categories have been appended, size is no longer checked and items
						// are compared by query only up to the old list's length. Example: 6 old
						// and 9 new with the flag set compares the first 6 and calls them the same
						// when their queries match.
						if(catListItem.getSubCategoriesList().size() != newCatListItem.getSubCategoriesList().size() && !isNewCategoryAdded)
							return false;

						int j = 0;
						for (Object obj : catListItem.getSubCategoriesList()) {
							try {
								CategoryListItem cLItem = (CategoryListItem) obj;
								CategoryListItem nLItem = newCatListItem.getSubCategoriesList().get(j);
								if (cLItem.getQuery().equalsIgnoreCase(nLItem.getQuery())) {
									j++;
								} else {
									// CategoryListItem's are not matching.
									isSame = false;
									break;
								}
							} catch (IndexOutOfBoundsException e) {
								ALog.w(TAG, "IndexOutOfBoundsException::" + e);
							}
						}

					} else if(oldWidgetBase instanceof StationList){
						StationList sLItem = (StationList) oldWidgetBase;
						StationList nSLItem = (StationList) newWidgetBase;

						// Same rule as for categories, using isNewListAdded and station ids. A
						// longer new station list matches when its leading ids agree.
						if(sLItem.getStationList().size() != nSLItem.getStationList().size() && !isNewListAdded)
								return false;

						int j = 0;
						for (Object obj : sLItem.getStationList()) {
							try {
								StationListItem cLItem = (StationListItem) obj;
								StationListItem nLItem = nSLItem.getStationList().get(j);
								if (cLItem.getStationId().equalsIgnoreCase(nLItem.getStationId())) {
									j++;
								} else {
									// StationListItem's are not matching.
									isSame = false;
									break;
								}
							} catch (IndexOutOfBoundsException e) {
								ALog.w(TAG, "IndexOutOfBoundsException::" + e);
							}
						}

					} else if(oldWidgetBase instanceof TwoByOneBannerList){
                        TwoByOneBannerList twoByone = (TwoByOneBannerList) oldWidgetBase;
                        TwoByOneBannerList nTwoByOneWidgetBase =(TwoByOneBannerList) newWidgetBase;
						int j = 0;
						// A subtitle mismatch marks the list as changed but does not stop the
						// loop. The remaining items are still checked, which does not change the
						// outcome.
						for(Object obj : twoByone.getBannerList()){
							try {
								BannerListItem bListItem = (BannerListItem) obj;
								BannerListItem mBannerListItem = (BannerListItem) nTwoByOneWidgetBase.getBannerList().get(j);
								if (!bListItem.getSubTitle().equalsIgnoreCase(mBannerListItem.getSubTitle())) {
									// BannerListItem's are not matching.
									isSame = false;
								}
								j++;
							} catch (IndexOutOfBoundsException e) {
								ALog.w(TAG, "IndexOutOfBoundsException::" + e);
							}
						}
					}
                }
                i++;
            }
            return isSame;
        }
	}

	/**
	 * Internal class BannerListAdapter , adapter for Featured/2x1 banner list
	 *
	 */
	private class BannerListAdapter extends ArrayAdapter {
		/**
		 * Shows BannerListItem rows for three banner types given by name. The layout and sizing
		 * are chosen only when a row is first inflated, and recycled rows are reused as they are.
		 */
		List<BannerListItem> mbannerList = null;
		private String mWidgetType = null;

		private LayoutInflater mInflater;

		public BannerListAdapter(Context context, List<BannerListItem> bannerList,String widgetType, int textViewResourceId) {
			super(context, textViewResourceId, bannerList);

			mWidgetType = widgetType;
			mbannerList = bannerList;
			mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public String getWidgetType(){
			return mWidgetType;
		}

		@Override
		public Object getItem(int position) {
			return mbannerList.get(position);
		}

		@Override
		public int getCount() {
			return mbannerList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BannerListItem listItem = mbannerList.get(position);
			if (convertView == null) {
				ViewHHolder viewHolder = new ViewHHolder();
				// A featured banner image is given the full screen width and the full screen
				// height.
				if(mWidgetType.equals(FeatureBannerList.class.getSimpleName())){
					convertView = mInflater.inflate(R.layout.featured_banner, parent, false);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.bannerImg);
					viewHolder.textView = (TextView) convertView.findViewById(R.id.fbannerHeaderText);
					viewHolder.textSubView = (TextView) convertView.findViewById(R.id.fbannerSubHeaderText);
					// Get the screen's width and height in pixels
					DisplayMetrics metrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

					int columns = 1;
					int screenWidth = metrics.widthPixels / columns;
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth, metrics.heightPixels);
					viewHolder.imageView.setLayoutParams(param);

					convertView.setTag(viewHolder);
				}
				// A 2x1 banner uses half the screen width as a square image. Example: 1080 px wide
				// gives 540 by 540, and both text views are also capped at 540 px.
				if(mWidgetType.equals(TwoByOneBannerList.class.getSimpleName())){
					convertView = mInflater.inflate(R.layout.two_by_one_banner, parent, false);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.bannerImg);
					viewHolder.textView = (TextView) convertView.findViewById(R.id.bannerHeaderText);
					viewHolder.textView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
					viewHolder.textSubView = (TextView) convertView.findViewById(R.id.bannerSubHeaderText);
					viewHolder.textSubView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
					// Get the screen's width and height in pixels
					DisplayMetrics metrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

					int columns = 2;
					int screenWidth = metrics.widthPixels / columns;
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
					viewHolder.imageView.setLayoutParams(param);

					convertView.setTag(viewHolder);
					viewHolder.imageView.setMinimumWidth(screenWidth);
					viewHolder.imageView.setMinimumHeight(screenWidth);
					viewHolder.imageView.setMaxHeight(screenWidth);
					viewHolder.textView.setWidth(screenWidth);
					viewHolder.textSubView.setWidth(screenWidth);
					convertView.setTag(viewHolder);
				}else if(mWidgetType.equals("NByOneBannerList"))
				{
					convertView = mInflater.inflate(R.layout.two_by_one_banner, parent, false);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.bannerImg);
					viewHolder.textView = (TextView) convertView.findViewById(R.id.bannerHeaderText);
					viewHolder.textSubView = (TextView) convertView.findViewById(R.id.bannerSubHeaderText);
					// Get the screen's width and height in pixels
					DisplayMetrics metrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// The width is split evenly across all banners, with a fixed 150dp height.
					// Example: 1080 px, 3 banners, density 3 gives 360 px by 450 px. getView is
					// called only when the list is non-empty, so the division never sees zero.
					int columns = mbannerList.size();
					int screenWidth = metrics.widthPixels / columns;
					// fixed height of 150dp
					int DIPWidth = (int)(150*getResources().getDisplayMetrics().density);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth, DIPWidth);
					viewHolder.imageView.setLayoutParams(param);
					viewHolder.imageView.setMinimumWidth(screenWidth);
					viewHolder.imageView.setMinimumHeight(DIPWidth);
					viewHolder.imageView.setMaxHeight(DIPWidth);
					viewHolder.textView.setWidth(screenWidth);
					viewHolder.textSubView.setWidth(screenWidth);
					convertView.setTag(viewHolder);
				}
			}

			// Using view holder to cache findViewById() lookups.
			ViewHHolder viewHolder = (ViewHHolder) convertView.getTag();
			// Picasso loads only non-empty URLs, with the tile drawable shown until the image
			// arrives.
			if(null != listItem.getBannerImageUrl() && !listItem.getBannerImageUrl().isEmpty()){
				Picasso.get().load(listItem.getBannerImageUrl()).placeholder(R.drawable.aha_tile_300).into(viewHolder.imageView);
			}
			if(mWidgetType.equals(TwoByOneBannerList.class.getSimpleName())) {
				viewHolder.textView.setText(listItem.getTitle());
				viewHolder.textSubView.setText(listItem.getSubTitle());
			} else if(mWidgetType.equals(FeatureBannerList.class.getSimpleName())) {
				viewHolder.textView.setText(listItem.getTitle());
				viewHolder.textSubView.setText(listItem.getSubTitle());
			}else if(mWidgetType.equals("NByOneBannerList")){
				viewHolder.textView.setText(listItem.getTitle());
				viewHolder.textSubView.setText(listItem.getSubTitle());
			}

			return convertView;
		}

	}


	/**
	 * Internal class GridListAdapter for the category grid.
	 *
	 */
	private class GridListAdapter extends ArrayAdapter<CategoryListItem> {
		/**
		 * Keeps its own list reference apart from ArrayAdapter's internal list. getCount and
		 * getView read this field, so setGridListAdapterData changes what is shown just by
		 * replacing the reference.
		 */
		List<CategoryListItem> mGridList = null;
		private LayoutInflater mInflater;
		Context mContext;

		public GridListAdapter(Context context, List<CategoryListItem> gridList, int textViewResourceId) {
			super(context, textViewResourceId, gridList);
			mContext = context;
			mGridList = gridList;
			mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mGridList.size();
		}

	/**
	 * Called from GetListAsyncTask.onPostExecute with the grown category list trimmed to a
	 * multiple of three. The notify makes the grid rebind.
	 */
	public void setGridListAdapterData(List<CategoryListItem> gridList){
		mGridList = gridList;
		notifyDataSetChanged();
	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHHolder viewHolder = new ViewHHolder();
				convertView = mInflater.inflate(R.layout.grid_list, parent, false);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridImg);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.gridHeaderText);
				convertView.setTag(viewHolder);
			}

			// Using view holder to cache findViewById() lookups.
			ViewHHolder viewHolder = (ViewHHolder) convertView.getTag();
			CategoryListItem listItem = mGridList.get(position);
			if(null != listItem.getImageUrl() && !listItem.getImageUrl().isEmpty()){
				// Images are decoded at the shared 100dp square size to limit memory for grid
				// tiles.
				Picasso.get().load(listItem.getImageUrl()).resize(hundredDP,hundredDP).placeholder(R.drawable.aha_tile_300).into(viewHolder.imageView);
			}
			viewHolder.textView.setText(listItem.getName());
			return convertView;
		}

	}

	/**
	 * Internal class GridStationListAdapter for the station grid.
	 *
	 */
	private class GridStationListAdapter extends ArrayAdapter<StationListItem> {
		/**
		 * Station grid counterpart of GridListAdapter. getCount and getView read mGridStationList,
		 * which setGridStationListAdapterData swaps for the extended list after a more-data fetch.
		 */
		List<StationListItem> mGridStationList = null;
		private LayoutInflater mInflater;

		public GridStationListAdapter(Context context, List<StationListItem> gridList, int textViewResourceId) {
			super(context, textViewResourceId, gridList);
			mGridStationList = gridList;
			mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mGridStationList.size();
		}

      	public void setGridStationListAdapterData(List<StationListItem> gridList){
			mGridStationList = gridList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHHolder viewHolder = new ViewHHolder();
				convertView = mInflater.inflate(R.layout.grid_list, parent, false);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridImg);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.gridHeaderText);
				convertView.setTag(viewHolder);
			}

			// Using view holder to cache findViewById() lookups.
			ViewHHolder viewHolder = (ViewHHolder) convertView.getTag();
			StationListItem listItem = mGridStationList.get(position);
			if(null != listItem.getStationLogoSmallUrl() && !listItem.getStationLogoSmallUrl().isEmpty()){
				Picasso.get().load(listItem.getStationLogoSmallUrl()).resize(hundredDP,hundredDP).placeholder(R.drawable.aha_tile_300).into(viewHolder.imageView);
			}
			viewHolder.textView.setText(listItem.getName());
			return convertView;
		}

	}
	/**
	 * Internal class HorizontalListAdapter for the horizontal station list.
	 *
	 */
	private class HorizontalListAdapter extends ArrayAdapter<HorizontalListItem> {
		/**
		 * Feeds the horizontal top-stations strip. Each tile shows a 100dp-resized station image
		 * and the station name in the bundled regular font.
		 */
		List<HorizontalListItem> mHorizontalList = null;
		private LayoutInflater mInflater;

		public HorizontalListAdapter(Context context, List<HorizontalListItem> hListItem, int textViewResourceId) {
			super(context, textViewResourceId, hListItem);
			mHorizontalList = hListItem;
			mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mHorizontalList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHHolder viewHolder = new ViewHHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list, parent, false);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.hbannerImg);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.hbannerHeaderText);
				viewHolder.textView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
				convertView.setTag(viewHolder);
			}

			// Using view holder to cache findViewById() lookups.
			ViewHHolder viewHolder = (ViewHHolder) convertView.getTag();
			HorizontalListItem hListItem = mHorizontalList.get(position);
			if(null != hListItem.getStationImgUrl() && !hListItem.getStationImgUrl().isEmpty()){
				Picasso.get().load(hListItem.getStationImgUrl()).resize(hundredDP, hundredDP).placeholder(R.drawable.aha_tile_300).into(viewHolder.imageView);
			}

			viewHolder.textView.setText(hListItem.getStationName());
			return convertView;
		}

	}

	/**
	 * Used only to build standalone views, which the 2x1 row adds one by one to a LinearLayout
	 * rather than to an AdapterView. The click listener recovers each banner's index through the
	 * view id set in getView.
	 */
	private class HorizontalListVariableImageAdapter extends ArrayAdapter<BannerListItem> {
		List<BannerListItem> mBannerList = null;
		private LayoutInflater mInflater;

		public HorizontalListVariableImageAdapter(Context context, List<BannerListItem> bannerList, int textViewResourceId) {
			super(context, textViewResourceId, bannerList);
			mBannerList = bannerList;
			mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				HorizontalViewHolder viewHolder = new HorizontalViewHolder();
				convertView = mInflater.inflate(R.layout.horizontalscrollimage, parent, false);
				viewHolder.imageView = (AspectRatioImageView) convertView.findViewById(R.id.img3);
				convertView.setTag(viewHolder);
			}

			// Using view holder to cache findViewById() lookups.
			HorizontalViewHolder viewHolder = (HorizontalViewHolder) convertView.getTag();
			if(null != mBannerList.get(position) && mBannerList.get(position).getBannerImageUrl() != null &&
					!mBannerList.get(position).getBannerImageUrl().isEmpty()) {
				Picasso.get().load(mBannerList.get(position).getBannerImageUrl()).placeholder(R.drawable.aha_tile_300).into(viewHolder.imageView);
			}

			// the position is used as the view id by the click listener
			convertView.setId(position);
			return convertView;
		}

	}
	/**
	 * One holder type shared by every LinkedServicesAdapter row kind. Each kind fills only the
	 * fields it uses, which is safe because ListView recycles a view only into rows of the same
	 * view type.
	 */
	static class ViewHolder {
		public View view;
		public HorizontalPager realViewSwitcher;
		public TextView textView;
		public NonScrollableGridView hGridView;
		public HorizontalListView hListView;
		public LinearLayout hVariableSizeImageLayout;
		public ImageView seeMoreImg;
		public TextView textView1;
		public ImageView imageView;
		public Layout layout;
	}
	static class HorizontalViewHolder {
		public AspectRatioImageView imageView;
	}
	static class ViewHHolder {
		public ImageView imageView;
		public TextView textView;
		public TextView textSubView;

	}
	/**
	 * Flattens one widget list into list rows. Each widget becomes up to three rows: an optional
	 * sub header, its body, and an optional more-link footer. A search widget becomes no row. Each
	 * row has a PositionRange giving its row kind and source widget index. Row kinds 0 to 10 are
	 * mapped to compact view-type indexes in first-seen order, because ListView needs view types
	 * from 0 to getViewTypeCount()-1.
	 */
	private class LinkedServicesAdapter extends BaseAdapter {
		/**
		 * Offset for the next station more-data request. It grows by TOTAL_COUNT after each
		 * request started from a footer.
		 */
		private int START_count=TOTAL_COUNT;
		private int Category_START_count=TOTAL_COUNT_CAT;
		Context mContext;
		private LayoutInflater mInflater;
		int mCategoryListCount = 0;
        int mStationListCount = 0;
		int mRowItemCount = 0;
		int mViewTypeCount=1;
		List mWidgetList;
		int scrollNoOfTimes = 0;
		private int FEATURED_BANNER_WIDGET_TYPE_ID = 0;
		private int TWO_BY_ONE_WIDGET_TYPE_ID = 1;
		private int HORIZONTAL_LIST_WIDGET_TYPE_ID = 2;
		private int CATEGORY_WIDGET_LIST_ITEM_TYPE_ID = 3;
        private int STATION_WIDGET_LIST_ITEM_TYPE_ID = 4;
		private int WIDGET_HEADER_LABEL_TYPE_ID = 5;
		private int WIDGET_SUB_HEADER_LABEL_TYPE_ID = 6;
		private int WIDGET_VIEW_MORE_LINK_ID = 7;
		private int WEB_VIEW_WIDGET_TYPE_ID = 8;
		private int WIDGET_TYPE_MESSAGE_ID = 9;
        private int EMPTY_PADDING_BELOW_LIST_ID = 10;
		private int WIDGET_TYPE_MAX = 11;
        /**
         * Index is a row kind, and the value is the view type handed to ListView, or -1 when that
         * kind is absent from this list.
         */
        private int mViewTypeMapping[] = new int[WIDGET_TYPE_MAX];
		private List<PositionRange> mWidgetPositionMapping;
        GridListAdapter mGridListAdapter;
		GridStationListAdapter mGridStationListAdapter;
		BannerListAdapter mTwoByOneBannerListadapter;
		private ImageView loadMore;
        private View mHighLightedView = null;
        
		/**
		 * No rows exist until populateWidgetListCount runs, so getCount returns 0 until then.
		 */
		public LinkedServicesAdapter(Context context, List widgetList) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mWidgetList = widgetList;
			
			if(null == mWidgetPositionMapping)
				mWidgetPositionMapping = new ArrayList<PositionRange>();
			mWidgetPositionMapping.clear();
		}

		@Override
		public int getViewTypeCount() {
			// ListView requires at least one view type, so a list with no rows still reports 1.
			if (mViewTypeCount <= 0)
				return 1;
			return mViewTypeCount;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
		@Override
		public int getItemViewType(int position) {
			return getViewTypeIndex(position);
		}

		@Override
		public int getCount() {
			return mRowItemCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebuilds the row map from mWidgetList, and must be called again whenever that list or
		 * its widgets change size. Example: [Header, StationList with sub header "x", 5 stations
		 * and a more-data URL] gives row 0 header (type 0), row 1 sub header (type 1), row 2
		 * station grid (type 2), row 3 more link (type 3). That is 4 rows and 4 view types.
		 */
		void populateWidgetListCount() {
			mRowItemCount = 0;
			Arrays.fill(mViewTypeMapping, -1);
			int widgetViewIndex = 0;

			mWidgetPositionMapping.clear();

			for (int i = 0; i < mWidgetList.size(); i++) {
				WidgetBase widgeBase = (WidgetBase) mWidgetList.get(i);
				String widgetType = widgeBase.getType();
				// The search widget adds no row. Its results URL is passed to the host activity
				// for its search action.
				if (widgetType.equals(SearchWidget.class.getSimpleName())) {
					ALog.i(TAG, "This is Search Widget");
					mSearchWidget = (SearchWidget) widgeBase;
					if((LinkedServicesActivity)getActivity() != null)
						((LinkedServicesActivity)getActivity()).setSearchURL(mSearchWidget.getSearchResultsPageURL());
				} else if (widgetType.equals(TwoByOneBannerList.class.getSimpleName())) {
					ALog.i(TAG, "This is TwoByOneBannerList Widget");
                    TwoByOneBannerList twoByOneWidgetBase = (TwoByOneBannerList) widgeBase;
                    String label = twoByOneWidgetBase.getDescription();
					String viewAll = twoByOneWidgetBase.getSeeAllURL();
					// A 2x1 list gets a sub header row only when it has a description or a see-all
					// URL. The banner row itself is always added.
					if((label != null && !label.isEmpty())||(viewAll != null && !viewAll.isEmpty()) ){
					mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_SUB_HEADER_LABEL_TYPE_ID, i));
					if (mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] == -1)
						mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
					}
					mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, TWO_BY_ONE_WIDGET_TYPE_ID, i));
					if (mViewTypeMapping[TWO_BY_ONE_WIDGET_TYPE_ID] == -1)
						mViewTypeMapping[TWO_BY_ONE_WIDGET_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;

				} else if(widgetType.equals(HeaderWidget.class.getSimpleName())){
					// Index-based add at mRowItemCount. Every row adds exactly one entry, so the
					// list size always equals mRowItemCount and this behaves as an append.
					mWidgetPositionMapping.add(mRowItemCount, new PositionRange(mRowItemCount, mRowItemCount, WIDGET_HEADER_LABEL_TYPE_ID, i));
					ALog.i(TAG, "This is HeaderWidget Widget");
					if (mViewTypeMapping[WIDGET_HEADER_LABEL_TYPE_ID] == -1)
						mViewTypeMapping[WIDGET_HEADER_LABEL_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
				} else if(widgetType.equals(FeatureBannerList.class.getSimpleName())){
					ALog.i(TAG, "This is FeatureBannerList Widget");
					mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, FEATURED_BANNER_WIDGET_TYPE_ID, i));
					if (mViewTypeMapping[FEATURED_BANNER_WIDGET_TYPE_ID] == -1)
						mViewTypeMapping[FEATURED_BANNER_WIDGET_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
				} else if(widgetType.equals(HorizontalBannerList.class.getSimpleName())){
					ALog.i(TAG, "This is HorizontalBannerList Widget");
					mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_SUB_HEADER_LABEL_TYPE_ID, i));
					if (mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] == -1)
						mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
					mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, HORIZONTAL_LIST_WIDGET_TYPE_ID, i));
					if (mViewTypeMapping[HORIZONTAL_LIST_WIDGET_TYPE_ID] == -1)
						mViewTypeMapping[HORIZONTAL_LIST_WIDGET_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
				} else if (widgetType.equals(CategoryList.class.getSimpleName())) {
					ALog.i(TAG, "This is CategoryList Widget");
					CategoryList catWidgetListBase = (CategoryList) widgeBase;
					// Holds the size of the most recently processed category list.
					mCategoryListCount = catWidgetListBase.getSubCategoriesList().size();
					// A sub header row needs resources, so it is added only while the fragment is
					// attached. Both branches add the same row, once for the filter-by text and
					// once for any other non-empty sub header.
					if(getActivity() != null && isAdded()) {
                        String subHeader = catWidgetListBase.getSubHeader();
                        if (getResources().getString(R.string.filter_by).equals(subHeader)) {
                            mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_SUB_HEADER_LABEL_TYPE_ID, i));
                            if (mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] == -1)
                                mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] = widgetViewIndex++;
                            mRowItemCount++;
                        } else if(!TextUtils.isEmpty(subHeader)) {
							mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_SUB_HEADER_LABEL_TYPE_ID, i));
							if (mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] == -1)
								mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] = widgetViewIndex++;
							mRowItemCount++;
						}
					}
					// The category grid row is added even when the category list is empty.
					mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, CATEGORY_WIDGET_LIST_ITEM_TYPE_ID, i));
                    if (mViewTypeMapping[CATEGORY_WIDGET_LIST_ITEM_TYPE_ID] == -1)
						mViewTypeMapping[CATEGORY_WIDGET_LIST_ITEM_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
					if(!TextUtils.isEmpty(catWidgetListBase.getMoreCategoryDataURL())){
						mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_VIEW_MORE_LINK_ID, i));
						if (mViewTypeMapping[WIDGET_VIEW_MORE_LINK_ID] == -1)
							mViewTypeMapping[WIDGET_VIEW_MORE_LINK_ID] = widgetViewIndex++;
						mRowItemCount++;
					}
                } else if (widgetType.equals(StationList.class.getSimpleName())) {
                    ALog.i(TAG, "This is StationList Widget");
                    StationList stationWidgetListBase = (StationList) widgeBase;
                    mStationListCount = stationWidgetListBase.getStationList().size();
					String subheader= stationWidgetListBase.getSubHeader();
					if(!TextUtil.isEmpty(subheader)) {
						mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_SUB_HEADER_LABEL_TYPE_ID, i));
						if (mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] == -1)
							mViewTypeMapping[WIDGET_SUB_HEADER_LABEL_TYPE_ID] = widgetViewIndex++;
						mRowItemCount++;
					}
                    // A station grid row only appears for a non-empty station list. The footer
                    // appears when either a more-station page URL or a more-data URL is present.
                    if(mStationListCount > 0) {
                        mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, STATION_WIDGET_LIST_ITEM_TYPE_ID, i));
                        if (mViewTypeMapping[STATION_WIDGET_LIST_ITEM_TYPE_ID] == -1)
                            mViewTypeMapping[STATION_WIDGET_LIST_ITEM_TYPE_ID] = widgetViewIndex++;
                        mRowItemCount++;
                    }
                    if (!TextUtils.isEmpty(stationWidgetListBase.getMoreStationPageUrl()) ||
                    		!TextUtils.isEmpty(stationWidgetListBase.getMoreStationDataUrl())) {
                        mWidgetPositionMapping.add(new PositionRange(mRowItemCount, mRowItemCount, WIDGET_VIEW_MORE_LINK_ID, i));
                        if (mViewTypeMapping[WIDGET_VIEW_MORE_LINK_ID] == -1)
                            mViewTypeMapping[WIDGET_VIEW_MORE_LINK_ID] = widgetViewIndex++;
                        mRowItemCount++;
                    }
                } else if (widgetType.equals(WebViewWidget.class.getSimpleName())) {
					mWidgetPositionMapping.add(mRowItemCount, new PositionRange(mRowItemCount, mRowItemCount, WEB_VIEW_WIDGET_TYPE_ID, i));
					if (mViewTypeMapping[WEB_VIEW_WIDGET_TYPE_ID] == -1)
						mViewTypeMapping[WEB_VIEW_WIDGET_TYPE_ID] = widgetViewIndex++;
					mRowItemCount++;
					
				}else if(widgetType.equals(MessageWidget.class.getSimpleName())){
					mWidgetPositionMapping.add(mRowItemCount, new PositionRange(mRowItemCount, mRowItemCount, WIDGET_TYPE_MESSAGE_ID, i));
					ALog.i(TAG, "This is MessageWidget Widget");
					if (mViewTypeMapping[WIDGET_TYPE_MESSAGE_ID] == -1)
						mViewTypeMapping[WIDGET_TYPE_MESSAGE_ID] = widgetViewIndex++;
					mRowItemCount++;
				}
			}
            // widgetViewIndex is the number of distinct view types used
			mViewTypeCount= widgetViewIndex;
		}

		public void setWidgetList(List widgetList) {
			mWidgetList = widgetList;
		}

		/**
		 * A row kind without a mapping falls back to view type 0.
		 */
		private int getViewTypeIndex(int position) {
			int rc = mViewTypeMapping[getWidgetType(position)];
			if (rc < 0)
				return 0;
			return rc;
		}

		/**
		 * Returns the first range whose endRow is at or past the position. Ranges are single rows
		 * in ascending order, so entry i serves row i. A position past the last row returns 0, the
		 * featured-banner kind.
		 */
		private int getWidgetType(int position) {
			for (int i = 0; i < mWidgetPositionMapping.size(); i++) {
				if (position == mWidgetPositionMapping.get(i).endRow|| position < mWidgetPositionMapping.get(i).endRow) {
					return mWidgetPositionMapping.get(i).widgetType;
				}
			}
			return 0;
		}

        /**
         * Same scan as getWidgetType, but returns the index of the widget in mWidgetList that
         * produced the row. Out of range gives 0.
         */
        private int getWidgetListIndex(int position) {
            for (int i = 0; i < mWidgetPositionMapping.size(); i++) {

                if (position == mWidgetPositionMapping.get(i).endRow || position < mWidgetPositionMapping.get(i).endRow) {
                    return mWidgetPositionMapping.get(i).widgetListIndex;
                }
            }
            return 0;
        }

		/**
		 * Every range built in populateWidgetListCount covers exactly one row, so startRow always
		 * equals endRow.
		 */
		private class PositionRange {
			PositionRange(int startRow, int endRow, int type, int index) {
				this.startRow = startRow;
				this.endRow = endRow;
				this.widgetType = type;
                this.widgetListIndex = index;
			}

			int startRow;
			int endRow;
			int widgetType;
			int widgetListIndex;
		}
        /**
         * Clears the pressed-looking selected state from the view most recently tapped in any row
         * of this adapter.
         */
        private void removeSelectionHighlight(){
            if (mHighLightedView != null) {
                mHighLightedView.setSelected(false);
                mHighLightedView = null;
            }
        }
        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getWidgetType(position);
			WidgetBase widgetBase = (WidgetBase) mWidgetList.get(getWidgetListIndex(position));
			String   widgetType = widgetBase.getType();
            TwoByOneBannerList h2by1BannerList;
			scrollNoOfTimes=0;
			// When convert view is null a new view is created for the row type,
			// otherwise the cached view holder is reused.
			View workingView = null;
			if (convertView == null) {
				workingView = null;
				mInflater = LayoutInflater.from(mContext);
			}

            if(type == FEATURED_BANNER_WIDGET_TYPE_ID)  {
                FeatureBannerList mLfeatureAdvertisementList = (FeatureBannerList) widgetBase;
                final List<BannerListItem> bannerList = mLfeatureAdvertisementList.getBannerList();
                final List<BannerListItem> featureBannerList = new ArrayList<BannerListItem>();
                featureBannerList.addAll(bannerList);
				// Wrap the list so the pager can loop: append the first item at the end
				// and insert the last original item at the front.
                if (featureBannerList.size() > 1) {
                    // Example: [A, B, C] becomes [A, B, C, A] after the append. Inserting the item
                    // at size minus 2, which is C, at the front gives [C, A, B, C, A].
                    featureBannerList.add(featureBannerList.get(0));
                    featureBannerList.add(0, featureBannerList.get(featureBannerList.size() - 2));
                }

                final  ViewHolder holder;

				// Pages are created only when the row is first inflated. A reused row keeps the
				// pages and click handlers it already holds.
				if (convertView == null) {
					holder = new ViewHolder();
					workingView = mInflater.inflate(R.layout.widget_featured_banner_container, parent, false);
					holder.realViewSwitcher = (HorizontalPager) workingView.findViewById(R.id.featuredBannerHList);

					for (int i = 0; i < featureBannerList.size(); i++) {
						if(null == mInflater ){
							mInflater = LayoutInflater.from(mContext);
						}
                        RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.featured_banner, parent, false);
                        holder.imageView = (ImageView) relativeLayout.findViewById(R.id.bannerImg);
						final BannerListItem bannerListItem = featureBannerList.get(i);
                        if(null != bannerListItem.getBannerImageUrl() && !bannerListItem.getBannerImageUrl().isEmpty()){
							Picasso.get().load(bannerListItem.getBannerImageUrl()).placeholder(R.drawable.aha_tile_300).into(holder.imageView);
                        }
                        final TextView textView = (TextView) relativeLayout.findViewById(R.id.fbannerHeaderText);
                        final TextView subTextView = (TextView) relativeLayout.findViewById(R.id.fbannerSubHeaderText);
                        textView.setText(bannerListItem.getTitle());
                        textView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                        subTextView.setText(bannerListItem.getSubTitle());
                        subTextView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setSelected(true);
                                mHighLightedView = v;
								// The item is chosen by the pager's current screen in the padded
								// list, so the copies at both ends resolve to the real first and
								// last banners. Category and station-list page links load a new
								// page; any other link is treated as a station.
								final String link = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(featureBannerList.get(holder.realViewSwitcher.getCurrentScreen()).getBannerDataUrl()));
								if (link.contains("CategoriesPage?")) {
									startActivity(link,null);
								} else if (link.contains("StationListPage")) {
									startActivity(link,null);
								} else {
									ApiEndPointUtil.getParameterValue(link, "stationId");
									ApiEndPointUtil.getParameterValue(link, "categoryPath");
									getStationDetails(link);
								}
                            }
                        });
                        holder.realViewSwitcher.addView(relativeLayout);
                    }
                    workingView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    workingView = convertView;
                }
                HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
                    @Override
                    public void onScreenSwitched(int screen) {
                        // Landing on a copy jumps silently to the matching real page. Example:
                        // with 5 padded pages, screen 0 goes to 3 and screen 4 goes to 1. The
                        // timer restarts so auto-advance waits a full period after each switch.
                        if (screen == 0)
                            holder.realViewSwitcher.setCurrentScreen(featureBannerList.size() - 2, false);
                        else if (screen == featureBannerList.size() - 1)
                            holder.realViewSwitcher.setCurrentScreen(1, false);
						if(null!=countDownTimer) {
							countDownTimer.cancel();
							countDownTimer.start();
						}
                        Log.d("HorizontalPager", "switched to screen: " + screen);
                    }
                };
                if(featureBannerList.size() >1)
                    holder.realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
                else
                    holder.realViewSwitcher.setCurrentScreen(0,false);
				// Only one banner timer exists for the whole fragment, so binding a featured row
				// replaces any earlier one.
				if(null!=countDownTimer)
					countDownTimer.cancel();
				scrollScreen=0;
                // Fires once after 7 seconds; the 1-second ticks do nothing. On finish it moves
                // one page forward with animation and restarts itself. At the last index it
                // returns to 0 without animation. A single banner is never advanced and the timer
                // is not restarted.
                countDownTimer = new CountDownTimer(7000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if(null!=holder && null!=holder.realViewSwitcher) {
                            if (featureBannerList.size() > 1) {
                                if (holder.realViewSwitcher.getCurrentScreen() == featureBannerList.size() - 1) {
                                    holder.realViewSwitcher.setCurrentScreen(0, false);
                                    start();
                                }
                                else {
                                    holder.realViewSwitcher.setCurrentScreen(holder.realViewSwitcher.getCurrentScreen() + 1, true);
                                    start();
                                }
                            }
                        }
                    }
                };
                countDownTimer.start();
			} else if (type == WIDGET_HEADER_LABEL_TYPE_ID) {

				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					workingView = mInflater.inflate(R.layout.widget_header_layout, parent, false);
					holder.textView = (TextView) workingView.findViewById(R.id.HeaderTitleText);
					workingView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					workingView = convertView;
				}

                // Header rows stay hidden. Their text only feeds the breadcrumb: "Music" then
                // "Rock" gives "Music\Rock", and text already contained in it is not added again.
                holder.textView.setText(((HeaderWidget) widgetBase).getHeaderText());
                holder.textView.setVisibility(View.GONE);
				String headerText = ((HeaderWidget) widgetBase).getHeaderText();
				if(mDiscoveryHeader == null || mDiscoveryHeader.isEmpty())
					mDiscoveryHeader = headerText;
				else if(!mDiscoveryHeader.contains(headerText))
					mDiscoveryHeader = mDiscoveryHeader.concat("\\").concat(headerText);
			} else if (type == WIDGET_SUB_HEADER_LABEL_TYPE_ID) {

                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    workingView = mInflater.inflate(R.layout.wiget_sub_header_layout, parent, false);
                    holder.textView = (TextView) workingView.findViewById(R.id.SubHeaderTitleText);
					holder.textView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    holder.textView1 = (TextView) workingView.findViewById(R.id.actionTitleText);
					holder.textView1.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                    holder.seeMoreImg = (ImageView) workingView.findViewById(R.id.seeMoreImg);
                    workingView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    workingView = convertView;
                }
				// The action label and arrow start hidden on every bind, because the view may be a
				// recycled sub header of another widget.
				holder.textView1.setVisibility(View.INVISIBLE);
				holder.seeMoreImg.setVisibility(View.INVISIBLE);
                if (widgetType.equals(TwoByOneBannerList.class.getSimpleName())) {
					h2by1BannerList = (TwoByOneBannerList) widgetBase;
					final String headerText = h2by1BannerList.getDescription();

					if(null != headerText && !headerText.isEmpty()){
						holder.textView.setVisibility(View.VISIBLE);
						holder.textView.setText(headerText);
					}
					if(h2by1BannerList.getSeeAllURL() != null && !h2by1BannerList.getSeeAllURL().isEmpty()) {
						holder.textView1.setVisibility(View.VISIBLE);
						holder.textView1.setText(R.string.see_all);
						holder.seeMoreImg.setVisibility(View.VISIBLE);
						holder.textView1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(h2by1BannerList.getSeeAllURL())) {
									String seeAllUrl = h2by1BannerList.getSeeAllURL();
									String link = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(seeAllUrl));
									// The section description is appended to the breadcrumb just
									// for this navigation, then the breadcrumb is emptied.
									mDiscoveryHeader = (mDiscoveryHeader == null ? "" : mDiscoveryHeader).concat("\\").concat(headerText);
									startActivity(link, null);
									mDiscoveryHeader = "";
								}
							}
						});
					}
				}
				else if (widgetType.equals(HorizontalBannerList.class.getSimpleName())) {
                	String title = "";
					final HorizontalBannerList hBannerList = (HorizontalBannerList) widgetBase;
					// Only a null description falls back to the top-stations string; an empty one
					// is shown as empty.
					if(hBannerList.getDescription() == null) {
						title = getString(R.string.aha_top_stations);
					}
					else
						title = hBannerList.getDescription();
					holder.textView.setText(title);
					if(hBannerList.getSeeAllURL() != null && !hBannerList.getSeeAllURL().isEmpty()) {
						holder.textView1.setVisibility(View.VISIBLE);
						holder.textView1.setText(R.string.see_all);
						holder.seeMoreImg.setVisibility(View.VISIBLE);
						// Both the arrow and the label open see-all. A page cached in the content
						// provider is used first; when none exists, startNeededActivity fetches
						// the page over the network because isNative is true.
						holder.seeMoreImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(hBannerList.getSeeAllURL())) {
									String seeAllUrl = hBannerList.getSeeAllURL();
									String link = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(seeAllUrl));
									WidgetsPageListModel mWidgetsPageListModel = getWidgetsPageListByServerKey(link);
									startNeededActivity(mWidgetsPageListModel, link, mDiscoveryHeader, null,true);
								}
							}
						});

						holder.textView1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(hBannerList.getSeeAllURL())) {
									String seeAllUrl = hBannerList.getSeeAllURL();
									String link = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(seeAllUrl));
									WidgetsPageListModel mWidgetsPageListModel = getWidgetsPageListByServerKey(link);
									startNeededActivity(mWidgetsPageListModel, link, mDiscoveryHeader, null,true);
									mDiscoveryHeader ="";

								}
							}
						});
					}
				}
				else if (widgetType.equals(StationList.class.getSimpleName())) {
                    StationList stationList = (StationList) widgetBase;
                    holder.textView.setText(stationList.getSubHeader());
                } else if(widgetType.equals(CategoryList.class.getSimpleName())) {
					CategoryList catList = (CategoryList) widgetBase;
					if(catList.getSubHeader() != null && catList.getSubHeader().equals(getResources().getString(R.string.filter_by))) {
						holder.textView.setText(R.string.filter_by);
					} else if(catList.getSubHeader() != null){
						holder.textView.setText(catList.getSubHeader());
					}
				}
			} else if (type == TWO_BY_ONE_WIDGET_TYPE_ID) {

				final TwoByOneBannerList twoByOneBannerList = (TwoByOneBannerList) widgetBase;
				final ViewHolder holder1;
				List<BannerListItem> bannerList = twoByOneBannerList.getBannerList();
				// Horizontal-scroll banners are rebuilt on every bind as plain views in a
				// LinearLayout. The old children are removed first so they do not pile up on
				// reuse. Other banner types go through a HorizontalListView.
				if(twoByOneBannerList.getBannerType().equals("HORIZONTAL_SCROLL_BANNER")) {
					if (convertView == null) {
						holder1 = new ViewHolder();
						workingView = mInflater.inflate(R.layout.horizontal_scroll_view, parent, false);
						holder1.hVariableSizeImageLayout = (LinearLayout) workingView.findViewById(R.id.linearLayoutImageContainer);
						workingView.setTag(holder1);
					}else {
						holder1 = (ViewHolder) convertView.getTag();
						workingView = convertView;
					}
					if(holder1.hVariableSizeImageLayout != null) {
						holder1.hVariableSizeImageLayout.removeAllViews();
						final HorizontalListVariableImageAdapter listAdapter = new HorizontalListVariableImageAdapter(getActivity(), bannerList, R.layout.horizontalscrollimage);
						for (int i = 0; i < listAdapter.getCount(); i++) {
							View viewToAdd = listAdapter.getView(i, null, holder1.hVariableSizeImageLayout);
							viewToAdd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    int     pos = v.getId();
                                    v.setSelected(true);
                                    mHighLightedView = v;
                                    String link = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(bannerList.get(pos).getBannerDataUrl()));
									if (link.contains("CategoriesPage?")) {
										startActivity(link,null);
									} else if (link.contains("StationListPage")) {
										startActivity(link,null);
									} else {
										ApiEndPointUtil.getParameterValue(link, "stationId");
										ApiEndPointUtil.getParameterValue(link, "categoryPath");
										getStationDetails(link);
									}

								}
							});
							holder1.hVariableSizeImageLayout.addView(viewToAdd);
						}
					}
				}else{
					if (convertView == null) {
						holder1 = new ViewHolder();
						workingView = mInflater.inflate(R.layout.widget_two_by_one_banner_container, parent, false);
						holder1.hListView = (HorizontalListView) workingView.findViewById(R.id.TwoByOneBannerHList);
						workingView.setTag(holder1);
					} else {
						holder1 = (ViewHolder) convertView.getTag();
						workingView = convertView;
					}
					mTwoByOneBannerListadapter = null;
					mTwoByOneBannerListadapter = new BannerListAdapter(getActivity(), bannerList, twoByOneBannerList.getBannerType(), R.layout.two_by_one_banner);
					if (holder1.hListView != null) {
						// A new adapter is attached only when none exists or the existing one
						// shows a different banner type. Otherwise the adapter already on the
						// reused row is kept.
						if(holder1.hListView.getAdapter() != null && !((BannerListAdapter)holder1.hListView.getAdapter()).getWidgetType().equals(twoByOneBannerList.getBannerType()))
							holder1.hListView.setAdapter(mTwoByOneBannerListadapter);
						if(holder1.hListView.getAdapter() == null)
							holder1.hListView.setAdapter(mTwoByOneBannerListadapter);
						holder1.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                                v.setSelected(true);
                                mHighLightedView = v;
                                String link = ApiEndPointUtil.stripSessionId(ApiEndPointUtil.stripLeadingUrlPath(bannerList.get(pos).getBannerDataUrl()));

								if (link.contains("CategoriesPage?")) {
									startActivity(link,null);
								} else if (link.contains("StationListPage")) {
									startActivity(link,null);
								} else {
									ApiEndPointUtil.getParameterValue(link, "stationId");
									ApiEndPointUtil.getParameterValue(link, "categoryPath");
									getStationDetails(link);
								}

							}

						});
					}
				}

			} else if (type == HORIZONTAL_LIST_WIDGET_TYPE_ID) {
				final ViewHolder holder1;
				if (convertView == null) {
					holder1 = new ViewHolder();
					workingView = mInflater.inflate(R.layout.widget_horizontal_list_container, parent, false);
					holder1.hListView = (HorizontalListView) workingView.findViewById(R.id.horizontalBannerHList);
					workingView.setTag(holder1);
				} else {
					holder1 = (ViewHolder) convertView.getTag();
					workingView = convertView;
				}

				final HorizontalBannerList horizontalBannerList = (HorizontalBannerList) widgetBase;
				final List<HorizontalListItem> horizontalBannerListList = horizontalBannerList.getHorizontalStationsList();
				if (holder1.hListView != null) {
					final HorizontalListAdapter listAdapter = new HorizontalListAdapter(getActivity(), horizontalBannerListList, R.layout.horizontal_list);
					holder1.hListView.setAdapter(listAdapter);
					holder1.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                            v.setSelected(true);
                            mHighLightedView = v;
                            // Horizontal list clicks pass the station data URL as it is, without
                            // the path and session stripping used by banner links.
                            String link = horizontalBannerListList.get(pos).getStationDataUrl();
							ApiEndPointUtil.getParameterValue(link, "categoryPath");
							ApiEndPointUtil.getParameterValue(link, "stationId");
							getStationDetails(link);
						}

					});
				}
			} else if(type == CATEGORY_WIDGET_LIST_ITEM_TYPE_ID || type == STATION_WIDGET_LIST_ITEM_TYPE_ID) {
				final ViewHolder holder1;
				if (convertView == null) {
					holder1 = new ViewHolder();
					workingView = mInflater.inflate(R.layout.widget_category_grid_layout, parent, false);
					holder1.hGridView = (NonScrollableGridView) workingView.findViewById(R.id.gridCategoryList);
					workingView.setTag(holder1);
				} else {
					holder1 = (ViewHolder) convertView.getTag();
					workingView = convertView;
				}
				if(type == CATEGORY_WIDGET_LIST_ITEM_TYPE_ID) {
					final CategoryList gridList = (CategoryList) widgetBase;
					final List<CategoryListItem> gridCategoryList = gridList.getSubCategoriesList();
					List<CategoryListItem> showGridCatergoryList = new ArrayList<CategoryListItem>();
					//Check for More button url
					if(!TextUtils.isEmpty(gridList.getMoreCategoryDataURL())){
						// With a more-data URL present the grid shows only the largest multiple of
						// three, for example 9 of 10 categories. Clicks index the full list, which
						// gives the same item because the shown list is a prefix of it.
						for(int i=0;i<(gridCategoryList.size() / 3) * 3;i++)
							showGridCatergoryList.add(gridCategoryList.get(i));
					}else
						showGridCatergoryList = gridCategoryList;
					 mGridListAdapter = new GridListAdapter(getActivity(), showGridCatergoryList, R.layout.grid_list);
					// A bound grid lets the next footer bind start a more-data fetch.
					mLoadingMore = false;
					if (holder1.hGridView != null) {
						holder1.hGridView.setAdapter(mGridListAdapter);
						holder1.hGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                                v.setSelected(true);
                                mHighLightedView = v;
                                final CategoryListItem categoryItem = gridCategoryList.get(pos);
								openCategory(categoryItem, gridList.getPageBaseUrl());
							}
						});
					}
				} else if(type == STATION_WIDGET_LIST_ITEM_TYPE_ID) {
					final StationList gridList = (StationList) widgetBase;
					final List <StationListItem> gridStationList = gridList.getStationList();
					List<StationListItem> showGridStationLists = new ArrayList<StationListItem>();

					//Check for More button url
					if(!TextUtils.isEmpty(gridList.getMoreStationDataUrl())){
						for(int i=0;i<(gridStationList.size() / 3) * 3;i++)
							showGridStationLists.add(gridStationList.get(i));
					}else
						showGridStationLists = gridStationList;
					mGridStationListAdapter = new GridStationListAdapter(getActivity(), showGridStationLists, R.layout.grid_list);

					mLoadingMore = false;
					if (holder1.hGridView != null) {
						holder1.hGridView.setAdapter(mGridStationListAdapter);
						holder1.hGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                                v.setSelected(true);
                                mHighLightedView = v;
                                // Reads from the model's live station list, which GetListAsyncTask
                                // extends in place, so appended stations can be opened.
                                final StationListItem stationItem = gridList.getStationList().get(pos);
								openStation(stationItem);
							}
						});
					}
				}
			} else if (type == WIDGET_VIEW_MORE_LINK_ID) {
		          if (convertView == null) {
		              workingView = mInflater.inflate(R.layout.station_list_view_all_footer, parent, false);
                    final ViewHolder holder;
                    holder = new ViewHolder();
		              holder.textView = (TextView) workingView.findViewById(R.id.viewMoreOrAll);
		              // loadMore always points at the spinner of the most recently inflated
		              // footer, which the asynchronous task hides when it finishes.
		              loadMore=(ImageView) workingView.findViewById(R.id.loadingImg);
		              holder.imageView=(ImageView)workingView.findViewById(R.id.loadingImg);
		              workingView.setTag(holder);
		          } else {
		              workingView = convertView;
		          }
					// Footer state is reset on every bind: the spinner is hidden and any old click
					// handler removed before the widget kind sets a new one.
					loadMore.setVisibility(View.GONE);
					((ViewHolder) workingView.getTag()).textView.setOnClickListener(null);
				if (widgetType.equals(StationList.class.getSimpleName())) {
                    final StationList stationList = (StationList) widgetBase;
                    final ViewHolder holder = (ViewHolder) workingView.getTag();

					if (!TextUtils.isEmpty(stationList.getMoreStationPageUrl())) {
						// A more-station page URL opens a separate page from offset 0 when the
						// footer is tapped. A more-data URL instead appends the next TOTAL_COUNT
						// stations to this grid in the background.
						final String link=ApiEndPointUtil.getMoreStationPageUrl(stationList.getMoreStationPageUrl(), 0,TOTAL_COUNT);
						holder.textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(link,null);
							}
						});
					} else if (!mLoadingMore && !TextUtils.isEmpty(stationList.getMoreStationDataUrl())) {
						String link=ApiEndPointUtil.getMoreDataUrl(stationList.getMoreStationDataUrl(), START_count, TOTAL_COUNT);
						mLoadingMore = true;
						loadMore.setVisibility(View.VISIBLE);
						new GetListAsyncTask().execute(link, stationList, "Station", LinkedServicesAdapter.this);
						// START_count begins at TOTAL_COUNT, so the first more-data request asks
						// for offset 20, count 20, and the next for offset 40.
						START_count=START_count+TOTAL_COUNT;
					}
				} else if (widgetType.equals(CategoryList.class.getSimpleName())) {
                    final CategoryList catList = (CategoryList) widgetBase;
                    final ViewHolder holder = (ViewHolder) workingView.getTag();

						// Category footers fetch on bind whenever no fetch is running. The offsets
						// go 25, 50, 75 and so on. The footer row only exists when the category
						// list had a more-data URL when rows were counted.
						if(!mLoadingMore){
							String link=ApiEndPointUtil.getMoreDataUrl(catList.getMoreCategoryDataURL(),Category_START_count, TOTAL_COUNT_CAT) ;
							mLoadingMore = true;
							loadMore.setVisibility(View.VISIBLE);
							new GetListAsyncTask().execute(link,catList,"Category",LinkedServicesAdapter.this);
							Category_START_count=Category_START_count+TOTAL_COUNT_CAT;
						}
                }
				return workingView;
			}else if(type == WIDGET_TYPE_MESSAGE_ID) {
				  if (convertView == null) {
		              workingView = mInflater.inflate(R.layout.fragment_message_widget_layout, parent, false);
                    final ViewHolder holder;
                    holder = new ViewHolder();
		              holder.textView = (TextView) workingView.findViewById(R.id.messageStringTV);
		        
		              workingView.setTag(holder);
		          } else {
		              workingView = convertView;
		          }


                  // The holder was attached when this message row was first inflated, so a reused
                  // view already has it.
                  final ViewHolder viewHolder = (ViewHolder) workingView.getTag();
                  MessageWidget messageWidget = (MessageWidget) widgetBase;
                  viewHolder.textView.setText(messageWidget.getMessageStr());
                  
                  return workingView;
			} else if (type == WEB_VIEW_WIDGET_TYPE_ID) {
				
				WebViewWidget mWebViewWidget = (WebViewWidget) widgetBase;
				String weViewPageURL = mWebViewWidget.getWebViewPageURL();
				String url = ApiEndPointUtil.stripSessionId(StringUtils.isNotEmpty(weViewPageURL) ? weViewPageURL.replace("%7BRETURN_URL%7D","aharadio://authentication/closersm" ) : weViewPageURL);
				Intent intent = new Intent(getActivity(), AuthenticationWebViewActivity.class);
				// append the session id to the url
				StringBuffer sb = new StringBuffer();
				sb.append(url);
				sb.append("&");
				sb.append("sessionId=");
				sb.append(SessionImpl.getSessionIdKluge());
				intent.putExtra("com.tallatix.android.app.url", sb.toString());
				intent.putExtra("com.tallatix.android.app.rsmEnabled", true);
				startActivity(intent);
				getActivity().finish();
				ALog.d(TAG, "Authentication done");
				workingView = convertView != null ? convertView : new View(mContext);
			}
			return workingView;
		}
		
		
	}
	/**
	 * One padding row placed after all sections. Its height is 1 px when no station is current and
	 * the mini player height otherwise, so the last content row can scroll above the mini player.
	 */
	private class EmptyPaddingAdapter extends BaseAdapter
    {
        Context mEContext;
        public EmptyPaddingAdapter(Context ctx)
        {
            mEContext = ctx;
        }
        @Override
        public int getCount()
        {
            return 1;
        }
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        @Override
        public long getItemId(int position)
        {
            return 1L;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            
            if(null == convertView)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mEContext).inflate(R.layout.empty_padding_layout_discovery, parent, false);
                holder.view = convertView.findViewById(R.id.emptyString);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if(null != holder.view)
            {
                if(null == CurrentStation.Instance.getStation())
                {
                    ViewGroup.LayoutParams layoutParams = holder.view.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = 1 ;
                    holder.view.requestLayout();
                }
                else
                {
                    int playerHeight = (int) getResources().getDimension(R.dimen.mini_player_height);
                    ViewGroup.LayoutParams layoutParams = holder.view.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = playerHeight;
                    holder.view.requestLayout();
                }
            }
            return convertView;
        }
        
    }

	/**
	 * Fetches a page synchronously by server key on its own thread. It then hands the page to
	 * startNeededActivity with isNative false, so an empty result only closes the dialog instead
	 * of fetching again. UI work inside that method is posted to the UI thread.
	 */
	private class GetWidgetListForCategoryRunnable extends Thread {
		String serverKey, header;

		public GetWidgetListForCategoryRunnable(String serverKey, String header) {
			this.serverKey = serverKey;
			this.header = header;
		}

		@Override
		public void run() {
			ALog.i(TAG, "GetWidgetListForCategoryRunnable enter to get data from server");
			WidgetsPageListModel widgetsPageListModel = RestProcessor.Instance.getWidgetsPageSYNC(serverKey);
			startNeededActivity(widgetsPageListModel, serverKey, header, null, false);
		}
	}


	/**
	 * Not Android's startActivity(Intent): it shows the activity's dialog and loads the page for
	 * link on a background thread.
	 */
	private void startActivity(String link, String headerText) {
		showLoadingDialog();
		GetWidgetListForCategoryRunnable listCategoryRunnable = new GetWidgetListForCategoryRunnable(link,headerText);
		listCategoryRunnable.start();
	}

	/**
	 * The params are [link, the StationList or CategoryList model, "Station" or "Category", the
	 * requesting LinkedServicesAdapter]. doInBackground appends the fetched items to the model's
	 * own list in place and prepares a copy trimmed to a multiple of three. onPostExecute then
	 * runs on the UI thread and pushes the copies into the grid adapters.
	 */
	private class GetListAsyncTask extends AsyncTask<Object, String, Void> {
		List<CategoryListItem> mCategoryListMultiplesOfThree;
		List<StationListItem> mStationListMultiplesOfThree;
		LinkedServicesAdapter mListAdapter;
		@Override
		protected Void doInBackground(Object... params) {
			String link = (String) params[0];
			String listType = (String) params[2];
			mListAdapter = (LinkedServicesAdapter) params[3];
			mLoadingMore = true;
			WidgetList wList = ProtocolTransactionManager.getInstance().requestMoreStationListForRSM(link.toString(), listType);
			if(wList!=null) {
				List<?> widgetList = wList.getWidgetList();

				for (final Object obj : widgetList) {
					if (obj instanceof StationListWidgetImpl) {
						StationList stationListModel = (StationList) params[1];
						List<StationListItem> mStationList = stationListModel.getStationList();
						StationListWidgetImpl stationListWidget = (StationListWidgetImpl) obj;
						List<StationListItem> widgetStationList = new ArrayList<StationListItem>();


						stationListModel.setMoreStationDataUrl(stationListWidget.getMoreStationDataUrl());
						stationListModel.setBaseStationUrl(stationListWidget.getBaseStationURL());
						stationListModel.setTotalCount(stationListWidget.getTotalCount());
						stationListModel.setSubHeader(stationListWidget.getSubHeader());
						int i2 = 0;
						if (null != stationListWidget.getStationList()) {
							for (Station mStation : (List<Station>) stationListWidget.getStationList()) {
								if (null != mStation) {
									// Item indexes start again at 0 for each fetched batch.
									StationListItem stationListItem = new StationListItem(mStation, i2);
									widgetStationList.add(stationListItem);
									i2++;
								}
							}
							mStationList.addAll(widgetStationList);
							mStationListMultiplesOfThree = new ArrayList<StationListItem>();
							if (!TextUtils.isEmpty(stationListModel.getMoreStationDataUrl())) {
								mStationListMultiplesOfThree.addAll(mStationList);
								int size = mStationListMultiplesOfThree.size();
								// When more data remains, the copy is trimmed to a multiple of
								// three from the end. Example: 23 items give remainder 2, so
								// indexes 22 and 21 are removed, leaving 21.
								int multiple = size % 3;
								if (multiple != 0) {
									for (int i = 1; i <= multiple; i++) {
										mStationListMultiplesOfThree.remove(size - i);
									}
								}
							}else{
								mStationListMultiplesOfThree.addAll(mStationList);
							}
							// From now on compareWidgetsList ignores station list size
							// differences.
							isNewListAdded = true;


						}
					}
					if (obj instanceof CategoryWidgetImpl) {
						CategoryList catWidgetListBase = (CategoryList) params[1];
						List<CategoryListItem> subCategoryList = catWidgetListBase.getSubCategoriesList();
						CategoryWidgetImpl watchlistWidget = (CategoryWidgetImpl) obj;

						catWidgetListBase.setMoreCateogryDataUrl(watchlistWidget.getMoreCategoryDataURL());
						catWidgetListBase.setPageBaseUrl(watchlistWidget.getPageBaseUrl());
						catWidgetListBase.setSubHeader(watchlistWidget.getSubHeader());
						List<CategoryListItem> categoryList = new ArrayList<CategoryListItem>();

						int i1 = 0;
						if (null != watchlistWidget.getSubCategoriesList()) {
							for (SubCategory category : (List<SubCategory>) watchlistWidget.getSubCategoriesList()) {
								if (null != category) {
									CategoryListItem categoryListItem = new CategoryListItem(category, i1);
									categoryList.add(categoryListItem);
									i1++;
								}
							}
							subCategoryList.addAll(categoryList);
							mCategoryListMultiplesOfThree = new ArrayList<CategoryListItem>();
							if(!TextUtils.isEmpty(catWidgetListBase.getMoreCategoryDataURL())) {
								mCategoryListMultiplesOfThree.addAll(subCategoryList);
								int size = mCategoryListMultiplesOfThree.size();
								int multiple = size % 3;
								if (multiple != 0) {
									for (int i = 1; i <= multiple; i++) {
										mCategoryListMultiplesOfThree.remove(size - i);
									}
								}
							}else{
								mCategoryListMultiplesOfThree.addAll(subCategoryList);
							}

							isNewCategoryAdded = true;

						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list adapter that requested the load receives the new data in its grids.
			final LinkedServicesAdapter listAdapter = mListAdapter;
			// Grids are updated only with lists this run actually produced. The row map is then
			// rebuilt and the merge adapter notified, provided the fragment is still attached.
			if( listAdapter!= null) {
				if(null != listAdapter.mGridListAdapter && isNewCategoryAdded && null != mCategoryListMultiplesOfThree){
					listAdapter.mGridListAdapter.setGridListAdapterData(mCategoryListMultiplesOfThree);
				}
				if(null != listAdapter.mGridStationListAdapter && isNewListAdded && null != mStationListMultiplesOfThree){
					listAdapter.mGridStationListAdapter.setGridStationListAdapterData(mStationListMultiplesOfThree);
				}
				if(null != listAdapter && getActivity() != null && isAdded()) {
                    listAdapter.populateWidgetListCount();
                    mMergeAdapter.notifyDataSetChanged();
                }
            }

			// Hides the footer spinner and reopens the gate even when the fetch returned nothing.
			if(listAdapter != null && listAdapter.loadMore != null)
				listAdapter.loadMore.setVisibility(View.GONE);
			mLoadingMore = false;
		}
	}

	/**
	 * Reads a cached page from the content provider: the first row whose ServerKey matches, then
	 * its item rows by model id, each converted to a page entry for that key. Returns null when no
	 * row matches. Runs on the calling thread, which for click handlers is the UI thread.
	 */
	private WidgetsPageListModel getWidgetsPageListByServerKey(String server_Key) {
		ALog.d(TAG,"getWidgetsPageListByServerKey called::");
		WidgetsPageListModel widgetsPageListModel = null;
		Cursor cursor = getActivity().getContentResolver().query(WidgetsPageListModelCpHelper.CONTENT_URI,
				WidgetsPageListModelCpHelper.sAllColumns, "ServerKey = ?", new String[] { server_Key }, null);

		if (null != cursor) {
			try {
				if(cursor.moveToFirst()) {
					widgetsPageListModel = WidgetsPageModelDao.Instance.asModel(cursor);
				}

			} finally {
					cursor.close();
			}
			if(widgetsPageListModel != null) {
				List<WidgetsPageBase> widgetsPageBases=new ArrayList<WidgetsPageBase>();
				List<WidgetsPageListItem> widgetsPageListItemList=WidgetsPageListItemDao.Instance.getAllByWidgetListId(widgetsPageListModel.getId());
				for(WidgetsPageListItem widgetsPageListItem: widgetsPageListItemList){
					WidgetsPageBase widgetsPageBase=WidgetListManager.fromWidgetsPageListItem(widgetsPageListItem,getActivity(),server_Key);
					widgetsPageBases.add(widgetsPageBase);
				}
				widgetsPageListModel.setWidgetsPageList(widgetsPageBases);
			}
		}
		return widgetsPageListModel;
	}

	/**
	 * Chooses where a fetched or cached page goes. A widget list with category or station lists is
	 * loaded into this fragment under the key, and a header widget updates the breadcrumb. A
	 * grouped page whose first group is not a TabList opens the widget list activity. A TabList
	 * with tabs is loaded here under a combined title. A null, empty or otherwise unmatched page
	 * falls to the isNative check at the end.
	 */
	private void startNeededActivity( WidgetsPageListModel mWidgetsPageListModel, String serverkey, String minor_header, String categoryPath, boolean isNative){
		if(null != mWidgetsPageListModel){
			dismissLoadingDialog();
			List<WidgetsPageBase> mWidgetsPageList = mWidgetsPageListModel.getWidgetsPageList();
			if(mWidgetsPageList.size() > 0) {
				String header = "";
				for (int i = 0; i < mWidgetsPageList.size(); i++) {
					if (mWidgetsPageList.get(i) instanceof WidgetListModel) {
						WidgetListModel widgetListModel = (WidgetListModel) mWidgetsPageList.get(i);
						if (null != widgetListModel && widgetListModel.getWidgetList().size() != 0) {
							for(int j=0; j < widgetListModel.getWidgetList().size(); j++) {
								WidgetBase widgetBase = widgetListModel.getWidgetList().get(j);
								if(widgetBase.getType().equals(HeaderWidget.class.getSimpleName())) {
									header = ((HeaderWidget) widgetBase).getHeaderText();
									ALog.i(TAG, "headerText:::" + header);
									mDiscoveryHeader = header;
								} else if ((widgetBase.getType().equals(CategoryList.class.getSimpleName()) || widgetBase.getType().equals(StationList.class.getSimpleName()))
										&& getActivity() != null && isAdded()) {
									final String link = serverkey;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Runs on the UI thread because it changes the shared
											// stacks and the loader. A key already on the stack is
											// neither pushed nor reloaded.
											for(String key:LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy){
												if(key.equals(link)) {
													ALog.i(TAG,"ServerKey already exists in hierarchy");
													return;
												}
											}
											LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.add(link);
											String headerText = ((LinkedServicesActivity) getActivity()).getTitleBarText();
											LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.add(headerText);
											LoaderManager mLoaderManager = LinkedServicesFragment.this.getLoaderManager();
											if(null != mLoaderManager) {
												ALog.i(TAG,"startNeededActivity:: restart loader manager for tab::"+tabValue+ " with serverKey::"+link);
												Bundle list_Bundle = new Bundle();
												list_Bundle.putString("com.tallatix.android.app.serverKey", link);
												mLoaderManager.restartLoader(4, list_Bundle, LinkedServicesFragment.this);
											}
										}
									});
								}
							}
						}
					} else if (mWidgetsPageList.get(i) instanceof WidgetGroupsModel) {
						WidgetGroupsModel widgetGroupsModel = (WidgetGroupsModel) mWidgetsPageList.get(i);
						List<WidgetGroupsBase> widgetGroupsList = widgetGroupsModel.getWidgetGroupsList();
						for(int j=0;j<widgetGroupsList.size();j++) {
							WidgetGroupsBase mWidgetGroupsBase=widgetGroupsList.get(j);
							if(null == mWidgetGroupsBase || !mWidgetGroupsBase.getType().equals(TabList.class.getSimpleName())) {
								ALog.i(TAG,"Starting WidgetList Activity from DB");
								// Opens a separate widget list screen and stops scanning. header
								// is empty unless a header widget came earlier in this page.
								ActivityStarter.startWidgetListActivity(getActivity(), serverkey, "", header);
								return;
							}  else {
								List<TabListItem> mTabList = ((TabList) mWidgetGroupsBase).getTabList();
								if(null == mTabList || mTabList.size() == 0)
									continue;
								ALog.i(TAG,"Starting Linked Services activity from DB");
								if(minor_header == null)
									minor_header = header;
								if(getActivity() != null && isAdded()) {
									final String link = serverkey;
									final String tabInternalHeader = minor_header;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											for(String key:LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy){
												if(key.equals(link))
													return;
											}
											LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.add(link);
											// Below the root, the pushed title joins the current
											// title and the tab header with " \ ". Example:
											// "Podcasts" and "News" give "Podcasts \ News".
											if(LinkedServicesActivity.serverKeysListForCurrrentTabHierarchy.size() > 1) {
												String headerText = ((LinkedServicesActivity) getActivity()).getTitleBarText();
												headerText = headerText.concat(" \\ ").concat(tabInternalHeader);
												LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.add(headerText);
											}else{
												String headerText = ((LinkedServicesActivity) getActivity()).getTitleBarText();
												LinkedServicesActivity.serverKeysHeaderForCurrrentTabHierarchy.add(headerText);
											}
											LoaderManager mLoaderManager = LinkedServicesFragment.this.getLoaderManager();
											if(null != mLoaderManager) {
												ALog.i(TAG,"startNeededActivity:: restart loader manager for tab::"+tabValue+ " with serverKey::"+link);
												Bundle list_Bundle = new Bundle();
												list_Bundle.putString("com.tallatix.android.app.serverKey", link);
												mLoaderManager.restartLoader(4, list_Bundle, LinkedServicesFragment.this);
											}
										}
									});
								}
								return;
							}
						}
					}
				}
			}
		}
		// isNative asks for a network fetch, which calls back here with isNative false. Otherwise
		// the dialog is closed. Only the grouped-page branches return before this point.
		if(isNative) {
			startActivity(serverkey, minor_header); // data will be in loader will call back
		} else {
			dismissLoadingDialog();
		}
	}

	/**
	 * Builds the category's server key from the last path segment of the page base URL plus the
	 * category query, as getServerKey does. It tries the cached page first, and
	 * startNeededActivity fetches it when no cache exists. A null item does nothing.
	 */
	private void openCategory(CategoryListItem categoryItem, String pageBaseUrl) {
		if (null != categoryItem) {
			final CategoryListItem finalCategoryItem=categoryItem;
			final String query = categoryItem.getQuery();

			final String categoryPath =query;

			String lastWord = null;
			final String mPageBaseUrl = pageBaseUrl;
			if(null != mPageBaseUrl) {
				String[] text = mPageBaseUrl.split("/");
				lastWord = text[text.length - 1];
			}
			else
				ALog.d(TAG,"mPageBaseUrl is null hence nothing is displayed");

			final String serverKey = ApiEndPointUtil.getCategoriesPageUrlText(lastWord, categoryPath);
			WidgetsPageListModel mWidgetsPageListModel = getWidgetsPageListByServerKey(serverKey);
				startNeededActivity(mWidgetsPageListModel, serverKey, finalCategoryItem.getName(), categoryPath, true);
		}
	}

	/**
	 * Stations are opened by their query string through the station-details request. A null item
	 * does nothing.
	 */
	private void openStation(StationListItem stationItem) {
		if (null != stationItem) {
			ApiEndPointUtil.getParameterValue(stationItem.getStationQueryString(), "categoryPath");
			ApiEndPointUtil.getParameterValue(stationItem.getStationQueryString(), "stationId");
			getStationDetails(stationItem.getStationQueryString());
		}
	}

	/**
	 * Link of the station request in flight. A repeated tap on the same link is ignored until the
	 * listener resets this to empty.
	 */
	private String mLastWidgetListItemId = "";

	/**
	 * With no network a snackbar is shown. Empty links and the in-flight link are ignored. The
	 * station manager is fetched from the session when needed, and if none is available the
	 * snackbar is shown. Otherwise the spinner is shown only while attached, the link is recorded,
	 * and the request is sent with the shared listener.
	 */
	private void getStationDetails(String link) {

		if(NetworkUtils.isNetworkAvailable()) {
			if(!link.isEmpty() && !link.equals(mLastWidgetListItemId)) {
				ALog.e(TAG,"Clicked discovery station");
				if(stationManager!=null){
					final Activity activity = getActivity();
					if (activity != null && isAdded()) {
						loadingDialog.show();
					}
					mLastWidgetListItemId = link;
					stationManager.getStationDetails(link, listener);
				}else{
					if(SessionImpl.getInstance() != null)
						stationManager = SessionImpl.getInstance().getStationManager();
					if(stationManager!=null) {
						final Activity activity = getActivity();
						if (activity != null && isAdded()) {
							loadingDialog.show();
						}
						mLastWidgetListItemId = link;
						stationManager.getStationDetails(link, listener);
					} else {
						Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
					}
				}
			}
			else {
				ALog.e(TAG,"Clicked discovery station again but ignored");
			}
		} else {
			Alerts.showNetworkLostSnackBarWithActionButton(getActivity());
		}
	}
}
