/*
 * Tests of the launcher screen's permission check. With camera and storage both granted it opens
 * the camera screen at once. Otherwise it requests both under a code that depends on which one is
 * missing, and opens the camera screen from the permission result once both are held. Each case
 * sets the grant state on the shadow application before building the activity.
 */
package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The exact order in which the screen is expected to request the two permissions.
     */
    private static final String[] BOTH = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The start intent carries the camera screen's full class name as its action, and resolving it
     * checks that the manifest maps that action to CameraActivity.
     */
    private static void assertOpensCameraScreen(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.caldeto.jssilentcamera.CameraActivity", started.getAction());
        ResolveInfo target = activity.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(CameraActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void withBothPermissionsOpensTheCameraScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The app runs under its own Application class.
        assertEquals(MyApplication.class, app.getClass());
        shadowOf(app).grantPermissions(BOTH);

        assertOpensCameraScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void asksForBothUnderTheCodeOfWhatIsMissingAndOpensOnceGranted() {
        // Case by case: nothing granted asks under 1450, only camera under 1475, only storage
        // under 1500.
        String[][] granted = {{}, {Manifest.permission.CAMERA}, {Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        int[] codes = {1450, 1475, 1500};
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < codes.length; i++) {
            // Grants persist on the shared application between rounds, so both are revoked before
            // each round's own grant.
            shadowOf(app).denyPermissions(BOTH);
            shadowOf(app).grantPermissions(granted[i]);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertArrayEquals(BOTH, request.requestedPermissions);
            // The system's permission dialog is all that starts.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Still missing: the answer is re-read and nothing opens.
            activity.onRequestPermissionsResult(codes[i], BOTH, new int[] {-1, -1});
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Both are granted before the success result arrives, so the screen finds them held
            // and opens the camera.
            shadowOf(app).grantPermissions(BOTH);
            activity.onRequestPermissionsResult(codes[i], BOTH, new int[] {0, 0});
            assertOpensCameraScreen(activity);
        }
    }
}
