/*
 * Shows one station list as a header plus a stack of rows built by hand inside a LinearLayout,
 * with an optional footer that pages in more stations. The list arrives wrapped in a parcelable
 * argument, either at creation through newInstance and onActivityCreated or later through
 * updateArguments, which rebuilds only when the new list differs. updateViews is the single
 * rebuild path: it clears the container, sets the header, inflates one row per item and adds the
 * footer. Row taps open a station detail screen, and footer taps either launch a full list screen
 * or fetch the next page on a worker thread and append it.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.model.stationmanager.StationListParcelable;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.StationListWidget;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.model.StationList;
import com.tallatix.model.StationListItem;
import com.tallatix.util.ApiEndPointUtil;

import java.util.List;

/**
 * Row click handlers and the footer callbacks read mStationList at tap time, so whichever list is
 * current then decides which item opens and where paging starts.
 */
public class StationFragment extends Fragment implements IUpdateArguments, IConstants
{
    private static final String TAG = "StationFragment";
    private static final boolean DEBUG = false;
    private AhaApplication mApplication;
    private TextView mHeaderTitleText;
    private LinearLayout mViewForStationList;
    private StationList mStationList;
    private Typeface mRobotoTypeface;
    private boolean isPreset = false;
    /**
     * Start offset sent with the full-list page URL; it grows by 20 on every footer tap, whichever
     * URL the tap used, and is never reset in this class.
     */
    private int START_COUNT = 0;
    /**
     * Fixed value of 20 passed as the last argument to both URL builders in the footer handler.
     */
    private int END_COUNT = 20;

    /**
     * Wraps the list in StationListParcelable under the same key that onActivityCreated and
     * updateArguments read, so all three must use the same string.
     */
    public static StationFragment newInstance(StationList pStationList)
    {
        StationFragment stationWidgetFragmentObj = new StationFragment();
        Bundle args = new Bundle();
        StationListParcelable lStationListParcelable = new StationListParcelable(pStationList);
        args.putParcelable("com.tallatix.android.app.stationWidget", lStationListParcelable);
        stationWidgetFragmentObj.setArguments(args);
        return stationWidgetFragmentObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mApplication = (AhaApplication) getActivity().getApplication();
        View stationFragmentView = inflater.inflate(R.layout.fragment_station_list_layout, container, false);
        initializeViews(stationFragmentView);
        return stationFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here because onActivityCreated runs after onCreateView, so the views
        // updateViews touches already exist; a missing bundle or list leaves the fragment with no
        // rows.
        Bundle lStationFragmentArgument = getArguments();
        if (lStationFragmentArgument != null)
        {
            StationList lStationList = lStationFragmentArgument.getParcelable("com.tallatix.android.app.stationWidget");
            if (lStationList != null)
            {
                // Update the model and the views
                mStationList = lStationList;
                updateViews();
            }
        }
    }

    /**
     * A null or empty subheader hides the header entirely instead of showing a blank line;
     * otherwise it is drawn in the typeface loaded in initializeViews.
     */
    private void setHeaderTitleText(String widgetTitle)
    {
        if (TextUtils.isEmpty(widgetTitle))
        {
            mHeaderTitleText.setVisibility(View.GONE);
        }
        else
        {
            mHeaderTitleText.setText(widgetTitle);
            mHeaderTitleText.setTypeface(mRobotoTypeface);
            mHeaderTitleText.setVisibility(View.VISIBLE);
        }
    }

    /* Initialize the various views on page */
    private void initializeViews(View stationFragmentView)
    {

        mRobotoTypeface = FontUtil.getRobotoLight(getResources().getAssets());


        mHeaderTitleText = (TextView) stationFragmentView.findViewById(R.id.HeaderTitleText);
        mViewForStationList = (LinearLayout) stationFragmentView.findViewById(R.id.stationsList);

    }

    /**
     * Appends one inflated row per item to mViewForStationList and returns the number of items,
     * not a pixel height; updateViews compares that count with the list's total to decide on the
     * footer. A null list adds nothing and returns 0. Each row's tag is its position in the given
     * list, and the click handler looks that position up again in mStationList, so callers must
     * pass mStationList's own list.
     */
    private int initializeListRows(LayoutInflater pStationListInflator, List<StationListItem> pStationListItems)
    {
        int lTotalHeight = 0;
        if (pStationListItems != null)
        {
            lTotalHeight = pStationListItems.size();
            int i = 0;
            RelativeLayout relativePlaylistItem;
            for (StationListItem lListItem : pStationListItems)
            {
                // Inflated without a parent, so layout attributes on the row's root element are
                // not applied before the row is added.
                relativePlaylistItem = (RelativeLayout) pStationListInflator.inflate(R.layout.fragment_station_list_item, null);
                TextView lPlaylistTitleView = (TextView) relativePlaylistItem.findViewById(R.id.stationTitleText);
                lPlaylistTitleView.setText(lListItem.getName());

                TextView stationDescriptionText = (TextView) relativePlaylistItem.findViewById(R.id.stationDescriptionText);
                stationDescriptionText.setText(lListItem.getShortStationInfo());

                LinearLayout lLabelsLayout = (LinearLayout) relativePlaylistItem.findViewById(R.id.labelsLayout);
                TextView featuredLabelTextView = (TextView) lLabelsLayout.findViewById(R.id.featuredText);
                TextView localTextView = (TextView) lLabelsLayout.findViewById(R.id.localText);
                TextView explicitTextView = (TextView) lLabelsLayout.findViewById(R.id.explicitText);
                ImageView viewForHighlightButtonIndicator = (ImageView) relativePlaylistItem.findViewById(R.id.isPresetIndicatorButton);

                // Up to three labels, Featured, Local and Explicit, share the label row by weight:
                // three visible labels get 0.3 each, two get 0.5, one gets 1.0. Featured means the
                // highlight equals "Featured" exactly, Local means getNearby() is 1, Explicit
                // means isExplicit() is true; branches run from most labels to fewest so the first
                // match is the full set, and labels not chosen keep their layout state.
                if (TextUtils.equals(lListItem.getHighlight(), "Featured") && lListItem.isExplicit() &&
                    lListItem.getNearby() == 1)
                {
                    featuredLabelTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 0.3f));
                    localTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0.3f));
                    explicitTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 0.3f));

                    featuredLabelTextView.setVisibility(View.VISIBLE);
                    localTextView.setVisibility(View.VISIBLE);
                    explicitTextView.setVisibility(View.VISIBLE);
                }
                else if (lListItem.isExplicit() && lListItem.getNearby() == 1)
                {
                    // Example: an explicit station with nearby 1 and any other highlight lands
                    // here, showing Local and Explicit at 0.5 each.
                    localTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0.5f));
                    explicitTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 0.5f));

                    localTextView.setVisibility(View.VISIBLE);
                    explicitTextView.setVisibility(View.VISIBLE);
                }
                else if (TextUtils.equals(lListItem.getHighlight(), "Featured") && lListItem.isExplicit())
                {
                    featuredLabelTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 0.5f));
                    explicitTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 0.5f));

                    featuredLabelTextView.setVisibility(View.VISIBLE);
                    explicitTextView.setVisibility(View.VISIBLE);
                }
                else if (TextUtils.equals(lListItem.getHighlight(), "Featured") && lListItem.getNearby() == 1)
                {
                    featuredLabelTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 0.5f));
                    localTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0.5f));

                    featuredLabelTextView.setVisibility(View.VISIBLE);
                    localTextView.setVisibility(View.VISIBLE);
                }
                else if (TextUtils.equals(lListItem.getHighlight(), "Featured"))
                {
                    // From here on a single label fills the whole row with weight 1.0.
                    featuredLabelTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 1.0f));
                    featuredLabelTextView.setVisibility(View.VISIBLE);
                }
                else if (lListItem.isExplicit())
                {
                    explicitTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT, 1.0f));
                    explicitTextView.setVisibility(View.VISIBLE);
                }
                else if (lListItem.getNearby() == 1)
                {
                    localTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            1.0f));
                    localTextView.setVisibility(View.VISIBLE);
                }

                // Post-increment gives the first row tag 0, matching its index in the list.
                relativePlaylistItem.setTag(i++);
                relativePlaylistItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Rows are rebuilt by updateViews whenever mStationList is replaced or
                        // extended, which keeps each tag pointing at the same item.
                        int lPlaylistIndex = (Integer) v.getTag();
                        StationListItem lStationListItem = mStationList.getStationList().get(lPlaylistIndex);
                        openStation(lStationListItem);
                    }
                });
                // Add the view
                mViewForStationList.addView(relativePlaylistItem);
            }
        }
        return lTotalHeight;
    }

    /**
     * Rebuilds the whole screen from mStationList, removing every child first so repeated calls,
     * such as after a page of more stations is appended, do not duplicate rows. Does nothing while
     * mStationList is null, which holds until arguments deliver a list.
     */
    public void updateViews()
    {
        if (mStationList != null)
        {
            mViewForStationList.removeAllViews();
            setHeaderTitleText(mStationList.getSubHeader());
            LayoutInflater inflaterObj = LayoutInflater.from(getActivity());
            int index = initializeListRows(inflaterObj, mStationList.getStationList());
            ALog.d(TAG, "mStationList.getMoreStationDataUrl()==========" + mStationList.getMoreStationDataUrl());
            ALog.d(TAG, "mStationList.getMoreStationPageUrl()==========" + mStationList.getMoreStationPageUrl());
            // The footer appears only when at least one more-URL is set and fewer rows are shown
            // than getTotalCount(). Example: 20 rows and a total of 45 show the footer; if the
            // next two pages bring 20 and 5 stations, 45 rows reach the total and the footer is
            // left out.
            if (!TextUtils.isEmpty(mStationList.getMoreStationDataUrl()) || !TextUtils.isEmpty(mStationList.getMoreStationPageUrl()))
            {
                if (index < mStationList.getTotalCount())
                {
                    View lFooter = inflaterObj.inflate(R.layout.station_list_view_all_footer, null);
                    TextView mViewAll = (TextView) lFooter.findViewById(R.id.viewMoreOrAll);
                    // The data URL wins the label when both URLs are set, even though a tap then
                    // also opens the full list screen, because the handler checks the two URLs
                    // separately.
                    if (!TextUtils.isEmpty(mStationList.getMoreStationDataUrl()))
                        mViewAll.setText(R.string.more);
                    else
                        mViewAll.setText(R.string.viewAll);

                    // View All Button
                    mViewAll.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View viewAll)
                        {
                            ALog.d(TAG, "mStationList.getMoreStationDataUrl()=====" + mStationList.getMoreStationDataUrl());
                            // Each URL is acted on independently, so with both set a single tap
                            // launches the full list screen and also starts a background fetch.
                            if (!TextUtils.isEmpty(mStationList.getMoreStationPageUrl()))
                            {
                                // The window sent moves forward by 20 on every tap through
                                // START_COUNT. The host activity must be a WidgetListActivity,
                                // since its search text is passed along.
                                String lServerKey = ApiEndPointUtil.getMoreStationPageUrl(mStationList
                                        .getMoreStationPageUrl(), START_COUNT, END_COUNT);
                                ALog.d(TAG, "serverKey in StationFragment=====" + lServerKey);
                                // Launch Portal for ViewAll
                                ActivityStarter.startWidgetListActivity(getActivity(), lServerKey, ((WidgetListActivity) getActivity()).getSearchText
                                        (), "");
                            }
                            if (!TextUtils.isEmpty(mStationList.getMoreStationDataUrl()))
                            {
                                // The next stations start after the ones shown; the answer, one station list, is added below them
                                final String lDataUrl = ApiEndPointUtil.getMoreDataUrl(mStationList.getMoreStationDataUrl(), mStationList.getStationList().size(), END_COUNT);
                                // The request runs off the main thread; only the append and
                                // rebuild happen on the UI thread through runOnUiThread.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        WidgetList lMore = ProtocolTransactionManager.getInstance().requestMoreStationListForRSM(lDataUrl, null);
                                        // Only the first widget of the response is used, and it is
                                        // expected to be a station list widget.
                                        StationListWidget lWidget = lMore == null ? null : (StationListWidget) lMore.getWidgetList().get(0);
                                        final Activity lActivity = getActivity();
                                        // Gives up silently when the response, its station list or
                                        // the host activity is missing; getActivity() returns null
                                        // once the fragment is detached, so nothing is appended to
                                        // a fragment that is gone.
                                        if (lWidget == null || lActivity == null || lWidget.getStationList() == null)
                                        {
                                            return;
                                        }
                                        final StationList lMoreList = new StationList(lWidget);
                                        lActivity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Appends to the existing list object rather than
                                                // replacing mStationList, so the header, total count
                                                // and more-URLs stay from the first page;
                                                // updateViews then redraws every row and adds a
                                                // footer again if the total is still not reached.
                                                mStationList.getStationList().addAll(lMoreList.getStationList());
                                                updateViews();
                                            }
                                        });
                                    }
                                }).start();
                            }
                            // Runs after either branch, including a tap that only fetched data.
                            START_COUNT += 20;
                        }
                    });


                    // add view to the list
                    mViewForStationList.addView(lFooter);
                }
            }
        }
    }
    
    /**
     * Returns true when the second list should replace the first: both null gives false, only the
     * first null gives true, and otherwise the answer is the negation of isIndenticalTo.
     */
    private boolean isChanged(StationList pFirstList, StationList pSecondList)
    {
        boolean isChanged = true;
        if (pFirstList != null)
        {
            isChanged = !pFirstList.isIndenticalTo(pSecondList);
        }
        else
        // (pFirstList == null)
        {
            isChanged = pSecondList != null;
        }
        return isChanged;
    }

    /**
     * Skips the rebuild when the incoming list matches the current one, so a repeated identical
     * update does not clear and re-inflate every row.
     */
    private void updateModel(StationList pStationList)
    {
        if (isChanged(mStationList, pStationList))
        {
            mStationList = pStationList;
            updateViews();
        }
    }

    @Override
    public void updateArguments(Bundle pArguments)
    {
        // Lets the host push a new list into an already created fragment using the newInstance
        // key; a bundle without a list leaves the current rows untouched, but pArguments itself
        // must not be null.
        StationList lStationList = pArguments.getParcelable("com.tallatix.android.app.stationWidget");
        if (lStationList != null)
        {
            // Update the model and the views
            updateModel(lStationList);
        }
    }

    private void openStation(StationListItem pStationListItem)
    {
        if (pStationListItem != null)
        {
            // The category path and the station id are both read as named parameters from the
            // item's query string and passed to the detail screen.
            String lServerKey = ApiEndPointUtil.getParameterValue(pStationListItem.getStationQueryString(), "categoryPath");

            String stationId = ApiEndPointUtil.getParameterValue(pStationListItem.getStationQueryString(), "stationId");

            ActivityStarter.startStationDetailActivity(getActivity(), lServerKey, stationId);
        }

    }

    /**
     * Discards its message.
     */
    private static void log(String msg)
    {
    }
}
