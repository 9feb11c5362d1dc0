/*
 * Decides the first real screen at launch and then finishes itself. After the optional
 * edge-to-edge setup it reads the session login state and the company record for id 0. A logged-in
 * user with a company id above 0 goes to StartActivity, and one without goes to
 * ViewCompanyActivity. Otherwise the login screen opens.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.Intent;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

public class SplashActivity extends AppCompatActivity {
    private static int delayMillis = 500;
    private BillingDatabaseHelper database;
    PrintStatusCallback session;
    public static WindowInsetsCompat applyInsets(View view, final WindowInsetsCompat windowInsets) {
        return applyPadding(view, windowInsets);
    }

    /**
     * Pads the view by the system bar insets and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Edge-to-edge drawing and inset padding are applied only on API 35 and above.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_layout), SplashActivity::applyInsets);
        }
        session = new PrintStatusCallback(this);
        database = new BillingDatabaseHelper(this);
        // A company id above 0 is taken as proof that a company has been set up. A null result
        // counts the same as no company.
        Company company = database.getCompany(0);
        boolean loggedIn = session.isLoggedIn();
        if (loggedIn) {
            if (company != null && company.getCompany_id() > 0) {
                Intent intent = new Intent(this, StartActivity.class);
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The activity finishes after each start, so Back does not return to the splash
                // screen.
                finish();
            } else {
                Intent intent = new Intent(this, ViewCompanyActivity.class);
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            // The session is queried again here. When it still reports not logged in, the login
            // screen opens.
            Intent intent = new Intent(this, !session.isLoggedIn() ? LoginActivity.class : StartActivity.class);
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
