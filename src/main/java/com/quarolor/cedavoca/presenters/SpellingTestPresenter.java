/*
 * Runs a spelling quiz. For each word from the data source it shows getkWord(), plays geteWord()
 * aloud and offers the distinct letters of geteWord() shuffled, then builds the user's answer one
 * letter at a time. start() notifies the callback and calls startQuestion(), which either shows
 * the next word or reports the finish. selectOption() and removeOption() edit the answer; a full
 * answer is graded, recorded by word ID, and followed a second later by another startQuestion().
 * The presenter owns the audio player, and destroy() releases it.
 */
package com.quarolor.cedavoca.presenters;

import android.os.Handler;
import android.view.View;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.commons.VocaPlayer;
import com.quarolor.cedavoca.commons.VocaTestPlayer;
import com.quarolor.cedavoca.data.VocaDataSource;
import com.quarolor.cedavoca.data.VocaOption;
import com.quarolor.cedavoca.data.VocaTestDataSource;
import com.quarolor.cedavoca.data.VocaTestOption;
import com.quarolor.cedavoca.views.AnswerIndicator;
import com.quarolor.cedavoca.views.SpellingTestView;
import com.quarolor.cedavoca.views.VocaTestView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SpellingTestPresenter implements VocaTestPresenter, Destroyable {

    private VocaTestPresenter.Callback fCallback;
    private VocaDataSource fDataSource;
    private VocaTestView fView;

    private VocaPlayer fAudioPlayer;   // Audio player

    // current
    private TestVocaWord fCurrentWord;

    // user answers
    private HashMap<Integer, Boolean> fCurMapUserAnswers;

    // iterator to current Voca index
    private int fCurVocaIdx = 0;

    // index of the next character to fill in
    private int fCurrentCharIndex;

    /**
     * Letters chosen so far for the current word; recreated for each question and kept the same
     * length as fCurrentCharIndex, since every letter option is a single character.
     */
    private StringBuilder fsbUserAnswer;

    public SpellingTestPresenter(VocaTestDataSource pDataSource, VocaTestView pView) {
        fDataSource = pDataSource;
        // Registers itself with the view; that view must also be a SpellingTestView because of the
        // cast in startQuestion.
        pView.setPresenter(SpellingTestPresenter.this);
        fView = pView;

        fCurMapUserAnswers = new HashMap<>();
        // Player built from the view's context; only destroy() stops and releases it.
        fAudioPlayer = new VocaTestPlayer(pView.getContext());
    }

    @Override
    public void start() {

        if (fCallback != null) {
            fCallback.onStart(SpellingTestPresenter.this);
        }

        startQuestion();
    }


    private void startQuestion() {
        // enable buttons (important)
        fView.enableButtons();

        // Stops any playback still running from the previous word before the next one starts.
        fAudioPlayer.stop();

        if (fCurVocaIdx < fDataSource.getVocaWords().size()) {
            // Progress number is one more than the count of recorded answers, e.g. 3 answers out
            // of 10 words gives "4/10"; answers are keyed by ID, so a repeated ID in the list
            // would not advance it.
            int item = (fCurMapUserAnswers.isEmpty() == true? 1 :  fCurMapUserAnswers.size() + 1);
            fView.showCurrentItemCount(String.format("%d/%d", item, fDataSource.getVocaWords().size()));

            // reset indexes and user answer
            fCurrentCharIndex = 0;
            fsbUserAnswer = new StringBuilder();

            // get current word
            fView.showInstruction(fCurMapUserAnswers.isEmpty());
            // The instruction appears only before the first answer, and the indicators only once
            // at least one answer exists.
            fView.showIndicators(!fCurMapUserAnswers.isEmpty());
            fView.clearOptions();

            // Reads the word at the current index, then post-increments it; once the index reaches
            // the list size, the else branch reports the finish instead.
            fCurrentWord = fDataSource.getVocaWords().get(fCurVocaIdx++);

            if (!mute) {
                // corresponded with english word
                fAudioPlayer.play(fCurrentWord.geteWord());
            }

            fView.showWord(fCurrentWord.getkWord());
            // One button per distinct letter; the cast that follows shows one blank per character
            // of geteWord().
            fView.showOptions(getOptionsWithNoDuplicates(fCurrentWord.geteWord()));
            ((SpellingTestView)fView).showBlanks(fCurrentWord.geteWord().length());
            // Both counts are recomputed from the answer map on every question.
            fView.udpateCorrectAnswerCount(correctCount());
            fView.udpateWrongAnswerCount(wrongCount());

        } else {
            // Finish only notifies the callback; fCurrentWord still holds the last word.
            if (fCallback != null) {
                fCallback.onFinish(SpellingTestPresenter.this);
            }
        }
    }

    /**
     * Collapses the per-position options to one per distinct letter. The map overwrites on put, so
     * for each letter the option from its last position is kept, e.g. "apple" yields a, p (index
     * 2), l and e. The four options are shuffled so their order does not spell the word.
     */
    private List<VocaOption> getOptionsWithNoDuplicates(String pWord) {

        List<VocaOption> vocaOptions = new ArrayList<>();
        List<VocaOption> letterOptions = getVocaOptionsWithNumberOfOccurences(pWord);

        // map all character
        HashMap<String, VocaOption> optionsByLetter = new HashMap<>();
        for (VocaOption option : letterOptions) {
            optionsByLetter.put(option.getWord(), option);
        }

        for (Map.Entry<String, VocaOption> entry : optionsByLetter.entrySet()) {
            vocaOptions.add(entry.getValue());
        }

        Collections.shuffle(vocaOptions);

        return vocaOptions;
    }

    /**
     * Builds one option per character position, holding its index and how often that letter
     * occurs, e.g. both p options of "apple" get occurrence 2; countMatches is case-sensitive.
     */
    private List<VocaOption> getVocaOptionsWithNumberOfOccurences(String pWord) {

        List<VocaOption> vocaOptions = new ArrayList<>();

        for (int i = 0; i < pWord.length(); ++i) {

            // %c turns the char into a one-character string, which is used as the match pattern
            // and later as the map key.
            String letter = String.format("%c", pWord.charAt(i));
            int occurence = StringUtils.countMatches(pWord, letter);

            VocaOption option = new VocaTestOption(i, letter);
            option.setOccurence(occurence);
            vocaOptions.add(option);
        }

        return vocaOptions;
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

    @Override
    public void setCallback(Callback pCallback) {
        fCallback = pCallback;
    }

    @Override
    public void selectOption(VocaOption pOption) {

        // Letters after every blank is filled are ignored; otherwise the letter goes into the
        // current blank and the index advances.
        if (fCurrentCharIndex < fCurrentWord.geteWord().length()) {
            fView.showSelectedOption(pOption, fCurrentCharIndex++);
            fsbUserAnswer.append(pOption.getWord());
        }

        // Runs when the last blank is filled, and again on any later selectOption call while the
        // index stays at the word length, because only startQuestion resets it.
        if (fCurrentCharIndex == fCurrentWord.geteWord().length()) {
            // disable buttons
            fView.disableButtons();

            // Clears the previous indicator before showing the new result.
            fView.toggleAnswerIndicator(AnswerIndicator.None);
            // Exact, case-sensitive comparison of the whole typed string against geteWord().
            boolean isCorrect = fCurrentWord.geteWord().equals(fsbUserAnswer.toString());
            AnswerIndicator indicator = (isCorrect == true? AnswerIndicator.Correct : AnswerIndicator.Wrong);
            fView.toggleAnswerIndicator(indicator);

            // record
            recordAnswer(fCurrentWord.getID(), isCorrect);

            // delay to show another question
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so startQuestion runs on that
            // thread 1000 ms later and the indicator stays visible meanwhile.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startQuestion();
                }
            }, 1000);
        }
    }

    @Override
    public void removeOption() {

        // Does nothing when no letter is placed; otherwise it clears the last blank and drops the
        // last character, keeping the builder in step with the index.
        if (fCurrentCharIndex > 0) {
            fView.removeSelectedOption(--fCurrentCharIndex);
            fsbUserAnswer.setLength(fsbUserAnswer.length() - 1);
        }
    }

    /**
     * When true, startQuestion skips playing the word; only muteSound sets it and only unmuteSound
     * clears it.
     */
    private boolean mute = false;

    @Override
    public void muteSound() {

        // Mute takes effect only if audio is playing at that moment; calling it while silent
        // leaves mute false.
        if (fAudioPlayer.isPlaying()) {
            fAudioPlayer.stop();
            mute = true;
        }
    }

    @Override
    public void unmuteSound() {

        // Replays the current word at once; before the first question fCurrentWord is null, so
        // nothing happens and mute is unchanged.
        if (fAudioPlayer != null && fCurrentWord != null) {
            fAudioPlayer.play(fCurrentWord.geteWord());
            mute = false;
        }
    }

    @Override
    public HashMap<Integer, Boolean> getAnswers() {
        // Returns the live map, so the caller sees later answers, and any change the caller makes
        // alters the counts.
        return fCurMapUserAnswers;
    }

    //------------------------------- User answer action --------------------------------------

    private void recordAnswer(int pID, boolean pCorrect) {
        fCurMapUserAnswers.put(pID, pCorrect);
    }

    /**
     * Counts false entries, e.g. {5:true, 8:false, 9:true} gives 1 here and 2 from correctCount.
     */
    private int wrongCount() {

        int result = 0;
        for (Map.Entry<Integer, Boolean> entry : fCurMapUserAnswers.entrySet()) {

            if (entry.getValue() == false) {
                ++result;
            }
        }

        return result;
    }

    private int correctCount() {
        int result = 0;
        for (Map.Entry<Integer, Boolean> entry : fCurMapUserAnswers.entrySet()) {

            if (entry.getValue() == true) {
                ++result;
            }
        }

        return result;
    }
    //-----------------------------------------------------------------------------------------
}
