package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SaleBill;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.SalesBillItem;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String COMPANY_TABLE = "company_tbl";
    public static final String PRODUCT_TABLE = "product_tbl";
    public static final String EXPENSE_TABLE = "expense_tbl";

    /**
     * Loads a purchase header and its detail lines into a SaleBill. Every field is read by column
     * position, so reordering or inserting table columns shifts the mapping.
     */
    public SaleBill getPurchaseBill(int purchaseID) {
        SaleBill purchaseBill = new SaleBill();
        ArrayList<SalesBillItem> salesBillItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from purchase_master_tbl WHERE purchase_id = " + purchaseID;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null)
            cursor.moveToFirst();
        purchaseBill.setSale_id(cursor.getInt(0));
        purchaseBill.setReturn_invoice_no(cursor.getString(1));
        purchaseBill.setCompany_id(cursor.getInt(2));
        purchaseBill.setParty_id(cursor.getInt(3));
        purchaseBill.setInvoice_date(FormatUtils.toDisplayDate(cursor.getString(4)));
        purchaseBill.setInvoice_notes(cursor.getString(5));
        purchaseBill.setState(cursor.getString(6));

        purchaseBill.setTaxable_amount(cursor.getDouble(7));
        purchaseBill.setSgst_tax_amount(cursor.getDouble(8));
        purchaseBill.setCgst_tax_amount(cursor.getDouble(9));
        purchaseBill.setIgst_tax_amount(cursor.getDouble(10));
        purchaseBill.setDiscount_amount(cursor.getDouble(11));

        purchaseBill.setRound_off(cursor.getDouble(12));
        purchaseBill.setTotal_amount(cursor.getDouble(13));
        purchaseBill.setPaid_amount(cursor.getDouble(14));
        purchaseBill.setPayment_mode(cursor.getInt(15));
        purchaseBill.setPayment_ref_no(cursor.getString(16));
        cursor.close();
        String productQuery =
                "SELECT sdm.*, p.product_name " +
                        "FROM purchase_details_tbl sdm " +
                        "LEFT JOIN product_tbl p ON sdm.product_id = p.product_id " +
                        "WHERE sdm.purchase_id = " + purchaseID;

        cursor = db.rawQuery(productQuery, null);
        cursor.moveToFirst();
        // With no detail rows, moveToFirst leaves the cursor after the last row, so the bill gets
        // an empty item list.
        while (!cursor.isAfterLast()) {
            SalesBillItem item = new SalesBillItem();
            item.setSale_detail_id(cursor.getInt(0));
            item.setSale_id(cursor.getInt(1));


            item.setProduct_id(cursor.getInt(3));
            // Index 30 is p.product_name, the only column after sdm.*, so this holds only while
            // purchase_details_tbl has exactly 30 columns (0 to 29).
            item.setProduct_name(cursor.getString(30));
            item.setQty(cursor.getDouble(11));

            item.setMeasurement_id(cursor.getInt(7));
            item.setMeasurement(cursor.getString(8));
            item.setSale_rate(cursor.getDouble(9));
            // Rate includes GST: strip the tax to get the base price
            if (cursor.getInt(10) == 1 && cursor.getDouble(13) > 0) {
                double rate = cursor.getDouble(9);
                double gstPercent = cursor.getDouble(13);
                // Example: rate 118 at 18% gives 118 / 1.18 = 100.
                double base = rate / (1 + gstPercent / 100);
                item.setBase_price(base);
            } else {
                // A rate entered without GST, or with a zero GST percent, is already the base
                // price.
                item.setBase_price(cursor.getDouble(9));
            }
            item.setIncluding_gst(cursor.getInt(10) == 1);

            item.setGst_id(cursor.getInt(12));
            item.setTaxable_amount(cursor.getDouble(26));
            item.setDiscount_per(cursor.getDouble(21));
            item.setDiscount_per_unit(cursor.getDouble(22));
            item.setDiscount_amount(cursor.getDouble(23));
            item.setItem_serial_no(cursor.getString(5));
            item.setItem_description(cursor.getString(4));
            item.setHsn(cursor.getString(6));
            item.setCess(cursor.getDouble(24));
            item.setCess_amount(cursor.getDouble(25));
            item.setTotal_amount(cursor.getDouble(28));
            item.setGst_per(cursor.getDouble(13));
            item.setGst_amount(cursor.getDouble(27));

            salesBillItems.add(item);
            cursor.moveToNext();
        }
        purchaseBill.setSalesBillItems(salesBillItems);
        cursor.close();
        // The database is closed before returning, so callers get plain objects with no open
        // handle.
        db.close();
        return purchaseBill;
    }

    /**
     * Inserts the given parties into the local db; a party with an opening balance also gets a ledger entry.
     */
    public boolean saveParties(List<Party> parties) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            // One ContentValues is reused for every party; each iteration overwrites every key, so
            // no value carries over from the previous party.
            ContentValues values = new ContentValues();
            for (Party party : parties) {
                // The next id is read on the same handle inside the transaction.
                values.put("party_id", getNextId(db, "party_tbl", "party_id"));
                values.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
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
                long result = db.insert("party_tbl", null, values);
                if (result == -1) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back every party and ledger row written so far in this call.
                    return false;
                }

                // A ledger entry is only written for a positive opening balance whose type is not
                // "None".
                if (party.getParty_opening_bal() > 0 && !party.getParty_open_bal_type().equals("None")) {
                    Date createdDate = Calendar.getInstance().getTime();
                    // The entry date is stored as yyyy-MM-dd in the device's default locale.
                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(createdDate);
                    ContentValues lValues = new ContentValues();
                    lValues.put("company_id", queryInt(db, "SELECT * FROM company_tbl WHERE is_default = 1"));
                    lValues.put("entry_date", formattedDate);
                    // "To Receive - Credit" is recorded as a receivable; any other type is
                    // recorded as payable.
                    lValues.put("transaction_desc", party.getParty_open_bal_type().equals("To Receive - Credit") ? "Receivable Opening Balance" : "Payable Opening Balance");
                    lValues.put("ledger_for", "PARTY");
                    lValues.put("reference_object", "PARTY");
                    // result is the row id returned by insert, which links the ledger entry back
                    // to the new party.
                    lValues.put("reference_id", result);
                    lValues.put("party_id", result);
                    // The CR/DR choice uses the same test as the description above, so the two
                    // always agree.
                    lValues.put("amount_type", party.getParty_open_bal_type().equals("To Receive - Credit") ? "CR" : "DR");
                    lValues.put("total_amount", party.getParty_opening_bal());
                    lValues.put("paid_amount", 0);
                    lValues.put("balance", party.getParty_opening_bal());
                    if (db.insert("ledger_tbl", null, lValues) == -1) {
                        return false;
                    }
                }
            }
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
