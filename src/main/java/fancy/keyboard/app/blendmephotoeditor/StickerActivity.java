/*
 * Shows the photo held in PhotoEditor.editedImage, scaled by scaleToScreen to fit the screen above
 * a reserved strip, and lets the user stack sticker images over it. Each of the thirty sticker
 * buttons adds a half-scale ImageView with its own StickerTouchListener to stickerLayer and
 * advances stickerIndex, which the remove button uses to take stickers off, newest first. The Done
 * button captures contentLayout's drawing cache into PhotoEditor.editedImage and closes the
 * screen. An interstitial ad is requested in onCreate, and onBackPressed shows it when it is
 * ready, then opens OptionActivity once it is closed.
 */
package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.StickerTouchListener;

/**
 * Screen that lays sticker images over the photo from PhotoEditor.editedImage and, on Done,
 * flattens photo and stickers back into PhotoEditor.editedImage.
 */
public class StickerActivity extends Activity {
    /**
     * Replaced by a fresh instance on every loadInterstitialAd call, so onBackPressed always
     * checks the most recently requested ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * stickerLayer receives the sticker views, and contentLayout is resized to the scaled photo
     * and is the view captured by the Done button.
     */
    RelativeLayout headerLayout, contentLayout, footerLayout, stickerLayer;
    ImageView photoView;
    Button doneButton, removeButton;

    /**
     * Buttons 1 to 8 get named inner listener classes and 9 to 30 get anonymous ones. All thirty
     * run the same steps and differ only in the drawable, st1 to st30.
     */
    Button stickerButton1, stickerButton2, stickerButton3, stickerButton4, stickerButton5, stickerButton6, stickerButton7, stickerButton8, stickerButton9, stickerButton10, stickerButton11, stickerButton12, stickerButton13, stickerButton14, stickerButton15, stickerButton16, stickerButton17, stickerButton18, stickerButton19, stickerButton20, stickerButton21, stickerButton22, stickerButton23, stickerButton24, stickerButton25, stickerButton26, stickerButton27, stickerButton28, stickerButton29, stickerButton30;

    TextView headerText;
    Typeface aspergitFont, headerFont;
    /**
     * Holds the original bitmap only briefly in onCreate and is then replaced by the scaled copy
     * shown in photoView.
     */
    Bitmap bitmap;
    /**
     * Child index in stickerLayer of the newest sticker, or -1 when none is left. Each add raises
     * it by one and each remove lowers it by one, so it equals the child count minus one only
     * while stickerLayer holds no views besides stickers.
     */
    int stickerIndex = -1;

    Animation slideUpAnimation, slideDownAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Requested at the start of onCreate so interstitialAd is never null by the time
        // onBackPressed can run.
        loadInterstitialAd();

        setContentView(R.layout.activity_sticker);

        headerLayout = (RelativeLayout) findViewById(R.id.header);
        contentLayout = (RelativeLayout) findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        // The footer is hidden right after inflation and shown again further down together with
        // the slide-up animation, so it enters from below instead of simply appearing.
        footerLayout.setVisibility(View.INVISIBLE);

        stickerLayer = (RelativeLayout) findViewById(R.id.sticker_rel);
        photoView = (ImageView) findViewById(R.id.image);
        doneButton = (Button) findViewById(R.id.done);
        removeButton = (Button) findViewById(R.id.remove);

        headerText = (TextView) findViewById(R.id.headertext);

        stickerButton1 = (Button) findViewById(R.id.st1);
        stickerButton2 = (Button) findViewById(R.id.st2);
        stickerButton3 = (Button) findViewById(R.id.st3);
        stickerButton4 = (Button) findViewById(R.id.st4);
        stickerButton5 = (Button) findViewById(R.id.st5);
        stickerButton6 = (Button) findViewById(R.id.st6);
        stickerButton7 = (Button) findViewById(R.id.st7);
        stickerButton8 = (Button) findViewById(R.id.st8);
        stickerButton9 = (Button) findViewById(R.id.st9);
        stickerButton10 = (Button) findViewById(R.id.st10);
        stickerButton11 = (Button) findViewById(R.id.st11);
        stickerButton12 = (Button) findViewById(R.id.st12);
        stickerButton13 = (Button) findViewById(R.id.st13);
        stickerButton14 = (Button) findViewById(R.id.st14);
        stickerButton15 = (Button) findViewById(R.id.st15);
        stickerButton16 = (Button) findViewById(R.id.st16);
        stickerButton17 = (Button) findViewById(R.id.st17);
        stickerButton18 = (Button) findViewById(R.id.st18);
        stickerButton19 = (Button) findViewById(R.id.st19);
        stickerButton20 = (Button) findViewById(R.id.st20);
        stickerButton21 = (Button) findViewById(R.id.st21);
        stickerButton22 = (Button) findViewById(R.id.st22);
        stickerButton23 = (Button) findViewById(R.id.st23);
        stickerButton24 = (Button) findViewById(R.id.st24);
        stickerButton25 = (Button) findViewById(R.id.st25);
        stickerButton26 = (Button) findViewById(R.id.st26);
        stickerButton27 = (Button) findViewById(R.id.st27);
        stickerButton28 = (Button) findViewById(R.id.st28);
        stickerButton29 = (Button) findViewById(R.id.st29);
        stickerButton30 = (Button) findViewById(R.id.st30);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        footerLayout.setVisibility(View.VISIBLE);
        // Only the slide-up animation is started here, and it plays as the footer becomes visible.
        footerLayout.startAnimation(slideUpAnimation);
        // PhotoEditor.editedImage must already hold a bitmap when this activity starts.
        // scaleToScreen reads its size straight away and has no null check.
        bitmap = PhotoEditor.editedImage;

        // createFromAsset throws at runtime if either font file is absent from the assets folder,
        // so both names must match files that ship with the app.
        aspergitFont = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        headerFont = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");

        headerText.setTypeface(headerFont);

        // Height in pixels held back from the screen height when fitting the photo. It falls back
        // to 102 when the launching intent carries no "forcal" extra.
        int forCameraHeight = getIntent().getIntExtra("forcal", 102);

        // The field now refers to the scaled copy. PhotoEditor.editedImage itself is left as it was
        // until doneButton writes the result back.
        bitmap = scaleToScreen(bitmap, forCameraHeight);
        photoView.setImageBitmap(bitmap);
        // The cast needs contentLayout's parent to be a RelativeLayout. Setting width and height
        // to the scaled bitmap's size makes the container match the photo, which is what the Done
        // button captures. For example, a 1080x540 scaled bitmap asks for a 1080x540
        // contentLayout.
        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        relLayoutParams.width = bitmap.getWidth();
        relLayoutParams.height = bitmap.getHeight();
        contentLayout.setLayoutParams(relLayoutParams);

        // btn_bck is looked up directly and not kept in a field, since only its click listener is
        // needed.
        findViewById(R.id.btn_bck).setOnClickListener(new BackButtonListener());
        // The remove button stays invisible until the first sticker is added by any of these
        // listeners.
        stickerButton1.setOnClickListener(new Sticker1Listener());
        stickerButton2.setOnClickListener(new Sticker2Listener());
        stickerButton3.setOnClickListener(new Sticker3Listener());
        stickerButton4.setOnClickListener(new Sticker4Listener());
        stickerButton5.setOnClickListener(new Sticker5Listener());
        stickerButton6.setOnClickListener(new Sticker6Listener());
        stickerButton7.setOnClickListener(new Sticker7Listener());
        stickerButton8.setOnClickListener(new Sticker8Listener());
        stickerButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new view is created on every tap, so tapping the same button twice stacks two
                // separate copies of the sticker.
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st9);
                // Every sticker gets its own listener instance rather than sharing one across
                // views.
                stickerImage.setOnTouchListener(new StickerTouchListener());
                // View scaling halves only how the sticker is drawn, around its centre by default.
                // Its layout bounds in stickerLayer keep the drawable's full size.
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                // addView with no index appends, so the new sticker becomes the last child and
                // ends up drawn above the earlier ones.
                stickerLayer.addView(stickerImage);
                // Raised after addView so that it matches the new child's position: starting from
                // -1, the first sticker gives 0, the second 1, and so on.
                stickerIndex++;
                // Set on every add because removing the last sticker hides the button again.
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st10);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st11);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st12);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st13);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st14);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st15);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st16);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st17);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st18);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st19);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st20);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st21);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st22);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st23);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st24);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st25);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st26);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st27);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st28);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st29);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        stickerButton30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView stickerImage = new ImageView(StickerActivity.this);
                stickerImage.setImageResource(R.drawable.st30);
                stickerImage.setOnTouchListener(new StickerTouchListener());
                stickerImage.setScaleX(0.5f);
                stickerImage.setScaleY(0.5f);
                stickerLayer.addView(stickerImage);
                stickerIndex++;
                removeButton.setVisibility(View.VISIBLE);
            }
        });
        // Removes stickers newest first by popping the child at stickerIndex. For example, with
        // three stickers the index is 2, and three taps remove children 2, 1 and 0 in turn, with
        // the button hidden on the third tap. With stickerIndex at -1 a tap does nothing.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerIndex >0)
                {
                    // removeViewAt shifts no other stickers, since the removed view is always the
                    // last child, so decrementing afterwards keeps the index on the new last
                    // sticker.
                    stickerLayer.removeViewAt(stickerIndex);
                    stickerIndex--;
                }
                else if (stickerIndex == 0) {
                    stickerLayer.removeViewAt(stickerIndex);
                    // Removing index 0 empties stickerLayer, so the button is hidden until a
                    // sticker is added again.
                    removeButton.setVisibility(View.INVISIBLE);
                    stickerIndex--;
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDrawingCache is read only while caching is enabled on contentLayout.
                // Switching it off again afterwards lets the view drop its cache once the copy
                // exists.
                contentLayout.setDrawingCacheEnabled(true);
                // The flattened image replaces PhotoEditor.editedImage only here. The back button
                // and btn_bck close without touching it, so stickers placed before leaving that way
                // are dropped.
                PhotoEditor.editedImage = Bitmap.createBitmap(contentLayout
                        .getDrawingCache());
                contentLayout.setDrawingCacheEnabled(false);
                // Finishing hands control back to the calling screen, which can read the new
                // PhotoEditor.editedImage.
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // If the ad has not finished loading, or failed to load, the default back handling closes
        // the screen straight away without writing PhotoEditor.editedImage.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The listener is attached to the ad that is being shown. Its onAdClosed replaces
            // interstitialAd before navigating, so a later back press checks a new ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requests a new ad for the next back press, because the one just shown has
                    // been used.
                    loadInterstitialAd();
                    // Nothing on this path calls finish, so StickerActivity is left in place under
                    // the new OptionActivity.
                    startActivity(new Intent(getApplicationContext(), OptionActivity.class));
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a new InterstitialAd for this activity with the ad unit ID in R.string.full and
     * starts a default request. Loading runs asynchronously, so isLoaded stays false until the
     * request completes.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * Closes without writing PhotoEditor.editedImage and without the interstitial that the system
     * Back key may show.
     */
    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Sticker1Listener to Sticker8Listener follow the same steps as the anonymous listeners in
     * onCreate, each with its own drawable from st1 to st8.
     */
    class Sticker1Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // StickerActivity.this is used as the view's context because inside the inner class
            // plain this would be the listener.
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st1);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            // The same increment-after-add rule as in onCreate keeps stickerIndex on the child
            // just appended.
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker2Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st2);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker3Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st3);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker4Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st4);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker5Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st5);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker6Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st6);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker7Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st7);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    class Sticker8Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImageView stickerImage = new ImageView(StickerActivity.this);
            stickerImage.setImageResource(R.drawable.st8);
            stickerImage.setOnTouchListener(new StickerTouchListener());
            stickerImage.setScaleX(0.5f);
            stickerImage.setScaleY(0.5f);
            stickerLayer.addView(stickerImage);
            stickerIndex++;
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits bm into the screen width and the screen height minus forCameraHeight, keeping its
     * aspect ratio. Oversize images are shrunk to fit the side that overflows the most, so both
     * sides end up within the screen.
     * Images that already fit are stretched to full width, except tall narrow ones (height over
     * 1.5 times width, width at most 3/4 of height), which are stretched to full height. The
     * bitmap must have non-zero width and height, since each is used as a divisor.
     */
    Bitmap scaleToScreen(Bitmap bm, int forCameraHeight) {
        float widthFit;
        float heightFit;

        // Screen size comes from the default display's metrics, in pixels, read fresh on every
        // call.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        // Example: on a 1080x1920 screen with the default 102 this is 1818, so the area to fit is
        // 1080x1818, with a width-to-height ratio of about 0.594.
        int height = dm.heightPixels - forCameraHeight;

        float bitmapWidth = bm.getWidth();
        float bitmapHeight = bm.getHeight();

        // Both ratios are computed up front so each branch can derive the free side from the fixed
        // one: height from width through bitmapHeightByWidth, and width from height through
        // bitmapWidthByHeight.
        float bitmapWidthByHeight = bitmapWidth / bitmapHeight;
        float bitmapHeightByWidth = bitmapHeight / bitmapWidth;

        // Width is the limit only when the image is wider than the screen and at least as wide in
        // proportion as the target area. A 2000x1000 bitmap has ratio 2, which is at least 0.594,
        // so it becomes 1080x540. A 1200x3000 bitmap is wider but its ratio of 0.4 is below 0.594,
        // so it falls through to the height branch.
        if (bitmapWidth > width && bitmapWidthByHeight >= (float) width / height) {
            widthFit = width;
            heightFit = widthFit * bitmapHeightByWidth;
        } else if (bitmapHeight > height) {
            heightFit = height;
            widthFit = heightFit * bitmapWidthByHeight;
        } else if (bitmapWidthByHeight > 3 / 4f) {
            widthFit = width;
            heightFit = widthFit * bitmapHeightByWidth;
        } else if (bitmapHeightByWidth > 3 / 2f) {
            heightFit = height;
            widthFit = heightFit * bitmapWidthByHeight;
        } else {
            widthFit = width;
            heightFit = widthFit * bitmapHeightByWidth;
        }

        // The casts truncate toward zero, so 727.2 becomes 727. Passing false turns off filtering,
        // so the resize uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bm, (int) widthFit, (int) heightFit, false);
    }
}
