package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Owns the SQLite schema. onCreate builds every table and the seed rows that later inserts and
 * lookups rely on by id and by name.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Builds the app's tables and seeds their default rows: financial years, settings, units,
    // GST state codes, GST rates and expense categories.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception in any statement
        // here rolls back every table and seed row, and the database stays uncreated. The ON
        // DELETE CASCADE clauses act only on connections where SQLite foreign key enforcement is
        // switched on.
        BillingHelpers.executeStatements(   db, "CREATE TABLE financial_year_tbl( year_id integer primary key, year_name text, start_date date, end_date date, is_current tinyint)",
                "CREATE TABLE company_tbl( company_id integer primary key, company_logo blob, company_name text, contact_person_name text," +
                        "  company_number text, company_email text, gst_number text," +
                        "  company_address text, company_state text, company_pincode text, " +
                        " company_about text, is_default tinyint, company_city text )",
                "CREATE TABLE party_tbl( party_id integer primary key, company_id integer, party_type text, party_name text, "+
                        " party_phone text, party_gst_type text, party_gst_number text, "+
                        " party_address text, party_state text, party_pincode text, has_delivery_address integer, "+
                        " same_as_billing integer, party_delivery_state text, party_delivery_pincode text, party_delivery_address text, party_opening_bal real, "+
                        " party_open_bal_type text, party_payment_term text, party_station text, distance text,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE product_tbl( product_id integer primary key, product_type integer, product_name text, product_code text, "+
                        " hsn_code text, sale_price real, purchase_price real, gst_id integer, stock real, unit_id integer, "+
                        " sale_tax_excluding integer, purchase_tax_excluding integer, company_id integer, "+
                        " product_image text, category_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")");
        // Deleting a company, financial year or party removes its sales_master_tbl rows, and
        // through fk_sale their sales_details_tbl rows. The details table's own financial_year_id
        // has no constraint, so those rows go only through the master. adjusted_qty is 0 on any
        // row inserted without it.
        BillingHelpers.executeStatements(db, "CREATE TABLE sales_master_tbl( sale_id integer primary key autoincrement, invoice_no integer, company_id integer, party_id integer, "+
                " is_cash_sale integer, "+
                " billing_name text, billing_phone text, invoice_date date, "+
                " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                " round_off real, total_amount real, paid_amount real,  payment_mode integer, payment_ref_no text,"+
                " financial_year_id integer,"+
                " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                ")",
                "CREATE TABLE sales_details_tbl( sale_detail_id integer primary key autoincrement, sale_id integer, sale_invoice_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real, discount_amount real, cess_per real, cess_amount real, "+
                        " taxable_amount real, gst_amount real, total_amount real,"+
                        " financial_year_id integer,"+
                        " adjusted_qty tinyint default 0, " +
                        " CONSTRAINT fk_sale FOREIGN KEY (sale_id) REFERENCES sales_master_tbl(sale_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE gst_tbl( gst_id integer primary key, "+
                        " gst_name text, sgst real, cgst real, igst real)",
                "CREATE TABLE measurements_tbl( unit_id integer primary key autoincrement, unit_name integer, "+
                        " unit_short text)");
        // measurements_conv_tbl has no constraints, so deleting a unit leaves its conversion rows
        // in place. Expense and purchase masters cascade from company, year and party. Their
        // detail rows cascade only through the master.
        BillingHelpers.executeStatements(db,"CREATE TABLE measurements_conv_tbl( unit_conversation_id integer primary key autoincrement, first_unit_id integer, second_unit_id integer, rate real)",
                "CREATE TABLE expense_tbl( expense_id integer primary key autoincrement, expense_no text, company_id integer, expense_date date, isgst integer, "+
                        " expense_category_id integer, party_id integer, states text, expense_notes text, "+
                        " expense_payment_mode integer, expense_payment_ref_no text, taxable_amount real, "+
                        " sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real, "+
                        " round_off real, total_amount real, paid_amount real, financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE expense_details_tbl( expense_detail_id integer primary key autoincrement, expense_id integer, expense_no text, item_id integer, "+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, "+
                        " sgst_per real, sgst real, gst_eligibility integer, discount_per real, discount_amount real, "+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_expense FOREIGN KEY (expense_id) REFERENCES expense_tbl(expense_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_master_tbl( purchase_id integer primary key autoincrement, invoice_no string, company_id integer, party_id integer,"+
                        " invoice_date date, "+
                        " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, "+
                        " igst_tax_amount real, discount_amount real, round_off real, total_amount real, paid_amount real, "+
                        " payment_mode integer, payment_ref_no text,"+
                        " financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")" );
        // transaction_movement uses the same reference_object and reference_id pair without a
        // constraint. Only deleting the company, year or party removes its rows. Deleting the sale
        // or purchase they describe does not.
        BillingHelpers.executeStatements(db,"CREATE TABLE purchase_details_tbl( purchase_detail_id integer primary key autoincrement, purchase_id integer,"+
                        " purchase_invoice_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " gst_eligibility integer, discount_per real,  discount_per_unit real, discount_amount real,"+
                        " cess_per real, cess_amount real, taxable_amount real,  gst_amount real, total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_purchase FOREIGN KEY (purchase_id) REFERENCES purchase_master_tbl(purchase_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE money_in_tbl( moneyin_id integer primary key autoincrement, moneyin_number integer, company_id integer, "+
                        " moneyin_date date, party_id integer, moneyin_mode integer, "+
                        " moneyin_ref_no text, moneyin_amount real, moneyin_notes text, financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")" ,
                "CREATE TABLE money_out_tbl( moneyout_id integer primary key autoincrement, moneyout_number text, company_id integer, "+
                        " moneyout_date date, party_id integer, moneyout_mode integer, "+
                        " moneyout_ref_no text, moneyout_amount real, moneyout_notes text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE transaction_movement( transaction_id integer primary key autoincrement, company_id integer, reference_object text, reference_id integer, party_id integer, "+
                        " bank_cash_id integer, transaction_desc text,  transaction_date date, amount_type text, total_amount real, paid_amount real, balance real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // stock_transaction_id is a plain integer primary key without AUTOINCREMENT, so SQLite may
        // reuse the id of a deleted highest row. This is the only table whose rows cascade away
        // when their product is deleted. sale_id in the estimate and order masters is a bare
        // integer with no constraint, so deleting that sale leaves the link in place.
        BillingHelpers.executeStatements(db,"CREATE TABLE stock_transaction( stock_transaction_id integer primary key, company_id integer, reference_object text, "+
                        " reference_id integer, party_id integer, product_id integer, transaction_desc text,  transaction_date date,"+
                        " display_qty text, actual_qty real, price_unit real, amount_type text, "+
                        " status text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_product FOREIGN KEY (product_id) REFERENCES product_tbl(product_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_estimate_master_tbl( sale_estimate_id integer primary key autoincrement, estimate_no integer, company_id integer, party_id integer,"+
                        " estimate_date date, "+
                        " estimate_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real, sale_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_estimate_details_tbl( sale_estimate_detail_id integer primary key autoincrement, sale_estimate_id integer, "+
                        " sale_estimate_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer,  qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real,  discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real,  total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_sale_estimate FOREIGN KEY (sale_estimate_id) REFERENCES sales_estimate_master_tbl(sale_estimate_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_order_master_tbl( sale_order_id integer primary key autoincrement, order_no integer, company_id integer, party_id integer, "+
                        " order_date date, due_date date, "+
                        " sale_order_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real,  paid_amount real, payment_mode integer, payment_ref_no text, sale_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // Each details table cascades only from its own master through its constraint. Deleting a
        // sales order or a sales return removes its lines, and the lines' financial_year_id has no
        // constraint of its own.
        BillingHelpers.executeStatements(db,"CREATE TABLE sales_order_details_tbl( sale_order_detail_id integer primary key autoincrement, sale_order_id integer,"+
                        " sale_order_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real,  discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_sale_order FOREIGN KEY (sale_order_id) REFERENCES sales_order_master_tbl(sale_order_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_return_master_tbl( sale_return_id integer primary key autoincrement, return_invoice_no integer, invoice_no string, "+
                        " company_id integer, party_id integer,"+
                        " invoice_date date, return_date date, "+
                        " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real,"+
                        " igst_tax_amount real, discount_amount real, round_off real, total_amount real, paid_amount real,"+
                        " payment_mode integer, payment_ref_no text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE sales_return_details_tbl( sale_return_detail_id integer primary key autoincrement, sale_return_id integer,"+
                        " return_invoice_no integer,  product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text, rate real, price_inclusive_tax integer, qty real,  gst_id integer,"+
                        " gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real, discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_sale_return FOREIGN KEY (sale_return_id) REFERENCES sales_return_master_tbl(sale_return_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_order_master_tbl( purchase_order_id integer primary key autoincrement, order_no integer, company_id integer, party_id integer,"+
                        " order_date date, due_date date, "+
                        " purchase_order_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real, paid_amount real,  payment_mode integer, payment_ref_no text, purchase_invoice_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // purchase_invoice_id in purchase_order_master_tbl is a bare integer with no constraint,
        // so deleting the purchase leaves the order pointing at a missing id. Return and challan
        // details cascade from their masters only.
        BillingHelpers.executeStatements(db,"CREATE TABLE purchase_order_details_tbl( purchase_order_detail_id integer primary key autoincrement, purchase_order_id integer,"+
                        " purchase_order_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real,  discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real,  total_amount real,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_purchase_order FOREIGN KEY (purchase_order_id) REFERENCES purchase_order_master_tbl(purchase_order_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_return_master_tbl( purchase_return_id integer primary key autoincrement, return_invoice_no integer, invoice_no string,"+
                        " company_id integer, party_id integer,"+
                        " invoice_date date, return_date date, "+
                        " invoice_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real,"+
                        " igst_tax_amount real, discount_amount real, round_off real, total_amount real,  paid_amount real,"+
                        " payment_mode integer, payment_ref_no text, financial_year_id integer, "+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE purchase_return_details_tbl( purchase_return_detail_id integer primary key autoincrement, purchase_return_id integer,"+
                        " return_invoice_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text, rate real, price_inclusive_tax integer,"+
                        " qty real, gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real,"+
                        " sgst_per real, sgst real, gst_eligibility integer,  discount_per real, discount_per_unit real, discount_amount real, cess_per real,  cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_purchase_return FOREIGN KEY (purchase_return_id) REFERENCES purchase_return_master_tbl(purchase_return_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE delivery_challan_master_tbl( delivery_challan_id integer primary key autoincrement, challan_no integer, company_id integer, party_id integer,"+
                        " invoice_date date, due_date date, "+
                        " delivery_challan_notes text, states text, taxable_amount real, sgst_tax_amount real, cgst_tax_amount real, igst_tax_amount real, discount_amount real,"+
                        " round_off real, total_amount real, sale_id integer,"+
                        " financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_party FOREIGN KEY (party_id) REFERENCES party_tbl(party_id) ON DELETE CASCADE"+
                        ")");
        // expense_item_tbl and expense_category_tbl have no company column or constraint, so their
        // rows are shared across companies. cash_bank_tbl rows are removed with their company.
        // Nothing in the schema limits is_default to one row per company.
        BillingHelpers.executeStatements(db,"CREATE TABLE delivery_challan_details_tbl( delivery_challan_detail_id integer primary key autoincrement, delivery_challan_id integer,"+
                        " challan_no integer, product_id integer, product_description text, product_serial_no text, "+
                        " hsn_code text, measurement_id integer, measurement text,"+
                        " rate real, price_inclusive_tax integer, qty real,"+
                        " gst_id integer, gst_per real, igst_per real, igst real, cgst_per real, cgst real, sgst_per real, sgst real,"+
                        " discount_per real, discount_per_unit real, discount_amount real, cess_per real, cess_amount real,"+
                        " taxable_amount real, gst_amount real, total_amount real, financial_year_id integer,"+
                        " CONSTRAINT fk_delivery_challan FOREIGN KEY (delivery_challan_id) REFERENCES delivery_challan_master_tbl(delivery_challan_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE expense_item_tbl( expense_item_id integer primary key autoincrement, item_name text, has_code text, price real,"+
                        " price_inclusive_tax integer, gst_id integer)",
                "CREATE TABLE expense_category_tbl( expense_category_id integer primary key autoincrement, expense_category_name text, expense_category_type integer)",
                "CREATE TABLE cash_bank_tbl( cash_bank_id integer primary key autoincrement, company_id integer,"+
                        " cash_bank_name text,  isbank integer, opening_bal real, opening_bal_date date, "+
                        " print_upi integer, print_bank_account integer, bank_account_no text, ifsc_code text, "+
                        " bank_name text, upi_id text, account_holder_name text, is_default int,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")");
        // cheque_tbl and ledger_tbl have no party constraint, so deleting a party leaves their
        // rows in place. reference_object with reference_id points at a row in another table by
        // name, and no constraint cleans these rows up when that row is deleted.
        BillingHelpers.executeStatements(db,"CREATE TABLE cheque_tbl( cheque_id integer primary key autoincrement, company_id integer,"+
                        " reference_object text, reference_id integer,  party_id integer, received_date date, status text,"+
                        " cheque_no text,  amount real, transfer_date date, deposite_account_id integer, cheque_deposite_desc text, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE ledger_tbl( ledger_id integer primary key autoincrement, company_id integer, "+
                        "entry_date date, transaction_desc text, ledger_for text, reference_object text, reference_id integer,"+
                        " reference_number text,  party_id integer, amount_type text, total_amount real, paid_amount real, balance real, financial_year_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE,"+
                        " CONSTRAINT fk_financial_year FOREIGN KEY (financial_year_id) REFERENCES financial_year_tbl(year_id) ON DELETE CASCADE"+
                        ")",
                "CREATE TABLE gst_state_code_tbl( id integer primary key autoincrement, state_code text, state_name text, merge text)",
                "CREATE TABLE sub_tbl( id integer primary key autoincrement, order_id text, payment_ref_id text, plan_name text,"
                +"  payment_date datetime, expiry_date datetime, payment_amount real)");
        // term_id is a plain integer primary key without AUTOINCREMENT, so a deleted highest id
        // can be handed out again. product_category_tbl rows go away with their company through
        // fk_company.
        BillingHelpers.executeStatements(db,"CREATE TABLE invoice_theme_tbl( id integer primary key autoincrement, theme_number integer, "+
                "theme_color text, text_color text, company_id integer)",
                "CREATE TABLE invoice_terms_condition_tbl( term_id integer primary key, terms text, company_id integer)",
                "CREATE TABLE setting_tbl( setting_id integer primary key autoincrement, setting_name text, setting_value text)",
                "CREATE TABLE IF NOT EXISTS product_category_tbl( category_id integer primary key, category_name text,"+
                        " company_id integer,"+
                        " CONSTRAINT fk_company FOREIGN KEY (company_id) REFERENCES company_tbl(company_id) ON DELETE CASCADE"+
                        ")");
        // IF NOT EXISTS lets these statements run against a database that already holds the table
        // without failing. The other CREATE TABLE statements here have no such guard and fail if
        // the table exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS printers_tbl( printer_id integer primary key, printer_name text, "+
                "printer_address text, printer_port text, printer_for text, printer_connection_type text, is_default tinyint)");
        db.execSQL("CREATE TABLE IF NOT EXISTS transport_tbl( transport_id integer primary key, transport_name text, "+
                                                "transport_address text, transport_gst text, transport_number text)");

        // The VALUES lists here name no columns, so they must stay in the table's column order:
        // year_id, year_name, start_date, end_date, is_current. Each getNextId call is evaluated
        // when its string is built, which is after the previous execSQL has run, so each call sees
        // the rows inserted before it.
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2021-2022', '2021-04-01', '2022-03-31', 0)");
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2022-2023', '2022-04-01', '2023-03-31', 0)");
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2023-2024', '2023-04-01', '2024-03-31', 0)");
        // This is the only seeded year with is_current set to 1, so a fresh database starts with
        // exactly one current year. Nothing in the schema enforces that only one row holds 1.
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2024-2025', '2024-04-01', '2025-03-31', 1)");
        db.execSQL("INSERT INTO financial_year_tbl VALUES( " + getNextId(db, "financial_year_tbl", "year_id")
                + ", '2025-2026', '2025-04-01', '2026-03-31', 0)");
        // setting_tbl has no UNIQUE constraint on setting_name, so each name must be inserted only
        // once. A second insert of the same name adds another row rather than replacing the first.
        // Every value is text, so 'false' and '7' must be parsed by whoever reads them.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('ENABLE_AUTO_BACKUP', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('AUTO_BACKUP_DAYS', '7')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('MANUAL_BACKUP_DAYS', '7')");
        // The literal 'NONE' stands for no backup yet, rather than NULL, so readers compare
        // against this exact text.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('LAST_LOCAL_BACKUP_TIME', 'NONE')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('DEFAULT_PRINTER_THERMAL', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_COMPANY_LOGO', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_GST_DETAILS', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_TERMS', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_BANK_DETAILS', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINT_UPI_QR', 'false')");
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_CUT_PAGE', 'false')");
        // The value is stored as the full label text, so readers must match it character for
        // character.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('POS_PRINTER_PAGE_SIZE', '3 inch (88mm)')");

        Calendar cal = Calendar.getInstance();
        // The pattern uses hh, the 12-hour field, with no AM/PM marker, so 14:30 is stored as
        // "02:30" and a morning and an afternoon install at the same clock reading give the same
        // text. MMM is the month abbreviation in the device's default locale, so the stored text
        // depends on that locale.
        String loginTime = new SimpleDateFormat("dd MMM yyyy hh:mm").format(cal.getTime());
        // The formatted time is placed between single quotes inside the SQL text, so its
        // characters become part of the statement.
        db.execSQL("INSERT INTO setting_tbl (setting_name, setting_value) VALUES ('APP_INSTALL_TIME', '" + loginTime + "')");


        /****** for measurements table ******/
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BAGS', 'BAG')");
        // measurements_tbl ids come from AUTOINCREMENT in insert order, starting at 1 on the new
        // table, so BAGS is 1 and BALE is 2. product_tbl.unit_id and the detail tables'
        // measurement_id refer to these ids, so the order of these inserts fixes them.
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BALE', 'BAL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BUNDLES', 'BDL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BUCKLES', 'BKL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BILLION OF UNITS', 'BOU')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BOX', 'BOX')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BOTTLES', 'BTL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('BUNCHES', 'BUN')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CANS', 'CAN')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CUBIC METERS', 'CBM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CUBIC CENTIMETERS', 'CCM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CENTIMETERS', 'CMS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('CARTONS', 'CTN')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('DOZENS', 'DOZ')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('DRUMS', 'DRM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GREAT GROSS', 'GGK')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GRAMMES', 'GMS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GROSS', 'GRS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('GROSS YARDS', 'GYD')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('KILOGRAMS', 'KGS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('KILOLITRE', 'KLR')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('KILOMETRE', 'KME')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('LITRES', 'LTR')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('MILILITRE', 'MLT')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('METERS', 'MTR')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('METRIC TON', 'MTS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('NUMBERS', 'NOS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('PACKS', 'PAC')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('PIECES', 'PCS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('PAIRS', 'PRS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('QUINTAL', 'QTL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('ROLLS', 'ROL')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SETS', 'SET')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SQUARE FEET', 'SQF')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SQUARE METERS', 'SQM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('SQUARE YARDS', 'SQY')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TABLETS', 'TBS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TEN GROSS', 'TGM')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('THOUSANDS', 'THD')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TONNES', 'TON')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('TUBES', 'TUB')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('US GALLONS', 'UGS')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('UNITS', 'UNT')");
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('YARDS', 'YDS')");
        // This is the 45th unit inserted, so OTHERS gets id 45.
        db.execSQL("INSERT INTO measurements_tbl (unit_name, unit_short) VALUES ('OTHERS', 'OTH')");

        /**** gst state codes *****/
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('01', 'Jammu & Kashmir', '01-Jammu & Kashmir')");
        // The ids here are AUTOINCREMENT in insert order, not the state code, so lookups must
        // match on state_code or merge. state_code is text so the leading zero in '01' is kept.
        // merge is always state_code, a hyphen, and state_name.
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('02', 'Himachal Pradesh', '02-Himachal Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('03', 'Punjab', '03-Punjab')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('04', 'Chandigarh', '04-Chandigarh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('05', 'Uttarakhand', '05-Uttarakhand')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('06', 'Haryana', '06-Haryana')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('07', 'Delhi', '07-Delhi')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('08', 'Rajasthan', '08-Rajasthan')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('09', 'Uttar Pradesh', '09-Uttar Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('10', 'Bihar', '10-Bihar')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('11', 'Sikkim', '11-Sikkim')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('12', 'Arunachal Pradesh', '12-Arunachal Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('13', 'Nagaland', '13-Nagaland')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('14', 'Manipur', '14-Manipur')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('15', 'Mizoram', '15-Mizoram')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('16', 'Tripura', '16-Tripura')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('17', 'Meghalaya', '17-Meghalaya')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('18', 'Assam', '18-Assam')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('19', 'West Bengal', '19-West Bengal')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('20', 'Jharkhand', '20-Jharkhand')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('21', 'Odisha', '21-Odisha')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('22', 'Chhattisgarh', '22-Chhattisgarh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('23', 'Madhya Pradesh', '23-Madhya Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('24', 'Gujarat', '24-Gujarat')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('25', 'Daman & Diu', '25-Daman & Diu')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('26', 'Dadra & Nagar Haveli', '26-Dadra & Nagar Haveli')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('27', 'Maharashtra', '27-Maharashtra')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('29', 'Karnataka', '29-Karnataka')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('30', 'Goa', '30-Goa')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('31', 'Lakshadweep', '31-Lakshadweep')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('32', 'Kerala', '32-Kerala')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('33', 'Tamil Nadu', '33-Tamil Nadu')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('34', 'Puducherry', '34-Puducherry')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('35', 'Andaman & Nicobar Islands', '35-Andaman & Nicobar Islands')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('36', 'Telangana', '36-Telangana')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('37', 'Andhra Pradesh', '37-Andhra Pradesh')");
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('38', 'Ladakh', '38-Ladakh')");
        // '98' is inserted last, so it is the last row in id order.
        db.execSQL("INSERT INTO gst_state_code_tbl (state_code, state_name, merge) VALUES ('98', 'Other Territory', '98-Other Territory')");

        /******* initial gst data ********/
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'None',  0, 0, 0)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'Exempted',  0, 0, 0)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 0%',  0, 0, 0)");
         // In every row sgst plus cgst equals igst. Here 0.125 + 0.125 = 0.25, and for 18%, 9 + 9
         // = 18.
         db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 0.25%',  0.125, 0.125, 0.25)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 3%',  1.5, 1.5, 3)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 5%',  2.5, 2.5, 5)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 12%',  6, 6, 12)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 18%',  9, 9, 18)");
        db.execSQL("INSERT INTO gst_tbl  VALUES( "+getNextId(db, "gst_tbl", "gst_id")+", 'GST 28%',  14, 14, 28)");

        // These categories get ids 1 to 5 in insert order through AUTOINCREMENT.
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Petrol', 0)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Rent', 1)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Salary',1)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Tea', 1)");
        db.execSQL("INSERT INTO expense_category_tbl (expense_category_name,expense_category_type) VALUES ('Transport', 0)");
    }

}
