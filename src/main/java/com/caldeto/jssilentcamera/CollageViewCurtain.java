/*
 * Shades parts of the view so that only a central band stays clear, chosen by an integer collage
 * code. The band is one third or one half of the width or height. onMeasure caches the view size,
 * and onDraw combines it with the collage code, the ratio view height and the show flag, which
 * callers set through synchronized setters. Horizontal bands start below the ratio view height, so
 * that top strip is never shaded. Setters only store values, so a change appears at the next
 * onDraw; nothing here requests a redraw.
 */
package com.caldeto.jssilentcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CollageViewCurtain extends View
{
    /**
     * Filled in onMeasure and zero until the first measure pass, so a draw before that produces
     * empty rectangles.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private Paint paint = null;
    /**
     * Codes that no case of the switch in onDraw matches draw nothing.
     */
    private int currentCollage = 8;
    private int ratio = 1;
    /**
     * Top strip left out of the horizontal bands: codes 256, 16, 512 and 1024 divide only
     * measuredHeight minus this value.
     */
    private int ratioViewHeight = 0;
    /**
     * Read only for codes 512 and 1024; when false, those codes leave the whole view clear.
     */
    private boolean curtainViewShow = true;

    public CollageViewCurtain(Context context) {
        super(context);
    }

    public CollageViewCurtain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setRatioSize(int ratio, int ratioViewHeight)
    {
        this.ratio = ratio;
        this.ratioViewHeight = ratioViewHeight;
    }

    public synchronized int getCurrentCollage()
    {
        return this.currentCollage;
    }

    public synchronized int getRatio()
    {
        return this.ratio;
    }

    public synchronized int getRatioViewHeight()
    {
        return this.ratioViewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(Color.parseColor("#CCFFFFFF"));

        // Shade the areas outside the collage frame
        switch (this.currentCollage)
        {
            // Left and right thirds. Dividing before multiplying matters for uneven widths: width
            // 1000 shades 0-333 and 666-1000, so the right band is one pixel wider.
            case 128:
                canvas.drawRect(0, 0, measuredWidth / 3, measuredHeight, paint);
                canvas.drawRect(measuredWidth / 3 * 2, 0, measuredWidth, measuredHeight, paint);
                break;
            // Top and bottom thirds of the area below ratioViewHeight: height 1920 with
            // ratioViewHeight 120 shades 120-720 and 1320-1920.
            case 256:
                canvas.drawRect(0, getRatioViewHeight(), measuredWidth, (measuredHeight - getRatioViewHeight()) / 3 + getRatioViewHeight(), paint);
                canvas.drawRect(0, (measuredHeight - getRatioViewHeight()) / 3 * 2 + getRatioViewHeight(), measuredWidth, measuredHeight, paint);
                break;
            // Left and right quarters: width 1080 shades 0-270 and 810-1080, leaving 270-810
            // clear.
            case 8:
                canvas.drawRect(0, 0, measuredWidth / 4, measuredHeight, paint);
                canvas.drawRect(measuredWidth / 4 * 3, 0, measuredWidth, measuredHeight, paint);
                break;
            // Quarters below ratioViewHeight: height 1920 with ratioViewHeight 120 shades 120-570
            // and 1470-1920.
            case 16:
                canvas.drawRect(0, getRatioViewHeight(), measuredWidth, (measuredHeight - getRatioViewHeight()) / 4 + getRatioViewHeight(), paint);
                canvas.drawRect(0, (measuredHeight - getRatioViewHeight()) / 4 * 3 + getRatioViewHeight(), measuredWidth, measuredHeight, paint);
                break;
            // Same bands as code 16, but drawn only while curtainViewShow is true; 1024 behaves
            // identically.
            case 512:
                if(curtainViewShow) {
                    canvas.drawRect(0, getRatioViewHeight(), measuredWidth, (measuredHeight - getRatioViewHeight()) / 4 + getRatioViewHeight(), paint);
                    canvas.drawRect(0, (measuredHeight - getRatioViewHeight()) / 4 * 3 + getRatioViewHeight(), measuredWidth, measuredHeight, paint);
                }
                break;
            case 1024:
                if(curtainViewShow) {
                    canvas.drawRect(0, getRatioViewHeight(), measuredWidth, (measuredHeight - getRatioViewHeight()) / 4 + getRatioViewHeight(), paint);
                    canvas.drawRect(0, (measuredHeight - getRatioViewHeight()) / 4 * 3 + getRatioViewHeight(), measuredWidth, measuredHeight, paint);
                }
                break;
        }
        paint.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
    }

    public synchronized void setCurrentCollage(int currentCollage)
    {
        this.currentCollage = currentCollage;
    }

    public synchronized void setCurtainViewShow(boolean curtainViewShow)
    {
        this.curtainViewShow = curtainViewShow;
    }
}
