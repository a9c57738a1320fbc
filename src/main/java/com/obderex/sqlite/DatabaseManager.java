/*
 * Holds one DatabaseHelper in a singleton created when the class loads, and reads and writes rows
 * of the student table through it. InitDatabase must run first, because every data method calls
 * getWritableDatabase on the stored helper. The data methods are synchronized on the one instance,
 * so they run one at a time, and each skips its work if the database is not open.
 */
package com.obderex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager 
{
    private  static DatabaseManager databaseManager = new DatabaseManager();
    private  DatabaseHelper databaseHelper;
    public static synchronized DatabaseManager getInstance()
    { 
        return databaseManager; 
    } 
    
    public void InitDatabase(Context context)
    {
    	databaseHelper = DatabaseHelper.getInstance(context);
    }
    
    public synchronized void InsertMsg(HashMap<String, Object> msgMap)
    {
    	SQLiteDatabase dbDatabase = databaseHelper.getWritableDatabase();
		if (dbDatabase.isOpen())
		{
			ContentValues values = new ContentValues();
			// stu_id must be an Integer and the other two values Strings; any other type makes the
			// cast throw ClassCastException.
			values.put("stu_id", (Integer)msgMap.get("stu_id"));
			values.put("stu_name", (String)msgMap.get("stu_name"));
			values.put("stu_age", (String)msgMap.get("stu_age"));
			
			dbDatabase.insert("student", null, values);
		}
    }
    
    public synchronized void DeleteMsg(String stu_name)
    {
    	SQLiteDatabase dbDatabase = databaseHelper.getWritableDatabase();
		if (dbDatabase.isOpen())
		{
			// Removes every row whose name matches, not just the first one.
			dbDatabase.delete("student", "stu_name = ?", new String[] {stu_name});
		}
    }
    
    public synchronized void UpdataMsg(String stu_name, ContentValues values)
    {
    	SQLiteDatabase dbDatabase = databaseHelper.getWritableDatabase();
		if (dbDatabase.isOpen())
		{
			dbDatabase.update("student", values, "stu_name = ?", new String[] 
					{stu_name});
		}
    }
    

    public synchronized ArrayList<HashMap<String, Object>> SelectMsg() 
    {
    	SQLiteDatabase dbDatabase = databaseHelper.getWritableDatabase();
		
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		if (dbDatabase.isOpen())
		{
			Cursor cursor = dbDatabase.rawQuery("select * from student", null);
			while (cursor.moveToNext()) 
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				// All columns are read as Strings, so stu_id comes back as a String even though it
				// was inserted as an Integer.
				String stu_id = cursor.getString(cursor.getColumnIndex("stu_id"));
				String usr_name = cursor.getString(cursor.getColumnIndex("stu_name"));
				String stu_age = cursor.getString(cursor.getColumnIndex("stu_age"));
				map.put("stu_id", stu_id);
				map.put("stu_name", usr_name);
				map.put("stu_age", stu_age);
				arrayList.add(map);
			}
			cursor.close();
			return arrayList;
		}
		else 
		{
			// An unopened database yields an empty list, not null.
			return arrayList;
		}	
		
		
    }
}
