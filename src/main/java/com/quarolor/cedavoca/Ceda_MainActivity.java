/*
 * Drives the main browsing screen: login extras go into Constant, the program list is downloaded,
 * and a program tap signs in and downloads a map of categories and sets that the user walks down
 * to a category's lesson sets. Picking a set fetches its words, adds them to the application as a
 * LessonSet, downloads their audio and opens Ceda_VocaMenu. The programs, categories and sets
 * panels share the left and right arrows, and mCurrentMenu decides which page counter they move
 * and how updateMenuDisplay redraws. pIds records the category path from root ID 0, so the back
 * buttons can redraw the parent level through showCategoriesfromBack. Network work runs in
 * AsyncTasks whose onPostExecute updates the views, and a Play Store version check offers an
 * update when a newer version is published.
 */
package com.quarolor.cedavoca;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.quarolor.cedavoca.adapters.GridViewAdapter;
import com.quarolor.cedavoca.adapters.ListViewAdapter;
import com.quarolor.cedavoca.adapters.ProgramsAdapter;
import com.quarolor.cedavoca.classes.Programs;
import com.quarolor.cedavoca.classes.Set;
import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.classes.VocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.Dialog;
import com.quarolor.cedavoca.commons.GooglePlayVersionChecker;
import com.quarolor.cedavoca.commons.StorageLib;
import com.quarolor.cedavoca.commons.TestConnection;
import com.quarolor.cedavoca.commons.VersionChecker;
import com.quarolor.cedavoca.http.BulkDownloader;
import com.quarolor.cedavoca.http.LessonSet;
import com.quarolor.cedavoca.parser.CategoriesSetsHandler;
import com.quarolor.cedavoca.parser.ProgramsHandler;
import com.quarolor.cedavoca.parser.UserSetsHandler;
import com.quarolor.cedavoca.parser.VocaWordsHandler;
import com.quarolor.cedavoca.parser.androidXMLParser;
import com.quarolor.cedavoca.security.Authenticator;
import com.quarolor.cedavoca.security.CedaWebAuthenticatorImpl;
import com.quarolor.cedavoca.security.RequestInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import me.grantland.widget.AutofitTextView;

import org.xml.sax.helpers.DefaultHandler;

public class Ceda_MainActivity extends AppCompatActivity {

    /**
     * Arrow, back, home, label and exit images; mivLeft and mivRight serve all three panels and
     * are shown or hidden by whichever pager ran last.
     */
    private ImageView mivLeft, mivRight, mivBack, mivList, mivText, mivExit;
    /**
     * Back and home buttons inside the sets panel, which replaces the categories grid while a
     * category's sets are listed.
     */
    private ImageView mivBackGV, mivListGV;
    private VersionChecker mVersionChecker;
    /**
     * Shared paging state for the programs and category grids: setProgramsAdapter and
     * setListViewAdapter overwrite TotalRows and indexRowStart on each call, and both show
     * displayPerPage items, eight, per page.
     */
    public int TotalRows = 0;
    public int indexRowStart = 0;
    public int displayPerPage = 8;
    /**
     * Request codes for activities started for a result; VOCA_TEST2 is the one passed when
     * downloadBulk opens the lesson menu.
     */
    private final int VOCA_TEST1 = 6966;
    private final int VOCA_TEST2 = 6967;
    private final int VOCA_WTR1 = 6968;
    private final int VOCA_WTR2 = 6969;
    private StorageLib fStorageLib;
    /**
     * One page counter per level; nextPage and previousPage change only the counter of
     * mCurrentMenu, and descending or going back resets the relevant counter to 1.
     */
    private int currentProgramsPage = 1, currentPage = 1, currentSetsPage = 1; // Setting default value to one
    private static final int NUMBER_OF_CATEGORIES_TO_SHOW = 12;
    /**
     * Sets per page in the sets panel, used by both computeNumberOfPagesFrom and getStartIndex.
     */
    private static final int NUMBER_OF_SETS_TO_SHOW = 6;

    private ProgramsAdapter mProgramAdapter;
    private GridViewAdapter mSetsAdapter;
    private GridView mgvPrograms, mgvCategories, mgvSets;
    /**
     * Programs parsed from getprograms.php; null until getPrograms succeeds, and still null at the
     * end of that task means the app is closed.
     */
    private ArrayList<Programs> FProgramsList;
    /**
     * Sets of the tapped category; showUserSets sets it to null before each request, so null means
     * the request failed and an empty list means the category has no sets.
     */
    private ArrayList<Set> FUserSetsList;
    /**
     * The category-level list comes from one of these: categoryGroup holds FCategoryMap's entries
     * for the current ID, SetsGroup holds FSetMap's entries when the category map has none, and
     * fromSets tells which one is current.
     */
    private ArrayList<String> categoryGroup;
    private ArrayList<String> SetsGroup;
    private int FUserID, FUserType, FQCMode, FEnableSaving;
    private String FUserOrigName, FUsername;
    private String mParentName, FCenterName;
    private CIPath FCIPath;
    /**
     * Filled by getCategorySets and keyed by a category ID written as a decimal string, with 0 as
     * the root; each value holds entries whose fields are separated by a double bar, with the ID
     * first and the display name third.
     */
    private Map<String, ArrayList<String>> FCategoryMap;
    private Map<String, ArrayList<String>> FSetMap;
    private ArrayList<VocaWord> FListen_record_words;
    private ArrayList<TestVocaWord> FVoca_words;
    /**
     * IDs of the set tapped in the sets panel, read in its click listener and handed to
     * GetLessonSets and Constant.
     */
    private int FSetMasterID, FcategoryID;
    private int USMDem, USMDek;
    private AutofitTextView mtvCenterName, mtvStudentName;
    private TextView mtvSetName, mtvCurrentVersion;
    private Timer mVersionScheduler;
    /**
     * Level now shown; it picks the page counter the arrows move, the redraw done in
     * updateMenuDisplay and the branch the back button takes.
     */
    private VocaMenu mCurrentMenu;
    private enum VocaMenu {Programs, Categories, Sets}

    String[] categoryListData;
    protected VocaApplication vocaApp;
    /**
     * Path of category IDs from root 0 to the level shown; showCategoryList pushes, and the back
     * handlers read the second-last entry as the parent and pop the last.
     */
    ArrayList<Integer> pIds;
    ArrayList<String> pNames;
    private ListViewAdapter listViewAdapter;

    private int panelNumber = 0;



    /**
     * Sets up the views, copies login extras into Constant, requests permissions, starts the
     * program download and the version check, and wires the arrows, home and exit buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceda_main);

        fStorageLib = new StorageLib(this);
        vocaApp = (VocaApplication) getApplication();
        // The breadcrumb list in Constant starts empty each time this screen is created.
        Constant.navigationName.clear();

        mgvPrograms = findViewById(R.id.gvPrograms);
        mgvCategories = findViewById(R.id.gvCategories);
        mgvSets = findViewById(R.id.gvSets);
        mivLeft = findViewById(R.id.ivLeft);
        mivRight = findViewById(R.id.ivRight);
        mivBack = findViewById(R.id.ivBack);
        mivList = findViewById(R.id.ivList);
        mivText = findViewById(R.id.ivText);
        mtvSetName = findViewById(R.id.tvSetName);
        mivBackGV = findViewById(R.id.ivBackGV);
        mivListGV = findViewById(R.id.ivListGV);
        mtvCenterName = findViewById(R.id.tvCenterName);
        mtvStudentName = findViewById(R.id.tvStudentName);
        mivExit = findViewById(R.id.ivOut);
        mtvCurrentVersion = findViewById(R.id.tvVersion);
        pIds = new ArrayList<>();
        pNames = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        // Extras are optional; without them the names shown come from values already held in
        // Constant. finish() only schedules the close, so the rest of onCreate still runs when
        // EXIT is set.
        if (extras != null) {
             if(extras.getBoolean("EXIT", false)){
                finish();
            }else {
                // Missing ints default to 0; storing the values in Constant lets other screens
                // read the same user.
                FUserID = extras.getInt("user_id", 0);
                FUserType = extras.getInt("user_type", 0);
                FUserOrigName = extras.getString("student_name");
                FCenterName = extras.getString("center_name");
                FUsername = extras.getString("user_name");

                Constant.setCenterName(FCenterName);
                Constant.setStudentName(FUserOrigName);
                Constant.setUSERID(FUserID);
                Constant.setUSERTYPE(FUserType);
                Constant.setmUserName(FUsername);
            }
        }

        mtvCenterName.setText(Constant.getCenterName());
        mtvStudentName.setText(Constant.getStudentrName());
        FCIPath = new CIPath(this);
        mCurrentMenu = VocaMenu.Programs;
        mivLeft.setVisibility(View.INVISIBLE);
        mivRight.setVisibility(View.INVISIBLE);

        // Asks for the four permissions under request code 1; the program download starts straight
        // after, without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO
        }, 1);
        // Call the AsyncTask in order to get the programs list
        new getPrograms().execute();

        // Each arrow first moves the current level's page counter, then updateMenuDisplay redraws
        // that level for the new page.
        mivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
                updateMenuDisplay();
            }
        });

        mivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
                updateMenuDisplay();
            }
        });

        // Both home buttons hand navigation to the application's home() and empty the breadcrumb
        // list in Constant.
        mivListGV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vocaApp.home();
                Constant.navigationName.clear();

            }
        });


        mivList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vocaApp.home();
                Constant.navigationName.clear();

            }
        });

        mivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.ShowExitDialog(Ceda_MainActivity.this);
            }
        });

        // The installed version is shown at once; the store version is fetched in the background
        // by getVersion and compared in processVersion.
        mtvCurrentVersion.setText(getVersionName());
        mVersionChecker = new GooglePlayVersionChecker(getPackageName());
        new getVersion().execute();
    }

    /**
     * A set tap disables the sets grid so a second lesson request cannot start; coming back to
     * this screen enables it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mgvSets.setEnabled(true);
    }

    /**
     * Offers the update only when the store version parses to a larger float than the installed
     * one, for example 2.1 over 2.0, and not while the activity is finishing; the dialog button
     * runs install().
     */
    private void processVersion(float newVer) {
        if (newVer > getInstalledVersion()) {
            if (!isFinishing())
                Dialog.AlertMe(Ceda_MainActivity.this, getString(R.string.prompt_updateavailable), getString(R.string.prompt_updateinstall), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install();
                        dialog.dismiss();
                    }

                });
        }
    }

    /**
     * Opens this package's store page through the Play Store app's launch intent, retargeted at
     * its URL handler activity; if that activity cannot be found it falls back to a view intent on
     * the store's web page, and if the store app has no launch intent nothing happens.
     */
    public void install() {
        Intent goToMarket = getPackageManager().getLaunchIntentForPackage("com.android.vending");
        if (goToMarket != null) {
            try {
                goToMarket.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        }
    }

    /**
     * Returns the installed versionName parsed as a float, so a versionName of 1.5 gives 1.5f;
     * when the package lookup fails the default 1.0 is parsed instead.
     */
    public float getInstalledVersion() {
        String version = "1.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Float.parseFloat(version);
    }

    /**
     * Returns the raw versionName for display, or an empty string when the package lookup fails.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Steps back one page on the current level with no lower bound of its own; it relies on the
     * last pager having hidden and disabled the left arrow on page 1.
     */
    private void previousPage() {
        switch (mCurrentMenu) {
            case Sets:
                currentSetsPage--;
                break;
            case Categories:
                currentPage--;
                break;
            case Programs:
                currentProgramsPage--;
                break;
        }
    }

    /**
     * Steps forward one page; the upper bound is kept only by the pagers hiding the right arrow on
     * the last page.
     */
    private void nextPage() {
        switch (mCurrentMenu) {
            case Sets:
                currentSetsPage++;
                break;
            case Categories:
                currentPage++;
                break;
            case Programs:
                currentProgramsPage++;
                break;
        }
    }

    /**
     * Redraws the current level after a page change: the sets panel gets the slice for
     * currentSetsPage, the category level is rebuilt from categoryGroup or else SetsGroup, and
     * programs are rebuilt by setProgramsAdapter.
     */
    private void updateMenuDisplay() {
        switch (mCurrentMenu) {
            case Sets:
                int pages;
                pages = computeNumberOfPagesFrom(FUserSetsList.size());
                showOrHideLeftAndRightButtonsBasedOn(pages);

                mSetsAdapter.setData(getSetsForPage());
                mSetsAdapter.notifyDataSetChanged();
                break;
            case Categories:
                // setListViewAdapter picks the names shown by fromSets; the list passed here only
                // sets the row count and the entries that clicks look up.
                if (categoryGroup != null){
                    setListViewAdapter(categoryGroup);
                }
                else {

                    setListViewAdapter(SetsGroup);
                }
                break;
            case Programs:
                setProgramsAdapter();
                break;
        }
    }

    /**
     * Sets the arrows for the sets panel from currentSetsPage alone: right hides on the last page
     * or beyond, left on page 1 or below. With 3 pages, page 1 shows only right, page 2 both and
     * page 3 only left.
     */
    private void showOrHideLeftAndRightButtonsBasedOn(int pages) {
        if (currentSetsPage >= pages) {
            mivRight.setEnabled(false);
            mivRight.setVisibility(View.INVISIBLE);
        }
        else {
            mivRight.setEnabled(true);
            mivRight.setVisibility(View.VISIBLE);
        }


        if (currentSetsPage <= 1) {
            mivLeft.setEnabled(false);
            mivLeft.setVisibility(View.INVISIBLE);
        }
        else {
            mivLeft.setEnabled(true);
            mivLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ceiling of size over six with a minimum of one page: 0 or 6 sets give 1 page, 12 give 2, and
     * 13 give 13 / 6 + 1 = 3.
     */
    private int computeNumberOfPagesFrom(int size) {
        int pages = 1;

        if (size > NUMBER_OF_SETS_TO_SHOW) {
            if (size % NUMBER_OF_SETS_TO_SHOW == 0) {
                pages = size / NUMBER_OF_SETS_TO_SHOW;
            }
            else {
                pages = (size / NUMBER_OF_SETS_TO_SHOW) + 1;
            }
        }
        return pages;
    }

    /**
     * Runs the task only after a successful sign-in with the application's request info, done on a
     * new thread; with no app key, or a failed sign-in, the task is dropped without a message. The
     * authenticator is closed in the callback whether or not sign-in succeeded.
     */
    private void authenticate(final Runnable runnable) {
        if (vocaApp.getAppKey() != null) {
            Thread authThread = new Thread(new Runnable() {
                public void run() {
                    final Authenticator authenticator = new CedaWebAuthenticatorImpl(vocaApp.getRequestInfo());
                    authenticator.execute(new Authenticator.AuthenticatorCallback() {
                        @Override
                        public void onFinish(RequestInfo requestInfo, boolean authenticated) {
                            if (authenticated) {
                                runnable.run();
                            }
                            authenticator.close();
                        }

                    });
                }
            });
            authThread.start();
        }
    }

    /**
     * Copies the current page's slice of FUserSetsList into a new list, so the adapter does not
     * hold a view of the backing list; the end is clamped to the size. With 14 sets on page 3 the
     * slice runs from 12 to 14, two sets.
     */
    private ArrayList<Set> getSetsForPage() {
        int endIndex = getStartIndex() + NUMBER_OF_SETS_TO_SHOW;
        if (endIndex > FUserSetsList.size()) {
            endIndex = FUserSetsList.size();
        }
        return new ArrayList<>(FUserSetsList.subList(getStartIndex(), endIndex));
    }

    /**
     * First list index of the current sets page: page 1 gives 0, page 2 gives 6.
     */
    private int getStartIndex() {
        return (currentSetsPage * NUMBER_OF_SETS_TO_SHOW) - NUMBER_OF_SETS_TO_SHOW;
    }

    /**
     * Downloads the program list once at start-up; parsing runs in the background and the grid is
     * built on the main thread in onPostExecute.
     */
    private class getPrograms extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            androidXMLParser parser = new androidXMLParser();
            String url;

            url = FCIPath.getHTTPPath() + "getprograms.php";
            // An unreachable host leaves FProgramsList null, which onPostExecute treats as a
            // failure that closes the app.
            if (TestConnection.isReachable(Ceda_MainActivity.this, FCIPath.getHTTPHost())) {
                try {
                    DefaultHandler handler = parser.ParseMe(new URL(url), vocaApp, 1, "0", "0", "1", new ProgramsHandler());
                    FProgramsList = ((ProgramsHandler) handler).getProgramsList();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Failed to connect: ", url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Null covers both an unreachable host and an IOException; after the toast the app is
            // closed, as there is nothing to browse.
            if (FProgramsList == null) {
                Toast.makeText(vocaApp, R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
                vocaApp.closeApp();
            } else
                setProgramsAdapter();
        }
    }

    /**
     * Fetches the user's sets for one category ID, passed as the first string parameter, and then
     * shows the sets panel or returns to the parent level.
     */
    private class showUserSets extends AsyncTask<String, Integer, Void> {
        private int categoryID;
        ConstraintLayout rl;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.ShowProgressSpinner(Ceda_MainActivity.this, getString(R.string.please_wait), getString(R.string.gather_data));
            // Cleared so a failed request is not answered with the previous category's sets.
            FUserSetsList = null;
        }

        @Override
        protected Void doInBackground(String... param) {
            // The ID arrives as a string from showCategoryList and is parsed back for building the
            // URL and the parser arguments.
            categoryID = Integer.parseInt(param[0]);
            if (TestConnection.isReachable(Ceda_MainActivity.this, FCIPath.getHTTPHost())) {
                androidXMLParser parser = new androidXMLParser();
                try {
                    // Any exception, a parse failure included, leaves FUserSetsList null; on
                    // success the list is also stored in Constant for other screens.
                    DefaultHandler handler = parser.ParseMe(new URL(FCIPath.getHTTPPath() + "getusersets.php?CID=" + Integer.toString(categoryID) + "&UID=" + Integer.toString(Constant.getUSERID()) + "&AppID=" + Constant.progID), vocaApp, 1, "0", Integer.toString(categoryID), Integer.toString(Constant.getUSERID()), new UserSetsHandler());
                    FUserSetsList = ((UserSetsHandler) handler).getUserSets();
                    Constant.setSetsList(FUserSetsList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Failed to connect: ", FCIPath.getHTTPPath() + "getusersets.php?CID=" + Integer.toString(categoryID) + "&UID=" + Integer.toString(Constant.getUSERID()) + "&AppID=104");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Dialog.DismissProgressSpinner();
            // Null means the request failed, and the alert's button finishes this activity. An
            // empty result decrements panelNumber and, as the sets panel's back does, shows again
            // the level the category was tapped on.
            if (FUserSetsList == null) {
                if (!isFinishing()) {
                    Dialog.AlertMe(Ceda_MainActivity.this, getString(R.string.error), getString(R.string.cant_connect_to_server), onClickNoNetwork);
                }
            } else if(FUserSetsList.size() == 0){
                panelNumber -=1;
                mgvCategories.setVisibility(View.VISIBLE);
                fromSets= false;
                // pIds already holds the tapped ID, pushed by showCategoryList, so the second-last
                // entry is the parent being redrawn, and the tapped ID is then popped.
                showCategoriesfromBack(pIds.get(pIds.size()-2), FCategoryMap, FSetMap);
                pIds.remove(pIds.size()-1);
                Constant.RemoveNavigation();
            }
            else {
                // When the intent that launched this screen carries refresh set to true,
                // Ceda_VocaMenu is started here, before the sets panel is built.
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().getBoolean("refresh", false)) {
                        Ceda_MainActivity.this.startActivity(new Intent(Ceda_MainActivity.this, Ceda_VocaMenu.class));
                    }
                }
                rl = findViewById(R.id.gvRelative);
                // Each category opens on its first page of sets, and mCurrentMenu becomes Sets so
                // the arrows page this panel.
                currentSetsPage = 1;
                mCurrentMenu = VocaMenu.Sets;
                mSetsAdapter = new GridViewAdapter(Ceda_MainActivity.this, getSetsForPage());
                mgvSets.setEnabled(true);
                mgvSets.setAdapter(mSetsAdapter);
                mSetsAdapter.notifyDataSetChanged();
                mtvSetName.setText(String.format("Lesson (%s)", mParentName));
                int pages = computeNumberOfPagesFrom(FUserSetsList.size());
                showOrHideLeftAndRightButtonsBasedOn(pages);
                // The category level's back, home and label images are hidden while the sets panel
                // shows; the panel's own buttons take over.
                mivBack.setVisibility(View.INVISIBLE);
                mivList.setVisibility(View.INVISIBLE);
                mivText.setVisibility(View.INVISIBLE);
                rl.setVisibility(View.VISIBLE);

                mgvSets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The list index is the page's start plus the grid position, so position 2
                        // on page 2 is index 8.
                        FSetMasterID = FUserSetsList.get(getStartIndex() + position).getID();
                        FcategoryID = FUserSetsList.get(getStartIndex() + position).getCatID();
                        USMDem = FUserSetsList.get(getStartIndex() + position).getEm_usersetMasterID();
                        USMDek = FUserSetsList.get(getStartIndex() + position).getVoca_usersetMasterID();
                        Constant.setNavigation(FUserSetsList.get(getStartIndex() + position).getTitle());
                        Constant.EMuserSetMasterID = USMDem;
                        Constant.EKuserSetMasterID = USMDek;
                        // Stays disabled until onResume, a failed lesson request or a missing
                        // connection in downloadBulk enables it again, so a second tap cannot
                        // start a second lesson download.
                        mgvSets.setEnabled(false);

                        // The lesson is fetched only after a successful sign-in; if sign-in fails
                        // the grid stays disabled until onResume.
                        authenticate(new Runnable() {
                            @Override
                            public void run() {
                                new GetLessonSets(
                                        Constant.getUSERID(),
                                        FSetMasterID,
                                        FcategoryID,
                                        getStartIndex() + position,
                                        USMDem, USMDek, mParentName
                                ).execute();
                            }
                        });
                    }
                });

                // Leaves the sets panel: the groups and fromSets are reset so
                // showCategoriesfromBack reads the category map first for the parent ID, then the
                // tapped ID is popped from the path.
                mivBackGV.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentSetsPage = 1;
                        rl.setVisibility(View.GONE);
                        mgvCategories.setVisibility(View.VISIBLE);
                        mivBack.setVisibility(View.VISIBLE);
                        mivList.setVisibility(View.VISIBLE);
                        mivText.setVisibility(View.VISIBLE);
                        fromSets= false;
                        categoryGroup = null;
                        SetsGroup = null;
                        showCategoriesfromBack(pIds.get(pIds.size()-2), FCategoryMap, FSetMap);
                        pIds.remove(pIds.size()-1);
                        // The last breadcrumb is removed only when the panel was still in Sets
                        // mode, and the level switches back to Categories.
                        if (mCurrentMenu == VocaMenu.Sets) {
                            mCurrentMenu = VocaMenu.Categories;
                            Constant.RemoveNavigation();
                        }
                    }
                });
            }
        }
    }

    /**
     * fromSets is true while the list shown came from FSetMap, and showCategoryList then skips
     * re-reading the category map. prevParentID is the last ID that fell through to the sets map;
     * that same ID reaching showCategoryList again clears SetsGroup, which leads to a user-sets
     * request.
     */
    boolean fromSets = false;
    int prevParentID = 0;
    /**
     * Descends one level: the ID's entries in the category map come first, then its entries in the
     * sets map, and when neither exists the user's sets for the ID are fetched from the server.
     * The ID and name are pushed onto the path before the branches.
     */
    private void showCategoryList(int categoryID, String parentName, Map<String, ArrayList<String>> catMap, Map<String, ArrayList<String>> setsMap) {


        if(!fromSets) {
            categoryGroup = catMap.get(Integer.toString(categoryID));
        }

        // Trace: at the root, ID 0 is found in the category map and listed; tapping an entry with
        // no category entries but with set entries lists those with fromSets true, and tapping one
        // with neither goes to the server.
        if(categoryGroup== null){
            if(prevParentID != categoryID) {
                SetsGroup = setsMap.get(Integer.toString(categoryID));
                fromSets = true;
            }
           else
               SetsGroup = null;
            prevParentID = categoryID;
        }

        pIds.add(categoryID);
        pNames.add(parentName);
        // Neither categories nor sets are known for this ID, so fetch the user's sets
        if (categoryGroup == null && SetsGroup == null) {
            if (!TestConnection.checkInternetConnection(Ceda_MainActivity.this)) {
                if (!isFinishing()) {
                    Dialog.AlertMe(Ceda_MainActivity.this, getString(R.string.error), getString(R.string.no_internet_connection), null);
                }
                return;
            }
            String[] params = new String[1];
            params[0] = Integer.toString(categoryID);
            // mParentName labels the sets panel's title and is passed on to the lesson menu.
            mParentName = parentName;

            // The category grid is hidden during the request; showUserSets shows either the sets
            // panel or the category grid again when it ends.
            mgvCategories.setVisibility(View.GONE);
            new showUserSets().execute(params);
        } else if ( !fromSets) {
            setListViewAdapter(categoryGroup);
        }else {
            setListViewAdapter(SetsGroup);
        }
    }

    private void showCategoriesfromBack(int categoryID, Map<String, ArrayList<String>> catMap, Map<String, ArrayList<String>> setsMap) {


        if(!fromSets) {
            categoryGroup = catMap.get(Integer.toString(categoryID));
        }

        if(categoryGroup== null){

                SetsGroup = setsMap.get(Integer.toString(categoryID));
                fromSets = true;
            prevParentID = categoryID;
        }

        if ( !fromSets) {
            setListViewAdapter(categoryGroup);
        }else {
            setListViewAdapter(SetsGroup);
        }
    }

    /**
     * Pages the whole program list eight per screen: 17 programs give 17 / 8 + 1 = 3 pages, and
     * page 3 starts at index 16. The adapter is handed the full list with the page size, row count
     * and start index.
     */
    private void setProgramsAdapter(){
        TotalRows = FProgramsList.size();

        indexRowStart = (currentProgramsPage * displayPerPage) - displayPerPage;
        int totalPage = (TotalRows <= displayPerPage ? 1 :
                (TotalRows % displayPerPage == 0 ? (TotalRows / displayPerPage) : (TotalRows / displayPerPage) + 1));

        if (currentProgramsPage >= totalPage) {
            mivRight.setEnabled(false);
            mivRight.setVisibility(View.INVISIBLE);
        } else {
            mivRight.setEnabled(true);
            mivRight.setVisibility(View.VISIBLE);
        }


        if (currentProgramsPage <= 1) {
            mivLeft.setEnabled(false);
            mivLeft.setVisibility(View.INVISIBLE);
        } else {
            mivLeft.setEnabled(true);
            mivLeft.setVisibility(View.VISIBLE);
        }
        mProgramAdapter = new ProgramsAdapter(Ceda_MainActivity.this, FProgramsList, displayPerPage, TotalRows, indexRowStart);
        mgvPrograms.setAdapter(mProgramAdapter);
        mgvPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped program's ID and base URL go into Constant; getCategorySets builds
                // its URL from the base URL and showUserSets sends the ID as AppID.
                Constant.progID = FProgramsList.get((displayPerPage * (currentProgramsPage - 1)) + position).getID();
                Constant.URL = FProgramsList.get(position + (displayPerPage * (currentProgramsPage - 1))).getURL();
                authenticate(new Runnable() {
                    @Override
                    public void run() {
                        //Finally we can call the AsyncTask in order to map out the categories and sets
                        new getCategorySets().execute();
                    }
                });
            }
        });

    }

    /**
     * Builds the category-level grid with its click and back handlers for one list; a null list
     * leaves the grid, arrows and handlers as they were. Each call replaces the listeners, so
     * clicks look up entries in the list of the latest call.
     */
    private void setListViewAdapter(final ArrayList<String> categoryList){
        if(categoryList != null) {
            TotalRows = categoryList.size();
            // Row count and page count come from the passed list with the same ceiling rule as
            // programs: 9 entries give 2 pages, 8 give 1.
            indexRowStart = (currentPage * displayPerPage) - displayPerPage;
            int totalPage = (TotalRows <= displayPerPage ? 1 :
                    (TotalRows % displayPerPage == 0 ? (TotalRows / displayPerPage) : (TotalRows / displayPerPage) + 1));

            if (currentPage >= totalPage) {
                mivRight.setEnabled(false);
                mivRight.setVisibility(View.INVISIBLE);
            } else {
                mivRight.setEnabled(true);
                mivRight.setVisibility(View.VISIBLE);
            }


            if (currentPage <= 1) {
                mivLeft.setEnabled(false);
                mivLeft.setVisibility(View.INVISIBLE);
            } else {
                mivLeft.setEnabled(true);
                mivLeft.setVisibility(View.VISIBLE);
            }

            // The names shown come from categoryGroup or SetsGroup according to fromSets, each
            // reduced to its third field by filterCategoryList.
            if(!fromSets) {
             listViewAdapter = new ListViewAdapter(Ceda_MainActivity.this, filterCategoryList(categoryGroup), displayPerPage, TotalRows, indexRowStart);
            }else {
                listViewAdapter = new ListViewAdapter(Ceda_MainActivity.this, filterCategoryList(SetsGroup), displayPerPage, TotalRows, indexRowStart);
            }
            mgvCategories.setAdapter(listViewAdapter);

                mgvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid's tag holds the tapped position on the page, counted from 1.
                        mgvCategories.setTag(Integer.toString(position + 1));

                        // Entry fields are split on a double bar; field 0 is the ID to descend
                        // into and field 2 the name, which is also pushed as a breadcrumb. The
                        // page counter resets to 1 for the child level.
                        categoryListData = categoryList.get(position + (displayPerPage * (currentPage - 1))).split("\\|\\|");
                        currentPage = 1;

                            showCategoryList(Integer.parseInt(categoryListData[0]), categoryListData[2], FCategoryMap, FSetMap);
                            Constant.setNavigation(categoryListData[2]);

                    }
                });
                // Back from a category level: at the root, with only ID 0 on the path, it returns
                // to the programs grid and empties the path; on the programs level it asks to
                // exit; deeper, it redraws the parent, the second-last path entry, and records it
                // as prevParentID.
                mivBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            Constant.RemoveNavigation();
                            currentPage = 1;
                            if (mCurrentMenu == VocaMenu.Categories && pIds.size() == 1) {
                                currentProgramsPage = 1;
                                mgvCategories.setVisibility(View.GONE);
                                mgvCategories.setAdapter(null);
                                setProgramsAdapter();
                                mgvPrograms.setVisibility(View.VISIBLE);
                                mCurrentMenu = VocaMenu.Programs;
                                pIds.clear();
                                pNames.clear();
                            } else if(mCurrentMenu == VocaMenu.Programs){
                                Constant.ShowExitDialog(Ceda_MainActivity.this);
                            }else {
                                fromSets= false;
                                categoryGroup = null;
                                SetsGroup = null;
                                showCategoriesfromBack(pIds.get(pIds.size() - 2), FCategoryMap, FSetMap);
                                prevParentID = pIds.get(pIds.size() - 2);
                            }
                            // Pops the current level; after the return to programs the path is
                            // already empty, hence the check.
                            if(!pIds.isEmpty()) {
                                pIds.remove(pIds.size() - 1);
                            }

                    }
                });
        }

    }

    /**
     * Maps each entry to its trimmed third field, the display name; each entry needs at least
     * three double-bar fields, or indexing the split result throws.
     */
    private ArrayList<String> filterCategoryList(ArrayList<String> categoryList) {
        ArrayList<String> filteredList = new ArrayList<String>();
        String [] tokens;
        for(int j = 0; j < categoryList.size(); j++) {
            tokens = categoryList.get(j).split("\\|\\|");
            filteredList.add(tokens[2].trim());
        }
        return filteredList;
    }

    /**
     * Downloads the category and sets maps from the chosen program's base URL and opens the root
     * category level when the category map is not empty.
     */
    private class getCategorySets extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so a failed request is not answered with the previous program's map.
            FCategoryMap = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            androidXMLParser parser = new androidXMLParser();
            String url = Constant.URL + "categories_sets.php";
            if (TestConnection.isReachable(Ceda_MainActivity.this, FCIPath.getHTTPHost())) {
                try {
                    DefaultHandler handler = parser.ParseMe(new URL(url), vocaApp, 5, "0", "0", "1", new CategoriesSetsHandler());
                    FCategoryMap = ((CategoriesSetsHandler) handler).getCategoriesSets();

                        FSetMap = ((CategoriesSetsHandler) handler).getSetsMap();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Failed to connect: ", url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null map, from an unreachable host or an IOException, shows a toast and leaves the
            // programs grid in place; an empty map changes nothing.
            if (FCategoryMap == null) {
                Toast.makeText(vocaApp, R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
            } else if (FCategoryMap.size() > 0) {
                // The programs grid gives way to the categories only once they have come, so a
                // failed sign-in or request leaves the programs shown.
                mCurrentMenu = VocaMenu.Categories;
                mgvPrograms.setVisibility(View.GONE);
                mgvCategories.setVisibility(View.VISIBLE);
                // Both arrows are made visible here and then set for the root list by
                // setListViewAdapter, when showCategoryList finds one.
                mivLeft.setVisibility(View.VISIBLE);
                mivRight.setVisibility(View.VISIBLE);
                // Show the top-level categories
                showCategoryList(0, "0", FCategoryMap, FSetMap);
                Dialog.DismissProgressSpinner();

                // Teacher and guest accounts get saving turned off in Constant.
                if (Constant.getUSERTYPE() == Constant.TEACHER || Constant.getUSERTYPE() == Constant.GUEST) {
                    Constant.enableSaving = 0;
                }
            }
        }
    }

    // This function is triggered to get the version number of the application released in the Google play store.
    private class getVersion extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The store version comes back as a string, or null, which skips the update check.
            return mVersionChecker.getVersion();
        }

        @Override
        protected void onPostExecute(String version) {
            super.onPostExecute(version);
            if (version != null) {
                // Process the version to see whether an update is available or not
                processVersion(Float.parseFloat(version));
            }
        }
    }


    /**
     * Loads one lesson's words in the background and, on success, hands the lesson menu intent to
     * downloadBulk, which opens it after the audio download.
     */
    private class GetLessonSets extends AsyncTask<Void, Void, Integer> {

        private int fiUserId;
        private int fiSetMasterId;
        private int fiCategoryId;
        private int fiPosition;
        private int fUSMDem;
        private int fUSMDek;
        private String parentName;

        /**
         * Besides keeping its own copies, the constructor writes the category and set master IDs
         * into Constant, so those change as soon as the task is created, before it runs.
         */
        GetLessonSets(int iUserId, int iSetMasterId, int iCategoryId, int iPosition, int USMDem, int USMDek, String pName) {
            fiUserId = iUserId;
            fiSetMasterId = iSetMasterId;
            fiCategoryId = iCategoryId;
            fiPosition = iPosition;
            fUSMDem = USMDem;
            fUSMDek = USMDek;
            parentName = pName;

            Constant.CategoryID = iCategoryId;
            Constant.SetMasterID = iSetMasterId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the application's lesson-set list before this lesson's set is added in the
            // background.
            vocaApp.clearLessonSetList();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return generateLessonSet(fiUserId, fiSetMasterId, fiCategoryId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Without the lesson's words no menu opens; the error shows and the sets grid is
            // enabled again.
            if (result < 0) {
                mgvSets.setEnabled(true);
                if (!isFinishing()) {
                    Dialog.AlertMe(Ceda_MainActivity.this, getString(R.string.error), getString(R.string.cant_connect_to_server), null);
                }
                return;
            }
            // The two user set master IDs go under the keys userSetMaster_id_voca and USMD, and
            // setMaster_id is taken from the activity field FSetMasterID.
            Intent intentVoca = new Intent(Ceda_MainActivity.this, Ceda_VocaMenu.class);
            intentVoca.putExtra("user_id", Constant.getUSERID());
            intentVoca.putExtra("category_id", fiCategoryId);
            intentVoca.putExtra("setMaster_id", FSetMasterID);
            intentVoca.putExtra("userSetMaster_id_voca", fUSMDem);
            intentVoca.putExtra("USMD", fUSMDek);
            intentVoca.putExtra("position", fiPosition);
            intentVoca.putExtra("parentName", parentName);
            intentVoca.putExtra("user_type", Constant.getUSERTYPE());
            intentVoca.putExtra("studyIndicator_voca", 0);
            // The test words supply the audio files to download; the lesson menu starts from the
            // download callback.
            downloadBulk(intentVoca, FVoca_words);
        }
    }

    /**
     * Requests the same getvocawords.php URL twice with different VocaWordsHandler arguments,
     * first for listen words, then for test words. Both lists go into one LessonSet. Returns 0, or
     * -1 when an exception skipped addLessonSet or no test words came (a failed request).
     */
    private int generateLessonSet(int userId, int setMasterId, int categoryId) {
        androidXMLParser parser = new androidXMLParser();
        try {
            // Both calls parse the same URL built from the set master ID; only the
            // VocaWordsHandler mode differs, giving listen-record words and then test words.
            DefaultHandler handler = parser.ParseMe(new URL(FCIPath.getHTTPPath() + "getvocawords.php?SetMasterID=" + Integer.toString(setMasterId)), vocaApp, 2, Integer.toString(setMasterId), Integer.toString(categoryId), "1", new VocaWordsHandler(VocaWordsHandler.LISTEN_RECORD_VOCAWORD));
            FListen_record_words = ((VocaWordsHandler) handler).getListenWords();
            handler = parser.ParseMe(new URL(FCIPath.getHTTPPath() + "getvocawords.php?SetMasterID=" + Integer.toString(setMasterId)), vocaApp, 2, Integer.toString(setMasterId), Integer.toString(categoryId), "1", new VocaWordsHandler(VocaWordsHandler.TEST_VOCAWORD));
            FVoca_words = ((VocaWordsHandler) handler).getTestWords();

            // The set is added before the empty check, so an empty test list is still stored
            // although -1 is returned.
            vocaApp.addLessonSet(new LessonSet(Integer.toString(categoryId), Integer.toString(userId), String.valueOf(setMasterId), FVoca_words, FListen_record_words));
            return FVoca_words.isEmpty() ? -1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Prepares the audio folder, wiping it when free space is low, then starts the bulk download
     * of the given words' audio on the main thread, opening the lesson menu under request code
     * VOCA_TEST2 when the downloader reports done.
     */
    public void downloadBulk(final Intent toNextStudy, final ArrayList<TestVocaWord> arrFilenames) {
        String destination = fStorageLib.get_audio_path();
        File d = new File(destination);
        if(!d.exists()){
            d.mkdirs();
        }
        // 2000 MB plus the 50 MB buffer in deleteOldFiles: with 1900 MB free the whole folder is
        // deleted and recreated before the download.
        deleteOldFiles(destination, 2000);
        // The audio source joins the FTP host with the HTTP audio path from CIPath.
        final String source = FCIPath.getFTPHost() + FCIPath.getHTTPAudio();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BulkDownloader downloader = new BulkDownloader(Ceda_MainActivity.this);
                downloader.setonDownloadDoneListener(new BulkDownloader.onDownloadDoneListener() {
                    @Override
                    public void onDownloadDone(boolean success) {
                        // The next screen opens only from this callback, whether or not the
                        // download succeeded. Without a connection the listener never fires and
                        // the user stays on this screen, with the sets grid enabled again.
                        Ceda_MainActivity.this.startActivityForResult(toNextStudy, VOCA_TEST2);
                    }
                });
                // Only download when a network connection is available
                if (TestConnection.checkInternetConnection(Ceda_MainActivity.this)) {
                    try {
                        downloader.HTTPBulkDownload(arrFilenames, source, destination);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!isFinishing()) {
                    // Without a connection the grid is enabled again so another set can be tried,
                    // and the error alert shows unless the activity is finishing.
                    mgvSets.setEnabled(true);
                    Dialog.AlertMe(Ceda_MainActivity.this, getString(R.string.error), getString(R.string.no_internet_connection), null);
                }
            }
        });
    }

    /**
     * Deletes everything under rootPath, whatever the files' age, when free space on its volume is
     * below the given megabytes plus 50, then recreates the folder; nothing happens when the
     * folder is missing or space suffices.
     */
    private void deleteOldFiles(String rootPath, long smallerThanInMB) {
        File baseFile = new File(rootPath);
        if(!baseFile.exists())
            return;

        StatFs stat = new StatFs(rootPath);
        long bytesAvailable;
        // Widening the first factor to long makes the product a long, so large volumes cannot overflow
        // int. For example, 4096-byte blocks × 1,000,000 free blocks is 4,096,000,000 bytes, about
        // 3906 MB.
        bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
        // Rounds down to whole megabytes by dividing by 1,048,576, so 1,572,864 bytes gives 1 MB.
        long mbAvailable = bytesAvailable / (1024 * 1024);

        File path = new File(rootPath);
        final int buffer = 50;
        // With a threshold of 2000 the folder is wiped at 2049 MB free or less and kept at 2050 MB
        // or more.
        if(mbAvailable < (smallerThanInMB + buffer)) {
            if (path.isDirectory()) {
                DeleteRecursive(path);
            }
            // create before using.
            File f = new File(rootPath);
            if(!f.exists()){
                f.mkdirs();
            }

        }
    }

    /**
     * Deletes depth first, because File.delete() removes a directory only once it is empty; the
     * results of delete() are ignored.
     */
    private static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Button listener for the failed-sets alert; pressing it closes this activity.
     */
    private DialogInterface.OnClickListener onClickNoNetwork = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Ceda_MainActivity.this.finish();
        }
    };


    /**
     * The system back key never steps up the category levels here; it only asks whether to exit,
     * while mivBack handles going up.
     */
    @Override
    public void onBackPressed() {
        Constant.ShowExitDialog(Ceda_MainActivity.this);
    }


}
