/*
 * Turns a WidgetBase into a Parcelable wrapper and stores it in a Bundle under a key chosen by the
 * widget's type. addParcelableWidgetModelToBundle first calls createParcelableWidgetModel and then
 * keyForWidgetModel to get the key. Both methods pick a branch with an instanceof chain, and the
 * order of each chain decides which branch wins when a model matches several types.
 */
package com.tallatix.android.model.stationmanager;

import android.os.Bundle;
import android.os.Parcelable;

import com.tallatix.IConstants;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationList;

/**
 * Factory class to allow widgets to bind to parcelable widget types.
 */
public class ParcelableWidgetFactory implements IConstants {
	
	/**
	 * Returns null for null input or a type with no branch. The first matching test wins, so a
	 * model that is both a StationDetailWidget and a HeaderWidget gets the station detail key.
	 */
	public static String keyForWidgetModel(WidgetBase widgetModel) {
		if (widgetModel != null) {
			if (widgetModel instanceof StationDetailWidget) {
				return "com.tallatix.android.app.stationDetail";
			}
			else if (widgetModel instanceof HeaderWidget) {
				return "com.tallatix.android.app.headerWidget";
			}
			else if (widgetModel instanceof SearchWidget) {
				return "com.tallatix.android.app.searchWidget";
			}
			else if (widgetModel instanceof CategoryWidget) {
				return "com.tallatix.android.app.categoryWidget";
			}
			else if (widgetModel instanceof StationList) {
				return "com.tallatix.android.app.stationWidget";
			}
			else if (widgetModel instanceof MessageWidget) {
				return "com.tallatix.android.app.messageWidget";
			}
		}
		return null;
	}

	/**
	 * CategoryList is tested before CategoryWidget, so a list is wrapped directly, while a plain
	 * CategoryWidget is first turned into a CategoryList. Null input or an unmatched type returns
	 * null.
	 */
	public static Parcelable createParcelableWidgetModel(WidgetBase widgetModel) {
		Parcelable parcelableModel = null;
		if (widgetModel != null) {
			if (widgetModel instanceof CategoryList) {
				parcelableModel = new CategoryListParcelable((CategoryList)widgetModel);
			}
			else if (widgetModel instanceof CategoryWidget) {
				parcelableModel = new CategoryListParcelable(new CategoryList((CategoryWidget)widgetModel));
			}
			else if (widgetModel instanceof StationList) {
				parcelableModel = new StationListParcelable((StationList)widgetModel);
			}
			else if (widgetModel instanceof HeaderWidget) {
				parcelableModel = new HeaderWidgetParcelable((HeaderWidget)widgetModel);
			}
			else if(widgetModel instanceof SearchWidget){
				parcelableModel = new SearchWidgetParcelable((SearchWidget) widgetModel);
			}
			else if (widgetModel instanceof MessageWidget) {
				parcelableModel = new MessageWidgetParcelable((MessageWidget)widgetModel);
			}		
		}
		return parcelableModel;
	}
	
	public static boolean addParcelableWidgetModelToBundle(WidgetBase widgetModel, Bundle bundle) {
		// Returns false and leaves the bundle untouched when the bundle is null or no wrapper
		// exists for the model.
		boolean bundleWasUpdated = false;
		if (bundle != null) {
			Parcelable pWidgetModel = ParcelableWidgetFactory.createParcelableWidgetModel(widgetModel);
			if (pWidgetModel != null) {
				// The key comes from a separate instanceof chain, so a new wrapper type added
				// above also needs a branch in keyForWidgetModel, which otherwise returns null.
				bundle.putParcelable(ParcelableWidgetFactory.keyForWidgetModel(widgetModel), pWidgetModel);
				bundleWasUpdated = true;
			}
		}
		return bundleWasUpdated;
	}
}
