/*
 * Checks the screens for information and web pages under Robolectric by reading the intents they
 * start. The information list sends three link rows, by position, to WebViewActivity with a "url"
 * extra, and a fourth row starts nothing. WebViewActivity shows its "title" extra and loads its
 * "url" extra.
 */
package com.cydator.avantreecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreInformationActivityTest {

    @Test
    public void theLinkRowsOpenTheirPagesAndTheVersionRowDoesNothing() {
        MoreInformationActivity activity = Screens.start(MoreInformationActivity.class, Screens.headset().device);
        // Drops any starts queued while the screen was being set up, so each
        // getNextStartedActivity below belongs to the click just made.
        shadowOf(activity).clearNextStartedActivities();
        ListView list = activity.findViewById(R.id.moreinformation_list_view);
        String[] urls = {"https://support.example/product-support/BTHS-TWS130-BLK",
                "https://support.example/product-registration", "https://support.example/submit-a-ticket"};
        // Rows 0 to 2 pair with urls[0] to urls[2]. The item click passes no view and uses the row
        // as both position and id.
        for (int row = 0; row < 3; row++) {
            list.performItemClick(null, row, row);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[row], intent.getStringExtra("url"));
        }
        // Row 3 is the version row; a null next start shows that clicking it launched nothing.
        list.performItemClick(null, 3, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theWebPageShowsItsUrlUnderItsTitle() {
        // The extras are given directly, so the page can be checked without going through the
        // list.
        Intent intent = new Intent().putExtra("title", "Submit a ticket").putExtra("url", "https://support.example/submit-a-ticket");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Submit a ticket", ((TextView) page.findViewById(R.id.nav_title_txt)).getText().toString());
        assertEquals("https://support.example/submit-a-ticket", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
