/*
 * Holds app-wide settings and session state as static members: fixed server paths and format
 * strings, request and study codes, and mutable user, navigation and set-list fields that any
 * screen can read or change. A breadcrumb trail is built by pushing names with setNavigation and
 * popping them with RemoveNavigation, then rendered by getNavigation or getNavigationForReport.
 * ShowExitDialog asks before closing and routes back to the main activity. getServerDate fetches a
 * date on a background thread and leaves it in serverdate for getdate to read. Mutable state is
 * kept in plain static fields, shared by every caller in the process.
 */
package com.quarolor.cedavoca.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.quarolor.cedavoca.Ceda_MainActivity;
import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.classes.Set;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Constant {

	public static final String HOST					= "http://192.168.169.248";
	public static final String HTTPPATH				= "/~tp_premium/php/";
	public static final String UPDATEDLLINK			= HOST+"/~mbl_CHN_LINK/update/";
	/**
	 * Holds two %d placeholders, so it needs String.format with two ints before it is a usable
	 * URL.
	 */
	public static final String UPDATELINK			= HOST+"/~mbl_CHN_LINK/?program_id=%d&update=%d";
	public static final String APKDLLINK			= "http://update.appdistrib.example/apk/STV_Offline.apk";
	public static final String APKUPDATELINK		= "http://update.appdistrib.example/version.php?PROGRAM_ID=%d";
	public static final int PROGRAM_ID					= 8004;
	public static final String KEY_USER_TYPE			= "user_type";
	public static final String KEY_USER					= "user_id";
	public static final String KEY_USER_NAME			= "user_name";
	public static final String KEY_STUDENT_NAME			= "student_name";
	public static final String KEY_CENTER_NAME			= "center_name";
	public static final String KEY_USMD					= "userSetMaster_id_voca";
	public static final String KEY_CATEGORY				= "category_id";
	public static final String KEY_SETMASTER			= "setMaster_id";
	public static final String KEY_STUDY_INDICATOR_VOCA	= "studyIndicator_voca";
	public static final String KEY_SERVER_LOGID			= "server_log_id";
	
	public static final int STUDENT				= 1;
	public static final int TEACHER				= 2;
	public static final int GUEST				= 3;	
	public static final int STUDPREV			= 1;
	public static final int STUDVOCA			= 2;
	public static final int STUDSENT			= 3;
	public static final int STUDSPEAK			= 4;
	public static final int STUDTEST			= 5;
	public static final int STUDRP				= 6;
	public static final int STUDINTER			= 7;
	public static final int STUDPRES			= 8;
	public static final int STUDNEWS			= 9;
	public static final int STUDPRETEST			= 10;	
	public static final int STUDFINALTEST		= 12;
	public static final int RC_PRES				= 1002;
	public static final int RC_NEWS				= 1003;
	public static final int RC_SPEAK			= 1004;
	public static final int RC_SENT				= 1005;
	public static final int RC_RP				= 1006;
	public static final int RC_INTER			= 1007;
	public static final int RC_TEST				= 10011;
	public static final String NEWS_TAG			= "News_Tag";
	public static final int IMAGINARY_NEWS		= 7002;
	public static final int WEATHER_FORECAST	= 7001;
	public static final int PAST_NEWS			= 7004;
	public static final int WEEKS_NEWS			= 7003;
	/**
	 * The %s placeholder takes a code, and GooglePlayVersionChecker fills it with cedavoca.
	 */
	public static final String PROGRAM_UPDATE_URL="https://www.versionsvc.example/getmobileversion.php?code=%s";
	public static final String UPDATE_IP_ADDRESS 		= "https://www.versionsvc.example/";
	public static final int FIXEDCATID					= 125;
	public static final int SAMPLEID		  		= 700;
	public static final int HRESTARTTAG			= 900045;
	public static final int PROG_LINK			= 2002;
	public static final long LOW_MEM_MAX_SIZE	= 1000;
	public static final long LOW_MEM_MIM_SIZE	= 500;
	public static final int MAX_HISTORY_COUNT_TO_SAVE = 3;
	public static final int MAX_FILE_SIZE		= 5000000;	// 5MB
	public static final int RECORD_DURATION 	= 20 * 1000;// 20 Sec, in millisecond
	/**
	 * The session fields below start empty or zero until a setter runs, and are read from anywhere
	 * afterwards.
	 */
	public static String mCenterName 			= "";
	public static String mStudentName 			= "";
	public static String mUserName 				= "";
	public static int USERID					= 0;
	public static int USERTYPE					= 0;
	public static String[] mtaskParams			= {};
	public static String URL;
	/**
	 * Stack of screen names, pushed by setNavigation and popped from the end by RemoveNavigation.
	 */
	public static ArrayList<String> navigationName  = new ArrayList<String>();
	public static final String[] SENDRILLSTUD = {"Dictation L", "Dictation M", "Dictation H", "Translation",
		"Composition L", "Composition M", "Composition H" };

	public static void setNavigation(String navigation){
		navigationName.add(navigation);
	}
	
	/**
	 * Joins the non-blank entries with " - " and then cuts the trailing separator, so [Home,
	 * blank, Set1] builds "Home - Set1 - " and returns "Home - Set1".
	 */
	public static String getNavigation(){
		String _nav = "";
		for(int i=0;i<navigationName.size();i++){
			if(!navigationName.get(i).trim().equals(""))
				_nav = _nav +navigationName.get(i) +" - ";
		}
		return _nav.substring(0, _nav.length()-3);
	}
	
	public static void RemoveNavigation(){
		// An empty stack is left as it is, so extra pops do nothing.
		if(!navigationName.isEmpty()){
			navigationName.remove(navigationName.size() - 1);
		}
	}

	public static String getNavigationForReport(){
		String _nav = "";
		// Stops one short of the end, so the newest entry is left out and each kept name is
		// followed by " > ": [Home, Set1, Word] gives "Home > Set1 > ".
		for(int i=0;i<navigationName.size()-1;i++){
			if(!navigationName.get(i).trim().equals(""))
				_nav = _nav +navigationName.get(i) +" > ";
		}
		return _nav;
	}

	/**
	 * Current set list; setSetsList keeps the caller's list object itself, so later changes made
	 * on either side show through getSetList.
	 */
	private static ArrayList<Set> FUserSetList = new ArrayList<Set>();	
	
	public static int enableSaving				= 1;
	public static int CategoryID				= 0;
	public static int SetMasterID			 	= 0;
	public static int EMuserSetMasterID		 	= 0;
	public static int EKuserSetMasterID		 	= 0;
	public static int progID					= 0;

	/**
	 * Same lookup as CIPath.getVersion, but with the Context passed in, and -1 when the package
	 * lookup throws.
	 */
	public static int getVersion(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}
	
	public static void setSetsList(ArrayList<Set> pUserSetList){
		FUserSetList = pUserSetList;
	}
	public static void setCenterName(String pName){
		mCenterName = pName;
	}	
	public static void setStudentName(String pName){
		mStudentName = pName;
	}	
	public static int getUSERID() {
		return USERID;
	}
	public static void setUSERID(int uSERID) {
		USERID = uSERID;
	}
	
	public static int getUSERTYPE() {
		return USERTYPE;
	}
	public static void setUSERTYPE(int uSERTYPE) {
		USERTYPE = uSERTYPE;
	}
	
	public static String getmUserName() {
		return mUserName;
	}
	
	public static void setTaskParams(String[] taskParams){
		mtaskParams = taskParams;
	}
	public static String[] getMtaskParams(){
		return mtaskParams;
	}
	
	public static void setmUserName(String pName) {
		mUserName = pName;
	}
	
	public static ArrayList<Set> getSetList(){
		return FUserSetList;
	}
	public static String getCenterName(){
		return mCenterName;
	}
	public static String getStudentrName(){
		return mStudentName;
	}
	
	public static void ShowExitDialog(final Context context){
		AlertDialog.Builder _exitDialog	= null;
		// Theme_Material_Dialog_Alert exists only from API 21, so older devices get the builder's
		// default theme.
		if(Build.VERSION.SDK_INT >= 21){
			_exitDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			_exitDialog = new AlertDialog.Builder(context);
		}
		_exitDialog.setTitle(R.string.close_application)
		.setMessage(R.string.close_warning)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	            Intent intent = new Intent(context, Ceda_MainActivity.class);
	                // clear the activities above the main screen and tell it to exit
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("EXIT", true);
	                context.startActivity(intent);
	        }
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
		        // do nothing. 
			}
		})
		.show();
	}

	/**
	 * Built from the fixed HOST constant, unlike CIPath.getHTTPPath, which takes its host from the
	 * config asset.
	 */
	public static String getHTTPPath(){
        return HOST + HTTPPATH;
	}
	
	/**
	 * Null until a getServerDate task has finished; after that it holds the fetched text or an
	 * error marker.
	 */
	public static String serverdate;
	
	public static String getdate(){
		return serverdate;
	}
	
	/**
	 * doInBackground runs off the UI thread and onPostExecute runs on it, so serverdate is written
	 * only from the UI thread.
	 */
	public static class getServerDate extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			final String _path		= "http://www.dateserver.example/~app_VOCA_LINK/getserverdate.php";
			// Starts empty so the lines read below are appended to it, while the error markers
			// replace it outright.
			String _dataReceived	= "";
			HttpClient client		= null;
			HttpGet request			= null;
			HttpResponse  response	= null;
			BufferedReader reader	= null;
			try {
				client		= new DefaultHttpClient();
				request		= new HttpGet(_path);
				response 	= client.execute(request);
			} catch (Exception e){
				_dataReceived = "error1";

			}
			try {
				reader		= new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String _inputLine;
				// Lines are joined without separators, so a two-line body "a" and "b" becomes
				// "ab".
				while ((_inputLine = reader.readLine()) != null) {
					_dataReceived = _dataReceived+_inputLine;
				}
			} catch (Exception e) {
				// A failure while reading replaces any partial text with this marker.
				_dataReceived = "error2";
			} finally {
				// Shutting the client down closes its connection, and the reader's stream with it
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}				
			return _dataReceived;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// Runs on the UI thread after doInBackground returns, and publishes the result for
				// getdate.
				serverdate = result;
		}
	}
}
