/*
 * Shows the image stored at the file path given in the "path" extra and, when the share button is
 * tapped, offers that same file to other apps through a system chooser as an ACTION_SEND stream.
 */
package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the image saved at the extra "path" and shares that file with other apps.
 */
public class ShareActivity extends Activity {

    ImageView imageView;
    Button shareButton;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The path is read once here and the share listener reads this field, so the image shown
        // and the file shared are always the same path.
        path = getIntent().getStringExtra("path");
        imageView = (ImageView) findViewById(R.id.image);
        shareButton = (Button) findViewById(R.id.btn_share);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        shareButton.setOnClickListener(new ShareClickListener());
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }
    }
}
