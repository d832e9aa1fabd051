package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTest {
    @Test
    public void doneMarksAMessageSeenAndNoneLeftReturnsToTheTables() throws Exception {
        loggedIn();
        notification screen = Robolectric.buildActivity(notification.class).setup().get();
        ListView list = screen.findViewById(R.id.list1);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.button3).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Water", text(list.getAdapter().getView(0, null, list), R.id.txt_msg));
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.getAdapter().getView(0, null, list).findViewById(R.id.button3).performClick();
        assertEquals(MainActivity.class, next(screen).getClass());
    }

    @Test
    public void backReturnsToTheTables() throws Exception {
        loggedIn();
        notification screen = Robolectric.buildActivity(notification.class).setup().get();
        screen.onBackPressed();
        assertEquals(MainActivity.class, next(screen).getClass());
    }
}
