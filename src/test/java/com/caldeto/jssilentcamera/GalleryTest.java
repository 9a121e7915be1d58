/*
 * Robolectric tests of the photo gallery reached from the camera screen's gallery button. Each
 * test launches the camera, may write three JPEGs and a text file into the photo folder, then
 * follows the button's intent into the grid screen. It drives the grid with taps, long presses,
 * menu items and back. After each action the main looper is idled so that posted work and layout
 * run, and work on other threads is waited for with AppHost.await. A cell counts as selected when
 * its thumbnail carries a colour filter.
 */
package com.caldeto.jssilentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.caldeto.jssilentcamera.PhotoViewer.PhotoViewerActivity;
import com.caldeto.jssilentcamera.helper.AppConstants;
import com.caldeto.jssilentcamera.photoThumbnailGrid.ThumbnailGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Native graphics lets the JPEGs be really encoded and decoded, and the 360dp-wide xxhdpi screen
 * is 360 × 3 = 1080 pixels wide, which fixes the cell width checked below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /** Photo names, oldest first, and each photo's side in pixels. */
    private static final String[] NAMES = {"JPEG_20261201_080000.jpg", "JPEG_20261202_080000.jpg", "JPEG_20261203_080000.jpg"};
    /**
     * Distinct sides let a decoded bitmap's width tell which photo it came from: at a quarter
     * scale, 40, 48 and 56 give thumbnails 10, 12 and 14 wide.
     */
    private static final int[] SIDES = {40, 48, 56};

    private CameraActivity camera;
    /**
     * Kept so that a test can pause and resume the gallery, as when the user leaves the app and
     * comes back.
     */
    private ActivityController<ThumbnailGridActivity> galleryController;
    private ThumbnailGridActivity gallery;
    private GridView grid;

    @Before
    public void launch() {
        // The gallery is not built here; it is opened later through the camera's button so that
        // the real intent is exercised.
        camera = AppHost.launchCamera().get();
    }

    /**
     * Writes blank JPEGs of the three sides under their dated names, plus a non-image file that
     * the listing test expects the gallery to leave out (three items, not four).
     */
    private void savePhotos() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(AppConstants.photoDirPath, NAMES[i]))) {
                Bitmap.createBitmap(SIDES[i], SIDES[i], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        new File(AppConstants.photoDirPath, "notes.txt").createNewFile();
    }

    /** The gallery button, and the screen that its intent resolves to. */
    private void openGallery() {
        camera.findViewById(R.id.gallery).performClick();
        // Robolectric only records the started intent, so the gallery is built by hand from it
        // once the package manager is shown to resolve it to the grid screen.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(ThumbnailGridActivity.class.getName(),
                camera.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        galleryController = Robolectric.buildActivity(ThumbnailGridActivity.class, intent).setup();
        gallery = galleryController.get();
        grid = gallery.findViewById(R.id.grid_view);
        relayout();
    }

    /**
     * Advances the main looper's clock by 100 ms and runs what falls due, so adapter updates,
     * layout and posted callbacks are processed before a check.
     */
    private static void relayout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ImageView cell(int position) {
        // With three items in one row every cell is laid out, so the child index equals the
        // adapter position here.
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        relayout();
    }

    private void longPress(int position) {
        // The long-click listener is called directly, with the row id passed as the position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        relayout();
    }

    private void menu(int id) {
        shadowOf(gallery).clickMenuItem(id);
        relayout();
    }

    private boolean selected(int position) {
        return cell(position).getColorFilter() != null;
    }

    private boolean back() {
        boolean handled = AppHost.pressBack(gallery);
        relayout();
        return handled;
    }

    @Test
    public void browseListsThePhotosNewestFirstThreeARowAndFadesInEachThumbnail() throws Exception {
        savePhotos();
        openGallery();
        // Three items from four files: notes.txt is not listed.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        assertEquals(View.GONE, gallery.findViewById(R.id.textviewEmpty).getVisibility());
        for (int position = 0; position < 3; position++) {
            assertEquals(NAMES[2 - position], ((File) grid.getAdapter().getItem(position)).getName());
            // Three columns across 1080 pixels give cells 1080 / 3 = 360 pixels wide.
            assertEquals(360, cell(position).getLayoutParams().width);
        }
        // Decoded at a quarter of each side on the loader's thread.
        for (int position = 0; position < 3; position++) {
            // For example, position 0 holds the 56-pixel photo, so its thumbnail must be 56 / 4 =
            // 14 pixels wide; the check repeats until the loader has set such a bitmap.
            int thumbnail = SIDES[2 - position] / 4;
            ImageView view = cell(position);
            AppHost.await(() -> view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == thumbnail);
        }
        // A non-null animation on the first cell is taken as its fade-in.
        assertNotNull(cell(0).getAnimation());
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        // Without savePhotos the grid has no items and the empty text is made visible instead.
        openGallery();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textviewEmpty).getVisibility());
    }

    @Test
    public void longPressTapSelectAllAndBackSelectAndClearTheCells() throws Exception {
        savePhotos();
        openGallery();
        // The options menu is inflated into a RoboMenu only to check that both actions exist;
        // later clicks go through the activity's shadow.
        RoboMenu options = new RoboMenu(gallery);
        gallery.onCreateOptionsMenu(options);
        assertNotNull(options.findItem(R.id.menu_select_all));
        assertNotNull(options.findItem(R.id.menu_delete));

        // A long press starts selection with that cell, and taps then toggle cells while any stay
        // selected.
        longPress(1);
        assertTrue(selected(1));
        tap(2);
        assertTrue(selected(2));
        tap(1);
        tap(2);
        // Unselecting cells 1 and 2 empties the selection, which ends selection mode.
        assertFalse(selected(2));
        // Out of selection mode, a tap opens the viewer.
        tap(0);
        assertNotNull(shadowOf(gallery).getNextStartedActivity());

        // Select all toggles: the first press marks every cell, the second clears them all.
        menu(R.id.menu_select_all);
        assertTrue(selected(0) && selected(1) && selected(2));
        menu(R.id.menu_select_all);
        assertFalse(selected(0) || selected(1) || selected(2));

        longPress(0);
        // With a selection, back is consumed to clear it and the gallery stays open.
        assertTrue(back());
        assertFalse(selected(0));
        assertFalse(gallery.isFinishing());

        // Leaving the app and coming back clears the selection: a tap opens the viewer again.
        longPress(0);
        galleryController.pause().resume();
        relayout();
        tap(1);
        assertFalse(selected(1));
        assertNotNull(shadowOf(gallery).getNextStartedActivity());

        menu(android.R.id.home);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void deleteAsksThenDeletesTheSelectionTellsTheScannerAndShowsTheRest() throws Exception {
        openGallery();
        // With no photos, delete only shows the no-files toast.
        menu(R.id.menu_delete);
        assertEquals(gallery.getString(R.string.str_no_files), ShadowToast.getTextOfLatestToast());

        savePhotos();
        gallery.finish();
        // A new gallery is opened after the photos are written, so its listing includes them.
        openGallery();
        menu(R.id.menu_delete);
        // Photos but no selection: the toast tells the user to select first.
        assertEquals(gallery.getString(R.string.str_guide_to_select), ShadowToast.getTextOfLatestToast());

        // Position 0 is the newest photo (NAMES[2]) and position 2 the oldest (NAMES[0]).
        longPress(0);
        tap(2);
        menu(R.id.menu_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.str_confirm_deletion), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once deletion is confirmed, the two cells leave the grid on the main thread before the
        // files themselves are gone.
        assertEquals(1, grid.getAdapter().getCount());
        // The files go on the delete task's thread, which reports back to the grid when done.
        AppHost.await(() -> ReflectionHelpers.getField(gallery, "deleteTask") == null);
        relayout();
        assertFalse(new File(AppConstants.photoDirPath, NAMES[2]).exists());
        assertFalse(new File(AppConstants.photoDirPath, NAMES[0]).exists());
        // The deleted oldest photo's path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(AppConstants.photoDirPath, NAMES[0]).getAbsolutePath()));
        // The middle photo is what remains, and with the selection emptied it is left unmarked.
        assertEquals(NAMES[1], ((File) grid.getAdapter().getItem(0)).getName());
        assertFalse(selected(0));
    }

    @Test
    public void fileThatCannotBeDeletedReportsTheErrorAndTheGridKeepsWhatIsLeft() throws Exception {
        savePhotos();
        openGallery();
        // Selects the newest (position 0) and the oldest (position 2).
        longPress(0);
        tap(2);
        // The oldest is tried first; gone behind the gallery's back, its delete fails and the
        // newest stays.
        new File(AppConstants.photoDirPath, NAMES[0]).delete();
        menu(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String error = gallery.getString(R.string.str_error_occur_on_delete);
        // The error toast comes from the delete's completion on another thread, so it is awaited.
        AppHost.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        relayout();
        assertTrue(new File(AppConstants.photoDirPath, NAMES[2]).exists());
        // The grid reloads to what is on disk: the newest and the middle photo, newest first.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(NAMES[2], ((File) grid.getAdapter().getItem(0)).getName());
        // The failure also ends selection mode, so the next tap opens the viewer.
        assertFalse(selected(0));
        tap(0);
        assertNotNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        savePhotos();
        openGallery();
        tap(1);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(),
                gallery.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The viewer gets the tapped position and a list of absolute paths in grid order, so index
        // 1 is the middle photo.
        assertEquals(1, intent.getIntExtra("strSelectedPhotoPosition", -1));
        ArrayList<String> paths = intent.getStringArrayListExtra("strAllPhotoFileNamesArray");
        assertEquals(new File(AppConstants.photoDirPath, NAMES[1]).getAbsolutePath(), paths.get(1));

        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // The viewer's content view holds its ImageView as the first child.
        ImageView shown = (ImageView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap photo = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Unlike a thumbnail, the viewer shows the full photo: the same pixels as a fresh decode
        // and the full 48-pixel width.
        assertTrue(photo.sameAs(BitmapFactory.decodeFile(paths.get(1))));
        assertEquals(SIDES[1], photo.getWidth());
    }
}
