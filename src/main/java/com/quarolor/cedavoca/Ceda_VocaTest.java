/*
 * Runs a three-part vocabulary test on one lesson set and reports the outcome to the server.
 * onCreate gets the LessonSet from the application, builds an English-to-Korean, a
 * Korean-to-English and a spelling presenter over the same word list, and starts the first. The
 * shared callback swaps each presenter's view into the content area; on finish it starts the
 * presenter at fiCurStudyIdx and advances that index. Once the index has passed the list and the
 * spelling presenter finishes, SaveTestResult posts the answers, then points and daily totals, off
 * the main thread, and the server's reply decides whether the activity opens WTRVocaActivity or
 * closes. Pause, resume and destroy act on the presenter chosen by the same clamped index.
 */
package com.quarolor.cedavoca;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.Dialog;
import com.quarolor.cedavoca.commons.HTTPLib;
import com.quarolor.cedavoca.data.VocaTestDataSource;
import com.quarolor.cedavoca.http.LessonSet;
import com.quarolor.cedavoca.presenters.BasePresenter;
import com.quarolor.cedavoca.presenters.Destroyable;
import com.quarolor.cedavoca.presenters.EKTestPresenter;
import com.quarolor.cedavoca.presenters.KETestPresenter;
import com.quarolor.cedavoca.presenters.SpellingTestPresenter;
import com.quarolor.cedavoca.presenters.VocaTestPresenter;
import com.quarolor.cedavoca.views.EKTestView;
import com.quarolor.cedavoca.views.KETestView;
import com.quarolor.cedavoca.views.SpellingTestView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Ceda_VocaTest extends AppCompatActivity
{
    /**
     * Builds the server URLs for every post in this activity; it is created in onCreate, so no
     * request may run before that.
     */
    private CIPath FCIPath;
    private int fiUserId;
    private int fiCategoryId;
    /**
     * Sent with the test results and the daily record, and forwarded to WTRVocaActivity.
     */
    private int fiSetMasterId;
    /**
     * This field, the two name fields and the two point fields are read from the intent only so
     * they can be passed unchanged to WTRVocaActivity.
     */
    private int fiQCMode;
    private String fsUserOrigName;
    private String fsUsername;
    private int fiTodayPoints;
    private int fiTotalPoints;
    /**
     * These three counts start at zero and are filled only by getCorrectScores; dailyInsert reads
     * them afterwards.
     */
    private int correct_ek = 0;
    private int correct_ke = 0;
    private int correct_spell = 0;

    private ViewGroup fViewContent;
    private ImageView mivBack, mivMenu, mivExit;
    private AutofitTextView mtvAcad, mtvStudentName;
    /**
     * Set only when a lesson was found; formatResults and getCorrectScores both walk its word
     * list.
     */
    private LessonSet fLessonSet;
    private BasePresenter fPresenter;

    /**
     * Index of the presenter the next onFinish will start; it can reach the list size, so every
     * lookup elsewhere clamps it.
     */
    private int                                fiCurStudyIdx;
    /**
     * Order is fixed as English-Korean, Korean-English, spelling: formatResults and
     * getCorrectScores read positions 0, 1 and 2 by that meaning. It stays null when no lesson was
     * found, which the lifecycle methods check.
     */
    private ArrayList<VocaTestPresenter> falPresenters;

    /**
     * Becomes 1 in onPause, so onResume unmutes only after a real pause and not on the first
     * resume after creation.
     */
    int wasPaused=0;


    @Override
    protected void	onCreate(Bundle saved)
    {
        super.onCreate(saved);

        setContentView(R.layout.activity_ceda_voca_test_main);

        fViewContent = findViewById(R.id.layoutContent);
        mivBack = findViewById(R.id.ivBack);

        mivMenu = findViewById(R.id.ivMenu);
        mivExit = findViewById(R.id.ivOut);
        mtvAcad = findViewById(R.id.tvCenterName);
        mtvStudentName = findViewById(R.id.tvStudentName);

        fiCurStudyIdx = 0;

        // Missing extras default to 0; the three ids are turned into strings to ask the
        // application for the lesson set.
        fiCategoryId = getIntent().getIntExtra("category_id", 0);
        fiUserId = getIntent().getIntExtra("user_id", 0);
        fiSetMasterId = getIntent().getIntExtra("setMaster_id", 0);
        fsUserOrigName=getIntent().getExtras().getString("user_orig_name");
        fsUsername=getIntent().getExtras().getString("user_name");
        fiTodayPoints = getIntent().getExtras().getInt("today_points",0);
        fiTotalPoints = getIntent().getExtras().getInt("total_points",0);
        fiQCMode = getIntent().getExtras().getInt("qc_mode",0);


        mtvAcad.setText(Constant.getCenterName());
        mtvStudentName.setText(Constant.getStudentrName());

        new Constant.getServerDate().execute();

        wasPaused=0;

        // Held in a final local so the menu click listener below can call home().
        final VocaApplication fVoca=((VocaApplication)getApplication());

        FCIPath = new CIPath(this);

        // A null result is handled below as a failure to reach the server.
        LessonSet lesson = ((VocaApplication)getApplication()).getLessonSet(
                Integer.toString(fiCategoryId),
                Integer.toString(fiUserId),
                Integer.toString(fiSetMasterId));


        if(lesson!=null){
            // 영어 -> 한국어 test
            VocaTestPresenter ek = new EKTestPresenter(
                    new VocaTestDataSource(lesson.getTestVocaWordsList()),
                    new EKTestView(this));
            ek.setCallback(callback);

            // 한국어 -> 영어 test
            VocaTestPresenter ke = new KETestPresenter(
                    new VocaTestDataSource(lesson.getTestVocaWordsList()),
                    new KETestView(this));
            ke.setCallback(callback);


            VocaTestPresenter spelling = new SpellingTestPresenter(
                    new VocaTestDataSource(lesson.getTestVocaWordsList()),
                    new SpellingTestView(this));
            spelling.setCallback(callback);

            falPresenters = new ArrayList<VocaTestPresenter>();
            falPresenters.add(ek);
            falPresenters.add(ke);
            falPresenters.add(spelling);


            fLessonSet = lesson;
            // Only the presenter at index 0 is started here; fiCurStudyIdx is left at 0 and moves
            // only in the callback's onFinish.
            if (fiCurStudyIdx < falPresenters.size())
                falPresenters.get(fiCurStudyIdx).start();
        }
        else {
            // ERROR
            Toast.makeText(this, R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Ceda_VocaTest.this.finish();
                }
            }, 1500);
        }


        // The header buttons are wired in both branches, so they work even while the activity
        // waits to close.
        mivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        mivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fVoca.home();
            }
        });

        mivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.ShowExitDialog(Ceda_VocaTest.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers the case where no lesson was found and no presenters exist.
        if(wasPaused==1 && falPresenters != null){
            int iIdx = 0;

            // Clamps the index so get never runs past the end: with three presenters, an index of
            // 3 becomes 2.
            if(fiCurStudyIdx >= falPresenters.size())
                iIdx = fiCurStudyIdx - 1;
            else
                iIdx = fiCurStudyIdx;

            VocaTestPresenter presenter = falPresenters.get(iIdx);
            presenter.unmuteSound();
        }

    }

    /**
     * Saves the finished test: doInBackground makes the blocking HTTP calls, while onPreExecute
     * and onPostExecute show and dismiss the spinner and choose what happens next.
     */
    private class SaveTestResult extends AsyncTask<String,Void,Integer> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            Dialog.ShowProgressSpinner(Ceda_VocaTest.this,
                    getString(R.string.please_wait),
                    getString(R.string.saving));
        }

        @Override
        protected Integer doInBackground(String... szResult){
            // Test type 1 and a time of 20 seconds are fixed values sent with every result.
            int iResult = saveTestResults(1, 20, szResult[0]);
            // A negative value means the save failed, so points and the daily record are only sent
            // after a successful save.
            if(iResult >= 0)
            {
                // getCorrectScores must run before dailyInsert, because it fills the correct_ek,
                // correct_ke and correct_spell fields that dailyInsert sends.
                savePoints(getCorrectScores());
                dailyInsert();

            }

            return iResult;
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            Dialog.DismissProgressSpinner();
            // A positive reply is passed on as the user set master id for WTRVocaActivity; zero
            // shows the perfect-score toast and closes after 1 s; anything negative shows the
            // failure toast and closes after 2 s.
            if(result > 0)
            {
                Toast.makeText(Ceda_VocaTest.this,
                        R.string.finish_wtr, Toast.LENGTH_LONG).show();

                proceedToWTR(result);
            }
            else if(result == 0){
                Toast.makeText(Ceda_VocaTest.this,
                        R.string.finish_perfect, Toast.LENGTH_LONG).show();
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
            else{
                Toast.makeText(getApplicationContext(),
                        R.string.save_fail, Toast.LENGTH_LONG).show();

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

        }

        /**
         * Posts the user, set, type, time and answer string, then reads the reply as a trimmed
         * integer; any exception while reading or parsing gives -1.
         */
        private int saveTestResults(int iTestType, int iTime, String szResult)
        {
            List<NameValuePair> lParams = new ArrayList<NameValuePair>();
            lParams.add(new BasicNameValuePair("UserID",		    String.valueOf(fiUserId)));
            lParams.add(new BasicNameValuePair("SetMasterID",	    String.valueOf(fiSetMasterId)));
            lParams.add(new BasicNameValuePair("TestType",		String.valueOf(iTestType)));
            lParams.add(new BasicNameValuePair("TimeInSec",		String.valueOf(iTime)));
            lParams.add(new BasicNameValuePair("Ans",	            szResult));

            HTTPLib hPost = new HTTPLib(getApplication());
            InputStream isRst = hPost.HTTPRequest(FCIPath.getHTTPPath() +
                    "test_updatehistories.php", lParams);
            int iResult = -1;

            try {
                iResult = Integer.parseInt(hPost.convertStreamToString(isRst).trim());
            }catch(Exception e) {
                e.printStackTrace();
                iResult = -1;
            }

            return iResult;
        }
    }

    /**
     * One callback shared by all three presenters; onStart shows the starting presenter's view and
     * onFinish moves the test forward.
     */
    private VocaTestPresenter.Callback callback = new VocaTestPresenter.Callback() {
        @Override
        public void onStart(VocaTestPresenter p) {
            // Clearing first keeps only one test view in the container at a time.
            fViewContent.removeAllViews();
            fViewContent.addView(p.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onFinish(VocaTestPresenter p) {

            // Post-increment starts the presenter at the current index and then advances it, so
            // the index reaches the list size after the last start.
            if (fiCurStudyIdx < falPresenters.size())
                falPresenters.get(fiCurStudyIdx++).start();
            else {
                // Finish test
                if(p instanceof SpellingTestPresenter) {

                    if(Constant.enableSaving == 0){
                        Toast.makeText(Ceda_VocaTest.this,
                                R.string.test_finish, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        new SaveTestResult().execute(formatResults());
                    }

                }
            }
        }
    };

    /**
     * Builds one entry per word as the ID followed by O (correct) or X for each presenter, in list
     * order, and joins the entries with pipes.
     */
    private String formatResults()
    {
        StringBuilder sBuilder = new StringBuilder();

        int id;
        for(TestVocaWord word : fLessonSet.getTestVocaWordsList()) {
            id = word.getID();
            // The ternary unboxes the map value, so every presenter needs an answer entry for every
            // word ID.
            Character result1 = falPresenters.get(0).getAnswers().get(id)? 'O' : 'X';
            Character result2 = falPresenters.get(1).getAnswers().get(id) ? 'O' : 'X';
            Character result3 = falPresenters.get(2).getAnswers().get(id) ? 'O' : 'X';

            sBuilder.append(String.format(
                    "%d,%c,%c,%c", id, result1, result2, result3));
            sBuilder.append("|");
        }

        String szResult = sBuilder.toString();
        // Drops the trailing pipe: for words 12 and 15 the builder holds "12,O,X,O|15,X,X,O|" and
        // the result ends at the last O. With an empty word list the end index would be -1 and
        // substring would throw.
        return szResult.substring(0, szResult.length() - 1);
    }

    /**
     * Adds each word's three results onto the count fields without resetting them, then returns
     * the sum: 10 words with 8, 7 and 6 correct gives 21 points.
     */
    private int getCorrectScores()
    {
        for(TestVocaWord word : fLessonSet.getTestVocaWordsList())
        {
            boolean b0 = falPresenters.get(0).getAnswers().get(word.getID());
            boolean b1 = falPresenters.get(1).getAnswers().get(word.getID());
            boolean b2 = falPresenters.get(2).getAnswers().get(word.getID());

            correct_ek += b0 ? 1 : 0;
            correct_ke += b1 ? 1 : 0;
            correct_spell += b2 ? 1 : 0;
        }

        return correct_ek + correct_ke + correct_spell;
    }

    /**
     * Posts the day's points for this user and program to point_insert.php.
     */
    private boolean savePoints(int iPoint)
    {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();

        lParams.add(new BasicNameValuePair("user_id",		    Integer.toString(fiUserId)));
        lParams.add(new BasicNameValuePair("program_id",	    Integer.toString(Constant.PROGRAM_ID)));
        lParams.add(new BasicNameValuePair("day_point",       Integer.toString(iPoint)));


        HTTPLib hPost = new HTTPLib(getApplication());
        InputStream isRst = hPost.HTTPRequest(FCIPath.getHTTPHost() +
                FCIPath.getHTTPLoginLink() + "point_insert.php", lParams);
        int iResult = -1;

        try {
            iResult = Integer.parseInt(hPost.convertStreamToString(isRst).trim());
        }catch(NumberFormatException | IOException e) {
            return false;
        }

        // A reply of 0 reads as false, any other integer as true; an unreadable or non-numeric
        // reply returns false early.
        return iResult != 0;
    }

    /**
     * Sends the day's study record, including the three per-test correct counts, to
     * study_daily_insert.php; the reply is only logged and never changes the save result.
     */
    private void dailyInsert()
    {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();

        lParams.add(new BasicNameValuePair("user_id",		    String.valueOf(fiUserId)));
        lParams.add(new BasicNameValuePair("program_id",	    String.valueOf(Constant.PROGRAM_ID)));
        lParams.add(new BasicNameValuePair("set_id",		    String.valueOf(fiSetMasterId)));
        lParams.add(new BasicNameValuePair("category_id",	    String.valueOf(fiCategoryId)));
        try {
            // If encoding throws, the title pair is simply left out and the other pairs are still
            // sent.
            lParams.add(new BasicNameValuePair("category_title",	URLEncoder.encode(Constant.getNavigation(), "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lParams.add(new BasicNameValuePair("start_date",      Constant.getdate()));
        lParams.add(new BasicNameValuePair("vocatest_ek",      String.valueOf(correct_ek)));
        lParams.add(new BasicNameValuePair("vocatest_ke",       String.valueOf(correct_ke)));
        lParams.add(new BasicNameValuePair("vocatest_spell",      String.valueOf(correct_spell)));


        HTTPLib hPost = new HTTPLib(getApplication());
        InputStream isRst = hPost.HTTPRequest(FCIPath.getHTTPHost() +
                FCIPath.getHTTPLoginLink() + "study_daily_insert.php", lParams);

        try {
            Log.i("DAILY INSERT", hPost.convertStreamToString(isRst));
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WTRVocaActivity with this activity's extras plus the id returned by the save.
     */
    private void proceedToWTR(int iUserSetMasterId)
    {
        // The id is also kept in a static field on Constant, where code outside this activity can
        // read it.
        Constant.EKuserSetMasterID = iUserSetMasterId;

        Intent intent = new Intent(Ceda_VocaTest.this, WTRVocaActivity.class);
        intent.putExtra("user_id", fiUserId);
        intent.putExtra("category_id", fiCategoryId);
        intent.putExtra("setMaster_id", fiSetMasterId);
        intent.putExtra("userSetMaster_id_voca", iUserSetMasterId);
        intent.putExtra("user_orig_name",fsUserOrigName);
        intent.putExtra("user_name",fsUsername);
        intent.putExtra("today_points", fiTodayPoints);
        intent.putExtra("total_points", fiTotalPoints);
        intent.putExtra("qc_mode", fiQCMode);

        startActivity(intent);
        // Finishing removes the test from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Only the presenter at the clamped index is destroyed, and only if it implements Destroyable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (falPresenters != null && !falPresenters.isEmpty()) {
            int iIdx = 0;

            if(fiCurStudyIdx >= falPresenters.size())
                iIdx = fiCurStudyIdx - 1;
            else
                iIdx = fiCurStudyIdx;

            VocaTestPresenter presenter = falPresenters.get(iIdx);

            if (presenter instanceof Destroyable) {
                ((Destroyable) presenter).destroy();
            }

        }
    }

    @Override
    protected void onPause() {

        // Set before anything else so onResume knows sound was muted.
        wasPaused = 1;

        super.onPause();
        if (falPresenters != null) {
            int iIdx = 0;

            if(fiCurStudyIdx >= falPresenters.size())
                iIdx = fiCurStudyIdx - 1;
            else
                iIdx = fiCurStudyIdx;

            falPresenters.get(iIdx).muteSound();
        }
    }


    /**
     * Replaces the default Back behaviour with a yes/no dialog; only the positive button finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {

        AlertDialog alertDialog = new AlertDialog.Builder(Ceda_VocaTest.this).create();

        alertDialog.setTitle("");
        alertDialog.setMessage(getString(R.string.back_menu));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            final public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The negative button has an empty handler, so choosing it just dismisses the dialog and
        // the test continues.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            final public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }



}
