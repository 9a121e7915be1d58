package com.caldeto.jssilentcamera.Settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.caldeto.jssilentcamera.R;

/**
 * The two settings that CameraActivity reads from the default shared preferences when it resumes:
 * "Shutter Sound" and "Last Filter".
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
