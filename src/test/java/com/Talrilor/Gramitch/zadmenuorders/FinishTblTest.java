/*
 * Drives the table-clearing screen under Robolectric against the local order service. Clearing
 * must not block the main thread and must lead back to the tables screen with the cleared table's
 * picture changed. Back returns to the tables at once.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FinishTblTest extends AppTest {
    @Test
    public void clearingATableFreesItAndReturnsToTheTables() throws Exception {
        loggedIn();
        // The screen reads selected_tblno to know which table to clear. last_id 12 keeps the
        // tables screen that follows from jumping to the messages, as MainActivityTest shows.
        pref().edit().putInt("selected_tblno", 2).putInt("last_id", 12).commit();
        finish_tbl screen = Robolectric.buildActivity(finish_tbl.class).setup().get();
        withAnswersHeld(() -> {
            click(screen, "Clear table");
            idle(1000);
            return null;
        });
        untilDone();
        MainActivity tables = (MainActivity) next(screen);
        MainActivityTest.shown(tables);
        // clear_tbl sets table 2's status to 1, which the grid draws as table_n, like position 3
        // in MainActivityTest.
        assertEquals(R.drawable.table_n, picture(tables, 2));
    }

    @Test
    public void backReturnsToTheTables() throws Exception {
        finish_tbl screen = Robolectric.buildActivity(finish_tbl.class).setup().get();
        click(screen, "Back");
        assertEquals(MainActivity.class, next(screen).getClass());
    }
}
