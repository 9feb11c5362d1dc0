/*
 * RecyclerView adapter that lists past orders with id, payment date, amount, a plan label and an
 * optional expiry date. The amount is the larger of the total and payment amounts. The plan label
 * comes from the plan name combined with the printer_added flag. The expiry row is hidden when no
 * expiry date is set. No click listener is taken, so the rows only display data.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.BillingHelpers;
import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.OrderHistory;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter {

    public Activity activity;

    /**
     * Read on every count and bind, so the caller must notify the adapter after changing it.
     */
    public List<OrderHistory> orders;

    public OrderHistoryAdapter(Activity activity, List<OrderHistory> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderHistory orderHistoryActivity = this.orders.get(position);
        OrderHistoryViewHolder orderHistoryViewHolder = (OrderHistoryViewHolder) holder;
        orderHistoryViewHolder.orderIdText.setText(orderHistoryActivity.getOrder_id());
        orderHistoryViewHolder.paymentDateText.setText(orderHistoryActivity.getPayment_date());
        // Shows whichever of total_amount and payment_amount is larger, and the payment amount on
        // a tie. Example: a total of 1000 with a payment of 800 shows the formatted 1000 followed
        // by " /-".
        if (orderHistoryActivity.getTotal_amount() > orderHistoryActivity.getPayment_amount()) {
            orderHistoryViewHolder.amountText.setText(FormatUtils.currencyFormat.format(orderHistoryActivity.getTotal_amount()) + " /-");
        } else {
            orderHistoryViewHolder.amountText.setText(FormatUtils.currencyFormat.format(orderHistoryActivity.getPayment_amount()) + " /-");
        }
        if (orderHistoryActivity.getPlan_name() != null) {
            // Visibility is set in both branches because holders are recycled; a label hidden for
            // one order must be shown again for the next.
            orderHistoryViewHolder.planText.setVisibility(View.VISIBLE);
            // Plan name "NONE" means printer only. Otherwise a "POS" prefix picks POS or Basic,
            // and printer_added 1 or 0 adds or leaves out "+ Printer". Example: "POS_LIFETIME"
            // with printer_added 1 shows "POS Plan + Printer".
            if (orderHistoryActivity.getPlan_name().equals("NONE")) {
                orderHistoryViewHolder.planText.setText("Printer");
            } else if (orderHistoryActivity.getPlan_name().startsWith("POS") && orderHistoryActivity.getPrinter_added() == 1) {
                orderHistoryViewHolder.planText.setText("POS Plan + Printer");
            } else if (orderHistoryActivity.getPlan_name().startsWith("POS") && orderHistoryActivity.getPrinter_added() == 0) {
                orderHistoryViewHolder.planText.setText("POS Plan");
            } else if (!orderHistoryActivity.getPlan_name().startsWith("POS") && orderHistoryActivity.getPrinter_added() == 1) {
                orderHistoryViewHolder.planText.setText("Basic Plan + Printer");
            } else if (!orderHistoryActivity.getPlan_name().startsWith("POS") && orderHistoryActivity.getPrinter_added() == 0) {
                orderHistoryViewHolder.planText.setText("Basic Plan");
            }
        } else {
            orderHistoryViewHolder.planText.setVisibility(View.GONE);
        }
        // A null and an empty expiry date both hide the expiry row, and the early return skips the
        // plan check below.
        if (orderHistoryActivity.getExpiry_date() == null || orderHistoryActivity.getExpiry_date().isEmpty()) {
            orderHistoryViewHolder.expiryContainer.setVisibility(View.GONE);
            return;
        }
        // Shown again here because a recycled holder may have hidden the row for an earlier order.
        orderHistoryViewHolder.expiryContainer.setVisibility(View.VISIBLE);
        // "POS_LIFETIME" shows "Lifetime" instead of the stored date; every other plan shows the
        // date string as stored.
        if (orderHistoryActivity.getPlan_name().equals("POS_LIFETIME")) {
            orderHistoryViewHolder.expiryText.setText("Lifetime");
        } else {
            orderHistoryViewHolder.expiryText.setText(orderHistoryActivity.getExpiry_date());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderHistoryViewHolder(BillingHelpers.inflateLayout(parent, R.layout.layout_order_history_item, null));
    }

    /**
     * Views are found once when the holder is created, and onBindViewHolder only changes their
     * text and visibility.
     */
    public static class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView expiryText;
        RelativeLayout expiryContainer;
        TextView orderIdText;
        TextView paymentDateText;
        TextView planText;

        public OrderHistoryViewHolder(View view) {
            super(view);
            this.orderIdText = view.findViewById(R.id.textOrderId);
            this.paymentDateText = view.findViewById(R.id.textPaymentDate);
            this.amountText = view.findViewById(R.id.textTotalAmount);
            this.expiryText = view.findViewById(R.id.textExpiryDate);
            this.expiryContainer = view.findViewById(R.id.containerExpiryDate);
            this.planText = view.findViewById(R.id.textPlan);
        }
    }
}
