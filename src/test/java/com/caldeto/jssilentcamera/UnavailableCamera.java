package com.caldeto.jssilentcamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test stand-in for a phone whose cameras can be taken away: while unavailable, every open
 * throws, as Camera.open does when the camera is held elsewhere.
 */
@Implements(Camera.class)
public class UnavailableCamera extends ShadowCamera {
    public static boolean unavailable = false;

    @Implementation
    protected static Camera open(int cameraId) {
        if (unavailable) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }
}
