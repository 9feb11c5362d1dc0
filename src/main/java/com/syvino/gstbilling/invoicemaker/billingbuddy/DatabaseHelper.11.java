package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseByCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Product;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ProductCategory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most queries scope rows to the company flagged is_default = 1 through a subquery. If no company
 * carries the flag, the subquery is NULL, nothing matches, and sums and lists come back as 0 or
 * empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String PARTY_TABLE = "party_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    private Context context;

    /**
     * Categories belonging to the default company. The column order of product_category_tbl must
     * keep id at 0 and name at 1.
     */
    public List<ProductCategory> getProductCategories () {
        List<ProductCategory> productCategories = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from product_category_tbl WHERE company_id = ( " +
                "SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 " +
                ")";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
            ProductCategory productCategory = new ProductCategory();
            productCategory.setCategory_id(c.getInt(0));
            productCategory.setCategory_name(c.getString(1));
            productCategories.add(productCategory);
            c.moveToNext();
        }
        c.close();
        db.close();
        return productCategories;
    }

    public List<Product> getProducts () {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The LEFT JOIN keeps products that have no category. For those, category_name at index 15
        // is null.
        String selectQuery = "select t.*, pc.category_name from " +DatabaseHelper.PRODUCT_TABLE+" as t "+
                " LEFT JOIN product_category_tbl pc " +
                "ON t.category_id = pc.category_id " +
                " WHERE t.company_id <> ( " +
                "SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 " +
                ") " +
                " ORDER BY t.product_name";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
            Product product = new Product();
            product.setProduct_id(c.getInt(0));
            product.setProduct_type(c.getInt(1));
            product.setProduct_name(c.getString(2));
            product.setProduct_code(c.getString(3));
            product.setHsn_code(c.getString(4));
            product.setSale_price(c.getDouble(5));
            product.setPurchase_price(c.getDouble(6));
            product.setGst_id(c.getInt(7));
            product.setStock(c.getDouble(8));
            product.setMeasurement_id(c.getInt(9));
            product.setSale_tax_excluding(c.getInt(10));
            product.setPurchase_tax_excluding(c.getInt(11));
            // Column 12 is skipped. The indexes follow the physical column order of product_tbl,
            // with category_name appended at 15, so any schema change to product_tbl must update
            // these positions.
            product.setProduct_image(c.getBlob(13));
            product.setCategory_id(c.getInt(14));
            product.setCategoryName(c.getString(15));
            products.add(product);
            c.moveToNext();
        }
        c.close();
        db.close();
        return products;
    }

    public List<ExpenseItem> getExpenseItems () {
        List<ExpenseItem> expenseItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The LEFT JOIN keeps expenses whose category row is missing. Their name comes back null.
        String selectQuery = "SELECT et.expense_category_id, ect.expense_category_name, SUM(et.total_amount) as texpense " +
                " FROM expense_tbl et "
                + " LEFT JOIN expense_category_tbl ect"
                + " ON et.expense_category_id = ect.expense_category_id "
                + " WHERE et.company_id = ( SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 ) "
                + " AND et.financial_year_id IN (SELECT year_id FROM financial_year_tbl"
                + " WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  "
                + " GROUP BY et.expense_category_id";
        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
            ExpenseItem expenseItem = new ExpenseItem();
            expenseItem.setItem_id(c.getInt(0));
            expenseItem.setItem_name(c.getString(1));
            expenseItem.setPrice(c.getDouble(2));
            expenseItems.add(expenseItem);
            c.moveToNext();
        }
        c.close();
        db.close();
        return expenseItems;
    }

    public double getTotalSaleSince (String fromDate) {
        double amount = 0;
        // IFNULL turns the empty-set NULL from SUM into 0. The caller's date is converted to ISO
        // form first, because date(?) yields NULL for strings it cannot parse, and then no row
        // matches.
        String selectAmountQuery = "SELECT IFNULL(SUM(total_amount),0) as totalsale "
                +" FROM sales_master_tbl"
                +" WHERE invoice_date >= date(?) "
                + " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectAmountQuery, new String[]{FormatUtils.toIsoDate(fromDate)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }
        return amount;
    }

    public double getPurchaseTotal (String fromDate, String toDate) {
        double amount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // The dates go to date(?) unconverted, so callers must already pass yyyy-MM-dd strings.
        // When nothing matches, SUM is NULL and reads back as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(total_amount) as totalsale "
                        + " FROM purchase_master_tbl"
                        + " WHERE  company_id = (SELECT company_id FROM company_tbl"
                        + " WHERE is_default = 1 LIMIT 1)"
                        + " AND invoice_date >= date(?)"
                        + " AND invoice_date <= date(?) ",
                new String[]{fromDate, toDate});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return amount;
    }

    public double getPurchaseReturnTotal (String fromDate, String toDate) {
        double amount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // As with purchases, the dates must already be ISO strings. A NULL sum reads back as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(total_amount) as totalsale "
                        + " FROM purchase_return_master_tbl"
                        + " WHERE  company_id = (SELECT company_id FROM company_tbl"
                        + " WHERE is_default = 1 LIMIT 1)"
                        + " AND invoice_date >= date(?)"
                        + " AND invoice_date <= date(?) ",
                new String[]{fromDate, toDate});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return amount;
    }

    public double getSalesReturnTotal (String fromDate, String toDate) {
        double amount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // As with purchases, the dates must already be ISO strings. A NULL sum reads back as 0.
        Cursor cursor = db.rawQuery("SELECT SUM(total_amount) as totalsale "
                        + " FROM sales_return_master_tbl"
                        + " WHERE  company_id = (SELECT company_id FROM company_tbl"
                        + " WHERE is_default = 1 LIMIT 1)"
                        + " AND invoice_date >= date(?)"
                        + " AND invoice_date <= date(?) ",
                new String[]{fromDate, toDate});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    amount = cursor.getDouble(pos);
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return amount;
    }

    public List<CashBankModel> getCashBankSummary(String fromDate, String toDate) {
        List<CashBankModel> cashBanks = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Sales add and returns subtract per payment mode via UNION ALL, then the outer GROUP
            // BY nets them, so 5000 sold and 800 returned in cash gives 4200 for that mode. A mode
            // that appears only in returns yields a negative total.
            String selectQuery = "SELECT payment_mode, cb.cash_bank_name, SUM(tAmount) AS tAmount FROM (                    SELECT payment_mode,                     SUM(paid_amount) as tAmount FROM sales_master_tbl                     WHERE date(invoice_date) >= date(?"
                    + ")                      AND date(invoice_date) <=  date(?"
                    + ")                      AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)                     GROUP BY payment_mode                     UNION ALL                     SELECT payment_mode,  -SUM(paid_amount) as tAmount FROM sales_return_master_tbl                     WHERE date(invoice_date) >= date(?"
                    + ")                      AND date(invoice_date) <=  date(?"
                    + ")                      AND company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)                     GROUP BY payment_mode                      ) AS temp                     LEFT JOIN cash_bank_tbl cb ON temp.payment_mode = cb.cash_bank_id                     GROUP BY temp.payment_mode ORDER BY temp.payment_mode";
            String isoFromDate = FormatUtils.toIsoDate(fromDate);
            String isoToDate = FormatUtils.toIsoDate(toDate);
            Cursor cursor = db.rawQuery(selectQuery,
                    new String[]{isoFromDate, isoToDate, isoFromDate, isoToDate});
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    CashBankModel model = new CashBankModel();
                    model.setBank_name(cursor.getString(1));
                    // Column 0 is payment_mode and is not read. Each model carries the mode's name
                    // and its net amount.
                    model.setBalance(cursor.getInt(2));
                    cashBanks.add(model);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cashBanks;
    }

    public List<ExpenseByCategory> getExpenseByCategory (String fromDate, String toDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ExpenseByCategory> expenseByCategories = new ArrayList<>();

        // The dates are bound without conversion and must already be yyyy-MM-dd. Rows are grouped
        // by category id, so an expense whose category is missing from expense_category_tbl still
        // appears, with a null name.
        Cursor cursor = db.rawQuery("SELECT SUM(e.total_amount) as totalexp, ec.expense_category_name, "
                        + " ec.expense_category_type " +
                        " FROM expense_tbl e" +
                        " LEFT JOIN expense_category_tbl ec" +
                        " ON e.expense_category_id = ec.expense_category_id " +
                        " WHERE e.company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)"
                        + " AND  e.expense_date >= date(?)"
                        + " AND e.expense_date <= date(?)  GROUP BY e.expense_category_id",
                new String[]{fromDate, toDate});
        if(cursor != null){
            try{
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast())
                    {
                        ExpenseByCategory model = new ExpenseByCategory();
                        model.setExpense_amount(cursor.getDouble(0));
                        model.setCategory_name(cursor.getString(1));
                        model.setCategory_type(cursor.getInt(2));
                        expenseByCategories.add(model);
                        cursor.moveToNext();
                    }
                }
            }
            finally {
                // this gets called even if there is an exception somewhere above
                cursor.close();
            }
        }
        db.close();
        return expenseByCategories;
    }

    public List<EachTransaction> getTransactions (String fromDate, String toDate) {
        List<EachTransaction> transactions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectTransactionQuery = "SELECT l.*, p.party_name, cb.cash_bank_name,  s.invoice_no, sr.return_invoice_no "
                    + " FROM transaction_movement l "
                    + " LEFT JOIN party_tbl p ON l.party_id = p.party_id "
                    + " LEFT JOIN cash_bank_tbl cb ON l.bank_cash_id = cb.cash_bank_id "
                    + " LEFT JOIN sales_master_tbl s ON l.reference_id = s.sale_id and l.reference_object = 'SALE' "
                    + " LEFT JOIN sales_return_master_tbl sr ON l.reference_id = sr.sale_return_id and l.reference_object = 'SALERETURN' "
                    + " WHERE date(l.transaction_date) >= date(?) "
                    + " AND date(l.transaction_date) <= date(?)  "
                    + " AND l.reference_object IN ('SALE', 'SALERETURN') "
                    + " AND l.company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1)"
                    + " ORDER BY "
                    + " date(l.transaction_date) DESC, l.transaction_id DESC";
            Cursor cursor = db.rawQuery(selectTransactionQuery,
                    new String[]{FormatUtils.toIsoDate(fromDate), FormatUtils.toIsoDate(toDate)});
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    EachTransaction transaction = new EachTransaction();
                    transaction.setLast_ledger_id(cursor.getInt(0));

                    transaction.setTransaction_id(cursor.getInt(3));
                    transaction.setTransaction_type(cursor.getString(6));
                    transaction.setAmountType(cursor.getString(8));
                    // take the sale or the sales return number, depending on the reference type
                    if (cursor.getString(2).equals("SALE")) {
                        // Indexes 15 and 16 are the joined invoice_no and return_invoice_no, which
                        // follow the 13 columns of l.* plus party_name and cash_bank_name. Adding
                        // a column to transaction_movement shifts every index after l.*.
                        transaction.setTransaction_number(cursor.getString(15));
                    } else {
                        transaction.setTransaction_number(cursor.getString(16));
                    }
                    // Column 7 is the stored transaction date, converted for display.
                    transaction.setTransaction_date(FormatUtils.toLongDate(cursor.getString(7)));
                    transaction.setTotal(cursor.getDouble(9));
                    transaction.setBalance(cursor.getDouble(11));
                    transaction.setParty_name(cursor.getString(13));
                    transaction.setPaymentMode(cursor.getString(14));
                    transactions.add(transaction);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactions;
    }

    public HashMap<String, String> getSettings () {
        HashMap<String, String> settings = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectTransactionQuery = "SELECT * FROM setting_tbl";
            Cursor cursor = db.rawQuery(selectTransactionQuery, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Column 1 is the key and column 2 the value. If a key appears twice, the
                    // later row overwrites the earlier one.
                    settings.put(cursor.getString(1), cursor.getString(2));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }
    public int getSubscriptionRemainingDays() {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "SELECT * FROM sub_tbl "
                    + " WHERE (plan_name = 'POS_YEAR' OR plan_name = 'POS_3MONTH' OR plan_name = 'POS_6MONTH' OR plan_name = 'POS_MONTH' OR plan_name = 'POS_LIFETIME') "
                    + " ORDER BY id DESC LIMIT 1 ";
            Cursor cursor = db.rawQuery(query, null);
            // Column 5 holds the expiry date as yyyy-MM-dd. A missing row or an empty date gives 0
            // days.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(5) != null && !cursor.getString(5).equals("")) {
                // A lifetime plan returns its fixed value before the expiry date is parsed.
                if (cursor.getString(3) != null && !cursor.getString(3).isEmpty() && cursor.getString(3).equals("POS_LIFETIME")) {
                    return 9333;
                }
                long remaining = FormatUtils.daysUntil(cursor.getString(5), "yyyy-MM-dd");
                cursor.close();
                db.close();
                // An expired plan gives a negative day count, which is clamped to 0.
                if (remaining > 0L) {
                    return (int) remaining;
                }
                return 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getNextSalesInvoiceNo () {

        int invoice = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT invoice_no"
                + " FROM sales_master_tbl"
                + " WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl"
                + " WHERE is_current = 1 LIMIT 1 ) "
                + " AND company_id = (SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 LIMIT 1)"
                + " ORDER BY sale_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    // The next number is the number on the most recently inserted row (highest
                    // sale_id) plus one, not the largest invoice_no. With no rows for the current
                    // financial year and default company it stays 1, so numbering restarts each
                    // year; a last invoice of 41 gives 42.
                    invoice = cursor.getInt(pos) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return invoice;
    }

    public int getNextSalesReturnNo () {

        int invoice = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT return_invoice_no"
                + " FROM sales_return_master_tbl"
                + " WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl"
                + " WHERE is_current = 1 LIMIT 1 ) "
                + " AND company_id = (SELECT company_id FROM company_tbl"
                + " WHERE is_default = 1 LIMIT 1)"
                + " ORDER BY sale_return_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int pos = 0;
                    // Same rule as sales invoices: the latest sale_return_id's number plus one, or
                    // 1 when the current year has no returns.
                    invoice = cursor.getInt(pos) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return invoice;
    }

    public int getNextSalesOrderNo() {
        int invoice = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT order_no" +
                " FROM sales_order_master_tbl " +
                " WHERE financial_year_id = (SELECT year_id FROM financial_year_tbl" +
                " WHERE is_current = 1 LIMIT 1 ) " +
                " AND company_id = (SELECT company_id FROM company_tbl" +
                " WHERE is_default = 1 LIMIT 1)" +
                " ORDER BY sale_order_id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Same rule as sales invoices: the latest sale_order_id's number plus one, or
                    // 1 when the current year has no orders.
                    invoice = cursor.getInt(0) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return invoice;
    }

    public boolean isSaleLinkedToChallan(int delivery_challan_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT sale_id"
                + " FROM delivery_challan_master_tbl"
                + " WHERE delivery_challan_id = " + delivery_challan_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL sale_id reads as 0, so an unlinked challan and a missing challan id both
            // return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPurchaseOrderInvoiced(int purchase_order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT purchase_invoice_id"
                + " FROM purchase_order_master_tbl"
                + " WHERE purchase_order_id = " + purchase_order_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL purchase_invoice_id reads as 0, so an order with no invoice and a missing
            // order id both return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSalesOrderInvoiced(int sale_order_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT sale_id"
                + " FROM sales_order_master_tbl"
                + " WHERE sale_order_id = " + sale_order_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL sale_id reads as 0, so an order with no invoice and a missing order id both
            // return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isEstimateConverted(int sale_estimate_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT sale_id"
                + " FROM sales_estimate_master_tbl"
                + " WHERE sale_estimate_id = " + sale_estimate_id + " ";
        try {
            Cursor cursor = db.rawQuery(query, null);
            // A NULL sale_id reads as 0, so an estimate with no sale and a missing estimate id
            // both return false.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                int sale_id = cursor.getInt(0);
                cursor.close();
                db.close();
                return sale_id > 0;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean clearAllData () {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // All deletes run in one transaction, so an exception rolls back every table instead
            // of leaving some emptied. Companies, settings, categories and financial years are not
            // in this list and are kept.
            db.beginTransaction();
            db.delete("sales_details_tbl", null, null);
            db.delete("stock_transaction", null, null);
            db.delete("transaction_movement", null, null);
            db.delete("sales_master_tbl", null, null);
            db.delete("purchase_master_tbl", null, null);
            db.delete("purchase_details_tbl", null, null);
            db.delete(PRODUCT_TABLE, null, null);
            db.delete(PARTY_TABLE, null, null);
            db.delete("money_in_tbl", null, null);
            db.delete("money_out_tbl", null, null);
            db.delete("purchase_return_master_tbl", null, null);
            db.delete("purchase_return_details_tbl", null, null);
            db.delete("delivery_challan_master_tbl", null, null);
            db.delete("delivery_challan_details_tbl", null, null);
            db.delete("sales_return_master_tbl", null, null);
            db.delete("sales_return_details_tbl", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public boolean setDefaultCompany (int company_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = false;
        try {
            db.beginTransaction();
            ContentValues cv1 = new ContentValues();
            cv1.put("is_default", 0);
            // Clearing every flag and then setting one inside a single transaction means a commit
            // leaves exactly one default company. If company_id matches no row, the transaction is
            // not marked successful and the earlier default is kept.
            int new_company = db.update("company_tbl", cv1, null, null);
            if (new_company > 0) {
                ContentValues cv2 = new ContentValues();
                cv2.put("is_default", 1);
                int existing_company = db.update("company_tbl", cv2,
                        "company_id = ?",
                        new String[]{Integer.toString(company_id)});
                if (existing_company > 0) {
                    db.setTransactionSuccessful();
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = true;
        } finally {
            db.endTransaction();
            db.close();
        }
        return status;
    }

    /**
     * This uses the caller's database handle and leaves it open, so it can run inside the caller's
     * transaction. It is not filtered by company; ids continue across all companies.
     */
    public int getNextTransactionId(SQLiteDatabase db) {
        int transaction_id = 1;
        String getQuery = "SELECT transaction_id"
                + " FROM transaction_movement"
                + " ORDER BY transaction_id DESC LIMIT 1";
        Cursor cursorTemp = db.rawQuery(getQuery, null);
        if (cursorTemp != null) {
            try {
                if (cursorTemp.moveToFirst()) {
                    transaction_id = cursorTemp.getInt(0) + 1;
                }
            } finally {
                cursorTemp.close();
            }
        }
        return transaction_id;
    }

    /**
     * Same contract as getNextTransactionId: the caller's handle stays open, and the id is global
     * across companies.
     */
    public int getNextStockTransactionId(SQLiteDatabase db) {
        int transaction_id = 1;
        String getQuery = "SELECT stock_transaction_id "
                + " FROM stock_transaction "
                + " ORDER BY stock_transaction_id DESC LIMIT 1";
        Cursor cursorTemp = db.rawQuery(getQuery, null);
        if (cursorTemp != null) {
            try {
                if (cursorTemp.moveToFirst()) {
                    transaction_id = cursorTemp.getInt(0) + 1;
                }
            } finally {
                cursorTemp.close();
            }
        }
        return transaction_id;
    }
}
