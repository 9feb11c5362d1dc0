/*
 * Shows a sales report for a date range picked through a period spinner or two date pickers,
 * together with a per-account cash/bank balance strip. Range helpers write "dd-MM-yyyy" text into
 * the from/to views, and those views are the only store of the range: loadReport reads them on
 * every call to query the database. The spinner listener runs a range helper and then reloads.
 * Picking a date by hand switches the spinner to "Custom" and reloads. Both menu print actions
 * pass the loaded lists and the current range text to the PDF printer.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.reports;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TransactionWithBankAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankBalanceAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.view.WindowCompat;

public class DateWiseSaleReport extends AppCompatActivity {

    /**
     * Both adapters wrap the transactions and cashBanks lists built in onCreate, so the lists are
     * cleared and refilled in place rather than replaced.
     */
    TransactionWithBankAdapter transactionAdapter;
    CashBankBalanceAdapter cashBankAdapter;

    Spinner periodSpinner;
    TextView fromDateView, toDateView;
    CheckBox showZeroCheckBox;
    MaterialCardView cashBankCard;

    TextView totalCreditView, balanceView, transactionCountView, cashBankTotalView;
    RecyclerView transactionList, cashBankList;

    BillingDatabaseHelper database;
    LinearLayoutManager verticalLayoutManager, horizontalLayoutManager;

    PrintStatusCallback printHelper;
    AllPrintUtility pdfPrinter;

    /**
     * Backs the transaction adapter, and updateSummary reads it directly, so it must be refilled
     * before the summary is computed.
     */
    List<EachTransaction> transactions;
    List<CashBankModel> cashBanks;

    /**
     * Order matters: onItemSelected matches these labels by text, onCreate starts at index 2, and
     * the date pickers jump to index 5 ("Custom"), which has no range branch and only reloads.
     */
    String[] periodNames = {"Today", "This Week", "This Month", "This Quarter", "This Financial Year", "Custom"};
    /**
     * Kept in a field so the date pickers can detach it and put it back around their own spinner
     * change.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener;

    // Load transactions and cash-bank summary for the selected date range.
    private void loadReport() {
        // Refills the shared list first, because updateSummary below reads this.transactions for
        // its count.
        transactions.clear();
        transactions.addAll(database.getDailySalesSummary(fromDateView.getText().toString(), toDateView.getText().toString()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                transactionAdapter.notifyDataSetChanged();
            }
        });
        // The credit and balance totals come from a separate summary query over the same from/to
        // text, not from the rows just loaded.
        updateSummary(database.getSalesSummary(fromDateView.getText().toString(), toDateView.getText().toString()));
        cashBanks.clear();
        cashBanks.addAll(database.getCashBankSummary2(fromDateView.getText().toString(), toDateView.getText().toString()));
        // The card is hidden when the query returns no accounts. Otherwise it shows the sum of
        // every account balance, for example 1500 and -200 giving 1300.
        if (!cashBanks.isEmpty()) {
            cashBankCard.setVisibility(android.view.View.VISIBLE);
            double total = 0;
            for (CashBankModel m : cashBanks) {
                total += m.getBalance();
            }
            cashBankTotalView.setText("" + FormatUtils.currencyFormat.format(total));
        } else {
            cashBankCard.setVisibility(android.view.View.GONE);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cashBankAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pads the root view by the system bar insets. It returns the insets unchanged, so they are
     * not marked as consumed.
     */
    private static WindowInsetsCompat applySystemBarPadding(View decorView, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        decorView.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * If no financial year is returned, both fields keep their previous text. A null start or end
     * becomes an empty field, which the date pickers treat as today.
     */
    private void applyFinancialYearRange() {
        FinancialYear fY = database.getCurrentFinancialYear();
        if (fY != null) {
            fromDateView.setText(fY.getStartDate() != null ? fY.getStartDate() : "");
            toDateView.setText(fY.getEndDate() != null ? fY.getEndDate() : "");
        }
    }

    /**
     * Takes the smallest and largest DAY_OF_MONTH of the current month. Taking the actual maximum
     * handles months of 28, 29, 30 or 31 days.
     */
    private void applyMonthRange() {
        Calendar cal = Calendar.getInstance();
        cal.add(2, 0);
        cal.set(5, cal.getActualMinimum(5));
        Date firstDayOfMonth = cal.getTime();
        cal.set(5, cal.getActualMaximum(5));
        Date lastDayOfMonth = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf.format(firstDayOfMonth);
        String endDate = sdf.format(lastDayOfMonth);
        fromDateView.setText(startDate);
        toDateView.setText(endDate);
    }

    /**
     * Both ends are computed from the same instant, so the start and end fall in one quarter.
     */
    private void applyQuarterRange() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf.format(startOfQuarter(cal.getTime()));
        String endDate = sdf.format(endOfQuarter(cal.getTime()));
        fromDateView.setText(startDate);
        toDateView.setText(endDate);
    }

    /**
     * Builds a seven-day window that starts on a Monday. The start steps back one day at a time
     * until DAY_OF_WEEK equals Calendar.MONDAY, and stays on today if today is a Monday.
     */
    private void applyWeekRange() {
        Calendar currentCal = Calendar.getInstance();
        while (currentCal.get(7) != 2) {
            currentCal.add(5, -1);
        }
        Date fromWeekDate = currentCal.getTime();

        // The end scan starts from tomorrow, so that a Monday today still finds the next Monday
        // rather than today.
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, 1);
        while (cal1.get(7) != 2) {
            cal1.add(Calendar.DATE, 1);
        }
        // Stepping back one day from the next Monday gives the Sunday that closes the week. From a
        // Monday, the range therefore runs six days ahead.
        cal1.add(Calendar.DATE, -1);
        Date toWeekDate = cal1.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf.format(fromWeekDate);
        String endDate = sdf.format(toWeekDate);
        fromDateView.setText(startDate);
        toDateView.setText(endDate);
    }

    /**
     * Uses the same date as both ends, so the queries cover one day.
     */
    private void applyTodayRange() {
        Date date = Calendar.getInstance().getTime();
        String dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
        fromDateView.setText(dateFormat);
        toDateView.setText(dateFormat);
    }

    /**
     * Public static form so that onCreate can pass it as a method reference to the insets
     * listener.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applySystemBarPadding(view, insets);
    }

    /**
     * Expects "dd-MM-yyyy" text: part 0 is the day and part 2 the year, and an empty string opens
     * on today. Text in any other shape makes the parse throw.
     */
    @SuppressLint("WrongConstant")
    private void showFromDatePicker(String dateStr) {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        if (!dateStr.equals("")) {
            String[] values = dateStr.split("-");
            year = Integer.parseInt(values[2].trim());
            // One is subtracted because DatePickerDialog takes a zero-based month, so "15-08-…"
            // opens with month index 7.
            month = Integer.parseInt(values[1]) - 1;
            day = Integer.parseInt(values[0].trim());
        }

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The dialog reports a zero-based month, so it is shifted back. Single digits are
                // then zero-padded, so day 3 with month index 0 becomes "03-01-" plus the year.
                month = month + 1;
                String monthStr = "" + month;
                String dayStr = "" + day;
                String fullMonth = month < 10 ? "0" + month : monthStr;
                String fullDay = day < 10 ? "0" + day : dayStr;
                String selectedDate = BillingHelpers.concatValues(fullDay, "-", fullMonth, "-", year);
                fromDateView.setText(selectedDate);
                // The listener is detached while the spinner moves to "Custom", so the change does
                // not run a period branch that would overwrite the picked date. The report is then
                // reloaded directly.
                periodSpinner.setOnItemSelectedListener(null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(itemSelectedListener);
                DateWiseSaleReport.refreshReport(DateWiseSaleReport.this);
            }
        }, year, month, day);
        dpd.show();
    }

    /**
     * Mirrors showFromDatePicker, but writes the picked date into the to-date view.
     */
    @SuppressLint("WrongConstant")
    private void showToDatePicker(String toDateStr) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        if (!toDateStr.equals("")) {
            String[] tokens = toDateStr.split("-");
            year = Integer.parseInt(tokens[2].trim());
            month = Integer.parseInt(tokens[1]) - 1;
            day = Integer.parseInt(tokens[0].trim());
        }

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                month = month + 1;
                String monthStr = "" + month;
                String dayStr = "" + day;
                String fullMonth = month < 10 ? "0" + month : monthStr;
                String fullDay = day < 10 ? "0" + day : dayStr;
                String selectedDate = BillingHelpers.concatValues(fullDay, "-", fullMonth, "-", year);
                toDateView.setText(selectedDate);
                periodSpinner.setOnItemSelectedListener(null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(itemSelectedListener);
                DateWiseSaleReport.refreshReport(DateWiseSaleReport.this);
            }
        }, year, month, day);
        dpd.show();
    }

    /**
     * Only rows typed "CR" add to the credit and balance totals. A null or empty list leaves both
     * totals at zero.
     */
    private void updateSummary(List<EachTransaction> transactions) {
        double creditTotal = 0, balanceTotal = 0;
        int transactionCount = 0;
        if (transactions != null && !transactions.isEmpty()) {
            for (EachTransaction es : transactions) {
                if (es.getTransaction_type().equals("CR")) {
                    double total = es.getTotal();
                    double balance = es.getBalance();
                    creditTotal += total;
                    balanceTotal += balance;
                }
            }
        }
        for (EachTransaction t : this.transactions) {
            transactionCount += t.getTransaction_id();
        }
        transactionCountView.setText("" + transactionCount);
        totalCreditView.setText("" + FormatUtils.currencyFormat.format(creditTotal));
        // The absolute value is shown and the colour carries the sign: one colour resource is used
        // for zero or positive totals and another for negative ones.
        balanceView.setText("" + FormatUtils.currencyFormat.format(Math.abs(balanceTotal)));
        if (balanceTotal >= 0) {
            balanceView.setTextColor(getResources().getColor(2131100486));
        } else {
            balanceView.setTextColor(getResources().getColor(2131100487));
        }
    }

    /**
     * These static wrappers just forward to the private helpers. The click and spinner listeners
     * call them with the activity instance.
     */
    public static void openFromDatePicker(DateWiseSaleReport activity, String dateStr) {
        activity.showFromDatePicker(dateStr);
    }

    public static void openToDatePicker(DateWiseSaleReport activity, String dateStr) {
        activity.showToDatePicker(dateStr);
    }

    public static void selectToday(DateWiseSaleReport activity) {
        activity.applyTodayRange();
    }

    public static void selectThisWeek(DateWiseSaleReport activity) {
        activity.applyWeekRange();
    }

    public static void selectThisMonth(DateWiseSaleReport activity) {
        activity.applyMonthRange();
    }

    public static void selectThisQuarter(DateWiseSaleReport activity) {
        activity.applyQuarterRange();
    }

    public static void selectFinancialYear(DateWiseSaleReport activity) {
        activity.applyFinancialYearRange();
    }

    public static void refreshReport(DateWiseSaleReport activity) {
        activity.loadReport();
    }

    /**
     * Setting the day to 1 and then rounding the Calendar.MONTH index down to a multiple of three
     * gives the quarter's first day. For example, index 7 becomes 6.
     */
    private static Date startOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(5, 1);
        cal.set(2, (cal.get(2) / 3) * 3);
        return cal.getTime();
    }

    /**
     * Moves to the third month of the quarter, for example index 7 becomes 8, and then to that
     * month's last day.
     */
    private static Date endOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The day is reset to 1 before the month changes. Otherwise a day such as 31 carried into
        // a 30-day month would roll over into the following month.
        cal.set(5, 1);
        cal.set(2, ((cal.get(2) / 3) * 3) + 2);
        cal.set(5, cal.getActualMaximum(5));
        return cal.getTime();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558453);

        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // This tells Android to fit content BEHIND the nav bar pill
            EdgeToEdge.enable(this);
            // Apply padding so content doesn't overlap nav bar pill
            View rootView = findViewById(2131362663);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, DateWiseSaleReport::applyWindowInsets);
        }

        database = new BillingDatabaseHelper(this);
        printHelper = new PrintStatusCallback(this);
        pdfPrinter = new AllPrintUtility(this, database, printHelper);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Date Wise Sale Report");
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        // The lists must exist before the adapters are built, because each adapter holds these
        // same list objects.
        transactions = new ArrayList<>();
        cashBanks = new ArrayList<>();
        periodSpinner = findViewById(2131363227);
        fromDateView = findViewById(2131363262);
        toDateView = findViewById(2131362341);
        transactionCountView = findViewById(2131362798);
        totalCreditView = findViewById(2131363395);
        balanceView = findViewById(2131363385);
        cashBankTotalView = findViewById(2131363384);
        transactionList = findViewById(2131363406);
        cashBankList = findViewById(2131362908);
        showZeroCheckBox = findViewById(2131362085);
        cashBankCard = findViewById(2131363180);

        // Transactions scroll vertically and cash/bank balances scroll horizontally, and each list
        // needs its own layout manager.
        verticalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        transactionList.setLayoutManager(verticalLayoutManager);
        transactionList.setHasFixedSize(false);
        transactionAdapter = new TransactionWithBankAdapter(this, transactions);
        transactionList.setAdapter(transactionAdapter);
        cashBankList.setLayoutManager(horizontalLayoutManager);
        cashBankList.setHasFixedSize(false);
        cashBankAdapter = new CashBankBalanceAdapter(this, cashBanks);
        cashBankList.setAdapter(cashBankAdapter);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, 2131558637, periodNames);
        spinnerAdapter.setDropDownViewResource(2131558683);
        periodSpinner.setAdapter(spinnerAdapter);

        // An empty view passes "" so the picker opens on today instead of parsing blank text.
        fromDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openFromDatePicker(DateWiseSaleReport.this, BillingHelpers.textViewLength(fromDateView) > 0 ? fromDateView.getText().toString() : "");
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openToDatePicker(DateWiseSaleReport.this, BillingHelpers.textViewLength(toDateView) > 0 ? toDateView.getText().toString() : "");
            }
        });

        // Each named period writes its range into the two views first. Every selection, "Custom"
        // included, then reloads from whatever the views hold.
        itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (periodNames[position].equals("Today")) {
                    selectToday(DateWiseSaleReport.this);
                } else if (periodNames[position].equals("This Week")) {
                    selectThisWeek(DateWiseSaleReport.this);
                } else if (periodNames[position].equals("This Month")) {
                    selectThisMonth(DateWiseSaleReport.this);
                } else if (periodNames[position].equals("This Quarter")) {
                    selectThisQuarter(DateWiseSaleReport.this);
                } else if (periodNames[position].equals("This Financial Year")) {
                    selectFinancialYear(DateWiseSaleReport.this);
                }
                refreshReport(DateWiseSaleReport.this);
            }
        };
        // The listener is attached before the initial selection, so that selection fills the
        // range.
        periodSpinner.setOnItemSelectedListener(itemSelectedListener);

        // Starts on "This Month". The listener then sets the month range and performs the first
        // load, because onCreate never calls loadReport directly.
        periodSpinner.setSelection(2);

        // Changes only how the adapter shows the rows already loaded, without querying the
        // database again.
        showZeroCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                transactionAdapter.setShowBanks(isChecked);
                transactionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131689475, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any id not handled here goes on to the superclass, and the handled ids do as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == 16908332) {
            finish();
        } else if (id == 2131361874) {
            // Prints the lists as last loaded, with the range read from the views at the time of
            // the tap.
            pdfPrinter.PrintDateWiseSaleTransactionReport(fromDateView.getText().toString()
                    , toDateView.getText().toString(), transactions, cashBanks, false, false
                    , false, false);
        } else if (id == 2131361875) {
            // Same report as above, but with the first and third flags set to true.
            pdfPrinter.PrintDateWiseSaleTransactionReport(fromDateView.getText().toString()
                    , toDateView.getText().toString(), transactions, cashBanks, true, false
                    , true, false);
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
