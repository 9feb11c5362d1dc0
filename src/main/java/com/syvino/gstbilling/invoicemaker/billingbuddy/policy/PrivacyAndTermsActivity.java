/*
 * Shows either the privacy policy page or the terms page in a WebView, chosen by the boolean
 * "loadPolicy" intent extra, and shows the privacy policy when the extra is absent. onCreate reads
 * the extra before it sets up the action bar and loads the page, so the title and the page always
 * match. The up arrow closes the screen. On the newest API level the layout draws edge to edge,
 * and the root view is padded by the system bar insets.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.policy;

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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;

public class PrivacyAndTermsActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Defaults to true, so a launch without the extra shows the privacy policy.
     */
    boolean showPrivacyPolicy = true;
    String policyUrl = "https://appmaker.example/billing_buddy_privacy_policy.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_and_terms);

        // Edge-to-edge drawing and inset padding are set up only from API 35 on; older devices
        // keep the default window fitting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            // Apply the system bar padding through applyWindowInsets
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main),
                    (view, windowInsets) -> PrivacyAndTermsActivity.applyWindowInsets(view, windowInsets));
        }

        Intent i = getIntent();
        // The extra is read only when it is present, so the field default stays in force
        // otherwise.
        if(i.hasExtra("loadPolicy")){
            showPrivacyPolicy = i.getBooleanExtra("loadPolicy", true);
        }

        // Must run after the extra is read, because the title depends on showPrivacyPolicy.
        setupActionBar();

        webView = findViewById(R.id.web_view);

        // Replaces the field initializer with the URL that matches the flag: true selects the
        // privacy page and false selects the terms page.
        policyUrl = showPrivacyPolicy ? "https://appmaker.example/billing_buddy_privacy_policy.html" : "https://appmaker.example/billing_buddy_terms.html";

        webView.loadUrl(policyUrl);

        // With LOAD_DEFAULT the WebView uses cached content while it is valid and otherwise
        // fetches from the network; the reload then requests the page again under this setting.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.reload();
    }

    // The required WindowInsets handler method
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        return applySystemBarPadding(v, windowInsets);
    }

    /**
     * Function to apply padding based on system bar insets (status bar, navigation bar, etc.)
     */
    private static WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        // Pads the view by the status and navigation bar sizes so content is not drawn under them;
        // the insets are returned unconsumed.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        String titleStr = showPrivacyPolicy ? "Privacy Policy" : "Terms of Service";

        actionBar.setTitle(titleStr);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in setupActionBar.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
