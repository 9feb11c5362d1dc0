/*
 * Lists the financial years stored in the database and lets the user make one of them the current
 * year. The list reloads on every resume. Tapping an item's menu area opens a popup, and its
 * set-active action updates the database and, on success, reloads the list so the new current year
 * shows. The year list is shared with the adapter by reference and refilled in place.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.YearActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.YearListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;

import java.util.ArrayList;
import java.util.List;

import android.view.Menu;


import androidx.core.view.WindowCompat;

public class ChangeFinancialYear extends AppCompatActivity {
    /*CONTROL BINDING*/
    RecyclerView recyclerView;
    /*/////////////*/

    /*CUSTOM CLASSES*/
    private BillingDatabaseHelper db; //database Class
    /*////////////*/

    /*LIST OBJECTS*/
    List<FinancialYear> financialYears;
    /*////////////*/

    /*MANAGERS AND ADAPTERS*/
    LinearLayoutManager layoutManager;
    YearListAdapter adapter;
    /*////////////////////*/

    /*LISTENERS AND CALLBACKS*/
    YearActionListener menuClickListener = (position, financialYear, actionView) -> {
        // Only clicks on the item's delete_layout view open the menu, anchored to that view; other
        // action views are ignored.
        if (actionView.getId() == R.id.delete_layout)
            onYearMenuRequested(ChangeFinancialYear.this, actionView, financialYear);
    };
    /*///////////////////////*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_year);

        // Edge-to-edge drawing and system-bar padding are set up only from API 35.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);

            // Apply window insets to avoid overlap
            View bottomPaddedView = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(bottomPaddedView, ChangeFinancialYear::applySystemBarInsets);
        }
        setupToolbar();

        db = new BillingDatabaseHelper(this);
        financialYears = new ArrayList<>();
        recyclerView = findViewById(R.id.rvFinancialYears);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter holds this same list object, so loadFinancialYears clears and refills it
        // rather than replacing it.
        adapter = new YearListAdapter(this, financialYears, menuClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setTitle("Close/Change Financial Year");
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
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

    /**
     * Clears the list, then refills it from the database; a null or empty result leaves the list
     * cleared and skips the notify call.
     */
    private void loadFinancialYears() {
        financialYears.clear();
        List<FinancialYear> yearList = db.getFinancialYears();
        if (yearList != null && yearList.size() > 0) {
            financialYears.addAll(yearList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a popup menu anchored to the clicked view. Only the set-active item is handled and
     * returns true; any other item returns false and is left to default handling.
     */
    private void showYearMenu(View v, FinancialYear year) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenuInflater().inflate(R.menu.year_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_year_set_active) {
                    // Success reloads the whole list so every row reflects which year is now
                    // current; failure shows a toast and leaves the list as it was.
                    if (getDatabase(ChangeFinancialYear.this).setCurrentFinancialYear(year.getFinancialId()))
                        refreshFinancialYears(ChangeFinancialYear.this);
                    else
                        Toast.makeText(ChangeFinancialYear.this, "Something wents wrong while updating financial year.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /*
     * @methodType Menu Click Listener
     * @methodName onYearMenuRequested
     * @return none
     * @apiNote Method call when user click the menu button of year list items
     * @param context
     * @param itemView
     * @param financialYear
     * */
    public static void onYearMenuRequested(ChangeFinancialYear context, View itemView, FinancialYear financialYear) {
        context.showYearMenu(itemView, financialYear);
    }

    /*
     * @methodType Database Class
     * @methodName getDatabase
     * @return BillingDatabaseHelper
     * @apiNote Method return object of the BillingDatabaseHelper from this class
     * @param context
     * */
    public static BillingDatabaseHelper getDatabase(ChangeFinancialYear context) {
        return context.db;
    }

    /*
     * @methodType ListView Manager
     * @methodName refreshFinancialYears
     * @return none
     * @apiNote Method reloads the list of financial years
     * @param context
     * */
    public static void refreshFinancialYears(ChangeFinancialYear context) {
        context.loadFinancialYears();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate rebuilds the list each time the screen returns to
        // the foreground.
        loadFinancialYears();
    }
}
