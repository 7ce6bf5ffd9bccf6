package com.cydator.avantreecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void theFindScreenOpensTheLastSavedLocationInTheMapApp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit()
                .putString("lat", "48.8584").putString("lng", "2.2945").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("device_name", 0).edit()
                .putString("device_name", "Ace 130").commit();
        FindPhoneheadActivity find = Screens.start(FindPhoneheadActivity.class, null);
        find.findViewById(R.id.allow_find_phonehead_img).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();

        assertEquals("Ace 130 was last seen at 48.8584, 2.2945", ((TextView) map.findViewById(R.id.map_location)).getText().toString());
        map.findViewById(R.id.map_open).performClick();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:48.8584,2.2945?q=48.8584,2.2945(Ace%20130)", geo.getDataString());
    }

    @Test
    public void withNothingSavedItSaysSo() {
        MapActivity map = Screens.start(MapActivity.class, null);
        assertEquals("No location saved yet. It is saved while the headphones are connected.",
                ((TextView) map.findViewById(R.id.map_location)).getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.map_open).getVisibility());
    }
}
