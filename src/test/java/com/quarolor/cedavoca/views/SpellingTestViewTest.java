/*
 * Runs Ceda_VocaTest under Robolectric on a three-word lesson set registered with VocaApplication.
 * The test clicks through the six EK and KE questions, then spells each word with the letter
 * buttons. It checks the question text, the slot layout, how the letter counts go down and back
 * up, the right and wrong counters, and the finish toast. The helpers read the views of the single
 * `activity` field, and nextQuestion moves the main looper on between answers.
 */
package com.quarolor.cedavoca.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarolor.cedavoca.Ceda_VocaTest;
import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.VocaApplication;
import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.classes.VocaWord;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.http.LessonSet;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The spelling part of the vocabulary test, reached through the EK and KE parts as the lesson
 * menu opens Ceda_VocaTest. Saving is off (as for user types 2 and 3), so no server is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class SpellingTestViewTest {

    /**
     * Assigned only at the buildActivity call inside the test, so the helpers below work only
     * after that point.
     */
    private Ceda_VocaTest activity;

    /** Constant is shared by the tests that run in the same sandbox */
    @After
    public void saveAgain() {
        Constant.enableSaving = 1;
    }

    @Test
    public void spellingRecordsRightAndWrongAnswersWithRemovedLetter() {
        Constant.enableSaving = 0;
        ArrayList<TestVocaWord> words = new ArrayList<>();
        words.add(new TestVocaWord(1, 11, 1, "importance", "중요성", "", "", "", -1, ""));
        words.add(new TestVocaWord(2, 12, 1, "dog", "개", "", "", "", -1, ""));
        words.add(new TestVocaWord(3, 13, 1, "egg", "달걀", "", "", "", -1, ""));
        VocaApplication app = (VocaApplication) RuntimeEnvironment.getApplication();
        // The numbers 5, 7 and 9 in this set come back as the category_id, user_id and
        // setMaster_id extras below, which is how the activity finds these words.
        app.addLessonSet(new LessonSet("5", "7", "9", words, new ArrayList<VocaWord>()));

        Intent intent = new Intent(app, Ceda_VocaTest.class);
        intent.putExtra("user_id", 7);
        intent.putExtra("category_id", 5);
        intent.putExtra("setMaster_id", 9);
        intent.putExtra("userSetMaster_id_voca", 0);
        activity = Robolectric.buildActivity(Ceda_VocaTest.class, intent).setup().get();

        // EK, then KE: any choice will do
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.btnOption1).performClick();
            nextQuestion();
        }

        assertEquals("중요성", text(R.id.tvQuestion));
        ViewGroup blanks = activity.findViewById(R.id.layoutBlanks);
        // One blank for each of the ten letters of "importance".
        assertEquals(10, blanks.getChildCount());
        // each letter slot can be seen and each letter button tapped on the screen (320dp wide)
        int[] location = new int[2];
        for (ViewGroup grid : new ViewGroup[] {blanks, activity.findViewById(R.id.layoutLetters)}) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).getLocationOnScreen(location);
                assertTrue(location[0] + grid.getChildAt(i).getWidth()
                        <= activity.getResources().getDisplayMetrics().widthPixels);
            }
        }
        // All ten letters of "importance" differ, so each button is labelled "(1)". Each tap fills
        // the next slot and brings that count to 0: "e", typed last, lands in slot 9, and its
        // button shows "e (0)" and is disabled.
        for (char c : "importance".toCharArray()) letter(c + " (1)").performClick();
        assertEquals("e", slot(9).getText().toString());
        assertFalse(letter("e (0)").isEnabled());
        nextQuestion();

        // "importance" was spelled right, so only the right-answer count has gone up.
        assertEquals("1", text(R.id.tvCorrectCount));
        assertEquals("0", text(R.id.tvWrongCount));
        letter("o (1)").performClick();
        assertEquals("o", slot(0).getText().toString());
        assertFalse(letter("o (0)").isEnabled());
        // btnRemove clears the filled slot and returns its letter, so "o" goes back to "(1)" and
        // is enabled again.
        activity.findViewById(R.id.btnRemove).performClick();
        assertEquals("", slot(0).getText().toString());
        assertTrue(letter("o (1)").isEnabled());
        // This spells "god" instead of "dog", which is counted as one wrong answer.
        letter("g (1)").performClick();
        letter("o (1)").performClick();
        letter("d (1)").performClick();
        nextQuestion();

        assertEquals("1", text(R.id.tvCorrectCount));
        assertEquals("1", text(R.id.tvWrongCount));
        // "egg" has two g's, so after one tap the button still reads "g (1)" and stays enabled.
        // The taps then spell "geg", a wrong answer.
        letter("g (2)").performClick();
        assertTrue(letter("g (1)").isEnabled());
        letter("e (1)").performClick();
        letter("g (1)").performClick();
        nextQuestion();

        // After the third spelling question the activity shows the finish message and closes
        // itself.
        assertEquals(activity.getString(R.string.test_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The presenters wait a second before the next question */
    private void nextQuestion() {
        // The main looper's clock moves forward one second, which runs the delayed tasks due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Position is 0-based over the children of layoutBlanks; each child is cast to a TextView.
     */
    private TextView slot(int position) {
        return (TextView) ((ViewGroup) activity.findViewById(R.id.layoutBlanks)).getChildAt(position);
    }

    /**
     * Labels carry the number of letters left, such as "g (2)", so a lookup finds a button only in
     * that exact state. Otherwise the AssertionError fails the test.
     */
    private Button letter(String label) {
        ViewGroup letters = activity.findViewById(R.id.layoutLetters);
        for (int i = 0; i < letters.getChildCount(); i++) {
            Button button = (Button) letters.getChildAt(i);
            if (button.getText().toString().equals(label)) return button;
        }
        throw new AssertionError("no letter button " + label);
    }
}
