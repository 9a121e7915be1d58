/*
 * Checks how the camera screen opens, sizes and drives the camera under Robolectric's
 * ShadowCamera, with AppHost supplying a back camera at 90 degrees and a front one at 270. The
 * open Camera is read by reflection from the activity's cameraManager field, and describeCamera
 * has to run before the launch for the app to see the chosen preview sizes and focus modes.
 * Setting UnavailableCamera.unavailable makes the screen show the access-denied toast and finish.
 * The 1080x1920 pixel screen fixes the layout heights expected.
 */
package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = UnavailableCamera.class)
public class CameraPreviewTest {
    @After
    public void giveCamerasBack() {
        // The flag is static and outlives the test, so it is cleared for the next one.
        UnavailableCamera.unavailable = false;
    }

    private static Camera openCamera(CameraActivity activity) {
        // Field names must match the activity's and its camera manager's, or reflection fails.
        Object controller = ReflectionHelpers.getField(activity, "cameraManager");
        return ReflectionHelpers.getField(controller, "camera");
    }

    /** Sets what the camera with this id reports before the app opens it. */
    private static void describeCamera(int id, String focusModes, int[]... previewSizes) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Starts the size list afresh so only the given sizes are offered; focus modes come as one
        // comma-separated string, e.g. "auto,continuous-picture" for two modes.
        shadowOf(parameters).initSupportedPreviewSizes();
        for (int[] size : previewSizes) {
            shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
        }
        shadowOf(parameters).setSupportedFocusModes(focusModes.split(","));
        // Released so the app can open the same id; the test relies on the described parameters
        // still holding when it does.
        camera.release();
    }

    private static int heightOf(CameraActivity activity, int id) {
        return activity.findViewById(id).getLayoutParams().height;
    }

    @Test
    public void previewOpensTheSavedCameraSizesTheScreenAndStartsOnTheRenderersTexture() {
        CameraActivity activity = AppHost.launchCamera().get();
        Camera camera = openCamera(activity);
        // Id 0 is the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Back sensor at 90 degrees on an upright screen.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        // 4:3 on 1080x1920: the preview takes 1440 rows, the bar the other 480, the ratio view
        // the 360 above a square.
        assertEquals(480, heightOf(activity, R.id.mainControlLayout));
        assertEquals(480, heightOf(activity, R.id.filterLayoutContainer));
        assertEquals(1440, heightOf(activity, R.id.otherControlLayout));
        assertEquals(1440, heightOf(activity, R.id.collageViewCurtain));
        assertEquals(360, heightOf(activity, R.id.ratioView));
        // The preview waits for the renderer's surface.
        assertFalse(shadowOf(camera).isPreviewing());

        MainRenderer renderer = activity.findViewById(R.id.glrenderer);
        // Once the surface exists, the manager's preview texture is the very SurfaceTexture the
        // renderer holds, and the preview runs.
        AppHost.surfaceChanged(renderer);
        Object controller = ReflectionHelpers.getField(activity, "cameraManager");
        assertSame(ReflectionHelpers.getField(renderer, "surfaceTexture"), ReflectionHelpers.getField(controller, "previewTexture"));
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void previewSizeIsTheFirstNearFourByThreeElseTheLastWithContinuousFocusWhereSupported() {
        // 1920x1080 is 1.78, 1280x960 and 640x480 are both 1.333, so the first of those, 1280x960,
        // is taken and the renderer's aspect ratio is 1280 / 960.
        describeCamera(0, "auto,continuous-picture", new int[] {1920, 1080}, new int[] {1280, 960}, new int[] {640, 480});
        CameraActivity activity = AppHost.launchCamera().get();
        Camera.Parameters parameters = openCamera(activity).getParameters();
        assertEquals(1280, parameters.getPreviewSize().width);
        // continuous-picture is listed, so it is set.
        assertEquals("continuous-picture", parameters.getFocusMode());
        assertEquals(1.3333, (double) ReflectionHelpers.getField(activity.findViewById(R.id.glrenderer), "previewAspectRatio"), 0.0001);

        // No size near 4:3: the last is taken, and as it is the screen's own ratio the bar takes
        // a quarter of the screen and the ratio controls hide.
        describeCamera(0, "auto", new int[] {1920, 1080}, new int[] {1280, 720});
        activity = AppHost.launchCamera().get();
        parameters = openCamera(activity).getParameters();
        // 1920 / 1080 and 1280 / 720 are both 1.78, so 1280x720 is taken; the bar gets 1920 / 4 =
        // 480 rows and the preview 1440.
        assertEquals(720, parameters.getPreviewSize().height);
        assertEquals(480, heightOf(activity, R.id.mainControlLayout));
        assertEquals(1440, heightOf(activity, R.id.otherControlLayout));
        assertEquals(View.GONE, activity.findViewById(R.id.ratioView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ratio).getVisibility());
    }

    @Test
    public void cameraThatOpensNeitherWayShowsTheToastAndFinishes() {
        UnavailableCamera.unavailable = true;
        CameraActivity activity = AppHost.launchCamera().get();
        assertEquals(activity.getString(R.string.str_camera_access_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchCameraReopensTheOtherSavesTheDirectionAndFailsWithTheToast() {
        ActivityController<CameraActivity> controller = AppHost.launchCamera();
        CameraActivity activity = controller.get();
        activity.findViewById(R.id.change_camera).performClick();
        // Id 1 is the front camera; its 270-degree sensor gives (360 - 270) % 360 = 90 for the
        // display.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Front sensor at 270 degrees, mirrored.
        assertEquals(90, shadowOf(openCamera(activity)).getDisplayOrientation());

        // Pausing saves direction 1 under "Saved Camera Direction"; resuming opens a new Camera
        // object on the same id.
        controller.pause();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Saved Camera Direction", -1));
        Camera front = openCamera(activity);
        controller.resume();
        assertTrue(front != openCamera(activity));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // A failed switch shows the same toast and finishes, as a failed first open does.
        UnavailableCamera.unavailable = true;
        activity.findViewById(R.id.change_camera).performClick();
        assertEquals(activity.getString(R.string.str_camera_access_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchOnThePreviewAutofocuses() {
        CameraActivity activity = AppHost.launchCamera().get();
        Camera camera = openCamera(activity);
        long now = SystemClock.uptimeMillis();
        // The autofocus request waits for the main looper: none before it idles, one after, with
        // focus mode "auto".
        activity.findViewById(R.id.glrenderer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals("auto", camera.getParameters().getFocusMode());
    }
}
