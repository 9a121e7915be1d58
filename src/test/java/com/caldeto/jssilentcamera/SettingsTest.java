/*
 * Robolectric test that follows the camera screen's settings button into the settings screen and
 * turns on the shutter sound there. Back on the camera screen, the next picture must play the
 * click. The camera is paused while settings is up and resumed afterwards, as on a real return.
 */
package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.caldeto.jssilentcamera.Settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    @SuppressWarnings("deprecation")
    public void shutterSoundTurnedOnInSettingsPlaysTheClickOnReturn() {
        ActivityController<CameraActivity> controller = AppHost.launchCamera();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(),
                camera.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The camera is paused to match being covered by the settings screen, which is built by
        // hand from the recorded intent.
        controller.pause();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Preferences are found by key: in a fresh run the shutter sound starts off and the
        // last-filter option starts on.
        CheckBoxPreference shutterSound = (CheckBoxPreference) settings.findPreference("Shutter Sound");
        assertFalse(shutterSound.isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("Last Filter")).isChecked());
        // The user taps the first row of the list.
        ListView list = settings.getListView();
        // populateItems lays out the list's rows so that getChildAt(0) is the first row, the
        // shutter sound checkbox.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shutterSound.isChecked());
        settings.finish();

        // Recording starts before the camera resumes, so any player made on return or on the
        // shutter press is captured.
        List<ShadowMediaPlayer> players = AppHost.recordPlayers();
        controller.resume();
        camera.findViewById(R.id.takepicture).performClick();
        // Taking the picture makes exactly one player, set to the click sound.
        assertEquals(1, players.size());
        assertEquals(R.raw.camera_click, players.get(0).getSourceResId());
    }
}
