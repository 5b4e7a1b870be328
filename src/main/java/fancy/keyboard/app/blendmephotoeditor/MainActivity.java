package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fancy.keyboard.app.blendmephotoeditor.eraser.EraserActivity;

/**
 * Has no screen of its own: it opens the gallery at once and hands the picked image's Uri to
 * EraserActivity as its data. Either way it then finishes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                9072);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 9072) {
            Intent eraser = new Intent(this, EraserActivity.class);
            eraser.setData(data.getData());
            startActivity(eraser);
        }
        finish();
    }
}
