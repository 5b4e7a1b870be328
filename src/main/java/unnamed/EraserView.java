package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Background eraser. It keeps the original bitmap and a mutable ARGB_8888 working copy, shown at
 * its own pixel size at 0,0, so touch coordinates are bitmap pixels. Modes: 0 no drawing, 1 erase,
 * 2 auto (flood clear), 3 lasso, 4 restore, 5 display only. Every change is one undo step.
 */
public class EraserView extends ImageView {

    /** Told whenever undo or redo becomes possible or impossible. */
    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enable);

        void onRedoStateChanged(boolean enable);
    }

    /**
     * Told after each edit: 1 erase stroke, 2 auto fill, 3 lasso cut, 4 restore stroke, 5 lasso
     * path closed.
     */
    public interface ActionListener {
        void onAction(int action);
    }

    private Bitmap original, working;
    private Canvas workCanvas;
    private int mode;
    private boolean touchEnabled = true;
    private int offset;
    private int radius = 28;
    private int threshold = 30;
    /** Zoom of the parent container; radius and offset are divided by it. */
    private float scale = 1f;

    /** Brush point of the current touch, and whether a touch is in progress. */
    private float lastX, lastY;
    private boolean touching;
    private final Path lassoPath = new Path();
    /** Whether lassoPath was closed by ACTION_UP and not yet cut or reset. */
    private boolean lassoClosed;

    private final Paint erasePaint = strokePaint();
    private final Paint restorePaint = strokePaint();
    private final Paint clearPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Snapshots of the working bitmap; current is the index of the state now shown. */
    private final ArrayList<Bitmap> history = new ArrayList<Bitmap>();
    private int current;

    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public EraserView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // SRC, so restored pixels are exactly the original's, alpha included.
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeWidth(3f);
    }

    private static Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /** Keeps bm as the original, edits a copy of it, and starts a new history. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        original = bm;
        restorePaint.setShader(
                new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        showWorking(bm.copy(Bitmap.Config.ARGB_8888, true));
        history.clear();
        history.add(working.copy(Bitmap.Config.ARGB_8888, false));
        current = 0;
        notifyHistory();
    }

    private void showWorking(Bitmap bm) {
        working = bm;
        // Matches the drawable's density, so it is shown one bitmap pixel per view pixel.
        working.setDensity(getResources().getDisplayMetrics().densityDpi);
        workCanvas = new Canvas(working);
        super.setImageBitmap(working);
    }

    public void setMode(int mode) {
        this.mode = mode;
        lassoPath.reset();
        lassoClosed = false;
    }

    /** When false, onTouchEvent returns false, so the parent's listener gets the touches. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Pixels the brush point sits above the finger (below when negative), before zoom. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void updateScale(float scale) {
        this.scale = scale;
    }

    /** Largest R, G or B difference from the touched colour that auto still clears. */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /** A copy of the working bitmap as it is now. */
    public Bitmap getFinalBitmap() {
        return working.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Clears inside (true) or outside (false) the closed lasso path, then resets the path. With no
     * closed path it does nothing.
     */
    public void applyLassoCut(boolean inside) {
        if (!lassoClosed) {
            return;
        }
        lassoClosed = false;
        Path cut = new Path(lassoPath);
        cut.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        workCanvas.drawPath(cut, clearPaint);
        lassoPath.reset();
        commit(3);
    }

    public void undo() {
        if (current > 0) {
            current--;
            showWorking(history.get(current).copy(Bitmap.Config.ARGB_8888, true));
            notifyHistory();
        }
    }

    public void redo() {
        if (current < history.size() - 1) {
            current++;
            showWorking(history.get(current).copy(Bitmap.Config.ARGB_8888, true));
            notifyHistory();
        }
    }

    /** Records the working bitmap as a new undo step, dropping any redo steps, then reports. */
    private void commit(int action) {
        while (history.size() > current + 1) {
            history.remove(history.size() - 1);
        }
        history.add(working.copy(Bitmap.Config.ARGB_8888, false));
        current++;
        invalidate();
        notifyHistory();
        if (actionListener != null) {
            actionListener.onAction(action);
        }
    }

    private void notifyHistory() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(current > 0);
            undoRedoListener.onRedoStateChanged(current < history.size() - 1);
        }
    }

    /**
     * The brush point is (x, y - offset / scale) in bitmap pixels. Erase and restore paint along
     * the path as it is drawn, auto fills on ACTION_DOWN, and lasso closes its path on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mode == 0 || mode == 5) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - offset / scale;
        Paint brush = mode == 1 ? erasePaint : restorePaint;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (mode == 1 || mode == 4) {
                    brush.setStrokeWidth(2 * radius / scale);
                    // With a round cap a point is a filled circle of the stroke width.
                    workCanvas.drawPoint(x, y, brush);
                } else if (mode == 2) {
                    if (autoClear((int) Math.floor(x), (int) Math.floor(y))) {
                        commit(2);
                    }
                } else if (mode == 3) {
                    lassoPath.reset();
                    lassoClosed = false;
                    lassoPath.moveTo(x, y);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == 1 || mode == 4) {
                    workCanvas.drawLine(lastX, lastY, x, y, brush);
                } else if (mode == 3) {
                    lassoPath.lineTo(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (mode == 1 || mode == 4) {
                    workCanvas.drawLine(lastX, lastY, x, y, brush);
                    commit(mode);
                } else if (mode == 3) {
                    lassoPath.lineTo(x, y);
                    lassoPath.close();
                    lassoClosed = true;
                    if (actionListener != null) {
                        actionListener.onAction(5);
                    }
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Clears the 4-connected region around (px, py) whose colours are within the threshold of
     * that pixel's colour. Transparent pixels are never part of the region. Returns whether
     * anything was cleared.
     */
    private boolean autoClear(int px, int py) {
        int w = working.getWidth();
        int h = working.getHeight();
        if (px < 0 || py < 0 || px >= w || py >= h) {
            return false;
        }
        int[] pixels = new int[w * h];
        working.getPixels(pixels, 0, w, 0, 0, w, h);
        int start = py * w + px;
        int seed = pixels[start];
        if (Color.alpha(seed) == 0) {
            return false;
        }
        // Pixels are cleared as they are pushed, so each is pushed at most once.
        int[] stack = new int[w * h];
        int size = 0;
        stack[size++] = start;
        pixels[start] = 0;
        while (size > 0) {
            int i = stack[--size];
            int x = i % w;
            int y = i / w;
            if (x > 0) size = push(pixels, stack, size, i - 1, seed);
            if (x < w - 1) size = push(pixels, stack, size, i + 1, seed);
            if (y > 0) size = push(pixels, stack, size, i - w, seed);
            if (y < h - 1) size = push(pixels, stack, size, i + w, seed);
        }
        working.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    private int push(int[] pixels, int[] stack, int size, int i, int seed) {
        int c = pixels[i];
        if (Color.alpha(c) != 0
                && Math.abs(Color.red(c) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(c) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(c) - Color.blue(seed)) <= threshold) {
            pixels[i] = 0;
            stack[size++] = i;
        }
        return size;
    }

    /** Draws the working bitmap, plus the brush outline during a stroke or the lasso path. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching && (mode == 1 || mode == 4)) {
            canvas.drawCircle(lastX, lastY, radius / scale, outlinePaint);
        } else if (mode == 3) {
            canvas.drawPath(lassoPath, outlinePaint);
        }
    }
}
