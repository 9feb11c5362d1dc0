/*
 * Checks the launch path of a signed-in user: the splash screen starts StartActivity, and
 * launching StartActivity with that same intent yields a home screen whose title is printed.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class StartPathTest extends AppTestBase {

    @Test
    public void signedInUserRoutesToHome() {
        signIn();
        Activity splash = launch(SplashActivity.class);
        Intent next = nextStarted(splash);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        StartActivity home = launch(StartActivity.class, next);
        System.out.println("home: " + home.getTitle());
    }
}
