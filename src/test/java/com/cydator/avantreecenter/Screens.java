package com.cydator.avantreecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInHeadset;

/** What the screen tests share: a fresh stand-in headset and client, and starting screens. */
final class Screens {

    /** The shared client is static, so each test starts without one. */
    static StandInHeadset headset() {
        BaseActivity.qcyHeadsetManager = null;
        return StandInHeadset.create("00:11:22:33:44:55", "Ace 130");
    }

    static <T extends Activity> T start(Class<T> screen, BluetoothDevice device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (device != null) {
            intent.putExtra("device", device);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
