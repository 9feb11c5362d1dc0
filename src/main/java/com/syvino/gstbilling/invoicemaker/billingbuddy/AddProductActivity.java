/*
 * Lets the user enter a new product or edit a stored one, then writes it through DatabaseHelper.
 * onCreate binds the views and fills the GST, category and unit lists with loadInitialData. If the
 * intent carries PRODUCT_ID, loadProductForEdit then fills the fields and selects the matching
 * spinner rows. Save builds a Product, then updates it or inserts it, and returns result code 153
 * or 154. Two side flows feed the form: a crop launcher whose callback shrinks the image to PNG
 * bytes, and a barcode scanner behind a camera-permission check. Choosing the first unit row opens
 * a dialog that inserts a unit and rebuilds the unit list.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.content.ContextCompat;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.app.ActivityCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;

import com.canhub.cropper.CropImageView;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.GstSpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductCategorySpinnerAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.FullScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.core.view.WindowCompat;

public class AddProductActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {

    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Filled once by loadInitialData; gstSpinner positions index straight into it, and save reads
     * the GST id by the selected position.
     */
    List<Gst> gstList;
    /**
     * Position 0 is always a "None" placeholder with category id 0; stored categories follow from
     * position 1.
     */
    List<ProductCategory> categoryList;

    LinearLayout inclusiveTaxLayout,exclusiveTaxLayout;
    TextView inclusiveTaxLabel,exclusiveTaxLabel;

    EditText productNameEdit,productCodeEdit,hsnCodeEdit,salePriceEdit,purchasePriceEdit,descriptionEdit,stockEdit;

    ImageView productImageView;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    GstSpinnerAdapter gstAdapter;
    ProductCategorySpinnerAdapter categoryAdapter;
    RadioButton goodsRadio,serviceRadio;
    Spinner gstSpinner,categorySpinner;
    private SearchableSpinner unitSpinner;

    /**
     * Index 0 is the id -1 "create new" row and index 1 the id 0 "Select Units" row, so real units
     * start at index 2. Spinner positions map one-to-one onto this list.
     */
    List<Units> unitList;
    /**
     * Updated on every unit spinner selection; only its -1 value is acted on, by opening the
     * add-unit dialog.
     */
    int selectedUnitId;

    private DatabaseHelper database;
    /**
     * Holds the scanner activity class while a camera permission request is pending, so
     * onRequestPermissionsResult can start it once access is granted.
     */
    private Class<?> pendingScannerClass;

    Button saveButton,cancelButton;

    /**
     * Set only by the crop callback, to the shrunken PNG bytes; save passes it to the product as
     * is.
     */
    byte[] productImageBytes;
    boolean isEditMode = false;
    boolean taxInclusive = true;
    /**
     * Set from the PRODUCT_ID extra; the update path needs both isEditMode and a productId above
     * 0.
     */
    int productId = 0;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the activity result API requires. The callback receives the cropper's CropResult.
     */
    private ActivityResultLauncher imagePickerLauncher = registerForActivityResult(
            new CropImageContract(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object uri) {
                    handleImageResult((CropImageView.CropResult) uri);
                }

                // On error only prints the stack trace. Otherwise it loads the cropped URI as a
                // bitmap, re-encodes it as PNG, shrinks it to at most 500000 bytes and decodes
                // those bytes again, so the preview shows exactly what will be stored.
                public void handleImageResult(CropImageView.CropResult result) {
                    if (result.getError() != null) {
                        if (result.getError() != null) {
                            result.getError().printStackTrace();
                        }
                    } else if (result.getUriContent() != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUriContent());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            productImageBytes = shrinkImage(stream.toByteArray());
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(productImageBytes, 0, productImageBytes.length);
                            productImageView.setImageBitmap(bitmap1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_add);

        // On API 35 and above the content is laid out behind the system bars, so the root view is
        // padded by their insets to keep fields clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.rootViewAddProduct);
            // Pad the root view by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            });
        }
        // ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is HTML so that Html.fromHtml renders it in white on the toolbar.
        String title = "<font color=\"#ffffff\">Add Product</font>";
        actionBar = getSupportActionBar();
        actionBar.setTitle(Html.fromHtml(title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        unitList = new ArrayList<>();
        database = new DatabaseHelper(this);
        gstList = new ArrayList<>();
        categoryList = new ArrayList<>();

        // Check if we're in edit mode
        Intent intent = getIntent();
        // The presence of the extra, not its value, turns on edit mode; a missing id falls back to
        // 0, which the later productId > 0 checks treat as an add.
        if (intent.hasExtra("PRODUCT_ID")) {
            isEditMode = true;
            productId = intent.getIntExtra("PRODUCT_ID", 0);
        }
        // ids

        productNameEdit = findViewById(R.id.productNameEdit);
        productCodeEdit = findViewById(R.id.productCodeEdit);
        hsnCodeEdit = findViewById(R.id.hsnCodeEdit);
        unitSpinner = findViewById(R.id.unitSpinner);
        salePriceEdit = findViewById(R.id.salePriceEdit);
        purchasePriceEdit = findViewById(R.id.purchasePriceEdit);
        gstSpinner = findViewById(R.id.gstSpinner);
        categorySpinner = findViewById(R.id.categorySpinner);
        stockEdit = findViewById(R.id.stockEdit);
        goodsRadio = findViewById(R.id.goodsRadio);
        serviceRadio = findViewById(R.id.serviceRadio);
        productImageView = findViewById(R.id.productImageView);
        inclusiveTaxLayout = findViewById(R.id.inclusiveTaxLayout);
        exclusiveTaxLayout = findViewById(R.id.exclusiveTaxLayout);
        inclusiveTaxLabel = findViewById(R.id.inclusiveTaxLabel);
        exclusiveTaxLabel = findViewById(R.id.exclusiveTaxLabel);
        cancelButton = findViewById(R.id.cancelButton);
        saveButton = findViewById(R.id.saveButton);

        // The adapters wrap the same list objects that loadInitialData fills later, so
        // notifyDataSetChanged is enough to show the data.
        gstAdapter = new GstSpinnerAdapter(this, gstList);
        gstSpinner.setAdapter(gstAdapter);

        categoryAdapter = new ProductCategorySpinnerAdapter(this, categoryList);
        categorySpinner.setAdapter(categoryAdapter);

        // Must run before loadProductForEdit, which searches these lists to choose spinner
        // positions.
        loadInitialData();

        productCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, a touch whose raw X falls within the width of the right compound
                // drawable, measured back from the field's right edge, counts as a tap on the scan
                // icon. Returning true consumes it; other touches fall through to normal editing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (productCodeEdit.getRight() - productCodeEdit.getCompoundDrawables()[2].getBounds().width())) {
                        // Drawable was clicked
                        openScanner(FullScannerActivity.class);
                        return true;
                    }
                }
                return false;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation guarantees a name, a real unit and non-empty prices before the
                // Product is built.
                if (validateInputs()) {
                    Product product = new Product();
                    product.setProduct_image(productImageBytes);
                    // A checked goods radio stores type 0; anything else stores 1 (service).
                    product.setProduct_type(goodsRadio.isChecked() ? 0 : 1);
                    product.setProduct_name(productNameEdit.getText().toString().trim());
                    product.setProduct_code(productCodeEdit.getText().toString().trim());
                    product.setHsn_code(hsnCodeEdit.getText().toString().trim());
                    // Validation rejects positions 0 and 1, so this always reads a stored unit's
                    // id.
                    product.setMeasurement_id(unitList.get(unitSpinner.getSelectedItemPosition()).getUnit_id());
                    product.setSale_price(Double.parseDouble(salePriceEdit.getText().toString().trim()));
                    product.setPurchase_price(Double.parseDouble(purchasePriceEdit.getText().toString().trim()));
                    // A blank stock field is saved as 0.
                    product.setStock(Double.parseDouble(BillingHelpers.editTextLength(stockEdit) > 0?BillingHelpers.getTrimmedText(stockEdit):"0"));
                    product.setGst_id(gstList.get(gstSpinner.getSelectedItemPosition()).getGst_id());

                    // The size check keeps the lookup in range; position 0 gives the "None"
                    // category id 0.
                    if (!categoryList.isEmpty() && categoryList.size() > categorySpinner.getSelectedItemPosition()) {
                        product.setCategory_id(categoryList.get(categorySpinner.getSelectedItemPosition()).getCategory_id());
                    }

                    // Inclusive pricing stores 0 and exclusive stores 1; the purchase tax flag is
                    // always stored as 0.
                    product.setSale_tax_excluding(taxInclusive ? 0 : 1);
                    product.setPurchase_tax_excluding(0);

                    // Save or update based on mode
                    if (isEditMode && productId > 0) {
                        product.setProduct_id(productId);
                        if (database.saveProduct(product)) {
                            Intent returnIntent = new Intent();
                            setResult(153, returnIntent);
                            finish();
                        }
                    } else {
                        if (database.insertProduct2(product)) {
                            Intent returnIntent = new Intent();
                            setResult(154, returnIntent);
                            finish();
                        }
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        productImageView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        inclusiveTaxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxInclusive = true;
                updateTaxToggleUi();
            }
        });
        exclusiveTaxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxInclusive = false;
                updateTaxToggleUi();
            }
        });

        // Load product data if in edit mode
        if (isEditMode && productId > 0) {
            loadProductForEdit();
        }
        // Called after any edit load so the toggle reflects the stored tax flag rather than the
        // default.
        updateTaxToggleUi();
    }
    /**
     * Fills the form from the first product returned for productId; an empty result leaves the
     * form at its defaults.
     */
    private void loadProductForEdit() {
        List<Product> plist = database.getProducts(productId);

        if (plist.size() > 0) {
            // Load image if exists
            if (plist.get(0).getProduct_image() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(plist.get(0).getProduct_image(), 0, plist.get(0).getProduct_image().length);
                productImageView.setImageBitmap(bitmap);
            } else {
                productImageView.setImageResource(R.drawable.ic_product2);
            }

            // Set type
            if (plist.get(0).getProduct_type() == 0) {
                goodsRadio.setChecked(true);
            } else {
                serviceRadio.setChecked(true);
            }

            // Set basic fields
            productNameEdit.setText(plist.get(0).getProduct_name());
            productCodeEdit.setText(plist.get(0).getProduct_code());
            hsnCodeEdit.setText(plist.get(0).getHsn_code());
            salePriceEdit.setText(String.valueOf(plist.get(0).getSale_price()));
            purchasePriceEdit.setText(String.valueOf(plist.get(0).getPurchase_price()));
            stockEdit.setText(String.valueOf(plist.get(0).getStock()));

            // Set tax inclusive
            taxInclusive = (plist.get(0).getSale_tax_excluding() == 0);

            // Set measurement spinner
            if (unitList.size() > 0) {
                for (int i = 0; i < unitList.size(); i++) {
                    if (unitList.get(i).getUnit_id() == plist.get(0).getMeasurement_id()) {
                        unitSpinner.setSelection(i);
                    }
                }
            }
            // Set GST spinner
            if (gstList.size() > 0) {
                for (int i = 0; i < gstList.size(); i++) {
                    if (gstList.get(i).getGst_id() == plist.get(0).getGst_id()) {
                        gstSpinner.setSelection(i);
                    }
                }
            }
            // Set category spinner
            if (categoryList.size() > 0) {
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i).getCategory_id() == plist.get(0).getCategory_id()) {
                        categorySpinner.setSelection(i);
                    }
                }
            }
        }
    }
    /**
     * Loads the three lookup lists in place. Categories get the "None" row first. Units get both
     * placeholder rows, then populateUnitSpinner is given -1, so its selection falls back to
     * "Select Units" at index 1.
     */
    private void loadInitialData() {
        // Load GST list
        gstList.addAll(database.getAllGst());
        gstAdapter.notifyDataSetChanged();

        // Load category list
        List<ProductCategory> plist = database.getProductCategories();
        ProductCategory pc = new ProductCategory();
        pc.setCategory_id(0);
        pc.setCategory_name("None");
        categoryList.add(pc);
        categoryList.addAll(plist);
        categoryAdapter.notifyDataSetChanged();

        // Load unit list
        unitList.clear();
        Units u1 = new Units();
        u1.setUnit_id(-1);
        u1.setUnit_name("<< CREATE NEW UNITS >>");
        unitList.add(u1);

        Units u2 = new Units();
        u2.setUnit_id(0);
        u2.setUnit_name("Select Units");
        unitList.add(u2);

        unitList.addAll(database.loadUnits());
        populateUnitSpinner(unitList, -1);
    }
    /**
     * Both scanner launches use this request code; a successful result puts the "scan_barcode"
     * extra into the product code field.
     */
    private static final int BARCODE_REQUEST_CODE = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BARCODE_REQUEST_CODE && resultCode == RESULT_OK) {
            String barcodeData = data.getStringExtra("scan_barcode");
            productCodeEdit.setText(barcodeData);
        }
    }

    /**
     * Without camera permission, remembers the scanner class, asks for access and returns. The
     * scanner is then started from onRequestPermissionsResult instead.
     */
    public void openScanner(Class<?> ScannerActivity) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            pendingScannerClass = ScannerActivity;  // Save the intended activity
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            return;
        }
        // Start the scanner activity
        Intent intent = new Intent(AddProductActivity.this, ScannerActivity);
        startActivityForResult(intent, BARCODE_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, since the request asks for the camera alone;
            // a denial just shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingScannerClass != null) {
                    Intent intent = new Intent(AddProductActivity.this, pendingScannerClass);
                    startActivityForResult(intent, BARCODE_REQUEST_CODE);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Repeatedly scales the image to 80% of each side and re-encodes it as PNG until it is 500000
     * bytes or less. Each pass keeps about 64% of the pixels, for example 1000x800 to 800x640 to
     * 640x512. Input already within the limit is returned unchanged.
     */
    private byte[] shrinkImage(byte[] imageBytes) {
        while (imageBytes.length > 500000) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (bitmap.getWidth() * 0.8),
                    (int) (bitmap.getHeight() * 0.8),
                    true
            );
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imageBytes = stream.toByteArray();
        }
        return imageBytes;
    }
    /**
     * Asks the cropper for a PNG with guidelines, a 250x250 requested output and at most 3x zoom;
     * the result arrives in imagePickerLauncher's callback.
     */
    public void openImagePicker() {
        // Launch the image picker with crop options
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.outputCompressFormat = Bitmap.CompressFormat.PNG;
        options.outputRequestHeight = 250;
        options.outputRequestWidth = 250;
        options.maxZoom = 3;
        imagePickerLauncher.launch(new CropImageContractOptions(null, options));
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        // Only the unit spinner registers this listener, in populateUnitSpinner. Picking position
        // 0 (id -1) opens the add-unit dialog.
        if (spinner.getId() == R.id.unitSpinner) {
            selectedUnitId = unitList.get(position).getUnit_id();
            if (selectedUnitId == -1) {
                showAddUnitDialog();
            }
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * Checks the fields in order: name, unit, sale price, then purchase price. The first failure
     * shows an error or toast, focuses that field and returns false. Only emptiness is checked.
     */
    private boolean validateInputs() {
        String productName = BillingHelpers.getTrimmedText(productNameEdit);
        String productSalePrice = BillingHelpers.getTrimmedText(salePriceEdit);
        String productPurchasePrice = BillingHelpers.getTrimmedText(purchasePriceEdit);
        if (productName.trim().length() <= 0) {
            productNameEdit.setError("Input Correct Product Name \uD83D\uDE15 ");
            productNameEdit.requestFocus();
            return false;
        } else if (unitSpinner.getSelectedItemPosition() <=1 ) {
            Toast.makeText(this, "Please Select Units!", Toast.LENGTH_SHORT).show();
            unitSpinner.setFocusable(true);
            unitSpinner.setFocusableInTouchMode(true);
            unitSpinner.requestFocus();
            return false;
        }else if (productSalePrice.trim().length() <= 0) {
            salePriceEdit.setError("Input Correct Sale Price \uD83D\uDE15 ");
            salePriceEdit.requestFocus();
            return false;
        } else if (productPurchasePrice.trim().length() <= 0) {
            purchasePriceEdit.setError("Input Correct Purchase Price \uD83D\uDE15 ");
            purchasePriceEdit.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Rebuilds the unit adapter from the list and re-attaches this activity as its listener.
     * Placeholder rows (id -1 or 0) show their name alone; others show "name (short name)", e.g.
     * "Kilogram (kg)". Only a positive id is searched for; with no match, the selection falls back
     * to index 1.
     */
    private void populateUnitSpinner(List<Units> unitList, int selectedUnitId) {
        List<String> spinnerItems = new ArrayList<>();
        int selectionIndex = -1; // Default value if no match is found

        // Add units to the spinner item list and find the index of the matching unit id
        for (int i = 0; i < unitList.size(); i++) {
            if (unitList.get(i).getUnit_id() == -1 || unitList.get(i).getUnit_id() == 0) {
                spinnerItems.add(unitList.get(i).getUnit_name());
            } else {
                spinnerItems.add(unitList.get(i).getUnit_name() + " (" + unitList.get(i).getUnit_short_name() + ")");
            }
            // Find the index of the selectedUnitId as spinner items are being added
            if (selectedUnitId > 0 && unitList.get(i).getUnit_id() == selectedUnitId) {
                selectionIndex = i;
            }
        }
        // Create the ArrayAdapter and set it to the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);
        unitSpinner.setOnItemSelectedListener(this);

        // Set the spinner's selection to the matched item, if found
        if (selectionIndex != -1) {
            unitSpinner.setSelection(selectionIndex);
        }else{
            unitSpinner.setSelection(1);
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside taps. Both names are required and
     * each empty one gets its own error. Once both are filled, the unit is inserted and the list
     * is reloaded with the new id selected, or a toast reports failure; the dialog closes either
     * way.
     */
    private void showAddUnitDialog() {
        Dialog dialog = new Dialog(this, R.style.Custom_Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.layout_dialog_add_units);

        EditText unitnameEdit = (EditText) dialog.findViewById(R.id.unitnameEdit);
        EditText unitShortNameEdit = (EditText) dialog.findViewById(R.id.unitShortNameEdit);

        // Get the buttons from dialog
        Button btnPositive = (Button) dialog.findViewById(R.id.add_unit_btn);
        Button btnNegative = (Button) dialog.findViewById(R.id.cancel_unit_btn);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unitName = BillingHelpers.getTrimmedText(unitnameEdit);;
                String unitShortName = BillingHelpers.getTrimmedText(unitShortNameEdit);;
                boolean flag = false;
                if (unitName.trim().length() <= 0) {
                    unitnameEdit.setError("Unit Name is Required! \uD83D\uDE15 ");
                    flag = true;
                }
                if (unitShortName.trim().length() <= 0) {
                    unitShortNameEdit.setError("Unit Short Name is Required! \uD83D\uDE15 ");
                    flag = true;
                }
                if (flag == false) {
                    Units model = new Units();
                    // Validation trims the text, but the unit is stored with the text exactly as
                    // typed.
                    model.setUnit_name(unitnameEdit.getText().toString());
                    model.setUnit_short_name(unitShortNameEdit.getText().toString());
                    long unit_id = database.insertUnit(model);
                    if (unit_id > 0) {
                        reloadUnits((int)unit_id);
                    } else {
                        Toast.makeText(AddProductActivity.this, "Something Wents Wrong!", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Repeats the unit part of loadInitialData, with both placeholder rows first, but asks
     * populateUnitSpinner to select the newly inserted unit.
     */
    private void reloadUnits(int newUnitId) {
        unitList.clear();
        Units u1 = new Units();
        u1.setUnit_id(-1);
        u1.setUnit_name("<< CREATE NEW UNITS >>");
        unitList.add(u1);

        Units u2 = new Units();
        u2.setUnit_id(0);
        u2.setUnit_name("Select Units");
        unitList.add(u2);

        unitList.addAll(database.loadUnits());
        populateUnitSpinner(unitList, newUnitId);
    }
    /**
     * Gives the chosen half of the toggle the dark background and white text, and the other half
     * an outlined background and black text.
     */
    private void updateTaxToggleUi() {
        if (taxInclusive) {
            inclusiveTaxLayout.setBackground(getDrawable(R.drawable.dark_bg1));
            exclusiveTaxLayout.setBackground(getDrawable(R.drawable.transparent_with_stroke));
            inclusiveTaxLabel.setTextColor(getResources().getColor(R.color.white));
            exclusiveTaxLabel.setTextColor(getResources().getColor(R.color.standard_black));
        } else {
            inclusiveTaxLayout.setBackground(getDrawable(R.drawable.transparent_stroke_left));
            exclusiveTaxLayout.setBackground(getDrawable(R.drawable.dark_bg2));
            inclusiveTaxLabel.setTextColor(getResources().getColor(R.color.standard_black));
            exclusiveTaxLabel.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; the event still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
