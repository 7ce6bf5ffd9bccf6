/*
 * Checks the EQ screen. A preset button sends a mode and lights only its own button. A dragged
 * curve is saved in preferences and sent as ten bands, and the custom button resends the saved
 * curve. A half-drawn curve is filled only over its drawn part. A silent headset brings a
 * reconnect dialog after 5 s, and a lost connection returns to the entry screen. headset.eqMode of
 * -1 marks that bands were sent and not a preset.
 */
package com.cydator.avantreecenter;

import static com.cydator.avantreecenter.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class EQActivityTest {
    /**
     * Index i holds button eq_bn_(i+1), matching the chosen-image array in chosen.
     */
    private static final int[] BUTTONS = {R.id.eq_bn_1, R.id.eq_bn_2, R.id.eq_bn_3, R.id.eq_bn_4, R.id.eq_bn_5, R.id.eq_bn_6};
    private StandInHeadset headset;

    @Before
    public void setUp() {
        headset = Screens.headset();
    }

    /** The index of the one button showing its chosen image, -1 if none. */
    private static int chosen(EQActivity eq) {
        int[] chosenImages = {R.mipmap.eq_1_choosed, R.mipmap.eq_2_choosed, R.mipmap.eq_3_choosed,
                R.mipmap.eq_4_choosed, R.mipmap.eq_5_choosed, R.mipmap.eq_6_choosed};
        int chosen = -1;
        for (int i = 0; i < 6; i++) {
            if (Screens.imageOf((ImageView) eq.findViewById(BUTTONS[i])) == chosenImages[i]) {
                // Fails as soon as a second button shows its chosen image.
                assertEquals(-1, chosen);
                chosen = i;
            }
        }
        return chosen;
    }

    @Test
    public void aPresetIsSentReadBackAndLightsItsButton() {
        EQActivity eq = Screens.start(EQActivity.class, headset.device);
        // A fresh screen lights the first button.
        assertEquals(0, chosen(eq));

        eq.findViewById(R.id.eq_bn_2).performClick();
        idle();
        // The mapping is not in button order: button 2 sends mode 3 and button 5 sends mode 2.
        assertEquals(3, headset.eqMode);
        assertEquals(1, chosen(eq));
        // After the mode is sent the screen reads the bands back: 8, 7, 5, 4, then six zeros.
        assertArrayEquals(new byte[]{8, 7, 5, 4, 0, 0, 0, 0, 0, 0}, eq.eqData);

        eq.findViewById(R.id.eq_bn_5).performClick();
        idle();
        assertEquals(2, headset.eqMode);
        assertEquals(4, chosen(eq));
    }

    @Test
    public void draggingABandSavesAndSendsTheCurve() {
        EQActivity eq = Screens.start(EQActivity.class, headset.device);
        EQView view = eq.findViewById(R.id.eq_obj);
        long now = SystemClock.uptimeMillis();
        // A lift at x 40 on the top edge sets a band to its highest value, which reads back as 8
        // in the first saved byte.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 0, 0));
        idle();

        // The curve is stored Base64 encoded under "content" in the "eq" preferences.
        byte[] saved = Base64.decode(eq.getSharedPreferences("eq", 0).getString("content", ""), Base64.DEFAULT);
        assertEquals(8, saved[0]);
        assertEquals(-1, headset.eqMode);
        assertArrayEquals(saved, headset.eqBands);
        // Sending a dragged curve lights the sixth (custom) button, index 5.
        assertEquals(5, chosen(eq));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void halfwayThroughTheCurveOnlyItsDrawnPartIsFilled() {
        EQView view = Screens.start(EQActivity.class, headset.device).findViewById(R.id.eq_obj);
        // At scale 0.5 only the first half of the curve is drawn.
        view.setDrawScale(0.5f);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A quarter of the way down to -8 dB, in the second band (drawn) and the seventh (not yet).
        int y = 40 + view.eachheight * 5 / 4;
        // Integer maths multiplies before dividing: with eachwidth 50 the points are 40 + 75 = 115
        // (second band) and 40 + 325 = 365 (seventh). With eachheight 100 the row is 40 + 125 =
        // 165.
        assertTrue(Color.alpha(bitmap.getPixel(40 + view.eachwidth * 3 / 2, y)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(40 + view.eachwidth * 13 / 2, y)));
    }

    @Test
    public void theCustomButtonSendsTheSavedCurve() {
        byte[] curve = {3, 2, 1, 0, -1, -2, -3, -4, -5, -6};
        EQActivity eq = Screens.start(EQActivity.class, headset.device);
        // Saved after the screen opened but before the click, so the click must read the stored
        // curve at that moment.
        eq.getSharedPreferences("eq", 0).edit().putString("content", Base64.encodeToString(curve, Base64.DEFAULT)).commit();

        eq.findViewById(R.id.eq_bn_6).performClick();
        idle();
        assertEquals(-1, headset.eqMode);
        assertArrayEquals(curve, headset.eqBands);
        assertEquals(5, chosen(eq));
    }

    @Test
    public void noBatteryDataAfterFiveSecondsOffersToReconnect() {
        headset.inRange = false;
        EQActivity eq = Screens.start(EQActivity.class, headset.device);
        // Exactly 5 s of looper time passes with no battery reply, which is when the dialog must
        // be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Back in range before the positive button, so the retry gets the battery reply and the
        // left level "80" appears.
        headset.inRange = true;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("80", ((TextView) eq.findViewById(R.id.leftBatteryTxt)).getText().toString());
    }

    @Test
    public void aScreenClosedWithinFiveSecondsOffersNoRetry() {
        headset.inRange = false;
        Screens.closeBeforeTheRetryDialog(Screens.open(EQActivity.class, headset.device));
    }

    @Test
    public void losingTheHeadsetGoesBackToTheEntryScreen() {
        EQActivity eq = Screens.start(EQActivity.class, headset.device);
        // Connect then disconnect: only the disconnect must send the screen back to the entry
        // screen and finish it.
        headset.connectClassic();
        headset.disconnectClassic();
        idle();
        assertEquals(ConnectionEntryActivity.class.getName(), shadowOf(eq).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eq.isFinishing());
    }
}
