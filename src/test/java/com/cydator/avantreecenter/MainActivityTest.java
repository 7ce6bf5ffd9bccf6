/*
 * Checks that each MainActivity entry opens its screen with the device passed as extra "device",
 * and that the battery numbers, label colours and images follow the levels the headset reports.
 * setUp opens the screen with a fresh headset for every test. assertBattery compares one side's
 * number, label and image at a time.
 */
package com.cydator.avantreecenter;

import static com.cydator.avantreecenter.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInHeadset headset;
    private MainActivity main;

    @Before
    public void setUp() {
        headset = Screens.headset();
        main = Screens.start(MainActivity.class, headset.device);
    }

    /**
     * The number's text is compared only when visible. Its colour and its label's colour must both
     * equal the given colour resource.
     */
    private void assertBattery(int textId, int labelId, int imageId, String text, int visibility, int color, int image) {
        TextView number = main.findViewById(textId);
        assertEquals(visibility, number.getVisibility());
        if (visibility == View.VISIBLE) {
            assertEquals(text, number.getText().toString());
        }
        assertEquals(main.getColor(color), number.getCurrentTextColor());
        assertEquals(main.getColor(color), ((TextView) main.findViewById(labelId)).getCurrentTextColor());
        assertEquals(image, Screens.imageOf((ImageView) main.findViewById(imageId)));
    }

    @Test
    public void eachEntryOpensItsScreenWithTheHeadset() {
        // The two arrays are read in pairs by index: entry i must open screen i.
        int[] entries = {R.id.audio_features, R.id.button_settings, R.id.find_headphones, R.id.more_information, R.id.firmware_update};
        Class<?>[] screens = {EQActivity.class, ButtonSettingActivity.class, FindPhoneheadActivity.class,
                MoreInformationActivity.class, FirmwareUpdateActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Each call pops one intent, so every loop pass sees only the intent its own click
            // started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(headset.device, intent.getParcelableExtra("device"));
        }
    }

    @Test
    public void batteryNumbersAndColoursFollowTheHeadset() {
        // The headset starts at left 80 (green, light image) and right 15 (red, red image).
        assertBattery(R.id.leftBatteryTxt, R.id.Label_L_ID, R.id.image_l_battery, "80", View.VISIBLE, R.color.colorGreen, R.mipmap.light_battery);
        assertBattery(R.id.rightBatteryTxt, R.id.Label_R_ID, R.id.image_r_battery, "15", View.VISIBLE, R.color.colorRed, R.mipmap.red_battery);

        // Left 0 hides the number and greys the label and image; right 20 is still green, so 20
        // counts as high.
        headset.setBattery(0, 20, 50, false, false, false);
        idle();
        assertBattery(R.id.leftBatteryTxt, R.id.Label_L_ID, R.id.image_l_battery, null, View.INVISIBLE, R.color.colorWhite, R.mipmap.gray_battery);
        assertBattery(R.id.rightBatteryTxt, R.id.Label_R_ID, R.id.image_r_battery, "20", View.VISIBLE, R.color.colorGreen, R.mipmap.light_battery);

        // 19 and 1 both turn red with the red image: below 20 and above 0 is low.
        headset.setBattery(19, 1, 50, false, false, false);
        idle();
        assertBattery(R.id.leftBatteryTxt, R.id.Label_L_ID, R.id.image_l_battery, "19", View.VISIBLE, R.color.colorRed, R.mipmap.red_battery);
        assertBattery(R.id.rightBatteryTxt, R.id.Label_R_ID, R.id.image_r_battery, "1", View.VISIBLE, R.color.colorRed, R.mipmap.red_battery);
    }
}
