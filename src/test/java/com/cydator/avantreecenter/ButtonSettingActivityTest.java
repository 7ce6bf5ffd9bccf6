/*
 * Checks that the button-setting list expands, shows a check on the option the headset holds for
 * each gesture, and sends a tapped option to the headset. rows renders the list as one string in
 * adapter order. Positions passed to performItemClick count every row shown, headers included.
 */
package com.cydator.avantreecenter;

import static com.cydator.avantreecenter.Screens.idle;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInHeadset;

@RunWith(RobolectricTestRunner.class)
public class ButtonSettingActivityTest {

    /** The rows as shown: name, and "+" for a green check or "-" for a grey one. */
    private static String rows(ListView list) {
        // Each row is built afresh with getView and a null convertView, so the string reflects the
        // adapter's data whether or not the row is laid out on screen.
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ImageView check = row.findViewById(R.id.ivRadio);
            rows.append(((TextView) row.findViewById(R.id.tvName)).getText());
            // Header rows have no ivRadio and get no mark; option rows get "+" for the green check
            // image and "-" for any other.
            if (check != null) {
                rows.append(Screens.imageOf(check) == R.mipmap.check_green ? "+" : "-");
            }
            rows.append('|');
        }
        return rows.toString();
    }

    @Test
    public void optionsAreSentAndTheChecksFollowTheHeadset() {
        StandInHeadset headset = Screens.headset();
        ButtonSettingActivity activity = Screens.start(ButtonSettingActivity.class, headset.device);
        ListView list = activity.findViewById(R.id.setting_list_view);
        assertEquals("Right|Left|", rows(list));

        // Tapping "Right" opens its three gesture groups beneath it, with "Left" still last.
        list.performItemClick(null, 0, 0);
        assertEquals("Right|Single click|Play/Pause + Answer phone+|Increase volume-|Next track-|Disable-|"
                + "Double click|Video mode (reduced latency)-|Siri/Google Assistant+|Play/Pause + Answer phone-|Increase volume-|Disable-|"
                + "Long press|Siri/Google Assistant-|Next track+|Disable-|Left|", rows(list));

        // Position 7 is "Video mode (reduced latency)" under Double click (0 Right, 1 Single
        // click, 6 Double click). The headset must store 7 under key "4".
        list.performItemClick(null, 7, 7);
        idle();
        assertEquals(7, (int) headset.buttons.get("4"));
        // Position 15 is "Disable" under Long press (12 Long press, 13 Siri, 14 Next track),
        // stored as 0 under key "10".
        list.performItemClick(null, 15, 15);
        idle();
        assertEquals(0, (int) headset.buttons.get("10"));
        String shown = rows(list);
        // Cuts from "Double" to the first "Play" after it, so only the first two Double click
        // options are compared.
        assertEquals("Double click|Video mode (reduced latency)+|Siri/Google Assistant-|", shown.substring(shown.indexOf("Double"), shown.indexOf("Play", shown.indexOf("Double"))));
        assertEquals("Long press|Siri/Google Assistant-|Next track-|Disable+|", shown.substring(shown.indexOf("Long"), shown.indexOf("Left")));

        // A second tap on "Right" collapses the list back to the two sides.
        list.performItemClick(null, 0, 0);
        assertEquals("Right|Left|", rows(list));
    }

    @Test
    public void aScreenClosedWithinFiveSecondsOffersNoRetry() {
        StandInHeadset headset = Screens.headset();
        // Out of range, the headset does not answer, so the screen is in the state where a retry
        // could be offered.
        headset.inRange = false;
        Screens.closeBeforeTheRetryDialog(Screens.open(ButtonSettingActivity.class, headset.device));
    }
}
