/*
 * Shows a native express ad and a grid that AppGridAdapter builds from five app names and icons.
 * Cancel returns to OptionActivity, while Exit and the back key close every activity in this
 * task's affinity.
 */
package fancy.keyboard.app.blendmephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import unnamed.AppGridAdapter;

public class GridActivity1 extends Activity {

    private GridView gridView;

    /**
     * appNames and appIcons are paired by position, so both must keep the same length and order.
     */
    public static String[] appNames = {"Superimpose Pictures", "Fancy Keyboard", "Bahubali Keyboard",
            "Mirror Photo Editor", "Shape Photo Editor"};
    public static int[] appIcons = {R.drawable.images1, R.drawable.images,
            R.drawable.images2, R.drawable.images3, R.drawable.images4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview);

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        gridView = (GridView) findViewById(R.id.gv);
        gridView.setAdapter(new AppGridAdapter(this, appNames, appIcons));

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GridActivity1.this,OptionActivity.class);
                // CLEAR_TOP finishes activities stacked above an existing OptionActivity instead
                // of adding a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back does the same as Exit rather than returning to the previous screen.
        finishAffinity();
    }

}
