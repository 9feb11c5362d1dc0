/*
 * Lets the user edit the greeting message stored in the GREETING_MESSAGE setting. The current
 * value is loaded into the text field when the screen is created. The save button writes the
 * trimmed text back and closes the screen once the save reports success.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import androidx.core.view.WindowCompat;

public class ChangeGreetingsActivity extends AppCompatActivity {

    Button saveButton;
    EditText messageEditText;
    RelativeLayout layout;

    private BillingDatabaseHelper db; //database Class

    PrintStatusCallback printStatusCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_greeting_message);

        // Edge-to-edge drawing and system-bar padding are set up only from API 35.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);

            // Apply window insets to avoid overlap
            View bottomPaddedView = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(bottomPaddedView, ChangeGreetingsActivity::applySystemBarInsets);
        }
        printStatusCallback = new PrintStatusCallback(this);
        db = new BillingDatabaseHelper(this);
        setupToolbar();
        messageEditText = findViewById(R.id.etGreetingMessage);
        saveButton = findViewById(R.id.btnSaveGreeting);
        layout = findViewById(R.id.area_greeting_message);
        String greeting = db.getSetting("GREETING_MESSAGE");
        // A missing or empty setting shows as an empty field.
        messageEditText.setText(greeting == null || greeting.isEmpty() ? "" : greeting);
        saveButton.setOnClickListener(view -> {
            // Leading and trailing spaces are dropped before saving, so a message of only spaces
            // is stored as empty; if saveSetting returns false, nothing happens and the screen
            // stays open.
            if (getDatabase(ChangeGreetingsActivity.this).saveSetting("GREETING_MESSAGE", messageEditText.getText().toString().trim())) {
                Toast.makeText(ChangeGreetingsActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void setupToolbar() {
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setTitle("Change Greeting Message");
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without saving any edit.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        return applyInsetPadding(view, insets);
    }

    /**
     * Pads the view by the system-bar insets and returns them without consuming them.
     */
    private static WindowInsetsCompat applyInsetPadding(View v, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        return insets;
    }

    public static BillingDatabaseHelper getDatabase(ChangeGreetingsActivity context) {
        return context.db;
    }

}
