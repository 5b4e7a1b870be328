package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Shows the shared photo and opens the Frames, Overlays and Stickers screens on it. Each of them
 * writes its result to editedImage on Done, and onResume shows it again.
 */
public class PhotoEditor extends Activity {

    /**
     * The one photo shared by every editing screen. OptionActivity sets it from the gallery.
     */
    public static Bitmap editedImage;
    ImageView imageView;
    Button framesButton, overlaysButton, stickersButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);

        imageView = (ImageView) findViewById(R.id.image);
        framesButton = (Button) findViewById(R.id.btn_frames);
        overlaysButton = (Button) findViewById(R.id.btn_overlays);
        stickersButton = (Button) findViewById(R.id.btn_stickers);
        framesButton.setOnClickListener(new OpenClickListener(FramesActivity.class));
        overlaysButton.setOnClickListener(new OpenClickListener(OverlaysActivity.class));
        stickersButton.setOnClickListener(new OpenClickListener(StickerActivity.class));
    }

    /**
     * Runs each time this screen comes back to the front, so a Done elsewhere shows here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imageView.setImageBitmap(editedImage);
    }

    class OpenClickListener implements View.OnClickListener {

        final Class<?> screen;

        OpenClickListener(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(PhotoEditor.this, screen));
        }
    }
}
