package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each method opens the helper's database and closes it before returning, except getOrCreateParty,
 * which works on a database passed in. Company-scoped queries always filter by the company with
 * is_default = 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";
    public static final String FINANCIAL_YEAR_TABLE = "financial_year_tbl";
    public static final String SUB_TABLE = "sub_tbl";

    private Context context;

    /**
     * Detail rows and the rows linked through reference_object 'SALERETURN' are removed before the
     * master row, all in one transaction. An exception rolls every delete back, so the return is
     * left whole.
     */
    public boolean deleteSaleReturn(Integer return_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("sales_return_details_tbl", "sale_return_id = ? ", new String[]{Integer.toString(return_id)});

            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'SALERETURN' ", new String[]{Integer.toString(return_id)});
            db.delete("sales_return_master_tbl", "sale_return_id = ? ", new String[]{Integer.toString(return_id)});
            db.setTransactionSuccessful();
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    // Party Code
    public int getOrCreateParty(SQLiteDatabase db, String partyName,int company_id) {
        int party_id = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM party_tbl "+
                " WHERE lower(party_name) = ? "+
                " AND company_id = "+company_id+
                " LIMIT 1",new String[]{partyName.trim().toLowerCase()});

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column 0 is read as the id, so party_id must stay the first column of
                    // party_tbl.
                    party_id = cursor.getInt(0);
                } else {
                    ContentValues party_values = new ContentValues();
                    party_values.put("party_id", getNextId(db,"party_tbl","party_id"));
                    party_values.put("company_id", company_id);
                    party_values.put("party_type", "Customer");
                    party_values.put("party_name", partyName.trim());
                    // db.insert returns -1 on failure, and that value is returned as is. An
                    // exception leaves the result at 0.
                    party_id = (int) db.insert("party_tbl", null, party_values);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }  finally {
                cursor.close();
            }
        } else {
            ContentValues party_values = new ContentValues();
            party_values.put("party_id", getNextId(db,"party_tbl","party_id"));
            party_values.put("company_id", company_id);
            party_values.put("party_type", "Customer");
            party_values.put("party_name", partyName.trim());
            party_id = (int) db.insert("party_tbl", null, party_values);
        }

        return  party_id;
    }

    // Party Code End

    // Product function
    public List<Product> getProductList(int last_id, boolean isSearch, String search) {

        List<Product> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        // Search results are always the top 20 by product_id and ignore last_id, so they are not
        // paged. search must be non-null when isSearch is true, and an empty string falls through
        // to the plain list.
        if(isSearch && search.length() > 0){
            // debit_qty and credit_qty are sums of stock_transaction rows dated up to the end of
            // the current financial year. IFNULL turns a product with no movements into 0 instead
            // of NULL.
            cursor = db.rawQuery("select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND p.product_name LIKE ? ORDER BY p.product_id DESC LIMIT 20 ",new String[]{"%" + search + "%"});
        }
        else {
            String query="";
            // Every company filter uses a scalar subquery on is_default = 1. If no company is
            // marked default it yields NULL, nothing matches, and the list comes back empty.
            query =  "select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    "ORDER BY p.product_id DESC LIMIT 20 ";

            // Paging: load the next page below the last shown product id
            if (last_id != 0) {
                // Pages run in descending id order. For example, if the last page ended at
                // product_id 41, the next one holds up to 20 products with ids 40 and below.
                // last_id 0 means the first page.
                query = "select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty "+
                        " from product_tbl p "+
                        " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id "+
                        " FROM stock_transaction "+
                        " WHERE amount_type = 'DR' "+
                        " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                        " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) "+
                        " GROUP BY product_id) dr ON p.product_id = dr.product_id "+
                        " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id "+
                        " FROM stock_transaction "+
                        " WHERE amount_type = 'CR' "+
                        " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                        " AND transaction_date  <= (SELECT end_date FROM financial_year_tbl WHERE is_current = 1) "+
                        " GROUP BY product_id) cr ON p.product_id = cr.product_id "+
                        " WHERE p.product_id < "+last_id+
                        " AND p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "+
                        " ORDER BY p.product_id DESC LIMIT 20 ";
            }

            cursor = db.rawQuery(query, null);
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = new Product();
            product.setProduct_id(cursor.getInt(0));
            product.setProduct_name(cursor.getString(2));
            product.setSale_price(cursor.getDouble(5));
            product.setPurchase_price(cursor.getDouble(6));
            product.setStock(cursor.getDouble(8));
            // Index 15 and 16 come after p.*, so product_tbl must keep exactly 15 columns (0 to
            // 14). Adding or reordering a column there shifts credit_qty, debit_qty and every
            // fixed index above.
            product.setCredit_qty(cursor.getDouble(15));
            product.setDebit_qty(cursor.getDouble(16));
            list.add(product);
            cursor.moveToNext();
        }


        cursor.close();
        db.close();
        return list;
    }



    public boolean addProduct(String product_name, int unit_id, double sale_price, double opening_qty, int gst_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // The next id is read before beginTransaction, outside the transaction that inserts
            // it.
            int product_id = getNextId(db, PRODUCT_TABLE, "product_id");
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();

            contentValues.put("product_id", product_id);
            contentValues.put("product_type", 0);
            contentValues.put("product_name", product_name);
            contentValues.put("sale_price", sale_price);
            contentValues.put("purchase_price", sale_price - 10);
            contentValues.put("gst_id", gst_id);
            contentValues.put("stock", opening_qty);
            contentValues.put("unit_id", unit_id);
            contentValues.put("sale_tax_excluding", 0);
            contentValues.put("purchase_tax_excluding", 0);

            long result = db.insert(PRODUCT_TABLE, null, contentValues);

            if(result != -1){
                if(opening_qty > 0){
                    double product_quantity = opening_qty;
                    double product_amount = sale_price - 10;

                    Date currentTime = Calendar.getInstance().getTime();
                    // The date is stored as yyyy-MM-dd so the date(transaction_date) comparisons
                    // in the stock queries can read it.
                    String default_stock_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentTime);
                    ContentValues values = new ContentValues();
                    values.put("stock_transaction_id", getNextStockTransactionId(db));
                    values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    values.put("reference_object", "PRODUCT");
                    // reference_id holds the value db.insert returned for the new product row,
                    // tying this opening stock to it.
                    values.put("reference_id", result);
                    values.put("product_id", product_id);
                    values.put("transaction_desc", "Opening Stock");
                    values.put("transaction_date", default_stock_date);
                    values.put("display_qty", product_quantity);
                    values.put("actual_qty", product_quantity);
                    // Opening stock is a CR movement, so it is counted in credit_qty by the stock
                    // queries.
                    values.put("amount_type", "CR");
                    values.put("price_unit", product_amount);
                    long stock_result = db.insert("stock_transaction", null, values);
                    if (stock_result == -1)
                        return false;
                }

                db.setTransactionSuccessful();
                return true;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }

        return false;
    }

    public boolean saveDefaultPrinter(String printerName, String ip_address, String printerFor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues is_default_contentValues = new ContentValues();
            is_default_contentValues.put("is_default", 0);
            // This clears the flag on every printer, whatever its printer_for value, so at most
            // one row has is_default = 1 when this commits.
            db.update("printers_tbl", is_default_contentValues, null, null);
            int printer_id = 0;
            Cursor cursor = db.rawQuery("SELECT * FROM printers_tbl "+
                    " WHERE lower(printer_address) = ? "+
                    " and lower(printer_port) = ? "+
                    " LIMIT 1",new String[]{ip_address.toLowerCase(), ip_address.toLowerCase()});
            if(cursor == null){
                ContentValues printer_contentValues = new ContentValues();
                printer_contentValues.put("printer_name", printerName);
                printer_contentValues.put("printer_address", ip_address);
                printer_contentValues.put("printer_port", ip_address);
                printer_contentValues.put("printer_for", printerFor);
                printer_contentValues.put("printer_connection_type", "usb");
                printer_contentValues.put("is_default", 1);
                long printer_result = db.insert("printers_tbl", null, printer_contentValues);
                if(printer_result == -1){
                    // Returning before setTransactionSuccessful makes endTransaction roll back,
                    // which also undoes the is_default reset above. The previous default printer
                    // then stays the default.
                    return false;
                }
            }else {
                try {
                    if (cursor.moveToFirst()) {
                        printer_id = cursor.getInt(0);
                        if (printer_id <= 0) {
                            ContentValues printer_contentValues = new ContentValues();
                            printer_contentValues.put("printer_name", printerName);
                            printer_contentValues.put("printer_address", ip_address);
                            printer_contentValues.put("printer_port", ip_address);
                            printer_contentValues.put("printer_for", printerFor);
                            printer_contentValues.put("printer_connection_type", "usb");
                            printer_contentValues.put("is_default", 1);
                            long printer_result = db.insert("printers_tbl", null, printer_contentValues);
                            if (printer_result == -1) {
                                return false;
                            }
                        } else {
                            ContentValues printer_contentValues = new ContentValues();
                            printer_contentValues.put("is_default", 1);
                            printer_contentValues.put("printer_for", printerFor);
                            int update_is_default_to_count = db.update("printers_tbl", printer_contentValues, "printer_id = ? ", new String[]{Integer.toString(printer_id)});
                            if (update_is_default_to_count <= 0) {
                                return false;
                            }

                        }
                    }else{
                        ContentValues printer_contentValues = new ContentValues();
                        printer_contentValues.put("printer_name", printerName);
                        printer_contentValues.put("printer_address", ip_address);
                        printer_contentValues.put("printer_port", ip_address);
                        printer_contentValues.put("printer_for", printerFor);
                        printer_contentValues.put("printer_connection_type", "usb");
                        printer_contentValues.put("is_default", 1);
                        long printer_result = db.insert("printers_tbl", null, printer_contentValues);
                        if(printer_result == -1){
                            return false;
                        }
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                } finally{
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public boolean deleteInvoiceTerm(Integer term_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            int delete_result = db.delete("invoice_terms_condition_tbl", "term_id = ? ", new String[]{Integer.toString(term_id)});
            // When no term matches, the method returns false; the transaction then rolls back,
            // though nothing was deleted.
            if (delete_result > 0){
                db.setTransactionSuccessful();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    public ChequeModel getCheque(int chequeId){
        ChequeModel cheque =  new ChequeModel();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery( "SELECT c.*, p.party_name, cbd.cash_bank_name, cbd.isbank  FROM cheque_tbl c " +
                " LEFT JOIN party_tbl as p ON c.party_id = p.party_id " +
                " LEFT JOIN cash_bank_tbl as cbd ON c.deposite_account_id = cbd.cash_bank_id " +
                " WHERE c.cheque_id = "+chequeId+" LIMIT 1"
                , null);
        // With no matching cheque the loop never runs, and an empty ChequeModel is returned rather
        // than null. LIMIT 1 allows at most one pass.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cheque.setCheque_id(cursor.getInt(0));
            cheque.setCompany_id(cursor.getInt(1));
            cheque.setRef_obj(cursor.getString(2));
            cheque.setRef_id(cursor.getInt(3));
            cheque.setParty_id(cursor.getInt(4));
            // c.* is read as 13 columns (0 to 12), so party_name lands at 13, cash_bank_name at 14
            // and isbank at 15. Any change to cheque_tbl's columns moves all three.
            cheque.setParty_name(cursor.getString(13));
            // Stored dates are converted to display form here, so the model never holds the stored
            // format.
            cheque.setReceive_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            cheque.setStatus(cursor.getString(6));
            cheque.setCheque_no(cursor.getString(7));
            cheque.setAmount(cursor.getDouble(8));
            cheque.setDeposite_date(FormatUtils.toDisplayDate(cursor.getString(9)));
            cheque.setDeposite_account_id(cursor.getInt(10));
            cheque.setDeposite_account_name(cursor.getString(14));
            cheque.setCheque_desc(cursor.getString(11));
            cheque.setIsbank(cursor.getInt(15));
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
        return cheque;
    }

    /**
     * Returns one group per category that has products in the default company; categories without
     * products are left out. A category_id above 0 limits the result to that category. A value of
     * 0 or less returns all categories, followed by the group of uncategorised products.
     */
    public List<ProductByCategory> getProductsByCategory(int category_id, String sale_date){
        List<ProductByCategory> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query="";
        if(category_id > 0){
            query = "SELECT * FROM product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                    + " AND category_id = " +category_id;
        }else{
            query = "SELECT * FROM product_category_tbl WHERE company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        }
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){

            // One product query runs per category row. Stock counts only movements dated on or
            // before sale_date, which is converted to ISO form so SQLite's date() can compare it.
            Cursor productCursor = db.rawQuery("select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND p.category_id = "+cursor.getInt(0)+
                    " ORDER BY p.product_id DESC",
                    new String[]{FormatUtils.toIsoDate(sale_date), FormatUtils.toIsoDate(sale_date)});
            if (productCursor != null && productCursor.getCount() > 0){
                ProductByCategory productByCategory = new ProductByCategory();
                // Columns 0 and 1 of product_category_tbl are read as the category id and name.
                productByCategory.setCategory_id(cursor.getInt(0));
                productByCategory.setCategory_name(cursor.getString(1));
                List<Product> productList = new ArrayList<>();
                productCursor.moveToFirst();
                while (!productCursor.isAfterLast()) {
                    Product product = new Product();
                    product.setProduct_id(productCursor.getInt(0));
                    product.setProduct_name(productCursor.getString(2));
                    product.setSale_price(productCursor.getDouble(5));
                    product.setPurchase_price(productCursor.getDouble(6));
                    product.setStock(productCursor.getDouble(8));
                    // This uses the same fixed layout as getProductList: p.* fills 0 to 14, then
                    // credit_qty is at 15 and debit_qty at 16.
                    product.setCredit_qty(productCursor.getDouble(15));
                    product.setDebit_qty(productCursor.getDouble(16));
                    productList.add(product);
                    productCursor.moveToNext();
                }
                productCursor.close();
                productByCategory.setProducts(productList);
                list.add(productByCategory);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Products without a category are grouped under "No Category"
        if(category_id <= 0){
            Cursor productCursor = db.rawQuery("select p.*, IFNULL(cr.credit_qty,0) as credit_qty, IFNULL(dr.debit_qty,0) as debit_qty " +
                    " from product_tbl p " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as debit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) dr ON p.product_id = dr.product_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(actual_qty,0)) as credit_qty , product_id " +
                    " FROM stock_transaction " +
                    " WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND date(transaction_date) <= date(?)  " +
                    " GROUP BY product_id) cr ON p.product_id = cr.product_id " +
                    " WHERE p.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND (p.category_id = 0 OR p.category_id is null) " +
                    " ORDER BY p.product_id DESC",
                    new String[]{sale_date, sale_date});

            if (productCursor != null && productCursor.getCount() > 0){
                ProductByCategory productByCategory = new ProductByCategory();
                // Category id 0 marks this group in the result; it stands for both category_id 0
                // and NULL.
                productByCategory.setCategory_id(0);
                productByCategory.setCategory_name("No Category");
                List<Product> productList = new ArrayList<>();
                productCursor.moveToFirst();
                while (!productCursor.isAfterLast()) {
                    Product product = new Product();
                    product.setProduct_id(productCursor.getInt(0));
                    product.setProduct_name(productCursor.getString(2));
                    product.setSale_price(productCursor.getDouble(5));
                    product.setPurchase_price(productCursor.getDouble(6));
                    product.setStock(productCursor.getDouble(8));
                    product.setCredit_qty(productCursor.getDouble(15));
                    product.setDebit_qty(productCursor.getDouble(16));
                    productList.add(product);
                    productCursor.moveToNext();
                }
                productCursor.close();
                productByCategory.setProducts(productList);
                list.add(productByCategory);
            }

            if (productCursor != null) {
                productCursor.close();
            }
        }

        db.close();

        return  list;
    }

    // Product function End

}
