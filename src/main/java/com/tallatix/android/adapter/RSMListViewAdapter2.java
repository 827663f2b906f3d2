/*
 * Builds list rows for a page of station-manager widgets. It picks a layout from each widget's
 * type name and fills the row by type: a search widget sets its button image, a category widget
 * becomes a plain text row, and a category list gets one clickable text view per subcategory.
 * Tapping a subcategory builds a categories page URL and opens it through ActivityStarter, so the
 * context must be a WidgetListActivity. Every item in the list must be a WidgetBase.
 */
package com.tallatix.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.BannerWidget;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.HorizontalListWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.model.CategoryList;
import com.tallatix.model.CategoryListItem;
import com.tallatix.util.ApiEndPointUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RSMListViewAdapter2 extends ArrayAdapter {
    public static class ViewHolder {
        public TextView textView;
    }

    private LayoutInflater mInflater;
    /**
     * Items are read from this list by position and cast to WidgetBase.
     */
    List mWidgetList;

    // Constructor
    public RSMListViewAdapter2(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        mWidgetList = objects;
    }

    // Private ArrayList
    private ArrayList<String> mData = new ArrayList<String>();

    @Override
    public void add(Object mDataObject) {
        super.add(mDataObject);
    }

    @Override
    public void addAll(Collection collection) {
        super.addAll(collection);
    }



    private static final int TYPE_MAX_COUNT = 5;

    public static int getTypeMaxCount() {
        return 5;
    }

    // Maps a widget type name to its layout resource
    public int getItemViewType(int position, String widgetType) {
        if (widgetType.equals(SearchWidget.class.getSimpleName())) {
            return R.layout.fragment_search_widget_layout;
        } else if (widgetType.equals(HeaderWidget.class.getSimpleName())) {
            return R.layout.fragment_header_widget_layout;
        } else if (widgetType.equals(BannerWidget.class.getSimpleName())) {
            return R.layout.two_by_one_banner;
        } else if (widgetType.equals(HorizontalListWidget.class.getSimpleName())) {
            return R.layout.horizontal_list;
        } else if (widgetType.equals(CategoryWidget.class.getSimpleName())) {
            return 0;
        } else if (widgetType.equals(CategoryList.class.getSimpleName())) {
            return R.layout.fragment_category_list;
        }
        return 0;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        WidgetBase widgetBase = (WidgetBase) mWidgetList.get(position);

        String widgetType = widgetBase.getType();
        int type = getItemViewType(position, widgetType);

        final ViewHolder holder = new ViewHolder();

        // Set the list item's layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = type != 0 ? inflater.inflate(type, parent, false) : new TextView(getContext());


        if (widgetType.equals(SearchWidget.class.getSimpleName())) {
            SearchWidget searchWigdet = (SearchWidget) widgetBase;
            ImageButton searchButton = (ImageButton) rowView.findViewById(R.id.clearSearchTextButton);
            // The button image is loaded from the widget's search results page URL, parsed as a
            // URI.
            Uri uri = Uri.parse(searchWigdet.getSearchResultsPageURL());
            searchButton.setImageURI(uri);
        }
        if (widgetType.equals(CategoryWidget.class.getSimpleName())) {
            CategoryWidget categoryWidget = (CategoryWidget) widgetBase;
            // The cast holds because a CategoryWidget maps to 0, so rowView is the TextView built
            // above.
            holder.textView = (TextView) rowView;
            holder.textView.setText(categoryWidget.getSubHeader());
        }

        if(widgetType.equals(CategoryList.class.getSimpleName())){
            final CategoryList categoryList = (CategoryList) widgetBase;
            LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.subCategoriesList);
             // Each call adds one TextView per subcategory to the container in the newly inflated
             // row.
             for(final CategoryListItem listItem:categoryList.getSubCategoriesList()){
                 TextView textView =new TextView(getContext());
                 textView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         String pageBaseUrlText = null;
                         if (categoryList.getPageBaseUrl() != null) {
                             // Keeps only the last path segment of the base URL. "a/b/c" gives
                             // "c", and "a/b/" gives "b" because split drops trailing empty
                             // strings. With no base URL, null is passed to
                             // getCategoriesPageUrlText.
                             String[] urlArray = categoryList.getPageBaseUrl().split("/");
                             pageBaseUrlText = urlArray[urlArray.length - 1];
                         } else {
                             ALog.d("","mPageBaseUrl is null hence nothing is displayed");
                         }
                         String finalurl = ApiEndPointUtil.getCategoriesPageUrlText(pageBaseUrlText,listItem.getQuery());
                         ActivityStarter.startWidgetListActivity((WidgetListActivity) getContext(), finalurl, "", "");
                     }
                 });
                 textView.setText(listItem.getName());
                 linearLayout.addView(textView);
             }
        }

        return rowView;
    }
}
