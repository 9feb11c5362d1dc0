package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedger;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PartyLedgerItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String COMPANY_TABLE = "company_tbl";
    private Context context;

    /**
     * Returns a Party with only default values when the id has no row or belongs to a company
     * other than the default one.
     */
    public Party loadParty(int partyId){
        Party obj = new Party();
        SQLiteDatabase db = this.getReadableDatabase();
        // Credit and debit sum ledger balances from the current financial year and every year that
        // starts before it. Orders and estimates are left out, so they never move the balance.
        String sql = "SELECT pt.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit, c.company_name FROM party_tbl pt "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id "
                + " FROM ledger_tbl WHERE amount_type = 'CR' "
                + " AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') "
                + " AND party_id = " + partyId
                + "  AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) "
                + " GROUP BY party_id) as cr ON pt.party_id = cr.party_id "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl "
                + " WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') "
                + " AND party_id = " + partyId
                + "  AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) "
                + " GROUP BY party_id) as dr ON pt.party_id = dr.party_id "
                + " LEFT JOIN company_tbl c ON pt.company_id = c.company_id "
                + " WHERE pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " AND pt.party_id = " + partyId + "  ORDER BY pt.party_id DESC LIMIT 1 ";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            // The query is limited to one row, and the break below stops after the first row
            // anyway.
            if(cursor.moveToFirst()){
                do {
                    // These positions follow the column order of party_tbl through pt.*. Index 19
                    // is skipped, and 20 to 22 are the aliased credit, debit and company_name that
                    // come after the table's columns.
                    obj.setParty_id(cursor.getInt(0));
                    obj.setCompany_id(cursor.getInt(1));
                    obj.setParty_type(cursor.getString(2));
                    obj.setParty_name(cursor.getString(3));
                    obj.setParty_phone(cursor.getString(4));

                    obj.setParty_gst_type(cursor.getString(5));
                    obj.setParty_gst_number(cursor.getString(6));

                    obj.setParty_address(cursor.getString(7));
                    obj.setParty_state(cursor.getString(8));
                    obj.setParty_pincode(cursor.getString(9));
                    obj.setHas_delivery_address(cursor.getInt(10));
                    obj.setSame_as_billing(cursor.getInt(11));
                    obj.setParty_delivery_state(cursor.getString(12));
                    obj.setParty_delivery_pincode(cursor.getString(13));
                    obj.setParty_delivery_address(cursor.getString(14));
                    obj.setParty_opening_bal(cursor.getDouble(15));
                    obj.setParty_open_bal_type(cursor.getString(16));
                    obj.setParty_payment_term(cursor.getString(17));
                    obj.setParty_station(cursor.getString(18));

                    obj.setCredit_bal(cursor.getDouble(20));
                    obj.setDebit_bal(cursor.getDouble(21));
                    obj.setCompany_name(cursor.getString(22));
                    break;
                }while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The database is closed here even if the query throws; the Party is still returned.
            db.close();
        }
        return obj;
    }

    /**
     * The results go into the DemoData static fields, not a return value: the sum of current-year
     * purchase orders and the row count read as text.
     */
    public void loadPurchaseOrderTotals() {
        String sql = "SELECT SUM(total_amount) as total_sale, COUNT(*) as record "
                + " FROM purchase_order_master_tbl "
                + " WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                while (cursor.moveToFirst()){
                    DemoData.lastAmount = cursor.getDouble(0);
                    DemoData.defaultValue = cursor.getString(1);
                    break;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    // Two linked movements: DR on the given account, CR on the model's account.
    public long saveBankTransfer(int cashcash_bank_id, CashBankModel obj){
        Integer z = 0;
        Company co = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        queryInt(db, "SELECT * FROM cash_bank_tbl WHERE cash_bank_name = 'Cash' LIMIT 1");
        int yearID = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
        long interimID = -1;
        // The "from" model is the account on the CR row and the "to" model is the account on the
        // DR row. Each row's description therefore names the other account.
        CashBankModel fromCbModel = loadCashBank(db, obj.getCash_bank_id());
        CashBankModel toCbModel = loadCashBank(db, cashcash_bank_id);
        String _bank = "";
        if(obj.getBank_name() != null && !obj.getBank_name().isEmpty())
            _bank = " - " + obj.getBank_name();
        String title = "Bank Transfer";
        // The movement is labelled a withdrawal only when the credited account is the non-bank
        // account named exactly "Cash".
        if(fromCbModel.getIsbank() == 0 && fromCbModel.getCash_bank_name() != null && fromCbModel.getCash_bank_name().equals("Cash"))
            title = "Cash Withdrawal";
        try {
            db.beginTransaction();
            ContentValues fromCV = new ContentValues();
            fromCV.put("company_id", co.getCompany_id());
            fromCV.put("reference_object", "BANK");
            fromCV.putNull("reference_id");
            fromCV.putNull("party_id");
            fromCV.put("bank_cash_id", cashcash_bank_id);
            // The DR row adds the account name only when that account is a bank.
            fromCV.put("transaction_desc", title + (fromCbModel.getIsbank() == 1 && fromCbModel.getCash_bank_name() != null && !fromCbModel.getCash_bank_name().isEmpty() ? " (" + fromCbModel.getCash_bank_name() + ")" : "") + _bank);
            fromCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            fromCV.put("amount_type", "DR");
            fromCV.put("total_amount", obj.getBalance());
            fromCV.put("paid_amount", obj.getBalance());
            fromCV.put("balance", z);
            fromCV.put("financial_year_id", yearID);
            long fromID = db.insert("transaction_movement", null, fromCV);
            // Returning before setTransactionSuccessful makes endTransaction in finally roll back
            // the whole transfer.
            if (fromID == -1) return -1;
            ContentValues toCV = new ContentValues();
            toCV.put("company_id", co.getCompany_id());
            toCV.put("reference_object", "BANK");
            // The CR row points back to the DR row, which pairs the two halves of the transfer.
            toCV.put("reference_id", fromID);
            toCV.putNull("party_id");
            toCV.put("bank_cash_id", obj.getCash_bank_id());
            toCV.put("transaction_desc", title + (toCbModel.getCash_bank_name() != null && !toCbModel.getCash_bank_name().isEmpty() ? " (" + toCbModel.getCash_bank_name() + ")" : "") + _bank);
            toCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            toCV.put("amount_type", "CR");
            toCV.put("total_amount", obj.getBalance());
            toCV.put("paid_amount", obj.getBalance());
            toCV.put("balance", z);
            toCV.put("financial_year_id", yearID);
            interimID = db.insert("transaction_movement", null, toCV);
            // A failed second insert also rolls back the first one, so a one-sided transfer is
            // never committed.
            if (interimID == -1) return -1;
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // This is the id of the CR row, or -1 when an insert failed or an exception was thrown.
        return interimID;
    }

    public boolean deletePurchaseOrder(Integer oid){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The ledger entries, header and detail rows are removed in one transaction, so a
            // failure part-way keeps all of them.
            db.beginTransaction();
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'PURCHASEORDER' ", new String[]{Integer.toString(oid)});
            db.delete("purchase_order_master_tbl", "purchase_order_id = ? ", new String[]{Integer.toString(oid)});
            db.delete("purchase_order_details_tbl", "purchase_order_id = ? ", new String[]{Integer.toString(oid)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // Callers get true whatever the deletes did.
        return true;
    }

    public double getCashBankBalance(int cashId){
        double amount = 0;
        // The balance is CR minus DR over paid_amount for every financial year of the default
        // company. For example, CR 1000 and DR 250 give 750.
        String sql = "SELECT (IFNULL(cr.cr,0) -  IFNULL(dr.dr,0)) as balance "
                + " FROM cash_bank_tbl cb "
                + " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as cr, bank_cash_id "
                + " FROM transaction_movement WHERE amount_type = 'CR' "
                + " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " GROUP BY bank_cash_id) as cr ON cb.cash_bank_id = cr.bank_cash_id "
                + " LEFT JOIN (SELECT SUM(IFNULL(paid_amount,0)) as dr, bank_cash_id "
                + " FROM transaction_movement WHERE amount_type = 'DR' "
                + " AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " GROUP BY bank_cash_id) as dr ON cb.cash_bank_id = dr.bank_cash_id "
                + " WHERE cb.cash_bank_id = " + cashId + " "
                + " AND cb.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) "
                + " ORDER BY cb.cash_bank_id DESC LIMIT 2 ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                // Only the first row is read, and 0 is returned when no row matches.
                while (cursor.moveToFirst()){
                    amount = cursor.getDouble(0);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }
        return amount;
    }

    /**
     * The ending balance starts as all-time CR minus DR for the party. In summary mode the opening
     * amount is then taken off it and no opening row is listed.
     */
    public PartyLedger getPartyLedger(int partyId, String startDate, String endDate, boolean isSummary){
        PartyLedger obj = new PartyLedger();
        obj.setCompany(getCompany(0));
        // get(0) throws when listParties returns no party for this id.
        obj.setParty(listParties(partyId).get(0));
        ArrayList<PartyLedgerItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit FROM party_tbl pt "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl WHERE amount_type = 'CR' "
                + "AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id "
                + " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl "
                + "WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') "
                + "GROUP BY party_id) as dr ON pt.party_id = dr.party_id "
                + " LEFT JOIN company_tbl c ON pt.company_id = c.company_id "
                + " WHERE  pt.party_id = " + partyId;
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                while (cursor.moveToFirst()){
                    obj.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // The opening sums cover entries dated before the start date, one row per amount_type.
        // Orders, estimates and delivery challans are excluded.
        sql = "SELECT amount_type, IFNULL(SUM(balance),0) bal FROM ledger_tbl " +
                " WHERE entry_date < date(?) "
                + " AND party_id = " + partyId
                + " AND ledger_for = 'PARTY' AND  reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') "
                + " GROUP BY amount_type  ";
        Cursor cursor2 = db.rawQuery(sql, new String[]{String.valueOf(FormatUtils.toIsoDate(startDate))});
        double crAmt = 0;
        double drAmt = 0;
        boolean hasOpening = false;
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()){
            // Any amount_type other than "CR" is counted as debit.
            if(cursor2.getString(0).equals("CR")){
                crAmt = cursor2.getDouble(1);
            }else{
                drAmt = cursor2.getDouble(1);
            }
            cursor2.moveToNext();
            // Any grouped row, even one with a zero sum, produces an opening line.
            hasOpening = true;
        }
        cursor2.close();
        if(hasOpening){
            PartyLedgerItem itm = new PartyLedgerItem();
            // DR larger than CR is shown as payable. For example, DR 500 and CR 200 give a payable
            // opening of 300.
            if(drAmt > crAmt)
            {
                itm.setDate(startDate);
                itm.setInvoice_no("");
                itm.setDetail("Payable Beginning Balance");
                itm.setIsdebit(false);
                double bal = drAmt - crAmt;
                itm.setBalance(bal);
                if(isSummary)
                    obj.setEndingBal(obj.getEndingBal() - bal);
            }
            else if(drAmt < crAmt)
            {
                itm.setDate(startDate);
                itm.setInvoice_no("");
                itm.setDetail("Receivable Beginning Balance");
                itm.setIsdebit(true);
                double bal = crAmt - drAmt;
                itm.setBalance(bal);
                if(isSummary)
                    obj.setEndingBal(obj.getEndingBal() - bal);
            }
            else
            {
                itm.setDate(startDate);
                itm.setInvoice_no("");
                itm.setDetail("Receivable Beginning Balance");
                itm.setIsdebit(true);
                itm.setBalance(0.0d);
            }
            if(!isSummary)
                items.add(itm);
        }
        // Period rows drop zero-amount entries and exclude only estimates and delivery challans.
        sql = "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount " +
                " from ledger_tbl " +
                " WHERE ledger_for = 'PARTY' AND total_amount > 0 AND  party_id = " + partyId
                + " AND  entry_date >= date(?)"
                + " AND entry_date <= date(?)"
                + " AND  reference_object NOT IN ('SALEESTIMATE', 'DELIVERYCHALLAN') ";
        Cursor cursor3 = db.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        cursor3.moveToFirst();
        while (!cursor3.isAfterLast()){
            PartyLedgerItem itm = new PartyLedgerItem();
            itm.setDate(FormatUtils.toDisplayDate(cursor3.getString(0)));
            itm.setInvoice_no(cursor3.getString(2));
            itm.setDetail(cursor3.getString(1));
            itm.setIsdebit(cursor3.getString(3).equals("DR"));
            // Amount and balance both come from the balance column; total comes from total_amount.
            itm.setAmount(cursor3.getDouble(4));
            itm.setTotal(cursor3.getDouble(5));
            itm.setBalance(cursor3.getDouble(4));
            items.add(itm);
            cursor3.moveToNext();
        }
        cursor3.close();
        db.close();
        obj.setItems(items);
        return obj;
    }

    public void loadPurchaseTotals(){
        String sql = "SELECT SUM(total_amount) as total_sale, COUNT(*) as record "
                + " FROM purchase_master_tbl "
                + " WHERE company_id = (SELECT company_id FROM company_tbl WHERE is_default = 1) "
                + " AND financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
            try {
                while (cursor.moveToFirst()){
                    DemoData.lastAmount = cursor.getDouble(0);
                    DemoData.defaultValue = cursor.getString(1);
                    break;
                }
            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Debits the account named "Cash" and credits the model's account. The two rows are linked
     * through reference_id as in saveBankTransfer.
     */
    public long saveCashDeposit(CashBankModel obj){
        Integer z = 0;
        Company co = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        int cbID = queryInt(db, "SELECT * FROM cash_bank_tbl WHERE cash_bank_name = 'Cash' LIMIT 1");
        int yearID = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
        long interimID = -1;
        String _bank = "";
        if(obj.getBank_name() != null && !obj.getBank_name().isEmpty())
            _bank = " - " + obj.getBank_name();
        try {
            db.beginTransaction();
            ContentValues fromCV = new ContentValues();
            fromCV.put("company_id", co.getCompany_id());
            fromCV.put("reference_object", "CASH");
            fromCV.putNull("reference_id");
            fromCV.putNull("party_id");
            fromCV.put("bank_cash_id", cbID);
            fromCV.put("transaction_desc", "Cash Deposit (" + obj.getCash_bank_name() + ")" + _bank);
            fromCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            fromCV.put("amount_type", "DR");
            fromCV.put("total_amount", obj.getBalance());
            fromCV.put("paid_amount", obj.getBalance());
            fromCV.put("balance", z);
            fromCV.put("financial_year_id", yearID);
            long fromID = db.insert("transaction_movement", null, fromCV);
            // Returning here skips setTransactionSuccessful, so nothing is committed.
            if (fromID == -1) return -1;
            ContentValues toCV = new ContentValues();
            toCV.put("company_id", co.getCompany_id());
            toCV.put("reference_object", "CASH");
            toCV.put("reference_id", fromID);
            toCV.putNull("party_id");
            toCV.put("bank_cash_id", obj.getCash_bank_id());
            toCV.put("transaction_desc", "Cash Deposit");
            toCV.put("transaction_date", FormatUtils.toIsoDate(obj.getOpening_bal_date()));
            toCV.put("amount_type", "CR");
            toCV.put("total_amount", obj.getBalance());
            toCV.put("paid_amount", obj.getBalance());
            toCV.put("balance", z);
            toCV.put("financial_year_id", yearID);
            interimID = db.insert("transaction_movement", null, toCV);
            // The debit row inserted above is rolled back along with this one.
            if (interimID == -1) return -1;
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        // This is the id of the CR row, or -1 on failure.
        return interimID;
    }

    // Seeds a default cash party plus sample parties and products.
    public void insertSampleData() {
        SQLiteDatabase db = this.getWritableDatabase();
        int nextId = getNextId(db, "party_tbl", "party_id");
        int coID = queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1");
        // This positional insert depends on the column order of party_tbl. The id comes from
        // getNextId, and the row belongs to the default company.
        String sql = "INSERT INTO party_tbl VALUES( " + nextId + ", " + coID
                +", 'Customer', " +
                "'Cash Sale', null, null, null, null, null, null, 0, 0," +
                " null, null, null, 0.0,  'None', 'Payment Term')";
        db.execSQL(sql);
        addSampleParty("Ravi Kumar", "Gujarat", "Registered - Regular", "24AAFFG8339R1ZQ", 1200.0, "To Receive - Credit");
        addSampleParty("Anil Sharma", "Punjab", "Registered - Regular", "03AAHFP5957C1ZC",400.0, "To Receive - Credit");
        addSampleParty("Sunil Rao", "West Bengal", "Registered - Regular", "19AABCU9603R1ZK", 800.0, "To Pay - Balance");
        addSampleParty("Deepak Joshi", "Assam", "Registered - Regular", "18AABCU9603R1ZM", 10.0, "To Receive - Credit");
        addSampleParty("Nitin Shah", "Madhya Pradesh", "Unregistered/Consumer", "", 0.0, "To Receive - Credit");
        addSampleParty("Vikas Gupta", "Gujarat", "Unregistered/Consumer", "", 0.0, "To Receive - Credit");
        addSampleParty("Ramesh Iyer", "Telangana", "Registered - Composite", "36AAAAI9222P2Z9", 0.0, "To Receive - Credit");

        addProduct("Water Bottle", 7, 20, 500, 1);
        addProduct("Clock", 29, 180, 200, 1);
        addProduct("Fan", 29, 1450, 100, 3);
        addProduct("Mango", 20, 60, 1000, 2);
        db.close();
    }

    /**
     * Only the party row is removed; its ledger rows stay. The method always returns true.
     */
    public boolean deleteParty(Integer oid){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("party_tbl", "party_id = ? ", new String[]{Integer.toString(oid)});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

}
