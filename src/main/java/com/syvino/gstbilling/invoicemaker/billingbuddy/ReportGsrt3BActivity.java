/*
 * Builds a GSTR-3B spreadsheet for a chosen span of months and opens it in an installed
 * spreadsheet viewer. Two month pickers, or setDefaultDates on creation, set fromDate and toDate
 * as dd-MM-yyyy strings and put MMMM/yyyy text in the two inputs. generateReport queries
 * BillingDatabaseHelper with those strings, fills four sheets of the gstr_3b_report.xls asset
 * template with Apache POI, writes the workbook under the app's files directory and then calls
 * openReportFile. reportFile is shared between the two methods, and openReportFile is reached only
 * after a successful write. The generate button and the generatePDF menu item both run the same
 * generateReport.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import monthpicker.MonthYearPickerDialog;
import monthpicker.OnMonthYearSetListener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ITC;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.InterStateSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OutSupply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.view.WindowCompat;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ReportGsrt3BActivity extends AppCompatActivity {

    private BillingDatabaseHelper database;
    EditText fromMonthInput, toMonthInput;
    Button generateButton;
    CheckBox mergeCheckBox;
    /**
     * Range bounds in dd-MM-yyyy form, used as query arguments and in the output file name; the
     * input fields hold the separate display form MMMM/yyyy.
     */
    String fromDate, toDate;
    /**
     * Set by generateReport just before writing and read by openReportFile to build the content
     * URI.
     */
    private File reportFile;

    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applySystemBarPadding(view, insets);
    }

    // Pads the view by the system bar insets.
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int left = systemBars.left;
        int right = systemBars.right;
        int bottom = systemBars.bottom;
        view.setPadding(left, systemBars.top, right, bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_gsrt_3b);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.rootView);
            // Edge-to-edge drawing and the insets listener on rootView are set up only from API
            // level 35 (VANILLA_ICE_CREAM) upward.
            InsetsDispatcher dispatcher = new InsetsDispatcher(26);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, dispatcher);
        }
        setupActionBar();
        database = new BillingDatabaseHelper(this);
        fromMonthInput = (EditText) findViewById(R.id.fromMonthInput);
        toMonthInput = (EditText) findViewById(R.id.toMonthInput);
        generateButton = (Button) findViewById(R.id.generateButton);
        mergeCheckBox = (CheckBox) findViewById(R.id.mergeCheckBox);
        fromMonthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                // The picker opens on the current month and year, not on the month already shown
                // in the field.
                MonthYearPickerDialog dialog = MonthYearPickerDialog.newInstance(currentMonth, currentYear);
                dialog.listener = new OnMonthYearSetListener() {
                    @Override
                    public void onMonthYearSet(int selectedYear, int selectedMonth) {
                        Calendar cal = Calendar.getInstance();
                        // Day 1 is set before year and month so that today's day, such as 31,
                        // cannot push a shorter chosen month into the next one when the calendar
                        // recomputes its fields.
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.YEAR, selectedYear);
                        cal.set(Calendar.MONTH, selectedMonth);
                        // getActualMinimum of DATE is 1 for every month, so fromDate becomes the
                        // first day of the chosen month, in the form 01-MM-yyyy.
                        int largestDate = cal.getActualMinimum(Calendar.DATE);
                        cal.set(Calendar.DATE, largestDate);
                        Date dateRepresentation = cal.getTime();
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        DateFormat format = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
                        fromDate = dateFormat.format(dateRepresentation);
                        fromMonthInput.setText(format.format(dateRepresentation));
                    }
                };
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        toMonthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                MonthYearPickerDialog dialog = MonthYearPickerDialog.newInstance(currentMonth, currentYear);
                dialog.listener = new OnMonthYearSetListener() {
                    @Override
                    public void onMonthYearSet(int selectedYear, int selectedMonth) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.YEAR, selectedYear);
                        cal.set(Calendar.MONTH, selectedMonth);
                        // The last day of the chosen month, so toDate covers the whole picked month.
                        int largestDate = cal.getActualMaximum(Calendar.DATE);
                        // For example, this sets day 29 for February in a leap year and day 30 for
                        // a 30-day month.
                        cal.set(Calendar.DATE, largestDate);
                        Date dateRepresentation = cal.getTime();
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        DateFormat format = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
                        toDate = dateFormat.format(dateRepresentation);
                        toMonthInput.setText(format.format(dateRepresentation));
                    }
                };
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        // Fills both bounds with the current month, so generateReport has valid dates even when no
        // picker is ever opened.
        setDefaultDates();
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport();
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("GSTR-3B Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void setDefaultDates() {
        Calendar cal = Calendar.getInstance();
        // Adding zero months leaves the calendar on today, so both bounds fall in the current
        // month: day one becomes fromDate, and the last day, found after the first day is set,
        // becomes toDate.
        cal.add(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date date = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDay = cal.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        DateFormat format = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
        String field = format.format(date);
        String field1 = format.format(lastDay);
        fromDate = dateFormat.format(date);
        toDate = dateFormat.format(lastDay);
        fromMonthInput.setText(field);
        toMonthInput.setText(field1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.excel_report_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // generatePDF runs the same export as the generate button; home closes the screen; every
        // id still reaches the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.generatePDF) {
            generateReport();
        }
        return super.onOptionsItemSelected(item);
    }

    public void generateReport() {
        // The display text in MMMM/yyyy form is split on '/', so token 0 is the month name and
        // token 1 the year for the header cells; the queries use fromDate and toDate instead.
        String fromDateStr = fromMonthInput.getText().toString();
        String toDateStr = toMonthInput.getText().toString();
        String[] fromDateTokens = fromDateStr.split("/");
        String[] toDateTokens = toDateStr.split("/");
        ArrayList<OutSupply> outward_supplies = new ArrayList<>();
        // All four queries run before the template is opened; their results are copied into new
        // lists that the sheet-filling code below iterates.
        outward_supplies.addAll(database.getGstSummary(fromDate, toDate));
        ArrayList<InterStateSupply> inter_state_supplies = new ArrayList<>();
        inter_state_supplies.addAll(database.getInterStateSupply(fromDate, toDate));
        ArrayList<ITC> itc_results = new ArrayList<>();
        itc_results.addAll(database.getItcSummary(fromDate, toDate));
        ArrayList<Double> purchaseValues = new ArrayList<>();
        purchaseValues.addAll(database.getCompositePurchaseTotals(fromDate, toDate));

        try {
            // The template is read again from assets on each run, so values written here never
            // carry over into the next report. It must contain every fixed row used below, because
            // getRow returns null for an undefined row and the createCell that follows would throw
            // into the outer catch.
            InputStream myInput = getAssets().open("gstr_3b_report.xls");
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myInput);
            HSSFSheet sheets1 = myWorkBook.getSheetAt(0);
            Row monthRow = sheets1.getRow(0);
            Row yearRow = sheets1.getRow(1);
            // Row 0 takes the month names and row 1 the years; column 1 holds the start of the
            // range and column 3 the end.
            Cell monthDateCell = monthRow.createCell(1);
            monthDateCell.setCellValue(fromDateTokens[0]);
            Cell toMonthDateCell = monthRow.createCell(3);
            toMonthDateCell.setCellValue(toDateTokens[0]);
            Cell yearDateCell = yearRow.createCell(1);
            yearDateCell.setCellValue(fromDateTokens[1]);
            Cell toYearDateCell = yearRow.createCell(3);
            toYearDateCell.setCellValue(toDateTokens[1]);

            // Rows are chosen by type string: GST always goes to row 5, and row 7 takes EXEMPTED
            // entries when the merge box is ticked and MERGE entries when it is not. Any other
            // type is not written. Columns 1 to 5 hold taxable value, IGST, CGST, SGST and cess,
            // and a later entry of the same type overwrites an earlier one.
            if (outward_supplies.size() > 0) {
                for (int i = 0; i < outward_supplies.size(); i++) {
                    OutSupply out = outward_supplies.get(i);
                    if (mergeCheckBox.isChecked()) {
                        if (out.getType().equals("GST")) {
                            Row rowDate = sheets1.getRow(5);
                            Cell taxable_value = rowDate.createCell(1);
                            taxable_value.setCellValue(out.getTaxable());
                            Cell igst = rowDate.createCell(2);
                            igst.setCellValue(out.getIgst());
                            Cell cgst = rowDate.createCell(3);
                            cgst.setCellValue(out.getCgst());
                            Cell sgst = rowDate.createCell(4);
                            sgst.setCellValue(out.getSgst());
                            Cell cess = rowDate.createCell(5);
                            cess.setCellValue(out.getCess());
                        } else if (out.getType().equals("EXEMPTED")) {
                            Row rowDate = sheets1.getRow(7);
                            Cell taxable_value = rowDate.createCell(1);
                            taxable_value.setCellValue(out.getTaxable());
                            Cell igst = rowDate.createCell(2);
                            igst.setCellValue(out.getIgst());
                            Cell cgst = rowDate.createCell(3);
                            cgst.setCellValue(out.getCgst());
                            Cell sgst = rowDate.createCell(4);
                            sgst.setCellValue(out.getSgst());
                            Cell cess = rowDate.createCell(5);
                            cess.setCellValue(out.getCess());
                        }
                    } else {
                        if (out.getType().equals("GST")) {
                            Row rowDate = sheets1.getRow(5);
                            Cell taxable_value = rowDate.createCell(1);
                            taxable_value.setCellValue(out.getTaxable());
                            Cell igst = rowDate.createCell(2);
                            igst.setCellValue(out.getIgst());
                            Cell cgst = rowDate.createCell(3);
                            cgst.setCellValue(out.getCgst());
                            Cell sgst = rowDate.createCell(4);
                            sgst.setCellValue(out.getSgst());
                            Cell cess = rowDate.createCell(5);
                            cess.setCellValue(out.getCess());
                        } else if (out.getType().equals("MERGE")) {
                            Row rowDate = sheets1.getRow(7);
                            Cell taxable_value = rowDate.createCell(1);
                            taxable_value.setCellValue(out.getTaxable());
                            Cell igst = rowDate.createCell(2);
                            igst.setCellValue(out.getIgst());
                            Cell cgst = rowDate.createCell(3);
                            cgst.setCellValue(out.getCgst());
                            Cell sgst = rowDate.createCell(4);
                            sgst.setCellValue(out.getSgst());
                            Cell cess = rowDate.createCell(5);
                            cess.setCellValue(out.getCess());
                        }
                    }
                }
            }
            if (inter_state_supplies.size() > 0) {
                // Inter-state supplies go on the second sheet, starting at row 2 with one new row
                // per supply in query order: column 0 holds the place of supply, then taxable
                // value and IGST pairs in columns 1-2, 3-4 and 5-6 for the u, c and Uin getter
                // groups.
                HSSFSheet sheets2 = myWorkBook.getSheetAt(1);
                int rowPos = 2;
                for (InterStateSupply st : inter_state_supplies) {
                    Row rowDate = sheets2.createRow(rowPos);
                    Cell place_of_supply = rowDate.createCell(0);
                    place_of_supply.setCellValue(st.getSupply_state());
                    Cell uTaxableValue = rowDate.createCell(1);
                    uTaxableValue.setCellValue(st.getuTaxableValue());
                    Cell uIgst = rowDate.createCell(2);
                    uIgst.setCellValue(st.getuIgst());
                    Cell cTaxableValue = rowDate.createCell(3);
                    cTaxableValue.setCellValue(st.getcTaxableValue());
                    Cell cIgst = rowDate.createCell(4);
                    cIgst.setCellValue(st.getcIgst());
                    Cell unTaxableValue = rowDate.createCell(5);
                    unTaxableValue.setCellValue(st.getUinTaxableValue());
                    Cell unIgst = rowDate.createCell(6);
                    unIgst.setCellValue(st.getUinIgst());
                    rowPos++;
                }
            }

            if (itc_results.size() > 0) {
                HSSFSheet sheets3 = myWorkBook.getSheetAt(2);
                double igstIn = 0.00;
                double cgstIn = 0.00;
                double sgstIn = 0.00;
                double cessIn = 0.00;
                for (ITC itc : itc_results) {
                    // Types 0 and 1 are added into running sums; type 2 fills row 7 and every
                    // other type fills row 8, with IGST, CGST, SGST and cess in columns 1 to 4.
                    if (itc.getType() == 0 || itc.getType() == 1) {
                        igstIn += itc.getIgst();
                        cgstIn += itc.getCgst();
                        sgstIn += itc.getSgst();
                        cessIn += itc.getCess();
                    } else if (itc.getType() == 2) {
                        Row rowDate = sheets3.getRow(7);
                        Cell atLeastOneIgst = rowDate.createCell(1);
                        atLeastOneIgst.setCellValue(itc.getIgst());
                        Cell atLeastOneCgst = rowDate.createCell(2);
                        atLeastOneCgst.setCellValue(itc.getCgst());
                        Cell atLeastOneSgst = rowDate.createCell(3);
                        atLeastOneSgst.setCellValue(itc.getSgst());
                        Cell atLeastOneCess = rowDate.createCell(4);
                        atLeastOneCess.setCellValue(itc.getCess());
                    } else {
                        Row rowDate = sheets3.getRow(8);
                        Cell viaReverseIgst = rowDate.createCell(1);
                        viaReverseIgst.setCellValue(itc.getIgst());
                        Cell viaReverseCgst = rowDate.createCell(2);
                        viaReverseCgst.setCellValue(itc.getCgst());
                        Cell viaReverseSgst = rowDate.createCell(3);
                        viaReverseSgst.setCellValue(itc.getSgst());
                        Cell viaReverseCess = rowDate.createCell(4);
                        viaReverseCess.setCellValue(itc.getCess());
                    }
                    // Row 6 is rewritten on every pass with the running sums, so it ends up
                    // holding the totals of types 0 and 1. Two type 0 entries with IGST 100 and 50
                    // leave 150 in column 1; if only types 2 and above occur, it shows zeros.
                    Row rowDate = sheets3.getRow(6);
                    Cell totalIgstIn = rowDate.createCell(1);
                    totalIgstIn.setCellValue(igstIn);
                    Cell totalCgstIn = rowDate.createCell(2);
                    totalCgstIn.setCellValue(cgstIn);
                    Cell totalSgstIn = rowDate.createCell(3);
                    totalSgstIn.setCellValue(sgstIn);
                    Cell totalCessIn = rowDate.createCell(4);
                    totalCessIn.setCellValue(cessIn);
                }
            }

            if (purchaseValues.size() > 0) {
                HSSFSheet sheets4 = myWorkBook.getSheetAt(3);
                // One value goes to column 1 of row 1 on the fourth sheet, two values go to
                // columns 1 and 2, and any other count writes nothing.
                Row rowDate = sheets4.getRow(1);
                if (purchaseValues.size() == 1) {
                    Cell purchase_cell = rowDate.createCell(1);
                    purchase_cell.setCellValue(purchaseValues.get(0).doubleValue());
                }
                if (purchaseValues.size() == 2) {
                    Cell purchase_cell1 = rowDate.createCell(1);
                    purchase_cell1.setCellValue(purchaseValues.get(0).doubleValue());
                    Cell purchase_cell2 = rowDate.createCell(2);
                    purchase_cell2.setCellValue(purchaseValues.get(1).doubleValue());
                }
            }

            // mkdir creates only the Documents folder itself, which is enough because getFilesDir
            // returns a directory that already exists.
            File directory = new File(getFilesDir() + "/Documents");
            if (!directory.exists()) {
                directory.mkdir();
            }
            // Dashes become underscores, giving names like
            // GSTR_3B_REPORT_dd_MM_yyyy_TO_dd_MM_yyyy.xls; generating the same range again
            // overwrites the earlier file, because FileOutputStream truncates it.
            reportFile = new File(directory.getAbsolutePath(), "GSTR_3B_REPORT_" + fromDate.replace("-", "_") + "_TO_"
                    + toDate.replace("-", "_") + ".xls");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(reportFile);
                myWorkBook.write(out);
            } catch (Exception e) {
                // the viewer is not opened when the report could not be written
                Toast.makeText(this, "Report could not be saved", Toast.LENGTH_SHORT).show();
                return;
            } finally {
                // The stream is closed on both paths; a failure to close is only logged and does
                // not stop the viewer from opening.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Covers opening the asset, parsing the template and filling cells, such as a template
            // row that is missing; no file is opened after this.
            ex.printStackTrace();
            Toast.makeText(this, "Report could not be created", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the workbook was written, since both failure paths return.
        openReportFile();
    }

    private void openReportFile() {
        // Checks whether any activity handles ACTION_VIEW for the Excel MIME type before sending
        // the file, because startActivity throws ActivityNotFoundException when no activity can.
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/vnd.ms-excel");
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String PROVIDER_DESCRIPTION = getApplicationContext().getPackageName() + ".provider";
            // The authority is the package name plus .provider. It must match a FileProvider
            // declared by the app whose configured paths cover the Documents folder under
            // getFilesDir, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, PROVIDER_DESCRIPTION, reportFile);
            // The read grant lets the receiving viewer open the content URI for this request.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            startActivity(intent);
        } else {
            Toast.makeText(this, "Download a PDF Viewer to see the generated PDF", Toast.LENGTH_SHORT).show();
        }
    }
}
