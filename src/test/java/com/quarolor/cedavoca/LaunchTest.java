/*
 * The launch tests build Ceda_SplashScreen with Robolectric, answer its permission request by
 * hand, and check what it starts, shows or finishes. The database tests create the tables they
 * need in the application's local and reference databases, since the helper creates none. They
 * then call the DaoManager's DAOs and compare the rows read back through rows.
 */
package com.quarolor.cedavoca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarolor.cedavoca.db.dao.DaoManager;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, as the calling app opens it, and the local databases the application opens behind it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Host {

    private Ceda_SplashScreen launch(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Ceda_SplashScreen.class, intent).setup().get();
    }

    private void answerPermissions(Ceda_SplashScreen splash, int result) {
        // Every requested permission gets the same result, so all are granted or all are denied.
        splash.onRequestPermissionsResult(1, splash.permissions, new int[] {result, result, result, result});
    }

    @Test
    public void withExtrasOpensMainScreenWithTheSameExtrasOnceGranted() {
        // Waits for the app to be signed in before the launch.
        Host.signedInApp();
        Ceda_SplashScreen splash = launch(Host.launchIntent(Ceda_SplashScreen.class, 7, 1));
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        // Finishing is the sign that the splash has started the next screen.
        Host.idleUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Ceda_MainActivity.class.getName(), next.getComponent().getClassName());
        // The extras are handed on unchanged, so user 7 and the center name arrive at the main
        // screen.
        assertEquals(7, next.getIntExtra("user_id", 0));
        assertEquals("Seoul Center", next.getStringExtra("center_name"));
    }

    @Test
    public void withoutExtrasWarnsAndOkCloses() {
        Ceda_SplashScreen splash = launch(new Intent(Host.signedInApp(), Ceda_SplashScreen.class));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.launch_warning), shadowOf(warning).getMessage().toString());
        // Tapping OK should close the splash, which is checked by waiting for isFinishing.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(splash::isFinishing);
    }

    @Test
    public void userIdZeroCloses() {
        // With user id 0, the splash is already finishing when setup returns, with no looper wait.
        assertTrue(launch(Host.launchIntent(Ceda_SplashScreen.class, 0, 1)).isFinishing());
    }

    @Test
    public void permissionDeniedToastsAndCloses() {
        Ceda_SplashScreen splash = launch(Host.launchIntent(Ceda_SplashScreen.class, 7, 1));
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertEquals(splash.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    private static String rows(SQLiteDatabase db, String sql) {
        // Columns are joined with commas and rows with spaces, then the leading space is trimmed:
        // rows (7,5) and (8,9) give "7,5 8,9", and a null column shows as null.
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) for (int i = 0; i < cursor.getColumnCount(); i++) text.append(i == 0 ? " " : ",").append(cursor.getString(i));
        }
        return text.toString().trim();
    }

    /** The local database's saves, with user 8's rows for the same set and word beside user 7's, at the midnight hour. */
    @Test
    public void localSavesChangeOnlyTheUsersRowsAndWriteMidnightAsHour0() throws Exception {
        SQLiteDatabase db = Host.signedInApp().getDaoManager().getDatabase();
        // The tables are created here because the app's helper creates none.
        db.execSQL("CREATE TABLE user_set_details (id INTEGER PRIMARY KEY, iStudyCount, user_id, set_master_id, user_set_master_id, iTestType, dictionary_id, sRnd1XO, sRnd2XO, sRnd3XO, sRnd4XO, sRnd5XO, sRnd6XO, bDone)");
        db.execSQL("CREATE TABLE user_set_masters (id INTEGER PRIMARY KEY, user_id, set_master_id, iScore, sTitle, iTestType, iWTRStatus, iRnd1, iRnd2, iRnd3, iWordCnt, dDate)");
        db.execSQL("CREATE TABLE user_wordcount (id INTEGER PRIMARY KEY, user_id INTEGER, iTrials, dictionary_id INTEGER, iWordLevel, dictionary_word, iCorrectCount)");
        db.execSQL("CREATE TABLE user_sets (id INTEGER PRIMARY KEY, user_id INTEGER, set_master_id INTEGER, iTest1Score, iTest1Trials, iRnd1Stats, iRnd2Stats, iRnd3Stats, iTest2Score, iTest2Trials, iRnd4Stats, iRnd5Stats, iRnd6Stats)");
        // User 8's rows share set 104 and word 5 with user 7's rows but hold 9s, so any save that
        // touched them would show.
        db.execSQL("INSERT INTO user_sets VALUES (null, 7, 104, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1), (null, 8, 104, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9)");
        db.execSQL("INSERT INTO user_wordcount VALUES (null, 7, 1, 5, 1, 'bread', 2), (null, 8, 1, 5, 1, 'bread', 9)");
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The zone is shifted so that local time falls in the midnight hour: at 15 h UTC the
        // offset is +9, and at 5 h UTC it is -5, both giving hour 0.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hour <= 12 ? -hour : 24 - hour)));
        try {
            DaoManager manager = Host.signedInApp().getDaoManager();
            assertEquals("1", manager.getDaoDBModify().setDBSaveData(1, null, "7||104||1||30||5,O,O,O||Food"));
            assertEquals("1", manager.getDaoDBModify().setDBSaveData(2, null, "7||104||2||30||5,O,O||Food"));
            assertEquals("1", manager.getDaoDBModify().setDBSaveData(3, null, "7||1||5||1||104||0"));
            String saved = rows(db, "SELECT dDate FROM user_set_masters LIMIT 1");
            // dDate is parsed with HH in the shifted zone; a midnight hour written as 12 would
            // parse as noon, twelve hours ahead of now, and fail the check.
            assertTrue(saved, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(saved).getTime() <= System.currentTimeMillis());
        } finally {
            // The default zone is restored even on failure, so later tests in the same JVM see the
            // original.
            TimeZone.setDefault(zone);
        }
        // User 7's columns all rise from 1 to 2, while user 8's stay at 9.
        assertEquals("7,2,2,2,2,2,2,2,2,2,2 8,9,9,9,9,9,9,9,9,9,9", rows(db, "SELECT user_id, iTest1Score, iTest1Trials, iRnd1Stats, iRnd2Stats, iRnd3Stats, iTest2Score, iTest2Trials, iRnd4Stats, iRnd5Stats, iRnd6Stats FROM user_sets"));
        // Only user 7's correct count changes, from 2 to 5.
        assertEquals("7,5 8,9", rows(db, "SELECT user_id, iCorrectCount FROM user_wordcount"));
    }

    /** resetDb reopens the local database; the manager's DAOs then read it and the attached reference database. */
    @Test
    public void afterResetDbTheDaosReadCategoriesWithNullColumnsAndTheReferenceStudies() {
        DaoManager manager = Host.signedInApp().getDaoManager();
        manager.getDatabase().execSQL("CREATE TABLE categories (id, sNumber, sName, iParent, sReference, iOrder, iReadyForUse, sProgramID, iActive)");
        // Row 1 has a null iParent and row 2 a null iReadyForUse, to check how nulls are read.
        manager.getDatabase().execSQL("INSERT INTO categories VALUES (1, null, 'Food', null, null, 1, 1, '2002', 1), (2, null, 'Home', 0, null, 2, null, '2002', 1)");
        manager.getDatabaseRef().execSQL("CREATE TABLE studies (stud_id, stud_name, stud_parent)");
        manager.getDatabaseRef().execSQL("CREATE TABLE user_study_assignment (usa_user_id, usa_study)");
        manager.getDatabaseRef().execSQL("INSERT INTO studies VALUES (3, 'Food', 0)");
        manager.resetDb();
        // Rows are joined with ~~ and fields with ||, and both nulls come back as 0.
        assertEquals("1||Food||0||1||1~~2||Home||0||2||0", manager.getDaoDBRetrieval().getDBDirectData(1, null, null));
        assertTrue(manager.getDaoDBRetrieval().getCategoryMain_Studies("1", "7").toString().contains("<STUDY id=\"3\" name=\"Food\" stud_parent=\"0\">"));
    }
}
