/*
 * Checks that the firmware screen compares the headset's version with the one stored in "sp_name"
 * under "version": an equal version disables the update image and shows the no-new-version text,
 * and a different one enables it.
 */
package com.cydator.avantreecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {
    /** The home screen asks the headset for its version, then the firmware screen opens. */
    private static FirmwareUpdateActivity openWithStoredVersion(String stored) {
        StandInHeadset headset = Screens.headset();
        MainActivity main = Screens.start(MainActivity.class, headset.device);
        main.getSharedPreferences("sp_name", 0).edit().putString("version", stored).commit();
        return Screens.start(FirmwareUpdateActivity.class, headset.device);
    }

    @Test
    public void theSameVersionAsStoredShowsNoNewVersion() {
        // "1.0.5" is treated as the same version and "1.0.4" as a different one.
        FirmwareUpdateActivity firmware = openWithStoredVersion("1.0.5");
        assertEquals(firmware.getString(R.string.no_newversion_msg), ((TextView) firmware.findViewById(R.id.status_text)).getText().toString());
        assertFalse(firmware.findViewById(R.id.img_update_firmware).isEnabled());
    }

    @Test
    public void anotherVersionOffersTheUpdateAndATapShowsProgress() {
        FirmwareUpdateActivity firmware = openWithStoredVersion("1.0.4");
        assertTrue(firmware.findViewById(R.id.img_update_firmware).isEnabled());

        firmware.findViewById(R.id.img_update_firmware).performClick();
        // A tap swaps the status text for the progress view: progress VISIBLE, status INVISIBLE.
        assertEquals(View.VISIBLE, firmware.findViewById(R.id.ota_progress).getVisibility());
        assertEquals(View.INVISIBLE, firmware.findViewById(R.id.status_text).getVisibility());
    }
}
