package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedger;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedgerItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Transaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite access for parties, ledgers, products, cash/bank accounts and transactions. Methods that
 * take a SQLiteDatabase use the caller's connection and leave it open, while the others open the
 * helper's database and close it before returning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PURCHASE_RETURN_DETAILS_TABLE = "purchase_return_details_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String EXPENSE_ITEM_TABLE = "expense_item_tbl";


    private Context context;

    public CashBankModel loadCashBank(SQLiteDatabase db, int id) {
        CashBankModel model = new CashBankModel();
        // The column indexes below follow the table's column order, because the query selects *.
        // When no row matches, an empty model is returned, and the caller owns and closes db.
        Cursor cursor = db.rawQuery("select * from cash_bank_tbl  WHERE cash_bank_id =  " + id, null);
        if (cursor != null && cursor.moveToFirst()) {
            model.setCash_bank_id(cursor.getInt(0));
            model.setCompany_id(cursor.getInt(1));
            model.setCash_bank_name(cursor.getString(2));
            model.setIsbank(cursor.getInt(3));
            model.setOpening_bal(cursor.getDouble(4));
            // The stored date is converted to display format.
            model.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
            model.setPrint_upi(cursor.getInt(6));
            model.setPrint_bank_account(cursor.getInt(7));
            model.setBank_account_no(cursor.getString(8));
            model.setIfsc_code(cursor.getString(9));
            model.setBank_name(cursor.getString(10));
            model.setUpi_id(cursor.getString(11));
            model.setAccount_holder_name(cursor.getString(12));
            model.setIs_default(cursor.getInt(13));
        }
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }

    public PartyLedger getPartyLedger2(int party_id, String from_date, String to_date, boolean exclude_opening) {

        PartyLedger partyLedger = new PartyLedger();
        partyLedger.setCompany(this.getCompany(0));
        List<Party> party = this.listParties(party_id);
        // listParties must return at least one party for this id, or get(0) throws.
        partyLedger.setParty(party.get(0));

        List<PartyLedgerItem> items = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // closing balance of the party
        double total_cr = 0;
        double total_dr = 0;

        String query = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit FROM party_tbl pt  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as dr ON pt.party_id = dr.party_id  LEFT JOIN company_tbl c ON pt.company_id = c.company_id  WHERE  pt.party_id = "
                + party_id;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The ending balance is all CR minus all DR for the party across every date,
                    // e.g. CR 500 and DR 200 give 300. It is left unset when the party row is not
                    // found.
                    partyLedger.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // balance before the start date
        Cursor result_opening = db.rawQuery(
                "SELECT amount_type, IFNULL(SUM(balance),0) bal FROM ledger_tbl " +
                        " WHERE entry_date < date(?) " +
                        " AND party_id = " + party_id +
                        " AND ledger_for = 'PARTY' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') " +
                        " GROUP BY amount_type  ",
                new String[]{String.valueOf(FormatUtils.toIsoDate(from_date))});

        double balance_cr = 0d;
        double balance_dr = 0d;

        result_opening.moveToFirst();

        boolean hasData = false;

        // GROUP BY amount_type gives at most one row per type, and any type other than CR counts
        // as DR. hasData is true only when the party has entries before the start date.
        while (!result_opening.isAfterLast()) {

            if (result_opening.getString(0).equals("CR")) {
                balance_cr = result_opening.getDouble(1);
            } else {
                balance_dr = result_opening.getDouble(1);
            }

            result_opening.moveToNext();

            hasData = true;
        }

        result_opening.close();

        if (hasData) {

            PartyLedgerItem ledger_opening = new PartyLedgerItem();

            // A net CR before the start date becomes a receivable row that seeds the debit total,
            // and a net DR becomes a payable row that seeds the credit total. For example, CR 1000
            // and DR 400 give a receivable of 600 in total_dr.
            if (balance_cr > balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);

                double total = balance_cr - balance_dr;

                ledger_opening.setBalance(total);

                // With exclude_opening, the opening row is dropped and its amount is taken off the
                // ending balance instead of entering the period totals.
                if (!exclude_opening) {
                    total_dr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else if (balance_cr < balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Payable Beginning Balance");
                ledger_opening.setIsdebit(true);

                double total = balance_dr - balance_cr;

                ledger_opening.setBalance(total);

                if (!exclude_opening) {
                    total_cr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else {

                // Equal CR and DR still give a zero receivable row when earlier entries exist, and
                // both totals stay at zero.
                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);
                ledger_opening.setBalance(0d);
            }

            if (!exclude_opening) {
                items.add(ledger_opening);
            }
        }

        // entries within the period
        Cursor result = db.rawQuery(
                "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount  from ledger_tbl  WHERE ledger_for = 'PARTY' AND total_amount > 0 AND  party_id = "
                        + party_id + " AND  entry_date >= date(?) AND entry_date <= date(?) AND  reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') ",
                new String[]{String.valueOf(from_date), String.valueOf(to_date)}
        );

        // Both period bounds are inclusive, and rows with a zero total_amount are skipped, so they
        // neither appear nor count toward the totals.
        result.moveToFirst();

        while (!result.isAfterLast()) {

            PartyLedgerItem ledger = new PartyLedgerItem();
            ledger.setDate(FormatUtils.toDisplayDate(result.getString(0)));
            ledger.setInvoice_no(result.getString(2));
            ledger.setDetail(result.getString(1));

            // DR entries add to the credit balance, the rest to the debit balance
            if (result.getString(3).equals("DR")) {
                ledger.setIsdebit(true);
                total_cr = result.getDouble(4) + total_cr;

            } else {
                ledger.setIsdebit(false);
                total_dr = result.getDouble(4) + total_dr;
            }

            ledger.setAmount(result.getDouble(4));
            ledger.setTotal(result.getDouble(5));
            // Amount and balance both come from the balance column, while total comes from
            // total_amount.
            ledger.setBalance(result.getDouble(4));

            items.add(ledger);

            result.moveToNext();
        }

        result.close();
        // This closes the helper's database, and the next getReadableDatabase call opens it again.
        db.close();

        partyLedger.setDebitBal(total_dr);
        partyLedger.setCreditBal(total_cr);
        partyLedger.setItems(items);

        return partyLedger;
    }

    public void loadSalesTotals() {

        SQLiteDatabase db = this.getReadableDatabase();

        // Scoped to the default company and the current financial year, so both subqueries must
        // find a row for any sale to be counted.
        Cursor cursor = db.rawQuery(
                "SELECT SUM(total_amount) as total_sale, COUNT(*) as record  FROM sales_master_tbl  WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ",
                null
        );

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {

                    // Results go into static fields of DemoData rather than a return value. The
                    // aggregate always returns one row, so with no matching sales the SUM is null
                    // and the count is "0".
                    DemoData.lastAmount = cursor.getDouble(0);
                    DemoData.defaultValue = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }

        db.close();
    }

    public boolean clearDefaultCashBank(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("is_default", 0);
        // A null where clause clears is_default on every row of every company. It returns true
        // whatever the row count, and the caller's database is left open.
        db.update("cash_bank_tbl", values, null, null);
        return true;
    }

    public boolean deleteProduct(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(
                    "stock_transaction",
                    "product_id = ? ",
                    new String[]{Integer.toString(id)}
            );
            // Stock rows are deleted first, in the same transaction. The commit happens only if
            // the product row itself was deleted, so when no product matches, endTransaction also
            // rolls back the stock deletion.
            if (db.delete(
                    PRODUCT_TABLE,
                    "product_id = ? ",
                    new String[]{Integer.toString(id)}
            ) > 0) {
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            // This runs after either return, so the transaction always ends and the database is
            // closed before the caller gets the result.
            db.endTransaction();
            db.close();
        }
        return false;
    }

    public List<CashBankModel> getBankAccounts() {

        List<CashBankModel> cashBanks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Lists only bank entries (isbank = 1) of the default company.
        Cursor cursor = db.rawQuery(
                "select * from cash_bank_tbl  WHERE isbank = 1 AND  company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1)",
                null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            CashBankModel cashBankModel = new CashBankModel();
            cashBankModel.setCash_bank_id(cursor.getInt(0));
            // Only the id and name are filled; every other field keeps the model's defaults.
            cashBankModel.setCash_bank_name(cursor.getString(2));

            cashBanks.add(cashBankModel);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return cashBanks;
    }

    /**
     * This builds the ledger with the same queries and the same opening, exclusion and total rules
     * as getPartyLedger2.
     */
    public PartyLedger getPartyLedgerReport(int party_id, String from_date, String to_date, boolean exclude_opening) {

        PartyLedger partyLedger = new PartyLedger();
        partyLedger.setCompany(this.getCompany(0));
        List<Party> party = this.listParties(party_id);
        partyLedger.setParty(party.get(0));

        List<PartyLedgerItem> items = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // closing balance of the party
        double total_cr = 0;
        double total_dr = 0;

        String query = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit FROM party_tbl pt  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id  LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as dr ON pt.party_id = dr.party_id  LEFT JOIN company_tbl c ON pt.company_id = c.company_id  WHERE  pt.party_id = "
                + party_id;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    partyLedger.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // balance before the start date
        Cursor result_opening = db.rawQuery(
                "SELECT amount_type, IFNULL(SUM(balance),0) bal FROM ledger_tbl " +
                        " WHERE entry_date < date(?) " +
                        " AND party_id = " + party_id +
                        " AND ledger_for = 'PARTY' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') " +
                        " GROUP BY amount_type  ",
                new String[]{String.valueOf(FormatUtils.toIsoDate(from_date))});

        double balance_cr = 0d;
        double balance_dr = 0d;

        result_opening.moveToFirst();

        boolean hasData = false;

        while (!result_opening.isAfterLast()) {

            if (result_opening.getString(0).equals("CR")) {
                balance_cr = result_opening.getDouble(1);
            } else {
                balance_dr = result_opening.getDouble(1);
            }

            result_opening.moveToNext();

            hasData = true;
        }

        result_opening.close();

        if (hasData) {

            PartyLedgerItem ledger_opening = new PartyLedgerItem();

            if (balance_cr > balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);

                double total = balance_cr - balance_dr;

                ledger_opening.setBalance(total);

                if (!exclude_opening) {
                    total_dr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else if (balance_cr < balance_dr) {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Payable Beginning Balance");
                ledger_opening.setIsdebit(true);

                double total = balance_dr - balance_cr;

                ledger_opening.setBalance(total);

                if (!exclude_opening) {
                    total_cr = total;
                } else {
                    partyLedger.setEndingBal(partyLedger.getEndingBal() - total);
                }

            } else {

                ledger_opening.setDate(from_date);
                ledger_opening.setInvoice_no("");
                ledger_opening.setDetail("Receivable Beginning Balance");
                ledger_opening.setIsdebit(false);
                ledger_opening.setBalance(0d);
            }

            if (!exclude_opening) {
                items.add(ledger_opening);
            }
        }

        // entries within the period
        Cursor result = db.rawQuery(
                "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount  from ledger_tbl  WHERE ledger_for = 'PARTY' AND total_amount > 0 AND  party_id = "
                        + party_id + " AND  entry_date >= date(?) AND entry_date <= date(?) AND  reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') ",
                new String[]{String.valueOf(from_date), String.valueOf(to_date)}
        );

        result.moveToFirst();

        while (!result.isAfterLast()) {

            PartyLedgerItem ledger = new PartyLedgerItem();
            ledger.setDate(FormatUtils.toDisplayDate(result.getString(0)));
            ledger.setInvoice_no(result.getString(2));
            ledger.setDetail(result.getString(1));

            // DR entries add to the credit balance, the rest to the debit balance
            if (result.getString(3).equals("DR")) {
                ledger.setIsdebit(true);
                total_cr = result.getDouble(4) + total_cr;

            } else {
                ledger.setIsdebit(false);
                total_dr = result.getDouble(4) + total_dr;
            }

            ledger.setAmount(result.getDouble(4));
            ledger.setTotal(result.getDouble(5));
            ledger.setBalance(result.getDouble(4));

            items.add(ledger);

            result.moveToNext();
        }

        result.close();
        db.close();

        partyLedger.setDebitBal(total_dr);
        partyLedger.setCreditBal(total_cr);
        partyLedger.setItems(items);

        return partyLedger;
    }

    public int findTransactionId(SQLiteDatabase db, String where) {

        int transaction_id = 0;

        // where is inserted as raw SQL, so it must be a complete condition on transaction_movement
        // columns. The result is 0 when nothing matches, and the caller's database is not closed.
        String query = "SELECT transaction_id FROM transaction_movement WHERE " + where + " LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    transaction_id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return transaction_id;
    }

    public boolean clearPrintBankAccount(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("print_bank_account", 0);

        String where = "company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )";

        // Unlike clearDefaultCashBank, this clears only rows of the default company, and the
        // caller's database stays open.
        db.update("cash_bank_tbl", values, where, null);

        return true;
    }

    public boolean deleteProductCategory(Integer id) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.beginTransaction();

            // The commit happens only when a category row was deleted; products in the category
            // are not changed here.
            if (db.delete(
                    "product_category_tbl",
                    "category_id = ? ",
                    new String[]{Integer.toString(id)}
            ) > 0) {

                db.setTransactionSuccessful();

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;

        } finally {

            db.endTransaction();
            db.close();
        }

        return false;
    }

    public List<Transaction> getRecentTransactions(int id, int transaction_id) {

        List<Transaction> transactions = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query;

        // a non-zero transaction_id loads the next page below that id
        if (transaction_id != 0) {
            // For the next page, pass the smallest transaction_id of the previous page. Rows come
            // newest first, 20 per page, and include only entries in the current financial year
            // with a paid amount above zero.
            query = "select t.*, pt.party_name  from transaction_movement t  LEFT JOIN party_tbl pt ON t.party_id = pt.party_id  WHERE t.bank_cash_id =  "
                    + id
                    + "  AND t.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  AND t.paid_amount > 0  AND t.transaction_id < "
                    + transaction_id + " ORDER BY t.transaction_id DESC  LIMIT 20";
        } else {
            query = "select t.*, pt.party_name  from transaction_movement t  LEFT JOIN party_tbl pt ON t.party_id = pt.party_id  WHERE t.bank_cash_id =  "
                    + id
                    + "  AND t.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 )  AND t.paid_amount > 0  ORDER BY t.transaction_id DESC LIMIT 20 ";
        }

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Transaction transaction = new Transaction();

            transaction.setTransaction_id(cursor.getInt(0));
            transaction.setReference_object(cursor.getString(2));
            transaction.setReference_id(cursor.getInt(3));

            transaction.setParty_id(cursor.getInt(4));
            transaction.setTransaction_desc(cursor.getString(6));
            transaction.setTransaction_date(FormatUtils.toDisplayDate(cursor.getString(7)));
            transaction.setAmount_type(cursor.getString(8));
            transaction.setTotal_amount(cursor.getDouble(9));
            transaction.setPaid_amount(cursor.getDouble(10));
            transaction.setBalance(cursor.getDouble(11));
            // Party name is read at index 12 because it comes after t.*, so this relies on
            // transaction_movement having exactly twelve columns. When no party matches, the LEFT
            // JOIN leaves the name null.
            transaction.setParty_name(cursor.getString(12));

            transactions.add(transaction);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return transactions;
    }
}
