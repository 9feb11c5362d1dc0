/*
 * Shows stock per product category as of a chosen date, with a total quantity and a total stock
 * value. The category dropdown sets selectedCategoryId and the date picker sets dateView. Either
 * change calls loadProductList, which queries the database with both values, refreshes the adapter
 * and recomputes the totals. setupCategories must run once before the first load, because it fills
 * dateView and builds the category list whose positions the dropdown relies on. The print menu
 * items pass the loaded product groups to the print utility.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.reports;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingDatabaseHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductByCategoryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductCategoryAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import androidx.core.view.WindowCompat;

public class StockReport extends AppCompatActivity {

    TextView dateView;
    /**
     * Shared with ProductByCategoryAdapter and the print calls, so it is refilled in place on each
     * load.
     */
    List<ProductByCategory> products;
    RecyclerView productsRecycler;
    ProductByCategoryAdapter productAdapter;
    AutoCompleteTextView categoryDropdown;
    ArrayList<ProductCategory> categories;
    ProductCategoryAdapter categoryAdapter;
    NumberFormat numberFormat;
    TextView totalQuantityView;
    TextView totalValueView;
    /**
     * Zero is the id of the "All" entry that setupCategories adds, so the first load asks for
     * every category.
     */
    int selectedCategoryId = 0;
    AllPrintUtility printUtility;
    private BillingDatabaseHelper database;

    /**
     * Pads the root view by the system bar insets and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        return applyPadding(view, insets);
    }

    @SuppressLint("WrongConstant")
    private void showDatePicker(String date) {
        Calendar calendar = Calendar.getInstance();
        int selectDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectMonth = calendar.get(Calendar.MONTH);
        int selectYear = calendar.get(Calendar.YEAR);

        // Accepts "dd-MM-yyyy" text only. Empty text opens the picker on today's date.
        if (!date.equals("")) {
            String[] splitDate = date.split("-");
            selectYear = Integer.parseInt(splitDate[2].trim());
            selectMonth = Integer.parseInt(splitDate[1]) - 1;
            selectDay = Integer.parseInt(splitDate[0].trim());
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Converts the zero-based month to 1 to 12 and pads day and month to two
                        // digits, so the text stays "dd-MM-yyyy" for the query and for later
                        // parsing.
                        month = month + 1;
                        String sday = "" + day;
                        String smonth = "" + month;
                        if (month < 10) {
                            smonth = "0" + month;
                        }
                        if (day < 10) {
                            sday = "0" + day;
                        }

                        String date = BillingHelpers.concatValues(sday, "-", smonth, "-", year);
                        dateView.setText(date);
                        // Reloads with the new date and the category already selected.
                        loadProductList();
                    }
                }, selectYear, selectMonth, selectDay);
        datePickerDialog.show();
    }


    /**
     * Sets the report date to today, then builds the dropdown list with "All" at position 0
     * followed by the database categories. Calling it twice would add a second "All" entry.
     */
    private void setupCategories() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedDate = dateFormat.format(currentDate);
        dateView.setText(formattedDate);

        List<ProductCategory> dbCategories = database.getProductCategories();
        // A synthetic entry with id 0, placed first so that dropdown positions line up with
        // indexes in categories.
        ProductCategory option0 = new ProductCategory();
        option0.setCategory_id(0);
        option0.setCategory_name("All");
        categories.add(option0);
        categories.addAll(dbCategories);
        categoryAdapter.notifyDataSetChanged();
    }

    private void loadProductList() {
        // Clears and refills the list the adapter holds, then recomputes the totals from the same
        // list.
        products.clear();
        products.addAll(
                database.getProductsByCategory(selectedCategoryId, dateView.getText().toString())
        );
        productAdapter.notifyDataSetChanged();
        updateTotals();
    }

    private void updateTotals() {
        double totalQuantity = 0;
        double totalValue = 0;
        for (ProductByCategory productByCategory : products) {
            for (Product product : productByCategory.getProducts()) {
                // The net quantity per product is credit minus debit. Credit 10 and debit 4 give
                // 6.
                totalQuantity += (product.getCredit_qty() - product.getDebit_qty());
                // The value is the net quantity times the purchase price, or times 1 when the
                // price is zero or less. A net of 6 at price 25 gives 150, and at price 0 gives 6.
                totalValue += ((product.getCredit_qty() - product.getDebit_qty()) * (product.getPurchase_price() > 0 ? product.getPurchase_price() : 1));
            }
        }

        totalQuantityView.setText(numberFormat.format(totalQuantity));
        totalValueView.setText(FormatUtils.currencyFormat.format(totalValue));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(R.id.uiLinearLayout),
                    new ReportDispatcher(4)
            );
        }
        database = new BillingDatabaseHelper(this);
        printUtility = new AllPrintUtility(
                this,
                database,
                new PrintStatusCallback(this)
        );
        products = new ArrayList<>();

        // Uses the Indian English locale with at most two decimal places. The same formatter is
        // passed to the adapter, so the list and the total use one style.
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));
        numberFormat.setMaximumFractionDigits(2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Stock Report");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);


        categories = new ArrayList<>();
        categoryDropdown = (AutoCompleteTextView) findViewById(R.id.categoryDropdown);
        dateView = (TextView) findViewById(R.id.dateView);

        productsRecycler = (RecyclerView) findViewById(R.id.reportRecycler);

        totalQuantityView = (TextView) findViewById(R.id.totalQuantityView);
        totalValueView = (TextView) findViewById(R.id.totalValueView);


        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        productsRecycler.setLayoutManager(layoutManager1);
        productsRecycler.setHasFixedSize(false);
        // The adapter gets the same products list and formatter that this activity refills and
        // uses.
        productAdapter = new ProductByCategoryAdapter(this, products, numberFormat);
        productsRecycler.setAdapter(productAdapter);

        categoryAdapter = new ProductCategoryAdapter(
                this,
                R.layout.spinner_item2,
                categories
        );
        categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);
        categoryDropdown.setAdapter(categoryAdapter);

        // Must run before the listeners are set and before loadProductList, because the first
        // query reads dateView and selectedCategoryId.
        setupCategories();

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(
                        BillingHelpers.textViewLength(dateView) > 0 ?
                                dateView.getText().toString() :
                                ""
                );
            }
        });
        categoryDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into categories, which works because the adapter
                // shows that same list in the same order.
                selectedCategoryId = categories.get(position).getCategory_id();
                loadProductList();
            }
        });

        // The first load uses today's date and category id 0 ("All").
        loadProductList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.printPreview) {
            // Preview and share send the current date text and loaded groups, differing only in
            // the flags passed to the print utility.
            printUtility.PrintProductStockReport(
                    dateView.getText().toString(),
                    products,
                    false,
                    false,
                    false,
                    false
            );
        } else if (id == R.id.shareReport) {
            printUtility.PrintProductStockReport(
                    dateView.getText().toString(),
                    products,
                    true,
                    false,
                    true,
                    false
            );
        }
        return super.onOptionsItemSelected(item);
    }
}
