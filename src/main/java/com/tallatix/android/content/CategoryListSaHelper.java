/*
 * Runs the CategoryList part of a sync: onPerformSync takes a category path from the sync extras,
 * looks for a stored CategoryList row whose ServerKey equals it, and only when one is found asks
 * the app's session to request that category's widget with the RestProcessor listener. Missing
 * extras, a missing path, no matching row or no session each end the sync with nothing sent.
 */
package com.tallatix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.database.CategoryListDao;
import com.tallatix.android.database.IDbConstants;
import com.tallatix.java.sdk.Session;
import com.tallatix.model.CategoryList;
import com.tallatix.rest.RestProcessor;

public class CategoryListSaHelper implements IConstants, IDbConstants {
	private static final String TAG = "CategoryListSaHelper";
	private static final boolean DEBUG = false;
	
	private static CategoryList getCategoryList(ContentResolver provider,
											   Uri contentUri, 
											   String categoryPath)
	{
		CategoryList result = null;
		// The URI carries callerIsSyncAdapter=true, so CategoryListCpHelper.query skips its column
		// check for the DAO's projection; the path is bound as an argument to the ServerKey test.
		Cursor cursor = provider.query(contentUri, 
				CategoryListDao.COLUMN_NAME_ARRAY, 
				"ServerKey"
					+ " = ?", 
				new String[] { categoryPath }, null);
		if (cursor != null) {
			try {
				// Only the first matching row becomes a model; an empty cursor leaves the result
				// null, and the finally block closes the cursor even if the conversion throws.
				if (cursor.moveToFirst()) {
					result = CategoryListDao.Instance.asModel(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return result;		
	}
	
	private static void requestCategoryList(IAhaApplication app, String categoryPath)
	{
		Session session = app.getAhaSession();
		if (null != session)
			session.requestCategoryWidget(categoryPath, RestProcessor.Instance.getCategoryWidgetRequestListener());
	}
	
	private static void syncCategoryListByCategoryPath(IAhaApplication app, Context context, String categoryPath)
	{
		ContentResolver provider = context.getContentResolver();
		Uri contentUri = CategoryListCpHelper.CONTENT_URI.buildUpon()
				.appendQueryParameter(AhaContentProvider.CALLER_IS_SYNCADAPTER, "true")
                        .build();
		CategoryList model = getCategoryList(provider, contentUri, categoryPath);
		// A path with no local row is not requested from the server.
		if (null != model) {
			requestCategoryList(app, categoryPath);
		}		
	}

	public static void onPerformSync(IAhaApplication app, Context context, Bundle extras) {
		if (null == extras) 
			return; 

		String categoryPath = extras.getString("com.tallatix.android.app.categoryPath");
		if (null == categoryPath) {
			return;
		}
		syncCategoryListByCategoryPath(app, context, categoryPath);
	}
	
	private static void log(String msg)
	{
	}

}
