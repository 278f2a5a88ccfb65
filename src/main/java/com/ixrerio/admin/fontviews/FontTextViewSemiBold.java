/*
 * TextView that draws its text in a semi-bold font loaded from the app's assets.
 */
package com.ixrerio.admin.fontviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the bundled OpenSans semi-bold asset font. All three constructors apply it, so code
 * and XML inflation look the same.
 */
public class FontTextViewSemiBold extends TextView {

    public FontTextViewSemiBold(Context context) {
        super(context);
        // Each construction reads the font from the assets into a new Typeface, and a missing
        // asset file makes createFromAsset throw.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold_0.ttf"));

    }

    public FontTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold_0.ttf"));
    }

    public FontTextViewSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold_0.ttf"));
    }

    /**
     * Adds nothing to TextView's own drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
