/*
 * Runs a two-phase vocabulary quiz over one lesson set and posts the results. A background task
 * loads the words, and then both phases walk the same list. In the first phase the learner sees a
 * word, hears its audio unpacked from a per-word zip into a cache file, and picks its meaning from
 * three buttons. In the second phase the learner sees a meaning and picks the word. startQuestion
 * sets the shared fields (question index, phase flag Type, correct-button tag) and moveToNext
 * reads them, updates per-phase scores and O/X lists, and schedules the next question through a
 * Handler. When saving is enabled, saveTest posts the answers and chains to savePoints, whose
 * reply either ends the activity or opens WTREMActivity.
 */
package com.quarolor.cedavoca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.Dialog;
import com.quarolor.cedavoca.commons.StorageLib;
import com.quarolor.cedavoca.http.LessonSet;
import com.lordania.arcmexer.ArchiveEntry;
import com.lordania.arcmexer.ArchiveReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Ceda_EmEActivity extends AppCompatActivity {
    private StorageLib fStorageLib;
    private CIPath FCIPath;
    private VocaApplication vocaApp;

    private ImageView mivBack, mivMenu, mivExit, mivTitle, mivSound, mivHands, mivText, mivCircle, mivInstructions;
    private ImageView mivmark1, mivmark2, mivmark3;
    private AutofitTextView mtvAcad, mtvStudentName, mtvText1, mtvText2, mtvText3, mtvQuestion;
    private TextView mtvCurrent, mtvCorrectScore, mtvWrongScore;
    private ConstraintLayout mclScores, mbtnChoice1, mbtnChoice2, mbtnChoice3;

    private int FUserID, FCategoryID, FSetMasterID, FEnableSaving;
    private String FUsername, FUserOrigName;
    private int FTodayPoints, FTotalPoints;
    private LessonSet FLessonSet;
    private int FQCMode;

    /**
     * Position (1 to 3) of the button holding the right answer for the question on screen.
     * startQuestion sets it and moveToNext compares the tapped tag against it; -1 only until the
     * first question is drawn.
     */
    int correctanswertag = -1;
    /**
     * Phase flag: 0 shows a word with audio and offers meanings, 1 shows a meaning and offers
     * words. moveToNext switches it from 0 to 1 once the first pass ends.
     */
    int Type = 0;
    /**
     * Phase 0 counts; correctScore2 and wrongScore2 hold phase 1. The phase switch resets only the
     * displayed text, so the phase 0 totals survive for savePoints and dailyInsert.
     */
    private int correctScore = 0;
    private int wrongScore = 0;
    private int correctScore2 = 0;
    private int wrongScore2 = 0;

    /**
     * One "O" or "X" per answered question, appended in question order, so index n matches
     * FEMTestWordsList and FArrEMTestIDList; EEM collects phase 0 and EME collects phase 1.
     */
    public ArrayList<String> arrAnswerList_EEM;
    public ArrayList<String> arrAnswerList_EME;
    private ArrayList<TestVocaWord> FEMTestWordsList;
    private ArrayList<Integer> FArrEMTestIDList;

    /**
     * When true, phase 0 questions start without audio. The sound icon toggles it, and only while
     * Type is 0.
     */
    boolean mute = false;

    /**
     * Shared by all three choice buttons. A real tap passes the button, whose tag
     * fillbuttonChoices set to its position. gatherLessonSet calls it with null to report that no
     * lesson set arrived.
     */
    private View.OnClickListener choice = new View.OnClickListener() {
        public void onClick(View v) {
            if (v != null){
                int tagid = (int) v.getTag();
                moveToNext(tagid);
            }
            else{
                Toast.makeText(vocaApp, R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
                // The delay leaves the toast on screen for a moment before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
        }
    };

    private MediaPlayer FMediaPlayer_a;
    /**
     * Index of the next question to start. It begins at 1 because question 0 is started directly,
     * by gatherLessonSet for phase 0 and by the phase switch for phase 1.
     */
    int questionCounter = 1;
    /**
     * Kept so that turning the sound back on can replay the word on screen.
     */
    String currentQuestion;
    /**
     * Built when the activity is constructed on the main thread, so the runnables moveToNext posts
     * here run on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Reads the ids from the intent extras, so the intent must carry extras or getExtras() returns
     * null and this throws. The lesson set is fetched in the background, and the first question
     * appears only when that fetch completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceda_em_e);

        fStorageLib = new StorageLib(this);
        vocaApp = (VocaApplication) getApplication();
        Intent i = getIntent();
        FUserID = i.getExtras().getInt("user_id");
        FCategoryID = i.getExtras().getInt("category_id");
        FSetMasterID = i.getExtras().getInt("setMaster_id");
        initializeResources();
        new Constant.getServerDate().execute();
        // Questions cannot start here; gatherLessonSet.onPostExecute starts them once the words
        // exist.
        new gatherLessonSet().execute();
        mivSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In phase 1 the question is a meaning with no audio, so taps on the icon are
                // ignored.
                if (Type == 0) {
                    if(mute == false) {
                        mute = true;
                        mivSound.setImageResource(R.drawable.mobile_speaker_off);
                    }else {
                        mute = false;
                        mivSound.setImageResource(R.drawable.mobile_speaker_icon);
                        // Unmuting replays the word already on screen instead of waiting for the
                        // next question.
                        playMP3(currentQuestion);
                    }
                }
            }
        });
    }

    /**
     * Binds every view once, creates the two answer lists before any answer can be recorded, and
     * wires the navigation buttons. The back arrow goes through the same confirm dialog as the
     * system back key.
     */
    private void initializeResources() {
        FCIPath = new CIPath(this);
        mivBack = findViewById(R.id.ivBack);
        mivMenu = findViewById(R.id.ivMenu);
        mivExit = findViewById(R.id.ivOut);
        mivTitle = findViewById(R.id.ivTitle);
        mivSound = findViewById(R.id.ivSound);
        mivHands = findViewById(R.id.ivHands);
        mivText = findViewById(R.id.ivText);
        mivCircle = findViewById(R.id.ivCircle);
        mivInstructions = findViewById(R.id.ivInstructions);
        mtvCurrent = findViewById(R.id.tvCurrent);
        mtvCorrectScore = findViewById(R.id.tvCorrectScore);
        mtvWrongScore= findViewById(R.id.tvWrongScore);
        mtvQuestion = findViewById(R.id.tvQuestion);
        mtvAcad = findViewById(R.id.tvCenterName);
        mtvStudentName = findViewById(R.id.tvStudentName);
        mclScores = findViewById(R.id.clScores);
        mbtnChoice1 = findViewById(R.id.btnChoice1);
        mbtnChoice2 = findViewById(R.id.btnChoice2);
        mbtnChoice3 = findViewById(R.id.btnChoice3);
        mtvText1 = findViewById(R.id.tvText1);
        mtvText2 = findViewById(R.id.tvText2);
        mtvText3 = findViewById(R.id.tvText3);
        mivmark1 = findViewById(R.id.ivChoiceMark1);
        mivmark2 = findViewById(R.id.ivChoiceMark2);
        mivmark3 = findViewById(R.id.ivChoiceMark3);

        arrAnswerList_EEM = new ArrayList<String>();
        arrAnswerList_EME = new ArrayList<String>();

        // One listener serves all three buttons; they are told apart only by the tag
        // fillbuttonChoices gives them.
        mbtnChoice1.setOnClickListener(choice);
        mbtnChoice2.setOnClickListener(choice);
        mbtnChoice3.setOnClickListener(choice);

        mtvAcad.setText(Constant.getCenterName());
        mtvStudentName.setText(Constant.getStudentrName());

        mivExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constant.ShowExitDialog(Ceda_EmEActivity.this);
            }
        });

        mivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mivMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vocaApp.home();
            }
        });
    }

    /**
     * Joins one "id,first,second" triple per question with "|". For example, ids [12, 15],
     * theanswer1 [O, X] and theanswer2 [X, O] give "12,O,X|15,X,O". All three lists must hold at
     * least total entries.
     */
    private String formatAnswerResults(int total, ArrayList<Integer> testwordid, ArrayList<String> theanswer1, ArrayList<String> theanswer2) {

        String result = "";

        for (int counter = 0; counter < total; counter++) {
            result += "|" + Integer.toString(testwordid.get(counter)) + "," + theanswer1.get(counter).toString() + "," + theanswer2.get(counter).toString();
        }

        // Drops the leading "|" added before the first triple, which is why total must be at least
        // 1; with an empty result substring(1) throws.
        return result.substring(1);
    }

    /**
     * Draws question questionCounter of wordsList. Phase 0 shows the word and offers meanings,
     * phase 1 the reverse. Two wrong options come from other random entries of the same list, and
     * the right option lands on a random button.
     */
    private void startQuestion(int questiontype, ArrayList<TestVocaWord> wordsList, int questionCounter) {
        // The counter on screen is one-based, so index 0 of a 10-word list shows "1/10".
        mtvCurrent.setText(String.format("%d/%d", questionCounter + 1, wordsList.size()));
        if(questiontype == 0){
            currentQuestion = wordsList.get(questionCounter).geteWord();
            if(mute == false)
                playMP3(currentQuestion);
        }
        else if(questiontype == 1)
            currentQuestion = wordsList.get(questionCounter).getMeaning();
        mtvQuestion.setText(currentQuestion);
        mtvQuestion.setMovementMethod(new ScrollingMovementMethod());
        // Returns two distinct indices other than the current one, as "a||b"; the list therefore
        // needs at least three words.
        String sub = generateTWORandomValues(0, wordsList.size(), questionCounter);
        // The separator is escaped because split takes a regular expression, in which a bare "|"
        // means alternation.
        String[] sub_arr = sub.split("\\|\\|");
        ArrayList<String> sub_result = new ArrayList<String>();
        // This placeholder survives only when questiontype is neither 0 nor 1.
        String word_sub = "< blank option >";
        for (int i = 0; i < sub_arr.length; i++) {
            if(questiontype == 0)
                word_sub = wordsList.get(Integer.parseInt(sub_arr[i])).getMeaning();
            else if(questiontype == 1)
                word_sub = wordsList.get(Integer.parseInt(sub_arr[i])).geteWord();
            sub_result.add(word_sub);
        }
        // nextInt(3) yields 0 to 2, so the right answer goes to button 1, 2 or 3.
        int randomNumber = new Random().nextInt(3) + 1;
        int word_subbed = 0; // index of the next wrong choice in sub_result
        // The wrong options fill the remaining buttons in order. For example, with randomNumber 2,
        // button 1 gets sub_result[0], button 2 gets the right answer, and button 3 gets
        // sub_result[1].
        for (int i = 1; i <= 3; i++) {
            if(questiontype == 0)
                word_sub = wordsList.get(questionCounter).getMeaning();
            else if(questiontype == 1)
                word_sub = wordsList.get(questionCounter).geteWord();
            if (i == randomNumber) {
                fillbuttonChoices(i, word_sub);
                correctanswertag = i;
            } else {
                fillbuttonChoices(i, sub_result.get(word_subbed));
                word_subbed++;
            }
        }
    }

    /**
     * Resets one button to its neutral look with new text and hides its mark. It also re-enables
     * all three buttons, undoing the lock moveToNext applies after each answer.
     */
    private void fillbuttonChoices(int choiceNumber, String choiceText) {
        mbtnChoice1.setEnabled(true);
        mbtnChoice2.setEnabled(true);
        mbtnChoice3.setEnabled(true);
        switch (choiceNumber) {
            case 1:
                mbtnChoice1.setBackgroundResource(R.drawable.mobile_test_button);
                mtvText1.setText(choiceText);
                // The button's tag is what the choice listener reads; the text view gets the same
                // value.
                mtvText1.setTag(choiceNumber);
                mbtnChoice1.setTag(choiceNumber);
                mivmark1.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mbtnChoice2.setBackgroundResource(R.drawable.mobile_test_button);
                mtvText2.setText(choiceText);
                mtvText2.setTag(choiceNumber);
                mbtnChoice2.setTag(choiceNumber);
                mivmark2.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mbtnChoice3.setBackgroundResource(R.drawable.mobile_test_button);
                mtvText3.setText(choiceText);
                mtvText3.setTag(choiceNumber);
                mbtnChoice3.setTag(choiceNumber);
                mivmark3.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Scores one answer and reveals the right button. After 1 s it starts the next question; after
     * the last question it either switches to phase 1 after 3 s or finishes and saves.
     */
    private void moveToNext(int answer) {
        mivInstructions.setVisibility(View.INVISIBLE);
        mclScores.setVisibility(View.VISIBLE);
        // Locking the buttons stops a second tap from scoring the same question twice before the
        // next question re-enables them.
        mbtnChoice1.setEnabled(false);
        mbtnChoice2.setEnabled(false);
        mbtnChoice3.setEnabled(false);
        String result;
        if (answer == correctanswertag) {
            mivHands.setImageResource(R.drawable.mobile_correct_hand);
            mivText.setImageResource(R.drawable.mobile_correct_text);
            mivCircle.setImageResource(R.drawable.mobile_correct_big);
            if (Type == 0){
                correctScore++;
                mtvCorrectScore.setText(String.format("%d", correctScore));
            }
            else{
                correctScore2++;
                mtvCorrectScore.setText(String.format("%d", correctScore2));
            }
            result = "O";
        } else {
            mivHands.setImageResource(R.drawable.mobile_wrong_hand);
            mivText.setImageResource(R.drawable.mobile_wrong_text);
            mivCircle.setImageResource(R.drawable.mobile_wrong_big);
            if (Type == 0){
                wrongScore++;
                mtvWrongScore.setText(String.format("%d", wrongScore));
            }
            else{
                wrongScore2++;
                mtvWrongScore.setText(String.format("%d", wrongScore2));
            }
            result = "X";
        }
        if (Type == 0)
            arrAnswerList_EEM.add(result);
        else
            arrAnswerList_EME.add(result);
        // The right button is highlighted whatever was tapped, so a wrong answer also shows the
        // correct one.
        switch (correctanswertag) {
            case 1:
                mbtnChoice1.setBackgroundResource(R.drawable.mobile_test_button_correct);
                mivmark1.setVisibility(View.VISIBLE);
                break;
            case 2:
                mbtnChoice2.setBackgroundResource(R.drawable.mobile_test_button_correct);
                mivmark2.setVisibility(View.VISIBLE);
                break;
            case 3:
                mbtnChoice3.setBackgroundResource(R.drawable.mobile_test_button_correct);
                mivmark3.setVisibility(View.VISIBLE);
                break;
        }
        // For a 3-word list: after question 0 the counter is 1, so question 1 starts and the
        // counter becomes 2; after question 1 question 2 starts and the counter becomes 3; after
        // question 2 the test 3 < 3 fails and the phase ends.
        if (questionCounter < FEMTestWordsList.size()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    startQuestion(Type, FEMTestWordsList, questionCounter);
                    questionCounter++;
                }
            }, 1000);
        } else {
            if (Type == 0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Only the displayed scores restart; the phase 0 counters stay for saving.
                        mtvWrongScore.setText("0");
                        mtvCorrectScore.setText("0");
                        Type = 1;
                        // Set to 1 because question 0 of phase 1 is started directly below.
                        questionCounter = 1;
                        // The icon shows off because the sound listener ignores taps in phase 1.
                        mivSound.setImageResource(R.drawable.mobile_speaker_off);
                        mivInstructions.setImageResource(R.drawable.mobile_eme_inst);
                        mivInstructions.setVisibility(View.VISIBLE);
                        mivTitle.setImageResource(R.drawable.mobile_eme_text);
                        mclScores.setVisibility(View.INVISIBLE);
                        startQuestion(Type, FEMTestWordsList, 0);

                    }
                }, 3000);
            } else {
                // With saving disabled the test simply ends and nothing is posted.
                if (Constant.enableSaving == 0) {
                    Toast.makeText(vocaApp, R.string.test_finish, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // EME is passed as theanswer1 and EEM as theanswer2, so each triple reads
                    // "id,phase 1 result,phase 0 result".
                    String ans = formatAnswerResults(FEMTestWordsList.size(), FArrEMTestIDList, arrAnswerList_EME, arrAnswerList_EEM);
                    // saveTest reads these five strings back by position and parses the first four
                    // as integers.
                    String[] params = {Integer.toString(FUserID), Integer.toString(FSetMasterID), "2", "20", ans};
                    new saveTest().execute(params);
                }
            }
        }
    }

    /**
     * Collects every index except theCorrectWord, then draws two distinct ones by removing the
     * first pick before the second. For example, totalwords 5 and theCorrectWord 2 give pool
     * [0,1,3,4]; picking index 1 gives 1 and leaves [0,3,4]; picking index 2 gives 4, returning
     * "1||4".
     */
    private String generateTWORandomValues(int toBeGreaterThan, int totalwords, int theCorrectWord) {
        ArrayList<Integer> orig_list = new ArrayList<Integer>();
        for (int i = 0; i < totalwords; i++) {
            if (i != theCorrectWord) {
                // The only caller passes 0; any other value leaves the pool empty, and the first
                // nextInt then throws.
                if (toBeGreaterThan == 0) {
                    orig_list.add(i);
                }
            }
        }
        orig_list.trimToSize();
        int entries = (orig_list.size() - 1);
        // nextInt(entries + 1) equals nextInt(pool size). With fewer than three words the second
        // pool is empty and nextInt(0) throws IllegalArgumentException.
        int firstIndex = new Random().nextInt(entries + 1);
        int sub1 = orig_list.get(firstIndex);
        orig_list.remove(firstIndex);
        orig_list.trimToSize();
        entries = (orig_list.size() - 1);
        int secondIndex = new Random().nextInt(entries + 1);
        int sub2 = orig_list.get(secondIndex);
        return Integer.toString(sub1) + "||" + Integer.toString(sub2);
    }

    /**
     * Builds the word ids in the same order as the word list, so formatAnswerResults can pair the
     * id at n with answer n.
     */
    private ArrayList<Integer> populateEMTestIDList(LessonSet lessonSet) {
        ArrayList<Integer> idList = new ArrayList<Integer>();
        for (int counter = 0; counter < lessonSet.getTestVocaWordsList().size(); counter++) {
            idList.add(lessonSet.getTestVocaWordsList().get(counter).getID());
        }
        return idList;
    }

    /**
     * Reads the whole stream as UTF-8 text, appending "\n" after every line, so the callers trim
     * the result. A null stream yields an empty string. The stream is closed even when reading
     * fails.
     */
    public String convertStreamToString(InputStream is) throws IOException {
        String text = "";
        if(is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            text = sb.toString();
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Fetches the lesson set off the main thread; the first question is drawn in onPostExecute on
     * the UI thread.
     */
    private class gatherLessonSet extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Any exception leaves FLessonSet null, and onPostExecute treats that as a failed
                // load.
                FLessonSet = vocaApp.getLessonSet(Integer.toString(FCategoryID), Integer.toString(FUserID), Integer.toString(FSetMasterID));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Without the lesson set the choice listener's null branch reports it and closes.
            if (FLessonSet == null) {
                choice.onClick(null);
                return;
            }
            // Both lists come from the same getTestVocaWordsList, which keeps ids and words
            // index-aligned.
            FArrEMTestIDList = populateEMTestIDList(FLessonSet);
            FEMTestWordsList = FLessonSet.getTestVocaWordsList();
            startQuestion(Type, FEMTestWordsList, 0);
        }
    }

    /**
     * Posts the formatted answers to the test history endpoint. Only a non-negative numeric reply
     * counts as saved, and then it hands that reply to savePoints.
     */
    private class saveTest extends AsyncTask<String, Integer, Void> {
        private String sReturn;
        private int dataIsSaved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays up through savePoints; it is dismissed on the failure branch here
            // or in savePoints.onPostExecute.
            Dialog.ShowProgressSpinner(Ceda_EmEActivity.this, getString(R.string.please_wait), getString(R.string.gather_data));
        }

        @Override
        protected Void doInBackground(String... params) {
            int UserID = Integer.parseInt(params[0].toString());
            int SetMasterID = Integer.parseInt(params[1].toString());
            int TestType = Integer.parseInt(params[2].toString());
            int TimeInSec = Integer.parseInt(params[3].toString());
            String Ans = params[4].toString();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", Integer.toString(UserID)));
            nameValuePairs.add(new BasicNameValuePair("SetMasterID", Integer.toString(SetMasterID)));
            nameValuePairs.add(new BasicNameValuePair("TestType", Integer.toString(TestType)));
            nameValuePairs.add(new BasicNameValuePair("TimeInSec", Integer.toString(TimeInSec)));
            nameValuePairs.add(new BasicNameValuePair("Ans", Ans));
            String url = FCIPath.getHTTPPath() + "test_updatehistories.php";
            try {
                HttpPost httppost = new HttpPost(url);
                HttpClient httpclient = new DefaultHttpClient();
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                sReturn = convertStreamToString(instream).trim();
                // Set only after a reply was read; any exception in the request leaves dataIsSaved
                // at its default of 0.
                dataIsSaved = 1;
                // a numeric reply of 0 or more means the save succeeded; a negative one is a refusal
                try {
                    if (Integer.parseInt(sReturn) < 0) dataIsSaved = 0;
                } catch (NumberFormatException ne) {
                    dataIsSaved = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The success toast shows while savePoints is still running, and the spinner remains
            // until that task ends.
            if (dataIsSaved == 1){
                new savePoints().execute(sReturn);
                Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
            }
            else {
                Dialog.DismissProgressSpinner();
                Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the day's points and then the per-phase study record. Its onPostExecute uses the
     * saveTest reply to choose between ending the activity and moving on to WTREMActivity.
     */
    private class savePoints extends AsyncTask<String, Integer, Void> {
        private String savingResult;
        private String sReturn;
        private int UserID;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... params) {
            // The reply from saveTest, which that task already checked is an integer of zero or
            // more.
            savingResult = params[0].toString();
            UserID = FUserID;
            // Points are the right answers over both phases together.
            int Points = correctScore + correctScore2;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", Integer.toString(UserID)));
            nameValuePairs.add(new BasicNameValuePair("program_id", Integer.toString(Constant.PROGRAM_ID)));
            nameValuePairs.add(new BasicNameValuePair("day_point", Integer.toString(Points)));
            String url = FCIPath.getHTTPHost() + FCIPath.getHTTPLoginLink() + "point_insert.php";
            try {
                HttpPost httppost = new HttpPost(url);
                HttpClient httpclient = new DefaultHttpClient();
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                sReturn = "";
                sReturn = convertStreamToString(instream).trim();
                sReturn = sReturn.trim();
                // Runs only when the points request completes without an exception, on this same
                // background thread.
                dailyInsert();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A reply of "0" ends the activity here; any other value becomes the id handed to the
            // next screen.
            if (savingResult.trim().equals("0")){
                Dialog.DismissProgressSpinner();
                Toast.makeText(vocaApp, R.string.finish_perfect, Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                // continue to the WTR screen
                Toast.makeText(vocaApp, R.string.finish_wtr, Toast.LENGTH_LONG).show();
                // The parse cannot fail here because saveTest passes only replies that parsed as
                // non-negative integers.
                Constant.EMuserSetMasterID = Integer.parseInt(savingResult);
                proceedToWTRActivity(UserID, FCategoryID, FSetMasterID, Constant.EMuserSetMasterID);
                vocaApp.clearEMTest();
                Dialog.DismissProgressSpinner();
            }
        }
        /**
         * Posts the set, category and the right-answer count of each phase: emtest_eem carries
         * phase 0 and emtest_eme carries phase 1.
         */
        private void dailyInsert() {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(UserID)));
            nameValuePairs.add(new BasicNameValuePair("program_id", String.valueOf(Constant.PROGRAM_ID)));
            nameValuePairs.add(new BasicNameValuePair("set_id", String.valueOf(FSetMasterID)));
            nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(FCategoryID)));
            try {
                // The title is URL-encoded here and the form entity encodes every pair again, so
                // after form decoding the server still sees it percent-encoded. If the encoding
                // throws, the pair is left out.
                nameValuePairs.add(new BasicNameValuePair("category_title", URLEncoder.encode(Constant.getNavigation(), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            nameValuePairs.add(new BasicNameValuePair("start_date", Constant.getdate()));
            nameValuePairs.add(new BasicNameValuePair("emtest_eme", String.valueOf(correctScore2)));
            nameValuePairs.add(new BasicNameValuePair("emtest_eem", String.valueOf(correctScore)));

            String url = FCIPath.getHTTPHost() + FCIPath.getHTTPLoginLink() + "study_daily_insert.php";
            try {
                HttpPost httppost = new HttpPost(url);
                HttpClient httpclient = new DefaultHttpClient();
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                sReturn = "";
                sReturn = convertStreamToString(instream).trim();
                sReturn = sReturn.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the ids and the saved test id to WTREMActivity, then finishes so back does not
     * return to the completed test.
     */
    private void proceedToWTRActivity(int userID, int categoryID, int set_id, int set_id_voca) {
        Intent i = new Intent(Ceda_EmEActivity.this, WTREMActivity.class);
        i.putExtra("user_id", userID);
        i.putExtra("category_id", categoryID);
        i.putExtra("setMaster_id", set_id);
        i.putExtra("userSetMaster_id_voca", set_id_voca);
        i.putExtra("user_orig_name", FUserOrigName);
        i.putExtra("user_name", FUsername);
        i.putExtra("today_points", FTodayPoints);
        i.putExtra("total_points", FTotalPoints);
        i.putExtra("qc_mode", FQCMode);
        startActivity(i);
        finish();
    }

    /**
     * Attaches start and stop listeners to whatever player prepareAudioResources leaves in
     * FMediaPlayer_a. When that method returns before replacing the player, the listeners go on
     * the previous word's player.
     */
    private void playMP3(String s) {
        prepareAudioResources(s);
        if (FMediaPlayer_a != null) {
            FMediaPlayer_a.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    FMediaPlayer_a.start();
                }
            });
        } else if (FMediaPlayer_a == null) return;
        if (FMediaPlayer_a != null) {
            FMediaPlayer_a.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    FMediaPlayer_a.stop();
                }
            });
        }
    }

    /**
     * Leaves FMediaPlayer_a prepared, unprepared when the zip holds no readable clip, sets it to
     * null when no zip exists, or returns before creating one for the word "xpornx" or an
     * empty or missing file. A new player replaces the released previous one. toLoadAudio must not
     * be empty, because its first character picks the folder.
     */
    private void prepareAudioResources(String toLoadAudio) {
        // After lowercasing, the lowercase retry below names the same file as the first try, so
        // only the lowercase and uppercase names are actually tried.
        toLoadAudio =  toLoadAudio.toLowerCase();
        if (toLoadAudio.equals("xpornx")) return;
        if (checkIfCorruptedFile(toLoadAudio) == true) return;
        if (FMediaPlayer_a != null) FMediaPlayer_a.release();
        FMediaPlayer_a = new MediaPlayer();
        try {
            // The folder is the audio path followed directly by the word's first letter in upper
            // case. For example, "Apple" looks in get_audio_path() + "A" for "apple.zip", then
            // "APPLE.zip".
            String filePath = fStorageLib.get_audio_path() + toLoadAudio.toUpperCase().charAt(0);
            File zip = new File(filePath + "/" + toLoadAudio + ".zip");
            File zipPath = new File(filePath);
            if (!zip.exists()){
                zip = new File(filePath + "/" + toLoadAudio.toLowerCase() + ".zip");
                if(!zip.exists()){
                    zip = new File(filePath + "/" + toLoadAudio.toUpperCase() + ".zip");
                    if(!zip.exists()){
                        FMediaPlayer_a.stop();
                        FMediaPlayer_a.release();
                        FMediaPlayer_a = null;
                        return;
                    }
                }
            }
            // determineFile swaps in the real case of the zip's name from the directory listing,
            // so a file stored as "Apple.zip" is still opened.
            InputStream inputStream =  getAudioStream(new File(determineFile(zipPath, toLoadAudio + ".zip")), toLoadAudio);
            FileDescriptor fd = null;
            if (inputStream != null) {
                StreamToTemp(inputStream);
                FileInputStream in = new FileInputStream(new File(getCacheDir() + "/temp.mp3"));
                fd = in.getFD();
                // MediaPlayer keeps its own reference to the descriptor, so closing the stream
                // right after setDataSource is allowed.
                FMediaPlayer_a.setDataSource(fd);
                in.close();
                // prepare() blocks until the clip is ready, on the UI thread that called it.
                FMediaPlayer_a.prepare();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns true, meaning "skip the audio", when none of the candidate zip names exists or the
     * zip found is empty. It uses the same folder and name order as prepareAudioResources.
     */
    public boolean checkIfCorruptedFile(String toLoadFile) {
        String filePath = fStorageLib.get_audio_path() + toLoadFile.toUpperCase().charAt(0);
        boolean isCorrupted = true;
        File zip = new File(filePath + "/" + toLoadFile + ".zip");
        if (!zip.exists()){
            zip = new File(filePath + "/" + toLoadFile.toLowerCase() + ".zip");
            if(!zip.exists()){
                zip = new File(filePath + "/" + toLoadFile.toUpperCase() + ".zip");
                if(!zip.exists())
                    return true;
            }
        }
        int file_size = (int) zip.length();
        if(file_size > 0)
            isCorrupted = false;
        return isCorrupted;
    }

    /**
     * Returns the path with the name as actually stored, matched case-insensitively, so
     * "apple.zip" resolves to "Apple.ZIP" if that is on disk. When zipPath is not a directory or
     * nothing matches, the requested name is used unchanged.
     */
    private String determineFile(File zipPath, String str_name) {
        if (zipPath.isDirectory()) {
            for (File f : zipPath.listFiles()) {
                if (f.getName().toLowerCase().equals(str_name.toLowerCase())) {
                    str_name = f.getName();
                    break;
                }
            }
        }
        return zipPath + "/" + str_name;
    }

    /**
     * Every word goes through one shared cache file, so each call replaces the audio of the
     * previous word. I/O errors are ignored; both streams are closed however the copy ends.
     */
    private void StreamToTemp(InputStream stream) {
        // Naming the parameter in try-with-resources, a Java 9 form, closes the archive stream
        // when the copy ends.
        try (stream) {
            File f = new File(getCacheDir(), "temp.mp3");
            // Removing the old file first leaves only this word's bytes in it.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            try (OutputStream out = new FileOutputStream(f)) {
                byte buf[]=new byte[1024];
                int len;
                // Copies in 1 KB blocks until read reports end of stream with -1.
                while((len=stream.read(buf))>0)
                    out.write(buf,0,len);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Scans the archive for an entry named name plus ".mp3", ignoring case, opens it with the
     * archive password, and returns its stream. Returns null when the file is missing or
     * unreadable, when no entry matches, or on any exception.
     */
    private InputStream getAudioStream(File file, String name) {
        try {
            if (file.exists() && file.canRead()) {
                ArchiveReader reader = ArchiveReader.getReader(file);
                try {
                    String findName = name + ".mp3";
                    findName = findName.toLowerCase();
                    ArchiveEntry entry;
                    while ((entry = reader.nextEntry()) != null) {
                        if (entry.getFilename().toLowerCase().equals(findName)) {
                            entry.setPassword("irender~!@#$%");
                            return entry.getInputStream();
                        }
                    }
                } finally {
                    // The reader is closed in every case, including right after a matching entry's
                    // stream is returned.
                    reader.close();
                }
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Asks before leaving so a tap cannot drop an unfinished test; "yes" finishes the activity and
     * "no" only closes the dialog.
     */
    public void onBackPressed() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("");
        alert.setMessage(getString(R.string.back_menu));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

}
