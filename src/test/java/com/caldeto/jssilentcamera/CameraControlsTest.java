/*
 * Checks the camera screen's controls: the ratio toggle, the filter panel with its group buttons
 * and tiles, horizontal flings that pick a filter, the remembered filter across restarts, and Back
 * closing one layer at a time. The filter in use is read by drawing a frame through
 * AppHost.drawFrame and comparing FramebufferGLES20.lastShaderSource with
 * FilterShaders.fragmentShader of the expected number. Saved choices are read from the default
 * shared preferences. Throughout, filter = group * 10 + tile + 1 with zero-based group and tile
 * indexes, so group 2, tile 6 is filter 27.
 */
package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldeto.jssilentcamera.filter.FilterShaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/**
 * Same 1080x1920 pixel screen as the capture tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = FramebufferGLES20.class)
public class CameraControlsTest extends CameraScreen {
    /**
     * Tile and group ids in panel order; their indexes are the zero-based tile and group used in
     * filter numbers.
     */
    private static final int[] TILES = {R.id.filter_one, R.id.filter_two, R.id.filter_three, R.id.filter_four,
            R.id.filter_five, R.id.filter_six, R.id.filter_seven, R.id.filter_eight, R.id.filter_nine, R.id.filter_ten};
    private static final int[] GROUPS = {R.id.filterGroup00, R.id.filterGroup01, R.id.filterGroup02, R.id.filterGroup03};

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The filter the renderer draws the next frame with. */
    private void assertDrawsFilter(int filter) {
        AppHost.drawFrame(renderer);
        assertEquals(FilterShaders.fragmentShader(filter), FramebufferGLES20.lastShaderSource);
    }

    /** Only the group's button is highlighted and only the tile is tinted. */
    private void assertSelected(int group, int tile) {
        for (int g = 0; g < GROUPS.length; g++) {
            // The selected group's text is red (0xFFFF0000), every other group's black.
            assertEquals(g == group ? 0xFFFF0000 : 0xFF000000, ((Button) activity.findViewById(GROUPS[g])).getCurrentTextColor());
        }
        for (int t = 0; t < TILES.length; t++) {
            ImageView view = activity.findViewById(TILES[t]);
            // A tinted tile is one with a colour filter set.
            assertEquals(t == tile, view.getColorFilter() != null);
        }
    }

    private void assertSaved(int filter, int group, int tile) {
        // -1 as default tells a missing key apart from a saved 0.
        assertEquals(filter, preferences().getInt("Saved Last Filter", -1));
        assertEquals(group, preferences().getInt("Saved Last Filter Group", -1));
        assertEquals(tile, preferences().getInt("Saved Last Filter Position", -1));
    }

    private boolean back() {
        return AppHost.pressBack(activity);
    }

    private boolean fling(float dx, float dy, long millis) {
        // Sends down, move and up events starting at (100, 500) over millis ms, with half the
        // distance at the midpoint, and returns whether the activity consumed the up event.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, 100 + dx / 2, 500 + dy / 2, 0));
        return activity.onTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 100 + dx, 500 + dy, 0));
    }

    @Test
    public void ratioButtonTogglesTheModeCaptureRatioViewCurtainAndCollageIcons() {
        CollageViewCurtain curtain = activity.findViewById(R.id.collageViewCurtain);
        click(R.id.collage);
        click(R.id.collagefullhor21);
        assertTrue(shows(R.id.ratio, R.drawable.ic_ratio11));

        // The first click switches to ratio 2: the 360-pixel ratio view appears (1440 - 1080 rows
        // above a square) and the collage icons change to their square versions.
        click(R.id.ratio);
        assertTrue(shows(R.id.ratio, R.drawable.ic_ratio43));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ratioView).getVisibility());
        assertEquals(2, renderer.getRatio());
        assertEquals(2, curtain.getRatio());
        assertEquals(360, curtain.getRatioViewHeight());
        assertTrue(shows(R.id.selectedCollage, R.drawable.ic_collage11dummy));
        assertTrue(shows(R.id.collagehor21, R.drawable.ic_collagehor21));
        assertTrue(shows(R.id.collage112, R.drawable.ic_collage112));

        // The second click returns to ratio 1, hides the ratio view and brings back the 4:3
        // collage icons.
        click(R.id.ratio);
        assertTrue(shows(R.id.ratio, R.drawable.ic_ratio11));
        assertEquals(View.GONE, activity.findViewById(R.id.ratioView).getVisibility());
        assertEquals(1, renderer.getRatio());
        assertEquals(1, curtain.getRatio());
        assertEquals(0, curtain.getRatioViewHeight());
        assertTrue(shows(R.id.selectedCollage, R.drawable.ic_collage43dummy));
        assertTrue(shows(R.id.collagehor21, R.drawable.ic_collage43hor21));
        assertTrue(shows(R.id.collage112, R.drawable.ic_collage43_112));
    }

    @Test
    public void filterPanelGroupsAndTilesSetTheRenderersFilterAndSaveIt() throws Exception {
        // GL object counts before the test, to check afterwards that drawing frames does not keep
        // old programs or shaders.
        int programs = FramebufferGLES20.livePrograms;
        int shaders = FramebufferGLES20.liveShaders;
        click(R.id.filters);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterLayoutContainer).getVisibility());
        // While the panel is open these buttons are disabled.
        for (int id : new int[] {R.id.change_camera, R.id.timer, R.id.collage, R.id.settings}) {
            assertFalse(activity.findViewById(id).isClickable());
        }
        // Tile ten of each group must show that group's asset, filter_<name>.jpg.
        String[] lastTiles = {"shine", "sharp", "reverse", "cartoon"};
        for (int g = 0; g < GROUPS.length; g++) {
            click(GROUPS[g]);
            assertSelected(g, 0);
            // A group click selects its first tile: filters 1, 11, 21 and 31.
            assertDrawsFilter(g * 10 + 1);
            try (InputStream asset = activity.getAssets().open("filter_" + lastTiles[g] + ".jpg")) {
                Bitmap tile = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.filter_ten)).getDrawable()).getBitmap();
                assertTrue(tile.sameAs(BitmapFactory.decodeStream(asset)));
            }
        }
        click(GROUPS[2]);
        click(R.id.filter_seven);
        assertSelected(2, 6);
        // Tile index 6 in group 2: 2 * 10 + 6 + 1 = 27.
        assertDrawsFilter(27);
        assertSaved(27, 2, 6);
        // Six frames drawn: GL holds no more than the program of the last one, and no shaders.
        assertTrue(FramebufferGLES20.livePrograms - programs <= 1);
        assertEquals(shaders, FramebufferGLES20.liveShaders);

        // The panel's own back button hides it as INVISIBLE, not GONE, and returns the flags to 1.
        click(R.id.filterBackButton);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.filterLayoutContainer).getVisibility());
        assertEquals(1, activity.getModeFlags());
        for (int id : new int[] {R.id.change_camera, R.id.timer, R.id.collage, R.id.settings}) {
            assertTrue(activity.findViewById(id).isClickable());
        }
    }

    @Test
    public void horizontalFlingPicksARandomFilterShowsItsNameAndSavesIt() {
        TextView name = activity.findViewById(R.id.filterNameText);
        // Mostly vertical, or too short: nothing changes.
        assertFalse(fling(150, 300, 100));
        assertFalse(fling(80, 0, 100));
        // Neither rejected gesture shows a filter name.
        assertEquals("", name.getText().toString());

        // 400 pixels across and 20 down in 100 ms counts as a horizontal fling.
        assertTrue(fling(400, 20, 100));
        int filter = preferences().getInt("Saved Last Filter", -1);
        // The random pick lies in 1..37; for 37 the group is (37 - 1) / 10 = 3 and the tile (37 -
        // 1) % 10 = 6.
        assertTrue(filter >= 1 && filter <= 37);
        assertSaved(filter, (filter - 1) / 10, (filter - 1) % 10);
        assertSelected((filter - 1) / 10, (filter - 1) % 10);
        assertEquals(FilterShaders.filterNames.get(filter), name.getText().toString());
        assertNotNull(name.getAnimation());
        assertDrawsFilter(filter);
    }

    @Test
    public void lastFilterComesBackOnTheNextStartOnlyWhenRemembered() {
        // "Last Filter" is not set here, and the choice still comes back: group 3, tile index 2
        // gives 33 after a fresh start in the same process.
        click(R.id.filters);
        click(GROUPS[3]);
        click(R.id.filter_three);
        controller.pause().stop().destroy();
        start(AppHost.startCamera());
        assertSelected(3, 2);
        assertDrawsFilter(33);

        // With "Last Filter" off, the pause and resume make the activity read it again before the
        // next choice.
        preferences().edit().putBoolean("Last Filter", false).commit();
        controller.pause().resume();
        click(R.id.filters);
        click(GROUPS[1]);
        click(R.id.filter_four);
        // Group 1, tile index 3: filter 14.
        assertDrawsFilter(14);
        controller.pause().stop().destroy();
        // Destroying now saves filter 1, group 0, tile 0 instead of 14, so the next start shows
        // filter 1.
        assertSaved(1, 0, 0);
        start(AppHost.startCamera());
        assertSelected(0, 0);
        assertDrawsFilter(1);
    }

    @Test
    public void backClosesOneLayerAtATimeThenLeavesAndClosesMainActivityToo() {
        click(R.id.filters);
        // Back returns true while it closes a layer, first the filter panel.
        assertTrue(back());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.filterLayoutContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.collage).isClickable());

        click(R.id.collage);
        assertTrue(back());
        assertEquals(View.GONE, activity.findViewById(R.id.collageControlView).getVisibility());
        assertTrue(activity.findViewById(R.id.timer).isClickable());

        // A collage with the timer armed: the timer goes first, then the collage.
        click(R.id.collage);
        click(R.id.collagefullver21);
        click(R.id.timer);
        // The armed timer adds 16: 8 | 16 | 1 = 25.
        assertEquals(8 | 16 | 1, activity.getModeFlags());
        assertTrue(back());
        assertEquals(8 | 1, activity.getModeFlags());
        assertEquals(View.GONE, activity.findViewById(R.id.timerText).getVisibility());
        assertTrue(back());
        assertEquals(1, activity.getModeFlags());
        assertEquals(View.GONE, activity.findViewById(R.id.selectedCollage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.collageViewCurtain).getVisibility());
        assertTrue(shows(R.id.collage, R.drawable.ic_collage));

        assertFalse(MyApplication.isExitRequested());
        // With nothing left to close, Back finishes the activity and sets the app's exit flag.
        back();
        assertTrue(activity.isFinishing());
        assertTrue(MyApplication.isExitRequested());
        // MainActivity, brought back to the front, sees that flag and finishes too.
        AppHost.main.restart().resume();
        assertTrue(AppHost.main.get().isFinishing());
    }
}
