/*
 * Launch test that runs on RobolectricTestRunner without AppTestBase, so it starts BackendServer
 * itself before the class and stops it after. Its one test builds SplashActivity on a fresh
 * install, follows the next started intent to LoginActivity, and builds that screen from the same
 * intent. It then prints every visible non-empty text, gathered by collectTexts, and checks that
 * both login buttons are shown.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher SplashActivity on a fresh install routes to LoginActivity. Run alone
 * (README's start command) it prints the screen it routes to with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The port comes from the billing.backend.port system property, falling back to the
        // literal given here.
        BackendServer.start(Integer.getInteger("billing.backend.port", 18069));
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void freshInstallRoutesToLogin() {
        // setup() runs create, start and resume, which is where the splash makes its routing
        // decision and finishes.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(login.getWindow().getDecorView(), texts);
        // Printed to standard output so that a lone run shows the screen it reached and its texts.
        System.out.println("Started " + login.getClass().getSimpleName() + ": " + texts);
        assertTrue(login.findViewById(R.id.google_login).isShown());
        assertTrue(login.findViewById(R.id.mobile_login_button).isShown());
    }

    /**
     * Depth-first, parent before children: a view that is not VISIBLE cuts off its whole subtree,
     * TextViews with empty text are skipped, and buttons count because Button extends TextView.
     */
    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
