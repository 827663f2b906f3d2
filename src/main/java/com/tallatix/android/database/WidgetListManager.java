/*
 * Persists server-delivered widget layouts into the local database and rebuilds them from it, at
 * three nesting levels: pages, widget groups (tab lists) and individual widgets. On save, each
 * level gives its children server keys and stores them through per-type managers or DAOs, then
 * deletes its old parent-to-child mapping and recreates it as ordered item rows. Each item row
 * holds a type tag and extra fields that either carry a simple widget's content inline or hold a
 * key to a separately stored object. On read, item rows are fetched by the parent's database id
 * and decoded back into widget objects, with keyed children looked up through the same managers.
 * Page and group model rows are written and queried through a content provider by ServerKey,
 * mapping rows go through singleton DAOs, and every member is static, so no state is kept between
 * calls.
 */
package com.tallatix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tallatix.android.content.WidgetGroupsModelCpHelper;
import com.tallatix.android.content.WidgetListModelCpHelper;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.WebViewWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetGroups;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.java.sdk.stationmanager.impl.HeaderWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.MessageWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WebViewWidgetImpl;
import com.tallatix.model.CategoryList;
import com.tallatix.model.FeatureBannerList;
import com.tallatix.model.HorizontalBannerList;
import com.tallatix.model.StationDetail;
import com.tallatix.model.StationList;
import com.tallatix.model.TabList;
import com.tallatix.model.TwoByOneBannerList;
import com.tallatix.model.WidgetGroupItem;
import com.tallatix.model.WidgetGroupsModel;
import com.tallatix.model.WidgetListItem;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListItem;
import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.util.ApiEndPointUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetListManager {
	private final static String TAG = "WidgetListManager";
	/**
	 * With this false, log() never writes anything, though callers still build their message
	 * strings.
	 */
	private final static boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) ALog.d(TAG, msg);
    }
    
    /**
     * Stores one child widget and gives it a server key derived from the parent key and its
     * position, using "&cipIndex=" as the index marker. Header, search, message and web-view
     * widgets fall through every branch and are not stored here, because createWidgetListItem
     * keeps their content inline in the mapping row. A null widget is ignored.
     */
    private static void saveWidget(WidgetBase widget, String parentKey, int index) {   
        if (widget != null) {            
            if (widget instanceof CategoryList) {
                ((CategoryList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&cipIndex="));
                // setServerKey must run before this save, because the manager saves by that key
                // and createWidgetListItem later copies the same key into the mapping row.
                CategoryListManager.saveCategoryListByKey((CategoryList)widget);
            } else if (widget instanceof StationList) {
                ((StationList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&cipIndex="));
                StationListManager.saveStationListByKey((StationList)widget);
            } else if (widget instanceof StationDetail) {
                // StationDetail key is based on categoryPath + station id
                StationDetailDao.Instance.updateByKey((StationDetail)widget);
            } else if (widget != null && widget instanceof TwoByOneBannerList) {
                ((TwoByOneBannerList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&cipIndex="));
                TwoByOneListManager.saveBannerListByKey((TwoByOneBannerList)widget);
            } else if (widget != null && widget instanceof FeatureBannerList) {
            	((FeatureBannerList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&cipIndex="));
                FeatureListManager.saveBannerListByKey((FeatureBannerList)widget);
            } else if (widget != null && widget instanceof HorizontalBannerList) {
            	((HorizontalBannerList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&cipIndex="));
                HorizontalListManager.saveBannerListByKey((HorizontalBannerList)widget);
            }
        }
    }

    /**
     * The index advances for every entry, including nulls and types that saveWidget skips, so each
     * key reflects the widget's position in the full list. For example, with [header, category,
     * station], the category list gets index 1 and the station list gets index 2.
     */
    public static void saveWidgets(List<WidgetBase> widgetList, String parentKwy) {
        int index = 0;
        for (WidgetBase widget : widgetList) {
            saveWidget(widget, parentKwy, index++);
        }
    }
    
    /**
     * Same dispatch as saveWidget, but keys are built with "&tabGroupIndex=" as the index marker.
     * Widgets saved here get different keys from the same widgets saved through saveWidget under
     * the same parent key and index.
     */
    private static void saveWidgetsOfTabGroup(WidgetBase widget, String parentKey, int index) {
        if (widget != null) {            
            if (widget instanceof CategoryList) {
                ((CategoryList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&tabGroupIndex="));
                CategoryListManager.saveCategoryListByKey((CategoryList)widget);
            } else if (widget instanceof StationList) {
                ((StationList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&tabGroupIndex="));
                StationListManager.saveStationListByKey((StationList)widget);
            } else if (widget instanceof StationDetail) {
                // StationDetail key is based on categoryPath + station id
                StationDetailDao.Instance.updateByKey((StationDetail)widget);
            } else if (widget != null && widget instanceof TwoByOneBannerList) {
                ((TwoByOneBannerList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&tabGroupIndex="));
                TwoByOneListManager.saveBannerListByKey((TwoByOneBannerList)widget);
            } else if (widget != null && widget instanceof FeatureBannerList) {
            	((FeatureBannerList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&tabGroupIndex="));
                FeatureListManager.saveBannerListByKey((FeatureBannerList)widget);
            } else if (widget != null && widget instanceof HorizontalBannerList) {
                ((HorizontalBannerList)widget).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKey, index, "&tabGroupIndex="));
                HorizontalListManager.saveBannerListByKey((HorizontalBannerList)widget);
            }
        }
    }

    /**
     * Like saveWidgets, the position counter advances for every entry, including ones that are
     * skipped.
     */
    public static void saveWidgetsOfTabGroups(List<WidgetBase> widgets, String parentKwy) {
        int index = 0;
        for (WidgetBase widget : widgets) {
            saveWidgetsOfTabGroup(widget, parentKwy, index++);
        }
    }

    /**
     * A TabList takes a server key built from the parent key and its position, with "&cipIndex="
     * as the index marker.
     */
    private static void saveWidgetGroup(WidgetGroupsBase group, String parentKwy, int index, Context context) {
        if (group != null) {            
            // Any other group type is skipped silently.
            if (group instanceof TabList) {
                ((TabList)group).setServerKey(ApiEndPointUtil.asCategoryListServerKey(parentKwy, index, "&cipIndex="));
                TabListManager.saveTabListByKey((TabList)group);
            }
        }
    }

    /**
     * The index counts every position in the list, as in saveWidgets, so a TabList's key index is
     * its raw position in the group list.
     */
    private static void saveWidgetGroups(List<WidgetGroupsBase> widgetGroups, String parentKwy, Context context) {
        int index = 0;
        for (WidgetGroupsBase group : widgetGroups) {
            saveWidgetGroup(group, parentKwy, index++, context);
        }
    }

    /**
     * Writes one page's model row and then its children. The casts assume a WidgetList here is a
     * WidgetListModel and a WidgetGroups is a WidgetGroupsModel. Any other implementation would
     * throw ClassCastException.
     */
    private static void saveWidgetsPage(WidgetsPageBase widgetsPage, String parentKwy, int index, Context context) {
        if (widgetsPage != null) {            
            if (widgetsPage instanceof WidgetList) {
                WidgetListModel widgetListModel = (WidgetListModel)widgetsPage;
                // Reset transaction status
                widgetListModel.setRestStatus("atRest");
                // Clearing both flags before asContentValues puts the reset state into the row
                // written below.
                widgetListModel.setIsTransacting(false);
                ContentValues cv = WidgetListModelDao.Instance.asContentValues(widgetListModel);
                // Flags the update as coming from the sync side through a query parameter on the
                // provider URI. What that changes depends on the provider.
                Uri uri = WidgetListModelCpHelper.CONTENT_URI.buildUpon().appendQueryParameter("callerIsSyncAdapter", "true").build();
                // This is an update matched on ServerKey, not an insert. If no row has this key,
                // nothing is written, and saveWidgetListByKey then fails when it looks up the
                // row's id.
                context.getContentResolver().update(uri, cv, "ServerKey = ?", new String[]{widgetListModel.getServerKey()});
                saveWidgetListByKey(widgetListModel);
            } else if (widgetsPage != null && widgetsPage instanceof WidgetGroups) {
                WidgetGroupsModel widgetGroupsModel = (WidgetGroupsModel)widgetsPage;
                // Reset transaction status
              widgetGroupsModel.setRestStatus("atRest");
                widgetGroupsModel.setIsTransacting(false);
                ContentValues cv = WidgetGroupsModelDao.Instance.asContentValues(widgetGroupsModel);
                Uri uri = WidgetGroupsModelCpHelper.CONTENT_URI.buildUpon().appendQueryParameter("callerIsSyncAdapter", "true").build();
                context.getContentResolver().update(uri, cv, "ServerKey = ?", new String[]{widgetGroupsModel.getServerKey()});
                saveWidgetGroupsByKey(widgetGroupsModel, context);
            }
        }
    }

    /**
     * The index is counted for every page, though saveWidgetsPage does not use it for keying.
     */
    private static void saveWidgetsPages(List<WidgetsPageBase> widgetsPages, String parentKwy, Context context) {
        int index = 0;
        for (WidgetsPageBase widgetsPage : widgetsPages) {
            saveWidgetsPage(widgetsPage, parentKwy, index++, context);
        }
    }

    /**
     * Creates one mapping row tying widget w to list widgetListId at position index, and returns
     * whether w's type was recognised. Keyed types (category, station, banner lists) store their
     * server key in extra01, so saveWidget must have set that key first. Simple widgets (header,
     * search, message, web view) store their content directly. Any unrecognised type is logged and
     * yields false with no row written. w must be non-null, because a null reaches the else branch
     * and its getClass call throws.
     */
    public static boolean createWidgetListItem(long widgetListId, int index, WidgetBase w) {
        boolean ret = true;
        if (w instanceof CategoryList) {
            CategoryList categoryList = (CategoryList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("CATEGORY");
            // TODO: shall we store the servervkey or CategoryPath?
            wli.setExtra01(categoryList.getServerKey());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof StationList) {
            StationList stationList = (StationList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("STATION");
            // TODO: shall we store the servervkey or CategoryPath?
            wli.setExtra01(stationList.getServerKey());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof HeaderWidget) {
            HeaderWidget hw = (HeaderWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("HEADER");
            wli.setExtra01(hw.getHeaderText());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof SearchWidget) {
            SearchWidget searchWidget = (SearchWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("SEARCH");
            wli.setExtra01(searchWidget.getSearchResultsPageURL());
            wli.setExtra02(searchWidget.getPrefillText());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof StationDetail) {
            StationDetail sd = (StationDetail) w;
            StationDetailDao.Instance.update(sd);
            
            // Keep a reference
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            // This tag is mixed-case, unlike the others. fromWidgetListItem compares tags exactly,
            // so both places must keep the same spelling.
            wli.setWidgetType("StationDetail");
            // The reference is the pair category path plus station id, read back by
            // getByCategoryPathAndStationId.
            wli.setExtra01(sd.getCategoryPath());
            wli.setExtra02(sd.getStationId());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof MessageWidget) {
            MessageWidget messageWidget = (MessageWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("MESSAGE");
            wli.setExtra01(messageWidget.getMessageStr());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof TwoByOneBannerList) {
            TwoByOneBannerList twoByOne = (TwoByOneBannerList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("TWO_BY_ONE_BANNER");
            wli.setExtra01(twoByOne.getServerKey());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof FeatureBannerList) {
            FeatureBannerList twoByOne = (FeatureBannerList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("FEATURED_BANNER");
            wli.setExtra01(twoByOne.getServerKey());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof HorizontalBannerList) {
        	HorizontalBannerList twoByOne = (HorizontalBannerList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("HORIZONTAL_LIST");
            wli.setExtra01(twoByOne.getServerKey());
            WidgetListItemDao.Instance.create(wli);
        } else if (w instanceof WebViewWidget) {
            WebViewWidget webView = (WebViewWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("WEBVIEW");
            wli.setExtra01(webView.getWebViewPageURL());
            WidgetListItemDao.Instance.create(wli);
        } else {
        	ALog.e(TAG, "unknown widget type " + w.getClass().getName());
            ret = false;
        }
        return ret;
    }
    
    /**
     * Same type-to-row encoding as createWidgetListItem, with the same tags and extras, but rows
     * are written through WidgetListItemForGroupDao into the group's item store. The same non-null
     * precondition on w applies.
     */
    public static boolean createWidgetListItemforGroup(long widgetListId, int index, WidgetBase w) {
        boolean ret = true;
        if (w instanceof CategoryList) {
            CategoryList categoryList = (CategoryList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("CATEGORY");
            // TODO: shall we store the servervkey or CategoryPath?
            wli.setExtra01(categoryList.getServerKey());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof StationList) {
            StationList stationList = (StationList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("STATION");
            // TODO: shall we store the servervkey or CategoryPath?
            wli.setExtra01(stationList.getServerKey());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof HeaderWidget) {
            HeaderWidget hw = (HeaderWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("HEADER");
            wli.setExtra01(hw.getHeaderText());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof SearchWidget) {
            SearchWidget searchWidget = (SearchWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("SEARCH");
            wli.setExtra01(searchWidget.getSearchResultsPageURL());
            wli.setExtra02(searchWidget.getPrefillText());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof StationDetail) {
            StationDetail sd = (StationDetail) w;
            StationDetailDao.Instance.update(sd);
            
            // Keep a reference
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            // Must stay spelled exactly like the tag fromWidgetListItem checks.
            wli.setWidgetType("StationDetail");
            wli.setExtra01(sd.getCategoryPath());
            wli.setExtra02(sd.getStationId());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof MessageWidget) {
            MessageWidget messageWidget = (MessageWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("MESSAGE");
            wli.setExtra01(messageWidget.getMessageStr());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof TwoByOneBannerList) {
            TwoByOneBannerList twoByOne = (TwoByOneBannerList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("TWO_BY_ONE_BANNER");
            wli.setExtra01(twoByOne.getServerKey());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof FeatureBannerList) {
            FeatureBannerList twoByOne = (FeatureBannerList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("FEATURED_BANNER");
            wli.setExtra01(twoByOne.getServerKey());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof HorizontalBannerList) {
            HorizontalBannerList twoByOne = (HorizontalBannerList) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("HORIZONTAL_LIST");
            wli.setExtra01(twoByOne.getServerKey());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else if (w instanceof WebViewWidget) {
            WebViewWidget webView = (WebViewWidget) w;
            WidgetListItem wli = new WidgetListItem();
            wli.setWidgetListId(widgetListId);
            wli.setIndex(index);
            wli.setWidgetType("WEBVIEW");
            wli.setExtra01(webView.getWebViewPageURL());
            WidgetListItemForGroupDao.Instance.create(wli);
        } else {
        	// An unrecognised type writes no row and returns false.
        	ALog.e(TAG, "unknown widget type " + w.getClass().getName());
            ret = false;
        }
        return ret;
    }

    /**
     * Writes the mapping rows in list order. The index advances only when a row was actually
     * created, so stored indexes stay contiguous. For example, [header, unknown, category] gives
     * the header 0 and the category 1. This counter can differ from the one used for server keys
     * in saveWidgets, where that category list was keyed with index 2.
     */
    private static void createWidgetListItems(WidgetListModel model) {
        long widgetListId = model.getId();
        int index = 0;
        List<WidgetBase> widgetList = model.getWidgetList();
        for (WidgetBase w : widgetList) {
            if (createWidgetListItem(widgetListId, index, w)) {
                index++;
            }
        }
    }
    
    /**
     * Encodes one group as a mapping row. Only TabList is recognised, and its server key, set
     * earlier by saveWidgetGroup, goes into extra01. Other types are logged and return false, and
     * a null g throws at getClass.
     */
    private static boolean createWidgetGroupListItem(long widgetGroupListId, int index, WidgetGroupsBase g) {
        boolean ret = true;
        if (g instanceof TabList) {
            TabList tabList = (TabList) g;
            WidgetGroupItem wgi = new WidgetGroupItem();
            wgi.setWidgetListId(widgetGroupListId);
            wgi.setIndex(index);
            wgi.setWidgetType("TAB_GROUP");
            // TODO: shall we store the servervkey or CategoryPath?
            wgi.setExtra01(tabList.getServerKey());
            WidgetGroupItemDao.Instance.create(wgi);
        } else {
        	ALog.e(TAG, "unknown widget type " + g.getClass().getName());
            ret = false;
        }
        return ret;
    }

    /**
     * As in createWidgetListItems, only recognised groups consume an index, so group positions
     * stay gap-free.
     */
    private static void createWidgetGroupListItems(WidgetGroupsModel model) {
        long widgetGroupListId = model.getId();
        int index = 0;
        List<WidgetGroupsBase> widgetGroupList = model.getWidgetGroupsList();
        for (WidgetGroupsBase g : widgetGroupList) {
            if (createWidgetGroupListItem(widgetGroupListId, index, g)) {
                index++;
            }
        }
    }

    /**
     * Encodes a page as a "WIDGETS" or "WIDGETGROUPS" row with its server key in extra01. Any
     * other type logs and returns false, and a null page throws at getClass.
     */
    private static boolean createWidgetsPageListItem(long widgetsPageListId, int index, WidgetsPageBase page) {
        boolean ret = true;
        if (page instanceof WidgetList) {
            WidgetList widgetList = (WidgetList) page;
            WidgetsPageListItem wpli = new WidgetsPageListItem();
            wpli.setWidgetsPageListId(widgetsPageListId);
            wpli.setIndex(index);
            wpli.setWidgetType("WIDGETS");
            wpli.setExtra01(widgetList.getServerKey());
            WidgetsPageListItemDao.Instance.create(wpli);
        } else if (page instanceof WidgetGroups) {
            WidgetGroups groups = (WidgetGroups) page;
            WidgetsPageListItem wpli = new WidgetsPageListItem();
            wpli.setWidgetsPageListId(widgetsPageListId);
            wpli.setIndex(index);
            wpli.setWidgetType("WIDGETGROUPS");
            wpli.setExtra01(groups.getServerKey());
            WidgetsPageListItemDao.Instance.create(wpli);
        } else {
        	ALog.e(TAG, "unknown widget type " + page.getClass().getName());
            ret = false;
        }
        return ret;
    }

    /**
     * The index advances only for pages that produced a row.
     */
    private static void createWidgetsPageListItems(WidgetsPageListModel model) {
        long widgetsPageListId = model.getId();
        int index = 0;
        List<WidgetsPageBase> widgetsPageList = model.getWidgetsPageList();
        for (WidgetsPageBase page : widgetsPageList) {
            if (createWidgetsPageListItem(widgetsPageListId, index, page)) {
                index++;
            }
        }
    }

    /**
     * Replaces a widget list's stored children. The model row must already exist under its server
     * key, because the lookup result is dereferenced directly and a missing row throws
     * NullPointerException. The order matters: saveWidgets assigns the children's server keys,
     * which createWidgetListItems then copies into extra01. The old mapping is deleted before the
     * new one is written, so repeated saves do not duplicate rows. A null model does nothing.
     */
    public static void saveWidgetListByKey(WidgetListModel widgetListModel) {
        if (widgetListModel != null) {
            // Get widget list db id
            widgetListModel.setId(WidgetListModelDao.Instance.getByKey(widgetListModel.getServerKey()).getId());
            // Need to store the individual widgets
            saveWidgets(widgetListModel.getWidgetList(), widgetListModel.getServerKey());
            // delete the old mapping
            WidgetListItemDao.Instance.deleteByWidgetListId(widgetListModel.getId());
            // create new mapping
            createWidgetListItems(widgetListModel);        
        }
    }
    
    /**
     * Group-level counterpart of saveWidgetListByKey with the same order: resolve the id, key and
     * save each TabList, drop the old group mapping, and write a new one. The group row must
     * already exist under its server key.
     */
    public static void saveWidgetGroupsByKey(WidgetGroupsModel widgetGroupsModel, Context context) {
        if (widgetGroupsModel != null) {
            // Get widget list db id
            widgetGroupsModel.setId(WidgetGroupsModelDao.Instance.getByKey(widgetGroupsModel.getServerKey()).getId());
            // This must run before createWidgetGroupListItems, which reads the keys assigned here.
            saveWidgetGroups(widgetGroupsModel.getWidgetGroupsList(), widgetGroupsModel.getServerKey(), context);
            // delete the old mapping
            WidgetGroupItemDao.Instance.deleteByWidgetListId(widgetGroupsModel.getId());
            // create new mapping
            createWidgetGroupListItems(widgetGroupsModel);        
        }
    }

    /**
     * Top-level save: resolves the page list's id by server key, writes every child page (each of
     * which saves its own children), then rebuilds the page mapping. The page list row must
     * already exist, because its lookup result is dereferenced without a check.
     */
    public static void saveWidgetsPageByKey(WidgetsPageListModel widgetsPageListModel, Context context) {
        if (widgetsPageListModel != null) {
            // Get widget list db id
            widgetsPageListModel.setId(WidgetsPageModelDao.Instance.getByKey(widgetsPageListModel.getServerKey()).getId());
            saveWidgetsPages(widgetsPageListModel.getWidgetsPageList(), widgetsPageListModel.getServerKey(), context);
            // delete the old mapping
            WidgetsPageListItemDao.Instance.deleteByWidgetListId(widgetsPageListModel.getId());
            // create new mapping
            createWidgetsPageListItems(widgetsPageListModel);        
        }
    }

    /**
     * Decodes a group mapping row. Only "TAB_GROUP" is handled, by looking up the tab list under
     * the key in extra01. Other tags, a null row or a missing tab list all give null.
     */
    private static WidgetGroupsBase fromWidgetGroupsListItem(WidgetGroupItem wgli) {
        WidgetGroupsBase ret = null;
        if (wgli != null) {
            String extra01 = wgli.getExtra01();
            if ("TAB_GROUP".equals(wgli.getWidgetType())) {
                ret = TabListManager.getByKey(extra01);
            }
        }
        return ret;
    }

    /**
     * Inverse of createWidgetListItem. Simple widgets are rebuilt as new Impl objects from the
     * extras, while keyed widgets are fetched from their managers or DAO. An unknown tag, a null
     * row or a failed lookup yields null.
     */
    public static WidgetBase fromWidgetListItem(WidgetListItem wli) {
        WidgetBase ret = null;
        if (wli != null) {
            String extra01 = wli.getExtra01();
            if ("HEADER".equals(wli.getWidgetType())) {
                HeaderWidgetImpl w = new HeaderWidgetImpl();
                w.setHeaderText(extra01);
                ret = w;
            } else if ("SEARCH".equals(wli.getWidgetType())) {
                SearchWidgetImpl w = new SearchWidgetImpl();
                w.setSearchResultsPageURL(extra01);
                w.setPrefillText(wli.getExtra02());
                ret = w;
            } else if ("StationDetail".equals(wli.getWidgetType())) {
                // Reads back the category-path and station-id pair written by
                // createWidgetListItem.
                ret = StationDetailDao.Instance.getByCategoryPathAndStationId(extra01, wli.getExtra02());
            } else if ("CATEGORY".equals(wli.getWidgetType())) {
                ret = CategoryListManager.getByKey(extra01);
            } else if ("STATION".equals(wli.getWidgetType())) {
                ret = StationListManager.getByKey(extra01);
            } else if ("MESSAGE".equals(wli.getWidgetType())) {
                MessageWidgetImpl w = new MessageWidgetImpl();
                w.setMessageStr(extra01);
                ret = w;
            } else if ("TWO_BY_ONE_BANNER".equals(wli.getWidgetType())) {
                ret = TwoByOneListManager.getByKey(extra01);
            } else if ("FEATURED_BANNER".equals(wli.getWidgetType())) {
                ret = FeatureListManager.getByKey(extra01);
            } else if ("HORIZONTAL_LIST".equals(wli.getWidgetType())) {
                ret = HorizontalListManager.getByKey(extra01);
            } else if ("WEBVIEW".equals(wli.getWidgetType())) {
                WebViewWidgetImpl w = new WebViewWidgetImpl();
                // The page URL goes back in through setWebViewPageURl, spelled exactly as it
                // stands.
                w.setWebViewPageURl(extra01);
                ret = w;
            }
        }
        return ret;
    }

    /**
     * Rebuilds the widget list from its mapping rows in two passes: headers first, then everything
     * else, each pass keeping the order returned by getAllByWidgetListId. For example, stored
     * [category, header, station] becomes [header, category, station]. Rows that decode to null
     * are dropped. Each row is decoded once per pass, so keyed widgets are looked up twice. The
     * model is changed in place and returned, and null input returns null.
     */
    public static WidgetListModel readListItems(WidgetListModel widgetListModel) {
        if (widgetListModel != null) {
            List<WidgetBase> widgetList = new ArrayList<WidgetBase>();
            // put header widget first
            List<WidgetListItem> widgetListItems = WidgetListItemDao.Instance.getAllByWidgetListId(widgetListModel.getId());
            for (WidgetListItem wli : widgetListItems) {
                WidgetBase w = fromWidgetListItem(wli);
                // Headers are recognised by comparing getType() with the simple name
                // "HeaderWidget", so the reorder depends on getType returning exactly that string.
                if (w != null && w.getType().equals(HeaderWidget.class.getSimpleName().toString())) {
                    widgetList.add(w);
                }
            }
            for (WidgetListItem wli : widgetListItems) {
                WidgetBase w = fromWidgetListItem(wli);
                if (w != null && !w.getType().equals(HeaderWidget.class.getSimpleName().toString())) {
                    widgetList.add(w);
                }
            }
            widgetListModel.setWidgetList(widgetList);
        }
        return widgetListModel;
    }
    
    /**
     * Rebuilds the group list in stored order. Unlike readListItems, rows that decode to null are
     * kept in the list as null entries. The model is filled in place and returned, and null input
     * returns null.
     */
    public static WidgetGroupsModel readWidgetGroupsListItems(WidgetGroupsModel widgetGroupsModel) {
        if (widgetGroupsModel != null) {
            List<WidgetGroupsBase> widgetGroupList = new ArrayList<WidgetGroupsBase>();
            List<WidgetGroupItem> widgetGroupItems = WidgetGroupItemDao.Instance.getAllByWidgetListId(widgetGroupsModel.getId());
            for (WidgetGroupItem wgi : widgetGroupItems) {
                WidgetGroupsBase wg = fromWidgetGroupsListItem(wgi);
                widgetGroupList.add(wg);
            }
            widgetGroupsModel.setWidgetGroupsList(widgetGroupList);
        }
        return widgetGroupsModel;
    }
    
    /**
     * Loads a group model by ServerKey through the content provider and then fills its tab lists.
     * Only the first matching row is used. A null cursor or an empty result returns null.
     */
    private static WidgetGroupsModel loadWidgetGroupsModel(Context context, String serverKey) {
        WidgetGroupsModel widgetGroupsModel = null;
        Cursor widgetGroupsCursor = context.getContentResolver().query(WidgetGroupsModelCpHelper.CONTENT_URI, WidgetGroupsModelCpHelper.sAllColumns, 
                "ServerKey = ?", new String[]{serverKey}, null);
        if (widgetGroupsCursor != null) {
            try {
                if (widgetGroupsCursor.moveToFirst()) {
                    widgetGroupsModel = WidgetGroupsModelDao.Instance.asModel(widgetGroupsCursor);
                }
            } finally {
                widgetGroupsCursor.close();
            }
            if (widgetGroupsModel != null) {
                widgetGroupsModel = readWidgetGroupsListItems(widgetGroupsModel);
            }
        }
        return widgetGroupsModel;
    }

    /**
     * Widget-list counterpart of loadWidgetGroupsModel: the first row matching ServerKey becomes
     * the model, the cursor is closed, and then readListItems fills the widgets with headers
     * first. It returns null if no cursor or no row is found.
     */
    private static WidgetListModel loadWidgetListModel(Context context, String serverKey) {
        WidgetListModel widgetListModel = null;
        Cursor widgetListCursor = context.getContentResolver().query(WidgetListModelCpHelper.CONTENT_URI, WidgetListModelCpHelper.sAllColumns, 
                "ServerKey = ?", new String[]{serverKey}, null);
        if (widgetListCursor != null) {
            try {
                if (widgetListCursor.moveToFirst()) {
                    widgetListModel = WidgetListModelDao.Instance.asModel(widgetListCursor);
                }
            } finally {
                widgetListCursor.close();
            }
            if (widgetListModel != null) {
                widgetListModel = readListItems(widgetListModel);
            }
        }
        return widgetListModel;
    }

    /**
     * Chooses the loader by the row's type tag but loads by the serverKey argument, not by the
     * row's extra01. The caller must pass the key of the page this row refers to. An unknown tag
     * or a null row returns null.
     */
    public static WidgetsPageBase fromWidgetsPageListItem(WidgetsPageListItem wpli, Context context, String serverKey) {
        WidgetsPageBase ret = null;
        if (wpli != null) {
            if ("WIDGETS".equals(wpli.getWidgetType())) {
                ret = loadWidgetListModel(context, serverKey);
            } else if ("WIDGETGROUPS".equals(wpli.getWidgetType())) {
                ret = loadWidgetGroupsModel(context, serverKey);
            }
        }
        return ret;
    }
    /**
     * Loads a widget list straight from the DAO by server key and fills its widgets. It returns
     * null when no row has that key, in which case readListItems is skipped.
     */
    public static WidgetList getByKey(String serverKey) {
        WidgetListModel widgetListModel = WidgetListModelDao.Instance.getByKey(serverKey);
        if (widgetListModel != null) {
            widgetListModel = readListItems(widgetListModel);
        }
        return widgetListModel;
    }
    
}
