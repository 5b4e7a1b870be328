package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a view with one finger and pinch-scales it, and optionally rotates it, with two.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 10f;

    /** Told when the first finger goes down and when the last one lifts. */
    public interface TouchCallback {
        void onTouchStarted(View v);

        void onTouchEnded(View v);
    }

    private boolean rotationEnabled;
    private float minScale = 0.5f;
    private TouchCallback callback;

    /**
     * The fingers at the start of the gesture, in the view's own coordinates. Those coordinates
     * move, scale and turn with the view, so measuring against this fixed start gives the change
     * since the view was last updated.
     */
    private float startX, startY, startDistance, startAngle;
    /** Set when a finger lifts, so the next move starts afresh from the remaining finger. */
    private boolean restart;

    public MultiTouchListener setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public MultiTouchListener setMinimumScale(float scale) {
        minScale = scale;
        return this;
    }

    public void setTouchCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(event);
                if (callback != null) {
                    callback.onTouchStarted(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                start(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                restart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (restart) {
                    start(event);
                } else if (event.getPointerCount() > 1) {
                    pinch(view, event);
                } else {
                    // The finger's shift in the view's coordinates, turned into the parent's.
                    float[] shift = {event.getX() - startX, event.getY() - startY};
                    view.getMatrix().mapVectors(shift);
                    view.setTranslationX(view.getTranslationX() + shift[0]);
                    view.setTranslationY(view.getTranslationY() + shift[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    callback.onTouchEnded(view);
                }
                break;
        }
        return true;
    }

    private void start(MotionEvent event) {
        startX = event.getX();
        startY = event.getY();
        if (event.getPointerCount() > 1) {
            startDistance = distance(event);
            startAngle = angle(event);
        }
        restart = false;
    }

    /**
     * Scales by the change in finger distance, kept between the minimum and MAX_SCALE, and
     * rotates by the change in finger angle when enabled.
     */
    private void pinch(View view, MotionEvent event) {
        float scale = view.getScaleX() * distance(event) / startDistance;
        scale = Math.max(minScale, Math.min(MAX_SCALE, scale));
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (rotationEnabled) {
            view.setRotation(view.getRotation() + angle(event) - startAngle);
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
