/*
 * Drives the shop screen and the About screen under Robolectric. Each shop test reaches Home with
 * startAtHome, opens the shop through Home's options menu with openShop, then clicks rows or
 * buttons and checks toasts, stored purchase flags and views. Billing answers are posted to the
 * main looper, so each step that waits on one is followed by idleFor before its assertions. layOut
 * gives the shop's window a fixed 480 by 800 size so the RecyclerView creates its rows and row can
 * reach them by child index. Payments recorded with TestPurchases.pay decide which rows show as
 * owned and whether a purchase succeeds.
 */
package com.bellarex.droidjoy_demo;

import static com.bellarex.droidjoy_demo.StartJobsTest.find;
import static com.bellarex.droidjoy_demo.StartJobsTest.readRaw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import app.storage.ServerRepository;
import billing.TestPurchases;
import util.DisplayUtil;

/** Issue 8: the shop against the billing stand-in, reached from Home's menu, and the About screen. */
public class ShopJobsTest extends AppTest {

    /**
     * Application context, used for string resources and for the ServerRepository singleton.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void shopListsTheProductsWithIconsStrikesOwnedOnesAndShowsTheBanner() {
        HomeActivity home = startAtHome();
        // Paid before the shop opens, so the inventory the shop loads already lists Layouts as
        // owned.
        TestPurchases.pay(home, DisplayUtil.SKU_LAYOUTS);
        ShopActivity shop = openShop(home);

        RecyclerView list = shop.findViewById(R.id.recycler_view);
        // The child count only covers rows the RecyclerView has laid out, which is why openShop
        // calls layOut first.
        assertEquals(2, list.getChildCount());
        // Row 0 is the unpaid ad-free product and row 1 the paid Layouts one, so only row 1 is
        // expected struck.
        assertRow(list.getChildAt(0), "No ads", "$1.99", R.drawable.noad, false);
        assertRow(list.getChildAt(1), "Layouts", "$2.99", R.drawable.layouts, true);
        // The banner is expected directly inside the shop's root layout entire_layout.
        assertSame(shop.findViewById(R.id.entire_layout), shop.findViewById(R.id.ad_view).getParent());
    }

    @Test
    public void anUnpaidPurchaseFailsAndUnlocksNothing() {
        ShopActivity shop = openShop(startAtHome());
        // Row 0 buys the ad-free SKU, which has no recorded payment, so the purchase answer is a
        // failure.
        row(shop, 0).performClick();
        // The purchase answer is posted to the main looper, so no toast exists until the looper
        // runs it.
        idleFor(100);

        assertEquals(app.getString(R.string.app_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(DisplayUtil.isAdFree(ServerRepository.getInstance(app)));
        assertNotNull(shop.findViewById(R.id.ad_view));
    }

    @Test
    public void aPaidPurchaseStoresTheFlagRemovesTheBannersAndUnlocksAdFreeOnly() {
        HomeActivity home = startAtHome();
        ShopActivity shop = openShop(home);
        // Paid only after the shop has loaded, so the rows were bound unstruck and the click below
        // is what must strike row 0.
        TestPurchases.pay(shop, DisplayUtil.SKU_AD_FREE);
        row(shop, 0).performClick();
        idleFor(100);

        assertEquals(app.getString(R.string.app_purchase_done), ShadowToast.getTextOfLatestToast());
        ServerRepository repository = ServerRepository.getInstance(app);
        assertTrue(DisplayUtil.isAdFree(repository));
        assertFalse(DisplayUtil.areProfilesUnlocked(repository));
        assertNull(shop.findViewById(R.id.ad_view));
        // Measuring and laying out again makes the RecyclerView rebind row 0 with its new owned
        // state before the strike check.
        layOut(shop);
        assertStruck(row(shop, 0), true);

        // Passing the shop's own intent lets Robolectric match the request Home made; with a
        // cancelled result code Home is still expected to drop its banner.
        shadowOf(home).receiveResult(shop.getIntent(), Activity.RESULT_CANCELED, null);
        assertNull(home.findViewById(R.id.adScreenView));
    }

    @Test
    public void storeButtonOpensTheFullAppsStorePageAndUpGoesBack() {
        ShopActivity shop = openShop(startAtHome());
        shop.findViewById(R.id.btn_store).performClick();
        Intent store = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is that of the full app's package, not this demo's.
        assertEquals(Uri.parse("market://details?id=com.bellarex.droidjoy"), store.getData());

        // Up in the toolbar is expected to finish the shop.
        shadowOf(shop).clickMenuItem(android.R.id.home);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aboutListsLicencesAndAboutAndShowsEachInADialog() throws IOException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.abouts_list);
        assertEquals(2, list.getCount());
        assertEquals(app.getString(R.string.lbl_licenses), list.getItemAtPosition(0));
        assertEquals(app.getString(R.string.abt_title), list.getItemAtPosition(1));

        // Item 0 is the licences entry; its dialog holds a WebView that loads a bundled asset.
        list.performItemClick(null, 0, 0);
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, v -> true);
        assertEquals("file:///android_asset/open_source_licences.html", shadowOf(page).getLastLoadedUrl());
        // Checks the loaded asset really ships with the app, so the URL above cannot point at a
        // missing file.
        assertTrue(Arrays.asList(about.getAssets().list("")).contains("open_source_licences.html"));

        // Item 1 is the About entry; its dialog message must equal the raw changelog text.
        list.performItemClick(null, 1, 1);
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertEquals(readRaw(R.raw.changelog),
                ((TextView) changelog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Home's options menu opens the shop; its products load from the billing stand-in. */
    private static ShopActivity openShop(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_shop);
        ShopActivity shop = startNext(home, ShopActivity.class);
        // The inventory answer is posted to the main looper; idling lets it fill the list.
        idleFor(100);
        // Without a layout pass the RecyclerView has no child views for row or assertRow to read.
        layOut(shop);
        return shop;
    }

    private static void layOut(ShopActivity shop) {
        // Measures the whole window with exact 480 by 800 specs so the list gets room for both
        // rows.
        View root = shop.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static View row(ShopActivity shop, int position) {
        // getChildAt counts attached children, which here match adapter positions because the list
        // is unscrolled and both rows fit.
        return ((RecyclerView) shop.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private static void assertRow(View row, String title, String price, int icon, boolean struck) {
        assertEquals(title, ((TextView) row.findViewById(R.id.title_view)).getText().toString().trim());
        assertEquals(price, ((TextView) row.findViewById(R.id.price_view)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.description_view)).getText().toString().isEmpty());
        // getDrawable returns a new Drawable on each call, but drawables from one resource share a
        // constant state, so the icon is compared by that.
        assertSame(row.getContext().getDrawable(icon).getConstantState(),
                ((ImageView) row.findViewById(R.id.icon_view)).getDrawable().getConstantState());
        assertStruck(row, struck);
    }

    private static void assertStruck(View row, boolean struck) {
        // Title and price must both carry the strike flag or both lack it.
        for (int id : new int[]{R.id.title_view, R.id.price_view}) {
            int flags = ((TextView) row.findViewById(id)).getPaintFlags();
            // The flag is a bit in the paint flags; for example flags 16 with
            // STRIKE_THRU_TEXT_FLAG 16 give a nonzero result, meaning struck.
            assertEquals(struck, (flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
    }
}
