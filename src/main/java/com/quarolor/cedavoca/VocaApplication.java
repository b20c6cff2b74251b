/*
 * Holds in-memory state for the whole app process and prepares its local databases at startup.
 * onCreate starts a background thread that builds the authentication key and request info, creates
 * the DAO manager, and then calls DBCopier, which overwrites the main or reference SQLite file
 * from the bundled assets when its table count is off. Activities then read and write shared state
 * here: loaded programs, user sets tied to CID/UID/APPID, lesson sets, and the progress, scores,
 * times and answer lists of the vocabulary tests (EngK, KorE, spelling) and EM tests (EME, EEM).
 * Test state lasts until clearVocaTest or clearEMTest resets it.
 */
package com.quarolor.cedavoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.quarolor.cedavoca.classes.Programs;
import com.quarolor.cedavoca.classes.Set;
import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.classes.VocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.db.dao.DaoManager;
import com.quarolor.cedavoca.http.LessonSet;
import com.quarolor.cedavoca.security.CedaWebKeyGeneratorImpl;
import com.quarolor.cedavoca.security.CedaWebRequestInfo;
import com.quarolor.cedavoca.security.CookieManagerUsingCookieManager;
import com.quarolor.cedavoca.security.CookieManagerVariant;
import com.quarolor.cedavoca.security.KeyGenerator;
import com.quarolor.cedavoca.security.RequestInfo;
import com.quarolor.cedavoca.security.SecurityHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Android creates one instance per process, and activities reach it through getApplication(). None
 * of these fields are saved to disk, so all of them are lost when the process ends.
 */
public class VocaApplication extends Application{
	

	/*Fields for getting the authentication*/
	private String AUTH_APP_NAME = "YOUR_AUTH_APP_NAME";
	/**
	 * Used as the HTTP referer and also mixed into the MD5 password input, so changing it changes
	 * the password sent.
	 */
	private String AUTH_KEY_COMPANY = "Example Company Inc.";
	/**
	 * Written by the startup thread and read from other threads. volatile makes the finished value
	 * visible, but it stays null until that thread completes.
	 */
	private volatile String mAuthAppKey;
	private volatile RequestInfo mRequestInfo;
	/**
	 * A shared instance from getInstance(), exposed to callers only as CookieManagerVariant.
	 */
	private CookieManagerUsingCookieManager mCookieManager;

	
	/**
	 * Null until setPrograms is called, and set back to null by onClose.
	 */
	private ArrayList<Programs> programs;
	private ArrayList<LessonSet> lessonSetList;
	/**
	 * Set to false by setPrograms even when the list passed in is null, so a false value does not
	 * mean programs is non-null.
	 */
	boolean empty = true;
	private ArrayList<Set> userSets;
	/**
	 * Recomputed on each isUserSetsEmptyOrDifferent call; setUserSets sets it to false.
	 */
	boolean emptyUserSets = true;
	/**
	 * These start empty, so the first isUserSetsEmptyOrDifferent call with non-empty IDs returns
	 * true.
	 */
	String CID = "";
	String UID = "";
	String APPID = "";
	String SET_MASTER_ID = "";
	private int sec = 0;
	private int min = 0;
	
	private ArrayList<VocaWord> listen_vocaWords;
	private ArrayList<TestVocaWord> test_vocaWords;
	
	private int VOCA_TEST_EngK_INDEX= 0;
	private int VOCA_TEST_KorE_INDEX= 0;
	private int VOCA_TEST_Spelling_INDEX= 0;
	
	private int VOCA_TEST_TOTAL_KorE_QUESTIONS = 0;
	private int VOCA_TEST_TOTAL_EngK_QUESTIONS = 0;
	private int VOCA_TEST_TOTAL_SPELLING_QUESTIONS = 0;
	
	private int VOCA_TEST_EngK_PERCENTAGE = 0;
	private int VOCA_TEST_KorE_PERCENTAGE = 0;
	private int VOCA_TEST_Spelling_PERCENTAGE = 0;
	
	private String VOCA_TEST_KorE_TIME = "";
	private String VOCA_TEST_EngK_TIME = "";
	private String VOCA_TEST_Spelling_TIME = "";
	
	private ArrayList<String> VOCA_TEST_ANSWERED_KorE_QUESTIONS = new ArrayList<String>();
	private ArrayList<String> VOCA_TEST_INCORRECT_KorE_ANSWERS = new ArrayList<String>();
	
	private ArrayList<String> VOCA_TEST_ANSWERED_EngK_QUESTIONS = new ArrayList<String>();
	private ArrayList<String> VOCA_TEST_INCORRECT_EngK_ANSWERS = new ArrayList<String>();
	
	private ArrayList<String> VOCA_TEST_ANSWERED_SPELLING_QUESTIONS = new ArrayList<String>();
	private ArrayList<String> VOCA_TEST_INCORRECT_SPELLING_ANSWERS = new ArrayList<String>();
	
	private ArrayList<String> VOCA_TEST_WORDS_TO_REMEMBER = new ArrayList<String>();
	/**
	 * Replaced by clearVocaTest after the old one is released, so a reference obtained earlier
	 * from getMediaPlayer may point to a released player.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	
	private int VOCA_TEST_EngK_ANSWERED = 0;
	private int VOCA_TEST_KorE_ANSWERED = 0;
	private int VOCA_TEST_Spelling_ANSWERED = 0;
	
	private int EM_TEST_EME_INDEX = 0;
	private int EM_TEST_EEM_INDEX = 0;
	
	private int EM_TEST_TOTAL_EME_QUESTIONS = 0;
	private int EM_TEST_TOTAL_EEM_QUESTIONS = 0;
	
	private int EM_TEST_EME_PERCENTAGE = 0;
	private int EM_TEST_EEM_PERCENTAGE = 0;
	
	private int EM_TEST_EME_CORRECT_ANSWERS = 0;
	private int EM_TEST_EEM_CORRECT_ANSWERS = 0;
	
	private String EM_TEST_EME_TIME = "";
	private String EM_TEST_EEM_TIME = "";
	
	private ArrayList<String> EM_TEST_CORRECT_EME_QUESTIONS = new ArrayList<String>();
	private ArrayList<String> EM_TEST_INCORRECT_EME_ANSWERS = new ArrayList<String>();
	
	private ArrayList<String> EM_TEST_CORRECT_EEM_QUESTIONS = new ArrayList<String>();
	private ArrayList<String> EM_TEST_INCORRECT_EEM_ANSWERS = new ArrayList<String>();
	
	/**
	 * Static fields are shared by every class in the process and are not reset by clearVocaTest or
	 * clearEMTest.
	 */
	public static int PanelPosition;
	public static int EM_TEST_STATUS;
	
	public  static ArrayList<Set> FUserSetsList; 
	/**
	 * Free space on external storage in whole megabytes, written by each checkStorage call.
	 */
	public static long STORAGE_AVAILABLE; 
	public static boolean firstRun;
	private DaoManager daoManager;
	/**
	 * Reset to false at the start of every checkStorage call. It becomes true only when the user
	 * taps OK on the low-storage dialog.
	 */
	private boolean MAX_STORAGE_REACHED;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Cleared before the thread starts, so getAppKey and getRequestInfo return null until the
		// thread has assigned them.
		mAuthAppKey = null;
		mRequestInfo = null;
		mCookieManager = CookieManagerUsingCookieManager.getInstance();
		// Key generation and hashing run off the main thread. onCreate returns without waiting for
		// them.
		new Thread(new Runnable() {

			@Override
			public void run() {

				
				final KeyGenerator keyGen = new CedaWebKeyGeneratorImpl(AUTH_APP_NAME);
				mAuthAppKey = keyGen.generate();
				// A fresh random int from 0 to Integer.MAX_VALUE-1 is passed through
				// SecurityHelper.SALT, so each process start produces a different salt and
				// password.
				final String salt = SecurityHelper.SALT(String.valueOf(new SecureRandom().
						nextInt(Integer.MAX_VALUE)));
				// The password is the MD5 of the key, app name, company string and salt joined in
				// that order. The server side must join them in the same order.
				final String password = SecurityHelper.MD5(mAuthAppKey + AUTH_APP_NAME + AUTH_KEY_COMPANY + salt);


				final CedaWebRequestInfo.Builder builder = new CedaWebRequestInfo.Builder();
				// The login URL is the HTTP base path from CIPath with web_login.php appended, so
				// that base path must end with a separator.
				builder.setPath(new CIPath(getApplicationContext()).getHTTPPath()+"web_login.php");
				builder.setAuth(mAuthAppKey);
				builder.setUsername(AUTH_APP_NAME);
				builder.setPassword(password);
				builder.setReferer(AUTH_KEY_COMPANY);
				builder.setUserAgent(System.getProperty("http.agent"));
				builder.setSalt(salt);
				// Built from the app name and the hashed password, not from the raw key.
				final String authorization = SecurityHelper.encodeAuth(AUTH_APP_NAME, password);
				builder.setAuthorization(authorization);
				// Published last, after every builder field is set, so readers never see a partly
				// built object.
				mRequestInfo = builder.build();
			}
		}).start();
		 
		programs = null;
		lessonSetList = new ArrayList<LessonSet>();
		userSets = new ArrayList<Set>();
		// Static, so it is set back to true each time the process starts.
		firstRun = true;
		// Must come before DBCopier, which reads both databases through getDaoManager().
		setDaoManager(new DaoManager(this));
		DBCopier();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	// Copies the bundled databases over the local ones when their table counts are off
	public void DBCopier(){
		try {
			// Counts rows in sqlite_master of type 'table' in the main database. Each cursor is
			// closed before the next query and before any file is overwritten.
			Cursor tables = getDaoManager().getDatabase().rawQuery("select name from sqlite_master where type = 'table'", null);
			int tableCount = tables.getCount();
			tables.close();
			tables = getDaoManager().getDatabaseRef().rawQuery("select name from sqlite_master where type = 'table'", null);
			int refTableCount = tables.getCount();
			tables.close();
			
			// The copy methods decide for themselves, from the counts, whether to overwrite
			// anything.
			copyDatabase(this,tableCount);
			copyDatabase2("1",this,refTableCount);	
		}
		catch (IOException e) {
			Log.e("TAG", e.getMessage());
		}
	}
	

	public static void copyDatabase(Context context, int count) throws IOException{
		// open a stream for reading from our ready-made database
	    // the stream source is located in the assets
		Log.e("count", "DB COUNT REF1: " + count);
    	
		// For example, a count of 5 overwrites the main database file from the asset, while 6 or
		// more leaves it alone.
		if(count < 6){
			InputStream externalDbStream = context.getAssets().open("tm_stvdb.db");

			// FileOutputStream truncates any existing file at this path before the asset bytes are
			// written.
			String outFileName = Environment.getDataDirectory() + "/data/com.irender.jiwuvoca/databases/TM_STVDB";
			
	    	// Open the empty db as the output stream
	        OutputStream localDbStream = new FileOutputStream(outFileName);
	      
	        // Transfer bytes from the input file to the output file
	        byte[] buffer = new byte[1024];
	        int bytesRead;
	        // Copies in 1024-byte chunks until read returns -1 at end of stream. A 3000-byte asset
	        // takes three passes: 1024, 1024 and 952 bytes.
	        while ((bytesRead = externalDbStream.read(buffer)) > 0) {
	        	localDbStream.write(buffer, 0, bytesRead);
	        }
	        
	        // Close the streams
	        localDbStream.flush();
	        // The output is flushed and closed before the input, so the database file is complete
	        // once this returns normally.
	        localDbStream.close();	        
	        externalDbStream.close();
		}
    }
	
	public void copyDatabase2(String dbSource, Context context, int count) throws IOException{
		
		Log.e("count2", "DB COUNT2: " + count);
		// Any count other than exactly 8 triggers the copy. For example, 7 or 9 both overwrite the
		// reference file, and only 8 skips it.
		if(count != 8){		
						
			// open a stream for reading from our ready-made database
		    // "1" means the copy in the assets, anything else is a file path
			
			InputStream externalDbStream = null;
			
			// A source of "1" (surrounding spaces are ignored) reads the bundled asset. Any other
			// string is opened as a file path and buffered.
			if(dbSource.trim().equals("1"))
				externalDbStream = context.getAssets().open("tm_stvdb2.db");
			else{
				File f = new File(dbSource);  
				externalDbStream = new BufferedInputStream(new FileInputStream(f));
				
			}
				
	
			String outFileName = Environment.getDataDirectory() + "/data/com.irender.jiwuvoca/databases/TM_STVDB2";
			
	    	// Open the empty db as the output stream
	        OutputStream localDbStream = new FileOutputStream(outFileName);
	      
	        // Transfer bytes from the input file to the output file
	        byte[] buffer = new byte[1024];
	        int bytesRead;
	        while ((bytesRead = externalDbStream.read(buffer)) > 0) {
	        	localDbStream.write(buffer, 0, bytesRead);
	        }
	        
	        // Close the streams
	        localDbStream.flush();
	        localDbStream.close();
	        
	        externalDbStream.close();
		}
    }
	
	/**
	 * Same source choice as copyDatabase2, but it always overwrites the reference database, with
	 * no table-count check.
	 */
	public static void copyDatabase3(String dbSource, Context context) throws IOException{
		// open a stream for reading from our ready-made database
	    // "1" means the copy in the assets, anything else is a file path
		InputStream externalDbStream = null;
		
		if(dbSource.trim().equals("1"))
			externalDbStream = context.getAssets().open("tm_stvdb2.db");
		else
			externalDbStream = new BufferedInputStream(new FileInputStream(dbSource));

		String outFileName = Environment.getDataDirectory() + "/data/com.irender.jiwuvoca/databases/TM_STVDB2";
		
    	// Open the empty db as the output stream
        OutputStream localDbStream = new FileOutputStream(outFileName);
      
        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = externalDbStream.read(buffer)) > 0) {
        	localDbStream.write(buffer, 0, bytesRead);
        }
        
        // Close the streams
        localDbStream.flush();
        localDbStream.close();
        
        externalDbStream.close();
    }
	
	/**
	 * Same as copyDatabase, but it always overwrites the main database. The count is only logged.
	 */
	public static void copyDatabase4(Context context, int count) throws IOException{
		// open a stream for reading from our ready-made database
	    // the stream source is located in the assets
		Log.e("count", "DB COUNT REF1: " + count);
    	
			InputStream externalDbStream = context.getAssets().open("tm_stvdb.db");

			String outFileName = Environment.getDataDirectory() + "/data/com.irender.jiwuvoca/databases/TM_STVDB";
			
	    	// Open the empty db as the output stream
	        OutputStream localDbStream = new FileOutputStream(outFileName);
	      
	        // Transfer bytes from the input file to the output file
	        byte[] buffer = new byte[1024];
	        int bytesRead;
	        while ((bytesRead = externalDbStream.read(buffer)) > 0) {
	        	localDbStream.write(buffer, 0, bytesRead);
	        }
	        
	        // Close the streams
	        localDbStream.flush();
	        localDbStream.close();	        
	        externalDbStream.close();
    }
	
	/**
	 * Tries to open the main database read-only and closes it at once if that succeeds.
	 */
	private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
             
        try{
             String myPath = Environment.getDataDirectory() + "/data/com.irender.jiwuvoca/databases/TM_STVDB";
             checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        
             checkDB.close();       
        }
        catch(Exception e)
        {
             Log.e("TAG",e.getMessage());
        }
        // Returns true when openDatabase threw, because checkDB then stays null. Returns false
        // when the file could be opened.
        return checkDB == null ? true : false;
    }
	
	public DaoManager getDaoManager() {
		return daoManager;
	}

	public void setDaoManager(DaoManager daoManager) {
		this.daoManager = daoManager;
	}

	/**
	 * Measures free external storage, stores it in STORAGE_AVAILABLE, and warns the user with a
	 * dialog when it falls below the Constant limits.
	 */
	public boolean checkStorage(final Activity context){
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Doubles are used so that multiplying block count by block size cannot overflow int.
		double sdAvailSize =(double)stat.getAvailableBlocks() *(double)stat.getBlockSize();
		// Divides by 1048576 (2^20). For example, 250000 free blocks of 4096 bytes is 1024000000
		// bytes, which truncates to 976 MB.
		long MB = (long) (sdAvailSize/ 1048576);
		STORAGE_AVAILABLE = MB;
		
		Log.e("", "Available MB : "+MB);
		MAX_STORAGE_REACHED = false;
		
		// Checked in this order, so a value below LOW_MEM_MIM_SIZE gets the first dialog and never
		// the second.
		if(MB<Constant.LOW_MEM_MIM_SIZE)
		{
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	 
			alertDialogBuilder.setTitle("Title");
			alertDialogBuilder.setMessage("No");
			alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	// Finishes the activity and then ends the whole process. The user cannot
			    	// dismiss this dialog in any other way, since it is not cancelable.
			    	context.finish();
        	    	android.os.Process.killProcess(android.os.Process.myPid());
        	    	System.exit(0);
			    }
			});
	
			alertDialogBuilder.setCancelable(false);
			// show() does not block: the OK handler runs after this method has returned.
			alertDialogBuilder.show();
		}
		else if(MB<Constant.LOW_MEM_MAX_SIZE)
		{
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	 
			alertDialogBuilder.setTitle("Title");
			alertDialogBuilder.setMessage("Yes");
			alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	// Set only when the second dialog is confirmed. The caller sees it on a later
			    	// checkStorage call or through the field.
			    	MAX_STORAGE_REACHED = true;
			    }
			});
	
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.show();
		}
		
		// This is the value as reset above, because any dialog click happens after the method
		// returns.
		return MAX_STORAGE_REACHED;
	}
	
	public boolean isProgramsEmpty(){
		return empty;
	}
	
	/**
	 * Stores the caller's list itself; later changes the caller makes to it are seen here.
	 */
	public void setPrograms(ArrayList<Programs> programs){
		this.programs = programs;
		empty = false;
	}
	
	public ArrayList<Programs> getPrograms(){
		return programs;
	}
	
	/**
	 * Marks programs as empty again, so isProgramsEmpty returns true until the next setPrograms
	 * call.
	 */
	public void onClose(){
		empty = true;
		programs = null;
	}
	
	public int getSec(){
		return sec;
	}
	
	public void setSec(int sec){
		this.sec = sec;
	}
	
	public int getMin(){
		return min;
	}
	
	public void setMin(int min){
		this.min = min;
	}
	
	public ArrayList<Set> getUserSets(){
		return userSets;
	}
	
	/**
	 * Stores the list together with the IDs it belongs to, so isUserSetsEmptyOrDifferent can later
	 * tell whether the cached list matches a request.
	 */
	public void setUserSets(ArrayList<Set> userSets, String CID, String UID, String APPID){
		this.CID = CID;
		this.UID = UID;
		this.APPID = APPID;
		emptyUserSets = false;
		this.userSets = userSets;
	}
	
	/**
	 * Returns true when any of the three IDs differs from the stored ones. When all three match,
	 * it returns whether the stored list is empty. For example, after setUserSets(list of 3, "a",
	 * "b", "c"), a call with ("a", "b", "c") gives false and a call with ("a", "x", "c") gives
	 * true. A null argument never equals the stored string, so it gives true.
	 */
	public boolean isUserSetsEmptyOrDifferent(String CID, String UID, String APPID){
		if(this.CID.equals(CID)){
			if(this.UID.equals(UID)){
				if(this.APPID.equals(APPID)){
					emptyUserSets = false;
					// The first assignment is overwritten at once; the result comes from
					// isEmpty().
					emptyUserSets = userSets.isEmpty();
				}else{
					emptyUserSets = true;
				}
			}else{
				emptyUserSets = true;
			}
		}else{
			emptyUserSets = true;
		}
		
		return emptyUserSets;
	}
	
	/**
	 * Leaves userSets in place, but since the stored IDs become empty, any later check with
	 * non-empty IDs reports a difference.
	 */
	public void clearIDs(){
		CID = "";
		UID = "";
		APPID = "";
	}
	
	public ArrayList<VocaWord> getListen_vocaWords(){
		return listen_vocaWords;
	}	
	
	public void setListen_vocaWords(ArrayList<VocaWord> listen_vocaWords){
		this.listen_vocaWords = listen_vocaWords;
	}
	
	public ArrayList<TestVocaWord> getTest_vocaWords(){
		return test_vocaWords;
	}	
	
	public void setTest_vocaWords(ArrayList<TestVocaWord> test_vocaWords){
		this.test_vocaWords = test_vocaWords;
	}
	
	public int getVOCA_TEST_EngK_INDEX(){
		return VOCA_TEST_EngK_INDEX;
	}
	
	public void setVOCA_TEST_EngK_INDEX(int index){
		VOCA_TEST_EngK_INDEX = index;
	}
	
	public int getVOCA_TEST_KorE_INDEX(){
		return VOCA_TEST_KorE_INDEX;
	}
	
	public void setVOCA_TEST_KorE_INDEX(int index){
		VOCA_TEST_KorE_INDEX = index;
	}
	
	public int getVOCA_TEST_TOTAL_KorE_QUESTIONS(){
		return VOCA_TEST_TOTAL_KorE_QUESTIONS;
	}
	
	public void setVOCA_TEST_TOTAL_KorE_QUESTIONS(int qty){
		VOCA_TEST_TOTAL_KorE_QUESTIONS = qty;
	}
	
	public int getVOCA_TEST_TOTAL_EngK_QUESTIONS(){
		return VOCA_TEST_TOTAL_EngK_QUESTIONS;
	}
	
	public void setVOCA_TEST_TOTAL_EngK_QUESTIONS(int qty){
		VOCA_TEST_TOTAL_EngK_QUESTIONS = qty;
	}
	
	public int getVOCA_TEST_TOTAL_SPELLING_QUESTIONS(){
		return VOCA_TEST_TOTAL_SPELLING_QUESTIONS;
	}
	
	public void setVOCA_TEST_TOTAL_SPELLING_QUESTIONS(int qty){
		VOCA_TEST_TOTAL_SPELLING_QUESTIONS = qty;
	}
	
	/**
	 * Like the other list getters, this returns the stored list itself, so changes the caller
	 * makes go straight into the shared test state.
	 */
	public ArrayList<String> getVOCA_TEST_ANSWERED_KorE_QUESTIONS(){
		return VOCA_TEST_ANSWERED_KorE_QUESTIONS;
	}
	
	public void setVOCA_TEST_ANSWERED_KorE_QUESTIONS(ArrayList<String> list){
		VOCA_TEST_ANSWERED_KorE_QUESTIONS = list;
	}
	
	public ArrayList<String> getVOCA_TEST_ANSWERED_EngK_QUESTIONS(){
		return VOCA_TEST_ANSWERED_EngK_QUESTIONS;
	}
	
	public void setVOCA_TEST_ANSWERED_EngK_QUESTIONS(ArrayList<String> list){
		// Unlike the other list setters, this appends. Calling it twice with the same list adds
		// every item twice, and only clearVocaTest starts a new list.
		VOCA_TEST_ANSWERED_EngK_QUESTIONS.addAll(list);
	}
	
	public ArrayList<String> getVOCA_TEST_ANSWERED_SPELLING_QUESTIONS(){
		return VOCA_TEST_ANSWERED_SPELLING_QUESTIONS;
	}
	
	public void setVOCA_TEST_ANSWERED_SPELLING_QUESTIONS(ArrayList<String> list){
		VOCA_TEST_ANSWERED_SPELLING_QUESTIONS = list;
	}
	
	public ArrayList<String> getVOCA_TEST_WORDS_TO_REMEMBER(){
		return VOCA_TEST_WORDS_TO_REMEMBER;
	}
	
	public void setVOCA_TEST_WORDS_TO_REMEMBER(ArrayList<String> list){
		VOCA_TEST_WORDS_TO_REMEMBER = list;
	}
	
	public ArrayList<String> getVOCA_TEST_INCORRECT_KorE_ANSWERS(){
		return VOCA_TEST_INCORRECT_KorE_ANSWERS;
	}
	
	public void setVOCA_TEST_INCORRECT_KorE_ANSWERS(ArrayList<String> list){
		VOCA_TEST_INCORRECT_KorE_ANSWERS = list;
	}
	
	public ArrayList<String> getVOCA_TEST_INCORRECT_EngK_ANSWERS(){
		return VOCA_TEST_INCORRECT_EngK_ANSWERS;
	}
	
	public void setVOCA_TEST_INCORRECT_EngK_ANSWERS(ArrayList<String> list){
		VOCA_TEST_INCORRECT_EngK_ANSWERS = list;
	}
	
	public String getVOCA_TEST_KorE_TIME(){
		return VOCA_TEST_KorE_TIME;
	}
	
	public void setVOCA_TEST_KorE_TIME(String time){
		VOCA_TEST_KorE_TIME = time;
	}
	
	public String getVOCA_TEST_EngK_TIME(){
		return VOCA_TEST_EngK_TIME;
	}
	
	public void setVOCA_TEST_EngK_TIME(String time){
		VOCA_TEST_EngK_TIME = time;
	}
	
	public int getVOCA_TEST_Spelling_INDEX(){
		return VOCA_TEST_Spelling_INDEX;
	}
	
	public void setVOCA_TEST_Spelling_INDEX(int index){
		VOCA_TEST_Spelling_INDEX = index;
	}
	
	public int getVOCA_TEST_EngK_PERCENTAGE(){
		return VOCA_TEST_EngK_PERCENTAGE;
	}
	
	public void setVOCA_TEST_EngK_PERCENTAGE(int percentage){
		VOCA_TEST_EngK_PERCENTAGE = percentage;
	}
	
	public int getVOCA_TEST_KorE_PERCENTAGE(){
		return VOCA_TEST_KorE_PERCENTAGE;
	}
	
	public void setVOCA_TEST_KorE_PERCENTAGE(int percentage){
		VOCA_TEST_KorE_PERCENTAGE = percentage;
	}
	
	public int getVOCA_TEST_Spelling_PERCENTAGE(){
		return VOCA_TEST_Spelling_PERCENTAGE;
	}
	
	public void setVOCA_TEST_Spelling_PERCENTAGE(int percentage){
		VOCA_TEST_Spelling_PERCENTAGE = percentage;
	}
	
	public String getVOCA_TEST_Spelling_TIME(){
		return VOCA_TEST_Spelling_TIME;
	}
	
	public void setVOCA_TEST_Spelling_TIME(String time){
		VOCA_TEST_Spelling_TIME = time;
	}
	
	public ArrayList<String> getVOCA_TEST_INCORRECT_SPELLING_ANSWERS(){
		return VOCA_TEST_INCORRECT_SPELLING_ANSWERS;
	}
	
	public void setVOCA_TEST_INCORRECT_SPELLING_ANSWERS(ArrayList<String> list){
		VOCA_TEST_INCORRECT_SPELLING_ANSWERS = list;
	}
	
	public int getEM_TEST_EME_INDEX(){
		return EM_TEST_EME_INDEX;
	}
	
	public void setEM_TEST_EME_INDEX(int index){
		EM_TEST_EME_INDEX = index;
	}
	
	public int getEM_TEST_EEM_INDEX(){
		return EM_TEST_EEM_INDEX;
	}
	
	public void setEM_TEST_EEM_INDEX(int index){
		EM_TEST_EEM_INDEX = index;
	}
	
	public int getEM_TEST_TOTAL_EME_QUESTIONS(){
		return EM_TEST_TOTAL_EME_QUESTIONS;
	}
	
	public void setEM_TEST_TOTAL_EME_QUESTIONS(int qty){
		EM_TEST_TOTAL_EME_QUESTIONS = qty;
	}
	
	public int getEM_TEST_TOTAL_EEM_QUESTIONS(){
		return EM_TEST_TOTAL_EEM_QUESTIONS;
	}
	
	public void setEM_TEST_TOTAL_EEM_QUESTIONS(int qty){
		EM_TEST_TOTAL_EEM_QUESTIONS = qty;
	}
	
	public int getEM_TEST_EME_PERCENTAGE(){
		return EM_TEST_EME_PERCENTAGE;
	}
	
	public void setEM_TEST_EME_PERCENTAGE(int percentage){
		EM_TEST_EME_PERCENTAGE = percentage;
	}
	
	public int getEM_TEST_EEM_PERCENTAGE(){
		return EM_TEST_EEM_PERCENTAGE;
	}
	
	public void setEM_TEST_EEM_PERCENTAGE(int percentage){
		EM_TEST_EEM_PERCENTAGE = percentage;
	}
	
	public String getEM_TEST_EME_TIME(){
		return EM_TEST_EME_TIME;
	}
	
	public void setEM_TEST_EME_TIME(String time){
		EM_TEST_EME_TIME = time;
	}
	
	public String getEM_TEST_EEM_TIME(){
		return EM_TEST_EEM_TIME;
	}
	
	public void setEM_TEST_EEM_TIME(String time){
		EM_TEST_EEM_TIME = time;
	}
	
	public ArrayList<String> getEM_TEST_CORRECT_EME_QUESTIONS(){
		return EM_TEST_CORRECT_EME_QUESTIONS;
	}
	
	public void setEM_TEST_CORRECT_EME_QUESTIONS(ArrayList<String> list){
		EM_TEST_CORRECT_EME_QUESTIONS = list;
	}
	
	public ArrayList<String> getEM_TEST_INCORRECT_EME_ANSWERS(){
		return EM_TEST_INCORRECT_EME_ANSWERS;
	}
	
	public void setEM_TEST_INCORRECT_EME_ANSWERS(ArrayList<String> list){
		EM_TEST_INCORRECT_EME_ANSWERS = list;
	}
	
	public ArrayList<String> getEM_TEST_CORRECT_EEM_QUESTIONS(){
		return EM_TEST_CORRECT_EEM_QUESTIONS;
	}
	
	public void setEM_TEST_CORRECT_EEM_QUESTIONS(ArrayList<String> list){
		EM_TEST_CORRECT_EEM_QUESTIONS = list;
	}
	
	public ArrayList<String> getEM_TEST_INCORRECT_EEM_ANSWERS(){
		return EM_TEST_INCORRECT_EEM_ANSWERS;
	}
	
	public void setEM_TEST_INCORRECT_EEM_ANSWERS(ArrayList<String> list){
		EM_TEST_INCORRECT_EEM_ANSWERS = list;
	}
	
	public int getVOCA_TEST_EngK_ANSWERED(){
		return VOCA_TEST_EngK_ANSWERED;
	}
	
	public void setVOCA_TEST_EngK_ANSWERED(int count){
		VOCA_TEST_EngK_ANSWERED = count;
	}
	
	public int getVOCA_TEST_KorE_ANSWERED(){
		return VOCA_TEST_KorE_ANSWERED;
	}
	
	public void setVOCA_TEST_KorE_ANSWERED(int count){
		VOCA_TEST_KorE_ANSWERED = count;
	}
	
	public int getVOCA_TEST_Spelling_ANSWERED(){
		return VOCA_TEST_Spelling_ANSWERED;
	}
	
	public void setVOCA_TEST_Spelling_ANSWERED(int count){
		VOCA_TEST_Spelling_ANSWERED = count;
	}
	
	public MediaPlayer getMediaPlayer(){
		return this.mediaPlayer;
	}
	
	public void setMediaPlayer(MediaPlayer player){
		this.mediaPlayer = player;
	}
	
	public int getEM_TEST_EME_CORRECT_ANSWERS(){
		return EM_TEST_EME_CORRECT_ANSWERS;
	}
	
	public void setEM_TEST_EME_CORRECT_ANSWERS(int count){
		EM_TEST_EME_CORRECT_ANSWERS = count;
	}
	
	public int getEM_TEST_EEM_CORRECT_ANSWERS(){
		return EM_TEST_EEM_CORRECT_ANSWERS;
	}
	
	public void setEM_TEST_EEM_CORRECT_ANSWERS(int count){
		EM_TEST_EEM_CORRECT_ANSWERS = count;
	}
	
	public boolean addLessonSet(LessonSet lessonSet){	// Returns false if a matching set is already in the list.
		// Duplicates are judged by CID, UID and SET_MASTER_ID together, not by object identity.
		if(getLessonSetIndex(lessonSet.getCID(), lessonSet.getUID(), lessonSet.getSET_MASTER_ID())<0){
			lessonSetList.add(lessonSet);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Empties the same list object, so any caller still holding it also sees it empty.
	 */
	public void clearLessonSetList(){
		lessonSetList.clear();
	}
	
	/**
	 * Linear scan that returns the first entry whose three IDs all match by equals, or -1 when
	 * none match or the list is empty.
	 */
	public int getLessonSetIndex(String CID, String UID, String SET_MASTER_ID){
		for(int i = 0; i < lessonSetList.size(); i++){
			LessonSet temp = lessonSetList.get(i);
			if(temp.getCID().equals(CID) && temp.getUID().equals(UID) && temp.getSET_MASTER_ID().equals(SET_MASTER_ID)){
				return i;
			}
		}
		return -1;
	}
	
	public LessonSet getLessonSet(String CID, String UID, String SET_MASTER_ID){
		try{
			int index = getLessonSetIndex(CID, UID, SET_MASTER_ID);
			// An index of -1 makes ArrayList.get throw IndexOutOfBoundsException, which is caught
			// and turned into a null result.
			return lessonSetList.get(index);
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	public int getLessonSetSize(){
		return lessonSetList.size();
	}
	
	/**
	 * Swaps in a new list. Unlike clearLessonSetList, any caller holding the old list keeps its
	 * contents.
	 */
	public void emptyLessonSetList(){
		lessonSetList = new ArrayList<LessonSet>();
	}
	
	/**
	 * Resets indexes, totals, percentages, times and answer lists. The two CORRECT_ANSWERS counts
	 * and the static EM_TEST_STATUS keep their values.
	 */
	public void clearEMTest(){
		EM_TEST_EME_INDEX = 0;
		EM_TEST_EEM_INDEX = 0;
		
		EM_TEST_TOTAL_EME_QUESTIONS = 0;
		EM_TEST_TOTAL_EEM_QUESTIONS = 0;
		
		EM_TEST_EME_PERCENTAGE = 0;
		EM_TEST_EEM_PERCENTAGE = 0;
		
		EM_TEST_EME_TIME = "";
		EM_TEST_EEM_TIME = "";
		
		EM_TEST_CORRECT_EME_QUESTIONS = new ArrayList<String>();
		EM_TEST_INCORRECT_EME_ANSWERS = new ArrayList<String>();
		
		EM_TEST_CORRECT_EEM_QUESTIONS = new ArrayList<String>();
		EM_TEST_INCORRECT_EEM_ANSWERS = new ArrayList<String>();
	}
	
	/**
	 * Resets every vocabulary test field, including the append-only EngK answered list. The media
	 * player is released and swapped for a new instance.
	 */
	public void clearVocaTest(){
		VOCA_TEST_EngK_INDEX= 0;
		VOCA_TEST_KorE_INDEX= 0;
		VOCA_TEST_Spelling_INDEX= 0;
		
		VOCA_TEST_TOTAL_KorE_QUESTIONS = 0;
		VOCA_TEST_TOTAL_EngK_QUESTIONS = 0;
		VOCA_TEST_TOTAL_SPELLING_QUESTIONS = 0;
		
		VOCA_TEST_EngK_PERCENTAGE = 0;
		VOCA_TEST_KorE_PERCENTAGE = 0;
		VOCA_TEST_Spelling_PERCENTAGE = 0;
		
		VOCA_TEST_KorE_TIME = "";
		VOCA_TEST_EngK_TIME = "";
		VOCA_TEST_Spelling_TIME = "";
		
		VOCA_TEST_ANSWERED_KorE_QUESTIONS = new ArrayList<String>();
		VOCA_TEST_INCORRECT_KorE_ANSWERS = new ArrayList<String>();
		
		VOCA_TEST_ANSWERED_EngK_QUESTIONS = new ArrayList<String>();
		VOCA_TEST_INCORRECT_EngK_ANSWERS = new ArrayList<String>();
		
		VOCA_TEST_ANSWERED_SPELLING_QUESTIONS = new ArrayList<String>();
		VOCA_TEST_INCORRECT_SPELLING_ANSWERS = new ArrayList<String>();
		
		VOCA_TEST_WORDS_TO_REMEMBER = new ArrayList<String>();
		
		VOCA_TEST_EngK_ANSWERED = 0;
		VOCA_TEST_KorE_ANSWERED = 0;
		VOCA_TEST_Spelling_ANSWERED = 0;
		
		// The old player must be released before it is dropped, or its native resources stay held.
		// listen_vocaWords and test_vocaWords are not touched by this method.
		mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
	}
	
	public void closeApp(){
		// Ends the process at once, without finishing activities or running their lifecycle
		// callbacks.
		System.exit(0);
	}
	
	public void home(){
		Intent home = new Intent(this, Ceda_MainActivity.class);
		// NEW_TASK is required because this starts an activity from the Application context.
		// CLEAR_TOP finishes any activities above an existing main activity instead of stacking a
		// new one.
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(home);
	}
	
	public void back(Activity context){
		context.finish();
	}
	
	/**
	 * Returns null if called before the startup thread has finished building the request info.
	 */
	public RequestInfo getRequestInfo() {
		return mRequestInfo;
	}
	
	public CookieManagerVariant getCookieManager() {
		return mCookieManager;
	}

	/**
	 * Returns null until the startup thread has generated the key.
	 */
	public String getAppKey(){
		return mAuthAppKey;
	}

}
