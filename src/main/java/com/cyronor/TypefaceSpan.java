package com.cyronor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws its text with a typeface from the app's assets/fonts folder.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    }

    @Override public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
