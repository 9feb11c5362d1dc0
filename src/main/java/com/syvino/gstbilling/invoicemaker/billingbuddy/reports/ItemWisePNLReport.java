/*
 * Shows an item-wise profit and loss list for a date range, with summed totals and print and share
 * actions. The range lives only as dd-MM-yyyy text in the start and end TextViews. Spinner presets
 * and date pickers write that text, then reloadItems queries the database helper with it into
 * allItems. updateTotals then filters allItems into displayedItems, which is the list the adapter
 * renders and the print utility receives. The show-zero checkbox only refilters the loaded rows
 * and doesn't query again.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.reports;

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
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SummaryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.StockSummary;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class ItemWisePNLReport extends AppCompatActivity {
    /**
     * Supplies both the profit rows for a date range and the current financial year, and is handed
     * to the print utility as well.
     */
    private BillingDatabaseHelper dataRepository;
    AllPrintUtility printUtility;
    /**
     * Built in onCreate as an en-IN NumberFormat fixed at two fraction digits; used only for the
     * first total.
     */
    NumberFormat amountFormat;
    SummaryAdapter reportAdapter;
    /**
     * allItems holds every row returned for the range; displayedItems is the filtered subset and
     * is the same list object given to SummaryAdapter, so it must be cleared and refilled in place
     * rather than reassigned.
     */
    List<StockSummary> displayedItems, allItems;
    RecyclerView recyclerView;
    TextView startDateView ,  endDateView , totalSalesView ,totalCostView ,  totalProfitView , totalTaxView;
    Spinner periodSpinner;
    CheckBox showZeroCheckBox;
    PrintStatusCallback reportContext;
    /**
     * Kept in a field so the date pickers can detach it and then attach it again around their
     * programmatic spinner change.
     */
    AdapterView.OnItemSelectedListener periodSelectedListener;


    /**
     * Clearing the day to 1 before moving the month avoids rollover, since a day such as 31 set
     * into a 30-day month would spill into the next month. Example with zero-based month 4: 4/3 =
     * 1, so the month becomes 1*3+2 = 5, and the day becomes that month's actual maximum, 30.
     */
    private  static Date endOfQuarter(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int currentQuarter = calendar.get(Calendar.MONTH) / 3;
        calendar.set(Calendar.MONTH, currentQuarter * 3 + 2);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Item wise P&L Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Pads the view by the system bar insets so edge-to-edge content isn't drawn under the status
     * or navigation bars, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }


    /**
     * When the helper returns no financial year, both views keep whatever text they already held,
     * and the following reload uses that older range.
     */
    private void loadFinancialYearDates() {
        FinancialYear financialyear = dataRepository.getCurrentFinancialYear();

        if (financialyear != null) {
            startDateView.setText(financialyear.getStartDate() != null ? financialyear.getStartDate() : "");
            endDateView.setText(financialyear.getEndDate() != null ? financialyear.getEndDate() : "");
        }
    }

    /**
     * The range runs from day 1 to the month's actual last day, so February gets 28 or 29
     * depending on the year.
     */
    private void setCurrentMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);

// Generate Date objects
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date startDateObj = calendar.getTime();

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDateObj = calendar.getTime();

// Format Date to String for UI
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf.format(startDateObj);
        String endDate = sdf.format(endDateObj);

// Set to the date TextViews
        startDateView.setText(startDate);
        endDateView.setText(endDate);
    }


    /**
     * Both ends are computed from the same "today" instant, so they always fall in one quarter.
     */
    private void setCurrentQuarterRange() {
// Get current date and find the start of the quarter
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

// Calculate start of the current quarter
        String startDate = sdf.format(startOfQuarter(today));
// Calculate end of the current quarter
        String endDate = sdf.format(endOfQuarter(today));

// Set to the date TextViews
        startDateView.setText(startDate);
        endDateView.setText(endDate);
    }

    /**
     * The week is taken as Monday to Sunday. The backward search includes today, so on a Monday
     * the start is today.
     */
    private void setCurrentWeekRange() {
        // Create Calendar instance at current date
        Calendar calendar = Calendar.getInstance();

        // Set to Monday of current week
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, -1);
        }
        Date mondayDate = calendar.getTime();

        // Start from tomorrow, move to next Monday, then step back to Sunday of current week
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, 1);
        }
        calendar.add(Calendar.DATE, -1);
        Date sundayDate = calendar.getTime();

        // Format the dates for display
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startDate = sdf.format(mondayDate);
        String endDate = sdf.format(sundayDate);

        // Set to the date TextViews

        startDateView.setText(startDate);
        endDateView.setText(endDate);
    }

    private void setTodayRange() {
        // Get today's date as a string
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String todayStr = sdf.format(today);

        // Set today as both the start and end date
        startDateView.setText(todayStr);
        endDateView.setText(todayStr);
    }

    /**
     * Totals are summed over every loaded row, including rows hidden by the quantity filter. For
     * example, rows with quantity 5 and 0, with the box unchecked, give a quantity total of 5 but
     * show only the first row.
     */
    private void updateTotals() {
        double totalQty = 0, purchaseTotal = 0, saleTotal = 0, profit = 0;
        displayedItems.clear();
        if(!allItems.isEmpty()){
            for (StockSummary p : allItems) {

                totalQty += p.getQty();
                purchaseTotal    += p.getPurchaseTotal();
                saleTotal += p.getSaleTotal();
                profit += p.getProfit();
                // A row is left out only when its quantity is zero or negative and the show-zero
                // box is unchecked. Both operands of the non-short-circuit & are evaluated for
                // every row.
                if(p.getQty()<=0 & !showZeroCheckBox.isChecked()){

                }else{
                    displayedItems.add(p);
                }

            }
        }
        // The adapter holds displayedItems itself, so a full refresh is enough to show the
        // refilled list.
        reportAdapter.notifyDataSetChanged();
        // The four sums go, in order quantity, purchase, sale and profit, into the four total
        // views. The quantity uses amountFormat and the others use the shared currency format.
        totalSalesView.setText(amountFormat.format(totalQty));
        totalCostView.setText(FormatUtils.currencyFormat.format( purchaseTotal));
        totalProfitView.setText(FormatUtils.currencyFormat.format( saleTotal));
        totalTaxView.setText(FormatUtils.currencyFormat.format( profit));
    }

    public static WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return applyWindowInsets(view, windowInsets);
    }


    @SuppressLint("WrongConstant")

    private void showEndDatePicker(String currentDateStr){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); // 0-based month
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if(!currentDateStr.equals("")){
            String[] arr = currentDateStr.split("-");
            year = Integer.parseInt(arr[2].trim());
            month = Integer.parseInt(arr[1]) - 1;
            day = Integer.parseInt(arr[0].trim());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(ItemWisePNLReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // This code will be executed when a date is selected
                String monthStr = "" + (monthOfYear+1);
                String dayStr = "" + dayOfMonth;

                if(monthOfYear+1 < 10){
                    monthStr = "0" + (monthOfYear+1);
                }

                if(dayOfMonth < 10){
                    dayStr = "0" + dayOfMonth;
                }

                String dateinfo = BillingHelpers.concatValues(dayStr,"-", monthStr , "-", year);
                endDateView.setText(dateinfo);
                // The listener is removed while the spinner is moved to position 5, so that this
                // programmatic selection change doesn't apply a preset that would overwrite the
                // picked date. reloadItems is then called directly instead.
                periodSpinner.setOnItemSelectedListener(null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(periodSelectedListener);
                reloadItems();

            }
        }, year, month, day);

        datePickerDialog.show();
    }

    @SuppressLint("WrongConstant")

    private void showStartDatePicker(String currentDateStr){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); // 0-based month
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if(!currentDateStr.equals("")){
            String[] arr = currentDateStr.split("-");
            year = Integer.parseInt(arr[2].trim());
            month = Integer.parseInt(arr[1]) - 1;
            day = Integer.parseInt(arr[0].trim());
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(ItemWisePNLReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // This code will be executed when a date is selected
                String monthStr = "" + (monthOfYear+1);
                String dayStr = "" + dayOfMonth;

                if(monthOfYear+1 < 10){
                    monthStr = "0" + (monthOfYear+1);
                }

                if(dayOfMonth < 10){
                    dayStr = "0" + dayOfMonth;
                }

                String dateinfo = BillingHelpers.concatValues(dayStr,"-", monthStr , "-", year);
                startDateView.setText(dateinfo);
                periodSpinner.setOnItemSelectedListener(null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(periodSelectedListener);
                reloadItems();
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * These static helpers forward to the private instance methods. The click, spinner and
     * checkbox listeners in onCreate call them with this activity.
     */
    public static void openStartDatePicker(ItemWisePNLReport reportActivity, String dateString) {
        reportActivity.showStartDatePicker(dateString);
    }

    public static void openEndDatePicker(ItemWisePNLReport reportActivity, String dateString) {
        reportActivity.showEndDatePicker(dateString);
    }


    public static void selectToday(ItemWisePNLReport reportActivity) {
        reportActivity.setTodayRange();
    }

    public static void selectThisWeek(ItemWisePNLReport reportActivity){
        reportActivity.setCurrentWeekRange();
    }

    public static void selectThisMonth(ItemWisePNLReport reportActivity){
        reportActivity.setCurrentMonthRange();
    }

    public static void selectThisQuarter(ItemWisePNLReport reportActivity){
        reportActivity.setCurrentQuarterRange();
    }

    public static void selectFinancialYear(ItemWisePNLReport reportActivity){
        reportActivity.loadFinancialYearDates();
    }

    public static void reloadReport(ItemWisePNLReport reportActivity){
        reportActivity.reloadItems();
    }

    public static void onShowZeroToggled(ItemWisePNLReport reportActivity){
        reportActivity.updateTotals();
    }

    /**
     * Only the month and day are changed, so the time of day carries over; callers format just the
     * date part. Example: zero-based month 10 gives 10/3 = 3, which becomes month 9 on day 1.
     */
    private static Date startOfQuarter(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int currentQuarter = calendar.get(Calendar.MONTH) / 3;
        calendar.set(Calendar.MONTH, currentQuarter * 3);
        return calendar.getTime();
    }

    /**
     * The database is queried with the exact text shown in the two date views. The results replace
     * allItems wholesale before the filter and totals are recomputed.
     */
    private void reloadItems() {
        allItems.clear();
        allItems.addAll(dataRepository.getProductProfitReport(startDateView.getText().toString() ,endDateView.getText().toString() ));
        updateTotals();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_product_profit_report);
        int sdk = Build.VERSION.SDK_INT;
        // Edge-to-edge layout and the inset padding are applied only from SDK level 35 upward. On
        // lower levels the window keeps its default fitting.
        if (sdk >= 35) {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = this.findViewById(R.id.root_layout);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ItemWisePNLReport::onApplyWindowInsets);
        }
       setupActionBar();

        displayedItems = new ArrayList<>();
        allItems = new ArrayList<>();

        dataRepository = new BillingDatabaseHelper(this);
        reportContext = new PrintStatusCallback(this);
        printUtility = new AllPrintUtility(this, dataRepository, reportContext);
        // numberFormat and amountFormat refer to the same instance, so both setters configure one
        // formatter. Indian grouping gives 1234567 as "12,34,567.00".
        NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        amountFormat = numberFormat;
        numberFormat.setMinimumFractionDigits(2);
        amountFormat.setMaximumFractionDigits(2);

        recyclerView = this.findViewById(R.id.recyclerView);
        periodSpinner = this.findViewById(R.id.periodSpinner);
        startDateView = this.findViewById(R.id.startDateView);
        endDateView = this.findViewById(R.id.endDateView);
        totalSalesView = this.findViewById(R.id.totalSalesView);
        totalCostView = this.findViewById(R.id.totalCostView);
        totalProfitView = this.findViewById(R.id.totalProfitView);
        totalTaxView = this.findViewById(R.id.totalTaxView);
        showZeroCheckBox = this.findViewById(R.id.showZeroCheckBox);

        // Setup RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter receives displayedItems by reference, which is why updateTotals mutates that
        // list instead of replacing it.
        reportAdapter = new SummaryAdapter(this, displayedItems);

        recyclerView.setAdapter(reportAdapter);


        // Spinner Adapter
        ArrayAdapter dateRangeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_megium, DemoData.DATE_RANGE_OPTIONS);
        dateRangeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_medium);
        periodSpinner.setAdapter(dateRangeAdapter);
        // The selection is set before periodSelectedListener is attached. Rows are only ever
        // loaded through reloadItems, which runs from the spinner listener or after a date is
        // picked.
        periodSpinner.setSelection(0);

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty view is passed as "" so the picker falls back to today instead of
                // parsing.
                openStartDatePicker(ItemWisePNLReport.this, BillingHelpers.textViewLength(startDateView)>0?startDateView.getText().toString():"");
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEndDatePicker(ItemWisePNLReport.this, BillingHelpers.textViewLength(endDateView)>0?endDateView.getText().toString():"");
            }
        });

        periodSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Handle spinner selection change
                if(DemoData.DATE_RANGE_OPTIONS[position].equals("Today")){
                    selectToday(ItemWisePNLReport.this);
                }else    if(DemoData.DATE_RANGE_OPTIONS[position].equals("This Week")){
                    selectThisWeek(ItemWisePNLReport.this);
                }else    if(DemoData.DATE_RANGE_OPTIONS[position].equals("This Month")){
                    selectThisMonth(ItemWisePNLReport.this);
                }else    if(DemoData.DATE_RANGE_OPTIONS[position].equals("This Quarter")){
                    selectThisQuarter(ItemWisePNLReport.this);
                }else    if(DemoData.DATE_RANGE_OPTIONS[position].equals("This Financial Year")){
                    selectFinancialYear(ItemWisePNLReport.this);
                }
                reloadReport(ItemWisePNLReport.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // nothing selected
            }
        };
        periodSpinner.setOnItemSelectedListener(periodSelectedListener);
        // Toggling the box only reruns the filter and totals on rows already loaded, without a new
        // database query.
        showZeroCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onShowZeroToggled(ItemWisePNLReport.this);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ledger, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The first branch ends the activity.
        if (itemId == 16908332) {
            this.finish();
        } else if (itemId == R.id.action_share){

            // Both share and print use displayedItems, so when every loaded row is hidden by the
            // zero-quantity filter the toast is shown even though allItems has data. The two calls
            // differ only in their first and third boolean arguments.
            if(!displayedItems.isEmpty()){
                printUtility.PrintItemWisePNLReport( startDateView.getText().toString(),endDateView.getText().toString(),displayedItems,false,false,false,false );
            }else{
                Toast.makeText(this, "No data found for report.", Toast.LENGTH_SHORT).show();
            }

        }else if (itemId == R.id.action_print){
            if(!displayedItems.isEmpty()){
                printUtility.PrintItemWisePNLReport( startDateView.getText().toString(),endDateView.getText().toString(),displayedItems,true,false,true,false );
            }else{
                Toast.makeText(this, "No data found for report.", Toast.LENGTH_SHORT).show();
            }
        }

        // The result of the superclass handler is returned for every item, including the ones
        // handled above.
        return super.onOptionsItemSelected(item);
    }
}
