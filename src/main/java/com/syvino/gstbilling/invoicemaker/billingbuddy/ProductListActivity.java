/*
 * Shows a paged list of either products or product categories in one RecyclerView, and two tab
 * layouts switch between them through the shared productMode flag. onResume calls rebuildList,
 * which styles the tabs, installs a fresh adapter over the matching list and loads the first page.
 * After that, loadProducts and loadCategories append more pages, using pageCursor and a
 * placeholder row with id -100. The two action listeners route row taps by view id to loading
 * more, editing in another activity, or a confirm-and-delete dialog that updates the database and
 * the shown list. The options menu adds a database search, a popup with import, paste-import and
 * export actions, and a checklist dialog that inserts the chosen products.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductCategoryEditAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductCategoryActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.ProductActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.importData.ImportProductActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AllPrintUtility;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The shown rows live in the products and categories lists. Each adapter is built over one of
 * them, and the code follows every change to a list with that adapter's refresh() so the screen
 * updates.
 */
public class ProductListActivity extends AppCompatActivity {
    androidx.appcompat.app.ActionBar actionBar;
    private BillingDatabaseHelper database;
    /**
     * Holds the id of the last row of the most recently loaded page, or 0 before any load. Loads
     * made while the list already has rows pass it to the database query, and it is reset to 0
     * whenever the list is rebuilt or reloaded.
     */
    int pageCursor = 0;
    /**
     * True while the product tab is shown and false for categories. The add button, search, reload
     * and rebuild all branch on this flag.
     */
    boolean productMode = true;
    List<Product> products;
    ProductAdapter productAdapter;
    /**
     * Receives row taps from ProductAdapter. The id of the tapped child view picks the action, and
     * a view id that matches none of the branches does nothing.
     */
    ProductActionListener productActionListener = new ProductActionListener() {
        @Override
        public void onProductClick(int position, Product product, View view) {
            int id = view.getId();
            // A tap on the header label appends the next page through loadProducts, which also
            // drops the old placeholder row before adding new rows.
            if (id == R.id.headerLabel) {
                // Load More Products.
                loadProducts();
            } else if (id == 2131362235) {
                // Delete Product.
                DatabaseHelper db = getDatabase(ProductListActivity.this);
                // The confirmation dialog that can delete is shown only when isProductUsed returns
                // true. Otherwise a dialog with a single button is shown and nothing is deleted.
                if (db.isProductUsed(product.getProduct_id())) {
                    // Ask for confirmation, then delete.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ProductListActivity.this);
                    builder.setTitle(getString(2131951769));
                    builder.setMessage(getString(2131951772));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseHelper db = getDatabase(ProductListActivity.this);
                            // The row is taken out of the shown list only after deleteProduct
                            // reports success. A false result leaves the list and adapter as they
                            // were.
                            if (db.deleteProduct(product.getProduct_id())) {
                                try {
                                    // remove(Object) matches by Product equality. The catch only
                                    // logs, so refresh still runs if the removal throws.
                                    products.remove(product);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                productAdapter.refresh();
                                dialog.dismiss();
                            }
                        }
                    });
                    // The negative button and a tap outside the dialog (it is cancelable) both
                    // close it without touching the database.
                    builder.setNegativeButton(getString(2131951687), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Message only, no deletion.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ProductListActivity.this);
                    builder.setTitle(getString(2131951775));
                    builder.setMessage(getString(2131951768));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else if (id == 2131362535) {
                // Edit Product.
                Intent productIntent = new Intent(ProductListActivity.this, AddProductActivity.class);
                // The add button starts the same activity with no extra, while this branch passes
                // the product id under the key PRODUCT_ID.
                productIntent.putExtra("PRODUCT_ID", product.getProduct_id());
                // FLAG_ACTIVITY_CLEAR_TOP brings an instance of the target already in the task to
                // the front and closes the activities above it, instead of stacking another copy.
                productIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(productIntent);
            }
        }
    };
    ProductCategoryEditAdapter categoryAdapter;
    List<ProductCategory> categories;
    /**
     * Mirrors productActionListener for category rows. Here, though, the confirm-and-delete dialog
     * appears only when isCategoryEmpty returns true, and any other result shows a one-button
     * message.
     */
    ProductCategoryActionListener categoryActionListener = new ProductCategoryActionListener() {
        @Override
        public void onCategoryClick(int position, ProductCategory category, View view) {
            int id = view.getId();
            if (id == R.id.headerLabel) {
                // Load More Categories.
                loadCategories();
            } else if (id == 2131362535) {
                // Edit Category.
                Intent categoryIntent = new Intent(ProductListActivity.this, AddProductCategoryActivity.class);
                categoryIntent.putExtra("CATEGORY_ID", category.getCategory_id());
                categoryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(categoryIntent);
            } else if (id == 2131362235) {
                // Delete Category.
                DatabaseHelper db = getDatabase(ProductListActivity.this);
                if (db.isCategoryEmpty(category.getCategory_id())) {
                    // Category Is Empty So Delete.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ProductListActivity.this);
                    builder.setTitle(getString(2131951769));
                    builder.setMessage(getString(2131951772));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseHelper db = getDatabase(ProductListActivity.this);
                            // As with products, the category leaves the shown list only when
                            // deleteProductCategory returns true.
                            if (db.deleteProductCategory(category.getCategory_id())) {
                                try {
                                    categories.remove(category);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                categoryAdapter.refresh();
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(2131951687), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Category Not Empty.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ProductListActivity.this);
                    builder.setTitle(getString(2131951775));
                    builder.setMessage(getString(2131951767));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(2131951961), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    };
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Button addButton;
    SearchView searchView;
    TextView productTabText, categoryTabText;
    LinearLayout productTabLayout, categoryTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // Edge-to-edge is turned on only for API 35 and above. On older versions the window keeps
        // fitting the system bars and no insets listener is attached.
        if (Build.VERSION.SDK_INT >= 35) {
            // Edge-to-edge handling on Android 15 and above.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.mainLayout);
            // Insets delivered to the root layout are passed to this dispatcher.
            final InsetsDispatcher insetsDispatcher = new InsetsDispatcher(23);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsDispatcher);
        }
        // The action bar has to be fetched here, before onResume runs rebuildList, because
        // rebuildList sets its title.
        setupActionBar();
        // The helper is kept for the life of the activity, and the listeners reach it through
        // getDatabase.
        database = new BillingDatabaseHelper(this);
        // Both lists are created once and afterwards only cleared and refilled, so each new
        // adapter made in rebuildList is given these same list objects.
        products = new ArrayList<Product>();
        categories = new ArrayList<ProductCategory>();
        recyclerView = (RecyclerView) findViewById(R.id.aplc_recyclerView);
        addButton = (Button) findViewById(R.id.aplc_addButton);
        productTabLayout = (LinearLayout) findViewById(R.id.layoutProducts);
        categoryTabLayout = (LinearLayout) findViewById(R.id.layoutCategories);
        productTabText = (TextView) findViewById(R.id.tvProducts);
        categoryTabText = (TextView) findViewById(R.id.tvCategories);
        // Setup The Recycler View.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView is not declared fixed-size, because its rows change with every page
        // load, search and delete.
        recyclerView.setHasFixedSize(false);
        // Setup Listeners.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // productMode picks which editor the add button opens. Neither intent carries an
                // id extra.
                if (productMode) {
                    Intent intent = new Intent(ProductListActivity.this, AddProductActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ProductListActivity.this, AddProductCategoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        productTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode must be set before refreshList, because rebuildList reads it to choose
                // the list, adapter, labels and tab styling.
                productMode = true;
                refreshList(ProductListActivity.this);
            }
        });
        categoryTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productMode = false;
                refreshList(ProductListActivity.this);
            }
        });
    }

    /**
     * Keeps the current adapter and only empties the list of the current mode, then loads again
     * from cursor 0. It runs after the search field closes and after an import.
     */
    private void reloadList() {
        // Reload the Product / Category List.
        pageCursor = 0;
        if (productMode) {
            products.clear();
            loadProducts();
        } else {
            categories.clear();
            loadCategories();
        }
    }

    /**
     * Unlike reloadList, it replaces the adapter and restyles the tabs, the action bar title and
     * the add button. The adapter must be set before the load call, because loadProducts and
     * loadCategories call refresh on it.
     */
    private void rebuildList() {
        pageCursor = 0;
        if (productMode) {
            products.clear();
            recyclerView.setAdapter(null);
            actionBar.setTitle("Product List");
            addButton.setText("Add Product");
            // The active and inactive tabs get different backgrounds and text colours, and the
            // else branch swaps the pairs.
            productTabLayout.setBackground(getDrawable(2131231161));
            categoryTabLayout.setBackground(getDrawable(2131231189));
            productTabText.setTextColor(getResources().getColor(R.color.md_theme_surfaceContainerLowestHighContrast));
            categoryTabText.setTextColor(getResources().getColor(R.color.border_active));
            // Set Product Adapter on the Recycler View.
            productAdapter = new ProductAdapter(this, products, productActionListener);
            recyclerView.setAdapter(productAdapter);
            loadProducts();
        } else {
            categories.clear();
            recyclerView.setAdapter(null);
            actionBar.setTitle("Category List");
            addButton.setText("Add Category");
            productTabLayout.setBackground(getDrawable(2131231187));
            categoryTabLayout.setBackground(getDrawable(2131231163));
            productTabText.setTextColor(getResources().getColor(R.color.border_active));
            categoryTabText.setTextColor(getResources().getColor(R.color.md_theme_surfaceContainerLowestHighContrast));
            // Set Category Adapter on the Recycler View.
            categoryAdapter = new ProductCategoryEditAdapter(this, categories, categoryActionListener);
            recyclerView.setAdapter(categoryAdapter);
            loadCategories();
        }
    }

    @Override
    public void onBackPressed() {
        // searchView is assigned in onCreateOptionsMenu. While the search field is expanded, Back
        // collapses it and reloads the list through reloadList instead of leaving the screen.
        if (!searchView.isIconified()) {
            // Exit SearchView.
            searchView.onActionViewCollapsed();
            reloadList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and again on each return from the screens started here, so the list
        // is rebuilt from the database after changes made there. Clearing both lists also drops
        // rows of the hidden tab, which rebuildList alone would keep.
        pageCursor = 0;
        products.clear();
        categories.clear();
        rebuildList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_list, menu);
        menu.findItem(R.id.action_clearall);
        MenuItem searchItem = menu.findItem(R.id.action_productsearch);
        // Without a search item the wiring is skipped and searchView stays null.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // setup SearchView.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //SearchView Clicked.
                }
            });
            // Sets the search hint and makes the search plate transparent.
            EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
            txtSearch.setHint("Search");
            searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A non-empty submit replaces the current rows with the result of one query at
                    // cursor 0 with the search flag set. No placeholder is added and pageCursor is
                    // not changed, so results are not paged. An empty result only shows a toast
                    // and keeps the previous rows.
                    if (query != null && query.length() > 0) {
                        if (productMode) {
                            List<Product> dbSearchedList = new ArrayList<Product>();
                            dbSearchedList = getDatabase(ProductListActivity.this).getProductList(0, true, query);
                            if (dbSearchedList.size() > 0) {
                                products.clear();
                                products.addAll(dbSearchedList);
                                productAdapter.refresh();
                            } else {
                                Toast.makeText(ProductListActivity.this, "No Product Found.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Category List.
                            List<ProductCategory> dbSearchedList = new ArrayList<ProductCategory>();
                            dbSearchedList = getDatabase(ProductListActivity.this).getProductCategories(0, true, query);
                            if (dbSearchedList.size() > 0) {
                                categories.clear();
                                categories.addAll(dbSearchedList);
                                categoryAdapter.refresh();
                            } else {
                                Toast.makeText(ProductListActivity.this, "No Category Found.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Returning false lets SearchView also run its default submit action, which
                    // uses the searchable info set below.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Clearing the query restores the first page the same way loadProducts does.
                    // For example, 20 products with ids 1 to 20 set pageCursor to 20 and add the
                    // -100 placeholder, for 21 rows.
                    if (newText == null || newText.toString().length() == 0) {
                        if (productMode) {
                            List<Product> dbSearchedList = new ArrayList<Product>();
                            // pageCursor is set to the last product of this page, and a load-more
                            // row is added when the page is full.
                            dbSearchedList = getDatabase(ProductListActivity.this).getProductList(0, false, "");
                            if (dbSearchedList.size() > 0) {
                                products.clear();
                                products.addAll(dbSearchedList);
                                pageCursor = dbSearchedList.get(dbSearchedList.size() - 1).getProduct_id();
                                if (dbSearchedList.size() == 20) {
                                    Product loadmore = new Product();
                                    loadmore.setProduct_id(-100);
                                    products.add(loadmore);
                                }
                                productAdapter.refresh();
                            } else {
                                Toast.makeText(ProductListActivity.this, "No Product Found.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Category List.
                            List<ProductCategory> dbSearchedList = new ArrayList<ProductCategory>();
                            dbSearchedList = getDatabase(ProductListActivity.this).getProductCategories(0, false, "");
                            if (dbSearchedList.size() > 0) {
                                categories.clear();
                                categories.addAll(dbSearchedList);
                                categoryAdapter.refresh();
                            } else {
                                Toast.makeText(ProductListActivity.this, "No Category Found.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    return false;
                }
            });
            // Connects the SearchView to the searchable configuration registered for this
            // activity's component.
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button finishes this activity.
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.action_clearall) {
            // Opens the popup menu.
            showPopupMenu(findViewById(R.id.action_clearall));
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Product List");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Each call appends one page. When the list is empty the query starts at cursor 0; later calls
     * pass pageCursor, which then moves to the id of the last row returned.
     */
    private void loadCategories() {
        // Load categories from the Database.
        List<ProductCategory> resultedList = new ArrayList<ProductCategory>();
        if (categories.size() > 0) {
            resultedList = database.getProductCategories(pageCursor, false, "");
        } else {
            resultedList = database.getProductCategories(0, false, "");
        }
        // An empty result leaves the cursor as it was, so another tap queries from the same
        // position again.
        if (resultedList.size() > 0) {
            try {
                pageCursor = resultedList.get(resultedList.size() - 1).getCategory_id();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Remove the load-more placeholder, if any.
        for (ProductCategory category : categories) {
            if (category.getCategory_id() == -100) {
                categories.remove(category);
                break;
            }
        }
        categories.addAll(resultedList);
        // Add Loadmore button if there are many categories.
        if (resultedList.size() == 20) {
            ProductCategory loadmore = new ProductCategory();
            loadmore.setCategory_id(-100);
            categories.add(loadmore);
        }
        categoryAdapter.refresh();
    }

    /**
     * Uses the same paging as loadCategories. A first page of 20 products with ids 1 to 20 sets
     * pageCursor to 20 and adds a placeholder, for 21 rows. The next load passes 20, removes the
     * placeholder and appends, say, 7 rows for 27 in all, with no placeholder because 7 is below
     * 20.
     */
    private void loadProducts() {
        // Load products from the Database.
        List<Product> resultedList = new ArrayList<Product>();
        // The cursor is used only once the list has rows. With an empty list the query starts at
        // 0, even if pageCursor still holds an old value.
        if (products.size() > 0) {
            resultedList = database.getProductList(pageCursor, false, "");
        } else {
            resultedList = database.getProductList(0, false, "");
        }
        if (resultedList.size() > 0) {
            try {
                pageCursor = resultedList.get(resultedList.size() - 1).getProduct_id();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Remove the load-more placeholder, if any.
        for (Product product : products) {
            if (product.getProduct_id() == -100) {
                products.remove(product);
                break;
            }
        }
        products.addAll(resultedList);
        // Add Loadmore button if there are many products.
        if (resultedList.size() == 20) {
            Product loadmore = new Product();
            loadmore.setProduct_id(-100);
            products.add(loadmore);
        }
        productAdapter.refresh();
    }

    /**
     * Overwrites the view's own padding on all four sides with the system bar insets. It returns
     * the insets unconsumed, so child views can still receive them.
     */
    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat insets) {
        // Pad the view by the system bar insets.
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(
                innerPadding.left,
                innerPadding.top,
                innerPadding.right,
                innerPadding.bottom
        );
        return insets;
    }

    private void showPopupMenu(View anchorView) {
        // Opens the popup menu with the import and export actions.
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_product_list_popup, popupMenu.getMenu());
        // getProducts is called only to decide whether the import item is shown, and a null or
        // empty result hides it.
        List<Product> checkList = database.getProducts();
        MenuItem item = popupMenu.getMenu().findItem((R.id.action_import));
        if (checkList == null || checkList.size() == 0) {
            // Product Not Found so hide the Import Option.
            item.setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.action_import) {
                    // The import choice reads the product list again at click time and hands it to
                    // the checklist dialog.
                    showImportDialog(ProductListActivity.this, getDatabase(ProductListActivity.this).getProducts());
                } else if (id == R.id.action_paste) {
                    Intent importIntent = new Intent(ProductListActivity.this, ImportProductActivity.class);
                    importIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The paste choice opens the import screen with FROM_SALE set to true.
                    importIntent.putExtra("FROM_SALE", true);
                    startActivity(importIntent);
                } else if (id == R.id.action_exportpdf) {
                    exportProducts(ProductListActivity.this);
                } else {
                    // Ids not handled here return false and are left to the menu, while the three
                    // handled ids return true.
                    return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Passes the three boolean options straight to ExportProducts, and status reports go to a
     * PrintStatusCallback bound to this activity.
     */
    private void exportAllProducts() {
        // Exports the product list.
        AllPrintUtility allPrintUtility = new AllPrintUtility(this, database, new PrintStatusCallback(this));
        allPrintUtility.ExportProducts(false, true, true);
    }

    /**
     * Deletes without a dialog and removes the row only after the database reports success.
     */
    private void deleteProduct(Product product) {
        // Delete Product From The List.
        DatabaseHelper db = getDatabase(this);
        if (db.deleteProduct(product.getProduct_id())) {
            try {
                products.remove(product);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            productAdapter.refresh();
        }
    }

    /**
     * Shows the given products as a fullscreen multi-choice checklist. The dialog ignores Back and
     * taps outside, so only the close icon or a successful import dismisses it.
     */
    private void buildImportDialog(List<Product> productsList) {
        // Shows a dialog to pick products from the given list and import them.
        Dialog importDialog = new Dialog(this, R.style.DialogFullscreen);
        importDialog.setContentView(R.layout.dialog_importlist);
        RelativeLayout titleLayout = importDialog.findViewById(R.id.rl_title);
        LinearLayout contentView = importDialog.findViewById(R.id.adilmainroot);
        ImageView closeBtn = importDialog.findViewById(R.id.iv_close);
        ListView listView = (ListView) importDialog.findViewById(R.id.list);
        TextView importSummary = (TextView) importDialog.findViewById(R.id.importSummaryText);
        TextView importTitle = (TextView) importDialog.findViewById(R.id.importTitle);
        Button importBtn = (Button) importDialog.findViewById(R.id.importButton);
        // Setup the ListView.
        listView.setChoiceMode(listView.CHOICE_MODE_MULTIPLE);
        importTitle.setText("Import Products");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies the tapped row's checked state into the product's active flag.
                boolean checked = ((CheckedTextView) view).isChecked();
                Product item = (Product) listView.getItemAtPosition(position);
                item.setActive(checked);
                // The summary and the button follow the list's count of checked rows. With 3
                // checked the summary reads "Import 3 Products." and the button is enabled; with 0
                // the button is disabled and the summary hidden.
                importSummary.setText("Import " + String.valueOf(listView.getCheckedItemCount()) + " Products.");
                if (listView.getCheckedItemCount() > 0) {
                    importBtn.setEnabled(true);
                    importSummary.setVisibility(View.VISIBLE);
                } else {
                    importBtn.setEnabled(false);
                    importSummary.setVisibility(View.GONE);
                }
            }
        });
        // simple_list_item_checked rows show each product through its toString() text.
        final ArrayAdapter<Product> adapter = new ArrayAdapter<Product>(this,
                android.R.layout.simple_list_item_checked, productsList);
        listView.setAdapter(adapter);
        importDialog.setCancelable(false);
        importDialog.show();
        // Click Listener Of Import Button.
        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedItemPositions can keep positions that were checked and then unchecked,
                // with the value false, so valueAt is tested before each insert.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        Product p = (Product) listView.getItemAtPosition(checked.keyAt(i));
                        BillingDatabaseHelper db = getDatabase(ProductListActivity.this);
                        // Rows are inserted one at a time. On the first failed insert a toast is
                        // shown and the handler returns with the dialog still open, and this code
                        // does not undo rows already inserted.
                        if (db.insertProduct(p)) {
                            continue;
                        } else {
                            Toast.makeText(ProductListActivity.this, "Something wents wrong while importing products. Please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                Toast.makeText(ProductListActivity.this, "Import Done.", Toast.LENGTH_SHORT).show();
                // Once every checked row is inserted, the current list is reloaded through
                // reloadList, and then the dialog closes.
                reloadFromDialog(ProductListActivity.this);
                importDialog.dismiss();
            }
        });
        // Close Listener
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importDialog.dismiss();
            }
        });
    }


    // Static accessors.
    public static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        // Delegates to applyPadding with the same arguments, exactly as applyWindowInsets does.
        return applyPadding(view, insets);
    }

    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        return applyPadding(view, insets);
    }

    /**
     * The tab listeners use this to rebuild the adapter, labels and first page for the new mode.
     */
    public static void refreshList(ProductListActivity activity) {
        activity.rebuildList();
    }

    /**
     * Returns the helper created in onCreate, which is null until onCreate has run.
     */
    public static BillingDatabaseHelper getDatabase(ProductListActivity activity) {
        return activity.database;
    }

    /**
     * The raw-typed list is passed to buildImportDialog, whose click handlers cast each row back
     * to Product.
     */
    public static void showImportDialog(ProductListActivity activity, List productData) {
        activity.buildImportDialog(productData);
    }

    public static void exportProducts(ProductListActivity activity) {
        activity.exportAllProducts();
    }

    /**
     * Appends the next product page, with the same effect as a tap on the product header label.
     */
    public static void loadMoreProducts(ProductListActivity activity) {
        activity.loadProducts();
    }

    /**
     * Appends the next category page, with the same effect as a tap on the category header label.
     */
    public static void loadMoreCategories(ProductListActivity activity) {
        activity.loadCategories();
    }

    /**
     * The import dialog calls this after a successful import. It empties the current mode's list
     * and loads it again from cursor 0.
     */
    public static void reloadFromDialog(ProductListActivity activity) {
        activity.reloadList();
    }
}
