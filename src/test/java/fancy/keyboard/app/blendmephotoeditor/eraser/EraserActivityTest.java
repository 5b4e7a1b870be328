/*
 * Robolectric tests drive EraserActivity through real clicks and synthetic touch events, then
 * check pixels of the bitmap held by the second EraserView child of main_rel. launch() writes a
 * 200x200 PNG to the cache directory, passes its file Uri as intent data and sets the tutorial
 * flag "needForTut" in "MyPrefs". click() and stroke() advance the main looper after each action
 * so that posted work runs before the assertions. Undo, redo and save work behind a progress
 * dialog, so pressAndWait() and saveAndWait() poll with TestSupport.waitFor until that dialog
 * closes or is replaced.
 */
package fancy.keyboard.app.blendmephotoeditor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.fingers;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.superimposeThatCannotBeMade;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import fancy.keyboard.app.blendmephotoeditor.MainActivity;
import fancy.keyboard.app.blendmephotoeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EraserView;

/** EraserActivity started as MainActivity starts it: the picked image's Uri as intent data. */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    /**
     * PALE differs from white only in blue, by 255 - 215 = 40, which lies outside the starting
     * auto-erase threshold of 30 that the threshold test relies on.
     */
    private static final int WHITE = Color.WHITE, RED = Color.RED, PALE = Color.rgb(255, 255, 215);
    /**
     * Each test assigns this before calling any helper, because main(), shown(), click() and the
     * assert helpers all read it.
     */
    private EraserActivity activity;

    @Test
    public void tutorialUnlocksToolsOneAtATimeAndOkStoresItDone() {
        // launch(true, ...) leaves needForTut unwritten in the fresh application's preferences, so
        // the tutorial runs and the bundled demo image is shown instead of the picked one.
        activity = launch(true, picture(Color.BLUE)).setup().get();
        idle();
        Bitmap demo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.demo_img);
        assertEquals(demo.getPixel(40, 40), shown().getPixel(w() / 2, h() / 2)); // demo disc, not the pick
        // Until the arrow is tapped, none of the five tools may be enabled.
        assertEnabledTool(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_arrow_up).getVisibility());

        click(R.id.btn_up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // slide-up animation ends
        assertEquals(View.GONE, activity.findViewById(R.id.rel_arrow_up).getVisibility());
        assertEnabledTool(R.id.erase_btn);

        // Using each tool must leave only the next one enabled, in the order erase, auto, lasso,
        // restore, zoom, so skipping a step here makes the following assertEnabledTool fail.
        click(R.id.erase_btn);
        stroke(20, 215, 60, 215);
        assertEnabledTool(R.id.auto_btn);
        click(R.id.auto_btn);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar1)).setProgress(300);
        stroke(w() / 2f, h() / 2f);
        assertEnabledTool(R.id.lasso_btn);
        click(R.id.lasso_btn);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar2)).setProgress(300);
        // Four corners of a square close the lasso path, and the instruction panel then appears.
        stroke(10, 10, 100, 10, 100, 100, 10, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_instr).getVisibility());
        click(R.id.inside_cut_lay);
        assertEnabledTool(R.id.restore_btn);
        click(R.id.restore_btn);
        stroke(20, 20, 60, 20);
        assertEnabledTool(R.id.zoom_btn);
        click(R.id.zoom_btn);
        pinch(2f);

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.findViewById(R.id.ok).performClick();
        // The default of true makes a missing key fail the check, so only a stored false passes.
        assertFalse(prefs().getBoolean("needForTut", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringTutorialOffersSkipWhichStoresItDone() {
        activity = launch(true, picture(WHITE)).setup().get();
        // Back during the tutorial opens a dialog rather than finishing the activity.
        activity.onBackPressed();
        AlertDialog skip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(skip.isShowing());
        assertFalse(activity.isFinishing());
        skip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the positive button run before the preference and finishing checks.
        idle();
        assertFalse(prefs().getBoolean("needForTut", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eraseByHandClearsUnderBrushSetByOffsetAndRadiusBars() {
        // Launched without start(), so the offset bar keeps its default of 500, checked below.
        activity = launch(false, picture(WHITE)).setup().get();
        idle();
        click(R.id.erase_btn);
        SeekBar offset = activity.findViewById(R.id.offset_seekbar);
        assertEquals(500, offset.getProgress());
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(0); // radius 10
        int x = w() / 2;
        stroke(x - 30, 212, x, 212, x + 30, 212); // brush 200 px above the finger: y 12
        Bitmap b = shown();
        // With radius 10 centred on y 12, y 19 is 7 px away and so erased, while y 26 is 14 px
        // away and stays white.
        assertEquals(0, Color.alpha(b.getPixel(x, 12)));
        assertEquals(0, Color.alpha(b.getPixel(x, 12 + 7)));
        assertEquals(WHITE, b.getPixel(x, 12 + 14));
        assertEquals(WHITE, b.getPixel(x, 212)); // nothing under the finger
        offset.setProgress(300); // offset 0: brush under the finger
        stroke(x, h() / 2f);
        assertEquals(0, Color.alpha(shown().getPixel(x, h() / 2)));
    }

    @Test
    public void autoEraseClearsTheTouchedColoursConnectedRegion() {
        // In picture(WHITE) the strip is also white, so every pixel outside the red square forms
        // one connected white region.
        activity = start(picture(WHITE));
        click(R.id.auto_btn);
        stroke(5, 5);
        Bitmap b = shown();
        assertEquals(0, Color.alpha(b.getPixel(5, 5)));
        // (w - 3, h - 3) is (197, 197) for the 200 px picture, inside the strip at x 150..200, so
        // it is cleared along with (5, 5).
        assertEquals(0, Color.alpha(b.getPixel(w() - 3, h() - 3)));
        assertEquals(RED, b.getPixel(w() / 2, h() / 2));
    }

    @Test
    public void autoEraseStopsAtTheThresholdSetWhenTheBarIsReleased() {
        activity = start(picture(PALE));
        click(R.id.auto_btn);
        stroke(5, 5);
        assertEquals(0, Color.alpha(shown().getPixel(5, 5)));
        // The pale strip touches the white region, yet its 40 difference keeps it out at threshold
        // 30.
        assertEquals(PALE, shown().getPixel(w() - 3, h() - 3)); // 40 away, threshold 30
        SeekBar threshold = activity.findViewById(R.id.threshold_seekbar);
        threshold.setProgress(100);
        // Undo brings back the full image so the next stroke starts from the same pixels.
        pressAndWait(R.id.btn_undo);
        stroke(5, 5);
        assertEquals(PALE, shown().getPixel(w() - 3, h() - 3)); // setProgress alone changes nothing
        pressAndWait(R.id.btn_undo);
        float y = threshold.getHeight() / 2f;
        // Pressing and releasing at the bar's right edge moves it to its maximum of 100 through
        // the touch path, which, unlike setProgress alone, changes the threshold.
        touch(threshold, MotionEvent.ACTION_DOWN, threshold.getWidth() - 1, y);
        touch(threshold, MotionEvent.ACTION_UP, threshold.getWidth() - 1, y);
        assertEquals(100, threshold.getProgress());
        stroke(5, 5);
        assertEquals(0, Color.alpha(shown().getPixel(w() - 3, h() - 3)));
        // Even at threshold 100 the flood stops at the red square.
        assertEquals(RED, shown().getPixel(w() / 2, h() / 2));
    }

    @Test
    public void lassoCutsInsideOrOutsideTheClosedPath() {
        activity = start(picture(WHITE));
        click(R.id.lasso_btn);
        // Before any lasso is drawn, both cut buttons leave the pixels unchanged and undo stays
        // disabled.
        assertCutsWithoutLassoChangeNothing(false);
        // On the 200 px picture this square runs from 50 to 150 on both axes, enclosing the whole
        // red square and the centre.
        float l = w() / 4f, t = h() / 4f, r = 3 * l, btm = 3 * t;
        stroke(l, t, r, t, r, btm, l, btm);
        // The offset bar is hidden while a lasso path is pending and is shown again once a cut
        // uses it.
        assertEquals(View.GONE, activity.findViewById(R.id.offset_seekbar_lay).getVisibility());
        click(R.id.inside_cut_lay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offset_seekbar_lay).getVisibility());
        assertEquals(0, Color.alpha(shown().getPixel(w() / 2, h() / 2)));
        assertEquals(WHITE, shown().getPixel(5, 5));
        assertCutsWithoutLassoChangeNothing(true); // the cut used up its path

        // Undo restores the uncut image, and a new path has to be drawn because the inside cut
        // used up the previous one.
        pressAndWait(R.id.btn_undo);
        stroke(l, t, r, t, r, btm, l, btm);
        click(R.id.outside_cut_lay);
        assertEquals(RED, shown().getPixel(w() / 2, h() / 2));
        assertEquals(0, Color.alpha(shown().getPixel(5, 5)));
    }

    @Test
    public void restorePaintsTheOriginalBackOverTheGreenMask() {
        activity = start(picture(WHITE));
        click(R.id.erase_btn);
        int x = w() / 2, y = h() / 2;
        stroke(x - 20, y, x + 20, y);
        assertEquals(0, Color.alpha(shown().getPixel(x, y)));
        click(R.id.restore_btn);
        // Child 0 of main_rel is the mask view, while shown() reads child 1.
        View mask = main().getChildAt(0);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // The mask pixel at the erased point is checked against colour ranges, not an exact value.
        int tint = ((BitmapDrawable) ((EraserView) mask).getDrawable()).getBitmap().getPixel(x, y);
        assertTrue(Color.green(tint) > 50 && Color.red(tint) > 150 && Color.blue(tint) < 50);
        stroke(x - 20, y, x + 20, y);
        // The centre of picture() is red, so the restore stroke must bring back exactly that
        // colour.
        assertEquals(RED, shown().getPixel(x, y));
        click(R.id.erase_btn);
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void pinchScalesTheContainerAndTheBrushThenFollowsTheZoom() {
        activity = start(picture(WHITE));
        click(R.id.zoom_btn);
        pinch(2f);
        // The two fingers spread from 40 to 80 px apart, a ratio of 2, which main_rel takes as its
        // scale on both axes.
        assertEquals(2f, main().getScaleX(), 0.01f);
        assertEquals(2f, main().getScaleY(), 0.01f);

        click(R.id.erase_btn); // radius 28 screen px: 14 bitmap px at zoom 2
        View parent = activity.findViewById(R.id.main_rel_parent);
        float cx = main().getWidth() / 2f, cy = main().getHeight() / 2f;
        int x = w() / 2, y = h() / 2;
        // Maps the bitmap point through a 2x scale about main_rel's centre, so that after the zoom
        // the touch falls on (x, y) of the bitmap.
        touch(parent, MotionEvent.ACTION_DOWN, cx + (x - cx) * 2, cy + (y - cy) * 2);
        touch(parent, MotionEvent.ACTION_UP, cx + (x - cx) * 2, cy + (y - cy) * 2);
        // x + 10 lies inside the 14 px bitmap radius and x + 20 outside it, and at x + 20 the
        // pixel is still in the red square (60..140).
        assertEquals(0, Color.alpha(shown().getPixel(x + 10, y)));
        assertEquals(RED, shown().getPixel(x + 20, y));
    }

    @Test
    public void undoAndRedoRestoreStatesAndSwitchTheirButtons() {
        activity = start(picture(WHITE));
        // The _1 drawables go with a disabled button and the plain ones with an enabled button.
        assertButton(R.id.btn_undo, R.drawable.ic_undo_1, false);
        assertButton(R.id.btn_redo, R.drawable.ic_redo_1, false);
        click(R.id.auto_btn);
        stroke(5, 5);
        assertButton(R.id.btn_undo, R.drawable.ic_undo, true);
        pressAndWait(R.id.btn_undo);
        assertEquals(WHITE, shown().getPixel(5, 5));
        assertButton(R.id.btn_undo, R.drawable.ic_undo_1, false);
        assertButton(R.id.btn_redo, R.drawable.ic_redo, true);
        pressAndWait(R.id.btn_redo);
        assertEquals(0, Color.alpha(shown().getPixel(5, 5)));
        assertButton(R.id.btn_redo, R.drawable.ic_redo_1, false);
    }

    @Test
    public void aNewChangeAfterUndoDropsRedo() {
        activity = start(picture(WHITE));
        click(R.id.auto_btn);
        // Two auto strokes make two undo states: first the white region is cleared, then the red
        // square.
        stroke(5, 5);
        stroke(w() / 2f, h() / 2f);
        pressAndWait(R.id.btn_undo);
        assertEquals(RED, shown().getPixel(w() / 2, h() / 2));
        // One undo reverses only the second stroke, so undo remains available.
        assertButton(R.id.btn_undo, R.drawable.ic_undo, true);
        pressAndWait(R.id.btn_redo);
        pressAndWait(R.id.btn_undo);
        pressAndWait(R.id.btn_undo);
        assertEquals(WHITE, shown().getPixel(5, 5));
        // A fresh stroke after undoing back to the start must drop the redo state that the earlier
        // redo and undos left.
        stroke(w() / 2f, h() / 2f);
        assertButton(R.id.btn_redo, R.drawable.ic_redo_1, false);
        assertEquals(WHITE, shown().getPixel(5, 5));
        assertEquals(0, Color.alpha(shown().getPixel(w() / 2, h() / 2)));
    }

    @Test
    public void saveWritesTransparentPngThenOffersBackgroundOrSuperimpose() throws Exception {
        activity = start(picture(WHITE));
        click(R.id.auto_btn);
        stroke(5, 5);
        Dialog save = saveAndWait();
        // Robolectric gives each test fresh storage, so this folder holds only the file written by
        // this save.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Superimpose");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertEquals(activity.getString(R.string.saved) + " " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(files[0]));
        // The PNG has the same width as the shown bitmap, and it keeps transparency where pixels
        // were erased.
        assertEquals(w(), png.getWidth());
        assertEquals(0, Color.alpha(png.getPixel(5, 5)));
        assertEquals(RED, png.getPixel(w() / 2, h() / 2));

        save.findViewById(R.id.btn_add_bg).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only what
        // the second save starts.
        assertEquals(AddBackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second save opens a new dialog, and its superimpose button is the one tested here.
        saveAndWait().findViewById(R.id.btn_superimpase).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("no", main.getStringExtra("main"));
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOffersNothing() throws Exception {
        activity = start(picture(WHITE));
        // The first save meets a Superimpose path that cannot be created and warns with
        // create_dir_warn as well as save_failed.
        File superimpose = superimposeThatCannotBeMade();
        assertSaveFails();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.create_dir_warn)));
        // A file named Superimpose: the folder is there, but no image can be written into it.
        assertTrue(superimpose.delete() && superimpose.createNewFile());
        assertSaveFails();
    }

    @Test
    public void toolTappedBeforeTheImageLoadsOnlyWarns() {
        // Sets the flag directly because this test builds the controller by hand instead of
        // calling setup().
        prefs().edit().putBoolean("needForTut", false).commit();
        // Without visible() the image has not loaded yet, so main_rel has no children.
        ActivityController<EraserActivity> c = launch(false, picture(WHITE)).create().start().resume();
        activity = c.get();
        activity.findViewById(R.id.erase_btn).performClick();
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main().getChildCount());
        c.visible();
        idle();
        // Once the image loads, main_rel holds two views, the mask and the shown image.
        assertEquals(2, main().getChildCount());
    }

    // --- helpers ---

    private static Bitmap picture(int strip) {
        // Layout: white background, a strip of the given colour at x 150..200 over the full
        // height, and a red square at 60..140, so (5, 5) is always white and (197, 197) is in the
        // strip.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(strip);
        c.drawRect(150, 0, 200, 200, p);
        p.setColor(RED);
        c.drawRect(60, 60, 140, 140, p);
        return b;
    }

    private ActivityController<EraserActivity> launch(boolean tutorial, Bitmap picture) {
        Context app = RuntimeEnvironment.getApplication();
        // The same file name is reused, so each launch overwrites the previous picture.
        File f = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write ends the test as an assertion failure instead of a checked exception.
            throw new AssertionError(e);
        }
        // Written before the activity is built, so onCreate already sees the tutorial as done.
        if (!tutorial) prefs().edit().putBoolean("needForTut", false).commit();
        // Only the controller is built here, so the caller chooses which lifecycle steps to run.
        return Robolectric.buildActivity(EraserActivity.class,
                new Intent(app, EraserActivity.class).setData(Uri.fromFile(f)));
    }

    /** Started outside the tutorial, with the offset bar at 300 so the brush sits under the finger. */
    private EraserActivity start(Bitmap picture) {
        activity = launch(false, picture).setup().get();
        idle();
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300);
        return activity;
    }

    private static android.content.SharedPreferences prefs() {
        // The preference file in which the tests read and write needForTut.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private ViewGroup main() {
        return activity.findViewById(R.id.main_rel);
    }

    private Bitmap shown() {
        // Index 1 is the image view being edited, and index 0 is the restore mask.
        return ((BitmapDrawable) ((EraserView) main().getChildAt(1)).getDrawable()).getBitmap();
    }

    private int w() {
        // Tests use these bitmap sizes directly as touch coordinates on main_rel.
        return shown().getWidth();
    }

    private int h() {
        return shown().getHeight();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Moves the main looper clock forward by 50 ms, which runs tasks that are due or posted
        // with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void touch(View v, int action, float x, float y) {
        // TestSupport.fingers builds the event, and it is recycled once dispatched.
        MotionEvent e = fingers(action, x, y);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One finger on main_rel: down at the first point, moves through the rest, up at the last. */
    private void stroke(float... xy) {
        // With n points, DOWN goes to point 0, MOVE to points 1..n-2 and UP to point n-1; for
        // example 4 points give moves at 1 and 2, while a single point gives DOWN and UP at the
        // same place.
        int n = xy.length / 2;
        touch(main(), MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 1; i < n - 1; i++) touch(main(), MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1]);
        touch(main(), MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1]);
        idle();
    }

    /** Two fingers on main_rel's parent, spread from 40 px apart to 40 * factor. */
    private void pinch(float factor) {
        View parent = activity.findViewById(R.id.main_rel_parent);
        // apart is half the final spread, so a factor of 2 ends the fingers 80 px apart.
        float cx = parent.getWidth() / 2f, cy = parent.getHeight() / 2f, apart = 20 * factor;
        // Puts pointer index 1 into the action, so the second finger goes down and up.
        int two = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The order down, second finger down, move, second finger up, up forms one complete
        // two-finger gesture.
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, cx - 20, cy));
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | two, cx - 20, cy, cx + 20, cy));
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, cx - apart, cy, cx + apart, cy));
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | two, cx - apart, cy, cx + apart, cy));
        parent.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, cx - apart, cy));
        idle();
    }

    /** Asserts that of the five tools only the given button is enabled (0: none). */
    private void assertEnabledTool(int enabledId) {
        for (int id : new int[] {R.id.erase_btn, R.id.auto_btn, R.id.lasso_btn, R.id.restore_btn, R.id.zoom_btn}) {
            // The resource entry name is the failure message, so a failure names the tool that is
            // wrong.
            assertEquals(activity.getResources().getResourceEntryName(id), id == enabledId,
                    activity.findViewById(id).isEnabled());
        }
    }

    private void assertButton(int id, int drawable, boolean enabled) {
        View b = activity.findViewById(id);
        // The Robolectric shadow reports which drawable resource the background was created from.
        assertEquals(drawable, shadowOf(b.getBackground()).getCreatedFromResId());
        assertEquals(enabled, b.isEnabled());
    }

    /** Taps Cut outside and Cut inside with no closed lasso: no pixel and no undo state change. */
    private void assertCutsWithoutLassoChangeNothing(boolean undoEnabled) {
        // Keeps a copy so that an edit made in place to the shown bitmap would still show up in
        // sameAs.
        Bitmap before = shown().copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.outside_cut_lay);
        click(R.id.inside_cut_lay);
        assertTrue(before.sameAs(shown()));
        assertButton(R.id.btn_undo, undoEnabled ? R.drawable.ic_undo : R.drawable.ic_undo_1, undoEnabled);
    }

    /** Clicks undo or redo and waits for its progress dialog to close. */
    private void pressAndWait(int id) {
        click(id);
        // Taken right after the click, the latest dialog is the progress dialog of undo, redo or
        // save.
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> !d.isShowing());
    }

    /** Save closes its progress dialog, says the image was not saved and offers no next step. */
    private void assertSaveFails() {
        // The save path also shows a progress dialog, so it is waited out the same way.
        pressAndWait(R.id.save_image_btn);
        // The latest dialog is still the closed progress one: no save dialog came after it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    private Dialog saveAndWait() {
        click(R.id.save_image_btn);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits until a newer dialog replaces the progress one, which is the save dialog on
        // success.
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        return save;
    }
}
