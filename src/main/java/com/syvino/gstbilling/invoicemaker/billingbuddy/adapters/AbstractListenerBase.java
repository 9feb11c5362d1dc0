/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

public abstract class AbstractListenerBase {

}
