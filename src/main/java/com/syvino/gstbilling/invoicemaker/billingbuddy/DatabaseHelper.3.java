package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.ExpenseItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

import m.QueryFormatter;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String PRODUCT_TABLE = "product_tbl";


    private Context context;

    /**
     * Saves edits to an existing sale return in one transaction, covering removed lines, the
     * master row, detail and stock rows, the party ledger and the cheque or cash movement. The
     * changes are committed only if every step reports success.
     */
    public boolean saveSaleReturn(SaleBill bill, List<SaleProductDetails> saleProductDetails, List<SalesBillItem> deletedItems) {
        boolean isSuccess = true;

        boolean isInterState = false;
        Company company = getCompany(0);
        // The bill is inter-state only when both states are filled in, neither is the "Select
        // State" placeholder, and they differ; otherwise CGST and SGST apply. For example, company
        // state A and bill state B give IGST only.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if (bill.getState() != null && !bill.getState().equals("") && !bill.getState().equals("Select State")) {
                if (!company.getCompany_state().equals(bill.getState())) {
                    isInterState = true;
                }
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // The current financial year is used, and the highest year_id wins if several rows are
            // flagged current.
            int year_id = queryInt(db, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            // The duplicate check runs only when the invoice number changed. Returning here skips
            // setTransactionSuccessful, so the finally block rolls back and closes the database.
            if (bill.getOld_invoice_no() != bill.getInvoice_no()) {
                if (invoiceExists(db, bill.getInvoice_no(), company.getCompany_id(), year_id)) {
                    Toast.makeText(context, "Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Lines removed by the user lose their stock movement first, then their detail row;
            // the first failure stops the loop.
            if (deletedItems.size() > 0) {
                for (SalesBillItem item : deletedItems) {


                    // This removes every SALERETURN stock row for this product on this return, not
                    // just the row tied to the deleted detail line.
                    if (db.delete("stock_transaction", " stock_transaction_id IN (SELECT stock_transaction_id FROM stock_transaction WHERE reference_object = 'SALERETURN' AND reference_id = "+bill.getSale_id()+" AND product_id = " + item.getProduct_id() + " )", null) != -1) {
                    } else {
                        isSuccess = false;
                        break;
                    }

                    if (db.delete("sales_return_details_tbl", " sale_return_detail_id =  ? ", new String[]{String.valueOf(item.getSale_detail_id())}) != -1) {
                    } else {
                        isSuccess = false;
                        break;
                    }
                }

            }

            if (isSuccess) {
                bill.setParty_id(getOrCreateParty(db, bill.getParty_name(), company.getCompany_id()));
                ContentValues contentValues = new ContentValues();
                contentValues.put("return_invoice_no", bill.getInvoice_no());
                contentValues.put("invoice_no", bill.getReturn_invoice_no());
                contentValues.put("company_id", company.getCompany_id());
                contentValues.put("party_id", bill.getParty_id());
                contentValues.put("invoice_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                contentValues.put("return_date", FormatUtils.toIsoDate(bill.getDue_date()));
                contentValues.put("invoice_notes", bill.getInvoice_notes());
                contentValues.put("taxable_amount", bill.getTaxable_amount());
                // Tax columns are mutually exclusive: inter-state keeps IGST and zeroes CGST/SGST,
                // intra-state does the reverse. Here the unused side is 0, while the detail rows
                // use null.
                contentValues.put("sgst_tax_amount", isInterState ? 0 : bill.getSgst_tax_amount());
                contentValues.put("cgst_tax_amount", isInterState ? 0 : bill.getCgst_tax_amount());
                contentValues.put("igst_tax_amount", isInterState ? bill.getIgst_tax_amount() : 0);
                contentValues.put("discount_amount", bill.getDiscount_amount());
                contentValues.put("round_off", bill.getRound_off());
                contentValues.put("total_amount", bill.getTotal_amount());
                contentValues.put("paid_amount", bill.getPaid_amount());
                contentValues.put("states", bill.getState());
                contentValues.put("payment_mode", bill.getPayment_mode());
                contentValues.put("payment_ref_no", bill.getPayment_ref_no());
                contentValues.put("financial_year_id", year_id);

                // In this method the bill's sale id is the sale_return_id, and the same value keys
                // the detail, stock, ledger, cheque and movement rows.
                if (db.update("sales_return_master_tbl", contentValues, "sale_return_id=?", new String[]{String.valueOf(bill.getSale_id())}) != -1) {
                    for (SaleProductDetails obj : saleProductDetails) {

                        ContentValues values = new ContentValues();
                        values.put("sale_return_id", bill.getSale_id());
                        values.put("return_invoice_no", bill.getInvoice_no());
                        values.put("product_id", obj.getProduct_id());
                        values.put("product_description", obj.getProduct_description());
                        values.put("product_serial_no", obj.getProduct_serial_no());
                        values.put("hsn_code", obj.getHsn_code());
                        values.put("measurement_id", obj.getMeasurement_id());
                        values.put("measurement", obj.getMeasurement());
                        values.put("rate", obj.getSale_rate());
                        values.put("price_inclusive_tax", obj.getPrice_inclusive_tax());
                        values.put("qty", obj.getQty());
                        values.put("gst_id", obj.getGst_id());
                        values.put("igst_per", isInterState ? obj.getIgst_per() : null);
                        values.put("igst", isInterState ? obj.getIgst() : null);
                        values.put("cgst_per", isInterState ? null : obj.getCgst_per());
                        values.put("cgst", isInterState ? null : obj.getCgst());
                        values.put("sgst_per", isInterState ? null : obj.getSgst_per());
                        values.put("sgst", isInterState ? null : obj.getSgst());
                        values.put("discount_per", obj.getDiscount_per());
                        values.put("discount_per_unit", obj.getDiscount_per_unit());
                        values.put("discount_amount", obj.getDiscount_amount());
                        values.put("cess_per", obj.getCess_per());
                        values.put("cess_amount", obj.getCess_amount());
                        values.put("total_amount", obj.getTotal_amount());
                        values.put("taxable_amount", obj.getTaxable_amount());
                        values.put("gst_per", obj.getGst_per());
                        values.put("gst_amount", obj.getGst_amount());
                        values.put("financial_year_id", year_id);


                        // A positive detail id marks an existing return line to update; zero or
                        // less means a new line to insert.
                        if (obj.getSale_detail_id() > 0) {
                            if (db.update("sales_return_details_tbl", values, "sale_return_detail_id=?", new String[]{String.valueOf(obj.getSale_detail_id())}) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        } else {
                            if (db.insert("sales_return_details_tbl", null, values) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        }

                        values = new ContentValues();
                        values.put("company_id", company.getCompany_id());
                        values.put("reference_object", "SALERETURN");
                        values.put("reference_id", bill.getSale_id());
                        values.put("product_id", obj.getProduct_id());
                        values.put("transaction_desc", "Credit Note");
                        values.put("transaction_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                        values.put("display_qty", obj.getQty());
                        values.put("actual_qty", obj.getQty());
                        // A sale return brings goods back into stock, so the movement is a credit
                        // for the returned quantity.
                        values.put("amount_type", "CR");
                        values.put("price_unit", obj.getSale_rate());
                        values.put("financial_year_id", year_id);

                        if (obj.getSale_detail_id() > 0) {
                            // A scalar subquery yields only its first row, so when several
                            // SALERETURN stock rows exist for this product on this return, only
                            // one of them is updated.
                            if (db.update("stock_transaction", values, " stock_transaction_id= (SELECT stock_transaction_id FROM stock_transaction  WHERE reference_object = 'SALERETURN' AND reference_id = "+bill.getSale_id()+"  AND product_id = " + obj.getProduct_id() + " )", null) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        } else {
                            // New stock rows get their id from getNextStockTransactionId instead
                            // of letting the table assign one.
                            values.put("stock_transaction_id", getNextStockTransactionId(db));
                            if (db.insert("stock_transaction", null, values) != -1) {
                            } else {
                                isSuccess = false;
                                break;
                            }
                        }

                    }

                    if (isSuccess) {
                        // Each return has at most one PARTY ledger row: it is updated when found,
                        // otherwise inserted together with company_id.
                        int ledger_id = getLedgerId(db, "PARTY", "SALERETURN", bill.getSale_id(), company.getCompany_id(), year_id);

                        ContentValues values = new ContentValues();
                        values.put("entry_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                        values.put("transaction_desc", "Credit Note");
                        values.put("ledger_for", "PARTY");
                        values.put("reference_object", "SALERETURN");
                        values.put("reference_id", bill.getSale_id());
                        values.put("reference_number", bill.getInvoice_no());
                        values.put("party_id", bill.getParty_id());
                        values.put("amount_type", "DR");
                        values.put("total_amount", bill.getTotal_amount());
                        values.put("paid_amount", bill.getPaid_amount());
                        // Balance is what remains unpaid; a total of 1180 with 500 paid stores
                        // 670.
                        values.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
                        values.put("financial_year_id", year_id);

                        if (ledger_id > 0) {
                            if (db.update("ledger_tbl", values, "ledger_id = ?", new String[]{String.valueOf(ledger_id)}) != -1) {
                            } else {
                                isSuccess = false;
                            }
                        } else {
                            // A new ledger entry also records the company
                            values.put("company_id", company.getCompany_id());
                            if (db.insert("ledger_tbl", null, values) != -1) {
                            } else {
                                isSuccess = false;
                            }
                        }

                        if (isSuccess) {
                            int transaction_id = getTransactionId(db, "SALERETURN", bill.getSale_id());
                            int cheque_id = findChequeId(db, "SALERETURN", bill.getSale_id());
                            if (bill.getPayment_mode() == 2) { //Cheque
                                if (transaction_id > 0) {
                                    values = new ContentValues();
                                    // In cheque mode an existing movement row is kept but detached
                                    // from its bank/cash account, and the cheque row below carries
                                    // the payment instead.
                                    values.putNull("bank_cash_id");
                                    if (db.update("transaction_movement", values, "transaction_id=?", new String[]{String.valueOf(transaction_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }
                                values = new ContentValues();
                                values.put("company_id", company.getCompany_id());
                                values.put("reference_object", "SALERETURN");
                                values.put("reference_id", bill.getSale_id());
                                values.put("party_id", bill.getParty_id());
                                values.put("received_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                                values.put("status", "OPEN");
                                values.put("cheque_no", bill.getPayment_ref_no());
                                values.put("amount", bill.getPaid_amount());
                                values.put("financial_year_id", year_id);

                                if (cheque_id > 0) {
                                    if (db.update("cheque_tbl", values, "cheque_id=?", new String[]{String.valueOf(cheque_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                } else {
                                    if (db.insert("cheque_tbl", null, values) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }

                            } else {
                                // Any other mode drops the cheque row and stores the payment mode
                                // itself as bank_cash_id on the movement row.
                                if (cheque_id > 0) {
                                    if (db.delete("cheque_tbl", " cheque_id = ? ", new String[]{String.valueOf(cheque_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }
                                values = new ContentValues();
                                values.put("reference_object", "SALERETURN");
                                values.put("reference_id", bill.getSale_id());
                                values.put("party_id", bill.getParty_id());
                                values.put("bank_cash_id", bill.getPayment_mode());
                                values.put("transaction_desc", "Credit Note");
                                values.put("transaction_date", FormatUtils.toIsoDate(bill.getInvoice_date()));
                                values.put("amount_type", "DR");
                                values.put("total_amount", bill.getTotal_amount());
                                values.put("paid_amount", bill.getPaid_amount());
                                values.put("balance", bill.getTotal_amount() - bill.getPaid_amount());
                                values.put("financial_year_id", year_id);

                                if (transaction_id > 0) {
                                    if (db.update("transaction_movement", values, " transaction_id = ?", new String[]{String.valueOf(transaction_id)}) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                } else {
                                    if (db.insert("transaction_movement", null, values) != -1) {
                                    } else {
                                        isSuccess = false;
                                    }
                                }
                            }
                        }


                    }
                } else {
                    isSuccess = false;
                }
            }


            // Without this call, endTransaction rolls back every write made above.
            if (isSuccess) {
                db.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            // An exception skips setTransactionSuccessful, so the finally block rolls back all
            // writes.
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            // The database is closed after every call, so each save opens it again.
            db.close();
        }

        return isSuccess;
    }

    /**
     * A positive id returns that single item; zero or a negative id returns all items. Either way
     * the results are sorted by item name.
     */
    public List<ExpenseItem> getExpenseItems(int expense_item_id) {
        List<ExpenseItem> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String query = expense_item_id > 0
                ? QueryFormatter.concat(expense_item_id, "select t.*, g.igst from expense_item_tbl as t LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id    WHERE expense_item_id = ")
                : "select t.*, g.igst from expense_item_tbl as t LEFT JOIN gst_tbl g ON t.gst_id = g.gst_id   ";

        query += " ORDER BY t.item_name";

        Cursor c = db.rawQuery(query, null);
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            ExpenseItem obj = new ExpenseItem();

            // Columns are read by position, so g.igst lands at index 6 only while expense_item_tbl
            // has exactly six columns ahead of it; adding or reordering table columns shifts these
            // reads.
            obj.setItem_id(c.getInt(0));
            obj.setItem_name(c.getString(1));
            obj.setHsn_code(c.getString(2));
            obj.setPrice(c.getDouble(3));
            obj.setPrice_inclusive_tax(c.getInt(4));
            obj.setGst_id(c.getInt(5));
            // The LEFT JOIN leaves g.igst null for items without a matching GST row, and getDouble
            // then returns 0.0, so such items read as 0% tax.
            obj.setGst_per(c.getDouble(6));

            items.add(obj);

            c.moveToNext();
        }

        c.close();
        db.close();

        return items;
    }
}
