/*
 * Shows a lesson menu with listening, EK and EmE entries for one set picked from the user's sets
 * in a category. onCreate binds the views and reads the ids, list position and parent name from
 * the launching intent. Each onResume runs showUserSets, which downloads and parses the user's
 * sets on a worker thread and then, on the main thread, styles the EK and EmE buttons. Those steps
 * also set indicator and indicator2, which the click listener later reads to choose which activity
 * each button opens.
 */
package com.quarolor.cedavoca;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarolor.cedavoca.classes.Set;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.Dialog;
import com.quarolor.cedavoca.commons.TestConnection;
import com.quarolor.cedavoca.parser.UserSetsHandler;
import com.quarolor.cedavoca.parser.androidXMLParser;

import java.net.URL;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.xml.sax.helpers.DefaultHandler;

public class Ceda_VocaMenu extends AppCompatActivity {

	protected VocaApplication vocaApp;

	private CIPath FCIPath;
	
	private ArrayList<Set> FUserSetsList;
	
	private AutofitTextView mtvLesson, mtvAcad, mtvStudentName;
	
	private ImageView mrvListening, mrvEK, mrvEmE;
	
	private int FUserID, FCategory_id, FSetMaster_id, FUSMDem, FUSMDek;
	
	private ImageView ivBack, ivMenu, mivExit;
	
	private String FParentname;
	
	private int FPosition;
	
	/**
	 * State of the EK button chosen in onPostExecute: 1 study, 2 progress, 3 restudy. It stays 0
	 * until a load finishes, so an early tap opens Ceda_VocaTest.
	 */
	int indicator = 0;
	
	int indicator2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ceda_voca_menu);
		
        vocaApp = (VocaApplication) getApplication();
        
        FCIPath = new CIPath(Ceda_VocaMenu.this);
		
		mrvListening = findViewById(R.id.rvListenRecord);
		mrvEK = findViewById(R.id.rvEK);
        mrvEmE = findViewById(R.id.rvEmE);
        mtvLesson = findViewById(R.id.tvLesson);
		mtvAcad = findViewById(R.id.tvCenterName);
		mtvStudentName = findViewById(R.id.tvStudentName);
		ivMenu = findViewById(R.id.ivMenu);
		ivBack = findViewById(R.id.ivBack);
		mivExit = findViewById(R.id.ivOut);
		
		FUserSetsList = new ArrayList<Set>();
		
		mtvAcad.setText(Constant.getCenterName());
        mtvStudentName.setText(Constant.getStudentrName());
		
		Intent iMenu = getIntent();
        // getExtras() must not be null here. getInt returns 0 for any missing key, so a missing
        // position falls back to the first set.
        FUserID = iMenu.getExtras().getInt("user_id");
        FCategory_id = iMenu.getExtras().getInt("category_id");
        FSetMaster_id = iMenu.getExtras().getInt("setMaster_id");
        FUSMDem = iMenu.getExtras().getInt("userSetMaster_id_voca");
        FUSMDek = iMenu.getExtras().getInt("USMD");
        FPosition = iMenu.getExtras().getInt("position");
        FParentname = iMenu.getExtras().getString("parentName");
		
		mrvListening.setOnClickListener(onClickListener);
		mrvEK.setOnClickListener(onClickListener);
		mrvEmE.setOnClickListener(onClickListener);

	}

	protected void onResume() {
        super.onResume();
        
        // Runs on every return to this screen, so the set list and button states are reloaded
        // after each launched activity closes.
        new showUserSets().execute(); 
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent iVoca;

            switch (v.getId()) {

			case R.id.rvListenRecord:
				iVoca = new Intent(Ceda_VocaMenu.this, Ceda_VocaListen.class);
				iVoca.putExtra("user_id", FUserID);
				iVoca.putExtra("category_id", FCategory_id);
				iVoca.putExtra("setMaster_id", FSetMaster_id);
				startActivity(iVoca);
				break;
			case R.id.rvEK:
				// Only the progress state (2) opens WTRVocaActivity; study, restudy and the unset
				// 0 open Ceda_VocaTest. The set master id sent comes from
				// Constant.EKuserSetMasterID, not from this activity's own extras.
				if (indicator==2)
				iVoca = new Intent(Ceda_VocaMenu.this, WTRVocaActivity.class);
				else
					iVoca = new Intent(Ceda_VocaMenu.this, Ceda_VocaTest.class);
				
				iVoca.putExtra("user_id", FUserID);
				iVoca.putExtra("category_id", FCategory_id);
				iVoca.putExtra("setMaster_id", FSetMaster_id);
				iVoca.putExtra("userSetMaster_id_voca", Constant.EKuserSetMasterID);
				startActivity(iVoca);
				break;
			case R.id.rvEmE:
				// Same rule as EK, driven by indicator2: 2 opens WTREMActivity, and anything else
				// opens Ceda_EmEActivity with Constant.EMuserSetMasterID.
				if (indicator2==2)
				iVoca = new Intent(Ceda_VocaMenu.this, WTREMActivity.class);
				else
				iVoca = new Intent(Ceda_VocaMenu.this, Ceda_EmEActivity.class);
				iVoca.putExtra("user_id", FUserID);
				iVoca.putExtra("category_id", FCategory_id);
				iVoca.putExtra("setMaster_id", FSetMaster_id);
				iVoca.putExtra("userSetMaster_id_voca", Constant.EMuserSetMasterID);
				startActivity(iVoca);
				break;
			}

        }
    };

    @Override
	public void onBackPressed() {

		Constant.RemoveNavigation();
		
		super.onBackPressed();
		
	}
    
    private class showUserSets extends AsyncTask
	<String,Void,Void> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Dialog.ShowProgressSpinner(Ceda_VocaMenu.this, getString(R.string.please_wait), getString(R.string.gather_data));
	}

	@Override
	protected Void doInBackground(String... params) {
		
		URL url;
    	// When the host is unreachable or parsing throws, FUserSetsList keeps its earlier
    	// contents. On the first load that is the empty list from onCreate, which makes
    	// onPostExecute show the error and close.
    	boolean isReachable = TestConnection.isReachable(Ceda_VocaMenu.this, FCIPath.getHTTPHost());
    	
		if (isReachable) {
			androidXMLParser parser = new androidXMLParser();

			try {
				url = new URL(FCIPath.getHTTPPath() + "getusersets.php?CID=" + Integer.toString(FCategory_id) + "&UID=" + 
						Integer.toString(FUserID) + "&AppID=" + Constant.progID);
				DefaultHandler defaultHandler = parser.ParseMe(url, vocaApp, 1, "0", Integer.toString(FCategory_id), Integer.toString(FUserID), new UserSetsHandler());

				// The parsed sets replace the field and are also stored through
				// Constant.setSetsList.
				FUserSetsList = ((UserSetsHandler) defaultHandler).getUserSets();
				Constant.setSetsList(FUserSetsList); 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Log.e("Failed to connect: ", FCIPath.getHTTPPath() + "getusersets.php?CID=" + Integer.toString(FCategory_id) + "&UID=" + 
					Integer.toString(FUserID) + "&AppID=104");
			 
		}
        
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Dialog.DismissProgressSpinner();
		
		int trialcount2 = 0;
		int trialcount1 = 0;
		int em_test_stats = 0;
		int voca_test_stats = 0;
        
        // FPosition must be a valid index into the returned list, or get throws.
        if (!FUserSetsList.isEmpty()) {
			trialcount1 = FUserSetsList.get(FPosition).getTrialCount1();
			voca_test_stats = FUserSetsList.get(FPosition).getVoca_test_stats();
			trialcount2 = FUserSetsList.get(FPosition).getTrialCount2();
			em_test_stats = FUserSetsList.get(FPosition).getEm_test_stats();

			// With title "Unit 1", 20 words and parent "Book A", the label reads "Lesson (Book
			// A)_Unit 1 _Word 20".
			String title = FUserSetsList.get(FPosition).getTitle()+" _Word "+FUserSetsList.get(FPosition).getWordCount();
			mtvLesson.setText("Lesson (" + FParentname +")_" + title);

			// 1: study, 2: progress, 3: restudy; 0 when no branch matches
			indicator = indicator2 = 0;

			// Trace: trials 0 and stats 0 gives 1; trials 2 and stats 1 gives 2; trials 2 and
			// stats 0 gives 3. With trials 0 and stats 1, or trials ≥1 and negative stats, no
			// branch matches, so indicator stays 0 and the background is left as it was.
			if ((trialcount1<=0) && (voca_test_stats<=0)) {
				indicator = 1;
				mrvEK.setBackgroundResource(R.drawable.mobile_study_button);
			}
			else if ((trialcount1>=1) && (voca_test_stats>=1)) {
				indicator = 2;
				mrvEK.setBackgroundResource(R.drawable.mobile_progress_button);
			}
			else if ((trialcount1>=1) && (voca_test_stats>=0)) {
				indicator = 3;
				mrvEK.setBackgroundResource(R.drawable.mobile_restudy_button);
			}


			// Same three-way rule as EK, applied to trialCount2 and em_test_stats to set
			// indicator2 and the EmE background.
			if ((trialcount2<=0) && (em_test_stats<=0)) {
				indicator2 = 1;
				mrvEmE.setBackgroundResource(R.drawable.mobile_study_button);
			}
			else if ((trialcount2>=1) && (em_test_stats>=1)) {
				indicator2 = 2;
				mrvEmE.setBackgroundResource(R.drawable.mobile_progress_button);
			}
			else if ((trialcount2>=1) && (em_test_stats>=0)) {
				indicator2 = 3;
				mrvEmE.setBackgroundResource(R.drawable.mobile_restudy_button);
			}
			
        }
        
        else {
        	// An empty list, whether from no connection, a parse failure or a server reply with no
        	// sets, shows the toast and finishes the activity 1500 ms later.
        	Toast.makeText(vocaApp, R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
        	new Handler().postDelayed(new Runnable() {
 				@Override
 				public void run() {
 			        	finish();
 				}
 			}, 1500);
        	
        }
        
        // The back, menu and exit icons get their listeners only here, so they do nothing until
        // the first load finishes. Each resume sets them again, replacing the earlier listeners.
        ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
        
        ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vocaApp.home();
			}

		});
        
        mivExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.ShowExitDialog(Ceda_VocaMenu.this);
			}

		});
	}
	
	}
}
