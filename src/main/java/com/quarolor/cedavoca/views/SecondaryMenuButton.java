/*
 * Button that carries a position, a type and a state for click handlers to read back;
 * setProperties assigns all three together.
 */
package com.quarolor.cedavoca.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SecondaryMenuButton extends Button {
    /**
     * Listen and record button
     */
    public static final int TYPE_LISTEN_RECORD_BUTTON = 0;

    /**
     * Voca test button
     */
    public static final int TYPE_VOCA_TEST_BUTTON = 1;

    /**
     * Em test button
     */
    public static final int TYPE_EM_TEST_BUTTON = 2;

    /**
     * Study mode
     */
    public static final int STATE_STUDY = 0;

    /**
     * WTR mode
     */
    public static final int STATE_WTR = 1;

    int type;
    int position;
    int state;

    public SecondaryMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SecondaryMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryMenuButton(Context context) {
        super(context);
    }

    /**
     * Until this runs, all three fields are 0, which reads as TYPE_LISTEN_RECORD_BUTTON and
     * STATE_STUDY. The values are stored without any range check.
     */
    public void setProperties(int position, int type, int state){
        this.position = position;
        this.type = type;
        this.state = state;
    }

    public int getPosition(){
        return position;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
