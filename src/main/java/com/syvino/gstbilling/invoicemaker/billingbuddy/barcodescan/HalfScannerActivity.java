package com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.WindowInsetsListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.SalesBillAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.ArrayList;

import androidx.core.view.WindowCompat;

import camera.CameraFrameSource;

/**
 * Camera scanner over the top half of the screen with the scanned lines below. Each code read
 * from a camera frame that matches a product adds one line with quantity 1, priced as
 * ExternalScannerActivity prices it. Done returns the list under "scan_barcode" with RESULT_OK:
 * the items passed in under "all_items" (AddSaleActivity, POS) followed by the new lines, since
 * those callers replace their list with the result and the others append it.
 */
public class HalfScannerActivity extends AppCompatActivity implements CameraFrameSource.FrameCallback {

    /**
     * A code read again within this time is the same barcode still in view, not a second scan.
     */
    private static final long REPEAT_DELAY_MS = 2000;

    Toolbar toolbar;
    ImageView previewView;
    TextView itemCountText;
    TextView totalText;
    Button cancelButton;
    Button doneButton;
    RecyclerView itemsList;
    SalesBillAdapter itemsAdapter;
    LinearLayoutManager layoutManager;

    ArrayList<SalesBillItem> scannedItems;
    private BillingDatabaseHelper dbHelper;

    String lastCode = null;
    long lastCodeTime = 0;

    // Pads the root view by the system bar insets; WindowInsetsListener(22) routes here.
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Scan Barcode");
    }

    /**
     * Recomputes the footer from scannedItems, which also holds the items passed in, then redraws
     * the list.
     */
    private void updateTotals() {
        double total = 0;
        double count = 0;
        for (SalesBillItem item : scannedItems) {
            total += item.getTotal_amount();
            count += item.getQty();
        }
        totalText.setText("Total: " + FormatUtils.currencyFormat.format(total));
        itemCountText.setText("Items: " + count);
        itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_half_scanner);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.root_main);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new WindowInsetsListener(22));
        }

        setupActionBar();

        dbHelper = new BillingDatabaseHelper(this);
        scannedItems = new ArrayList<>();

        previewView = findViewById(R.id.scanner_preview);
        itemCountText = findViewById(R.id.items_count_text);
        totalText = findViewById(R.id.total_text);
        cancelButton = findViewById(R.id.cancel_button);
        doneButton = findViewById(R.id.done_button);

        itemsList = findViewById(R.id.scanned_items_rv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsList.setLayoutManager(layoutManager);
        itemsList.setHasFixedSize(false);
        itemsAdapter = new SalesBillAdapter(HalfScannerActivity.this, scannedItems, null);
        itemsList.setAdapter(itemsAdapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the activity finishes without a result, so the caller gets
                // RESULT_CANCELED and keeps its items.
                if (scannedItems.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("scan_barcode", scannedItems);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        // Items passed in are shown and counted from the start and returned with the new ones.
        ArrayList<SalesBillItem> items = (ArrayList<SalesBillItem>) getIntent().getSerializableExtra("all_items");
        if (items != null && !items.isEmpty()) scannedItems.addAll(items);

        updateTotals();
    }

    // The camera is held only while the screen is in front.
    @Override
    public void onResume() {
        super.onResume();
        CameraFrameSource.open(this);
    }

    @Override
    public void onPause() {
        CameraFrameSource.close(this);
        super.onPause();
    }

    @Override
    public void onFrame(CameraFrameSource.Frame frame) {
        final String code = FullScannerActivity.decodeFrame(frame);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (frame.bitmap != null) {
                    previewView.setImageBitmap(frame.bitmap);
                }
                if (code != null && !code.isEmpty()) {
                    onCodeRead(code);
                }
            }
        });
    }

    private void onCodeRead(String code) {
        long now = SystemClock.elapsedRealtime();
        if (code.equals(lastCode) && now - lastCodeTime < REPEAT_DELAY_MS) {
            lastCodeTime = now;
            return;
        }
        lastCode = code;
        lastCodeTime = now;

        // A failure to play the sound is only logged, so the product lookup still runs.
        try {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), sound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Product product = dbHelper.getProductByCode(code);
        // Codes with no product are ignored without any feedback.
        if (product != null && product.getProduct_id() > 0) {
            scannedItems.add(toBillItem(product));
            updateTotals();
        }
    }

    /**
     * One line of quantity 1 at the product's sale price, without discount or cess. A
     * tax-inclusive price with a positive rate is split into base price and tax.
     */
    private static SalesBillItem toBillItem(Product product) {
        SalesBillItem item = new SalesBillItem();
        item.setProduct_name(product.getProduct_name());
        item.setProduct_id(product.getProduct_id());

        double saleRate = product.getSale_price();
        double tax = product.getGst_per();

        item.setQty(1);
        item.setItem_description("");
        item.setItem_serial_no("");
        item.setHsn(product.getHsn_code() != null ? product.getHsn_code() : "");
        item.setMeasurement_id(product.getMeasurement_id());
        String productUnit = product.getMeasurements();
        if (productUnit == null) productUnit = "None";
        item.setMeasurement(productUnit);
        item.setGst_id(product.getGst_id());
        item.setGst_per(tax);
        item.setSale_rate(saleRate);
        // A sale_tax_excluding value of 0 means the sale price already includes GST.
        item.setIncluding_gst(product.getSale_tax_excluding() == 0);

        double saleRateAmount = saleRate;
        if (saleRate > 0 && tax > 0 && product.getSale_tax_excluding() == 0) {
            saleRateAmount = BillingHelpers.computeRatio(tax, 100.0, 1, saleRate);
        }
        item.setBase_price(saleRateAmount);

        double discount_amount = 0;
        item.setCess(0);
        item.setDiscount_per(0);
        item.setDiscount_per_unit(0);
        double taxable_amount = saleRateAmount * 1 - discount_amount;
        item.setTaxable_amount(taxable_amount);
        item.setDiscount_amount(discount_amount);
        double taxAmount = tax > 0 ? (tax / 100) * taxable_amount : 0;
        item.setGst_amount(taxAmount);
        double cess_amount = 0;
        item.setCess_amount(cess_amount);
        item.setTotal_amount(taxable_amount + taxAmount + cess_amount);
        return item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
