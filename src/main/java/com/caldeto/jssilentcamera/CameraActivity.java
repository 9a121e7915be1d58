/*
 * Runs a silent camera screen. A GL renderer shows the live preview through one of the filters
 * numbered 1 to 40, and a shot asks the renderer for a frame. The frame comes back through
 * RendererCallback as a handler message and is saved as a JPEG on a worker thread. Shared state is
 * a bit set of modes (camera, filter panel, collage picker, collage, timer) that decides what each
 * button, back press and finished frame does. A collage takes two to four shots: the first builds
 * a blank bitmap sized to the layout, each shot draws its frame into one cell, and the last writes
 * the file. A self-timer counts down on a java.util.Timer thread and posts ticks and a final
 * message to CameraHandler on the main thread, while the filter selection and camera direction are
 * kept in default shared preferences.
 */
package com.caldeto.jssilentcamera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeto.jssilentcamera.filter.FilterShaders;
import com.caldeto.jssilentcamera.helper.AppConstants;
import com.caldeto.jssilentcamera.helper.FileTypeUtils;
import com.caldeto.jssilentcamera.photoThumbnailGrid.SquareImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnGestureListener only so gestureDetector can deliver flings to onFling; every other
 * gesture callback does nothing and reports the event as not consumed.
 */
public class CameraActivity extends Activity implements GestureDetector.OnGestureListener
{
    /**
     * Draws the filtered preview and hands back the captured frame through getBitmap. It is found
     * in initViews and used by every shot, filter change and pause or resume.
     */
    private MainRenderer renderer = null;
    /**
     * Opens, switches and releases the camera by direction 0 or 1, and reports the preview aspect
     * ratio to previewAspectListener. It is created in initViews and opened in onResume.
     */
    private CameraController cameraManager = null;
    /**
     * The three callback objects are made once per activity. initViews hands two of them to the
     * renderer and the camera controller, and autoFocus hands over the empty capture callback.
     */
    private final RendererCallback rendererCallback = new RendererCallback();
    private final EmptyCaptureCallback emptyCaptureCallback = new EmptyCaptureCallback();
    private final PreviewAspectListener previewAspectListener = new PreviewAspectListener();

    /**
     * Display size in pixels, read once in onCreate. applyPreviewAspect derives all control and
     * preview heights from it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Filter number given to the renderer. When set from a thumbnail it equals filterGroup * 10 +
     * filterPosition + 1, so group 2, position 6 gives 27. It is static, so it outlives a
     * recreated activity in the same process.
     */
    private static int currentFilter = 1;
    /**
     * Page of ten thumbnails currently shown, 0 to 3. filterPosition, 0 to 9, is the tinted
     * thumbnail on that page.
     */
    private static int filterGroup = 0;
    private static int filterPosition = 0;
    /**
     * Countdown length in milliseconds: 2000, 3000, 5000 or 7000 from the timer chips, and 2000
     * until a chip is picked. Being static, the choice stays for later countdowns.
     */
    private static int timerDurationMs = 2000;
    /**
     * Ticks counted since startCountdown and the milliseconds left derived from them. Both are
     * written on the timer thread and reset to 0 when a countdown starts.
     */
    private static int timerElapsedSeconds = 0;
    private static int timerRemainingMs = 0;
    /**
     * Height of the strip above a square preview. applyPreviewAspect computes it, and
     * setCollageCurtain passes it to the curtain in 4:3 mode. It stays 0 until a ratio other than
     * the screen's own arrives.
     */
    private static int collageHeightOffset = 0;

    /**
     * Main-thread handler for timer ticks, the countdown end, frame-ready and focus messages.
     * onCreate makes it before initViews so the renderer callbacks can post to it.
     */
    private CameraHandler handler = null;
    /**
     * Overlay that flashes on every shot through shutterAnimation.
     */
    private ImageView shutterEffectView = null;

    // mode bits: 1 camera, 2 filter panel, 4 collage picker, 8 collage, 16 timer
    private int modeFlags = 1;
    // selected collage layout: 1, 2, 4, 8, 16, 32, 64, 128, 256, 512 or 1024
    private int collageType = 1;
    /**
     * The shutter and gallery buttons. The shutter's image shows whether a timer is armed, and the
     * gallery's image shows whether a save is running or photos exist.
     */
    private ImageButton takePictureButton = null;
    private ImageButton galleryButton = null;

    private ImageButton filtersButton = null;
    private ImageButton changeCameraButton = null;
    /**
     * Static so the static CameraHandler can cancel it when the countdown ends. Each
     * startCountdown cancels it and replaces it.
     */
    private static Timer captureTimer = null;
    private TimerTask timerTask = null;
    private ImageButton timerButton = null;
    private AlphaAnimation shutterAnimation = null;
    /**
     * Layouts sized by applyPreviewAspect: the bottom control strip, the filter panel that lies
     * over it, and the preview area above them.
     */
    private LinearLayout mainControlLayout = null;
    private LinearLayout filterLayoutContainer = null;
    private FrameLayout otherControlLayout = null;
    private LinearLayout timerControlView = null;
    /**
     * Thumbnails for positions 0 to 9 of the current group page. applyFilterSelection tints one of
     * them, and showFilterGroupOne to Four reload their images.
     */
    private SquareImageView filterOne = null;
    private SquareImageView filterTwo = null;
    private SquareImageView filterThree = null;
    private SquareImageView filterFour = null;
    private SquareImageView filterFive = null;
    private SquareImageView filterSix = null;
    private SquareImageView filterSeven = null;
    private SquareImageView filterEight = null;
    private SquareImageView filterNine = null;
    private SquareImageView filterTen = null;
    private ImageButton collageButton = null;
    /**
     * collageBitmap holds the collage being built, and collageCanvas draws into it. Both are
     * rebuilt on the first step of each collage and then filled by the SaveCollageTask threads.
     */
    private Bitmap collageBitmap = null;
    /**
     * Last frame read in prepareCollageBitmap, used there only to size the collage bitmap.
     */
    private Bitmap frameBitmap = null;
    private Canvas collageCanvas = null;
    private HorizontalScrollView collageControlView = null;
    /**
     * collageStepCount is the number of shots in the chosen layout: 2, 3 or 4. collageStep counts
     * the shots taken: 0 before the first, and reset to 0 after the last or on a cancel.
     */
    private int collageStepCount = 0;
    private int collageStep = 0;
    /**
     * Receives the chosen layout through setCurrentCollage and the current step through
     * setCurrentCollageStep; it is shown while collage mode is on.
     */
    private SelectedCollageImage collageImageView = null;
    /**
     * Made visible only for layouts 8, 16, 128, 256, 512 and 1024. applyPreviewAspect and
     * setCollageCurtain set its size.
     */
    private CollageViewCurtain collageCurtain = null;
    /**
     * One button per collage layout. initCollageButtons sets their click handlers, and the ratio
     * button swaps their images.
     */
    private ImageButton collageHorizontal2 = null;
    private ImageButton collageVertical2 = null;
    private ImageButton collage4By4 = null;
    private ImageButton collageFullHorizontal2 = null;
    private ImageButton collageFullVertical2 = null;
    private ImageButton collage211 = null;
    private ImageButton collage112 = null;
    private ImageButton collageHorizontal3 = null;
    private ImageButton collageVertical3 = null;
    private ImageButton collageFullHorizontal3 = null;
    private ImageButton collageFullVertical3 = null;
    private ImageButton ratioButton = null;
    /**
     * Either RATIO_1_1 or RATIO_4_3. It starts at 1:1, the same as the ratio button's first image
     * in initViews.
     */
    private int ratioMode = RatioModes.RATIO_1_1;
    private View ratioView = null;
    private ImageButton settingsButton = null;
    /**
     * Duration chips for 2, 3, 5 and 7 seconds. The chosen one is highlighted and the rest get the
     * plain background.
     */
    private Button timer2secButton = null;
    private Button timer3secButton = null;
    private Button timer5secButton = null;
    private Button timer7secButton = null;
    /**
     * Shows the countdown number while a timer is armed or running.
     */
    private TextView timerText = null;
    /**
     * Shows the name of a randomly picked filter and then fades out.
     */
    private TextView filterNameText = null;
    private ImageButton filterBackButton = null;
    /**
     * The four group tabs. The selected one is red at 16 and the others black at 11.
     */
    private Button filterGroupOne = null;
    private Button filterGroupTwo = null;
    private Button filterGroupThree = null;
    private Button filterGroupFour = null;
    /**
     * Static player for the click sound. playShutterSound releases any previous player before
     * making a new one, and onDestroy releases the last one.
     */
    private static MediaPlayer shutterPlayer;
    /**
     * Static and made once per process from the default shared preferences. The one editor is
     * shared by every save of the filter selection and camera direction.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;
    /**
     * shutterSoundEnabled is read from preferences in onResume. rememberLastFilter is read in both
     * onCreate and onResume and decides whether the filter is restored or reset.
     */
    private boolean shutterSoundEnabled = false;
    private boolean rememberLastFilter = true;
    /**
     * Gets the touches from onTouchEvent and reports flings to onFling.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * Photo folder from AppConstants and the image files in it, sorted newest name first.
     * hasPhotos picks the gallery button's image on resume.
     */
    private String photoDirectoryPath = null;
    private File photoDirectory = null;
    private ArrayList<File> photoFiles = null;
    private boolean hasPhotos = false;
    /**
     * Camera direction, 0 or 1, passed straight to openCamera. onPause saves it and onResume
     * restores it.
     */
    private int cameraDirection = 0;

    /**
     * Sorts files by name, case-insensitive and in descending order. Names that start with JPEG_
     * followed by a fixed-width timestamp therefore list newest first.
     */
    public static class FileNameComparator implements Comparator<File>
    {
        @Override
        public int compare(File lhs, File rhs)
        {
            // The arguments are swapped to reverse the natural order. A suffixed name such as
            // JPEG_x_1.jpg sorts before JPEG_x.jpg, because '_' is greater than '.'.
            return rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
        }
    }

    /**
     * Handler that runs timer and renderer messages on the main thread.
     */
    public static class CameraHandler extends Handler {
        // use a weak reference to access activity
        private final WeakReference<CameraActivity> activityWeakReference;

        public CameraHandler(CameraActivity activity)
        {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message)
        {
            // Null once the activity has been collected, and the message is then dropped without
            // effect.
            CameraActivity activity = activityWeakReference.get();
            if(activity != null)
            {
                // Codes: 2 is frame ready, 4 is autofocus, 8 is countdown done, and 16 is a
                // countdown tick that carries the milliseconds left as a boxed Integer.
                switch(message.what)
                {
                    case 8:
                        // Stops further ticks before the shot is taken. captureTimer is the timer
                        // whose task posted this message.
                        captureTimer.cancel();
                        activity.onCountdownFinished();
                        break;
                    case 4:
                        activity.autoFocus();
                        break;
                    case 2:
                        activity.saveCapturedFrame();
                        break;
                    case 16:
                        // The cast unboxes the Integer that the timer task put in msg.obj. Control
                        // then falls into default, which only breaks.
                        activity.updateTimerText((int) message.obj);

                    default:
                        break;
                }
            }
            // Every message, handled or not, is also passed to the default Handler.
            super.handleMessage(message);
        }
    }

    /**
     * Called on a collage's first step. It reads the renderer's current frame and makes a blank
     * ARGB bitmap sized so each cell keeps the frame's shape, then a canvas over it. For a 1080 x
     * 1080 frame, layout 1 gives 1080 x 540 with two 540-wide cells side by side, layout 2 gives
     * 540 x 1080, layout 32 gives 1080 x 360 and layout 64 gives 360 x 1080; the other layouts
     * keep 1080 x 1080. With no frame, the previous bitmap and canvas are left as they were.
     */
    protected void prepareCollageBitmap()
    {
        frameBitmap = renderer.getBitmap();
        if(frameBitmap != null) {
            int collageType = getCollageType();
            switch (collageType)
            {
                case 1:
                    int w = frameBitmap.getWidth();
                    int h = frameBitmap.getHeight() / 2;
                    collageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
                case 2:
                    w = frameBitmap.getWidth() / 2;
                    h = frameBitmap.getHeight();
                    collageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
                case 32:
                    w = frameBitmap.getWidth();
                    h = frameBitmap.getHeight() / 3;
                    collageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
                case 64:
                    w = frameBitmap.getWidth() / 3;
                    h = frameBitmap.getHeight();
                    collageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
                case 4:
                case 8:
                case 16:
                case 128:
                case 256:
                case 512:
                case 1024:
                    w = frameBitmap.getWidth();
                    h = frameBitmap.getHeight();
                    collageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    break;
            }
            // Every later step draws through this canvas, and this is the only place the canvas is
            // made.
            collageCanvas = new Canvas(collageBitmap);
        }
    }

    /**
     * Opens an asset and decodes it into a Drawable. Any failure, such as a missing asset, is
     * swallowed and null is returned; the callers pass that null on to setImageDrawable.
     */
    public Drawable loadAssetDrawable(Context context, String assetName)
    {
        InputStream is = null;
        Drawable d = null;
        try
        {
            is = context.getAssets().open(assetName);
            d = Drawable.createFromStream(is, null);
        }
        catch(Exception e)
        {
        }
        finally
        {
            // The stream is closed whether or not decoding worked, and any error on close is
            // ignored.
            if(is != null)
            {
                try {
                    is.close();
                } catch (Exception e){
                }
            }
        }
        return d;
    }

    /**
     * Removes the selection tint from all ten thumbnails, so applyFilterSelection can then tint
     * exactly one.
     */
    public void clearFilterTints() {
        this.filterOne.clearColorFilter();
        this.filterTwo.clearColorFilter();
        this.filterThree.clearColorFilter();
        this.filterFour.clearColorFilter();
        this.filterFive.clearColorFilter();
        this.filterSix.clearColorFilter();
        this.filterSeven.clearColorFilter();
        this.filterEight.clearColorFilter();
        this.filterNine.clearColorFilter();
        this.filterTen.clearColorFilter();
    }

    /**
     * Sizes the bottom control strip, the filter panel, the preview area above them, the ratio
     * strip and the collage curtain. It uses the screen size and the camera's preview ratio, given
     * as long side over short side. PreviewAspectListener calls it each time the camera reports a
     * ratio.
     */
    public void applyPreviewAspect(double previewRatioRequested)
    {
        FrameLayout.LayoutParams frameParams;
        double screenRatio;
        // Long side over short side, so orientation does not matter: 1080 x 1920 gives 1.777.
        if( screenWidth >=  screenHeight ) {
            screenRatio = (double) screenWidth / (double) screenHeight;
        } else {
            screenRatio = (double) screenHeight / (double) screenWidth;
        }
        // Only an exactly equal double takes this branch. Any other value, however close, goes to
        // the else-if, which holds whenever this test fails.
        if(screenRatio == previewRatioRequested) {
            double newHeight;
            if(screenWidth >= screenHeight) {
                // Integer division happens before the widening to double: 1920 / 4 gives 480, so
                // the controls take a quarter of the long side.
                newHeight = screenWidth / 4;
            } else {
                newHeight = screenHeight / 4;
            }
            int h = (int) newHeight;
            frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
            frameParams.gravity = Gravity.BOTTOM;
            mainControlLayout = (LinearLayout) findViewById(R.id.mainControlLayout);
            mainControlLayout.setLayoutParams(frameParams);
            mainControlLayout.setGravity(Gravity.CENTER);
            // A fully transparent background, so the preview shows through the strip.
            mainControlLayout.setBackgroundColor(Color.parseColor("#00000000"));

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
            param.gravity = Gravity.BOTTOM;
            filterLayoutContainer = (LinearLayout) findViewById(R.id.filterLayoutContainer);
            filterLayoutContainer.setLayoutParams(param);

            // The preview area takes the rest of the screen height: 1920 - 480 = 1440.
            FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight - newHeight));
            otherControlLayout = (FrameLayout) findViewById(R.id.otherControlLayout);
            otherControlLayout.setLayoutParams(param2);
            ratioView = findViewById(R.id.ratioView);
            // In this branch the ratio strip and the ratio button are both hidden, so the 1:1 and
            // 4:3 toggle cannot be reached.
            ratioView.setVisibility(View.GONE);
            ratioButton = (ImageButton) findViewById(R.id.ratio);
            ratioButton.setVisibility(View.GONE);

            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight - newHeight));
            collageCurtain = (CollageViewCurtain) findViewById(R.id.collageViewCurtain);
            collageCurtain.setLayoutParams(params4);
        } else if( screenRatio != previewRatioRequested ) {
            // width and height hold the long and short sides whatever the orientation, so the
            // arithmetic below works for both.
            double width, height;
            if (screenWidth >= screenHeight) {
                width = screenWidth;
                height = screenHeight;
            } else {
                width = screenHeight;
                height = screenWidth;
            }
            // The preview needs requested ratio times the short side along the long side, and the
            // controls get the rest. With 1920 x 1080 and 4/3: 1.333 * 1080 = 1440, so the
            // controls get 1920 - 1440 = 480.
            double dims = previewRatioRequested * height;
            double newHeight = width - dims;
            int h = (int) newHeight;
            frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
            frameParams.gravity = Gravity.BOTTOM;
            mainControlLayout = (LinearLayout) findViewById(R.id.mainControlLayout);
            mainControlLayout.setLayoutParams(frameParams);
            mainControlLayout.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
            param.gravity = Gravity.BOTTOM;
            filterLayoutContainer = (LinearLayout) findViewById(R.id.filterLayoutContainer);
            filterLayoutContainer.setLayoutParams(param);

            // Preview area above the controls: 1920 - 480 = 1440 in the example above.
            FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight - newHeight));
            otherControlLayout = (FrameLayout) findViewById(R.id.otherControlLayout);
            otherControlLayout.setLayoutParams(param2);

            // the ratio view takes the height left over above a square preview
            int realHeight = (int) (screenHeight - newHeight);
            // 1440 - 1080 = 360 in the example above.
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, realHeight - screenWidth);
            ratioView = findViewById(R.id.ratioView);
            ratioView.setLayoutParams(params3);
            // Kept for setCollageCurtain, which hands it to the curtain only in 4:3 mode.
            collageHeightOffset = realHeight - screenWidth;

            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight - newHeight));
            collageCurtain = (CollageViewCurtain) findViewById(R.id.collageViewCurtain);
            collageCurtain.setLayoutParams(params4);
        }
    }

    /**
     * Sets the given bits and leaves the others. For example, modeFlags 1 plus 16 gives 17: camera
     * with a timer armed.
     */
    public synchronized void addModeFlags(int flags)
    {
        modeFlags |= flags;
    }

    /**
     * Loads the image files of a directory
     * @param photoDir The directory containing photos
     * @return true if at least one image file was found
     */
    public boolean loadPhotoFiles(File photoDir)
    {
        // Cleared first, so each call rebuilds the list from scratch.
        photoFiles.clear();

        // listFiles returns null when the path is not a directory or cannot be read. The loop then
        // throws, the catch returns false, and the list stays empty.
        File[] files = photoDir.listFiles();

        try
        {
            for (File file : files)
            {
                // Only plain files whose names FileTypeUtils accepts as images are kept, so
                // subfolders are skipped.
                if (file.isFile() && FileTypeUtils.isImageFile(file.getName()))
                {
                    photoFiles.add(file);
                }
            }
        }
        catch(Exception e)
        {
            return false;
        }
        return !photoFiles.isEmpty();
    }

    /**
     * Runs on the main thread after the renderer reports a processed frame. Outside collage mode
     * it starts a single photo save. In collage mode it advances collageStep and starts a task
     * that draws the frame into that step's cell. collageStep must be incremented before the
     * task is made, because SaveCollageTask takes it then to choose the cell.
     */
    public void saveCapturedFrame()
    {
        Thread t;
        int curMode = getModeFlags();
        // Single-photo path: the camera bit is set and no collage is in progress.
        if(((curMode & 1) > 0) && ((curMode & 8) <= 0))
        {
            // A timed single shot disarms the timer afterwards. This restores the normal shutter
            // image and the collage button that arming had disabled.
            if((curMode & 16) > 0)
            {
                takePictureButton.setImageResource(R.drawable.shutter_button_selector);
                collageButton.setImageResource(R.drawable.ic_collage);
                collageButton.setClickable(true);
                clearModeFlags(16);
            }
            t = new Thread(new SavePhotoTask());
        }
        else if((curMode & 8) > 0)
        {
            collageStep++;
            // First shot of a collage. The blank collage bitmap is built here, before the task
            // runs, because the task draws into collageCanvas.
            if(collageStep == 1)
            {
                prepareCollageBitmap();
                collageImageView.setCurrentCollageStep(1);
                collageImageView.invalidate();
                // Switching layout or ratio is blocked from here until the last step or a cancel.
                collageButton.setImageResource(R.drawable.ic_collage_disable);
                collageButton.setClickable(false);
                if(ratioMode == RatioModes.RATIO_1_1)
                {
                    ratioButton.setImageResource(R.drawable.ic_ratio11_disable);
                }
                else if(ratioMode == RatioModes.RATIO_4_3)
                {
                    ratioButton.setImageResource(R.drawable.ic_ratio43_disable);
                }
                ratioButton.setClickable(false);

                if((curMode & 16) > 0)
                {
                    takePictureButton.setImageResource(R.drawable.shutter_button_selector);
                    clearModeFlags(16);
                }
                // Layout 512 starts with the curtain view on and turns it off from its first shot.
                if(collageType == 512)
                {
                    collageCurtain.setCurtainViewShow(false);
                    collageCurtain.invalidate();
                }
                t = new Thread(new SaveCollageTask());
            }
            else if(collageStep >= collageStepCount)
            {
                // last step
                if(collageStep == collageStepCount)
                {
                    // This is the last shot, with collageStep equal to the count: step 2 of a
                    // two-shot layout, or step 4 of layout 4. Collage mode ends before the save
                    // thread starts, so the next press of the shutter takes a single photo.
                    clearModeFlags(8);
                    collageImageView.setCurrentCollageStep(0);
                    collageImageView.invalidate();
                    collageImageView.setVisibility(View.GONE);
                    collageCurtain.setVisibility(View.GONE);
                    collageButton.setImageResource(R.drawable.ic_collage);
                    collageButton.setClickable(true);
                    if (ratioMode == RatioModes.RATIO_1_1)
                    {
                        ratioButton.setImageResource(R.drawable.ic_ratio11);
                    }
                    else if(ratioMode == RatioModes.RATIO_4_3)
                    {
                        ratioButton.setImageResource(R.drawable.ic_ratio43);
                    }
                    ratioButton.setClickable(true);
                    if((curMode & 16) > 0)
                    {
                        takePictureButton.setImageResource(R.drawable.shutter_button_selector);
                        clearModeFlags(16);
                    }
                    // Turns the curtain view back on for the next collage, because layouts 512 and
                    // 1024 switch it during their steps.
                    collageCurtain.setCurtainViewShow(true);
                    t = new Thread(new SaveCollageTask());
                    // Reset once the task has taken its step, so the next collage starts again
                    // at step 1.
                    collageStep = 0;
                }
                else
                {
                    // A step past the count starts no task.
                    return;
                }
            }
            else
            {
                // Middle steps only: step 2 of a three-shot layout, or steps 2 and 3 of layout 4.
                collageImageView.setCurrentCollageStep(collageStep);
                collageImageView.invalidate();
                if((curMode & 16) > 0)
                {
                    takePictureButton.setImageResource(R.drawable.shutter_button_selector);
                    clearModeFlags(16);
                }
                // Layout 1024 starts with the curtain view off and turns it on at step 2, before
                // its last shot.
                if(collageType == 1024 && collageStep == 2)
                {
                    collageCurtain.setCurtainViewShow(true);
                    collageCurtain.invalidate();
                }
                t = new Thread(new SaveCollageTask());
            }
        }
        else
        {
            // Neither the camera bit nor the collage bit is set, so the frame is not saved.
            return;
        }
        // Saving runs off the main thread. Each task posts its view changes back through
        // runOnUiThread.
        t.start();
    }

    /**
     * Reached from a preview touch through message 4. The focus result goes to
     * EmptyCaptureCallback, which ignores it.
     */
    public void autoFocus()
    {
        if(cameraManager != null)
        {
            cameraManager.autoFocus(emptyCaptureCallback);
        }
    }

    /**
     * Shows the whole seconds left on each countdown tick. Each duration lists only the values
     * below its start, because the starting number is already shown when the timer is armed or a
     * chip is picked; any other value leaves the text as it is. For a 5000 ms timer the first tick
     * sends 4000, 4000 / 1000 = 4, and the text becomes 4.
     */
    public void updateTimerText(int millisRemaining)
    {
        int secondsLeft = millisRemaining / 1000;
        switch(timerDurationMs)
        {
            case 2000:
                if(secondsLeft == 1)
                {
                    timerText.setText("1");
                }
                break;
            case 3000:
                if(secondsLeft == 2)
                {
                    timerText.setText("2");
                }
                else if(secondsLeft == 1)
                {
                    timerText.setText("1");
                }
                break;
            case 5000:
                if(secondsLeft == 4)
                {
                    timerText.setText("4");
                }
                else if(secondsLeft == 3)
                {
                    timerText.setText("3");
                }
                else if(secondsLeft == 2)
                {
                    timerText.setText("2");
                }
                else if(secondsLeft == 1)
                {
                    timerText.setText("1");
                }
                break;
            case 7000:
                if(secondsLeft == 6)
                {
                    timerText.setText("6");
                }
                else if(secondsLeft == 5)
                {
                    timerText.setText("5");
                }
                else if(secondsLeft == 4)
                {
                    timerText.setText("4");
                }
                else if(secondsLeft == 3)
                {
                    timerText.setText("3");
                }
                else if(secondsLeft == 2)
                {
                    timerText.setText("2");
                }
                else if(secondsLeft == 1)
                {
                    timerText.setText("1");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the ratio to the curtain and, for 4:3, also the height of the strip above the square,
     * then redraws it. Any other ratio value changes nothing.
     */
    public void setCollageCurtain(int ratio)
    {
        if(ratio == RatioModes.RATIO_1_1)
        {
            collageCurtain.setRatioSize(RatioModes.RATIO_1_1, 0);
            collageCurtain.invalidate();
        }
        else if(ratio == RatioModes.RATIO_4_3)
        {
            collageCurtain.setRatioSize(RatioModes.RATIO_4_3, collageHeightOffset);
            collageCurtain.invalidate();
        }
    }

    /**
     * Runs on the main thread from message 8 when the countdown reaches zero. It then does what
     * takePicture does: flash the screen, request a frame from the renderer, and play the click if
     * enabled.
     */
    public void onCountdownFinished()
    {
        // timer has reached countdown. So hide timer text.
        timerText.setVisibility(View.GONE);

        int curMode = getModeFlags();
        // The gallery button spins only for single shots. In a collage it just stays disabled
        // until the last step's save finishes.
        if(((curMode & 1) > 0) && ((curMode & 8) <= 0))
        {
            // A full turn takes ten seconds. The save task cancels the turn and resets the
            // rotation when it ends.
            galleryButton.animate().setDuration(10000);
            // -360.0f represents counter clockwise rotation.
            galleryButton.animate().rotation(galleryButton.getRotation() - 360.0f).start();
        }

        // disable the gallery button while saving is in process.
        galleryButton.setImageResource(R.drawable.ic_gallery_disable);
        galleryButton.setClickable(false);

        shutterEffectView.setVisibility(View.VISIBLE);

        shutterEffectView.startAnimation(shutterAnimation);
        shutterEffectView.setImageResource(R.drawable.photo_bg);

        // The frame arrives later: the renderer's onFrameProcessed posts message 2, which calls
        // saveCapturedFrame.
        renderer.requestCapture();

        if(this.shutterSoundEnabled)
        {
            playShutterSound();
        }
    }

    /**
     * Clears the given bits. For example, 17 with 16 cleared gives 1.
     */
    public synchronized void clearModeFlags(int flags)
    {
        modeFlags = modeFlags & ~flags;
    }

    /**
     * These accessors share the activity's lock with addModeFlags and clearModeFlags.
     * SaveCollageTask reads the type through getCollageType on its own thread.
     */
    public synchronized int getCollageType()
    {
        return collageType;
    }

    public synchronized void setCollageType(int collageType)
    {
        this.collageType = collageType;
    }

    public synchronized int getModeFlags()
    {
        return modeFlags;
    }

    /**
     * Set when a layout is picked. saveCapturedFrame and SaveCollageTask read the field directly
     * to spot the last step.
     */
    public synchronized void setCollageStepCount(int stepCount)
    {
        collageStepCount = stepCount;
    }

    public synchronized int getRatioMode()
    {
        return ratioMode;
    }

    public synchronized void setModeFlags(int flags)
    {
        modeFlags = flags;
    }

    /**
     * Finds the views and wires every click handler, and is called once from onCreate after
     * setContentView. The renderer gets its observer and the camera controller its ratio listener
     * here, before onResume opens the camera.
     */
    public void initViews()
    {
        // The current display rotation goes to the camera controller when it is created.
        int displayRotation = this.getWindowManager().getDefaultDisplay().getRotation();

        // init main gl window
        renderer = (MainRenderer) findViewById(R.id.glrenderer);
        renderer.setObserver(rendererCallback);
        cameraManager = new CameraController(getApplicationContext(), displayRotation, this);
        cameraManager.setPreviewRatioListener(previewAspectListener);
        shutterEffectView = (ImageView) findViewById(R.id.shutterEffectView);

        // The flash goes from 80% opacity to invisible in 300 ms and stays invisible afterwards,
        // because of setFillAfter.
        shutterAnimation = new AlphaAnimation(0.8f, 0.0f);
        shutterAnimation.setDuration(300);
        shutterAnimation.setFillAfter(true);

        initCollageButtons();
        initTimerButtons();
        initFilterGroupButtons();
        initFilterButtons();

        filterNameText = (TextView) findViewById(R.id.filterNameText);

        galleryButton = (ImageButton)findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Opens the thumbnail grid through an intent action name.
                Intent intent = new Intent("com.caldeto.jssilentcamera.photoThumbnailGrid.ThumbnailGridActivity");
                startActivity(intent);
            }
        });

        takePictureButton = (ImageButton)findViewById(R.id.takepicture);
        // this button acts as the trigger allowing user to start timer. If not in timer mode, take the photo.
        takePictureButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Bit 1 is set in onCreate and no call in this class clears it, so this really
                // tests whether a timer is armed. Unarmed, the shot is taken now; armed, the
                // countdown starts.
                if(((modeFlags & 1) > 0)
                        && ((modeFlags & 16) <= 0))
                {
                    takePicture();
                }
                else if ((modeFlags & 16) > 0)
                {
                    // Hides the duration chips. The countdown number stays visible until
                    // onCountdownFinished hides it.
                    timerControlView.setVisibility(View.GONE);
                    startCountdown();
                }
            }
        });

        changeCameraButton = (ImageButton)findViewById(R.id.change_camera);
        changeCameraButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                boolean result = false;

                // Same order as onPause and onResume: stop the renderer and release the camera,
                // open the other camera, then resume the renderer.
                renderer.clearFrameAvailable();
                renderer.onPause();
                cameraManager.releaseCamera();
                // The direction flips between 0 and 1. onPause stores it, so the next resume
                // reopens the same camera.
                if(cameraDirection == 0)
                {
                    cameraDirection = 1;
                    result = cameraManager.openCamera(1);
                }
                else
                {
                    cameraDirection = 0;
                    result = cameraManager.openCamera(0);
                }
                renderer.onResume();

                // If the other camera cannot be opened, a toast is shown and the activity closes.
                if(!result)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_camera_access_denied), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        timerButton = (ImageButton)findViewById(R.id.timer);
        timerButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Three cases: with a timer armed, disarm it; with the collage picker open, ignore
                // the press; otherwise arm the timer.
                int curMode = getModeFlags();
                if ((curMode & 16) > 0)
                {
                    clearModeFlags(16);
                    timerControlView.setVisibility(View.GONE);
                    timerText.setVisibility(View.GONE);
                    collageButton.setImageResource(R.drawable.ic_collage);
                    collageButton.setClickable(true);
                    takePictureButton.setImageResource(R.drawable.shutter_button_selector);
                }
                else if((curMode & 4) > 0)
                {
                    return;
                }
                else
                {
                    // Highlights the chip for the current duration and shows the chip row.
                    updateTimerButtons();
                    addModeFlags(16);
                    // Shows the starting count, for example 3 for 3000 ms.
                    timerText.setText(Integer.toString(timerDurationMs/1000));
                    timerText.setVisibility(View.VISIBLE);
                    // While the timer is armed, the collage button is disabled and the shutter
                    // shows its timer image.
                    collageButton.setImageResource(R.drawable.ic_collage_disable);
                    collageButton.setClickable(false);
                    takePictureButton.setImageResource(R.drawable.shutter_timer_button_selector);
                }
            }
        });

        collageControlView = (HorizontalScrollView) findViewById(R.id.collageControlView);
        collageButton = (ImageButton) findViewById(R.id.collage);
        collageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Three states: an open picker is closed; a collage in progress is cancelled and
                // the picker reopened; otherwise the picker opens, unless a timer is armed.
                int curMode = getModeFlags();
                if((curMode & 4) > 0)
                {
                    clearModeFlags(4);
                    // Reset so a later collage starts again from the first cell.
                    collageStep = 0;
                    collageImageView.setCurrentCollageStep(collageStep);
                    collageControlView.setVisibility(View.GONE);
                    timerButton.setImageResource(R.drawable.ic_timer);
                    timerButton.setClickable(true);
                }
                else if ((curMode & 8) > 0)
                {
                    // Cancelling leaves the partly drawn collage behind; the next first step
                    // builds a new bitmap.
                    clearModeFlags(8);
                    addModeFlags(4);
                    collageStep = 0;
                    collageImageView.setCurrentCollageStep(collageStep);
                    collageImageView.setVisibility(View.GONE);
                    collageCurtain.setVisibility(View.GONE);
                    collageControlView.setVisibility(View.VISIBLE);
                    // The timer stays disabled while the picker is open. Picking a layout or
                    // closing the picker enables it again.
                    timerButton.setImageResource(R.drawable.ic_timer_disable);
                    timerButton.setClickable(false);
                }
                else if((curMode & 1) > 0)
                {
                    if((curMode & 16) > 0)
                    {
                        // the take photo button is still in "+timer" state.
                        return;
                    }
                    addModeFlags(4);
                    collageStep = 0;
                    collageImageView.setCurrentCollageStep(collageStep);
                    collageControlView.setVisibility(View.VISIBLE);
                    timerButton.setImageResource(R.drawable.ic_timer_disable);
                    timerButton.setClickable(false);
                }
            }
        });

        // setup ratio button, ratio view and collage curtain
        ratioButton = (ImageButton) findViewById(R.id.ratio);
        // Starts in 1:1, to match the ratioMode default.
        ratioButton.setImageResource(R.drawable.ic_ratio11);
        ratioButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Toggles between 1:1 and 4:3. It updates the button image, the ratio strip, the
                // renderer and, for curtain layouts, the curtain. It then swaps the
                // selected-collage image and all collage thumbnails to the other of two resource
                // sets.
                if(getRatioMode() == RatioModes.RATIO_1_1)
                {
                    ratioButton.setImageResource(R.drawable.ic_ratio43);
                    setRatioMode(RatioModes.RATIO_4_3);
                    // In 4:3 the strip above the square is shown; in 1:1 it is hidden.
                    ratioView.setVisibility(View.VISIBLE);
                    renderer.setRatio(RatioModes.RATIO_4_3);
                    int ctype = getCollageType();
                    // Only these six layouts use the curtain. They are the same layouts whose pick
                    // handlers make the curtain visible.
                    if((ctype == 8)
                            || (ctype == 16)
                            || (ctype == 128)
                            || (ctype == 256)
                            || (ctype == 512)
                            || (ctype == 1024))
                    {
                        setCollageCurtain(RatioModes.RATIO_4_3);
                    }
                    collageImageView.setImageResource(R.drawable.ic_collage11dummy);
                    collageHorizontal2.setImageResource(R.drawable.ic_collagehor21);
                    collageVertical2.setImageResource(R.drawable.ic_collagever21);
                    collage4By4.setImageResource(R.drawable.ic_collage4by4);
                    collageFullHorizontal2.setImageResource(R.drawable.ic_collagefullhor21);
                    collageFullVertical2.setImageResource(R.drawable.ic_collagefullver21);
                    collageHorizontal3.setImageResource(R.drawable.ic_collagehor31);
                    collageVertical3.setImageResource(R.drawable.ic_collagever31);
                    collageFullHorizontal3.setImageResource(R.drawable.ic_collagefullhor31);
                    collageFullVertical3.setImageResource(R.drawable.ic_collagefullver31);
                    collage211.setImageResource(R.drawable.ic_collage211);
                    collage112.setImageResource(R.drawable.ic_collage112);
                }
                else if(getRatioMode() == RatioModes.RATIO_4_3)
                {
                    ratioButton.setImageResource(R.drawable.ic_ratio11);
                    setRatioMode(RatioModes.RATIO_1_1);
                    ratioView.setVisibility(View.GONE);
                    renderer.setRatio(RatioModes.RATIO_1_1);
                    int ctype = getCollageType();
                    if((ctype == 8)
                            || (ctype == 16)
                            || (ctype == 128)
                            || (ctype == 256)
                            || (ctype == 512)
                            || (ctype == 1024))
                    {
                        setCollageCurtain(RatioModes.RATIO_1_1);
                    }
                    collageImageView.setImageResource(R.drawable.ic_collage43dummy);
                    collageHorizontal2.setImageResource(R.drawable.ic_collage43hor21);
                    collageVertical2.setImageResource(R.drawable.ic_collage43ver21);
                    collage4By4.setImageResource(R.drawable.ic_collage434by4);
                    collageFullHorizontal2.setImageResource(R.drawable.ic_collage43fullhor21);
                    collageFullVertical2.setImageResource(R.drawable.ic_collage43fullver21);
                    collageHorizontal3.setImageResource(R.drawable.ic_collage43hor31);
                    collageVertical3.setImageResource(R.drawable.ic_collage43ver31);
                    collageFullHorizontal3.setImageResource(R.drawable.ic_collage43fullhor31);
                    collageFullVertical3.setImageResource(R.drawable.ic_collage43fullver31);
                    collage211.setImageResource(R.drawable.ic_collage43_211);
                    collage112.setImageResource(R.drawable.ic_collage43_112);
                }
            }
        });

        settingsButton = (ImageButton)findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens the settings screen through an intent action name. onResume re-reads the
                // shutter sound and last-filter preferences each time.
                Intent intent = new Intent("com.caldeto.jssilentcamera.Settings.SettingsActivity");
                startActivity(intent);
            }
        });

        filtersButton = (ImageButton)findViewById(R.id.filters);
        filtersButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // While the filter panel is open, the camera switch, timer, collage and settings
                // buttons stop responding. The back arrow or the back key restores them.
                disableControls();
                // Re-tints the selected thumbnail before the panel appears.
                applyFilterSelection();
                filterLayoutContainer.setVisibility(View.VISIBLE);
                addModeFlags(2);
            }
        });
    }

    public synchronized void setRatioMode(int mode)
    {
        ratioMode = mode;
    }

    /**
     * Counterpart of disableControls, used when the filter panel closes. Neither method touches
     * the shutter, gallery, ratio or filters buttons.
     */
    public void enableControls()
    {
        changeCameraButton.setClickable(true);
        timerButton.setClickable(true);
        collageButton.setClickable(true);
        settingsButton.setClickable(true);
    }

    public void disableControls()
    {
        changeCameraButton.setClickable(false);
        timerButton.setClickable(false);
        collageButton.setClickable(false);
        settingsButton.setClickable(false);
    }

    /**
     * Swipe handler. It picks a filter from 1 to 37 at random, shows its thumbnail page, stores
     * it, tints its thumbnail, and shows its name fading out over 2.2 seconds. For 27 that means
     * group 2 and position 27 % 10 - 1 = 6, the seventh thumbnail.
     */
    public void pickRandomFilter()
    {
        // pick a random filter from 1 to 37 and switch to it.
        Random rand = new Random();
        currentFilter = rand.nextInt(37) + 1;
        renderer.setFilter(currentFilter);
        // Groups come in tens: 1 to 10 is group 0, 11 to 20 is group 1, and so on.
        if(currentFilter > 0 && currentFilter <= 10)
        {
            filterGroup = 0;
        }
        else if(currentFilter > 10 && currentFilter <= 20)
        {
            filterGroup = 1;
        }
        else if(currentFilter > 20 && currentFilter <= 30)
        {
            filterGroup = 2;
        }
        else if(currentFilter > 30 && currentFilter <= 40)
        {
            filterGroup = 3;
        }
        switch(filterGroup)
        {
            case 0:
                showFilterGroupOne();
                break;
            case 1:
                showFilterGroupTwo();
                break;
            case 2:
                showFilterGroupThree();
                break;
            case 3:
                showFilterGroupFour();
                break;
            default: break;
        }
        // A multiple of ten is the last thumbnail: 30 gives position 9, not -1.
        filterPosition = ((currentFilter % 10) == 0) ? 9 : (currentFilter % 10) - 1;
        preferencesEditor.putInt("Saved Last Filter", currentFilter);
        preferencesEditor.putInt("Saved Last Filter Group", filterGroup);
        preferencesEditor.putInt("Saved Last Filter Position", filterPosition);
        preferencesEditor.apply();
        applyFilterSelection();

        // Looked up by filter number. initFilterNames in onCreate fills the table before any swipe
        // can reach here.
        String filterName = FilterShaders.filterNames.get(currentFilter);
        filterNameText.setText(filterName);
        AlphaAnimation filterNameAnimation = new AlphaAnimation(1.0f, 0.0f);
        filterNameAnimation.setDuration(2200);
        filterNameAnimation.setFillAfter(true);
        filterNameText.startAnimation(filterNameAnimation);
    }

    /**
     * Plays the click once. Any previous player is released first, so only one is held at a time.
     */
    public void playShutterSound()
    {
        if(shutterPlayer != null)
        {
            shutterPlayer.release();
            shutterPlayer = null;
        }
        shutterPlayer = MediaPlayer.create(this, R.raw.camera_click);
        shutterPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        shutterPlayer.start();
    }

    /**
     * Each layout button sets the type and shot count, leaves picker mode for collage mode, shows
     * the layout overlay and enables the timer again. Layouts 1, 2, 8 and 16 take two shots; 32,
     * 64, 128, 256, 512 and 1024 take three; layout 4 takes four. Layouts 8, 16, 128, 256, 512 and
     * 1024 also show the curtain, and the rest hide it.
     */
    public void initCollageButtons()
    {
        collageImageView = (SelectedCollageImage) findViewById(R.id.selectedCollage);

        collageHorizontal2 = (ImageButton) findViewById(R.id.collagehor21);
        collageHorizontal2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 1: two cells side by side, each a scaled whole frame.
                setCollageType(1);
                setCollageStepCount(2);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(1);
                collageCurtain.setVisibility(View.GONE);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageVertical2 = (ImageButton) findViewById(R.id.collagever21);
        collageVertical2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 2: two cells stacked, each a scaled whole frame.
                setCollageType(2);
                setCollageStepCount(2);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(2);
                collageCurtain.setVisibility(View.GONE);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collage4By4 = (ImageButton) findViewById(R.id.collage4by4);
        collage4By4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 4: a 2 x 2 grid, filled left to right and then top to bottom.
                setCollageType(4);
                setCollageStepCount(4);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(4);
                collageCurtain.setVisibility(View.GONE);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageFullHorizontal2 = (ImageButton) findViewById(R.id.collagefullhor21);
        collageFullHorizontal2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 8: two side-by-side cells on a full-size collage, each showing the middle
                // half of a frame's width.
                setCollageType(8);
                setCollageStepCount(2);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(8);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                collageCurtain.setCurrentCollage(8);
                collageCurtain.invalidate();
                collageCurtain.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageFullVertical2 = (ImageButton) findViewById(R.id.collagefullver21);
        collageFullVertical2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 16: two stacked cells, each showing the middle half of a frame's height.
                setCollageType(16);
                setCollageStepCount(2);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(16);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                collageCurtain.setCurrentCollage(16);
                collageCurtain.invalidate();
                collageCurtain.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collage211 = (ImageButton) findViewById(R.id.collage211);
        collage211.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 512: a wide top cell from the middle half-height of the first frame, then
                // two quarter cells below it. The curtain view is turned on here and turned off at
                // step 1.
                setCollageType(512);
                setCollageStepCount(3);
                clearModeFlags(4);
                addModeFlags(8);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setCurrentCollage(512);
                collageImageView.setVisibility(View.VISIBLE);
                collageCurtain.setCurtainViewShow(true);
                collageCurtain.setCurrentCollage(512);
                collageCurtain.invalidate();
                collageCurtain.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collage112 = (ImageButton) findViewById(R.id.collage112);
        collage112.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 1024: two quarter cells on top, then a wide bottom cell from the middle
                // half-height of the last frame. The curtain view starts off and is turned on at
                // step 2.
                setCollageType(1024);
                setCollageStepCount(3);
                clearModeFlags(4);
                addModeFlags(8);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setCurrentCollage(1024);
                collageImageView.setVisibility(View.VISIBLE);
                collageCurtain.setCurtainViewShow(false);
                collageCurtain.setCurrentCollage(1024);
                collageCurtain.invalidate();
                collageCurtain.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageHorizontal3 = (ImageButton) findViewById(R.id.collagehor31);
        collageHorizontal3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 32: three cells side by side, each a scaled whole frame.
                setCollageType(32);
                setCollageStepCount(3);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(32);
                collageCurtain.setVisibility(View.GONE);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageVertical3 = (ImageButton) findViewById(R.id.collagever31);
        collageVertical3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 64: three cells stacked, each a scaled whole frame.
                setCollageType(64);
                setCollageStepCount(3);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(64);
                collageCurtain.setVisibility(View.GONE);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageFullHorizontal3 = (ImageButton) findViewById(R.id.collagefullhor31);
        collageFullHorizontal3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 128: three side-by-side cells, each showing the middle third of a frame's
                // width.
                setCollageType(128);
                setCollageStepCount(3);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(128);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                collageCurtain.setCurrentCollage(128);
                collageCurtain.invalidate();
                collageCurtain.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
        collageFullVertical3 = (ImageButton) findViewById(R.id.collagefullver31);
        collageFullVertical3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Layout 256: three stacked cells, each showing the middle third of a frame's
                // height.
                setCollageType(256);
                setCollageStepCount(3);
                clearModeFlags(4);
                addModeFlags(8);
                collageImageView.setCurrentCollage(256);
                collageControlView.setVisibility(View.GONE);
                collageImageView.setVisibility(View.VISIBLE);
                collageCurtain.setCurrentCollage(256);
                collageCurtain.invalidate();
                collageCurtain.setVisibility(View.VISIBLE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
            }
        });
    }

    /**
     * Wires the ten thumbnails. Each one maps its position to filter number group * 10 + position
     * + 1, so in group 3 the seventh thumbnail selects 37. With a group outside 0 to 3, only the
     * position and the tint change.
     */
    public void initFilterButtons()
    {
        filterOne = (SquareImageView)findViewById(R.id.filter_one);
        // Thumbnails start with group 0's images. onResume swaps in the images of the saved group.
        filterOne.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_normal00.jpg"));
        filterOne.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(1);
                        currentFilter = 1;
                        break;
                    case 1:
                        renderer.setFilter(11);
                        currentFilter = 11;
                        break;
                    case 2:
                        renderer.setFilter(21);
                        currentFilter = 21;
                        break;
                    case 3:
                        renderer.setFilter(31);
                        currentFilter = 31;
                        break;
                    default: break;
                }
                filterPosition = 0;
                applyFilterSelection();
            }
        });

        filterTwo = (SquareImageView)findViewById(R.id.filter_two);
        filterTwo.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_soft.jpg"));
        filterTwo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(2);
                        currentFilter = 2;
                        break;
                    case 1:
                        renderer.setFilter(12);
                        currentFilter = 12;
                        break;
                    case 2:
                        renderer.setFilter(22);
                        currentFilter = 22;
                        break;
                    case 3:
                        renderer.setFilter(32);
                        currentFilter = 32;
                        break;
                    default: break;
                }
                filterPosition = 1;
                applyFilterSelection();
            }
        });

        filterThree = (SquareImageView)findViewById(R.id.filter_three);
        filterThree.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_bright.jpg"));
        filterThree.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(3);
                        currentFilter = 3;
                        break;
                    case 1:
                        renderer.setFilter(13);
                        currentFilter = 13;
                        break;
                    case 2:
                        renderer.setFilter(23);
                        currentFilter = 23;
                        break;
                    case 3:
                        renderer.setFilter(33);
                        currentFilter = 33;
                        break;
                    default: break;
                }
                filterPosition = 2;
                applyFilterSelection();
            }
        });

        filterFour = (SquareImageView)findViewById(R.id.filter_four);
        filterFour.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_reddish.jpg"));
        filterFour.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(4);
                        currentFilter = 4;
                        break;
                    case 1:
                        renderer.setFilter(14);
                        currentFilter = 14;
                        break;
                    case 2:
                        renderer.setFilter(24);
                        currentFilter = 24;
                        break;
                    case 3:
                        renderer.setFilter(34);
                        currentFilter = 34;
                        break;
                    default: break;
                }
                filterPosition = 3;
                applyFilterSelection();
            }
        });

        filterFive = (SquareImageView)findViewById(R.id.filter_five);
        filterFive.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_cool.jpg"));
        filterFive.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(5);
                        currentFilter = 5;
                        break;
                    case 1:
                        renderer.setFilter(15);
                        currentFilter = 15;
                        break;
                    case 2:
                        renderer.setFilter(25);
                        currentFilter = 25;
                        break;
                    case 3:
                        renderer.setFilter(35);
                        currentFilter = 35;
                        break;
                    default: break;
                }
                filterPosition = 4;
                applyFilterSelection();
            }
        });

        filterSix = (SquareImageView)findViewById(R.id.filter_six);
        filterSix.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_grass.jpg"));
        filterSix.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(6);
                        currentFilter = 6;
                        break;
                    case 1:
                        renderer.setFilter(16);
                        currentFilter = 16;
                        break;
                    case 2:
                        renderer.setFilter(26);
                        currentFilter = 26;
                        break;
                    case 3:
                        renderer.setFilter(36);
                        currentFilter = 36;
                        break;
                    default: break;
                }
                filterPosition = 5;
                applyFilterSelection();
            }
        });

        filterSeven = (SquareImageView)findViewById(R.id.filter_seven);
        filterSeven.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_warm.jpg"));
        filterSeven.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(7);
                        currentFilter = 7;
                        break;
                    case 1:
                        renderer.setFilter(17);
                        currentFilter = 17;
                        break;
                    case 2:
                        renderer.setFilter(27);
                        currentFilter = 27;
                        break;
                    case 3:
                        renderer.setFilter(37);
                        currentFilter = 37;
                        break;
                    default: break;
                }
                filterPosition = 6;
                applyFilterSelection();
            }
        });

        filterEight = (SquareImageView)findViewById(R.id.filter_eight);
        filterEight.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_cold.jpg"));
        filterEight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(8);
                        currentFilter = 8;
                        break;
                    case 1:
                        renderer.setFilter(18);
                        currentFilter = 18;
                        break;
                    case 2:
                        renderer.setFilter(28);
                        currentFilter = 28;
                        break;
                    case 3:
                        renderer.setFilter(38);
                        currentFilter = 38;
                        break;
                    default: break;
                }
                filterPosition = 7;
                applyFilterSelection();
            }
        });

        filterNine = (SquareImageView)findViewById(R.id.filter_nine);
        filterNine.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_fresh.jpg"));
        filterNine.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(9);
                        currentFilter = 9;
                        break;
                    case 1:
                        renderer.setFilter(19);
                        currentFilter = 19;
                        break;
                    case 2:
                        renderer.setFilter(29);
                        currentFilter = 29;
                        break;
                    case 3:
                        renderer.setFilter(39);
                        currentFilter = 39;
                        break;
                    default: break;
                }
                filterPosition = 8;
                applyFilterSelection();
            }
        });

        filterTen = (SquareImageView)findViewById(R.id.filter_ten);
        filterTen.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_shine.jpg"));
        filterTen.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(filterGroup)
                {
                    case 0:
                        renderer.setFilter(10);
                        currentFilter = 10;
                        break;
                    case 1:
                        renderer.setFilter(20);
                        currentFilter = 20;
                        break;
                    case 2:
                        renderer.setFilter(30);
                        currentFilter = 30;
                        break;
                    case 3:
                        renderer.setFilter(40);
                        currentFilter = 40;
                        break;
                    default: break;
                }
                filterPosition = 9;
                applyFilterSelection();
            }
        });
    }

    /**
     * Wires the back arrow and the four group tabs. A tab shows its page and selects that page's
     * first filter: 1, 11, 21 or 31.
     */
    public void initFilterGroupButtons()
    {
        filterBackButton = (ImageButton)findViewById(R.id.filterBackButton);
        filterBackButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same steps as the filter-panel case of the back key.
                clearModeFlags(2);
                filterLayoutContainer.setVisibility(View.INVISIBLE);
                enableControls();
            }
        });
        filterGroupOne = (Button)findViewById(R.id.filterGroup00);
        // 11 is the size for an unselected tab; the selected tab is drawn red at 16.
        filterGroupOne.setTextSize(11.0f);
        filterGroupOne.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showFilterGroupOne();
                renderer.setFilter(1);
                currentFilter = 1;
                filterPosition = 0;
                applyFilterSelection();
            }
        });
        filterGroupTwo = (Button)findViewById(R.id.filterGroup01);
        filterGroupTwo.setTextSize(11.0f);
        filterGroupTwo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showFilterGroupTwo();
                renderer.setFilter(11);
                currentFilter = 11;
                filterPosition = 0;
                applyFilterSelection();
            }
        });
        filterGroupThree = (Button)findViewById(R.id.filterGroup02);
        filterGroupThree.setTextSize(11.0f);
        filterGroupThree.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showFilterGroupThree();
                renderer.setFilter(21);
                currentFilter = 21;
                filterPosition = 0;
                applyFilterSelection();
            }
        });
        filterGroupFour = (Button)findViewById(R.id.filterGroup03);
        filterGroupFour.setTextSize(11.0f);
        filterGroupFour.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showFilterGroupFour();
                renderer.setFilter(31);
                currentFilter = 31;
                filterPosition = 0;
                applyFilterSelection();
            }
        });
        // Highlights the group restored from preferences in onCreate. onResume highlights it again
        // through showFilterGroupOne to Four.
        switch(filterGroup)
        {
            case 0:
                filterGroupOne.setTextColor(Color.parseColor("#FF0000"));
                filterGroupOne.setTextSize(16.0f);
                break;
            case 1:
                filterGroupTwo.setTextColor(Color.parseColor("#FF0000"));
                filterGroupTwo.setTextSize(16.0f);
                break;
            case 2:
                filterGroupThree.setTextColor(Color.parseColor("#FF0000"));
                filterGroupThree.setTextSize(16.0f);
                break;
            case 3:
                filterGroupFour.setTextColor(Color.parseColor("#FF0000"));
                filterGroupFour.setTextSize(16.0f);
                break;
        }
    }

    /**
     * Only passes the change on to the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

    }

    /**
     * Sets up in a fixed order: layout, handler and mode, screen size, preferences and the shared
     * editor, gesture detector, photo listing, filter names, and then the views. The editor must
     * exist before any filter selection is stored, and the filter names before a swipe picks a
     * filter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        handler = new CameraHandler(this);
        // Camera bit only: no panel, picker, collage or timer.
        setModeFlags(1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Made only once per process, because the field is static.
        if(preferences == null)
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        rememberLastFilter = preferences.getBoolean("Last Filter", true);

        // Restores the last filter fields. onResume does the same again and also hands the filter
        // to the renderer.
        if(rememberLastFilter)
        {
            currentFilter = preferences.getInt("Saved Last Filter", 1);
            filterGroup = preferences.getInt("Saved Last Filter Group", 0);
            filterPosition = preferences.getInt("Saved Last Filter Position", 0);
        }
        preferencesEditor = preferences.edit();

        gestureDetector = new GestureDetectorCompat(this, this);

        photoDirectoryPath = AppConstants.photoDirPath;
        photoDirectory = new File(photoDirectoryPath);
        // Creates the folder on first run. If it still does not exist, loadPhotoFiles returns
        // false.
        if (!photoDirectory.exists())
        {
            photoDirectory.mkdirs();
        }
        // Must exist before loadPhotoFiles, which clears it.
        photoFiles = new ArrayList<>();
        hasPhotos = loadPhotoFiles(photoDirectory);

        if (hasPhotos)
        {
            Collections.sort(photoFiles, new FileNameComparator());
        }

        // Fills the filter name table that pickRandomFilter reads.
        FilterShaders.initFilterNames();
        initViews();
    }

    /**
     * Stops rendering and frees the camera, cancels any countdown and frees the sound player. It
     * then writes the filter selection, reset to filter 1 in group 0 when remembering is off.
     */
    @Override
    protected void onDestroy()
    {
        // Holds the activity's lock, the same one the synchronized mode accessors use, while the
        // camera is released.
        synchronized(this)
        {
            renderer.clearFrameAvailable();
            renderer.onPause();
            cameraManager.releaseCamera();
        }
        if (captureTimer != null)
        {
            captureTimer.cancel();
        }
        if(shutterPlayer != null)
        {
            shutterPlayer.release();
            shutterPlayer = null;
        }
        // With remembering off, the stored selection is overwritten with the defaults rather than
        // left as it was.
        if(!rememberLastFilter)
        {
            currentFilter = 1;
            filterGroup = 0;
            filterPosition = 0;
        }
        preferencesEditor.putInt("Saved Last Filter", currentFilter);
        preferencesEditor.putInt("Saved Last Filter Group", filterGroup);
        preferencesEditor.putInt("Saved Last Filter Position", filterPosition);
        preferencesEditor.apply();

        super.onDestroy();
    }

    /**
     * Of the gesture callbacks, only onFling acts. onDown, onScroll, onSingleTapUp and the two
     * press callbacks do nothing and report the event as not consumed.
     */
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    /**
     * A fling counts as a swipe when it moves more sideways than up or down, more than 100 pixels
     * sideways, and faster than 100 pixels per second sideways. A fling of 150 px sideways and 40
     * px down at 800 px/s picks a random filter; a mostly vertical one does nothing.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        final float SWIPE_THRESHOLD = 100;
        final float SWIPE_VELOCITY_THRESHOLD = 100;
        final float diffY = e2.getY() - e1.getY();
        final float diffX = e2.getX() - e1.getX();
        boolean result = false;

        if (Math.abs(diffX) > Math.abs(diffY))
        {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
            {
                pickRandomFilter();
                result = true;
            }
        }
        // true tells onTouchEvent that the event was consumed.
        return result;
    }

    /**
     * Back closes one layer at a time in this order: filter panel, collage picker, collage in
     * progress (only while no timer is armed), then timer mode. Any other key, or back with none
     * of these open, is recorded through MyApplication.setExitRequested and passed to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            int curMode = getModeFlags();
            if((curMode & 2) > 0)
            {
                clearModeFlags(2);
                filterLayoutContainer.setVisibility(View.INVISIBLE);
                enableControls();
                return true;
            }
            if((curMode & 4) > 0)
            {
                clearModeFlags(4);
                collageImageView.setCurrentCollageStep(0);
                collageControlView.setVisibility(View.GONE);
                timerButton.setImageResource(R.drawable.ic_timer);
                timerButton.setClickable(true);
                return true;
            }
            if((curMode & 8) > 0)
            {
                // With a timer armed, the collage is kept and control goes on to the timer case
                // below.
                if((curMode & 16) <= 0)
                {
                    clearModeFlags(8);

                    collageImageView.setCurrentCollageStep(0);
                    collageImageView.setVisibility(View.GONE);
                    collageCurtain.setCurtainViewShow(true);
                    collageCurtain.setVisibility(View.GONE);
                    if(ratioMode == RatioModes.RATIO_1_1)
                    {
                        ratioButton.setImageResource(R.drawable.ic_ratio11);
                    }
                    else if(ratioMode == RatioModes.RATIO_4_3)
                    {
                        ratioButton.setImageResource(R.drawable.ic_ratio43);
                    }
                    ratioButton.setClickable(true);
                    collageButton.setImageResource(R.drawable.ic_collage);
                    collageButton.setClickable(true);
                    // The gallery is enabled again here, because collage shots before the last one
                    // leave it disabled.
                    galleryButton.setImageResource(R.drawable.ic_gallery);
                    galleryButton.setClickable(true);
                    return true;
                }
            }
            if((curMode & 16) > 0)
            {
                clearModeFlags(16);
                timerControlView.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                collageButton.setImageResource(R.drawable.ic_collage);
                collageButton.setClickable(true);
                takePictureButton.setImageResource(R.drawable.shutter_button_selector);
                return true;
            }
        }
        // Reached for every key not handled above, including back with nothing open.
        MyApplication.setExitRequested(true);
        return super.onKeyDown(keyCode, event);
    }

    public void onLongPress(MotionEvent e)
    {
    }

    /**
     * Releases the camera and stores the camera direction and filter selection, but only when
     * camera or storage permission is granted. Otherwise nothing is released or stored.
     */
    protected void onPause()
    {
        super.onPause();

        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            renderer.clearFrameAvailable();
            renderer.onPause();
            cameraManager.releaseCamera();

            // The static editor is reused and made here only if it was never made.
            if(preferencesEditor == null)
            {
                preferencesEditor = preferences.edit();
            }
            // Only 0 and 1 are stored; any other value leaves the saved direction unchanged.
            if(cameraDirection == 1)
            {
                preferencesEditor.putInt("Saved Camera Direction", 1);
            }
            else if(cameraDirection == 0)
            {
                preferencesEditor.putInt("Saved Camera Direction", 0);
            }
            preferencesEditor.putInt("Saved Last Filter", currentFilter);
            preferencesEditor.putInt("Saved Last Filter Group", filterGroup);
            preferencesEditor.putInt("Saved Last Filter Position", filterPosition);
            preferencesEditor.apply();
        }
    }

    /**
     * Re-reads the settings, reopens the saved camera, and restores and applies the saved filter.
     * It then refreshes the gallery button from the photo folder and shows the saved filter page.
     * If the camera cannot be opened, the activity finishes after a toast.
     */
    protected void onResume()
    {
        super.onResume();
        shutterSoundEnabled = preferences.getBoolean("Shutter Sound", false);
        rememberLastFilter = preferences.getBoolean("Last Filter", true);
        cameraDirection = preferences.getInt("Saved Camera Direction", 0);
        // Opens the camera before the renderer resumes, the reverse of onPause's order.
        boolean result = cameraManager.openCamera(cameraDirection);
        renderer.onResume();
        if(rememberLastFilter)
        {
            currentFilter = preferences.getInt("Saved Last Filter", 1);
            filterGroup = preferences.getInt("Saved Last Filter Group", 0);
            filterPosition = preferences.getInt("Saved Last Filter Position", 0);
            renderer.setFilter(currentFilter);
        }
        if(!result)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.str_camera_access_denied), Toast.LENGTH_LONG).show();
            finish();
        }
        // Listed again on every resume, so photos saved since the last listing update the gallery
        // image.
        hasPhotos = loadPhotoFiles(photoDirectory);
        if(hasPhotos)
        {
            Collections.sort(photoFiles, new FileNameComparator());
            galleryButton.setClickable(true);
            galleryButton.setImageResource(R.drawable.ic_gallery_not_empty);
        }
        else
        {
            galleryButton.setClickable(true);
            galleryButton.setImageResource(R.drawable.ic_gallery);
        }
        switch(filterGroup)
        {
            case 0:
                showFilterGroupOne();
                break;
            case 1:
                showFilterGroupTwo();
                break;
            case 2:
                showFilterGroupThree();
                break;
            case 3:
                showFilterGroupFour();
                break;
            default: break;
        }

        // Tints the restored position and writes the selection back to preferences.
        applyFilterSelection();
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Touches go to the gesture detector first, and reach the default handling only when it does
     * not consume them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if(gestureDetector.onTouchEvent(e))
        {
            return true;
        }
        else
        {
            return super.onTouchEvent(e);
        }
    }

    /**
     * Wires the four duration chips. Each sets timerDurationMs, shows its starting number,
     * highlights itself and resets the other three. The countdown itself starts only from the
     * shutter button.
     */
    public void initTimerButtons()
    {
        timerText = (TextView) findViewById(R.id.timerText);
        // Starts with the current duration in seconds, for example 2 for the default 2000 ms.
        timerText.setText(Integer.toString(timerDurationMs / 1000));
        timerControlView = (LinearLayout) findViewById(R.id.timerControlView);
        timer2secButton = (Button) findViewById(R.id.timer2secButton);
        timer2secButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                timerDurationMs = 2000;
                timerText.setText("2");
                timerText.setVisibility(View.VISIBLE);
                timer2secButton.setBackgroundResource(R.drawable.green_button);
                timer3secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer5secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer7secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
            }
        });
        timer3secButton = (Button) findViewById(R.id.timer3secButton);
        timer3secButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                timerDurationMs = 3000;
                timerText.setText("3");
                timerText.setVisibility(View.VISIBLE);
                timer3secButton.setBackgroundResource(R.drawable.green_button);
                timer2secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer5secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer7secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
            }
        });
        timer5secButton = (Button) findViewById(R.id.timer5secButton);
        timer5secButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                timerDurationMs = 5000;
                timerText.setText("5");
                timerText.setVisibility(View.VISIBLE);
                timer5secButton.setBackgroundResource(R.drawable.green_button);
                timer3secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer2secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer7secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
            }
        });
        timer7secButton = (Button) findViewById(R.id.timer7secButton);
        timer7secButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                timerDurationMs = 7000;
                timerText.setText("7");
                timerText.setVisibility(View.VISIBLE);
                timer7secButton.setBackgroundResource(R.drawable.green_button);
                timer3secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer5secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
                timer2secButton.setBackgroundColor(Color.parseColor("#77FFFFFF"));
            }
        });
    }

    /**
     * Stores the filter, group and position through the shared editor, then tints only the
     * thumbnail at filterPosition. Positions 1 to 9 tint the matching thumbnail; 0 and any other
     * value tint the first one.
     */
    public void applyFilterSelection()
    {
        clearFilterTints();
        preferencesEditor.putInt("Saved Last Filter", currentFilter);
        preferencesEditor.putInt("Saved Last Filter Group", filterGroup);
        preferencesEditor.putInt("Saved Last Filter Position", filterPosition);
        preferencesEditor.apply();
        switch(filterPosition)
        {
            case 1:
                // Every position uses the same tint color and mode. SRC_ATOP draws it only over
                // the thumbnail's own pixels.
                filterTwo.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 2:
                filterThree.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                filterFour.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 4:
                filterFive.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 5:
                filterSix.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 6:
                filterSeven.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 7:
                filterEight.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 8:
                filterNine.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            case 9:
                filterTen.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                filterOne.setColorFilter(0x770000FF, PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    /**
     * Highlights the first tab, makes group 0 current and reloads all ten thumbnails for it from
     * assets. It changes neither the renderer's filter nor the tinted position; the callers do
     * that.
     */
    public void showFilterGroupOne()
    {
        filterGroupOne.setTextColor(Color.parseColor("#FF0000"));
        filterGroupOne.setTextSize(16.0f);
        filterGroupTwo.setTextColor(Color.parseColor("#000000"));
        filterGroupTwo.setTextSize(11.0f);
        filterGroupThree.setTextColor(Color.parseColor("#000000"));
        filterGroupThree.setTextSize(11.0f);
        filterGroupFour.setTextColor(Color.parseColor("#000000"));
        filterGroupFour.setTextSize(11.0f);
        filterGroup = 0;
        filterOne.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_normal00.jpg"));
        filterTwo.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_soft.jpg"));
        filterThree.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_bright.jpg"));
        filterFour.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_reddish.jpg"));
        filterFive.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_cool.jpg"));
        filterSix.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_grass.jpg"));
        filterSeven.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_warm.jpg"));
        filterEight.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_cold.jpg"));
        filterNine.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_fresh.jpg"));
        filterTen.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_shine.jpg"));
    }

    /**
     * Same steps as showFilterGroupOne, for group 1 and its ten images.
     */
    public void showFilterGroupTwo()
    {
        filterGroupTwo.setTextColor(Color.parseColor("#FF0000"));
        filterGroupTwo.setTextSize(16.0f);
        filterGroupOne.setTextColor(Color.parseColor("#000000"));
        filterGroupOne.setTextSize(11.0f);
        filterGroupThree.setTextColor(Color.parseColor("#000000"));
        filterGroupThree.setTextSize(11.0f);
        filterGroupFour.setTextColor(Color.parseColor("#000000"));
        filterGroupFour.setTextSize(11.0f);
        filterGroup = 1;
        filterOne.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_normal01.jpg"));
        filterTwo.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_gray.jpg"));
        filterThree.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_sepia.jpg"));
        filterFour.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_eager.jpg"));
        filterFive.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_deep.jpg"));
        filterSix.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_dark.jpg"));
        filterSeven.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_strong.jpg"));
        filterEight.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_shadow.jpg"));
        filterNine.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_shake.jpg"));
        filterTen.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_sharp.jpg"));
    }

    /**
     * Same steps as showFilterGroupOne, for group 2 and its ten images.
     */
    public void showFilterGroupThree()
    {
        filterGroupThree.setTextColor(Color.parseColor("#FF0000"));
        filterGroupThree.setTextSize(16.0f);
        filterGroupOne.setTextColor(Color.parseColor("#000000"));
        filterGroupOne.setTextSize(11.0f);
        filterGroupTwo.setTextColor(Color.parseColor("#000000"));
        filterGroupTwo.setTextSize(11.0f);
        filterGroupFour.setTextColor(Color.parseColor("#000000"));
        filterGroupFour.setTextSize(11.0f);
        filterGroup = 2;
        filterOne.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_normal02.jpg"));
        filterTwo.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_findR.jpg"));
        filterThree.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_findG.jpg"));
        filterFour.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_findY.jpg"));
        filterFive.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_bgr.jpg"));
        filterSix.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_grb.jpg"));
        filterSeven.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_edge.jpg"));
        filterEight.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_emboss.jpg"));
        filterNine.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_sketch.jpg"));
        filterTen.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_reverse.jpg"));
    }

    /**
     * Same steps as showFilterGroupOne, for group 3 and its ten images.
     */
    public void showFilterGroupFour()
    {
        filterGroupFour.setTextColor(Color.parseColor("#FF0000"));
        filterGroupFour.setTextSize(16.0f);
        filterGroupOne.setTextColor(Color.parseColor("#000000"));
        filterGroupOne.setTextSize(11.0f);
        filterGroupTwo.setTextColor(Color.parseColor("#000000"));
        filterGroupTwo.setTextSize(11.0f);
        filterGroupThree.setTextColor(Color.parseColor("#000000"));
        filterGroupThree.setTextSize(11.0f);
        filterGroup = 3;
        filterOne.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_normal03.jpg"));
        filterTwo.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_white.jpg"));
        filterThree.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_obscure.jpg"));
        filterFour.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_line.jpg"));
        filterFive.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_dim.jpg"));
        filterSix.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_haze.jpg"));
        filterSeven.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_calm.jpg"));
        filterEight.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_haunted.jpg"));
        filterNine.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_dust.jpg"));
        filterTen.setImageDrawable(loadAssetDrawable(getApplicationContext(), "filter_cartoon.jpg"));
    }

    /**
     * Highlights the chip for the current duration, resets the other three to the plain
     * background, and shows the chip row. With a duration not among the four, only the row is
     * shown.
     */
    public void updateTimerButtons()
    {
        switch(timerDurationMs)
        {
            case 2000:
                timer2secButton.setBackgroundResource(R.drawable.green_button);
                timer3secButton.setBackgroundResource(R.color.timer_button_background);
                timer5secButton.setBackgroundResource(R.color.timer_button_background);
                timer7secButton.setBackgroundResource(R.color.timer_button_background);
                break;
            case 3000:
                timer3secButton.setBackgroundResource(R.drawable.green_button);
                timer2secButton.setBackgroundResource(R.color.timer_button_background);
                timer5secButton.setBackgroundResource(R.color.timer_button_background);
                timer7secButton.setBackgroundResource(R.color.timer_button_background);
                break;
            case 5000:
                timer5secButton.setBackgroundResource(R.drawable.green_button);
                timer3secButton.setBackgroundResource(R.color.timer_button_background);
                timer2secButton.setBackgroundResource(R.color.timer_button_background);
                timer7secButton.setBackgroundResource(R.color.timer_button_background);
                break;
            case 7000:
                timer7secButton.setBackgroundResource(R.drawable.green_button);
                timer2secButton.setBackgroundResource(R.color.timer_button_background);
                timer3secButton.setBackgroundResource(R.color.timer_button_background);
                timer5secButton.setBackgroundResource(R.color.timer_button_background);
                break;
            default:
                break;
        }
        timerControlView.setVisibility(View.VISIBLE);
    }

    /**
     * Immediate shot. It disables the gallery button, spins it for single shots, flashes the
     * screen, asks the renderer for a frame and plays the click if enabled. The frame is saved
     * later, when message 2 reaches saveCapturedFrame.
     */
    public void takePicture()
    {
        // Stays disabled until a save task enables it again on the main thread.
        galleryButton.setImageResource(R.drawable.ic_gallery_disable);
        galleryButton.setClickable(false);

        int curMode = getModeFlags();
        if(((curMode & 1) > 0) && ((curMode & 8) <= 0))
        {
            galleryButton.animate().setDuration(10000);
            // -360.0f represents counter clockwise rotation.
            galleryButton.animate().rotation(galleryButton.getRotation() - 360.0f).start();
        }
        shutterEffectView.setVisibility(View.VISIBLE);
        shutterEffectView.startAnimation(shutterAnimation);
        shutterEffectView.setImageResource(R.drawable.photo_bg);

        // Same round trip as in onCountdownFinished: the frame comes back through message 2.
        renderer.requestCapture();

        if(this.shutterSoundEnabled)
        {
            playShutterSound();
        }
    }

    /**
     * Starts a countdown that ticks every second, after a one-second delay, on a java.util.Timer
     * thread. The task cannot touch views, so it posts message 16 with the milliseconds left, or
     * message 8 at zero. For 3000 ms: tick 1 sends 16 with 2000, tick 2 sends 16 with 1000, and
     * tick 3 sends 8.
     */
    public void startCountdown()
    {
        timerElapsedSeconds = 0;
        timerRemainingMs = 0;
        // Only one countdown runs at a time; starting again cancels the old timer.
        if (captureTimer != null)
        {
            captureTimer.cancel();
            captureTimer = null;
        }
        captureTimer = new Timer();
        timerTask = new TimerTask()
        {
            public void run()
            {
                Message msg = null;
                timerElapsedSeconds++;
                // Counted in whole seconds, so the remainder reaches exactly 0 for durations of
                // 2000, 3000, 5000 and 7000 ms.
                timerRemainingMs = timerDurationMs - timerElapsedSeconds * 1000;
                if(timerRemainingMs > 0)
                {
                    msg = handler.obtainMessage(16);
                    msg.obj = timerRemainingMs;
                }
                else if(timerRemainingMs == 0)
                {
                    msg = handler.obtainMessage(8);
                }
                handler.sendMessage(msg);
            }
        };
        // Fixed-rate scheduling times each tick from the start, so a late tick does not push the
        // later ones back.
        captureTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    /**
     * Forwards the frame-ready and touch events from the renderer to the handler, so their work
     * runs on the main thread. It also attaches the camera preview to the renderer's texture.
     */
    private class RendererCallback implements MainRenderer.RendererObserver
    {
        public RendererCallback()
        {
        }

        @Override
        public void onFrameProcessed()
        {
            // renderer informs that the requested frame is ready
            if(handler != null)
            {
                // Message 2 ends up in saveCapturedFrame.
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSurfaceTextureReady(SurfaceTexture surfaceTexture)
        {
            // The preview is stopped before the new texture is attached, and restarted 100 ms
            // later on the main looper.
            cameraManager.stopPreview();
            try
            {
                cameraManager.setPreviewTexture(surfaceTexture);
            }
            catch(IOException e)
            {
                // On failure the stack trace is printed, and the delayed restart below is still
                // posted.
                e.printStackTrace();
            }
            // Posted to the main looper, whichever thread calls this method.
            new Handler(getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    cameraManager.startPreview();
                }
            }, 100);
        }

        @Override
        public void onTouched()
        {
            // a touch on the preview autofocuses, on the main thread as message 4
            if(handler != null)
            {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Passed to autoFocus; all three callbacks ignore their results.
     */
    private class EmptyCaptureCallback implements CameraController.CaptureCallback
    {
        @Override
        public void onAutoFocus(boolean success)
        {
        }

        @Override
        public void onPictureTaken(byte[] data)
        {
        }

        @Override
        public void onShutter()
        {
        }
    }

    /**
     * Forwards the camera's preview ratio to the renderer and resizes the layout to match it.
     */
    private class PreviewAspectListener implements CameraController.PreviewRatioListener
    {
        @Override
        public void onPreviewAspectRatio(double ratio)
        {
            // Locks this listener object, not the activity.
            synchronized(this)
            {
                renderer.setPreviewAspectRatio(ratio);
                applyPreviewAspect(ratio);
            }
        }
    }

    /**
     * Saves one frame as a JPEG on a worker thread, then restores the gallery button on the main
     * thread. savedFile is the file written, or null when nothing was written.
     */
    private final class SavePhotoTask implements Runnable
    {
        /**
         * Read by the main-thread step below to choose between the not-empty image and the error
         * toast.
         */
        public File savedFile;

        @Override
        @TargetApi(18)
        public void run()
        {
            try
            {
                // Read on this thread after the main thread has received message 2.
                Bitmap src = renderer.getBitmap();
                // Same one-second naming as the collage save; a photo in a second that already
                // has one takes the next free name.
                String jpgFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                if(src != null)
                {
                    // The frame is drawn into a new ARGB_8888 bitmap of the same size, and that
                    // copy is what gets compressed.
                    Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    c.drawBitmap(src, 0, 0, null);

                    OutputStream photoOut = null;
                    try
                    {
                        String path = AppConstants.photoDirPath;
                        File photoDir = new File(path);
                        if (!photoDir.exists())
                        {
                            photoDir.mkdirs();
                        }
                        savedFile = new File(path, jpgFileName + ".jpg");
                        for(int n = 1; !savedFile.createNewFile(); n++)
                        {
                            savedFile = new File(path, jpgFileName + "_" + n + ".jpg");
                        }
                        photoOut = new FileOutputStream(savedFile);
                        // Quality 100, the highest JPEG quality setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoOut);
                        photoOut.flush();
                        photoOut.close();
                        // scanFile registers the new file with the media store; it is called only
                        // on API 18 and up.
                        if (Build.VERSION.SDK_INT >= 18)
                        {
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{ savedFile.getAbsolutePath() }, null, null);
                        }
                    }
                    catch (Exception e){
                        savedFile = null;
                    }
                    finally
                    {
                        // A failed compress or flush still closes the file.
                        if(photoOut != null)
                        {
                            try {
                                photoOut.close();
                            } catch (Exception e){
                            }
                        }
                    }
                }
                // View changes must run on the main thread. This runs even when there was no
                // frame or the write above failed, and then says the photo was not saved.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(galleryButton != null)
                        {
                            galleryButton.setImageResource(R.drawable.ic_gallery);
                            galleryButton.setClickable(true);
                            // The disabled image is first replaced by the plain one, and then by
                            // the not-empty one if the file was written.
                            if(savedFile != null)
                            {
                                galleryButton.setImageResource(R.drawable.ic_gallery_not_empty);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), getString(R.string.str_error_occur_on_save), Toast.LENGTH_LONG).show();
                            }
                            // cancel animation and reset rotation
                            galleryButton.animate().cancel();
                            galleryButton.setRotation(0);
                        }
                    }
                });
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * Runs on its own thread once per collage step. It draws the step and frame it took when it
     * was made, and reads collageType, which the main thread set before starting it.
     */
    private final class SaveCollageTask implements Runnable
    {
        /**
         * Set only on the last step; the main-thread step reads it to choose the gallery image or
         * the error toast.
         */
        public File savedFile;
        // Taken on the main thread when the task is made: the activity's collageStep and the
        // renderer's frame move on with the next shot while this thread runs.
        private final int collageStep = CameraActivity.this.collageStep;
        private final Bitmap frameBitmap = renderer.getBitmap();

        @Override
        @TargetApi(18)
        public void run()
        {
            // Set only when this step is the layout's last and its cell was drawn.
            boolean writeFile = false;
            // Read when the thread runs. The main thread set it when the layout was picked, and
            // the layout buttons cannot be reached while a collage is in progress.
            int type = getCollageType();
            Rect screenRect;
            Rect frameRect;
            // Drawing needs the bitmap and canvas made on step 1 and a frame from the renderer.
            // Without them nothing is drawn and no file is written.
            if(collageBitmap != null && collageCanvas != null && frameBitmap != null)
            {
                // Starts as the whole frame; some layouts narrow it to a middle strip below.
                frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                // each step draws the frame into its part of the collage; only the last step writes the file
                switch(type)
                {
                    case 1:
                        // Step 1 fills the left half. On a 1080 x 540 collage that is x 0 to 540,
                        // and the 1080 x 1080 frame is scaled into 540 x 540.
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth() / 2, collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 2, 0, collageBitmap.getWidth(), collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 2:
                        // Top half first, then the bottom half, on a 540 x 1080 collage.
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 4:
                        // Quarters in reading order: top-left, top-right, bottom-left, then
                        // bottom-right on step 4.
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth() / 2, collageBitmap.getHeight() / 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 2, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 3)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 2, collageBitmap.getWidth() / 2, collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 2, collageBitmap.getHeight() / 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 8:
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth() / 2, collageBitmap.getHeight());
                            // Middle half of the frame's width: for 1080 wide that is x 270 to
                            // 810, which fills a 540 x 1080 half without stretching.
                            frameRect.set(frameBitmap.getWidth() / 4, 0, frameBitmap.getWidth() / 4 * 3, frameBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 2, 0, collageBitmap.getWidth(), collageBitmap.getHeight());
                            frameRect.set(frameBitmap.getWidth() / 4, 0, frameBitmap.getWidth() / 4 * 3, frameBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 16:
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 2);
                            // Middle half of the frame's height: for 1080 high that is y 270 to
                            // 810, which fills a 1080 x 540 half without stretching.
                            frameRect.set(0, frameBitmap.getHeight() / 4, frameBitmap.getWidth(), frameBitmap.getHeight() / 4 * 3);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            frameRect.set(0, frameBitmap.getHeight() / 4, frameBitmap.getWidth(), frameBitmap.getHeight() / 4 * 3);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 32:
                        if(collageStep == 1)
                        {
                            // Thirds of the width; on a 1080 x 360 collage each cell is 360 x 360.
                            screenRect = new Rect(0, 0, collageBitmap.getWidth() / 3, collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            // Integer division happens before the multiply: for width 1000, 1000 /
                            // 3 * 2 = 666, so the last cell takes the remaining 334 pixels.
                            screenRect = new Rect(collageBitmap.getWidth() / 3, 0, collageBitmap.getWidth() / 3 * 2, collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 3 * 2, 0, collageBitmap.getWidth(), collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 64:
                        if(collageStep == 1)
                        {
                            // Thirds of the height on a 360 x 1080 collage.
                            screenRect = new Rect(0, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 3);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 3, collageBitmap.getWidth(), collageBitmap.getHeight() / 3 * 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 3 * 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 128:
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth() / 3, collageBitmap.getHeight());
                            // Middle third of the frame's width, 360 to 720 for 1080 wide, placed
                            // in one third-width column per step.
                            frameRect.set(frameBitmap.getWidth() / 3, 0, frameBitmap.getWidth() / 3 * 2, frameBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 3, 0, collageBitmap.getWidth() / 3 * 2, collageBitmap.getHeight());
                            frameRect.set(frameBitmap.getWidth() / 3, 0, frameBitmap.getWidth() / 3 * 2, frameBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 3 * 2, 0, collageBitmap.getWidth(), collageBitmap.getHeight());
                            frameRect.set(frameBitmap.getWidth() / 3, 0, frameBitmap.getWidth() / 3 * 2, frameBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 256:
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 3);
                            // Middle third of the frame's height, placed in one third-height row
                            // per step.
                            frameRect.set(0, frameBitmap.getHeight() / 3, frameBitmap.getWidth(), frameBitmap.getHeight() / 3 * 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 3, collageBitmap.getWidth(), collageBitmap.getHeight() / 3 * 2);
                            frameRect.set(0, frameBitmap.getHeight() / 3, frameBitmap.getWidth(), frameBitmap.getHeight() / 3 * 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 3 * 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            frameRect.set(0, frameBitmap.getHeight() / 3, frameBitmap.getWidth(), frameBitmap.getHeight() / 3 * 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 512:
                        if(collageStep == 1)
                        {
                            screenRect = new Rect(0, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 2);
                            // Step 1 fills the top half with the middle half-height strip of the
                            // frame. Steps 2 and 3 scale the whole frame into the two bottom
                            // quarters.
                            frameRect.set(0, frameBitmap.getHeight() / 4, frameBitmap.getWidth(), frameBitmap.getHeight() / 4 * 3);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 2, collageBitmap.getWidth() / 2, collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 2, collageBitmap.getHeight() / 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    case 1024:
                        if(collageStep == 1)
                        {
                            // Steps 1 and 2 put whole frames in the top quarters. The last step
                            // fills the bottom half with the middle half-height strip.
                            screenRect = new Rect(0, 0, collageBitmap.getWidth() / 2, collageBitmap.getHeight() / 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == 2)
                        {
                            screenRect = new Rect(collageBitmap.getWidth() / 2, 0, collageBitmap.getWidth(), collageBitmap.getHeight() / 2);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                        }
                        else if(collageStep == collageStepCount)
                        {
                            screenRect = new Rect(0, collageBitmap.getHeight() / 2, collageBitmap.getWidth(), collageBitmap.getHeight());
                            frameRect.set(0, frameBitmap.getHeight() / 4, frameBitmap.getWidth(), frameBitmap.getHeight() / 4 * 3);
                            collageCanvas.drawBitmap(frameBitmap, frameRect, screenRect, null);
                            writeFile = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Only the final step writes a file. The gallery button is restored once that write
            // is done or has failed; until then it stays disabled from the shutter handler.
            if(writeFile)
            {
                OutputStream photoOut = null;
                // The name has one-second resolution. A save within the same second takes the next
                // free name, created atomically, instead of truncating the existing file.
                String jpgFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                try {
                    String path = AppConstants.photoDirPath;
                    File photoDir = new File(path);
                    if (!photoDir.exists()) {
                        photoDir.mkdirs();
                    }
                    savedFile = new File(path, jpgFileName + ".jpg");
                    for(int n = 1; !savedFile.createNewFile(); n++)
                    {
                        savedFile = new File(path, jpgFileName + "_" + n + ".jpg");
                    }
                    photoOut = new FileOutputStream(savedFile);
                    // Compresses the finished collage, not the last frame.
                    collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoOut);
                    photoOut.flush();
                    photoOut.close();
                    if (Build.VERSION.SDK_INT >= 18)
                    {
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savedFile.getAbsolutePath()}, null, null);
                    }
                }
                catch (Exception e)
                {
                    savedFile = null;
                }
                finally
                {
                    // A failed compress or flush still closes the file.
                    if(photoOut != null)
                    {
                        try {
                            photoOut.close();
                        } catch (Exception e){
                        }
                    }
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(galleryButton != null)
                        {
                            // Same restore as the single-photo save: plain image, then the
                            // not-empty image or the error toast, then the spin is cancelled.
                            galleryButton.setImageResource(R.drawable.ic_gallery);
                            galleryButton.setClickable(true);
                            if(savedFile != null)
                            {
                                galleryButton.setImageResource(R.drawable.ic_gallery_not_empty);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), getString(R.string.str_error_occur_on_save), Toast.LENGTH_LONG).show();
                            }
                            // cancel animation and reset rotation.
                            galleryButton.animate().cancel();
                            galleryButton.setRotation(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Integer ids for the two preview ratios, stored in ratioMode and passed to the renderer and
     * the curtain.
     */
    static class RatioModes
    {
        public static final int RATIO_1_1 = 1;
        public static final int RATIO_4_3 = 2;
    }
}
