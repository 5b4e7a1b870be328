package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

import unnamed.ImageUtils;

/**
 * The launcher screen. Superimpose opens MainActivity, Photo editor picks a photo from the gallery
 * and opens it in PhotoEditor, and Back opens the exit grid of GridActivity1.
 */
public class OptionActivity extends Activity {

    Button superimposeButton, photoEditorButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        superimposeButton = (Button) findViewById(R.id.btn_superimpose);
        photoEditorButton = (Button) findViewById(R.id.btn_photo_editor);
        superimposeButton.setOnClickListener(new SuperimposeClickListener());
        photoEditorButton.setOnClickListener(new PhotoEditorClickListener());
    }

    /**
     * The picked photo becomes the shared PhotoEditor.editedImage before PhotoEditor opens. A
     * cancelled pick leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 9072) {
            try {
                PhotoEditor.editedImage = ImageUtils.getBitmapFromUri(data.getData(), this);
                startActivity(new Intent(this, PhotoEditor.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This screen stays in the task, so the grid's Cancel can bring it back.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, GridActivity1.class));
    }

    class SuperimposeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(OptionActivity.this, MainActivity.class));
        }
    }

    /**
     * The request code 9072 must match the check in onActivityResult.
     */
    class PhotoEditorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                    9072);
        }
    }
}
