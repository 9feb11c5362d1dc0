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

    // ── product_tbl ──────────────────────────────────────────────────────
    public static final String PRODUCT_TABLE     = "product_tbl";

    // ── delivery_challan_master_tbl ──────────────────────────────────────
    public static final String deliveryChallanMasterTable        = "delivery_challan_master_tbl";

    private Context context;


    // =========================================================
    // savePurchaseOrder
    // =========================================================
    // Updates an existing purchase order with its detail rows, its party ledger entry
    // and its cheque or transaction movement entry. Errors thrown inside the transaction
    // are only logged; the transaction is rolled back and true is still returned.
    public boolean savePurchaseOrder(SaleBill purchaseOrder,
                                     List<SaleProductDetails> detailsList,
                                     List<SalesBillItem> deletedProductItems) {
        Company company = getCompany(0);
        boolean isIGST = false;
        // IGST applies only when both the company state and the order state are set (not null,
        // empty or "Select State") and they differ. If either is unset, the order is treated as
        // intra-state and uses SGST and CGST.
        if (!(company.getCompany_state() == null || company.getCompany_state().equals("") || company.getCompany_state().equals("Select State")) &&
                !(purchaseOrder.getState() == null || purchaseOrder.getState().equals("") || purchaseOrder.getState().equals("Select State"))) {
            if (!company.getCompany_state().equals(purchaseOrder.getState())) {
                isIGST = true;
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            int currentYearId = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The uniqueness check runs only when the order number was changed, so re-saving under
            // the same number never conflicts with its own row.
            if (purchaseOrder.getOld_invoice_no() != purchaseOrder.getInvoice_no()) {
                if (isOrderNoTaken(db, purchaseOrder.getInvoice_no(), company.getCompany_id(), currentYearId)) {
                    Toast.makeText(context, "Purchase Order Number Already Exists!", Toast.LENGTH_SHORT).show();
                    // This return still passes through the finally block, so the open transaction
                    // is ended without being marked successful and nothing is written. The Toast
                    // needs a thread with a Looper, normally the UI thread.
                    return false;
                }
            }

            //delete products
            if (deletedProductItems.size() > 0) {
                for (SalesBillItem item : deletedProductItems) {
                    long product_delete = db.delete("purchase_order_details_tbl", " purchase_order_detail_id =  ? ", new String[]{String.valueOf(item.getSale_detail_id())});
                    if (product_delete == -1) {
                        return false;
                    }
                }
            }

            // The party is looked up or created inside the transaction, so a party created here is
            // rolled back with a failed save.
            int party_id = getOrCreateParty(db, purchaseOrder.getParty_name(), company.getCompany_id());
            // The party id is written back onto the caller's object, so it is set even when the
            // save later fails.
            purchaseOrder.setParty_id(party_id);

            ContentValues values = new ContentValues();
            values.put("order_no", purchaseOrder.getInvoice_no());
            values.put("company_id", company.getCompany_id());
            values.put("party_id", purchaseOrder.getParty_id());
            values.put("order_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
            values.put("due_date", FormatUtils.toIsoDate(purchaseOrder.getDue_date()));
            values.put("purchase_order_notes", purchaseOrder.getInvoice_notes());
            values.put("taxable_amount", purchaseOrder.getTaxable_amount());
            // Only one tax scheme is stored. The amounts for the unused scheme are saved as 0.0.
            values.put("sgst_tax_amount", isIGST ? 0.0 : purchaseOrder.getSgst_tax_amount());
            values.put("cgst_tax_amount", isIGST ? 0.0 : purchaseOrder.getCgst_tax_amount());
            values.put("igst_tax_amount", isIGST ? purchaseOrder.getIgst_tax_amount() : 0.0);
            values.put("discount_amount", purchaseOrder.getDiscount_amount());
            values.put("round_off", purchaseOrder.getRound_off());
            values.put("total_amount", purchaseOrder.getTotal_amount());
            values.put("paid_amount", purchaseOrder.getPaid_amount());
            values.put("states", purchaseOrder.getState());
            values.put("payment_mode", purchaseOrder.getPayment_mode());
            values.put("payment_ref_no", purchaseOrder.getPayment_ref_no());

            // The purchase order id is carried in the SaleBill sale_id field, and detail rows use
            // sale_detail_id the same way.
            long purchaseOrderMaster = db.update("purchase_order_master_tbl", values, "purchase_order_id=?", new String[]{String.valueOf(purchaseOrder.getSale_id())});
            if (purchaseOrderMaster == -1) {
                return false;
            }
            for (SaleProductDetails details : detailsList) {

                ContentValues values_d = new ContentValues();
                // Both the order id and the possibly changed order number are rewritten on every
                // line, so renumbering an order carries through to its details.
                values_d.put("purchase_order_id", purchaseOrder.getSale_id());
                values_d.put("purchase_order_no", purchaseOrder.getInvoice_no());
                values_d.put("product_id", details.getProduct_id());
                values_d.put("product_description", details.getProduct_description());
                values_d.put("product_serial_no", details.getProduct_serial_no());
                values_d.put("hsn_code", details.getHsn_code());
                values_d.put("measurement_id", details.getMeasurement_id());
                values_d.put("measurement", details.getMeasurement());
                values_d.put("rate", details.getSale_rate());
                values_d.put("price_inclusive_tax", details.getPrice_inclusive_tax());
                values_d.put("qty", details.getQty());
                values_d.put("gst_id", details.getGst_id());
                // At line level, the unused scheme's percentage and amount columns are stored as
                // NULL rather than 0.
                values_d.put("igst_per", isIGST ? details.getIgst_per() : null);
                values_d.put("igst", isIGST ? details.getIgst() : null);
                values_d.put("cgst_per", isIGST ? null : details.getCgst_per());
                values_d.put("cgst", isIGST ? null : details.getCgst());
                values_d.put("sgst_per", isIGST ? null : details.getSgst_per());
                values_d.put("sgst", isIGST ? null : details.getSgst());
                values_d.put("discount_per", details.getDiscount_per());
                values_d.put("discount_per_unit", details.getDiscount_per_unit());
                values_d.put("discount_amount", details.getDiscount_amount());
                values_d.put("cess_per", details.getCess_per());
                values_d.put("cess_amount", details.getCess_amount());
                values_d.put("total_amount", details.getTotal_amount());
                values_d.put("taxable_amount", details.getTaxable_amount());
                values_d.put("gst_per", details.getGst_per());
                values_d.put("gst_amount", details.getGst_amount());

                long productMaster = 0;
                // A positive detail id means the line already exists and is updated. Zero or
                // negative means a newly added line, which is inserted.
                if (details.getSale_detail_id() > 0) {
                    productMaster = db.update("purchase_order_details_tbl", values_d, "purchase_order_detail_id=?", new String[]{String.valueOf(details.getSale_detail_id())});
                } else {
                    productMaster = db.insert("purchase_order_details_tbl", null, values_d);
                }
                if (productMaster == -1) {
                    return false;
                }
            }

            // The ledger row is matched by party, PURCHASEORDER, order id, company and current
            // year. An order therefore keeps one ledger row per financial year, and a save in a
            // new year inserts a second one.
            int ledgerId = getLedgerId(db, "PARTY", "PURCHASEORDER", purchaseOrder.getSale_id(), company.getCompany_id(), currentYearId);
            if (ledgerId > 0) {
                ContentValues ledger = new ContentValues();
                ledger.put("company_id", company.getCompany_id());
                ledger.put("entry_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                ledger.put("transaction_desc", "Purchase Order");
                ledger.put("ledger_for", "PARTY");
                ledger.put("reference_object", "PURCHASEORDER");
                ledger.put("reference_id", purchaseOrder.getSale_id());
                ledger.put("reference_number", purchaseOrder.getInvoice_no());
                ledger.put("party_id", purchaseOrder.getParty_id());
                // The ledger records the order as CR for the party, while the transaction movement
                // below records it as DR.
                ledger.put("amount_type", "CR");
                ledger.put("total_amount", purchaseOrder.getTotal_amount());
                ledger.put("paid_amount", purchaseOrder.getPaid_amount());
                // Balance is what remains unpaid. For example, total 1180.0 and paid 500.0 give a
                // balance of 680.0.
                ledger.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));
                ledger.put("financial_year_id", currentYearId);
                long ledgerUpdate = db.update("ledger_tbl", ledger, "ledger_id = ?", new String[]{String.valueOf(ledgerId)});
                if (ledgerUpdate == -1) {
                    return false;
                }
            } else {
                ContentValues ledger = new ContentValues();
                ledger.put("company_id", company.getCompany_id());
                ledger.put("entry_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                ledger.put("transaction_desc", "Purchase Order");
                ledger.put("ledger_for", "PARTY");
                ledger.put("reference_object", "PURCHASEORDER");
                ledger.put("reference_id", purchaseOrder.getSale_id());
                ledger.put("reference_number", purchaseOrder.getInvoice_no());
                ledger.put("party_id", purchaseOrder.getParty_id());
                ledger.put("amount_type", "CR");
                ledger.put("total_amount", purchaseOrder.getTotal_amount());
                ledger.put("paid_amount", purchaseOrder.getPaid_amount());
                ledger.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));
                ledger.put("financial_year_id", currentYearId);
                long ledgerInsert = db.insert("ledger_tbl", null, ledger);
                if (ledgerInsert == -1) {
                    return false;
                }
            }

            // Both lookups run before the payment-mode branch so that switching modes can update
            // or remove the row left by the previous mode.
            int transactionId = getTransactionId(db, "PURCHASEORDER", purchaseOrder.getSale_id());
            int chequeId = findChequeId(db, "PURCHASEORDER", purchaseOrder.getSale_id());
            // In payment mode 2, an existing transaction row is kept but its bank_cash_id is
            // cleared, and no new transaction row is ever inserted. The payment is then tracked
            // only in cheque_tbl.
            if (purchaseOrder.getPayment_mode() == 2) {
                if (transactionId > 0) {
                    ContentValues transaction_movement = new ContentValues();
                    transaction_movement.putNull("bank_cash_id");
                    transaction_movement.put("company_id", company.getCompany_id());
                    transaction_movement.put("reference_object", "PURCHASEORDER");
                    transaction_movement.put("reference_id", purchaseOrder.getSale_id());
                    transaction_movement.put("party_id", purchaseOrder.getParty_id());
                    transaction_movement.put("transaction_desc", "Purchase Order");
                    transaction_movement.put("transaction_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                    transaction_movement.put("amount_type", "DR");
                    transaction_movement.put("total_amount", purchaseOrder.getTotal_amount());
                    transaction_movement.put("paid_amount", purchaseOrder.getPaid_amount());
                    transaction_movement.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));


                    long update = db.update("transaction_movement", transaction_movement, "transaction_id=?", new String[]{String.valueOf(transactionId)});
                    if (update == -1) {
                        return false;
                    }
                }

                ContentValues cheque = new ContentValues();
                cheque.put("company_id", company.getCompany_id());
                cheque.put("reference_object", "PURCHASEORDER");
                cheque.put("reference_id", purchaseOrder.getSale_id());
                cheque.put("party_id", purchaseOrder.getParty_id());
                cheque.put("received_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                // Status is reset to OPEN on every save, even if the cheque row already had
                // another status.
                cheque.put("status", "OPEN");
                cheque.put("cheque_no", purchaseOrder.getPayment_ref_no());
                cheque.put("amount", purchaseOrder.getPaid_amount());

                if (chequeId > 0) {
                    long updated = db.update("cheque_tbl", cheque, "cheque_id=?", new String[]{String.valueOf(chequeId)});
                    if (updated == -1) {
                        return false;
                    }
                } else {
                    long insert = db.insert("cheque_tbl", null, cheque);
                    if (insert == -1) {
                        return false;
                    }
                }
            } else {
                if (chequeId > 0) {
                    long deleteCheque = db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(chequeId)});
                    if (deleteCheque == -1) {
                        return false;
                    }
                }

                ContentValues transaction_movement = new ContentValues();
                transaction_movement.put("company_id", company.getCompany_id());
                transaction_movement.put("reference_object", "PURCHASEORDER");
                transaction_movement.put("reference_id", purchaseOrder.getSale_id());
                transaction_movement.put("party_id", purchaseOrder.getParty_id());
                transaction_movement.put("bank_cash_id", purchaseOrder.getPayment_mode());
                transaction_movement.put("transaction_desc", "Purchase Order");
                transaction_movement.put("transaction_date", FormatUtils.toIsoDate(purchaseOrder.getInvoice_date()));
                transaction_movement.put("amount_type", "DR");
                transaction_movement.put("total_amount", purchaseOrder.getTotal_amount());
                transaction_movement.put("paid_amount", purchaseOrder.getPaid_amount());
                transaction_movement.put("balance", (Double) (purchaseOrder.getTotal_amount() - purchaseOrder.getPaid_amount()));
                if (transactionId > 0) {
                    long update = db.update("transaction_movement", transaction_movement, " transaction_id = ?", new String[]{String.valueOf(transactionId)});
                    if (update == -1) {
                        return false;
                    }
                } else {
                    long insert = db.insert("transaction_movement", null, transaction_movement);
                    if (insert == -1) {
                        return false;
                    }
                }
            }

            // This point is reached only if no step returned early or threw.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Commits only if setTransactionSuccessful was reached. Every early return false and
            // every caught exception leaves the whole save rolled back, including detail deletes
            // and any party created above.
            db.endTransaction();
            db.close();
        }
        return true;
    }
}
