package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.List;

/**
 * SQLite helper for the billing data; the table-name constants are shared with code that reads
 * these tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Define table names
    public static final String DELIVERY_CHALLAN_DETAILS_TABLE = "delivery_challan_details_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    private Context context;

    // Saves an edited purchase return with its party ledger entry, cheque or bank movement,
    // product lines and stock entries.
    public boolean savePurchaseReturn(SaleBill saleBill, List<SaleProductDetails> productDetails, List<SalesBillItem> deletedItems) {
        Company company = getCompany(0);
        boolean isDifferentState;
        // A blank, null or "Select State" value on either side counts as the same state, so the
        // bill falls back to CGST and SGST rather than IGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")
        && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
            // Example: if the company state is Gujarat and the bill state is Maharashtra, IGST is
            // kept and SGST and CGST are stored as 0.0. If both are Gujarat, the reverse applies.
            isDifferentState = !company.getCompany_state().equals(saleBill.getState());
        } else {
            isDifferentState = false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // This takes the newest row flagged as current. Every row written below is tagged with
            // this year, and the duplicate check is scoped to it.
            String sqlFinancialYear = "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1";
            int financialYearId = queryInt(db, sqlFinancialYear);

            // Check if the invoiceNo already exists
            if (saleBill.getOld_invoice_no() != saleBill.getInvoice_no() &&
                    invoiceNoExists(db, saleBill.getInvoice_no(), company.getCompany_id(), financialYearId)) {
                // The toast needs the context field to be set. The method then returns false
                // before anything is written.
                Toast.makeText(context, "Purchase Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false; // Invoice number already exists
            }
            // Stock rows go before their detail rows. Both are found through this return's id, so
            // rows of other documents are not touched.
            if (deletedItems.size() > 0) {
                for (SalesBillItem delItem : deletedItems) {
                    // This removes every PURCHASERETURN stock row for this return and product, not
                    // just one row per deleted line.
                    long stockRes = db.delete("stock_transaction", " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'PURCHASERETURN' AND reference_id = " + saleBill.getSale_id() + " AND product_id = " + delItem.getProduct_id() + " )", null);
                    if (stockRes == -1) {
                        // Any false return inside the try skips setTransactionSuccessful, so the
                        // finally block rolls back all earlier writes of this call.
                        return false;
                    }

                    long delRes = db.delete("purchase_return_details_tbl", " purchase_return_detail_id =  ? ", new String[]{String.valueOf(delItem.getSale_detail_id())});
                    if(delRes == -1){
                        return false;
                    }
                }
            }

            // The party id is resolved from the name before it is used. The master, ledger,
            // movement and cheque rows all take it from saleBill afterwards.
            saleBill.setParty_id( getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id()));
            ContentValues saleContentValues = new ContentValues();
            saleContentValues.put("return_invoice_no", saleBill.getInvoice_no());
            saleContentValues.put("invoice_no", saleBill.getReturn_invoice_no());
            saleContentValues.put("company_id", company.getCompany_id());
            saleContentValues.put("party_id", saleBill.getParty_id());
            saleContentValues.put("invoice_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
            saleContentValues.put("return_date", FormatUtils.currencyFormat(saleBill.getDue_date()));
            saleContentValues.put("invoice_notes", saleBill.getInvoice_notes());
            saleContentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // The unused tax pair is stored as 0.0 here, while the detail lines below store null
            // for it.
            saleContentValues.put("sgst_tax_amount", isDifferentState ? 0.0 : saleBill.getSgst_tax_amount());
            saleContentValues.put("cgst_tax_amount", isDifferentState ? 0.0 : saleBill.getCgst_tax_amount());
            saleContentValues.put("igst_tax_amount", isDifferentState ? saleBill.getIgst_tax_amount() : 0.0);
            saleContentValues.put("discount_amount", saleBill.getDiscount_amount());
            saleContentValues.put("round_off", saleBill.getRound_off());
            saleContentValues.put("total_amount", saleBill.getTotal_amount());
            saleContentValues.put("paid_amount", saleBill.getPaid_amount());
            saleContentValues.put("states", saleBill.getState());
            saleContentValues.put("payment_mode", saleBill.getPayment_mode());
            saleContentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            saleContentValues.put("financial_year_id", financialYearId);

            // The master row is updated in place and never inserted, so saleBill must carry the id
            // of an existing purchase return.
            long saleUpdateResult = db.update("purchase_return_master_tbl", saleContentValues, "purchase_return_id=?", new String[]{String.valueOf(saleBill.getSale_id())});
            if (saleUpdateResult == -1) {
                db.endTransaction();
                db.close();
                return false;
            }

            for (SaleProductDetails detail : productDetails) {
                long result;
                ContentValues detailsContentValues = new ContentValues();
                detailsContentValues.put("purchase_return_id", saleBill.getSale_id());
                detailsContentValues.put("return_invoice_no", saleBill.getInvoice_no());
                detailsContentValues.put("product_id", detail.getProduct_id());
                detailsContentValues.put("product_description", detail.getProduct_description());
                detailsContentValues.put("product_serial_no", detail.getProduct_serial_no());
                detailsContentValues.put("hsn_code", detail.getHsn_code());
                detailsContentValues.put("measurement_id", detail.getMeasurement_id());
                detailsContentValues.put("measurement", detail.getMeasurement());
                detailsContentValues.put("rate", detail.getSale_rate());
                detailsContentValues.put("price_inclusive_tax", detail.getPrice_inclusive_tax());
                detailsContentValues.put("qty", detail.getQty());
                detailsContentValues.put("gst_id", detail.getGst_id());
                // Per-line tax follows the same state rule. Interstate lines fill only the IGST
                // columns; the others fill only CGST and SGST.
                detailsContentValues.put("igst_per", isDifferentState ? detail.getIgst_per() : null);
                detailsContentValues.put("igst", isDifferentState ? detail.getIgst() : null);
                detailsContentValues.put("cgst_per", isDifferentState ? null : detail.getCgst_per());
                detailsContentValues.put("cgst", isDifferentState ? null : detail.getCgst());
                detailsContentValues.put("sgst_per", isDifferentState ? null : detail.getSgst_per());
                detailsContentValues.put("sgst", isDifferentState ? null : detail.getSgst());
                detailsContentValues.put("gst_eligibility", detail.getGst_eligible());
                detailsContentValues.put("discount_per", detail.getDiscount_per());
                detailsContentValues.put("discount_per_unit", detail.getDiscount_per_unit());
                detailsContentValues.put("discount_amount", detail.getDiscount_amount());
                detailsContentValues.put("cess_per", detail.getCess_per());
                detailsContentValues.put("cess_amount", detail.getCess_amount());
                detailsContentValues.put("total_amount", detail.getTotal_amount());
                detailsContentValues.put("taxable_amount", detail.getTaxable_amount());
                detailsContentValues.put("gst_per", detail.getGst_per());
                detailsContentValues.put("gst_amount", detail.getGst_amount());
                detailsContentValues.put("financial_year_id", financialYearId);

                // A detail id above zero means an existing line is updated. Zero or less means a
                // new line added during the edit.
                if (detail.getSale_detail_id() > 0) {
                    result = db.update("purchase_return_details_tbl", detailsContentValues, "purchase_return_detail_id=?", new String[]{String.valueOf(detail.getSale_detail_id())});
                }else{
                    result = db.insert("purchase_return_details_tbl", null, detailsContentValues);
                }

                if (result == -1) {
                    return false;
                }

                ContentValues stockValues = new ContentValues();
                stockValues.put("company_id", company.getCompany_id());
                stockValues.put("reference_object", "PURCHASERETURN");
                stockValues.put("reference_id", saleBill.getSale_id());
                stockValues.put("product_id", detail.getProduct_id());
                stockValues.put("transaction_desc", "Debit Note");
                stockValues.put("transaction_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
                stockValues.put("display_qty", detail.getQty());
                // The quantity is stored unsigned in both columns; direction is carried only by
                // amount_type "DR".
                stockValues.put("actual_qty", detail.getQty());
                stockValues.put("amount_type", "DR");
                stockValues.put("price_unit", detail.getSale_rate());
                stockValues.put("financial_year_id", financialYearId);

                if (detail.getSale_detail_id() > 0) {
                    // For an existing line, its stock row is located by return id and product id,
                    // not by the detail id.
                    result = db.update("stock_transaction", stockValues, " stock_transaction_id= (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'PURCHASERETURN' AND reference_id = " + saleBill.getSale_id() + " AND product_id = " + detail.getProduct_id() + " )", null);
                }else {
                    // New stock rows get an explicit id from getNextStockTransactionId instead of
                    // one assigned on insert.
                    stockValues.put("stock_transaction_id", getNextStockTransactionId(db));
                    result = db.insert("stock_transaction", null, stockValues);
                }

                if (result == -1) {
                    return false;
                }
            }

            // Each purchase return keeps one party ledger row, keyed by PARTY, PURCHASERETURN, the
            // return id, the company and the year. It is updated if found and inserted otherwise.
            int ledger_id = getLedgerId(db, "PARTY", "PURCHASERETURN", saleBill.getSale_id(), company.getCompany_id(), financialYearId);

            if(ledger_id > 0) {
                ContentValues ledgerValues = new ContentValues();
                // company_id is not in the update values, so an existing ledger row keeps its
                // stored company.
                ledgerValues.put("entry_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
                ledgerValues.put("transaction_desc", "Debit Note");
                ledgerValues.put("ledger_for", "PARTY");
                ledgerValues.put("reference_object", "PURCHASERETURN");
                ledgerValues.put("reference_id", saleBill.getSale_id());
                ledgerValues.put("reference_number", saleBill.getInvoice_no());
                ledgerValues.put("party_id", saleBill.getParty_id());
                ledgerValues.put("amount_type", "CR");
                ledgerValues.put("total_amount", saleBill.getTotal_amount());
                ledgerValues.put("paid_amount", saleBill.getPaid_amount());
                // The balance is total minus paid. Example: total 1180.0 and paid 1000.0 give a
                // balance of 180.0. Overpayment gives a negative balance.
                ledgerValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                ledgerValues.put("financial_year_id", financialYearId);
                long ledgerUpdateResult = db.update("ledger_tbl", ledgerValues, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                if (ledgerUpdateResult == -1) {
                    return false;
                }

            } else {
                ContentValues ledgerValues = new ContentValues();
                ledgerValues.put("company_id", company.getCompany_id());
                ledgerValues.put("entry_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
                ledgerValues.put("transaction_desc", "Debit Note");
                ledgerValues.put("ledger_for", "PARTY");
                ledgerValues.put("reference_object", "PURCHASERETURN");
                ledgerValues.put("reference_id", saleBill.getSale_id());
                ledgerValues.put("reference_number", saleBill.getInvoice_no());
                ledgerValues.put("party_id", saleBill.getParty_id());
                ledgerValues.put("amount_type", "CR");
                ledgerValues.put("total_amount", saleBill.getTotal_amount());
                ledgerValues.put("paid_amount", saleBill.getPaid_amount());
                ledgerValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                ledgerValues.put("financial_year_id", financialYearId);
                long ledgerUpdateResult = db.insert("ledger_tbl", null, ledgerValues);
                if (ledgerUpdateResult == -1) {
                    return false;
                }
            }

            /**
             * Bank or Cash Entries Start
             */
            int movement_id = getTransactionId(db, "PURCHASERETURN", saleBill.getSale_id());
            // Both lookups happen before either branch changes data, so a switch between cheque
            // and other modes can clean up the row left by the previous mode.
            int cheque_id = findChequeId(db, "PURCHASERETURN", saleBill.getSale_id());
            // Payment mode 2 is a cheque payment
            if(saleBill.getPayment_mode() != 2){
                if (cheque_id > 0) {
                    // When the mode is no longer cheque, the cheque row from an earlier save is
                    // removed. A bank or cash movement then takes its place.
                    long chequeDeleteResult = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(cheque_id)});
                    if (chequeDeleteResult == -1) {
                        return false;
                    }
                }

                ContentValues movementValues = new ContentValues();
                movementValues.put("company_id", company.getCompany_id());
                movementValues.put("reference_object", "PURCHASERETURN");
                movementValues.put("reference_id", saleBill.getSale_id());
                movementValues.put("party_id", saleBill.getParty_id());
                // For non-cheque modes, the payment mode value itself is stored as the bank or
                // cash account id.
                movementValues.put("bank_cash_id", saleBill.getPayment_mode());
                movementValues.put("transaction_desc", "Debit Note");
                movementValues.put("transaction_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
                movementValues.put("amount_type", "CR");
                movementValues.put("total_amount", saleBill.getTotal_amount());
                movementValues.put("paid_amount", saleBill.getPaid_amount());
                movementValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                movementValues.put("financial_year_id", financialYearId);
                long movementResult;
                if (movement_id > 0) {
                    movementResult = db.update("transaction_movement", movementValues, " transaction_id = ?", new String[]{String.valueOf(movement_id)});
                } else {
                    movementResult = db.insert("transaction_movement", null, movementValues);
                }
                if (movementResult == -1) {
                    return false;
                }
            } else {
                // In cheque mode an existing movement row is kept, but its bank_cash_id is
                // cleared. No new movement row is created if none exists.
                if (movement_id > 0) {
                    ContentValues movementValues = new ContentValues();
                    movementValues.putNull("bank_cash_id");
                    movementValues.put("company_id", company.getCompany_id());
                    movementValues.put("reference_object", "PURCHASERETURN");
                    movementValues.put("reference_id", saleBill.getSale_id());
                    movementValues.put("party_id", saleBill.getParty_id());
                    movementValues.put("transaction_desc", "Debit Note");
                    movementValues.put("transaction_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
                    movementValues.put("amount_type", "CR");
                    movementValues.put("total_amount", saleBill.getTotal_amount());
                    movementValues.put("paid_amount", saleBill.getPaid_amount());
                    movementValues.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                    movementValues.put("financial_year_id", financialYearId);
                    int movementUpdateResult = db.update("transaction_movement", movementValues, "transaction_id=?", new String[]{String.valueOf(movement_id)});
                    if (movementUpdateResult == -1) {
                        return false;
                    }
                }

                ContentValues chequeValues = new ContentValues();
                chequeValues.put("company_id", company.getCompany_id());
                chequeValues.put("reference_object", "PURCHASERETURN");
                chequeValues.put("reference_id", saleBill.getSale_id());
                chequeValues.put("party_id", saleBill.getParty_id());
                chequeValues.put("received_date", FormatUtils.currencyFormat(saleBill.getInvoice_date()));
                // The cheque is saved as OPEN on every save, including when it updates an existing
                // cheque row.
                chequeValues.put("status", "OPEN");
                chequeValues.put("cheque_no", saleBill.getPayment_ref_no());
                // The cheque amount is the paid amount, not the bill total. The cheque number
                // comes from the payment reference.
                chequeValues.put("amount", saleBill.getPaid_amount());
                chequeValues.put("financial_year_id", financialYearId);
                if(cheque_id > 0) {
                    int chequeUpdateResult = db.update("cheque_tbl", chequeValues, "cheque_id=?", new String[]{String.valueOf(cheque_id)});
                    if (chequeUpdateResult == -1) {
                        return false;
                    }
                } else {
                    long chequeUpdateResult = db.insert("cheque_tbl", null, chequeValues);
                    if (chequeUpdateResult == -1) {
                        return false;
                    }
                }

            }
            /**
             * Bank or Cash Entries End
             */

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

}
