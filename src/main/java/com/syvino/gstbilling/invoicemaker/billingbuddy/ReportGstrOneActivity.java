/*
 * Shows a GSTR-1 style view of sales and sale returns for a chosen month range and exports the
 * same period to a multi-sheet Excel workbook. Picking a month runs a fresh database query into
 * the cached report; switching tabs or toggling the include-all box only rebuilds the shared
 * invoice list from that cached report. Both recycler views share one adapter and one backing
 * list, so sorting or refilling that list changes whichever tab is visible. Export fills a bundled
 * template from the cached report and several per-section queries, writes it under the app's files
 * directory, then hands it to an external viewer through a FileProvider URI.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstInvoiceDetailAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CL;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.B2CS;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CDNUR;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Exempted;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstInvoiceDetail;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.GstrOneReportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.HSN;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import monthpicker.MonthPickerDialog;
import monthpicker.OnMonthSelectedListener;

import androidx.core.view.WindowCompat;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ReportGstrOneActivity extends AppCompatActivity {

    /**
     * Result of the last getGstr1Report query. The refresh, totals and export code read it without
     * a null check, so setDefaultMonthRange must load it before any of them can run.
     */
    GstrOneReportModel report;
    /**
     * The one list behind invoiceAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the same instance.
     */
    List<GstInvoiceDetail> invoices;
    GstInvoiceDetailAdapter invoiceAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView returnRecyclerView, invoiceRecyclerView;
    CheckBox includeAllCheckBox;
    TabHost tabHost;
    EditText fromMonthEdit, toMonthEdit;
    /**
     * Query bounds as dd-MM-yyyy strings. fromDate is always the first day of its month and toDate
     * the last day of its month; both are also built into the export file name.
     */
    String fromDate,toDate;
    private BillingDatabaseHelper reportDao;
    /**
     * Set by exportReport just before writing and read by openExcelFile, so it is only valid after
     * a successful export.
     */
    private File reportFile;
    /**
     * Direction flags for the two sale-tab sort buttons. Each is flipped after every sort, so
     * repeated clicks alternate the order.
     */
    boolean invoiceNoDescending = false, invoiceDateDescending = false;

    LinearLayout invoiceHeaderLayout, saleSortLayout, saleTotalsLayout;
    LinearLayout creditNoteHeaderLayout, returnSortLayout, returnTotalsLayout;
    TextView invoiceHeaderText, creditNoteHeaderText, saleTaxLabelA, saleTaxLabelB, returnTaxLabelA, returnTaxLabelB;
    ToggleButton invoiceNoSortToggle, dateSortToggle, returnInvoiceNoSortToggle, returnDateSortToggle;
    TextView saleInvoiceAmountText, saleTaxableValueText, saleIgstText, saleCgstText, saleSgstText, saleCessText;
    TextView returnInvoiceAmountText, returnTaxableValueText, returnIgstText, returnCgstText, returnSgstText, returnCessText;

    /**
     * Formats amounts for the summary sheet of the export. With 1 to 2 fraction digits, 7 becomes
     * "7.0" and 12.5 stays "12.5".
     */
    NumberFormat amountFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gstr1_report);

        // Edge-to-edge drawing is switched on only from Android 15 (API 35). On older versions the
        // window keeps its default system bar fitting and no inset padding is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View container = findViewById(R.id.container);
            // Pads the root container by the system bar insets so content is not drawn under the
            // status or navigation bars once edge-to-edge is on.
            ViewCompat.setOnApplyWindowInsetsListener(container, ReportGstrOneActivity::applySystemBarInsets);

        }

        setupActionBar();

        invoices = new ArrayList<>();
        reportDao = new BillingDatabaseHelper(this);
        // Indian-English locale for amount grouping. The fraction settings below override the
        // locale's defaults.
        amountFormat = NumberFormat.getInstance(new Locale("en", "IN"));

        amountFormat.setMinimumFractionDigits(1);
        amountFormat.setMaximumFractionDigits(2);

        fromMonthEdit = findViewById(R.id.fromMonthEdit);
        toMonthEdit = findViewById(R.id.toMonthEdit);
        invoiceRecyclerView = findViewById(R.id.invoiceRecyclerView);
        returnRecyclerView = findViewById(R.id.returnRecyclerView);
        includeAllCheckBox = findViewById(R.id.includeAllCheckBox);

        invoiceHeaderLayout = findViewById(R.id.invoiceHeaderLayout);
        saleSortLayout = findViewById(R.id.saleSortLayout);
        saleTotalsLayout = findViewById(R.id.saleTotalsLayout);

        creditNoteHeaderLayout = findViewById(R.id.creditNoteHeaderLayout);
        returnSortLayout = findViewById(R.id.returnSortLayout);
        returnTotalsLayout = findViewById(R.id.returnTotalsLayout);

        // Both header layouts include the same child layout, so each lookup is scoped to its
        // parent to reach the right valueText view.
        invoiceHeaderText = invoiceHeaderLayout.findViewById(R.id.valueText);
        creditNoteHeaderText = creditNoteHeaderLayout.findViewById(R.id.valueText);

        invoiceHeaderText.setText("Invoice");
        creditNoteHeaderText.setText("Cr. note");

        Resources res = getResources();
        int linesInDate = res.getInteger(R.integer.overview_lines_in_date);
        int linesInGst = res.getInteger(R.integer.overview_lines_in_gst);
        int height = res.getInteger(R.integer.overview_lines_height);

        // The width of the credit-note header is the sum of three integer resources, applied as a
        // width in ems.
        int lines = linesInDate + linesInGst + height;
        creditNoteHeaderText.setEms(lines);

        invoiceNoSortToggle = saleSortLayout.findViewById(R.id.sortByInvoiceNo);
        dateSortToggle = saleSortLayout.findViewById(R.id.sortByDate);

        returnInvoiceNoSortToggle = returnSortLayout.findViewById(R.id.sortByInvoiceNo);
        returnDateSortToggle = returnSortLayout.findViewById(R.id.sortByDate);

        returnTaxLabelA = returnSortLayout.findViewById(R.id.labelA);
        returnTaxLabelB = returnSortLayout.findViewById(R.id.labelB);

        saleTaxLabelA = returnTotalsLayout.findViewById(R.id.labelA);
        saleTaxLabelB = returnTotalsLayout.findViewById(R.id.labelB);

        // The four looked-up tax labels are forced visible here, whatever visibility the included
        // layouts declare.
        returnTaxLabelA.setVisibility(View.VISIBLE);
        returnTaxLabelB.setVisibility(View.VISIBLE);
        saleTaxLabelA.setVisibility(View.VISIBLE);
        saleTaxLabelB.setVisibility(View.VISIBLE);

        saleInvoiceAmountText = saleTotalsLayout.findViewById(R.id.invoiceAmountText);
        saleTaxableValueText = saleTotalsLayout.findViewById(R.id.taxableValueText);
        saleIgstText = saleTotalsLayout.findViewById(R.id.igstText);
        saleCgstText = saleTotalsLayout.findViewById(R.id.cgstText);
        saleSgstText = saleTotalsLayout.findViewById(R.id.sgstText);
        saleCessText = saleTotalsLayout.findViewById(R.id.cessText);

        returnInvoiceAmountText = returnTotalsLayout.findViewById(R.id.invoiceAmountText);
        returnTaxableValueText = returnTotalsLayout.findViewById(R.id.taxableValueText);
        returnIgstText = returnTotalsLayout.findViewById(R.id.igstText);
        returnCgstText = returnTotalsLayout.findViewById(R.id.cgstText);
        returnSgstText = returnTotalsLayout.findViewById(R.id.sgstText);
        returnCessText = returnTotalsLayout.findViewById(R.id.cessText);

        // Each RecyclerView needs its own LayoutManager instance, because one manager cannot be
        // attached to two recycler views. Reassigning the field still leaves the first manager
        // attached to the invoice list.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        invoiceRecyclerView.setLayoutManager(layoutManager);
        invoiceRecyclerView.setHasFixedSize(false);
        invoiceAdapter = new GstInvoiceDetailAdapter(ReportGstrOneActivity.this, invoices);
        invoiceRecyclerView.setAdapter(invoiceAdapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        returnRecyclerView.setLayoutManager(layoutManager);
        returnRecyclerView.setHasFixedSize(false);
        // The return list reuses invoiceAdapter, and therefore the same invoices list. The
        // adapter's return-detail flag, set on tab change, decides how rows are drawn.
        returnRecyclerView.setAdapter(invoiceAdapter);

        tabHost = (TabHost) findViewById(R.id.tab_host);
        tabHost.setup();

        // Tab index 0 is "Sale" and index 1 is "Sale Return". loadReport, refreshInvoiceList and
        // updateTotals pick their data lists by these indices.
        TabHost.TabSpec songSpec = tabHost.newTabSpec("Sale");
        songSpec.setContent(R.id.invoiceLayout);
        songSpec.setIndicator("Sale");
        tabHost.addTab(songSpec);

        TabHost.TabSpec artistSpec = tabHost.newTabSpec("Sale Return");
        artistSpec.setContent(R.id.returnLayout);
        artistSpec.setIndicator("Sale Return");
        tabHost.addTab(artistSpec);


        // The listener is attached after both tabs are added, so adding the tabs fires no callback
        // before the report exists.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are matched by their exact strings. Any id other than "Sale" is treated
                // as the return tab, and the list is rebuilt from the cached report without a new
                // query.
                if (tabId.equals("Sale")) {
                    tabHost.setCurrentTab(0);
                    invoiceAdapter.setShowReturnDetails(false);
                    refreshActivityList(ReportGstrOneActivity.this);
                } else {
                    tabHost.setCurrentTab(1);
                    invoiceAdapter.setShowReturnDetails(true);
                    refreshActivityList(ReportGstrOneActivity.this);
                }
            }
        });

        // Picking a "from" month sets fromDate to that month's first day and re-runs the database
        // query. The dialog always opens at the current month, not at the month already shown.
        fromMonthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                MonthPickerDialog monthPickerDialog = MonthPickerDialog.newInstance(month, year);
                monthPickerDialog.listener = new OnMonthSelectedListener() {
                    @Override
                    public void onMonthSelected(int pickedYear, int pickedMonth) {
                        // The day is set to 1 before the year and month. If today is the 31st and
                        // a 30-day month is picked, a lenient Calendar would otherwise roll over
                        // into the following month.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.YEAR, pickedYear);
                        cal.set(Calendar.MONTH, pickedMonth);

                        int minDays = cal.getActualMinimum(Calendar.DATE);
                        cal.set(Calendar.DATE, minDays);
                        Date startDate = cal.getTime();

                        DateFormat startDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        DateFormat monthFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
                        String showDate = monthFormat.format(startDate);
                        // The display text ("MonthName/Year") and fromDate come from the same
                        // Date. exportReport later splits that display text at "/".
                        fromDate = startDateFormat.format(startDate);
                        fromMonthEdit.setText(showDate);
                        reloadActivityReport(ReportGstrOneActivity.this);
                    }
                };
                monthPickerDialog.show(getSupportFragmentManager(), null);
            }
        });

        // Mirrors the "from" picker, but sets toDate to the last day of the picked month, so the
        // range covers whole months.
        toMonthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                MonthPickerDialog monthPickerDialog = MonthPickerDialog.newInstance(month, year);
                monthPickerDialog.listener = new OnMonthSelectedListener() {
                    @Override
                    public void onMonthSelected(int pickedYear, int pickedMonth) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.YEAR, pickedYear);
                        cal.set(Calendar.MONTH, pickedMonth);

                        // getActualMaximum gives the real month length once the year and month are
                        // set: 30 for a 30-day month, and 28 or 29 for February depending on the
                        // year.
                        int maxDays = cal.getActualMaximum(Calendar.DATE);
                        cal.set(Calendar.DATE, maxDays);
                        Date endDate = cal.getTime();

                        DateFormat endDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        DateFormat monthFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
                        String showDate = monthFormat.format(endDate);
                        toDate = endDateFormat.format(endDate);
                        toMonthEdit.setText(showDate);
                        reloadActivityReport(ReportGstrOneActivity.this);
                    }
                };
                monthPickerDialog.show(getSupportFragmentManager(), null);
            }
        });

        // The cached report already holds both the GST-only and the include-all lists, so toggling
        // the box only refreshes, without a new query.
        includeAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshActivityList(ReportGstrOneActivity.this);
            }
        });

        // Must run after the views, tabs and listeners are set up. It calls loadReport, which
        // reads the current tab and the checkbox and fills the report that later refreshes depend
        // on.
        setDefaultMonthRange();

        //Sort invoice list by invoice No.
        invoiceNoSortToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates the button as a visual direction indicator. The rotation is only
                // cosmetic; the actual order comes from invoiceNoDescending.
                AppUtils.toggleFlipRotation(v);

                // Sorts the shared list in place, so the visible tab's rows change order. The
                // cached report lists, and so the totals, are unaffected.
                Collections.sort(invoices, new Comparator<GstInvoiceDetail>() {
                    @Override
                    public int compare(GstInvoiceDetail o1, GstInvoiceDetail o2) {
                        // When the flag is true, rows go in ascending case-insensitive
                        // invoice-number order ("a1" before "B2"). When it is false, the result is
                        // negated, so the first click after loading sorts from highest to lowest.
                        if (invoiceNoDescending) {
                            if (o1.getInvoice_no().compareToIgnoreCase(o2.getInvoice_no()) > 0)
                                return 1;
                            else if (o1.getInvoice_no().compareToIgnoreCase(o2.getInvoice_no()) == 0)
                                return 0;
                            else
                                return -1;
                        } else {
                            if (o1.getInvoice_no().compareToIgnoreCase(o2.getInvoice_no()) < 0)
                                return 1;
                            else if (o1.getInvoice_no().compareToIgnoreCase(o2.getInvoice_no()) == 0)
                                return 0;
                            else
                                return -1;
                        }
                    }
                });

                // The flag is flipped after sorting, so the next click produces the opposite
                // order.
                invoiceNoDescending = !invoiceNoDescending;
                invoiceAdapter.notifyDataSetChanged();
            }
        });

        //Sort invoice list by invoice date
        dateSortToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive rotation on the invoice-number button means it is currently flipped.
                // It is turned back, so only the date button shows a direction.
                if (invoiceNoSortToggle.getRotation() > 0)
                    AppUtils.toggleFlipRotation(invoiceNoSortToggle);

                AppUtils.toggleFlipRotation(v);

                Collections.sort(invoices, new Comparator<GstInvoiceDetail>() {
                    @Override
                    public int compare(GstInvoiceDetail o1, GstInvoiceDetail o2) {
                        // Invoice dates are parsed as dd-MM-yyyy. If either date fails to parse,
                        // the pair is treated as equal (0), so unparsable rows keep no defined
                        // place in the order.
                        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        Date date1 = null, date2 = null;

                        try {
                            date1 = formatter.parse(o1.getInvoice_date());
                            date2 = formatter.parse(o2.getInvoice_date());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return 0;
                        }

                        // Follows the same pattern as the invoice-number sort: a false flag gives
                        // newest first, a true flag gives oldest first.
                        if (invoiceDateDescending) {
                            if (date1.getTime() > date2.getTime())
                                return 1;
                            else if (date1.getTime() == date2.getTime())
                                return 0;
                            else
                                return -1;
                        } else {
                            if (date1.getTime() < date2.getTime())
                                return 1;
                            else if (date1.getTime() == date2.getTime())
                                return 0;
                            else
                                return -1;
                        }
                    }
                });

                // The date flag flips independently of invoiceNoDescending. Each button remembers
                // its own next direction.
                invoiceDateDescending = !invoiceDateDescending;
                invoiceAdapter.notifyDataSetChanged();
            }
        });
    }

    //loads reports between the selected dates
    private void loadReport() {
        // This is the only place the main report is fetched from the database. The list-filling
        // steps below are the same as in refreshInvoiceList, which reuses this result.
        report = reportDao.getGstr1Report(fromDate, toDate);

        invoices.clear();

        // The tab selects sales or returns, and the checkbox selects either every invoice or only
        // the GST ones, giving four possible source lists.
        if (tabHost.getCurrentTab() == 0) {
            if (includeAllCheckBox.isChecked())
                invoices.addAll(report.getAllInvoice());
            else
                invoices.addAll(report.getGstInvoice());
        } else {
            if (includeAllCheckBox.isChecked())
                invoices.addAll(report.getAllReturnInvoice());
            else
                invoices.addAll(report.getGstReturnInvoice());
        }

        // The adapter is notified before the totals are recomputed. updateTotals reads the report
        // lists directly, not the adapter.
        invoiceAdapter.notifyDataSetChanged();

        updateTotals();
    }

    //Set Action Bar
    private void setupActionBar() {
        // The action bar is used without a null check, so the activity's theme must provide one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("GSTR-1 Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    //Apply current dates and fetch invoices
    private void setDefaultMonthRange() {
        Calendar cal = Calendar.getInstance();
        // A startMonth offset of 0 keeps the range in the current month. A value of -1 would move
        // both bounds to the previous month.
        int startMonth = 0;

        // set the calendar to start date with monthly period
        cal.add(Calendar.MONTH, startMonth);
        // Both bounds come from the same Calendar, first set to the month's first day and then to
        // its last day, so the default range is exactly the current calendar month.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
        Date startDate = cal.getTime();

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        Date endDate = cal.getTime();

        DateFormat startDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        DateFormat monthFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());

        String showStartDate = monthFormat.format(startDate);
        String showEndDate = monthFormat.format(endDate);

        // The "from" formatter is reused for the end date. Both use the dd-MM-yyyy pattern the
        // queries expect.
        fromDate = startDateFormat.format(startDate);
        toDate = startDateFormat.format(endDate);

        fromMonthEdit.setText(showStartDate);
        toMonthEdit.setText(showEndDate);

        // Runs the first database query, so report is non-null before any tab, checkbox or export
        // action can read it.
        loadReport();
    }

    //Reloads invoice list
    private void refreshInvoiceList() {
        // Rebuilds the visible list from the cached report without a query. It requires loadReport
        // to have run at least once.
        invoices.clear();

        if (tabHost.getCurrentTab() == 0) {
            if (includeAllCheckBox.isChecked())
                invoices.addAll(report.getAllInvoice());
            else
                invoices.addAll(report.getGstInvoice());
        } else {
            if (includeAllCheckBox.isChecked())
                invoices.addAll(report.getAllReturnInvoice());
            else
                invoices.addAll(report.getGstReturnInvoice());
        }

        invoiceAdapter.notifyDataSetChanged();
        updateTotals();
    }


    //Updates the header total of the list
    private void updateTotals() {
        // The invoice total counts each invoice's amount once per run of adjacent rows with the
        // same number. Rows A 1000, A 1000, B 500 give 1500, but rows A, B, A would count A twice.
        String invoiceNo = "";
        double invoiceTotal = 0;
        double taxableTotal = 0, igstTotal = 0, cgstTotal = 0, sgstTotal = 0, cessTotal = 0;

        List<GstInvoiceDetail> invoiceList;
        // The totals are taken from the same source list the tab and checkbox select, so they
        // match the unsorted content shown in the list.
        if (tabHost.getCurrentTab() == 0)
            invoiceList = includeAllCheckBox.isChecked() ?
                    report.getAllInvoice() : report.getGstInvoice();
        else
            invoiceList = includeAllCheckBox.isChecked() ?
                    report.getAllReturnInvoice() : report.getGstReturnInvoice();

        // Tax columns are summed per row, unlike the invoice amount, because each row carries its
        // own taxable value and tax amounts.
        for (GstInvoiceDetail invoice : invoiceList) {
            taxableTotal += invoice.getTaxable_value();
            igstTotal += invoice.getIgst_amount();
            cgstTotal += invoice.getCgst_amount();
            sgstTotal += invoice.getSgst_amount();
            cessTotal += invoice.getCess_amount();

            if (!invoiceNo.equals(invoice.getInvoice_no())) {
                invoiceNo = invoice.getInvoice_no();
                invoiceTotal += invoice.getInvoice_amount();
            }
        }

        // Only the visible tab's totals row is updated. The other tab keeps its last values until
        // it is shown again and refreshed.
        if (tabHost.getCurrentTab() == 0) {
            saleInvoiceAmountText.setText(FormatUtils.currencyFormat.format(invoiceTotal));
            saleTaxableValueText.setText(FormatUtils.currencyFormat.format(taxableTotal));
            saleIgstText.setText(FormatUtils.currencyFormat.format(igstTotal));
            saleCgstText.setText(FormatUtils.currencyFormat.format(cgstTotal));
            saleSgstText.setText(FormatUtils.currencyFormat.format(sgstTotal));
            saleCessText.setText(FormatUtils.currencyFormat.format(cessTotal));
        } else {
            returnInvoiceAmountText.setText(FormatUtils.currencyFormat.format(invoiceTotal));
            returnTaxableValueText.setText(FormatUtils.currencyFormat.format(taxableTotal));
            returnIgstText.setText(FormatUtils.currencyFormat.format(igstTotal));
            returnCgstText.setText(FormatUtils.currencyFormat.format(cgstTotal));
            returnSgstText.setText(FormatUtils.currencyFormat.format(sgstTotal));
            returnCessText.setText(FormatUtils.currencyFormat.format(cessTotal));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. Export runs synchronously in this callback, on the main thread.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_export) {

            exportReport();
        }
        // Both branches still fall through to the superclass, which returns false for items it
        // does not handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that provides the action_export item handled above.
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.menu_export, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Generates GSTR-1 report in Excel
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void exportReport() {

        // The displayed texts have the form "MonthName/Year". After splitting, index 0 is the
        // month name and index 1 the year. The summary header uses these, and a text without "/"
        // would throw and be reported as a failed export only if inside the try; here it would
        // throw before the try block.
        String startDate = fromMonthEdit.getText().toString();
        String endDate = toMonthEdit.getText().toString();

        String[] startDateSplit = startDate.split("/");
        String[] endDateSplit = endDate.split("/");

        List<GstInvoiceDetail> invoiceList = new ArrayList<GstInvoiceDetail>();

        // Sales and returns are combined into one list for the first sheet. The checkbox decides
        // whether the GST-only or all-invoice variants are used, matching the on-screen lists.
        if (includeAllCheckBox.isChecked()) {
            invoiceList.addAll(report.getAllInvoice());
            invoiceList.addAll(report.getAllReturnInvoice());
        } else {
            invoiceList.addAll(report.getGstInvoice());
            invoiceList.addAll(report.getGstReturnInvoice());
        }

        List<B2CS> B2CSList = new ArrayList<>();
        // Each section of the workbook has its own query over the same fromDate/toDate range,
        // independent of the cached report.
        B2CSList.addAll(reportDao.getB2csList(fromDate,toDate));

        List<B2CL> B2CLList = new ArrayList<>();
        B2CLList.addAll(reportDao.getB2clList(fromDate,toDate));

        List<GstInvoiceDetail> B2BList = new ArrayList<>();
        B2BList.addAll(reportDao.getB2bList(fromDate,toDate));

        List<GstInvoiceDetail> ListB2Breturn = new ArrayList<>();
        ListB2Breturn.addAll(reportDao.getB2bReturnList(fromDate,toDate));

        List<CDNUR> ListCDNUR= new ArrayList<>();
        ListCDNUR.addAll(reportDao.getCdnurList(fromDate,toDate));

        List<HSN> hsnSummaryList = new ArrayList<>();
        hsnSummaryList.addAll(reportDao.getHsnSummaryList(fromDate,toDate));

        List<HSN> hsnList = new ArrayList<>();
        hsnList.addAll(reportDao.getHsnList(fromDate,toDate));

        List<HSN> hsnReturnList = new ArrayList<>();
        hsnReturnList.addAll(reportDao.getHsnReturnList(fromDate,toDate));

        List<HSN> hsnSummaryforNonGst = new ArrayList<>();
        hsnSummaryforNonGst.addAll(reportDao.getHsnSummaryForNonGst(fromDate,toDate));

        List<Exempted> exemptedList = new ArrayList<>();
        exemptedList.addAll(reportDao.getExemptedList(fromDate,toDate));

        // Sorts by invoice number so that rows of the same invoice sit together. This lets the
        // adjacent-number check below count each invoice amount once. The sort is stable, so equal
        // numbers keep their query order.
        Collections.sort(invoiceList, new Comparator<GstInvoiceDetail>() {
            @Override
            public int compare(GstInvoiceDetail o1, GstInvoiceDetail o2) {
                if (o1.getInvoice_no().compareToIgnoreCase(o2.getInvoice_no()) > 0)
                    return 1;
                else if (o1.getInvoice_no().compareToIgnoreCase(o2.getInvoice_no()) == 0)
                    return 0;
                else
                    return -1;
            }
        });

        try {

            // The bundled template supplies the sheet layout. Sheet indices up to 13 are used
            // below, so a template with fewer sheets makes getSheetAt throw and the whole export
            // fail.
            InputStream ExcelFileToRead = getAssets().open("gstr1_report_final.xls");
            HSSFWorkbook hssfWorkbook = new HSSFWorkbook(ExcelFileToRead);

            HSSFSheet worksheet = hssfWorkbook.getSheetAt(0);

            // Rows 0 and 1 of the first sheet carry the period labels: years in row 0, month names
            // in row 1, with "from" values in column 1 and "to" values in column 3.
            HSSFRow startRow = worksheet.createRow(0);
            HSSFRow endRow = worksheet.createRow(1);

            startRow.createCell(0).setCellValue("From Year");
            startRow.createCell(2).setCellValue("To Year");

            startRow.createCell(1).setCellValue(startDateSplit[1]);
            startRow.createCell(3).setCellValue(endDateSplit[1]);

            endRow.createCell(0).setCellValue("From Month");
            endRow.createCell(2).setCellValue("To Month");

            endRow.createCell(1).setCellValue(startDateSplit[0]);
            endRow.createCell(3).setCellValue(endDateSplit[0]);

            String oldSaleInvoiceNo = "";
            String oldReturnInvoiceNo = "";

            double saleInvoiceTotal = 0;
            double taxableTotal = 0;
            double igstAmount = 0, cgstAmount = 0, sgstAmount = 0, cessAmount = 0;

            double returnInvoiceTotal = 0;

            // Detail rows start at row 11, below the template's own header area on the first
            // sheet.
            int rowIndex = 11;
            for (final GstInvoiceDetail item : invoiceList) {

                // Only a type of "sale" (any letter case) adds to the totals. Every other
                // transaction type is handled as a return and subtracted.
                if(item.getTransaction_type().equalsIgnoreCase("sale")) {
                    taxableTotal += item.getTaxable_value();
                    igstAmount += item.getIgst_amount();
                    cgstAmount += item.getCgst_amount();
                    sgstAmount += item.getSgst_amount();
                    cessAmount += item.getCess_amount();

                    // Sales and returns track their last seen invoice number separately, so a sale
                    // and a return sharing a number each count their amount once.
                    if (!oldSaleInvoiceNo.equals(item.getInvoice_no())) {
                        oldSaleInvoiceNo = item.getInvoice_no();
                        saleInvoiceTotal += item.getInvoice_amount();
                    }
                }else{
                    // returns reduce the tax totals
                    taxableTotal -= item.getTaxable_value();
                    igstAmount -= item.getIgst_amount();
                    cgstAmount -= item.getCgst_amount();
                    sgstAmount -= item.getSgst_amount();
                    cessAmount -= item.getCess_amount();

                    // A return invoice's amount goes into its own running total, which the footer
                    // subtracts from the sales total.
                    if (!oldReturnInvoiceNo.equals(item.getInvoice_no())) {
                        oldReturnInvoiceNo = item.getInvoice_no();
                        returnInvoiceTotal += item.getInvoice_amount();
                    }
                }
                // One sheet row is written per detail row, including repeated rows of the same
                // invoice. Amounts are written as formatted text, not numbers.
                HSSFRow hssfRow = worksheet.createRow(rowIndex);
                hssfRow.createCell(0).setCellValue(item.getGstnumber());
                hssfRow.createCell(1).setCellValue(item.getParty_name());
                hssfRow.createCell(2).setCellValue(item.getTransaction_type());
                hssfRow.createCell(3).setCellValue(item.getInvoice_no());
                hssfRow.createCell(4).setCellValue(item.getInvoice_date());
                hssfRow.createCell(5).setCellValue(amountFormat.format(item.getInvoice_amount()));

                hssfRow.createCell(6).setCellValue(amountFormat.format(item.getGst_per()));
                hssfRow.createCell(7).setCellValue(amountFormat.format(item.getCess_per()));

                hssfRow.createCell(8).setCellValue(amountFormat.format(item.getTaxable_value()));
                hssfRow.createCell(9).setCellValue(item.getReverse_charge());
                hssfRow.createCell(10).setCellValue(amountFormat.format(item.getIgst_amount()));
                hssfRow.createCell(11).setCellValue(amountFormat.format(item.getCgst_amount()));
                hssfRow.createCell(12).setCellValue(amountFormat.format(item.getSgst_amount()));

                hssfRow.createCell(13).setCellValue(amountFormat.format(item.getCess_amount()));
                hssfRow.createCell(14).setCellValue(item.getState());

                rowIndex++;
            }

            // The footer sits one row below the last detail row. With three items in rows 11 to
            // 13, rowIndex ends at 14 and the footer lands on row 15, leaving row 14 blank.
            HSSFRow footerRow = worksheet.createRow(rowIndex + 1);
            footerRow.createCell(0).setCellValue("Totals");
            // The net invoice amount is sales minus returns. A 1000 sale and a 200 return give
            // "800.0".
            footerRow.createCell(5,0).setCellValue(amountFormat.format(saleInvoiceTotal-returnInvoiceTotal));
            footerRow.createCell(8,0).setCellValue(amountFormat.format(taxableTotal));
            footerRow.createCell(10,0).setCellValue(amountFormat.format(igstAmount));
            footerRow.createCell(11,0).setCellValue(amountFormat.format(cgstAmount));
            footerRow.createCell(12,0).setCellValue(amountFormat.format(sgstAmount));
            footerRow.createCell(13,0).setCellValue(amountFormat.format(cessAmount));

//==============================B2B=Sales==============================
            if (B2BList.size() > 0) {
                // The sales section (sheet 1) is written only when the query returned rows, so an
                // empty period leaves the template sheet as it is. Row 2 holds the summary and
                // details start at row 4.
                HSSFSheet worksheet2 = hssfWorkbook.getSheetAt(1);

                HSSFRow B2BFirstRow = worksheet2.createRow(2);


                double B2BinvoiceValue=0,B2BtaxableValue=0,B2BcessAmount=0;
                List<Integer> B2BUniquePartyIDArray = new ArrayList<>();
                List<String> B2BUniqueInvoiceArray = new ArrayList<>();
                // Row 3 is skipped, and the details start at row 4 below the template's column
                // headings.
                int B2BNo = 4;
                for (GstInvoiceDetail item : B2BList) {
                    B2BtaxableValue+=item.getTaxable_value();
                    B2BcessAmount+=item.getCess_amount();

                    HSSFRow B2BRow = worksheet2.createRow(B2BNo);
                    // The party and invoice counts are de-duplicated over the whole list, not just
                    // adjacent rows. Invoices A, B, A count 2 invoices, and A's amount is added
                    // once.
                    if(!B2BUniquePartyIDArray.contains(item.getParty_id()))
                        B2BUniquePartyIDArray.add(item.getParty_id());

                    if(!B2BUniqueInvoiceArray.contains(item.getInvoice_no())){
                        B2BUniqueInvoiceArray.add(item.getInvoice_no());
                        B2BinvoiceValue+=item.getInvoice_amount();
                    }

                    B2BRow.createCell(0).setCellValue(item.getGstnumber());
                    B2BRow.createCell(1).setCellValue(item.getParty_name());
                    B2BRow.createCell(2).setCellValue(item.getInvoice_no());
                    B2BRow.createCell(3).setCellValue(FormatUtils.toShortMonthDate(item.getInvoice_date()));
                    // Unlike the first sheet, these cells get raw numbers, so the values stay
                    // numeric in the workbook.
                    B2BRow.createCell(4).setCellValue(item.getInvoice_amount());
                    B2BRow.createCell(5).setCellValue(item.getState());
                    B2BRow.createCell(6).setCellValue(item.getReverse_charge());
                    B2BRow.createCell(7);
                    B2BRow.createCell(8).setCellValue("Regular");
                    B2BRow.createCell(9);
                    B2BRow.createCell(10).setCellValue(item.getGst_per());
                    B2BRow.createCell(11).setCellValue(item.getTaxable_value());
                    B2BRow.createCell(12).setCellValue(item.getCess_rate());

                    B2BNo++;
                }

                B2BFirstRow.createCell(0).setCellValue(B2BUniquePartyIDArray.size());
                B2BFirstRow.createCell(2).setCellValue(B2BUniqueInvoiceArray.size());
                B2BFirstRow.createCell(4).setCellValue(B2BinvoiceValue);
                B2BFirstRow.createCell(11).setCellValue(B2BtaxableValue);
                B2BFirstRow.createCell(12).setCellValue(B2BcessAmount);

            }
//==============================B2BSales==============================

//==============================B2B=Sales_Return==============================
            if (ListB2Breturn.size() > 0) {
                // Sale returns with the same structure go to sheet 4. The summary counts and
                // totals are built the same way as for sales.
                HSSFSheet worksheet2 = hssfWorkbook.getSheetAt(4);

                HSSFRow B2BFirstRow = worksheet2.createRow(2);


                double B2BinvoiceValue=0,B2BtaxableValue=0,B2BcessAmount=0;
                List<Integer> B2BUniquePartyIDArray = new ArrayList<>();
                List<String> B2BUniqueInvoiceArray = new ArrayList<>();
                int B2BNo = 4;
                for (GstInvoiceDetail item : ListB2Breturn) {
                    B2BtaxableValue+=item.getTaxable_value();
                    B2BcessAmount+=item.getCess_amount();

                    HSSFRow B2BRow = worksheet2.createRow(B2BNo);
                    if(!B2BUniquePartyIDArray.contains(item.getParty_id()))
                        B2BUniquePartyIDArray.add(item.getParty_id());

                    if(!B2BUniqueInvoiceArray.contains(item.getInvoice_no())){
                        B2BUniqueInvoiceArray.add(item.getInvoice_no());
                        B2BinvoiceValue+=item.getInvoice_amount();
                    }

                    B2BRow.createCell(0).setCellValue(item.getGstnumber());
                    B2BRow.createCell(1).setCellValue(item.getParty_name());
                    B2BRow.createCell(2).setCellValue(item.getInvoice_no());
                    B2BRow.createCell(3).setCellValue(FormatUtils.toShortMonthDate(item.getInvoice_date()));
                    // Fixed values "C" and "Regular" are written for every return row, and the
                    // invoice amount moves to column 8.
                    B2BRow.createCell(4).setCellValue("C");
                    B2BRow.createCell(5).setCellValue(item.getState());
                    B2BRow.createCell(6).setCellValue(item.getReverse_charge());
                    B2BRow.createCell(7).setCellValue("Regular");
                    B2BRow.createCell(8).setCellValue(item.getInvoice_amount());
                    B2BRow.createCell(9);
                    B2BRow.createCell(10).setCellValue(item.getGst_per());
                    B2BRow.createCell(11).setCellValue(item.getTaxable_value());
                    B2BRow.createCell(12).setCellValue(item.getCess_rate());

                    B2BNo++;
                }

                B2BFirstRow.createCell(0).setCellValue(B2BUniquePartyIDArray.size());
                B2BFirstRow.createCell(2).setCellValue(B2BUniqueInvoiceArray.size());
                // The de-duplicated return invoice value is written to column 7 of the summary
                // row.
                B2BFirstRow.createCell(7).setCellValue(B2BinvoiceValue);
                B2BFirstRow.createCell(11).setCellValue(B2BtaxableValue);
                B2BFirstRow.createCell(12).setCellValue(B2BcessAmount);

            }
//==============================Sales_Return=B2B ==============================


//==============================B2CL==============================
            if (B2CLList.size() > 0) {
                // This section goes to sheet 2. It has no party count; only unique invoice numbers
                // are counted, and each invoice's amount is added once.
                HSSFSheet worksheet3 = hssfWorkbook.getSheetAt(2);

                HSSFRow B2CLheaderrow2 = worksheet3.createRow(2);

                double B2CLinvoicevalue = 0,B2CLtaxablevalue=0,B2CLCessAmount=0;
                List<String> B2CLUniqueInvoiceNoArray = new ArrayList<>();
                int No = 4;
                for (B2CL b2cl : B2CLList) {
                    B2CLtaxablevalue+=b2cl.getTaxable_amount();
                    B2CLCessAmount+=b2cl.getCess_amount();

                    HSSFRow B2CLRow = worksheet3.createRow(No);
                    // The invoice value is counted once per distinct invoice number anywhere in
                    // the list, while taxable and cess values are summed for every row.
                    if(!B2CLUniqueInvoiceNoArray.contains(b2cl.getInvoice_no())){
                        B2CLUniqueInvoiceNoArray.add(b2cl.getInvoice_no());
                        B2CLinvoicevalue += b2cl.getInvoice_amount();
                    }

                    B2CLRow.createCell(0).setCellValue(b2cl.getInvoice_no());
                    B2CLRow.createCell(1).setCellValue(FormatUtils.toShortMonthDate(b2cl.getDate()));
                    B2CLRow.createCell(2).setCellValue(b2cl.getInvoice_amount());
                    B2CLRow.createCell(3).setCellValue(b2cl.getState());
                    B2CLRow.createCell(4);
                    B2CLRow.createCell(5).setCellValue(b2cl.getGst_rate());
                    B2CLRow.createCell(6).setCellValue(b2cl.getTaxable_amount());
                    B2CLRow.createCell(7).setCellValue(b2cl.getCess_amount());
                    B2CLRow.createCell(8);

                    No++;
                }

                B2CLheaderrow2.createCell(0).setCellValue(B2CLUniqueInvoiceNoArray.size());
                B2CLheaderrow2.createCell(2).setCellValue(B2CLinvoicevalue);

                B2CLheaderrow2.createCell(6).setCellValue(B2CLtaxablevalue);
                B2CLheaderrow2.createCell(7).setCellValue(B2CLCessAmount);


            }
//==============================B2CL==============================

//==============================B2CS==============================
            if (B2CSList.size() > 0) {
                // This section goes to sheet 3. Its rows are grouped records without invoice
                // numbers, so the summary row has only the taxable and cess sums.
                HSSFSheet worksheet4 = hssfWorkbook.getSheetAt(3);

                HSSFRow B2CSheaderrow1 = worksheet4.createRow(2);

                double B2CSTaxableValue=0,B2CSCessValue=0;
                int No = 4;
                // Every row adds its taxable value and cess to the summary. The summary's columns
                // 4 and 5 line up with the same detail columns.
                for (B2CS b2cs : B2CSList) {
                    B2CSTaxableValue+=b2cs.getTaxable_value();
                    B2CSCessValue+=b2cs.getCess_amount();

                    HSSFRow B2CSRow = worksheet4.createRow(No);
                    B2CSRow.createCell(0).setCellValue(b2cs.getType());
                    B2CSRow.createCell(1).setCellValue(b2cs.getState());
                    B2CSRow.createCell(2);
                    B2CSRow.createCell(3).setCellValue(b2cs.getGst_rate());
                    B2CSRow.createCell(4).setCellValue(b2cs.getTaxable_value());
                    B2CSRow.createCell(5).setCellValue(b2cs.getCess_amount());
                    B2CSRow.createCell(6);

                    No++;
                }

                B2CSheaderrow1.createCell(4).setCellValue(B2CSTaxableValue);
                B2CSheaderrow1.createCell(5).setCellValue(B2CSCessValue);
            }
//==============================B2CS==============================


//==============================CDNUR==============================
            if (ListCDNUR.size() > 0) {
                // This section goes to sheet 5. Note amounts are de-duplicated by note number, the
                // same way invoice values are elsewhere.
                HSSFSheet worksheet6 = hssfWorkbook.getSheetAt(5);

                HSSFRow CDNURheaderrow1 = worksheet6.createRow(2);


                int CDNURno = 4;
                double noteamount = 0,TaxableAmount=0,CessAmount=0;
                List<String> ListCDNURuniqueNoteNo = new ArrayList<>();
                for (CDNUR cdnur : ListCDNUR) {
                    TaxableAmount+=cdnur.getTaxableAmount();
                    CessAmount+=cdnur.getCessAmount();

                    HSSFRow CDNURDetailRow = worksheet6.createRow(CDNURno);
                    CDNURDetailRow.createCell(0).setCellValue(cdnur.getUrtype());
                    CDNURDetailRow.createCell(1).setCellValue(cdnur.getNoteNumber());
                    CDNURDetailRow.createCell(2).setCellValue(FormatUtils.toShortMonthDate(cdnur.getNoteDate()));
                    CDNURDetailRow.createCell(3).setCellValue(cdnur.getNoteType());
                    CDNURDetailRow.createCell(4).setCellValue(cdnur.getState());
                    CDNURDetailRow.createCell(5).setCellValue(cdnur.getNoteAmount());
                    CDNURDetailRow.createCell(6);
                    CDNURDetailRow.createCell(7).setCellValue(cdnur.getGstRate());
                    CDNURDetailRow.createCell(8).setCellValue(cdnur.getTaxableAmount());
                    CDNURDetailRow.createCell(9).setCellValue(cdnur.getCessAmount());
                    // A note number seen before adds nothing more to noteamount, but its taxable
                    // and cess amounts have already been summed above.
                    if(!ListCDNURuniqueNoteNo.contains(cdnur.getNoteNumber())){
                        ListCDNURuniqueNoteNo.add(cdnur.getNoteNumber());
                        noteamount+=cdnur.getNoteAmount();
                    }

                    CDNURno++;
                }
                CDNURheaderrow1.createCell(1).setCellValue(ListCDNURuniqueNoteNo.size());//Unique Note No
                CDNURheaderrow1.createCell(5).setCellValue(noteamount);
                CDNURheaderrow1.createCell(8).setCellValue(TaxableAmount);
                CDNURheaderrow1.createCell(9).setCellValue(CessAmount);

            }
//==============================CDNUR==============================

//START HSN SUMMARY
            if(hsnSummaryList.size()>0){
                // Four HSN sheets (10, 11, 12 and 13) are filled by the same pattern: a summary in
                // row 2, details from row 4, and value columns 4 to 9 summed.
                HSSFSheet worksheet10 = hssfWorkbook.getSheetAt(10);
                HSSFRow hsn10header4 = worksheet10.createRow(2);
                double hsnTotal=0,HsnTaxable=0,hsnIGST=0,hsnCGST=0,hsnSGST=0,hsnCess=0;
                int rowNo = 4;
                List<String> uniqueHsnArray = new ArrayList<>();
                for (HSN hsn : hsnSummaryList) {
                    hsnTotal+=hsn.getTotal_value();
                    HsnTaxable+=hsn.getTaxable_amount();
                    hsnIGST+=hsn.getIgst_amount();
                    hsnCGST+=hsn.getCgst_amount();
                    hsnSGST+=hsn.getSgst_amount();
                    hsnCess+=hsn.getCess_amount();

                    // Null or empty HSN codes are left out of the distinct-code count, but their
                    // amounts are still summed and their row is still written.
                    if(hsn.getHsn_code() != null && !hsn.getHsn_code().equals("") && !uniqueHsnArray.contains(hsn.getHsn_code()))
                        uniqueHsnArray.add(hsn.getHsn_code());

                    HSSFRow hsn10detail1 = worksheet10.createRow(rowNo);
                    hsn10detail1.createCell(0).setCellValue(hsn.getHsn_code());
                    hsn10detail1.createCell(1).setCellValue(hsn.getDescription());
                    hsn10detail1.createCell(2).setCellValue(hsn.getUqc());
                    hsn10detail1.createCell(3).setCellValue(hsn.getTotal_qty());
                    hsn10detail1.createCell(4).setCellValue(hsn.getTotal_value());
                    hsn10detail1.createCell(5).setCellValue(hsn.getTaxable_amount());
                    hsn10detail1.createCell(6).setCellValue(hsn.getIgst_amount());
                    hsn10detail1.createCell(7).setCellValue(hsn.getCgst_amount());
                    hsn10detail1.createCell(8).setCellValue(hsn.getSgst_amount());
                    hsn10detail1.createCell(9).setCellValue(hsn.getCess_amount());

                    rowNo++;
                }
                hsn10header4.createCell(0).setCellValue(uniqueHsnArray.size());
                hsn10header4.createCell(4).setCellValue(hsnTotal);
                hsn10header4.createCell(5).setCellValue(HsnTaxable);
                hsn10header4.createCell(6).setCellValue(hsnIGST);
                hsn10header4.createCell(7).setCellValue(hsnCGST);
                hsn10header4.createCell(8).setCellValue(hsnSGST);
                hsn10header4.createCell(9).setCellValue(hsnCess);
            }
//END HSN SUMMARY

//START HSN DETAIL SALE
            if(hsnList.size()>0){
                // Sheet 11 gets the sale-side HSN detail rows from getHsnList.
                HSSFSheet worksheet11 = hssfWorkbook.getSheetAt(11);
                HSSFRow hsn11header4 = worksheet11.createRow(2);
                double total=0,Taxable=0,IGST=0,CGST=0,SGST=0,Cess=0;
                List<String> uniqueHsnArray = new ArrayList<>();
                int rowNo = 4;
                for (HSN hsn : hsnList) {
                    total+=hsn.getTotal_value();
                    Taxable+=hsn.getTaxable_amount();
                    IGST+=hsn.getIgst_amount();
                    CGST+=hsn.getCgst_amount();
                    SGST+=hsn.getSgst_amount();
                    Cess+=hsn.getCess_amount();

                    if(hsn.getHsn_code() != null && !hsn.getHsn_code().equals("") && !uniqueHsnArray.contains(hsn.getHsn_code()))
                        uniqueHsnArray.add(hsn.getHsn_code());

                    HSSFRow hsn11detail1 = worksheet11.createRow(rowNo);
                    hsn11detail1.createCell(0).setCellValue(hsn.getHsn_code());
                    hsn11detail1.createCell(1).setCellValue(hsn.getDescription());
                    hsn11detail1.createCell(2).setCellValue(hsn.getUqc());
                    hsn11detail1.createCell(3).setCellValue(hsn.getTotal_qty());
                    hsn11detail1.createCell(4).setCellValue(hsn.getTotal_value());
                    hsn11detail1.createCell(5).setCellValue(hsn.getTaxable_amount());
                    hsn11detail1.createCell(6).setCellValue(hsn.getIgst_amount());
                    hsn11detail1.createCell(7).setCellValue(hsn.getCgst_amount());
                    hsn11detail1.createCell(8).setCellValue(hsn.getSgst_amount());
                    hsn11detail1.createCell(9).setCellValue(hsn.getCess_amount());

                    rowNo++;
                }

                hsn11header4.createCell(0).setCellValue(uniqueHsnArray.size());
                hsn11header4.createCell(4).setCellValue(total);
                hsn11header4.createCell(5).setCellValue(Taxable);
                hsn11header4.createCell(6).setCellValue(IGST);
                hsn11header4.createCell(7).setCellValue(CGST);
                hsn11header4.createCell(8).setCellValue(SGST);
                hsn11header4.createCell(9).setCellValue(Cess);
            }
//END HSN DETAIL SALE

//START HSN DETAIL SALE RETURN
            if(hsnReturnList.size()>0){
                // Sheet 12 gets the return-side HSN detail rows from getHsnReturnList.
                HSSFSheet hsnReturnWorksheet = hssfWorkbook.getSheetAt(12);
                HSSFRow hsnreturnheader4 = hsnReturnWorksheet.createRow(2);
                double total=0,Taxable=0,IGST=0,CGST=0,SGST=0,Cess=0;
                int rowNo = 4;
                List<String> uniqueHsnArray = new ArrayList<>();
                for (HSN hsn : hsnReturnList) {
                    total+=hsn.getTotal_value();
                    Taxable+=hsn.getTaxable_amount();
                    IGST+=hsn.getIgst_amount();
                    CGST+=hsn.getCgst_amount();
                    SGST+=hsn.getSgst_amount();
                    Cess+=hsn.getCess_amount();

                    if(hsn.getHsn_code() != null && !hsn.getHsn_code().equals("") && !uniqueHsnArray.contains(hsn.getHsn_code()))
                        uniqueHsnArray.add(hsn.getHsn_code());

                    HSSFRow hsnreturnrows = hsnReturnWorksheet.createRow(rowNo);
                    hsnreturnrows.createCell(0).setCellValue(hsn.getHsn_code());
                    hsnreturnrows.createCell(1).setCellValue(hsn.getDescription());
                    hsnreturnrows.createCell(2).setCellValue(hsn.getUqc());
                    hsnreturnrows.createCell(3).setCellValue(hsn.getTotal_qty());
                    hsnreturnrows.createCell(4).setCellValue(hsn.getTotal_value());
                    hsnreturnrows.createCell(5).setCellValue(hsn.getTaxable_amount());
                    hsnreturnrows.createCell(6).setCellValue(hsn.getIgst_amount());
                    hsnreturnrows.createCell(7).setCellValue(hsn.getCgst_amount());
                    hsnreturnrows.createCell(8).setCellValue(hsn.getSgst_amount());
                    hsnreturnrows.createCell(9).setCellValue(hsn.getCess_amount());

                    rowNo++;
                }

                hsnreturnheader4.createCell(0).setCellValue(uniqueHsnArray.size());
                hsnreturnheader4.createCell(4).setCellValue(total);
                hsnreturnheader4.createCell(5).setCellValue(Taxable);
                hsnreturnheader4.createCell(6).setCellValue(IGST);
                hsnreturnheader4.createCell(7).setCellValue(CGST);
                hsnreturnheader4.createCell(8).setCellValue(SGST);
                hsnreturnheader4.createCell(9).setCellValue(Cess);
            }
//END HSN DETAIL SALE RETURN


//START document HSN SUMMARY
            if (hsnSummaryforNonGst.size() > 0) {
                // Sheet 13 gets getHsnSummaryForNonGst rows, laid out like the other HSN sheets.
                HSSFSheet worksheet13 = hssfWorkbook.getSheetAt(13);
                HSSFRow hsnSummaryforNonGstheader4 = worksheet13.createRow(2);
                double hsnTotal2 = 0, HsnTaxable2 = 0, hsnIGST2 = 0, hsnCGST2 = 0, hsnSGST2 = 0, hsnCess2 = 0;
                int rowNo3 = 4;
                List<String> uniquehsnArray2 = new ArrayList<>();
                for (HSN hsn : hsnSummaryforNonGst) {
                    hsnTotal2 += hsn.getTotal_value();
                    HsnTaxable2 += hsn.getTaxable_amount();
                    hsnIGST2 += hsn.getIgst_amount();
                    hsnCGST2 += hsn.getCgst_amount();
                    hsnSGST2 += hsn.getSgst_amount();
                    hsnCess2 += hsn.getCess_amount();

                    if (hsn.getHsn_code() != null && !hsn.getHsn_code().equals("") && !uniquehsnArray2.contains(hsn.getHsn_code()))
                        uniquehsnArray2.add(hsn.getHsn_code());

                    HSSFRow hsnSummaryforNonGstdetail1 = worksheet13.createRow(rowNo3);
                    hsnSummaryforNonGstdetail1.createCell(0).setCellValue(hsn.getHsn_code());
                    hsnSummaryforNonGstdetail1.createCell(1).setCellValue(hsn.getDescription());
                    hsnSummaryforNonGstdetail1.createCell(2).setCellValue(hsn.getUqc());
                    hsnSummaryforNonGstdetail1.createCell(3).setCellValue(hsn.getTotal_qty());
                    hsnSummaryforNonGstdetail1.createCell(4).setCellValue(hsn.getTotal_value());
                    hsnSummaryforNonGstdetail1.createCell(5).setCellValue(hsn.getTaxable_amount());
                    hsnSummaryforNonGstdetail1.createCell(6).setCellValue(hsn.getIgst_amount());
                    hsnSummaryforNonGstdetail1.createCell(7).setCellValue(hsn.getCgst_amount());
                    hsnSummaryforNonGstdetail1.createCell(8).setCellValue(hsn.getSgst_amount());
                    hsnSummaryforNonGstdetail1.createCell(9).setCellValue(hsn.getCess_amount());

                    rowNo3++;
                }
                hsnSummaryforNonGstheader4.createCell(0).setCellValue(uniquehsnArray2.size());
                hsnSummaryforNonGstheader4.createCell(4).setCellValue(hsnTotal2);
                hsnSummaryforNonGstheader4.createCell(5).setCellValue(HsnTaxable2);
                hsnSummaryforNonGstheader4.createCell(6).setCellValue(hsnIGST2);
                hsnSummaryforNonGstheader4.createCell(7).setCellValue(hsnCGST2);
                hsnSummaryforNonGstheader4.createCell(8).setCellValue(hsnSGST2);
                hsnSummaryforNonGstheader4.createCell(9).setCellValue(hsnCess2);
            }
//END HSN dOCUMENT SUMMARY


//START exempted summary list
            if(exemptedList.size()>0) {
                // Sheet 9 is filled by getRow on rows 2 and 5 to 8, which must already exist in
                // the template. A missing row returns null and the export fails through the outer
                // catch.
                HSSFSheet worksheet9 = hssfWorkbook.getSheetAt(9);
                double unregisterSamestateNil=0,unregisterSamestateExempt=0,unregisterOutstateNil=0,unregisterOutstateExempt=0;
                double registerSamestateNil=0,registerSamestateExempt=0,registerOutstateNil=0,registerOutstateExempt=0;
                for(Exempted item : exemptedList){
                    // gst_type picks one of four buckets. gst_name "Exempted" adds to the exempt
                    // amount and "GST 0%" adds to the nil amount. Types or names not listed here
                    // add nothing.
                    if(item.getGst_type().equals("UNREGISTER_OUTSTATE")){
                        // "None" counts as exempt only when the include-all box is checked,
                        // matching the wider invoice set the export uses in that case.
                        if(includeAllCheckBox.isChecked() && item.getGst_name().equals("None")){
                            unregisterOutstateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("Exempted")){
                            unregisterOutstateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("GST 0%")){
                            unregisterOutstateNil += item.getTotal_amount();
                        }
                    }else if(item.getGst_type().equals("UNREGISTER_SAMESTATE")){
                        if(includeAllCheckBox.isChecked() && item.getGst_name().equals("None")){
                            unregisterSamestateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("Exempted")){
                            unregisterSamestateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("GST 0%")){
                            unregisterSamestateNil += item.getTotal_amount();
                        }
                    }else if(item.getGst_type().equals("REGISTER_SAMESTATE")){
                        if(includeAllCheckBox.isChecked() && item.getGst_name().equals("None")){
                            registerSamestateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("Exempted")){
                            registerSamestateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("GST 0%")){
                            registerSamestateNil += item.getTotal_amount();
                        }
                    }else if(item.getGst_type().equals("REGISTER_OUTSTATE")){
                        if(includeAllCheckBox.isChecked() && item.getGst_name().equals("None")){
                            registerOutstateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("Exempted")){
                            registerOutstateExempt += item.getTotal_amount();
                        }else if(item.getGst_name().equals("GST 0%")){
                            registerOutstateNil += item.getTotal_amount();
                        }
                    }

                    // The four rows are rewritten with the running totals on every pass, so after
                    // the loop they hold the final sums. Row 5 gets the register-outstate values,
                    // row 6 register-samestate, row 7 unregister-outstate and row 8
                    // unregister-samestate.
                    HSSFRow unRegOut = worksheet9.getRow(5);
                    unRegOut.createCell(1).setCellValue(registerOutstateNil);
                    unRegOut.createCell(2).setCellValue(registerOutstateExempt);

                    HSSFRow unRegSame = worksheet9.getRow(6);
                    unRegSame.createCell(1).setCellValue(registerSamestateNil);
                    unRegSame.createCell(2).setCellValue(registerSamestateExempt);

                    HSSFRow regOut = worksheet9.getRow(7);
                    regOut.createCell(1).setCellValue(unregisterOutstateNil);
                    regOut.createCell(2).setCellValue(unregisterOutstateExempt);

                    HSSFRow regSame = worksheet9.getRow(8);
                    regSame.createCell(1).setCellValue(unregisterSamestateNil);
                    regSame.createCell(2).setCellValue(unregisterSamestateExempt);
                }

                // Row 2 holds the grand nil total in column 1 and the grand exempt total in column
                // 2, across all four buckets.
                HSSFRow unRegSum = worksheet9.getRow(2);
                unRegSum.createCell(1).setCellValue(unregisterSamestateNil + unregisterOutstateNil + registerSamestateNil + registerOutstateNil);
                unRegSum.createCell(2).setCellValue(unregisterSamestateExempt + unregisterOutstateExempt + registerSamestateExempt + registerOutstateExempt);

            }
//END exempted

            // Create Directory in Internal Storage
            File exportDir = new File(getFilesDir() + "/Documents");
            // mkdir creates only the last folder, which is enough because the app's files
            // directory already exists.
            if (!exportDir.exists()) {
                exportDir.mkdir();
            }

            // The name encodes the range with dashes replaced by underscores, giving
            // GSTR_1_REPORT_dd_MM_yyyy_TO_dd_MM_yyyy.xls. Exporting the same range again
            // overwrites the earlier file.
            String reportName = "GSTR_1_REPORT_" + fromDate.replace("-", "_")
                    + "_TO_" + toDate.replace("-", "_") + ".xls";
            reportFile = new File(exportDir.getAbsolutePath(), reportName);
            FileOutputStream out = null;
            try {
                // The workbook is written only after all sheets are filled, so a failure while
                // filling leaves any earlier file with this name unchanged.
                out = new FileOutputStream(reportFile);
                hssfWorkbook.write(out);
            } catch (Exception ex) {
                // the viewer is not opened when the report could not be written
                ex.printStackTrace();
                Toast.makeText(this, "Report could not be saved", Toast.LENGTH_SHORT).show();
                return;
            } finally {
                // The finally block closes the stream even on the early return above. A failed
                // close is only logged.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // Covers failures while opening or parsing the template and while filling sheets. The
            // viewer is skipped because of the return.
            e.printStackTrace();
            Toast.makeText(this, "Report could not be created", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only when both the build and the write succeed, so reportFile points to a
        // complete file.
        openExcelFile();
    }

    //Opens file from "reportFile" path
    private void openExcelFile() {
        // Before sharing the file, checks that some installed app can view an .xls type, so
        // startActivity is not called with no receiver.
        PackageManager pm = getPackageManager();
        Intent checkIntent = new Intent(Intent.ACTION_VIEW);
        checkIntent.setType("application/vnd.ms-excel");
        List<ResolveInfo> list = pm.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent target = new Intent();
            target.setAction(Intent.ACTION_VIEW);
            String authority = getApplicationContext().getPackageName() + ".provider";
            // The authority must match a FileProvider declared for this package whose paths cover
            // files/Documents, or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(ReportGstrOneActivity.this, authority, reportFile);
            // Grants the chosen viewer temporary read access to the content URI. Without it, the
            // viewer could not open the private file.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(fileUri, "application/vnd.ms-excel");

            startActivity(target);
        } else {
            // When no viewer is found, the file still stays saved in the app's files directory.
            Toast.makeText(this, "Download a XLS Viewer to see the generated Report", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener used in onCreate. It delegates to the shared padding helper.
     */
    public static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        return applyViewPadding(view, insets);
    }

    /**
     * Behaves the same as applySystemBarInsets.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applyViewPadding(view, insets);
    }

    /**
     * Replaces the view's whole padding with the system bar insets, so any padding the layout set
     * on this view is overwritten.
     */
    private static WindowInsetsCompat applyViewPadding(View view, WindowInsetsCompat windowInsets) {
        // 7: status bars, navigation bars and caption bar
        Insets barInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        view.setPadding(barInsets.left, barInsets.top,
                barInsets.right, barInsets.bottom);

        // Returns the insets unconsumed, so child views are still dispatched the same insets.
        return windowInsets;
    }

    /**
     * Used by the month pickers. Unlike refreshActivityList, this re-runs the database query for
     * the current fromDate/toDate.
     */
    public static void reloadActivityReport(ReportGstrOneActivity activity) {
        activity.loadReport();
    }

    /**
     * Used by the tab and checkbox listeners. It only rebuilds the list and totals from the cached
     * report.
     */
    public static void refreshActivityList(ReportGstrOneActivity activity) {
        activity.refreshInvoiceList();
    }

}
