/*
 * Text view that loads the OpenSans-Regular_0.ttf asset in each of its three constructors, colors
 * its text with the colorAccent resource and applies the loaded font; drawing is left to TextView.
 */
package com.ixrerio.admin.fontviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrerio.admin.R;

public class FontTextViewOrangeColor extends TextView {

    public FontTextViewOrangeColor(Context context) {
        super(context);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        this.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
        // The bold default-typeface call runs first, and setTypeface(tf) on the next line runs
        // last, so that later call decides the typeface the view keeps.
        setTypeface(null, Typeface.BOLD);
        setTypeface(tf);

    }

    /**
     * Used for XML inflation; super applies the layout attributes first, so the color set here
     * replaces any textColor from the layout.
     */
    public FontTextViewOrangeColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        this.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
        setTypeface(null, Typeface.BOLD);
        setTypeface(tf);
    }

    public FontTextViewOrangeColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        this.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
        setTypeface(null, Typeface.BOLD);
        setTypeface(tf);
    }

    /**
     * Only delegates, so drawing matches a plain TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
