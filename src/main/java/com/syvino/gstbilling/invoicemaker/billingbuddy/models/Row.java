package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One origin's row of a DistanceResponse: an element per destination with its distance and
 * duration (each a display text and a value in metres or seconds).
 */
@Keep
public class Row {

    @SerializedName("elements")
    private List<Element> elements;

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    @Keep
    public static class Element {
        @SerializedName("distance")
        private TextValue distance;

        @SerializedName("duration")
        private TextValue duration;

        @SerializedName("status")
        private String status;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }

        public String getStatus() {
            return status;
        }
    }

    @Keep
    public static class TextValue {
        @SerializedName("text")
        private String text;

        @SerializedName("value")
        private long value;

        public String getText() {
            return text;
        }

        public long getValue() {
            return value;
        }
    }
}
