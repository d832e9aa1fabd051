package com.Talrilor.Gramitch.zadmenuorders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the README says: the order-service stand-in, then the launcher screen, printed view by view. With
 * -Duser= and -Dpassword= it logs in and prints each screen that follows. The test command leaves it out.
 */
public class Launch extends AppTest {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(login.class).setup().get();
        print(screen);
        if (System.getProperty("user") == null) return;
        logIn(screen, System.getProperty("user"), System.getProperty("password", ""));
        untilDone();
        while ((screen = next(screen)) != null) {
            // the screen's service calls post what they show within a second here
            long shown = System.currentTimeMillis() + 1000;
            until(() -> System.currentTimeMillis() > shown);
            print(screen);
        }
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.findViewById(android.R.id.content), "");
    }

    static void print(View view, String indent) {
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) line += " " + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            line += " picture " + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        System.out.println(indent + line);
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
            for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++)
                print(((AdapterView<?>) view).getAdapter().getView(i, null, (ViewGroup) view), indent + "  ");
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
