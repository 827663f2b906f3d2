/*
 * Keeps local content-provider rows for widget pages, widget lists, widget groups, category lists
 * and station details in step with server requests. Each request method reads the matching row by
 * ServerKey (or by CategoryPath and StationId), inserts a placeholder with rest status "getting"
 * when none exists, or otherwise marks the existing row "getting". Some of them fetch through
 * ProtocolTransactionManager, passing one of the three listeners built in the constructor, and
 * request a sync on the user's account. Those listeners write results back as "atRest" with
 * IsTransacting false, or on error clear only IsTransacting. initialize must run before any
 * request or callback, because each one reads mContext.
 */
package com.tallatix.rest;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.tallatix.IConstants;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.content.AhaContentProvider;
import com.tallatix.android.content.CategoryListCpHelper;
import com.tallatix.android.content.StationDetailCpHelper;
import com.tallatix.android.content.WidgetGroupsModelCpHelper;
import com.tallatix.android.content.WidgetListModelCpHelper;
import com.tallatix.android.content.WidgetsPageListModelCpHelper;
import com.tallatix.android.database.CategoryListDao;
import com.tallatix.android.database.CategoryListManager;
import com.tallatix.android.database.StationDetailDao;
import com.tallatix.android.database.WidgetGroupsModelDao;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.android.database.WidgetsPageModelDao;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPage;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationDetail;
import com.tallatix.model.WidgetGroupsModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListModel;

import java.util.List;

public class RestProcessor implements IConstants
{
	/**
	 * Shared instance created when the class loads. The constructor is public, so other instances
	 * can exist, each with its own listeners and its own uninitialised context.
	 */
	public static final RestProcessor Instance = new RestProcessor();

	private static final String TAG = RestProcessor.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Null until initialize runs. Every listener callback and request method calls
	 * getContentResolver on it, so using any of them earlier throws a NullPointerException.
	 */
	private Context mContext;
	
    /**
     * Supplies the user name for the sync Account. When that name is null, no sync is requested
     * and the local rows keep whatever status was written.
     */
    private IAhaApplication mAhaApplication;
	
	/**
	 * Only the widget-page and widget-list async runnables synchronize on this, so at most one of
	 * those runs at a time per instance. SYNC calls and station-detail calls are not guarded by
	 * it.
	 */
	private Object mLock = new Object();
	private IStationDetailWidgetRequestListener mStationDetailWidgetRequestListener; 
	private IWidgetListRequestListener mWidgetListRequestListener; 
	private ICategoryWidgetRequestListener mCategoryWidgetRequestListener; 
	
	public RestProcessor()
	{
		// Station-detail results are keyed by the pair CategoryPath and StationId rather than by
		// ServerKey, so both the success and the error path match on both columns.
		mStationDetailWidgetRequestListener = new IStationDetailWidgetRequestListener()
		{
			@Override
			public StationDetail onResponse(StationDetailWidget stationDetailResponse)
			{
				StationDetail stationDetail = new StationDetail(stationDetailResponse);

		        stationDetail.setRestStatus("atRest");
		        stationDetail.setIsTransacting(false);
		        
		        final ContentValues cv = StationDetailDao.Instance.asContentValues(stationDetail);

		        ContentResolver cr = mContext.getContentResolver();
		        
		        // Response-side writes add callerIsSyncAdapter=true to the URI. The request-side
		        // writes further down use the bare CONTENT_URI instead.
		        Uri uri = StationDetailCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        // This is an update, so it only changes a row that already exists. With no
		        // matching row, the model is still returned but nothing is stored.
		        cr.update(uri, 
		        		cv, 
		        		"CategoryPath = ? and StationId = ? ", 
		        		new String[] { stationDetail.getCategoryPath(), stationDetail.getStationId() } );
		        
		        return stationDetail;
			}

			@Override
			public void onErrorResponse(String category, String stationId)
			{
		        ContentResolver cr = mContext.getContentResolver();

		        Uri uri = StationDetailCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        ContentValues cv = new ContentValues();
		        // Only the IsTransacting column changes. RestStatus and the other columns keep
		        // their previous values, so a row left at "getting" stays at "getting" after an
		        // error.
		        cv.put("IsTransacting", Boolean.valueOf(false));

		        cr.update(uri, 
		        		cv, 
		        		"CategoryPath = ? and StationId = ? ", 
		        		new String[] { category, stationId } );
			}
		};
		
		// This single listener handles both WidgetList and WidgetsPage responses through two
		// onResponse overloads, and has one shared error callback.
		mWidgetListRequestListener = new IWidgetListRequestListener()
		{
			@Override
			public WidgetListModel onResponse(WidgetList widgetListResponse)
			{
	        	WidgetListModel widgetList = new WidgetListModel(widgetListResponse);

		        // The model is also saved through WidgetListManager by key before the provider row
		        // is updated with the "atRest" status.
		        WidgetListManager.saveWidgetListByKey(widgetList);
		        
		        widgetList.setRestStatus("atRest");
		        widgetList.setIsTransacting(false);

		        final ContentValues cv = WidgetListModelDao.Instance.asContentValues(widgetList);

		        ContentResolver cr = mContext.getContentResolver();
		        
		        Uri uri = WidgetListModelCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        cr.update(uri, 
		        		cv, 
		        		"ServerKey = ?", 
		        		new String[] { widgetList.getServerKey() });
		        
		        return widgetList;
			}

			@Override
			public WidgetsPageListModel onResponse(WidgetsPage wp)
			{
	        	// Unlike the other models, this one is built with the context and saved with it as
	        	// well.
	        	WidgetsPageListModel wpListModel = new WidgetsPageListModel(wp, mContext);

		        WidgetListManager.saveWidgetsPageByKey(wpListModel, mContext);
		        
		        wpListModel.setRestStatus("atRest");
		        wpListModel.setIsTransacting(false);

		        final ContentValues cv = WidgetsPageModelDao.Instance.asContentValues(wpListModel);

		        ContentResolver cr = mContext.getContentResolver();
		        
		        Uri uri = WidgetsPageListModelCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        cr.update(uri, 
		        		cv, 
		        		"ServerKey = ?", 
		        		new String[] { wpListModel.getServerKey() });
		        
		        return wpListModel;
			}

			@Override
			public void onErrorResponse(String category, String returnedByteCode)
			{
		        // Only the WidgetListModel row whose ServerKey equals category is changed. The
		        // widgets-page and widget-groups rows for that key are left alone.
		        ContentResolver cr = mContext.getContentResolver();
		        
		        Uri uri = WidgetListModelCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        ContentValues cv = new ContentValues();
		        cv.put("IsTransacting", Boolean.valueOf(false));

		        cr.update(uri, 
		        		cv, 
		        		"ServerKey = ?", 
		        		new String[] { category });
			}

		};
		
		// Follows the same pattern as the widget-list listener, but for the category-list table,
		// and onResponse returns nothing to its caller.
		mCategoryWidgetRequestListener = new ICategoryWidgetRequestListener()
		{
			@Override
			public void onResponse(CategoryWidget categoryWidgetResponse)
			{
	        	CategoryList categoryList = new CategoryList(categoryWidgetResponse);

		        CategoryListManager.saveCategoryListByKey(categoryList);
		        
		        categoryList.setRestStatus("atRest");
		        categoryList.setIsTransacting(false);

		        final ContentValues cv = CategoryListDao.Instance.asContentValues(categoryList);

		        ContentResolver cr = mContext.getContentResolver();
		        
		        Uri uri = CategoryListCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        cr.update(uri, 
		        		cv, 
		        		"ServerKey = ?", 
		        		new String[] { categoryList.getServerKey() });
			}

			@Override
			public void onErrorResponse(String category)
			{
		        ContentResolver cr = mContext.getContentResolver();
		        
		        Uri uri = CategoryListCpHelper.CONTENT_URI.buildUpon()
		        		.appendQueryParameter("callerIsSyncAdapter", "true")
		        		.build();
		        
		        ContentValues cv = new ContentValues();
		        cv.put("IsTransacting", Boolean.valueOf(false));

		        cr.update(uri, 
		        		cv, 
		        		"ServerKey = ?", 
		        		new String[] { category });
			}

		};
	}
	
	
	/**
	 * This needs to be called by the application in order to make the mContext non-null.
	 * 
	 * @param appContext
	 */
    public void initialize(Context appContext, IAhaApplication ahaApplication)
    {
    	// Both references are plain field writes with no synchronisation, so initialize is
    	// expected to finish before any background request starts.
    	mContext = appContext;
        mAhaApplication = ahaApplication;
    }
	
	/**
	 * Creates a new unpooled thread on every call and starts it before returning it, so callers
	 * can join it or ignore it.
	 */
	private static Thread runOnBackgroundThread(Runnable run)
	{
		Thread t = new Thread(run);
		t.start();
		return t;
	}

	/**
	 * Reads the widgets-page, widget-list and widget-groups rows for one category, creates missing
	 * rows, and may fetch the page from the server. All three queries use ServerKey = categoryPath
	 * and keep only the first row found.
	 */
	private WidgetsPageListModel getWidgetsPageListFunc(String categoryPath)
	{
		ContentResolver cr = mContext.getContentResolver();


		WidgetsPageListModel wpageListModel = null;
		// The query selects all rows from the table that match the given category.
	    Cursor cursor = cr.query( 
	    		WidgetsPageListModelCpHelper.CONTENT_URI, 
	    		WidgetsPageListModelCpHelper.sAllColumns, 
	    		"ServerKey = ?", 
	    		new String[] { categoryPath }, 
	    		null);

	    // The try/finally closes the cursor even if asModel throws. A null cursor or an empty
	    // result leaves the model null, which sends the method into the create-placeholder branch
	    // below.
	    try
	    {
	        if (cursor != null)
	        { 
	        	// Select the first item in the retrieved rows (there should only ever be 1 row) 
	            if (cursor.moveToFirst())
	            {
	            	wpageListModel = WidgetsPageModelDao.Instance.asModel(cursor);
	            }
	        }
	    }
	    finally
	    {
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    }
		
	    WidgetListModel widgetListModel = null;
	    // The query selects all rows from the table that match the given category.
	    cursor = cr.query(WidgetListModelCpHelper.CONTENT_URI, 
	    		WidgetListModelCpHelper.sAllColumns, 
	    		"ServerKey = ?", 
	    		new String[] { categoryPath }, 
	    		null);

	    try
	    {
	        if (cursor != null)
	        { 
	        	// Select the first item in the retrieved rows (there should only ever be 1 row) 
	            if (cursor.moveToFirst())
	            {
	            	widgetListModel = WidgetListModelDao.Instance.asModel(cursor);
	            }
	        }
	    }
	    finally
	    {
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    }
	    
		WidgetGroupsModel widgetGroupModel = null;
		// The query selects all rows from the table that match the given category.
	    cursor = cr.query( 
	    		WidgetGroupsModelCpHelper.CONTENT_URI, 
	    		WidgetGroupsModelCpHelper.sAllColumns, 
	    		"ServerKey = ?", 
	    		new String[] { categoryPath }, 
	    		null);

	    try
	    {
	        if (cursor != null)
	        { 
	        	// Select the first item in the retrieved rows (there should only ever be 1 row) 
	            if (cursor.moveToFirst())
	            {
	            	widgetGroupModel = WidgetGroupsModelDao.Instance.asModel(cursor);
	            }
	        }
	    }
	    finally
	    {
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    }
	    
		// If the model is null, then create a new model and put it in the DB after setting the HBRFS to false.
		if (widgetListModel == null)
		{
			widgetListModel = new WidgetListModel();
			widgetListModel.setServerKey(categoryPath);
			widgetListModel.setHasBeenRetrievedFromServer(false);
			widgetListModel.setRestStatus("getting");
			widgetListModel.setIsTransacting(false);

			final ContentValues cv = WidgetListModelDao.Instance.asContentValues(widgetListModel);

			cr.insert(WidgetListModelCpHelper.CONTENT_URI, cv);
		}

		if (widgetGroupModel == null)
		{
			widgetGroupModel = new WidgetGroupsModel();
			widgetGroupModel.setServerKey(categoryPath);
			widgetGroupModel.setHasBeenRetrievedFromServer(false);
			widgetGroupModel.setRestStatus("getting");
			widgetGroupModel.setIsTransacting(false);

			final ContentValues cv = WidgetGroupsModelDao.Instance.asContentValues(widgetGroupModel);

			cr.insert(WidgetGroupsModelCpHelper.CONTENT_URI, cv);
		}
		
		// If the model is null, then create a new model and put it in the DB after setting the HBRFS to false.
		if (wpageListModel == null)
		{
			wpageListModel = new WidgetsPageListModel();
			wpageListModel.setServerKey(categoryPath);
			wpageListModel.setHasBeenRetrievedFromServer(false);
			wpageListModel.setRestStatus("getting");
			wpageListModel.setIsTransacting(false);

	        final ContentValues cv = WidgetsPageModelDao.Instance.asContentValues(wpageListModel);

	        cr.insert(WidgetsPageListModelCpHelper.CONTENT_URI, cv);
	        
	        wpageListModel = getWidgetsPageModel(categoryPath);
	        
			// The loop only logs each entry's type. When the fetch returns null or an empty list,
			// nothing is logged and the method returns that result.
			if (wpageListModel != null && wpageListModel.getWidgetsPageList().size() != 0)
			{
				List<WidgetsPageBase> widgetPageList = wpageListModel.getWidgetsPageList();
				
				for (int z = 0; z < widgetPageList.size(); z++)
				{
					WidgetsPageBase widgetPage = widgetPageList.get(z);
					String theType = widgetPage.getType();
					// Types are compared by simple class name, for example "WidgetListModel". The
					// cast assumes that an entry reporting that name really is a WidgetListModel,
					// otherwise it throws a ClassCastException.
					if (theType.equals(WidgetListModel.class.getSimpleName()))
					{
						WidgetListModel wlm = (WidgetListModel)widgetPage;
						ALog.i(TAG, "widgetPage has type :: WidgetListModel");
						
					}
					else if (theType.equals(WidgetGroupsModel.class.getSimpleName()))
					{
						ALog.i(TAG, "widgetPage has type ::WidgetGroupsModel");
					}
				}
			}
		}
		else if (wpageListModel != null)
		{
			// For an existing row whose page list is null or empty, the page is refetched. If that
			// fetch returns null, the method skips all status updates and returns null.
			if (wpageListModel.getWidgetsPageList() == null || (wpageListModel.getWidgetsPageList() != null && wpageListModel.getWidgetsPageList().size() == 0))
			{
				wpageListModel = getWidgetsPageModel(categoryPath);
			}
			
			// A row that is transacting is left untouched, and so are the list and group rows.
			// Those two are only marked "getting" inside this branch, after the page row has been
			// marked.
			if (wpageListModel != null && wpageListModel.isTransacting() == false)
			{
				// Set the restStatus to getting and update the database.
				wpageListModel.setRestStatus("getting");

				final ContentValues cv = WidgetsPageModelDao.Instance.asContentValues(wpageListModel);

				cr.update(WidgetsPageListModelCpHelper.CONTENT_URI, 
						cv, 
						"ServerKey = ?", 
						new String[] { categoryPath });

				if (widgetListModel != null && widgetListModel.isTransacting() == false)
				{
					widgetListModel.setRestStatus("getting");

					final ContentValues listCv = WidgetListModelDao.Instance.asContentValues(widgetListModel);

					cr.update(WidgetListModelCpHelper.CONTENT_URI, 
							listCv, 
							"ServerKey = ?", 
							new String[] { categoryPath });
				}

				if (widgetGroupModel != null && widgetGroupModel.isTransacting() == false)
				{
					widgetGroupModel.setRestStatus("getting");

					final ContentValues groupCv = WidgetGroupsModelDao.Instance.asContentValues(widgetGroupModel);

					cr.update(WidgetGroupsModelCpHelper.CONTENT_URI, 
							groupCv, 
							"ServerKey = ?", 
							new String[] { categoryPath });
				}
			}
		}
		
		// The result is either the model read from the database (when its list was non-empty), a
		// freshly fetched model, or null.
		return wpageListModel;
	}
	
	
	/**
	 * @param categoryPath
	 */
	public void getWidgetsPageList(String categoryPath)
	{
		// Runs the full read-create-fetch pass on the caller's thread and discards its result,
		// then asks the sync adapter to refresh the same category.
		getWidgetsPageListFunc(categoryPath);

		Bundle extras = new Bundle();
		// The manual and expedited flags ask ContentResolver to run this sync now, even if
		// automatic sync is off. The two custom extras tell the sync code which model class and
		// which category to refresh.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		extras.putString("com.tallatix.android.app.syncClassName", WidgetsPageListModel.class.getName());
		extras.putString("com.tallatix.android.app.categoryPath", categoryPath);

		if (mAhaApplication.getUserName() != null)
		{
			// The account type string must match the type the sync account was registered with.
			// Otherwise requestSync has no matching account to run on.
			Account account = new Account(mAhaApplication.getUserName(), "com.tallatix.android.app");
			ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
			ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
		}
	}

	/**
	 * Does the same database and fetch work as getWidgetsPageList, but requests no sync and does
	 * not take mLock.
	 */
	public WidgetsPageListModel getWidgetsPageSYNC(String categoryPath)
	{
		return getWidgetsPageListFunc(categoryPath);
	}

	/**
	 * The lock is held for the whole of getWidgetsPageListFunc, including any server fetch, so a
	 * slow fetch delays every other widget-page or widget-list async call queued on mLock.
	 */
	public Thread getWidgetsPageAsync(final String categoryPath)
	{
		return runOnBackgroundThread(new Runnable()
		{
			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ALog.e(TAG, "Before Executing " + categoryPath);

				synchronized (mLock)
				{
					ALog.e(TAG, "Executing " + categoryPath);
					getWidgetsPageListFunc(categoryPath);
				}
			}
		});
	}

	private WidgetsPageListModel getWidgetsPageModel(String category)
	{
		// Both this method and getWidgetModel call requestWidgetDataForRSM with the same listener
		// and only differ in the cast. If the call returns the other model type, the cast throws a
		// ClassCastException.
		WidgetsPageListModel wpageListModel = (WidgetsPageListModel) ProtocolTransactionManager.getInstance().requestWidgetDataForRSM(category, getWidgetListRequestListener());
		return wpageListModel;
	}
	
	
	/**
	 * @param categoryPath
	 */
	public void getWidgetList(String categoryPath)
	{
		// Updates the local row first, then requests an expedited manual sync tagged with
		// WidgetListModel's class name and the category.
		getWidgetListFunc(categoryPath);
        
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putString("com.tallatix.android.app.syncClassName", WidgetListModel.class.getName());
        extras.putString("com.tallatix.android.app.categoryPath", categoryPath);
        
        if (mAhaApplication.getUserName() != null)
        {
        	Account account = new Account(mAhaApplication.getUserName(), "com.tallatix.android.app");
        	ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
        	ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
        }
    }
	
	private WidgetListModel getWidgetModel(String category)
	{
        WidgetListModel widgetListModel = (WidgetListModel)ProtocolTransactionManager.getInstance().requestWidgetDataForRSM(category, getWidgetListRequestListener());
		return widgetListModel;
	}

	/**
	 * A single-table version of getWidgetsPageListFunc. On a miss it inserts a placeholder and
	 * then fetches. On a hit it refetches when the stored list is null or empty, then marks the
	 * row "getting" unless it is transacting.
	 */
	private WidgetListModel getWidgetListFunc(String categoryPath)
	{
        ContentResolver cr = mContext.getContentResolver();
        
        WidgetListModel widgetListModel = null;
        // The query selects all rows from the table that match the given category.
        Cursor cursor = cr.query(WidgetListModelCpHelper.CONTENT_URI, 
        		WidgetListModelCpHelper.sAllColumns, 
        		"ServerKey = ?", 
        		new String[] { categoryPath }, 
        		null);
        
        try
    	{
	        if (cursor != null)
	        { 
	        	// Select the first item in the retrieved rows (there should only ever be 1 row) 
	            if (cursor.moveToFirst())
	            {
	            	widgetListModel = WidgetListModelDao.Instance.asModel(cursor);
	            }
	        }
    	}
    	finally
    	{
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}

		// If the model is null, then create a new model and put it in the DB after setting the HBRFS to false.
        if (widgetListModel == null)
        {
        	widgetListModel = new WidgetListModel();
        	widgetListModel.setServerKey(categoryPath);
        	widgetListModel.setHasBeenRetrievedFromServer(false);
        	widgetListModel.setRestStatus("getting");
        	widgetListModel.setIsTransacting(false);

            final ContentValues cv = WidgetListModelDao.Instance.asContentValues(widgetListModel);

            cr.insert(WidgetListModelCpHelper.CONTENT_URI, cv);
            
            // After a miss, the fetched model is returned without being written here. A null fetch
            // result makes the method return null, while the placeholder row stays.
            widgetListModel = getWidgetModel(categoryPath);
        }
        else if (widgetListModel != null)
        {
        	if (widgetListModel.getWidgetList() == null || (widgetListModel.getWidgetList() != null && widgetListModel.getWidgetList().size() == 0))
        	{
        		widgetListModel = getWidgetModel(categoryPath);
        	}
        	
        	// This also applies to a model that was just refetched. The database row then gets the
        	// fetched content with status "getting", not "atRest".
        	if (widgetListModel != null && widgetListModel.isTransacting() == false)
        	{
		        // Set the restStatus to getting and update the database.
				widgetListModel.setRestStatus("getting");
				
				final ContentValues cv = WidgetListModelDao.Instance.asContentValues(widgetListModel);
				
				cr.update(WidgetListModelCpHelper.CONTENT_URI, 
						cv, 
						"ServerKey = ?", 
						new String[] { categoryPath });
        	}
        }
        
        return widgetListModel;
	}
    
	public WidgetListModel getWidgetListSYNC(String categoryPath)
	{
		return getWidgetListFunc(categoryPath);
	}
    
    /**
     * Unlike getWidgetsPageAsync, this calls the public getWidgetList, so it also requests a sync,
     * and it does so while still holding mLock.
     */
    public Thread getWidgetListAsync(final String categoryPath)
    {
    	return runOnBackgroundThread(new Runnable() 
		{
			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ALog.e(TAG, "Before Executing " + categoryPath);

				synchronized (mLock) 
				{
					ALog.e(TAG, "Executing " + categoryPath);
					getWidgetList(categoryPath);
				}
			}
		});
    }
    
	/**
	 * A station detail is fetched only on a miss, before anything is inserted. When it is present,
	 * it is just marked "getting", and a sync is requested in both cases.
	 */
	private StationDetail getStationDetail(final String categoryPath, String stationId)
	{
		ContentResolver cr = mContext.getContentResolver();
		
		StationDetail stationDetail = null;
		// The query selects all rows from the table that match the given category.
	     Cursor cursor = cr.query( 
	     		StationDetailCpHelper.CONTENT_URI, 
	     		StationDetailCpHelper.sAllColumns, 
	     		"CategoryPath = ? and StationId = ? ", 
	     		new String[] { categoryPath, stationId }, 
	     		null);

	     try
	     {
	         if (cursor != null)
	         { 
	         	// Select the first item in the retrieved rows (there should only ever be 1 row) 
	             if (cursor.moveToFirst())
	             {
	             	stationDetail = StationDetailDao.Instance.asModel(cursor);
	             }
	         }
	     }
	     finally
	     {
	     	if (cursor != null)
	     	{
	     		cursor.close();
	     	}
	     }

		// If the model is null, then fetch it and put it in the DB after setting the HBRFS to false.
		if (stationDetail == null)
		{
			// When the fetch returns null, the method returns at once. No row is inserted and no
			// sync is requested.
			stationDetail = (StationDetail) ProtocolTransactionManager.getInstance().getStationDetailForRSM(categoryPath, stationId, getStationDetailWidgetRequestListener());

			if (stationDetail == null)
			{
				ALog.w(TAG, "stationDetail is NULL..return from here");
				return null;
			}
			
			// The keys are set from the arguments, so the inserted row matches the CategoryPath
			// and StationId query used for later lookups and listener updates.
			stationDetail.setCategoryPath(categoryPath);
			stationDetail.setStationId(stationId);
			stationDetail.setHasBeenRetrievedFromServer(false);
			stationDetail.setRestStatus("getting");
			stationDetail.setIsTransacting(false);

			final ContentValues cv = StationDetailDao.Instance.asContentValues(stationDetail);

			cr.insert(StationDetailCpHelper.CONTENT_URI, cv);

		}
		else if (stationDetail != null)
		{
			// A row that is transacting is not updated, but the sync request below still goes out.
			if (stationDetail.isTransacting() == false)
			{
				// Set the restStatus to getting and update the database.
				stationDetail.setRestStatus("getting");

				final ContentValues cv = StationDetailDao.Instance.asContentValues(stationDetail);

				cr.update(StationDetailCpHelper.CONTENT_URI, 
						cv, 
						"CategoryPath = ? and StationId = ? " , 
						new String[] { categoryPath, stationId });
			}
		}
    	
        Bundle extras = new Bundle();
        extras.putString("com.tallatix.android.app.syncClassName", StationDetail.class.getName());
        // The category uses a different extras key here ("stationDetailCategoryPath") than in the
        // widget requests ("categoryPath"), so the sync code reads it under that name.
        extras.putString("com.tallatix.android.app.stationDetailCategoryPath", categoryPath);
        extras.putString("com.tallatix.android.app.stationId", stationId);

        if (mAhaApplication.getUserName() != null)
        {
        	Account account = new Account(mAhaApplication.getUserName(), "com.tallatix.android.app");
            // The flags are only added when an account exists, which is also the only case where
            // the bundle is used.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        	ContentResolver.requestSync(account, AhaContentProvider.AUTHORITY, extras);
        }
        return stationDetail;
	}

	/**
	 * Same work as getStationDetailAsync, on the caller's thread, returning the model.
	 */
	public StationDetail getStationDetailSYNC(String categoryPath, String stationId)
	{
		return getStationDetail(categoryPath, stationId);
	}

	/**
	 * Unlike the widget async methods, this does not take mLock, so station-detail requests can
	 * run alongside each other and alongside widget requests.
	 */
	public Thread getStationDetailAsync(final String categoryPath, final String stationId)
	{
		return runOnBackgroundThread(new Runnable()
		{
			@Override
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				getStationDetail(categoryPath, stationId);
			}
		});
	}

	/**
	 * These getters return the same listener objects that were created in the constructor. Those
	 * objects are what the fetch methods pass to ProtocolTransactionManager.
	 */
	public IStationDetailWidgetRequestListener getStationDetailWidgetRequestListener()
	{
		return mStationDetailWidgetRequestListener;
	}
	
	public IWidgetListRequestListener getWidgetListRequestListener()
	{
		return mWidgetListRequestListener;
	}
	
	public ICategoryWidgetRequestListener getCategoryWidgetRequestListener()
	{
		return mCategoryWidgetRequestListener;
	}
	
	private static void log(String message)
	{
	}
}
