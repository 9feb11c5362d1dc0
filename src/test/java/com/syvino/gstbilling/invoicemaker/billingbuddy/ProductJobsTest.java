/*
 * Exercises the product, category and unit screens after a sign-in, confirming each action through
 * db() and raw queries. Screens are reached as a user would reach them: drawer entry, add or edit
 * button, row button or popup item. The intent each action starts is captured with nextStarted and
 * the target is launched from it. Import tests write or pick an .xlsx file and answer the document
 * request with that file's Uri. Several tests reuse seeding and popup helpers from PartyJobsTest
 * and PurchaseJobsTest, and the private helpers at the end map names and ids to list positions.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import static com.syvino.gstbilling.invoicemaker.billingbuddy.PartyJobsTest.answer;
import static com.syvino.gstbilling.invoicemaker.billingbuddy.PartyJobsTest.newestDocument;
import static com.syvino.gstbilling.invoicemaker.billingbuddy.PartyJobsTest.popupHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.barcodescan.FullScannerActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.importData.ImportProductActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Products, categories and units. */
public class ProductJobsTest extends AppTestBase {

    /**
     * JUnit runs this before each test method, so every test starts signed in with no extra step.
     */
    @Before
    public void setUp() {
        signIn();
    }

    /** A product added from the product list (with a unit made on the spot), then edited from its row. */
    @Test
    public void addAndEditProduct() {
        // The drawer intent is kept so the list can be relaunched later, which makes it reload its
        // rows from the database.
        Intent toList = drawerEntry(R.id.productButton);
        ProductListActivity list = launch(ProductListActivity.class, toList);
        list.findViewById(R.id.aplc_addButton).performClick();
        AddProductActivity add = launch(AddProductActivity.class, nextStarted(list));
        ((EditText) add.findViewById(R.id.productNameEdit)).setText("Notebook A4");
        EditText code = add.findViewById(R.id.productCodeEdit);
        // Two ACTION_UP touches are sent to the code field. The first is at x=1. The second, after
        // the camera permission is granted, is at getRight()-1 on the field's right edge, and the
        // next started activity expected is FullScannerActivity.
        code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        code.setText("NB-A4");
        Shadows.shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, code.getRight() - 1, 1, 0));
        assertEquals(FullScannerActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        ((EditText) add.findViewById(R.id.hsnCodeEdit)).setText("4820");
        ((EditText) add.findViewById(R.id.salePriceEdit)).setText("60");
        ((EditText) add.findViewById(R.id.purchasePriceEdit)).setText("45");
        ((EditText) add.findViewById(R.id.stockEdit)).setText("100");
        Spinner units = add.findViewById(R.id.unitSpinner);
        // The selection listener is called directly with position 0. The dialog that appears, and
        // the DZN unit saved later, show that position 0 opens the new-unit dialog rather than
        // picking a unit.
        units.getOnItemSelectedListener().onItemSelected(units, null, 0, 0);
        Dialog unitDialog = ShadowDialog.getLatestDialog();
        ((EditText) unitDialog.findViewById(R.id.unitnameEdit)).setText("DOZEN");
        ((EditText) unitDialog.findViewById(R.id.unitShortNameEdit)).setText("DZN");
        // Adding the unit here is what gives the product the measurement that is later read back
        // as DZN.
        unitDialog.findViewById(R.id.add_unit_btn).performClick();
        ((Spinner) add.findViewById(R.id.gstSpinner)).setSelection(gstIndex(add.gstList, "GST 12%"));
        // Tapping the exclusive-tax layout stores sale_tax_excluding as 1. Without it the value
        // stays 0, as productFormRulesAndDeleteGuards checks.
        add.findViewById(R.id.exclusiveTaxLayout).performClick();
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());
        // The name search returns a list entry. Its product_id is passed back to getProducts to
        // load the full product with prices, stock and GST.
        Product saved = db().getProducts(db().getProductList(0, true, "Notebook").get(0).getProduct_id()).get(0);
        assertEquals(60, saved.getSale_price(), 0.001);
        assertEquals("NB-A4", saved.getProduct_code());
        assertEquals(100, saved.getStock(), 0.001);
        assertEquals("DZN", db().getUnits(saved.getMeasurement_id()).get(0).getUnit_short_name());
        assertEquals(12, saved.getGst_per(), 0.001);
        assertEquals(1, saved.getSale_tax_excluding());
        // The stock of 100 entered on the form is also written as a stock_transaction row
        // described as Opening Stock.
        assertEquals(100, queryDouble("SELECT actual_qty FROM stock_transaction WHERE product_id = ? AND transaction_desc = 'Opening Stock'",
                String.valueOf(saved.getProduct_id())), 0.001);
        // The home screen's stock value is stock times purchase price: 100 x 45 = 4,500.00, shown
        // in rupees.
        assertEquals("home screen stock value", "₹4,500.00", text(launch(StartActivity.class), R.id.purchaseTotalText));

        list = launch(ProductListActivity.class, toList);
        rowView((RecyclerView) list.findViewById(R.id.aplc_recyclerView), 0).findViewById(R.id.btn_edit).performClick();
        AddProductActivity edit = launch(AddProductActivity.class, nextStarted(list));
        EditText price = edit.findViewById(R.id.salePriceEdit);
        // The edit form shows the stored price as a double, so 60 reads back as 60.0.
        assertEquals("60.0", price.getText().toString());
        price.setText("65");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(65, db().getProducts(saved.getProduct_id()).get(0).getSale_price(), 0.001);
        // Saving the edit updates the one existing product rather than inserting another.
        assertEquals(1, db().getProducts(0).size());
    }

    /** Products page 20 at a time, search by name; an unused product and an empty category are deleted. */
    @Test
    public void browseSearchAndDeleteProductsAndCategories() {
        // Twenty-two products are saved, two more than one 20-row page, so the load-more row has
        // something to fetch.
        for (int i = 1; i <= 22; i++) {
            saveProduct("Item " + i, 10, 1);
        }
        ProductCategory empty = new ProductCategory();
        empty.setCategory_name("Spare");
        db().insertProductCategory(empty);
        ProductListActivity list = launch(ProductListActivity.class, drawerEntry(R.id.productButton));
        RecyclerView rows = list.findViewById(R.id.aplc_recyclerView);
        // The first page holds 20 products plus a load-more row at position 20, so the adapter
        // counts 21 items.
        assertEquals(21, rows.getAdapter().getItemCount());
        // Tapping the load-more label adds the remaining 2 products and drops the load-more row:
        // 20 + 2 = 22.
        rowView(rows, 20).findViewById(R.id.headerLabel).performClick();
        assertEquals(22, rows.getAdapter().getItemCount());

        // A submitted query narrows the list to names matching Item 17. Only one of the 22
        // products matches.
        list.searchView.setQuery("Item 17", true);
        assertEquals(1, rows.getAdapter().getItemCount());
        rowView(rows, 0).findViewById(R.id.btn_delete).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(0, db().getProductList(0, true, "Item 17").size());
        // 22 products less the one deleted leaves 21.
        assertEquals(21, db().getProducts(0).size());
        // a cleared search brings back the first page with its load-more row
        list.searchView.setQuery("", false);
        // The 21 remaining products fill a 20-row page, plus the load-more row, so the adapter
        // again counts 21 items.
        assertEquals(21, rows.getAdapter().getItemCount());
        rowView(rows, 20).findViewById(R.id.headerLabel).performClick();
        // This time load-more brings in one product and removes its own row: 20 + 1 = 21.
        assertEquals(21, rows.getAdapter().getItemCount());

        // The categories tab reuses the same RecyclerView. Its one row is Spare, which has no
        // products, so the delete goes through.
        list.findViewById(R.id.layoutCategories).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        rowView(rows, 0).findViewById(R.id.btn_delete).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(0, db().getProductCategories().size());
    }

    /** A category added from the category tab, then renamed from its row. */
    @Test
    public void addAndEditCategory() {
        Intent toList = drawerEntry(R.id.productButton);
        ProductListActivity list = launch(ProductListActivity.class, toList);
        list.findViewById(R.id.layoutCategories).performClick();
        // The same add button, pressed on the categories tab, opens the category form instead of
        // the product form.
        list.findViewById(R.id.aplc_addButton).performClick();
        AddProductCategoryActivity add = launch(AddProductCategoryActivity.class, nextStarted(list));
        ((EditText) add.findViewById(R.id.categoryNameEdit)).setText("Stationery");
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());
        int id = db().getProductCategories().get(0).getCategory_id();

        list = launch(ProductListActivity.class, toList);
        list.findViewById(R.id.layoutCategories).performClick();
        rowView((RecyclerView) list.findViewById(R.id.aplc_recyclerView), 0).findViewById(R.id.btn_edit).performClick();
        Intent toEdit = nextStarted(list);
        // The edit intent carries the category's id in CATEGORY_ID, and the form loads the stored
        // name from that id.
        assertEquals(id, toEdit.getIntExtra("CATEGORY_ID", 0));
        AddProductCategoryActivity edit = launch(AddProductCategoryActivity.class, toEdit);
        EditText name = edit.findViewById(R.id.categoryNameEdit);
        assertEquals("Stationery", name.getText().toString());
        name.setText("Office Stationery");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Office Stationery", db().getCategoryById(id).getCategory_name());
        // The rename changes the existing category in place. Still only one category exists.
        assertEquals(1, db().getProductCategories().size());
    }

    /** A product of another company is copied into the current one through the list's popup. */
    @Test
    public void copyProductsFromAnotherCompany() {
        // The home company's id is kept so the default company can be switched back after seeding
        // the branch.
        int home = db().getCompany(0).getCompany_id();
        Company other = new Company();
        other.setCompany_name("Branch");
        db().saveCompany(other, 0);
        // The new company is taken to be the highest company_id and made the default, so both
        // saveProduct calls store their products under it.
        db().setDefaultCompany((int) queryDouble("SELECT MAX(company_id) FROM company_tbl"));
        saveProduct("Branch Pen", 7, 1);
        saveProduct("Branch Pencil", 3, 1);
        // Switching the default back means the list shows the home company, which has no products
        // yet.
        db().setDefaultCompany(home);

        ProductListActivity list = launch(ProductListActivity.class, drawerEntry(R.id.productButton));
        // The action_clearall menu item opens the popup that holds the import and export entries
        // used below.
        Shadows.shadowOf(list).clickMenuItem(R.id.action_clearall);
        assertEquals("Import From Other Company", PartyJobsTest.popupTitle(R.id.action_import));
        clickPopupItem(R.id.action_import);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.list);
        // Only choice 1 is clicked, so only one of the two branch products is copied. The
        // assertions show that this is Branch Pencil.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        dialog.findViewById(R.id.importButton).performClick();

        List<Product> mine = db().getProducts(0);
        assertEquals(1, mine.size());
        assertEquals("Branch Pencil", mine.get(0).getProduct_name());
        // The list refreshes after the import and shows the single copied product.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.aplc_recyclerView)).getAdapter().getItemCount());
    }

    /** The sample sheet is saved where the user picks, and importing it adds its products. */
    @Test
    public void importProductsFromExcelSample() {
        ProductListActivity list = launch(ProductListActivity.class, drawerEntry(R.id.productButton));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_clearall);
        assertEquals("Import From Excel", PartyJobsTest.popupTitle(R.id.action_paste));
        clickPopupItem(R.id.action_paste);
        ImportProductActivity screen = launch(ImportProductActivity.class, nextStarted(list));

        // One cache file serves both requests, so the Uri used to save the sample is the same one
        // the upload opens.
        File sample = new File(context().getCacheDir(), "sample_product_import_file.xlsx");
        screen.findViewById(R.id.sampleCard).performClick();
        // answer replies to the pending ACTION_CREATE_DOCUMENT with the file's Uri. A non-empty
        // file afterwards shows the screen wrote the sample into it.
        answer(screen, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(sample));
        assertTrue(sample.length() > 0);

        screen.findViewById(R.id.uploadCard).performClick();
        answer(screen, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(sample));
        RecyclerView parsed = screen.findViewById(R.id.productRecyclerView);
        // Parsing finishes asynchronously, so the test waits until the adapter exists and holds
        // the sample's three rows.
        idleUntil(() -> parsed.getAdapter() != null && parsed.getAdapter().getItemCount() == 3);
        screen.findViewById(R.id.importButton).performClick();
        // The import asks for confirmation, and it runs only after the positive button.
        clickDialogButton(Dialog.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        List<Product> products = db().getProducts(0);
        assertEquals(3, products.size());
        Product pen = db().getProducts(db().getProductList(0, true, "Ball Pen").get(0).getProduct_id()).get(0);
        assertEquals(100, pen.getSale_price(), 0.001);
        assertEquals(25, pen.getStock(), 0.001);
        assertEquals("BOX", db().getUnits(pen.getMeasurement_id()).get(0).getUnit_short_name());
        assertEquals(18, db().getProducts(pen.getProduct_id()).get(0).getGst_per(), 0.001);
        // opening stock 100 x 45 + 25 x 70
        assertEquals("home screen stock value", "₹6,250.00", text(launch(StartActivity.class), R.id.purchaseTotalText));
    }

    /** A sheet whose HSN code is typed as a number is read; picking it again shows its rows once. */
    @Test
    public void importSheetWithNumberHsnPickedTwice() throws Exception {
        File sheet = new File(context().getCacheDir(), "products.xlsx");
        // Builds a minimal sheet. Row 0 has Product Name in column 2. Row 1 holds the product,
        // with column 8 set to the number 8472 rather than text, which is the HSN case this test
        // covers.
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(sheet)) {
            book.createSheet().createRow(0).createCell(2).setCellValue("Product Name");
            Row row = book.getSheetAt(0).createRow(1);
            row.createCell(1).setCellValue("Goods");
            row.createCell(2).setCellValue("Stapler");
            row.createCell(4).setCellValue("PCS");
            row.createCell(5).setCellValue(120);
            row.createCell(8).setCellValue(8472);
            row.createCell(9).setCellValue("GST 18%");
            book.write(out);
        }
        ImportProductActivity screen = launch(ImportProductActivity.class);
        RecyclerView parsed = screen.findViewById(R.id.productRecyclerView);
        // The same file is picked twice. Each pick must replace the parsed rows, not append to
        // them, so the adapter holds 1 row after both.
        for (int pick = 0; pick < 2; pick++) {
            screen.findViewById(R.id.uploadCard).performClick();
            answer(screen, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(sheet));
            // The closing of the progress dialog marks the end of parsing for each pick.
            idleUntil(() -> !ProgressDialogUtil.isShowing());
            assertEquals(1, parsed.getAdapter().getItemCount());
        }
        screen.findViewById(R.id.importButton).performClick();
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(1, db().getProductList(0, true, "Stapler").size());
        // Importing after two picks still adds the product only once.
        assertEquals(1, db().getProducts(0).size());
    }

    /** The list's popup exports the current company's products (stock bought: 7) to a PDF in Documents. */
    @Test
    public void exportProductListPdf() throws Exception {
        ProductCategory category = new ProductCategory();
        category.setCategory_name("Stationery");
        db().insertProductCategory(category);
        saveProduct("Notebook A4", 45, 1);
        saveProduct("Ball Pen Blue", 70, 1);
        // A direct update puts every product in Stationery, so the category name appears in each
        // PDF row.
        db().getWritableDatabase().execSQL("UPDATE product_tbl SET category_id = " + db().getProductCategories().get(0).getCategory_id());
        // Records a purchase with 7 as its quantity argument. The PDF row for Ball Pen Blue then
        // shows 7 as its stock.
        PurchaseJobsTest.recordPurchase("P-1", "Supplier A", "7");
        ProductListActivity list = launch(ProductListActivity.class, drawerEntry(R.id.productButton));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_clearall);
        clickPopupItem(R.id.action_exportpdf);

        // newestDocument finds the latest PDF written, and pdfText extracts its text for the
        // checks below.
        String text = pdfText(newestDocument(".pdf").getPath());
        assertTrue(text, text.contains("PRODUCT LIST"));
        assertTrue(text, text.contains("Notebook A4"));
        assertTrue(text, text.contains("Ball Pen Blue Stationery 70.00 70.00 7\n")); // the stock the list shows
        assertTrue(text, text.contains("Stationery"));
        assertTrue(text, text.contains("Products: 2"));
        // no plan: the trial watermark stays on the document
        assertTrue(text, text.contains("To Remove Watermarks Please Purchase Premium."));
    }

    /** Units added and renamed, and conversions added and edited on the units screen. */
    @Test
    public void unitsAndUnitConversions() {
        ViewUnitsActivity units = launch(ViewUnitsActivity.class);
        units.findViewById(R.id.addSalesButton).performClick();
        AddUnitsActivity add = launch(AddUnitsActivity.class, nextStarted(units));
        ((EditText) add.findViewById(R.id.edit_text_unit_name)).setText("CRATE");
        ((EditText) add.findViewById(R.id.edit_text_unit_short_name)).setText("CRT");
        add.findViewById(R.id.btn_add_bank).performClick();
        // Saving a unit returns to the units list through a newly started intent.
        assertEquals(ViewUnitsActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        // The unit is read back from the database by its exact short name.
        Units carton = unitNamed("CRT");
        assertEquals("CRATE", carton.getUnit_name());

        units = launch(ViewUnitsActivity.class);
        android.widget.ExpandableListView groups = units.findViewById(R.id.unit_convo_list);
        // A unit's group in the expandable list sits one position before that unit's index in the
        // screen's unitList. The test relies on that offset to find CRATE's row.
        int group = indexOfUnit(units, carton.getUnit_id()) - 1;
        groupView(groups, group).findViewById(R.id.editUnitBtn).performClick();
        Intent toEdit = nextStarted(units);
        // The edit intent carries the unit's id in UNIT_ID.
        assertEquals(carton.getUnit_id(), toEdit.getIntExtra("UNIT_ID", 0));
        AddUnitsActivity edit = launch(AddUnitsActivity.class, toEdit);
        ((EditText) edit.findViewById(R.id.edit_text_unit_name)).setText("CRATES");
        edit.findViewById(R.id.btn_add_bank).performClick();
        // The rename keeps the same unit_id and changes only the name.
        assertEquals("CRATES", db().getUnits(carton.getUnit_id()).get(0).getUnit_name());

        // The units screen is relaunched so its groups are rebuilt from the database.
        units = launch(ViewUnitsActivity.class);
        groups = units.findViewById(R.id.unit_convo_list);
        groupView(groups, group).findViewById(R.id.addUnitConvoBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.secondary_unit_name)).setSelection(indexOfUnit(units, unitNamed("PCS").getUnit_id()));
        ((EditText) dialog.findViewById(R.id.unit_convo_rate)).setText("12");
        // Saves one measurements_conv_tbl row with the crate as first_unit_id, PCS as the
        // secondary unit, and rate 12.
        dialog.findViewById(R.id.btnDailogOk).performClick();
        List<Units> converts = db().getUnitsForPrimary(carton.getUnit_id());
        assertEquals(1, converts.size());
        assertEquals("PCS", converts.get(0).getUnit_short_name());
        assertEquals(12, queryDouble("SELECT rate FROM measurements_conv_tbl WHERE first_unit_id = ?", String.valueOf(carton.getUnit_id())), 0.001);

        // The group is expanded and the looper idled before the adapter is asked for child 0,
        // which is the conversion just saved.
        groups.expandGroup(group);
        idle();
        android.view.View child = groups.getExpandableListAdapter().getChildView(group, 0, true, null, groups);
        child.findViewById(R.id.editUnitConvoBtn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unit_convo_rate)).setText("24");
        dialog.findViewById(R.id.btnDailogOk).performClick();
        assertEquals(24, queryDouble("SELECT rate FROM measurements_conv_tbl WHERE first_unit_id = ?", String.valueOf(carton.getUnit_id())), 0.001);
        // Editing changes the rate from 12 to 24 in the existing row. The table still holds
        // exactly one conversion.
        assertEquals(1, queryDouble("SELECT COUNT(*) FROM measurements_conv_tbl"), 0.001);
    }

    /** A unit or conversion dialog with a field left empty stays open with its error; the conversion's second list names units without a count. */
    @Test
    public void unitDialogsStayOpenOnMissingFields() {
        AddProductActivity add = launch(AddProductActivity.class);
        Spinner unitSpinner = add.findViewById(R.id.unitSpinner);
        // As in addAndEditProduct, position 0 of the unit spinner opens the new-unit dialog.
        unitSpinner.getOnItemSelectedListener().onItemSelected(unitSpinner, null, 0, 0);
        Dialog unitDialog = ShadowDialog.getLatestDialog();
        ((EditText) unitDialog.findViewById(R.id.unitnameEdit)).setText("DOZEN");
        unitDialog.findViewById(R.id.add_unit_btn).performClick();
        // With the short name empty, the dialog stays open and shows an error on that field.
        assertTrue(unitDialog.isShowing());
        assertNotNull(((EditText) unitDialog.findViewById(R.id.unitShortNameEdit)).getError());

        ViewUnitsActivity units = launch(ViewUnitsActivity.class);
        Units box = unitNamed("BOX");
        groupView(units.findViewById(R.id.unit_convo_list), indexOfUnit(units, unitNamed("PCS").getUnit_id()) - 1)
                .findViewById(R.id.addUnitConvoBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner second = dialog.findViewById(R.id.secondary_unit_name);
        second.setSelection(indexOfUnit(units, box.getUnit_id()));
        // Each entry in the secondary list reads as the unit name followed by its short name in
        // brackets, here ending in (BOX).
        assertEquals(box.getUnit_name() + " (BOX)", second.getSelectedItem().toString());
        dialog.findViewById(R.id.btnDailogOk).performClick();
        // With the rate left empty, the dialog stays open with an error, and no conversion row is
        // written.
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.unit_convo_rate)).getError());
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM measurements_conv_tbl"), 0.001);
    }

    /** Rules of the product form: name, unit and prices required; tax-inclusive default; a used product and a non-empty category are not deleted. */
    @Test
    public void productFormRulesAndDeleteGuards() {
        AddProductActivity add = launch(AddProductActivity.class);
        EditText name = add.findViewById(R.id.productNameEdit);
        // Each press stops at the first missing field, in this order: name, unit, sale price,
        // purchase price.
        add.findViewById(R.id.saveButton).performClick();
        assertNotNull(name.getError());
        name.setText("Ball Pen Blue");
        add.findViewById(R.id.saveButton).performClick();
        assertEquals("Please Select Units!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((Spinner) add.findViewById(R.id.unitSpinner)).setSelection(indexOfUnit(add.unitList, "PCS"));
        add.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.salePriceEdit)).getError());
        ((EditText) add.findViewById(R.id.salePriceEdit)).setText("100");
        add.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.purchasePriceEdit)).getError());
        assertFalse(add.isFinishing());
        // None of the refused presses saved a product.
        assertEquals(0, db().getProducts(0).size());
        ((EditText) add.findViewById(R.id.purchasePriceEdit)).setText("70");
        add.findViewById(R.id.saveButton).performClick();
        Product pen = db().getProducts(0).get(0);
        // Without a tap on the exclusive-tax layout the price is stored tax-inclusive, as 0.
        assertEquals(0, pen.getSale_tax_excluding());
        // No stock was entered, so no opening stock row is written.
        assertEquals(0, queryDouble("SELECT COUNT(*) FROM stock_transaction"), 0.001);

        ProductCategory category = new ProductCategory();
        category.setCategory_name("Stationery");
        db().insertProductCategory(category);
        int categoryId = db().getProductCategories().get(0).getCategory_id();
        // Moving the product into the category makes the category non-empty. The credit sale then
        // makes the product used.
        db().getWritableDatabase().execSQL("UPDATE product_tbl SET category_id = " + categoryId);
        PartyJobsTest.saveCreditSale("Ravi Traders", 1, 100, pen.getProduct_id());

        ProductListActivity list = launch(ProductListActivity.class, drawerEntry(R.id.productButton));
        RecyclerView rows = list.findViewById(R.id.aplc_recyclerView);
        rowView(rows, 0).findViewById(R.id.btn_delete).performClick();
        // Deleting a used product shows a message dialog instead of carrying out the delete. Its
        // text must match the delete_product_used_message resource.
        assertEquals(list.getString(R.string.delete_product_used_message), dialogMessage());
        list.findViewById(R.id.layoutCategories).performClick();
        rowView(rows, 0).findViewById(R.id.btn_delete).performClick();
        // A category that still holds a product shows the delete_category_not_empty_message
        // resource instead.
        assertEquals(list.getString(R.string.delete_category_not_empty_message), dialogMessage());
        assertEquals(1, db().getProducts(0).size());
        // Neither guarded delete removed anything.
        assertEquals(1, db().getProductCategories().size());
    }

    // ------------------------------------------------------------------ helpers

    private static String dialogMessage() {
        // Reads the message view, android.R.id.message, of the most recent dialog shown.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the position of the GST entry whose name matches exactly, and the test uses it as
     * the spinner position. A name with no match fails the test with an AssertionError.
     */
    private static int gstIndex(List<Gst> gsts, String name) {
        for (int i = 0; i < gsts.size(); i++) {
            if (name.equals(gsts.get(i).getGst_name())) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Returns the first unit in the database whose short name matches exactly. A missing unit
     * fails the test.
     */
    private static Units unitNamed(String shortName) {
        for (Units unit : db().loadUnits()) {
            if (shortName.equals(unit.getUnit_short_name())) {
                return unit;
            }
        }
        throw new AssertionError("no unit " + shortName);
    }

    /**
     * Returns a unit's position in the screen's unitList by unit_id. Callers subtract 1 to get the
     * group position, or use it as is for the secondary-unit spinner.
     */
    private static int indexOfUnit(ViewUnitsActivity screen, int unitId) {
        for (int i = 0; i < screen.unitList.size(); i++) {
            if (screen.unitList.get(i).getUnit_id() == unitId) {
                return i;
            }
        }
        throw new AssertionError("no unit " + unitId);
    }

    /**
     * Returns the position by short name in a given list, such as the product form's unitList, for
     * use as a spinner position.
     */
    private static int indexOfUnit(List<Units> units, String shortName) {
        for (int i = 0; i < units.size(); i++) {
            if (shortName.equals(units.get(i).getUnit_short_name())) {
                return i;
            }
        }
        throw new AssertionError("no unit " + shortName);
    }

    private static android.view.View groupView(android.widget.ExpandableListView groups, int group) {
        // Asks the adapter for a fresh group view with no convertView, so that group's buttons can
        // be clicked without the list laying the group out.
        return groups.getExpandableListAdapter().getGroupView(group, false, null, groups);
    }
}
