package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String purchaseReturnMasterTable = "purchase_return_master_tbl";
    public static final String purchaseOrderDetailsTable = "purchase_order_details_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";


    /**
     * True means no product row carries this category_id.
     */
    public boolean isCategoryEmpty(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean flag = true;
        try {

            long count = DatabaseUtils.queryNumEntries(db, PRODUCT_TABLE, "category_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return flag;
    }
    /**
     * True means none of the eight sales, purchase and challan detail tables has a row for this
     * product. Any single match makes it false, and all eight counts always run.
     */
    public boolean isProductUsed(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean flag = true;
        try {
            long count = DatabaseUtils.queryNumEntries(db, "sales_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "sales_return_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "sales_order_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "sales_estimate_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "purchase_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "purchase_return_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "purchase_order_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
            count = DatabaseUtils.queryNumEntries(db, "delivery_challan_details_tbl", "product_id=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return flag;
    }
    public List<Party> listParties(int id) {
        List<Party> parties = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns an empty list when no party has this id. The column mapping below relies on the
        // party_tbl column order, as in loadParty.
        String sql = "select * from party_tbl WHERE party_id = " + id + "  ";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Party party = new Party();

            party.setParty_id(cursor.getInt(0));
            party.setCompany_id(cursor.getInt(1));
            party.setParty_type(cursor.getString(2));
            party.setParty_name(cursor.getString(3));
            party.setParty_phone(cursor.getString(4));
            party.setParty_gst_type(cursor.getString(5));
            party.setParty_gst_number(cursor.getString(6));
            party.setParty_address(cursor.getString(7));
            party.setParty_state(cursor.getString(8));
            party.setParty_pincode(cursor.getString(9));
            party.setHas_delivery_address(cursor.getInt(10));
            party.setSame_as_billing(cursor.getInt(11));
            party.setParty_delivery_state(cursor.getString(12));
            party.setParty_delivery_pincode(cursor.getString(13));
            party.setParty_delivery_address(cursor.getString(14));
            party.setParty_opening_bal(cursor.getDouble(15));
            party.setParty_open_bal_type(cursor.getString(16));
            party.setParty_payment_term(cursor.getString(17));
            party.setParty_station(cursor.getString(18));

            parties.add(party);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return parties;
    }
    /**
     * Uses the caller's database and leaves it open, so the caller stays in charge of closing it.
     * When no row matches, it returns a new Party with unset fields, never null.
     */
    public Party loadParty(SQLiteDatabase db, int id) {
        Party party = new Party();
        try {
            String sql = "select * from party_tbl WHERE party_id = " + id + "  ";

            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Columns are read by position from select *, so this mapping depends on the
                // column order of party_tbl.
                party.setParty_id(cursor.getInt(0));
                party.setCompany_id(cursor.getInt(1));
                party.setParty_type(cursor.getString(2));
                party.setParty_name(cursor.getString(3));
                party.setParty_phone(cursor.getString(4));
                party.setParty_gst_type(cursor.getString(5));
                party.setParty_gst_number(cursor.getString(6));
                party.setParty_address(cursor.getString(7));
                party.setParty_state(cursor.getString(8));
                party.setParty_pincode(cursor.getString(9));
                party.setHas_delivery_address(cursor.getInt(10));
                party.setSame_as_billing(cursor.getInt(11));
                party.setParty_delivery_state(cursor.getString(12));
                party.setParty_delivery_pincode(cursor.getString(13));
                party.setParty_delivery_address(cursor.getString(14));
                party.setParty_opening_bal(cursor.getDouble(15));
                party.setParty_open_bal_type(cursor.getString(16));
                party.setParty_payment_term(cursor.getString(17));
                party.setParty_station(cursor.getString(18));

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return party;
    }
    public boolean deleteExpense(Integer id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // Ledger, movement and cheque rows are matched by the EXPENSE tag plus the expense id.
            // The tag must match the one used when those rows were written, or they are left
            // behind.
            sqLiteDatabase.delete("ledger_tbl", "reference_id = ? AND reference_object = 'EXPENSE' ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("transaction_movement", "reference_id = ? AND reference_object = 'EXPENSE' ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("cheque_tbl", "reference_id = ? AND reference_object = 'EXPENSE' ", new String[]{Integer.toString(id)});

            // Detail rows go before the master row. Every delete shares one transaction, so a
            // failure part way rolls all of them back.
            sqLiteDatabase.delete("expense_details_tbl", "expense_id = ? ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("expense_tbl", "expense_id = ? ", new String[]{Integer.toString(id)});

            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }
    public boolean deleteMoneyTransaction(Integer id, boolean is_money_out) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // The tag picked by is_money_out must match the one used when the entry was posted.
            // The same id is then read as a moneyout_id or a moneyin_id, depending on the flag.
            sqLiteDatabase.delete("ledger_tbl", "reference_id = ? AND reference_object = ? ", new String[]{Integer.toString(id), is_money_out ? "MONEYOUT" : "MONEYIN"});
            sqLiteDatabase.delete("transaction_movement", "reference_id = ? AND reference_object = ? ", new String[]{Integer.toString(id), is_money_out ? "MONEYOUT" : "MONEYIN"});
            sqLiteDatabase.delete("cheque_tbl", "reference_id = ? AND reference_object = ? ", new String[]{Integer.toString(id), is_money_out ? "MONEYOUT" : "MONEYIN"});
            if (is_money_out) {
                sqLiteDatabase.delete("money_out_tbl", "moneyout_id = ? ", new String[]{Integer.toString(id)});
            } else {
                sqLiteDatabase.delete("money_in_tbl", "moneyin_id = ? ", new String[]{Integer.toString(id)});
            }
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }
    public double getSalesTaxTotal(String from_date, String end_date) {

        double total_tax = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // An aggregate with no GROUP BY returns one row even when no invoice matches, and the sums
        // in that row are NULL.
        String sql = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst, " +
                " SUM(igst_tax_amount) as igst " +
                "FROM sales_master_tbl " +
                "WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                "AND invoice_date >= date(?) " +
                "AND invoice_date <= date(?) ";
        // Both bounds are inclusive. invoice_date is compared as text against date(?), so it must
        // be stored in the same YYYY-MM-DD form that date() returns, and an argument date() cannot
        // parse yields NULL and matches nothing.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(from_date), String.valueOf(end_date)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    double sgst = cursor.getDouble(0);
                    double cgst = cursor.getDouble(1);
                    double igst = cursor.getDouble(2);
                    // Adds the three tax heads into one figure, e.g. sgst 90 + cgst 90 + igst 0
                    // gives 180.
                    total_tax = sgst + cgst + igst;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return total_tax;
    }
    public double getSalesReturnTaxTotal(String from_date, String end_date) {

        double total_tax = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Same period and company rules as getSalesTaxTotal, but totals the tax on sales returns.
        String sql = "SELECT SUM(sgst_tax_amount) as sgst, SUM(cgst_tax_amount) as cgst, " +
                " SUM(igst_tax_amount) as igst " +
                "FROM sales_return_master_tbl " +
                "WHERE  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                "AND invoice_date >= date(?) " +
                "AND invoice_date <= date(?) ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(from_date), String.valueOf(end_date)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    double sgst = cursor.getDouble(0);
                    double cgst = cursor.getDouble(1);
                    double igst = cursor.getDouble(2);
                    total_tax = sgst + cgst + igst;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
        return total_tax;
    }
    public boolean deleteDeliveryChallan(Integer id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            // Only ledger rows are removed for a delivery challan. This method deletes no
            // transaction_movement or cheque_tbl rows for it.
            sqLiteDatabase.delete("ledger_tbl", "reference_id = ? AND reference_object = 'DELIVERYCHALLAN' ", new String[]{Integer.toString(id)});

            sqLiteDatabase.delete("delivery_challan_details_tbl", "delivery_challan_id = ? ", new String[]{Integer.toString(id)});
            sqLiteDatabase.delete("delivery_challan_master_tbl", "delivery_challan_id = ? ", new String[]{Integer.toString(id)});

            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return true;
    }
    public List<CashBankModel> listCashBanksExcept(int except_id, boolean except_bank) {
        List<CashBankModel> cashBankModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "";
        // except_bank drops only the account whose name is exactly 'Cheque'.
        if (except_bank) {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) " +
                    "AND cash_bank_name != 'Cheque' ";
        } else {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)";
        }
        // An except_id of 0 or below excludes nothing. The appended AND works with either query
        // above, since both already end in a WHERE condition.
        if (except_id > 0) {
            sql += " AND cash_bank_id !=  " + except_id;
        }
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CashBankModel cashBankModel = new CashBankModel();

            cashBankModel.setCash_bank_id(cursor.getInt(0));
            // Only the id (column 0) and the name (column 2) are filled in. Other fields of the
            // model keep their defaults.
            cashBankModel.setCash_bank_name(cursor.getString(2));
            cashBankModels.add(cashBankModel);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return cashBankModels;
    }
    public List<CashBankModel> listCashBanks(boolean except_bank) {
        List<CashBankModel> cashBankModels = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "";
        // Same filter as listCashBanksExcept, without excluding any single account.
        if (except_bank) {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) " +
                    "AND cash_bank_name != 'Cheque' ";
        } else {
            sql = "select * from cash_bank_tbl  " +
                    "WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)";
        }

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CashBankModel cashBankModel = new CashBankModel();

            cashBankModel.setCash_bank_id(cursor.getInt(0));
            cashBankModel.setCash_bank_name(cursor.getString(2));
            cashBankModels.add(cashBankModel);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return cashBankModels;
    }
    public List<CashBankModel> listBankAccounts(int lastId) {
        List<CashBankModel> bank_accounts = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "";
        // Keyset paging: lastId 0 loads the newest 20 bank accounts, and any other value loads the
        // 20 ids just below it. Callers pass the smallest id of the previous page, since rows come
        // in descending id order.
        if (lastId != 0) {
            // The LEFT JOINs with IFNULL keep accounts that have no transaction_movement rows, so
            // they still appear, with credit and debit of 0.
            sql = "SELECT cb.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit " +
                    " FROM cash_bank_tbl cb " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id " +
                    " WHERE cb.isbank = 1 AND cb.cash_bank_id < " +
                    lastId +
                    "  AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY cb.cash_bank_id DESC LIMIT 20";
        } else {
            sql = "SELECT cb.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit " +
                    " FROM cash_bank_tbl cb " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'CR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id " +
                    " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id " +
                    " FROM transaction_movement WHERE amount_type = 'DR' " +
                    " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id " +
                    " WHERE cb.isbank = 1 " +
                    " AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY cb.cash_bank_id DESC LIMIT 20 ";
        }
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CashBankModel cashBankModel = new CashBankModel();
            cashBankModel.setCash_bank_id(cursor.getInt(0));
            cashBankModel.setCompany_id(cursor.getInt(1));
            cashBankModel.setCash_bank_name(cursor.getString(2));
            cashBankModel.setIsbank(cursor.getInt(3));
            cashBankModel.setOpening_bal(cursor.getDouble(4));
            cashBankModel.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            cashBankModel.setPrint_upi(cursor.getInt(6));
            cashBankModel.setPrint_bank_account(cursor.getInt(7));
            cashBankModel.setBank_account_no(cursor.getString(8));
            cashBankModel.setIfsc_code(cursor.getString(9));
            cashBankModel.setBank_name(cursor.getString(10));
            cashBankModel.setUpi_id(cursor.getString(11));
            cashBankModel.setAccount_holder_name(cursor.getString(12));
            cashBankModel.setIs_default(cursor.getInt(13));
            // Credit and debit sit right after the cb.* columns, so indexes 14 and 15 hold only
            // while cash_bank_tbl has exactly 14 columns; adding a column shifts them. Balance is
            // credit minus debit, e.g. 5000 in and 1200 out gives 3800.
            cashBankModel.setBalance(cursor.getDouble(14) - cursor.getDouble(15));
            bank_accounts.add(cashBankModel);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return bank_accounts;
    }
    public List<SalesItem> listPurchaseOrders(int lastId) {
        List<SalesItem> salesItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql;
        // Same keyset paging as listBankAccounts: 0 loads the newest 20 orders, and otherwise it
        // loads the 20 ids below lastId. Results are limited to the default company and the
        // current financial year.
        if (lastId == 0) {

            sql = "select sm.purchase_order_id, sm.order_no, sm.order_date, sm.total_amount," +
                    " sm.paid_amount,  pt.party_name, sm.purchase_invoice_id " +
                    " from purchase_order_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    "  " +
                    " WHERE sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.purchase_order_id DESC LIMIT 20 ";
        } else {

            sql = "select sm.purchase_order_id, sm.order_no, sm.order_date, sm.total_amount, " +
                    "sm.paid_amount,  pt.party_name, sm.purchase_invoice_id " +
                    " from purchase_order_master_tbl sm " +
                    " LEFT JOIN party_tbl pt ON sm.party_id = pt.party_id " +
                    " " +
                    " WHERE sm.purchase_order_id < " + lastId +
                    "  AND sm.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND sm.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                    " ORDER BY sm.purchase_order_id DESC " +
                    " LIMIT 20 ";
        }
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SalesItem salesItem = new SalesItem();
            salesItem.setSale_id(cursor.getInt(0));
            salesItem.setSale_invoiceno(cursor.getInt(1));
            salesItem.setSale_date(FormatUtils.toDisplayDate(cursor.getString(2)));
            salesItem.setCustomer_name(cursor.getString(5));
            salesItem.setSale_amount(cursor.getDouble(3));
            // Due is total minus paid, e.g. an order of 1000 with 400 paid is due 600. Indexes
            // follow the select list, not the table layout.
            salesItem.setDue_amount(cursor.getDouble(3) - cursor.getDouble(4));
            salesItem.setSale_invoice_id(cursor.getInt(6));
            salesItems.add(salesItem);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return salesItems;
    }
    public boolean resetChequeStatus(ChequeModel cheque) {
        boolean flag = false;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            // Removes the movement rows booked when the cheque was deposited or transferred, then
            // returns the cheque to OPEN with its deposit fields cleared. Both steps share one
            // transaction, so a cheque is never reopened while its movement rows remain.
            long ok = sqLiteDatabase.delete("transaction_movement", " reference_id =  ?   AND reference_object = ? ",
                    new String[]{String.valueOf(cheque.getCheque_id()), "CHEQUE"});
            if (ok != -1L) {
                ContentValues cv = new ContentValues();

                cv.put("status", "OPEN");
                cv.putNull("transfer_date");
                cv.putNull("deposite_account_id");
                cv.putNull("cheque_deposite_desc");

                long edited = sqLiteDatabase.update("cheque_tbl", cv,
                        "cheque_id=?", new String[]{String.valueOf(cheque.getCheque_id())});
                if (edited != -1L) {
                    flag = true;
                    // Only this call commits. Leaving the block without it makes endTransaction
                    // roll back both the delete and the update.
                    sqLiteDatabase.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            flag = true;
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return flag;
    }
    /**
     * Results are not returned but written into the static DemoData fields, so callers must read
     * them after this call. The total covers the default company and the current financial year,
     * and the record count is stored as a string.
     */
    public void loadExpenseSummary() {
        SQLiteDatabase db = this.getReadableDatabase();
        String laSQL = "SELECT SUM(total_amount) as totalexp, COUNT(*) as record  " +
                " FROM expense_tbl WHERE " +
                " company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1 LIMIT 1) " +
                " AND " +
                " financial_year_id = (SELECT year_id FROM financial_year_tbl WHERE is_current = 1 LIMIT 1)";
        Cursor laCursor = db.rawQuery(laSQL, null);
        if (laCursor != null) {
            try {
                if (laCursor.moveToFirst()) {
                    DemoData.lastAmount = laCursor.getDouble(0);
                    DemoData.defaultValue = laCursor.getString(1);
                }
            } finally {
                laCursor.close();
            }
        }
        db.close();
    }
}
