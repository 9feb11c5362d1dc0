/*
 * Lets the user pick an Excel workbook of parties, parses its first sheet on a worker thread into
 * Party objects with per-field checks, and shows them split into valid and invalid tabs before
 * saving. The file picker's result feeds importExcelRows, which fills allParties.
 * showFilteredParties then copies either the error-free or the flagged rows into visibleParties,
 * the same list the adapter displays. The import button confirms and hands a copy of
 * visibleParties to insertParties, which saves on a worker thread and closes the screen on
 * success. A second launcher writes a bundled sample workbook to a location the user chooses.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.importData;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;


import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ImportPartyAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.DatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FilePathResolver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import androidx.core.view.WindowCompat;

public class ImportPartyActivity extends AppCompatActivity {
    TextView invalidTabText;
    TextView fileNameText;
    DatabaseHelper database;
    /**
     * Every row parsed from the last picked file, valid or flagged. It is cleared at the start of
     * each import, and the UI reads it only after the parse posts back to the main thread.
     */
    List<Party> allParties;
    /**
     * Filled once by loadLookupMaps from the database, mapping unit short names and GST names to
     * their ids.
     */
    HashMap<String, Integer> unitIds,gstIds;
    LinearLayout validTab,invalidTab;
    Button cancelButton,importButton;
    MaterialCardView importFileCard,downloadSampleCard;
    CardView importCardView;
    RelativeLayout resultsLayout,validPartiesLayout;
    PrintStatusCallback preferences;
    RecyclerView partyRecycler;
    /**
     * The adapter is constructed with this exact list object, so showFilteredParties clears and
     * refills it in place and then notifies the adapter rather than assigning a new list.
     */
    List<Party> visibleParties;
    ImportPartyAdapter partyAdapter;
    TextView validTabText,totalPartiesText;
    LinearLayoutManager layoutManager;
    ImageView fileIcon,clearFileButton;
    NestedScrollView contentScroll;
    /**
     * Selected tab: true lists rows without errors, false lists rows whose hasError flag is set.
     */
    boolean showValidParties = true;
    /**
     * Exact, case-sensitive values accepted in column 15. Any other text is stored as an empty
     * payment term.
     */
    String[] paymentTermOptions = { "Payment Term", "Net 0", "Net 1", "Net 7", "Net 15", "Net 30", "Net 90" };
    /**
     * Exact values accepted in column 3. Any other non-empty text marks the row invalid.
     */
    String[] gstTypeOptions = { "Unregistered/Consumer", "Registered - Regular", "Registered - Composite"};
    /**
     * Values accepted in column 14. Anything else, including a blank cell, falls back to "None".
     */
    String[] openingBalanceOptions = { "None", "To Receive - Credit", "To Pay - Balance" };
    private String[] stateNames;
    /**
     * Built from the indian_states array for constant-time lookups. State cells (columns 5 and 10)
     * that do not match an entry exactly are left unset without flagging the row.
     */
    Set<String> stateSet;

    /**
     * Registered in a field initializer so the registration happens before the activity starts,
     * which registerForActivityResult requires.
     */
    ActivityResultLauncher pickFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    // -1 is Activity.RESULT_OK. A cancelled picker returns a different code and
                    // nothing changes.
                    if (result.getResultCode() == -1) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri uri = data.getData();
                            // The icon switches to the loaded look before parsing starts, whether
                            // or not the file later parses.
                            fileIcon.setImageResource(R.drawable.green_excel);
                            fileIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // getDisplayName falls back to the uri's last path segment, so an
                            // empty or null name only hides the label.
                            String displayName = getDisplayName(uri);
                            if (displayName != null && !displayName.isEmpty()) {
                                fileNameText.setVisibility(View.VISIBLE);
                                fileNameText.setText(displayName);
                            } else {
                                fileNameText.setVisibility(View.GONE);
                            }
                            importExcelRows(uri, displayName);
                        }
                    }
                }
            });

    /**
     * Receives the destination chosen in the create-document dialog and streams the bundled sample
     * workbook into it.
     */
    ActivityResultLauncher createFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    // Only RESULT_OK (-1) continues. Cancelling the save dialog writes nothing.
                    if (result.getResultCode() != -1) return;
                    Intent data = result.getData();
                    if (data != null) {
                        writeSampleFile(data.getData());
                    }
                }
            });

    /**
     * Pads the view by the system bar insets so edge-to-edge content is not drawn under the status
     * and navigation bars. Returning the insets unconsumed lets child views still receive them.
     */
    private static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        // 7 selects the system bars insets
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Public entry point with the same behaviour as applySystemBarInsets.
     */
    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        return applySystemBarInsets(view, insets);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_party);
        // On API 35 and later the window is laid out behind the system bars and the root view is
        // padded by their insets instead. Older versions keep the default window fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View main = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> applySystemBarInsets(v, insets));
        }
        setupActionBar();
        database = new DatabaseHelper(this);
        preferences = new PrintStatusCallback(this);
        allParties = new ArrayList<>();
        unitIds = new HashMap<>();
        gstIds = new HashMap<>();
        visibleParties = new ArrayList<>();
        stateNames = getResources().getStringArray(R.array.indian_states);
        stateSet = new HashSet<>(Arrays.asList(stateNames));
        contentScroll = findViewById(R.id.contentScroll);
        downloadSampleCard = findViewById(R.id.downloadSampleCard);
        clearFileButton = findViewById(R.id.clearFileButton);
        fileIcon = findViewById(R.id.file_view_icon);
        importFileCard = findViewById(R.id.import_file_card);
        importCardView = findViewById(R.id.importCardView);
        resultsLayout = findViewById(R.id.results_layout);
        totalPartiesText = findViewById(R.id.total_parties);
        validTab = findViewById(R.id.validTab);
        invalidTab = findViewById(R.id.invalidTab);
        validTabText = findViewById(R.id.validTabText);
        invalidTabText = findViewById(R.id.invalidTabText);
        partyRecycler = findViewById(R.id.partyRecycler);
        validPartiesLayout = findViewById(R.id.valid_layout);
        cancelButton = findViewById(R.id.cancel_btn);
        importButton = findViewById(R.id.import_btn);
        fileNameText = findViewById(R.id.file_nameText);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        partyRecycler.setLayoutManager(layoutManager);
        partyRecycler.setHasFixedSize(false);
        partyAdapter = new ImportPartyAdapter(this, visibleParties);
        partyRecycler.setAdapter(partyAdapter);


        // The outer card and the inner card view both open the same picker.
        importFileCard.setOnClickListener(v -> {
            openFilePicker();
        });
        importCardView.setOnClickListener(v -> {
            openFilePicker();
        });

        downloadSampleCard.setOnClickListener(v -> {
            createSampleFile();
        });
        // Only the icon is reset here. The file name label, parsed rows and results view keep
        // their current state.
        clearFileButton.setOnClickListener(v -> {
            fileIcon.setImageResource(R.drawable.sheet);
            fileIcon.setScaleType(ImageView.ScaleType.CENTER);
        });
        // The tabs only flip showValidParties and rebuild visibleParties from allParties. The file
        // is not read again.
        validTab.setOnClickListener(v -> {
            showValidParties = true;
            showFilteredParties();
        });
        invalidTab.setOnClickListener(v -> {
            showValidParties = false;
            showFilteredParties();
        });
        // Imports whatever visibleParties currently holds. That is the error-free rows when the
        // Valid tab is selected and the flagged rows when the Invalid tab is.
        importButton.setOnClickListener(v -> {
            if (visibleParties == null || visibleParties.isEmpty()) {
                Toast.makeText(this, "No party found for import.", Toast.LENGTH_SHORT).show();
                return;
            }
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
            dialog.setTitle(getString(R.string.import_party));
            // The count shown in the confirmation comes from the same list that is then saved.
            dialog.setMessage(getString(R.string.do_you_want_to_import , String.valueOf(visibleParties.size())));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
                // The confirmation dialog is passed along so insertParties can dismiss it once
                // saving has finished.
                insertParties(visibleParties, dialog1);
            });
            dialog.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> {
                dialog1.dismiss();
            });
            dialog.create().show();
        });
        // Both lookup maps are read from the database synchronously on the main thread while the
        // activity is created.
        loadLookupMaps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in setupActionBar finishes the activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openFilePicker() {
        String[] mimeTypes = {
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
        // ACTION_OPEN_DOCUMENT returns a content uri whose data is then read through the content
        // resolver.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        pickFileLauncher.launch(intent);
    }

    private void createSampleFile() {
        // The user picks the folder and may change the name. EXTRA_TITLE only suggests the default
        // file name.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_TITLE, "sample_party_import_file.xlsx");
        createFileLauncher.launch(intent);
    }

    /**
     * Parsing runs on a new single-thread executor, and the result is handed back through a
     * main-looper handler. allParties is cleared first, so picking a second file replaces the rows
     * already loaded.
     */
    private void importExcelRows(Uri uri, String fileName) {
        // This progress dialog is dismissed in the runnable posted after parsing, on success and
        // failure alike.
        ProgressDialogUtil.show(this, "Loading.. Please Wait..");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        allParties.clear();
        executor.execute(() -> {
            // try-with-resources closes both the stream and the workbook. WorkbookFactory detects
            // from the content whether it is the .xls or .xlsx format.
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 Workbook workbook = WorkbookFactory.create(inputStream)) {
                // Only the first sheet is read; any other sheets are ignored.
                Sheet sheet = workbook.getSheetAt(0);
                // The sheet iterator visits only rows that exist in the file, so fully blank rows
                // that were never written do not produce parties.
                for (Row row : sheet) {
                    // first row holds the column headers
                    if (row.getRowNum() == 0) continue;
                    // Columns are read by fixed index: 0 type, 1 name, 2 phone, 3 GST type, 4
                    // GSTIN, 5 state, 6 address, 7 pincode, 8 has delivery, 9 same as billing, 10
                    // to 12 delivery state, address and pincode, 13 opening balance, 14 its type,
                    // 15 payment term, 16 station.
                    Party party = new Party();
                    // Only the exact text "Supplier" gives a supplier. Any other text, or a
                    // missing cell, defaults to Customer.
                    if (row.getCell(0) != null && row.getCell(0).getStringCellValue() != null) {
                        if (row.getCell(0).getStringCellValue().equals("Supplier")) {
                            party.setParty_type("Supplier");
                        } else {
                            party.setParty_type("Customer");
                        }
                    } else {
                        party.setParty_type("Customer");
                    }
                    // The name is required, so a missing or empty cell flags the row.
                    // Whitespace-only text is not empty and passes.
                    if (row.getCell(1) != null && row.getCell(1).getStringCellValue() != null) {
                        if (!row.getCell(1).getStringCellValue().isEmpty()) {
                            party.setParty_name(row.getCell(1).getStringCellValue());
                        } else {
                            party.setHasError(true);
                            party.setParty_name(null);
                            party.setNameError("Invalid Party Name.");
                        }
                    } else {
                        party.setHasError(true);
                        party.setParty_name(null);
                        party.setNameError("Invalid Party Name.");
                    }
                    // Numbers typed into cells come back as doubles, so they are cast to long to
                    // drop the fraction: 9876543210.0 becomes "9876543210". Any other cell type,
                    // such as a formula or blank, leaves the phone unset.
                    if (row.getCell(2) != null) {
                        if (row.getCell(2).getCellType() == CellType.NUMERIC.getCode()) {
                            party.setParty_phone(String.valueOf((long) row.getCell(2).getNumericCellValue()));
                        } else if (row.getCell(2).getCellType() == CellType.STRING.getCode()) {
                            party.setParty_phone(row.getCell(2).getStringCellValue());
                        }
                    }
                    // A blank GST type is allowed and left unset. Only non-empty text outside
                    // gstTypeOptions flags the row.
                    if (row.getCell(3) != null && row.getCell(3).getStringCellValue() != null && !row.getCell(3).getStringCellValue().isEmpty()) {
                        if (row.getCell(3).getStringCellValue().equals(gstTypeOptions[0])
                                || row.getCell(3).getStringCellValue().equals(gstTypeOptions[1])
                                || row.getCell(3).getStringCellValue().equals(gstTypeOptions[2])) {
                            party.setParty_gst_type(row.getCell(3).getStringCellValue());
                        } else {
                            party.setHasError(true);
                            party.setParty_gst_type(null);
                            party.setGstTypeError("Invalid GST Type.");
                        }
                    }
                    // GSTIN is optional. When present it has to pass AppUtils.isValidGstin,
                    // otherwise the row is flagged and the number cleared.
                    if (row.getCell(4) != null && !row.getCell(4).getStringCellValue().isEmpty()) {
                        if (AppUtils.isValidGstin(row.getCell(4).getStringCellValue())) {
                            party.setParty_gst_number(row.getCell(4).getStringCellValue());
                        } else {
                            party.setHasError(true);
                            party.setParty_gst_number(null);
                            party.setGstError("Invalid GSTIN Number.");
                        }
                    }
                    // An unrecognised state name is dropped rather than flagged, so the row can
                    // still count as valid.
                    if (row.getCell(5) != null && !row.getCell(5).getStringCellValue().isEmpty()
                            && stateSet.contains(row.getCell(5).getStringCellValue())) {
                        party.setParty_state(row.getCell(5).getStringCellValue());
                    }
                    if (row.getCell(6) != null && !row.getCell(6).getStringCellValue().isEmpty()) {
                        party.setParty_address(row.getCell(6).getStringCellValue());
                    }
                    // Same numeric-to-long conversion as the phone: 560001.0 becomes "560001".
                    if (row.getCell(7) != null) {
                        if (row.getCell(7).getCellType() == CellType.NUMERIC.getCode()) {
                            party.setParty_pincode(String.valueOf((long) row.getCell(7).getNumericCellValue()));
                        } else if (row.getCell(7).getCellType() == CellType.STRING.getCode()) {
                            party.setParty_pincode(row.getCell(7).getStringCellValue());
                        }
                    }
                    // Any non-empty value other than "No", in any case, means yes, so "Yes", "Y"
                    // and "true" all give 1. A blank or missing cell gives 0.
                    if (row.getCell(8) != null && row.getCell(8).getStringCellValue() != null) {
                        if (!row.getCell(8).getStringCellValue().isEmpty()) {
                            party.setHas_delivery_address(row.getCell(8).getStringCellValue().equalsIgnoreCase("No") ? 0 : 1);
                        } else {
                            party.setHas_delivery_address(0);
                        }
                    } else {
                        party.setHas_delivery_address(0);
                    }
                    // Same rule as column 8: only "No", blank or missing gives 0.
                    if (row.getCell(9) != null && row.getCell(9).getStringCellValue() != null) {
                        if (!row.getCell(9).getStringCellValue().isEmpty()) {
                            party.setSame_as_billing(row.getCell(9).getStringCellValue().equalsIgnoreCase("No") ? 0 : 1);
                        } else {
                            party.setSame_as_billing(0);
                        }
                    } else {
                        party.setSame_as_billing(0);
                    }
                    // Delivery fields are filled only when has-delivery is 1. With same-as-billing
                    // also 1, they copy the billing address, state and pincode parsed above, which
                    // is why those columns are read first. Otherwise columns 10 to 12 supply them.
                    // When has-delivery is 0, the delivery columns are not read at all.
                    if (party.getHas_delivery_address() == 1) {
                        if (party.getSame_as_billing() == 1) {
                            party.setParty_delivery_address(party.getParty_address());
                            party.setParty_delivery_state(party.getParty_state());
                            party.setParty_delivery_pincode(party.getParty_pincode());
                        } else {
                            if (row.getCell(10) != null && !row.getCell(10).getStringCellValue().isEmpty()
                                    && stateSet.contains(row.getCell(10).getStringCellValue())) {
                                party.setParty_delivery_state(row.getCell(10).getStringCellValue());
                            }
                            if (row.getCell(11) != null && !row.getCell(11).getStringCellValue().isEmpty()) {
                                party.setParty_delivery_address(row.getCell(11).getStringCellValue());
                            }
                            if (row.getCell(12) != null) {
                                if (row.getCell(12).getCellType() == CellType.NUMERIC.getCode()) {
                                    party.setParty_delivery_pincode(String.valueOf((long) row.getCell(12).getNumericCellValue()));
                                } else if (row.getCell(12).getCellType() == CellType.STRING.getCode()) {
                                    party.setParty_delivery_pincode(row.getCell(12).getStringCellValue());
                                }
                            }
                        }
                    }
                    // Accepts a numeric cell, or text that parses as a double. Text such as
                    // "1,000" fails to parse, is logged, and leaves the balance as the Party
                    // constructor set it.
                    if (row.getCell(13) != null) {
                        if (row.getCell(13).getCellType() == CellType.NUMERIC.getCode()) {
                            try {
                                party.setParty_opening_bal(row.getCell(13).getNumericCellValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (row.getCell(13).getCellType() == CellType.STRING.getCode()
                                && !row.getCell(13).getStringCellValue().isEmpty()) {
                            try {
                                party.setParty_opening_bal(Double.parseDouble(row.getCell(13).getStringCellValue()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A blank, missing or unrecognised balance type is stored as "None".
                    if (row.getCell(14) != null && row.getCell(14).getStringCellValue() != null) {
                        if (!row.getCell(14).getStringCellValue().isEmpty()) {
                            if (row.getCell(14).getStringCellValue().equals(openingBalanceOptions[0])
                                    || row.getCell(14).getStringCellValue().equals(openingBalanceOptions[1])
                                    || row.getCell(14).getStringCellValue().equals(openingBalanceOptions[2])) {
                                party.setParty_open_bal_type(row.getCell(14).getStringCellValue());
                            } else {
                                party.setParty_open_bal_type("None");
                            }
                        } else {
                            party.setParty_open_bal_type("None");
                        }
                    } else {
                        party.setParty_open_bal_type("None");
                    }
                    // A recognised term is stored as written. A blank or missing cell, "None", or
                    // any other text such as "Net 45" stores an empty string.
                    if (row.getCell(15) != null && row.getCell(15).getStringCellValue() != null) {
                        if (!row.getCell(15).getStringCellValue().isEmpty()) {
                            if (row.getCell(15).getStringCellValue().equals(paymentTermOptions[0])
                                    || row.getCell(15).getStringCellValue().equals(paymentTermOptions[1])
                                    || row.getCell(15).getStringCellValue().equals(paymentTermOptions[2])
                                    || row.getCell(15).getStringCellValue().equals(paymentTermOptions[3])
                                    || row.getCell(15).getStringCellValue().equals(paymentTermOptions[4])
                                    || row.getCell(15).getStringCellValue().equals(paymentTermOptions[5])
                                    || row.getCell(15).getStringCellValue().equals(paymentTermOptions[6])) {
                                party.setParty_payment_term(row.getCell(15).getStringCellValue());
                            } else {
                                if (row.getCell(15).getStringCellValue().equalsIgnoreCase("None")) {
                                    party.setParty_payment_term("");
                                } else {
                                    party.setParty_payment_term("");
                                }
                            }
                        } else {
                            party.setParty_payment_term("");
                        }
                    } else {
                        party.setParty_payment_term("");
                    }
                    if (row.getCell(16) != null && !row.getCell(16).getStringCellValue().isEmpty()) {
                        party.setParty_station(row.getCell(16).getStringCellValue());
                    }
                    // Every data row is added, valid or flagged; showFilteredParties splits them
                    // later.
                    allParties.add(party);
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImportPartyActivity.this, "Invalid excel file. Please download sample file and add your data same way.1", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImportPartyActivity.this, "Invalid excel file. Please download sample file and add your data same way.2", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Posted after the try so it runs whether parsing succeeded or not. It is the single
            // place that hides the progress dialog and refreshes the lists.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ProgressDialogUtil.isShowing()) {
                        ProgressDialogUtil.dismiss();
                    }
                    // With no rows the picker area stays visible. showFilteredParties still runs,
                    // so both tab counts drop to zero.
                    if (allParties.isEmpty()) {
                        Toast.makeText(ImportPartyActivity.this, "No party found for import. Please check your excel file.", Toast.LENGTH_SHORT).show();
                        showFilteredParties();
                    } else {
                        // Once any row was parsed, the picker area is swapped for the results
                        // view.
                        contentScroll.setVisibility(View.GONE);
                        resultsLayout.setVisibility(View.VISIBLE);
                        totalPartiesText.setText("Total Parties: " + allParties.size());
                        showFilteredParties();
                    }
                }
            });
        });
        // shutdown lets the already submitted parse task finish and then releases the thread. It
        // does not wait or cancel.
        executor.shutdown();
    }

    /**
     * Rebuilds visibleParties from allParties for the selected tab and restyles both tabs. Each
     * branch counts valid and invalid rows in one pass. For example, 10 rows with 3 flagged give
     * "Valid (7)" and "Invalid (3)". On the Valid tab a zero count is omitted, so the label reads
     * just "Valid".
     */
    private void showFilteredParties() {
        if (showValidParties) {
            visibleParties.clear();
            int validParties = 0,invalidParties = 0;
            for (Party p : allParties) {
                if (!p.isHasError()) {
                    visibleParties.add(p);
                    validParties ++;
                }else{
                    invalidParties++;
                }
            }
            partyRecycler.setVisibility(View.VISIBLE);
            // The valid-only layout appears only on the Valid tab, and only when that tab has
            // rows.
            validPartiesLayout.setVisibility(
                    visibleParties.isEmpty() ? View.GONE : View.VISIBLE
            );
            validTab.setBackground(getDrawable(R.drawable.selected_left_tab_background));
            invalidTab.setBackground(getDrawable(R.drawable.non_selected_right_tab_background));
            validTabText.setTextColor(getResources().getColor(R.color.black));
            invalidTabText.setTextColor(getResources().getColor(R.color.template_6));
            validTabText.setText("Valid"+(validParties > 0 ? " ("+validParties+")" : ""));
            invalidTabText.setText("Invalid ("+invalidParties+")");
            // A full refresh is used because the list was cleared and refilled in place, so item
            // positions no longer match.
            partyAdapter.notifyDataSetChanged();

        } else {
            visibleParties.clear();
            int validParties = 0,invalidParties = 0;
            for (Party p : allParties) {
                if (p.isHasError()) {
                    visibleParties.add(p);
                    invalidParties ++;
                }else{
                    validParties++;
                }
            }
            partyRecycler.setVisibility(View.VISIBLE);
            // The valid-only layout is always hidden on the Invalid tab.
            validPartiesLayout.setVisibility(View.GONE);
            validTab.setBackground(getDrawable(R.drawable.non_selected_left_tab_background));
            invalidTab.setBackground(getDrawable(R.drawable.selected_right_tab_background));
            validTabText.setTextColor(getResources().getColor(R.color.template_6));
            invalidTabText.setTextColor(getResources().getColor(R.color.black));
            validTabText.setText("Valid ("+validParties+")");
            invalidTabText.setText("Invalid ("+invalidParties+")");
            partyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the bundled asset to the chosen uri and then tells the user where it went. The
     * resolved path has the /storage/emulated/0 prefix stripped, so
     * /storage/emulated/0/Download/x.xlsx is shown as /Download/x.xlsx. When no path resolves, a
     * generic message naming the sample file is shown instead.
     */
    private void writeSampleFile(Uri uri) {
        try {
            OutputStream outputStream = getContentResolver().openOutputStream(uri);
            // copyStream closes both streams itself, so neither is closed here.
            if (!copyStream(getAssets().open("sample_party_import_file.xlsx"), outputStream)) {
                Toast.makeText(this, "File Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            String filePath = FilePathResolver.getPath(this, uri);
            String msg = "A sample import party excel file has been saved at your selected location.\nFile Name: sample_party_import_file.xlsx";
            if (filePath != null) {
                msg = "A sample import party excel file has been saved at "+filePath.replace("/storage/emulated/0", "");
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("File Saved");
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.ok), (di, i) -> di.dismiss());
            builder.create().show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "File Download Failed", Toast.LENGTH_SHORT).show();
        }
    }

    // Copies everything and closes both streams; returns false if copying failed.
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            // Copies in 1 KB chunks, so memory use stays constant whatever the asset's size.
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // The finally block still closes both streams before this value is returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * For content uris, asks the provider for OpenableColumns.DISPLAY_NAME. For other schemes, or
     * when the query gives no row or no such column, it falls back to the uri's last path segment.
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex != -1) {
                            result = cursor.getString(nameIndex);
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading the row throws.
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Maps GST names and unit short names to their ids. When a name repeats, the last entry's id
     * wins because put overwrites. A null or empty list leaves its map empty.
     */
    private void loadLookupMaps() {
        List<Gst> gstList = database.getAllGst();
        if (gstList != null && !gstList.isEmpty()) {
            for (Gst tax : gstList) {
                gstIds.put(tax.getGst_name(), tax.getGst_id());
            }
        }
        List<Units> units = database.loadUnits();
        if (units != null && !units.isEmpty()) {
            for (Units unit : units) {
                unitIds.put(unit.getUnit_short_name(), unit.getUnit_id());
            }
        }
    }

    /**
     * saveParties runs on a background thread, and the result is handled back on the main thread.
     * On success the screen closes. On failure it stays open with both lists unchanged, so the
     * import can be retried.
     */
    private void insertParties(List<Party> parties, DialogInterface dialog) {
        ProgressDialogUtil.show(this, "Loading.. Please Wait..");
        // A copy is saved so that tab switches, which clear and refill visibleParties on the main
        // thread, cannot change the list while the worker reads it.
        List<Party> toSave = new ArrayList<>(parties);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // The result is captured so the posted runnable can choose between closing the screen
            // and staying open.
            boolean saved = database.saveParties(toSave);
            handler.post(() -> {
                if (ProgressDialogUtil.isShowing()) {
                    ProgressDialogUtil.dismiss();
                }
                // The confirmation dialog stays open while saving and is dismissed here in both
                // outcomes.
                if (dialog != null) dialog.dismiss();
                if (saved) {
                    Toast.makeText(this, "Import Done.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "Error Occurred While Inserting Party.", Toast.LENGTH_SHORT).show();
                }
            });
        });
        // shutdown only stops new tasks; the submitted save still runs to completion.
        executor.shutdown();

    }

    /**
     * Requires the theme to supply a support action bar. Without one, getSupportActionBar returns
     * null and the first call throws.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Import Parties");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
}
