/*
 * Exercises the main screen opened as from the launcher: the programs grid, drilling into
 * categories and lessons with the breadcrumb trail, failures when the network goes away, the store
 * update prompt and the exit dialog. Most tests wait for async results with shows, which runs the
 * looper until a grid displays the expected cell texts. They check the stub servers' request logs
 * by comparing counts taken before the action. A few tests call adapters and SecurityHelper
 * directly to check paging, status icons and the Basic authorization header without a screen.
 */
package com.quarolor.cedavoca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolor.cedavoca.adapters.GridViewAdapter;
import com.quarolor.cedavoca.adapters.ListViewAdapter;
import com.quarolor.cedavoca.adapters.ProgramsAdapter;
import com.quarolor.cedavoca.classes.Programs;
import com.quarolor.cedavoca.classes.Set;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.security.SecurityHelper;

import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/** The main screen, opened with the extras the launcher passes on: programs, categories, lessons, update check and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

    private static Ceda_MainActivity open(int userId) {
        return Robolectric.buildActivity(Ceda_MainActivity.class, launchIntent(Ceda_MainActivity.class, userId, 1)).setup().get();
    }

    /** The main screen once its programs are shown. */
    private static Ceda_MainActivity programsShown(int userId) {
        Ceda_MainActivity main = open(userId);
        shows(main.findViewById(R.id.gvPrograms), R.id.tvItem, "Essentials", "Grammar");
        return main;
    }

    /**
     * Reads only the cells the grid has laid out, so it lists what is on screen, not the whole
     * adapter.
     */
    private static List<String> texts(GridView grid, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Runs the looper until the grid shows these texts. */
    private static void shows(GridView grid, int textId, String... expected) {
        try {
            // If idleUntil gives up with an AssertionError, the assertEquals below reports the
            // texts actually shown, or "(hidden)", instead of a bare time-out.
            idleUntil(() -> grid.isShown() && texts(grid, textId).equals(List.of(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(List.of(expected), grid.isShown() ? texts(grid, textId) : List.of("(hidden)"));
        }
    }

    private static void tap(GridView grid, int position) {
        // The laid-out cell is passed as the clicked view, so the grid must already show it; the
        // position also serves as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void click(Ceda_MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    private static int visibility(Ceda_MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static int icon(View cell) {
        // Status icons are compared by the drawable resource they were created from.
        return shadowOf(((ImageView) cell.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId();
    }

    /** The intent the screen starts when the dialog's positive button is tapped (earlier ones, e.g. the permission request, dropped). */
    private static Intent startedOnYes(Ceda_MainActivity main, AlertDialog dialog) {
        while (shadowOf(main).getNextStartedActivity() != null) { }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda keep the intent it took, since a lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Programs to categories, down to the set groups of Elementary > Food. */
    private static void openFood(Ceda_MainActivity main) {
        GridView categories = main.findViewById(R.id.gvCategories);
        // Each tap refills the same categories grid, so every wait checks that the next level, not
        // the last one, is shown.
        tap(main.findViewById(R.id.gvPrograms), 0);
        shows(categories, R.id.tvItem, "Elementary", "Middle School");
        tap(categories, 0);
        shows(categories, R.id.tvItem, "Food", "Animals");
        tap(categories, 0);
        shows(categories, R.id.tvItem, "Food Basics");
    }

    @Test
    public void programsShowCentreStudentVersionAndProgramsOnOnePage() {
        Ceda_MainActivity main = programsShown(101);
        assertEquals("Seoul Center", ((TextView) main.findViewById(R.id.tvCenterName)).getText().toString());
        assertEquals("Mina Kim", ((TextView) main.findViewById(R.id.tvStudentName)).getText().toString());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        // Both programs fit on one page, so neither paging arrow is visible.
        assertEquals(View.INVISIBLE, visibility(main, R.id.ivLeft));
        assertEquals(View.INVISIBLE, visibility(main, R.id.ivRight));
    }

    @Test
    public void unreachableServerToastsAndClosesTheApp() {
        // With no active network the screen cannot reach the server at start-up and ends the
        // process, so System.exit is turned into a SecurityException this test can catch.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SecurityManager before = System.getSecurityManager();
        boolean exited = false;
        // The replacement manager allows everything except exit, and the previous one is restored
        // in finally so later tests are unaffected.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            open(106);
            // The condition never holds, so this wait ends only in the exit exception or in
            // failure.
            idleUntil(() -> false); // until the app exits
        } catch (SecurityException exit) {
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cant_connect_to_server), ShadowToast.getTextOfLatestToast());
        assertTrue(exited);
    }

    @Test
    public void categoriesSignInDrillDownAndBackWithBreadcrumbs() {
        signedInApp();
        // Counts are taken after signedInApp, so the asserts check that drilling down made exactly
        // one login and one categories request.
        int logins = StubServers.received("web_login.php").size();
        int categoryRequests = StubServers.received("categories_sets.php").size();
        Ceda_MainActivity main = programsShown(102);
        GridView categories = main.findViewById(R.id.gvCategories);
        openFood(main);
        assertEquals(logins + 1, StubServers.received("web_login.php").size());
        assertEquals(categoryRequests + 1, StubServers.received("categories_sets.php").size());
        // The trail holds one name per category level entered; the program tap adds none.
        assertEquals(List.of("Elementary", "Food"), Constant.navigationName);

        // Each back press pops one trail name and redraws that level; at the top level, back hides
        // the categories and shows the programs again.
        click(main, R.id.ivBack);
        shows(categories, R.id.tvItem, "Food", "Animals");
        assertEquals(List.of("Elementary"), Constant.navigationName);
        click(main, R.id.ivBack);
        shows(categories, R.id.tvItem, "Elementary", "Middle School");
        assertEquals(List.of(), Constant.navigationName);
        click(main, R.id.ivBack);
        shows(main.findViewById(R.id.gvPrograms), R.id.tvItem, "Essentials", "Grammar");
        assertEquals(View.GONE, categories.getVisibility());
    }

    @Test
    public void failedCategoriesRequestKeepsTheProgramsNotThePreviousCategories() {
        signedInApp();
        Ceda_MainActivity main = programsShown(107);
        GridView programs = main.findViewById(R.id.gvPrograms);
        tap(programs, 0);
        shows(main.findViewById(R.id.gvCategories), R.id.tvItem, "Elementary", "Middle School");
        click(main, R.id.ivBack);
        shows(programs, R.id.tvItem, "Essentials", "Grammar");
        // The network drops only after one successful round, so the test checks that a failed
        // request does not bring back the earlier categories.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(programs, 1);
        idleUntil(() -> main.getString(R.string.cant_connect_to_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, programs.getVisibility());
        assertEquals(View.GONE, visibility(main, R.id.gvCategories));
    }

    @Test
    public void categoryWithoutLessonsShowsItsLevelAgain() {
        signedInApp();
        Ceda_MainActivity main = programsShown(108);
        GridView categories = main.findViewById(R.id.gvCategories);
        tap(main.findViewById(R.id.gvPrograms), 1);
        shows(categories, R.id.tvItem, "Verbs", "Nouns");
        // Nouns has no lessons: tapping it leaves the same level on screen and adds nothing to the
        // trail, and back still leads to the programs.
        tap(categories, 1);
        shows(categories, R.id.tvItem, "Verbs", "Nouns");
        assertEquals(List.of(), Constant.navigationName);
        click(main, R.id.ivBack);
        shows(main.findViewById(R.id.gvPrograms), R.id.tvItem, "Essentials", "Grammar");
    }

    @Test
    public void failedLessonsRequestShowsTheErrorNotTheEarlierLessons() {
        signedInApp();
        Ceda_MainActivity main = programsShown(109);
        openFood(main);
        GridView categories = main.findViewById(R.id.gvCategories);
        tap(categories, 0);
        shows(main.findViewById(R.id.gvSets), R.id.tvSetName, "LESSON 1", "LESSON 2", "LESSON 3", "LESSON 4", "LESSON 5", "LESSON 6");
        click(main, R.id.ivBackGV);
        shows(categories, R.id.tvItem, "Food Basics");
        // the network drops once the lessons request is under way
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Set just before task.run, so the tap is accepted and the request starts with the
            // network already gone.
            shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            task.run();
        });
        tap(categories, 0);
        String cantConnect = main.getString(R.string.cant_connect_to_server);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && cantConnect.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The lessons panel stays hidden instead of showing the six lessons loaded earlier.
        assertEquals(View.GONE, visibility(main, R.id.gvRelative));
    }

    @Test
    public void lessonsGridSixAPageWithStatusIconsBackAndHome() {
        signedInApp();
        Ceda_MainActivity main = programsShown(103);
        GridView lessons = main.findViewById(R.id.gvSets);
        openFood(main);
        tap(main.findViewById(R.id.gvCategories), 0);
        shows(lessons, R.id.tvSetName, "LESSON 1", "LESSON 2", "LESSON 3", "LESSON 4", "LESSON 5", "LESSON 6");
        List<Map<String, String>> requests = StubServers.received("getusersets.php");
        // Map equality means the lessons request carries exactly these fields: category 1101, user
        // 103 and app 1.
        assertEquals(Map.of("CID", "1101", "UID", "103", "AppID", "1"), requests.get(requests.size() - 1));
        assertEquals("Lesson (Food Basics)", ((TextView) main.findViewById(R.id.tvSetName)).getText().toString());
        // User 103 has no results, so every lesson shows the study icon.
        for (int i = 0; i < 6; i++) assertEquals(R.drawable.ceda_voca_study_icon, icon(lessons.getChildAt(i)));
        assertEquals(View.INVISIBLE, visibility(main, R.id.ivLeft));

        // Seven lessons split into pages of six and one: right shows page two and then hides
        // itself, and left brings page one back.
        click(main, R.id.ivRight);
        shows(lessons, R.id.tvSetName, "LESSON 7");
        assertEquals(View.INVISIBLE, visibility(main, R.id.ivRight));
        assertEquals(View.VISIBLE, visibility(main, R.id.ivLeft));
        click(main, R.id.ivLeft);
        shows(lessons, R.id.tvSetName, "LESSON 1", "LESSON 2", "LESSON 3", "LESSON 4", "LESSON 5", "LESSON 6");
        assertEquals(View.INVISIBLE, visibility(main, R.id.ivLeft));
        assertEquals(View.VISIBLE, visibility(main, R.id.ivRight));

        // The home icon starts a fresh main screen through the application and clears the trail.
        click(main, R.id.ivListGV);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Ceda_MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(List.of(), Constant.navigationName);
        // Back from the lessons shows the set groups again and hides the lessons panel.
        click(main, R.id.ivBackGV);
        shows(main.findViewById(R.id.gvCategories), R.id.tvItem, "Food Basics");
        assertEquals(View.GONE, visibility(main, R.id.gvRelative));
    }

    @Test
    public void statusIconFromTrialCountsAndTests() {
        // The sets differ only in later numbers: all zeros gives study, a non-zero ninth or tenth
        // argument gives learning, and a non-zero sixth or seventh with zeros after it gives
        // relearning.
        ArrayList<Set> sets = new ArrayList<>(List.of(
                new Set(1, 9, "never tested", 3, 0, 0, 0, 0, 0, 0),
                new Set(2, 9, "voca test words left", 3, 0, 1, 0, 0, 1, 0),
                new Set(3, 9, "eme test words left", 3, 0, 0, 2, 0, 0, 1),
                new Set(4, 9, "tested, none left", 3, 0, 1, 1, 0, 0, 0)));
        GridViewAdapter adapter = new GridViewAdapter(RuntimeEnvironment.getApplication(), sets);
        int[] expected = {R.drawable.ceda_voca_study_icon, R.drawable.ceda_voca_learning_icon,
                R.drawable.ceda_voca_learning_icon, R.drawable.ceda_voca_relearning_icon};
        for (int i = 0; i < expected.length; i++) {
            // The set title is the assert message, so a failure names its case.
            assertEquals(sets.get(i).getTitle(), expected[i], icon(adapter.getView(i, null, null)));
        }
    }

    @Test
    public void basicAuthorizationOfALongNameAndPasswordStaysOnOneLine() {
        String name = "a-longer-application-name", password = SecurityHelper.MD5("salt");
        // The expected value uses java.util's basic encoder, which never inserts line breaks, so
        // equality shows encodeAuth keeps the whole value on one line.
        assertEquals("Basic " + Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8)),
                SecurityHelper.encodeAuth(name, password));
    }

    @Test
    public void pagingOfProgramsAndCategoriesEightAPage() {
        ArrayList<Programs> programs = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            programs.add(new Programs("http://localhost/" + i + "/", "P" + i, i));
            titles.add("C" + i);
        }
        // With ten items and eight to a page, a last argument of 8 gives the second page, items 9
        // and 10 (count 2), while 0 gives the full first page of 8.
        ProgramsAdapter programsPage2 = new ProgramsAdapter(RuntimeEnvironment.getApplication(), programs, 8, 10, 8);
        ListViewAdapter categoriesPage2 = new ListViewAdapter(RuntimeEnvironment.getApplication(), titles, 8, 10, 8);
        assertEquals(2, programsPage2.getCount());
        assertEquals(2, categoriesPage2.getCount());
        assertEquals(8, new ListViewAdapter(RuntimeEnvironment.getApplication(), titles, 8, 10, 0).getCount());
        assertEquals("P9", ((TextView) programsPage2.getView(0, null, null).findViewById(R.id.tvItem)).getText().toString());
        assertEquals("C10", ((TextView) categoriesPage2.getView(1, null, null).findViewById(R.id.tvItem)).getText().toString());
        assertEquals("P9", ((Programs) programsPage2.getItem(0)).getName());
        assertEquals("C10", categoriesPage2.getItem(1));
    }

    @Test
    public void newerStoreVersionShowsUpdateDialogWhoseOkOpensTheStore() throws Exception {
        // A store activity with a launcher filter is registered so the market intent the app
        // builds resolves to that package.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        packages.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(store, launcher);
        // The stub store reports 1.1 against the app's 1.0, which brings up the update dialog;
        // finally restores 1.0 for other tests.
        StubServers.setStoreVersion("cedavoca", "1.1");
        try {
            Ceda_MainActivity main = open(104);
            // this screen's own dialog: a main screen of an earlier test may still finish its check
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == main);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.prompt_updateavailable), shadowOf(update).getTitle().toString());
            Intent market = startedOnYes(main, update);
            // Yes opens the store's details page for the app's own package.
            assertEquals("com.android.vending", market.getComponent().getPackageName());
            assertEquals("market://details?id=com.quarolor.cedavoca", market.getDataString());
        } finally {
            StubServers.setStoreVersion("cedavoca", "1.0");
        }
    }

    @Test
    public void exitDialogYesSendsExitAndAMainScreenWithExitCloses() {
        Ceda_MainActivity main = programsShown(105);
        click(main, R.id.ivOut);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.close_warning), shadowOf(exit).getMessage().toString());
        Intent intent = startedOnYes(main, exit);
        // Yes restarts the main screen with EXIT set, and a main screen launched with that extra
        // finishes during setup.
        assertEquals(Ceda_MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EXIT", false));
        assertTrue(Robolectric.buildActivity(Ceda_MainActivity.class, intent).setup().get().isFinishing());
    }
}
