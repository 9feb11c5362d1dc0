package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

// Marker type that only serves as the parameter of the category filter's extra constructor.
public abstract class FilterArgsMarker { }
