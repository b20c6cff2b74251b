/*
 * Calls a presenter makes to redraw a test screen: the question word, the answer options and
 * slots, the correct and wrong marks and counts, the progress text, and turning input on or off.
 */
package com.quarolor.cedavoca.views;

import android.content.Context;

import com.quarolor.cedavoca.data.VocaOption;
import com.quarolor.cedavoca.presenters.VocaTestPresenter;

import java.util.List;

/**
 * Screen of one part of the vocabulary test (EK, KE or spelling), driven by its presenter.
 */
public interface VocaTestView extends BaseView<VocaTestPresenter> {

    void showWord(String word);

    void showOptions(List<VocaOption> options);

    void toggleAnswerIndicator(AnswerIndicator indicator);

    void udpateCorrectAnswerCount(int count);

    void udpateWrongAnswerCount(int count);

    void showIndicators(boolean show);

    /**
     * position is the index of the answer slot the option fills.
     */
    void showSelectedOption(VocaOption option, int position);

    void showCurrentItemCount(String textToDisplay);

    void showInstruction(boolean show);

    void highlightCorrectOption(VocaOption option);

    void clearOptions();

    /**
     * Takes back what showSelectedOption put at the same position.
     */
    void removeSelectedOption(int position);

    void disableButtons();

    void enableButtons();

    Context getContext();
}
