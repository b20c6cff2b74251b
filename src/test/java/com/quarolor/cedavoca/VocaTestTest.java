/*
 * Runs the vocabulary test and the EmE test of lesson 101 end to end under Robolectric, then
 * checks what the server received. start() parses the lesson's words, files them in the
 * application as a LessonSet, downloads their audio and opens the test with the lesson menu's
 * extras. answer() and answerEmE() recognise the word on screen through shown(), press a right or
 * wrong button through click(), and idle the main looper between questions. Every MediaPlayer the
 * app creates is collected in players by the listener set in setUp, so playing() can tell whether
 * a clip sounds. last() reads the final request recorded for a script and user.
 */
package com.quarolor.cedavoca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.StorageLib;
import com.quarolor.cedavoca.data.VocaOption;
import com.quarolor.cedavoca.http.BulkDownloader;
import com.quarolor.cedavoca.http.LessonSet;
import com.quarolor.cedavoca.parser.VocaWordsHandler;
import com.quarolor.cedavoca.parser.androidXMLParser;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


/**
 * The vocabulary test and the EmE test on lesson 101 of the stand-in (apple, bread, milk: ids 1, 2,
 * 3), started with the lesson menu's extras, down to what the server received. Spelling letters and saving off:
 * views/SpellingTestViewTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VocaTestTest extends Host {

    /**
     * The option buttons show their own text, so OPTIONS serves as both buttons and labels in
     * click(); the EmE choices keep their text in separate views, paired by index with CHOICES.
     */
    private static final int[] OPTIONS = {R.id.btnOption1, R.id.btnOption2, R.id.btnOption3};
    private static final int[] CHOICES = {R.id.btnChoice1, R.id.btnChoice2, R.id.btnChoice3};
    private static final int[] CHOICE_TEXTS = {R.id.tvText1, R.id.tvText2, R.id.tvText3};
    /**
     * Filled in creation order, so the last entry is the player of the most recent question.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set by start() and read by shown() to recognise the question and pick answers.
     */
    private ArrayList<TestVocaWord> words;
    private Activity activity;

    /** The host's media player takes the mp3; a new app process saves results; the lesson's breadcrumb. */
    @Before
    public void setUp() {
        // Every source reports a 500 ms clip with no preparation delay, so any file the app opens
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // These flags are static and survive between tests in one JVM, so each is reset here; with
        // serverdate null the daily start_date is checked against the local clock.
        Constant.enableSaving = 1;
        Constant.serverdate = null;
        Constant.setNavigation("Lesson 1");
    }

    @After
    public void tearDown() {
        // Static navigation would otherwise carry into the next test.
        Constant.RemoveNavigation();
    }

    @Test
    public void vocabularyTestSavesAllThreePartsAndOpensWordsToRemember() throws Exception {
        // Each test uses its own user id, so last() only sees that test's requests.
        start(Ceda_VocaTest.class, 301, 101);
        assertEquals(Set.of("사과", "빵", "우유"), texts(OPTIONS));
        assertTrue(playing()); // apple's clip, out of the downloaded archive
        activity.findViewById(R.id.ivSound).performClick(); // mute: stops it, the next word stays silent
        assertFalse(playing());
        // The second question, bread, must also stay silent, showing that muting holds across
        // questions.
        answer(true);
        assertEquals("bread", text(R.id.tvQuestion));
        assertFalse(playing());
        answer(true, true, true, false); // EK done; KE: apple right, bread wrong
        // The counters restart with each part: on KE's third word the screen shows one right
        // (apple) and one wrong (bread).
        assertEquals("3/3", text(R.id.tvVocaNumber));
        assertEquals("1", text(R.id.tvCorrectCount));
        assertEquals("1", text(R.id.tvWrongCount));
        // The X drawable marks the last answer as wrong.
        ImageView mark = activity.findViewById(R.id.imgXO);
        assertEquals(R.drawable.x_icon, shadowOf(mark.getDrawable()).getCreatedFromResId());
        answer(true, false, false, true); // KE milk; spelling: apple, bread wrong
        // Results are sent after the last spelling answer; finishing comes once the save has
        // completed.
        idleUntil(activity::isFinishing);

        // For each word id, Ans lists EK, KE and spelling in that order. For example, apple is
        // O,O,X because its spelling was reversed, and bread is O,X,X.
        assertEquals("1,O,O,X|2,O,X,X|3,O,O,O", last("test_updatehistories.php", "UserID", 301).get("Ans"));
        // Six points, one for each O in Ans: apple 2, bread 1, milk 3.
        assertEquals("6", last("point_insert.php", "user_id", 301).get("day_point"));
        Map<String, String> daily = last("study_daily_insert.php", "user_id", 301);
        // Right answers per part: EK 3, KE 2 (bread wrong), spelling 1 (milk only).
        assertEquals("3,2,1", daily.get("vocatest_ek") + "," + daily.get("vocatest_ke") + "," + daily.get("vocatest_spell"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WTRVocaActivity.class.getName(), next.getComponent().getClassName());
        // Wrong words lead to the vocabulary drill, carrying the user set master id that the save
        // produced.
        assertTrue(next.getIntExtra("userSetMaster_id_voca", 0) > 0);
        assertEquals(activity.getString(R.string.finish_wtr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vocabularyTestPerfectScoreAndServerDateInTheDailyRecord() throws Exception {
        // Truncated to seconds because start_date has no fraction; otherwise a date saved in the
        // same second would look earlier than before.
        LocalDateTime before = LocalDateTime.now().withNano(0);
        start(Ceda_VocaTest.class, 302, 101);
        answer(true, true, true, true, true, true, true, true, true);
        idleUntil(activity::isFinishing);
        assertEquals("1,O,O,O|2,O,O,O|3,O,O,O", last("test_updatehistories.php", "UserID", 302).get("Ans"));
        assertEquals(activity.getString(R.string.finish_perfect), ShadowToast.getTextOfLatestToast());
        // A perfect score opens no drill.
        assertNull(shadowOf(activity).getNextStartedActivity());
        LocalDateTime date = LocalDateTime.parse(last("study_daily_insert.php", "user_id", 302).get("start_date"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The saved start date falls between the test's start and now, so it was taken while the
        // test ran.
        assertFalse(date.isBefore(before) || date.isAfter(LocalDateTime.now()));
    }

    /** A lesson the server doesn't know refuses the results: no points, no daily record. */
    @Test
    public void vocabularyTestRefusedSaveShowsSaveFailed() throws Exception {
        // The words still come from lesson 101, but the set master id passed on is 999, so only
        // the save is refused.
        start(Ceda_VocaTest.class, 303, 999);
        answer(true, true, true, true, true, true, true, true, true);
        idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        // After the refusal, no points or daily request was sent at all for this user.
        assertNull(last("point_insert.php", "user_id", 303));
        assertNull(last("study_daily_insert.php", "user_id", 303));
    }

    /** Apple's archive moved into the nested folder A/A, a layout the player accepts: the EK test still plays it. */
    @Test
    public void vocabularyTestPlaysAnArchiveKeptInTheNestedFolder() throws Exception {
        start(Ceda_VocaTest.class, 304, 101);
        activity.findViewById(R.id.ivSound).performClick(); // silences the first test
        // Archives sit in folders named by the word's initial; apple's is moved one level deeper
        // and its name upper-cased.
        String folder = new StorageLib(activity).get_audio_path() + "A/";
        Files.createDirectories(Path.of(folder + "A"));
        Files.move(Path.of(folder + "apple.zip"), Path.of(folder + "A/APPLE.zip"));
        // A fresh activity on the same intent starts the EK test again with apple, unmuted, this
        // time loading from the moved archive.
        activity = Robolectric.buildActivity(Ceda_VocaTest.class, activity.getIntent()).setup().get();
        assertTrue(playing());
    }

    @Test
    public void emeTestSavesBothRoundsAndOpensWordsToRemember() throws Exception {
        start(Ceda_EmEActivity.class, 311, 101);
        // The EmE question appears after a delay, so the looper runs until it has text.
        idleUntil(() -> !text(R.id.tvQuestion).isEmpty());
        assertEquals("apple", text(R.id.tvQuestion));
        // Only the newest player belongs to this question.
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(words.stream().map(TestVocaWord::getMeaning).collect(Collectors.toSet()), texts(CHOICE_TEXTS));
        // Apple right and bread wrong give one of each.
        answerEmE(true, false);
        assertEquals("1", text(R.id.tvCorrectScore));
        assertEquals("1", text(R.id.tvWrongScore));
        // Milk right ends round 1. Round 2 shows the first word's meaning, and the scores start
        // again at zero.
        answerEmE(true);
        assertEquals(words.get(0).getMeaning(), text(R.id.tvQuestion));
        assertEquals("0", text(R.id.tvCorrectScore));
        answerEmE(false, false, true); // round 2
        idleUntil(activity::isFinishing);

        Map<String, String> saved = last("test_updatehistories.php", "UserID", 311);
        // 2 marks an EmE save, where the vocabulary test sends 1.
        assertEquals("2", saved.get("TestType"));
        // Each word lists its round 2 mark before its round 1 mark: apple was right in round 1 and
        // wrong in round 2, so it reads X,O.
        assertEquals("1,X,O|2,X,X|3,O,O", saved.get("Ans"));
        // Three points, one for each O in Ans.
        assertEquals("3", last("point_insert.php", "user_id", 311).get("day_point"));
        Map<String, String> daily = last("study_daily_insert.php", "user_id", 311);
        // emtest_eme holds round 2's single right answer (milk), and emtest_eem holds round 1's
        // two (apple, milk).
        assertEquals("1,2", daily.get("emtest_eme") + "," + daily.get("emtest_eem"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WTREMActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("userSetMaster_id_voca", 0) > 0);
    }

    @Test
    public void emeTestPerfectScoreFinishes() throws Exception {
        start(Ceda_EmEActivity.class, 312, 101);
        idleUntil(() -> !text(R.id.tvQuestion).isEmpty());
        answerEmE(true, true, true, true, true, true);
        idleUntil(activity::isFinishing);
        assertEquals("1,O,O|2,O,O|3,O,O", last("test_updatehistories.php", "UserID", 312).get("Ans"));
        assertEquals(activity.getString(R.string.finish_perfect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emeTestRefusedSaveShowsFailureToast() throws Exception {
        start(Ceda_EmEActivity.class, 313, 999);
        idleUntil(() -> !text(R.id.tvQuestion).isEmpty());
        answerEmE(true, true, true, true, true, true);
        // The refused save is awaited through its toast.
        idleUntil(() -> activity.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(last("point_insert.php", "user_id", 313));
    }

    /** Apple's archive holds bread's clip alone: the question shows without sound. */
    @Test
    public void emeQuestionWhoseArchiveLacksItsClipShowsWithoutSound() throws Exception {
        start(Ceda_EmEActivity.class, 314, 101);
        String voca = new StorageLib(activity).get_audio_path();
        // Overwrites apple's archive with bread's, so apple's archive opens but contains no apple
        // clip.
        Files.copy(Path.of(voca + "B/bread.zip"), Path.of(voca + "A/apple.zip"), StandardCopyOption.REPLACE_EXISTING);
        activity = Robolectric.buildActivity(Ceda_EmEActivity.class, activity.getIntent()).setup().get();
        idleUntil(() -> !text(R.id.tvQuestion).isEmpty());
        assertEquals("apple", text(R.id.tvQuestion));
        // A player was created for the question but not started.
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    /** A lesson the application doesn't hold (as after the process was restarted): the EmE test reports it and closes. */
    @Test
    public void emeTestWithoutItsLessonSetReportsAndCloses() {
        // start() is not called, so no LessonSet is filed in the application for these ids.
        activity = Robolectric.buildActivity(Ceda_EmEActivity.class, new Intent(signedInApp(), Ceda_EmEActivity.class)
                .putExtra("user_id", 315).putExtra("category_id", 1101).putExtra("setMaster_id", 101)).setup().get();
        idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.cant_connect_to_server), ShadowToast.getTextOfLatestToast());
    }

    /**
     * As opening a lesson does: lesson 101's words from getvocawords.php into the application's LessonSet (filed
     * under setMasterId), their audio downloaded into the VOCA folder; then the test with the lesson menu's extras.
     */
    private void start(Class<? extends Activity> test, int userId, int setMasterId) throws Exception {
        VocaApplication app = signedInApp();
        CIPath path = new CIPath(app);
        // The words are always fetched for set master 101, whatever setMasterId is, so a refused
        // lesson id still has real words to answer.
        words = ((VocaWordsHandler) new androidXMLParser().ParseMe(new URL(path.getHTTPPath() + "getvocawords.php?SetMasterID=101"),
                app, 2, "101", "1101", "1", new VocaWordsHandler(VocaWordsHandler.TEST_VOCAWORD))).getTestWords();
        app.addLessonSet(new LessonSet("1101", String.valueOf(userId), String.valueOf(setMasterId), words, new ArrayList<>()));
        // The downloader takes an Activity; a bare one is built here only for the download.
        BulkDownloader downloader = new BulkDownloader(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the lambda set the flag; any completion ends the wait, whatever
        // success value it reports.
        boolean[] done = {false};
        downloader.setonDownloadDoneListener(success -> done[0] = true);
        downloader.HTTPBulkDownload(words, path.getFTPHost() + path.getHTTPAudio(), new StorageLib(app).get_audio_path());
        idleUntil(() -> done[0]);
        // userSetMaster_id_voca starts at 0; after a save with wrong words, the tests check that
        // the drill intent carries a positive id.
        activity = Robolectric.buildActivity(test, new Intent(app, test).putExtra("user_id", userId).putExtra("category_id", 1101)
                .putExtra("setMaster_id", setMasterId).putExtra("userSetMaster_id_voca", 0)).setup().get();
    }

    /** Answers the vocabulary test's questions in turn: EK and KE by their option, spelling letter by letter. */
    private void answer(boolean... right) {
        for (boolean r : right) {
            TestVocaWord word = shown();
            ViewGroup letters = activity.findViewById(R.id.layoutLetters);
            // Only the spelling part has the letter layout, so its absence means an EK or KE
            // question.
            if (letters == null) {
                // If the English word is shown (EK), the answer is the word's kWord; otherwise
                // (KE) it is the English word.
                String answer = text(R.id.tvQuestion).equals(word.geteWord()) ? word.getkWord() : word.geteWord();
                click(OPTIONS, OPTIONS, answer, r);
            } else {
                // A wrong spelling is the word reversed, so apple becomes elppa.
                String spelled = r ? word.geteWord() : new StringBuilder(word.geteWord()).reverse().toString();
                for (char letter : spelled.toCharArray()) {
                    for (int i = 0; i < letters.getChildCount(); i++) {
                        // Each letter tile's tag is a VocaOption holding one letter, and the first
                        // tile that matches is clicked.
                        if (((VocaOption) letters.getChildAt(i).getTag()).getWord().equals(String.valueOf(letter))) {
                            letters.getChildAt(i).performClick();
                            break;
                        }
                    }
                }
            }
            // One second of looper time lets the next question appear before the loop reads it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Answers the EmE test's questions in turn; waits out the pause between the rounds too. */
    private void answerEmE(boolean... right) {
        for (boolean r : right) {
            TestVocaWord word = shown();
            click(CHOICES, CHOICE_TEXTS, text(R.id.tvQuestion).equals(word.geteWord()) ? word.getMeaning() : word.geteWord(), r);
            // Three seconds also covers the pause before round 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    /**
     * Clicks the first button whose label equals the answer when right is true, or differs from it
     * when false; if no label fits, nothing is clicked.
     */
    private void click(int[] buttons, int[] labels, String answer, boolean right) {
        for (int i = 0; i < buttons.length; i++) {
            if (text(labels[i]).equals(answer) == right) {
                activity.findViewById(buttons[i]).performClick();
                return;
            }
        }
    }

    /**
     * Compares the question with each word's English, Korean and meaning; get() throws, failing
     * the test, when none matches.
     */
    private TestVocaWord shown() {
        String question = text(R.id.tvQuestion);
        return words.stream().filter(w -> question.equals(w.geteWord()) || question.equals(w.getkWord())
                || question.equals(w.getMeaning())).findFirst().get();
    }

    private boolean playing() {
        return players.stream().anyMatch(MediaPlayer::isPlaying);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collected into a set, so the comparison ignores the order of the buttons.
     */
    private Set<String> texts(int[] ids) {
        return Arrays.stream(ids).mapToObj(this::text).collect(Collectors.toSet());
    }

    /** The last request the stand-in received for that script from that user, null when none. */
    private static Map<String, String> last(String script, String userParam, int userId) {
        List<Map<String, String>> requests = received(script, userParam, userId);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }
}
