/*
 * Shows an item sale summary for a date range, built from rows that
 * BillingDatabaseHelper.getProductSalesSummary returns for the start and end dates held as
 * dd-MM-yyyy text. The period spinner or the two date pickers write those dates, and every change
 * ends in loadProducts, which refills the shared products list, notifies the adapter and
 * recomputes the totals. The same list and dates feed the thermal receipt print, gated by the
 * DEFAULT_PRINTER_THERMAL and POS_PRINTER_PAGE_SIZE settings and the BILL printer, and the PDF and
 * Excel exports in the options menu. The date text views act as the shared state between the
 * period logic, the loader and every output path.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.reports;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductCategoryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductStockAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.FinancialYear;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReceiptPrinter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.TypeSelectListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;


public class ItemSaleSummaryReport extends AppCompatActivity {

    Spinner periodSpinner;
    /**
     * The order of these entries matters: the listener matches by text, and the date pickers
     * select index 5 (Custom) directly.
     */
    String[] periodOptions = new String[]{"Today", "This Week", "This Month", "This Quarter", "This Financial Year", "Custom"};
    TextView startDateView, endDateView, totalStockView, totalValueView;
    String selection = null;
    /**
     * Starts false and is set to true only by permissionCallback; the Bluetooth print path refuses
     * to print until it is true.
     */
    boolean permissionGranted = false;
    /**
     * Read from DEFAULT_PRINTER_THERMAL; printing and the printer row are enabled only when it is
     * non-null, non-empty and not "false".
     */
    String thermalPrinterSetting = null;
    /**
     * Read from POS_PRINTER_PAGE_SIZE; "2 inch (58mm)" gives a 32-column print, and any other
     * value, empty included, gives 48 columns.
     */
    String pageSize = "";

    AdapterView.OnItemSelectedListener periodListener;
    ProductCategoryAdapter summaryAdapter;
    ProductStockAdapter productAdapter;
    BillingDatabaseHelper db;

    /**
     * The same list instance is handed to ProductStockAdapter, so it must be refilled in place and
     * never reassigned.
     */
    List<Product> products;
    PrintStatusCallback preferences;
    AllPrintUtility printUtility;

    ReceiptPrinter printHelper;
    Button printButton;
    ImageView printStatusIcon;
    LinearLayout printerLayout;
    PrinterModel printer;
    HashMap<String, String> settingsMap;

    RecyclerView recyclerView;
    NumberFormat numberFormat;

    /**
     * Passed to ReceiptPrinter, which calls back when printing may proceed. Any result sets
     * permissionGranted, and only "Bill" changes the printer status icon.
     */
    TypeSelectListener permissionCallback = new TypeSelectListener() {
        @Override
        public void onTypeSelected(String res) {
            // Set before the result is compared, so a result other than "Bill" still unlocks
            // Bluetooth printing.
            permissionGranted = true;
            if (res.equals("Bill")) {
                printStatusIcon.setImageResource(R.drawable.ic_p2);
            }
        }
    };

    /**
     * This returns true only when every check for the running SDK level passes. At the first
     * failed check it calls ActivityCompat.requestPermissions with a distinct code from 1 to 5 and returns false, so at most one
     * permission group is handled per call. Below API 31 the legacy BLUETOOTH and BLUETOOTH_ADMIN
     * are checked; from API 31 on, BLUETOOTH_CONNECT and BLUETOOTH_SCAN.
     */
    private boolean checkBluetoothPermissions() {
        // Check for legacy Bluetooth permissions on older versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);
            return false;
        }
        // From API 23 on, location access is also needed. Either fine or coarse access is enough,
        // but when both are missing, both are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
            return false;
        }

        return true;
    }

    // Pads the view by the system bar insets
    private static WindowInsetsCompat padViewForInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The whole system-bar inset goes to padding, and the insets are returned rather than
        // consumed.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    private void printReport() {
        // The checks are nested from general to specific. The thermal setting comes first, then
        // the printer address, then the connection type, and each failure shows its own toast.
        if (thermalPrinterSetting != null && !thermalPrinterSetting.equals("") && !thermalPrinterSetting.equals("false")) {
            if (printer != null && printer.getPrinter_address() != null && !printer.getPrinter_address().isEmpty()) {
                if (printer.getPrinter_connection_type().equals("wifi") || printer.getPrinter_connection_type().equals("usb")) {
                    // On wifi or USB the only choice left is the column count. For example,
                    // pageSize "2 inch (58mm)" prints 32 columns, and "" or any other size prints
                    // 48.
                    if (pageSize != null && !pageSize.equals("")) {
                        if (this.pageSize.equals("2 inch (58mm)")) {
                            this.printHelper.printStockReport(startDateView.getText().toString(), endDateView.getText().toString(), this.products, 32);
                        } else {
                            this.printHelper.printStockReport(startDateView.getText().toString(), endDateView.getText().toString(), this.products, 48);
                        }
                    } else {
                        this.printHelper.printStockReport(startDateView.getText().toString(), endDateView.getText().toString(), this.products, 48);
                    }
                }
                else if (printer.getPrinter_connection_type().equals("bluetooth")) {
                    // The conditions short-circuit. The permission check, which may open a request
                    // dialog, runs only when a port is stored, and permissionGranted is tested
                    // only after every permission passes.
                    if (printer.getPrinter_port() != null && !printer.getPrinter_port().isEmpty()
                            && this.checkBluetoothPermissions() && this.permissionGranted) {
                        if (pageSize != null && !pageSize.equals("")) {
                            if (this.pageSize.equals("2 inch (58mm)")) {
                                this.printHelper.printStockReport(startDateView.getText().toString(), endDateView.getText().toString(), this.products, 32); // printing page width : 2 inch thermal printer
                            } else {
                                this.printHelper.printStockReport(startDateView.getText().toString(), endDateView.getText().toString(), this.products, 48); // printing page width : 3 inch thermal printer
                            }
                        } else {
                            this.printHelper.printStockReport(startDateView.getText().toString(), endDateView.getText().toString(), this.products, 48); // printing page width : 3 inch thermal printer
                        }
                    } else {
                        Toast.makeText(ItemSaleSummaryReport.this, "Bluetooth Permission is Missing or Bluetooth is not Turn On.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ItemSaleSummaryReport.this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ItemSaleSummaryReport.this, "Please Configure Billing Printer First.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ItemSaleSummaryReport.this, "Please Configure Billing Printer First1111.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setFinancialYear() {
        FinancialYear fy = db.getCurrentFinancialYear();
        // With no current financial year the dates are left as they were, so the report reloads
        // the previous range. A null start or end becomes empty text.
        if (fy != null) {
            String start = fy.getStartDate() != null ? fy.getStartDate() : "";
            String end = fy.getEndDate() != null ? fy.getEndDate() : "";
            startDateView.setText(start);
            endDateView.setText(end);
        }
    }

    /**
     * Returns the last day of the calendar quarter that holds the date, keeping the time of day.
     * For 15 Feb: month 1 gives (1/3)*3+2 = 2, March, so the result is 31 Mar.
     */
    private static Date endOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The day is reset to 1 before the month changes, so a date like 31 Jan does not roll into
        // the following month when moved to a shorter month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3 + 2);
        // getActualMaximum is read after the month is set, so it reflects that month's length, for
        // example 30 for June.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    private void setThisMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 0);
        // getActualMinimum gives day 1, and the maximum is taken for the same month. For February
        // 2024 this yields 01-02-2024 to 29-02-2024.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date firstDate = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = cal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startValue = sdf.format(firstDate);
        String endValue = sdf.format(endDate);
        startDateView.setText(startValue);
        endDateView.setText(endValue);
    }

    /**
     * Returns the first day of the calendar quarter, keeping the time of day. For August, month 7
     * gives (7/3)*3 = 6, so the result is 1 July.
     */
    private static Date startOfQuarter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
        return cal.getTime();
    }

    private void setThisQuarter() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Both bounds come from one Calendar instant, so the start and end always fall in the same
        // quarter.
        String firstDate = sdf.format(startOfQuarter(cal.getTime()));
        String endDate = sdf.format(endOfQuarter(cal.getTime()));
        startDateView.setText(firstDate);
        endDateView.setText(endDate);
    }

    private void setThisWeek() {
        Calendar cal = Calendar.getInstance();
        // Steps back to the most recent Monday, or stays on today if it is Monday. From a
        // Wednesday it moves back two days.
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        Date firstDate = cal.getTime();
        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The end date is one day before the first Monday found scanning forward from tomorrow, with
        // today excluded from the scan.
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The week ends on Sunday. If today is Sunday, tomorrow is already Monday, the loop does
        // not run, and the end date is today.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date endDate = cal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String startValue = sdf.format(firstDate);
        String endValue = sdf.format(endDate);
        startDateView.setText(startValue);
        endDateView.setText(endValue);
    }

    private void loadPrinterSettings() {
        // The map is cleared and then replaced by the database result, so only keys present in the
        // stored settings are read below.
        this.settingsMap.clear();

        this.settingsMap = db.getSettings();

        if (this.settingsMap != null) {
            if (this.settingsMap.containsKey("DEFAULT_PRINTER_THERMAL")) {
                this.thermalPrinterSetting = this.settingsMap.get("DEFAULT_PRINTER_THERMAL");
            }
            // If the key is absent, pageSize keeps its earlier value, which starts as "", so a
            // 48-column print is used.
            if (this.settingsMap.containsKey("POS_PRINTER_PAGE_SIZE")) {
                this.pageSize = this.settingsMap.get("POS_PRINTER_PAGE_SIZE");
            }
            if (this.thermalPrinterSetting != null && !this.thermalPrinterSetting.isEmpty() && !this.thermalPrinterSetting.equals("false")) {
                this.printerLayout.setVisibility(View.VISIBLE);
            } else {
                this.printerLayout.setVisibility(View.GONE);
            }
        } else {
            this.printerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_sales_summary_report);

        // Edge-to-edge drawing is turned on only from API 35. The root view R.id.main is padded
        // through applyInsets so the content stays clear of the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
            androidx.activity.EdgeToEdge.enable(this);
            View view = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(view, ItemSaleSummaryReport::applyInsets);
        }

        db = new BillingDatabaseHelper(this);
        preferences = new PrintStatusCallback(this);
        printUtility = new AllPrintUtility(this, db, preferences);

        products = new ArrayList<>();
        settingsMap = new HashMap<>();
        // Used only for the total stock count. It allows at most two decimals and drops trailing
        // zeros, so 3.0 shows as "3" and 3.14159 as "3.14".
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        numberFormat.setMaximumFractionDigits(2);

        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme provides an action bar; getSupportActionBar is not checked for null.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Item Sale Summary Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        periodSpinner = findViewById(R.id.periodSpinner);
        startDateView = findViewById(R.id.start_date);
        endDateView = findViewById(R.id.end_date);

        recyclerView = findViewById(R.id.productRecycler);

        totalStockView = findViewById(R.id.long_total_stock);
        totalValueView = findViewById(R.id.total_stock_value);

        printButton = findViewById(R.id.printButton);
        printStatusIcon = findViewById(R.id.printStatusIcon);
        printerLayout = findViewById(R.id.printerLayout);

        printer = db.getPrinter("BILL");
        if (printer == null || printer.getPrinter_id() <= 0) {
            printer = db.getPrinter("BILL");
        }
        // The printer and permission callback are fixed here, so printReport uses the printer
        // loaded at creation.
        printHelper = new ReceiptPrinter(this, this, db, printer, permissionCallback);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(false);

        // The adapter keeps a reference to products, which is why loadProducts clears and refills
        // that same list.
        productAdapter = new ProductStockAdapter(this, products);
        recyclerView.setAdapter(productAdapter);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, periodOptions);
        adapter.setDropDownViewResource(R.layout.spinner_list_item_layout);
        periodSpinner.setAdapter(adapter);

        // This runs before the listener is attached. No other code in onCreate loads products, so
        // the first report comes from the spinner's selection callback with the Today range.
        periodSpinner.setSelection(0);

        this.startDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field opens the picker on today's date; otherwise the picker opens on
                // the date already shown.
                if (BillingHelpers.textViewLength(startDateView) > 0) {
                    ItemSaleSummaryReport.openStartDatePicker(ItemSaleSummaryReport.this, startDateView.getText().toString());
                } else {
                    ItemSaleSummaryReport.openStartDatePicker(ItemSaleSummaryReport.this, "");
                }
            }
        });

        this.endDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BillingHelpers.textViewLength(endDateView) > 0) {
                    ItemSaleSummaryReport.openEndDatePicker(ItemSaleSummaryReport.this, endDateView.getText().toString());
                } else {
                    ItemSaleSummaryReport.openEndDatePicker(ItemSaleSummaryReport.this, "");
                }
            }
        });
        this.periodListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each preset writes the date views and then falls through to a single refresh.
                // "Custom" has no branch, so selecting it only reloads with the dates already on
                // screen.
                if (periodOptions[position].equals("Today")) {
                    ItemSaleSummaryReport.runToday(ItemSaleSummaryReport.this);
                } else if (periodOptions[position].equals("This Week")) {
                    ItemSaleSummaryReport.runThisWeek(ItemSaleSummaryReport.this);
                } else if (periodOptions[position].equals("This Month")) {
                    ItemSaleSummaryReport.runThisMonth(ItemSaleSummaryReport.this);
                } else if (periodOptions[position].equals("This Quarter")) {
                    ItemSaleSummaryReport.runThisQuarter(ItemSaleSummaryReport.this);
                } else if (periodOptions[position].equals("This Financial Year")) {
                    ItemSaleSummaryReport.runFinancialYear(ItemSaleSummaryReport.this);
                }
                ItemSaleSummaryReport.refreshReport(ItemSaleSummaryReport.this);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        periodSpinner.setOnItemSelectedListener(periodListener);

        this.printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty list is not sent to the printer; a toast is shown instead.
                if (products.size() > 0) {
                    runPrint(ItemSaleSummaryReport.this);
                } else {
                    Toast.makeText(ItemSaleSummaryReport.this, "No data for print.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Runs last, after printerLayout has been looked up, because it sets that view's
        // visibility.
        loadPrinterSettings();
    }

    @SuppressLint("WrongConstant")
    private void showEndDatePicker(String text) {
        Calendar cal = Calendar.getInstance();
        int defaultYear = cal.get(Calendar.YEAR);
        int defaultMonth = cal.get(Calendar.MONTH);
        int defaultDay = cal.get(Calendar.DATE);
        // The text is assumed to be dd-MM-yyyy, as written by the presets and pickers. Split on
        // '-', index 0 is the day, index 1 is the month, moved to 0-based for the dialog, and
        // index 2 is the year.
        if (!text.equals("")) {
            String[] defaultDate = text.split("-");
            defaultYear = Integer.parseInt(defaultDate[2].trim());
            defaultMonth = Integer.parseInt(defaultDate[1]) - 1;
            defaultDay = Integer.parseInt(defaultDate[0].trim());
        }

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String monthResult = "";
                String dayResult = "";

                // DatePicker months are 0-based, so 1 is added back. Month and day are then
                // zero-padded, so year 2024, month 2, day 5 gives "05", "03" and 2024.
                monthResult = "" + (month + 1);
                dayResult = "" + day;

                if (month + 1 < 10) {
                    monthResult = "0" + (month + 1);
                }

                if (day < 10) {
                    dayResult = "0" + day;
                }

                String date = BillingHelpers.concatValues(dayResult, "-", monthResult, "-", year);
                endDateView.setText(date);
                // The listener is detached while the spinner switches to Custom, and the refresh
                // is then run directly with the picked dates.
                periodSpinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(periodListener);
                ItemSaleSummaryReport.refreshReport(ItemSaleSummaryReport.this);
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, defaultYear, defaultMonth, defaultDay);
        dialog.show();
    }

    @SuppressLint("WrongConstant")
    private void showStartDatePicker(String text) {
        Calendar cal = Calendar.getInstance();
        int defaultYear = cal.get(Calendar.YEAR);
        int defaultMonth = cal.get(Calendar.MONTH);
        int defaultDay = cal.get(Calendar.DATE);
        // Same parsing as the end-date picker, so both fields must keep the dd-MM-yyyy form.
        if (!text.equals("")) {
            String[] defaultDate = text.split("-");
            defaultYear = Integer.parseInt(defaultDate[2].trim());
            defaultMonth = Integer.parseInt(defaultDate[1]) - 1;
            defaultDay = Integer.parseInt(defaultDate[0].trim());
        }

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String monthResult = "";
                String dayResult = "";

                monthResult = "" + (month + 1);
                dayResult = "" + day;

                if (month + 1 < 10) {
                    monthResult = "0" + (month + 1);
                }

                if (day < 10) {
                    dayResult = "0" + day;
                }

                // Only the start date changes; the end date stays as it was, so the range may be
                // reversed if the user picks a start after it.
                String date = BillingHelpers.concatValues(dayResult, "-", monthResult, "-", year);
                startDateView.setText(date);
                periodSpinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
                periodSpinner.setSelection(5);
                periodSpinner.setOnItemSelectedListener(periodListener);
                ItemSaleSummaryReport.refreshReport(ItemSaleSummaryReport.this);
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, defaultYear, defaultMonth, defaultDay);
        dialog.show();
    }

    /**
     * These static helpers only forward to the matching private instance method on the given
     * activity; the anonymous listeners in onCreate call through them.
     */
    public static void openStartDatePicker(ItemSaleSummaryReport reportSales, String date) {
        reportSales.showStartDatePicker(date);
    }

    public static void openEndDatePicker(ItemSaleSummaryReport reportSales, String date) {
        reportSales.showEndDatePicker(date);
    }

    public static void runToday(ItemSaleSummaryReport reportSales) {
        reportSales.setToday();
    }

    public static void runThisWeek(ItemSaleSummaryReport reportSales) {
        reportSales.setThisWeek();
    }

    public static void runThisMonth(ItemSaleSummaryReport reportSales) {
        reportSales.setThisMonth();
    }

    public static void runThisQuarter(ItemSaleSummaryReport reportSales) {
        reportSales.setThisQuarter();
    }

    public static void runFinancialYear(ItemSaleSummaryReport reportSales) {
        reportSales.setFinancialYear();
    }

    public static void runPrint(ItemSaleSummaryReport reportSales) {
        reportSales.printReport();
    }

    /**
     * Every date change, whether from a preset or a picker, reaches the database through this
     * method.
     */
    public static void refreshReport(ItemSaleSummaryReport reportSales) {
        reportSales.loadProducts();
    }

    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        return padViewForInsets(view, windowInsets);
    }

    private void loadProducts() {
        // The order matters: clear, refill, notify the adapter, then recompute totals. A null or
        // empty query result leaves the list empty, so both totals show zero.
        products.clear();

        // The dates are passed as the exact text shown, in dd-MM-yyyy or whatever the financial
        // year record holds.
        List<Product> list = this.db.getProductSalesSummary(this.startDateView.getText().toString(), this.endDateView.getText().toString());
        if (list != null && !list.isEmpty()) products.addAll(list);
        productAdapter.notifyDataSetChanged();
        updateTotals();
    }

    private void updateTotals() {
        double stock = 0;
        double value = 0;
        // Sums over the rows currently loaded; an empty list gives 0 for both totals.
        for (Product p : products) {
            stock += p.getStock();
            value += p.getStock_value();
        }
        totalStockView.setText(numberFormat.format(stock));
        // The stock total uses the local numberFormat, while the value total uses the shared
        // currency format from FormatUtils.
        totalValueView.setText(FormatUtils.currencyFormat.format(value));
    }

    /**
     * Start and end are the same day, so the query covers only today.
     */
    private void setToday() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String value = sdf.format(date);
        startDateView.setText(value);
        endDateView.setText(value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stock_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // The checks are independent ifs, and every path still returns through the superclass
        // handler.
        if (itemID == android.R.id.home) {
            finish();
        }
        if (itemID == R.id.menu_pdf) {
            // PDF and Excel export take the same dates and product list and differ only in the
            // first and third flags.
            printUtility.PrintItemSaleSummaryReport(startDateView.getText().toString(), endDateView.getText().toString(), products, false, false, false, false);
        }
        if (itemID == R.id.menu_excel) {
            printUtility.PrintItemSaleSummaryReport(startDateView.getText().toString(), endDateView.getText().toString(), products, true, false, true, false);
        }
        return super.onOptionsItemSelected(item);
    }


}
