/*
 * Shows a category's sub-categories as tappable rows under an optional header, and opens a widget
 * list for the tapped one. The category travels in the arguments as a parcelable.
 * onActivityCreated or updateArguments pass it to updateModel, which replaces the model and
 * rebuilds the views only when it differs from the one already held. updateViews takes the page
 * base URL and the header from the model and recreates every row. A tapped row finds its item by
 * using its tag as an index into the model's list.
 */
package com.tallatix.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.model.stationmanager.CategoryListParcelable;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.CategoryList;
import com.tallatix.model.CategoryListItem;
import com.tallatix.util.ApiEndPointUtil;

public class CategoryFragment extends Fragment implements IUpdateArguments, AhaConstants, IConstants {

    private static final String TAG = CategoryFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private Typeface mRobotoTypeface;
    private TextView mHeaderTitleText;
    private LinearLayout mLayoutForCategoriesList;
    private CategoryList mCategoryList;
    private String mPageBaseUrl;

    /**
     * Packs the category into the arguments bundle, together with a server key built from the
     * category's own key and cipIndex.
     */
    public static CategoryFragment newInstance(CategoryList category, int cipIndex) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.tallatix.android.app.categoryWidget", new CategoryListParcelable(category));
        bundle.putString("com.tallatix.android.app.serverKey", ApiEndPointUtil.asCategoryListServerKey(category.getServerKey(),
                cipIndex, "&cipIndex="));
        fragment.setArguments(bundle);
        return fragment;
    }

    private CategoryList getCategoryList() {
        if (mCategoryList == null)
            mCategoryList = (CategoryList) getArguments().getParcelable("com.tallatix.android.app.categoryWidget");
        return mCategoryList;
    }

    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        mRobotoTypeface = FontUtil.getRobotoLight(getResources().getAssets());
        View view = inflater.inflate(R.layout.fragment_category_list, parent, false);

        initializeViews(view);
        // onCreateView runs before onActivityCreated, so on first creation mCategoryList is still
        // null and nothing is drawn; the rows appear once onActivityCreated hands in the model.
        // When the view is recreated while the fragment keeps its model, the held model refills
        // the new views here.
        updateViews();
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            CategoryListParcelable cp = (CategoryListParcelable) args.getParcelable("com.tallatix.android.app.categoryWidget");
            if (cp != null) {
                // isChanged lets a model that matches the held one pass without a second rebuild
                // of the rows.
                this.updateModel((CategoryList)cp);
            }
        }
    }

    private void setHeaderTitleText(String subheaderText) {
        // An empty or null sub-header hides the header view instead of showing blank text.
        if (TextUtils.isEmpty(subheaderText)) {
            mHeaderTitleText.setVisibility(View.GONE);
        } else {
            mHeaderTitleText.setText(subheaderText);
            mHeaderTitleText.setTypeface(mRobotoTypeface);
            mHeaderTitleText.setVisibility(View.VISIBLE);
        }
    }

    private void initializeViews(View view) {
        mLayoutForCategoriesList = (LinearLayout) view
                .findViewById(R.id.subCategoriesList);
        mHeaderTitleText = (TextView) view.findViewById(R.id.HeaderTitleText);
    }

    private void initializeListRows(CategoryList category) {
        // Old rows are removed first, so repeated updates never stack duplicate rows.
        mLayoutForCategoriesList.removeAllViews();
        if (category.getSubCategoriesList() != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // position in the full sub-category list, used as the row tag
            int i = 0;
            for (CategoryListItem subcategory : category.getSubCategoriesList())
            {
                String name = subcategory.getName();
                // Items with empty names get no row, but i still advances, so each tag equals the
                // item's index in the full list: for names A, empty, B the rows carry tags 0 and
                // 2.
                if(!TextUtils.isEmpty(name))
                {
                    RelativeLayout view = (RelativeLayout) layoutInflater.inflate(
                            R.layout.sub_category_row, null);
                    TextView cityTextView = (TextView) view
                            .findViewById(R.id.subCategoryTextView);
                    cityTextView.setText(name);
                    cityTextView.setTag(i);
                    view.setTag(i);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View listRow) {
                            // The tag is an index into mCategoryList as it stands when the row is
                            // tapped, not into the list the rows were built from.
                            int index = (Integer) listRow.getTag();
                            CategoryListItem item = mCategoryList
                                    .getSubCategoriesList().get(index);
                            openCategory(item);

                        }
                    });

                    mLayoutForCategoriesList.addView(view);
                }
                i++;
            }
        }
    }

    private static void log(String msg)
    {
        if(DEBUG) ALog.d(TAG, msg);
    }

    private void updateViews()
    {
        if(mCategoryList != null)
        {
            mPageBaseUrl = mCategoryList.getPageBaseUrl();
            setHeaderTitleText(mCategoryList.getSubHeader());
            initializeListRows(mCategoryList);
        }
    }

    @Override
    public void updateArguments(Bundle bundle) {
        CategoryList list = (CategoryList)bundle.getParcelable("com.tallatix.android.app.categoryWidget");
        updateModel(list);
    }

    /**
     * Returns true when there is no old list but there is a new one, and false when both are null.
     * Otherwise it uses the old list's isIndenticalTo comparison with the new one.
     */
    private boolean isChanged(CategoryList oldList, CategoryList newList)
    {
        boolean ret = true;
        if(oldList != null)
        {
            ret = !oldList.isIndenticalTo(newList);
        }
        else if(newList == null)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Only a changed model replaces the held one and triggers a full rebuild of the views.
     */
    private void updateModel(CategoryList model)
    {
        if(isChanged(mCategoryList, model))
        {
            mCategoryList = model;
            updateViews();
        }
    }

    private void openCategory(CategoryListItem tappedItem)
    {
        if(tappedItem != null)
        {
            String pageType = null;
            if(mPageBaseUrl != null){
                // The page type is the last non-empty path segment of the base URL, because split
                // drops trailing empty strings: "cat/list" gives "list", and "cat/list/" also
                // gives "list".
                String[] pageNames = mPageBaseUrl.split("/");
                pageType = pageNames[pageNames.length - 1];
            }
            else{
                ALog.d(TAG, "mPageBaseUrl is null hence nothing is displayed");
            }

            // With no base URL, the page type stays null and is passed on as null.
            String categoryUrl = ApiEndPointUtil.getCategoriesPageUrlText(pageType, tappedItem.getQuery());

            // The host activity must be a WidgetListActivity, because its current search text is
            // carried into the new list.
            ActivityStarter.startWidgetListActivity(getActivity(),categoryUrl,((WidgetListActivity)getActivity()).getSearchText(),"");
        }
    }
}
