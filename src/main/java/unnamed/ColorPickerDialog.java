/*
 * Builds an AlertDialog holding a colour swatch above three 0 to 255 bars for red, green and blue,
 * all seeded from initialColor. Moving any bar repaints the swatch from the three bars. OK reports
 * that colour to the listener, and Cancel calls onCancel. Nothing appears until show() is called,
 * and every colour the dialog shows or reports is opaque, because the alpha of initialColor is
 * dropped.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A simple colour picker: a swatch above red, green and blue bars, with OK and Cancel buttons.
 */
public class ColorPickerDialog {

    /** Receives the outcome of the dialog. */
    public interface OnColorPickerListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    private final OnColorPickerListener listener;
    private final View swatch;
    private final SeekBar redBar, greenBar, blueBar;
    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, int initialColor, OnColorPickerListener listener) {
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ImageUtils.dpToPx(context, 16);
        layout.setPadding(padding, padding, padding, padding);

        swatch = new View(context);
        // The colour is rebuilt with Color.rgb, so the swatch starts opaque even when initialColor
        // has alpha; for example, 0x80FF0000 shows as 0xFFFF0000.
        swatch.setBackgroundColor(Color.rgb(Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)));
        layout.addView(swatch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(context, 48)));

        // The bars are created in red, green, blue order, and currentColor later reads all three,
        // so each of them must exist before any listener fires.
        redBar = addBar(context, layout, Color.red(initialColor));
        greenBar = addBar(context, layout, Color.green(initialColor));
        blueBar = addBar(context, layout, Color.blue(initialColor));

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new OkClick())
                .setNegativeButton(android.R.string.cancel, new CancelClick())
                .create();
    }

    public void show() {
        dialog.show();
    }

    private SeekBar addBar(Context context, LinearLayout layout, int value) {
        SeekBar bar = new SeekBar(context);
        // With a maximum of 255, a bar's progress is directly the 8-bit channel value, with no
        // further scaling.
        bar.setMax(255);
        // Progress is set before the listener is attached, so no BarChange runs while greenBar or
        // blueBar is still null; swapping these two steps would make currentColor read a null bar
        // during construction.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new BarChange());
        layout.addView(bar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private int currentColor() {
        // For example, bars at 255, 128 and 0 give 0xFFFF8000.
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    /** Repaints the swatch whenever a bar moves. */
    private class BarChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            swatch.setBackgroundColor(currentColor());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class OkClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface d, int which) {
            // The colour is read from the bars at the moment OK is clicked, not from the swatch.
            listener.onColorPicked(ColorPickerDialog.this, currentColor());
        }
    }

    private class CancelClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface d, int which) {
            // Only the Cancel button reaches onCancel, because no cancel listener is set on the
            // AlertDialog itself.
            listener.onCancel(ColorPickerDialog.this);
        }
    }
}
