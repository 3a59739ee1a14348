package com.obmerex.easycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android host's part for the tests and StartApp: the main looper and its clock, the background
 * work, the screens and services the app asks for, and what a person reads and types on a screen.
 */
public final class TestHost {

    private static final AtomicInteger RUNNING = new AtomicInteger();

    /**
     * Runs the app's AsyncTasks on threads of their own, counted until they are done (a test sets it
     * with ShadowPausedAsyncTask.overrideExecutor); settle() waits for them.
     */
    public static final Executor BACKGROUND = task -> {
        RUNNING.incrementAndGet();
        new Thread(() -> {
            try {
                task.run();
            } finally {
                RUNNING.decrementAndGet();
            }
        }).start();
    };

    /** Runs the main looper until the background tasks are done and it has nothing due (10 s at most). */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        until(() -> RUNNING.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets the clock run for ms, then lets the work that started finish. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks talk to the server; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        if (!until(condition)) {
            throw new AssertionError("condition not met in time");
        }
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's loading dialog to close. */
    public static void waitForLoadingDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds (10 s at most, real time); returns whether it held. */
    private static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, starts and resumes the screen an intent names, then lets its work finish. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen of this class, started with the intent's extras. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return type.cast(launch(intent.setClass(RuntimeEnvironment.getApplication(), type)));
    }

    /** The screen an activity asked for last, which must be of this class, started. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Starts the service, then the screen, the app last asked for; null when it asked for none. */
    public static Activity startNext() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            startService(service);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : launch(next);
    }

    /** Creates a service and hands it its start intent. */
    public static Service startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Service> c = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The broadcasts of this action sent in the app from now on. */
    public static List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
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

    /** The rows of a list as its adapter draws them, headers and footers left out. */
    public static List<View> listRows(ListView lv) {
        List<View> rows = new ArrayList<View>();
        int to = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
        for (int i = lv.getHeaderViewsCount(); i < to; i++) {
            rows.add(lv.getAdapter().getView(i, null, lv));
        }
        return rows;
    }

    /** The last entry of a list: its foot, which loads more. */
    public static View footer(AdapterView<?> list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}
