/*
 * Opens the two words-to-remember drills with the extras the tests pass after a save, using a user
 * set master id produced by posting a test result, and checks what the drills save on the server.
 * The vocabulary drill lists the words marked X and shows the chosen one. Once that word is typed
 * into every field of the input table, the drill saves it and drops it from the list, finishing
 * after the last word. The EmE drill takes each word through three fields. Navigation and
 * WTRVocaActivity.fiCursor are static, so they are reset around each test, and each test uses its
 * own user id so received() sees only its own requests.
 */
package com.quarolor.cedavoca;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.quarolor.cedavoca.commons.Constant;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The words-to-remember drills, opened as the two tests open them after a save with wrong words. */
@RunWith(RobolectricTestRunner.class)
public class WordsToRememberTest extends Host {

    /** The breadcrumb the category screens leave, which the daily record carries; the drill's static cursor as in a new process. */
    @Before
    public void enterLesson() {
        Constant.setNavigation("Food Basics");
        // Without this reset, fiCursor would keep the previous test's chosen word.
        WTRVocaActivity.fiCursor = 0;
    }

    @After
    public void leaveLesson() {
        Constant.RemoveNavigation();
    }

    @Test
    public void vocaDrillTypesTheWordInEveryFieldSavesItAndClosesAfterTheLast() throws IOException {
        // Apple is X in spelling and bread is X in EK, so there are two words to drill; milk has
        // none.
        WTRVocaActivity drill = open(vocaDrill(401, "1,O,X,O|2,X,O,O|3,O,O,O"));
        ListView list = drill.findViewById(R.id.wtr_listWords);
        // The list fills after setup, so the looper runs until both rows exist.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("apple", text(drill, R.id.wtr_txtEnglish));
        // Clicking the second row selects bread, showing its English and Korean.
        list.getChildAt(1).findViewById(R.id.LLitem).performClick();
        assertEquals("bread", text(drill, R.id.wtr_txtEnglish));
        assertEquals("빵", text(drill, R.id.wtr_txtTrans));

        typeInEveryField(drill, "bread");
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // After the first word: one points request, and a daily record with wtr_vocatest 1.
        assertEquals(1, received("point_insert.php", "user_id", 401).size());
        assertEquals("1", received("study_daily_insert.php", "user_id", 401).get(0).get("wtr_vocatest"));
        assertEquals("apple", text(drill, R.id.wtr_txtEnglish));

        typeInEveryField(drill, "apple");
        idleUntil(drill::isFinishing);
        assertEquals("WTR Exam Finished!", ShadowToast.getTextOfLatestToast());
        // Each save sends DicID and Done: bread (2) with 0 while a word remains, then apple (1)
        // with 1 as the last.
        assertEquals(Arrays.asList("2 0", "1 1"), received("wtr_updatehistories.php", "UserID", 401).stream()
                .map(save -> save.get("DicID") + " " + save.get("Done")).collect(toList()));
    }

    /** The user leaves the app on the second word and comes back to it: that word is the one that leaves the list. */
    @Test
    public void vocaDrillLeavingAndComingBackKeepsTheChosenWord() throws IOException {
        ActivityController<WTRVocaActivity> controller = Robolectric.buildActivity(WTRVocaActivity.class,
                vocaDrill(404, "1,O,X,O|2,X,O,O|3,O,O,O")).setup();
        WTRVocaActivity drill = controller.get();
        ListView list = drill.findViewById(R.id.wtr_listWords);
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.LLitem).performClick();
        // A full pause-to-resume cycle; the drill must still be on bread, the second row.
        controller.pause().stop().restart().start().resume();
        typeInEveryField(drill, "bread");
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("apple", text(drill, R.id.wtr_txtEnglish));
    }

    @Test
    public void vocaDrillRefusedSaveShowsErrorAndKeepsTheWord() throws IOException {
        Intent intent = vocaDrill(402, "1,O,O,X|2,O,O,O|3,O,O,O");
        // The drill open twice: once the first has saved apple, the server refuses it from the second
        WTRVocaActivity first = open(intent), second = open(intent);
        // Each list holds only apple, the one word marked X.
        idleUntil(() -> ((ListView) second.findViewById(R.id.wtr_listWords)).getChildCount() == 1
                && ((ListView) first.findViewById(R.id.wtr_listWords)).getChildCount() == 1);
        typeInEveryField(first, "apple");
        idleUntil(first::isFinishing);

        typeInEveryField(second, "apple");
        // the save's spinner, then the error over it
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.getString(R.string.data_not_saved), shadowOf(error).getMessage().toString());
        assertEquals("apple", text(second, R.id.wtr_txtEnglish));
        // The word stays in the list because it was not saved.
        assertEquals(1, ((ListView) second.findViewById(R.id.wtr_listWords)).getAdapter().getCount());
    }

    @Test
    public void emeDrillTakesEachWordThreeTimesSavesItAndClosesAfterTheLast() throws IOException {
        // Apple (X in one round) and milk (X in both) are drilled; bread, right throughout, is
        // not.
        Intent intent = drillIntent(WTREMActivity.class, 403, postTestResult(403, 101, 2, "1,O,X|2,O,O|3,X,X"));
        WTREMActivity drill = Robolectric.buildActivity(WTREMActivity.class, intent).setup().get();
        for (String word : new String[] {"apple", "milk"}) {
            idleUntil(() -> word.equals(text(drill, R.id.tv_wtr_word)));
            // Each word is typed into all three fields in order.
            for (int id : new int[] {R.id.edt_wtr_word, R.id.edt_wtr_word1, R.id.edt_wtr_word2}) {
                EditText field = drill.findViewById(id);
                assertTrue(field.isEnabled());
                field.setText(word);
            }
            // Waits for this word's save: one request after apple, two after milk.
            idleUntil(() -> received("wtr_updatehistories.php", "UserID", 403).size() == ("apple".equals(word) ? 1 : 2));
        }
        idleUntil(drill::isFinishing);
        // DicID 1 with Done 0, then DicID 3 with Done 1 as the last.
        assertEquals(Arrays.asList("1 0", "3 1"), received("wtr_updatehistories.php", "UserID", 403).stream()
                .map(save -> save.get("DicID") + " " + save.get("Done")).collect(toList()));
    }

    /** Ceda_VocaTest's save of lesson 101 (TestType 1): its words with an X make the user set master it passes on. */
    private static Intent vocaDrill(int userId, String answers) throws IOException {
        Constant.setUSERID(userId); // kept there by Ceda_MainActivity for the signed-in user
        return drillIntent(WTRVocaActivity.class, userId, postTestResult(userId, 101, 1, answers));
    }

    /** The extras the two tests put in the intent that opens their drill. */
    private static Intent drillIntent(Class<? extends Activity> drill, int userId, int userSetMasterId) {
        return new Intent(signedInApp(), drill).putExtra("user_id", userId).putExtra("category_id", 1101)
                .putExtra("setMaster_id", 101).putExtra("userSetMaster_id_voca", userSetMasterId)
                .putExtra("user_orig_name", "Mina Kim").putExtra("user_name", "mina")
                .putExtra("today_points", 0).putExtra("total_points", 0).putExtra("qc_mode", 0);
    }

    private static WTRVocaActivity open(Intent intent) {
        return Robolectric.buildActivity(WTRVocaActivity.class, intent).setup().get();
    }

    /** Types the word into each input field in turn, as the drill enables them; the prompt hides after the first. */
    private static void typeInEveryField(WTRVocaActivity drill, String word) {
        TableLayout rows = drill.findViewById(R.id.wtr_tablelayoutInput);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first child of each table row is a group, and that group's first child is the
            // field.
            EditText field = (EditText) ((ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getChildAt(0);
            assertTrue(field.isEnabled());
            field.setText(word);
            // Once any field is filled, the English word reads Hidden.
            assertEquals("Hidden", text(drill, R.id.wtr_txtEnglish));
        }
    }
}
