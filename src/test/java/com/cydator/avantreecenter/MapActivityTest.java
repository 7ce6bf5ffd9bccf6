/*
 * Runs the map screen under Robolectric. A location and device name are put in shared preferences
 * and reach the screen from the find screen, where they fill both its caption and the geo intent
 * its open button fires. With nothing saved, that button is hidden. A last test opens MainActivity
 * with a headset and checks that exactly one distinct location listener is registered, and that
 * none is left once the screen is destroyed.
 */
package com.cydator.avantreecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void theFindScreenOpensTheLastSavedLocationInTheMapApp() {
        // commit writes synchronously, so the screens started below already see these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit()
                .putString("lat", "48.8584").putString("lng", "2.2945").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("device_name", 0).edit()
                .putString("device_name", "Ace 130").commit();
        FindPhoneheadActivity find = Screens.start(FindPhoneheadActivity.class, null);
        // Robolectric only records the started intent, so the map screen is built from it by hand
        // and set up with its full lifecycle.
        find.findViewById(R.id.allow_find_phonehead_img).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();

        assertEquals("Ace 130 was last seen at 48.8584, 2.2945", ((TextView) map.findViewById(R.id.map_location)).getText().toString());
        map.findViewById(R.id.map_open).performClick();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The label in parentheses is the saved device name with its space encoded as %20, after a
        // query that repeats the coordinates.
        assertEquals("geo:48.8584,2.2945?q=48.8584,2.2945(Ace%20130)", geo.getDataString());
    }

    @Test
    public void withNothingSavedItSaysSo() {
        // Nothing was written to preferences in this test, so the screen finds neither a location
        // nor a device name.
        MapActivity map = Screens.start(MapActivity.class, null);
        assertEquals("No location saved yet. It is saved while the headphones are connected.",
                ((TextView) map.findViewById(R.id.map_location)).getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.map_open).getVisibility());
    }

    @Test
    public void oneLocationListenerRunsWhileConnectedUntilTheScreenCloses() {
        // The fine location permission and an enabled GPS provider are set on the shadows before
        // any screen starts, so registering for updates is possible at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInHeadset headset = Screens.headset();
        ActivityController<MainActivity> main = Screens.open(MainActivity.class, headset.device);
        // The classic link drops and the looper drains before createBlueClient is called again for
        // the same device.
        headset.disconnectClassic();
        Screens.idle();
        main.get().createBlueClient(headset.device, "main");
        Screens.idle();
        // The set counts a listener registered several times only once, so the expected 1 means
        // the second client setup added no second distinct listener.
        assertEquals(1, new HashSet<>(shadowOf(locations).getLocationUpdateListeners()).size());

        main.pause().stop().destroy();
        // Main-looper tasks due within the next second also run before the listeners are counted
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
