package fancy.keyboard.app.blendmephotoeditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Shared by the screen tests: touch events as fingers give them, waiting out the app's worker
 * threads, and a save folder that cannot be made.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** One event with a finger at each (x, y) pair, pointer ids 0, 1, ... */
    public static MotionEvent fingers(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Idles the main looper until the condition holds, for up to 10 s, while the app's threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            SystemClock.sleep(20);
        }
        fail("timed out");
    }

    /** Makes DCIM/Superimpose a link to a path inside a plain file, so the app cannot make that folder. */
    public static File superimposeThatCannotBeMade() throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File superimpose = new File(dcim, "Superimpose"), blocker = new File(dcim, "blocker");
        assertTrue(blocker.createNewFile());
        Files.createSymbolicLink(superimpose.toPath(), new File(blocker, "x").toPath());
        return superimpose;
    }
}
