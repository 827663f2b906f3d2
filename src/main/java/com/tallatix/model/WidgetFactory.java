/*
 * Maps SDK widget objects onto the app's model classes at three levels: single widgets, widget
 * groups and widget pages. Page conversion builds a WidgetListModel or a WidgetGroupsModel, whose
 * constructors call back into this class for each widget or group they contain. TabList in turn
 * calls createWidgetModel for its tab widgets. Each method returns null for a null input or an
 * unhandled type, and the callers shown here drop those nulls.
 */
package com.tallatix.model;

import android.content.Context;

import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.HorizontalListWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.StationListWidget;
import com.tallatix.java.sdk.stationmanager.TabWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetGroups;
import com.tallatix.java.sdk.stationmanager.WidgetGroupsBase;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.java.sdk.stationmanager.impl.FeaturedBannerWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.HorizontalListWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.TwoByOneBannerWidgetImpl;
import com.tallatix.java.sdk.stationmanager.impl.WebViewWidgetImpl;

public class WidgetFactory {

    public static WidgetBase createWidgetModel(WidgetBase widget) {
        if (widget == null)
            return null;

        WidgetBase moWidgetBase = null;

        // The first matching branch wins, so an object implementing several of these interfaces
        // gets the model of the earliest check.
        if (widget instanceof StationDetailWidget) {
            moWidgetBase = new StationDetail((StationDetailWidget)widget);
         } else if (widget instanceof HeaderWidget || widget instanceof SearchWidget) {
            // Header and search widgets, like the message and web view widgets below, are returned
            // as the same instance rather than wrapped in a model.
            moWidgetBase = widget;
        } else  if (widget instanceof CategoryWidget) {
            moWidgetBase = new CategoryList((CategoryWidget) widget);
        } else  if (widget instanceof StationListWidget) {
            moWidgetBase = new StationList((StationListWidget) widget);
        } else  if (widget instanceof MessageWidget) {
            moWidgetBase = widget;
        } else  if (widget instanceof TwoByOneBannerWidgetImpl){
            TwoByOneBannerWidgetImpl twoByOneBannerWidgetImpl=(TwoByOneBannerWidgetImpl)widget;
            // The banner type read from the SDK object is passed along and later decides what
            // TwoByOneBannerList.getType returns.
            moWidgetBase = new TwoByOneBannerList(twoByOneBannerWidgetImpl,twoByOneBannerWidgetImpl.getWidgetBannerType());
        } else  if (widget instanceof FeaturedBannerWidgetImpl) {
            moWidgetBase = new FeatureBannerList((FeaturedBannerWidgetImpl)widget);
        } else  if (widget instanceof HorizontalListWidget) {
            // The test is on the interface but the cast is to HorizontalListWidgetImpl, so a
            // widget reaching here must be that class or the cast throws ClassCastException.
            moWidgetBase = new HorizontalBannerList((HorizontalListWidgetImpl)widget);
        } else  if (widget instanceof WebViewWidgetImpl) {
            moWidgetBase = widget;
        }

        return moWidgetBase;
    }

    public static WidgetGroupsBase createWidgetGroupModel(WidgetGroupsBase widget) {
        if (widget == null)
            return null;

        WidgetGroupsBase moWidgetBase = null;
        // Only tab groups are converted; any other group type yields null.
        if (widget != null && widget instanceof TabWidget) {
            moWidgetBase = new TabList((TabWidget) widget);
        }

        return moWidgetBase;
    }

    public static WidgetsPageBase createWidgetsPageModel(WidgetsPageBase widget, Context context) {
        if (widget == null)
            return null;

        WidgetsPageBase moWidgetBase = null;

        // WidgetList is tested first, so an object implementing both interfaces becomes a
        // WidgetListModel.
        if (widget instanceof WidgetList) {
            moWidgetBase = new WidgetListModel((WidgetList) widget);
        } else  if (widget instanceof WidgetGroups) {
            moWidgetBase = new WidgetGroupsModel((WidgetGroups) widget);
        }

        return moWidgetBase;
    }
}
