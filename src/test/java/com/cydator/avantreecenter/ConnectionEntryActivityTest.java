/*
 * Checks the entry screen: its first-launch explanation and permission request, the pair-first
 * rule for finding headphones, and that a connected headset opens MainActivity. Each test gets a
 * fresh headset in setUp. Screens.start opens the screen, and
 * shadowOf(activity).getNextStartedActivity reads what the activity launched.
 */
package com.cydator.avantreecenter;

import static com.cydator.avantreecenter.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class ConnectionEntryActivityTest {
    private StandInHeadset headset;

    @Before
    public void setUp() {
        headset = Screens.headset();
    }

    @Test
    public void firstLaunchExplainsThenAsksForTheManifestPermissions() {
        // Built directly, not through Screens.start, so the first-launch dialog is the latest
        // dialog.
        ConnectionEntryActivity activity = Robolectric.buildActivity(ConnectionEntryActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof Data);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only after the positive button is the permission request made; idle lets it run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code and all five permissions are checked, in this order.
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.INTERNET"},
                request.requestedPermissions);
    }

    @Test
    public void findHeadphonesAsksToPairFirstUntilADeviceWasSaved() {
        ConnectionEntryActivity activity = Screens.start(ConnectionEntryActivity.class, null);
        activity.findViewById(R.id.find_phonehead).performClick();
        // With no saved device name, tapping find shows this message and starts nothing.
        assertEquals("Please first pair your headphones with your phone.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // commit writes at once, so the next tap already sees the saved name "Ace 130" under key
        // "device_name".
        activity.getSharedPreferences("device_name", 0).edit().putString("device_name", "Ace 130").commit();
        activity.findViewById(R.id.find_phonehead).performClick();
        assertEquals(FindPhoneheadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHeadsetConnectingOpensTheMainScreenWithIt() {
        ConnectionEntryActivity activity = Screens.start(ConnectionEntryActivity.class, null);
        // The connection arrives after the screen is up; idle delivers it. The screen then starts
        // MainActivity with the device as extra "device" and finishes.
        headset.connectClassic();
        idle();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(headset.device, main.getParcelableExtra("device"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlreadyConnectedHeadsetGoesStraightToTheMainScreen() {
        // Here the headset is connected before the screen exists, so the screen must find the
        // connection itself when it starts.
        headset.connectClassic();
        idle();
        ConnectionEntryActivity activity = Screens.start(ConnectionEntryActivity.class, null);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(headset.device, main.getParcelableExtra("device"));
    }
}
