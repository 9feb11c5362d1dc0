package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;

	/*
	 * INVOICE THEME TABLE						
	 */
	public static final String INVOICE_THEME_TABLE = "invoice_theme_tbl";

	/**
	 * Saves a cash or bank account together with its opening-balance movement in one transaction,
	 * so both rows commit or neither does.
	 */
	public boolean saveCashBank2(CashBankModel model)  {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // The reset calls run before the insert, so whatever they change cannot touch the new
            // row.
            if(model.getPrint_upi() == 1){
                resetPrintUpi(db);
            }
            if(model.getPrint_bank_account() == 1 ){
                clearPrintBankAccount(db);
            }

            ContentValues values = new ContentValues();
            values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
            values.put("cash_bank_name", model.getCash_bank_name());
            values.put("isbank", model.getIsbank());
            values.put("opening_bal", model.getOpening_bal());
            values.put("opening_bal_date", FormatUtils.toIsoDate( model.getOpening_bal_date()));
            values.put("print_upi", model.getPrint_upi());
            values.put("print_bank_account", model.getPrint_bank_account());
            values.put("bank_account_no", model.getBank_account_no());
            values.put("ifsc_code", model.getIfsc_code());
            values.put("bank_name", model.getBank_name());
            values.put("upi_id", model.getUpi_id());
            values.put("account_holder_name", model.getAccount_holder_name());
            values.put("account_holder_name", model.getAccount_holder_name());
            values.put("is_default", model.getIs_default());
            // insert returns -1 on failure. In that case no movement row is written, the
            // transaction is not marked successful, and the method returns false.
            long cash_bank_id = db.insert("cash_bank_tbl", null, values);
            if (cash_bank_id != -1) {

                ContentValues values2 = new ContentValues();
                values2.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                values2.put("reference_object", "BANK");
                // reference_id and bank_cash_id both hold the new account id, tying the opening
                // movement to its account.
                values2.put("reference_id", cash_bank_id);
                values2.put("bank_cash_id", cash_bank_id);
                values2.put("transaction_desc", "Bank");
                values2.put("transaction_date", FormatUtils.toIsoDate(model.getOpening_bal_date()));
                // The sign of the opening balance sets the direction and the amounts hold its
                // magnitude. For example, -500 gives DR with total, paid and balance of 500, while
                // 0 counts as CR.
                values2.put("amount_type", model.getOpening_bal() >= 0 ? "CR":"DR");
                values2.put("total_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal():model.getOpening_bal() *-1);
                values2.put("paid_amount", model.getOpening_bal() >= 0 ? model.getOpening_bal():model.getOpening_bal() *-1);
                values2.put("balance", model.getOpening_bal() >= 0 ? model.getOpening_bal():model.getOpening_bal() *-1);
                long insert_id = db.insert("transaction_movement", null, values2);
                if(insert_id != -1){
                    db.setTransactionSuccessful();
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }finally {
            // Ending without setTransactionSuccessful rolls everything back, and the database is
            // closed on every path.
            db.endTransaction();
            db.close();
        }
        return false;
    }

	/**
	 * Updates an existing delivery challan, whose id is saleBill's sale_id, in one transaction. It
	 * deletes the listed detail rows, rewrites the master row, updates or inserts each product
	 * line, then updates or inserts the PARTY ledger entry.
	 */
	public boolean saveDeliveryChallan(SaleBill saleBill, List<SaleProductDetails> productDetailsList, List<SalesBillItem> salesBillItemsList)  {
        int delivery_challan_detail_id = 0;
        boolean is_inter = false;

        Company company_models = getCompany(0);
        // Inter-state supply (IGST instead of CGST/SGST) when both states are set and differ
        is_inter = (company_models.getCompany_state() != null && !company_models.getCompany_state().equals("") && !company_models.getCompany_state().equals("Select State")
                && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) && !company_models.getCompany_state().equals(saleBill.getState());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            // The newest current financial year is used. Its id is stamped on the master, detail
            // and ledger rows.
            int current_year_id = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The number-clash check runs only when the challan number differs from the old one,
            // so re-saving a challan under its own number is allowed. Returning here leaves the
            // transaction unmarked, so endTransaction rolls it back.
            if(saleBill.getOld_invoice_no() != saleBill.getInvoice_no() && isChallanNumberUsed(db, saleBill.getInvoice_no(), company_models.getCompany_id(), current_year_id)) {
                Toast.makeText(context, "Challan Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }


            // Each listed item's detail row is deleted by its sale_detail_id before the product
            // lines are written.
            if(salesBillItemsList.size()>0){
                for (SalesBillItem item:salesBillItemsList) {
                    delivery_challan_detail_id = db.delete("delivery_challan_details_tbl", " delivery_challan_detail_id =  ? ", new String[] { String.valueOf(item.getSale_detail_id()) });
                    if(delivery_challan_detail_id == -1){
                        return false;
                    }
                }
            }

            ContentValues values2 = new ContentValues();
            values2.put("challan_no", saleBill.getInvoice_no());
            values2.put("company_id", company_models.getCompany_id());
            values2.put("party_id", saleBill.getParty_id());
            values2.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            values2.put("due_date", FormatUtils.toIsoDate(saleBill.getDue_date()));
            values2.put("delivery_challan_notes", saleBill.getInvoice_notes());
            values2.put("states", saleBill.getState());
            values2.put("taxable_amount", saleBill.getTaxable_amount());
            // On an inter-state supply only IGST is kept, otherwise only CGST and SGST. The unused
            // side is written as 0 on the master row and as NULL on each detail line.
            values2.put("sgst_tax_amount", is_inter ? 0 : saleBill.getSgst_tax_amount());
            values2.put("cgst_tax_amount", is_inter ? 0 : saleBill.getCgst_tax_amount());
            values2.put("igst_tax_amount", is_inter ? saleBill.getIgst_tax_amount() : 0);
            values2.put("discount_amount", saleBill.getDiscount_amount());
            values2.put("round_off", saleBill.getRound_off());
            values2.put("total_amount", saleBill.getTotal_amount());
            values2.put("financial_year_id", current_year_id);
            if (db.update("delivery_challan_master_tbl", values2, "delivery_challan_id=?", new String[]{String.valueOf(saleBill.getSale_id())}) != -1) {
                for (SaleProductDetails saleProductDetails:productDetailsList) {
                    ContentValues values = new ContentValues();
                    values.put("delivery_challan_id", saleBill.getSale_id());
                    values.put("challan_no", saleBill.getInvoice_no());
                    values.put("product_id", saleProductDetails.getProduct_id());
                    values.put("product_description", saleProductDetails.getProduct_description());
                    values.put("product_serial_no", saleProductDetails.getProduct_serial_no());
                    values.put("hsn_code", saleProductDetails.getHsn_code());
                    values.put("measurement_id", saleProductDetails.getMeasurement_id());
                    values.put("measurement", saleProductDetails.getMeasurement());
                    values.put("rate", saleProductDetails.getSale_rate());
                    values.put("price_inclusive_tax", saleProductDetails.getPrice_inclusive_tax());
                    values.put("qty", saleProductDetails.getQty());
                    values.put("gst_id", saleProductDetails.getGst_id());
                    values.put("igst_per", is_inter  ? saleProductDetails.getIgst_per() : null);
                    values.put("igst", is_inter ? saleProductDetails.getIgst() : null);
                    values.put("cgst_per", is_inter ? null : saleProductDetails.getCgst_per());
                    values.put("cgst", is_inter ? null : saleProductDetails.getCgst());
                    values.put("sgst_per", is_inter ? null : saleProductDetails.getSgst_per());
                    values.put("sgst",  is_inter ? null :saleProductDetails.getSgst());
                    values.put("discount_per", saleProductDetails.getDiscount_per());
                    values.put("discount_per_unit", saleProductDetails.getDiscount_per_unit());
                    values.put("discount_amount", saleProductDetails.getDiscount_amount());
                    values.put("cess_per", saleProductDetails.getCess_per());
                    values.put("cess_amount", saleProductDetails.getCess_amount());
                    values.put("total_amount", saleProductDetails.getTotal_amount());
                    values.put("taxable_amount", saleProductDetails.getTaxable_amount());
                    values.put("gst_per", saleProductDetails.getGst_per());
                    values.put("gst_amount", saleProductDetails.getGst_amount());
                    values.put("financial_year_id", current_year_id);
                    // A positive sale_detail_id means the line already exists and is updated in
                    // place; zero or less inserts a new detail row.
                    long sale_detail_id = (saleProductDetails.getSale_detail_id() > 0) ?
                            db.update("delivery_challan_details_tbl", values, "delivery_challan_detail_id=?", new String[]{String.valueOf(saleProductDetails.getSale_detail_id())}) :
                            db.insert("delivery_challan_details_tbl", null, values);
                    if (sale_detail_id == -1) {
                        return false;
                    }
                }
            }else{
                return false;
            }

            // An existing PARTY ledger row for this challan, company and year is updated.
            // Otherwise one is inserted, so re-saving a challan does not add a second entry.
            int ledger_id = getLedgerId(db, "PARTY", "DELIVERYCHALLAN", saleBill.getSale_id(), company_models.getCompany_id(), current_year_id);

            if(ledger_id > 0){
                ContentValues v = new ContentValues();
                v.put("company_id", company_models.getCompany_id());
                v.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                v.put("transaction_desc", "Delivery Challan");
                v.put("ledger_for", "PARTY");
                v.put("reference_object", "DELIVERYCHALLAN");
                v.put("reference_id", saleBill.getSale_id());
                v.put("reference_number", saleBill.getInvoice_no());
                v.put("party_id", saleBill.getParty_id());
                // The challan is booked for its full total as CR, with paid_amount and balance
                // both 0.
                v.put("amount_type", "CR");
                v.put("total_amount", saleBill.getTotal_amount());
                v.put("paid_amount", 0);
                v.put("balance", 0);
                v.put("financial_year_id", current_year_id);
                long return_ledger_id = db.update("ledger_tbl", v, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                if(return_ledger_id == -1){
                    return false;
                }

            }else{
                ContentValues v = new ContentValues();
                v.put("company_id", company_models.getCompany_id());
                v.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                v.put("transaction_desc", "Delivery Challan");
                v.put("ledger_for", "PARTY");
                v.put("reference_object", "DELIVERYCHALLAN");
                v.put("reference_id", saleBill.getSale_id());
                v.put("reference_number", saleBill.getInvoice_no());
                v.put("party_id", saleBill.getParty_id());
                v.put("amount_type", "CR");
                v.put("total_amount", saleBill.getTotal_amount());
                v.put("paid_amount", 0);
                v.put("balance", 0);
                v.put("financial_year_id", current_year_id);

                long return_ledger_id = db.insert("ledger_tbl", null, v);
                if(return_ledger_id == -1){
                    return false;
                }
            }

            // Reached only when every step above succeeded; any earlier return rolls the whole
            // save back.
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();

        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

	/**
	 * Deletes the transport row in its own transaction. It returns true even when no row matched.
	 */
	public boolean deleteTransport(Integer transport_id)  {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("transport_tbl", "transport_id = ? ", new String[]{Integer.toString(transport_id)});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

	/**
	 * Returns the first cheque id for the given reference, or 0 when there is none. It uses the
	 * caller's database without closing it, and the cursor is always closed.
	 */
	public int findChequeId(SQLiteDatabase db, String reference_object, int reference_id) {
        int cheque_id = 0;
        String query = "SELECT cheque_id FROM cheque_tbl  WHERE reference_object = ?  AND  reference_id = ? LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(reference_object), String.valueOf(reference_id)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cheque_id = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return cheque_id;
    }


	public static final String PRODUCT_TABLE = "product_tbl";
}
