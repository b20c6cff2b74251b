/*
 * Runs a typing drill: words for one user set are fetched as XML from a server, and the user must
 * type the shown English word exactly once into each input field of a table, one field at a time.
 * onCreate wires the views, then a background task fills three parallel lists, and
 * startFromScratch shows the word at fiCursor and resets the fields. The text watcher moves
 * fiInputCursor forward on each exact match, hides the guide after the first one, and starts a
 * save thread when every field is matched. On a "1" reply the save thread posts points and a daily
 * record, then removes the word from all three lists on the UI thread and restarts at the first
 * word. The static fiCursor, fiInputCursor and fboolRemoveGuide are shared by these steps and by
 * any class that reads the public ones.
 */
package com.quarolor.cedavoca;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quarolor.cedavoca.adapters.WTRAdapter;
import com.quarolor.cedavoca.classes.WordToRemember;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.Dialog;
import com.quarolor.cedavoca.commons.HTTPLib;
import com.quarolor.cedavoca.parser.WordsToRemember;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Screen that drills the remaining words of one user set and reports each finished word to the
 * server.
 */
public class WTRVocaActivity extends Activity {

    private ListView flistviewWords;
    private WTRAdapter fadapterWTR;
    private CIPath fciPath;
    private TableLayout ftablelayoutInput;
    /**
     * Filled in onPostExecute from flistWTR, so index i here, in flistTransWords and in flistWTR
     * is the same word; removals must hit all three at one index to keep them aligned.
     */
    private ArrayList<String> flistEngWords = new ArrayList<>();
    private ArrayList<String> flistTransWords = new ArrayList<>();
    private ArrayList<EditText> flistEditTexts = new ArrayList<>();
	private RelativeLayout rw_pbLoading_container;

    private ArrayList<WordToRemember> flistWTR = new ArrayList<>();
    /**
     * fstrSpellMeEnglish is the trimmed target the watcher compares against; the two ID strings
     * are copied from the current word in startFromScratch and read by the save thread.
     */
    private String fstrSpellMeEnglish, fstrSpellMeTrans, fstrDicID, fstrUserSetDetailsId;
    private TextView ftxtEnglish, ftxtTrans;
    /**
     * Index of the input field that takes the next correct entry, from 0 up to fiInputSize;
     * reaching fiInputSize means every field is done.
     */
    private static int fiInputCursor;
    private int fiInputSize, fiSetMasterId,
            fiUserSetMasterId, firowCount = 0, fiChildren = 0, fiMode = 1, fiCategoryId, FUserID,FTotalPoints,FTodayPoints;
	/**
	 * fboolIsRunning keeps the save loop going; fthreadSave is non-null while a save thread
	 * exists, which stops startThread from starting a second one.
	 */
	private boolean fboolIsRunning = false;
	private Thread fthreadSave = null;
	private EditText currentEditext;
	private InputMethodManager finputManager;
    /**
     * fiCursor is the index of the word being drilled, shared by all three word lists. It is
     * static, so initData resets it to 0 to make each start begin at the first word.
     */
    public static int fiCursor, fiColorGreyDark, fiColorLightBlue;
    /**
     * Sent as the wtr_vocatest value in dailyInsert.
     */
    private static final int WTR_VOCATEST = 1;
	protected VocaApplication vocaApp;

	private TextView mtvAcad, mtvStudentName;
	private ImageView mivExit;

    private LinearLayout body_to_tap1;

    private String FUsername,FUserOrigName ;

    private CIPath FCIPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wtr_voca_activity);
        vocaApp = (VocaApplication) getApplication();

        mtvAcad = findViewById(R.id.tvCenterName);
        mtvStudentName = findViewById(R.id.tvStudentName);
        mivExit = findViewById(R.id.ivOut);

        mtvAcad.setText(Constant.getCenterName());
        mtvStudentName.setText(Constant.getStudentrName());

        FCIPath = new CIPath(this);
        //Sync to Server Date
        new Constant.getServerDate().execute();

        // initElements must run before initData, because the fetch it starts ends in
        // startFromScratch, which uses the views and input fields. onPostExecute is posted to the
        // main thread, so it cannot run before onCreate returns and fadapterWTR is set.
        initElements();
        initData(getIntent());
        initSystem();
        // The adapter holds flistEngWords itself, so later adds and removals show after
        // notifyDataSetChanged.
        fadapterWTR = new WTRAdapter(this, flistEngWords);
        fadapterWTR.setmCursorListener(mcursorListener);
        flistviewWords.setAdapter(fadapterWTR);

        mivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.ShowExitDialog(WTRVocaActivity.this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initElements() {
        body_to_tap1 = findViewById(R.id.body_to_tap1);

        // A tap on the body hides the soft keyboard of the current field; consuming ACTION_DOWN
        // takes the press, and every other action returns false.
        body_to_tap1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {



                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager keyboard = (InputMethodManager)

                            getSystemService(INPUT_METHOD_SERVICE);
                    if(currentEditext != null)
                        keyboard.hideSoftInputFromWindow(currentEditext.getWindowToken(),0);


                    return true;
                } else {
                    return false;
                }
            }
        });


        ftablelayoutInput = findViewById(R.id.wtr_tablelayoutInput);
        flistviewWords = findViewById(R.id.wtr_listWords);
        ftxtEnglish = findViewById(R.id.wtr_txtEnglish);
        ftxtTrans = findViewById(R.id.wtr_txtTrans);
        // Each row is expected to be a TableRow whose first cell is a FrameLayout wrapping an
        // EditText; another layout would make the casts below throw.
        firowCount = ftablelayoutInput.getChildCount();


        // Only the first cell of each row holds an input field
        for(int rowIndex = 0;rowIndex< firowCount;rowIndex++)
        {
            TableRow mRow;
            mRow = (TableRow)ftablelayoutInput.getChildAt(rowIndex);
            for(int cellIndex=0; cellIndex< mRow.getChildCount();cellIndex++)
            {
                if(cellIndex==0)
                {
                    FrameLayout childFrame = (FrameLayout) mRow.getChildAt(cellIndex);
                    EditText mEditText = (EditText)childFrame.getChildAt(0);
                    mEditText.setTag("English");
                    // The size before adding equals the position the new field takes, so the index
                    // stays right.
                    initEditTexts(mEditText, flistEditTexts.size());
                }
                fiChildren++;
            }
        }

        // Words must be typed once per field, so with 3 rows a word needs 3 correct entries before
        // it is saved.
        fiInputSize = flistEditTexts.size();

        flistviewWords.setDivider(null);
        flistviewWords.setDividerHeight(0);

		rw_pbLoading_container = findViewById(R.id.rw_pbLoading_container);
		rw_pbLoading_container.setVisibility(View.GONE);

    }

    /**
     * Each field checks its text with vocaTextWatcher, reports Done as its IME action, and
     * swallows Enter through onInputAction.
     */
    private void initEditTexts(EditText editText, int index) {
        flistEditTexts.add(editText);
        flistEditTexts.get(index).addTextChangedListener(vocaTextWatcher);
        flistEditTexts.get(index).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        flistEditTexts.get(index).setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The callback returns false from onCreateActionMode, so the selection menu (copy, paste)
        // never opens in these fields.
        flistEditTexts.get(index).setCustomSelectionActionModeCallback(actionCallback);
        flistEditTexts.get(index).setOnEditorActionListener(onInputAction);
    }

    private void initSystem() {
        // Resolved once into public static fields so other classes can use the same colors.
        fiColorGreyDark = getResources().getColor(R.color.grey_dark);
        fiColorLightBlue = getResources().getColor(R.color.light_blue);
        finputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * fiCursor and fboolRemoveGuide are static and outlive earlier instances, so they are reset
     * before the new word list arrives. Missing int extras read as 0 and missing strings as null.
     */
    private void initData(Intent intent) {
        fboolRemoveGuide = false;
        fiCursor = 0;
        FUserID = intent.getExtras().getInt("user_id");
        fiCategoryId = intent.getExtras().getInt("category_id");
        fiSetMasterId = intent.getExtras().getInt("setMaster_id");
        fiUserSetMasterId = intent.getExtras().getInt("userSetMaster_id_voca");
        fiMode = intent.getExtras().getInt("qc_mode");
        FTodayPoints = intent.getExtras().getInt("today_points");
        FTotalPoints = intent.getExtras().getInt("total_points");
        FUserOrigName = intent.getExtras().getString("user_orig_name");
        FUsername = intent.getExtras().getString("user_name");
        fciPath = new CIPath(this);
        new gatherWTRlist().execute();
    }

    /**
     * Runs on the save thread, since it does a blocking network call. It sends a day_point of 1
     * for this user and program, and returns false only when the trimmed reply is exactly "0"; a
     * failed read still returns true.
     */
    private boolean savePoints() {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Integer.toString(FUserID)));
        params.add(new BasicNameValuePair("program_id", Integer.toString(Constant.PROGRAM_ID)));
        params.add(new BasicNameValuePair("day_point", Integer.toString(1)));

        HTTPLib httpSavePoints = new HTTPLib(vocaApp);
        InputStream input = httpSavePoints.HTTPRequest(FCIPath.getHTTPHost() + FCIPath.getHTTPLoginLink() + "point_insert.php", params);
        try {
            String mResultResponse = httpSavePoints.convertStreamToString(input);
            mResultResponse = mResultResponse.trim();
            if (mResultResponse.equals("0")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpSavePoints.disconnect();
        }
        return true;
    }

    public static boolean fboolRemoveGuide = false;

    /**
     * Loads the word list off the main thread and then shows the first word.
     */
    private class gatherWTRlist extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Network and parsing happen here, off the main thread; on any failure the result is
            // an empty list.
            flistWTR = getWordsToRemember(Constant.getUSERID(), fiUserSetMasterId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Copies the English and translated text of each fetched word into the lists that the
            // adapter and the drill use.
            int wordCount = flistWTR.size();
            for (int i = 0; i < wordCount; i++) {
                flistEngWords.add(flistWTR.get(i).geteWord());
                flistTransWords.add(flistWTR.get(i).getkWord());
            }

            // An empty list is treated as a connection problem: a toast shows and the screen
            // closes 1500 ms later.
            if (!flistWTR.isEmpty()) {
                startFromScratch();
            } else {
                Toast.makeText(vocaApp, "There is a problem with your connection. Please try again later.", Toast.LENGTH_LONG).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }


        }
    }


    /**
     * Enter key events are consumed so that they do nothing; a null event, as a soft-keyboard Done
     * action sends, falls through to false and default handling.
     */
    private TextView.OnEditorActionListener onInputAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        Log.i("OnEnter", "Why press ENTER?" + fiInputCursor);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    /**
     * Shows the word at fiCursor and remembers its IDs for the save thread. It then clears every
     * field, enables only the first, and points currentEditext at it. With no words left it shows
     * a toast and finishes, though the field reset below still runs.
     */
    private void startFromScratch() {
        if (listSize() > 0) {
            fadapterWTR.notifyDataSetChanged();
            wordsToSpell(fiCursor);
            fstrUserSetDetailsId = flistWTR.get(fiCursor).getUserSetDetailsID();
            fstrDicID = flistWTR.get(fiCursor).getID();
        } else if (listSize() == 0) {
            Toast.makeText(vocaApp, "WTR Exam Finished!", Toast.LENGTH_SHORT).show();
            finish();
        }
        fiInputCursor = 0;
        for (int i = 0; i < fiInputSize; i++) {
            // The watcher is removed while clearing, so setText("") is not checked as an answer,
            // then attached again.
            flistEditTexts.get(i).removeTextChangedListener(vocaTextWatcher);
            flistEditTexts.get(i).setText("");
            flistEditTexts.get(i).addTextChangedListener(vocaTextWatcher);
            if (i == 0) flistEditTexts.get(i).setEnabled(true);
            else flistEditTexts.get(i).setEnabled(false);
        }
        currentEditext = flistEditTexts.get(fiInputCursor);
    }

    private int listSize() {
        return flistEngWords.size();
    }

    /**
     * Long words or translations can scroll inside their TextViews.
     */
    private void wordsToSpell(int i) {

        fstrSpellMeEnglish = flistEngWords.get(i).trim();
        fstrSpellMeTrans = flistTransWords.get(i).trim();
        ftxtEnglish.setText(fstrSpellMeEnglish);
        ftxtTrans.setText(fstrSpellMeTrans);
        ftxtEnglish.setMovementMethod(new ScrollingMovementMethod());
        ftxtTrans.setMovementMethod(new ScrollingMovementMethod());


    }

    /**
     * The field is enabled before requestFocus, since a disabled view cannot take focus.
     */
    private void popThatKeyboard(EditText enabledEditText) {
        enabledEditText.setEnabled(true);
        enabledEditText.requestFocus();
        finputManager.showSoftInput(enabledEditText, InputMethodManager.SHOW_FORCED);
    }

    private void hideThatKeyboard() {
        // Called from onStop so the keyboard stays hidden when the window is shown again.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Fetches and parses the XML in one step from the URL with UID and USMID. It must run off the
     * main thread. On any caught exception the empty list is returned, because wordsList is
     * replaced only after a full parse.
     */
    private ArrayList<WordToRemember> getWordsToRemember(int loginID, int userSetMasterID) {
        ArrayList<WordToRemember> wordsList = new ArrayList<>();
        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
        mySAXParserFactory.setNamespaceAware(true);
        SAXParser mySAXParser = null;
        try {
            mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            WordsToRemember myHandler = new WordsToRemember();
            myXMLReader.setContentHandler(myHandler);
            String wordsListLink = fciPath.getHTTPPath() + "wtr_getwords.php?";
            // The URL is passed as the InputSource system ID, so the parser opens and reads it
            // itself; the query is built from the two IDs, e.g. UID=12&USMID=7.
            myXMLReader.parse(new InputSource(wordsListLink +
                    "UID=" + Integer.toString(loginID) +
                    "&USMID=" + Integer.toString(userSetMasterID)));
            wordsList = myHandler.getWordsToRemeber();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NetworkOnMainThreadException e) {
            Log.v("WordsFetch", e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wordsList;

    }

    /**
     * Checks each edit against the current word and moves the drill forward on an exact match.
     */
    private TextWatcher vocaTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean correct = false;
            if (fstrSpellMeEnglish != null) {
					// The entry is trimmed but compared case-sensitively, so "Apple" does not
					// match "apple".
					if (fstrSpellMeEnglish.equals(s.toString().trim())){
                                correct = true;
                        }
            }

            if (correct) {
                // With target "apple" and three fields, typing "apple" in field 0 disables it and
                // moves fiInputCursor to 1. The guide is hidden, field 0 turns to "*", and field 1
                // gets focus. The third match makes the cursor 3, equal to fiInputSize, and starts
                // the save.
                if (fiInputCursor <= flistEditTexts.size() - 1 && fiInputCursor >= 0) {
					try{
                    flistEditTexts.get(fiInputCursor).setEnabled(false);
                    fiInputCursor++;
					}catch(IndexOutOfBoundsException e){
						e.getMessage();
					}

                    // Only the first match hides the word and translation, and it sets
                    // fboolRemoveGuide before the list is redrawn.
                    if (fiInputCursor == 1) {
                        ftxtTrans.setText("Hidden");
                        ftxtEnglish.setText("Hidden");
                        fboolRemoveGuide = true;
                        flistviewWords.invalidateViews();
                    }
                    // The loop starts at fiInputCursor, which can equal fiInputSize, so the i <
                    // fiInputSize check keeps it inside the list. Setting "*" runs this watcher
                    // again with text that does not match a normal word.
                    for (int i = fiInputCursor; i >= 0; i--) {
                        if (i < fiInputSize) {
                            if (!flistEditTexts.get(i).getText().toString().equals("")) {
                                flistEditTexts.get(i).setText("*");
                            }
                        }
                    }
                    // All fields are done: the guide flag is cleared and saving starts; otherwise
                    // the next field is enabled and focused.
                    if (fiInputCursor == fiInputSize) {
                        fboolRemoveGuide = false;
						startThread();
                    } else popThatKeyboard(flistEditTexts.get(fiInputCursor));
                }
            }

        }
    };
	/**
	 * Clears the loop flag and the thread reference before interrupting, so a later startThread
	 * can create a new thread.
	 */
	private void stopThread() {
		fboolIsRunning = false;
		if (fthreadSave != null) {
			Thread dummyThread = fthreadSave;
			fthreadSave = null;
			dummyThread.interrupt();
		}
	}

    /**
     * The loop body calls stopThread at its end, so it runs once for each startThread. Network
     * calls stay on this thread, and list and view changes are posted to the UI thread.
     */
    private Runnable runnableSave = new Runnable() {

			   public void run() {
								   while (fboolIsRunning)
								   {
										   WTRVocaActivity.this.runOnUiThread(new Runnable() {

												   public void run() {
																String message = getResources().getString(R.string.gather_data);
																Dialog.ShowProgressSpinner(WTRVocaActivity.this, message);
												   }
										   });

										   HTTPLib httpSaveResults = new HTTPLib(vocaApp);
										   List<NameValuePair> params = new ArrayList<NameValuePair>();
										   params.add(new BasicNameValuePair("UserID", "" + FUserID));
										   params.add(new BasicNameValuePair("UserSetDetailsID", fstrUserSetDetailsId));/*Galing sa getWordstoRemember*/
										   params.add(new BasicNameValuePair("DicID", fstrDicID));/*Galing sa getWordstoRemember*/
										   params.add(new BasicNameValuePair("UserSetMasterID", fiUserSetMasterId + ""));
										   params.add(new BasicNameValuePair("SetMasterID", "" + fiSetMasterId));
										   // Done is "1" only for the last remaining word, e.g. 1
										   // word left gives "1" and 4 words left give "0".
										   params.add(new BasicNameValuePair("Done", listSize() <= 1?"1":"0"));

										   String url = fciPath.getHTTPPath() + "wtr_updatehistories.php";
										   InputStream input = httpSaveResults.HTTPRequest(url, params);

										   try {
													   String mResultResponse = httpSaveResults.convertStreamToString(input);
													   mResultResponse = mResultResponse.trim();
													   // Only the reply "1" counts as saved; then points
													   // and the daily record are posted from this thread
													   // before the word is removed.
													   if(mResultResponse.equals("1"))
													   {
															   savePoints();
															   dailyInsert();
															   runOnUiThread(new Runnable() {
																	   public void run() {
																			   // The word at fiCursor is removed from all three
																			   // parallel lists, and the drill restarts at index 0.
																			   flistEngWords.remove(fiCursor);
																			   flistTransWords.remove(fiCursor);
																			   flistWTR.remove(fiCursor);
																			   fadapterWTR.notifyDataSetChanged();
																			   fiCursor = 0;
																			   startFromScratch();
																			   flistviewWords.invalidateViews();
																	   }
															   });
													   }
													   else
													   {
															   // Any other reply shows an error, unless the
															   // activity is closing, and restarts the same word
															   // from its first field.
															   if (!isFinishing()){
																	   runOnUiThread(new Runnable() {
																			   public void run() {
																					   String errorTitle = getResources().getString(R.string.error);
																					   String errorMessage = getResources().getString(R.string.data_not_saved);
																					   Dialog.AlertMe(WTRVocaActivity.this, errorTitle, errorMessage, null);
																					   startFromScratch();
																			   }
																	   });
															   }
													   }
										   } catch (Exception e) {
													   e.printStackTrace();
										   }
										   // Cleanup runs after both branches and after a caught
										   // exception; the posted UI work may still run after
										   // this.
										   httpSaveResults.disconnect();
										   Log.i("Thread", "Before dismiss progress.");
										   Dialog.DismissProgressSpinner();
										   stopThread();
								   }
			   }
    };

    /**
     * The thread starts only when Constant.enableSaving is 1 and none exists; otherwise only the
     * flag is set and the finished word stays on screen.
     */
    private void startThread() {
		fboolIsRunning = true;
		if(Constant.enableSaving == 1)
		if (fthreadSave == null) {
			fthreadSave = new Thread(runnableSave);
			fthreadSave.start();
		}
	}

    /**
     * Tapping a different row in the list makes it the current word and restarts its input;
     * tapping the current row does nothing.
     */
    private WTRAdapter.cursorListener mcursorListener = new WTRAdapter.cursorListener() {
        @Override
        public void onCursorClick(int index) {
            if (fiCursor != index) {
                fiCursor = index;
                fboolRemoveGuide = false;
                wordsToSpell(fiCursor);
                startFromScratch();
                flistviewWords.invalidateViews();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        hideThatKeyboard();
    }

    /**
     * Runs on the save thread after a successful save and logs the reply to a study-day record. If
     * UTF-8 encoding fails the category_title pair is left out, and any other exception is caught
     * so the save goes on.
     */
    @SuppressWarnings("deprecation")


    private void dailyInsert() {


        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", String.valueOf(FUserID)));
            params.add(new BasicNameValuePair("program_id", String.valueOf(Constant.PROGRAM_ID)));
            params.add(new BasicNameValuePair("set_id", String.valueOf(fiSetMasterId)));
            params.add(new BasicNameValuePair("category_id", String.valueOf(fiCategoryId)));
            try {
                params.add(new BasicNameValuePair("category_title", URLEncoder.encode(Constant.getNavigation(),"utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.add(new BasicNameValuePair("start_date", Constant.getdate()));
            params.add(new BasicNameValuePair("wtr_vocatest", String.valueOf(WTR_VOCATEST)));
            HTTPLib httpDailyInsert = new HTTPLib(vocaApp);
            Log.i("DAILY INSERT",httpDailyInsert.convertStreamToString(httpDailyInsert.HTTPRequest(FCIPath.getHTTPHost() + FCIPath.getHTTPLoginLink() + "study_daily_insert.php", params)));
            httpDailyInsert.disconnect();

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {

        // The back key does not close the screen directly; YES calls finish, and NO just closes
        // the dialog.
        AlertDialog builder = new AlertDialog.Builder(WTRVocaActivity.this).create();
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to go back to menu?");
        builder.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

}
