/*
 * Drives PhotoEditor and the three screens it launches under Robolectric, then checks pixels of
 * the bitmap each screen's image view shows. Each test first places a solid 200x150 photo in the
 * static PhotoEditor.editedImage and builds the editor. open() clicks an editor button, pauses the
 * editor and builds the launched screen from the captured intent. Expected colours are sampled
 * from the matching drawable resources rather than written as constants. backInEditor() resumes
 * the editor, whose image view must then show what the screen wrote back, or the very same photo
 * after Back.
 */
package fancy.keyboard.app.blendmephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.fingers;
import static fancy.keyboard.app.blendmephotoeditor.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * PhotoEditor and the Frames, Overlays and Stickers screens it opens on the shared photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * Solid colour of the test photo; every pixel an edit should leave alone must still read this
     * colour.
     */
    private static final int PHOTO = Color.rgb(20, 40, 230);
    /**
     * The exact bitmap instance put in PhotoEditor.editedImage, so assertSame against it proves a
     * screen showed or handed back this object itself.
     */
    private Bitmap photo;
    /**
     * Kept as a controller rather than an activity so open() and backInEditor() can pause and
     * resume the editor around each child screen.
     */
    private ActivityController<PhotoEditor> editor;

    @Before
    public void startEditor() {
        // Runs before every test, so each test starts from a fresh photo and editor.
        photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // Set before setup() so that the editor built on the next line finds this photo.
        PhotoEditor.editedImage = photo;
        editor = Robolectric.buildActivity(PhotoEditor.class).setup();
    }

    @Test
    public void photoEditorShowsThePhotoAndOpensEachScreen() {
        // click() takes each started intent off the shadow's queue, so each later call sees only
        // the intent its own click started.
        assertSame(photo, shown(editor.get()));
        assertEquals(FramesActivity.class.getName(), click(R.id.btn_frames).getComponent().getClassName());
        assertEquals(OverlaysActivity.class.getName(), click(R.id.btn_overlays).getComponent().getClassName());
        assertEquals(StickerActivity.class.getName(), click(R.id.btn_stickers).getComponent().getClassName());
    }

    @Test
    public void framesDoneWritesTheFramedPhotoBackToTheEditor() {
        FramesActivity frames = open(R.id.btn_frames, FramesActivity.class);
        assertSame(photo, shown(frames));
        frames.findViewById(R.id.f1).performClick();
        // The ring colour is read from the f1 drawable at (2, 50), near its left edge, so the test
        // fixes no colour value of its own.
        int ring = drawablePixel(frames, "f1", 2, 50);
        // (5, 75) lies on the left edge and (100, 3) on the top edge of the 200x150 photo, both
        // inside the ring, while the centre (100, 75) keeps the photo colour.
        assertColor(ring, shown(frames).getPixel(5, 75));
        assertColor(ring, shown(frames).getPixel(100, 3));
        assertColor(PHOTO, shown(frames).getPixel(100, 75));

        // Compare must swap the plain photo in and then restore the framed result at the left
        // edge.
        assertCompareShowsThePhotoWhilePressed(frames, 5, 75, ring);

        frames.findViewById(R.id.done).performClick();
        assertTrue(frames.isFinishing());
        // Done writes a new bitmap back: same 200 px width, ring at the edge and photo in the
        // middle.
        Bitmap back = backInEditor();
        assertEquals(200, back.getWidth());
        assertColor(ring, back.getPixel(5, 75));
        assertColor(PHOTO, back.getPixel(100, 75));
    }

    @Test
    public void eachOfThirtyFramesReplacesTheLastAndBackDropsThem() {
        FramesActivity frames = open(R.id.btn_frames, FramesActivity.class);
        for (int n = 1; n <= 30; n++) {
            // Ids f1 to f30 are looked up by name, and each must have a drawable of the same name
            // for drawablePixel.
            frames.findViewById(id(frames, "f" + n)).performClick();
            // Each ring has its own colour and width: the edge shows only frame n's colour.
            assertColor(drawablePixel(frames, "f" + n, 2, 50), shown(frames).getPixel(5, 75));
            assertColor(PHOTO, shown(frames).getPixel(100, 75));
        }
        // f30's ring is the widest: f1 after it leaves the photo where only f30 reached.
        frames.findViewById(R.id.f1).performClick();
        // (30, 75) is covered only by f30's ring, so reading the photo colour there after picking
        // f1 proves frames replace one another rather than stack.
        assertColor(PHOTO, shown(frames).getPixel(30, 75));
        frames.findViewById(R.id.btn_bck).performClick();
        assertTrue(frames.isFinishing());
        // Back writes nothing: the editor still holds the identical photo object.
        assertSame(photo, backInEditor());
    }

    @Test
    public void overlaysDoneWritesTheBlendBackToTheEditor() {
        OverlaysActivity overlays = open(R.id.btn_overlays, OverlaysActivity.class);
        SeekBar seek = (SeekBar) overlays.findViewById(R.id.seek);
        // The opacity bar stays hidden until an overlay is picked, then the click below shows it.
        assertEquals(View.INVISIBLE, seek.getVisibility());
        overlays.findViewById(R.id.o1).performClick();
        // The o1 drawable's pixel at (32, 32) is blended over the photo at opacity 80 of 255, the
        // starting opacity the screen is expected to use.
        int expected = blend(PHOTO, drawablePixel(overlays, "o1", 32, 32), 80);
        assertColor(expected, shown(overlays).getPixel(100, 75));
        assertEquals(View.VISIBLE, seek.getVisibility());
        // Thumbnails are produced off the main thread, so the test waits until o1's background
        // reaches the loaded width before checking it shows the same blend.
        waitFor(() -> thumbnail(overlays, R.id.o1).getWidth() == 206);
        assertColor(expected, thumbnail(overlays, R.id.o1).getPixel(100, 100));

        overlays.findViewById(R.id.done).performClick();
        assertTrue(overlays.isFinishing());
        assertColor(expected, backInEditor().getPixel(100, 75));
    }

    @Test
    public void overlayThumbnailsSeekBarCompareAndBack() {
        OverlaysActivity overlays = open(R.id.btn_overlays, OverlaysActivity.class);
        // Thumbnails come from an AsyncTask: wait until the last button has its picture.
        waitFor(() -> thumbnail(overlays, R.id.o30).getWidth() == 206);
        for (int n = 1; n <= 30; n++) {
            int tint = blend(PHOTO, drawablePixel(overlays, "o" + n, 32, 32), 80);
            View button = overlays.findViewById(id(overlays, "o" + n));
            Bitmap thumb = thumbnail(overlays, button.getId());
            // Every loaded thumbnail has the same width, a white pixel at x = 1 and, at its
            // centre, the same tint the full photo shows once that button is picked.
            assertEquals(206, thumb.getWidth());
            assertColor(Color.WHITE, thumb.getPixel(1, 100));
            assertColor(tint, thumb.getPixel(100, 100));
            button.performClick();
            assertColor(tint, shown(overlays).getPixel(100, 75));
        }

        // The user drags the seek bar: the photo is re-blended at the new opacity.
        SeekBar seek = (SeekBar) overlays.findViewById(R.id.seek);
        // The tap lands at 90% of the bar's width; the resulting progress depends on the bar's
        // padding, so only a lower bound is checked before that progress is used as the opacity.
        float y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, seek.getWidth() * 0.9f, y));
        seek.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, seek.getWidth() * 0.9f, y));
        int alpha = seek.getProgress();
        assertTrue("progress " + alpha, alpha > 180);
        // o30, the last overlay picked in the loop, is re-blended at the new progress.
        assertColor(blend(PHOTO, drawablePixel(overlays, "o30", 32, 32), alpha), shown(overlays).getPixel(100, 75));
        // A later pick keeps the opacity the user set.
        overlays.findViewById(R.id.o2).performClick();
        int strong = blend(PHOTO, drawablePixel(overlays, "o2", 32, 32), alpha);
        assertColor(strong, shown(overlays).getPixel(100, 75));

        // After release, pixel (100, 75) must show the o2 blend at the user's opacity again.
        assertCompareShowsThePhotoWhilePressed(overlays, 100, 75, strong);

        overlays.findViewById(R.id.btn_bck).performClick();
        assertTrue(overlays.isFinishing());
        // Back discards the overlay: the editor gets the identical photo object.
        assertSame(photo, backInEditor());
    }

    @Test
    public void stickersDoneFlattensTheDraggedStickerIntoThePhoto() {
        StickerActivity stickers = open(R.id.btn_stickers, StickerActivity.class);
        ViewGroup layer = (ViewGroup) stickers.findViewById(R.id.sticker_rel);
        View remove = stickers.findViewById(R.id.remove);
        // The remove button stays hidden while the layer has no stickers.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        stickers.findViewById(R.id.st1).performClick();
        // Runs posted main-looper work before the layer's children are counted.
        idle();
        assertEquals(1, layer.getChildCount());
        View sticker = layer.getChildAt(0);
        // A newly added sticker starts at half scale.
        assertEquals(0.5f, sticker.getScaleX(), 0f);
        assertEquals(View.VISIBLE, remove.getVisibility());

        // Drag the sticker's centre by (100, 50) as a finger would, through its parent.
        float c = sticker.getWidth() / 2f;
        layer.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, c, c));
        layer.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, c + 60, c + 30));
        layer.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, c + 100, c + 50));
        layer.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, c + 100, c + 50));
        assertEquals(100f, sticker.getTranslationX(), 0.01f);
        assertEquals(50f, sticker.getTranslationY(), 0.01f);
        // Lets posted work settle before Done flattens the layer.
        idle();

        stickers.findViewById(R.id.done).performClick();
        assertTrue(stickers.isFinishing());
        Bitmap flat = backInEditor();
        // The photo was fitted to the screen width keeping its 4:3 shape.
        int screenW = stickers.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenW, flat.getWidth());
        assertEquals(screenW * 150 / 200, flat.getHeight());
        // The st1 drawable's colour appears at the dragged centre in the flattened bitmap, while
        // the old centre and the top-right corner keep the photo colour.
        assertColor(drawablePixel(stickers, "st1", 32, 32), flat.getPixel((int) c + 100, (int) c + 50));
        assertColor(PHOTO, flat.getPixel((int) c, (int) c));
        assertColor(PHOTO, flat.getPixel(screenW - 5, 5));
    }

    @Test
    public void stickersFitAPhotoTallerAndWiderThanTheScreenInsideIt() {
        int screenW = editor.get().getResources().getDisplayMetrics().widthPixels;
        // 102 px is taken off the display height; the fitted height must equal exactly this
        // remainder.
        int screenH = editor.get().getResources().getDisplayMetrics().heightPixels - 102;
        PhotoEditor.editedImage = Bitmap.createBitmap(2 * screenW, 4 * screenH, Bitmap.Config.ARGB_8888);
        Bitmap fitted = shown(open(R.id.btn_stickers, StickerActivity.class));
        // The height overflows 4 times, the width 2 times: both shrink to a quarter.
        assertEquals(screenH, fitted.getHeight());
        // Worked through: 4 * screenH scaled by 1/4 gives screenH, and 2 * screenW scaled by 1/4
        // gives screenW / 2, so the larger overflow decides the scale.
        assertEquals(screenW / 2, fitted.getWidth());
    }

    @Test
    public void stickersComeOffNewestFirstAndBackDropsThem() {
        StickerActivity stickers = open(R.id.btn_stickers, StickerActivity.class);
        ViewGroup layer = (ViewGroup) stickers.findViewById(R.id.sticker_rel);
        View remove = stickers.findViewById(R.id.remove);
        // Each tap appends one child, so the children end up in tap order, st1 first.
        for (int n = 1; n <= 30; n++) {
            stickers.findViewById(id(stickers, "st" + n)).performClick();
        }
        assertEquals(30, layer.getChildCount());
        // Remove takes the newest child each time, so the child at index n - 1 must be sticker n,
        // checked by its bitmap's pixel at (32, 32) against the st n drawable.
        for (int n = 30; n >= 1; n--) {
            assertEquals(n, layer.getChildCount());
            // The newest one on the layer is sticker n, in its own drawable's colour.
            BitmapDrawable top = (BitmapDrawable) ((ImageView) layer.getChildAt(n - 1)).getDrawable();
            assertColor(drawablePixel(stickers, "st" + n, 32, 32), top.getBitmap().getPixel(32, 32));
            assertEquals(View.VISIBLE, remove.getVisibility());
            remove.performClick();
        }
        assertEquals(0, layer.getChildCount());
        // Removing the last sticker hides the remove button again.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        remove.performClick(); // nothing left: a further tap changes nothing
        assertEquals(0, layer.getChildCount());

        // A sticker added and then left with Back is discarded, so the editor gets the identical
        // photo.
        stickers.findViewById(R.id.st5).performClick();
        stickers.findViewById(R.id.btn_bck).performClick();
        assertTrue(stickers.isFinishing());
        assertSame(photo, backInEditor());
    }

    /**
     * Returns the intent the click started, taken off the shadow's queue, or null when the click
     * started nothing.
     */
    private Intent click(int buttonId) {
        editor.get().findViewById(buttonId).performClick();
        return shadowOf(editor.get()).getNextStartedActivity();
    }

    /** Clicks PhotoEditor's button and builds the screen from the intent it started; PhotoEditor goes behind. */
    private <T extends Activity> T open(int buttonId, Class<T> screen) {
        Intent intent = click(buttonId);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The editor is paused before the screen is built and resumed in backInEditor(), following
        // the order a real launch would drive.
        editor.pause();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the new screen posted during setup before the test reads its views.
        idle();
        return activity;
    }

    /** PhotoEditor comes back to the front; returns the bitmap its ImageView shows. */
    private Bitmap backInEditor() {
        // The image view is read only after resume(), the point where a written-back result must
        // already be showing.
        editor.resume();
        return shown(editor.get());
    }

    /** Compare shows the plain photo while pressed, and the edit (pixel x, y: edited) once released. */
    private void assertCompareShowsThePhotoWhilePressed(Activity screen, int x, int y, int edited) {
        View compare = screen.findViewById(R.id.compare);
        compare.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 5, 5));
        // While pressed, the screen must show the very photo instance, not a copy.
        assertSame(photo, shown(screen));
        compare.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 5, 5));
        assertColor(edited, shown(screen).getPixel(x, y));
    }

    private static Bitmap shown(Activity activity) {
        // Expects a BitmapDrawable in R.id.image; any other drawable throws a ClassCastException
        // and fails the test.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    /** Until the loader's thumbnails arrive, the buttons show their plain 64x64 layout backgrounds. */
    private static Bitmap thumbnail(Activity activity, int buttonId) {
        return ((BitmapDrawable) activity.findViewById(buttonId).getBackground()).getBitmap();
    }

    private static int id(Activity activity, String name) {
        // Returns 0 when no id of that name exists, so findViewById then returns null and the
        // click throws.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static int drawablePixel(Activity activity, String name, int x, int y) {
        int res = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        // Decodes the resource on each call with the activity's resources, so the sampled pixel is
        // the drawable's own colour as the app would load it.
        return BitmapFactory.decodeResource(activity.getResources(), res).getPixel(x, y);
    }

    private static int blend(int base, int top, int alpha) {
        // Per-channel blend at opacity alpha / 255, ignoring both inputs' alpha. For example, base
        // red 20, top red 220 and alpha 80 give 20 * 0.686 + 220 * 0.314 = 82.7, which rounds to
        // 83.
        float a = alpha / 255f;
        return Color.rgb(Math.round(Color.red(base) * (1 - a) + Color.red(top) * a),
                Math.round(Color.green(base) * (1 - a) + Color.green(top) * a),
                Math.round(Color.blue(base) * (1 - a) + Color.blue(top) * a));
    }

    private static void assertColor(int expected, int actual) {
        // Fails unless actual is fully opaque and each of its RGB channels is within 3 of
        // expected; expected's alpha is not compared.
        assertTrue(String.format("expected #%08X but was #%08X", expected, actual), Color.alpha(actual) == 255
                && Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without advancing time for delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
