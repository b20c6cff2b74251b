/*
 * Runs a multiple-choice test: each word's eWord is shown and passed to the audio player, and the
 * user picks its kWord from three options. start notifies the callback and shows the first
 * question. selectOption checks the choice by ID and records it in the answer map. After one
 * second it calls startQuestion, which advances fCurVocaIdx until the list is used up and then
 * calls onFinish. The answer map drives the item counter and the correct and wrong totals shown by
 * the view.
 */
package com.quarolor.cedavoca.presenters;

import android.os.Handler;
import android.view.View;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.VocaPlayer;
import com.quarolor.cedavoca.commons.VocaTestPlayer;
import com.quarolor.cedavoca.data.VocaDataSource;
import com.quarolor.cedavoca.data.VocaOption;
import com.quarolor.cedavoca.data.VocaTestOption;
import com.quarolor.cedavoca.views.AnswerIndicator;
import com.quarolor.cedavoca.views.VocaTestView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class EKTestPresenter implements VocaTestPresenter, Destroyable {

    /**
     * Each question has NUM_OPTIONS - 1 random distractors plus the correct answer.
     */
    private static final int NUM_OPTIONS = 3;

    private Callback fCallback;
    private VocaDataSource fDataSource;
    private TestVocaWord fCurrentWord;
    private HashMap<Integer, Boolean> fCurMapUserAnswers;
    private VocaTestView fView;
    private VocaPlayer fAudioPlayer;

    /**
     * Index of the next word to ask; startQuestion reads it and then advances it.
     */
    private int fCurVocaIdx = 0;
    /**
     * Only blocks the automatic playback in startQuestion; unmuteSound still plays.
     */
    private boolean mute = false;

    public EKTestPresenter(VocaDataSource dataSource, VocaTestView view) {
        fDataSource = dataSource;
        view.setPresenter(this);
        fView = view;
        fCurMapUserAnswers = new HashMap<Integer, Boolean>();
        fAudioPlayer = new VocaTestPlayer(view.getContext());
    }

    @Override
    public void setCallback(Callback callback) {
        fCallback = callback;
    }

    @Override
    public void start() {
        if (fCallback != null) {
            fCallback.onStart(this);
        }

        startQuestion();
    }

    private void startQuestion() {
        fView.enableButtons();
        fAudioPlayer.stop();

        // Shows the answered count plus one over the total, so 10 words with 3 answers give
        // "4/10". Answers are keyed by word ID, so words that share an ID count once.
        fView.showCurrentItemCount(String.format("%d/%d", fCurMapUserAnswers.isEmpty() ? 1 : fCurMapUserAnswers.size() + 1 , fDataSource.getVocaWords().size()));

        if (fCurVocaIdx < fDataSource.getVocaWords().size()) {
            fView.showInstruction(fCurMapUserAnswers.isEmpty());
            fView.showIndicators(!fCurMapUserAnswers.isEmpty());

            fView.clearOptions();
            fCurrentWord = fDataSource.getVocaWords().get(fCurVocaIdx++);
            if (!mute) {
                fAudioPlayer.play(fCurrentWord.geteWord());
            }
            fView.showWord(extractQuestionFrom(fCurrentWord));
            fView.showOptions(generateOptionsFrom(fDataSource.getVocaWords()));
            fView.udpateCorrectAnswerCount(correctCount());
            fView.udpateWrongAnswerCount(wrongCount());
        } else {
            if (fCallback != null) {
                fCallback.onFinish(this);
            }
        }
    }

    private String extractQuestionFrom(TestVocaWord testVocaWord) {
        return testVocaWord.geteWord();
    }

    private String extractOptionFrom(TestVocaWord testVocaWord) {
        return testVocaWord.getkWord();
    }

    private ArrayList<VocaOption> generateOptionsFrom(ArrayList<TestVocaWord> words) {
        ArrayList<VocaOption> options = new ArrayList<>();
        List<Integer> ids = extractWordIdsFrom(words);
        // There must be at least two words other than the current one, since nextInt(0) throws on
        // an empty ID list. Each picked ID is removed by position (the int overload), so
        // distractors never repeat. With 5 words, the picks come from 4 IDs and then from 3.
        for (int i = 0; i < NUM_OPTIONS - 1; i++) {
            int idx = generateRandomInt(ids.size());
            TestVocaWord word = fDataSource.getVocaWordById(ids.get(idx));
            options.add(new VocaTestOption(word.getID(), extractOptionFrom(word)));
            ids.remove(idx);
        }
        options.add(new VocaTestOption(fCurrentWord.getID(), extractOptionFrom(fCurrentWord)));
        Collections.shuffle(options);
        return options;
    }

    private int generateRandomInt(int bound) {
        Random random = new Random();
        return random.nextInt(bound);
    }

    private List<Integer> extractWordIdsFrom(List<TestVocaWord> words) {
        List<Integer> ids = new ArrayList<>();
        for (TestVocaWord word : words) {
            // Excludes the current word by equals, so it cannot also appear as a distractor.
            if (!word.equals(fCurrentWord)) ids.add(word.getID());
        }
        return ids;
    }

    @Override
    public void selectOption(VocaOption option) {
        fView.disableButtons();
        fView.highlightCorrectOption(new VocaTestOption(fCurrentWord.getID(), fCurrentWord.geteWord()));

        fView.toggleAnswerIndicator(AnswerIndicator.None);
        boolean isCorrect = (fCurrentWord.getID() == option.getId());
        AnswerIndicator indicator = isCorrect ? AnswerIndicator.Correct : AnswerIndicator.Wrong;
        fView.toggleAnswerIndicator(indicator);

        recordAnswer(fCurrentWord.getID(), isCorrect);
        // new Handler() binds to the calling thread's Looper, so this must run on a looper thread.
        // The buttons stay disabled through the one-second pause until startQuestion re-enables
        // them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startQuestion();
            }
        }, 1000);
    }

    @Override
    public void removeOption() {
        // No-op
    }

    @Override
    public void muteSound() {
        // mute is set only if audio is playing at that moment; otherwise the next question still
        // plays.
        if (fAudioPlayer.isPlaying()) {
            mute = true;
            fAudioPlayer.stop();
        }
    }

    @Override
    public void unmuteSound() {
        // Replays the current word at once, so this needs start to have shown a question first.
        fAudioPlayer.play(fCurrentWord.geteWord());
        mute = false;
    }

    @Override
    public HashMap<Integer, Boolean> getAnswers() {
        // Returns the live map, not a copy; it maps each word ID to whether the answer was right.
        return fCurMapUserAnswers;
    }

    @Override
    public View getView() {
        return fView.getView();
    }

    @Override
    public void destroy() {
        fAudioPlayer.stop();
        fAudioPlayer.release();
    }

    private int wrongCount() {
        int res = 0;
        for (Map.Entry<Integer, Boolean> e : fCurMapUserAnswers.entrySet())
            res += e.getValue() ? 0 : 1;
        return res;
    }

    private int correctCount() {
        int res = 0;
        for (Map.Entry<Integer, Boolean> e : fCurMapUserAnswers.entrySet())
            res += e.getValue() ? 1 : 0;
        return res;
    }

    private void recordAnswer(int wordId, boolean isCorrect) {
        fCurMapUserAnswers.put(wordId, isCorrect);
    }

}
