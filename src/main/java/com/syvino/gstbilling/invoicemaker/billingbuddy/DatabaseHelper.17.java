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
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.TransportModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String EXPENSE_CATEGORY_TABLE = "expense_category_tbl";
    public static final String CASH_BANK_TABLE = "cash_bank_tbl";

    private Context context;

    public PartyLedger getPartyLedger3(int partyId, String date1, String date2, boolean hasBalanceForward){
        PartyLedger ledger = new PartyLedger();
        ledger.setCompany(this.getCompany(0));
        List<Party> parties = this.listParties(partyId);
        // An empty result from listParties makes get(0) throw, so partyId must name an existing
        // party.
        ledger.setParty(parties.get(0));
        ArrayList<PartyLedgerItem> items = new ArrayList<>();
        SQLiteDatabase sd = this.getReadableDatabase();
        // The ending balance covers every ledger row of the party with no date limit. Orders and
        // estimates are left out of both sums. A party with no ledger rows gets 0 for each side.
        String query = "SELECT IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit " +
                "FROM party_tbl pt " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as cr ON pt.party_id = cr.party_id " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') GROUP BY party_id) as dr ON pt.party_id = dr.party_id " +
                " LEFT JOIN company_tbl c ON pt.company_id = c.company_id " +
                " WHERE " +
                " pt.party_id = " + partyId;
        Cursor cursor = sd.rawQuery(query, null);
        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Credit minus debit, so CR 500 and DR 200 give an ending balance of 300.
                    ledger.setEndingBal(cursor.getDouble(0) - cursor.getDouble(1));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally{
                cursor.close();
            }
        }
        // Sums the party's rows dated before date1, one row per amount_type. Delivery challans are
        // left out here, as well as orders and estimates.
        Cursor cursor5 = sd.rawQuery("SELECT amount_type, IFNULL(SUM(balance),0) bal" +
                " FROM ledger_tbl " +
                " WHERE entry_date < date(?) " +
                " AND party_id = " + partyId +
                " AND ledger_for = 'PARTY' AND  " +
                " reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER', 'DELIVERYCHALLAN') " +
                " GROUP BY amount_type  " , new String[] {FormatUtils.toIsoDate(date1)});
        // With no earlier rows the loop never runs, isTotal5 stays false, and no opening row is
        // built.
        cursor5.moveToFirst();
        double payable = 0.0;
        double receivable = 0.0;
        boolean isTotal5 = false;
        while (!cursor5.isAfterLast()) {
            isTotal5 = true;
            // CR sums count as receivable. Any other amount_type is taken as payable.
            if(cursor5.getString(0).equals("CR")) {
                receivable = cursor5.getDouble(1);
            }
            else{
                payable = cursor5.getDouble(1);
            }
            cursor5.moveToNext();
        }
        cursor5.close();
        if(isTotal5) {
            PartyLedgerItem item = new PartyLedgerItem();
            if (payable > receivable) {
                item.setDate(date1);
                item.setInvoice_no("");
                item.setDetail("Payable Beginning Balance");
                item.setIsdebit(false);
                // Only the excess is shown, e.g. payable 700 and receivable 250 give a payable
                // opening of 450.
                double total = payable - receivable;
                item.setBalance(total);
                if (hasBalanceForward) {
                    // With balance forward on, the opening amount is folded into the ending
                    // balance here instead of being listed as a row.
                    ledger.setEndingBal(ledger.getEndingBal() - total);
                }
            }
            else if (payable < receivable) {
                item.setDate(date1);
                item.setInvoice_no("");
                item.setDetail("Receivable Beginning Balance");
                item.setIsdebit(true);
                double total = receivable - payable;
                item.setTotal(total);
                if (hasBalanceForward) {
                    ledger.setEndingBal(ledger.getEndingBal() - total);
                }
            }
            else{
                // Equal sides still produce a row, shown as a zero receivable balance.
                item.setDate(date1);
                item.setInvoice_no("");
                item.setDetail("Receivable Beginning Balance");
                item.setIsdebit(true);
                item.setTotal(0.0);
            }
            // The opening row is listed only when balance forward is off.
            if(!hasBalanceForward)
                items.add(item);
        }
        // Only rows inside date1..date2 with a positive total are listed. Estimates and challans
        // are dropped, while orders stay in.
        String query2 = "select entry_date, transaction_desc, reference_number, amount_type, balance, total_amount " +
                " from ledger_tbl " +
                " WHERE ledger_for = 'PARTY' AND total_amount > 0 AND " +
                " party_id = " + partyId +
                " AND " +
                " entry_date >= date(?) AND entry_date <= date(?) AND " +
                " reference_object NOT IN ('SALEESTIMATE', 'DELIVERYCHALLAN') ";
        Cursor cursor2 = sd.rawQuery(query2, new String[] {date1, date2});
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            PartyLedgerItem item = new PartyLedgerItem();
            item.setDate(FormatUtils.toDisplayDate(cursor2.getString(0)));
            item.setInvoice_no(cursor2.getString(2));
            item.setDetail(cursor2.getString(1));
            item.setIsdebit(cursor2.getString(3).equals("DR"));
            item.setAmount(cursor2.getDouble(4));
            item.setTotal(cursor2.getDouble(5));
            // Amount and balance are both taken from the balance column.
            item.setBalance(cursor2.getDouble(4));
            items.add(item);
            cursor2.moveToNext();
        }
        cursor2.close();
        // The connection is closed before returning, so the ledger holds only copied values.
        sd.close();
        ledger.setItems(items);
        return ledger;
    }
    public TransportModel getTransport(int transport_id){
        TransportModel model = new TransportModel();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Columns are read by position, so they depend on transport_tbl's column order. With no
        // matching row an empty model is returned.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from transport_tbl WHERE transport_id ='" + transport_id + "'", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model.setTransport_id(cursor.getInt(0));
                model.setTransport_name(cursor.getString(1));
                model.setTransport_address(cursor.getString(2));
                model.setTransport_gst(cursor.getString(3));
                model.setTransport_mobile(cursor.getString(4));
            }
            cursor.close();
        }
        sqLiteDatabase.close();
        return model;
    }
    /**
     * Uses the caller's database so the reset joins the caller's transaction. It does not open or
     * close a connection.
     */
    public boolean resetPrintUpi(SQLiteDatabase sd){
        ContentValues values = new ContentValues();
        values.put("print_upi", 0);
        sd.update(CASH_BANK_TABLE, values, "company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )", null);
        return true;
    }

    /**
     * Detail and linked rows are removed before the master row, all in one transaction. An
     * exception skips setTransactionSuccessful, so endTransaction rolls back every delete.
     */
    public boolean deletePurchase(Integer purchase_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            db.delete("purchase_details_tbl", "purchase_id = ? ", new String[] {Integer.toString(purchase_id)});
            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'PURCHASE' ", new String[] {Integer.toString(purchase_id)});
            db.delete("purchase_master_tbl", "purchase_id = ? ", new String[] {Integer.toString(purchase_id)});
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public CashBankModel getCashBankForPrint(int print_cashbank_id){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Limited to the default company's accounts that are marked to print bank details.
        String query = "select * from cash_bank_tbl WHERE print_bank_account = 1  AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        // a positive id is left out of the search
        if(print_cashbank_id > 0)
            query = query + " AND cash_bank_id != " + print_cashbank_id;
        // Stays null when no account matches.
        CashBankModel module = null;
        try {
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    module = new CashBankModel();
                    module.setCash_bank_id(cursor.getInt(0));
                    module.setCompany_id(cursor.getInt(1));
                    module.setCash_bank_name(cursor.getString(2));
                    module.setIsbank(cursor.getInt(3));
                    module.setOpening_bal(cursor.getDouble(4));
                    module.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
                    module.setPrint_upi(cursor.getInt(6));
                    module.setPrint_bank_account(cursor.getInt(7));
                    module.setBank_account_no(cursor.getString(8));
                    module.setIfsc_code(cursor.getString(9));
                    module.setBank_name(cursor.getString(10));
                    module.setUpi_id(cursor.getString(11));
                    module.setAccount_holder_name(cursor.getString(12));
                    module.setIs_default(cursor.getInt(13));
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return module;
    }

    public List<Party> listParties(int party_id, boolean hasSearch, String search_txt){
        ArrayList<Party> parties = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The balance sums count only financial years starting no later than the current one.
        String query = "SELECT pt.*, IFNULL(cr.cr,0) as credit, IFNULL(dr.dr,0) as debit, c.company_name " +
                "FROM party_tbl pt " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as cr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'CR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1)) GROUP BY party_id) as cr ON pt.party_id = cr.party_id " +
                " LEFT JOIN (SELECT SUM(IFNULL(balance,0)) as dr, party_id FROM ledger_tbl" +
                " WHERE amount_type = 'DR' AND reference_object NOT IN ('SALEORDER', 'SALEESTIMATE', 'PURCHASEORDER') AND financial_year_id IN (SELECT year_id FROM financial_year_tbl WHERE start_date <= (SELECT start_date FROM financial_year_tbl WHERE is_current = 1))  GROUP BY party_id) as dr ON pt.party_id = dr.party_id " +
                " LEFT JOIN company_tbl c ON pt.company_id = c.company_id ";
        String[] args = null;
        // Search runs only for non-empty text. search_txt must not be null when hasSearch is true,
        // or length() throws.
        if (hasSearch && search_txt.length() > 0) {
            query = query + " WHERE pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) AND pt.party_name LIKE ?  ORDER BY pt.party_id DESC LIMIT 20 ";
            args = new String[] {"%" + search_txt + "%"};
        }
        else{
            // a non-zero id pages on to the parties older than it
            if(party_id != 0)
                query = query + " WHERE pt.party_id < " + party_id + "  AND pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY pt.party_id DESC LIMIT 20";
            else
                query = query + " WHERE pt.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 )  ORDER BY pt.party_id DESC LIMIT 20 ";
        }
        Cursor cursor = sqLiteDatabase.rawQuery(query, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Party party=new Party();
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
            // Credit and debit come right after pt.*, so these indexes hold only while party_tbl
            // has exactly 20 columns in this order. Index 19 is never read.
            party.setCredit_bal(cursor.getDouble(20));
            party.setDebit_bal(cursor.getDouble(21));
            // company_name is null when the LEFT JOIN finds no company for the party.
            if(!cursor.isNull(cursor.getColumnIndex("company_name"))){
                party.setCompany_name(cursor.getString(cursor.getColumnIndex("company_name")));
            }
            parties.add(party);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return parties;
    }

    public List<Units> getUnits(int unit_id){
        ArrayList<Units> unitList=new ArrayList<>();
        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        // An id with no match gives an empty list.
        Cursor cursor=sqLiteDatabase.rawQuery("select * from measurements_tbl WHERE unit_id = " + unit_id + "  ",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Units units=new Units();
            units.setUnit_id(cursor.getInt(0));
            units.setUnit_name(cursor.getString(1));
            units.setUnit_short_name(cursor.getString(2));
            unitList.add(units);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return unitList;
    }

    public boolean saveCashBank(CashBankModel model){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // Only one account of the default company may print UPI or bank details. The old flags
            // are cleared inside the same transaction, so they roll back with a failed save.
            if(model.getPrint_upi() == 1)
                resetPrintUpi(db);
            if(model.getPrint_bank_account() == 1)
                clearPrintBankAccount(db);
            ContentValues sMasterData = new ContentValues();
            sMasterData.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            sMasterData.put("cash_bank_name", model.getCash_bank_name());
            sMasterData.put("isbank", model.getIsbank());
            sMasterData.put("opening_bal", model.getOpening_bal());
            sMasterData.put("opening_bal_date", FormatUtils.toIsoDate(model.getOpening_bal_date()));
            sMasterData.put("print_upi", model.getPrint_upi());
            sMasterData.put("print_bank_account", model.getPrint_bank_account());
            sMasterData.put("bank_account_no", model.getBank_account_no());
            sMasterData.put("ifsc_code", model.getIfsc_code());
            sMasterData.put("bank_name", model.getBank_name());
            sMasterData.put("upi_id", model.getUpi_id());
            sMasterData.put("account_holder_name", model.getAccount_holder_name());
            // This updates the existing row chosen by cash_bank_id and never inserts one.
            long insert = db.update(CASH_BANK_TABLE, sMasterData, " cash_bank_id =?", new String[]{String.valueOf(model.getCash_bank_id())});
            if(insert != -1){
                ContentValues sLedgerData = new ContentValues();
                sLedgerData.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                sLedgerData.put("reference_object", "BANK");
                sLedgerData.put("reference_id", model.getCash_bank_id());
                sLedgerData.put("bank_cash_id", model.getCash_bank_id());
                sLedgerData.put("transaction_desc", "Bank");
                sLedgerData.put("transaction_date", FormatUtils.toIsoDate(model.getOpening_bal_date()));
                // A negative opening balance is stored as DR with its absolute value. An opening
                // of -1500 becomes DR 1500, and 0 counts as CR.
                sLedgerData.put("amount_type", (model.getOpening_bal() >= 0 ? "CR" : "DR"));
                sLedgerData.put("total_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal() : Math.abs(model.getOpening_bal()));
                sLedgerData.put("paid_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal() : Math.abs(model.getOpening_bal()));
                sLedgerData.put("balance", model.getOpening_bal() >= 0 ? model.getOpening_bal() : Math.abs(model.getOpening_bal()));
                // Targets the movement row holding this account's opening balance, found by
                // reference_object BANK and the account id.
                long insert2 = db.update("transaction_movement", sLedgerData, " transaction_id = (SELECT transaction_id FROM transaction_movement WHERE reference_object = 'BANK' AND reference_id = " + model.getCash_bank_id() + " )", null);
                if(insert2 != -1){
                    db.setTransactionSuccessful();
                    return true;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return true;
        }
        finally{
            db.endTransaction();
            db.close();
        }
       return false;
    }

    /**
     * Same order and single transaction as deletePurchase, keyed by reference_object
     * PURCHASERETURN.
     */
    public boolean deletePurchaseReturn(Integer purchase_return_id){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            db.delete("purchase_return_details_tbl", "purchase_return_id = ? ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("stock_transaction", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("transaction_movement", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("cheque_tbl", "reference_id = ? AND reference_object = 'PURCHASERETURN' ", new String[] {Integer.toString(purchase_return_id)});
            db.delete("purchase_return_master_tbl", "purchase_return_id = ? ", new String[] {Integer.toString(purchase_return_id)});
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

}
