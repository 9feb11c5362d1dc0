/*
 * Imports products from an Excel workbook. The user picks a file, which is parsed off the main
 * thread into Product objects. Each row is checked against unit and GST names loaded from the
 * database, and the results are shown split into valid and invalid tabs before the user confirms a
 * database insert. loadLookups must fill the lookup maps in onCreate before any parse reads them.
 * The parse worker builds only a local list and hands it to the main thread, which alone replaces
 * allProducts and, through refreshTabs, filteredProducts. A separate flow copies a bundled sample
 * workbook to a location the user picks in the system document creator.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.importData;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;


import android.app.Activity;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ImportProductAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FilePathResolver;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.core.view.WindowCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportProductActivity extends AppCompatActivity {

    MaterialCardView uploadCard, sampleCard;

    Button importButton, sampleButton;

    ImageView previewImage, clearPreviewButton;
    TextView fileNameText;

    BillingDatabaseHelper dbHelper;

    PrintStatusCallback settings;
    /**
     * allProducts holds every parsed row of the last file. filteredProducts is the subset the
     * selected tab shows; refreshTabs clears and refills it in place. It is also the list the
     * import button offers for insert.
     */
    List<Product> allProducts, filteredProducts;
    ImportProductAdapter productAdapter;

    /**
     * Name-to-id maps filled once by loadLookups: units keyed by short name, GST rates keyed by
     * GST name. If a name appears twice, the later row's id wins. The parse worker reads both
     * maps, so they must not change while a parse runs.
     */
    HashMap<String, Integer> unitIdsByName, gstIdsByName;

    /**
     * A second upload target that opens the same picker as uploadCard.
     */
    CardView uploadCardAlt;

    RelativeLayout summaryLayout, productListContainer;
    TextView totalCountText, validCountText, invalidCountText;
    LinearLayout validTab, invalidTab;
    RecyclerView productRecyclerView;
    LinearLayoutManager layoutManager;

    /**
     * true makes refreshTabs list rows without errors, false rows with errors. Tab clicks flip it,
     * and its value carries over when a new file is parsed.
     */
    boolean showingValid = true;

    /**
     * A single worker thread, so files picked in quick succession are parsed one after another in
     * pick order. Their results are posted in that same order, so the last file picked is the one
     * left on screen.
     */
    private final ExecutorService parseExecutor = Executors.newSingleThreadExecutor();

    NestedScrollView importScrollView;
    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the result API requires. On RESULT_OK it shows the spreadsheet icon and the file name, then
     * starts parsing. A cancelled pick changes nothing.
     */
    ActivityResultLauncher<Intent> openFileLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    previewImage.setImageResource(R.drawable.ic_excel);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // A null or empty name hides the label, but parsing still runs for that URI.
                    String fileName = resolveFileName(uri);
                    if (fileName != null && !fileName.isEmpty()) {
                        fileNameText.setVisibility(View.VISIBLE);
                        fileNameText.setText(fileName);
                    } else {
                        fileNameText.setVisibility(View.GONE);
                    }
                    // The name is passed along, but only the URI is used to open the file.
                    parseExcelFile(uri, fileName);
                }
            });

    /**
     * Receives the destination chosen in the create-document screen that saveSampleFile opens. A
     * cancel writes nothing.
     */
    ActivityResultLauncher<Intent> createFileLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    writeSampleAndShowDialog(uri);
                }
            });

    /**
     * Pads the view by the system bar insets and returns them unconsumed, so views below it still
     * receive the same insets. Example: a 24px status bar and a 48px navigation bar give top
     * padding 24 and bottom padding 48.
     */
    public static WindowInsetsCompat handleWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_product);

        // Edge-to-edge drawing is enabled only from VANILLA_ICE_CREAM on. Earlier releases keep
        // the default window fitting, and the margin view gets no inset padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View scrollContainerV = findViewById(R.id.margin);
            // Pad the container by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(scrollContainerV, ImportProductActivity::handleWindowInsets);
        }

        this.setupActionBar();

        // Opened here so that loadLookups at the end of onCreate can read units and GST rates from
        // it.
        dbHelper = new BillingDatabaseHelper(this);
        settings = new PrintStatusCallback(this);

        allProducts = new ArrayList<>();
        unitIdsByName = new HashMap<>();
        gstIdsByName = new HashMap<>();
        filteredProducts = new ArrayList<>();

        // View references
        importScrollView = findViewById(R.id.importScrollView);
        sampleCard = findViewById(R.id.sampleCard);
        clearPreviewButton = findViewById(R.id.clearPreviewButton);
        previewImage = findViewById(R.id.previewImage);
        uploadCard = findViewById(R.id.uploadCard);
        uploadCardAlt = findViewById(R.id.uploadCardAlt);
        summaryLayout = findViewById(R.id.summaryLayout);
        totalCountText = findViewById(R.id.totalCountText);
        validTab = findViewById(R.id.validTab);
        invalidTab = findViewById(R.id.invalidTab);
        validCountText = findViewById(R.id.validCountText);
        invalidCountText = findViewById(R.id.invalidCountText);
        productRecyclerView = findViewById(R.id.productRecyclerView);
        productListContainer = findViewById(R.id.productListContainer);
        sampleButton = findViewById(R.id.sampleButton);
        importButton = findViewById(R.id.importButton);
        fileNameText = findViewById(R.id.fileNameText);


        // A vertical list backed by filteredProducts. Its size is not fixed, because the row count
        // changes with every tab refresh.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.setHasFixedSize(false);
        productAdapter = new ImportProductAdapter(this, filteredProducts);
        productRecyclerView.setAdapter(productAdapter);

        // Click listeners
        uploadCard.setOnClickListener(v -> openFilePicker());
        uploadCardAlt.setOnClickListener(v -> openFilePicker());
        sampleCard.setOnClickListener(v -> saveSampleFile());
        // Only the preview image is reset; the parsed lists, counts and summary stay as they were.
        clearPreviewButton.setOnClickListener(view -> {
            previewImage.setImageResource(R.drawable.ic_image_upload);
            previewImage.setScaleType(ImageView.ScaleType.CENTER);
        });
        // Each tab click only sets the flag and rebuilds the list; nothing is parsed again.
        validTab.setOnClickListener(view -> {
            showingValid = true;
            refreshTabs();
        });
        invalidTab.setOnClickListener(view -> {
            showingValid = false;
            refreshTabs();
        });
        // Both the count in the message and the rows inserted come from filteredProducts, as last
        // built by refreshTabs for the selected tab. An empty list shows only a toast.
        importButton.setOnClickListener(view -> {
            if (filteredProducts != null && !filteredProducts.isEmpty()) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                String title = getString(R.string.confirm_import);
                builder.setTitle(title);
                builder.setMessage(getString(R.string.please_confirm_to_import_these_items, String.valueOf(filteredProducts.size())));
                builder.setCancelable(true);
                // The dialog is passed on so saveProducts can dismiss it once the insert finishes.
                builder.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> saveProducts(filteredProducts, dialogInterface));
                builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss());
                builder.create().show();
            } else Toast.makeText(this, "No product found for import.", Toast.LENGTH_SHORT).show();
        });

        // Runs synchronously before onCreate returns, so the maps are filled before the user can
        // pick a file and the worker always finds them ready.
        loadLookups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker stops accepting new files; a parse already submitted is still allowed to run
        // to the end.
        parseExecutor.shutdown();
    }

    /**
     * Requires the theme to supply a support action bar, since getSupportActionBar is used without
     * a null check.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Import Products");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // Close activity when back arrow is clicked
        }
        // Reached for every item, including the home arrow after finish has been requested.
        return super.onOptionsItemSelected(item);
    }

    private void openFilePicker() {
        String[] mimeTypes = {
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        };
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE yields a content URI that the parse worker
        // can read with openInputStream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        openFileLauncher.launch(intent);
    }

    /**
     * Asks the user where to create an .xlsx file and suggests the sample's own name. The copy
     * itself happens in createFileLauncher's callback.
     */
    private void saveSampleFile() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_TITLE, "sample_product_import_file.xlsx");
        createFileLauncher.launch(intent);
    }

    /**
     * Copies the bundled asset to the chosen URI and then reports where it went. Once opened, both
     * streams are handed to copyStream, which closes them whether or not the copy succeeds.
     */
    private void writeSampleAndShowDialog(Uri destinationUri) {
        try {
            InputStream in = getAssets().open("sample_product_import_file.xlsx");
            OutputStream out;
            // If the output cannot be opened, the asset stream is closed here before rethrowing,
            // because copyStream never gets the chance to close it. Only an IOException is caught
            // below and shown as a toast.
            try {
                out = getContentResolver().openOutputStream(destinationUri);
            } catch (IOException | RuntimeException e) {
                in.close();
                throw e;
            }

            // A false result means some read or write threw. Turning it into an IOException sends
            // it to the same failure toast.
            if (!copyStream(in, out)) throw new IOException("Copy failed");

            // Try to resolve the actual file path
            String actualFilePath = FilePathResolver.resolvePath(this, destinationUri);

            String message;
            if (actualFilePath != null) {
                // Strips the primary shared-storage prefix to shorten the shown path. For example,
                // /storage/emulated/0/Download/sample_product_import_file.xlsx becomes
                // /Download/sample_product_import_file.xlsx. Other paths are shown unchanged.
                String shortPath = actualFilePath.replace("/storage/emulated/0", "");
                message = "A sample import product excel file has been saved at " + shortPath;
            } else {
                // Fallback to default message
                message = "A sample import product excel file has been saved at your selected location.\nFile Name: sample_product_import_file.xlsx";
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("File Saved");
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.okay), (dialog, i) -> dialog.dismiss());
            builder.create().show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "File Download Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets a display name for the picked file. For content URIs it reads DISPLAY_NAME from the
     * first row of a provider query. Otherwise, or when no name comes back, it uses the URI's last
     * path segment, e.g. report.xlsx for a URI ending in /docs/report.xlsx.
     */
    private String resolveFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                // A null cursor, an empty result or a missing column all leave result null, which
                // leads to the last-segment fallback.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) result = cursor.getString(nameIndex);
                }
            } finally {
                // Closed in finally so that a failing getString does not leave the cursor open.
                if (cursor != null) cursor.close();
            }
        }
        return result != null ? result : uri.getLastPathSegment();
    }

    /**
     * Parses the first sheet on a shared single-thread executor and posts the summary back to the
     * main looper. Columns are read by zero-based index: 0 category, 1 type, 2 name, 3 code, 4
     * unit, 5 sale price, 6 purchase price, 7 sale tax mode, 8 HSN/SAC, 9 GST name, 10 opening
     * stock. A row that fails a check is still added, with hasError set and a message on the
     * failing field, so it can be listed under the invalid tab.
     */
    private void parseExcelFile(Uri uri, String fileName) {
        // The progress dialog is dismissed in the block posted at the end, which runs whether
        // parsing succeeded or threw.
        ProgressDialogUtil.show(ImportProductActivity.this, "Loading.. Please Wait..");
        // One shared executor parses every file picked, one file at a time.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The worker fills only the local parsed list and never touches allProducts,
        // filteredProducts or any view. Those change only in the main-looper block posted at the
        // end.
        parseExecutor.execute(() -> {
            List<Product> parsed = new ArrayList<>();
            // try-with-resources closes both the stream and the workbook, even when a row throws.
            // WorkbookFactory detects the format from the content, so .xls and .xlsx files both
            // open.
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 Workbook workbook = WorkbookFactory.create(inputStream)) {
                Sheet sheet = workbook.getSheetAt(0);
                Iterator<Row> rowIterator = sheet.iterator();
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    // Row index 0 is the header and is skipped. The iterator yields only rows that
                    // exist in the sheet, so rows absent from the file produce no products.
                    if (row.getRowNum() == 0) continue;
                    Product product = new Product();
                    // Columns 0, 2, 4 and 8 are read below with getStringCellValue, so numeric
                    // cells there are first switched to string type. That way a number typed as a
                    // category, name, unit or HSN is read as text.
                    for (int c : new int[]{0, 2, 4, 8})
                        if (row.getCell(c) != null && row.getCell(c).getCellType() == Cell.CELL_TYPE_NUMERIC)
                            row.getCell(c).setCellType(Cell.CELL_TYPE_STRING);

                    //Category name
                    if (row.getCell(0) != null && row.getCell(0).getStringCellValue() != null) {
                        product.setCategoryName(row.getCell(0).getStringCellValue());
                    }
                    //product/service type
                    if (row.getCell(1) != null && row.getCell(1).getStringCellValue() != null) {
                        // Only the exact text Service gives type 1. Any other text, or no cell,
                        // gives 0; for example, service in lower case gives 0.
                        product.setProduct_type(row.getCell(1).getStringCellValue().equals("Service") ? 1 : 0);
                    } else product.setProduct_type(0);

                    //product/service name
                    if (row.getCell(2) != null && row.getCell(2).getStringCellValue() != null) {
                        // The name is required: an empty or missing cell sets hasError and
                        // nameError and leaves the name null.
                        if (!row.getCell(2).getStringCellValue().isEmpty())
                            product.setProduct_name(row.getCell(2).getStringCellValue());
                        else {
                            product.setHasError(true);
                            product.setProduct_name(null);
                            product.setNameError("Invalid Product/Service Name.");
                        }
                    } else {
                        product.setHasError(true);
                        product.setProduct_name(null);
                        product.setNameError("Invalid Product/Service Name.");
                    }

                    //product/service code
                    if (row.getCell(3) != null) {
                        if (row.getCell(3).getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            product.setProduct_code("" + String.valueOf((long) row.getCell(3).getNumericCellValue()));
                        } else if (row.getCell(3).getCellType() == Cell.CELL_TYPE_STRING) {
                            product.setProduct_code(row.getCell(3).getStringCellValue());
                        }
                    }

                    //unit of measurement
                    if (row.getCell(4) != null && row.getCell(4).getStringCellValue() != null) {
                        if (!row.getCell(4).getStringCellValue().isEmpty()) {
                            if (unitIdsByName != null && unitIdsByName.containsKey(row.getCell(4).getStringCellValue())) {
                                product.setMeasurements(row.getCell(4).getStringCellValue());
                                product.setMeasurement_id(unitIdsByName.get(row.getCell(4).getStringCellValue()));
                            } else {
                                product.setHasError(true);
                                product.setMeasurements(null);
                                product.setUnitError("Invalid Unit of Measurement.");
                            }
                        } else {
                            product.setHasError(true);
                            product.setMeasurements(null);
                            product.setUnitError("Invalid Unit of Measurement.");
                        }
                    } else {
                        product.setHasError(true);
                        product.setMeasurements(null);
                        product.setUnitError("Invalid Unit of Measurement.");
                    }

                    //sale price
                    if (row.getCell(5) != null) {
                        if (row.getCell(5).getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            try {
                                product.setSale_price(row.getCell(5).getNumericCellValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                                product.setHasError(true);
                                product.setSale_price(0);
                                product.setSalePriceError("Invalid Sale Price.");
                            }
                        } else if (row.getCell(5).getCellType() == Cell.CELL_TYPE_STRING) {
                            if (!row.getCell(5).getStringCellValue().isEmpty()) {
                                try {
                                    product.setSale_price(Double.parseDouble(row.getCell(5).getStringCellValue()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    product.setHasError(true);
                                    product.setSale_price(0);
                                    product.setSalePriceError("Invalid Sale Price.");
                                }
                            } else {
                                product.setSale_price(0);
                                product.setHasError(true);
                                product.setSalePriceError("Invalid Sale Price.");
                            }
                        }
                    } else {
                        product.setSale_price(0);
                        product.setHasError(true);
                        product.setSalePriceError("Invalid Sale Price.");
                    }

                    //sale GST inclusive or excluding
                    if (row.getCell(7) != null && row.getCell(7).getStringCellValue() != null) {
                        product.setSale_tax_excluding(row.getCell(7).getStringCellValue().equals("With GST") ? 0 : 1);
                    } else product.setSale_tax_excluding(1);

                    //purchase price
                    if (row.getCell(6) != null) {
                        if (row.getCell(6).getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            try {
                                product.setPurchase_price(row.getCell(6).getNumericCellValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                                product.setPurchase_price(0.00);
                            }
                        } else if (row.getCell(6).getCellType() == Cell.CELL_TYPE_STRING) {
                            if (!row.getCell(6).getStringCellValue().isEmpty()) {
                                try {
                                    product.setPurchase_price(Double.parseDouble(row.getCell(6).getStringCellValue()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    product.setPurchase_price(0.00);
                                }
                            } else product.setPurchase_price(0.00);
                        }
                    } else product.setPurchase_price(0.00);

                    //HSN/SAC code
                    if (row.getCell(8) != null && row.getCell(8).getStringCellValue() != null)
                        product.setHsn_code(row.getCell(8).getStringCellValue());

                    //GST Name
                    if (row.getCell(9) != null && row.getCell(9).getStringCellValue() != null) {
                        if (row.getCell(9).getStringCellValue().isEmpty()) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("None")) {
                                product.setGst_id(gstIdsByName.get("None"));
                                product.setGstName("None");
                                product.setGst_per(0.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("None")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("None")) {
                                product.setGst_id(gstIdsByName.get("None"));
                                product.setGstName("None");
                                product.setGst_per(0.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("Exempted")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("Exempted")) {
                                product.setGst_id(gstIdsByName.get("Exempted"));
                                product.setGstName("Exempted");
                                product.setGst_per(0.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("GST 0%")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("GST 0%")) {
                                product.setGst_id(gstIdsByName.get("GST 0%"));
                                product.setGstName("GST 0%");
                                product.setGst_per(0.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("GST 3%")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("GST 3%")) {
                                product.setGst_id(gstIdsByName.get("GST 3%"));
                                product.setGstName("GST 3%");
                                product.setGst_per(3.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("GST 5%")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("GST 5%")) {
                                product.setGst_id(gstIdsByName.get("GST 5%"));
                                product.setGstName("GST 5%");
                                product.setGst_per(5.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("GST 12%")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("GST 12%")) {
                                product.setGst_id(gstIdsByName.get("GST 12%"));
                                product.setGstName("GST 12%");
                                product.setGst_per(12.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("GST 18%")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("GST 18%")) {
                                product.setGst_id(gstIdsByName.get("GST 18%"));
                                product.setGstName("GST 18%");
                                product.setGst_per(18.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else if (row.getCell(9).getStringCellValue().equals("GST 28%")) {
                            if (gstIdsByName != null && gstIdsByName.containsKey("GST 28%")) {
                                product.setGst_id(gstIdsByName.get("GST 28%"));
                                product.setGstName("GST 28%");
                                product.setGst_per(28.00);
                            } else {
                                product.setGst_id(0);
                                product.setHasError(true);
                                product.setGstError("Invalid GST.");
                            }
                        } else {
                            product.setGst_id(0);
                            product.setHasError(true);
                            product.setGstError("Invalid GST.");
                        }
                    } else {
                        // A missing cell also defaults to None rather than failing, provided None
                        // was loaded from the database.
                        if (gstIdsByName != null && gstIdsByName.containsKey("None")) {
                            product.setGst_id(gstIdsByName.get("None"));
                            product.setGstName("None");
                            product.setGst_per(0.00);
                        } else {
                            product.setGst_id(0);
                            product.setHasError(true);
                            product.setGstError("Invalid GST.");
                        }
                    }

                    //opening stock
                    if (row.getCell(10) != null) {
                        if (row.getCell(10).getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            try {
                                product.setStock(row.getCell(10).getNumericCellValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                                product.setStock(0);
                            }
                        } else if (row.getCell(10).getCellType() == Cell.CELL_TYPE_STRING) {
                            if (!row.getCell(10).getStringCellValue().isEmpty()) {
                                try {
                                    product.setStock(Double.parseDouble(row.getCell(10).getStringCellValue()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    product.setStock(0);
                                }
                            } else product.setStock(0);
                        }
                    } else product.setStock(0);

                    // Validity is decided field by field above; the split into valid and invalid
                    // only happens in refreshTabs.
                    parsed.add(product);
                }
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "Invalid excel file. Please download sample file and add your data same way.1", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "Invalid excel file. Please download sample file and add your data same way.2", Toast.LENGTH_SHORT).show());
            }
            // Runs on the main thread after every outcome. It closes the progress dialog and
            // replaces allProducts wholesale, so a new file never merges with the previous one.
            mainHandler.post(() -> {
                if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                allProducts.clear();
                allProducts.addAll(parsed);

                // An empty result, whether from a header-only file or from a parse that failed on
                // its first row, leaves the layout as it is and empties the tab list through
                // refreshTabs.
                if (allProducts.isEmpty()) {
                    Toast.makeText(this, "No product found for import. Please check your excel file.", Toast.LENGTH_SHORT).show();
                    refreshTabs();
                } else {
                    // A non-empty result swaps the upload area for the summary, and the list shown
                    // is whichever tab showingValid selects.
                    importScrollView.setVisibility(View.GONE);
                    summaryLayout.setVisibility(View.VISIBLE);
                    totalCountText.setText("Total Product/Items: " + allProducts.size());
                    refreshTabs();
                }
            });
        });
    }

    /**
     * Rebuilds filteredProducts in place from allProducts for the selected tab, recounts both
     * groups, styles the tabs and notifies the adapter. Example: 5 rows of which 2 have errors
     * show 3 and 2 as the valid and invalid counts on either tab, and the list holds 3 or 2 rows.
     */
    private void refreshTabs() {
        if (showingValid) {
            filteredProducts.clear();
            int errCount = 0, nonErrCount = 0;
            for (Product resource : allProducts) {
                if (!resource.isHasError()) {
                    filteredProducts.add(resource);
                    nonErrCount++;
                } else
                    errCount++;
            }

            productRecyclerView.setVisibility(View.VISIBLE);
            // On the valid tab, productListContainer is shown only when the list has rows; the
            // invalid tab always hides it.
            productListContainer.setVisibility(!filteredProducts.isEmpty() ? View.VISIBLE : View.GONE);

            validTab.setBackground(getDrawable(R.drawable.tab_left_selected));
            invalidTab.setBackground(getDrawable(R.drawable.tab_right_unselected));

            validCountText.setTextColor(getResources().getColor(R.color.green));
            invalidCountText.setTextColor(getResources().getColor(R.color.red));

            // On the valid tab a zero count is dropped, giving plain Valid, while the invalid
            // count is always shown.
            validCountText.setText("Valid" + (nonErrCount > 0 ? (" (" + nonErrCount + ")") : ""));
            invalidCountText.setText("Invalid (" + errCount + ")");

            productAdapter.notifyDataSetChanged();
        } else {
            filteredProducts.clear();
            int errCount = 0, nonErrCount = 0;
            for (Product resource : allProducts) {
                if (resource.isHasError()) {
                    filteredProducts.add(resource);
                    errCount++;
                } else
                    nonErrCount++;
            }
            productRecyclerView.setVisibility(View.VISIBLE);
            productListContainer.setVisibility(View.GONE);

            validTab.setBackground(getDrawable(R.drawable.tab_left_unselected));
            invalidTab.setBackground(getDrawable(R.drawable.tab_right_selected));

            validCountText.setTextColor(getResources().getColor(R.color.red));
            invalidCountText.setTextColor(getResources().getColor(R.color.green));

            validCountText.setText("Valid (" + nonErrCount + ")");
            invalidCountText.setText("Invalid (" + errCount + ")");
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the name-to-id maps from the database. A null or empty result leaves that map empty,
     * and then every row fails the unit check or the GST check. Must run before the first parse.
     */
    private void loadLookups() {
        List<Gst> gsts = dbHelper.getAllGst();
        if (gsts != null && !gsts.isEmpty())
            for (Gst g : gsts) gstIdsByName.put(g.getGst_name(), g.getGst_id());

        List<Units> units = dbHelper.loadUnits();
        if (units != null && !units.isEmpty())
            for (Units u : units) unitIdsByName.put(u.getUnit_short_name(), u.getUnit_id());
    }

    /**
     * Inserts the rows synchronously on the calling thread through insertProducts, which reports
     * success as a boolean. On success the screen closes. On failure the dialog is closed and the
     * screen stays with its lists intact, so the import can be tried again.
     */
    private void saveProducts(List<Product> products, DialogInterface dialogInterface) {
        ProgressDialogUtil.show(ImportProductActivity.this, "Loading.. Please Wait..");
        if (dbHelper.insertProducts(products)) {
            if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
            if (dialogInterface != null) dialogInterface.dismiss();
            Toast.makeText(this, "Import Done.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
            if (dialogInterface != null) dialogInterface.dismiss();
            Toast.makeText(this, "Error Occurred While Inserting Product.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 or 0, then closes both streams in finally,
     * input first. Returns false if any read or write throws. An exception while closing is only
     * logged, and the result stays true.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
