/*
 * Lets the user add a product category or rename a stored one, with a single name field. A
 * CATEGORY_ID extra switches to edit mode, and loadCategory then fills in the stored name. Save
 * checks that the trimmed name is not empty and then updates or inserts through
 * BillingDatabaseHelper. The screen closes only when that call reports success, and no result code
 * is set.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;

import androidx.core.view.WindowCompat;

public class AddProductCategoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    ActionBar actionBar;
    Button saveButton,cancelButton;
    EditText categoryNameEdit;
    private BillingDatabaseHelper database;
    boolean isEditMode = false;
    int categoryId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_category_add);

        // On API 35 and above the content is laid out behind the system bars, so the root view is
        // padded by their insets.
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
        String title = "<font color=\"#ffffff\">Add Category</font>";
        actionBar = getSupportActionBar();
        actionBar.setTitle(Html.fromHtml(title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        database = new BillingDatabaseHelper(this);
        // Check if we're in edit mode
        Intent intent = getIntent();
        // The presence of the extra turns on edit mode; a missing id falls back to 0, which the
        // categoryId > 0 checks treat as an add.
        if (intent.hasExtra("CATEGORY_ID")) {
            isEditMode = true;
            categoryId = intent.getIntExtra("CATEGORY_ID", 0);
        }
        // ids
        categoryNameEdit = findViewById(R.id.categoryNameEdit);
        cancelButton = findViewById(R.id.cancelButton);
        saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateName()) {
                    ProductCategory model = new ProductCategory();
                    model.setCategory_name(categoryNameEdit.getText().toString().trim());
                    // An update is used only with a positive categoryId; otherwise a new category
                    // is inserted. In either case, a false return leaves the screen open without a
                    // message.
                    if (isEditMode && categoryId > 0) {
                        model.setCategory_id(categoryId);
                        boolean isSave = database.saveProductCategory(model);
                        if (isSave) {
                            finish();
                        }
                    } else {
                        boolean isSave = database.insertProductCategory(model);
                        if (isSave) {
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
        // Load category data if in edit mode
        if (isEditMode && categoryId > 0) {
            loadCategory();
        }
    }
    /**
     * Rejects a name that is empty after trimming, by showing an error on the field and focusing
     * it.
     */
    private boolean validateName() {
        String Name = categoryNameEdit.getText().toString().trim();
        if (Name.trim().length() <= 0) {
            categoryNameEdit.setError("Input Correct Product Category Name \uD83D\uDE15 ");
            categoryNameEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A null lookup leaves the field empty, and a null stored name is shown as an empty string.
     */
    private void loadCategory() {
        ProductCategory category = database.getCategoryById(categoryId);
        if (category != null) {
            categoryNameEdit.setText(category.getCategory_name() != null ? category.getCategory_name() : "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; the event still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
