/*
 * Lists sales transactions for a date range and, optionally, for one party, and can share them as
 * an image or a PDF. A period spinner fills the start and end text views with dd-MM-yyyy dates,
 * computed from the calendar or taken from the current financial year. Choosing a period only
 * fills the dates; the search button reloads the list. Picking a date by hand also switches the
 * spinner to "Custom" and reloads at once. loadTransactions reads both text views and
 * selectedPartyId, then refills the one transactions list that the RecyclerView adapter and the
 * share menu both use. The public static helpers only forward to private instance methods.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.TransactionListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyPickerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.DatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.view.WindowCompat;

public class CustomerWiseSaleReport extends AppCompatActivity {

    DatabaseHelper reportRepository;
    RecyclerView reportRecycler;
    LinearLayoutManager layoutManager;
    TransactionListAdapter transactionAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    List<EachTransaction> transactions;
    Spinner periodSpinner;
    TextView startDateView;
    TextView endDateView;
    AutoCompleteTextView partyInput;
    PartyPickerAdapter partyAdapter;
    Button searchButton;
    /**
     * Shared with the party adapter; its first entry is always the "Select" placeholder with id 0.
     */
    ArrayList<Party> parties;
    PrintStatusCallback printHelper;

    /**
     * Positions are used by index: 2 is "This Month", which is chosen at start, and 5 is "Custom",
     * which the date pickers select. "Custom" has no branch in the period listener, so it leaves
     * the dates unchanged.
     */
    String[] periods = {"Today", "This Week", "This Month", "This Quarter", "This Financial Year", "Custom"};

    AllPrintUtility printUtility;

    /**
     * 0 means no party is chosen, and it is passed to the sales query as it is.
     */
    int selectedPartyId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_wise_sale_report);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            // Apply the system bar padding through applyWindowInsets
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main),
                    (view, windowInsets) -> CustomerWiseSaleReport.applyWindowInsets(view, windowInsets));
        }

        // Both lists are created before the adapters so that the adapters receive these exact
        // instances.
        parties = new ArrayList<>();
        transactions = new ArrayList<>();

        reportRepository = new DatabaseHelper(CustomerWiseSaleReport.this);

        printHelper = new PrintStatusCallback(this);
        printUtility = new AllPrintUtility(this, reportRepository, printHelper);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Customer Wise Sale Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        periodSpinner = findViewById(R.id.spinner_period);
        startDateView = findViewById(R.id.startDate);
        endDateView = findViewById(R.id.endDate);
        reportRecycler = findViewById(R.id.transactionsList);
        partyInput = findViewById(R.id.input_party);
        searchButton = findViewById(R.id.btn_search);

        ArrayAdapter<String>adapter = new ArrayAdapter<>(CustomerWiseSaleReport.this, R.layout.spinner_list_item, periods);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        periodSpinner.setAdapter(adapter);

        partyAdapter = new PartyPickerAdapter(CustomerWiseSaleReport.this,
                2131558636, parties);
        partyAdapter.setDropDownViewResource(R.layout.party_list_item);
        partyInput.setAdapter(partyAdapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reportRecycler.setLayoutManager(layoutManager);
        reportRecycler.setHasFixedSize(false);

        transactionAdapter = new TransactionListAdapter(CustomerWiseSaleReport.this, transactions);
        reportRecycler.setAdapter(transactionAdapter);

        partyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any party id that is not positive, such as the placeholder's 0, clears the party
                // filter back to 0.
                if(parties.get(position).getParty_id() > 0){
                    selectedPartyId = parties.get(position).getParty_id();
                }
                else{
                    selectedPartyId = 0;
                }
            }
        });

        // Passes the current text, or "" when the field is empty, so the picker opens at that date
        // or at today.
        startDateView.setOnClickListener(sv -> CustomerWiseSaleReport.openStartDatePicker(CustomerWiseSaleReport.this ,
                startDateView.length() > 0 ? startDateView.getText().toString() : ""));

        endDateView.setOnClickListener(sv -> CustomerWiseSaleReport.openEndDatePicker(CustomerWiseSaleReport.this,
                endDateView.length() > 0 ? endDateView.getText().toString() : ""));

        // Kept in a field so that the date pickers can detach it and attach it again.
        periodListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each branch only rewrites the two date fields; nothing is reloaded until a
                // search or a manual date pick.
                if(periods[position].equals("Today")){
                    CustomerWiseSaleReport.applyToday(CustomerWiseSaleReport.this);
                }
                else if(periods[position].equals("This Week")){
                    CustomerWiseSaleReport.applyThisWeek(CustomerWiseSaleReport.this);
                }
                else if(periods[position].equals("This Month")){
                    CustomerWiseSaleReport.applyThisMonth(CustomerWiseSaleReport.this);
                }
                else if(periods[position].equals("This Quarter")){
                    CustomerWiseSaleReport.applyThisQuarter(CustomerWiseSaleReport.this);
                }
                else if(periods[position].equals("This Financial Year")){
                    CustomerWiseSaleReport.applyFinancialYear(CustomerWiseSaleReport.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        periodSpinner.setOnItemSelectedListener(periodListener);
        // Selects "This Month", so the listener fills the current month's dates. The list stays
        // empty until the user searches or picks a date.
        periodSpinner.setSelection(2);

        searchButton.setOnClickListener(v -> CustomerWiseSaleReport.refreshReport(CustomerWiseSaleReport.this));

        // Runs after the party adapter is attached, so the notifyDataSetChanged inside it reaches
        // the dropdown.
        loadParties();
    }

    AdapterView.OnItemSelectedListener periodListener;

    private void loadParties(){
        parties.clear();

        // The placeholder is added before the database rows so that it stays at index 0 after each
        // reload.
        Party p = new Party();
        p.setParty_name("Select");
        p.setParty_id(0);
        parties.add(p);

        parties.addAll(reportRepository.getPartiesWithCashSale());

        partyAdapter.notifyDataSetChanged();
    }

    private void fillFinancialYearDates(){
        FinancialYear fy = reportRepository.getCurrentFinancialYear();
        // When there is no current financial year, both date fields keep their previous text; null
        // start or end dates become empty text.
        if(fy != null){
            startDateView.setText(fy.getStartDate() != null ? fy.getStartDate() : "");
            endDateView.setText(fy.getEndDate() != null ? fy.getEndDate() : "");
        }
    }

    private void fillMonthDates(){
        Calendar c = Calendar.getInstance();

        c.add(Calendar.MONTH, 0);
        // Moves to the first day of the current month, then to that month's last real day, so a
        // leap-year February ends on the 29th.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date start = c.getTime();

        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date end = c.getTime();

        // Uses the same day-month-year order that the date pickers split on "-" when they reopen a
        // field.
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String startStr = fmt.format(start);
        String endStr = fmt.format(end);

        startDateView.setText(startStr);
        endDateView.setText(endStr);
    }

    private void fillQuarterDates(){
        Calendar c = Calendar.getInstance();
        // Both bounds come from today's date; for example, any day in August gives the quarter
        // from 1 July to 30 September.
        Date start = quarterStart(c.getTime());
        Date end = quarterEnd(c.getTime());

        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String startStr = fmt.format(start);
        String endStr = fmt.format(end);

        startDateView.setText(startStr);
        endDateView.setText(endStr);
    }

    private void fillWeekDates(){
        Calendar c = Calendar.getInstance();

        // monday
        while(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
            // Steps back one day at a time until Monday; on a Monday the loop does not run, so the
            // week starts today.
            c.add(Calendar.DAY_OF_MONTH, -1);
        }

        Date start = c.getTime();

        Calendar c2 = Calendar.getInstance();

        // next monday, even when today is a monday
        do {
            // Stepping forward at least once means a Monday reaches the following Monday, and
            // stepping back one day gives the Sunday that ends the week. For example, a Wednesday
            // gives the Monday two days earlier and the Sunday four days later.
            c2.add(Calendar.DAY_OF_MONTH, 1);
        } while(c2.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);

        c2.add(Calendar.DAY_OF_MONTH, -1); // sunday

        Date end = c2.getTime();

        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String startStr = fmt.format(start);
        String endStr = fmt.format(end);

        startDateView.setText(startStr);
        endDateView.setText(endStr);
    }

    private void fillTodayDates(){
        Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        // Today fills both fields, so the range covers a single day.
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String s = fmt.format(today);

        startDateView.setText(s);
        endDateView.setText(s);
    }

    private static WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        return applySystemBarPadding(v, windowInsets);
    }

    @SuppressLint("WrongConstant")
    private void showStartDatePicker(String date){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Empty text keeps today's date. Otherwise the text is read as dd-MM-yyyy, and the month
        // is reduced by one because DatePickerDialog months start at 0.
        if (!date.equals("")){
            String[] dates = date.split("-");
            year = Integer.parseInt(dates[2].trim());
            month = Integer.parseInt(dates[1]) - 1;
            day = Integer.parseInt(dates[0].trim());
        }

        DatePickerDialog dp = new DatePickerDialog(CustomerWiseSaleReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Turns the zero-based month back into a calendar month, then zero-pads the day
                // and month; for example, 5 March becomes "05-03-" followed by the year.
                month = month + 1;

                String monthInStr = "" + month;
                String dayInStr = "" + dayOfMonth;

                if(month < 10){
                    monthInStr = "0" + month;
                }

                if(dayOfMonth < 10){
                    dayInStr = "0" + dayOfMonth;
                }

                String dateVal = dayInStr + "-" + monthInStr + "-" + year;

                startDateView.setText(dateVal);

                // Switch to "Custom" without running the period listener
                periodSpinner.setOnItemSelectedListener(null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(periodListener);

                // Reloads right away using the new start date and the current end date.
                CustomerWiseSaleReport.refreshReport(CustomerWiseSaleReport.this);
            }
        }, year, month, day);

        dp.show();
    }

    @SuppressLint("WrongConstant")
    private void showEndDatePicker(String date){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Parses the field the same way as the start picker: day-month-year, with the month made
        // zero-based.
        if (!date.equals("")){
            String[] dates = date.split("-");
            year = Integer.parseInt(dates[2].trim());
            month = Integer.parseInt(dates[1]) - 1;
            day = Integer.parseInt(dates[0].trim());
        }

        DatePickerDialog dp = new DatePickerDialog(CustomerWiseSaleReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Same one-based, zero-padded formatting as the start picker, so both fields share
                // one format.
                month = month + 1;

                String monthInStr = "" + month;
                String dayInStr = "" + dayOfMonth;

                if(month < 10){
                    monthInStr = "0" + month;
                }

                if(dayOfMonth < 10){
                    dayInStr = "0" + dayOfMonth;
                }

                String dateVal = dayInStr + "-" + monthInStr + "-" + year;

                endDateView.setText(dateVal);

                // Switch to "Custom" without running the period listener
                periodSpinner.setOnItemSelectedListener(null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(periodListener);

                // Reloads right away using the current start date and the new end date.
                CustomerWiseSaleReport.refreshReport(CustomerWiseSaleReport.this);
            }
        }, year, month, day);

        dp.show();
    }

    /**
     * The static helpers below only forward to the private instance methods of the activity passed
     * in.
     */
    public static void openStartDatePicker(CustomerWiseSaleReport sv, String date){
        sv.showStartDatePicker(date);
    }

    public static void openEndDatePicker(CustomerWiseSaleReport s, String date){

        s.showEndDatePicker(date);
    }

    public static void applyToday(CustomerWiseSaleReport s){
        s.fillTodayDates();
    }

    public static void applyThisWeek(CustomerWiseSaleReport s){
        s.fillWeekDates();
    }

    public static void applyThisMonth(CustomerWiseSaleReport s){
        s.fillMonthDates();
    }

    public static void applyThisQuarter(CustomerWiseSaleReport s){
        s.fillQuarterDates();
    }

    public static void applyFinancialYear(CustomerWiseSaleReport s){
        s.fillFinancialYearDates();
    }

    public static void refreshReport(CustomerWiseSaleReport s){
        s.loadTransactions();
    }

    private static Date quarterStart(Date d){

        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // The day is set to 1 before the month changes, so moving from a 31st into a shorter month
        // cannot roll over into the next month.
        c.set(Calendar.DAY_OF_MONTH, 1);

        int month = c.get(Calendar.MONTH);

        // Integer division rounds the month down to the start of its quarter; for example, August
        // (month 7) gives 7 / 3 * 3 = 6, which is July.
        int q = (month / 3) * 3;

        c.set(Calendar.MONTH, q);

        return c.getTime();
    }

    private static Date quarterEnd(Date d){

        Calendar c = Calendar.getInstance();
        c.setTime(d);

        c.set(Calendar.DAY_OF_MONTH, 1);

        int month = c.get(Calendar.MONTH);

        int q = (month / 3) * 3;

        // q + 2 is the last month of the quarter; for August, 6 + 2 = 8 is September, and its
        // maximum day, 30, is set next.
        c.set(Calendar.MONTH, q + 2);

        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));

        return c.getTime();
    }

    private void loadTransactions(){
        // Clears the list and refills it in place so that the adapter, which holds this list, sees
        // the new rows.
        transactions.clear();

        // Sends the date text exactly as shown in the fields, together with the party id, where 0
        // means no party was chosen.
        List<EachTransaction> list = reportRepository.getSalesByParty(startDateView.getText().toString(),
                endDateView.getText().toString(), selectedPartyId);
        transactions.addAll(list);

        CustomerWiseSaleReport.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // runOnUiThread runs this at once when the caller is already on the UI thread, as
                // the click and date callbacks are.
                transactionAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.report_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.action_share_image) {
            // With no rows loaded, the user gets a toast and nothing is shared.
            if(!transactions.isEmpty()){
                printUtility.PrintCustomerWiseSaleTransactionReport(startDateView.getText().toString(),
                        endDateView.getText().toString(), transactions,
                        false, false, false, false);
            }
            else{
                Toast.makeText(CustomerWiseSaleReport.this, "No data found for report.", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.action_share_pdf) {
            if(!transactions.isEmpty()){
                // The PDF action passes a different set of the four flags than the image action,
                // which uses all false.
                printUtility.PrintCustomerWiseSaleTransactionReport(startDateView.getText().toString(),
                        endDateView.getText().toString(), transactions,
                        true, false, true, false);
            }
            else{
                Toast.makeText(CustomerWiseSaleReport.this, "No data found for report.", Toast.LENGTH_SHORT).show();
            }
        }

        // Every item, including the handled ones, still goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
