/*
 * Adds a network thermal printer after checking that it can be reached. A save tap validates the
 * name, IP and port, switches the save button into a busy state, and opens a plain TCP socket to
 * the given address and port. Only if that succeeds does it store a PrinterModel through
 * BillingDatabaseHelper and close the screen. A failed connection restores the button and shows a
 * printer-setup alert. A failed database save restores it and shows a toast.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.dialog.AlertDialogHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import androidx.core.view.WindowCompat;

public class AddWifiPrinter extends AppCompatActivity {

    private BillingDatabaseHelper database;
    RelativeLayout contentLayout, saveLayout;
    TextView statusText;
    ProgressBar progressBar;
    EditText nameInput, ipInput, portInput;
    /**
     * Holds the result of the last testConnection call and is reset to false at the start of each
     * test.
     */
    boolean isConnected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wifi_printer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.f9choose_from_gallery), AddWifiPrinter::onApplyWindowInsets);
        }

        setupActionBar();

        database = new BillingDatabaseHelper(this);

        contentLayout = findViewById(R.id.wifi_printer_layout);
        saveLayout = findViewById(R.id.btn_save_printer_layout);
        statusText = findViewById(R.id.btn_status_text);
        progressBar = findViewById(R.id.ap_progress_bar);
        portInput = findViewById(R.id.port_input);
        ipInput = findViewById(R.id.ip_address_input);
        nameInput = findViewById(R.id.device_name_input);

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // showProgress disables the save layout. Each failure branch below calls
                    // hideProgress to enable it again, while success finishes the activity without
                    // doing so.
                    showProgress();
                    if (testConnection()) {
                        PrinterModel device = new PrinterModel();
                        device.setPrinter_name(nameInput.getText().toString().trim());
                        device.setPrinter_address(ipInput.getText().toString().trim());
                        device.setPrinter_port(portInput.getText().toString().trim());
                        // New printers are stored with usage "NONE", connection type "wifi" and
                        // is_default 0, so they are not the default.
                        device.setPrinter_for("NONE");
                        device.setPrinter_connection_type("wifi");
                        device.setIs_default(0);
                        if (database.savePrinter(device)) {
                            finish();
                        } else {
                            hideProgress();
                            Toast.makeText(AddWifiPrinter.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hideProgress();
                        showDialog();
                    }
                }
            }
        });

        // The connection test runs on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy is installed before onCreate returns, so it is in place before any save tap
        // reaches testConnection.
        StrictMode.setThreadPolicy(policy);
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Thermal Printer Config");
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }

    private boolean validateInput() {
        boolean validation = false;
        // The empty-field checks run in the order name, IP, port, and the IP format is checked
        // last. Only the first failing field gets an error and focus.
        if (BillingHelpers.editTextLength(nameInput) <= 0) {
            nameInput.setError("Enter Device Name!");
            nameInput.requestFocus();
        } else if (BillingHelpers.editTextLength(ipInput) <= 0) {
            ipInput.setError("Enter IP Address of Device!");
            ipInput.requestFocus();
        } else if (BillingHelpers.editTextLength(portInput) <= 0) {
            portInput.setError("Enter Port Number of Device!");
            portInput.requestFocus();
        } else if (!Patterns.IP_ADDRESS.matcher(ipInput.getText().toString().trim()).matches()) {
            ipInput.setError("Enter Valid IP Address of Device!");
            ipInput.requestFocus();
        } else {
            validation = true;
        }
        return validation;
    }

    private boolean testConnection() {
        isConnected = false;
        try {
            // The Socket constructor connects at once and blocks until the connection is made or
            // fails. Reaching the next line means the connection succeeded, and the socket is
            // closed right after because only reachability is being tested.
            Socket socket = new Socket(ipInput.getText().toString().trim(),
                    Integer.parseInt(portInput.getText().toString().trim()));
            isConnected = socket.isConnected();
            socket.close(); // Close the connection after testing
        } catch (UnknownHostException e) {
            e.printStackTrace();
            isConnected = false;
        } catch (IOException e) {
            e.printStackTrace();
            isConnected = false;
        }
        return isConnected;
    }

    private void showProgress() {
        saveLayout.setEnabled(false);
        statusText.setText(getString(R.string.btn_connecting));
        progressBar.setVisibility(View.VISIBLE);
        // The busy state swaps the button text to the connecting string and recolours the layout
        // and text. hideProgress sets the idle text and colours back.
        contentLayout.setBackgroundColor(getResources().getColor(R.color.color_fb));
        statusText.setTextColor(getResources().getColor(R.color.whiteTextColor));
    }

    private void hideProgress() {
        saveLayout.setEnabled(true);
        statusText.setText(getString(R.string.arrow_forward));
        progressBar.setVisibility(View.GONE);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.design_default_color_secondary));
        statusText.setTextColor(getResources().getColor(R.color.blackTextColor));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyWindowPadding(v, insets);
    }

    private static WindowInsetsCompat applyWindowPadding(View v, WindowInsetsCompat insets) {
        // Pads by each side's system bar inset and returns the insets unchanged.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom);
        return insets;
    }

    public void showDialog() {
        // Shown only after a failed connection test. The false argument is passed to
        // AlertDialogHelper as is.
        AlertDialogHelper dialog = new AlertDialogHelper();
        dialog.showPrinterSetupAlert(this, false);
    }
}
