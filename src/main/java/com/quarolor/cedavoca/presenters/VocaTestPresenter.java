/*
 * Contract for a vocabulary test presenter: start and finish callbacks, letter input, sound
 * control and answer results.
 */
package com.quarolor.cedavoca.presenters;

import com.quarolor.cedavoca.data.VocaOption;

import java.util.HashMap;

public interface VocaTestPresenter extends BasePresenter {

    /**
     * Called once when a test starts and once when it runs out of words.
     */
    public interface Callback {
        void onStart(VocaTestPresenter pPresenter);
        void onFinish(VocaTestPresenter pPresenter);
    }


    void setCallback(Callback pCallback);

    // option selection
    void selectOption(VocaOption pOption);

    // remove last selected option (if possible)
    void removeOption();

    // mute / unmute sound
    void muteSound();
    void unmuteSound();

    /**
     * Answers keyed by word ID, true when correct.
     */
    HashMap<Integer, Boolean> getAnswers();
}
