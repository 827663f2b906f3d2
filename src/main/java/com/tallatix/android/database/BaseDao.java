package com.tallatix.android.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.BaseModel;

/**
 * Base class for table DAOs.
 *
 * @param <M> the generic type
 */
public abstract class BaseDao<M extends BaseModel> implements IBaseDao<M>, IDbConstants
{

   private static final String TAG = BaseDao.class.getSimpleName();

   /**
    * Gets the database.
    * 
    * @return the database
    */
   static SQLiteDatabase getDatabase()
   {
      return AhaSQLiteOpenHelper.Instance.getDb();
   }

   /**
    * Gets the row count.
    * 
    * @return the row count
    */
   @Override
   public int getRowCount()
   {
      int rowCount = 0;
      Cursor cursor = null;
      try
      {
         cursor = fetchAll();
         if (cursor != null)
         {
            rowCount = cursor.getCount();
         }
      }
      catch (SQLException e)
      {
         Log.e(TAG, "", e);
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
      return rowCount;
   }

   /**
    * Fetch all.
    * 
    * @param selection
    *           the selection
    * @param selectionArgs
    *           the selection args
    * @param sortField
    *           the sort field
    * @return the cursor
    */
   @Override
   public Cursor fetchAll(String selection, String[] selectionArgs, String sortField)
   {
      final Cursor cursor = getDatabase().query(getTableName(), getColumnNameArray(), selection, selectionArgs, null,
               null, sortField);

      return cursor;
   }

   /**
    * Fetch all.
    * 
    * @param sortField
    *           the sort field
    * @return the cursor
    */
   @Override
   public Cursor fetchAll(String sortField)
   {
      final Cursor cursor = getDatabase().query(getTableName(), getColumnNameArray(), null, null, null, null, sortField);

      return cursor;
   }

   /**
    * Fetch all.
    * 
    * @return the cursor
    */
   @Override
   public Cursor fetchAll()
   {
      return fetchAll((String)null);
   }

   /**
    * Fetch by id.
    * 
    * @param id
    *           the id
    * @return the cursor
    * @throws SQLException
    *            the sQL exception
    */
   @Override
   public Cursor fetchById(long id) throws SQLException
   {
      final String whereClause = "_id = ? ";
      final String[] whereArgs = new String[] { String.valueOf(id) };
      Cursor cursor = getDatabase().query(getTableName(), getColumnNameArray(), whereClause, whereArgs, null, null,
               null, null);
      if (cursor != null)
      {
         if (!cursor.moveToFirst())
         {
            cursor.close();
            cursor = null;
         }
      }
      return cursor;
   }

   /**
    * Gets the by id.
    * 
    * @param id
    *           the id
    * @return the by id
    */
   @Override
   public M getById(long id)
   {
      M model = null;
      Cursor cursor = null;
      try
      {
         cursor = fetchById(id);
         if (cursor != null)
         {
            model = asModel(cursor);
         }
      }
      catch (SQLException e)
      {
         Log.e(TAG, "", e);
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }
      return model;
   }

   /**
    * Creates the.
    * 
    * @param model
    *           the model
    * @return the id
    */
   @Override
   public long create(M model)
   {
      long id = -1;
      try
      {
         id = getDatabase().insertOrThrow(getTableName(), null, asContentValues(model));
         model.setId(id);
      }
      catch (SQLException e)
      {
         Log.e(TAG, "", e);
      }
      return id;
   }

   /**
    * Update.
    * 
    * @param model
    *           the model
    * @return the long
    */
   @Override
   public long update(M model)
   {
      long id = model.getId();
      if (id == -1)
      {
         id = create(model);
      }
      else
      {
         final String whereClause = "_id = ? ";
         final String[] whereArgs = new String[] { String.valueOf(model.getId()) };
         final int nrows = getDatabase().update(getTableName(), asContentValues(model), whereClause, whereArgs);
         id = (1 == nrows) ? model.getId() : -1;
      }
      return id;
   }

   /**
    * Delete.
    * 
    * @param id
    *           the id
    * @return true, if successful
    */
   @Override
   public boolean delete(long id)
   {
      boolean result = false;
      final String whereClause = "_id = ? ";
      final String[] whereArgs = new String[] { String.valueOf(id) };
      result = getDatabase().delete(getTableName(), whereClause, whereArgs) > 0;
      return result;
   }
   
   /* (non-Javadoc)
    * @see com.tallatix.android.database.IBaseDao#truncate()
    */
   @Override
   public void truncate()
   {
      if(isExists(getDatabase(), getTableName())){
         ALog.i(TAG, "Table exists. So delete the table");
         getDatabase().execSQL("delete from "+getTableName());
      }
   }

   /**
    * DISTINCT collapses the table and its indexes, which share tbl_name, into one row. Returns
    * false on SQLException.
    */
   private boolean isExists(SQLiteDatabase db, String tableName)
   {
      try
      {
         Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
            new String[] { tableName });
         if (cursor != null)
         {
            ALog.i(TAG, "Table name::" + tableName + "::::Count::" + cursor.getCount());
            if (cursor.getCount() > 0)
            {
               cursor.close();
               return true;
            }
            cursor.close();
         }
         return false;
      }
      catch (SQLException e)
      {
         ALog.e(TAG, "Exception:" + e);
         return false;
      }
   }
   /**
    * As model.
    * 
    * @param model
    *           the model
    * @param cursor
    *           the cursor
    * @return the m
    */
   public M asModel(M model, Cursor cursor)
   {
      if (cursor != null && model != null)
      {
         int columnIndex = cursor.getColumnIndex("_id");
         if (-1 != columnIndex)
         {
            model.setId(cursor.getLong(columnIndex));
         }
         else
         {
            ALog.e(TAG, "asModel: _id is not in result set");
            throw new RuntimeException("_id is not in result set");
         }
      }
      return model;
   }

}
