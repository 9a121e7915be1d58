package com.caldeto.jssilentcamera.helper;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AppConstants {

    /**
     * Lower-case extensions, without the dot, that FileTypeUtils accepts as images.
     */
    public static final List<String> imageExtensions = Arrays.asList("jpg", "jpeg", "png");

    /**
     * The app's own photo folder in external storage: the camera saves here and the gallery
     * lists it.
     */
    public static final String photoDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "JSSilentCamera";
}
