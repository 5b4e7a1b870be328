package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets one finger drag the view it is set on. Raw screen coordinates are used, so the view's own
 * movement does not disturb the drag.
 */
public class StickerTouchListener implements View.OnTouchListener {
    /** Translation minus the raw finger position, taken at ACTION_DOWN. */
    private float offsetX, offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                offsetX = view.getTranslationX() - event.getRawX();
                offsetY = view.getTranslationY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() + offsetX);
                view.setTranslationY(event.getRawY() + offsetY);
                break;
        }
        return true;
    }
}
