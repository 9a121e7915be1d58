/*
 * Draws a small collage-layout icon on top of an ImageView: onMeasure caches the view's size, and
 * onDraw builds a fresh Paint and uses the currentCollage code to pick one layout drawer. Each
 * drawer fills the layout's panes white, fills the pane chosen by currentCollageStep blue, and
 * then outlines the shape in black. The layout code and step come from outside through
 * synchronized setters and are read again on every draw. Every drawer reads the static paint,
 * which stays null until some onDraw call assigns it.
 */
package com.caldeto.jssilentcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectedCollageImage extends ImageView{

    /**
     * Width from the last onMeasure; it stays 0 before the first measure pass, so every rectangle
     * then collapses to zero width.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Layout code matched by the switch in onDraw; the default 1 selects drawQuarterRowsCenter.
     */
    private int currentCollage = 1;
    /**
     * Index of the pane filled blue, counted left to right or top to bottom in each drawer; a
     * value a drawer has no branch for leaves no pane blue.
     */
    private int currentCollageStep = 0;
    /**
     * Shared by every instance of this view; onDraw replaces it before each draw, and each drawer
     * except drawCrossGrid resets it when done.
     */
    private static Paint paint;

    /**
     * The three usual View constructors, so the view can be created in code or inflated from
     * layout XML with or without a default style.
     */
    public SelectedCollageImage(Context context) {
        super(context);
    }

    public SelectedCollageImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedCollageImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * This are all the methods for drawing the button collage icons
  	 * drawQuarterRowsCenter
  	 * drawThirdsRowsCenter
  	 * drawQuarterColumnsCenter
  	 * drawThirdsColumnsCenter
  	 * drawThirdsColumns
  	 * drawThirdsRows
  	 * drawHalvesColumns
  	 * drawHalvesRows
  	 * drawCrossGrid
  	 * drawQuadrantGrid
  	 * drawTopHalfGrid
  	 */

    public void drawQuarterRowsCenter(Canvas canvas){

        // The step is read once through the synchronized getter into a local that shadows the
        // field, so both branches test one value even if another thread calls the setter during
        // the draw.
        int currentCollageStep = getCurrentCollageStep();

        // Step 0 fills the left half of a horizontal band across the middle, step 1 the right
        // half; any other step draws only the outline.
        if(currentCollageStep == 0)
        {
            paint.setColor(Color.BLUE);
            // The division runs before the multiplication: for a height of 82, 82/4 is 20 and 20*3
            // is 60, so the band spans y 20 to 60 and is centred exactly only when the height is a
            // multiple of 4.
            canvas.drawRect(0, measuredHeight/4, measuredWidth/2, measuredHeight/4*3, paint);
            paint.setColor(Color.WHITE);
            // The right pane starts at width/2+1, so a one-pixel column at width/2 stays unfilled
            // and shows as the split, because no divider line is drawn here.
            canvas.drawRect(measuredWidth/2+1, measuredHeight/4, measuredWidth, measuredHeight/4*3, paint);
        }
        else if(currentCollageStep == 1)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, measuredHeight/4, measuredWidth/2, measuredHeight/4*3, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(measuredWidth/2+1, measuredHeight/4, measuredWidth, measuredHeight/4*3, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        // A stroke is centred on its coordinate, so the outline sits at 1 and width-1: a line on 0
        // or on width would lose half its thickness outside the view.
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        canvas.drawLine(1, measuredHeight/4, measuredWidth-1, measuredHeight/4, paint); //upper -border
        canvas.drawLine(1, measuredHeight/4*3, measuredWidth-1, measuredHeight/4*3, paint); //lower -border
        canvas.drawLine(1, measuredHeight/4, 1, measuredHeight/4*3, paint); //left -border
        canvas.drawLine(measuredWidth-1, measuredHeight/4, measuredWidth-1,
                measuredHeight/4*3, paint); //right -border

        // Clearing the shared paint's colour and stroke width means the next drawer starts from
        // default settings.
        paint.reset();
    }

    public void drawThirdsRowsCenter(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        // The whole band is painted white first and one third is then painted blue over it, so a
        // step outside 0 to 2 leaves all three panes white.
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, measuredHeight/3, measuredWidth, measuredHeight/3*2, paint);

        paint.setColor(Color.BLUE);

        if(currentCollageStep == 0)
        {

            // For a width of 100 the thirds split at 33 and 66, so the right pane runs from 66 to
            // 100 and is one pixel wider than the others.
            canvas.drawRect(0, measuredHeight/3, measuredWidth/3, measuredHeight/3*2, paint); //left
        }
        else if(currentCollageStep == 1)
        {
            canvas.drawRect(measuredWidth/3, measuredHeight/3, measuredWidth/3*2, measuredHeight/3*2, paint); //center
        }
        else if(currentCollageStep == 2)
        {
            canvas.drawRect(measuredWidth/3*2, measuredHeight/3, measuredWidth, measuredHeight/3*2, paint); //right
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        // The fills here share edges with no gap, so the two inner dividers must be drawn as lines
        // to separate the panes.
        canvas.drawLine(measuredWidth/3, measuredHeight/3, measuredWidth/3,
                measuredHeight/3*2, paint); //left
        canvas.drawLine(measuredWidth/3*2, measuredHeight/3, measuredWidth/3*2,
                measuredHeight/3*2, paint); //right
        canvas.drawLine(1, measuredHeight/3, measuredWidth-1, measuredHeight/3, paint); //upper -border
        canvas.drawLine(1, measuredHeight/3*2, measuredWidth-1, measuredHeight/3*2, paint); //lower -border
        canvas.drawLine(1, measuredHeight/3, 1, measuredHeight/3*2, paint); //left -border
        canvas.drawLine(measuredWidth-1, measuredHeight/3, measuredWidth-1,
                measuredHeight/3*2, paint); //right -border

        paint.reset();
    }

    public void drawQuarterColumnsCenter(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        // A vertical band from width/4 to 3*width/4 is split into a top and a bottom half; step 0
        // fills the top blue and step 1 the bottom.
        if(currentCollageStep == 0)
        {
            paint.setColor(Color.BLUE);
            canvas.drawRect(measuredWidth/4, 0, measuredWidth/4*3, measuredHeight/2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(measuredWidth/4, measuredHeight/2+1, measuredWidth/4*3, measuredHeight, paint);
        }
        else if(currentCollageStep == 1)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(measuredWidth/4, 0, measuredWidth/4*3, measuredHeight/2, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(measuredWidth/4, measuredHeight/2+1, measuredWidth/4*3, measuredHeight, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        // The band's left and right edges lie well inside the view, so only the top and bottom
        // lines need the one-pixel inset.
        canvas.drawLine(measuredWidth/4, 1, measuredWidth/4*3, 1, paint); //upper -border
        canvas.drawLine(measuredWidth/4, measuredHeight-1, measuredWidth/4*3, measuredHeight-1, paint); //lower -border
        canvas.drawLine(measuredWidth/4, 1, measuredWidth/4, measuredHeight-1, paint); //left -border
        canvas.drawLine(measuredWidth/4*3, 1, measuredWidth/4*3, measuredHeight-1, paint); //right -border

        paint.reset();
    }

    public void drawThirdsColumnsCenter(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        paint.setColor(Color.WHITE);
        // A centred column one third wide is first filled white and then split into three stacked
        // panes; steps 0, 1 and 2 fill the top, centre and bottom blue.
        canvas.drawRect(measuredWidth/3, 0, measuredWidth/3*2, measuredHeight, paint);

        paint.setColor(Color.BLUE);

        if(currentCollageStep == 0)
        {
            canvas.drawRect(measuredWidth/3, 0, measuredWidth/3*2, measuredHeight/3, paint); //top
        }
        else if(currentCollageStep == 1)
        {
            canvas.drawRect(measuredWidth/3, measuredHeight/3, measuredWidth/3*2, measuredHeight/3*2, paint); //center
        }
        else if(currentCollageStep == 2)
        {
            canvas.drawRect(measuredWidth/3, measuredHeight/3*2, measuredWidth/3*2, measuredHeight, paint); //bottom
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        // These two lines divide the column at height/3 and 2*height/3; for a height of 90 they
        // fall at 30 and 60.
        canvas.drawLine(measuredWidth/3, measuredHeight/3, measuredWidth/3*2,
                measuredHeight/3, paint); //top
        canvas.drawLine(measuredWidth/3, measuredHeight/3*2, measuredWidth/3*2,
                measuredHeight/3*2, paint); //bottom
        canvas.drawLine(measuredWidth/3, 1, measuredWidth/3*2, 1, paint); //upper -border
        canvas.drawLine(measuredWidth/3, measuredHeight-1, measuredWidth/3*2, measuredHeight-1, paint); //lower -border
        canvas.drawLine(measuredWidth/3, 1, measuredWidth/3, measuredHeight-1, paint); //left -border
        canvas.drawLine(measuredWidth/3*2, 1, measuredWidth/3*2, measuredHeight-1, paint); //right -border

        paint.reset();
    }

    public void drawThirdsColumns(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        paint.setColor(Color.WHITE);
        // The whole view is painted white and one of three full-height columns is then painted
        // blue; any other step leaves it all white.
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);

        paint.setColor(Color.BLUE);

        if(currentCollageStep == 0)
        {
            canvas.drawRect(0, 0, measuredWidth/3, measuredHeight, paint); //left
        }
        else if (currentCollageStep == 1)
        {
            // The centre and right columns start one pixel past their divider, and the black line
            // drawn later at that divider covers the edge.
            canvas.drawRect(measuredWidth/3+1, 0, measuredWidth/3*2, measuredHeight, paint); //center
        }
        else if(currentCollageStep == 2)
        {
            canvas.drawRect(measuredWidth/3*2+1, 0, measuredWidth, measuredHeight, paint); //right
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        // The inner dividers run the full height from 0 to measuredHeight, unlike the outline,
        // which is inset by one pixel.
        canvas.drawLine(measuredWidth/3, 0, measuredWidth/3, measuredHeight, paint); //left
        canvas.drawLine(measuredWidth/3*2, 0, measuredWidth/3*2, measuredHeight, paint); //right
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint); //upper -border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //lower -border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left -border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right -border

        paint.reset();
    }

    public void drawThirdsRows(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        paint.setColor(Color.WHITE);
        // Same scheme as drawThirdsColumns turned on its side; for a height of 90 the rows span
        // 0–30, 31–60 and 61–90.
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);

        paint.setColor(Color.BLUE);

        if(currentCollageStep == 0)
        {
            canvas.drawRect(0, 0, measuredWidth, measuredHeight/3, paint); //top
        }
        else if(currentCollageStep == 1)
        {   canvas.drawRect(0, measuredHeight/3+1, measuredWidth, measuredHeight/3*2, paint); //center
        }
        else if(currentCollageStep == 2)
        {
            canvas.drawRect(0, measuredHeight/3*2+1, measuredWidth, measuredHeight, paint); //bottom
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        canvas.drawLine(0, measuredHeight/3, measuredWidth, measuredHeight/3, paint); //top
        canvas.drawLine(0, measuredHeight/3*2, measuredWidth, measuredHeight/3*2, paint); //bottom
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint); //upper -border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //lower -border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left -border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right -border

        paint.reset();
    }

    public void drawHalvesColumns(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        // Two full-height halves: step 0 fills the left half blue and step 1 the right; the only
        // divider is the unfilled pixel column at width/2.
        if(currentCollageStep == 0)
        {
            paint.setColor(Color.BLUE);
            canvas.drawRect(0, 0, measuredWidth/2, measuredHeight, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(measuredWidth/2+1, 0, measuredWidth, measuredHeight, paint);
        }
        else if(currentCollageStep == 1)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth/2, measuredHeight, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(measuredWidth/2+1, 0, measuredWidth, measuredHeight, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint); //upper -border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //lower -border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left -border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right -border

        paint.reset();
    }

    public void drawHalvesRows(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        // Two full-width halves: step 0 fills the top blue and step 1 the bottom, split by an
        // unfilled pixel row at height/2.
        if(currentCollageStep == 0)
        {
            paint.setColor(Color.BLUE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight/2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, measuredHeight/2+1, measuredWidth, measuredHeight, paint);
        }
        else if(currentCollageStep == 1)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight/2, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(0, measuredHeight/2+1, measuredWidth, measuredHeight, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint); //upper -border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //lower -border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left -border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right -border

        paint.reset();
    }

    public void drawCrossGrid(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        paint.setColor(Color.WHITE);
        // Four quadrants are numbered row by row: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right; any other step leaves all four white.
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);

        paint.setColor(Color.BLUE);

        if(currentCollageStep == 0)
        {
            canvas.drawRect(0, 0, measuredWidth/2, measuredHeight/2, paint);
        }
        else if(currentCollageStep == 1)
        {
            canvas.drawRect(measuredWidth/2, 0, measuredWidth, measuredHeight/2, paint);
        }
        else if(currentCollageStep == 2)
        {
            canvas.drawRect(0, measuredHeight/2, measuredWidth/2, measuredHeight, paint);
        }
        else if(currentCollageStep == 3)
        {
            canvas.drawRect(measuredWidth/2, measuredHeight/2, measuredWidth, measuredHeight, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        // The two lines form a cross through the centre that spans the whole view, so the
        // quadrants meet there.
        canvas.drawLine(measuredWidth/2, 0, measuredWidth/2, measuredHeight, paint);
        canvas.drawLine(0, measuredHeight/2, measuredWidth, measuredHeight/2, paint);
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint); //upper-border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //lower-border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left-border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right-border
    }

    public void drawQuadrantGrid(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        // The top half is split into two panes and the bottom half is one wide pane: step 0 is
        // top-left, step 1 top-right and step 2 the bottom; the white background is painted only
        // inside these branches.
        if(currentCollageStep == 0)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(0, 0, measuredWidth/2, measuredHeight/2, paint);
        }
        else if(currentCollageStep == 1)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(measuredWidth/2, 0, measuredWidth, measuredHeight/2, paint);
        }
        else if(currentCollageStep == 2)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);
            paint.setColor(Color.BLUE);
            // The bottom pane starts one row below the horizontal line at height/2, so the black
            // divider does not cover its blue edge.
            canvas.drawRect(0, measuredHeight/2+1, measuredWidth, measuredHeight, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint);
        canvas.drawLine(1, measuredHeight/2, measuredWidth-1, measuredHeight/2, paint);
        // The vertical divider runs from the centre up to y 1, so it splits only the top half.
        canvas.drawLine(measuredWidth/2, measuredHeight/2, measuredWidth/2, 1, paint); //center-border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left-border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right-border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //bottom-border

        paint.reset();
    }

    public void drawTopHalfGrid(Canvas canvas){

        int currentCollageStep = getCurrentCollageStep();

        // The mirror of drawQuadrantGrid: one wide pane on top and two panes below; step 0 fills
        // the top, step 1 the bottom-left and step 2 the bottom-right.
        if(currentCollageStep == 0)
        {
            paint.setColor(Color.BLUE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight/2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, measuredHeight/2+1, measuredWidth, measuredHeight, paint);
        }
        else if(currentCollageStep == 1)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight/2, paint);
            paint.setColor(Color.BLUE);
            // Each bottom pane starts at height/2+1, and the right one also starts at width/2+1,
            // leaving the pixel column at width/2 for the divider line drawn below.
            canvas.drawRect(0, measuredHeight/2+1, measuredWidth/2, measuredHeight, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(measuredWidth/2+1, measuredHeight/2+1, measuredWidth, measuredHeight, paint);
        }
        else if(currentCollageStep == 2)
        {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, measuredWidth, measuredHeight/2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, measuredHeight/2+1, measuredWidth/2, measuredHeight, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(measuredWidth/2+1, measuredHeight/2+1, measuredWidth, measuredHeight, paint);
        }

        // Draw the border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f); // Set the width of the lines
        canvas.drawLine(1, 1, measuredWidth-1, 1, paint);
        canvas.drawLine(1, measuredHeight/2, measuredWidth-1, measuredHeight/2, paint);
        // This divider runs from the centre down to the bottom inset, so it splits only the lower
        // half.
        canvas.drawLine(measuredWidth/2, measuredHeight/2, measuredWidth/2, measuredHeight-1, paint); //center-border
        canvas.drawLine(1, 1, 1, measuredHeight-1, paint); //left-border
        canvas.drawLine(measuredWidth-1, 1, measuredWidth-1, measuredHeight-1, paint); //right-border
        canvas.drawLine(1, measuredHeight-1, measuredWidth-1, measuredHeight-1, paint); //bottom-border

        paint.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView content is drawn first, so the icon shapes are painted over it.
        super.onDraw(canvas);

        // This assignment is what the drawers rely on for a non-null paint; it is a new object on
        // each draw and it is stored in the static field they read.
        paint = new Paint();

        // Get the current collage variable
        switch (getCurrentCollage()){

            // The layout codes are powers of two from 1 to 1024 and are not in numeric order here;
            // a code with no case draws nothing beyond the ImageView content.
            case 1:
                drawQuarterRowsCenter(canvas);
                break;
            case 2:
                drawQuarterColumnsCenter(canvas);
                break;
            case 32:
                drawThirdsRowsCenter(canvas);
                break;
            case 64:
                drawThirdsColumnsCenter(canvas);
                break;
            case 128:
                drawThirdsColumns(canvas);
                break;
            case 256:
                drawThirdsRows(canvas);
                break;
            case 16:
                drawHalvesRows(canvas);
                break;
            case 8:
                drawHalvesColumns(canvas);
                break;
            case 1024:
                drawQuadrantGrid(canvas);
                break;
            case 4:
                drawCrossGrid(canvas);
                break;
            case 512:
                drawTopHalfGrid(canvas);
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getMeasuredWidth and getMeasuredHeight return the new size only after ImageView's
        // onMeasure has set the measured dimensions, so the super call must come first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * The getter and setter lock on the view instance, so a value set on another thread is seen by
     * the next draw on the UI thread.
     */
    public synchronized int getCurrentCollage() {
        return currentCollage;
    }

    /**
     * The setter does not request a redraw; the new layout appears only at the next onDraw.
     */
    public synchronized void setCurrentCollage(int currentCollage) {
        this.currentCollage = currentCollage;
    }

    public synchronized int getCurrentCollageStep() {
        return currentCollageStep;
    }

    /**
     * Like setCurrentCollage, this takes effect at the next onDraw; the number of steps each
     * layout handles is set by its drawer's branches, from two to four.
     */
    public synchronized void setCurrentCollageStep(int currentCollageStep) {
        this.currentCollageStep = currentCollageStep;
    }
}
