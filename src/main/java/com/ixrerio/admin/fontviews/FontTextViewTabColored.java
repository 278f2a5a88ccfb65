/*
 * Text view that loads OpenSans-Regular_0.ttf from the app assets in each of its three
 * constructors, sets its text color from the tab_bar_color resource and applies that font with no
 * style change; onDraw only calls through to TextView.
 */
package com.ixrerio.admin.fontviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrerio.admin.R;

public class FontTextViewTabColored extends TextView {

    public FontTextViewTabColored(Context context) {
        super(context);
        // A new Typeface is created from the asset each time one of these views is built.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        this.setTextColor(ContextCompat.getColor(context,R.color.tab_bar_color));
        setTypeface(tf);

    }

    /**
     * super applies the XML attributes before this runs, so this color replaces any textColor
     * given in the layout.
     */
    public FontTextViewTabColored(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        this.setTextColor(ContextCompat.getColor(context,R.color.tab_bar_color));
        setTypeface(tf);
    }

    public FontTextViewTabColored(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        this.setTextColor(ContextCompat.getColor(context,R.color.tab_bar_color));
        setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
