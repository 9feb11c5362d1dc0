package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the app's SQLite tables. Each method here closes the database before it
 * returns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";

    public SaleBill loadDeliveryChallanBill(final int deliveryChallanId) {
        final SaleBill saveBill = new SaleBill();
        ArrayList<SalesBillItem> salesBillItemArrayList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        Cursor c1 = db.rawQuery("select * from delivery_challan_master_tbl WHERE delivery_challan_id = " + deliveryChallanId, null);
        if (c1 != null) {
            c1.moveToFirst();
        }

        // Master fields are read by column position, so they depend on the column order of
        // delivery_challan_master_tbl.
        saveBill.setCompany_id(c1.getInt(2));
        saveBill.setParty_id(c1.getInt(3));
        // A challan records no payment, so the cash-sale flag, paid amount, payment mode and
        // payment reference are fixed rather than read.
        saveBill.setIs_cash_sale(0);
        saveBill.setInvoice_notes(c1.getString(6));
        saveBill.setState(c1.getString(7));
        saveBill.setTaxable_amount(c1.getDouble(8));
        saveBill.setSgst_tax_amount(c1.getDouble(9));
        saveBill.setCgst_tax_amount(c1.getDouble(10));
        saveBill.setIgst_tax_amount(c1.getDouble(11));
        saveBill.setDiscount_amount(c1.getDouble(12));
        saveBill.setRound_off(c1.getDouble(13));
        saveBill.setTotal_amount(c1.getDouble(14));
        saveBill.setPaid_amount(0.0);
        saveBill.setPayment_mode(0);
        saveBill.setPayment_ref_no("");
        saveBill.setFinancial_year(c1.getInt(15));
        c1.close();

        Cursor cursor = db.rawQuery("SELECT sdm.*, p.product_name " +
                "FROM delivery_challan_details_tbl sdm " +
                "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                "WHERE sdm.delivery_challan_id = " + deliveryChallanId, null);

        cursor.moveToFirst();
        // Builds one item per detail row; a challan with no detail rows gives an empty item list.
        while (!cursor.isAfterLast()) {
            SalesBillItem salesBillItem = new SalesBillItem();
            salesBillItem.setSale_detail_id(cursor.getInt(0));
            salesBillItem.setSale_id(cursor.getInt(1));
            salesBillItem.setProduct_id(cursor.getInt(3));
            // product_name is appended after every sdm column, so index 29 holds only while the
            // details table keeps 29 columns ahead of it; the LEFT JOIN yields null when no
            // product row matches.
            salesBillItem.setProduct_name(cursor.getString(29));
            salesBillItem.setQty(cursor.getDouble(11));
            salesBillItem.setMeasurement_id(cursor.getInt(7));
            salesBillItem.setMeasurement(cursor.getString(8));
            salesBillItem.setSale_rate(cursor.getDouble(9));
            // Rates entered including GST are converted back to the pre-tax base price
            if (cursor.getInt(10) == 1 && cursor.getDouble(13) > 0) {
                // Divides out the GST share: a rate of 118 at 18% gives 118 / 1.18 = 100.
                double base_price = (double) cursor.getDouble(9) / ((cursor.getDouble(13) / 100) + 1);
                salesBillItem.setBase_price(base_price);
            } else {
                salesBillItem.setBase_price((double) cursor.getDouble(9));
            }
            salesBillItem.setIncluding_gst(cursor.getInt(10) == 1 ? true : false);
            salesBillItem.setGst_id(cursor.getInt(12));
            salesBillItem.setTaxable_amount(cursor.getDouble(25));
            salesBillItem.setDiscount_per(cursor.getDouble(20));
            salesBillItem.setDiscount_per_unit(cursor.getDouble(21));
            salesBillItem.setDiscount_amount(cursor.getDouble(22));
            salesBillItem.setItem_serial_no(cursor.getString(5));
            salesBillItem.setItem_description(cursor.getString(4));
            salesBillItem.setHsn(cursor.getString(6));
            salesBillItem.setCess(cursor.getDouble(23));
            salesBillItem.setCess_amount(cursor.getDouble(24));
            salesBillItem.setTotal_amount(cursor.getDouble(27));
            salesBillItem.setGst_per(cursor.getDouble(13));
            salesBillItem.setGst_amount(cursor.getDouble(26));
            salesBillItemArrayList.add(salesBillItem);
            cursor.moveToNext();
        }
        saveBill.setSalesBillItems(salesBillItemArrayList);
        cursor.close();
        db.close();
        return saveBill;
    }

    public long insertParty(final Party party) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        long rId = -1;
        try {
            // The party row and its opening-balance ledger row are committed together or not at
            // all.
            sqLiteDatabase.beginTransaction();
            ContentValues values = new ContentValues();
            // The next id is read through the same handle inside the transaction, so it sees this
            // transaction's own writes.
            int nextId = this.getNextId(sqLiteDatabase, "party_tbl", "party_id");
            values.put("party_id", nextId);
            values.put("company_id", this.queryInt(sqLiteDatabase, "SELECT * FROM company_tbl WHERE is_default = 1"));
            values.put("party_type", party.getParty_type());
            values.put("party_name", party.getParty_name());
            values.put("party_phone", party.getParty_phone());
            values.put("party_gst_type", party.getParty_gst_type());
            values.put("party_gst_number", party.getParty_gst_number());
            values.put("party_address", party.getParty_address());
            values.put("party_state", party.getParty_state());
            values.put("party_pincode", party.getParty_pincode());
            values.put("has_delivery_address", party.getHas_delivery_address());
            values.put("same_as_billing", party.getSame_as_billing());
            values.put("party_delivery_state", party.getParty_delivery_state());
            values.put("party_delivery_pincode", party.getParty_delivery_pincode());
            values.put("party_delivery_address", party.getParty_delivery_address());
            values.put("party_opening_bal", party.getParty_opening_bal());
            values.put("party_open_bal_type", party.getParty_open_bal_type());
            values.put("party_payment_term", party.getParty_payment_term());
            values.put("party_station", party.getParty_station());
            rId = sqLiteDatabase.insert("party_tbl", null, values);
            if (rId == -1) {
                // Leaving before setTransactionSuccessful makes endTransaction in the finally
                // block roll back the whole insert.
                return -1;
            } else {
                // An opening balance is recorded as a ledger entry for the new party
                if (party.getParty_opening_bal() > 0 && !(party.getParty_open_bal_type().equals("None"))) {
                    final Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // The ledger entry is dated with today's date in yyyy-MM-dd form.
                    String entryDate = dateFormat.format(date);

                    values = new ContentValues();
                    values.put("company_id", this.queryInt(sqLiteDatabase, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    values.put("entry_date", entryDate);
                    // Only "To Receive - Credit" counts as receivable; every other type is booked
                    // as payable.
                    values.put("transaction_desc", (party.getParty_open_bal_type().equals("To Receive - Credit")) ? "Receivable Opening Balance" : "Payable Opening Balance");
                    values.put("ledger_for", "PARTY");
                    values.put("reference_object", "PARTY");
                    values.put("reference_id", rId);
                    values.put("party_id", rId);
                    // This follows the same test as the description, so "Receivable" always pairs
                    // with CR and "Payable" with DR.
                    values.put("amount_type", (party.getParty_open_bal_type().equals("To Receive - Credit")) ? "CR" : "DR");
                    values.put("total_amount", party.getParty_opening_bal());
                    values.put("paid_amount", 0);
                    // Nothing is paid yet, so the balance starts equal to the full opening amount.
                    values.put("balance", party.getParty_opening_bal());
                    long receivableBalanceResult = sqLiteDatabase.insert("ledger_tbl", null, values);
                    if (receivableBalanceResult == -1) {
                        return -1;
                    }
                }
                sqLiteDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
        return rId;
    }
}
