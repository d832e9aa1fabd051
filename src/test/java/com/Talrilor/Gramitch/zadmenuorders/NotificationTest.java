/*
 * Checks the messages screen, which lists the unseen messages from the local order service. Each
 * Done button marks its message seen through set_msg_seen and the list reloads. Once none are
 * left, or Back is pressed, the screen returns to the tables.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTest {
    static ListView list(notification screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list1);
        // The list gets its adapter only once the service's answer is posted back to the main
        // looper, so this waits for it.
        until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void doneMarksAMessageSeenAndNoneLeftReturnsToTheTables() throws Exception {
        loggedIn();
        notification screen = withAnswersHeld(() -> Robolectric.buildActivity(notification.class).setup().get());
        ListView list = list(screen);
        // get_msgs returns unseen messages with the highest id first, so the bill request comes
        // before the water.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The bill please", text(list.getAdapter().getView(0, null, list), R.id.txt_msg2));
        list.getAdapter().getView(0, null, list).findViewById(R.id.button3).performClick();
        // The count drops only after the service has marked the message seen and the screen has
        // reloaded its list.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Water", text(list.getAdapter().getView(0, null, list), R.id.txt_msg));
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.getAdapter().getView(0, null, list).findViewById(R.id.button3).performClick();
        // The last Done sends the screen to the tables instead of leaving an empty list.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(screen).getClass());
    }

    @Test
    public void backReturnsToTheTables() throws Exception {
        loggedIn();
        notification screen = Robolectric.buildActivity(notification.class).setup().get();
        list(screen);
        screen.onBackPressed();
        assertEquals(MainActivity.class, next(screen).getClass());
    }
}
