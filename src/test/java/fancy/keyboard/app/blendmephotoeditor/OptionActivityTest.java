package fancy.keyboard.app.blendmephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone would: the launcher intent opens OptionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    @Test
    public void launcherOpensOptionActivityWhoseBackShowsTheExitGrid() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fancy.keyboard.app.blendmephotoeditor");
        assertEquals(OptionActivity.class.getName(), launch.getComponent().getClassName());
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class, launch).setup().get();

        option.onBackPressed();
        Intent gridIntent = shadowOf(option).getNextStartedActivity();
        GridActivity1 grid = Robolectric.buildActivity(GridActivity1.class, gridIntent).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.gv);
        assertEquals(5, gridView.getChildCount());
        assertEquals("Mirror Photo Editor", ((TextView) ((android.view.ViewGroup) gridView.getChildAt(3)).getChildAt(1)).getText().toString());
    }
}
