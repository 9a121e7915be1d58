/*
 * Button that measures itself square, using the width spec's size for both sides and ignoring the
 * height spec and its text.
 */
package com.caldeto.jssilentcamera.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

public class ResizableButton extends AppCompatButton {

    public ResizableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make the button square, using the available width for both sides
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The spec mode is ignored, so an AT_MOST width is filled fully rather than wrapped.
        setMeasuredDimension(width, width);
    }
}
