/*
 * Start-up screen that makes sure the camera and external-storage write permissions are granted,
 * then opens the camera screen by sending an intent with the action
 * com.caldeto.jssilentcamera.CameraActivity. On Marshmallow or later, onCreate checks both
 * permissions and requests them with a request code that records which ones were missing.
 * onRequestPermissionsResult then checks again before starting the camera screen. On earlier
 * versions the camera screen starts at once. A shared exit flag in MyApplication is cleared in
 * onCreate and checked in onResume, and a true value finishes this activity.
 */
package com.caldeto.jssilentcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.caldeto.jssilentcamera.helper.FileTypeUtils;

public class MainActivity extends Activity
{
    /**
     * Both entries are always requested together, even when only one is missing.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Cleared before anything else so that onResume, which runs right after onCreate, does not
        // finish the activity on a leftover true value.
        MyApplication.setExitRequested(false);

        if(FileTypeUtils.isMarshmallowOrLater()) {
            // Runtime permissions must be requested
            if((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // The request code records which permissions were missing: 1450 for both, 1475 for
                // storage only, 1500 for camera only. Each branch still requests the full array.
                // The three branches cover every case where at least one permission is missing.
                if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1450);
                }
                else if((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1475);
                }
                else if((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1500);
                }
            }
            else
            {
                // Both permissions are already held, so no request is made and
                // onRequestPermissionsResult is not called on this path.
                Intent intent = new Intent("com.caldeto.jssilentcamera.CameraActivity");
                startActivity(intent);
            }
        }
        else
        {
            // No runtime permission request needed
            Intent intent = new Intent("com.caldeto.jssilentcamera.CameraActivity");
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Re-queries the current permission state instead of reading grantResults. A denial
        // returns without starting the camera screen, which leaves this activity showing.
        switch (requestCode)
        {
            case 1450:
                if((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                {
                    return;
                }
                Intent intent = new Intent("com.caldeto.jssilentcamera.CameraActivity");
                startActivity(intent);
                break;
            case 1475:
                // Only storage is checked again, because camera was already granted when the
                // request went out.
                if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                Intent intent2 = new Intent("com.caldeto.jssilentcamera.CameraActivity");
                startActivity(intent2);
                break;
            case 1500:
                // Only camera is checked again, because storage was already granted when the
                // request went out.
                if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                Intent intent3 = new Intent("com.caldeto.jssilentcamera.CameraActivity");
                startActivity(intent3);
                break;
            // Any other request code is ignored.
            default:
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume runs after onCreate and on every return to the foreground, so the flag can
        // close this activity at either point.
        if(MyApplication.isExitRequested())
        {
            finish();
        }
    }
}
