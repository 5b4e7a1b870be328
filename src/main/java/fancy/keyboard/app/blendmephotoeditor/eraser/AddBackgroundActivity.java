/*
 * Lets the user put the cutout from EraserActivity over a new background and save the result as a
 * JPEG. The background can be one of 25 bundled drawables (ab1 to ab25), a gallery pick, a camera
 * shot or a plain colour. Each picture choice goes through ImageUtils.resizeBitmap and then sizes
 * canvasLayout to the bitmap. A colour choice stretches canvasLayout to its parent and clears the
 * picture. Once the first layout pass is done, sample 1 is applied and the cutout is made movable.
 * Saving captures canvasLayout and the logo bar on the UI thread, then a worker thread overlays
 * them and writes the file into DCIM/Superimpose. The worker shares savedPath and the static
 * resultBitmap with the progress dialog's dismiss listener, which reports the outcome and opens
 * ShareActivity.
 */
package fancy.keyboard.app.blendmephotoeditor.eraser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fancy.keyboard.app.blendmephotoeditor.MainActivity;
import fancy.keyboard.app.blendmephotoeditor.R;
import fancy.keyboard.app.blendmephotoeditor.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ColorPickerDialog;
import unnamed.ImageUtils;
import unnamed.MultiTouchListener;

public class AddBackgroundActivity extends Activity {
    private ImageView imageView, erasedImageView;
    /**
     * Button sampleButtonN is found by id bN and, when tapped, loads drawable abN, for N from 1 to
     * 25.
     */
    private Button colorButton, cameraButton, galleryButton, sampleButton1, sampleButton2, sampleButton3, sampleButton4,
            sampleButton5, sampleButton6, sampleButton7, sampleButton8, sampleButton9, sampleButton10, sampleButton11,
            sampleButton12, sampleButton13, sampleButton14, sampleButton15, sampleButton16, sampleButton17, sampleButton18,
            sampleButton19, sampleButton20, sampleButton21, sampleButton22, sampleButton23, sampleButton24, sampleButton25;
    /**
     * The background picture currently shown in imageView, already resized; each background choice
     * replaces it.
     */
    private Bitmap currentBitmap;
    /**
     * Static, so it outlives this instance. It is first set to the captured canvas, and the save
     * worker then replaces it with that capture overlaid with the logo.
     */
    public static Bitmap resultBitmap;
    /**
     * Written by the save worker thread and read by the dismiss listener on the UI thread; null
     * means the last save produced no file.
     */
    private String savedPath;
    private RelativeLayout canvasLayout, mainLayout;
    /**
     * Bounds passed to every resizeBitmap call; computed once in onCreate from the display size.
     */
    private int maxImageWidth, maxImageHeight;
    /**
     * Set by openCamera and read back in onActivityResult, because the camera writes to this file
     * instead of returning the image in the intent. Kept in the saved state, since the screen may
     * be rebuilt while the camera app is open.
     */
    private File cameraFile = null;
    /**
     * Last colour picked, handed to ColorPickerDialog as its starting colour; starts as white.
     */
    private int bgColor = Color.WHITE;
    private LinearLayout logoLayout;
    /**
     * Loaded in onCreate and reloaded after each close; onBackPressed shows it only if it has
     * finished loading.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any other setup, so a camera result that arrives after the activity is
        // rebuilt still finds the file it should read.
        if (savedInstanceState != null) cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_background_eraser);

        loadInterstitialAd();
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        canvasLayout = (RelativeLayout) findViewById(R.id.rel);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        colorButton = (Button) findViewById(R.id.colorback);
        cameraButton = (Button) findViewById(R.id.cam1);
        galleryButton = (Button) findViewById(R.id.gal1);

        imageView = (ImageView) findViewById(R.id.image);
        erasedImageView = (ImageView) findViewById(R.id.erased_image);
        TextView tv = (TextView) findViewById(R.id.headertext);
        Typeface tf = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
        tv.setTypeface(tf);

        sampleButton1 = (Button) findViewById(R.id.b1);
        sampleButton2 = (Button) findViewById(R.id.b2);
        sampleButton3 = (Button) findViewById(R.id.b3);
        sampleButton4 = (Button) findViewById(R.id.b4);
        sampleButton5 = (Button) findViewById(R.id.b5);
        sampleButton6 = (Button) findViewById(R.id.b6);
        sampleButton7 = (Button) findViewById(R.id.b7);
        sampleButton8 = (Button) findViewById(R.id.b8);
        sampleButton9 = (Button) findViewById(R.id.b9);
        sampleButton10 = (Button) findViewById(R.id.b10);
        sampleButton11 = (Button) findViewById(R.id.b11);
        sampleButton12 = (Button) findViewById(R.id.b12);
        sampleButton13 = (Button) findViewById(R.id.b13);
        sampleButton14 = (Button) findViewById(R.id.b14);
        sampleButton15 = (Button) findViewById(R.id.b15);
        sampleButton16 = (Button) findViewById(R.id.b16);
        sampleButton17 = (Button) findViewById(R.id.b17);
        sampleButton18 = (Button) findViewById(R.id.b18);
        sampleButton19 = (Button) findViewById(R.id.b19);
        sampleButton20 = (Button) findViewById(R.id.b20);
        sampleButton21 = (Button) findViewById(R.id.b21);
        sampleButton22 = (Button) findViewById(R.id.b22);
        sampleButton23 = (Button) findViewById(R.id.b23);
        sampleButton24 = (Button) findViewById(R.id.b24);
        sampleButton25 = (Button) findViewById(R.id.b25);

        // Metrics are in physical pixels, which is why the margins below are converted from dp
        // before they are subtracted.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Leave room for the margins and the header/footer bars
        maxImageWidth = width - ImageUtils.dpToPx(this, 2);
        maxImageHeight = height - ImageUtils.dpToPx(this, 107);

        // Posting defers work until canvasLayout is attached and laid out. LayoutReadyPoster posts
        // once more on mainLayout, so the cutout setup runs only after both queues have drained.
        canvasLayout.post(new LayoutReadyPoster());
        colorButton.setOnClickListener(new ColorClick());
        cameraButton.setOnClickListener(new CameraClick());
        galleryButton.setOnClickListener(new GalleryClick());
        // Samples 1 to 5 use the named listener classes below and samples 6 to 25 use inline
        // listeners. All of them do the same steps with a different drawable.
        sampleButton1.setOnClickListener(new Sample1Click());
        sampleButton2.setOnClickListener(new Sample2Click());
        sampleButton3.setOnClickListener(new Sample3Click());
        sampleButton4.setOnClickListener(new Sample4Click());
        sampleButton5.setOnClickListener(new Sample5Click());
        sampleButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab6);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                // canvasLayout is given the exact size of the resized picture, so a later
                // captureLayout call produces a bitmap with the picture's own dimensions.
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                // Clears any colour left from ColorPickCallback, so only the picture shows as
                // background.
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab7);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab8);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab9);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab10);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab11);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab12);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab13);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab14);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab15);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab16);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab17);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab18);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab19);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab20);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab21);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab22);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab23);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab24);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        sampleButton25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab25);
                currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, this button just closes the activity, with no ad and no
                // new MainActivity.
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captured on the UI thread at tap time, before the logo bar is shown, so the logo
                // never ends up inside this capture.
                resultBitmap = captureLayout(canvasLayout);
                // Briefly show the logo bar to capture it as a bitmap
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                // The cached bitmap belongs to the view and is dropped when caching is turned off
                // on the next line, so a copy is taken first for the worker thread to use.
                Bitmap logoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
                // shift after the capture.
                logoLayout.setVisibility(View.INVISIBLE);
                final ProgressDialog dialog = ProgressDialog.show(AddBackgroundActivity.this, "", getString(R.string.save_image_), true);
                // Because the dialog cannot be cancelled, only the worker thread's dismiss calls
                // end it, and so fire the listener below.
                dialog.setCancelable(false);

                // The overlay, file write and media-scan broadcast run off the UI thread, so the
                // spinner keeps animating while the JPEG is encoded.
                new Thread(new SaveRunnable(logoBitmap, dialog)).start();

                // Every dismissal runs this listener, which shows the saved path and opens
                // ShareActivity, or reports that nothing was saved.
                dialog.setOnDismissListener(new DismissListener());
            }

            // Runs on the UI thread after SaveRunnable calls dismiss, by which time savedPath
            // holds that run's outcome.
            class DismissListener implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // savedPath is the value the worker thread wrote for this save, or null when
                    // nothing was saved: then there is no file to share.
                    if (savedPath == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + savedPath, Toast.LENGTH_SHORT).show();
                    Intent shareIntent = new Intent(AddBackgroundActivity.this, ShareActivity.class);
                    // ShareActivity receives "way" = "addBack" and "path" = the file just written.
                    shareIntent.putExtra("way", "addBack");
                    shareIntent.putExtra("path", savedPath);
                    startActivity(shareIntent);
                }
            }

            // Holds the logo bitmap and the dialog it must dismiss when it finishes. Both are
            // final so the worker thread sees the values passed in at construction.
            class SaveRunnable implements Runnable {
                final Bitmap bitmap;
                final ProgressDialog dialog;

                SaveRunnable(Bitmap bitmap, ProgressDialog dialog) {
                    this.bitmap = bitmap;
                    this.dialog = dialog;
                }

                @Override
                public void run() {
                    try {
                        // The captured canvas in resultBitmap is replaced by the result of
                        // overlaying the logo bitmap onto it; the file written below is this
                        // combined image.
                        resultBitmap = ImageUtils.overlayBitmap(resultBitmap, bitmap);
                        // The folder sits under the public DCIM directory, so the saved photos
                        // live outside app-private storage.
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Superimpose");
                        if (!dir.exists()) {
                            boolean created = dir.mkdirs();
                            if (!created) {
                                Log.d("", "Can't create directory to save image.");
                                // A toast can only be shown from the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_dir_warn), Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Clearing the path before dismissing makes the listener also show
                                // save_failed, in addition to the create_dir_warn toast posted
                                // above.
                                savedPath = null;
                                dialog.dismiss();
                                return;
                            }
                        }
                        // Each name is stamped with the current time in milliseconds, giving for
                        // example Photo_<millis>.jpg, so separate saves do not write over each
                        // other.
                        savedPath = dir.getPath() + File.separator + "Photo_" + System.currentTimeMillis() + ".jpg";
                        File capturedImage = new File(savedPath);
                        FileOutputStream out = null;
                        try {
                            if (!capturedImage.exists()) capturedImage.createNewFile();
                            out = new FileOutputStream(capturedImage);
                            // JPEG at quality 100; JPEG has no alpha channel, so the written file
                            // holds no transparency even though the capture was ARGB_8888.
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();

                            // The scan request makes the new file show up in gallery apps without
                            // waiting for a full media rescan.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(capturedImage)));
                        } catch (Exception e) {
                            // After a write failure the stream is closed and savedPath cleared, so
                            // the dismissal below reports the failure instead of sharing.
                            e.printStackTrace();
                            savedPath = null;
                            try {
                                if (out != null) out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Keeps the progress dialog up for one more second after the write before
                        // the dismiss listener runs.
                        Thread.sleep(1000);
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Opens the colour picker, starting at the last colour chosen.
     */
    class ColorClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(AddBackgroundActivity.this, bgColor, new ColorPickCallback());
            colorPickerDialog.show();
        }

        class ColorPickCallback implements ColorPickerDialog.OnColorPickerListener {
            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }

            @Override
            public void onColorPicked(ColorPickerDialog dialog, int color) {
                // A colour background fills the whole parent: the canvas is stretched to
                // MATCH_PARENT and the picture is cleared, so a following save captures the colour
                // behind the cutout.
                canvasLayout.setBackgroundColor(color);
                // Remembered so the next ColorClick opens the picker at this colour.
                bgColor = color;
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setImageBitmap(null);
            }
        }
    }

    class CameraClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openCamera();
        }
    }

    class GalleryClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openGallery();
        }
    }

    /**
     * Besides its button, this listener is triggered from ViewReadyRunnable, which makes ab1 the
     * starting background.
     */
    class Sample1Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab1);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
            imageView.setImageBitmap(currentBitmap);
            canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    class Sample2Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab2);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
            imageView.setImageBitmap(currentBitmap);
            canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    class Sample3Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab3);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
            imageView.setImageBitmap(currentBitmap);
            canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);

        }
    }

    class Sample4Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab4);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
            imageView.setImageBitmap(currentBitmap);
            canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    class Sample5Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ab5);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
            imageView.setImageBitmap(currentBitmap);
            canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the "cameraFile" read in onCreate.
        outState.putSerializable("cameraFile", cameraFile);
    }

    /**
     * The camera app writes its full-size picture to cameraFile rather than returning it in the
     * result intent. Request code 9062 tells onActivityResult to read that file.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fixed name in the external storage root, so each camera use overwrites the previous
        // temp.jpg.
        cameraFile = new File(Environment.getExternalStorageDirectory(),
                "temp.jpg");
        Uri outputFileUri = Uri.fromFile(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, 9062);
    }

    /**
     * Request code 9072 marks the result as a gallery pick. The chooser lets the user choose which
     * app supplies the image.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                9072);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored and the current
        // background stays.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9072) {
                try {
                    // For a gallery pick the image URI comes from the returned intent; the camera
                    // branch reads cameraFile instead.
                    currentBitmap = ImageUtils.getBitmapFromUri(data.getData(), this);
                    currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                    imageView.setImageBitmap(currentBitmap);
                    canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 9062) {
                try {
                    currentBitmap = ImageUtils.getBitmapFromUri(Uri.fromFile(cameraFile), this);
                    currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxImageWidth, maxImageHeight);
                    imageView.setImageBitmap(currentBitmap);
                    canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    // Requests a redraw of the canvas after it has been resized to the camera
                    // image.
                    canvasLayout.invalidate();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs from canvasLayout's queue and posts again on mainLayout, so the setup in
     * ViewReadyRunnable happens after both layouts have had their pass.
     */
    class LayoutReadyPoster implements Runnable {
        @Override
        public void run() {
            mainLayout.post(new ViewReadyRunnable());
        }

        class ViewReadyRunnable implements Runnable {
            @Override
            public void run() {
                // Applies sample 1 as the starting background by running its click listener.
                sampleButton1.performClick();
                // The cutout comes from EraserActivity's static resultBitmap, so it must have been
                // set before this screen opens.
                erasedImageView.setImageBitmap(EraserActivity.resultBitmap);
                // The cutout can be dragged, rotated, and scaled down to 0.1 of its size, while
                // the background picture stays fixed.
                MultiTouchListener erasedBackTouchListener = new MultiTouchListener()
                        .setRotationEnabled(true)
                        .setMinimumScale(0.1f);
                erasedImageView.setOnTouchListener(erasedBackTouchListener);
            }
        }
    }

    /**
     * Creates a fresh InterstitialAd with the unit id from R.string.full and starts loading it. It
     * is called again after each close, so a later back press can show a new ad.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Renders the layout at its current on-screen size into a new ARGB_8888 bitmap and returns it
     * after ImageUtils.cropBitmap. A layout whose width or height is still zero makes
     * Bitmap.createBitmap throw.
     */
    private Bitmap captureLayout(RelativeLayout layout) {
        try {
            Bitmap returnedBitmap = Bitmap.createBitmap(layout.getWidth(),
                    layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            layout.draw(canvas);
            return ImageUtils.cropBitmap(returnedBitmap);
        } finally {
            // Runs whether drawing succeeds or throws.
            layout.destroyDrawingCache();
        }
    }

    /**
     * Back never returns to the previous screen here. It starts MainActivity, either at once or
     * after a loaded interstitial has been closed.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The listener is attached right after show; its onAdClosed reloads an ad and then
            // opens MainActivity.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
    }
}
