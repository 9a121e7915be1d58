package com.caldeto.jssilentcamera;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the camera screen's tests: each starts from a launch of the app, with the renderer's
 * surface created and a red frame in the framebuffer.
 */
public abstract class CameraScreen {
    protected ActivityController<CameraActivity> controller;
    protected CameraActivity activity;
    protected MainRenderer renderer;

    @Before
    public void launch() {
        FramebufferGLES20.frameColor = 0xFF0000;
        start(AppHost.launchCamera());
    }

    protected void start(ActivityController<CameraActivity> camera) {
        controller = camera;
        activity = controller.get();
        renderer = activity.findViewById(R.id.glrenderer);
        AppHost.surfaceChanged(renderer);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected boolean shows(int viewId, int drawableId) {
        return AppHost.shows(activity, viewId, drawableId);
    }
}
