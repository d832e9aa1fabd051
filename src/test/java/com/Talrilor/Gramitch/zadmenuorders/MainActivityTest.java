/*
 * Exercises the tables screen, which polls the local order service through its handler1 and
 * get_all runnable. The tests cover the grid's count, labels and pictures, opening a table's
 * orders and the unseen-message count with its button. They also cover jumping to the messages
 * when one is newer than last_id, logging out a user the service no longer knows, and stopping the
 * poll when the screen goes away. Every test starts logged in. opening() and open() separate the
 * first poll from its result, so a test can hold the service's answers in between.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {
    @Before
    public void logIn() {
        loggedIn();
    }

    /** The tables screen once its first poll has begun, with the given message id as the last one seen. */
    static MainActivity opening(int lastSeen) {
        // last_id must be written before setup, since the first poll already compares messages
        // against it: 12 leaves the screen in place, 11 sends it to the messages.
        pref().edit().putInt("last_id", lastSeen).commit();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling 100 ms lets the posted first poll begin, so withAnswersHeld can check that it did
        // not hold up the main thread.
        idle(100);
        return screen;
    }

    /** The same once the poll has shown the tables. */
    static MainActivity open(int lastSeen) throws InterruptedException {
        MainActivity screen = opening(lastSeen);
        shown(screen);
        return screen;
    }

    static void shown(MainActivity screen) throws InterruptedException {
        // The grid gets an adapter only when the poll's answer is posted back to the main looper,
        // so its presence marks the tables as shown.
        until(() -> ((GridView) screen.findViewById(R.id.gridview)).getAdapter() != null);
    }

    @Test
    public void theTablesShowTheirPicturesAndATableWithOrdersOpensThem() throws Exception {
        MainActivity screen = withAnswersHeld(() -> opening(12));
        shown(screen);
        GridView grid = screen.findViewById(R.id.gridview);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 0 is the pickup entry. Positions 1 to 4 are tables 1 to 4, as selected_tblno
        // after clicking position 1 and FinishTblTest's table 2 show.
        assertEquals("Pickup orders   الطلبيات الخارجية", text(grid.getAdapter().getView(0, null, grid), R.id.txttbl));
        assertEquals(R.drawable.table_not_valid, picture(screen, 1));
        assertEquals(R.drawable.table_n, picture(screen, 3));
        assertEquals(R.drawable.table_n2, picture(screen, 4));
        // Clicking position 1 stores 1 as selected_tblno before starting the orders screen, which
        // reads it from there.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, pref().getInt("selected_tblno", 0));
        assertEquals(tbls_details.class, next(screen).getClass());
    }

    @Test
    public void aTableNotOfStatus0DoesNotOpen() throws Exception {
        MainActivity screen = open(12);
        GridView grid = screen.findViewById(R.id.gridview);
        // Positions 3 and 4 draw table_n and table_n2, and clicking either must start nothing.
        grid.performItemClick(null, 3, 3);
        grid.performItemClick(null, 4, 4);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void countsTheUnseenMessagesAndTheCountButtonOpensThem() throws Exception {
        MainActivity screen = open(12);
        // The count can arrive after the grid, hence its own wait. 2 matches the two unseen
        // messages that NotificationTest lists.
        until(() -> text(screen.getWindow().getDecorView(), R.id.txtnot).equals("2"));
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.txtnot));
        // With last_id already 12, counting alone opens nothing; only the Messages button does.
        assertNull(shadowOf(screen).getNextStartedActivity());
        click(screen, "Messages");
        assertEquals(notification.class, next(screen).getClass());
    }

    @Test
    public void aNewerMessageOpensTheMessages() throws Exception {
        MainActivity screen = open(11);
        // peekNextStartedActivity leaves the intent in place, so next() can still take and open it
        // afterwards.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(12, pref().getInt("last_id", 0));
        assertEquals(notification.class, next(screen).getClass());
    }

    @Test
    public void aUserTheServiceNoLongerKnowsIsLoggedOutAndNoLongerPolled() throws Exception {
        // 99 matches no user in the data file, so mo_get_per answers no.
        pref().edit().putInt("usernum", 99).commit();
        MainActivity screen = open(12);
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(0, pref().getInt("usernum", 0));
        assertEquals(login.class, next(screen).getClass());
        // The screen must also take its queued get_all off handler1, or the poll would keep
        // calling the service after logout.
        assertFalse(screen.handler1.hasCallbacks(screen.get_all));
    }

    @Test
    public void leavingTheTablesStopsTheirPolling() {
        ActivityController<MainActivity> tables = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause, stop and destroy in a row must leave no get_all queued on handler1 once the
        // screen is gone.
        tables.pause().stop().destroy();
        assertFalse(tables.get().handler1.hasCallbacks(tables.get().get_all));
    }
}
