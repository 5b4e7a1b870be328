/*
 * onCreate binds the views, plays the footer animation, points both originalBitmap and
 * framedBitmap at the shared photo, and attaches listeners to the thirty frame buttons, Back, Done
 * and Compare. Each frame listener follows the same path: it decodes its drawable, passes it with
 * originalBitmap to overlayBitmaps, stores the new bitmap in framedBitmap and shows it.
 * originalBitmap is assigned only in onCreate, so a second frame replaces the first instead of
 * stacking on it. framedBitmap is the state shared by the listeners: Done publishes it and Compare
 * restores it when released.
 */
package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
 * Lets the user lay one of thirty frame images over the shared photo in PhotoEditor.editedImage.
 * Done writes the result back to PhotoEditor.editedImage, while Back closes without changing it.
 */
public class FramesActivity extends Activity {
   RelativeLayout headerLayout, contentLayout, footerLayout;
   Animation bottomUpAnimation, bottomDownAnimation;
   Typeface regularFont, headerFont;
   TextView headerText;
   SeekBar seekBar;
   Button doneButton, compareButton, frameButton1, frameButton2, frameButton3, frameButton4, frameButton5, frameButton6, frameButton7, frameButton8, frameButton9, frameButton10;
   Button frameButton11, frameButton12, frameButton13, frameButton14, frameButton15, frameButton16, frameButton17, frameButton18, frameButton19, frameButton20;
   Button frameButton21, frameButton22, frameButton23, frameButton24, frameButton25, frameButton26, frameButton27, frameButton28, frameButton29, frameButton30;
   /**
    * originalBitmap is the base every frame is drawn onto and is set once in onCreate;
    * framedBitmap holds the preview currently chosen and is what Done hands back and what Compare
    * shows again on release.
    */
   Bitmap originalBitmap, framedBitmap;
   ImageView imageView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The title has to be removed before setContentView, because Android throws if a window
      // feature is requested after content has been added.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.activity_frames);


      headerLayout = (RelativeLayout) findViewById(R.id.header);
      contentLayout = (RelativeLayout) findViewById(R.id.rel);
      footerLayout = (RelativeLayout) findViewById(R.id.footer);
      footerLayout.setVisibility(View.INVISIBLE);
      imageView = (ImageView) findViewById(R.id.image);
      doneButton = (Button) findViewById(R.id.done);
      seekBar = (SeekBar) findViewById(R.id.seek);
      headerText = (TextView) findViewById(R.id.headertext);
      compareButton = (Button) findViewById(R.id.compare);
      frameButton1 = (Button) findViewById(R.id.f1);
      frameButton2 = (Button) findViewById(R.id.f2);
      frameButton3 = (Button) findViewById(R.id.f3);
      frameButton4 = (Button) findViewById(R.id.f4);
      frameButton5 = (Button) findViewById(R.id.f5);
      frameButton6 = (Button) findViewById(R.id.f6);
      frameButton7 = (Button) findViewById(R.id.f7);
      frameButton8 = (Button) findViewById(R.id.f8);
      frameButton9 = (Button) findViewById(R.id.f9);
      frameButton10 = (Button) findViewById(R.id.f10);
      frameButton11 = (Button) findViewById(R.id.f11);
      frameButton12 = (Button) findViewById(R.id.f12);
      frameButton13 = (Button) findViewById(R.id.f13);
      frameButton14 = (Button) findViewById(R.id.f14);
      frameButton15 = (Button) findViewById(R.id.f15);
      frameButton16 = (Button) findViewById(R.id.f16);
      frameButton17 = (Button) findViewById(R.id.f17);
      frameButton18 = (Button) findViewById(R.id.f18);
      frameButton19 = (Button) findViewById(R.id.f19);
      frameButton20 = (Button) findViewById(R.id.f20);
      frameButton21 = (Button) findViewById(R.id.f21);
      frameButton22 = (Button) findViewById(R.id.f22);
      frameButton23 = (Button) findViewById(R.id.f23);
      frameButton24 = (Button) findViewById(R.id.f24);
      frameButton25 = (Button) findViewById(R.id.f25);
      frameButton26 = (Button) findViewById(R.id.f26);
      frameButton27 = (Button) findViewById(R.id.f27);
      frameButton28 = (Button) findViewById(R.id.f28);
      frameButton29 = (Button) findViewById(R.id.f29);
      frameButton30 = (Button) findViewById(R.id.f30);
      bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
      bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

      footerLayout.setVisibility(View.VISIBLE);
      // The footer is made visible before the animation starts, since an animation played on an
      // invisible view would not be seen.
      footerLayout.startAnimation(bottomUpAnimation);

      // Both fields start as the same bitmap object, so pressing Done before choosing a frame
      // hands PhotoEditor.editedImage back unchanged.
      originalBitmap = PhotoEditor.editedImage;
      framedBitmap = PhotoEditor.editedImage;
      // The unframed photo is shown first, and until a frame is tapped Compare swaps between two
      // references to the same bitmap, so the image does not change.
      imageView.setImageBitmap(originalBitmap);

      // createFromAsset throws if either font file is missing from assets, so a renamed font stops
      // this screen from opening; in this method regularFont is applied only to the Compare
      // button.
      regularFont = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
      headerFont = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
      headerText.setTypeface(headerFont);
      compareButton.setTypeface(regularFont, Typeface.BOLD);

      // Back only finishes, so any frame previewed here is dropped and PhotoEditor.editedImage
      // keeps its value.
      findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
      // Frames 1 to 8 use the named inner classes defined below and frames 9 to 30 use anonymous
      // listeners; both kinds run the same decode, overlay and display steps, so a change to that
      // behavior has to be made in all thirty places.
      frameButton1.setOnClickListener(new Frame1ClickListener());
      frameButton2.setOnClickListener(new Frame2ClickListener());
      frameButton3.setOnClickListener(new Frame3ClickListener());
      frameButton4.setOnClickListener(new Frame4ClickListener());
      frameButton5.setOnClickListener(new Frame5ClickListener());
      frameButton6.setOnClickListener(new Frame6ClickListener());
      frameButton7.setOnClickListener(new Frame7ClickListener());
      frameButton8.setOnClickListener(new Frame8ClickListener());
      // The frame is decoded on every tap, on the main thread, and nothing caches the decoded
      // bitmap, so tapping the same frame twice decodes and composites it twice.
      frameButton9.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f9);
            // The frame always goes on originalBitmap, not on framedBitmap: tapping frame 9 and
            // then frame 10 leaves only frame 10 on screen, because the second call starts again
            // from the unframed photo.
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            // The view, the Done result and the Compare release state now all refer to this one
            // new bitmap.
            imageView.setImageBitmap(framedBitmap);
         }
      });
      // Each tap allocates a new ARGB_8888 bitmap the size of the photo; for a 1000 by 800 photo
      // that is 1000 × 800 × 4 = 3,200,000 bytes, and the earlier preview stops being referenced
      // by framedBitmap once the new one is stored.
      frameButton10.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f10);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton11.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f11);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton12.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f12);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton13.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f13);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton14.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f14);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      // Button numbers and drawable numbers match here as in every frame listener: frameButton15
      // shows R.drawable.f15.
      frameButton15.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f15);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton16.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f16);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton17.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f17);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton18.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f18);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton19.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f19);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton20.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f20);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton21.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f21);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton22.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f22);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton23.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f23);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton24.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f24);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton25.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f25);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton26.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f26);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton27.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f27);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton28.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f28);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      frameButton29.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f29);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      // Frame 30 is the last button looked up in onCreate; adding a frame takes a new button in
      // activity_frames, a field, a findViewById call and a listener like this one.
      frameButton30.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f30);
            framedBitmap = overlayBitmaps(originalBitmap, frame);
            imageView.setImageBitmap(framedBitmap);
         }
      });
      // Done copies the last preview into the shared PhotoEditor.editedImage before closing,
      // which is the only way a chosen frame leaves this screen.
      doneButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            PhotoEditor.editedImage = framedBitmap;
            // No result Intent is set, so the framed photo reaches the rest of the app only
            // through the static field written just above.
            finish();
         }
      });
      // While pressed, show the image without the frame
      compareButton.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN shows the unframed photo and ACTION_UP brings back the current preview;
            // ACTION_MOVE and any other action leave the image as it is.
            switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
                  imageView.setImageBitmap(originalBitmap);
                  break;
               case MotionEvent.ACTION_UP:
                  imageView.setImageBitmap(framedBitmap);
                  break;
            }
            // Returning true consumes the press, so later events of the same gesture, including
            // ACTION_UP, keep coming to this listener; returning false on ACTION_DOWN would stop
            // them from arriving here.
            return true;
         }
      });
   }


   /**
    * Composites bmp2 over bmp1 into a new bitmap sized to bmp1. The LayerDrawable draws layer 0
    * and then layer 1, each scaled to the full bounds, so a frame of any size is stretched to the
    * photo: a 540 by 675 frame on a 1080 by 1350 photo is scaled by 2 on both axes. Transparent
    * frame pixels let the photo show through. bmp1 must not be null, since its size is read first.
    */
   private Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
      // ARGB_8888 keeps an alpha channel at 4 bytes per pixel; both inputs are only drawn from and
      // stay unchanged, so originalBitmap remains the plain photo.
      Bitmap result = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
      Drawable[] layers = new Drawable[2];
      layers[0] = new BitmapDrawable(bmp1);
      layers[1] = new BitmapDrawable(bmp2);
      LayerDrawable layerDrawable = new LayerDrawable(layers);
      Canvas canvas = new Canvas(result);
      // Setting the bounds to the whole canvas is what sizes both layers; without it the
      // LayerDrawable keeps empty bounds and draws nothing into result.
      layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      layerDrawable.draw(canvas);
      return result;
   }

   /**
    * Handler for R.id.btn_bck. It closes without writing to PhotoEditor.editedImage.
    */
   class BackClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         finish();
      }
   }

   /**
    * An inner, non-static class, so its onClick can read originalBitmap and write framedBitmap and
    * imageView on the enclosing activity, just as the anonymous listeners for frames 9 to 30 do.
    */
   class Frame1ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         // onCreate attaches this listener to frameButton1, and this line alone decides which
         // frame that button shows.
         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame2ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame3ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame4ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f4);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame5ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f5);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame6ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f6);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame7ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f7);
         // As with Frame1ClickListener, this replaces any earlier frame instead of adding to it.
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }

   class Frame8ClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {

         Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.f8);
         framedBitmap = overlayBitmaps(originalBitmap, frame);
         imageView.setImageBitmap(framedBitmap);
      }
   }
}
