/*
 * Checks the table's orders screen, which loads a table's open orders and their items from the
 * local order service and shows one order at a time. Each order shows its number, its customer and
 * its items with quantities, and Previous and Next stop at the first and last order. The Arabic
 * view opens as a new screen, and Finish closes the order shown and returns to the tables. A
 * failed or empty Finish only shows a toast. A table with no open orders goes straight to the
 * clearing screen.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TblsDetailsTest extends AppTest {
    static tbls_details opening(int tbl) {
        loggedIn();
        // The table is stored before setup because the screen reads selected_tblno when it starts
        // loading.
        pref().edit().putInt("selected_tblno", tbl).commit();
        return Robolectric.buildActivity(tbls_details.class).setup().get();
    }

    static tbls_details open(int tbl) throws InterruptedException {
        return shown(opening(tbl));
    }

    /** The screen once it has shown its first order, or an empty list when it has none. */
    static tbls_details shown(tbls_details screen) throws InterruptedException {
        // The tests read list1, list_all_orders and each order's transact directly, so those
        // members must stay visible to this package.
        until(() -> screen.list1.getAdapter() != null);
        return screen;
    }

    static View item(tbls_details screen, int position) {
        return screen.list1.getAdapter().getView(position, null, screen.list1);
    }

    /** An item's quantity and name as the list shows them. */
    static String shown(tbls_details screen, int position) {
        View item = item(screen, position);
        // The quantity and the name are joined here with a single space, so any further spaces in
        // an expected value come from the name text itself.
        return text(item, R.id.txtqty) + " " + text(item, R.id.txt_msg);
    }

    static String order(tbls_details screen) {
        return text(screen.getWindow().getDecorView(), R.id.txt1);
    }

    /** Taps Finish and waits until the screen is done with it. */
    static void finish(tbls_details screen) throws InterruptedException {
        click(screen, "Finish انهاء");
        untilDone();
    }

    @Test
    public void showsAnOrdersItemsThenTheNextOrderThenArabicNames() throws Exception {
        // Holding the answers while the screen opens checks that its loading runs off the main
        // thread.
        tbls_details screen = shown(withAnswersHeld(() -> opening(1)));
        assertEquals("Order no. 101 رقم الطلب ", order(screen));
        assertEquals("Customer Sami 0551234567 الزبون ", text(screen.getWindow().getDecorView(), R.id.txtcus));
        assertEquals(3, screen.list1.getAdapter().getCount());
        assertEquals("3 Grilled chicken", shown(screen, 0));
        assertEquals("3   Extra garlic", shown(screen, 1));
        assertEquals(Color.RED, ((TextView) item(screen, 1).findViewById(R.id.txt_msg)).getCurrentTextColor());
        assertEquals("4 Lemonade", shown(screen, 2));
        // Next changes the order in place, without starting a screen, and list1 then holds order
        // 102's items.
        click(screen, "Next");
        assertEquals("Order no. 102 رقم الطلب ", order(screen));
        assertEquals("5 Falafel plate", shown(screen, 0));
        // The Arabic button starts a new tbls_details rather than relabelling this one, so next()
        // opens it and shown() waits for its own load.
        click(screen, "عربي");
        tbls_details arabic = shown((tbls_details) next(screen));
        assertEquals("3 دجاج مشوي", shown(arabic, 0));
    }

    @Test
    public void previousAndNextStopAtTheEnds() throws Exception {
        tbls_details screen = open(1);
        // On the first order Previous stays on 101. After one Next to 102, a second Next stays
        // there, as 102 is table 1's last open order.
        click(screen, "Previous");
        assertEquals("Order no. 101 رقم الطلب ", order(screen));
        click(screen, "Next");
        click(screen, "Next");
        assertEquals("Order no. 102 رقم الطلب ", order(screen));
    }

    @Test
    public void finishFinishesTheOrderShownThenReturnsToTheTables() throws Exception {
        tbls_details screen = open(1);
        // Moving on first makes the order finished 102, not the 101 shown on opening.
        click(screen, "Next");
        withAnswersHeld(() -> {
            click(screen, "Finish انهاء");
            idle(1000);
            return null;
        });
        untilDone();
        assertEquals(MainActivity.class, next(screen).getClass());
        // Reopening table 1 reloads from the service. Only 101 remains, because mo_finish_order
        // replaced 102's status and openOrders keeps only orders still marked open.
        tbls_details again = open(1);
        assertEquals(1, again.list_all_orders.size());
        assertEquals(101, again.list_all_orders.get(0).transact);
    }

    @Test
    public void aFinishThatFailsOrHasNoOrderStaysOnTheScreenAndSaysSo() throws Exception {
        tbls_details screen = open(1);
        // With the server stopped, the finish call cannot connect, and the screen must stay and
        // toast instead of moving on.
        service.stop(0);
        finish(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Not finished لم يتم الانهاء", ShadowToast.getTextOfLatestToast());
        // The server is still stopped, so this screen loads no orders. Finish has nothing to
        // finish and must also only toast, making two toasts in all.
        tbls_details unloaded = open(1);
        finish(unloaded);
        assertNull(shadowOf(unloaded).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aTableWithNoOpenOrdersOpensFinishTable() throws Exception {
        // Table 3 has no open orders, so loading it sends the screen straight on to finish_tbl.
        assertEquals(finish_tbl.class, next(open(3)).getClass());
    }
}
