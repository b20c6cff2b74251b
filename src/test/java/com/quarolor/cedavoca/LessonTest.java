/*
 * Drives the lessons grid of the main screen to check what opening a lesson does: the sign-in and
 * word fetches logged by the stub servers, the audio archives saved to app storage, and the menu
 * intent that follows. lessonsGrid and openLesson walk the screens and return the started intents,
 * which menu, opens and the listen tests launch as new activities. The listen tests feed the
 * shadow media player by matching each archive's recorded CRC-32 against the CRC-32 of the
 * descriptor the player is given, so that transform must be reset after every test.
 */
package com.quarolor.cedavoca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.CIPath;
import com.quarolor.cedavoca.commons.Constant;
import com.quarolor.cedavoca.commons.StorageLib;
import com.quarolor.cedavoca.http.BulkDownloader;
import com.quarolor.cedavoca.http.LessonSet;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServers;

/** Opening a lesson from the lessons grid, its menu, and listening to its words. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest extends Host {

    /** Lesson 2 of the set group "Food Basics" (set master 102): ice cream, rice, egg. */
    private static final String[] ARCHIVES = {"I/ice cream.zip", "R/rice.zip", "E/egg.zip"};

    /**
     * DataSource keeps the media info and descriptor transform set by the listen tests in static
     * state; resetting it after each test stops the CRC transform from reaching later tests.
     */
    @After
    public void plainFileDescriptors() {
        DataSource.reset();
    }

    @Test
    public void tappingALessonSignsInFetchesWordsDownloadsAudioAndOpensTheMenu() throws IOException {
        Ceda_MainActivity main = lessonsGrid(200);
        // Counts are taken before the tap because the stub servers keep requests from earlier
        // steps, so the asserts below check only the increase.
        int logins = StubServers.received("web_login.php").size();
        int fetches = StubServers.received("getvocawords.php").size();
        Intent menu = openLesson(main);

        assertEquals(Ceda_VocaMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(102, menu.getIntExtra("setMaster_id", 0));
        assertEquals(logins + 1, StubServers.received("web_login.php").size());
        List<Map<String, String>> fetched = StubServers.received("getvocawords.php");
        // The one tap causes two word fetches, and the last of them carries the tapped lesson's
        // set master.
        assertEquals(fetches + 2, fetched.size());
        assertEquals("102", fetched.get(fetched.size() - 1).get("SetMasterID"));
        // The application keeps the lesson under category 1101, user 200 and set master 102, with
        // its words in server order, ice cream first.
        LessonSet lesson = ((VocaApplication) main.getApplication()).getLessonSet("1101", "200", "102");
        assertEquals("ice cream", lesson.getTestVocaWordsList().get(0).geteWord());
        assertEquals(3, lesson.getVocaWordList().size());
        // The latest dialog is the download progress, one step per archive, so a max and progress
        // of 3 show that all three archives were counted.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        String voca = new StorageLib(main).get_audio_path();
        for (String archive : ARCHIVES) {
            // Files.mismatch returns -1 only when both files are equal byte for byte, so each
            // saved archive must match the stub's copy at the same letter-folder path.
            assertEquals(-1, Files.mismatch(Path.of(voca + archive), Path.of("stubs/audio/" + archive)));
        }
    }

    @Test
    public void withoutNetworkOpeningALessonShowsTheErrorDialog() {
        Ceda_MainActivity main = lessonsGrid(205);
        // Dropping the network only after the grid has loaded means the lesson tap is the first
        // step to meet the missing connection.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(main, R.id.gvSets, 1);
        String noNetwork = main.getString(R.string.no_internet_connection);
        idleUntil(() -> noNetwork.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(main.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No menu is started and the grid stays enabled, so the lesson can be tapped again.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.gvSets).isEnabled());
    }

    @Test
    public void anArchiveTheServerLacksLeavesNoFileAndAnEmptyListStillEndsTheDownload() {
        // The downloader is tested on its own, with a plain activity as context and the stub audio
        // host and a cache folder passed to it directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CIPath path = new CIPath(activity);
        String source = path.getFTPHost() + path.getHTTPAudio(), destination = activity.getCacheDir() + "/audio/";
        List<Boolean> done = new ArrayList<>();
        // Word id 99, whose archive the stub server lacks; a saved file would land under a folder
        // named by the word's first letter, Z/zebra.zip.
        TestVocaWord missing = new TestVocaWord(99, 0, 1);
        missing.seteWord("zebra");
        BulkDownloader downloader = new BulkDownloader(activity);
        downloader.setonDownloadDoneListener(done::add);
        downloader.HTTPBulkDownload(new ArrayList<>(List.of(missing)), source, destination);
        // The done listener still fires once although the only download failed.
        idleUntil(() -> done.size() == 1);
        assertFalse(new File(destination + "Z/zebra.zip").exists());

        downloader = new BulkDownloader(activity);
        downloader.setonDownloadDoneListener(done::add);
        // With an empty list the listener fires during the call itself, before any looper run, and
        // the progress dialog is already closed.
        downloader.HTTPBulkDownload(new ArrayList<>(), source, destination);
        assertEquals(2, done.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuButtonsShowStudyProgressRestudyAndOpenTheDrillOrTheTest() throws IOException {
        // Seeds results on the stub server, one entry per word split by bars, each a number
        // followed by O or X marks; only user 202's first result and user 203's second result hold
        // an X, and the returned ids are what the restudy screens must receive.
        int ekWrong = postTestResult(202, 102, 1, "4,O,X,O|5,O,O,O|6,O,O,O");
        postTestResult(202, 102, 2, "4,O,O|5,O,O|6,O,O");
        postTestResult(203, 102, 1, "4,O,O,O|5,O,O,O|6,O,O,O");
        int emeWrong = postTestResult(203, 102, 2, "4,X,O|5,O,O|6,O,O");

        // User 201 has no results, so both buttons show the study drawable and open the test
        // screens directly.
        Ceda_VocaMenu fresh = menu(201, R.drawable.mobile_study_button, R.drawable.mobile_study_button);
        opens(fresh, R.id.rvEK, Ceda_VocaTest.class);
        opens(fresh, R.id.rvEmE, Ceda_EmEActivity.class);
        opens(fresh, R.id.rvListenRecord, Ceda_VocaListen.class);
        // User 202 has an X left in result 1, so EK shows progress and opens the wrong-word
        // screen, while its all-O result 2 makes EmE show restudy.
        Ceda_VocaMenu ekLeft = menu(202, R.drawable.mobile_progress_button, R.drawable.mobile_restudy_button);
        assertEquals(ekWrong, opens(ekLeft, R.id.rvEK, WTRVocaActivity.class).getIntExtra("userSetMaster_id_voca", 0));
        opens(ekLeft, R.id.rvEmE, Ceda_EmEActivity.class);
        // User 203 is the mirror case: an all-O result 1 gives EK restudy, and the X in result 2
        // gives EmE progress.
        Ceda_VocaMenu menu = menu(203, R.drawable.mobile_restudy_button, R.drawable.mobile_progress_button);
        opens(menu, R.id.rvEK, Ceda_VocaTest.class);
        assertEquals(emeWrong, opens(menu, R.id.rvEmE, WTREMActivity.class).getIntExtra("userSetMaster_id_voca", 0));

        // The home button goes back to the main screen with CLEAR_TOP, so the screens above it are
        // dropped.
        assertTrue((opens(menu, R.id.ivMenu, Ceda_MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        menu.findViewById(R.id.ivOut).performClick();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exit intent is started only after the dialog click is processed, so the looper runs
        // until it appears.
        idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertTrue(shadowOf(menu).getNextStartedActivity().getBooleanExtra("EXIT", false));
        // Back finishes the menu and pops one name off the navigation trail in
        // Constant.navigationName.
        int trail = Constant.navigationName.size();
        menu.findViewById(R.id.ivBack).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(trail - 1, Constant.navigationName.size());
    }

    @Test
    public void listenShowsEachWordPlaysItsAudioFromTheZipAndMovesOnWhenTheClipEnds() throws IOException {
        // The lesson is opened through the real grid so its archives are downloaded to storage
        // before the listen screen reads them.
        Intent listen = opens(Robolectric.buildActivity(Ceda_VocaMenu.class, openLesson(lessonsGrid(204))).setup().get(),
                R.id.rvListenRecord, Ceda_VocaListen.class);
        // The host's media player accepts each word's mp3, known by the CRC-32 its archive records
        String voca = new StorageLib(signedInApp()).get_audio_path();
        // Each media info is keyed by "crc " plus the archive's recorded CRC-32, the same string
        // the transform below builds from a descriptor's bytes, so only the right clip's bytes get
        // a 300 ms clip.
        for (String archive : ARCHIVES) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("crc " + recordedCrc(Path.of(voca + archive))),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        // For any descriptor the player is given, the key comes from the bytes read from it; the
        // offset is ignored.
        DataSource.setFileDescriptorTransform((fd, offset) -> crc(fd));
        Ceda_VocaListen activity = Robolectric.buildActivity(Ceda_VocaListen.class, listen).setup().get();

        shows(activity, "1/3", "ice cream");
        assertEquals("아이스크림", text(activity, R.id.tvListenKorean));
        assertEquals("a sweet frozen food", text(activity, R.id.tvListenMeaning));
        // Next does not move at once: the counter stays at 1/3 until the current clip ends, and
        // only then does the word advance.
        activity.findViewById(R.id.ivLNext).performClick();
        assertEquals("1/3", text(activity, R.id.tvCurrent));
        shows(activity, "2/3", "rice");
        activity.findViewById(R.id.ivLBack).performClick();
        shows(activity, "1/3", "ice cream");
        activity.findViewById(R.id.ivLNext).performClick();
        shows(activity, "2/3", "rice");
        activity.findViewById(R.id.ivLNext).performClick();
        shows(activity, "3/3", "egg");
        // Next on the last word finishes the screen and shows the test-finished toast.
        activity.findViewById(R.id.ivLNext).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.test_finish), ShadowToast.getTextOfLatestToast());
    }

    /** Rice's archive holds egg's clip alone: rice shows without sound, and Next moves on at once. */
    @Test
    public void listenWordWhoseArchiveLacksItsClipShowsSilentlyAndNextMovesOn() throws IOException {
        Intent listen = opens(Robolectric.buildActivity(Ceda_VocaMenu.class, openLesson(lessonsGrid(206))).setup().get(),
                R.id.rvListenRecord, Ceda_VocaListen.class);
        String voca = new StorageLib(signedInApp()).get_audio_path();
        // Copying egg's archive over rice's leaves an archive that opens but holds no rice clip.
        Files.copy(Path.of(voca + "E/egg.zip"), Path.of(voca + "R/rice.zip"), StandardCopyOption.REPLACE_EXISTING);
        // Every data source gets a 300 ms clip, so ice cream and egg play whatever descriptor they
        // are given without CRC keys.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Ceda_VocaListen activity = Robolectric.buildActivity(Ceda_VocaListen.class, listen).setup().get();
        shows(activity, "1/3", "ice cream");
        activity.findViewById(R.id.ivLNext).performClick();
        // Rice has no clip to wait for, so the next tap moves to egg at once.
        shows(activity, "2/3", "rice");
        activity.findViewById(R.id.ivLNext).performClick();
        shows(activity, "3/3", "egg");
    }

    /** Paused and resumed before its words are loaded, the listen screen waits for the load (here a failed one). */
    @Test
    public void listenPausedAndResumedWhileLoadingWaitsForTheLoad() {
        signedInApp();
        List<Runnable> held = new ArrayList<>();
        // Background tasks are kept in a list instead of being run, so the pause and resume below
        // happen before any word is loaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<Ceda_VocaListen> listen = Robolectric.buildActivity(Ceda_VocaListen.class,
                launchIntent(Ceda_VocaListen.class, 207, 1)).setup();
        listen.pause().resume();
        // Running the held tasks afterwards lets the load fail, and the resumed screen must still
        // react by finishing with the can't-connect toast.
        held.forEach(Runnable::run);
        idleUntil(listen.get()::isFinishing);
        assertEquals(listen.get().getString(R.string.cant_connect_to_server), ShadowToast.getTextOfLatestToast());
    }

    /** Main screen -> program Voca -> Elementary -> Food -> Food Basics: the lessons grid shown. */
    private static Ceda_MainActivity lessonsGrid(int userId) {
        signedInApp();
        Ceda_MainActivity main = Robolectric.buildActivity(Ceda_MainActivity.class,
                launchIntent(Ceda_MainActivity.class, userId, 1)).setup().get();
        tap(main, R.id.gvPrograms, 0);
        // One tap per category level, three in all, each on the first entry, with tap waiting each
        // time for the grid's adapter.
        for (int level = 0; level < 3; level++) tap(main, R.id.gvCategories, 0);
        AdapterView<?> lessons = main.findViewById(R.id.gvSets);
        idleUntil(() -> lessons.getAdapter() != null);
        while (shadowOf(main).getNextStartedActivity() != null); // the permission request
        // By now every intent the screen has started has been taken, so the next one a caller sees
        // comes from its own tap.
        return main;
    }

    /** Taps Lesson 2 and waits for the intent the app opens once its audio is downloaded. */
    private static Intent openLesson(Ceda_MainActivity main) {
        tap(main, R.id.gvSets, 1);
        // peek waits without taking the intent; get then removes it, so the queue is empty for the
        // next step.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void tap(Activity activity, int grid, int position) {
        AdapterView<?> view = activity.findViewById(grid);
        // The adapter appears only after the looper runs, so a tap before that would reach an
        // empty grid.
        idleUntil(() -> view.getAdapter() != null);
        // No view is passed, and the position also serves as the item id.
        view.performItemClick(null, position, position);
    }

    private static Ceda_VocaMenu menu(int userId, int ekButton, int emeButton) {
        Ceda_VocaMenu menu = Robolectric.buildActivity(Ceda_VocaMenu.class, openLesson(lessonsGrid(userId))).setup().get();
        // The lesson title is filled in later, so the asserts wait for non-empty text.
        idleUntil(() -> text(menu, R.id.tvLesson).length() > 0);
        assertEquals("Lesson (Food Basics)_Lesson 2 _Word 3", text(menu, R.id.tvLesson));
        // getCreatedFromResId gives the drawable resource each background came from, so the study,
        // progress or restudy state is compared by resource id.
        assertEquals(ekButton, shadowOf(menu.findViewById(R.id.rvEK).getBackground()).getCreatedFromResId());
        assertEquals(emeButton, shadowOf(menu.findViewById(R.id.rvEmE).getBackground()).getCreatedFromResId());
        return menu;
    }

    private static Intent opens(Activity activity, int button, Class<? extends Activity> screen) {
        activity.findViewById(button).performClick();
        // Taking the intent rather than peeking at it means the next call sees only what its own
        // click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void shows(Ceda_VocaListen activity, String position, String english) {
        // The position counter shows that the word changed, so the English text is checked only
        // once the counter matches.
        idleUntil(() -> text(activity, R.id.tvCurrent).equals(position));
        assertEquals(english, text(activity, R.id.tvListenEnglish));
    }

    /** The CRC-32 of the archive's one entry, from its central directory (the entry itself is encrypted). */
    private static long recordedCrc(Path archive) throws IOException {
        // ZIP headers store their numbers little-endian.
        ByteBuffer zip = ByteBuffer.wrap(Files.readAllBytes(archive)).order(ByteOrder.LITTLE_ENDIAN);
        // Scans byte by byte for the central directory header signature; the entry's CRC-32 field
        // sits 16 bytes into that header.
        int entry = 0;
        while (zip.getInt(entry) != 0x02014b50) entry++;
        // Masking turns the signed int into its unsigned value, as CRC32.getValue returns it; a
        // stored 0xFFFFFFFF reads as -1 and becomes 4294967295.
        return zip.getInt(entry + 16) & 0xffffffffL;
    }

    private static String crc(FileDescriptor fd) {
        CRC32 crc = new CRC32();
        try {
            // Reads from the descriptor's current position to its end, and an IOException is
            // wrapped unchecked so the lambda stays a plain function.
            crc.update(new FileInputStream(fd).readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The prefix matches the keys registered in the listen test.
        return "crc " + crc.getValue();
    }
}
