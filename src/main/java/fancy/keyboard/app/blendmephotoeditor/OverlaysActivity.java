/*
 * Blends one of thirty bundled overlay images over the photo held in PhotoEditor.editedImage, lets
 * a slider set the overlay's opacity, and writes the blended result back to that same static field
 * on Done. onCreate reads the photo into baseImage, starts a background task that renders small
 * framed previews of every overlay for the button backgrounds, and wires the listeners. Each
 * overlay tap decodes the full-size overlay into selectedOverlay and blends it onto baseImage at
 * overlayAlpha, and slider moves reblend the same pair. The listeners run on the UI thread; the
 * task's background step reads only overlayAlpha from the activity's state.
 */
package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Full-screen editing screen whose state lives in its fields: the photo as it arrived, the latest
 * overlay choice and its blended result, and the current opacity. Within this class the image
 * enters and leaves only through PhotoEditor.editedImage.
 */
public class OverlaysActivity extends Activity {

    /**
     * Header, content and footer containers from activity_overlays; only the footer is shown with
     * an animation at startup.
     */
    RelativeLayout headerLayout, contentLayout, footerLayout;
    /**
     * Animations loaded from R.anim in onCreate; bottomUpAnimation is started on the footer when
     * the screen opens.
     */
    Animation bottomUpAnimation, bottomDownAnimation;
    /**
     * Main preview, showing baseImage at first, then blendedImage, and baseImage again while
     * Compare is held down.
     */
    ImageView imageView;
    /**
     * doneButton commits the blend. overlayButton1 to overlayButton30 select drawables o1 to o30
     * and later carry their preview thumbnails as backgrounds. compareButton shows the unblended
     * photo while pressed.
     */
    Button doneButton,
            overlayButton1, overlayButton2, overlayButton3, overlayButton4, overlayButton5,
            overlayButton6, overlayButton7, overlayButton8, overlayButton9, overlayButton10,
            overlayButton11, overlayButton12, overlayButton13, overlayButton14, overlayButton15,
            overlayButton16, overlayButton17, overlayButton18, overlayButton19, overlayButton20,
            overlayButton21, overlayButton22, overlayButton23, overlayButton24, overlayButton25,
            overlayButton26, overlayButton27, overlayButton28, overlayButton29, overlayButton30, compareButton;

    /**
     * baseImage is assigned only in onCreate, so every blend starts from the photo as it arrived;
     * selectedOverlay is the last full-size overlay decoded and stays null until the first tap;
     * blendedImage is what Done writes back and starts as the same object as baseImage.
     */
    Bitmap baseImage, selectedOverlay, blendedImage;
    /**
     * Opacity slider; its progress is copied straight into overlayAlpha because both use the 0 to
     * 255 range.
     */
    SeekBar seekBar;
    /**
     * Opacity of the overlay layer in Drawable alpha units, from 0 (invisible) to 255 (opaque). 80
     * is about 31% opacity (80 / 255 ≈ 0.31). The seek bar starts at this value in onCreate, so
     * the slider and the first blend agree.
     */
    int overlayAlpha = 80;
    /**
     * Title in the header, styled with inlineTypeface.
     */
    TextView headerText;
    /**
     * Typefaces built from font files bundled in assets; one styles the header title and the other
     * styles the Compare label in bold.
     */
    Typeface aspergitTypeface;
    Typeface inlineTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as Activity requires before any window or view setup.
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; once content is added the window
        // no longer accepts feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar so the preview can use the whole screen height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All findViewById calls below depend on this layout being inflated first.
        setContentView(R.layout.activity_overlays);

        headerLayout = (RelativeLayout) findViewById(R.id.header);
        contentLayout = (RelativeLayout) findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);
        imageView = (ImageView) findViewById(R.id.image);
        doneButton = (Button) findViewById(R.id.done);
        seekBar = (SeekBar) findViewById(R.id.seek);
        headerText = (TextView) findViewById(R.id.headertext);
        compareButton = (Button) findViewById(R.id.compare);

        // Buttons o1 to o30 in the layout map one to one onto drawables R.drawable.o1 to o30 in
        // the tap handlers and in OverlayLoaderTask; keep the numbers aligned when adding or
        // removing an overlay.
        overlayButton1 = (Button) findViewById(R.id.o1);
        overlayButton2 = (Button) findViewById(R.id.o2);
        overlayButton3 = (Button) findViewById(R.id.o3);
        overlayButton4 = (Button) findViewById(R.id.o4);
        overlayButton5 = (Button) findViewById(R.id.o5);
        overlayButton6 = (Button) findViewById(R.id.o6);
        overlayButton7 = (Button) findViewById(R.id.o7);
        overlayButton8 = (Button) findViewById(R.id.o8);
        overlayButton9 = (Button) findViewById(R.id.o9);
        overlayButton10 = (Button) findViewById(R.id.o10);
        overlayButton11 = (Button) findViewById(R.id.o11);
        overlayButton12 = (Button) findViewById(R.id.o12);
        overlayButton13 = (Button) findViewById(R.id.o13);
        overlayButton14 = (Button) findViewById(R.id.o14);
        overlayButton15 = (Button) findViewById(R.id.o15);
        overlayButton16 = (Button) findViewById(R.id.o16);
        overlayButton17 = (Button) findViewById(R.id.o17);
        overlayButton18 = (Button) findViewById(R.id.o18);
        overlayButton19 = (Button) findViewById(R.id.o19);
        overlayButton20 = (Button) findViewById(R.id.o20);
        overlayButton21 = (Button) findViewById(R.id.o21);
        overlayButton22 = (Button) findViewById(R.id.o22);
        overlayButton23 = (Button) findViewById(R.id.o23);
        overlayButton24 = (Button) findViewById(R.id.o24);
        overlayButton25 = (Button) findViewById(R.id.o25);
        overlayButton26 = (Button) findViewById(R.id.o26);
        overlayButton27 = (Button) findViewById(R.id.o27);
        overlayButton28 = (Button) findViewById(R.id.o28);
        overlayButton29 = (Button) findViewById(R.id.o29);
        overlayButton30 = (Button) findViewById(R.id.o30);


        bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

        // The footer must be VISIBLE before startAnimation, because a view that is not visible
        // draws nothing while it animates.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(bottomUpAnimation);


        // Both fields point at the same bitmap, so Done before any overlay tap writes the
        // unchanged photo back, and Compare shows no difference until a blend exists.
        baseImage = PhotoEditor.editedImage;
        blendedImage = PhotoEditor.editedImage;
        imageView.setImageBitmap(baseImage);

        // 0 to 255 is the range Drawable.setAlpha accepts, so progress needs no scaling; progress
        // 128 gives about half overlay opacity.
        seekBar.setMax(255);
        // The change listener is attached only further down, so this initial setProgress triggers
        // no blend while selectedOverlay is still null.
        seekBar.setProgress(overlayAlpha);

        aspergitTypeface = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        inlineTypeface = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
        headerText.setTypeface(inlineTypeface);
        // Typeface.BOLD asks for a bold style of the Aspergit face.
        compareButton.setTypeface(aspergitTypeface, Typeface.BOLD);

        //load and apply overlays
        OverlayLoaderTask task = new OverlayLoaderTask();
        // execute runs onPreExecute on this thread before returning, so scaledBase is built from
        // the baseImage set above. The listeners below are attached while doInBackground is still
        // working, so overlays can be tapped before their thumbnails appear.
        task.execute();

        // Back closes the screen without touching PhotoEditor.editedImage.
        findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());

        // Buttons 1 to 8 use the named listener classes at the end of the class and buttons 9 to
        // 30 use anonymous listeners; all run the same four steps, so a change to tap behaviour
        // has to be made in all thirty.
        overlayButton1.setOnClickListener(new Overlay1ClickListener());

        overlayButton2.setOnClickListener(new Overlay2ClickListener());

        overlayButton3.setOnClickListener(new Overlay3ClickListener());

        overlayButton4.setOnClickListener(new Overlay4ClickListener());

        overlayButton5.setOnClickListener(new Overlay5ClickListener());

        overlayButton6.setOnClickListener(new Overlay6ClickListener());

        overlayButton7.setOnClickListener(new Overlay7ClickListener());

        overlayButton8.setOnClickListener(new Overlay8ClickListener());

        overlayButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-resolution resource is decoded on every tap instead of reusing the
                // 200x200 thumbnail, because the blend is drawn at baseImage's full size;
                // blendOverlay stretches the overlay to that size.
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o9);
                // Blending onto baseImage rather than blendedImage means a new choice replaces the
                // previous overlay instead of stacking on it: tapping o9 and then o10 shows only
                // o10 over the photo.
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                // The slider appears once selectedOverlay is set, so slider moves have an overlay
                // to reblend.
                seekBar.setVisibility(View.VISIBLE);
            }
        });


        overlayButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o10);
                // Uses the current overlayAlpha, so an opacity set with the slider carries over to
                // the next overlay chosen: with the slider at 200, o10 appears at about 78%
                // opacity (200 / 255).
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o11);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o12);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o13);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o14);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o15);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o16);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o17);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o18);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o19);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o20);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                // The blend runs on the UI thread inside the tap, so its time grows with the pixel
                // count of baseImage.
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o21);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o22);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o23);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o24);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o25);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o26);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o27);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o28);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });

        overlayButton29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o29);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });


        overlayButton30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Last of the thirty choices; R.drawable.o30 is also decoded by OverlayLoaderTask
                // for this button's thumbnail.
                selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o30);
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
                seekBar.setVisibility(View.VISIBLE);
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so later overlay taps blend at the same opacity; fromUser is not checked,
                // so programmatic progress changes reblend too.
                overlayAlpha = progress;
                // Reblends from baseImage each time, so moving the slider back and forth never
                // compounds the effect. setAlpha scales each overlay pixel's own alpha: a pixel
                // with alpha 200 at progress 128 ends up near 100 (200 × 128 / 255 ≈ 100.4), and
                // at progress 0 the result looks like baseImage.
                blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
                imageView.setImageBitmap(blendedImage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishes the blend through the shared static field; if no overlay was tapped,
                // blendedImage is still the object read in onCreate, so the photo is left as it
                // was.
                PhotoEditor.editedImage = blendedImage;
                finish();
            }
        });

        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing shows the original photo and releasing restores the blend; other
                // actions such as ACTION_MOVE leave the preview as it is.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setImageBitmap(baseImage);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.setImageBitmap(blendedImage);
                        break;
                }
                // Returning true consumes the event, which is what keeps ACTION_UP coming to this
                // listener after ACTION_DOWN.
                return true;
            }
        });

    }

    /**
     * Draws base and then overlay into a new bitmap the size of base, with overlay at the given
     * alpha from 0 to 255. LayerDrawable gives each layer the full bounds, so the overlay is
     * stretched to base's size whatever its own: a 720x720 overlay over a 1080x1920 photo is drawn
     * at 1080x1920, changing its aspect ratio. It uses only its arguments and locals, and is
     * called both from UI-thread listeners and from OverlayLoaderTask's background step.
     */
    private Bitmap blendOverlay(Bitmap base, Bitmap overlay, int alpha) {

        // ARGB_8888 keeps an alpha channel at 8 bits per channel, so translucent overlay pixels
        // composite smoothly; the size comes from base alone.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);

        // Array index is drawing order: layers[0] is painted first, so layers[1] lands on top.
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(base);
        layers[1] = new BitmapDrawable(overlay);
        // Apply alpha to the overlay
        layers[1].setAlpha(alpha);
        // The alpha was set on the child drawable before wrapping; LayerDrawable draws each child
        // with its own alpha, leaving the base layer at full opacity.
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // The canvas writes straight into result, so the draw below fills the bitmap that is
        // returned.
        Canvas canvas = new Canvas(result);
        // A new drawable has empty bounds and would draw nothing; setting them to the canvas size
        // makes both layers fill result.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        return result;
    }

    /**
     * Returns a new bitmap that is bmp enlarged by borderSize on every side and framed in color: a
     * 200x200 input with borderSize 3 becomes 206x206, with the picture drawn at offset (3, 3).
     * The new bitmap takes bmp's pixel config.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize, int color) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        // Filling the whole bitmap first and then drawing bmp over the middle leaves color showing
        // only in the borderSize-wide frame.
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }


    /**
     * Builds the button thumbnails in three phases: onPreExecute on the UI thread shrinks the
     * photo, doInBackground decodes, shrinks, blends and frames each overlay off the UI thread,
     * and onPostExecute on the UI thread sets the results as button backgrounds. As an inner class
     * it reads the activity's fields and calls blendOverlay and addBorder directly.
     */
    class OverlayLoaderTask extends AsyncTask<Void, Void, Void> {

        /**
         * overlayN hold the 200x200 overlays; scaledBase is the shrunk photo shared by all thirty
         * blends.
         */
        Bitmap overlay1, overlay2, overlay3, overlay4, overlay5, overlay6, overlay7, overlay8, overlay9, overlay10;
        Bitmap overlay11, overlay12, overlay13, overlay14, overlay15, overlay16, overlay17, overlay18, overlay19, overlay20;
        Bitmap overlay21, overlay22, overlay23, overlay24, overlay25, overlay26, overlay27, overlay28, overlay29, overlay30, scaledBase;
        /**
         * Finished 206x206 framed thumbnails, written in doInBackground and read in onPostExecute;
         * overlayButtonN receives blendedOverlayN.
         */
        Bitmap blendedOverlay1, blendedOverlay2, blendedOverlay3, blendedOverlay4, blendedOverlay5, blendedOverlay6, blendedOverlay7, blendedOverlay8, blendedOverlay9, blendedOverlay10;
        Bitmap blendedOverlay11, blendedOverlay12, blendedOverlay13, blendedOverlay14, blendedOverlay15, blendedOverlay16, blendedOverlay17, blendedOverlay18, blendedOverlay19, blendedOverlay20;
        Bitmap blendedOverlay21, blendedOverlay22, blendedOverlay23, blendedOverlay24, blendedOverlay25, blendedOverlay26, blendedOverlay27, blendedOverlay28, blendedOverlay29, blendedOverlay30;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the background step starts. Both sides go to 200, so a
            // non-square photo is squashed: 1080x1920 shrinks 5.4 times across and 9.6 times down.
            // false selects unfiltered sampling, which is cheaper at thumbnail size.
            scaledBase = Bitmap.createScaledBitmap(baseImage, 200, 200, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            //load bitmap resources
            overlay1 = BitmapFactory.decodeResource(getResources(), R.drawable.o1);
            // Each overlay is decoded at full size and the variable then holds its 200x200
            // version, the same size as scaledBase, which keeps each thumbnail blend small.
            overlay1 = Bitmap.createScaledBitmap(overlay1, 200, 200, false);
            overlay2 = BitmapFactory.decodeResource(getResources(), R.drawable.o2);
            overlay2 = Bitmap.createScaledBitmap(overlay2, 200, 200, false);
            overlay3 = BitmapFactory.decodeResource(getResources(), R.drawable.o3);
            overlay3 = Bitmap.createScaledBitmap(overlay3, 200, 200, false);
            overlay4 = BitmapFactory.decodeResource(getResources(), R.drawable.o4);
            overlay4 = Bitmap.createScaledBitmap(overlay4, 200, 200, false);
            overlay5 = BitmapFactory.decodeResource(getResources(), R.drawable.o5);
            overlay5 = Bitmap.createScaledBitmap(overlay5, 200, 200, false);
            overlay6 = BitmapFactory.decodeResource(getResources(), R.drawable.o6);
            overlay6 = Bitmap.createScaledBitmap(overlay6, 200, 200, false);
            overlay7 = BitmapFactory.decodeResource(getResources(), R.drawable.o7);
            overlay7 = Bitmap.createScaledBitmap(overlay7, 200, 200, false);
            overlay8 = BitmapFactory.decodeResource(getResources(), R.drawable.o8);
            overlay8 = Bitmap.createScaledBitmap(overlay8, 200, 200, false);
            overlay9 = BitmapFactory.decodeResource(getResources(), R.drawable.o9);
            overlay9 = Bitmap.createScaledBitmap(overlay9, 200, 200, false);
            overlay10 = BitmapFactory.decodeResource(getResources(), R.drawable.o10);
            overlay10 = Bitmap.createScaledBitmap(overlay10, 200, 200, false);
            overlay11 = BitmapFactory.decodeResource(getResources(), R.drawable.o11);
            overlay11 = Bitmap.createScaledBitmap(overlay11, 200, 200, false);
            overlay12 = BitmapFactory.decodeResource(getResources(), R.drawable.o12);
            overlay12 = Bitmap.createScaledBitmap(overlay12, 200, 200, false);
            overlay13 = BitmapFactory.decodeResource(getResources(), R.drawable.o13);
            overlay13 = Bitmap.createScaledBitmap(overlay13, 200, 200, false);
            overlay14 = BitmapFactory.decodeResource(getResources(), R.drawable.o14);
            overlay14 = Bitmap.createScaledBitmap(overlay14, 200, 200, false);
            overlay15 = BitmapFactory.decodeResource(getResources(), R.drawable.o15);
            overlay15 = Bitmap.createScaledBitmap(overlay15, 200, 200, false);
            overlay16 = BitmapFactory.decodeResource(getResources(), R.drawable.o16);
            overlay16 = Bitmap.createScaledBitmap(overlay16, 200, 200, false);
            overlay17 = BitmapFactory.decodeResource(getResources(), R.drawable.o17);
            overlay17 = Bitmap.createScaledBitmap(overlay17, 200, 200, false);
            overlay18 = BitmapFactory.decodeResource(getResources(), R.drawable.o18);
            overlay18 = Bitmap.createScaledBitmap(overlay18, 200, 200, false);
            overlay19 = BitmapFactory.decodeResource(getResources(), R.drawable.o19);
            overlay19 = Bitmap.createScaledBitmap(overlay19, 200, 200, false);
            overlay20 = BitmapFactory.decodeResource(getResources(), R.drawable.o20);
            overlay20 = Bitmap.createScaledBitmap(overlay20, 200, 200, false);
            overlay21 = BitmapFactory.decodeResource(getResources(), R.drawable.o21);
            overlay21 = Bitmap.createScaledBitmap(overlay21, 200, 200, false);
            overlay22 = BitmapFactory.decodeResource(getResources(), R.drawable.o22);
            overlay22 = Bitmap.createScaledBitmap(overlay22, 200, 200, false);
            overlay23 = BitmapFactory.decodeResource(getResources(), R.drawable.o23);
            overlay23 = Bitmap.createScaledBitmap(overlay23, 200, 200, false);
            overlay24 = BitmapFactory.decodeResource(getResources(), R.drawable.o24);
            overlay24 = Bitmap.createScaledBitmap(overlay24, 200, 200, false);
            overlay25 = BitmapFactory.decodeResource(getResources(), R.drawable.o25);
            overlay25 = Bitmap.createScaledBitmap(overlay25, 200, 200, false);
            overlay26 = BitmapFactory.decodeResource(getResources(), R.drawable.o26);
            overlay26 = Bitmap.createScaledBitmap(overlay26, 200, 200, false);
            overlay27 = BitmapFactory.decodeResource(getResources(), R.drawable.o27);
            overlay27 = Bitmap.createScaledBitmap(overlay27, 200, 200, false);
            overlay28 = BitmapFactory.decodeResource(getResources(), R.drawable.o28);
            overlay28 = Bitmap.createScaledBitmap(overlay28, 200, 200, false);
            overlay29 = BitmapFactory.decodeResource(getResources(), R.drawable.o29);
            overlay29 = Bitmap.createScaledBitmap(overlay29, 200, 200, false);
            overlay30 = BitmapFactory.decodeResource(getResources(), R.drawable.o30);
            overlay30 = Bitmap.createScaledBitmap(overlay30, 200, 200, false);


            //blend overlays on scaled baseImage
            blendedOverlay1 = blendOverlay(scaledBase, overlay1, overlayAlpha);
            // addBorder gives each 200x200 blend a 3-pixel white frame, making it 206x206.
            blendedOverlay1 = addBorder(blendedOverlay1, 3, Color.WHITE);
            // overlayAlpha is read from the activity when each call runs, here on the background
            // thread, so a slider move during loading can give later thumbnails a different
            // opacity from earlier ones.
            blendedOverlay2 = blendOverlay(scaledBase, overlay2, overlayAlpha);
            blendedOverlay2 = addBorder(blendedOverlay2, 3, Color.WHITE);
            blendedOverlay3 = blendOverlay(scaledBase, overlay3, overlayAlpha);
            blendedOverlay3 = addBorder(blendedOverlay3, 3, Color.WHITE);
            blendedOverlay4 = blendOverlay(scaledBase, overlay4, overlayAlpha);
            blendedOverlay4 = addBorder(blendedOverlay4, 3, Color.WHITE);
            blendedOverlay5 = blendOverlay(scaledBase, overlay5, overlayAlpha);
            blendedOverlay5 = addBorder(blendedOverlay5, 3, Color.WHITE);
            blendedOverlay6 = blendOverlay(scaledBase, overlay6, overlayAlpha);
            blendedOverlay6 = addBorder(blendedOverlay6, 3, Color.WHITE);
            blendedOverlay7 = blendOverlay(scaledBase, overlay7, overlayAlpha);
            blendedOverlay7 = addBorder(blendedOverlay7, 3, Color.WHITE);
            blendedOverlay8 = blendOverlay(scaledBase, overlay8, overlayAlpha);
            blendedOverlay8 = addBorder(blendedOverlay8, 3, Color.WHITE);
            blendedOverlay9 = blendOverlay(scaledBase, overlay9, overlayAlpha);
            blendedOverlay9 = addBorder(blendedOverlay9, 3, Color.WHITE);
            blendedOverlay10 = blendOverlay(scaledBase, overlay10, overlayAlpha);
            blendedOverlay10 = addBorder(blendedOverlay10, 3, Color.WHITE);
            blendedOverlay11 = blendOverlay(scaledBase, overlay11, overlayAlpha);
            blendedOverlay11 = addBorder(blendedOverlay11, 3, Color.WHITE);
            blendedOverlay12 = blendOverlay(scaledBase, overlay12, overlayAlpha);
            blendedOverlay12 = addBorder(blendedOverlay12, 3, Color.WHITE);
            blendedOverlay13 = blendOverlay(scaledBase, overlay13, overlayAlpha);
            blendedOverlay13 = addBorder(blendedOverlay13, 3, Color.WHITE);
            blendedOverlay14 = blendOverlay(scaledBase, overlay14, overlayAlpha);
            blendedOverlay14 = addBorder(blendedOverlay14, 3, Color.WHITE);
            blendedOverlay15 = blendOverlay(scaledBase, overlay15, overlayAlpha);
            blendedOverlay15 = addBorder(blendedOverlay15, 3, Color.WHITE);
            blendedOverlay16 = blendOverlay(scaledBase, overlay16, overlayAlpha);
            blendedOverlay16 = addBorder(blendedOverlay16, 3, Color.WHITE);
            blendedOverlay17 = blendOverlay(scaledBase, overlay17, overlayAlpha);
            blendedOverlay17 = addBorder(blendedOverlay17, 3, Color.WHITE);
            blendedOverlay18 = blendOverlay(scaledBase, overlay18, overlayAlpha);
            blendedOverlay18 = addBorder(blendedOverlay18, 3, Color.WHITE);
            blendedOverlay19 = blendOverlay(scaledBase, overlay19, overlayAlpha);
            blendedOverlay19 = addBorder(blendedOverlay19, 3, Color.WHITE);
            blendedOverlay20 = blendOverlay(scaledBase, overlay20, overlayAlpha);
            blendedOverlay20 = addBorder(blendedOverlay20, 3, Color.WHITE);
            blendedOverlay21 = blendOverlay(scaledBase, overlay21, overlayAlpha);
            blendedOverlay21 = addBorder(blendedOverlay21, 3, Color.WHITE);
            blendedOverlay22 = blendOverlay(scaledBase, overlay22, overlayAlpha);
            blendedOverlay22 = addBorder(blendedOverlay22, 3, Color.WHITE);
            blendedOverlay23 = blendOverlay(scaledBase, overlay23, overlayAlpha);
            blendedOverlay23 = addBorder(blendedOverlay23, 3, Color.WHITE);
            blendedOverlay24 = blendOverlay(scaledBase, overlay24, overlayAlpha);
            blendedOverlay24 = addBorder(blendedOverlay24, 3, Color.WHITE);
            blendedOverlay25 = blendOverlay(scaledBase, overlay25, overlayAlpha);
            blendedOverlay25 = addBorder(blendedOverlay25, 3, Color.WHITE);
            blendedOverlay26 = blendOverlay(scaledBase, overlay26, overlayAlpha);
            blendedOverlay26 = addBorder(blendedOverlay26, 3, Color.WHITE);
            blendedOverlay27 = blendOverlay(scaledBase, overlay27, overlayAlpha);
            blendedOverlay27 = addBorder(blendedOverlay27, 3, Color.WHITE);
            blendedOverlay28 = blendOverlay(scaledBase, overlay28, overlayAlpha);
            blendedOverlay28 = addBorder(blendedOverlay28, 3, Color.WHITE);
            blendedOverlay29 = blendOverlay(scaledBase, overlay29, overlayAlpha);
            blendedOverlay29 = addBorder(blendedOverlay29, 3, Color.WHITE);
            blendedOverlay30 = blendOverlay(scaledBase, overlay30, overlayAlpha);
            blendedOverlay30 = addBorder(blendedOverlay30, 3, Color.WHITE);


            // Void allows only null; the results travel through the task's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //apply and display images on overlay buttons
            int sdk = Build.VERSION.SDK_INT;
            // setBackground exists only from API 16 (JELLY_BEAN); older devices use
            // setBackgroundDrawable, which sets the background the same way.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                // Each background is a new BitmapDrawable built with the activity's resources and
                // is stretched to fill the button's bounds; the click listeners set in onCreate
                // stay in place.
                overlayButton1.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay1));
                overlayButton2.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay2));
                overlayButton3.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay3));
                overlayButton4.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay4));
                overlayButton5.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay5));
                overlayButton6.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay6));
                overlayButton7.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay7));
                overlayButton8.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay8));
                overlayButton9.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay9));
                overlayButton10.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay10));
                overlayButton11.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay11));
                overlayButton12.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay12));
                overlayButton13.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay13));
                overlayButton14.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay14));
                overlayButton15.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay15));
                overlayButton16.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay16));
                overlayButton17.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay17));
                overlayButton18.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay18));
                overlayButton19.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay19));
                overlayButton20.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay20));
                overlayButton21.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay21));
                overlayButton22.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay22));
                overlayButton23.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay23));
                overlayButton24.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay24));
                overlayButton25.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay25));
                overlayButton26.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay26));
                overlayButton27.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay27));
                overlayButton28.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay28));
                overlayButton29.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay29));
                overlayButton30.setBackgroundDrawable(new BitmapDrawable(getResources(), blendedOverlay30));
            } else {
                // Same thirty assignments through the newer method; overlayButtonN again receives
                // blendedOverlayN.
                overlayButton1.setBackground(new BitmapDrawable(getResources(), blendedOverlay1));
                overlayButton2.setBackground(new BitmapDrawable(getResources(), blendedOverlay2));
                overlayButton3.setBackground(new BitmapDrawable(getResources(), blendedOverlay3));
                overlayButton4.setBackground(new BitmapDrawable(getResources(), blendedOverlay4));
                overlayButton5.setBackground(new BitmapDrawable(getResources(), blendedOverlay5));
                overlayButton6.setBackground(new BitmapDrawable(getResources(), blendedOverlay6));
                overlayButton7.setBackground(new BitmapDrawable(getResources(), blendedOverlay7));
                overlayButton8.setBackground(new BitmapDrawable(getResources(), blendedOverlay8));
                overlayButton9.setBackground(new BitmapDrawable(getResources(), blendedOverlay9));
                overlayButton10.setBackground(new BitmapDrawable(getResources(), blendedOverlay10));
                overlayButton11.setBackground(new BitmapDrawable(getResources(), blendedOverlay11));
                overlayButton12.setBackground(new BitmapDrawable(getResources(), blendedOverlay12));
                overlayButton13.setBackground(new BitmapDrawable(getResources(), blendedOverlay13));
                overlayButton14.setBackground(new BitmapDrawable(getResources(), blendedOverlay14));
                overlayButton15.setBackground(new BitmapDrawable(getResources(), blendedOverlay15));
                overlayButton16.setBackground(new BitmapDrawable(getResources(), blendedOverlay16));
                overlayButton17.setBackground(new BitmapDrawable(getResources(), blendedOverlay17));
                overlayButton18.setBackground(new BitmapDrawable(getResources(), blendedOverlay18));
                overlayButton19.setBackground(new BitmapDrawable(getResources(), blendedOverlay19));
                overlayButton20.setBackground(new BitmapDrawable(getResources(), blendedOverlay20));
                overlayButton21.setBackground(new BitmapDrawable(getResources(), blendedOverlay21));
                overlayButton22.setBackground(new BitmapDrawable(getResources(), blendedOverlay22));
                overlayButton23.setBackground(new BitmapDrawable(getResources(), blendedOverlay23));
                overlayButton24.setBackground(new BitmapDrawable(getResources(), blendedOverlay24));
                overlayButton25.setBackground(new BitmapDrawable(getResources(), blendedOverlay25));
                overlayButton26.setBackground(new BitmapDrawable(getResources(), blendedOverlay26));
                overlayButton27.setBackground(new BitmapDrawable(getResources(), blendedOverlay27));
                overlayButton28.setBackground(new BitmapDrawable(getResources(), blendedOverlay28));
                overlayButton29.setBackground(new BitmapDrawable(getResources(), blendedOverlay29));
                overlayButton30.setBackground(new BitmapDrawable(getResources(), blendedOverlay30));
            }

        }
    }


    /**
     * Leaves the screen with PhotoEditor.editedImage as it was on entry, so any blend made here is
     * dropped.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Named form of the tap handler for o1; the anonymous handlers for o9 to o30 repeat the same
     * steps.
     */
    class Overlay1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A fresh full-size decode on each tap, replacing the previous selectedOverlay.
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o1);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o2; because it blends from baseImage, this overlay replaces whichever one
     * was chosen before.
     */
    class Overlay2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o2);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o3; it uses whatever opacity the slider last set, or the starting value
     * before the slider is touched.
     */
    class Overlay3ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o3);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o4; the slider is shown after the blend so this overlay's opacity can be
     * tuned next.
     */
    class Overlay4ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o4);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o5; the result stays local to this screen until Done copies it to
     * PhotoEditor.editedImage.
     */
    class Overlay5ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o5);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o6; each tap allocates a new result bitmap the size of baseImage.
     */
    class Overlay6ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o6);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o7; the preview changes at once, and Compare toggles between this blend and
     * the photo.
     */
    class Overlay7ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o7);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for o8, the last of the named handlers; from o9 on the same steps live in
     * anonymous listeners inside onCreate.
     */
    class Overlay8ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectedOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.o8);
            blendedImage = blendOverlay(baseImage, selectedOverlay, overlayAlpha);
            imageView.setImageBitmap(blendedImage);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

}
