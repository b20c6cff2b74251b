/*
 * Defines a menu button that stores a numeric type and index for the caller to read back. When it
 * is built in code with the five-argument constructor, it gets black single-line text,
 * wrap-content LinearLayout params and a drawable background.
 */
package com.quarolor.cedavoca.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class MenuItems extends Button {
    public final static int PROGRAMS = 0;
    public final static int CATEGORY = 1;
    public final static int LEVEL = 2;
    public final static int PARTS = 3;

    Drawable background;
    ViewGroup.MarginLayoutParams marginlayoutparam;
    /**
     * Stored as given; nothing checks it against the four constants above.
     */
    int type;
    int index;

    public MenuItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuItems(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * backgroundId is a drawable resource. The params and background are kept so
     * restorestate can reapply them.
     */
    public MenuItems(Context context, int type, int index, CharSequence text, int backgroundId)
    {
        super(context);

        this.setText(text);
        // Masks out the size bits of screenLayout, so only screens classed exactly as large get
        // text size 21; small, normal and extra-large screens keep the default size.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            this.setTextSize(21);
        }
        // Typed as LinearLayout params, so they match a LinearLayout parent.
        marginlayoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setTextColor(Color.BLACK);
        background=context.getResources().getDrawable(backgroundId);
        this.setLayoutParams(marginlayoutparam);
        this.setBackgroundDrawable(background);
        this.type=type;
        this.index =index;
        this.setMaxLines(1);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Reapplies the params and background made in the five-argument constructor; the XML
     * constructors leave both fields unset.
     */
    public void restorestate()
    {
        this.setLayoutParams(marginlayoutparam);
        this.setBackgroundDrawable(background);
    }


}
