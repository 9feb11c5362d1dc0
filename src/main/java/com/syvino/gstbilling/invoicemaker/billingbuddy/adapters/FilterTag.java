/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

public abstract class FilterTag {}
