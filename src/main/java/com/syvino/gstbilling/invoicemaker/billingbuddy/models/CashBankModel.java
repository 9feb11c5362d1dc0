/*
 * Mutable record for a cash or bank account tied to a company: identity, bank details, UPI id,
 * opening balance with its date, current balance and several int flags. The flags use int rather
 * than boolean, so any value can be stored and callers decide how to read non-zero values. balance
 * and opening_bal are independent fields; nothing here derives one from the other. setCurrent is a
 * plain boolean whose accessors are isSetCurrent and setSetCurrent, which keeps bean-style naming.
 * @Keep preserves names against shrinking.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class CashBankModel {
    int cash_bank_id;
    int company_id;
    /**
     * Flag kept as an int; no check limits it to 0 or 1.
     */
    int isbank;
    String cash_bank_name;
    String account_holder_name;
    /**
     * Opening balance and its date are set separately, and the date is a string with no format
     * enforced.
     */
    double opening_bal;
    String opening_bal_date;
    String bank_name;
    String bank_account_no;
    String ifsc_code;
    /**
     * Both print flags are ints like isbank and are stored as given.
     */
    int print_bank_account;
    int print_upi;
    int is_default ;
    /**
     * Balance is independent of opening_bal and must be set explicitly; it is not updated by any
     * method here.
     */
    double balance ;
    String upi_id ;
    /**
     * The field is named like a setter, so its generated accessors become isSetCurrent and
     * setSetCurrent.
     */
    boolean setCurrent ;

    public String getAccount_holder_name() {
        return account_holder_name;
    }

    public double getBalance() {
        return balance;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public int getCash_bank_id() {
        return cash_bank_id;
    }

    public String getCash_bank_name() {
        return cash_bank_name;
    }

    public int getCompany_id() {
        return company_id;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public int getIs_default() {
        return is_default;
    }

    public int getIsbank() {
        return isbank;
    }

    public double getOpening_bal() {
        return opening_bal;
    }

    public String getOpening_bal_date() {
        return opening_bal_date;
    }

    public int getPrint_bank_account() {
        return print_bank_account;
    }

    public int getPrint_upi() {
        return print_upi;
    }

    public String getUpi_id() {
        return upi_id;
    }

    /**
     * Reads the setCurrent flag; it is false until setSetCurrent(true) is called.
     */
    public boolean isSetCurrent() {
        return setCurrent;
    }

    public void setAccount_holder_name(String account_holder_name) {
        this.account_holder_name = account_holder_name;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBank_account_no(String bank_account_no) {
        this.bank_account_no = bank_account_no;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCash_bank_id(int cash_bank_id) {
        this.cash_bank_id = cash_bank_id;
    }

    public void setCash_bank_name(String cash_bank_name) {
        this.cash_bank_name = cash_bank_name;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setIfsc_code(String ifsc_code) {
        this.ifsc_code = ifsc_code;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public void setIsbank(int isbank) {
        this.isbank = isbank;
    }

    public void setOpening_bal(double opening_bal) {
        this.opening_bal = opening_bal;
    }

    public void setOpening_bal_date(String opening_bal_date) {
        this.opening_bal_date = opening_bal_date;
    }

    public void setPrint_bank_account(int print_bank_account) {
        this.print_bank_account = print_bank_account;
    }

    public void setPrint_upi(int print_upi) {
        this.print_upi = print_upi;
    }

    public void setSetCurrent(boolean setCurrent) {
        this.setCurrent = setCurrent;
    }

    public void setUpi_id(String upi_id) {
        this.upi_id = upi_id;
    }
}
