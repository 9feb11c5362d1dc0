package com.syvino.gstbilling.invoicemaker.billingbuddy.policy;

import I.f_2;

import Q.A0_2;
import Q.J_2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;

import n1.i_2;

/**
 * Shows either the privacy policy or the terms page in a WebView, chosen by the boolean
 * "loadPolicy" intent extra.
 */
public class PrivacyAndTermsActivity extends AppCompatActivity {

    WebView webView;
    boolean showPrivacyPolicy = true;
    String policyUrl = "https://appmaker.example/billing_buddy_privacy_policy.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_and_terms);

        // Edge-to-edge drawing and inset padding are applied only on this SDK level and above;
        // older versions keep the default window.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            i_2.t(getWindow(), false);
            EdgeToEdge.enable(this);
            // Apply the system bar padding through applyWindowInsets
            J_2.u(findViewById(R.id.main),
                    (view, windowInsets) -> PrivacyAndTermsActivity.applyWindowInsets(view, windowInsets));
        }

        Intent i = getIntent();
        // Without the extra, showPrivacyPolicy keeps its default of true, so the privacy policy is
        // shown.
        if(i.hasExtra("loadPolicy")){
            showPrivacyPolicy = i.getBooleanExtra("loadPolicy", true);
        }

        setupActionBar();

        webView = findViewById(R.id.web_view);

        // This replaces the field's initial value, so the URL always follows the extra read above.
        policyUrl = showPrivacyPolicy ? "https://appmaker.example/billing_buddy_privacy_policy.html" : "https://appmaker.example/billing_buddy_terms.html";

        webView.loadUrl(policyUrl);

        // The cache mode is set after loadUrl, so the reload loads the page again under
        // LOAD_DEFAULT.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.reload();
    }

    // The required WindowInsets handler method
    public static A0_2 applyWindowInsets(View v, A0_2 windowInsets) {
        return applySystemBarPadding(v, windowInsets);
    }

    /**
     * Function to apply padding based on system bar insets (status bar, navigation bar, etc.)
     */
    private static A0_2 applySystemBarPadding(View v, A0_2 insets) {
        f_2 systemBars = insets.a.f(7);
        v.setPadding(systemBars.a, systemBars.b, systemBars.c, systemBars.d);
        return insets;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.n(true);
        actionBar.s();

        String titleStr = showPrivacyPolicy ? "Privacy Policy" : "Terms of Service";

        actionBar.w(titleStr);
        actionBar.p();
        actionBar.o();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The up button closes the screen, and the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
