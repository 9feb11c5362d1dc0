/*
 * Routes two kinds of framework callbacks through one class so that a single listener type can
 * serve several screens. Window-inset callbacks go to the static insets handler of the screen
 * chosen by the classId fixed at construction, while task-completion callbacks all go to the
 * review helper.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.reports

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.AddEditTransport
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.ViewTransport
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReviewHelper

// Shared callback implementation; classId selects which behaviour runs.
class ReportDispatcher(val classId: Int) : OnApplyWindowInsetsListener, OnCompleteListener<Any> {

    override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        // Ids 0 to 6 each map to one screen; every other value, including 7 or a negative, falls
        // to ViewTransport, so an unexpected id never throws here.
        return when (classId) {
            0 -> ItemSaleSummaryReport.applyInsets(view, windowInsetsCompat)
            1 -> ItemWisePNLReport.onApplyWindowInsets(view, windowInsetsCompat)
            2 -> ProfitAndLossReport.applyWindowInsets(view, windowInsetsCompat)
            3 -> SaleReport.applyInsets(view, windowInsetsCompat)
            4 -> StockReport.applyInsets(view, windowInsetsCompat)
            5 -> AddEditTransport.applySystemBarInsets(view, windowInsetsCompat)
            6 -> SelectTransport.applyWindowInsets(view, windowInsetsCompat)
            else -> ViewTransport.applySystemBarInsets(view, windowInsetsCompat)
        }
    }

    override fun onComplete(task: Task<Any>) {
        // classId plays no part here: every instance hands the finished task to the same handler.
        ReviewHelper.handleCompletion(task)
    }
}
