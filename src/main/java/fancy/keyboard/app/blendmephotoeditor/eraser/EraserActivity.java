/*
 * Runs the background-eraser screen. It loads one picture into an editing view stacked over a
 * green-tinted copy, lets the user switch between erase, auto, lasso, restore and zoom tools, and
 * saves the cut-out. One onClick handles every control: it waits for a loaded editor, maps each
 * tool to an editor mode and calls selectTool to sync highlights, settings panels and seek bars.
 * Three seek-bar listeners turn progress into the editor's offset, radius and threshold. A
 * first-run tutorial, driven by the needForTut preference, disables the tools and unlocks them one
 * at a time as the editor reports actions. Saving runs on a worker thread and then offers two
 * follow-up screens.
 */
package fancy.keyboard.app.blendmephotoeditor.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import fancy.keyboard.app.blendmephotoeditor.MainActivity;
import fancy.keyboard.app.blendmephotoeditor.OptionActivity;
import fancy.keyboard.app.blendmephotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ImageUtils;
import unnamed.EraserView;
import unnamed.MultiTouchListener;

/**
 * Serves as the single click listener for every button and panel wired in bindViews, so each new
 * clickable view needs a case in onClick.
 */
public class EraserActivity extends Activity implements View.OnClickListener {


    /**
     * Null until loadImage succeeds. onClick refuses every control except add-image while it is
     * null, and the seek-bar listeners and selectTool call into it.
     */
    private EraserView editorView;
    /**
     * Holds a green-tinted copy of the same scaled picture, added beneath editorView and made
     * visible only while the restore tool is selected.
     */
    private EraserView maskView;
    private RelativeLayout mainLayout;
    /**
     * The three offset bars share one listener, so moving any of them writes the same editor
     * offset; selectTool decides which one the user can see.
     */
    private SeekBar offsetSeekBar, autoOffsetSeekBar, lassoOffsetSeekBar, radiusSeekBar, thresholdSeekBar;

    /**
     * Kept in a static field, so it outlives this activity instance and any class can read it; the
     * save path fills it from the editor just before writing.
     */
    public static Bitmap resultBitmap;
    private RelativeLayout zoomLayout, lassoLayout, descLayout;
    private RelativeLayout arrowUpLayout,colorLayout;
    private RelativeLayout offsetSeekContainer;
    private RelativeLayout insideCutLayout, outsideCutLayout;
    private RelativeLayout upLayout, downLayout, upButtonsLayout, downButtonsLayout;
    private LinearLayout autoLayout, restoreLayout, thresholdSeekLayout, offsetSeekLayout, lassoCutLayout, logoLayout, instructionLayout;
    Typeface headerFont;
    SharedPreferences prefs;
    private ImageButton eraseButton, autoButton, restoreButton, lassoButton, zoomButton, undoButton, redoButton, upButton;
    private ImageView addImageView, saveImageView;
    private Animation slideUpAnim, slideDownAnim, scaleAnim;
    private TextView descText,headerText;
    private InterstitialAd interstitialAd;
    TextView eraseLabel,zoomLabel,autoLabel,lassoLabel,restoreLabel;
    TextView eraseLabelAlt,zoomLabelAlt,autoLabelAlt,lassoLabelAlt,restoreLabelAlt;
    /**
     * Read once in onCreate, defaulting to true so a first run shows the tutorial. The dialogs
     * that store false finish the activity right after, so this field is not updated for the
     * running instance.
     */
    private boolean tutorialMode;
    /**
     * SaveImageTask sets this to the full path of the file it wrote, or to null when the directory
     * or the write failed.
     */
    String savedPath;

    /**
     * Indexed 0 erase, 1 auto, 2 lasso, 3 restore, 4 zoom. The Alt arrays hold a second copy of
     * each tool entry, and selectTool styles both copies in step.
     */
    private View[] toolLayers = new View[5];
    private View[] toolLayersAlt = new View[5];
    private TextView[] labelViews = new TextView[5];
    private TextView[] labelViewsAlt = new TextView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView, because the platform rejects feature
        // requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
        headerFont = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");

        Typeface typeface = Typeface.createFromAsset(getAssets(),"Aspergit.otf");

        // Must run before any code below uses the fields it fills, including mainLayout, which the
        // image-loading post depends on.
        bindViews();

        // Loads the interstitial early so it may be ready by the time save or back is pressed.
        loadInterstitialAd();
        NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        headerText = (TextView) findViewById(R.id.headertext);
        headerText.setTypeface(headerFont);

        ((TextView)findViewById(R.id.txt_offset)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_offset1)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_offset2)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_radius)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_threshold)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_inside)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_outside)).setTypeface(typeface, Typeface.BOLD);
        eraseLabel = (TextView)findViewById(R.id.txt_erase);
        autoLabel = (TextView) findViewById(R.id.txt_auto);
        lassoLabel = (TextView) findViewById(R.id.txt_lasso);
        restoreLabel = (TextView) findViewById(R.id.txt_restore);
        zoomLabel = (TextView)findViewById(R.id.txt_zoom);

        eraseLabelAlt= (TextView)findViewById(R.id.txt_erase1);
        autoLabelAlt = (TextView) findViewById(R.id.txt_auto1);
        lassoLabelAlt = (TextView)findViewById(R.id.txt_lasso1);
        restoreLabelAlt = (TextView) findViewById(R.id.txt_restore1);
        zoomLabelAlt = (TextView)findViewById(R.id.txt_zoom1);
        eraseLabel.setTypeface(typeface, Typeface.BOLD);
        autoLabel.setTypeface(typeface, Typeface.BOLD);
        lassoLabel.setTypeface(typeface, Typeface.BOLD);
        restoreLabel.setTypeface(typeface, Typeface.BOLD);
        zoomLabel.setTypeface(typeface, Typeface.BOLD);

        eraseLabelAlt.setTypeface(typeface, Typeface.BOLD);
        autoLabelAlt.setTypeface(typeface, Typeface.BOLD);
        lassoLabelAlt.setTypeface(typeface, Typeface.BOLD);
        restoreLabelAlt.setTypeface(typeface, Typeface.BOLD);
        zoomLabelAlt.setTypeface(typeface, Typeface.BOLD);

        // The same preference file and key are written by the tutorial exit paths in onBackPressed
        // and ZoomHintListener.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        tutorialMode = prefs.getBoolean("needForTut", true);

        // Posted rather than called directly so it runs after the first layout pass; loadImage
        // scales to mainLayout's width and height, which are still zero before then.
        mainLayout.post(new LoadImageTask());
        // The tutorial starts with the upper tool row hidden, the arrow hint shown, and every tool
        // plus add and save disabled. toggleControls re-enables only the erase tool once the row
        // has slid up.
        if (tutorialMode) {
            upButtonsLayout.setVisibility(View.GONE);
            downButtonsLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.setVisibility(View.VISIBLE);
            autoButton.setEnabled(false);
            eraseButton.setEnabled(false);
            restoreButton.setEnabled(false);
            lassoButton.setEnabled(false);
            zoomButton.setEnabled(false);
            upButtonsLayout.setEnabled(false);
            addImageView.setEnabled(false);
            saveImageView.setEnabled(false);
            headerText.setText(getResources().getString(R.string.tutorial));
        }

    }


    /**
     * Creates a fresh interstitial each time. The close handlers call this again because an
     * interstitial shows once per load.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Looks up every view and registers this activity as their click listener. Undo and redo start
     * disabled and are switched later only by the editor's undo-redo callbacks set in loadImage.
     */
    private void bindViews() {
        arrowUpLayout = (RelativeLayout) findViewById(R.id.rel_arrow_up);
        autoLayout = (LinearLayout) findViewById(R.id.rel_auto);
        colorLayout = (RelativeLayout) findViewById(R.id.rel_color);
        restoreLayout = (LinearLayout) findViewById(R.id.rel_restore);
        lassoLayout = (RelativeLayout) findViewById(R.id.rel_lasso);
        zoomLayout = (RelativeLayout) findViewById(R.id.rel_zoom);
        descLayout = (RelativeLayout) findViewById(R.id.rel_desc);
        instructionLayout = (LinearLayout) findViewById(R.id.rel_instr);
        offsetSeekContainer = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        headerText = (TextView) findViewById(R.id.headertext);

        descText = (TextView) findViewById(R.id.txt_desc);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        thresholdSeekLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        offsetSeekLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        lassoCutLayout = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        insideCutLayout =(RelativeLayout)findViewById(R.id.inside_cut_lay);
        outsideCutLayout = (RelativeLayout) findViewById(R.id.outside_cut_lay);

        undoButton = (ImageButton) findViewById(R.id.btn_undo);
        redoButton = (ImageButton) findViewById(R.id.btn_redo);
        upButton = (ImageButton) findViewById(R.id.btn_up);
        upButtonsLayout = (RelativeLayout) findViewById(R.id.rel_up_btns);
        downButtonsLayout = (RelativeLayout) findViewById(R.id.rel_down_btns);
        downLayout = (RelativeLayout) findViewById(R.id.rel_down);
        upLayout = (RelativeLayout) findViewById(R.id.rel_up);

        autoButton = (ImageButton) findViewById(R.id.auto_btn);
        eraseButton = (ImageButton) findViewById(R.id.erase_btn);
        restoreButton = (ImageButton) findViewById(R.id.restore_btn);
        lassoButton = (ImageButton) findViewById(R.id.lasso_btn);
        zoomButton = (ImageButton) findViewById(R.id.zoom_btn);
        addImageView = (ImageView) findViewById(R.id.add_image_btn);
        saveImageView = (ImageView) findViewById(R.id.save_image_btn);

        upLayout.setOnClickListener(this);
        upButton.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveImageView.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);

        // The index order here must match labelViews and the Alt arrays, since selectTool styles
        // entry i in all four arrays together.
        toolLayers[0] = findViewById(R.id.erase_btn_lay);
        toolLayers[1] = findViewById(R.id.auto_btn_lay);
        toolLayers[2] = findViewById(R.id.lasso_btn_lay);
        toolLayers[3] = findViewById(R.id.restore_btn_lay);
        toolLayers[4] = findViewById(R.id.zoom_btn_lay);

        toolLayersAlt[0]= findViewById(R.id.erase_btn_lay1);
        toolLayersAlt[1] = findViewById(R.id.auto_btn_lay1);
        toolLayersAlt[2] = findViewById(R.id.lasso_btn_lay1);
        toolLayersAlt[3] = findViewById(R.id.restore_btn_lay1);
        toolLayersAlt[4] = findViewById(R.id.zoom_btn_lay1);

        labelViews[0] = (TextView)findViewById(R.id.txt_erase);
        labelViews[1] = (TextView)findViewById(R.id.txt_auto);
        labelViews[2] = (TextView)findViewById(R.id.txt_lasso);
        labelViews[3] = (TextView)findViewById(R.id.txt_restore);
        labelViews[4] = (TextView)findViewById(R.id.txt_zoom);

        labelViewsAlt[0] = (TextView)findViewById(R.id.txt_erase1);
        labelViewsAlt[1] = (TextView)findViewById(R.id.txt_auto1);
        labelViewsAlt[2] = (TextView)findViewById(R.id.txt_lasso1);
        labelViewsAlt[3] = (TextView)findViewById(R.id.txt_restore1);
        labelViewsAlt[4] = (TextView)findViewById(R.id.txt_zoom1);

        //offset seekbar set up
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);
        lassoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar2);

        // The same listener is set on all three offset bars; whichever bar moves, progress minus
        // 300 becomes the editor offset.
        OffsetSeekListener listener =new OffsetSeekListener();
        offsetSeekBar.setOnSeekBarChangeListener(listener);
        autoOffsetSeekBar.setOnSeekBarChangeListener(listener);
        lassoOffsetSeekBar.setOnSeekBarChangeListener(listener);


        //radius seekbar setup
        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());


        //threshold seekbar setup
        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
    }

    @Override
    public void onClick(View v) {
        // Before an image loads, only add-image works; every other control shows a warning and
        // stops here, which keeps the cases below from calling into a null editor.
        if (editorView == null && v.getId() != R.id.add_image_btn) {
            Toast.makeText(EraserActivity.this,getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (v.getId()) {

            // The strip and its arrow button both open the upper tool row.
            case R.id.rel_up:
            case R.id.btn_up:
                toggleControls(true);
                break;

            case R.id.rel_down:
                toggleControls(false);
                break;

            // The dialog cannot be cancelled. UndoTask dismisses it after posting the undo to the
            // main thread and waiting half a second.
            case R.id.btn_undo:
                ProgressDialog progressDialog = ProgressDialog.show(EraserActivity.this, "", getString(R.string.undoing) + "...", true);
                progressDialog.setCancelable(false);

                new Thread(new UndoTask(progressDialog)).start();
                break;

            case R.id.btn_redo:

                ProgressDialog pd = ProgressDialog.show(EraserActivity.this, "", getString(R.string.redoing) + "...", true);
                pd.setCancelable(false);

                new Thread(new RedoTask(pd)).start();
                break;

            // The lasso cut choice passes false for an outside cut and true for an inside one.
            // Both cases bring back the offset panel and stop the pulsing that tutorial action 5
            // starts.
            case R.id.outside_cut_lay:
                offsetSeekContainer.setVisibility(View.VISIBLE);
                editorView.applyLassoCut(false);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;

            case R.id.inside_cut_lay:
                offsetSeekContainer.setVisibility(View.VISIBLE);
                editorView.applyLassoCut(true);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;

            // If an interstitial is ready, it is shown and the save waits until the ad closes;
            // that handler also loads the next ad. Either way saveImage(true) writes a PNG, so
            // transparency is kept.
            case R.id.save_image_btn:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            resultBitmap = editorView.getFinalBitmap();
                            saveImage(true);
                        }
                    });
                } else {
                    resultBitmap = editorView.getFinalBitmap();
                    saveImage(true);
                }

                break;

            // Finishing returns to the screen that launched this one.
            case R.id.add_image_btn:
                EraserActivity.this.finish();
                break;

            // Each drawing tool follows the same steps: highlight it through selectTool, let the
            // editor take touches, remove any zoom listener from the container, set the editor
            // mode (erase 1, auto 2, lasso 3, restore 4), redraw, and slide the tool row down.
            case R.id.erase_btn:
                selectTool(R.id.erase_btn_lay, true);
                editorView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                editorView.setMode(1);
                editorView.invalidate();
                toggleControls(false);

                // Tutorial step: the tool's hint layout is replaced by the shared description
                // text, and the tool's pulse stops. The next tool unlocks when onEditorAction
                // receives this tool's action.
                if (tutorialMode) {
                    colorLayout.setVisibility(View.GONE);
                    descText.setText(getResources().getString(R.string.drag_color));
                    descLayout.setVisibility(View.VISIBLE);
                    eraseButton.clearAnimation();
                }

                break;

            case R.id.auto_btn:
                selectTool(R.id.auto_btn_lay, true);
                editorView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                editorView.setMode(2);
                editorView.invalidate();
                toggleControls(false);

                if (tutorialMode) {
                    autoLayout.setVisibility(View.GONE);
                    descText.setText(getResources().getString(R.string.targate_drag));
                    descLayout.setVisibility(View.VISIBLE);
                    autoButton.clearAnimation();
                }
                break;

            case R.id.lasso_btn:
                selectTool(R.id.lasso_btn_lay, true);
                editorView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                editorView.setMode(3);
                editorView.invalidate();
                toggleControls(false);

                if (tutorialMode) {
                    lassoLayout.setVisibility(View.GONE);
                    descText.setText(getResources().getString(R.string.draw_lasso));
                    descLayout.setVisibility(View.VISIBLE);
                    lassoButton.clearAnimation();
                }
                break;

            case R.id.restore_btn:
                selectTool(R.id.restore_btn_lay, true);
                editorView.setTouchEnabled(true);

                mainLayout.setOnTouchListener(null);
                editorView.setMode(4);
                editorView.invalidate();
                toggleControls(false);
                if (tutorialMode) {
                    restoreLayout.setVisibility(View.GONE);
                    descText.setText(getResources().getString(R.string.drag_bw));
                    descLayout.setVisibility(View.VISIBLE);
                    restoreButton.clearAnimation();
                }
                break;

            // Zoom is the reverse of the drawing tools. The editor stops taking touches, a new
            // MultiTouchListener on the container receives gestures, and mode 0 is set, the same
            // mode loadImage starts with.
            case R.id.zoom_btn:
                editorView.setTouchEnabled(false);

                MultiTouchListener zoomer = new MultiTouchListener();
                mainLayout.setOnTouchListener(zoomer);
                selectTool(R.id.zoom_btn_lay,true);
                editorView.setMode(0);
                editorView.invalidate();
                toggleControls(false);
                // Zoom is the last tutorial tool, and ZoomHintListener ends the tutorial when a
                // touch on the container ends.
                if (tutorialMode) {
                    zoomLayout.setVisibility(View.GONE);
                    descText.setText(getResources().getString(R.string.zoom_pinch));
                    descLayout.setVisibility(View.VISIBLE);
                    zoomButton.clearAnimation();
                    zoomer.setTouchCallback(new ZoomHintListener());
                }
                break;
        }

    }

    /**
     * Offers two next steps after a successful save. Each choice dismisses this dialog and starts
     * another activity, while this one stays on the back stack.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(EraserActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_save);

        TextView addBackButton = (TextView) dialog.findViewById(R.id.btn_add_bg);
        addBackButton.setTypeface(headerFont);
        addBackButton.setOnClickListener(new AddBackgroundClickListener(dialog));

        TextView superButton = (TextView) dialog.findViewById(R.id.btn_superimpase);
        superButton.setTypeface(headerFont);
        superButton.setOnClickListener(new MainActivityClickListener(dialog));

        dialog.show();
    }

    /**
     * Shows a blocking progress dialog and runs SaveImageTask off the main thread. The outcome is
     * handled in the dismiss listener, which the worker triggers as its last step.
     */
    private void saveImage(boolean png) {

        ProgressDialog progressDialog = ProgressDialog.show(EraserActivity.this, "", getString(R.string.save_image_), true);
        progressDialog.setCancelable(false);

        new Thread(new SaveImageTask(png, progressDialog)).start();

        // savedPath is read here, after the worker has set it and then dismissed the dialog. It is
        // null when nothing was saved.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (savedPath == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.saved) +" " +savedPath, Toast.LENGTH_SHORT).show();
                showSaveDialog();
            }
        });
    }

    /**
     * A ready interstitial is shown first, and the rest of the back handling runs only when it
     * closes. After the ad, the non-tutorial path opens OptionActivity instead of taking the
     * default back action.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    if (tutorialMode) {
                        // The tutorial exit prompt: Skip stores needForTut as false so later
                        // launches start without the tutorial, then finishes. The other button
                        // only closes the dialog.
                        new AlertDialog.Builder(EraserActivity.this)
                                .setTitle(getResources().getString(R.string.tut_ext_title))
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage(getResources().getString(R.string.tut_ext_msg))
                                .setPositiveButton(getResources().getString(R.string.skip),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putBoolean("needForTut", false);
                                                editor.commit();
                                                finish();
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cont), null).show();
                    } else {
                        startActivity(new Intent(getApplicationContext(), OptionActivity.class));
                    }
                }
            });
        } else if (tutorialMode) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.tut_ext_title))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(getResources().getString(R.string.tut_ext_msg))
                    .setPositiveButton(getResources().getString(R.string.skip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("needForTut", false);
                                    editor.commit();
                                    finish();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cont), null).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * With up true, the upper tool row slides in; with up false, it slides out. Both directions
     * act only when the row is in the opposite state, so repeated requests do nothing.
     */
    private void toggleControls(boolean up) {
        if (up) {
                if (upButtonsLayout.getVisibility() != View.VISIBLE) {

                    upButtonsLayout.setVisibility(View.VISIBLE);
                upButtonsLayout.startAnimation(slideUpAnim);
                slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The lower row is hidden only when the slide ends, so both rows stay
                        // visible during the animation.
                        downButtonsLayout.setVisibility(View.INVISIBLE);
                        // First tutorial step: opening the row hides the arrow, shows the erase
                        // hint and unlocks erase with a pulse.
                        if(tutorialMode) {
                            arrowUpLayout.setVisibility(View.GONE);
                            colorLayout.setVisibility(View.VISIBLE);
                            eraseButton.setEnabled(true);
                            eraseButton.startAnimation(scaleAnim);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            // During the tutorial, requests to close are ignored and the tool row stays open
            // between steps.
            if (!tutorialMode) {
                if (upButtonsLayout.getVisibility() == View.VISIBLE) {

                    upButtonsLayout.startAnimation(slideDownAnim);
                    slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The lower row comes back as the slide starts, and the upper row is
                            // removed when it ends.
                            downButtonsLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            upButtonsLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

        }
    }

    /**
     * Builds both editor views from one picture, replaces whatever mainLayout held, and wires the
     * editor's callbacks. On a read failure it leaves editorView null and the screen stays in its
     * no-image state.
     */
    private void loadImage(Uri imgUri) {
        Bitmap scaledBitmap = null;
        editorView = new EraserView(this);
        maskView = new EraserView(this);

        Bitmap originalBitmap;

        try {
            // The tutorial always uses the bundled demo picture, so the launch URI is ignored in
            // that mode.
            if (tutorialMode) {
                originalBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.demo_img);
            }else {
                originalBitmap = ImageUtils.getBitmapFromUri(imgUri, this);
            }
            // Scaling to the container's current size is why this must run after layout; the mask
            // is tinted from the same scaled bitmap, so the two views line up pixel for pixel.
            scaledBitmap = ImageUtils.resizeBitmap(originalBitmap, mainLayout.getWidth(), mainLayout.getHeight());

            editorView.setImageBitmap(scaledBitmap);
            maskView.setImageBitmap(tintBitmap(scaledBitmap));

            editorView.setTouchEnabled(false);
            editorView.setMode(0);
            editorView.invalidate();

            // Setting progress fires the listeners that already exist. Offset 500 becomes editor
            // offset 200, and radius 18 becomes radius 28. Threshold is applied only on release,
            // so 20 is shown but not yet sent.
            offsetSeekBar.setProgress(500);
            radiusSeekBar.setProgress(18);
            thresholdSeekBar.setProgress(20);
        } catch (IOException e) {
            e.printStackTrace();
            // With no image there is nothing to edit: a null editor makes every control ask for
            // an image, as before loading.
            editorView = null;
            return;
        }

        // The parent's layout params are read and set back unchanged, which asks the parent for a
        // new layout pass after the children are swapped.
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();

        // Removes views from any earlier load and resets the container scale to 1, so a reload
        // starts unzoomed.
        mainLayout.removeAllViews();

        mainLayout.setScaleX(1f);
        mainLayout.setScaleY(1f);

        // Add order decides stacking: the mask goes in first and is drawn beneath the editor.
        mainLayout.addView(maskView);
        mainLayout.addView(editorView);

        parentLayout.setLayoutParams(layoutParams);

        // The mask only displays. Mode 5 is set, it takes no touches, and it stays hidden until
        // selectTool picks restore.
        maskView.setMode(5);
        maskView.setTouchEnabled(false);
        editorView.invalidate();
        maskView.setVisibility(View.GONE);

        // Each callback swaps the button between its active and greyed icon and enables or
        // disables it; setButtonState posts the change to the main thread.
        editorView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enable) {
                if(enable){
                    setButtonState(undoButton,R.drawable.ic_undo,enable);
                }else{
                    setButtonState(undoButton,R.drawable.ic_undo_1,enable);
                }
            }

            @Override
            public void onRedoStateChanged(boolean enable) {
                if(enable){
                    setButtonState(redoButton,R.drawable.ic_redo,enable);
                }else{
                    setButtonState(redoButton,R.drawable.ic_redo_1,enable);
                }
            }
        });


        // The tutorial routes every editor action to onEditorAction. Outside the tutorial, only
        // action 5 matters, and it hides the offset panel until an inside or outside cut is
        // chosen.
        if (tutorialMode) {
            editorView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onAction(int action) {
                    onEditorAction(action);
                }
            });
        } else {
            editorView.setActionListener(new EraserView.ActionListener() {
                @Override
                public void onAction(final int action) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (action == 5) {
                                offsetSeekContainer.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }


    }


    /**
     * Advances the tutorial by the action code the editor reports. Action 1 unlocks auto, 2
     * unlocks lasso, 5 shows the cut instructions, 3 unlocks restore and 4 unlocks zoom. Each step
     * disables the tool just used, and any other code changes nothing. It runs on the main thread
     * because the callback may arrive from elsewhere.
     */
    private void onEditorAction(final int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(action == 2){
                    descLayout.setVisibility(View.GONE);
                    lassoLayout.setVisibility(View.VISIBLE);
                    lassoButton.startAnimation(scaleAnim);
                    lassoButton.setEnabled(true);
                    autoButton.setEnabled(false);
                }
                if (action == 1) {
                    descLayout.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.VISIBLE);
                    autoButton.startAnimation(scaleAnim);
                    autoButton.setEnabled(true);
                    eraseButton.setEnabled(false);
                }
                if (action == 4) {
                    descLayout.setVisibility(View.GONE);
                    zoomLayout.setVisibility(View.VISIBLE);
                    zoomButton.startAnimation(scaleAnim);
                    zoomButton.setEnabled(true);
                    restoreButton.setEnabled(false);
                }
                if (action == 3) {
                    instructionLayout.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.VISIBLE);
                    restoreButton.startAnimation(scaleAnim);
                    restoreButton.setEnabled(true);
                    lassoButton.setEnabled(false);
                }
                if(action == 5){
                    descLayout.setVisibility(View.GONE);
                    instructionLayout.setVisibility(View.VISIBLE);
                    outsideCutLayout.startAnimation(scaleAnim);
                    insideCutLayout.startAnimation(scaleAnim);
                    offsetSeekContainer.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Posts the change to the main thread, so the editor's callbacks can call it from a worker
     * thread.
     */
    public void setButtonState(final ImageView v,final int res,final boolean value){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setBackgroundResource(res);
                v.setEnabled(value);
            }
        });
    }

    /**
     * Returns a new bitmap of the same size and config. Alpha 80 out of 255 lays about 31 percent
     * green over every pixel, including fully transparent ones.
     */
    public Bitmap tintBitmap(Bitmap originalBitmap) {
        Bitmap targetBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();

        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        canvas.drawPaint(paint);

        return targetBitmap;

    }

    /**
     * Highlights the tool whose layout id matches resId and clears the other four. If highlight
     * is false, all five are cleared. It then shows only the settings panel for that tool and sets
     * the header text.
     */
    public void selectTool(int resId, boolean highlight) {
        // The tool matching resId is highlighted only when highlight is true; every other tool,
        // and the matching one when highlight is false, is reset to a transparent background and
        // black label.
        for (int i = 0; i < toolLayers.length; i++) {
            if(toolLayers[i].getId() != resId){
                toolLayers[i].setBackgroundColor(0);
                toolLayersAlt[i].setBackgroundColor(0);
                labelViews[i].setTextColor(Color.BLACK);
                labelViewsAlt[i].setTextColor(Color.BLACK);
            }else if(highlight){
                toolLayers[i].setBackgroundColor(getResources().getColor(R.color.selected));
                toolLayersAlt[i].setBackgroundColor(getResources().getColor(R.color.selected));
                labelViews[i].setTextColor(Color.WHITE);
                labelViewsAlt[i].setTextColor(Color.WHITE);
            }else{
                toolLayers[i].setBackgroundColor(0);
                toolLayersAlt[i].setBackgroundColor(0);
                labelViews[i].setTextColor(Color.BLACK);
                labelViewsAlt[i].setTextColor(Color.BLACK);
            }
        }

        // Adding 300 turns the editor offset back into bar progress, the inverse of
        // OffsetSeekListener; offset 200 gives progress 500. Setting it fires that listener, which
        // writes the same offset back.
        if(resId == R.id.erase_btn_lay){
            offsetSeekBar.setProgress(editorView.getOffset() + 300);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.erase));
        }
        if(resId == R.id.auto_btn_lay){
            autoOffsetSeekBar.setProgress(editorView.getOffset() + 300);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.auto));
        }
        if(resId == R.id.lasso_btn_lay){
            lassoOffsetSeekBar.setProgress(editorView.getOffset() + 300);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(R.string.lasso));
        }
        if(resId == R.id.restore_btn_lay){
            offsetSeekBar.setProgress(editorView.getOffset() + 300);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.restore));
        }
        if(resId == R.id.zoom_btn_lay){
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.zoom));
        }
        // The tinted mask is visible only under the restore tool.
        if(resId == R.id.restore_btn_lay){
            maskView.setVisibility(View.VISIBLE);
        }else{
            maskView.setVisibility(View.GONE);
        }

        // Every tool except zoom passes the container's current horizontal scale to the editor.
        if(resId != R.id.zoom_btn_lay){
            editorView.updateScale(mainLayout.getScaleX());
        }

    }

    /**
     * png is true for a transparent PNG and false for a JPEG on a white background.
     */
    private class SaveImageTask implements Runnable {

        /**
         * Set to true by the only caller, saveImage(true), so a PNG is written.
         */
        final boolean png;
        final ProgressDialog progressDialog;

        public SaveImageTask(boolean png, ProgressDialog progressDialog) {
            this.png = png;
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            try {

                // Files go to a Superimpose folder inside the public camera directory, created on
                // first use.
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                File myDir = new File(root + "/Superimpose");
                // If the folder cannot be created, savedPath is cleared before the dialog is
                // dismissed, so the dismiss listener reports a failed save.
                if (!myDir.exists() && !myDir.mkdirs()) {
                    Log.d("", "Can't create directory to save image.");
                    // A toast can only be shown from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                        }
                    });
                    savedPath = null;
                    progressDialog.dismiss();
                } else {
                    // Timestamped names keep saves apart, so millis 12345 gives Photo_12345.png.
                    String name = "Photo_" + System.currentTimeMillis();
                    if (png) {
                        name += ".png";
                    } else {
                        name += ".jpg";
                    }

                    // Set before writing, so the dismiss listener sees this path unless the catch
                    // below clears it.
                    savedPath =  myDir.getPath()+ File.separator + name;
                    File file = new File(savedPath);
                    FileOutputStream out = null;

                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        out = new FileOutputStream(file);
                        if (png) {
                            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } else {
                            // JPEG has no alpha channel, so the cut-out is first drawn over a
                            // white canvas; otherwise the transparent areas would not come out
                            // white. The temporary copy is recycled once compressed.
                            Bitmap result = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());

                            Canvas canvas = new Canvas(result);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(resultBitmap, 0, 0, null);

                            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            result.recycle();
                        }
                        out.flush();
                        out.close();

                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing usable was written: the stream is closed and the dismissal
                        // reports the failure.
                        savedPath = null;
                        try {
                            if (out != null) out.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // Keeps the progress dialog up for at least a second; dismissing it runs the
                    // listener set in saveImage.
                    Thread.sleep(1000);
                    progressDialog.dismiss();
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the image URI from the launching intent and hands it to loadImage, which ignores it in
     * tutorial mode.
     */
    private class LoadImageTask implements Runnable {


        @Override
        public void run() {
            loadImage(getIntent().getData());
        }
    }

    /**
     * Sends progress plus 10 as the editor threshold, but only when the user lets go of the bar,
     * so releasing at 20 gives threshold 30.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            editorView.setThreshold(seekBar.getProgress() + 10);
        }
    }

    /**
     * Offset is progress minus 300, so progress 0 gives minus 300 and progress 300 gives 0. Each
     * change is sent to the editor and redrawn at once.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            editorView.setOffset(progress - 300);
            editorView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Radius is progress plus 10, so progress 0 gives radius 10, and each change is sent to the
     * editor and redrawn at once.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {



        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            editorView.setRadius(progress + 10);
            editorView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    class UndoTask implements Runnable {

        final ProgressDialog dialog;

        UndoTask(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                // The undo runs on the main thread because it changes a view. This worker only
                // waits 500 ms so the progress dialog stays visible, then dismisses it.
                runOnUiThread(new UndoApplyRunnable());
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.dismiss();
        }

        class UndoApplyRunnable implements Runnable {
            @Override
            public void run() {
                editorView.undo();

            }
        }
    }

    class RedoTask implements Runnable {

        final ProgressDialog dialog;

        RedoTask(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                // Redo follows the same pattern as undo: the editor call is posted to the main
                // thread, and this worker waits 500 ms before dismissing the dialog.
                runOnUiThread(new RedoApplyRunnable());
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.dismiss();
        }

        class RedoApplyRunnable implements Runnable {
            @Override
            public void run() {
                editorView.redo();
            }
        }
    }

    class AddBackgroundClickListener implements View.OnClickListener {

        final Dialog dialog;

        AddBackgroundClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The dialog is dismissed before the background screen starts; this activity stays on
            // the back stack.
            startActivity(new Intent(EraserActivity.this, AddBackgroundActivity.class));
        }
    }

    class MainActivityClickListener implements View.OnClickListener {

        final Dialog dialog;

        MainActivityClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            Intent main = new Intent(EraserActivity.this, MainActivity.class);
            // Starts MainActivity with the extra main set to no.
            main.putExtra("main", "no");
            startActivity(main);
            dialog.dismiss();
        }
    }

    /**
     * Attached to the zoom listener only during the tutorial; the tutorial's closing dialog
     * appears each time a touch on the container ends.
     */
    class ZoomHintListener implements MultiTouchListener.TouchCallback {


        @Override
        public void onTouchStarted(View view) {
        }

        @Override
        public void onTouchEnded(View view) {
            // Restores the lower row and hides the hint before the closing dialog opens.
            downButtonsLayout.setVisibility(View.VISIBLE);
            upButtonsLayout.setVisibility(View.GONE);
            descLayout.setVisibility(View.GONE);

            final Dialog dialog = new Dialog(EraserActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.instructiondialog);
            Button button = (Button) dialog.findViewById(R.id.ok);

            // The OK button stores needForTut as false, so later launches skip the tutorial, then
            // closes this screen.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("needForTut", false);
                    editor.commit();
                    finish();
                }
            });

            dialog.show();
        }
    }
}
