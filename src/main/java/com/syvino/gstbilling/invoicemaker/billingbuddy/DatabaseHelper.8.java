package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Company;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.InterStateSupply;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.MoneyInOut;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleProductDetails;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Units;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.util.ArrayList;
import java.util.List;

import common.QueryFormatter;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";

    /**
     * Everything below runs in one transaction, so any early return before
     * setTransactionSuccessful() makes endTransaction() roll back every row written through
     * database in this call, including the party created or looked up below.
     */
    public boolean saveSalesReturn(SaleBill saleBill, List<SaleProductDetails> saleProductDetails) {
        Company company = getCompany(0);
        boolean isInterState = false;

        // A return counts as inter-state only when both the company state and the bill state are
        // set, are not the "Select State" placeholder, and differ; a missing state on either side
        // falls back to CGST/SGST.
        if (company.getCompany_state() != null && !company.getCompany_state().equals("") && !company.getCompany_state().equals("Select State")) {
            if(saleBill.getState() != null && !saleBill.getState().equals("") && !saleBill.getState().equals("Select State")) {
                if(!company.getCompany_state().equals(saleBill.getState())) {
                    isInterState = true;
                }
            }
        }

        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            // Uses the current financial year with the highest year_id, and every row written
            // below is tagged with it.
            int financialYearID = queryInt(database, "SELECT * FROM financial_year_tbl WHERE is_current = 1 ORDER BY year_id DESC LIMIT 1");

            /**
             * Save party
             */
            int partyID = getOrCreateParty(database, saleBill.getParty_name(), company.getCompany_id());
            saleBill.setParty_id(partyID);

            // This check runs after the party is saved but inside the same transaction, so
            // returning false here also undoes that party write.
            if(invoiceNumberExists(database, saleBill.getInvoice_no(), company.getCompany_id(), financialYearID)) {
                // Toast.makeText needs a thread with a Looper, so this path expects to be called
                // from the UI thread.
                Toast.makeText(context, "Return Invoice Number Already Exists!", Toast.LENGTH_SHORT).show();
                return false;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("return_invoice_no", saleBill.getInvoice_no());
            contentValues.put("invoice_no", saleBill.getReturn_invoice_no());
            contentValues.put("company_id", company.getCompany_id());
            contentValues.put("party_id", saleBill.getParty_id());
            contentValues.put("invoice_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
            contentValues.put("return_date", FormatUtils.toIsoDate(saleBill.getDue_date()));
            contentValues.put("invoice_notes", saleBill.getInvoice_notes());
            contentValues.put("taxable_amount", saleBill.getTaxable_amount());
            // Inter-state returns keep only IGST and zero CGST/SGST; intra-state returns do the
            // reverse, whatever amounts the bill carries.
            contentValues.put("sgst_tax_amount", isInterState ? 0 : saleBill.getSgst_tax_amount());
            contentValues.put("cgst_tax_amount", isInterState ? 0 : saleBill.getCgst_tax_amount());
            contentValues.put("igst_tax_amount", isInterState ? saleBill.getIgst_tax_amount() : 0);
            contentValues.put("discount_amount", saleBill.getDiscount_amount());
            contentValues.put("round_off", saleBill.getRound_off());
            contentValues.put("total_amount", saleBill.getTotal_amount());
            contentValues.put("paid_amount", saleBill.getPaid_amount());
            contentValues.put("states", saleBill.getState());
            contentValues.put("payment_mode", saleBill.getPayment_mode());
            contentValues.put("payment_ref_no", saleBill.getPayment_ref_no());
            contentValues.put("financial_year_id", financialYearID);
            /**
             * Save sale bill
             */
            long sale_return_id = database.insert("sales_return_master_tbl", null, contentValues);

            if (sale_return_id != -1) {

                for (SaleProductDetails saleProductDetail : saleProductDetails) {
                    ContentValues contentValuesDeatils = new ContentValues();
                    contentValuesDeatils.put("sale_return_id", sale_return_id);
                    contentValuesDeatils.put("return_invoice_no", saleBill.getInvoice_no());
                    contentValuesDeatils.put("product_id", saleProductDetail.getProduct_id());
                    contentValuesDeatils.put("product_description", saleProductDetail.getProduct_description());
                    contentValuesDeatils.put("product_serial_no", saleProductDetail.getProduct_serial_no());
                    contentValuesDeatils.put("hsn_code", saleProductDetail.getHsn_code());
                    contentValuesDeatils.put("measurement_id", saleProductDetail.getMeasurement_id());
                    contentValuesDeatils.put("measurement", saleProductDetail.getMeasurement());
                    contentValuesDeatils.put("rate", saleProductDetail.getSale_rate());
                    contentValuesDeatils.put("price_inclusive_tax", saleProductDetail.getPrice_inclusive_tax());
                    contentValuesDeatils.put("qty", saleProductDetail.getQty());
                    contentValuesDeatils.put("gst_id", saleProductDetail.getGst_id());
                    // Detail rows store null, not 0, in the tax columns that do not apply, while
                    // the master row above stores 0, so queries on details must treat null as "not
                    // this tax type".
                    contentValuesDeatils.put("igst_per", isInterState ? saleProductDetail.getIgst_per() : null);
                    contentValuesDeatils.put("igst", isInterState ? saleProductDetail.getIgst() : null);
                    contentValuesDeatils.put("cgst_per", isInterState ? null : saleProductDetail.getCgst_per());
                    contentValuesDeatils.put("cgst", isInterState ? null : saleProductDetail.getCgst());
                    contentValuesDeatils.put("sgst_per", isInterState ? null : saleProductDetail.getSgst_per());
                    contentValuesDeatils.put("sgst", isInterState ? null : saleProductDetail.getSgst());
                    contentValuesDeatils.put("discount_per", saleProductDetail.getDiscount_per());
                    contentValuesDeatils.put("discount_per_unit", saleProductDetail.getDiscount_per_unit());
                    contentValuesDeatils.put("discount_amount", saleProductDetail.getDiscount_amount());
                    contentValuesDeatils.put("cess_per", saleProductDetail.getCess_per());
                    contentValuesDeatils.put("cess_amount", saleProductDetail.getCess_amount());
                    contentValuesDeatils.put("total_amount", saleProductDetail.getTotal_amount());
                    contentValuesDeatils.put("taxable_amount", saleProductDetail.getTaxable_amount());
                    contentValuesDeatils.put("gst_per", saleProductDetail.getGst_per());
                    contentValuesDeatils.put("gst_amount", saleProductDetail.getGst_amount());
                    contentValuesDeatils.put("financial_year_id", financialYearID);

                    /**
                     * Save sale bill details
                     */
                    long sale_details_return_id = database.insert("sales_return_details_tbl", null, contentValuesDeatils);

                    if (sale_details_return_id != -1) {
                        /**
                         * Update stock for the returned product
                         * Create Stock Transaction
                         */
                        ContentValues contentValues3 = new ContentValues();
                        // The next id is read through the same open transaction, so it sees stock
                        // rows already inserted for earlier lines of this return.
                        contentValues3.put("stock_transaction_id", getNextStockTransactionId(database));
                        contentValues3.put("company_id", company.getCompany_id());
                        contentValues3.put("reference_object", "SALERETURN");
                        contentValues3.put("reference_id", sale_return_id);
                        contentValues3.put("product_id", saleProductDetail.getProduct_id());
                        contentValues3.put("transaction_desc", "Credit Note");
                        contentValues3.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                        contentValues3.put("display_qty", saleProductDetail.getQty());
                        contentValues3.put("actual_qty", saleProductDetail.getQty());
                        // A return puts goods back into stock, so the movement is CR and both
                        // display and actual quantity equal the returned qty.
                        contentValues3.put("amount_type", "CR");
                        contentValues3.put("price_unit", saleProductDetail.getSale_rate());
                        contentValues3.put("financial_year_id", financialYearID);

                        if(database.insert("stock_transaction", null, contentValues3) == -1) {
                            return false;
                        }

                    } else {
                        return false;
                    }

                }

                /**
                 * Update Party Credit Notes Balance
                 * Create Ledger entry
                 */
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("company_id", company.getCompany_id());
                contentValues2.put("entry_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                contentValues2.put("transaction_desc", "Credit Note");
                contentValues2.put("ledger_for", "PARTY");
                contentValues2.put("reference_object", "SALERETURN");
                contentValues2.put("reference_id", sale_return_id);
                contentValues2.put("reference_number", saleBill.getInvoice_no());
                contentValues2.put("party_id", saleBill.getParty_id());
                // The party ledger entry is DR with balance = total - paid, e.g. total 1180 and
                // paid 500 give a balance of 680.
                contentValues2.put("amount_type", "DR");
                contentValues2.put("total_amount", saleBill.getTotal_amount());
                contentValues2.put("paid_amount", saleBill.getPaid_amount());
                contentValues2.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                contentValues2.put("financial_year_id", financialYearID);

                if(database.insert("ledger_tbl", null, contentValues2) == -1) {
                    return false;
                }

                /**
                 * Create Payment record or
                 * Add to Cheque Transaction
                 */
                if (saleBill.getPayment_mode() == 2) {
                    /**
                     * Create Cheque transaction
                     */
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("company_id", company.getCompany_id());
                    contentValues4.put("reference_object", "SALERETURN");
                    contentValues4.put("reference_id", sale_return_id);
                    contentValues4.put("party_id", saleBill.getParty_id());
                    contentValues4.put("received_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                    contentValues4.put("status", "OPEN");
                    contentValues4.put("cheque_no", saleBill.getPayment_ref_no());
                    contentValues4.put("amount", saleBill.getPaid_amount());
                    contentValues4.put("financial_year_id", financialYearID);
                    if(database.insert("cheque_tbl", null, contentValues4) == -1) {
                        return false;
                    }
                } else {
                    /**
                     * Create Transaction movement
                     */
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("company_id", company.getCompany_id());
                    contentValues4.put("reference_object", "SALERETURN");
                    contentValues4.put("reference_id", sale_return_id);
                    contentValues4.put("party_id", saleBill.getParty_id());
                    contentValues4.put("bank_cash_id", saleBill.getPayment_mode());
                    contentValues4.put("transaction_desc", "Credit Note");
                    contentValues4.put("transaction_date", FormatUtils.toIsoDate(saleBill.getInvoice_date()));
                    contentValues4.put("amount_type", "DR");
                    contentValues4.put("total_amount", saleBill.getTotal_amount());
                    contentValues4.put("paid_amount", saleBill.getPaid_amount());
                    contentValues4.put("balance", (saleBill.getTotal_amount() - saleBill.getPaid_amount()));
                    contentValues4.put("financial_year_id", financialYearID);
                    if(database.insert("transaction_movement", null, contentValues4) == -1) {
                        return false;
                    }
                }

                // This is the only place the transaction is marked successful, so the return is
                // committed only when the master row, every detail and stock row, the ledger row
                // and the payment row were all inserted.
                database.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        } finally {
            // Runs on every path, including the early returns, so the transaction is always ended
            // and the database closed.
            database.endTransaction();
            database.close();
        }

    }

    /**
     * Units Helpers
     */
    public boolean updateUnit(Units units) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("unit_name", units.getUnit_name());
            contentValues.put("unit_short", units.getUnit_short_name());

            if (database.update("measurements_tbl", contentValues, "unit_id=?", new String[]{String.valueOf(units.getUnit_id())}) != -1) {
                database.setTransactionSuccessful();
                return true;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        } finally {
            database.endTransaction();
            database.close();
        }

        return false;
    }

    /**
     * Returns 404 when a cheque of the sale is already deposited to the bank, else 100
     */
    public int getDepositedChequeStatus(Integer sale_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT IFNULL(COUNT(*),0) as records " +
                    "FROM cheque_tbl " +
                    "WHERE reference_id = " + sale_id + " " +
                    " AND reference_object = 'SALE' AND status = 'DEPOSITED'", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        /**
                         * User cannot update
                         * Some cheque items are deposited to bank
                         **/
                        cursor.close();
                        database.close();
                        return 404;
                    }
                }
            }
            database.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return 100;
    }

    /**
     * Returns List of Inter States
     */
    public List<InterStateSupply> getInterStateSupplies(String sDate, String eDate) {
        SQLiteDatabase database = this.getReadableDatabase();
        List<InterStateSupply> list = new ArrayList<>();
        // Dates are compared in ISO form through date(?), so both ends of the range are inclusive.
        String startDate = FormatUtils.toIsoDate(sDate);
        String endDate = FormatUtils.toIsoDate(eDate);
        // UNION ALL then GROUP BY collapses repeated states from sales and returns into one row
        // per state.
        Cursor cursor = database.rawQuery(" SELECT s.states, a.taxable_amount, a.igst, b.taxable_amount, b.igst " +
                " FROM (SELECT * FROM (SELECT states FROM sales_master_tbl s   UNION ALL  SELECT states FROM sales_return_master_tbl sr) " +
                " WHERE states not null AND states <> 'Select State' AND states <> (select company_state FROM company_tbl WHERE is_default = 1) " +
                " GROUP BY states) AS s  " +
                "LEFT JOIN ( " +
                " SELECT states, SUM(taxable_amount) as taxable_amount, SUM(igst) as igst " +
                "FROM( " +
                " SELECT s.states, SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Unregistered/Consumer' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " UNION ALL " +
                " SELECT s.states, (SUM(sd.taxable_amount) * -1 ) as taxable_amount, (SUM(sd.igst) * -1) as igst " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND  s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Unregistered/Consumer' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " )  as demo " +
                " ) as a ON s.states = a.states " +

                " LEFT JOIN ( " +
                " SELECT states, SUM(taxable_amount) as taxable_amount, SUM(igst) as igst " +
                " FROM ( " +
                " SELECT s.states, SUM(sd.taxable_amount) as taxable_amount, SUM(sd.igst) as igst " +
                " FROM sales_details_tbl sd " +
                " LEFT JOIN sales_master_tbl s ON sd.sale_id = s.sale_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND   s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Registered - Composite' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " UNION ALL " +
                " SELECT s.states, (SUM(sd.taxable_amount) * -1 ) as taxable_amount, (SUM(sd.igst) * -1) as igst " +
                " FROM sales_return_details_tbl sd " +
                " LEFT JOIN sales_return_master_tbl s ON sd.sale_return_id = s.sale_return_id " +
                " LEFT JOIN company_tbl c ON s.company_id = c.company_id " +
                " LEFT JOIN party_tbl p ON s.party_id = p.party_id " +
                " LEFT JOIN gst_tbl g ON sd.gst_id = g.gst_id " +
                " WHERE g.gst_name <> 'None' AND   s.states not null AND s.states <> 'Select State' AND c.company_state not null AND c.company_state <> 'Select State' AND s.states <> c.company_state " +
                " AND p.party_gst_type == 'Registered - Composite' " +
                " AND s.invoice_date >= date(?) " +
                " AND s.invoice_date <= date(?) " +
                " AND s.company_id = ( SELECT company_id FROM company_tbl WHERE is_default = 1 ) " +
                " AND s.financial_year_id = ( SELECT year_id FROM financial_year_tbl WHERE is_current = 1 ) " +
                " GROUP BY s.states " +
                " )  as net " +
                " ) as b ON s.states = b.states ",
                new String[]{startDate, endDate, startDate, endDate, startDate, endDate, startDate, endDate});

        // On an empty result moveToFirst() leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            InterStateSupply interStateSupply = new InterStateSupply();

            interStateSupply.setSupply_state(cursor.getString(0));
            // Return totals are negated before summing, so each figure is net: sales taxable 1000
            // with returns 200 gives 800.
            interStateSupply.setuTaxableValue(cursor.getDouble(1));
            interStateSupply.setuIgst(cursor.getDouble(2));
            interStateSupply.setcTaxableValue(cursor.getDouble(3));
            interStateSupply.setcIgst(cursor.getDouble(4));
            // The UIN columns are always 0 because this query does not select them.
            interStateSupply.setUinTaxableValue(0.00);
            interStateSupply.setUinIgst(0.00);

            /** Add to List **/
            list.add(interStateSupply);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Reads money out by moneyout_id or money in by moneyin_id, mapping columns by position, so
     * both tables must keep the same column order.
     */
    public MoneyInOut getMoneyInOut(int id, boolean isMoneyOut) {
        MoneyInOut moneyInOut = new MoneyInOut();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(isMoneyOut ? QueryFormatter.append(id, "select * from money_out_tbl WHERE moneyout_id = ") : QueryFormatter.append(id, "select * from money_in_tbl WHERE moneyin_id = "), null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        moneyInOut.setId(cursor.getInt(0));
        if (isMoneyOut) {
            // Column 1 is a text out-number for money out but an integer receipt number for money
            // in.
            moneyInOut.setOutNumber(cursor.getString(1));
        } else {
            moneyInOut.setReceipt_number(cursor.getInt(1));
        }
        moneyInOut.setCompany_id(cursor.getInt(2));
        moneyInOut.setType(isMoneyOut ? "OUT" : "IN");
        // The date is stored in ISO form and turned back into display form here.
        moneyInOut.setDate(FormatUtils.toDisplayDate(cursor.getString(3)));
        moneyInOut.setParty_id(cursor.getInt(4));
        moneyInOut.setPayment_mode_id(cursor.getInt(5));
        moneyInOut.setRef_no(cursor.getString(6));
        moneyInOut.setAmount(cursor.getDouble(7));
        moneyInOut.setNotes(cursor.getString(8));

        cursor.close();
        database.close();
        return moneyInOut;
    }

}
