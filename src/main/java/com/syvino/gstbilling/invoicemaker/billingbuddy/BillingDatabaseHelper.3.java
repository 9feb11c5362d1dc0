package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.BackupCipherFactory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * SQLiteOpenHelper for the billing data. Most reads are limited to the company whose is_default is
 * 1, and each method opens and closes the database itself.
 */
public class BillingDatabaseHelper extends SQLiteOpenHelper {

    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String gstStateCodeTableName = "gst_state_code_tbl";
    public static final String ledgerTableName = "ledger_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";
    private Context context;

    public Product getProductByCode(String productCode) {
        Product product = new Product();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String query = "select t.*, g.gst_id, g.igst, u.unit_name from product_tbl as t "+
                " LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id  "+
                " LEFT JOIN measurements_tbl u ON t.unit_id = u.unit_id "+
                " WHERE t.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) AND t.product_code = ?";

        // Only the first row is read, so when several products share a code in the default
        // company, the one whose name sorts first wins.
        query += " ORDER BY t.product_name";
        // When no product matches, the row-mapping below is skipped and an empty Product is
        // returned rather than null.
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(productCode) });
        if (cursor != null && cursor.moveToFirst()) {
            product.setProduct_id(cursor.getInt(0));
            product.setProduct_type(cursor.getInt(1));
            product.setProduct_name(cursor.getString(2));
            product.setProduct_code(cursor.getString(3));
            product.setHsn_code(cursor.getString(4));
            product.setSale_price(cursor.getDouble(5));
            product.setPurchase_price(cursor.getDouble(6));
            product.setStock(cursor.getDouble(8));
            product.setMeasurement_id(cursor.getInt(9));
            product.setSale_tax_excluding(cursor.getInt(10));
            product.setPurchase_tax_excluding(cursor.getInt(11));

            // Indexes 15 to 17 are the gst_id, igst and unit_name columns that follow t.*, so
            // adding a column to product_tbl shifts them.
            product.setGst_id(cursor.getInt(15));
            // The GST percentage is read from the igst column.
            product.setGst_per(cursor.getDouble(16));

            product.setMeasurements(cursor.getString(17));
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        return product;
    }


    public void importDatabase(String importFile, ResultCallback resultCallback) {
        String DB_PATH = this.context.getDatabasePath("tryon_billing.db").toString();
        //Source file
        String backup_temp = importFile;
        try {
            File fileTemp = new File(backup_temp);
            FileInputStream fis = new FileInputStream(fileTemp);

            // get cipher instance
            Cipher decipher = new BackupCipherFactory().getImportCipher();
            FileOutputStream fos = new FileOutputStream(DB_PATH);
            // The backup is decrypted as it is written and replaces the database file at DB_PATH
            // in place.
            CipherOutputStream cos = new CipherOutputStream(fos, decipher);
            byte[] b = new byte[1024];
            int i=fis.read(b);
            // read returns -1 at end of file, which ends the loop.
            while(i>0) {
                cos.write(b, 0, i);
                i = fis.read(b);
            }
            cos.flush();
            // Closing the cipher stream finishes the cipher and writes its last block, so the file
            // is incomplete until this runs.
            cos.close();
            fis.close();

            if (resultCallback != null) {
                resultCallback.onFailure();
            }
            Toast.makeText(this.context, "Import Completed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            if (resultCallback != null) {
                resultCallback.onSuccess();
            }
            Toast.makeText(this.context, "Unable to import database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }



    /**
     * With no WHERE clause every company loses its default flag, so each "is_default = 1" subquery
     * in this class yields NULL and company-scoped reads match nothing until a default is set
     * again.
     */
    public boolean clearDefaultCompany() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv= new ContentValues();
        cv.put("is_default", 0);
        db.update(COMPANY_TABLE, cv, null, null);
        return true;
    }


    public boolean deleteSale(Integer sale_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The child rows tagged 'SALE' and the sale's details are removed before the master
            // row, all in one transaction, so a failure part way leaves every table unchanged.
            db.beginTransaction();
            db.delete(SALES_DETAILS_TABLE, "sale_id = ? ", new String[] { Integer.toString(sale_id) });
            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'SALE' ", new String[] { String.valueOf(sale_id) });

            db.delete(ledgerTableName, "reference_id = ? AND reference_object = 'SALE' ", new String[] { Integer.toString(sale_id) });
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALE' ", new String[] { Integer.toString(sale_id) });
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALE' ", new String[] { Integer.toString(sale_id) });

            db.delete("sales_master_tbl", "sale_id = ? ", new String[] { Integer.toString(sale_id) });

            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    public double getCashBalance() {
        SQLiteDatabase db = this.getReadableDatabase();
        double balance = 0;
        // Balance is all CR payments minus all DR payments on the default company's Cash account,
        // summed over every financial year starting on or before the current one, so it carries
        // forward across years; for example, CR 5000 and DR 1200 give 3800.
        String query = "SELECT (IFNULL(cr.cr,0) -  IFNULL(dr.dr,0)) as balance  FROM cash_bank_tbl cb " +
                " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id " +
                " FROM transaction_movement" +
                " WHERE amount_type = 'CR' " +
                " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  "+
                " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id " +
                " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id " +
                " FROM transaction_movement" +
                " WHERE amount_type = 'DR' " +
                " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                " AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  "+
                " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id " +
                " WHERE cb.isbank = 0 AND cash_bank_name = 'Cash' "+
                " AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " ORDER BY cb.cash_bank_id DESC LIMIT 2 ";
        // Only the first row is read, which is the Cash account with the highest cash_bank_id; no
        // Cash account leaves the balance at 0.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(0);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                cursor.close();
                db.close();
            }
        }
        return balance;
    }

    public ProductCategory getCategoryById(int category_id) {

        ProductCategory category = new ProductCategory();
        SQLiteDatabase db = this.getReadableDatabase();
        // When no category matches, an empty ProductCategory is returned.
        String query = "select * from product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) AND category_id ='" + category_id + "'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                category.setCategory_id(cursor.getInt(0));
                category.setCategory_name(cursor.getString(1));
            }
            cursor.close();
        }
        db.close();
        return category;
    }

    public boolean insertProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            // The product id is taken before the transaction starts.
            int product_id = this.getNextId(db, PRODUCT_TABLE, "product_id");
            int category_id = 0;
            int company_id = queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1");
            db.beginTransaction();
            // Category table
            if (product.getCategoryName() != null && !product.getCategoryName().isEmpty() && !product.getCategoryName().equals("None")) {

                // An existing category with the same name in the default company is reused;
                // otherwise a new one is added.
                Cursor cCategory = db.rawQuery("SELECT category_id FROM product_category_tbl " +
                        " WHERE category_name = ? " +
                        " AND company_id = " + company_id + " LIMIT 1", new String[] { product.getCategoryName() });
                if (cCategory != null) {
                    try {
                        if (cCategory.moveToFirst()) {
                            category_id = cCategory.getInt(0);
                        }
                    } finally {
                        cCategory.close();
                    }
                }
                if (category_id <= 0) {
                    category_id = this.getNextId(db, "product_category_tbl", "category_id");
                    ContentValues cv = new ContentValues();
                    cv.put("category_id", category_id);
                    cv.put("category_name", product.getCategoryName());
                    cv.put("company_id", company_id);
                    long categoryResult = db.insert("product_category_tbl", null, cv);
                    if (categoryResult == -1) {
                        // Returning before setTransactionSuccessful lets endTransaction in the
                        // finally block roll back everything inserted so far.
                        return false;
                    }
                    else {
                        category_id = (int) categoryResult;
                        product.setCategory_id(category_id);
                    }
                }
                else {
                    product.setCategory_id(category_id);
                }

            } else {
                product.setCategory_id(0);
            }

            // Product table
            ContentValues cv = new ContentValues();

            // The image column is left out when there is no image, so the insert does not set it.
            if (product.getProduct_image() != null) {
                cv.put("product_image", product.getProduct_image());
            }
            cv.put("product_id", product_id);
            cv.put("product_type", product.getProduct_type());
            cv.put("product_name", product.getProduct_name());
            cv.put("product_code", product.getProduct_code());
            cv.put("hsn_code", product.getHsn_code());
            cv.put("sale_price", product.getSale_price());
            cv.put("purchase_price", product.getPurchase_price());
            cv.put("gst_id", product.getGst_id());
            cv.put("stock", product.getStock());
            cv.put("unit_id", product.getMeasurement_id());
            cv.put("sale_tax_excluding", product.getSale_tax_excluding());
            cv.put("purchase_tax_excluding", product.getPurchase_tax_excluding());
            cv.put("category_id", product.getCategory_id());
            cv.put("company_id", company_id);

            long result = db.insert(PRODUCT_TABLE, null, cv);
            if (result != -1) {

                // Opening stock is recorded as a CR stock movement priced at the purchase price
                // and dated today, only when the starting stock is above zero.
                if (product.getStock() > 0) {
                    // insert stock transaction
                    Date today = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String transaction_date = df.format(today);

                    ContentValues cvStockTransaction = new ContentValues();
                    cvStockTransaction.put("stock_transaction_id", this.getNextStockTransactionId(db));
                    cvStockTransaction.put("company_id", company_id);
                    cvStockTransaction.put("reference_object", "PRODUCT");
                    cvStockTransaction.put("reference_id", result);
                    cvStockTransaction.put("product_id", product_id);
                    cvStockTransaction.put("transaction_desc", "Opening Stock");
                    cvStockTransaction.put("transaction_date", transaction_date);
                    cvStockTransaction.put("display_qty", product.getStock());
                    cvStockTransaction.put("actual_qty", product.getStock());
                    cvStockTransaction.put("amount_type", "CR");
                    cvStockTransaction.put("price_unit", product.getPurchase_price());
                    long stockTransactionResult = db.insert("stock_transaction", null, cvStockTransaction);
                    if (stockTransactionResult == -1) {
                        // A failed stock insert also rolls back the product and any new category.
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    public boolean setDefaultPrinter(int printerId, String printerFor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            //reset all to non default if there are existing default printer

            ContentValues contentValues = new ContentValues();
            contentValues.put("is_default", 0);
            db.update("printers_tbl", contentValues, null, null);


            //set default printer
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("is_default", 1);
            contentValues2.put("printer_for", printerFor);
            long result2 = db.update("printers_tbl", contentValues2, "printer_id = ? ", new String[] { Integer.toString(printerId) });
            // If printerId matches no row, nothing is committed and the previous default printer
            // is kept.
            if (result2 <= 0){
                return false;
            }
            else{
                db.setTransactionSuccessful();
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return true;
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
    }


    public boolean deleteSaleOrder(Integer sale_order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // Same pattern as deleteSale, using the 'SALEORDER' tag, with the details deleted
            // before the master row, all in one transaction.
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALEORDER' ", new String[] { Integer.toString(sale_order_id) });
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALEORDER' ", new String[] { Integer.toString(sale_order_id) });
            db.delete(ledgerTableName, "reference_id = ? AND reference_object = 'SALEORDER' ", new String[] { Integer.toString(sale_order_id) });
            db.delete("sales_order_details_tbl", "sale_order_id = ? ", new String[] { Integer.toString(sale_order_id) });
            db.delete("sales_order_master_tbl", "sale_order_id = ? ", new String[] { Integer.toString(sale_order_id) });

            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    /**
     * Pages newest first, 20 rows at a time: pass 0 for the first page, then the smallest
     * transaction_id already shown. Only Cash-account movements with a positive paid amount in the
     * current financial year are listed.
     */
    public List<Transaction> getTransactions(int last_transaction_id) {
        List<Transaction> transactionList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select t.*, pt.party_name  from transaction_movement t " +
                " LEFT JOIN party_tbl pt ON t.party_id = pt.party_id " +
                " WHERE t.bank_cash_id = (SELECT cash_bank_id FROM cash_bank_tbl " +
                " WHERE cash_bank_name = 'Cash' AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " ) " +
                " AND t.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " AND t.paid_amount > 0 ";

        if (last_transaction_id != 0) {
            query += " AND t.transaction_id < " + last_transaction_id;
            query += " ORDER BY t.transaction_id DESC " +
                    " LIMIT 20";
        } else {
            query += " ORDER BY t.transaction_id DESC LIMIT 20 ";
        }

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Transaction m = new Transaction();
            // Columns are read by position from t.*, with party_name appended after them at index
            // 12.
            m.setTransaction_id(cursor.getInt(0));
            m.setReference_object(cursor.getString(2));
            m.setReference_id(cursor.getInt(3));
            m.setParty_id(cursor.getInt(4));
            m.setTransaction_desc(cursor.getString(6));
            m.setTransaction_date(FormatUtils.toDisplayDate(cursor.getString(7)));
            m.setAmount_type(cursor.getString(8));
            m.setTotal_amount(cursor.getDouble(9));
            m.setPaid_amount(cursor.getDouble(10));
            m.setBalance(cursor.getDouble(11));
            m.setParty_name(cursor.getString(12));

            transactionList.add(m);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return transactionList;
    }


    public List<ProductCategory> getProductCategories(int last_category_id, boolean isSearch, String searchText) {

        List<ProductCategory> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        String[] queryArgs = null;
        // A search returns at most 20 matches and ignores last_category_id. The text is wrapped in
        // % wildcards, and any % or _ inside it also acts as a wildcard.
        if (isSearch && searchText.length() > 0) {
            query = "select * from product_category_tbl WHERE category_name LIKE  ?";
            query += " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
            query += " ORDER BY category_id DESC LIMIT 20";
            queryArgs = new String[] { "%" + searchText + "%" };
        } else {
            // Without a search, this is the same keyset paging as transactions: 0 for the first
            // page, then the smallest category_id already shown.
            if (last_category_id != 0) {

                query = "select * from product_category_tbl WHERE  company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  AND category_id < " +
                        last_category_id + " ORDER BY category_id DESC LIMIT 20";
            } else {
                query = "select * from product_category_tbl WHERE  company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY category_id DESC LIMIT 20";
            }

        }

        Cursor cursor = db.rawQuery(query, queryArgs);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductCategory category = new ProductCategory();
            category.setCategory_id(cursor.getInt(0));
            category.setCategory_name(cursor.getString(1));
            list.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    public boolean saveBluetoothPrinter(String printerName, String printerPort, String printerAddress, String printerFor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            //reset all to non default if there are existing default printer

            ContentValues contentValues = new ContentValues();
            contentValues.put("is_default", 0);
            db.update("printers_tbl", contentValues, null, null);

            // Existing printers are matched on address and port regardless of case, so
            // reconnecting the same device updates its row instead of adding a duplicate.
            String query = "SELECT * FROM printers_tbl " +
                    " WHERE lower(printer_address) = ? " +
                    " and lower(printer_port) = ? " +
                    " LIMIT 1";
            Cursor cursor = db.rawQuery(query, new String[] { printerAddress.toLowerCase(), printerPort.toLowerCase() });
            long result = 0;
            if (cursor == null) {
                ContentValues cv = new ContentValues();
                cv.put("printer_name", printerName);
                cv.put("printer_address", printerAddress);
                cv.put("printer_port", printerPort);
                cv.put("printer_for", printerFor);
                cv.put("printer_connection_type", "bluetooth");
                cv.put("is_default", 1);
                result = db.insert("printers_tbl", null, cv);
                if (result == -1) {
                    // Returning here skips setTransactionSuccessful, so the reset of every
                    // printer's default flag is rolled back too.
                    return false;
                }
            }
            else{
                try {
                    if (cursor.moveToFirst()) {
                        int printer_id = cursor.getInt(0);
                        if (printer_id > 0){
                            // printer already saved: make it the default one
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("is_default", 1);
                            contentValues2.put("printer_for", printerFor);
                            long result2 = db.update("printers_tbl", contentValues2, "printer_id = ? ", new String[] { Integer.toString(printer_id) });
                            if (result2 <= 0){
                                return false;
                            }
                        }
                        else{
                            ContentValues cv = new ContentValues();
                            cv.put("printer_name", printerName);
                            cv.put("printer_address", printerAddress);
                            cv.put("printer_port", printerPort);
                            cv.put("printer_for", printerFor);
                            cv.put("printer_connection_type", "bluetooth");
                            cv.put("is_default", 1);
                            result = db.insert("printers_tbl", null, cv);
                            if (result == -1) {
                                return false;
                            }
                        }
                    }
                    else{
                        ContentValues cv = new ContentValues();
                        cv.put("printer_name", printerName);
                        cv.put("printer_address", printerAddress);
                        cv.put("printer_port", printerPort);
                        cv.put("printer_for", printerFor);
                        cv.put("printer_connection_type", "bluetooth");
                        cv.put("is_default", 1);
                        result = db.insert("printers_tbl", null, cv);
                        if (result == -1) {
                            return false;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return true;
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
    }


}
