package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.caldeto.jssilentcamera.helper.AppConstants;
import com.caldeto.jssilentcamera.photoThumbnailGrid.ThumbnailGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for tests and the start command: grants the two permissions, gives
 * Robolectric's camera a back and a front camera, launches MainActivity as the launcher would and
 * follows the intent it starts to the activity that the manifest resolves it to.
 */
public final class AppHost {
    /** The MainActivity of the last launch, left as the camera screen's launch left it. */
    public static ActivityController<MainActivity> main = null;

    private AppHost() {
    }

    /**
     * Robolectric keeps the app's classes between tests: gives their static fields the values a
     * new process starts with, and empties the photo folder.
     */
    public static void newProcess() {
        Timer timer = ReflectionHelpers.getStaticField(CameraActivity.class, "captureTimer");
        if (timer != null) {
            timer.cancel();
        }
        for (String name : new String[] {"captureTimer", "shutterPlayer", "preferences", "preferencesEditor"}) {
            ReflectionHelpers.setStaticField(CameraActivity.class, name, null);
        }
        ReflectionHelpers.setStaticField(CameraActivity.class, "currentFilter", 1);
        ReflectionHelpers.setStaticField(CameraActivity.class, "filterGroup", 0);
        ReflectionHelpers.setStaticField(CameraActivity.class, "filterPosition", 0);
        ReflectionHelpers.setStaticField(CameraActivity.class, "timerDurationMs", 2000);
        ReflectionHelpers.setStaticField(CameraActivity.class, "collageHeightOffset", 0);
        ReflectionHelpers.setStaticField(ThumbnailGridActivity.class, "uiHandler", null);
        MainRenderer.captureRequested = false;
        MyApplication.setExitRequested(false);
        File[] photos = new File(AppConstants.photoDirPath).listFiles();
        if (photos != null) {
            for (File photo : photos) {
                photo.delete();
            }
        }
    }

    private static void grantPermissionsAndCameras() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(facing, info);
    }

    /**
     * Launches MainActivity and follows the intent it starts to CameraActivity, which is returned
     * resumed.
     */
    public static ActivityController<CameraActivity> launchCamera() {
        newProcess();
        return startCamera();
    }

    /** As launchCamera, in the same process: what the app's classes hold stays. */
    public static ActivityController<CameraActivity> startCamera() {
        grantPermissionsAndCameras();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ResolveInfo target = main.get().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(CameraActivity.class.getName(), target.activityInfo.name);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /**
     * Plays the phone's media decoder for raw/camera_click, a 60 ms click, and returns the media
     * players that the app creates from now on.
     */
    public static List<ShadowMediaPlayer> recordPlayers() {
        String click = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.camera_click;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(click), new ShadowMediaPlayer.MediaInfo(60, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The user presses and releases Back; returns whether the press was handled. */
    public static boolean pressBack(Activity activity) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    /** Whether the image view shows the drawable's picture (its current state's, for a selector). */
    public static boolean shows(Activity activity, int viewId, int drawableId) {
        ImageView view = activity.findViewById(viewId);
        Bitmap shown = ((BitmapDrawable) view.getDrawable().getCurrent()).getBitmap();
        return shown.sameAs(((BitmapDrawable) activity.getDrawable(drawableId).getCurrent()).getBitmap());
    }

    /** Runs the main looper while the app's background threads work, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Plays the GL thread's part when the renderer's surface is created at the view's size. */
    public static void surfaceChanged(MainRenderer renderer) {
        renderer.onSurfaceChanged(null, renderer.getWidth(), renderer.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Plays the GL thread's part when the camera delivers a frame: the renderer draws it and the
     * buffers are swapped.
     */
    public static void drawFrame(MainRenderer renderer) {
        renderer.onFrameAvailable(null);
        renderer.onDrawFrame(null);
        FramebufferGLES20.swapBuffers();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
