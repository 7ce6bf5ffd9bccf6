/*
 * Drives the app through its screens in order: entry, product list, Bluetooth setting, then (once
 * the headset connects) main and each screen main opens. next reads the intent an activity just
 * started and builds that screen with it. show prints every visible text of the screen and any
 * showing dialog, then saves a PNG. Activities are created in sequence on one main looper, and
 * idle advances it between steps so posted work runs. The numbered file names keep the screenshots
 * in the order they were taken.
 */
package com.cydator.avantreecenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInHeadset;

/**
 * Starts the app in Robolectric from its launcher screen, with the stand-in headset, and walks
 * through every screen: prints the texts each shows and writes its screenshot to target/screens.
 * Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppLauncher {
    /**
     * Counts the screenshots so far; show pre-increments it, so the first file is 01-entry.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        // Built before any screen so the app finds this device name and address when it looks for
        // a headset.
        StandInHeadset headset = StandInHeadset.create("00:11:22:33:44:55", "Ace 130");
        // Granted up front so screens that check location permission go ahead without a system
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ConnectionEntryActivity entry = Robolectric.buildActivity(ConnectionEntryActivity.class).setup().get();
        show(entry, "entry");
        entry.findViewById(R.id.pair_headset).performClick();
        ProductListActivity products = (ProductListActivity) next(entry, "products");
        ListView productList = products.findViewById(R.id.product_list);
        // Picks the first row of the product list.
        productList.performItemClick(productList.getChildAt(0), 0, 0);
        next(products, "bluetooth-setting");

        // Connecting the headset makes the entry screen, still alive underneath, start
        // MainActivity. That is why the next screen is taken from entry and not from the setting
        // screen.
        headset.connectClassic();
        idle();
        MainActivity main = (MainActivity) next(entry, "main");
        // A fixed GPS fix is pushed through the shadow LocationManager so screens that read the
        // location get one; idle lets the update be delivered.
        LocationManager locations = (LocationManager) main.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        shadowOf(locations).simulateLocation(here);
        idle();

        main.findViewById(R.id.audio_features).performClick();
        EQActivity eq = (EQActivity) next(main, "eq");
        // The second preset; the screenshot is taken after idle so the screen shows the headset's
        // reply.
        eq.findViewById(R.id.eq_bn_2).performClick();
        idle();
        show(eq, "eq-bass");

        main.findViewById(R.id.button_settings).performClick();
        ButtonSettingActivity buttons = (ButtonSettingActivity) next(main, "buttons");
        ListView buttonList = buttons.findViewById(R.id.setting_list_view);
        // The first row expands its options before the screenshot.
        buttonList.performItemClick(buttonList.getChildAt(0), 0, 0);
        idle();
        show(buttons, "buttons-right");

        main.findViewById(R.id.find_headphones).performClick();
        FindPhoneheadActivity find = (FindPhoneheadActivity) next(main, "find");
        // Allowing find-headphones starts the map screen.
        find.findViewById(R.id.allow_find_phonehead_img).performClick();
        next(find, "map");

        main.findViewById(R.id.more_information).performClick();
        MoreInformationActivity more = (MoreInformationActivity) next(main, "more-information");
        ListView moreList = more.findViewById(R.id.moreinformation_list_view);
        // The first row starts the web screen.
        moreList.performItemClick(moreList.getChildAt(0), 0, 0);
        next(more, "web");

        main.findViewById(R.id.firmware_update).performClick();
        next(main, "firmware");
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, running every task posted to fall due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the screen the activity started last, as the system would. */
    private Activity next(Activity from, String name) throws Exception {
        // Pops the last started intent; if the activity started none it is null and getComponent
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the same intent so extras such as the device reach the new screen, and taken
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        show(activity, name);
        return activity;
    }

    private void show(Activity activity, String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing is drawn over the screen. A dismissed one is ignored even
        // though getLatestDialog still returns it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        // Screen texts come first and dialog texts after " | dialog:", e.g. [EQActivity] "Bass" |
        // dialog: "Retry".
        collectTexts(activity.getWindow().getDecorView(), texts);
        if (root != activity.getWindow().getDecorView()) {
            collectTexts(root, texts.append(" | dialog:"));
        }
        System.out.println("[" + activity.getClass().getSimpleName() + "]" + texts);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (root != decor) {
            Canvas canvas = new Canvas(bitmap);
            // Centres the dialog over the screen: a 1000 px wide decor and an 800 px dialog give a
            // 100 px offset.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            // Dismissed so the next show sees it not showing and does not draw it over the next
            // screen.
            dialog.dismiss();
        }
        File dir = new File("target/screens");
        // mkdirs is called each time and does nothing once the folder exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with its whole subtree,
     * and empty texts are left out.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
