/*
 * Runs a spelling drill over a word list fetched from the server: a background task downloads and
 * parses the words as XML, one clickable row is built per word, and the first row is loaded at
 * once. The learner must type the shown word exactly, after trimming, into three fields in turn,
 * and each match locks the current field and enables the next. The third match removes the row and
 * posts the answer; when the server accepts it, points and a daily study record are posted as
 * well. The drill then loads the first remaining row, or closes the screen when none is left. The
 * fields currentWord, currentWordIndex and currentItemID are shared between row selection and the
 * text watchers, so supplyWordAndDefinition must run before any watcher compares input.
 */
package com.quarolor.cedavoca;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quarolor.cedavoca.classes.WordToRemember;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.Dialog;
import com.quarolor.cedavoca.commons.HTTPLib;
import com.quarolor.cedavoca.commons.TestConnection;
import com.quarolor.cedavoca.parser.WordsToRemember;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.grantland.widget.AutofitTextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WTREMActivity extends Activity
{
	protected VocaApplication vocaApp;
	private String FFlowTextLabel;
	
	private LinearLayout body_to_tap1;
	/**
	 * Index into FWordsToRememberList and id of the row wrapper for the word being typed; both are
	 * set by supplyWordAndDefinition and read by the third-field watcher when it removes the row.
	 */
	private int currentWordIndex;
	private int currentItemID;
	private String currentWord, currentDefinition;
	private LinearLayout wtr_item_cont1, ly_wtr_mainEdtCont1, ly_wtr_mainEdtCont2,
						 vcWordCont_First, vcWordCont_Second;
	private RelativeLayout rw_pbLoading_container; 
	private EditText edt_wtr_word_, edt_wtr_word_1, edt_wtr_word_2, edt_wtr_definition_;
	/**
	 * Field whose window token is used to hide the keyboard when the body is tapped; it holds the
	 * word field of the latest loaded row, or null before the list has loaded.
	 */
	private EditText currentEditext;
	private ImageView mivExit;
	private AutofitTextView mtvStudentName,mtvAcad;
	
	/**
	 * Assigned on the AsyncTask's worker thread; the row lookup, highlight and removal code
	 * indexes it by the number encoded in each row's view ids.
	 */
	private ArrayList<WordToRemember> FWordsToRememberList;
	private int FUserID, FSetMasterID, FUserSetMasterID, FCategoryID, 
				FTodayPoints, FTotalPoints, FQCMode;

	private String FUsername, FUserOrigName;
	private RelativeLayout rlHeaderLayout;
	private CIPath FCIPath;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wtr_em_layout);
		
		vocaApp = (VocaApplication) getApplication();
		Intent intent = getIntent();
		FUserID = intent.getExtras().getInt("user_id");
		FCategoryID = intent.getExtras().getInt("category_id");
		FSetMasterID = intent.getExtras().getInt("setMaster_id");
		FUserSetMasterID = intent.getExtras().getInt("userSetMaster_id_voca");
		FUserOrigName = intent.getExtras().getString("user_orig_name");
		FUsername = intent.getExtras().getString("user_name");
		FTodayPoints = intent.getExtras().getInt("today_points", 0);
		FTotalPoints = intent.getExtras().getInt("total_points",  0);
		FQCMode = intent.getExtras().getInt("qc_mode", 0);
		FQCMode = 0;
		FCIPath = new CIPath(WTREMActivity.this);
		
		new Constant.getServerDate().execute();
		
		mtvAcad = findViewById(R.id.tvCenterName);
		mtvStudentName = findViewById(R.id.tvStudentName);
		mivExit = findViewById(R.id.ivOut);
		
		mtvAcad.setText(Constant.getCenterName());
		mtvStudentName.setText(Constant.getStudentrName());
		
		// Pans the window instead of resizing it, so the focused typing field stays visible above
		// the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		initializeResources();
		supplyOverallPoints();
		
		// Downloads the list off the UI thread; rows are built in onPostExecute, so no row or
		// watcher exists until then.
		new gatherWordsToRemember().execute();
		
		mivExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Constant.ShowExitDialog(WTREMActivity.this);
			}
		});
	}
	
	/**
	 * Type 1 fills the word field and type 2 the definition field; any other type is ignored. The
	 * type comes from the tag set on each container that is clicked.
	 */
	private void provideAnswer(String a_clicked_word_, int a_input_type_)
	{
		if(a_input_type_ == 1)
		{
			edt_wtr_word_.setText(a_clicked_word_);
		}
		else if(a_input_type_ == 2)
		{
			edt_wtr_definition_.setText(a_clicked_word_);
		}
	}
	
	private void initializeResources()
	{
		// The two tap-to-fill containers are wired only when FQCMode is 1; each container's tag, 1
		// or 2, becomes the input type passed to provideAnswer.
		if(FQCMode == 1)
		{
			vcWordCont_First = findViewById(R.id.vcWordCont_First);
			vcWordCont_First.setTag(1);
			vcWordCont_First.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View view) 
				{
					LinearLayout cont = (LinearLayout) view;
					TextView cont_text = (TextView) cont.getChildAt(0);
					provideAnswer(cont_text.getText().toString().trim(), Integer.parseInt(cont.getTag().toString()));
				}
			});

			vcWordCont_Second = findViewById(R.id.vcWordCont_Second);
			vcWordCont_Second.setTag(2);
			vcWordCont_Second.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View view) 
				{
					LinearLayout cont = (LinearLayout) view;
					TextView cont_text = (TextView) cont.getChildAt(0);
					provideAnswer(cont_text.getText().toString().trim(), Integer.parseInt(cont.getTag().toString()));
				}
			});
		}
		
		body_to_tap1 = findViewById(R.id.body_to_tap1);
		body_to_tap1.setOnTouchListener(new View.OnTouchListener() 
		{
		    
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		      switch (event.getAction()) 
		      {
		      	// Returning true claims the gesture for this listener; the keyboard is hidden only
		      	// once a word field has been loaded. Up and cancel events are not consumed.
		      	case MotionEvent.ACTION_DOWN:
		      	{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(currentEditext != null)
					{
						imm.hideSoftInputFromWindow(currentEditext.getWindowToken(), 0);	
					}
					return true;
		      	}
		        case MotionEvent.ACTION_CANCEL:
		          return false;
		        case MotionEvent.ACTION_UP:
		          return false;
		      }
		      
		      return false;
		    }
		  });
	
		wtr_item_cont1 = findViewById(R.id.wtr_item_cont1);
		
		ly_wtr_mainEdtCont1 = findViewById(R.id.ly_wtr_mainEdtCont1);
		ly_wtr_mainEdtCont2 = findViewById(R.id.ly_wtr_mainEdtCont2);
		rw_pbLoading_container = findViewById(R.id.rw_pbLoading_container);
		rw_pbLoading_container.setVisibility(View.GONE);
	}
	
	/**
	 * Walks every index of the list and rebuilds each row's item id as "11111" plus the index;
	 * rows already removed are not found and are skipped. Only the row whose id equals id turns
	 * orange: for example, id 111113 highlights the row for index 3.
	 */
	private void updateListBackgroundColor(int id)
	{
		for(int a = 0; a < FWordsToRememberList.size(); a++)
		{ 
			LinearLayout LLitem = (LinearLayout) wtr_item_cont1.findViewById(Integer.parseInt("11111" + Integer.toString(a)));
			if(LLitem != null)
			{
				if(LLitem.getId() ==  id)
				{
					LLitem.setBackgroundResource(R.drawable.vcbtn_menubg1_orange);
				}
				else
				{
					LLitem.setBackgroundResource(R.drawable.vcbtn_menubg1);
				}
			}
		}
	}
	
	/**
	 * Each row's three views get ids made by appending the list index to a fixed prefix. For index
	 * 12 the wrapper becomes 696912, the text 313112 and the clickable item 1111112. The rest of
	 * the class recovers indexes from these ids, so the prefixes must stay in step with
	 * updateListBackgroundColor, checkIfWordExist and selectVeryFirstWord. The parsed ids stay
	 * within int range for indexes up to 99999.
	 */
	private void populateWTRItemList(final ArrayList<WordToRemember> wordsToRememberList)
	{
		TextView tv_wtr_item;
		HorizontalScrollView hsv_wrapper;
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		for(int a = 0; a < wordsToRememberList.size(); a++)
		{
			hsv_wrapper = (HorizontalScrollView) inflater.inflate(R.layout.wtr_list_item1, null);
			
			final int itemID = Integer.parseInt("6969" + Integer.toString(a));
			hsv_wrapper.setId(itemID);
			
			tv_wtr_item = hsv_wrapper.findViewById(R.id.tv_wtr_item);
			tv_wtr_item.setText(wordsToRememberList.get(a).geteWord());
			tv_wtr_item.setId(Integer.parseInt("3131" + Integer.toString(a)));
			
			LinearLayout LLitem = hsv_wrapper.findViewById(R.id.LLitem);
			LLitem.setId(Integer.parseInt("11111" + Integer.toString(a)));
			
			final int i = a;
			LLitem.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View view) 
				{
					// A click highlights this row and loads it, passing the wrapper id so that
					// removeAnsweredWord can later take this row out of the container.
					updateListBackgroundColor(view.getId());
					supplyWordAndDefinition(itemID, i, wordsToRememberList);
				}
			});
			
			wtr_item_cont1.addView(hsv_wrapper, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// Loads the first row at once; with an empty list selectVeryFirstWord does nothing.
		selectVeryFirstWord(wordsToRememberList);
	}
	
	/**
	 * Loads one word into the drill. The label shows the word, the first field is cleared, enabled
	 * and focused, and the definition field is filled with the meaning but kept disabled. Tags
	 * hold the wrapper id and the text joined by "||", for example "696912||apple".
	 */
	private void supplyWordAndDefinition(
			final int a_item_id_, 
			final int a_index_of_the_data_, 
			final ArrayList<WordToRemember> a_words_to_remember_list_)
	{           
		EditText edt_wtr_word, edt_wtr_word_1, edt_wtr_word_2, edt_wtr_definition;
		
		TextView tvWord;
		String strWord, strMeaning;
		
		strWord = a_words_to_remember_list_.get(a_index_of_the_data_).geteWord();
		strMeaning = a_words_to_remember_list_.get(a_index_of_the_data_).getMeaning();
	
		tvWord = findViewById(R.id.tv_wtr_word);
		tvWord.setText(strWord);
		tvWord.setMovementMethod(new ScrollingMovementMethod());
		edt_wtr_word = findViewById(R.id.edt_wtr_word);
		edt_wtr_word_1 = findViewById(R.id.edt_wtr_word1);
		edt_wtr_word_2 = findViewById(R.id.edt_wtr_word2);
		currentEditext = edt_wtr_word;
		// The watchers read the current word from the fields, so the first word adds them once.
		boolean firstWord = edt_wtr_word_ == null;
		// On later words this clear fires the attached watcher with empty text, which it ignores,
		// so clearing cannot advance the drill.
		edt_wtr_word.setText("");
		edt_wtr_word.setTag(Integer.toString(a_item_id_) + "||" + strWord);
		edt_wtr_word.setEnabled(true);
		edt_wtr_word.requestFocus();
		
		edt_wtr_definition = findViewById(R.id.edt_wtr_definition);
		edt_wtr_definition.setText("");
		edt_wtr_definition.setTag(Integer.toString(a_item_id_) + "||" + strMeaning);
		edt_wtr_definition.setEnabled(false);
		
		// These fields, not the watchers' constructor arguments, decide what input counts as
		// correct, so loading another row retargets the watchers already attached.
		currentWord = strWord;
		currentDefinition = strMeaning;
		currentWordIndex = a_index_of_the_data_;
		currentItemID = a_item_id_;
		
		edt_wtr_word_ = edt_wtr_word;
		this.edt_wtr_word_1 = edt_wtr_word_1;
		this.edt_wtr_word_2 = edt_wtr_word_2;
		edt_wtr_definition_ = edt_wtr_definition;
		
		edt_wtr_definition.setText(strMeaning);
		
		if (!firstWord) return;
		// fieldIndex 0, 1 and 2 fix which stage of the drill each watcher handles.
		edt_wtr_word.addTextChangedListener(new GenericTextWatcher(edt_wtr_word, edt_wtr_word_1, edt_wtr_word_2, a_index_of_the_data_, 0));
		edt_wtr_word_1.addTextChangedListener(new GenericTextWatcher(edt_wtr_word, edt_wtr_word_1, edt_wtr_word_2, a_index_of_the_data_, 1));	
		edt_wtr_word_2.addTextChangedListener(new GenericTextWatcher(edt_wtr_word, edt_wtr_word_1, edt_wtr_word_2, a_index_of_the_data_, 2));
	}

	/**
	 * Advances the three-stage drill. A watcher acts only when its field's trimmed text equals
	 * currentWord exactly, case included; empty or non-matching text changes nothing.
	 */
	private class GenericTextWatcher implements TextWatcher
	{
		private EditText view_edtWord; 
	    private EditText view_edtWord1;
	    private EditText view_edtWord2;
		private EditText view_edtDefinition = null;
		private int wordIndex = 0; 
		private int fieldIndex = 0;
		
	    private GenericTextWatcher(EditText v, EditText v1, EditText v2, int wordIndex, int fieldIndex) 
	    {
	    	view_edtWord = v;
	    	view_edtWord1 = v1;
	    	view_edtWord2 = v2;
	    	this.wordIndex = wordIndex;
	    	this.fieldIndex = fieldIndex;
	    }

	    @Override
	    public void afterTextChanged(Editable editable) 
	    {
	    	String inputStr = editable.toString().trim();
	    	// Checks the untrimmed length, so text made only of spaces gets past here but then
	    	// fails the comparison.
	    	if(editable.length() > 0)
	    	{
	    		if(fieldIndex == 0)
	    		{
					if(inputStr.equals(currentWord))
					{
						view_edtWord.setEnabled(false);
						view_edtWord.setTag(null);
					    view_edtWord1.setEnabled(true);
					    view_edtWord1.requestFocus();
					    
					}
	    		}
	    		else if(fieldIndex == 1)
	    		{
	    			if(inputStr.equals(currentWord))
					{
						view_edtWord1.setEnabled(false);
						view_edtWord1.setTag(null);
						view_edtWord2.setEnabled(true);
					    view_edtWord2.requestFocus();
					}
	    		}
	    		else if(fieldIndex == 2)
	    		{
	    			if(inputStr.equals(currentWord))
					{
	    			    // Removal runs before the fields are cleared, and its handler message is
	    			    // processed only after this callback returns, so the next row is loaded
	    			    // after the clearing below.
	    			    removeAnsweredWord(currentWordIndex, currentItemID);
					    
					    view_edtWord2.setEnabled(false);
					    view_edtWord2.setTag(null);
					    
					    // Clearing the three fields fires their watchers with empty text, which
					    // they ignore.
					    view_edtWord.setText("");
					    view_edtWord1.setText("");
					    view_edtWord2.setText("");
					}
	    		}
			    
	    	}
	    }

	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) 
	    {
	    }

	    public void onTextChanged(CharSequence s, int start,
	                              int before, int count) 
	    {
	    }
	}

	/**
	 * Looks through the text views still in the list, rebuilding each id as "3131" plus the index;
	 * removed rows are not found and are skipped. Returns true as soon as one row's text equals
	 * word exactly, so a word listed twice still matches after one copy is removed.
	 */
	private boolean checkIfWordExist(String word)
	{
		boolean match_exist = false;
		for(int a = 0; a < FWordsToRememberList.size(); a++)
		{
			if(wtr_item_cont1.findViewById(Integer.parseInt("3131" + Integer.toString(a))) != null)
			{
				if(word.equals(((TextView)wtr_item_cont1.findViewById(Integer.parseInt("3131" + Integer.toString(a)))).getText().toString()))
				{
					match_exist = true;
					break;
				}
			}
		}
		
		return match_exist;
	}
	
	/**
	 * Does nothing unless a remaining row still shows currentWord. Otherwise the row is removed
	 * first, so a child count of zero afterwards means this was the last word. Both ids are read
	 * from the list entry and parsed as ints.
	 */
	private void removeAnsweredWord(final int index_of_word, final int a_item_id_to_remove_)
	{
		final int UserSetDetailsID, DictID;
		final Handler handler_;
		
		if(checkIfWordExist(currentWord))
		{
			wtr_item_cont1.removeView(wtr_item_cont1.findViewById(a_item_id_to_remove_));		
			
			UserSetDetailsID = Integer.parseInt(FWordsToRememberList.get(index_of_word).getUserSetDetailsID());
			DictID = Integer.parseInt(FWordsToRememberList.get(index_of_word).getID());	
			
			// Created on the UI thread, so its message is handled there after the current event
			// finishes. It closes the screen when no rows remain and otherwise loads the first
			// remaining row.
			handler_ = new Handler() 
			{
				@Override
				public void handleMessage(Message msg) 
				{
					if(wtr_item_cont1.getChildCount() <= 0)
					{
						finish();
					}
					else
					{
						selectVeryFirstWord(FWordsToRememberList);
					}
				}
			};
			// Called from a text watcher on the UI thread, so this runnable runs at once rather
			// than being queued.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						if(TestConnection.checkInternetConnection(WTREMActivity.this))
						{
							// The answer is posted only when a connection exists and
							// Constant.enableSaving is 1; in every case, including an exception,
							// the handler message below is still sent.
							if(Constant.enableSaving == 1)
							{
								saveAnswer(FUserID, UserSetDetailsID, FUserSetMasterID, FSetMasterID, DictID);
							}
						}
						else
						{
							if(!isFinishing())
							{
								Dialog.AlertMe(WTREMActivity.this, getString(R.string.error), "Not saved. " + getString(R.string.no_internet_connection), null);
							}
							// Without a connection the handler message is still sent, so the
							// activity advances to the next word or finishes, as the row is removed.
						}	
					}
					catch(Exception ex)
					{
						ex.printStackTrace();					
					}	
					
					handler_.sendEmptyMessage(0);
				}
			});
		}
	}
	
	/**
	 * Recovers the list index from the first child's wrapper id by dropping its four-digit "6969"
	 * prefix. For example, id 696912 gives "12", so index 12, and 1111112 is the item id to
	 * highlight. Returns without change when no rows remain.
	 */
	private void selectVeryFirstWord(ArrayList<WordToRemember> a_words_to_remember_list_)
	{
		if(wtr_item_cont1.getChildCount() == 0)
		{
			return;
		}
		else
		{
			int container_id = wtr_item_cont1.getChildAt(0).getId();
			String item_id = Integer.toString(container_id);
			
			int index_of_the_data = Integer.parseInt(item_id.substring(4, item_id.length()));
			int vcbtn_id = Integer.parseInt("11111" + Integer.toString(index_of_the_data));
			
			updateListBackgroundColor(vcbtn_id);
			
			supplyWordAndDefinition(container_id, index_of_the_data, a_words_to_remember_list_);	
		}
	}
	
	/**
	 * Posts one answered word from a new thread. Done is "1" only when the list container has no
	 * rows, which holds after removeAnsweredWord has taken out the last one. A reply of "1"
	 * triggers savePoints and then dailyInsert on the same thread, one after the other; any other
	 * reply shows a toast.
	 */
	private void saveAnswer(final int UserID, final int UserSetDetailsID, final int UserSetMasterID, final int SetMasterID, final int DicID)
	{
		
		// Bound to the UI thread, so the failure toast posted through it runs there.
		final Handler handler = new Handler();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Dialog.ShowProgressSpinner(WTREMActivity.this, getString(R.string.please_wait), getString(R.string.gather_data));
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{
				// add data add post
				nameValuePairs.add(new BasicNameValuePair("UserID", Integer.toString(UserID)));
				nameValuePairs.add(new BasicNameValuePair("UserSetDetailsID", Integer.toString(UserSetDetailsID)));
				nameValuePairs.add(new BasicNameValuePair("DicID", Integer.toString(DicID)));
				nameValuePairs.add(new BasicNameValuePair("UserSetMasterID", Integer.toString(UserSetMasterID)));
				nameValuePairs.add(new BasicNameValuePair("SetMasterID", Integer.toString(SetMasterID)));
				nameValuePairs.add(new BasicNameValuePair("Done", (wtr_item_cont1.getChildCount() <= 0) ? "1" : "0"));
				
				// get the task response from the server via http
				HTTPLib httpConnLib = new HTTPLib(getApplication());
				
				InputStream is = httpConnLib.HTTPRequest(FCIPath.getHTTPPath() + "wtr_updatehistories.php", nameValuePairs);
				
				try 
				{
					// Any exception while reading or comparing the reply is only printed; no toast
					// is shown.
					String result = httpConnLib.convertStreamToString(is).trim();
					if(result.trim().equals("1"))
					{ 					
						savePoints();
						dailyInsert();
					}
					else
					{ 	
						handler.post(new Runnable() {public void run() 
						{
							Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show(); 
						}});
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		thread.start();
		// The spinner is dismissed right after the thread starts, without waiting for the request.
		Dialog.DismissProgressSpinner();
	}
	
	/**
	 * Runs on the worker thread started by saveAnswer and blocks on the request. Sends a fixed
	 * day_point of 1; only a reply of "0" is reported, and any other reply counts as success.
	 */
	private void savePoints()
	{
		int a_user_id = FUserID;
		String a_login_link = FCIPath.getHTTPLoginLink();
		String a_host_link = FCIPath.getHTTPHost();
		
		int program_id = Constant.PROGRAM_ID;
		int day_point = 1;
		
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// add data add post
		nameValuePairs.add(new BasicNameValuePair("user_id", Integer.toString(a_user_id)));
		nameValuePairs.add(new BasicNameValuePair("program_id", Integer.toString(program_id)));
		nameValuePairs.add(new BasicNameValuePair("day_point", Integer.toString(day_point)));
		
		String a_url_link_host = a_host_link + a_login_link + "point_insert.php";
		
		// get the task response from the server via http
		HTTPLib httpConnLib = new HTTPLib(this);
		
		InputStream is = httpConnLib.HTTPRequest(a_url_link_host, nameValuePairs);
		
		try 
		{
			String result = httpConnLib.convertStreamToString(is).trim();
			if(result.trim().equals("0"))
			{ 					
				// called from a worker thread, so the toast is shown on the UI thread
				runOnUiThread(new Runnable() {public void run() 
				{
					Toast.makeText(getApplicationContext(), R.string.error_save_points, Toast.LENGTH_LONG).show();
				}});
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches and parses the word list XML straight from a URL built from the user and set ids;
	 * for example, UID 5 and USMID 8 give "wtr_getwords.php?UID=5&USMID=8" after the path. On a
	 * parser, SAX, resource or I/O failure the empty list created up front is returned, and
	 * selectVeryFirstWord then finds no rows.
	 */
	public ArrayList<WordToRemember> getWordsToRemember(int uid, int usm_id_voca)
	{
		ArrayList<WordToRemember> words = new ArrayList<WordToRemember>();
		
		try 
		{
			/** Handling XML */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			
			SAXParser sp = spf.newSAXParser();
			
			XMLReader xr = sp.getXMLReader();
			
			try
			{
				// the word list needs no external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			
			WordsToRemember wordsHandler = new WordsToRemember();
			
            xr.setContentHandler(wordsHandler);
			
			String grabLink = FCIPath.getHTTPPath() + "wtr_getwords.php?";
			
			grabLink += "UID=" + Integer.toString(uid);
			grabLink += "&USMID=" + Integer.toString(usm_id_voca);
			
			InputSource iS = new InputSource(grabLink);
			xr.parse(iS);
			
			words = wordsHandler.getWordsToRemeber();
		}
		catch(ParserConfigurationException e)
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException f) 
		{
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return words;
	}
	
	/**
	 * doInBackground stores the list in the shared field on a worker thread, and onPostExecute
	 * then builds the rows on the UI thread, so UI code reads the list only after it has been
	 * assigned.
	 */
	private class gatherWordsToRemember extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			FWordsToRememberList = getWordsToRemember(FUserID, FUserSetMasterID);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			populateWTRItemList(FWordsToRememberList);
		};
	}
	
	private void supplyOverallPoints()
	{
		
		
	}
	
	/**
	 * Posts a study record for this set and category, flagged with wtr_emtest set to 1, through
	 * its own DefaultHttpClient; the reply is read and the connection manager shut down. Runs on
	 * saveAnswer's worker thread after savePoints.
	 */
	private void dailyInsert() 
	{
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// add data add post
		nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(FUserID)));
		nameValuePairs.add(new BasicNameValuePair("program_id",String.valueOf(Constant.PROGRAM_ID)));
		nameValuePairs.add(new BasicNameValuePair("set_id",String.valueOf(FSetMasterID)));
		nameValuePairs.add(new BasicNameValuePair("category_id",String.valueOf(FCategoryID)));
		try {
			// If UTF-8 encoding fails, the title is left out and the other fields are still sent.
			nameValuePairs.add(new BasicNameValuePair("category_title", URLEncoder.encode(Constant.getNavigation(), "utf-8")));
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("start_date",Constant.getdate()));
		nameValuePairs.add(new BasicNameValuePair("wtr_emtest",String.valueOf(1)));
		
		String a_url_link_host = FCIPath.getHTTPHost() + FCIPath.getHTTPLoginLink() + "study_daily_insert.php";
		
		try 
		{
			HttpPost httppost = new HttpPost(a_url_link_host);
			HttpClient httpclient = new DefaultHttpClient();
			
			UrlEncodedFormEntity entityForUTF8 = new UrlEncodedFormEntity(nameValuePairs);
			httppost.setEntity(entityForUTF8);
			
			/**
			 * Executes the http post and retrieves response, and then converts
			 * it to string.
			 */
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			HTTPLib httpConnLib = new HTTPLib(this);
			String result = httpConnLib.convertStreamToString(is);
			httpclient.getConnectionManager().shutdown();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Back asks for confirmation: yes finishes the activity, and no only closes the dialog.
	 */
	@Override
	public void onBackPressed() 
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("");
		alert.setMessage(getString(R.string.back_menu));
		alert.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.yes),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.no),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		alert.show();
	};

}
