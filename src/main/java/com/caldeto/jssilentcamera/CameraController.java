/*
 * Opens a camera through the legacy android.hardware.Camera API and prepares it for preview.
 * openCamera passes the requested facing constant to tryOpenCamera. If that camera fails to open,
 * tryOpenCamera opens the other facing and sets usingFallbackCamera, which selects the orientation
 * branch in updateDisplayOrientation. It then picks a preview size near 4:3, reports that size's
 * ratio to the PreviewRatioListener, and starts preview if a texture was already stored. The
 * listener must be set before a camera that reports preview sizes is opened. autoFocus and
 * setPreviewTexture need a successful openCamera first, because they use camera and parameters.
 */
package com.caldeto.jssilentcamera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class CameraController {
    private Context context = null;
    private int displayRotation = 0;
    private Camera camera = null;
    private int cameraId = 0;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private SurfaceTexture previewTexture = null;
    private Camera.Parameters parameters;
    private PreviewRatioListener previewRatioListener = null;
    private boolean usingFallbackCamera = false;

    /**
     * displayRotation is fixed here and is read only by the non-fallback branch of
     * updateDisplayOrientation.
     */
    public CameraController(Context _context, int _displayRotation, CameraActivity _activity) {
        context = _context;
        displayRotation = _displayRotation;
    }

    /**
     * Returns false only when neither facing opens or the preview cannot start. In the second case
     * the camera stays open. Holds the monitor so two opens cannot interleave.
     */
    private boolean tryOpenCamera(int _cameraId) {
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            // With a single camera, any request is turned into the front-facing constant.
            if (Camera.getNumberOfCameras() == 1) {
                _cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

            // Reset before each attempt so the flag describes this open and not an earlier one.
            usingFallbackCamera = false;

            // Only the two facing constants are handled; each tries the other facing as a
            // fallback.
            if (_cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                catch (Exception ex) {
                    // Set before the second open, so the flag is already true if that open throws
                    // too.
                    usingFallbackCamera = true;
                    try {
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                    catch (Exception ex1) {
                        return false;
                    }
                }
            }
            else if (_cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                catch (Exception ex) {
                    usingFallbackCamera = true;
                    try {
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    }
                    catch (Exception ex1) {
                        return false;
                    }
                }
            }

            // Must follow the opens, because it reads cameraId and usingFallbackCamera.
            updateDisplayOrientation();

            parameters = camera.getParameters();

            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

            int index = 0;
            double previewAspectRatio = 0;

            // Each size is normalized so its long side over its short side is at least 1. For
            // example, [1920x1080, 1280x960] gives 1.778, which is rejected, and then 1.333, which
            // is picked. If none falls within 0.05 of 4/3, index and the ratio end on the last
            // size.
            if (sizes.size() > 0) {

                // Pick the first preview size close to 4:3, else the last one
                for (int i = 0; i < sizes.size(); i++) {
                    index = i;

                    double w;
                    double h;

                    if (sizes.get(i).width >= sizes.get(i).height) {
                        w = sizes.get(i).width;
                        h = sizes.get(i).height;
                    }
                    else {
                        w = sizes.get(i).height;
                        h = sizes.get(i).width;
                    }

                    previewAspectRatio = w / h;

                    if (Math.abs(previewAspectRatio - 1.3333333333333333) > 0.05)
                        continue;

                    break;
                }

                parameters.setPreviewSize(sizes.get(index).width, sizes.get(index).height);

                // The ratio of the size actually set is reported. It is at least 1, whether a
                // near-4:3 size was found or not.
                previewRatioListener.onPreviewAspectRatio(previewAspectRatio);
            }

            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(parameters);

            // Preview starts here only if setPreviewTexture stored a texture earlier. Otherwise
            // the caller sets the texture and calls startPreview later.
            try {
                if (previewTexture != null) {
                    camera.setPreviewTexture(previewTexture);
                    camera.startPreview();
                }
            } catch (Exception ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Adapts Camera callbacks to CaptureCallback and drops the Camera argument. In this file it is
     * passed only to autoFocus.
     */
    private final class PhotoCallbackForwarder implements Camera.ShutterCallback, Camera.AutoFocusCallback, Camera.PictureCallback {
        private CaptureCallback callback;

        private PhotoCallbackForwarder(CaptureCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            callback.onAutoFocus(success);
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            callback.onPictureTaken(data);
        }

        @Override
        public void onShutter() {
            callback.onShutter();
        }
    }

    /**
     * The fallback branch reads the screen rotation live and uses a fixed table: 0 gives 90, 90
     * gives 0, 270 gives 180, and anything else gives 270. The normal branch combines the rotation
     * stored at construction with the sensor orientation.
     */
    private void updateDisplayOrientation() {
        if (usingFallbackCamera) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenRotation = windowManager.getDefaultDisplay().getRotation();
            switch(screenRotation) {

                case Surface.ROTATION_90:
                    camera.setDisplayOrientation(0);
                    break;

                case Surface.ROTATION_270:
                    camera.setDisplayOrientation(180);
                    break;

                case Surface.ROTATION_0:
                    camera.setDisplayOrientation(90);
                    break;

                default:
                    camera.setDisplayOrientation(270);
                    break;
            }
        }
        else if (!usingFallbackCamera) {
            // Stays 0 for any rotation outside the four Surface constants.
            int degrees = 0;

            switch (displayRotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;

                case Surface.ROTATION_90:
                    degrees = 90;
                    break;

                case Surface.ROTATION_180:
                    degrees = 180;
                    break;

                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            Camera.getCameraInfo(cameraId, cameraInfo);

            int result;

            // For the front camera the sum is taken back from 360 to undo the mirrored preview.
            // For example, orientation 270 with degrees 90 gives (360 - 0) % 360 = 0. For the back
            // camera, orientation 90 with degrees 0 gives (90 - 0 + 360) % 360 = 90.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;
            }
            else {
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }

            camera.setDisplayOrientation(result);
        }
    }

    /**
     * Replaces the continuous focus mode set at open with FOCUS_MODE_AUTO when it is supported.
     * The result arrives through callback.onAutoFocus.
     */
    public void autoFocus(CaptureCallback callback) {

        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        camera.setParameters(parameters);

        PhotoCallbackForwarder forwarder = new PhotoCallbackForwarder(callback);

        camera.autoFocus(forwarder);
    }

    public interface CaptureCallback {
        public void onShutter();
        public void onAutoFocus(boolean success);
        public void onPictureTaken(byte[] data);
    }

    public interface PreviewRatioListener {
        public void onPreviewAspectRatio(double aspectRatio);
    }

    void setPreviewRatioListener(PreviewRatioListener listener) {
        previewRatioListener = listener;
    }

    public boolean openCamera(int _cameraId) {
        return tryOpenCamera(_cameraId);
    }

    /**
     * Clearing the texture means the next open will not start preview until setPreviewTexture is
     * called again.
     */
    public void releaseCamera() {
        previewTexture = null;

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stores the texture for later opens and applies it to the current camera. The caller still
     * has to call startPreview.
     */
    public void setPreviewTexture(SurfaceTexture _previewTexture) throws IOException {
        previewTexture = _previewTexture;
        camera.setPreviewTexture(previewTexture);
    }

    public void startPreview() {
        if (camera != null)
            camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null)
            camera.stopPreview();
    }

}
