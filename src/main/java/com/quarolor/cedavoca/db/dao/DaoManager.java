/*
 * Opens the app's two SQLite databases, a writable main one and a reference one, and attaches the
 * reference file to the main connection under the name DBREF. Queries on the main connection can
 * then reach its tables as DBREF tables. Both DAOs are built on the main connection only, so they
 * must be rebuilt whenever that connection is replaced, which resetDb does after closing, pausing
 * and reopening. Failures in openDbReference or in the attach are printed and ignored, and
 * construction carries on.
 */
package com.quarolor.cedavoca.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;

import com.quarolor.cedavoca.db.dao.impl.DaoDBModify;
import com.quarolor.cedavoca.db.dao.impl.DaoDBRetrieval;

public class DaoManager{
	private Context context;
	private SQLiteDatabase database;
	private SQLiteDatabase databaseREF;
	
	private DaoDBRetrieval daoDBRetrieval;
	private DaoDBModify daoDBModify;

	
	public DaoManager(Context context){
		setContext(context);
		DatabaseHelper databaseHelper = new DatabaseHelper(context, "TM_STVDB", null, 4);
		setDatabase(databaseHelper.getWritableDatabase());
		DatabaseHelper databaseHelperRef = new DatabaseHelper(context, "TM_STVDB2", null, 4);
		setDatabaseReference(databaseHelperRef.getReadableDatabase());
		
		
		try{
			// openDbReference falls back to a fixed file path only when the helper returned no
			// reference database.
			openDbReference();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		databaseREF.getPath();
		
			try{
				// The attach belongs to the main connection, so it has to be repeated whenever
				// that connection is reopened.
				database.execSQL("ATTACH DATABASE '"+databaseREF.getPath()+"' AS DBREF");
			}catch (Exception e) {
				e.printStackTrace();
			}
		daoDBRetrieval = new DaoDBRetrieval(getDatabase(),context);
		daoDBModify = new DaoDBModify(getDatabase());
	}
	
	public void openDbReference(){
		try {
		if (databaseREF == null) {
			 
    		String databasePath = Environment.getDataDirectory() + "/data/com.irender.stv/databases/TM_STVDB2";
    		SQLiteDatabase sqDb = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    		setDatabaseReference(sqDb);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void setDatabaseReference(SQLiteDatabase sqLiteRef){
		this.databaseREF = sqLiteRef;
	}
	
	public void openDb(){
    	// Reopens the main file from the context's database path only when the connection is
    	// closed; an open connection is kept as it is.
    	if(!getDatabase().isOpen()){
    		String databasePath = getContext().getDatabasePath("TM_STVDB").getPath();
    		SQLiteDatabase sqDb = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    		setDatabase(sqDb);
    		}
    }
	
	public void closeDb(){
    	if(getDatabase().isOpen()){
    		getDatabase().close();
    	}
    }
	
	/**
	 * openDb acts only on a closed database, so the database is closed first, then reopened after
	 * half a second, the reference database attached again and the DAOs given the new connection.
	 */
	public void resetDb(){
		closeDb();
		SystemClock.sleep(500);
		openDb();
		database.execSQL("ATTACH DATABASE ? AS DBREF", new Object[] {databaseREF.getPath()});
		daoDBRetrieval = new DaoDBRetrieval(getDatabase(),context);
		daoDBModify = new DaoDBModify(getDatabase());
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
	public SQLiteDatabase getDatabaseRef() {
		return databaseREF;
	}
	
	public void setDatabase(SQLiteDatabase database) {	
		this.database = database;
	}

	public DaoDBRetrieval getDaoDBRetrieval() {
		return daoDBRetrieval;
	}

	public DaoDBModify getDaoDBModify() {
		return daoDBModify;
	}
}
