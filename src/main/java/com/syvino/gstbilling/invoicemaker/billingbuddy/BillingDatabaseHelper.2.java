package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ChequeModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.EachTransaction;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gstr3B;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.InterStateSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OutwordSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

import helpers.QueryFormatter;

// SQLite helper for the billing database.
public class BillingDatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    public static final String DATABASE_NAME = "tryon_billing.db";

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PARTY_TABLE = "party_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String CHEQUE_TABLE = "cheque_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";

    public CashBankModel findUpiCashBank(int cashBankId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "";
        // A positive cashBankId is excluded, so the result is another UPI-enabled account of the
        // default company. Zero or below returns the first such account. The method returns null
        // when no row matches or the query throws.
        if(cashBankId > 0){
            query = "select * from cash_bank_tbl WHERE print_upi = 1 " +
                    "AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                    " AND cash_bank_id != ";
            query = QueryFormatter.appendNumber(cashBankId, query);
        } else {
            query = "select * from cash_bank_tbl WHERE print_upi = 1 " +
                    "AND company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ";
        }

        CashBankModel cb = null;
        // Create a new CashBank object
        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    cb = new CashBankModel();

                    // Indexes follow cash_bank_tbl's column order because of select *. Reordering
                    // that table's columns changes what each setter receives.
                    cb.setCash_bank_id(cursor.getInt(0));
                    cb.setCompany_id(cursor.getInt(1));
                    cb.setCash_bank_name(cursor.getString(2));
                    cb.setIsbank(cursor.getInt(3));
                    cb.setOpening_bal(cursor.getDouble(4));
                    cb.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
                    cb.setPrint_upi(cursor.getInt(6));
                    cb.setPrint_bank_account(cursor.getInt(7));
                    cb.setBank_account_no(cursor.getString(8));
                    cb.setIfsc_code(cursor.getString(9));
                    cb.setBank_name(cursor.getString(10));
                    cb.setUpi_id(cursor.getString(11));
                    cb.setAccount_holder_name(cursor.getString(12));
                    cb.setIs_default(cursor.getInt(13));
                }

                cursor.close();
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cb;
    }

    public List<EachTransaction> getPartyLedgerPage(int partyId, int ledgerId){

        List<EachTransaction> ledgers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = "SELECT * FROM ledger_tbl ".concat(" WHERE ledger_for = 'PARTY' AND party_id = ").concat(partyId + "")
                    .concat(" AND financial_year_id = ")
                    .concat("( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                    .concat("  ORDER BY ").concat(" date(entry_date) DESC, ledger_id DESC LIMIT 20");

            // Keyset paging: a ledgerId above zero fetches the next 20 rows with smaller ids.
            // Callers pass the last_ledger_id of the final row they already hold. Zero or a
            // negative id fetches the first page.
            if (ledgerId > 0)
                query = "SELECT * FROM ledger_tbl ".concat(" WHERE ledger_id < ").concat(ledgerId + "")
                        .concat(" AND  ledger_for = 'PARTY' AND party_id = ").concat(partyId + "")
                        .concat("  AND financial_year_id = ")
                        .concat("( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                        .concat("  ORDER BY ").concat(" date(entry_date) DESC, ledger_id DESC LIMIT 20");

            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    EachTransaction transaction = new EachTransaction();
                    // Column positions follow ledger_tbl's column order, because the query selects
                    // every column. Column 0 is kept as the paging key for the next call.
                    transaction.setLast_ledger_id(cursor.getInt(0));
                    transaction.setTransaction_id(cursor.getInt(6));
                    transaction.setTransaction_type(cursor.getString(3));
                    transaction.setTransaction_number(cursor.getString(7));
                    transaction.setTransaction_date(FormatUtils.toLongDate(cursor.getString(2)));
                    transaction.setTotal(cursor.getDouble(10));
                    transaction.setBalance(cursor.getDouble(12));

                    ledgers.add(transaction);
                    cursor.moveToNext();
                }

                cursor.close();
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ledgers;
    }

    public Gstr3B getGstr3BReport(String from, String to) {

        SQLiteDatabase db = this.getReadableDatabase();

        Gstr3B gstr3B = new Gstr3B();

        gstr3B.setStart_year(FormatUtils.toYear(from));
        gstr3B.setEnd_year(FormatUtils.toYear(to));
        gstr3B.setStart_month(FormatUtils.toMonthName(from));
        gstr3B.setEnd_month(FormatUtils.toMonthName(to));

        OutwordSupply o3B = new OutwordSupply();

        ArrayList<Double> nonzero = new ArrayList<>();
        ArrayList<Double> nil = new ArrayList<>();
        ArrayList<Double> zero = new ArrayList<>();
        ArrayList<Double> nongst = new ArrayList<>();

        // Only inter-state sales are counted: the sale's state must differ from the default
        // company's state. The company and current financial year must also match. Each group of
        // sales_details rows sharing a gst_per and gst_id becomes one result row. Columns 5 and 6
        // carry the slab name and its IGST rate, which pick the bucket below.
        String query = "select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, g.gst_name, g.igst as taxrate" +
                " from sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")

                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")

                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")

                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY sd.gst_per, sd.gst_id ");

        // The bounds go through SQLite date(). A string date() cannot parse gives NULL, so no rows
        // match and every bucket stays empty.
        Cursor cursor = db.rawQuery(query, new String[]{from, to});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // The GST name is tested before the rate. A group named "Exempted" or "Non-Gst" lands
            // in nil or nongst whatever its rate. Only the remaining groups are split by whether
            // the slab's IGST rate is above zero.
            if (cursor.getString(5).equals("Exempted")) {
                nil.add(cursor.getDouble(0));
                nil.add(cursor.getDouble(2));
                nil.add(cursor.getDouble(3));
                nil.add(cursor.getDouble(4));
                nil.add(cursor.getDouble(1));
            } else if (cursor.getString(5).equals("Non-Gst")) {
                nongst.add(cursor.getDouble(0));
                nongst.add(cursor.getDouble(2));
                nongst.add(cursor.getDouble(3));
                nongst.add(cursor.getDouble(4));
                nongst.add(cursor.getDouble(1));
            } else if (cursor.getDouble(6) > 0) {
                nonzero.add(cursor.getDouble(0));
                nonzero.add(cursor.getDouble(2));
                nonzero.add(cursor.getDouble(3));
                nonzero.add(cursor.getDouble(4));
                nonzero.add(cursor.getDouble(1));
            } else {
                zero.add(cursor.getDouble(0));
                zero.add(cursor.getDouble(2));
                zero.add(cursor.getDouble(3));
                zero.add(cursor.getDouble(4));
                zero.add(cursor.getDouble(1));
            }
            cursor.moveToNext();
        }

        o3B.setNonzero(nonzero);
        o3B.setZero(zero);
        o3B.setNil(nil);
        o3B.setNongst(nongst);
        // Inward supplies are not computed here and are always set to an empty list.
        o3B.setInward(new ArrayList<>());

        cursor.close();

        /* Adjust sale return from outword supply */

        cursor = db.rawQuery("select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.cess_amount) as cess_amount, " +
                " SUM(sd.igst) as igst, SUM(sd.cgst) as cgst, SUM(sd.sgst) as sgst, g.gst_name, g.igst as taxrate" +
                " from sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")

                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")

                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")

                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY sd.gst_per, sd.gst_id "), new String[]{from, to});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            if (cursor.getString(5).equals("Exempted")) {

                // A bucket has exactly five slots only when the sales pass put one row into it, in
                // the order taxable, IGST, CGST, SGST, cess (cursor columns 0, 2, 3, 4, 1). Only
                // then are the return totals netted slot by slot. For example, taxable 1000 and
                // IGST 180 on sales, less 200 and 36 on returns, leaves 800 and 144. With zero or
                // several sales rows in the bucket, the return values are appended instead.
                if (nil.size() == 5) {
                    nil.set(0, CursorUtils.subtractColumnValue(cursor, 0, nil.get(0).doubleValue()));
                    nil.set(1, CursorUtils.subtractColumnValue(cursor, 2, nil.get(1).doubleValue()));
                    nil.set(2, CursorUtils.subtractColumnValue(cursor, 3, nil.get(2).doubleValue()));
                    nil.set(3, CursorUtils.subtractColumnValue(cursor, 4, nil.get(3).doubleValue()));
                    nil.set(4, CursorUtils.subtractColumnValue(cursor, 1, nil.get(4).doubleValue()));
                } else {
                    // This branch is taken when the bucket is empty or holds more than one group
                    // of five. The return row goes in as five more entries through addScaledValue
                    // with a factor of -1.0, in the same column order as the sales pass.
                    CursorUtils.addScaledValue(cursor, 0, -1.0, nil);
                    CursorUtils.addScaledValue(cursor, 2, -1.0, nil);
                    CursorUtils.addScaledValue(cursor, 3, -1.0, nil);
                    CursorUtils.addScaledValue(cursor, 4, -1.0, nil);
                    CursorUtils.addScaledValue(cursor, 1, -1.0, nil);
                }
            } else if (cursor.getString(5).equals("Non-Gst")) {

                if (nongst.size() == 5) {
                    nongst.set(0, CursorUtils.subtractColumnValue(cursor, 0, nongst.get(0).doubleValue()));
                    nongst.set(1, CursorUtils.subtractColumnValue(cursor, 2, nongst.get(1).doubleValue()));
                    nongst.set(2, CursorUtils.subtractColumnValue(cursor, 3, nongst.get(2).doubleValue()));
                    nongst.set(3, CursorUtils.subtractColumnValue(cursor, 4, nongst.get(3).doubleValue()));
                    nongst.set(4, CursorUtils.subtractColumnValue(cursor, 1, nongst.get(4).doubleValue()));
                } else {
                    CursorUtils.addScaledValue(cursor, 0, -1.0, nongst);
                    CursorUtils.addScaledValue(cursor, 2, -1.0, nongst);
                    CursorUtils.addScaledValue(cursor, 3, -1.0, nongst);
                    CursorUtils.addScaledValue(cursor, 4, -1.0, nongst);
                    CursorUtils.addScaledValue(cursor, 1, -1.0, nongst);
                }
            } else if (cursor.getDouble(6) > 0) {

                if (nonzero.size() == 5) {
                    nonzero.set(0, CursorUtils.subtractColumnValue(cursor, 0, nonzero.get(0).doubleValue()));
                    nonzero.set(1, CursorUtils.subtractColumnValue(cursor, 2, nonzero.get(1).doubleValue()));
                    nonzero.set(2, CursorUtils.subtractColumnValue(cursor, 3, nonzero.get(2).doubleValue()));
                    nonzero.set(3, CursorUtils.subtractColumnValue(cursor, 4, nonzero.get(3).doubleValue()));
                    nonzero.set(4, CursorUtils.subtractColumnValue(cursor, 1, nonzero.get(4).doubleValue()));
                } else {
                    CursorUtils.addScaledValue(cursor, 0, -1.0, nonzero);
                    CursorUtils.addScaledValue(cursor, 2, -1.0, nonzero);
                    CursorUtils.addScaledValue(cursor, 3, -1.0, nonzero);
                    CursorUtils.addScaledValue(cursor, 4, -1.0, nonzero);
                    CursorUtils.addScaledValue(cursor, 1, -1.0, nonzero);
                }
            } else {

                if (zero.size() == 5) {
                    zero.set(0, CursorUtils.subtractColumnValue(cursor, 0, zero.get(0).doubleValue()));
                    zero.set(1, CursorUtils.subtractColumnValue(cursor, 2, zero.get(1).doubleValue()));
                    zero.set(2, CursorUtils.subtractColumnValue(cursor, 3, zero.get(2).doubleValue()));
                    zero.set(3, CursorUtils.subtractColumnValue(cursor, 4, zero.get(3).doubleValue()));
                    zero.set(4, CursorUtils.subtractColumnValue(cursor, 1, zero.get(4).doubleValue()));
                } else {
                    CursorUtils.addScaledValue(cursor, 0, -1.0, zero);
                    CursorUtils.addScaledValue(cursor, 2, -1.0, zero);
                    CursorUtils.addScaledValue(cursor, 3, -1.0, zero);

                    CursorUtils.addScaledValue(cursor, 4, -1.0, zero);
                    CursorUtils.addScaledValue(cursor, 1, -1.0, zero);
                }
            }

            cursor.moveToNext();
        }

        cursor.close();

        /*  End Sale Return adjustment */

        /* ------- Inter state supplies to unregistered  COMPOSITION -----------*/

        ArrayList<InterStateSupply> IGSTs = new ArrayList<>();

        // Groups by destination state and party GST type. Only "Unregistered/Consumer" and
        // "Registered - Composite" rows are added below; other types are read but contribute
        // nothing.
        Cursor cursor5 = db.rawQuery("select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.igst) as igst, s.states, p.party_gst_type " +
                " from sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")
                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")
                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")
                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY s.states, p.party_gst_type "), new String[]{from, to});

        cursor5.moveToFirst();

        while (!cursor5.isAfterLast()) {

            InterStateSupply supply = FormatUtils.findOrAddSupplyState(IGSTs, cursor5.getString(2));

            supply.setSupply_state(cursor5.getString(2));
            if (cursor5.getString(3).equals("Unregistered/Consumer")) {
                supply.setuTaxableValue(supply.getuTaxableValue() + cursor5.getDouble(0));
                supply.setuIgst(supply.getuIgst() + cursor5.getDouble(1));
            } else if (cursor5.getString(3).equals("Registered - Composite")) {
                supply.setcTaxableValue(supply.getcTaxableValue() + cursor5.getDouble(0));
                supply.setcIgst(supply.getcIgst() + cursor5.getDouble(1));
            }

            cursor5.moveToNext();
        }
        cursor5.close();

        Cursor cursor6 = db.rawQuery("select SUM(sd.taxable_amount) as taxable_amount , " +
                " SUM(sd.igst) as igst, s.states, p.party_gst_type " +
                " from sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id "

                .concat(" WHERE ")
                .concat("  s.invoice_date >= date(?)")
                .concat(" AND s.invoice_date <= date(?)")
                .concat(" AND ")
                .concat(" s.states != (SELECT company_state FROM company_tbl WHERE is_default = 1) ")
                .concat(" AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) ")
                .concat(" AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) ")
                .concat(" GROUP BY s.states, p.party_gst_type "), new String[]{from, to});

        cursor6.moveToFirst();

        while (!cursor6.isAfterLast()) {

            // Sales and returns for a state resolve through the same IGSTs list. A return
            // therefore reduces the figures already added for that state. For example, 5000
            // unregistered taxable sales less a 500 return gives 4500.
            InterStateSupply supply = FormatUtils.findOrAddSupplyState(IGSTs, cursor6.getString(2));

            supply.setSupply_state(cursor6.getString(2));

            if (cursor6.getString(3).equals("Unregistered/Consumer")) {

                supply.setuTaxableValue(supply.getuTaxableValue() - cursor6.getDouble(0));
                supply.setuIgst(supply.getuIgst() - cursor6.getDouble(1));
            } else if (cursor6.getString(3).equals("Registered - Composite")) {

                supply.setcTaxableValue(supply.getcTaxableValue() - cursor6.getDouble(0));
                supply.setcIgst(supply.getcIgst() - cursor6.getDouble(1));
            }

            cursor6.moveToNext();
        }
        cursor6.close();

        db.close();

        gstr3B.setOutwordSupply(o3B);
        gstr3B.setInterStateSupplies(IGSTs);

        return gstr3B;
    }

    public boolean saveChequeDeposit(ChequeModel model) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Start the transaction.
            db.beginTransaction();

            // The financial year is read inside the transaction so the movement row carries the
            // year current at deposit time.
            int yearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            ContentValues chequeUpValues = new ContentValues();
            chequeUpValues.put("status", model.getStatus());
            chequeUpValues.put("transfer_date", FormatUtils.toIsoDate(model.getDeposite_date()));
            chequeUpValues.put("deposite_account_id", model.getDeposite_account_id());
            chequeUpValues.put("cheque_deposite_desc", model.getCheque_desc());

            String ID = String.valueOf(model.getCheque_id());
            int isUpdated = db.update(CHEQUE_TABLE, chequeUpValues, "cheque_id=?", new String[]{ID});

            if (isUpdated != -1) {
                ContentValues ledgerValues = new ContentValues();
                ledgerValues.put("company_id", model.getCompany_id());
                ledgerValues.put("reference_object", "CHEQUE");
                ledgerValues.put("reference_id", model.getCheque_id());

                // A party id of zero or below is stored as NULL rather than as the number.
                if (model.getParty_id() > 0) {
                    ledgerValues.put("party_id", model.getParty_id());
                } else {
                    ledgerValues.putNull("party_id");
                }

                ledgerValues.put("bank_cash_id", model.getDeposite_account_id());

                // An isbank value of 1 always gives the "Cheque Transfer" text. Otherwise the
                // outgoing reference types read as a withdrawal and all others as a deposit.
                if (model.getIsbank() == 1) {
                    ledgerValues.put("transaction_desc", "Cheque Transfer (" + model.getParty_name() + ")");
                } else if (model.getRef_obj().equals("SALERETURN") || model.getRef_obj().equals("PURCHASE")
                        || model.getRef_obj().equals("MONEYOUT") || model.getRef_obj().equals("EXPENSE")) {

                    ledgerValues.put("transaction_desc", "Cheque Withdrawal (" + model.getParty_name() + ")");
                } else {
                    ledgerValues.put("transaction_desc", "Cheque Deposite (" + model.getParty_name() + ")");
                }

                ledgerValues.put("transaction_date", FormatUtils.toIsoDate(model.getDeposite_date()));

                // Cheques raised for a sale return, purchase, money out or expense are debits.
                // Every other reference object is booked as a credit.
                if (model.getRef_obj().equals("SALERETURN") || model.getRef_obj().equals("PURCHASE")
                        || model.getRef_obj().equals("MONEYOUT") || model.getRef_obj().equals("EXPENSE")) {

                    ledgerValues.put("amount_type", "DR");
                } else {
                    ledgerValues.put("amount_type", "CR");
                }

                // A deposited cheque settles its whole amount, so paid equals total and the
                // balance is zero.
                ledgerValues.put("total_amount", model.getAmount());
                ledgerValues.put("paid_amount", model.getAmount());
                ledgerValues.put("balance", 0);
                ledgerValues.put("financial_year_id", yearId);

                long result = db.insert("transaction_movement", null, ledgerValues);

                // The transaction is marked successful only once the movement row is inserted.
                // When the insert fails, endTransaction rolls back the cheque status update as
                // well.
                if (result != -1) {
                    // completed
                    db.setTransactionSuccessful();
                    return true;
                } else {

                    return false;
                }

            } else {

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return true;
        } finally {
            //end the transaction
            db.endTransaction();
            //close the database
            db.close();
        }
    }

    public boolean deleteSaleEstimate(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Start the transaction.
            db.beginTransaction();

            // Ledger rows and estimate details go before the master row. All three deletes share
            // one transaction, so an exception rolls back every one of them.
            db.delete("ledger_tbl", "reference_id = ? AND reference_object = 'SALEESTIMATE' ",
                    new String[]{Integer.toString(id)});
            db.delete("sales_estimate_details_tbl", "sale_estimate_id = ? ", new String[]{Integer.toString(id)});
            db.delete("sales_estimate_master_tbl", "sale_estimate_id = ? ", new String[]{Integer.toString(id)});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            /*    Error in between database transaction */
            e.printStackTrace();
        } finally {
            //end the transaction
            db.endTransaction();
            //close the database
            db.close();
        }
        return true;
    }

    /**
     * Returns null when no account has this id or the query throws. Otherwise it maps the row with
     * the same column positions as findUpiCashBank.
     */
    public CashBankModel findCashBankById(int cashBankId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select * from cash_bank_tbl WHERE cash_bank_id = ";
        query = QueryFormatter.appendNumber(cashBankId, query);

        CashBankModel cb = null;
        // Create a new CashBank object
        try {
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    cb = new CashBankModel();

                    cb.setCash_bank_id(cursor.getInt(0));
                    cb.setCompany_id(cursor.getInt(1));
                    cb.setCash_bank_name(cursor.getString(2));
                    cb.setIsbank(cursor.getInt(3));
                    cb.setOpening_bal(cursor.getDouble(4));
                    cb.setOpening_bal_date(FormatUtils.toDisplayDate(cursor.getString(5)));
                    cb.setPrint_upi(cursor.getInt(6));
                    cb.setPrint_bank_account(cursor.getInt(7));
                    cb.setBank_account_no(cursor.getString(8));
                    cb.setIfsc_code(cursor.getString(9));
                    cb.setBank_name(cursor.getString(10));
                    cb.setUpi_id(cursor.getString(11));
                    cb.setAccount_holder_name(cursor.getString(12));
                    cb.setIs_default(cursor.getInt(13));
                }

                cursor.close();
            }

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cb;
    }
}
