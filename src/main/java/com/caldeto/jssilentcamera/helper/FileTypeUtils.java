/*
 * Static helpers: an API check for Android 6.0 (M) or later, and an image test by file-name
 * extension.
 */
package com.caldeto.jssilentcamera.helper;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Locale;

public class FileTypeUtils {

    @TargetApi(23)
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    public static boolean isImageFile(String fileName) {
    	String extension = null;
    	int n = fileName.lastIndexOf('.');
    	if(n == -1) {
    		return false;
    	}
    	// The extension is the text after the last dot, so "shot.v2.JPG" yields "jpg"; a name with
    	// no dot already returned false above.
    	extension = fileName.substring(n + 1).toLowerCase();
    	if(extension != null) {
    		if(AppConstants.imageExtensions.contains(extension.toLowerCase(Locale.getDefault()))) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		return false;
    	}
    }
}
