/*
 * Walks from the product list to the Bluetooth settings screen under Robolectric. pick starts the
 * two-row list, clicks a row and sets up the settings screen from the intent that the click
 * started. A listed product shows its name, picture and a button that opens the system Bluetooth
 * settings. The unlisted row shows a placeholder picture and a message instead. Later tests
 * connect the headset and check that the screen closes while open and not after it is destroyed.
 */
package com.cydator.avantreecenter;

import static com.cydator.avantreecenter.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    /**
     * Returns the controller rather than the activity, so callers can still drive its lifecycle,
     * as the closed-screen test does with pause, stop and destroy.
     */
    private static ActivityController<BluetoothSettingActivity> pick(int row) {
        ProductListActivity products = Screens.start(ProductListActivity.class, null);
        ListView list = products.findViewById(R.id.product_list);
        // The list must hold exactly two rows: row 0 is the listed product and row 1 the
        // not-listed entry.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(products).getNextStartedActivity();
        return Robolectric.buildActivity(BluetoothSettingActivity.class, intent).setup();
    }

    @Test
    public void aListedProductShowsItsPictureAndOpensTheBluetoothSettings() {
        BluetoothSettingActivity setting = pick(0).get();
        assertEquals("Ace 130", ((TextView) setting.findViewById(R.id.prodct_item_name)).getText().toString());
        assertEquals(R.mipmap.product_tws130_big, Screens.imageOf((ImageView) setting.findViewById(R.id.imageView10)));

        setting.findViewById(R.id.bluetooth_setting_img).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
    }

    @Test
    public void anUnlistedProductGetsTheNotOnTheListMessage() {
        BluetoothSettingActivity setting = pick(1).get();
        assertEquals(R.mipmap.product_twsnone, Screens.imageOf((ImageView) setting.findViewById(R.id.imageView10)));
        // The settings button's layout is INVISIBLE rather than GONE, so it still takes up space
        // in the layout.
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.relativeLayout_blutooth_setting_bnt).getVisibility());
        assertEquals(setting.getString(R.string.product_none),
                ((TextView) setting.findViewById(R.id.textView_blueetooth_conn)).getText().toString());
    }

    @Test
    public void theBluetoothSettingScreenClosesOnceTheHeadsetConnects() {
        // The headset is created before the screen, so the adapter is switched on and the shared
        // client is reset before the screen starts.
        StandInHeadset headset = Screens.headset();
        BluetoothSettingActivity setting = pick(0).get();
        // connectClassic sends the ACL-connected broadcast, and idle then delivers it on the main
        // looper.
        headset.connectClassic();
        idle();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aClosedBluetoothSettingScreenStopsListening() {
        StandInHeadset headset = Screens.headset();
        // The screen is destroyed before the headset connects, so the later broadcast arrives with
        // the screen gone.
        BluetoothSettingActivity setting = pick(0).pause().stop().destroy().get();
        headset.connectClassic();
        idle();
        // A screen that reacted to the broadcast would call finish, so false shows it no longer
        // listens.
        assertFalse(setting.isFinishing());
    }
}
