package com.caldeto.jssilentcamera;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Test stand-in for the GPU's framebuffer: glDrawArrays draws the colour set for the next frame
 * into the back buffer, whose lower quarter is green, and glReadPixels returns its RGBA rows,
 * bottom row first as GL does; after a buffer swap the back buffer holds nothing defined (zeros)
 * until the next draw. The last shader source handed to GL is kept so that a test can see which
 * filter a frame was drawn with, and the programs and shaders that GL still holds are counted.
 */
@Implements(GLES20.class)
public class FramebufferGLES20 extends ShadowGLES20 {
    public static int frameColor = 0xFF0000;
    public static String lastShaderSource = null;
    public static int livePrograms = 0;
    public static int liveShaders = 0;
    private static boolean drawn = false;

    /** What the display does after each onDrawFrame: the back buffer's content is gone. */
    public static void swapBuffers() {
        drawn = false;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        lastShaderSource = source;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        liveShaders++;
        return ShadowGLES20.glCreateShader(type);
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
        liveShaders -= shader != 0 ? 1 : 0;
    }

    @Implementation
    protected static int glCreateProgram() {
        livePrograms++;
        return ShadowGLES20.glCreateProgram();
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
        livePrograms -= program != 0 ? 1 : 0;
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawn = true;
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        ByteBuffer out = (ByteBuffer) pixels;
        for (int row = 0; row < height; row++) {
            int rgb = !drawn ? 0 : row < height / 4 ? 0x00FF00 : frameColor;
            for (int column = 0; column < width; column++) {
                out.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb).put((byte) (drawn ? 0xFF : 0));
            }
        }
        out.rewind();
    }
}
