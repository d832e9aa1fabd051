/*
 * Checks the login screen against the local order service. The data file's Waiter/1234 account
 * stores its user number, brand and database and then opens the tables. A login already stored
 * skips the form, and a wrong password stores nothing and stays put. chk_letters normalises typed
 * input.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {
    @Test
    public void theRightNameAndPasswordReachTheTables() throws Exception {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        withAnswersHeld(() -> {
            logIn(screen, "Waiter", "1234");
            idle(100);
            return null;
        });
        untilDone();
        // These are the same three values loggedIn() writes, so the other tests start where a real
        // login leaves off.
        assertEquals(7, pref().getInt("usernum", 0));
        assertEquals("1", pref().getString("brand", ""));
        assertEquals("rest1", pref().getString("db", ""));
        assertEquals(MainActivity.class, next(screen).getClass());
    }

    @Test
    public void aUserAlreadyLoggedInSkipsTheForm() throws Exception {
        loggedIn();
        login screen = Robolectric.buildActivity(login.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class, next(screen).getClass());
    }

    @Test
    public void aWrongPasswordStaysOnTheForm() throws Exception {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        // The name differs in case from Waiter as well as in password. Either way, usernum keeps
        // its default of 0 because nothing was stored.
        logIn(screen, "waiter", "4321");
        untilDone();
        assertEquals(0, pref().getInt("usernum", 0));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void chkLettersTurnsArabicIndicDigitsToAsciiAndDropsDotsQuotesAndSpaces() {
        // The Arabic-Indic digits map in order to 1 through 0. The dot, the apostrophe and both
        // spaces are dropped, leaving the Latin letters a and b.
        assertEquals("1234567890ab", new login().chk_letters("١٢٣.٤٥٦ ٧٨٩٠'a b"));
    }
}
