/*
 * Maps a JSON reply holding address lists, rows and a status string onto fields through Gson's
 * @SerializedName keys, and offers getters and setters over them.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class DistanceResponse {
    @SerializedName("destination_addresses")
    private List<String> destinationAddresses;

    @SerializedName("origin_addresses")
    private List<String> originAddresses;

    /**
     * Gson parses each element into the Row type; this list, like the others here, stays null when
     * its key is absent from the reply.
     */
    @SerializedName("rows")
    private List<Row> rows;

    /**
     * Kept as raw text; nothing in this class checks it, so callers decide whether the rows are
     * usable.
     */
    @SerializedName("status")
    private String status;

    public List<String> getDestinationAddresses() {
        return destinationAddresses;
    }

    public List<String> getOriginAddresses() {
        return originAddresses;
    }

    public List<Row> getRows() {
        return rows;
    }

    public String getStatus() {
        return status;
    }

    public void setDestinationAddresses(List<String> destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    public void setOriginAddresses(List<String> originAddresses) {
        this.originAddresses = originAddresses;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
