/*
 * Shows a profit and loss statement for a date range chosen from a period spinner or from two date
 * pickers. Each period choice writes dd-MM-yyyy strings into the start and end date views.
 * calculateReport then reads those strings back, queries BillingDatabaseHelper for totals, keeps
 * them in the activity's double fields, and writes formatted amounts and the gross and net results
 * into the layout. The print and preview menu items pass those same stored fields to
 * AllPrintUtility, so they reflect the most recent calculation. onCreate must bind every view
 * before its final spinner selection, because that selection sets the range and runs the first
 * calculation.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import androidx.core.view.WindowCompat;

public class ProfitAndLossReport extends AppCompatActivity {

    /**
     * Supplies every total, both stock values and the current financial year. It is created in
     * onCreate, so calculateReport cannot run before then.
     */
    private BillingDatabaseHelper reportRepository;
    /**
     * Builds the printable PDF from the totals that printReport hands over.
     */
    AllPrintUtility printUtility;
    Spinner periodSpinner;
    TextView startDateView, endDateView;
    TextView salesView, purchasesView;
    TextView directIncomeView, directExpenseView, directNetView;
    TextView openingStockView, closingStockView, directExpensesView;
    TextView indirectExpensesView, indirectIncomeView, netOtherIncomeView;
    TextView otherExpensesView, otherIncomeView;
    TextView grossResultView, depreciationView, netResultView;
    TextView grossSalesMinusView;
    TextView grossLabel, netLabel;
    TextView grossResultSummary, netResultSummary;
    TextView grossLabelSummary, netLabelSummary;
    RelativeLayout grossRow, netRow;
    /**
     * These doubles hold the figures from the last calculateReport run, and printReport passes
     * them on unchanged. A print therefore reflects the last refreshed range. Each field's source
     * query is set in calculateReport; for instance, purchaseTotal is loaded from
     * getSalesReturnTotal.
     */
    double salesTotal, purchaseTotal;
    double directIncomeTotal, directExpenseTotal;
    double directExpensesTotal, indirectExpenseTotal;
    double indirectIncomeNet, otherIncomeNet;
    double grossSalesMinusPurchases, directNet;
    double openingStock, closingStock;
    double otherExpenses, otherIncome;
    double depreciation;
    double grossProfit, netProfit;
    /**
     * The spinner listener matches these labels by text, while elsewhere positions are used
     * directly: 2 selects This Month at startup and 5 marks Custom after a manual date pick.
     * Reordering the array affects both.
     */
    String[] periodOptions = {"Today", "This Week", "This Month", "This Quarter", "This Financial Year", "Custom"};

    /**
     * Enables the up arrow, whose press reaches onOptionsItemSelected as android.R.id.home and
     * closes the activity.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Profit and Loss");
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }


    /**
     * Pads the view by the system bar insets so content is not drawn under the bars once
     * edge-to-edge is on, then returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Copies the current financial year's start and end strings into the date views. A null year
     * leaves both views on their previous range. A null date becomes empty text, which the date
     * pickers treat as today.
     */
    private void applyFinancialYearRange() {
        FinancialYear fy = reportRepository.getCurrentFinancialYear();
        if (fy != null) {
            startDateView.setText(fy.getStartDate() != null ? fy.getStartDate() : "");
            endDateView.setText(fy.getEndDate() != null ? fy.getEndDate() : "");
        }
    }

    /**
     * Sets the range from day 1 to the month's last day, found with getActualMaximum so month
     * length and leap years are handled, e.g. 29 for February in a leap year.
     */
    private void selectCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date firstDay = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDay = calendar.getTime();
        // Every range setter uses dd-MM-yyyy, the same form the date pickers write and split
        // apart, and the form calculateReport passes to the database helper.
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf2.format(firstDay), endDate = sdf2.format(lastDay);
        startDateView.setText(startDate);
        endDateView.setText(endDate);
    }

    /**
     * Applies startOfQuarter and endOfQuarter to today, which gives calendar quarters: January to
     * March, April to June, and so on.
     */
    private void selectCurrentQuarter() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf2.format(startOfQuarter(calendar.getTime())), endDate = sdf2.format(endOfQuarter(calendar.getTime()));
        startDateView.setText(startDate);
        endDateView.setText(endDate);
    }

    /**
     * The range runs Monday to Sunday around today. This loop walks back to Monday, and stays put
     * when today already is a Monday.
     */
    private void selectCurrentWeek() {
        Calendar calendar = Calendar.getInstance();
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, -1);
        }
        Date startDay = calendar.getTime();
        // A fresh Calendar is needed because the loop above moved the previous one back to Monday.
        // Starting from tomorrow makes a Sunday end on itself: tomorrow is then Monday, the loop
        // does not run, and the step back returns to today.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        // Steps forward to the next Monday after today, and the following line moves back one day
        // to end on a Sunday.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.add(Calendar.DATE, -1);
        Date lastDay = calendar.getTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf2.format(startDay), endDate = sdf2.format(lastDay);
        startDateView.setText(startDate);
        endDateView.setText(endDate);
    }

    /**
     * Start and end are both today's date, so every query covers a single day.
     */
    private void selectToday() {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String date = sdf2.format(today);
        startDateView.setText(date);
        endDateView.setText(date);
    }

    /**
     * Recomputes every figure for the dates currently shown in the two views. It re-reads them as
     * text for each query, so the views must hold dd-MM-yyyy strings or empty text.
     */
    private void calculateReport() {
        // The first block nets sales: salesTotal comes from getSalesTotal and purchaseTotal from
        // getSalesReturnTotal, and their difference becomes grossSalesMinusPurchases.
        salesTotal = reportRepository.getSalesTotal(startDateView.getText().toString(), endDateView.getText().toString());
        purchaseTotal = reportRepository.getSalesReturnTotal(startDateView.getText().toString(), endDateView.getText().toString());

        // The second block pairs getPurchaseTotal with getPurchaseReturnTotal, stored in
        // directIncomeTotal and directExpenseTotal and netted into directNet below.
        directIncomeTotal = reportRepository.getPurchaseTotal(startDateView.getText().toString(), endDateView.getText().toString());
        directExpenseTotal = reportRepository.getPurchaseReturnTotal(startDateView.getText().toString(), endDateView.getText().toString());

        // The expense totals are summed per category, so they start from zero on every refresh
        directExpensesTotal = 0;
        indirectExpenseTotal = 0;
        List<ExpenseByCategory> listExpByCategory = reportRepository.getExpenseByCategory(startDateView.getText().toString(), endDateView.getText().toString());
        // Category type 0 adds to directExpensesTotal, which enters gross profit. Any other type
        // adds to indirectExpenseTotal, which only lowers net profit. An empty list leaves both at
        // zero.
        for (ExpenseByCategory obj : listExpByCategory) {
            if (obj.getCategory_type() == 0) {
                directExpensesTotal += obj.getExpense_amount();
            } else {
                indirectExpenseTotal += obj.getExpense_amount();
            }
        }

        // Sales tax less sales-return tax. The gross formula subtracts this net amount.
        indirectIncomeNet = reportRepository.getSalesTaxTotal(startDateView.getText().toString(), endDateView.getText().toString())
                - reportRepository.getSalesReturnTaxTotal(startDateView.getText().toString(), endDateView.getText().toString());
        // getTaxTotal less purchase-return tax. The gross formula adds this net amount.
        otherIncomeNet = reportRepository.getTaxTotal(startDateView.getText().toString(), endDateView.getText().toString())
                - reportRepository.getPurchaseReturnTaxTotal(startDateView.getText().toString(), endDateView.getText().toString());

        grossSalesMinusPurchases = salesTotal - purchaseTotal;
        directNet = directIncomeTotal - directExpenseTotal;
        // Opening stock is valued at the start date and closing stock at the end date, through two
        // separate helper queries.
        openingStock = reportRepository.getStockValue(startDateView.getText().toString());
        closingStock = reportRepository.getStockValue2(endDateView.getText().toString());
        // Closing stock is added in the gross formula, so this clamp keeps a negative value from
        // lowering gross. Opening stock is used exactly as returned.
        if (closingStock < 0) {
            closingStock = 0;
        }

        // Additions minus deductions. Example: sales 1000 less returns 100 gives 900, and
        // purchases 500 less returns 50 gives directNet 450. With closing 300, opening 200, direct
        // expenses 40, net sales tax 162, net other tax 81 and the other fields 0, the result is
        // 900 + 300 + 81 - (450 + 200 + 40 + 162) = 1281 - 852 = 429.
        grossProfit = grossSalesMinusPurchases + closingStock + otherIncomeNet + otherIncome - (directNet + openingStock + directExpensesTotal + indirectIncomeNet + otherExpenses);

        // Every amount goes through the shared FormatUtils.currencyFormat, so the display format
        // is set in one place.
        salesView.setText(FormatUtils.currencyFormat.format(salesTotal));
        purchasesView.setText(FormatUtils.currencyFormat.format(purchaseTotal));
        grossSalesMinusView.setText(FormatUtils.currencyFormat.format(grossSalesMinusPurchases));

        directIncomeView.setText(FormatUtils.currencyFormat.format(directIncomeTotal));
        directExpenseView.setText(FormatUtils.currencyFormat.format(directExpenseTotal));
        directNetView.setText(FormatUtils.currencyFormat.format(directNet));

        directExpensesView.setText(FormatUtils.currencyFormat.format(directExpensesTotal));
        indirectExpensesView.setText(FormatUtils.currencyFormat.format(indirectExpenseTotal));
        indirectIncomeView.setText(FormatUtils.currencyFormat.format(indirectIncomeNet));
        netOtherIncomeView.setText(FormatUtils.currencyFormat.format(otherIncomeNet));

        openingStockView.setText(FormatUtils.currencyFormat.format(openingStock));
        closingStockView.setText(FormatUtils.currencyFormat.format(closingStock));
        otherExpensesView.setText(FormatUtils.currencyFormat.format(otherExpenses));
        otherIncomeView.setText(FormatUtils.currencyFormat.format(otherIncome));
        depreciationView.setText(FormatUtils.currencyFormat.format(depreciation));

        // Zero counts as profit. Both branches show the same signed value; only the labels, text
        // colours and row background differ, on the detailed row and its summary copy.
        if (grossProfit >= 0) {
            grossResultView.setText(FormatUtils.currencyFormat.format(grossProfit));
            grossResultSummary.setText(FormatUtils.currencyFormat.format(grossProfit));
            grossLabel.setText("Gross Profit");
            grossLabelSummary.setText("Gross Profit");
            grossLabel.setTextColor(getResources().getColor(R.color.green));
            grossResultView.setTextColor(getResources().getColor(R.color.green));
            grossResultSummary.setTextColor(getResources().getColor(R.color.green));
            grossRow.setBackgroundColor(getResources().getColor(R.color.profitrowbg));

        } else {
            grossResultView.setText(FormatUtils.currencyFormat.format(grossProfit));
            grossResultSummary.setText(FormatUtils.currencyFormat.format(grossProfit));
            grossLabel.setText("Gross Loss");
            grossLabelSummary.setText("Gross Loss");
            grossLabel.setTextColor(getResources().getColor(R.color.red));
            grossResultView.setTextColor(getResources().getColor(R.color.red));
            grossResultSummary.setTextColor(getResources().getColor(R.color.red));
            grossRow.setBackgroundColor(getResources().getColor(R.color.lossrowbg));
        }

        // Continuing the example, indirect expenses of 29 and depreciation 0 give 429 + 0 - 29 =
        // 400. Depreciation is added to gross here.
        netProfit = grossProfit + depreciation - indirectExpenseTotal;

        // Same colouring rule as the gross result, again treating zero as profit.
        if (netProfit >= 0) {
            netResultView.setText(FormatUtils.currencyFormat.format(netProfit));
            netResultSummary.setText(FormatUtils.currencyFormat.format(netProfit));
            netLabel.setText("Net Profit");
            netLabelSummary.setText("Net Profit");
            netLabel.setTextColor(getResources().getColor(R.color.green));
            netResultView.setTextColor(getResources().getColor(R.color.green));
            netResultSummary.setTextColor(getResources().getColor(R.color.green));
            netRow.setBackgroundColor(getResources().getColor(R.color.profitrowbg));

        } else {
            netResultView.setText(FormatUtils.currencyFormat.format(netProfit));
            netResultSummary.setText(FormatUtils.currencyFormat.format(netProfit));
            netLabel.setText("Net Loss");
            netLabelSummary.setText("Net Loss");
            netLabel.setTextColor(getResources().getColor(R.color.red));
            netResultView.setTextColor(getResources().getColor(R.color.red));
            netResultSummary.setTextColor(getResources().getColor(R.color.red));
            netRow.setBackgroundColor(getResources().getColor(R.color.lossrowbg));
        }
    }

    /**
     * Public static form of applyInsetsPadding, registered in onCreate as the insets listener by
     * method reference.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        return applyInsetsPadding(v, windowInsets);
    }

    @SuppressLint("WrongConstant")
    private void showFromDatePicker(String startDate) {
        // Opens the dialog on the date already shown in the start view, or on today when the
        // passed text is empty.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        if (!startDate.equals("")){
            // Splits dd-MM-yyyy into day, month and year. The month is lowered by one because
            // DatePickerDialog counts months from 0. Text with fewer than two dashes or
            // non-numeric parts throws here.
            String[] startDateSplit = startDate.split("-");
            mYear = Integer.parseInt(startDateSplit[2].trim());
            mMonth = Integer.parseInt(startDateSplit[1]) - 1;
            mDay = Integer.parseInt(startDateSplit[0].trim());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Converts back to a 1-based month and zero-pads day and month, so day 5 of month
                // index 2 becomes 05-03-year, matching the range setters' format.
                monthOfYear += 1;
                String mon = "" + monthOfYear;
                String day = "" + dayOfMonth;

                if (monthOfYear < 10) {
                    mon = "0" + monthOfYear;
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }

                String selectedDate = BillingHelpers.concatValues(day,"-",mon,"-",year);

                startDateView.setText(selectedDate);

                // Switching the spinner to Custom keeps the picked date, because the spinner
                // listener changes no dates for Custom. The direct refresh below recalculates even
                // when the spinner already shows Custom and reports no new selection.
                periodSpinner.setSelection(5);
                refreshReport(ProfitAndLossReport.this);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    @SuppressLint("WrongConstant")
    private void showToDatePicker(String endDate) {
        // Mirrors showFromDatePicker for the end view, with the same parsing, padding and refresh
        // steps.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        if (!endDate.equals("")){
            String[] endDateSplit = endDate.split("-");
            mYear = Integer.parseInt(endDateSplit[2].trim());
            mMonth = Integer.parseInt(endDateSplit[1]) - 1;
            mDay = Integer.parseInt(endDateSplit[0].trim());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                monthOfYear += 1;
                String mon = "" + monthOfYear;
                String day = "" + dayOfMonth;

                if (monthOfYear < 10) {
                    mon = "0" + monthOfYear;
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }

                String selectedDate = BillingHelpers.concatValues(day,"-",mon,"-",year);

                endDateView.setText(selectedDate);

                // As with the start date, the spinner moves to Custom and the report is
                // recalculated for the new end date.
                periodSpinner.setSelection(5);
                refreshReport(ProfitAndLossReport.this);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * These static helpers only forward to the private instance methods. The date views and the
     * spinner listener call them with the activity.
     */
    public static void launchFromPicker(ProfitAndLossReport reportScreen, String startDate) {
        reportScreen.showFromDatePicker(startDate);
    }

    public static void launchToPicker(ProfitAndLossReport reportScreen, String endDate) {
        reportScreen.showToDatePicker(endDate);
    }

    public static void runSelectToday(ProfitAndLossReport reportScreen) {
        reportScreen.selectToday();
    }

    public static void runSelectWeek(ProfitAndLossReport reportScreen) {
        reportScreen.selectCurrentWeek();
    }

    public static void runSelectMonth(ProfitAndLossReport reportScreen) {
        reportScreen.selectCurrentMonth();
    }

    public static void runSelectQuarter(ProfitAndLossReport reportScreen) {
        reportScreen.selectCurrentQuarter();
    }

    public static void runSelectFinancialYear(ProfitAndLossReport reportScreen) {
        reportScreen.applyFinancialYearRange();
    }

    /**
     * Entry point the spinner listener and both date pickers use to recompute and redraw the
     * report.
     */
    public static void refreshReport(ProfitAndLossReport reportScreen) {
        reportScreen.calculateReport();
    }

    /**
     * Day 1 is set before the month, so a day such as 31 cannot roll into a later month. Example:
     * month index 4 (May) gives 4 / 3 * 3 = 3, so April 1.
     */
    private static Date startOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
        return cal.getTime();
    }

    /**
     * Moves to the quarter's last month, then to its last day: for May, 4 / 3 * 3 + 2 = 5 (June),
     * with maximum day 30. Setting day 1 first stops day 31 in August from becoming September 31,
     * which would roll over to October.
     */
    private static Date endOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3 + 2);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profitandloss);
        // Edge-to-edge drawing and inset padding apply only from API 35 up; older versions keep
        // the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.profitlossroot);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ProfitAndLossReport::applyWindowInsets);
        }
        setupActionBar();
        // The helper and the print utility must exist before the spinner selection at the end of
        // onCreate, since that selection triggers the first calculation.
        reportRepository = new BillingDatabaseHelper(this);
        printUtility = new AllPrintUtility(this, reportRepository, new PrintStatusCallback(this));
        // Each field is bound here to a layout ID, and calculateReport writes its figure into that
        // field's view. Moving a figure on screen means changing the ID here.
        periodSpinner = findViewById(R.id.ple_period);
        startDateView = findViewById(R.id.TV_startdate);
        endDateView = findViewById(R.id.TV_enddate);
        salesView = findViewById(R.id.sales_import);
        purchasesView = findViewById(R.id.purchasereturn_expimport);
        directIncomeView = findViewById(R.id.GD_incimport);
        directExpenseView = findViewById(R.id.purchaseimport);
        openingStockView = findViewById(R.id.opstockimport);
        closingStockView = findViewById(R.id.clstockimport);
        directExpensesView = findViewById(R.id.saleimport);
        indirectExpensesView = findViewById(R.id.indexpimport);
        indirectIncomeView = findViewById(R.id.saletaximport);
        netOtherIncomeView = findViewById(R.id.purchasetaximport);
        otherExpensesView = findViewById(R.id.otherexpimport);
        otherIncomeView = findViewById(R.id.otherincimport);
        grossResultView = findViewById(R.id.grossmarginimport);
        depreciationView = findViewById(R.id.depimport);
        netResultView = findViewById(R.id.netprofitimport);
        grossSalesMinusView = findViewById(R.id.salesmpimport);
        directNetView = findViewById(R.id.GDimport);
        grossLabel = findViewById(R.id.grossmargin);
        netLabel = findViewById(R.id.netprofit);
        grossResultSummary = findViewById(R.id.grossmarginimport1);
        netResultSummary = findViewById(R.id.netprofitimport1);
        grossLabelSummary = findViewById(R.id.grossmargin1);
        netLabelSummary = findViewById(R.id.netprofit1);
        grossRow = findViewById(R.id.gpSection);
        netRow = findViewById(R.id.npSection);

        ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, periodOptions);
        periodAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty start view passes an empty string, which makes the picker open on
                // today.
                launchFromPicker(ProfitAndLossReport.this, BillingHelpers.textViewLength(startDateView)>0 ? startDateView.getText().toString() : "");
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchToPicker(ProfitAndLossReport.this, BillingHelpers.textViewLength(endDateView)>0 ? endDateView.getText().toString() : "");
            }
        });

        // Each preset writes a new range into the date views before the shared refresh. Custom
        // matches no branch, so it recalculates over the dates already shown.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (periodOptions[position].equals("Today")) {
                    runSelectToday(ProfitAndLossReport.this);
                } else if (periodOptions[position].equals("This Week")) {
                    runSelectWeek(ProfitAndLossReport.this);
                } else if (periodOptions[position].equals("This Month")) {
                    runSelectMonth(ProfitAndLossReport.this);
                } else if (periodOptions[position].equals("This Quarter")) {
                    runSelectQuarter(ProfitAndLossReport.this);
                } else if (periodOptions[position].equals("This Financial Year")) {
                    runSelectFinancialYear(ProfitAndLossReport.this);
                }
                refreshReport(ProfitAndLossReport.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selecting This Month last makes the listener set the month range and run the first
        // calculation once all views and the helper are ready.
        periodSpinner.setSelection(2);
    }

    /**
     * Inflates print_menu, which supplies the print and preview items handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.print_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the stored results of the last calculateReport, not freshly queried values, along with
     * the shown dates. switchToPreview is true only for the preview item.
     */
    private void printReport(boolean switchToPreview) {
        printUtility.PrintPNLPdf(startDateView.getText().toString(), endDateView.getText().toString(),
                salesTotal, purchaseTotal, directIncomeTotal, directExpenseTotal, grossSalesMinusPurchases, directNet, directExpensesTotal, indirectExpenseTotal,
                openingStock, closingStock, indirectIncomeNet, otherIncomeNet, otherExpenses, otherIncome, depreciation, grossProfit, netProfit, switchToPreview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the activity. Print and preview both go through printReport and differ only
        // in the flag.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_print) {
            printReport(false);
        } else if (id == R.id.menu_preview) {
            printReport(true);
        }
        return super.onOptionsItemSelected(item);
    }
}
