/*
 * Runs the same multiple-choice test as EKTestPresenter in the reverse direction: each word's
 * kWord is the question and the options are eWords. There is no audio, so the mute methods do
 * nothing. start notifies the callback and shows the first question. selectOption compares IDs and
 * records the result, then after one second calls startQuestion, which moves to the next word or
 * calls onFinish once all are asked. The counts shown by the view come from the answer map keyed
 * by word ID.
 */
package com.quarolor.cedavoca.presenters;

import android.os.Handler;
import android.view.View;

import com.quarolor.cedavoca.classes.TestVocaWord;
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

public class KETestPresenter implements VocaTestPresenter {

    private static final int NUM_OPTIONS = 3;

    private Callback fCallback;
    private VocaDataSource fDataSource;
    private TestVocaWord fCurrentWord;
    private HashMap<Integer, Boolean> fCurMapUserAnswers;
    private VocaTestView fView;

    /**
     * Index of the next word to ask, advanced in startQuestion.
     */
    private int fCurVocaIdx = 0;

    public KETestPresenter(VocaDataSource dataSource, VocaTestView view) {
        fDataSource = dataSource;
        view.setPresenter(this);
        fView = view;
        fCurMapUserAnswers = new HashMap<Integer, Boolean>();
    }

    @Override
    public void muteSound() {

    }

    @Override
    public void unmuteSound() {

    }

    @Override
    public void removeOption() {
        // No-op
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

        // The item counter is answers recorded plus one over the total, so 2 answered out of 8
        // gives "3/8".
        fView.showCurrentItemCount(String.format("%d/%d", fCurMapUserAnswers.isEmpty() ? 1 : fCurMapUserAnswers.size() + 1 , fDataSource.getVocaWords().size()));

        // Once every word has been asked, onFinish fires instead of a new question.
        if (fCurVocaIdx < fDataSource.getVocaWords().size()) {
            fView.showInstruction(fCurMapUserAnswers.isEmpty());
            fView.showIndicators(!fCurMapUserAnswers.isEmpty());

            fView.clearOptions();
            fCurrentWord = fDataSource.getVocaWords().get(fCurVocaIdx++);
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
        return testVocaWord.getkWord();
    }

    private String extractOptionFrom(TestVocaWord testVocaWord) {
        return testVocaWord.geteWord();
    }

    private ArrayList<VocaOption> generateOptionsFrom(ArrayList<TestVocaWord> words) {
        ArrayList<VocaOption> options = new ArrayList<>();
        List<Integer> ids = extractWordIdsFrom(words);

        // At least two other words are needed, since nextInt(0) throws. Removing each picked
        // position keeps the two distractors distinct, and the correct option is added last and
        // then shuffled into place.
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
            // Equality with the current word, not its ID, decides which word is excluded.
            if (!word.equals(fCurrentWord)) ids.add(word.getID());
        }
        return ids;
    }

    @Override
    public void selectOption(VocaOption option) {
        fView.disableButtons();
        // The highlighted option carries the eWord, the same text the options show here.
        fView.highlightCorrectOption(new VocaTestOption(fCurrentWord.getID(), fCurrentWord.geteWord()));

        fView.toggleAnswerIndicator(AnswerIndicator.None);
        boolean isCorrect = (fCurrentWord.getID() == option.getId());
        AnswerIndicator indicator = isCorrect ? AnswerIndicator.Correct : AnswerIndicator.Wrong;
        fView.toggleAnswerIndicator(indicator);

        recordAnswer(fCurrentWord.getID(), isCorrect);
        // The Handler binds to the calling thread's Looper. The buttons stay disabled through the
        // one-second pause until startQuestion re-enables them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startQuestion();
            }
        }, 1000);
    }

    @Override
    public HashMap<Integer, Boolean> getAnswers() {
        // Live map, not a copy: it maps each word ID to whether it was answered correctly.
        return fCurMapUserAnswers;
    }

    @Override
    public View getView() {
        return fView.getView();
    }

    /**
     * Recounted on each call by scanning the whole map.
     */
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
