/*
 * Checks the capture path of the camera screen with native Robolectric graphics and GL calls
 * handled by the FramebufferGLES20 shadow. A shutter tap sets MainRenderer.captureRequested,
 * AppHost.drawFrame lets the renderer draw and consume that request, and saving has finished once
 * the gallery button turns clickable again, which AppHost.await polls for. The saved JPEG is then
 * decoded and sampled near its top and bottom centre, with FramebufferGLES20.frameColor deciding
 * which channel should dominate at the top. Collage shots are followed cell by cell in the
 * activity's collageBitmap before the single file appears.
 */
package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.caldeto.jssilentcamera.helper.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * The qualifiers give a 1080x1920 pixel screen (360 and 640 dp at the 3x xxhdpi density), which is
 * where the 1080 widths and 1440 heights below come from; native graphics mode makes decoded
 * bitmaps hold real pixels for getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = FramebufferGLES20.class)
public class CameraCaptureTest extends CameraScreen {
    private static File[] photos() {
        // listFiles gives null when the folder does not exist, so callers that index the result
        // assume a photo has already been saved.
        return new File(AppConstants.photoDirPath).listFiles();
    }

    /** Takes a shot as the camera screen does and returns the photo file once it is saved. */
    private File shootPhoto() throws InterruptedException {
        click(R.id.takepicture);
        AppHost.drawFrame(renderer);
        // AppHost.await sleeps 20 ms and idles the main looper up to 500 times, so saving gets
        // about ten seconds before the assertion fails.
        AppHost.await(() -> activity.findViewById(R.id.gallery).isClickable());
        // Exactly one file is expected, so a caller shooting a second time must delete the first
        // photo, as the shutter sound test does.
        assertEquals(1, photos().length);
        return photos()[0];
    }

    private static int[] rgb(int color) {
        return new int[] {Color.red(color), Color.green(color), Color.blue(color)};
    }

    private static void assertMostly(String channel, int color) {
        int[] c = rgb(color);
        // Index of the largest channel; a tie goes to the later channel, so (200, 200, 10) counts
        // as green and (250, 3, 2) as red. Only the dominant channel is compared because JPEG
        // compression shifts exact values.
        int strongest = c[0] > c[1] && c[0] > c[2] ? 0 : c[1] > c[2] ? 1 : 2;
        assertEquals(channel, "RGB".substring(strongest, strongest + 1));
    }

    /**
     * The photo is a JPEG as wide as the view, whose frame colour kept its channel through the
     * red/blue swap and whose green bottom rows from GL stayed at the bottom through the flip.
     */
    private static void assertCapture(File photo, int height, String frameChannel) {
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(1080, saved.getWidth());
        assertEquals(height, saved.getHeight());
        // Top centre carries the frame colour: with frameColor 0x0000FF the expected channel is
        // "B".
        assertMostly(frameChannel, saved.getPixel(540, 10));
        // Ten rows above the bottom edge, at the horizontal centre.
        assertMostly("G", saved.getPixel(540, height - 10));
    }

    @Test
    public void photoFlashesAndSavesTheCapturedFrameAsAJpegInThePhotoFolder() throws Exception {
        // Before any frame is drawn, the tap alone shows the animated flash, disables the gallery
        // with its disabled icon and leaves a capture pending.
        click(R.id.takepicture);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutterEffectView).getVisibility());
        assertNotNull(activity.findViewById(R.id.shutterEffectView).getAnimation());
        assertFalse(activity.findViewById(R.id.gallery).isClickable());
        assertTrue(shows(R.id.gallery, R.drawable.ic_gallery_disable));
        assertTrue(MainRenderer.captureRequested);

        AppHost.drawFrame(renderer);
        // One drawn frame clears the request, so each tap captures once.
        assertFalse(MainRenderer.captureRequested);
        AppHost.await(() -> activity.findViewById(R.id.gallery).isClickable());
        File photo = photos()[0];
        // The name is JPEG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(photo.getName(), photo.getName().matches("JPEG_\\d{8}_\\d{6}\\.jpg"));
        // The saved path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        assertTrue(shows(R.id.gallery, R.drawable.ic_gallery_not_empty));
        assertEquals(0f, activity.findViewById(R.id.gallery).getRotation(), 0f);

        // Ratio 1 reads a 4:3 strip as wide as the view.
        assertCapture(photo, 1440, "R");
    }

    @Test
    public void squareRatioCapturesASquareWithTheSameSwapAndFlip() throws Exception {
        // One ratio click moves from ratio 1 to ratio 2, so the capture is 1080x1080; the frame
        // colour is set after the click and before the shot.
        click(R.id.ratio);
        FramebufferGLES20.frameColor = 0x0000FF;
        assertCapture(shootPhoto(), 1080, "B");
    }

    @Test
    public void shutterSoundPlaysTheClickOnEachCaptureOnlyWhenItsPreferenceIsOn() throws Exception {
        // Called before any shot so the create listener sees every player the app makes.
        List<ShadowMediaPlayer> players = AppHost.recordPlayers();

        shootPhoto();
        // With the preference never set, no media player is created at all.
        assertTrue(players.isEmpty());

        // commit writes synchronously, and the pause and resume that follow make the activity read
        // the preference again before the next shot.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("Shutter Sound", true).commit();
        controller.pause().resume();
        // Removes the first photo so shootPhoto finds exactly one file.
        photos()[0].delete();
        shootPhoto();
        assertEquals(1, players.size());
        assertEquals(R.raw.camera_click, players.get(0).getSourceResId());
        // Started; the short click may have played out already.
        ShadowMediaPlayer.State state = players.get(0).getState();
        assertTrue(state.toString(), state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
    }

    @Test
    public void selfTimerArmsPicksADurationCountsDownAndTakesThePhoto() throws Exception {
        TextView timerText = activity.findViewById(R.id.timerText);
        // The first timer tap opens the duration panel, disables the collage button and swaps the
        // shutter icon; the label starts at "2".
        click(R.id.timer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerControlView).getVisibility());
        assertFalse(activity.findViewById(R.id.collage).isClickable());
        assertTrue(shows(R.id.takepicture, R.drawable.shutter_timer_button_selector));
        assertEquals("2", timerText.getText().toString());
        // A second tap closes the panel and restores both.
        click(R.id.timer);
        assertEquals(View.GONE, activity.findViewById(R.id.timerControlView).getVisibility());
        assertTrue(activity.findViewById(R.id.collage).isClickable());
        assertTrue(shows(R.id.takepicture, R.drawable.shutter_button_selector));

        click(R.id.timer);
        int[] buttons = {R.id.timer7secButton, R.id.timer5secButton, R.id.timer3secButton, R.id.timer2secButton};
        String[] seconds = {"7", "5", "3", "2"};
        // Each duration button updates the label in seconds; ending on 2 keeps the countdown
        // short.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(seconds[i], timerText.getText().toString());
        }
        // The shutter starts the countdown instead of capturing at once: the panel closes and no
        // capture is pending yet.
        click(R.id.takepicture);
        assertEquals(View.GONE, activity.findViewById(R.id.timerControlView).getVisibility());
        assertFalse(MainRenderer.captureRequested);
        AppHost.await(() -> "1".equals(timerText.getText().toString()));
        // The capture is requested only after the label has reached "1", and the label is hidden
        // by then.
        AppHost.await(() -> MainRenderer.captureRequested);
        assertEquals(View.GONE, timerText.getVisibility());

        AppHost.drawFrame(renderer);
        AppHost.await(() -> activity.findViewById(R.id.gallery).isClickable());
        assertEquals(1, photos().length);
        // After saving, the shutter icon and the collage button return to normal.
        assertTrue(shows(R.id.takepicture, R.drawable.shutter_button_selector));
        assertTrue(activity.findViewById(R.id.collage).isClickable());
    }

    @Test
    public void eachCollageLayoutSetsItsTypeStepsIconAndCurtain() {
        int[] buttons = {R.id.collagehor21, R.id.collagever21, R.id.collage4by4, R.id.collagefullhor21,
                R.id.collagefullver21, R.id.collage211, R.id.collage112, R.id.collagehor31, R.id.collagever31,
                R.id.collagefullhor31, R.id.collagefullver31};
        // Types are single bits, parallel to buttons; steps is the number of shots each layout
        // takes, e.g. collage4by4 at index 2 has type 4 and four steps.
        int[] types = {1, 2, 4, 8, 16, 512, 1024, 32, 64, 128, 256};
        int[] steps = {2, 2, 4, 2, 2, 3, 3, 3, 3, 3, 3};
        SelectedCollageImage icon = activity.findViewById(R.id.selectedCollage);
        CollageViewCurtain curtain = activity.findViewById(R.id.collageViewCurtain);

        click(R.id.collage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collageControlView).getVisibility());
        assertFalse(activity.findViewById(R.id.timer).isClickable());
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(types[i], activity.getCollageType());
            assertEquals(steps[i], (int) ReflectionHelpers.getField(activity, "collageStepCount"));
            // Mode flags read 9 (8|1) while a layout is chosen.
            assertEquals(8 | 1, activity.getModeFlags());
            assertEquals(types[i], icon.getCurrentCollage());
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.collageControlView).getVisibility());
            // The curtain shows for types 8 and above except 32 and 64: collagefullhor21 (8) and
            // collage211 (512) have one, collagehor21 (1) and collagehor31 (32) do not.
            boolean curtained = types[i] >= 8 && types[i] != 32 && types[i] != 64;
            assertEquals(curtained ? View.VISIBLE : View.GONE, curtain.getVisibility());
            if (curtained) {
                assertEquals(types[i], curtain.getCurrentCollage());
            }
            // The collage button abandons it and opens the picker again.
            click(R.id.collage);
            // Reopening the picker drops the layout and gives flags 5 (4|1).
            assertEquals(4 | 1, activity.getModeFlags());
            assertEquals(View.GONE, icon.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.collageControlView).getVisibility());
        }
    }

    @Test
    public void collageDrawsEachShotIntoTheNextCellAndWritesOneJpeg() throws Exception {
        click(R.id.collage);
        click(R.id.collage4by4);
        // Shot colours and the centres of the four cells of a 1080x1440 capture: columns at 1080 /
        // 4 = 270 and 810, rows at 1440 / 4 = 360 and 1080.
        int[] colors = {0xFF0000, 0x0000FF, 0xFFFFFF, 0x000000};
        int[][] cells = {{270, 360}, {810, 360}, {270, 1080}, {810, 1080}};
        for (int shot = 0; shot < 4; shot++) {
            FramebufferGLES20.frameColor = colors[shot];
            click(R.id.takepicture);
            AppHost.drawFrame(renderer);
            // From the first shot on, the collage and ratio buttons stay disabled until the
            // collage is written.
            if (shot == 0) {
                assertFalse(activity.findViewById(R.id.collage).isClickable());
                assertFalse(activity.findViewById(R.id.ratio).isClickable());
                assertTrue(shows(R.id.ratio, R.drawable.ic_ratio11_disable));
            }
            if (shot < 3) {
                int[] cell = cells[shot];
                // The cell is expected at full alpha in collageBitmap, and no file is written for
                // any shot before the last.
                int drawn = 0xFF000000 | colors[shot];
                Bitmap collage = ReflectionHelpers.getField(activity, "collageBitmap");
                AppHost.await(() -> collage.getPixel(cell[0], cell[1]) == drawn);
                assertEquals(0, photos().length);
            }
        }
        AppHost.await(() -> activity.findViewById(R.id.gallery).isClickable());
        assertEquals(1, photos().length);
        Bitmap saved = BitmapFactory.decodeFile(photos()[0].getPath());
        assertEquals(1080, saved.getWidth());
        assertEquals(1440, saved.getHeight());
        assertMostly("R", saved.getPixel(270, 360));
        assertMostly("B", saved.getPixel(810, 360));
        // White check with JPEG tolerance: OR-ing 0x0F into each channel gives all ones only if
        // every channel is at least 0xF0, e.g. 0xFFF8F4FB.
        assertEquals(0xFFFFFFFF, saved.getPixel(270, 1080) | 0xFF0F0F0F);
        // Black check: keeping only the top four bits of each channel leaves zero only if every
        // channel is below 0x10.
        assertEquals(0xFF000000, saved.getPixel(810, 1080) & 0xFFF0F0F0);
        // Writing the collage returns the flags to 1, re-enables the buttons and hides the chosen
        // layout icon.
        assertEquals(1, activity.getModeFlags());
        assertTrue(activity.findViewById(R.id.collage).isClickable());
        assertTrue(activity.findViewById(R.id.ratio).isClickable());
        assertTrue(shows(R.id.ratio, R.drawable.ic_ratio11));
        assertEquals(View.GONE, activity.findViewById(R.id.selectedCollage).getVisibility());
    }
}
