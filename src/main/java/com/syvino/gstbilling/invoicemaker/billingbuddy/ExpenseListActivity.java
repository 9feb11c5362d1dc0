/*
 * Lists expenses page by page under running totals and sends row actions to edit, duplicate or
 * print. Each time the screen resumes, onResume resets the paging cursor and the list, reloads the
 * totals from DemoData static fields and loads the first page. Each later page is requested using
 * the id of the last expense loaded. A placeholder expense with id -100 marks the "load more" row
 * while the last page came back with 20 items. The adapter reports taps through rowListener, which
 * acts on the id of the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ExpenseActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ExpenseAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Expense;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.graphics.Insets;



import androidx.core.view.WindowCompat;

public class ExpenseListActivity extends AppCompatActivity {

    /**
     * The paging cursor: the id of the last expense in the most recent page, or 0 before any page
     * is loaded.
     */
    int lastExpenseId = 0;
    private DatabaseHelper database;
    TextView totalAmountText, totalQuantityText;
    RecyclerView expenseList;
    Button addButton;
    /**
     * This list object is handed to the adapter and only changed in place, each time followed by
     * notifyDataSetChanged.
     */
    List<Expense> expenses;
    LinearLayoutManager layoutManager;
    ExpenseAdapter expenseAdapter;
    AllPrintUtility printUtility;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_expense_list);

        if (Build.VERSION.SDK_INT >= 35)
        {
            WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), ExpenseListActivity::applySystemPadding);
        }

        setupActionBar();

        database = new DatabaseHelper(this);
        expenses = new ArrayList<>();
        printUtility = new AllPrintUtility(this, database, new PrintStatusCallback(this));

        totalAmountText = findViewById(R.id.totalAmountText);
        totalQuantityText = findViewById(R.id.totalQuantityText);
        expenseList = findViewById(R.id.expenseList);
        addButton = findViewById(R.id.addButton);


        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        expenseList.setLayoutManager(layoutManager);
        expenseList.setHasFixedSize(false);

        // rowListener is a field initializer, so it is already set when onCreate passes it to the
        // adapter.
        expenseAdapter = new ExpenseAdapter(this, expenses, rowListener);
        expenseList.setAdapter(expenseAdapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseListActivity.this, AddExpenseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resetting here means that returning from AddExpenseActivity reloads everything from the
        // first page, so edits and new expenses appear.
        lastExpenseId = 0;
        expenses.clear();

        showTotals();
        loadNextPage();
    }

    private void showTotals() {
        totalAmountText.setText("loading...");
        totalQuantityText.setText("loading...");
        // The totals are read back from DemoData after loadExpenseSummary. Resetting them first
        // means 0 and "0" are shown if nothing is written.
        DemoData.lastAmount = 0;
        DemoData.defaultValue = "0";
        database.loadExpenseSummary();
        totalAmountText.setText(FormatUtils.currencyFormat.format(DemoData.lastAmount));
        totalQuantityText.setText(DemoData.defaultValue);
    }

    private void setupActionBar() {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle("Expense List");
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * A public entry point that delegates to the private padding routine. onCreate uses that
     * routine directly.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applySystemPadding(view, insets);
    }

    /**
     * Pads the view by the system-bar insets and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applySystemPadding(View view, WindowInsetsCompat insets) {
        // 7 = status bars, navigation bars and caption bar
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        view.setPadding(systemBars.left, systemBars.top,
                systemBars.right,systemBars.bottom);
        return insets;
    }

    private void loadNextPage() {
        List<Expense> list = new ArrayList<>();
        // An empty list, as after onResume, requests from id 0. Otherwise the request starts from
        // the stored cursor.
        if (expenses.size() > 0)
            list = database.getExpenses(lastExpenseId);
        else
            list = database.getExpenses(0);


        if (list.size() > 0) {
            try {
                // The last row's id becomes the cursor for the next request.
                lastExpenseId = list.get(list.size() - 1).getExpense_id();
            } catch (Exception e) {
                e.printStackTrace();
            }

            findViewById(R.id.noDataCard).setVisibility(View.GONE);
            findViewById(R.id.totalsCard).setVisibility(View.VISIBLE);
        } else {
            // The no-data card appears only when both this page and the existing list are empty.
            // An empty later page leaves the cards as they were.
            if (expenses.size() <= 0) {
                findViewById(R.id.noDataCard).setVisibility(View.VISIBLE);
                findViewById(R.id.totalsCard).setVisibility(View.GONE);
            }
        }

        // An expense with id -100 is the "load more" row
        Iterator<Expense> iterator = expenses.iterator();
        // Any earlier placeholder is removed before the new page is appended, so at most one "load
        // more" row exists and it stays last.
        while (iterator.hasNext()) {
            if (iterator.next().getExpense_id() == -100)
                iterator.remove();
        }

        expenses.addAll(list);
        // Only a page of exactly 20 items adds the placeholder. For example, pages of 20, 20 and 5
        // show the row after the first two loads but not after the third.
        if (list.size() == 20) {
            Expense expense = new Expense();
            expense.setExpense_id(-100);

            expenses.add(expense);
        }

        expenseAdapter.notifyDataSetChanged();
    }

    private void printExpense(int expenseId, boolean isBluetooth) {
        // On Android Q and above printing starts at once. On older versions WRITE_EXTERNAL_STORAGE
        // is requested first, and printing runs only if it is granted. A denial does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            printUtility.PrintExpense(expenseId, isBluetooth);
        } else {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                printUtility.PrintExpense(expenseId, isBluetooth);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues straight to the system prompt without showing a separate
                            // rationale.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * Only the duplicate item is handled. It opens AddExpenseActivity with EXPENSE_DUPLICATE_ID,
     * while any other item returns false.
     */
    private void showRowMenu(View view, Expense expense) {
        PopupMenu popupMenuHelper = new PopupMenu(view.getContext(), view);
        popupMenuHelper.getMenuInflater().inflate(R.menu.menu_expense_row, popupMenuHelper.getMenu());

        popupMenuHelper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.options_expense_duplicate) {
                    Intent intent = new Intent(ExpenseListActivity.this, AddExpenseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXPENSE_DUPLICATE_ID", expense.getExpense_id());
                    startActivity(intent);

                    return true;
                }

                return false;
            }
        });

        popupMenuHelper.show();
    }

    /**
     * headerLabel fetches the next page and view_edit opens AddExpenseActivity with EXPENSE_ID.
     * view_calendar prints with isBluetooth false and imageView_attach prints with it true.
     * row_item opens the popup menu.
     */
    ExpenseActionListener rowListener = new ExpenseActionListener() {
        @Override
        public void onExpenseClick(int position, Expense expense, View view) {
            int id = view.getId();

            if (id == R.id.headerLabel) {
                loadNextPage();
            } else if (id == R.id.view_edit) {
                Intent intent = new Intent(ExpenseListActivity.this, AddExpenseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXPENSE_ID", expense.getExpense_id());
                startActivity(intent);
            } else if (id == R.id.view_calendar) {
                printExpense(expense.getExpense_id(), false);
            } else if (id == R.id.imageView_attach) {
                printExpense(expense.getExpense_id(), true);
            } else if (id == R.id.row_item) {
                showRowMenu(view, expense);
            }
        }
    };
}
