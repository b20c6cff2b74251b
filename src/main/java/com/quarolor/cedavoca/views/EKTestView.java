/*
 * Builds a quiz screen from an inflated layout, showing a question word, three option buttons,
 * correct and wrong tallies, and feedback images. The constructor inflates the layout and looks up
 * every widget once, and later calls only change text, images, visibility and selection on those
 * stored widgets. Input goes to the presenter given to setPresenter: each option button's click
 * passes the option stored in that button's tag to selectOption, and the speaker icon alternates
 * between muteSound and unmuteSound. showOptions must run before highlightCorrectOption, because
 * the highlight reads the tags that showOptions sets.
 */
package com.quarolor.cedavoca.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.data.VocaOption;
import com.quarolor.cedavoca.presenters.VocaTestPresenter;

import java.util.List;

public class EKTestView implements VocaTestView {

    /**
     * No. of available options
     */
    private static final int NUM_OPTIONS = 3;

    /**
     * Title image - EK
     */
    private ImageView fImgTitle;

    /**
     * Question text
     */
    private TextView fTvQuestion;
    /**
     * Shows the progress text passed to showCurrentItemCount exactly as the caller formats it.
     */
    private TextView fTvVocaNumber;

    /**
     * Up thumb or down thumb
     */
    private ImageView fImgThumb;

    /**
     * X or O image indicating correct and wrong option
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
     * Containers around the two count texts; showIndicators hides or shows them together with the
     * feedback images.
     */
    private View fViewCorrectCount;
    private View fViewWrongCount;
    /**
     * Speaker icon; its click handler swaps the drawable to match the mute flag.
     */
    private ImageView fIvSound;

    /**
     * Instruction image; its drawable is set once in setUpViews, and showInstruction only changes
     * its visibility.
     */
    private ImageView fImgInstruction;
    /**
     * Returned by getContext; it is assigned after setUpViews, which does not read it.
     */
    private final Context fContext;

    /**
     * Buttons to display options
     */
    private Button[] farrBtnOptions;

    /**
     * Root view for this layout
     */
    private View fRootView;
    /**
     * Null until setPresenter runs, so the click listeners below need it set before any button is
     * tapped.
     */
    private VocaTestPresenter fPresenter;

    public EKTestView(Context context) {

        //inflate layout from inflater service
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so nothing is attached here; the owner adds the view that
        // getView returns.
        fRootView = inflater.inflate(R.layout.activity_ceda_voca_ek, null);

        //find views in the newly inflated layout
        setUpViews();

        //store context
        fContext = context;
    }

    /**
     * Runs after fRootView is assigned because every lookup goes through it; the option listener
     * field is already non-null here because field initializers run before the constructor body.
     */
    private void setUpViews() {

        //instantiate and set up listener for option buttons
        farrBtnOptions = findOptionButtons();
        fImgTitle = fRootView.findViewById(R.id.imgTitle);
        fImgTitle.setImageResource(R.drawable.ek_text);

        //instantiate component from layout
        fTvQuestion = fRootView.findViewById(R.id.tvQuestion);
        fImgThumb = fRootView.findViewById(R.id.imgThumb);
        fImgXO = fRootView.findViewById(R.id.imgXO);
        fImgBW = fRootView.findViewById(R.id.imgBW);
        fTvVocaNumber = fRootView.findViewById(R.id.tvVocaNumber);
        fTvCorrectCount = fRootView.findViewById(R.id.tvCorrectCount);
        fTvWrongCount = fRootView.findViewById(R.id.tvWrongCount);
        fImgInstruction = fRootView.findViewById(R.id.imgInstruction);
        fImgInstruction.setImageResource(R.drawable.ek_sign);

        //setup views
        fViewCorrectCount = fRootView.findViewById(R.id.rlCorrectCount);
        fViewWrongCount = fRootView.findViewById(R.id.rlWrongCount);

        fIvSound = fRootView.findViewById(R.id.ivSound);
        // Only the speaker icon gets its listener here; the option buttons got theirs inside
        // findOptionButtons.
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
     * Fills the buttons in list order, writing each option's word as the label and the option
     * itself as the tag that the click listener and highlightCorrectOption read back. The list may
     * hold at most NUM_OPTIONS entries, since i indexes the button array directly; with fewer, the
     * later buttons keep their previous label and tag.
     */
    @Override
    public void showOptions(List<VocaOption> options) {
        //show all the options given on buttons
        for (int i = 0; i < options.size(); i++) {
            farrBtnOptions[i].setText(options.get(i).getWord());
            farrBtnOptions[i].setTag(options.get(i));
        }
    }

    /**
     * The three checks are exclusive, so at most one image set is applied; None clears all three
     * views with resource id 0 instead of hiding them, which is the job of showIndicators.
     */
    @Override
    public void toggleAnswerIndicator(AnswerIndicator indicator) {
        //reset indicators
        if(indicator == AnswerIndicator.None){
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

    /**
     * INVISIBLE keeps the hidden widgets' layout space, so the screen does not shift when the
     * feedback appears again.
     */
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

    @Override
    public void showSelectedOption(VocaOption option, int position) {

    }

    @Override
    public void showCurrentItemCount(String textToDisplay) {
        fTvVocaNumber.setText(textToDisplay);
    }

    @Override
    public void showInstruction(boolean show) {
        fImgInstruction.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Matches on getId() and stops at the first button whose tagged option has the same id,
     * marking only that one selected. Every button must already carry an option tag from
     * showOptions, because each tag is cast and read.
     */
    @Override
    public void highlightCorrectOption(VocaOption option) {
        for (Button btn : farrBtnOptions) {
            VocaOption vocaOption = (VocaOption) btn.getTag();
            if(vocaOption.getId() == option.getId()){
                //set selected
                btn.setSelected(true);
                break;
            }
        }
    }

    /**
     * Clears the selected state on every button, not just the one highlightCorrectOption marked.
     */
    @Override
    public void clearOptions() {
        //de-select previous selected option
        for (Button btn : farrBtnOptions) {
            btn.setSelected(false);
        }
    }

    @Override
    public void removeSelectedOption(int position) {
    }

    /**
     * A disabled button does not deliver clicks, so no selectOption call reaches the presenter
     * until enableButtons runs.
     */
    @Override
    public void disableButtons() {
        //disable buttons
        for(int i = 0;i < NUM_OPTIONS;i++)
            farrBtnOptions[i].setEnabled(false);
    }

    @Override
    public void enableButtons() {
        //enable buttons
        for(int i = 0;i < NUM_OPTIONS;i++)
            farrBtnOptions[i].setEnabled(true);
    }

    @Override
    public Context getContext() {
        return fContext;
    }

    /**
     * Binds the layout buttons in order, so array index 0 to 2 lines up with list positions in
     * showOptions; all three share one listener that tells them apart by tag.
     */
    public Button[] findOptionButtons(){
        Button[] buttons = new Button[NUM_OPTIONS];

        buttons[0] = fRootView.findViewById(R.id.btnOption1);
        buttons[0].setOnClickListener(optionClickListener);

        buttons[1] = fRootView.findViewById(R.id.btnOption2);
        buttons[1].setOnClickListener(optionClickListener);

        buttons[2] = fRootView.findViewById(R.id.btnOption3);
        buttons[2].setOnClickListener(optionClickListener);

        return buttons;
    }

    /**
     * One listener serves every option button: the clicked view identifies the button, and its tag
     * carries the option to report.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VocaOption vocaOption = (VocaOption) v.getTag();
            fPresenter.selectOption(vocaOption);
        }
    };

    /**
     * Starts false, matching the speaker-on icon; only soundClickListener changes it.
     */
    private boolean mute = false;

    private View.OnClickListener soundClickListener = new View.OnClickListener() {

        // Each tap flips the flag and the icon together, so the icon matches the last mute or
        // unmute call sent to the presenter.
        @Override
        public void onClick(View view) {
            // toggle sound
            if (!mute) {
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
