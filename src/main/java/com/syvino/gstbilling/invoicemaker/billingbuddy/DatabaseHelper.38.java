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

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String PRODUCT_TABLE = "product_tbl";

    private Context context;

    /**
     * Saves edits to an existing sale order, its lines, ledger entry and payment record in one
     * transaction; removed_items are deleted by detail id, items are updated or inserted.
     */
    public boolean saveSaleOrder(SaleBill order, List<SaleProductDetails> items, List<SalesBillItem> removed_items) {
        Company company = getCompany(0);
        boolean isGSTBilling = false;
        // A null, empty or "Select State" value on either side leaves isGSTBilling false, so the
        // bill falls back to CGST plus SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if (order.getState() != null && !order.getState().equals("") && !order.getState().equals("Select State")) {
                /*inter-state bill: IGST instead of CGST and SGST*/
                isGSTBilling = !company.getCompany_state().equals(order.getState());
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean success = true;
        try {
            db.beginTransaction();
            // The current financial year scopes both the number check and the ledger lookup; the
            // same order number may exist in another year.
            int yearId = queryInt(db,"SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");
            // The uniqueness check runs only when the number changed, so re-saving an order under
            // its own number does not collide with its own row.
            if (order.getOld_invoice_no() != order.getInvoice_no()) {
                if (isSaleOrderNumberTaken(db, order.getInvoice_no(), company.getCompany_id(), yearId)) {
                    Toast.makeText(context, "Sale Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                    success = false;
                    // Returning here still runs the finally block; nothing has been written yet,
                    // and the transaction ends without being marked successful.
                    return success;
                }
            }
            // Deletions run before the master and item writes, inside the same transaction, so a
            // later failure restores the removed lines too.
            if (removed_items.size() > 0) {
                for (SalesBillItem i : removed_items) {
                    long result = db.delete("sales_order_details_tbl", " sale_order_detail_id =  ? ", new String[]{String.valueOf(i.getSale_detail_id())});
                    if (result == -1) {
                        success = false;
                        return success;
                    }
                }
            }

//           store party
            int party_id = getOrCreateParty(db,order.getParty_name(), company.getCompany_id());
            order.setParty_id(party_id);
//            store into sale order table
            ContentValues order_values = new ContentValues();
            order_values.put("order_no", order.getInvoice_no());
            order_values.put("company_id", company.getCompany_id());
            order_values.put("party_id", order.getParty_id());
            order_values.put("order_date", FormatUtils.toIsoDate(order.getInvoice_date()));
            order_values.put("due_date", FormatUtils.toIsoDate(order.getDue_date()));
            order_values.put("sale_order_notes", order.getInvoice_notes());
            order_values.put("taxable_amount", order.getTaxable_amount());
            // Only one tax scheme is stored per bill; the other scheme's totals are forced to 0.0
            // so they cannot be added on top.
            order_values.put("sgst_tax_amount", isGSTBilling ? 0.0 : order.getSgst_tax_amount());
            order_values.put("cgst_tax_amount", isGSTBilling ? 0.0 : order.getCgst_tax_amount());
            order_values.put("igst_tax_amount", isGSTBilling ? order.getIgst_tax_amount() : 0.0);
            order_values.put("discount_amount", order.getDiscount_amount());
            order_values.put("round_off", order.getRound_off());
            order_values.put("total_amount", order.getTotal_amount());
            order_values.put("paid_amount", order.getPaid_amount());
            order_values.put("states", order.getState());
            order_values.put("payment_mode", order.getPayment_mode());
            order_values.put("payment_ref_no", order.getPayment_ref_no());
            // The order must already exist; this only updates the row matching getSale_id() and
            // never inserts a master row.
            long result = db.update("sales_order_master_tbl", order_values, "sale_order_id=?", new String[]{String.valueOf(order.getSale_id())});

            if (result != -1) {
                for (SaleProductDetails item : items) {
                    ContentValues item_values = new ContentValues();
                    item_values.put("sale_order_id", order.getSale_id());
                    item_values.put("sale_order_no", order.getInvoice_no());                  //invoice ref no
                    item_values.put("product_id", item.getProduct_id());
                    item_values.put("product_description", item.getProduct_description());
                    item_values.put("product_serial_no", item.getProduct_serial_no());
                    item_values.put("hsn_code", item.getHsn_code());
                    item_values.put("measurement_id", item.getMeasurement_id());
                    item_values.put("measurement", item.getMeasurement());
                    item_values.put("rate", item.getSale_rate());
                    item_values.put("price_inclusive_tax", item.getPrice_inclusive_tax());
                    item_values.put("qty", item.getQty());
                    item_values.put("gst_id", item.getGst_id());
                    // Per-item tax columns of the unused scheme are stored as null rather than 0.
                    item_values.put("igst_per", isGSTBilling ? item.getIgst_per() : null);
                    item_values.put("igst", isGSTBilling ? item.getIgst() : null);
                    item_values.put("cgst_per", isGSTBilling ? null : item.getCgst_per());
                    item_values.put("cgst", isGSTBilling ? null : item.getCgst());
                    item_values.put("sgst_per", isGSTBilling ? null : item.getSgst_per());
                    item_values.put("sgst", isGSTBilling ? null : item.getSgst());
                    item_values.put("discount_per", item.getDiscount_per());
                    item_values.put("discount_per_unit", item.getDiscount_per_unit());
                    item_values.put("discount_amount", item.getDiscount_amount());
                    item_values.put("cess_per", item.getCess_per());
                    item_values.put("cess_amount", item.getCess_amount());
                    item_values.put("total_amount", item.getTotal_amount());
                    item_values.put("taxable_amount", item.getTaxable_amount());
                    item_values.put("gst_per", item.getGst_per());
                    item_values.put("gst_amount", item.getGst_amount());
                    long item_result;
                    // A detail id above zero marks a line already saved; zero or below means a new
                    // line to insert.
                    if (item.getSale_detail_id() > 0) {
                        item_result = db.update("sales_order_details_tbl",item_values,"sale_order_detail_id=?",new String[]{String.valueOf(item.getSale_detail_id())});
                    } else {
                        item_result = db.insert("sales_order_details_tbl", null, item_values);
                    }
                    if (item_result == -1) {
                        success = false;
                        return success;
                    }
                }
                // Reusing the existing ledger row keeps one PARTY/SALEORDER entry per order and
                // year instead of adding a new one on each save.
                int ledger_id = getLedgerId(db,"PARTY","SALEORDER",order.getSale_id(),company.getCompany_id(),yearId);
                if (ledger_id > 0) {
                    /*update ledger*/
                    ContentValues ledger_values = new ContentValues();
                    ledger_values.put("entry_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    ledger_values.put("transaction_desc", "Sale Order");
                    ledger_values.put("ledger_for", "PARTY");
                    ledger_values.put("reference_object", "SALEORDER");
                    ledger_values.put("reference_id", order.getSale_id());
                    ledger_values.put("reference_number", order.getInvoice_no());
                    ledger_values.put("party_id", order.getParty_id());
                    ledger_values.put("amount_type", "CR");
                    ledger_values.put("total_amount", order.getTotal_amount());
                    ledger_values.put("paid_amount", order.getPaid_amount());
                    // Outstanding amount, e.g. total 1180.0 and paid 500.0 give a balance of
                    // 680.0.
                    ledger_values.put("balance", (order.getTotal_amount() - order.getPaid_amount()));
                    ledger_values.put("financial_year_id", yearId);
                    long l_result = db.update("ledger_tbl", ledger_values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)});
                    if (l_result == -1) {
                        success = false;
                        return success;
                    }
                } else {
                    /*insert into ledger*/
                    ContentValues ledger_values = new ContentValues();
                    // company_id is set only when inserting; an updated row keeps the company it
                    // was created with.
                    ledger_values.put("company_id", company.getCompany_id());
                    ledger_values.put("entry_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    ledger_values.put("transaction_desc", "Sale Order");
                    ledger_values.put("ledger_for", "PARTY");
                    ledger_values.put("reference_object", "SALEORDER");
                    ledger_values.put("reference_id", order.getSale_id());
                    ledger_values.put("reference_number", order.getInvoice_no());
                    ledger_values.put("party_id", order.getParty_id());
                    ledger_values.put("amount_type", "CR");
                    ledger_values.put("total_amount", order.getTotal_amount());
                    ledger_values.put("paid_amount", order.getPaid_amount());
                    ledger_values.put("balance", (order.getTotal_amount() - order.getPaid_amount()));
                    ledger_values.put("financial_year_id", yearId);
                    long l_result = db.insert("ledger_tbl", null, ledger_values);
                    if (l_result == -1) {
                        success = false;
                        return success;
                    }
                }

                /*find a transaction and a cheque by reference object and reference id*/
                int transaction_id = getTransactionId(db,"SALEORDER", order.getSale_id());
                int cheque_id = findChequeId(db,"SALEORDER", order.getSale_id());
                // payment mode 2 is a cheque payment
                if (order.getPayment_mode() == 2) {
                    if (transaction_id > 0) {
                        /*nillify the bank cash account id in transaction*/
                        ContentValues cheque_transaction = new ContentValues();
                        cheque_transaction.putNull("bank_cash_id");
                        long cheque_transaction_result = db.update("transaction_movement", cheque_transaction, "transaction_id=?", new String[]{String.valueOf(transaction_id)});
                        if (cheque_transaction_result == -1) {
                            success = false;
                            return success;
                        }
                    }
                    /*cheque table transaction*/
                    ContentValues cheque_values = new ContentValues();
                    cheque_values.put("company_id", company.getCompany_id());
                    cheque_values.put("reference_object", "SALEORDER");
                    cheque_values.put("reference_id", order.getSale_id());
                    cheque_values.put("party_id", order.getParty_id());
                    cheque_values.put("received_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    cheque_values.put("status", "OPEN");
                    cheque_values.put("cheque_no", order.getPayment_ref_no());
                    cheque_values.put("amount", order.getPaid_amount());
                    long stored;
                    // Updating the found cheque keeps at most one cheque row per sale order across
                    // repeated saves.
                    if (cheque_id > 0) {
                        stored = db.update("cheque_tbl", cheque_values, "cheque_id=?", new String[]{String.valueOf(cheque_id)});
                    } else {
                        stored = db.insert("cheque_tbl", null, cheque_values);
                    }
                    if (stored == -1) {
                        success = false;
                        return success;
                    }
                } else {
                    // Switching away from cheque removes the earlier cheque so no stale OPEN
                    // cheque remains for this order.
                    if (cheque_id > 0) {
                        /*delete from cheque*/
                        long cheque_result = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(cheque_id)});
                        if (cheque_result == -1) {
                            success = false;
                            return success;
                        }
                    }

                    /*transaction table*/
                    ContentValues values = new ContentValues();
                    values.put("company_id", company.getCompany_id());
                    values.put("reference_object", "SALEORDER");
                    values.put("reference_id", order.getSale_id());
                    values.put("party_id", order.getParty_id());
                    // The payment mode value is stored directly as the bank or cash account id.
                    values.put("bank_cash_id", order.getPayment_mode());
                    values.put("transaction_desc", "Sale Order");
                    values.put("transaction_date", FormatUtils.toIsoDate(order.getInvoice_date()));
                    values.put("amount_type", "CR");
                    values.put("total_amount", order.getTotal_amount());
                    values.put("paid_amount", order.getPaid_amount());
                    values.put("balance", (order.getTotal_amount() - order.getPaid_amount()));
                    long transaction_result;
                    // An existing transaction row is reused, so a switch from cheque back to
                    // another mode overwrites the row whose bank_cash_id was nulled.
                    if (transaction_id > 0) {
                        transaction_result = db.update("transaction_movement", values, "transaction_id=?", new String[]{String.valueOf(transaction_id)});
                    } else {
                        transaction_result = db.insert("transaction_movement", null, values);
                    }
                    if (transaction_result == -1) {
                        success = false;
                        return success;
                    }
                }
                // Reached only when every earlier write passed; any early return skips it, so
                // endTransaction rolls back all writes made so far, including the item deletions.
                db.setTransactionSuccessful();
            } else {
                success = false;
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns inside the try, so the
            // transaction is always ended and the connection closed.
            db.endTransaction();
            db.close();
        }
        return success;
    }

}
