package com.Talrilor.Gramitch.zadmenuorders;

import static org.junit.Assert.assertFalse;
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

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ordersvc.OrderService;

/** Runs the app's activities under Robolectric, its calls going to the order-service stand-in, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Path DATA = Path.of("stubs/orders.txt");
    HttpServer service;

    @Before
    public void startService() throws Exception {
        service = OrderService.start(DATA);
    }

    /**
     * Does what the action does while the service holds its answers (5 s at most), as a slow network would, and checks
     * that the main thread did not wait for them; then lets them go.
     */
    <T> T withAnswersHeld(Callable<T> action) throws Exception {
        CountDownLatch letGo = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        OrderService answers = new OrderService(DATA);
        service.removeContext("/");
        service.createContext("/", exchange -> {
            try {
                letGo.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
            answered.set(true);
            answers.handle(exchange);
        });
        try {
            T result = action.call();
            assertFalse("the main thread waited for the service", answered.get());
            return result;
        } finally {
            letGo.countDown();
        }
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

    /** Runs the main looper, where the screens' service calls post their results from their own threads, until the condition holds or 10 s have passed. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(10);
        }
    }

    /** Waits until the progress dialog that a screen shows while it calls the service is gone. */
    static void untilDone() throws InterruptedException {
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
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
