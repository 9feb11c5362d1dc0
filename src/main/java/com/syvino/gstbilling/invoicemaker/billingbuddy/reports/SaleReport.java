/*
 * Shows a sale report for a date range that the user picks from a period spinner or two date
 * pickers. Each change of range ends in reloadReport, which reads the text of the two date views,
 * runs three database queries with it and refreshes both lists and the summary totals. The range
 * setters write "dd-MM-yyyy" text into fromDateView and toDateView, and those views are the only
 * state the queries use. The options menu passes the loaded transaction list to the print utility,
 * either for a preview or for sharing.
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
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.CashBankBalanceAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TransactionAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleReportData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import androidx.core.view.WindowCompat;

/**
 * Each field is assigned in onCreate, and every range setter and reloadReport depends on the views
 * and lists being set up first.
 */
public class SaleReport extends AppCompatActivity {
    Spinner periodSpinner;
    TextView fromDateView;
    TextView toDateView;
    TextView countView;
    TextView totalAmountView;
    TextView balanceView;
    RecyclerView transactionsRecycler;
    RecyclerView cashBankRecycler;
    TransactionAdapter transactionAdapter;
    CashBankBalanceAdapter cashBankAdapter;
    /**
     * This list is owned here and handed to TransactionAdapter and to the print calls, so it is
     * refilled in place rather than replaced.
     */
    List<EachTransaction> transactions;
    List<CashBankModel> cashBankList;
    LinearLayoutManager verticalLayoutManager;
    LinearLayoutManager horizontalLayoutManager;
    AllPrintUtility printUtility;
    PrintStatusCallback exporter;
    private BillingDatabaseHelper database;

    /**
     * The spinner shows these labels in this order. The listener compares the label text, and the
     * date pickers select index 5 ("Custom") by position, so reordering them changes both.
     */
    String[] periodOptions = {
            "Today",
            "This Week",
            "This Month",
            "This Quarter",
            "This Financial Year",
            "Custom"
    };

    /**
     * Pads the view by the system bar insets on every side, so content is not drawn under the
     * status or navigation bars, and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }


    /**
     * Copies the stored financial year's bounds into the date fields. A null bound becomes empty
     * text. If there is no current year, both fields keep their previous text.
     */
    private void loadFinancialYearDates() {

        FinancialYear currentFinancialYear = database.getCurrentFinancialYear();

        if (currentFinancialYear != null) {
            fromDateView.setText(
                    currentFinancialYear.getStartDate() != null ? currentFinancialYear.getStartDate() : ""
            );

            toDateView.setText(
                    currentFinancialYear.getEndDate() != null ? currentFinancialYear.getEndDate() : ""
            );
        }
    }

    /**
     * Sets the range to the first and last day of the current month. getActualMaximum gives 28 to
     * 31 depending on the month and on leap years.
     */
    private void setThisMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date firstDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String from = dateFormat.format(firstDate);
        String to = dateFormat.format(lastDate);
        fromDateView.setText(from);
        toDateView.setText(to);
    }

    /**
     * Uses calendar quarters (January to March, and so on) for the current date, not the financial
     * year.
     */
    private void setThisQuarterRange() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String from = dateFormat.format(quarterStart(currentDate));
        String to = dateFormat.format(quarterEnd(currentDate));
        fromDateView.setText(from);
        toDateView.setText(to);
    }

    /**
     * Sets the range from Monday to Sunday of the current week. On a Wednesday it goes back two
     * days to Monday and forward to the next Monday minus one, which is Sunday. Only the date part
     * is formatted, so the time of day left in the Calendar does not matter.
     */
    private void setThisWeekRange() {
        Calendar calendar = Calendar.getInstance();
        // Go back to Monday
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        Date firstDate = calendar.getTime();
        // Find sunday
        calendar = Calendar.getInstance();
        // Starting one day ahead means that when today is Monday, the forward loop finds next
        // Monday rather than stopping on today. On a Sunday it lands on Monday at once and steps
        // back to today.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date lastDate = calendar.getTime();

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String from = dateFormat.format(firstDate);
        String to = dateFormat.format(lastDate);
        fromDateView.setText(from);
        toDateView.setText(to);
    }

    /**
     * Both ends are today's date, so the query covers a single day.
     */
    private void setTodayRange() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String from = dateFormat.format(currentDate);
        String to = dateFormat.format(currentDate);
        fromDateView.setText(from);
        toDateView.setText(to);
    }

    /**
     * Public entry point for the same padding logic.
     */
    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        return applyPadding(view, insets);
    }

    @SuppressLint("WrongConstant")
    private void showFromDatePicker(String date) {
        Calendar calendar = Calendar.getInstance();
        int selectDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectMonth = calendar.get(Calendar.MONTH);
        int selectYear = calendar.get(Calendar.YEAR);

        // Expects "dd-MM-yyyy" text that splits into three parts. Empty text leaves the picker on
        // today's date.
        if (!date.equals("")) {
            String[] splitDate = date.split("-");
            selectYear = Integer.parseInt(splitDate[2].trim());
            // The text month runs from 1 to 12 but DatePickerDialog months are zero-based, so 03
            // becomes index 2.
            selectMonth = Integer.parseInt(splitDate[1]) - 1;
            selectDay = Integer.parseInt(splitDate[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Turns the zero-based month back into 1 to 12 and pads day and month to
                        // two digits. Day 5 with month index 2 gives "05" and "03", which matches
                        // the format the range setters write.
                        month = month + 1;
                        String sday = "" + day;
                        String smonth = "" + month;
                        if (month < 10) {
                            smonth = "0" + month;
                        }
                        if (day < 10) {
                            sday = "0" + day;
                        }

                        String date = BillingHelpers.concatValues(sday, "-", smonth, "-", year);
                        fromDateView.setText(date);
                        // Index 5 is "Custom", which the spinner listener maps to no range change,
                        // so the date the user picked is kept.
                        periodSpinner.setSelection(5);
                        reloadReport();
                    }
                }, selectYear, selectMonth, selectDay);
        datePickerDialog.show();
    }

    @SuppressLint("WrongConstant")
    private void showToDatePicker(String date) {
        Calendar calendar = Calendar.getInstance();
        int selectDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectMonth = calendar.get(Calendar.MONTH);
        int selectYear = calendar.get(Calendar.YEAR);

        if (!date.equals("")) {
            String[] splitDate = date.split("-");
            selectYear = Integer.parseInt(splitDate[2].trim());
            selectMonth = Integer.parseInt(splitDate[1]) - 1;
            selectDay = Integer.parseInt(splitDate[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        month = month + 1;
                        String sday = "" + day;
                        String smonth = "" + month;
                        if (month < 10) {
                            smonth = "0" + month;
                        }
                        if (day < 10) {
                            sday = "0" + day;
                        }

                        String date = BillingHelpers.concatValues(sday, "-", smonth, "-", year);
                        toDateView.setText(date);
                        periodSpinner.setSelection(5);
                        reloadReport();
                    }
                }, selectYear, selectMonth, selectDay);
        datePickerDialog.show();
    }

    private static Date quarterStart(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Integer division rounds the month down to the start of its quarter. May (index 4) gives
        // 4/3*3 = 3, which is April, on day 1.
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
        return cal.getTime();
    }

    private static Date quarterEnd(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Day 1 is set before the month changes, so a day such as 31 cannot roll over into the
        // next month when the target month is shorter.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // May (index 4) gives 3 + 2 = 5, which is June. The day is then set to June's actual last
        // day, 30.
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3 + 2);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    private void reloadReport() {
        // Clears and refills the lists that the adapters already hold, then notifies them.
        // Assigning new lists would leave the adapters showing the old ones.
        transactions.clear();
        transactions.addAll(
                database.getTransactions(
                        fromDateView.getText().toString(),
                        toDateView.getText().toString()
                )
        );
        transactionAdapter.notifyDataSetChanged();

        cashBankList.clear();
        cashBankList.addAll(database.getCashBankSummary(
                fromDateView.getText().toString(),
                toDateView.getText().toString()
        ));
        cashBankAdapter.notifyDataSetChanged();

        int totalCount = 0;
        double totalAmount = 0;
        double balance = 0;

        List<SaleReportData> saleReportData = database.getSaleReport(
                fromDateView.getText().toString(),
                toDateView.getText().toString()
        );
        // A null or empty result leaves the count, total and balance at zero.
        if (saleReportData != null && saleReportData.size() > 0) {
            for (SaleReportData each : saleReportData) {
                totalCount = totalCount + each.getTrancation_count();
                // Rows typed "CR" add to the total and the balance, and all other rows subtract.
                // For example, CR 1000 and another type 200 give 800.
                if (each.getType().equals("CR")) {
                    totalAmount = each.getTotal() + totalAmount;
                    balance = each.getBalance() + balance;
                } else {
                    totalAmount = totalAmount - each.getTotal();
                    balance = balance - each.getBalance();

                }
            }
        }

        countView.setText(totalCount + "");
        totalAmountView.setText(FormatUtils.currencyFormat.format(totalAmount) + "");
        // The balance is shown without its sign, and the colour carries the sign instead: -150
        // shows as 150 in red, and zero or more shows in green.
        balanceView.setText(FormatUtils.currencyFormat.format(Math.abs(balance)) + "");

        if (balance >= 0) {
            balanceView.setTextColor(getResources().getColor(R.color.green));
        } else {
            balanceView.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_report);
        // The edge-to-edge setup and the inset listener run only on API 35 and above. Older
        // versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(R.id.uiLinearLayout),
                    new ReportDispatcher(3)
            );
        }
        // The database helper must exist before the print utility, which is given it, and before
        // any reload runs.
        database = new BillingDatabaseHelper(this);
        exporter = new PrintStatusCallback(SaleReport.this);
        printUtility = new AllPrintUtility(this, database, exporter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Sale Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);


        // The lists are created before the adapters that wrap them, so both adapters share these
        // exact instances.
        transactions = new ArrayList<>();
        cashBankList = new ArrayList<>();

        periodSpinner = (Spinner) findViewById(R.id.periodSpinner);
        fromDateView = (TextView) findViewById(R.id.fromDate);
        toDateView = (TextView) findViewById(R.id.toDate);

        countView = (TextView) findViewById(R.id.countView);
        totalAmountView = (TextView) findViewById(R.id.totalAmountView);
        balanceView = (TextView) findViewById(R.id.balanceView);

        transactionsRecycler = (RecyclerView) findViewById(R.id.reportRecycler);
        cashBankRecycler = (RecyclerView) findViewById(R.id.cashBankRecycler);

        verticalLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        transactionsRecycler.setLayoutManager(verticalLayoutManager);
        transactionsRecycler.setHasFixedSize(false);
        transactionAdapter = new TransactionAdapter(this, transactions);
        transactionsRecycler.setAdapter(transactionAdapter);

        horizontalLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        cashBankRecycler.setLayoutManager(horizontalLayoutManager);
        cashBankRecycler.setHasFixedSize(false);
        cashBankAdapter = new CashBankBalanceAdapter(this, cashBankList);
        cashBankRecycler.setAdapter(cashBankAdapter);

        // Fills the period spinner from periodOptions, with separate layouts for the closed view
        // and the dropdown.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(
                this,
                R.layout.spinner_item,
                periodOptions
        );
        categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        periodSpinner.setAdapter(categoryAdapter);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFromDatePicker(
                        BillingHelpers.textViewLength(fromDateView) > 0 ?
                                fromDateView.getText().toString() :
                                ""
                );
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToDatePicker(
                        BillingHelpers.textViewLength(toDateView) > 0 ?
                                toDateView.getText().toString() :
                                ""
                );
            }
        });

        // onCreate never calls reloadReport directly, so this listener or a date pick loads each
        // report. "Custom" matches none of the branches and reloads with the dates already shown.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (periodOptions[position].equals("Today")) {
                    setTodayRange();
                } else if (periodOptions[position].equals("This Week")) {
                    setThisWeekRange();
                } else if (periodOptions[position].equals("This Month")) {
                    setThisMonthRange();
                } else if (periodOptions[position].equals("This Quarter")) {
                    setThisQuarterRange();
                } else if (periodOptions[position].equals("This Financial Year")) {
                    loadFinancialYearDates();
                }
                // Runs for every option, including "Custom" and a financial year that was not
                // found, using whatever text the date fields hold.
                reloadReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.printPreview) {
            // Preview and share pass the same range and transaction list, and differ only in the
            // flags given to the print utility.
            printUtility.PrintSaleTransactionReport(
                    fromDateView.getText().toString(),
                    toDateView.getText().toString(),
                    transactions,
                    false,
                    false,
                    false,
                    false
            );
        } else if (id == R.id.shareReport) {
            printUtility.PrintSaleTransactionReport(
                    fromDateView.getText().toString(),
                    toDateView.getText().toString(),
                    transactions,
                    true,
                    false,
                    true,
                    false
            );
        }
        // The superclass result is returned for every item, whether or not a branch above handled
        // it.
        return super.onOptionsItemSelected(item);
    }
}
