package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over the billing database. The table-name constants are spliced directly into SQL text.
 * Every method shown closes the database before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String SALES_RETURN_MASTER_TABLE = "sales_return_master_tbl";
    public static final String SALES_RETURN_DETAILS_TABLE = "sales_return_details_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";


    /**
     * Deletes the current financial year's rows for the default company, all in one transaction.
     * If any delete throws, the transaction is never marked successful, so endTransaction rolls
     * back every delete together.
     */
    public boolean clearFinancialYearData() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Sales details must be deleted before sales_master_tbl. Their filter finds sale_ids
            // through sales_master_tbl, so deleting the masters first would leave the detail rows
            // matching nothing.
            db.beginTransaction();
            
            // 1. Sales Details
            db.delete(SALES_DETAILS_TABLE, " sale_id IN (SELECT sale_id FROM sales_master_tbl WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ))", null);
            
            // 2. Stock Transaction
            db.delete("stock_transaction", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 3. Ledger
            db.delete("ledger_tbl", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 4. Transaction Movement
            db.delete("transaction_movement", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 5. Cheque
            db.delete("cheque_tbl", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            // 6. Master Tables
            db.delete("sales_master_tbl", " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)  AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )", null);
            
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }
    
    /**
     * Matches on the trimmed, lower-cased name against lower(product_name) within the default
     * company. For example, " Rice " matches a stored "rice". If there is no match, a placeholder
     * product is inserted and its rowid is returned. Returns 0 when the insert fails.
     */
    public int getOrCreateProductId(String productName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int productId = 0;
        int defCompId = queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1");
        Cursor cursor = db.rawQuery(
                "SELECT * FROM " + DatabaseHelper.PRODUCT_TABLE +
                        "  WHERE lower(product_name) = ? " +
                        " AND company_id = " + defCompId + " " +
                        " LIMIT 1", new String[]{productName.trim().toLowerCase()}
        );
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                try {
                    int id = getNextId(db, DatabaseHelper.PRODUCT_TABLE, "product_id");
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("product_id", id);
                    values.put("product_type", 0);
                    values.put("product_name", productName);
                    values.put("product_code", "");
                    values.put("hsn_code", "");
                    values.put("sale_price", 0);
                    values.put("purchase_price", 0);
                    values.put("gst_id", 1);
                    values.put("stock", 0);
                    values.put("unit_id", 29);
                    values.put("sale_tax_excluding", 0);
                    values.put("purchase_tax_excluding", 0);
                    values.put("category_id", 0);
                    values.put("company_id", defCompId);
                    
                    long insertId = db.insert(PRODUCT_TABLE, null, values);
                    // Returning here skips setTransactionSuccessful. The finally block then rolls
                    // back and closes the database.
                    if (insertId == -1) {
                        return 0;
                    }
                    productId = (int) insertId;
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            } else {
                // Reads the first column of SELECT *, so product_id must remain the first column
                // of product_tbl.
                productId = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return productId;
    }

    /**
     * Ensures a company exists, and that the company gets "Cash" and "Cheque" rows in
     * cash_bank_tbl. Every insert shares one transaction. Any return of 0 leaves it unmarked, so
     * everything inserted so far is rolled back. Only the first company row is examined, even if
     * several exist.
     */
    public int insertDefaultCompany(String email,String number){
        SQLiteDatabase db = this.getWritableDatabase();
        int companyId = 0;

        try {
            db.beginTransaction();
            // Check if exists
            Cursor cursor = db.rawQuery("SELECT * FROM company_tbl ", null);
            if (cursor != null) {
                try {
                    if( cursor.moveToFirst()) {
                        // If exists, ensure cash bank exists
                        companyId = cursor.getInt(0);

                        Cursor cursor2 = db.rawQuery("SELECT * FROM cash_bank_tbl WHERE company_id = " + companyId + " ", null);
                        boolean hasCash = false;
                        boolean hasCheque = false;
                        try {
                            if (cursor2 != null) {
                                // Check if Cash and Cheque are already in the table
                                cursor2.moveToFirst();
                                while (!cursor2.isAfterLast()) {
                                    // Column index 2 is read as cash_bank_name. Matching is exact
                                    // and case-sensitive, so a row named "cash" does not count as
                                    // Cash.
                                    String cashBankName = cursor2.getString(2);
                                    if (cashBankName.equals("Cash")) {
                                        hasCash = true;
                                    }
                                    if (cashBankName.equals("Cheque")) {
                                        hasCheque = true;
                                    }
                                    cursor2.moveToNext();
                                }
                            }
                            if(!hasCash) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("company_id", companyId);
                                contentValues.put("cash_bank_name", "Cash");
                                contentValues.put("isbank", 0);
                                long cashId = db.insert("cash_bank_tbl", null, contentValues);
                                if ((int) cashId <= 0) {
                                    return 0;
                                }
                            }
                            if(!hasCheque) {
                                ContentValues contentValues2 = new ContentValues();
                                contentValues2.put("company_id", companyId);
                                contentValues2.put("cash_bank_name", "Cheque");
                                contentValues2.put("isbank", 0);
                                long cashId2 = db.insert("cash_bank_tbl", null, contentValues2);
                                if ((int) cashId2 <= 0) {
                                    return 0;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }else{
                        // Insert Default Company
                        ContentValues values = new ContentValues();
                        values.put("company_id", getNextId(db, "company_tbl", "company_id"));
                        values.put("company_name", "Your Company");
                        values.put("company_email", email);
                        values.put("company_number", number);
                        values.put("is_default", 1);

                        // db.insert returns the new rowid, or -1 on failure. The result is cast to
                        // int and treated as the company id.
                        companyId = (int) db.insert("company_tbl", null, values);
                        if (companyId > 0) {
                            // Insert Default Cash Bank
                            ContentValues values2 = new ContentValues();
                            values2.put("company_id", companyId);
                            values2.put("cash_bank_name", "Cash");
                            values2.put("isbank", 0); // false

                            long cashId = db.insert("cash_bank_tbl", null, values2);
                            if ((int) cashId > 0) {

                                ContentValues values3 = new ContentValues();
                                values3.put("company_id", companyId);
                                values3.put("cash_bank_name", "Cheque");
                                values3.put("isbank", 0); // false

                                long cashId2 = db.insert("cash_bank_tbl", null, values3);
                                if ((int) cashId2 <= 0) {
                                    return 0;
                                }
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }else{
                // Insert Default Company
                ContentValues values = new ContentValues();
                values.put("company_id", getNextId(db, "company_tbl", "company_id"));
                values.put("company_name", "Your Company");
                values.put("company_email", email);
                values.put("company_number", number);
                values.put("is_default", 1);

                companyId = (int) db.insert("company_tbl", null, values);
                if (companyId > 0) {
                    // Insert Default Cash Bank
                    ContentValues values2 = new ContentValues();
                    values2.put("company_id", companyId);
                    values2.put("cash_bank_name", "Cash");
                    values2.put("isbank", 0); // false

                    long cashId = db.insert("cash_bank_tbl", null, values2);
                    if ((int) cashId > 0) {

                        ContentValues values3 = new ContentValues();
                        values3.put("company_id", companyId);
                        values3.put("cash_bank_name", "Cheque");
                        values3.put("isbank", 0); // false

                        long cashId2 = db.insert("cash_bank_tbl", null, values3);
                        if ((int) cashId2 <= 0) {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return companyId;
    }

    /**
     * Column order in transport_tbl must be id, name, address, GST, mobile. An empty table yields
     * an empty list.
     */
    public List<TransportModel> loadTransports() {
        List<TransportModel> categoryModelsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor productCursor = db.rawQuery("select * from transport_tbl  ", null);
        for (productCursor.moveToFirst(); !productCursor.isAfterLast(); productCursor.moveToNext()) {
            TransportModel category = new TransportModel();
            category.setTransport_id(productCursor.getInt(0));
            category.setTransport_name(productCursor.getString(1));
            category.setTransport_address(productCursor.getString(2));
            category.setTransport_gst(productCursor.getString(3));
            category.setTransport_mobile(productCursor.getString(4));
            categoryModelsList.add(category);
        }
        productCursor.close();
        db.close();
        return categoryModelsList;
    }


    /**
     * Stock value for the default company: the sum of qty × price for CR rows minus the same sum
     * for DR rows. Only transactions strictly before dateString are counted. For example, CR rows
     * 10×5 and 4×2.5 give 60, and a DR row 3×5 gives 15, so the result is 45. The left joins and
     * IFNULL turn "no transactions" into 0. Returns 0 when no company is marked default.
     */
    public double getStockValue(String dateString) {
        double result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // transaction_date is compared to dateString as text. dateString therefore needs the
        // stored format, and that format's text order must match date order, as yyyy-MM-dd does.
        String query = "SELECT c.company_id,  IFNULL(stc.credit_qty,0) - IFNULL(std.debit_qty, 0) as stock_val " +
                " FROM company_tbl c " +
                " LEFT JOIN (SELECT IFNULL(SUM(IFNULL(actual_qty,0) * IFNULL(price_unit,0)), 0) as credit_qty, company_id " +
                " FROM stock_transaction " +
                " WHERE transaction_date < '" + dateString + "' AND amount_type = 'CR') as stc ON c.company_id = stc.company_id " +
                " LEFT JOIN (SELECT IFNULL(SUM(IFNULL(actual_qty,0) * IFNULL(price_unit,0)), 0) as debit_qty, company_id " +
                " FROM stock_transaction " +
                " WHERE transaction_date < '" + dateString + "' AND amount_type = 'DR') as std ON c.company_id = std.company_id " +
                " WHERE c.is_default = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getDouble(1);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return result;
    }


    /**
     * Sums SGST, CGST and IGST on purchase invoices of the default company. Both fromDate and
     * selectedDate are included in the range.
     */
    public double getTaxTotal(String fromDate, String selectedDate) {
        double result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite's date() yields NULL for input it cannot parse. In that case no invoice matches.
        String query = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst, " +
                " SUM(igst_tax_amount) as igst " +
                " FROM purchase_master_tbl WHERE " +
                " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                " AND invoice_date >= date('" + fromDate + "') " +
                " AND invoice_date <= date('" + selectedDate + "') ";
        
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    double sgst = cursor.getDouble(0);
                    double cgst = cursor.getDouble(1);
                    double igst = cursor.getDouble(2);
                    result = sgst + cgst + igst;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return result;
    }

    // Row count of the table plus one
    public int getNextIdByCount(SQLiteDatabase db, String table_name) {
        final long nextLong = DatabaseUtils.queryNumEntries(db, table_name);
        return ((int) nextLong + 1);
    }

    /**
     * Column order in measurements_tbl must be id, name, short name. An empty table yields an
     * empty list.
     */
    public List<Units> loadUnits() {
        List<Units> categoryModelsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor productCursor = db.rawQuery("select * from measurements_tbl", null);
        for (productCursor.moveToFirst(); !productCursor.isAfterLast(); productCursor.moveToNext()) {
            Units category = new Units();
            category.setUnit_id(productCursor.getInt(0));
            category.setUnit_name(productCursor.getString(1));
            category.setUnit_short_name(productCursor.getString(2));
            categoryModelsList.add(category);
        }
        productCursor.close();
        db.close();
        return categoryModelsList;
    }
}
