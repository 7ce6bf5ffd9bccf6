package com.cydator.avantreecenter;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInHeadset;

/** What the screen tests share: a fresh stand-in headset and client, and starting screens. */
final class Screens {

    /** The shared client is static, so each test starts without one. */
    static StandInHeadset headset() {
        BaseActivity.qcyHeadsetManager = null;
        return StandInHeadset.create("00:11:22:33:44:55", "Ace 130");
    }

    static <T extends Activity> T start(Class<T> screen, BluetoothDevice device) {
        return open(screen, device).get();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, BluetoothDevice device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (device != null) {
            intent.putExtra("device", device);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Closes the screen and lets five seconds pass: no retry dialog may come up afterwards. */
    static void closeBeforeTheRetryDialog(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
