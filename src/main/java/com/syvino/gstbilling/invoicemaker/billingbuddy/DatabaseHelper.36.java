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
    private Context context;

    public static final String SALES_ORDER_MASTER_TABLE = "sales_order_master_tbl";
    public static final String SALES_DETAILS_TABLE = "sales_details_tbl";


    public static final String PRODUCT_TABLE = "product_tbl";

    public boolean saveSaleBill(SaleBill saleBill, List<SaleProductDetails> products,
                                List<SalesBillItem> billItems) {
        Company company = getCompany(0);
        boolean isInterState = false;
        // Both states must be set and not the "Select State" placeholder. Otherwise the bill stays
        // intra-state and is taxed as CGST plus SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")
                && saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
            // For example, company state "A" and bill state "B" make the bill inter-state, so only
            // IGST is stored.
            isInterState = !company.getCompany_state().equals(saleBill.getState());
        }

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Each early "return false" below skips setTransactionSuccessful, so endTransaction in
            // the finally block rolls back every write made so far for this bill.
            db.beginTransaction();

            ContentValues contentValues;
            // Every row written for this bill is stamped with this financial year id.
            int financial_year_id=queryInt(db,"SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The duplicate check runs only when the invoice number has changed. Its scope is this
            // company and the current financial year.
            if(saleBill.getOld_invoice_no() != saleBill.getInvoice_no()) {
                if (isInvoiceNumberTaken(db, saleBill.getInvoice_no(), company.getCompany_id(), financial_year_id)) {
                    Toast.makeText(context, "Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Items in billItems lose their stock rows for this sale and product, and then their
            // detail row. This runs before the product loop below writes the current lines.
            if (billItems.size() > 0) {
                for (SalesBillItem salesBillItem: billItems) {
                    if (
                        db.delete("stock_transaction", " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction WHERE  reference_object = 'SALE' AND reference_id = "
                                + saleBill.getSale_id() + " AND product_id = " + salesBillItem.getProduct_id() + " )", null) == -1 ||
                        db.delete("sales_details_tbl", " sale_detail_id =  ? ",  new String[] { String.valueOf(salesBillItem.getSale_detail_id()) }) == -1
                    ) {
                        return false;
                    }
                }
            }
            // Cash sales are filed under a party named "Cash Sale" instead of the bill's party
            // name.
            if (saleBill.getIs_cash_sale() == 1) {
                saleBill.setParty_id(getOrCreateParty(db, "Cash Sale", company.getCompany_id()));
            } else {
                saleBill.setParty_id(getOrCreateParty(db, saleBill.getParty_name(), company.getCompany_id()));
            }
            //UPDATE SALE MASTER
            contentValues = new ContentValues();
            contentValues.put("invoice_no", saleBill.getInvoice_no());
            contentValues.put("company_id", company.getCompany_id());
            contentValues.put("party_id", saleBill.getParty_id());
            contentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            contentValues.put("invoice_notes", saleBill.getInvoice_notes());
            contentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // Inter-state bills keep IGST only and intra-state bills keep CGST and SGST only. The
            // unused tax columns are written as 0.
            contentValues.put("sgst_tax_amount", isInterState ? 0 : saleBill.getSgst_tax_amount());
            contentValues.put("cgst_tax_amount", isInterState ? 0 : saleBill.getCgst_tax_amount());
            contentValues.put("igst_tax_amount", isInterState ? saleBill.getIgst_tax_amount() : 0);
            contentValues.put("discount_amount", saleBill.getDiscount_amount());
            contentValues.put("round_off", saleBill.getRound_off());
            contentValues.put("total_amount", saleBill.getTotal_amount());
            contentValues.put("paid_amount", saleBill.getPaid_amount());
            contentValues.put("states", saleBill.getState());
            contentValues.put("is_cash_sale", saleBill.getIs_cash_sale());
            // Billing name and phone are written only for cash sales. For other sales the stored
            // values are left unchanged by the update.
            if (saleBill.getIs_cash_sale() == 1) {
                contentValues.put("billing_name", saleBill.getBilling_name());
                contentValues.put("billing_phone", saleBill.getBilling_phone());
            }
            contentValues.put("payment_mode", saleBill.getPayment_mode());
            contentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            contentValues.put("invoice_notes", saleBill.getInvoice_notes());
            contentValues.put("financial_year_id", financial_year_id);
            if (db.update("sales_master_tbl", contentValues, "sale_id=?", new String[]{
                    String.valueOf(saleBill.getSale_id())
            }) == -1) {
                return false;
            }

            //SAVE OR UPDATE SALE RECORDS
            for (SaleProductDetails product : products) {
                contentValues = new ContentValues();
                contentValues.put("sale_id", saleBill.getSale_id());
                contentValues.put("sale_invoice_no", saleBill.getInvoice_no());
                contentValues.put("product_id", product.getProduct_id());
                contentValues.put("product_description", product.getProduct_description());
                contentValues.put("product_serial_no", product.getProduct_serial_no());
                contentValues.put("hsn_code", product.getHsn_code());
                contentValues.put("measurement_id", product.getMeasurement_id());
                contentValues.put("measurement", product.getMeasurement());
                contentValues.put("rate", product.getSale_rate());
                contentValues.put("price_inclusive_tax", product.getPrice_inclusive_tax());
                contentValues.put("qty", product.getQty());
                contentValues.put("gst_id", product.getGst_id());
                // On line rows the unused tax columns are written as null, not 0 as on the master
                // row.
                contentValues.put("igst_per", isInterState ? product.getIgst_per() : null);
                contentValues.put("igst", isInterState ? product.getIgst() : null);
                contentValues.put("cgst_per", isInterState ? null : product.getCgst_per());
                contentValues.put("cgst", isInterState ? null : product.getCgst());
                contentValues.put("sgst_per", isInterState ? null : product.getSgst_per());
                contentValues.put("sgst", isInterState ? null : product.getSgst());
                contentValues.put("discount_per", product.getDiscount_per());
                contentValues.put("discount_per_unit", product.getDiscount_per_unit());
                contentValues.put("discount_amount", product.getDiscount_amount());
                contentValues.put("cess_per", product.getCess_per());
                contentValues.put("cess_amount", product.getCess_amount());
                contentValues.put("total_amount", product.getTotal_amount());
                contentValues.put("taxable_amount", product.getTaxable_amount());
                contentValues.put("gst_per", product.getGst_per());
                contentValues.put("gst_amount", product.getGst_amount());
                contentValues.put("financial_year_id", financial_year_id);

                // A sale_detail_id above 0 marks a saved line, which is updated. Otherwise a new
                // row is inserted. For an update, id is a row count; for an insert, it is the new
                // row id.
                long id = product.getSale_detail_id() > 0 ?
                        db.update("sales_details_tbl", contentValues, "sale_detail_id=?", new String[]{
                                String.valueOf(product.getSale_detail_id())
                        }) :
                        db.insert("sales_details_tbl", null, contentValues);
                if (id == -1) {
                    return false;
                }

                //INSERT/UPDATE STOCK TRANSACTIONS
                contentValues = new ContentValues();
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("product_id", product.getProduct_id());
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                // Display and actual quantity are both set to the sold quantity.
                contentValues.put("display_qty", product.getQty());
                contentValues.put("actual_qty", product.getQty());
                // Sales are written as DR stock movements, while the ledger and payment rows below
                // use CR.
                contentValues.put("amount_type", "DR");
                contentValues.put("price_unit", product.getSale_rate());
                contentValues.put("financial_year_id", financial_year_id);
                // An existing line updates the stock row matched by sale and product. The "="
                // subquery expects one such row per product on this sale.
                if (product.getSale_detail_id() > 0) {
                    id = db.update("stock_transaction", contentValues,
                            " stock_transaction_id= (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'SALE' AND reference_id = "
                                    + saleBill.getSale_id() + " AND product_id = " + product.getProduct_id() + " )", null);
                } else {
                    // A new stock row is given an explicit id here rather than relying on the
                    // insert to assign one.
                    contentValues.put("stock_transaction_id", getNextStockTransactionId(db));
                    id = db.insert("stock_transaction", null, contentValues);
                }
                if (id == -1) {
                    return false;
                }
            }

            //INSERT/UPDATE INTO LEDGER
            contentValues = new ContentValues();
            // The ledger keeps one PARTY/SALE row per sale, company and financial year. It is
            // updated if found, otherwise inserted.
            int ledger_id = getLedgerId(db, "PARTY", "SALE", saleBill.getSale_id(), company.getCompany_id(), financial_year_id);
            if (ledger_id > 0) {
                contentValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("ledger_for", "PARTY");
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("reference_number", saleBill.getInvoice_no());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("amount_type", "CR");
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("paid_amount", saleBill.getPaid_amount());
                // The balance is the unpaid part, e.g. total 1180 and paid 1000 give a balance of
                // 180.
                contentValues.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (db.update("ledger_tbl", contentValues, "ledger_id = ?", new String[]{String.valueOf(ledger_id)}) == -1) {
                    return false;
                }
            } else {
                // Only the insert path sets company_id. An update keeps the stored one.
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("ledger_for", "PARTY");
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("reference_number", saleBill.getInvoice_no());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("amount_type", "CR");
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("paid_amount", saleBill.getPaid_amount());
                contentValues.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (db.insert("ledger_tbl", null, contentValues) == -1) {
                    return false;
                }
            }

            //PAYMENT MODE 2 GOES INTO CHEQUE_TBL
            //OTHER PAYMENT MODES GO INTO TRANSACTION_MOVEMENT WITH THE MODE AS BANK_CASH_ID
            int transaction_id = getTransactionId(db, "SALE", saleBill.getSale_id());
            int cheque_id = findChequeId(db, "SALE", saleBill.getSale_id());
            // Payment mode 2 records the payment as a cheque. An existing transaction_movement row
            // for this sale is kept, but its bank_cash_id is cleared.
            if (saleBill.getPayment_mode() == 2) {
                if (transaction_id > 0) {
                    contentValues = new ContentValues();
                    contentValues.putNull("bank_cash_id");
                    if (db.update("transaction_movement", contentValues, "transaction_id=?", new String[]{
                            String.valueOf(transaction_id)
                    }) == -1) {
                        return false;
                    }
                }

                contentValues = new ContentValues();
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                // The cheque row is (re)written with status OPEN, and the payment reference is
                // stored as the cheque number.
                contentValues.put("status", "OPEN");
                contentValues.put("cheque_no", saleBill.getPayment_ref_no());
                contentValues.put("amount", saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (cheque_id > 0) {
                    if (db.update("cheque_tbl", contentValues, "cheque_id=?", new String[]{
                            String.valueOf(cheque_id)
                    }) == -1) {
                        return false;
                    }
                } else {
                    if (db.insert("cheque_tbl", null, contentValues) == -1) {
                        return false;
                    }
                }
            } else {
                // Any other mode drops an existing cheque row for this sale first. The mode value
                // itself is then stored as bank_cash_id.
                if (
                    cheque_id > 0 &&
                    db.delete("cheque_tbl", " cheque_id = ? ", new String[] { String.valueOf(cheque_id) }) == -1
                ) {
                    return false;
                }
                contentValues = new ContentValues();
                // This company_id comes from the default-company query, not from the company
                // loaded at the top of the method.
                contentValues.put("company_id", queryInt(db,"SELECT * FROM company_tbl WHERE is_default = 1"));
                contentValues.put("reference_object", "SALE");
                contentValues.put("reference_id", saleBill.getSale_id());
                contentValues.put("party_id", saleBill.getParty_id());
                contentValues.put("bank_cash_id", saleBill.getPayment_mode());
                contentValues.put("transaction_desc", "Sale");
                contentValues.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues.put("amount_type", "CR");
                contentValues.put("total_amount", saleBill.getTotal_amount());
                contentValues.put("paid_amount", saleBill.getPaid_amount());
                contentValues.put("balance", saleBill.getTotal_amount() - saleBill.getPaid_amount());
                contentValues.put("financial_year_id", financial_year_id);
                if (transaction_id > 0) {
                    if (db.update("transaction_movement", contentValues, " transaction_id = ?", new String[]{
                            String.valueOf(transaction_id)
                    }) == -1) {
                        return false;
                    }
                } else {
                    if (db.insert("transaction_movement", null, contentValues) == -1) {
                        return false;
                    }
                }
            }
            // This is reached only when every step above succeeded, and it commits all writes
            // together.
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
