/*
 * A GLSurfaceView that draws camera frames from a SurfaceTexture onto a quad and can read the
 * drawn frame back into a Bitmap. onSurfaceChanged lays out the quad from the view and preview
 * ratios, then creates an external OES texture with a SurfaceTexture and hands it to the observer.
 * onFrameAvailable marks a frame and requests a render, since the view renders only when dirty.
 * onDrawFrame latches the frame, builds a shader program for the current filter, draws, and, if a
 * capture was requested, reads the pixels and notifies the observer. The flags, filter, ratio and
 * preview ratio are shared between threads under this object's monitor. setPreviewAspectRatio and
 * setObserver must come before the surface change to take effect.
 */
package com.caldeto.jssilentcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.caldeto.jssilentcamera.filter.FilterShaders;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera Preview
 */
public class MainRenderer extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private FloatBuffer vertexBuffer;
    /**
     * Five floats per vertex, so the stride is 20 bytes. Indices 1 and 6 (bottom Y) and 11 and 16
     * (top Y) are overwritten in onSurfaceChanged.
     */
    private float[] vertexData = new float[] {
            // X, Y, Z, U, V
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1.0f, -1.0f, 0, 1.f, 0.f,
            -1.0f,  1.0f, 0, 0.f, 1.f,
            1.0f,  1.0f, 0, 1.f, 1.f };
    private float[] projectionMatrix = new float[16];
    /**
     * Identity until the first frame, then replaced each frame by the SurfaceTexture transform.
     */
    private float[] textureMatrix = new float[16];
    private int programHandle = 0;
    private int aPositionHandle = 0;
    private int aTextureCoordHandle = 0;
    private int textureId = 0;
    private int uMVPMatrixHandle = 0;
    private int uSTMatrixHandle = 0;

    private float aspectRatio = 0;
    private double previewAspectRatio = 0;
    private int viewWidth;
    private int viewHeight;
    private SurfaceTexture surfaceTexture = null;
    private boolean frameAvailable = false;
    /**
     * Passed as-is to FilterShaders.fragmentShader when each frame's program is built.
     */
    private int filter = 1;
    private RendererObserver observer = null;
    /**
     * Static, so it is shared by every instance of this view.
     */
    public static boolean captureRequested = false;

    private Bitmap bitmap = null;
    /**
     * RATIO_1_1 selects captureBitmap and RATIO_4_3 selects captureSquareBitmap. With any other
     * value, a request still clears and notifies the observer but captures nothing.
     */
    private int ratio = CameraActivity.RatioModes.RATIO_1_1;

    public MainRenderer(Context context) {
        super(context);
        configureView();
    }

    public MainRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView();
    }

    /**
     * Returns the shader handle, or 0 if creation or compilation fails. No error log is read.
     */
    private int compileShader(int type, String shader) {
        // Create a shader object of the correct type
        int shaderHandle = GLES20.glCreateShader(type);
        if (shaderHandle != 0) {
            // Pass in the shader source
            GLES20.glShaderSource(shaderHandle, shader);

            // Compile the shader in the context
            GLES20.glCompileShader(shaderHandle);

            // Check if compilation succeeded
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS,
                    compileStatus, 0);

            // If compilation failed, delete the shader
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }

        return shaderHandle;
    }

    /**
     * Returns 0 when either shader or the link fails, and onDrawFrame then skips the frame. The
     * shaders are deleted here: attached ones go with the program.
     */
    private int createProgram(String vertexShader, String fragmentShader) {
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vs == 0) {
            return 0;
        }

        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fs == 0) {
            GLES20.glDeleteShader(vs);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vs);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fs);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);

            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus,
                    0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);

        return program;
    }

    /**
     * glGetError returns one pending error flag per call. The first non-zero flag throws, naming
     * the operation.
     */
    private void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * The client version has to be set before setRenderer. With RENDERMODE_WHEN_DIRTY, drawing
     * happens only on requestRender, which onFrameAvailable and onSurfaceChanged call.
     */
    private void configureView() {
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Reads the top band of the view, whose height is the shorter side times the preview ratio.
     * For a 1080x1920 view at 1.3333, the band is 1440 rows starting at GL row 480 (GL rows count
     * from the bottom). That is 1,555,200 pixels and 6,220,800 bytes.
     */
    private void captureBitmap() {
        int min = viewWidth >= viewHeight ? viewHeight : viewWidth;
        int heightForRectangularSize = (int) (min * previewAspectRatio);
        int total = viewWidth * heightForRectangularSize;

        final ByteBuffer buf = ByteBuffer
                .allocateDirect(total * 4 /* RGBA bytes per pixel */);
        buf.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, viewHeight - heightForRectangularSize, viewWidth,
                heightForRectangularSize, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);

        int array[] = new int[total];
        // RGBA bytes read as native-order ints come out with red and blue swapped relative to
        // Bitmap's ARGB on a little-endian device. setPixels into RGB_565 also drops alpha.
        buf.asIntBuffer().get(array);

        bitmap = Bitmap.createBitmap(viewWidth, heightForRectangularSize,
                Bitmap.Config.RGB_565);

        bitmap.setPixels(array, 0, viewWidth, 0, 0, viewWidth,
                heightForRectangularSize);

        short src[] = new short[total];

        ShortBuffer shorts = ShortBuffer.wrap(src);

        bitmap.copyPixelsToBuffer(shorts);

        // Swap red and blue channels of each RGB_565 pixel
        for (int j = 0; j < heightForRectangularSize; j++) {
            for (int i = 0; i < viewWidth; i++) {
                short v = src[j * viewWidth + i];
                // Red sits in bits 11-15 and blue in bits 0-4; green stays put. For example, pure
                // red 0xF800 becomes pure blue 0x001F.
                v = (short) ((v & 0xf800) >> 11 | (v & 0x001f) << 11 | (v & 0x07e0));
                src[j * viewWidth + i] = v;
            }
        }

        shorts.rewind();

        bitmap.copyPixelsFromBuffer(shorts);

        Matrix flip = new Matrix();

        // Scaling by (-1, 1) and then rotating 180 degrees nets a scale of (1, -1). This is a
        // vertical flip, needed because glReadPixels returns rows bottom-up.
        flip.setScale(-1, 1);
        flip.preRotate(180);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, viewWidth,
                heightForRectangularSize, flip, false);
    }

    /**
     * Reads a viewWidth by viewWidth square starting at the same GL row as the rectangle. For a
     * 1080x1920 view at ratio 1.3333, that is rows 480 through 1559. Rows are flipped by hand
     * instead of by a Matrix.
     */
    private void captureSquareBitmap() {
        int min = viewWidth >= viewHeight ? viewHeight : viewWidth;
        int heightForRectangularSize = (int) (min * previewAspectRatio);
        int total = viewWidth * viewWidth;

        final ByteBuffer buf = ByteBuffer
                .allocateDirect(total * 4 /* RGBA bytes per pixel */);
        buf.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, viewHeight - heightForRectangularSize, viewWidth,
                viewWidth, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);

        int array[] = new int[total];
        buf.asIntBuffer().get(array);

        bitmap = Bitmap.createBitmap(viewWidth, viewWidth,
                Bitmap.Config.RGB_565);

        bitmap.setPixels(array, 0, viewWidth, 0, 0, viewWidth,
                viewWidth);

        short src[] = new short[total];
        short dst[] = new short[total];

        ShortBuffer shorts = ShortBuffer.wrap(src);

        bitmap.copyPixelsToBuffer(shorts);

        // Swap red and blue channels of each RGB_565 pixel
        for (int j = 0; j < viewWidth; j++) {
            for (int i = 0; i < viewWidth; i++) {
                short v = src[j * viewWidth + i];
                v = (short) ((v & 0xf800) >> 11 | (v & 0x001f) << 11 | (v & 0x07e0));
                src[j * viewWidth + i] = v;
                // dst keeps the swapped pixels so the flip below reads from unchanged rows while
                // it writes src.
                dst[j * viewWidth + i] = src[j * viewWidth + i];
            }
        }

        // Flip rows vertically
        for (int j = 0; j < viewWidth; j++) {
            for (int i = 0; i < viewWidth; i++) {
                // Row j takes row viewWidth - 1 - j. Because shorts wraps src, the flipped data is
                // what gets copied back.
                src[j * viewWidth + i] = dst[(viewWidth - j - 1) * viewWidth + i];
            }
        }

        shorts.rewind();

        bitmap.copyPixelsFromBuffer(shorts);
    }

    /**
     * Drops any pending frame, so onDrawFrame draws nothing until the next onFrameAvailable.
     */
    public void clearFrameAvailable() {
        synchronized (this) {
            frameAvailable = false;
        }
    }

    /**
     * The capture runs only inside a frame that is actually drawn, so it waits for the next camera
     * frame.
     */
    public void requestCapture() {
        synchronized (this) {
            captureRequested = true;
        }
    }

    /**
     * Null until the first capture. It is replaced on the GL thread before onFrameProcessed is
     * called.
     */
    public Bitmap getBitmap() { return bitmap; }

    public int getRatio() { return ratio; }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {

            if (!frameAvailable) {
                return;
            }

            // Latches the newest camera image into textureId. This needs the GL context, which is
            // current inside onDrawFrame.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(textureMatrix);
            frameAvailable = false;

            String vertexShader = FilterShaders.vertexShader();
            String fragmentShader = FilterShaders.fragmentShader(filter);

            // Rebuilding the program every frame makes a setFilter change show on the next frame.
            programHandle = createProgram(vertexShader, fragmentShader);
            if (programHandle == 0) {
                return;
            }

            // get handle to the vertex shader's aPosition member
            aPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
            checkGlError("glGetAttribLocation aPosition");
            if (aPositionHandle == -1) {
                throw new RuntimeException("Could not get attrib location for aPosition");
            }
            // get handle to the vertex shader's aTextureCoord member
            aTextureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
            checkGlError("glGetAttribLocation aTextureCoord");
            if (aTextureCoordHandle == -1) {
                throw new RuntimeException("Could not get attrib location for aTextureCoord");
            }

            // get handle to the vertex shader's uMVPMatrix member
            uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
            checkGlError("glGetUniformLocation uMVPMatrix");
            if (uMVPMatrixHandle == -1) {
                throw new RuntimeException("Could not get attrib location for uMVPMatrix");
            }

            // get handle to the vertex shader's uSTMatrix member
            uSTMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uSTMatrix");
            checkGlError("glGetUniformLocation uSTMatrix");
            if (uSTMatrixHandle == -1) {
                throw new RuntimeException("Could not get attrib location for uSTMatrix");
            }

            // Clear the color buffer
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Set the program
            GLES20.glUseProgram(programHandle);
            checkGlError("glUseProgram");

            // Select the active texture unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bind the texture to this unit.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

            // Position 0 feeds X, Y, Z. Position 3 skips them so the same 20-byte stride feeds U,
            // V.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false,
                    5 * 4, vertexBuffer);
            checkGlError("glVertexAttribPointer maPosition");
            GLES20.glEnableVertexAttribArray(aPositionHandle);
            checkGlError("glEnableVertexAttribArray maPositionHandle");

            // Connect vertexBuffer to "aTextureCoord".
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(aTextureCoordHandle, 2, GLES20.GL_FLOAT,
                    false, 5 * 4, vertexBuffer);

            checkGlError("glVertexAttribPointer maTextureHandle");
            GLES20.glEnableVertexAttribArray(aTextureCoordHandle);
            checkGlError("glEnableVertexAttribArray maTextureHandle");

            GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, projectionMatrix, 0);
            GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, textureMatrix, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");
            // The next frame builds its own program. GL frees this one once it is no longer in
            // use.
            GLES20.glDeleteProgram(programHandle);

            // Runs after this frame's clear and draw, so it reads the frame just drawn; after
            // the last swap the color buffer held nothing defined.
            if (captureRequested) {
                // Both the check and the reset are done while holding the monitor that
                // requestCapture uses.
                if (getRatio() == CameraActivity.RatioModes.RATIO_1_1) {
                    captureBitmap();
                }
                else if (getRatio() == CameraActivity.RatioModes.RATIO_4_3) {
                    captureSquareBitmap();
                }
                captureRequested = false;
                if (observer != null)
                    observer.onFrameProcessed();
            }
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;

        // aspectRatio is the long side over the short side, so it is at least 1.
        if (width >= height)
            aspectRatio = (float) width / (float) height;
        else
            aspectRatio = (float) height / (float) width;

        // For a 1080x1920 view, aspectRatio is 1.7778 and previewAspectRatio is 1.3333, so the
        // adjustment is 0.4444. The bottom Y becomes -0.8889 and the top Y becomes 1.7778, giving
        // a top-anchored quad 2 wide and 2.6667 tall. That spans 1440 of 1920 pixels, the band
        // captureBitmap reads.
        float heightAdjustment = Math.abs(aspectRatio - (float) previewAspectRatio);

        vertexData[1] = -1.0f * (float) previewAspectRatio + heightAdjustment;
        vertexData[6] = -1.0f * (float) previewAspectRatio + heightAdjustment;
        vertexData[11] = vertexData[16] = aspectRatio;

        vertexBuffer = ByteBuffer
                .allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData).position(0);

        android.opengl.Matrix.setIdentityM(textureMatrix, 0);

        // The long axis runs to plus or minus aspectRatio, so quad units are square on screen.
        if (width > height)
            android.opengl.Matrix.orthoM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1, 1,
                    -1, 1);
        else
            android.opengl.Matrix.orthoM(projectionMatrix, 0, -1, 1, -aspectRatio, aspectRatio,
                    -1, 1);

        // The previous surface's texture goes first; GL ignores the name 0.
        int[] textures = new int[] {textureId};
        GLES20.glDeleteTextures(1, textures, 0);
        GLES20.glGenTextures(1, textures, 0);

        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        checkGlError("glBindTexture mTextureID");

        // Can't do mipmapping with camera source
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // The old SurfaceTexture was tied to the texture just deleted, so it is released and
        // replaced.
        if (surfaceTexture != null)
            surfaceTexture.release();

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Called on the GL thread with a new SurfaceTexture after each surface change.
        if (observer != null)
            observer.onSurfaceTextureReady(surfaceTexture);

        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This black is what glClear fills before each draw.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The observer is notified first, then normal view handling decides the return value.
        if (observer != null)
            observer.onTouched();
        return super.onTouchEvent(event);
    }

    /**
     * Takes effect when the next drawn frame builds its program.
     */
    public void setFilter(int filter) {
        synchronized (this) {
            this.filter = filter;
        }
    }

    public void setObserver(RendererObserver observer) {
        this.observer = observer;
    }

    public synchronized void setPreviewAspectRatio(double previewAspectRatio) {
        this.previewAspectRatio = previewAspectRatio;
    }

    /**
     * Only RATIO_1_1 and RATIO_4_3 produce a bitmap.
     */
    public synchronized void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /**
     * onSurfaceTextureReady and onFrameProcessed are called on the GL thread; onTouched comes from
     * onTouchEvent.
     */
    public interface RendererObserver {
        public void onSurfaceTextureReady(SurfaceTexture surfaceTexture);
        public void onTouched();
        public void onFrameProcessed();
    }
}
