package com.priraro.parser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priraro.parser.manager.GoodsCache;
import com.priraro.parser.manager.PayModeCache;
import com.priraro.parser.ui.activity.BuyVipV2Activity;
import com.priraro.parser.ui.activity.LoginActivity;
import com.priraro.parser.ui.activity.MainActivity;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the app at its launcher against the stand-in server, with the app's caches emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiServer server;
    protected MainActivity main;
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startApp() {
        server = ApiServer.start();
        // The caches are static and outlive a test in the same process, so they are cleared to
        // make each test fetch afresh.
        GoodsCache.save(null);
        PayModeCache.save(null);
        main = open(MainActivity.class, null);
    }

    @After
    public void closeScreens() {
        // Finishes every activity opened through open(), main included.
        opened.forEach(Activity::finish);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume before returning it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** Opens the activity that the last action started. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started intents without launching them, so the intent is opened here
        // by hand.
        return open(type, started(from));
    }

    protected static Intent started(Activity from) {
        // peek waits without consuming; get then removes the intent, so each started activity is
        // taken only once.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected void loginByDevice() {
        LoginActivity.start(main);
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.btn_device_login).performClick();
        // The screen finishes only in the successful login callback.
        waitUntil(login::isFinishing);
    }

    /** The VIP screen opened from the launcher's button, with its goods and pay modes shown. */
    protected BuyVipV2Activity openVip(int button) {
        main.findViewById(button).performClick();
        BuyVipV2Activity vip = next(main, BuyVipV2Activity.class);
        waitUntil(() -> !vip.payModeAdapter.getData().isEmpty());
        return vip;
    }

    protected static void pay(BuyVipV2Activity vip, int payMode) {
        // Selects a pay mode by index directly, without clicking a row, and then presses pay.
        vip.payModeAdapter.setSelectedPosition(payMode);
        vip.findViewById(R.id.btn_pay).performClick();
    }

    /** Runs the main looper while background threads (HTTP, downloads) work, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 500 rounds of 20 ms, about 10 s in all; each round runs pending main-looper tasks,
        // such as ApiManager's posted callbacks, before sleeping.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(20_000_000L);
        }
        // Checked once more after the loop, so a timeout fails the test with this message.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast replaced before the check is missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view under root that shows this text. */
    protected static View withText(View root, String text) {
        // contentEquals compares the shown CharSequence, styled text included, with the string.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * Searches depth-first, parent before children, and returns the first match or null.
     */
    protected static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        // The instanceof check ends the loop at once for views that are not groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
