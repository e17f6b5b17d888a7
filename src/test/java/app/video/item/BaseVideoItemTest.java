package app.video.item;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video row made for a list keeps the height its caller gives it. */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoItemTest {

    @Test
    public void aRowTakesTheHeightItsCallerAsksFor() {
        RelativeLayout list = new RelativeLayout(RuntimeEnvironment.getApplication());
        View row = new AssetVideoItem("Clip", null, null, null, 0).createView(list, 123);
        assertEquals(123, row.getLayoutParams().height);
    }
}
