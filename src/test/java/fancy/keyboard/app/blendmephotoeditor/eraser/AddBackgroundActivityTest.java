/*
 * Drives AddBackgroundActivity and ShareActivity under Robolectric, starting from a solid 60x40
 * cut-out placed in EraserActivity.resultBitmap. start() builds the screen, and found() idles the
 * main looper before taking the container, background and cut-out views. Tests click the sample,
 * colour, gallery and camera buttons, and send touch events to the container to move, pinch and
 * turn the cut-out. Save runs on a worker thread, so TestSupport.waitFor polls until the share
 * intent, or the closing of the progress dialog, appears. Pixels are compared per channel with a
 * tolerance set per call, looser for JPEG output.
 */
package fancy.keyboard.app.blendmephotoeditor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.fingers;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.superimposeThatCannotBeMade;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import fancy.keyboard.app.blendmephotoeditor.MainActivity;
import fancy.keyboard.app.blendmephotoeditor.R;
import fancy.keyboard.app.blendmephotoeditor.ShareActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Add background and Share, started as EraserActivity starts them, with the
 * cut-out in EraserActivity.resultBitmap. The screen is 320x470 px (mdpi), so backgrounds fit a
 * 318x363 box and a 90x60 sample grows to 318x212.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBackgroundActivityTest {
    /**
     * CUT fills the whole cut-out, so any of its pixels can be checked exactly; PICKED is entered
     * through the colour picker's three bars.
     */
    private static final int CUT = Color.BLUE, PICKED = Color.rgb(200, 40, 90);
    /**
     * Kept so that recreate() can rebuild the screen, after which found() must refresh every view
     * field.
     */
    private ActivityController<AddBackgroundActivity> controller;
    private AddBackgroundActivity activity;
    private ViewGroup rel;
    private ImageView image, erased;

    private void start() {
        // The touch points in the tests are chosen around (159, 106), the centre of the 318x212
        // canvas.
        Bitmap cut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        cut.eraseColor(CUT);
        EraserActivity.resultBitmap = cut;
        controller = Robolectric.buildActivity(AddBackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddBackgroundActivity.class)).setup();
        found();
    }

    /** Takes the controller's current screen and its views, once its posted setup has run. */
    private void found() {
        activity = controller.get();
        // Runs the layout work the screen posts after setup, since the tests read rel's size
        // straight away.
        idle();
        rel = (ViewGroup) activity.findViewById(R.id.rel);
        image = (ImageView) activity.findViewById(R.id.image);
        erased = (ImageView) activity.findViewById(R.id.erased_image);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Bitmap shown(ImageView view) {
        // Returns null when the view has no drawable, as happens once a plain colour is picked.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private int relColor() {
        // Works only while rel's background is a ColorDrawable; otherwise the cast throws.
        return ((ColorDrawable) rel.getBackground()).getColor();
    }

    private static void assertColor(int expected, int actual, int tolerance) {
        // Takes the largest difference over the blue, green and red bytes (shifts 0, 8 and 16);
        // alpha at shift 24 is never compared. For example, 0xFF0000FF against 0xFF0505F8 gives d
        // = 7.
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            d = Math.max(d, Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)));
        }
        assertTrue(String.format("expected %08x, got %08x", expected, actual), d <= tolerance);
    }

    private static File writePng(File file, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a solid image of the given size; PNG is lossless, so pixels decoded from the
            // file keep the exact colour.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            // Returns null if the file is not a decodable image.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Sends the parent of the cut-out one event with fingers at (x, y) pairs, as a phone would. */
    private void touch(int action, float... xy) {
        MotionEvent e = fingers(action, xy);
        // The event goes to rel rather than to the cut-out, so it is the parent's touch handling
        // that must move the cut-out.
        rel.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Clicks Save and waits for the worker thread's dismissal to open the share screen. */
    private Intent save() {
        click(R.id.btn_save);
        // The array lets the lambda keep the intent it finds; getNextStartedActivity removes it
        // from the queue, so it must be kept on the first non-null poll.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Stands in for the phone's media provider, which Android asks to scan a file:// EXTRA_OUTPUT
     * of an app targeting below R; it answers with the file's own Uri.
     */
    public static class MediaStand extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Every other operation returns a fixed empty answer, so only call() affects the test.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void firstSampleAndCutOutShowThenSaveWritesJpegWithLogoAndOpensShare() throws Exception {
        start();
        Bitmap background = shown(image);
        // The 90x60 first sample, ab1, fills a 318x212 canvas, and rel takes the same size.
        assertEquals("318x212", background.getWidth() + "x" + background.getHeight());
        assertEquals("318x212", rel.getWidth() + "x" + rel.getHeight());
        // The canvas centre is compared with the sample's centre (45, 30), within 8 per channel to
        // allow for resampling.
        assertColor(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ab1).getPixel(45, 30),
                background.getPixel(159, 106), 8);
        // Tolerance 0: the cut-out is shown unaltered.
        assertColor(CUT, shown(erased).getPixel(30, 20), 0);

        // Drag the cut-out 40 px right and 30 px down.
        touch(MotionEvent.ACTION_DOWN, 159, 106);
        touch(MotionEvent.ACTION_MOVE, 199, 136);
        touch(MotionEvent.ACTION_UP, 199, 136);
        // The translation equals the finger's total move, 199 - 159 and 136 - 106.
        assertEquals("40.0,30.0", erased.getTranslationX() + "," + erased.getTranslationY());

        Intent share = save();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Save passes ShareActivity the saved file's path and a "way" extra of addBack.
        assertEquals("addBack", share.getStringExtra("way"));
        File file = new File(share.getStringExtra("path"));
        assertEquals("Superimpose", file.getParentFile().getName());
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap jpeg = decode(file.getPath());
        assertEquals("318x212", jpeg.getWidth() + "x" + jpeg.getHeight());
        // The JPEG keeps rel's 318x212 size; lossy compression is why the tolerance rises to 12.
        // (199, 136) is the moved cut-out's centre and (174, 121) is still inside it.
        assertColor(background.getPixel(20, 20), jpeg.getPixel(20, 20), 12);
        assertColor(CUT, jpeg.getPixel(199, 136), 12);
        assertColor(CUT, jpeg.getPixel(174, 121), 12);
        // The green logo bar sits in the bottom-right corner only.
        assertColor(0xFF2E7D32, jpeg.getPixel(315, 209), 12);
        // (315, 170), higher up the same column as the logo, still shows the background.
        assertColor(background.getPixel(315, 170), jpeg.getPixel(315, 170), 12);

        // Back from this screen starts MainActivity.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareShowsSavedImageAndSendsItsFile() throws Exception {
        start();
        Intent saved = save();
        // ShareActivity is built from the save intent itself, so it reads the path extra that
        // save() wrote.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();
        Bitmap shown = shown((ImageView) share.findViewById(R.id.image));
        assertEquals(318, shown.getWidth());
        // The saved image's centre still shows the cut-out, which this test never moves.
        assertColor(CUT, shown.getPixel(159, 106), 12);

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(saved.getStringExtra("path"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void everySampleFillsTheCanvasAndAPickedColourReplacesIt() throws Exception {
        start();
        for (int i = 1; i <= 25; i++) {
            // Buttons b1 to b25 and drawables ab1 to ab25 are found by reflection on the R
            // classes, so a missing field throws NoSuchFieldException.
            click(R.id.class.getField("b" + i).getInt(null));
            Bitmap sample = BitmapFactory.decodeResource(activity.getResources(), R.drawable.class.getField("ab" + i).getInt(null));
            assertColor(sample.getPixel(45, 30), shown(image).getPixel(159, 106), 8);
            // Every sample must leave rel 212 px high.
            assertEquals("sample " + i, 212, rel.getHeight());
        }

        // The picker starts white; the bars set the swatch and OK picks it.
        click(R.id.colorback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup picker = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 1; i <= 3; i++) {
            // Children 1 to 3 of the picker are the bars and child 0 is the swatch; for i = 1, 2
            // and 3 the shift is 16, 8 and 0, so PICKED's red 200 goes to the first bar.
            assertEquals(255, ((SeekBar) picker.getChildAt(i)).getProgress());
            ((SeekBar) picker.getChildAt(i)).setProgress(PICKED >> (24 - 8 * i) & 0xFF);
        }
        assertEquals(PICKED, ((ColorDrawable) picker.getChildAt(0).getBackground()).getColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A colour background clears the image view and makes rel fill its parent: the full 320 px
        // width and the parent's height.
        assertNull(shown(image));
        assertEquals(PICKED, relColor());
        assertEquals(320, rel.getWidth());
        assertEquals(((ViewGroup) rel.getParent()).getHeight(), rel.getHeight());

        // A sample picked after the colour clears it.
        click(R.id.b3);
        // Picking a sample resets rel's colour to transparent and shrinks rel back to the sample's
        // 318x212.
        assertEquals(Color.TRANSPARENT, relColor());
        assertEquals("318x212", rel.getWidth() + "x" + rel.getHeight());
    }

    @Test
    public void galleryAndCameraReplaceTheBackgroundOnlyWhenOk() throws Exception {
        start();
        Bitmap first = shown(image);
        click(R.id.gal1);
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9072, gallery.requestCode);
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the very same background bitmap in place.
        assertSame(first, shown(image));
        File green = writePng(new File(activity.getCacheDir(), "green.png"), Color.GREEN, 30, 60);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
        // Runs the decoding and layout the result posted.
        idle();
        // 30x60 grows to fit the 318x363 box: 182x363.
        Bitmap picked = shown(image);
        // The height is the limit: 363 / 60 = 6.05 against 318 / 30 = 10.6, and 30 * 6.05 = 181.5,
        // which gives 182.
        assertEquals("182x363", rel.getWidth() + "x" + rel.getHeight());
        assertColor(Color.GREEN, picked.getPixel(90, 180), 0);

        // Registered under the media authority before the camera button is clicked.
        Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
        click(R.id.cam1);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(9062, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertSame(picked, shown(image));
        writePng(new File(output.getPath()), Color.YELLOW, 120, 80);
        // RESULT_OK arrives with no data, so the screen must read the file at the output path it
        // chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        // Scaled to 318 wide, the 120x80 shot becomes 212 high, the same box as the samples.
        assertEquals("318x212", rel.getWidth() + "x" + rel.getHeight());
        assertColor(Color.YELLOW, shown(image).getPixel(159, 106), 0);

        // The screen is rebuilt while the camera app is open, and still reads the shot.
        click(R.id.cam1);
        controller.recreate();
        // recreate() replaces the activity, so found() re-reads the new instance's views. The
        // result then goes straight to that instance with code 9062, so the output path must
        // survive the rebuild.
        found();
        writePng(new File(output.getPath()), Color.CYAN, 120, 80);
        shadowOf(activity).callOnActivityResult(9062, Activity.RESULT_OK, null);
        idle();
        assertColor(Color.CYAN, shown(image).getPixel(159, 106), 0);
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOpensNoShare() throws Exception {
        start();
        // First case: the folder cannot be created, and the create_dir_warn toast must appear.
        File superimpose = superimposeThatCannotBeMade();
        assertSaveFails();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.create_dir_warn)));
        // A file named Superimpose: the folder is there, but no image can be written into it.
        assertTrue(superimpose.delete() && superimpose.createNewFile());
        assertSaveFails();
    }

    /** Save closes its progress dialog, says the image was not saved and opens no share screen. */
    private void assertSaveFails() {
        click(R.id.btn_save);
        // The latest dialog, taken right after the click, is the progress dialog; its closing
        // marks the worker thread's end.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutOutPinchesAndTurnsButNeverShrinksBelowATenth() {
        start();
        // Pointer-down for pointer index 1, with the index placed in the action's pointer-index
        // bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Fingers 40 px apart on the cut-out spread to 80 px and turn a quarter.
        touch(MotionEvent.ACTION_DOWN, 139, 106);
        touch(secondDown, 139, 106, 179, 106);
        touch(MotionEvent.ACTION_MOVE, 159, 66, 159, 146);
        // The finger gap grows from 40 to 80 px, giving scale 2, and the line between the fingers
        // turns from horizontal to vertical, 90 degrees.
        assertEquals(2f, erased.getScaleX(), 0.01f);
        assertEquals(90f, erased.getRotation(), 0.5f);
        // Squeezed to 1 px, the scale stops at 0.1.
        touch(MotionEvent.ACTION_MOVE, 159, 106, 159, 107);
        // Measured from the starting 40 px, a 1 px gap would give 1 / 40 = 0.025, so both axes
        // stop at the 0.1 floor instead.
        assertEquals("0.1,0.1", erased.getScaleX() + "," + erased.getScaleY());
        // The finger left after the second lifts drags the turned, shrunken cut-out with it.
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 159, 106, 159, 107);
        touch(MotionEvent.ACTION_MOVE, 159, 106);
        touch(MotionEvent.ACTION_MOVE, 189, 96);
        // The pinch kept its midpoint at (159, 106), so the whole translation comes from the drag,
        // from (159, 106) to (189, 96): 30 right and 10 up.
        assertEquals(30f, erased.getTranslationX(), 0.5f);
        assertEquals(-10f, erased.getTranslationY(), 0.5f);
    }
}
