package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.idleFor;
import static com.obmerex.easycar.TestHost.launch;
import static com.obmerex.easycar.TestHost.settle;
import static com.obmerex.easycar.TestHost.startNext;
import static com.obmerex.easycar.TestHost.texts;
import static com.obmerex.easycar.TestHost.views;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obmerex.easycar.activity.LauncherActivity;
import com.obmerex.easycar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README, "## Start"): stubs/server, then the app from LauncherActivity under Robolectric,
 * the Android host here. This harness does the host's part only (TestHost): it runs the main looper
 * and its clock, starts each screen or service the app asks for, and prints each screen it reaches,
 * up to the main menu. Where the app waits for a person (the guide pages of a first launch), it taps
 * as one would. Run by `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        System.out.println("[start] stubs/server on " + TestServer.HOST);
        Activity screen = shown(launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)));
        long waited = 0;
        while (!(screen instanceof MainActivity)) {
            settle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            if (service != null) {
                String name = service.getComponent().getClassName();
                System.out.println("[start] service " + name.substring(name.lastIndexOf('.') + 1));
            }
            Activity next = startNext();
            if (next != null) {
                screen = shown(next);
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
    static boolean lastGuidePageTapped(Activity screen) {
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

    /** Prints the screen reached. */
    private static Activity shown(Activity a) {
        System.out.println("[start] " + describe(a));
        return a;
    }

    /** A screen as a person sees it: its name, title, pages and the entries of its lists. */
    private static String describe(Activity a) {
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
}
