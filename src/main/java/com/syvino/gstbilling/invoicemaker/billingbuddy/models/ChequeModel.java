/*
 * Mutable record for a cheque: who it is from, its number, description, amount, status, receive
 * and deposit dates, and the account it was deposited into. It also carries a reference pair,
 * ref_id with the ref_obj string. Party and deposit account are both stored as an id plus a name,
 * so the two can disagree if only one is updated. Dates and status are free strings with no
 * validation. @Keep preserves names against shrinking.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

@Keep
public class ChequeModel {
    int cheque_id;
    int company_id;
    /**
     * ref_id is paired with ref_obj; the pair is stored as given and not resolved or checked here.
     */
    int ref_id;
    String party_name;
    /**
     * The id and party_name are independent fields, so keeping them consistent is the caller's
     * job.
     */
    int party_id ;
    /**
     * Int flag as in CashBankModel; any int value is accepted.
     */
    int isbank ;
    String ref_obj;
    String cheque_no ;
    String receive_date ;
    /**
     * Both dates are strings, so no format or ordering between receive and deposit is checked.
     */
    String deposite_date ;
    String cheque_desc ;
    double amount ;
    /**
     * Free-text status with no fixed set of values enforced here.
     */
    String status ;
    /**
     * Deposit account id and name must be kept in step by whoever sets them; unset, the id reads 0
     * and the name null.
     */
    int deposite_account_id ;
    String deposite_account_name ;

    public double getAmount() {
        return amount;
    }

    public String getCheque_desc() {
        return cheque_desc;
    }

    public int getCheque_id() {
        return cheque_id;
    }

    public String getCheque_no() {
        return cheque_no;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getDeposite_account_id() {
        return deposite_account_id;
    }

    public String getDeposite_account_name() {
        return deposite_account_name;
    }

    public String getDeposite_date() {
        return deposite_date;
    }

    public int getIsbank() {
        return isbank;
    }

    public int getParty_id() {
        return party_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public String getReceive_date() {
        return receive_date;
    }

    public int getRef_id() {
        return ref_id;
    }

    public String getRef_obj() {
        return ref_obj;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCheque_desc(String cheque_desc) {
        this.cheque_desc = cheque_desc;
    }

    public void setCheque_id(int cheque_id) {
        this.cheque_id = cheque_id;
    }

    public void setCheque_no(String cheque_no) {
        this.cheque_no = cheque_no;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setDeposite_account_id(int deposite_account_id) {
        this.deposite_account_id = deposite_account_id;
    }

    public void setDeposite_account_name(String deposite_account_name) {
        this.deposite_account_name = deposite_account_name;
    }

    public void setDeposite_date(String deposite_date) {
        this.deposite_date = deposite_date;
    }

    public void setIsbank(int isbank) {
        this.isbank = isbank;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public void setParty_name(String party_name) {
        this.party_name = party_name;
    }

    public void setReceive_date(String receive_date) {
        this.receive_date = receive_date;
    }

    public void setRef_id(int ref_id) {
        this.ref_id = ref_id;
    }

    public void setRef_obj(String ref_obj) {
        this.ref_obj = ref_obj;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
