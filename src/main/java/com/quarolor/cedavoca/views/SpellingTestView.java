/*
 * The presenter drives this screen through VocaTestView: clearOptions empties it, showBlanks and
 * showOptions lay out a new word, and showSelectedOption and removeSelectedOption move letters
 * into and out of slots by position. Letter counts live in the VocaOption objects themselves. Each
 * option is the tag of its button and of any slot it fills, and findViewWithTag finds the button
 * again from the option. Taps go straight to the presenter, and the sound icon keeps its own mute
 * flag.
 */
package com.quarolor.cedavoca.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.data.VocaOption;
import com.quarolor.cedavoca.presenters.VocaTestPresenter;

import java.util.List;

/**
 * Spelling test screen: the Korean word, one empty slot per letter of the English word, and one
 * button per distinct letter showing how many of it are left. setPresenter must run before any
 * tap, because the click listeners call the presenter directly.
 */
public class SpellingTestView implements VocaTestView {

    /**
     * Question text - Korean word
     */
    private TextView fTvQuestion;
    /**
     * Shows the progress text given to showCurrentItemCount.
     */
    private TextView fTvVocaNumber;

    /**
     * Up thumb or down thumb
     */
    private ImageView fImgThumb;

    /**
     * X or O image indicating correct and wrong answer
     */
    private ImageView fImgXO;

    /**
     * Correct BEST/ Wrong WRONG image indicating correct and wrong answer
     */
    private ImageView fImgBW;

    /**
     * Text showing number of correct answer
     */
    private TextView fTvCorrectCount;

    /**
     * Text showing number of wrong answer
     */
    private TextView fTvWrongCount;
    /**
     * Containers of the two counts, which showIndicators hides and shows together with the
     * indicator images.
     */
    private View fViewCorrectCount;
    private View fViewWrongCount;
    /**
     * Shows the speaker-on or speaker-off image, swapped by soundClickListener.
     */
    private ImageView fIvSound;

    private TextView fTvInstruction;
    /**
     * Assigned after setUpViews, which does not use it; showOptions and showBlanks need it to
     * build their views.
     */
    private final Context fContext;

    /**
     * Letter slots, filled by showBlanks. Each filled slot carries the option it shows as tag.
     */
    private ViewGroup fLayoutBlanks;

    /**
     * Letter buttons, filled by showOptions. Each button carries its option as tag.
     */
    private ViewGroup fLayoutLetters;

    /**
     * Removes the last letter written
     */
    private ImageButton fBtnRemove;

    /**
     * Root view for this layout
     */
    private View fRootView;
    /**
     * Null until setPresenter runs.
     */
    private VocaTestPresenter fPresenter;

    public SpellingTestView(Context context) {

        //inflate layout from inflater service
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's layout_ attributes in the layout file are not applied
        // until the caller attaches the view.
        fRootView = inflater.inflate(R.layout.activity_ceda_voca_spelling, null);

        //find views in the newly inflated layout
        setUpViews();

        //store context
        fContext = context;
    }

    /**
     * Needs fRootView inflated first. The listener fields are already non-null here because
     * instance field initializers run before the constructor body.
     */
    private void setUpViews() {

        //instantiate component from layout
        fTvQuestion = fRootView.findViewById(R.id.tvQuestion);
        fImgThumb = fRootView.findViewById(R.id.imgThumb);
        fImgXO = fRootView.findViewById(R.id.imgXO);
        fImgBW = fRootView.findViewById(R.id.imgBW);
        fTvVocaNumber = fRootView.findViewById(R.id.tvVocaNumber);
        fTvCorrectCount = fRootView.findViewById(R.id.tvCorrectCount);
        fTvWrongCount = fRootView.findViewById(R.id.tvWrongCount);
        fTvInstruction = fRootView.findViewById(R.id.tvInstruction);

        //setup views
        fViewCorrectCount = fRootView.findViewById(R.id.rlCorrectCount);
        fViewWrongCount = fRootView.findViewById(R.id.rlWrongCount);

        fLayoutBlanks = fRootView.findViewById(R.id.layoutBlanks);
        fLayoutLetters = fRootView.findViewById(R.id.layoutLetters);
        fBtnRemove = fRootView.findViewById(R.id.btnRemove);
        fBtnRemove.setOnClickListener(removeClickListener);

        fIvSound = fRootView.findViewById(R.id.ivSound);
        fIvSound.setOnClickListener(soundClickListener);
    }

    @Override
    public void setPresenter(VocaTestPresenter presenter) {
        fPresenter = presenter;
    }

    @Override
    public View getView() {
        return fRootView;
    }

    @Override
    public void showWord(String word) {
        fTvQuestion.setText(word);
    }

    /**
     * One button per option, in the given order. The options' occurrence counts are used up and
     * given back by showSelectedOption and removeSelectedOption.
     */
    @Override
    public void showOptions(List<VocaOption> options) {
        for (VocaOption option : options) {
            Button btn = new Button(fContext);
            // Letters keep their case
            btn.setAllCaps(false);
            // findViewWithTag matches tags with equals, so options that are equal to each other
            // would all resolve to the first such button.
            btn.setTag(option);
            btn.setOnClickListener(letterClickListener);
            // An option whose count is already 0 starts out disabled.
            showOccurence(btn);
            fLayoutLetters.addView(btn);
        }
    }

    /**
     * Shows count empty letter slots, one for each letter of the answer.
     */
    public void showBlanks(int count) {
        // Slots are appended after any already present, so clearOptions must run first: with 4 old
        // slots left, the new word's first slot would sit at position 4. A count of 0 or less adds
        // no slots.
        for (int i = 0; i < count; i++) {
            TextView slot = new TextView(fContext);
            // A minimum width of one em keeps an empty slot wide enough to see; setTextSize(24) is
            // in sp.
            slot.setMinEms(1);
            slot.setGravity(Gravity.CENTER);
            slot.setTextSize(24);
            slot.setBackgroundResource(android.R.drawable.editbox_background);
            fLayoutBlanks.addView(slot);
        }
    }

    @Override
    public void toggleAnswerIndicator(AnswerIndicator indicator) {
        //reset indicators
        if(indicator == AnswerIndicator.None){
            // Resource id 0 removes the image instead of loading one.
            fImgThumb.setImageResource(0);
            fImgXO.setImageResource(0);
            fImgBW.setImageResource(0);
        }

        //correct answer indicators
        if(indicator == AnswerIndicator.Correct){
            fImgThumb.setImageResource(R.drawable.best_hand);
            fImgXO.setImageResource(R.drawable.o_icon);
            fImgBW.setImageResource(R.drawable.best_text);
        }

        //wrong answer indicators
        if(indicator == AnswerIndicator.Wrong){
            fImgThumb.setImageResource(R.drawable.wrong_hand);
            fImgXO.setImageResource(R.drawable.x_icon);
            fImgBW.setImageResource(R.drawable.wrong_text);
        }
    }

    /**
     * Display correct answer count
     */
    @Override
    public void udpateCorrectAnswerCount(int count) {
        fTvCorrectCount.setText(String.valueOf(count));
    }

    /**
     * Display wrong answer count
     */
    @Override
    public void udpateWrongAnswerCount(int count) {
        fTvWrongCount.setText(String.valueOf(count));
    }

    @Override
    public void showIndicators(boolean show) {
        //show indicators
        int visibility = (show) ? View.VISIBLE : View.INVISIBLE;
        fImgThumb.setVisibility(visibility);
        fImgXO.setVisibility(visibility);
        fImgBW.setVisibility(visibility);
        fViewCorrectCount.setVisibility(visibility);
        fViewWrongCount.setVisibility(visibility);
    }

    /**
     * Writes the option's letter into the slot at position and uses one occurrence of it.
     */
    @Override
    public void showSelectedOption(VocaOption option, int position) {
        // position must be below the number of slots made by showBlanks, else getChildAt gives
        // null and setText throws; 5 slots allow positions 0 to 4.
        TextView slot = (TextView) fLayoutBlanks.getChildAt(position);
        slot.setText(option.getWord());
        // The tag is how removeSelectedOption later knows which option's count to give back.
        slot.setTag(option);

        option.decreaseOccurence();
        // The button's label and enabled state are rebuilt from the option's count after the
        // change, so the button is disabled once the count reaches 0.
        showOccurence(fLayoutLetters.findViewWithTag(option));
    }

    @Override
    public void showCurrentItemCount(String textToDisplay) {
        fTvVocaNumber.setText(textToDisplay);
    }

    @Override
    public void showInstruction(boolean show) {
        fTvInstruction.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void highlightCorrectOption(VocaOption option) {

    }

    /**
     * Removes the previous word's slots and letter buttons.
     */
    @Override
    public void clearOptions() {
        // The tags go with the removed views, so no earlier option can be found from here
        // afterwards.
        fLayoutBlanks.removeAllViews();
        fLayoutLetters.removeAllViews();
    }

    /**
     * Empties the slot at position and gives its letter's occurrence back.
     */
    @Override
    public void removeSelectedOption(int position) {
        TextView slot = (TextView) fLayoutBlanks.getChildAt(position);
        // position must hold a filled slot: an empty slot has a null tag, and increaseOccurence
        // would then throw.
        VocaOption option = (VocaOption) slot.getTag();
        slot.setText("");
        // A null tag marks the slot as empty again.
        slot.setTag(null);

        option.increaseOccurence();
        showOccurence(fLayoutLetters.findViewWithTag(option));
    }

    @Override
    public void disableButtons() {
        //disable buttons
        for (int i = 0; i < fLayoutLetters.getChildCount(); i++)
            fLayoutLetters.getChildAt(i).setEnabled(false);
        // The remove button is disabled too, so no tap can change the slots while input is off.
        fBtnRemove.setEnabled(false);
    }

    /**
     * Letters that are used up stay disabled.
     */
    @Override
    public void enableButtons() {
        //enable buttons
        for (int i = 0; i < fLayoutLetters.getChildCount(); i++)
            showOccurence((Button) fLayoutLetters.getChildAt(i));
        // Unlike the letters, which showOccurence re-enables only while their count is above 0,
        // the remove button is always enabled again.
        fBtnRemove.setEnabled(true);
    }

    @Override
    public Context getContext() {
        return fContext;
    }

    /**
     * Shows the letter with the number of its occurrences left, and lets it be tapped only while
     * one is left.
     */
    private void showOccurence(Button btn) {
        VocaOption option = (VocaOption) btn.getTag();
        // The label is the letter and its remaining count, such as "a (2)"; String.format uses the
        // default locale, so the digits follow that locale.
        btn.setText(String.format("%s (%d)", option.getWord(), option.getOccurence()));
        // The button is enabled exactly when at least one occurrence is left, so a count of 0
        // disables it.
        btn.setEnabled(option.getOccurence() > 0);
    }

    private View.OnClickListener letterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only letter buttons get this listener, so the tag is always a VocaOption.
            VocaOption vocaOption = (VocaOption) v.getTag();
            fPresenter.selectOption(vocaOption);
        }
    };

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view passes no position, so the presenter picks the slot.
            fPresenter.removeOption();
        }
    };

    /**
     * Starts false, so the first tap on the sound icon mutes.
     */
    private boolean mute = false;

    /**
     * mute changes only here, so the icon follows taps on it and not any muting done elsewhere.
     */
    private View.OnClickListener soundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // toggle sound
            if (!mute) {
                // The presenter is told first; if that call throws, mute and the icon keep their
                // old state.
                fPresenter.muteSound();
                mute = true;
                fIvSound.setImageResource(R.drawable.mobile_speaker_off);
            } else {
                fPresenter.unmuteSound();
                fIvSound.setImageResource(R.drawable.mobile_speaker_icon);
                mute = false;
            }

        }
    };
}
