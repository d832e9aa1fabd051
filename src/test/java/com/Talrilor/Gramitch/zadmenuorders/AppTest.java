package com.Talrilor.Gramitch.zadmenuorders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ordersvc.OrderService;

/** Runs the app's activities under Robolectric, its calls going to the order-service stand-in, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    HttpServer service;

    @Before
    public void startService() throws Exception {
        service = OrderService.start(Path.of("stubs/orders.txt"));
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    /** Keeps what a login with the data file's user keeps. */
    static void loggedIn() {
        pref().edit().putInt("usernum", 7).putString("brand", "1").putString("db", "rest1").commit();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen that the given one started, opened, or null when it started none. */
    static Activity next(Activity screen) throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) return null;
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Fills in the login form and taps its button. */
    static void logIn(Activity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.txt)).setText(user);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        click(screen, screen.getString(R.string.login_btn));
        idle(100);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The picture that the tables grid shows for the table at that position. */
    static int picture(MainActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridview);
        ImageView img = grid.getAdapter().getView(position, null, grid).findViewById(R.id.img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Taps the view that shows the given text. */
    static void click(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
