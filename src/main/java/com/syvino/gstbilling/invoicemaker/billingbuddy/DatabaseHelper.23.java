package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Table Names
    public static final String PRODUCT_TABLE= "product_tbl";
    private Context context;

    /**
     * Saves edits to an existing money-in or money-out record (isForPayment true means money out)
     * together with its ledger row and either its cheque row or its transaction_movement row, all
     * inside one transaction.
     */
    public boolean saveMoneyInOut(MoneyInOut payment_data, boolean isForPayment) {
        Company company = getCompany(0);
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            // The party is resolved by name inside the transaction, so a party created here is
            // rolled back by endTransaction if any later step returns before
            // setTransactionSuccessful.
            int party_ID = getOrCreateParty(db, payment_data.getParty_name(), company.getCompany_id());
            payment_data.setParty_id(party_ID);
            // Loads the stored version of the record before it is overwritten, so a change of
            // party can be detected below.
            MoneyInOut selected = loadMoneyInOut(db, payment_data.getId(), isForPayment);
            // values to write into the payment table
            ContentValues values = new ContentValues();
            // Uses the newest row flagged is_current. The same year is written to the record and
            // used for the duplicate check and the ledger lookup.
            int financial_year = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            if(isForPayment ) {
                // Money-out numbers are strings and are unique per company, year and party. They
                // are checked only when non-empty and different from the number already stored.
                if(payment_data.getOutNumber().length() > 0 && !payment_data.getOutNumber().equals(payment_data.getOutOldNumber())){
                    boolean isDup = isDuplicateReceiptNumber(db, isForPayment, payment_data.getOutNumber(), company.getCompany_id(), financial_year, payment_data.getParty_id());
                    if(isDup){
                        Toast.makeText(context, "Payment Receipt Number Already Exists for the Same Party!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // An unchanged number still needs checking when the party changes. For example,
                // "R-5" moved from party 3 to party 7 clashes if party 7 already has "R-5".
                if (selected != null) {
                    if (payment_data.getParty_id() != selected.getParty_id()) {
                        boolean isDup = isDuplicateReceiptNumber(db, isForPayment, payment_data.getOutNumber(), company.getCompany_id(), financial_year, payment_data.getParty_id());
                        if(isDup){
                            Toast.makeText(context, "Payment Receipt Number Already Exists for the Same Party!", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                values.put("moneyout_number", payment_data.getOutNumber());
                values.put("company_id", company.getCompany_id());
                values.put("moneyout_date", FormatUtils.toIsoDate(payment_data.getDate()));
                values.put("party_id", payment_data.getParty_id());
                values.put("moneyout_mode", payment_data.getPayment_mode_id());
                values.put("moneyout_ref_no", payment_data.getRef_no());
                values.put("moneyout_amount", payment_data.getAmount());
                values.put("moneyout_notes", payment_data.getNotes());
                values.put("financial_year_id", financial_year);
            }else{
                // Money-in numbers are integers, and zero skips the check. Party 0 is passed, so
                // these numbers are unique across the company and year whatever the party.
                if(payment_data.getReceipt_number()>0 && payment_data.getReceipt_number() != payment_data.getOldReceiptNumber()){
                    boolean isDup = isDuplicateReceiptNumber(db, isForPayment, String.valueOf(payment_data.getReceipt_number()), company.getCompany_id(), financial_year, 0);
                    if(isDup){
                        Toast.makeText(context, "Payment Receipt Number Already Exists!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                values.put("moneyin_number", payment_data.getReceipt_number());
                values.put("company_id", company.getCompany_id());
                values.put("moneyin_date", FormatUtils.toIsoDate(payment_data.getDate()));
                values.put("party_id", payment_data.getParty_id());
                values.put("moneyin_mode", payment_data.getPayment_mode_id());
                values.put("moneyin_ref_no", payment_data.getRef_no());
                values.put("moneyin_amount", payment_data.getAmount());
                values.put("moneyin_notes", payment_data.getNotes());
                values.put("financial_year_id", financial_year);
            }

            // Only an existing row is updated, matched by id. No row is inserted here.
            int result = db.update(isForPayment ? "money_out_tbl" : "money_in_tbl", values, isForPayment ? "moneyout_id = ?" : "moneyin_id = ?", new String[]{String.valueOf(payment_data.getId())});
            if (result == -1)
                return false;

            // The ledger row is rewritten only if one already exists. This method never creates
            // one.
            int ledger_id = getLedgerId(db, "PARTY", isForPayment ? "MONEYOUT" : "MONEYIN", payment_data.getId(), company.getCompany_id(), financial_year);
            if (ledger_id > 0) {
                values = new ContentValues();
                values.put("company_id", company.getCompany_id());
                values.put("entry_date", FormatUtils.toIsoDate( payment_data.getDate()));
                values.put("transaction_desc", isForPayment ? "Payment Out" : "Payment In");
                values.put("ledger_for", "PARTY");
                values.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                values.put("reference_id", payment_data.getId());
                values.put("reference_number", isForPayment ? payment_data.getOutNumber() : String.valueOf(payment_data.getReceipt_number()));
                values.put("party_id", payment_data.getParty_id());
                // The party ledger records money out as CR and money in as DR. The movement row
                // written further down uses the opposite sign.
                values.put("amount_type", isForPayment ? "CR" : "DR");
                values.put("total_amount", payment_data.getAmount());
                values.put("paid_amount", payment_data.getAmount());
                // The ledger balance is set to the full amount, while the movement row stores a
                // balance of 0.
                values.put("balance", payment_data.getAmount());
                result = db.update("ledger_tbl", values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                if (result == -1)
                    return false;
            }
            // Finds the movement row for this record by its sign: DR for money out, CR for money
            // in, matching what is written below.
            String whereClause = isForPayment ? " reference_object = 'MONEYOUT' AND  reference_id = '"+payment_data.getId()+"' AND amount_type = 'DR'" : " reference_object = 'MONEYIN' AND  reference_id = '"+payment_data.getId()+"' AND amount_type = 'CR'";
            int id_transactionMovement = findTransactionId(db, whereClause );
            int id_Cheque = findChequeId(db, isForPayment ? "MONEYOUT" : "MONEYIN", payment_data.getId());
            // Mode 2 stores the payment as a cheque. Its movement row is deleted and a cheque row
            // takes its place. Any other mode deletes the cheque row and keeps a movement row, so
            // one record never has both.
            if(payment_data.getPayment_mode_id() == 2){
                int row_transactionId_delete = 0;
                if (id_transactionMovement > 0) {
                    row_transactionId_delete = db.delete("transaction_movement", " transaction_id = ? ", new String[]{String.valueOf(id_transactionMovement)});
                    if (row_transactionId_delete == -1) {
                        db.endTransaction();
                        db.close();
                        return false;
                    }
                }
                if(id_Cheque > 0) {
                    ContentValues updateCheque = new ContentValues();
                    updateCheque.put("company_id", company.getCompany_id());
                    updateCheque.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    updateCheque.put("reference_id", payment_data.getId());
                    updateCheque.put("party_id", payment_data.getParty_id());
                    updateCheque.put("received_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    // Every save resets the cheque status to OPEN.
                    updateCheque.put("status", "OPEN");
                    updateCheque.put("cheque_no", payment_data.getRef_no());
                    updateCheque.put("amount", payment_data.getAmount());
                    result = db.update("cheque_tbl", updateCheque, "cheque_id=?", new String[]{String.valueOf(id_Cheque)});
                    if (result == -1)
                        return false;
                }else{
                    // Insert new cheque record
                    ContentValues insertCheque = new ContentValues();
                    insertCheque.put("company_id", company.getCompany_id());
                    insertCheque.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    insertCheque.put("reference_id", payment_data.getId());
                    insertCheque.put("party_id", payment_data.getParty_id());
                    insertCheque.put("received_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    insertCheque.put("status", "OPEN");
                    insertCheque.put("cheque_no", payment_data.getRef_no());
                    insertCheque.put("amount", payment_data.getAmount());
                    if (db.insert("cheque_tbl", null, insertCheque) == -1)
                        return false;
                }
            }else{
                int row_ChequeDelete = 0;
                if(id_Cheque > 0) {
                    row_ChequeDelete = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(id_Cheque)});
                    if (row_ChequeDelete == -1)
                        return false;
                }
                if(id_transactionMovement > 0){
                    ContentValues values_tm = new ContentValues();
                    values_tm.put("company_id", company.getCompany_id());
                    values_tm.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    values_tm.put("reference_id", payment_data.getId());
                    values_tm.put("party_id", payment_data.getParty_id());
                    // bank_cash_id takes the payment mode id.
                    values_tm.put("bank_cash_id", payment_data.getPayment_mode_id());
                    values_tm.put("transaction_desc", isForPayment ? "Payment Out" : "Payment In");
                    values_tm.put("transaction_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    values_tm.put("amount_type", isForPayment ? "DR" : "CR");
                    values_tm.put("total_amount", payment_data.getAmount());
                    values_tm.put("paid_amount", payment_data.getAmount());
                    // paid_amount equals total_amount here, so the balance is stored as 0.
                    values_tm.put("balance", 0);
                    result = db.update("transaction_movement", values_tm, "transaction_id=?", new String[]{String.valueOf(id_transactionMovement)});
                    if (result == -1)
                        return false;
                }else{
                    ContentValues values_tm = new ContentValues();
                    values_tm.put("company_id", company.getCompany_id());
                    values_tm.put("reference_object", isForPayment ? "MONEYOUT" : "MONEYIN");
                    values_tm.put("reference_id", payment_data.getId());
                    values_tm.put("party_id", payment_data.getParty_id());
                    values_tm.put("bank_cash_id", payment_data.getPayment_mode_id());
                    values_tm.put("transaction_desc", isForPayment ? "Payment Out" : "Payment In");
                    values_tm.put("transaction_date", FormatUtils.toIsoDate(payment_data.getDate()));
                    values_tm.put("amount_type", isForPayment ? "DR" : "CR");
                    values_tm.put("total_amount", payment_data.getAmount());
                    values_tm.put("paid_amount", payment_data.getAmount());
                    values_tm.put("balance", 0);
                    if (db.insert("transaction_movement", null, values_tm) == -1)
                        return false;
                }
            }
            // This line is reached only after every step has succeeded. The finally block commits
            // on endTransaction. Every earlier return skips this line, so those changes are rolled
            // back.
            db.setTransactionSuccessful();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
            db.close();
        }

        return true;
    }

}
