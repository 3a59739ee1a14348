package com.obmerex.easycar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obmerex.easycar.activity.LauncherActivity;
import com.obmerex.easycar.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README, "## Start"): stubs/server, then the app from LauncherActivity under Robolectric,
 * the Android host here. This harness does the host's part only: it runs the main looper and its
 * clock, starts each screen or service the app asks for, and prints each screen it reaches, up to
 * the main menu. Where the app waits for a person (the guide pages of a first launch), it taps as
 * one would. Run by `mvn -B -q test -Dtest=StartApp`; the tests use its host methods too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        System.out.println("[start] stubs/server on " + TestServer.HOST);
        Activity screen = launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        long waited = 0;
        while (!(screen instanceof MainActivity)) {
            settle();
            Activity next = startNext();
            if (next != null) {
                screen = next;
            } else if (lastGuidePageTapped(screen)) {
                System.out.println("[start] a person taps \"立即体验\" on the last guide page");
            } else if ((waited += 500) > 30000) {
                throw new IllegalStateException("stuck on " + describe(screen));
            } else {
                idleFor(500);
            }
        }
    }

    /** On the guide pages: goes to the last one and taps its enter button. */
    private static boolean lastGuidePageTapped(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        if (!(screen instanceof LauncherActivity) || pager.getAdapter().getCount() < 2) {
            return false;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        for (View v : views(pager)) {
            if (v.getId() == R.id.login && v.isShown()) {
                return v.performClick();
            }
        }
        return false;
    }

    /** Host: creates, starts and resumes the screen an intent names, and prints it. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            settle();
            System.out.println("[start] " + describe(a));
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host: starts the service, then the screen, the app last asked for; null when it asked for none. */
    public static Activity startNext() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            startService(service);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : launch(next);
    }

    /** Host: creates a service and hands it its start intent. */
    public static Service startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Service> c = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            System.out.println("[start] service " + c.getSimpleName());
            return Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host: lets the clock run for ms, then lets the work that started finish. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Host: runs the main looper until the background tasks are done and it has nothing due. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until cond holds (10 s at most, real time); returns whether it held. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** A screen as a person sees it: its name, title, pages and the entries of its lists. */
    public static String describe(Activity a) {
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
        View title = a.findViewById(R.id.title);
        if (title instanceof TextView) {
            sb.append(" \"").append(((TextView) title).getText()).append('"');
        }
        for (View v : views(a.getWindow().getDecorView())) {
            if (v instanceof ViewPager && v.isShown() && ((ViewPager) v).getAdapter() != null) {
                sb.append(a instanceof MainActivity ? ", banner pages " : ", pages ").append(((ViewPager) v).getAdapter().getCount());
            } else if (v instanceof AdapterView && v.isShown()) {
                sb.append(", entries ").append(texts((ViewGroup) v));
            }
        }
        return sb.toString();
    }

    /** The texts shown in a view and its children. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** A view and all its descendants. */
    public static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); j++) {
                    all.add(g.getChildAt(j));
                }
            }
        }
        return all;
    }
}
