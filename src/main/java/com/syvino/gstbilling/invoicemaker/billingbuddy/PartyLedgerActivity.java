/*
 * Shows one party's ledger for a chosen date range, in either a total-and-balance view or a
 * debit-and-credit view, and exports it from the options menu. onCreate wires up the party picker,
 * the period spinner, two date text fields and a zero-balance checkbox. Each of these ends by
 * calling refreshLedger, which runs loadLedger to query DatabaseHelper and refill the list behind
 * the RecyclerView. The view mode is held both in ledgerMode and in PrefManager under one key, so
 * the summary labels, the adapter mode and the choice of query must change together. Dates move
 * around as dd-MM-yyyy text read straight from the two TextViews, both for loading and for the PDF
 * and Excel exports.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyPickerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyLedgerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedger;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedgerItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.PrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import androidx.core.view.WindowCompat;

/**
 * All screen state lives in fields. partyId keeps its negative starting value until a party
 * arrives by intent or is picked, and no ledger loads before then.
 */
public class PartyLedgerActivity extends AppCompatActivity {

    private AutoCompleteTextView partyInput;
    /**
     * Fills its drop-down from the same parties list, so reloadParties changes that list in place
     * and then notifies this adapter.
     */
    PartyPickerAdapter partyAdapter;
    ArrayList<Party> parties;
    /**
     * Sentinel below zero. loadLedger only queries when this is above zero, and picks from the
     * list only ever replace it with positive ids.
     */
    int partyId = -100;
    /**
     * Set only from the launch intent; reloadParties writes it into partyInput.
     */
    String partyName = "";

    private DatabaseHelper ledgerRepository;
    AllPrintUtility printUtility;
    PrefManager preferences;
    Spinner periodSpinner;
    TextView startDateView, endDateView;

    RecyclerView recyclerView;
    PartyLedgerAdapter ledgerAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Shared with ledgerAdapter. loadLedger clears and refills this same list instead of replacing
     * it, so the adapter always reads the current rows.
     */
    List<PartyLedgerItem> ledgerItems;
    TextView closingBalanceView;
    LinearLayout amountsLayout;
    TextView debitView, creditView;
    TextView firstSummaryLabel, secondSummaryLabel;
    RadioGroup modeGroup;

    /**
     * Order matters here. onCreate selects index 2 for the month range, and the date pickers
     * select the last index for Custom. The spinner listener matches entries by their text, so
     * renaming one also means renaming its branch.
     */
    String[] periodOptions = {"Today", "This Week", "This Month", "This Quarter", "This Financial Year", "Custom"};
    /**
     * 0 shows total and balance, 1 shows debit and credit. The value is read from and saved to
     * preferences, so the choice lasts across launches of the screen.
     */
    int ledgerMode = 0;
    /**
     * Its state is passed to every ledger query and export, and toggling it reloads the ledger.
     */
    CheckBox includeZeroBalance;

    /**
     * Installed as the insets listener on the root view. It pads the view by the system bar insets
     * and returns the insets unchanged.
     */
    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_ledger);

        // Edge-to-edge drawing and the inset padding below apply only from SDK level
        // VANILLA_ICE_CREAM upward; lower levels keep the default window fitting.
        boolean useEdgeToEdge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;

        if (useEdgeToEdge) {

            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);

            final View main = findViewById(R.id.mainLayout);

            // pad the root view by the system bar insets (type mask 7)
            ViewCompat.setOnApplyWindowInsetsListener(main, PartyLedgerActivity::applyInsets);
        }

        ledgerRepository = new DatabaseHelper(this);

        preferences = new PrefManager(this);
        // Read before the labels and the adapter are set up, because both depend on the mode.
        ledgerMode = preferences.getInt(DemoData.PREF_DEFAULT_LEDGER_VIEW_MODE
                , 0);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, partyId keeps its sentinel and the
        // screen waits for the user to pick a party.
        if (intent.hasExtra("PARTY_ID") && intent.hasExtra("PARTY_NAME")) {
            partyId = intent.getIntExtra("PARTY_ID", 0);
            partyName = intent.getStringExtra("PARTY_NAME");
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Party Ledger");
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        // These lists are created before the adapters that wrap them and are then refilled in
        // place for the life of the screen.
        parties = new ArrayList<Party>();
        ledgerItems = new ArrayList<>();
        printUtility = new AllPrintUtility(this, ledgerRepository, preferences);

        partyInput = findViewById(R.id.partyInputText);
        periodSpinner = findViewById(R.id.periodSpinner);
        startDateView = findViewById(R.id.startDateText);
        endDateView = findViewById(R.id.endDateText);

        // recycler view
        recyclerView = findViewById(R.id.recyclerview);
        closingBalanceView = findViewById(R.id.closingBalanceText);
        amountsLayout = findViewById(R.id.amountsLayout);
        includeZeroBalance = findViewById(R.id.includeZeroBalanceCheckbox);
        firstSummaryLabel = findViewById(R.id.first_summary_label);
        secondSummaryLabel = findViewById(R.id.secondSummaryLabel);
        debitView = findViewById(R.id.debitText);
        creditView = findViewById(R.id.creditText);

        // Mode 1 shows the separate debit and credit totals. Every other value hides them and
        // labels the summary as total and balance.
        if (ledgerMode == 1) {
            amountsLayout.setVisibility(View.VISIBLE);
            firstSummaryLabel.setText("Debit");
            secondSummaryLabel.setText("Credit");
        }
        else {
            amountsLayout.setVisibility(View.GONE);
            firstSummaryLabel.setText("Total");
            secondSummaryLabel.setText("Balance");
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The adapter receives the same ledgerItems list and the starting mode; the menu handlers
        // later call setMode to keep it in step.
        ledgerAdapter = new PartyLedgerAdapter(this, ledgerItems, ledgerMode);
        recyclerView.setAdapter(ledgerAdapter);

        partyAdapter = new PartyPickerAdapter(this, R.layout.party_list, parties);
        partyAdapter.setDropDownViewResource(R.layout.party_adapter_view_layout);
        partyInput.setAdapter(partyAdapter);

        ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(PartyLedgerActivity.this,
                R.layout.state_sn_item, periodOptions);
        periodAdapter.setDropDownViewResource(R.layout.spinner_sn_layout);
        periodSpinner.setAdapter(periodAdapter);

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current text so the picker opens on that day, or an empty string so
                // it opens on today.
                launchStartDatePicker(PartyLedgerActivity.this, BillingHelpers.textViewLength(startDateView)>0 ? startDateView.getText().toString() : "");
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchEndDatePicker(PartyLedgerActivity.this, BillingHelpers.textViewLength(endDateView)>0 ? endDateView.getText().toString() : "");
            }
        });

        partyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only positive ids are taken. Choosing an entry whose id is zero or negative
                // leaves partyId and the shown ledger as they were.
                if (parties.get(position).getParty_id() > 0) {
                    partyId = parties.get(position).getParty_id();
                    refreshLedger(PartyLedgerActivity.this);
                }
            }
        });

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each named period rewrites both date fields before the reload. Custom has no
                // branch, so it keeps whatever dates are already in the fields and simply reloads.
                if (periodOptions[position].equals("Today")) {
                    applyTodayPeriod(PartyLedgerActivity.this);
                }
                else if (periodOptions[position].equals("This Week")) {
                    applyThisWeekPeriod(PartyLedgerActivity.this);
                }
                else if (periodOptions[position].equals("This Month")) {
                    applyThisMonthPeriod(PartyLedgerActivity.this);
                }
                else if (periodOptions[position].equals("This Quarter")) {
                    applyThisQuarterPeriod(PartyLedgerActivity.this);
                }
                else if (periodOptions[position].equals("This Financial Year")) {
                    applyFinancialYearPeriod(PartyLedgerActivity.this);
                }

                refreshLedger(PartyLedgerActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fills the party list before the first period selection, so a party passed by intent
        // already shows in the input.
        reloadParties();

        // Selecting This Month fires the listener above, which fills in the month's dates and
        // loads the ledger, so the screen opens on the current month.
        periodSpinner.setSelection(2);

        // Registered after the initial spinner selection. Any toggle re-runs the query with the
        // new zero-balance flag.
        includeZeroBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshLedger(PartyLedgerActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_party_ledger, menu);

        MenuItem modeBalance = menu.findItem(R.id.menu_total_balance);
        MenuItem modeDebitCredit = menu.findItem(R.id.menu_debit_credit);

        int viewMode = preferences.getInt(DemoData.PREF_DEFAULT_LEDGER_VIEW_MODE
                , 0);

        // Only a stored 0 checks the total and balance item; any other stored value checks the
        // debit and credit item.
        if (viewMode == 0) {
            modeBalance.setChecked(true);
        }
        else {
            modeDebitCredit.setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // finish does not return from this method, so the home id also passes through the checks
        // below and reaches super; none of those checks match it.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.menu_total_balance) {

            // Each mode item saves the choice and updates ledgerMode, the labels, the amounts row
            // and the adapter together. It then reloads directly through loadLedger so the rows
            // match the new mode.
            item.setChecked(true);
            preferences.putInt(DemoData.PREF_DEFAULT_LEDGER_VIEW_MODE
                    , 0);
            ledgerMode = 0;

            firstSummaryLabel.setText("Total");
            secondSummaryLabel.setText("Balance");

            amountsLayout.setVisibility(View.GONE);
            ledgerAdapter.setMode(ledgerMode);
            loadLedger();
        }

        if (id == R.id.menu_debit_credit) {

            item.setChecked(true);
            preferences.putInt(DemoData.PREF_DEFAULT_LEDGER_VIEW_MODE
                    , 1);
            ledgerMode = 1;

            firstSummaryLabel.setText("Debit");
            secondSummaryLabel.setText("Credit");

            amountsLayout.setVisibility(View.VISIBLE);
            ledgerAdapter.setMode(ledgerMode);
            loadLedger();
        }

        // Every export first needs text in the party field. The items differ only in which of the
        // three booleans after ledgerMode they set: the balance PDF sets none, rec sets the
        // second, ssale the first and cs the third. The date texts and zero-balance state are
        // passed exactly as shown on screen.
        if (id == R.id.menu_ledger_pdf_bal) {
            if (validatePartySelected()) {
                printUtility.PrintPartyLedger(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        false,
                        false,
                        false,
                        includeZeroBalance.isChecked());
            }
        }
        else if (id == R.id.menu_ledger_pdf_rec) {
            if (validatePartySelected()) {
                printUtility.PrintPartyLedger(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        false,
                        true,
                        false,
                        includeZeroBalance.isChecked()
                );
            }
        }
        else if (id == R.id.menu_ledger_pdf_ssale) {
            if (validatePartySelected()) {
                printUtility.PrintPartyLedger(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        true,
                        false,
                        false,
                        includeZeroBalance.isChecked());
            }
        }
        else if (id == R.id.menu_ledger_pdf_cs) {
            if (validatePartySelected()) {
                printUtility.PrintPartyLedger(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        false,
                        false,
                        true,
                        includeZeroBalance.isChecked());
            }
        }
        else if (id == R.id.menu_ledger_excel_cs) {
            if (validatePartySelected()) {
                printUtility.PartyLedgerExcel(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        false,
                        false,
                        true,
                        includeZeroBalance.isChecked());
            }
        }
        else if (id == R.id.menu_ledger_excel_ssale) {
            if (validatePartySelected()) {
                printUtility.PartyLedgerExcel(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        true,
                        false,
                        false,
                        includeZeroBalance.isChecked());
            }
        }
        else if (id == R.id.menu_ledger_excel_rec) {
            if (validatePartySelected()) {
                printUtility.PartyLedgerExcel(partyId,
                        startDateView.getText().toString(),
                        endDateView.getText().toString(),
                        ledgerMode,
                        false,
                        true,
                        false,
                        includeZeroBalance.isChecked());
            }
        }

        // The item always goes to the superclass as well, even when it was handled above, and the
        // superclass result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards to the given activity's private start-date picker.
     */
    public static void launchStartDatePicker(PartyLedgerActivity activity, String date) {
        activity.pickStartDate(date);
    }

    /**
     * Forwards to the given activity's private end-date picker.
     */
    public static void launchEndDatePicker(PartyLedgerActivity activity, String date) {
        activity.pickEndDate(date);
    }

    /**
     * Opens a date dialog on the given dd-MM-yyyy text, or on today when the text is empty.
     */
    @SuppressLint("WrongConstant")
    private void pickStartDate(String date) {

        Calendar mcurrentDate = Calendar.getInstance();

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        // Splits on dashes, so the text must hold day, month and year in that order. Calendar
        // months start at 0, so a month part of 03 becomes 2. Text with fewer than three parts, or
        // with non-numeric parts, throws here.
        if (!date.equals("")) {
            String[] dt = date.split("-");
            mYear = Integer.parseInt(dt[2].trim());
            mMonth = Integer.parseInt(dt[1]) - 1;
            mDay = Integer.parseInt(dt[0].trim());
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {

                        // The dialog reports months from 0, so one is added back first. Day 7 and
                        // month index 2 become 07 and 03, giving the same two-digit dd-MM form
                        // that the period setters produce.
                        selectedmonth = selectedmonth + 1;

                        String month = "" + selectedmonth;
                        String day = "" + selectedday;

                        if (selectedmonth < 10) {
                            month = "0" + selectedmonth;
                        }

                        if (selectedday < 10) {
                            day = "0" + selectedday;
                        }

                        String date = BillingHelpers.concatValues(day, "-", month, "-", selectedyear);

                        startDateView.setText(date);
                        // Switching the spinner to Custom, which has no date-setting branch, keeps
                        // the listener from overwriting the chosen date. If Custom was already
                        // selected the spinner does not fire again, so the reload happens
                        // explicitly on the next line.
                        periodSpinner.setSelection(periodOptions.length - 1);

                        refreshLedger(PartyLedgerActivity.this);
                    }
                }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Same steps as pickStartDate, except that the result goes into the end date field.
     */
    @SuppressLint("WrongConstant")
    private void pickEndDate(String date) {

        Calendar mcurrentDate = Calendar.getInstance();

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        if (!date.equals("")) {
            String[] dt = date.split("-");
            mYear = Integer.parseInt(dt[2].trim());
            mMonth = Integer.parseInt(dt[1]) - 1;
            mDay = Integer.parseInt(dt[0].trim());
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {

                        selectedmonth = selectedmonth + 1;

                        String month = "" + selectedmonth;
                        String day = "" + selectedday;

                        if (selectedmonth < 10) {
                            month = "0" + selectedmonth;
                        }

                        if (selectedday < 10) {
                            day = "0" + selectedday;
                        }

                        String date = BillingHelpers.concatValues(day, "-", month, "-", selectedyear);

                        endDateView.setText(date);
                        // As in the start picker, selecting Custom stops the spinner listener from
                        // replacing the picked end date with a preset range.
                        periodSpinner.setSelection(periodOptions.length - 1);

                        refreshLedger(PartyLedgerActivity.this);
                    }
                }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Replaces the list contents in place, so the adapter's reference stays valid, and then
     * notifies it.
     */
    private void reloadParties() {
        parties.clear();
        parties.addAll(ledgerRepository.getPartiesWithCashSale());

        partyAdapter.notifyDataSetChanged();

        if (partyId > 0) {
            // The false argument sets the text without filtering, so the drop-down does not open
            // for the name that came from the intent.
            partyInput.setText(partyName, false);
        }
    }

    /**
     * Every listener in onCreate and both date pickers reload through here; it forwards to
     * loadLedger.
     */
    public static void refreshLedger(PartyLedgerActivity activity) {
        activity.loadLedger();
    }

    /**
     * Each period wrapper forwards to the matching setter. The setter only writes the two date
     * fields, and the caller does the reload.
     */
    public static void applyTodayPeriod(PartyLedgerActivity activity) {
        activity.setTodayDates();
    }

    public static void applyThisWeekPeriod(PartyLedgerActivity activity) {
        activity.setThisWeekDates();
    }

    public static void applyThisMonthPeriod(PartyLedgerActivity activity) {
        activity.setThisMonthDates();
    }

    public static void applyThisQuarterPeriod(PartyLedgerActivity activity) {
        activity.setThisQuarterDates();
    }

    public static void applyFinancialYearPeriod(PartyLedgerActivity activity) {
        activity.setFinancialYearDates();
    }

    /**
     * Start and end are both today, formatted as dd-MM-yyyy in the default locale.
     */
    private void setTodayDates() {
        Calendar today = Calendar.getInstance();
        Date dt = today.getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String todDate = format.format(dt);

        startDateView.setText(todDate);
        endDateView.setText(todDate);
    }

    private void setThisWeekDates() {

        Calendar monday = Calendar.getInstance();
        // Steps back one day at a time to the most recent Monday, and stays on today if today is
        // already Monday.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        Date firstDate = monday.getTime();

        Calendar sunday = Calendar.getInstance();
        // Steps forward to the next Monday after today, and the line after moves back one day. From
        // a Thursday: four days forward, one back, ending on Sunday.
        sunday.add(Calendar.DAY_OF_MONTH, 1);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // From a Sunday, the loop above stops after the single first step, so this step back lands
        // on today and the week ends today.
        sunday.add(Calendar.DAY_OF_MONTH, -1);
        Date lastDate = sunday.getTime();

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String fDate = format.format(firstDate);
        String lDate = format.format(lastDate);

        startDateView.setText(fDate);
        endDateView.setText(lDate);
    }

    /**
     * Keeps today's month and year and moves the day first to 1, then to the month's actual last
     * day, so a 30-day month ends on 30 and a leap-year February ends on 29.
     */
    private void setThisMonthDates() {

        Calendar today = Calendar.getInstance();
        today.add(Calendar.MONTH, 0);
        today.set(Calendar.DAY_OF_MONTH, today.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date firstDate = today.getTime();

        today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDate = today.getTime();

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String fDate = format.format(firstDate);
        String lDate = format.format(lastDate);

        startDateView.setText(fDate);
        endDateView.setText(lDate);
    }

    /**
     * Uses calendar quarters starting in January, April, July and October, worked out by the two
     * helpers below.
     */
    private void setThisQuarterDates() {

        Calendar today = Calendar.getInstance();
        Date dt = today.getTime();

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String quarterFirstDate = format.format(startOfQuarter(dt));
        String quarterLastDate = format.format(endOfQuarter(dt));

        startDateView.setText(quarterFirstDate);
        endDateView.setText(quarterLastDate);
    }

    private void setFinancialYearDates() {

        // Takes the range from the repository's current financial year. With no such year, both
        // fields keep their previous dates; a missing start or end becomes empty text.
        FinancialYear fyYr = ledgerRepository.getCurrentFinancialYear();

        if (fyYr != null) {
            String firstDate = fyYr.getStartDate();
            String lastDate = fyYr.getEndDate();

            firstDate = firstDate != null ? firstDate : "";
            lastDate = lastDate != null ? lastDate : "";

            startDateView.setText(firstDate);
            endDateView.setText(lastDate);
        }
    }

    private static Date startOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // The day is set to 1 first so that the month change below cannot roll over. Starting from
        // day 31, moving into a 30-day month would otherwise spill into the following month.
        cal.set(Calendar.DATE, 1);

        int currentMonth = cal.get(Calendar.MONTH);
        // Integer division snaps the 0-based month to its quarter's first month: month 7 gives 7 /
        // 3 * 3 = 6.
        int startMonthOfQuarter = currentMonth / 3 * 3;

        cal.set(Calendar.MONTH, startMonthOfQuarter);
        return cal.getTime();
    }

    private static Date endOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DATE, 1);

        int currentMonth = cal.get(Calendar.MONTH);
        int startMonthOfQuarter = currentMonth / 3 * 3;

        // Adds two months to the quarter's start, then takes that month's last day. Month 7 gives
        // a start of 6, an end month of 8 and a last day of 30.
        cal.set(Calendar.MONTH, startMonthOfQuarter + 2);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

        return cal.getTime();
    }

    /**
     * Only checks that the party field has text. It does not compare that text with partyId, so
     * exports use whatever partyId was last set.
     */
    private boolean validatePartySelected() {

        if (partyInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "Please Select Party!", Toast.LENGTH_SHORT).show();
            partyInput.requestFocus();
            return false;
        }

        return true;
    }

    private void loadLedger() {

        // Does nothing until a positive party id is set, leaving the list and totals as they were.
        if (partyId > 0) {

            // Mode 0 uses getPartyLedger. Any other mode value uses getPartyLedger2, whose result
            // also supplies the debit and credit totals for the amounts row.
            if (ledgerMode == 0) {
                PartyLedger ledger = ledgerRepository.getPartyLedger(partyId
                        , startDateView.getText().toString()
                        , endDateView.getText().toString()
                        , includeZeroBalance.isChecked());

                // Refills the shared list in place so ledgerAdapter sees the new rows.
                ledgerItems.clear();
                ledgerItems.addAll(ledger.getItems());
                ledgerAdapter.notifyDataSetChanged();

                // A zero or positive ending balance shows as receivable; a negative one shows as
                // payable at its absolute value. For example, -250 shows as a payable of 250 in
                // the currency format, in the second color.
                if (ledger.getEndingBal() >= 0) {

                    closingBalanceView.setText("Closing Receivable Balance: "
                            + FormatUtils.currencyFormat.format(ledger.getEndingBal()));

                    closingBalanceView.setTextColor(Color.parseColor("#008000"));
                }
                else {

                    closingBalanceView.setText("Closing Payable Balance: "
                            + FormatUtils.currencyFormat.format(Math.abs(ledger.getEndingBal())));

                    closingBalanceView.setTextColor(Color.parseColor("#FB0000"));
                }

            }
            else {
                PartyLedger ledger = ledgerRepository.getPartyLedger2(partyId
                        , startDateView.getText().toString()
                        , endDateView.getText().toString()
                        , includeZeroBalance.isChecked());

                ledgerItems.clear();
                ledgerItems.addAll(ledger.getItems());
                ledgerAdapter.notifyDataSetChanged();

                // Debit and credit totals are written only in this mode, because the amounts row
                // is hidden in the other.
                debitView.setText(FormatUtils.currencyFormat.format(ledger.getDebitBal()));
                creditView.setText(FormatUtils.currencyFormat.format(ledger.getCreditBal()));

                if (ledger.getEndingBal() >= 0) {

                    closingBalanceView.setText("Closing Receivable Balance: "
                            + FormatUtils.currencyFormat.format(ledger.getEndingBal()));

                    closingBalanceView.setTextColor(Color.parseColor("#008000"));
                }
                else {

                    closingBalanceView.setText("Closing Payable Balance: "
                            + FormatUtils.currencyFormat.format(Math.abs(ledger.getEndingBal())));

                    closingBalanceView.setTextColor(Color.parseColor("#FB0000"));
                }

            }

        }

    }
}
