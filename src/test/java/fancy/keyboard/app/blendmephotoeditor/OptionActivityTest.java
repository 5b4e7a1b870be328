/*
 * Robolectric tests that start the app from its launcher intent and follow OptionActivity's three
 * paths. Back leads to the exit grid, whose Cancel, Exit and back handling are checked.
 * Superimpose goes through MainActivity's gallery pick to EraserActivity. Photo editor's pick
 * becomes the shared PhotoEditor.editedImage. Gallery results are simulated by pick, which answers
 * the chooser either with a PNG written by imageFile or with a cancellation.
 */
package fancy.keyboard.app.blendmephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fancy.keyboard.app.blendmephotoeditor.eraser.EraserActivity;

/**
 * Starts the app as a phone would, from the launcher intent, and follows OptionActivity's
 * buttons: the exit grid, the superimpose pick and the photo editor pick.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    private OptionActivity launch() {
        // The test asserts that OptionActivity is the launcher target, so every test starts where
        // a user does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fancy.keyboard.app.blendmephotoeditor");
        assertEquals(OptionActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views and click
        // listeners exist before any click.
        return Robolectric.buildActivity(OptionActivity.class, launch).setup().get();
    }

    /** Answers the gallery chooser that activity opened with the image file, as a gallery app does. */
    private static void pick(Activity activity, Uri picked) {
        // This is the chooser passed to startActivityForResult; the GET_CONTENT request it wraps
        // sits in EXTRA_INTENT and is checked below.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same chooser is also popped from the plain started-activities queue, so a later
        // getNextStartedActivity sees only what the result handler starts.
        shadowOf(activity).getNextStartedActivity();
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // A null picked means RESULT_CANCELED with no data; otherwise RESULT_OK carries the Uri,
        // which the activities read with data.getData().
        shadowOf(activity).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
    }

    private static Uri imageFile(int color) throws IOException {
        File file = File.createTempFile("picked", ".png");
        // The image is a 40 by 30 bitmap of one colour, so any pixel, such as 20,15, has that
        // colour, and a width of 40 shows the decoded file is this one.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    @Test
    public void backOpensTheExitGridWhoseButtonsReturnOrExit() {
        OptionActivity option = launch();
        option.onBackPressed();
        Intent gridIntent = shadowOf(option).getNextStartedActivity();
        assertEquals(GridActivity1.class.getName(), gridIntent.getComponent().getClassName());

        GridActivity1 grid = Robolectric.buildActivity(GridActivity1.class, gridIntent).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.gv);
        assertEquals(5, gridView.getChildCount());
        for (int i = 0; i < 5; i++) {
            // The test expects child 1 of each grid cell to be the name TextView, holding the
            // names in appNames order.
            TextView name = (TextView) ((ViewGroup) gridView.getChildAt(i)).getChildAt(1);
            assertEquals(GridActivity1.appNames[i], name.getText().toString());
        }

        grid.findViewById(R.id.tvCancel).performClick();
        Intent back = shadowOf(grid).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), back.getComponent().getClassName());
        // Masking isolates CLEAR_TOP, so other flags on the intent do not affect the check that
        // Cancel brings the existing OptionActivity back.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(grid.isFinishing());

        // Fresh grids are built for Exit and for back, because the first grid is already finishing
        // after Cancel.
        GridActivity1 exitGrid = Robolectric.buildActivity(GridActivity1.class, gridIntent).setup().get();
        exitGrid.findViewById(R.id.tvExit).performClick();
        assertTrue(exitGrid.isFinishing());
        GridActivity1 backGrid = Robolectric.buildActivity(GridActivity1.class, gridIntent).setup().get();
        backGrid.onBackPressed();
        assertTrue(backGrid.isFinishing());
    }

    @Test
    public void superimposePicksAnImageAndHandsItsUriToTheEraser() throws IOException {
        OptionActivity option = launch();
        option.findViewById(R.id.btn_superimpose).performClick();
        Intent mainIntent = shadowOf(option).getNextStartedActivity();
        // MainActivity opens the chooser in onCreate, so after setup the pick request is already
        // waiting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        Uri picked = imageFile(Color.RED);
        pick(main, picked);
        Intent eraser = shadowOf(main).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        // The eraser receives the picked Uri unchanged as its data.
        assertEquals(picked, eraser.getData());
        assertTrue(main.isFinishing());

        // A cancelled pick starts nothing and closes the screen.
        MainActivity cancelled = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        pick(cancelled, null);
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void photoEditorPickBecomesTheSharedPhoto() throws IOException {
        OptionActivity option = launch();
        option.findViewById(R.id.btn_photo_editor).performClick();
        pick(option, imageFile(Color.BLUE));
        Intent editor = shadowOf(option).getNextStartedActivity();
        assertEquals(PhotoEditor.class.getName(), editor.getComponent().getClassName());
        // Checking the centre pixel proves the file was decoded into a bitmap, not just
        // referenced.
        assertEquals(Color.BLUE, PhotoEditor.editedImage.getPixel(20, 15));
        assertEquals(40, PhotoEditor.editedImage.getWidth());

        // A cancelled pick, or a file that is gone, keeps the photo and opens nothing.
        Bitmap kept = PhotoEditor.editedImage;
        option.findViewById(R.id.btn_photo_editor).performClick();
        pick(option, null);
        option.findViewById(R.id.btn_photo_editor).performClick();
        // No file exists at this Uri, so opening it throws an IOException, which OptionActivity
        // catches without starting anything.
        pick(option, Uri.fromFile(new File(option.getCacheDir(), "missing.png")));
        assertNull(shadowOf(option).getNextStartedActivity());
        // assertSame requires the very same Bitmap object, not just an equal image.
        assertSame(kept, PhotoEditor.editedImage);
    }
}
