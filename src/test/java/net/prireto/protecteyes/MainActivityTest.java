package net.prireto.protecteyes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void launchShowsSavedStateAndStartsService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("40%", ((TextView) activity.findViewById(R.id.filter_percent_text)).getText().toString());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(1, service.getIntExtra(MainService.commandKey, 0));
    }
}
