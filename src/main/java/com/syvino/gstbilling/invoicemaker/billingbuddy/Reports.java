/*
 * Builds a menu of report buttons and starts the matching report screen on each tap. onCreate
 * finds the nine buttons and gives each its own OpenReport listener holding the target activity
 * class. Adding a report therefore takes a layout button, a field, a findViewById line and one
 * more setOnClickListener line. On API 35 and later the window draws edge to edge and the root
 * view's insets go through InsetsDispatcher.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.CustomerWiseSaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.DateWiseSaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ItemSaleSummaryReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ItemWisePNLReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.ProfitAndLossReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.SaleReport;
import com.syvino.gstbilling.invoicemaker.billingbuddy.reports.StockReport;

import androidx.core.view.WindowCompat;

/**
 * The reports menu opened from the drawer. Each button starts one report screen; none of them
 * needs an extra.
 */
public class Reports extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Each field is found in onCreate from activity_reports. Every id must exist in that layout,
     * or the setOnClickListener call on the null view throws.
     */
    Button gstr1Button, gstr3bButton, saleReportButton, dateWiseSaleButton, customerWiseSaleButton;
    Button itemSaleSummaryButton, itemWisePnlButton, profitLossButton, stockReportButton;

    // Pads the root view by the system bar insets; InsetsDispatcher(28) routes here.
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Reports");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        // Below API 35 the inset handling is skipped, leaving the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsDispatcher(28));
        }

        setupActionBar();

        gstr1Button = findViewById(R.id.gstr1Button);
        gstr3bButton = findViewById(R.id.gstr3bButton);
        saleReportButton = findViewById(R.id.saleReportButton);
        dateWiseSaleButton = findViewById(R.id.dateWiseSaleButton);
        customerWiseSaleButton = findViewById(R.id.customerWiseSaleButton);
        itemSaleSummaryButton = findViewById(R.id.itemSaleSummaryButton);
        itemWisePnlButton = findViewById(R.id.itemWisePnlButton);
        profitLossButton = findViewById(R.id.profitLossButton);
        stockReportButton = findViewById(R.id.stockReportButton);

        // Each button gets its own listener instance, so the mapping from button to screen is read
        // in this one place.
        gstr1Button.setOnClickListener(new OpenReport(ReportGstrOneActivity.class));
        gstr3bButton.setOnClickListener(new OpenReport(ReportGsrt3BActivity.class));
        saleReportButton.setOnClickListener(new OpenReport(SaleReport.class));
        dateWiseSaleButton.setOnClickListener(new OpenReport(DateWiseSaleReport.class));
        customerWiseSaleButton.setOnClickListener(new OpenReport(CustomerWiseSaleReport.class));
        itemSaleSummaryButton.setOnClickListener(new OpenReport(ItemSaleSummaryReport.class));
        itemWisePnlButton.setOnClickListener(new OpenReport(ItemWisePNLReport.class));
        profitLossButton.setOnClickListener(new OpenReport(ProfitAndLossReport.class));
        stockReportButton.setOnClickListener(new OpenReport(StockReport.class));
    }

    // Starts the given report screen.
    private class OpenReport implements View.OnClickListener {
        /**
         * The activity to open, fixed when the listener is built.
         */
        private final Class<?> reportClass;

        OpenReport(Class<?> reportClass) {
            this.reportClass = reportClass;
        }

        @Override
        public void onClick(View v) {
            // The intent carries no extras and uses no request code, since no report result is
            // read back here.
            Intent intent = new Intent(Reports.this, reportClass);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this menu and returns to the screen beneath it, like the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
