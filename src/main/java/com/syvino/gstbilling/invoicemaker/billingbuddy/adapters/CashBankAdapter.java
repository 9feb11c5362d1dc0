/*
 * Shows a mixed list of cash/bank accounts and category headers in a RecyclerView. A model whose
 * cash_bank_id is -100 is drawn with the header layout, and any other model with the account
 * layout. onBindViewHolder fills the account views from the CashBankModel, then the holder's bind
 * attaches CashBankClickListener instances. Each listener carries a mode number that picks one of
 * the static dispatch methods here. All of those methods end in the shared
 * CashBankItemListener.onCashBankSelected, with the position, the model and the tapped view.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CashBankModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.FormatUtils;

import java.util.List;

public class CashBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String label;
    public Activity activity;
    /**
     * Backing list shared with the caller by reference; header and account entries live in it
     * together, and headers are marked by id -100.
     */
    public List<CashBankModel> items;
    /**
     * Receives every tap from both row types; the View argument is the only thing that differs
     * between a card tap, an image tap and a delete tap.
     */
    public CashBankItemListener listener;

    public CashBankAdapter(Activity ctx, List<CashBankModel> items, CashBankItemListener listener) {
        this.activity = ctx;
        this.items = items;
        this.label = label;
        this.listener = listener;
    }


    /**
     * Sentinel id -100 gives type 2 (header) and any other id gives type 1 (account).
     * onCreateViewHolder and onBindViewHolder switch on these same two numbers, so a new row type
     * has to be added in all three places.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getCash_bank_id() == -100) {
            return 2; // header category
        } else {
            return 1; // 1 - item
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType produces only 1 or 2, so these two cases cover every type this adapter
        // creates.
        switch (viewType) {
            case 1: {
                view = inflater.inflate(R.layout.cash_bank_adapter_item, null);
                holder = new CashBankViewHolder(view);
                break;
            }
            case 2: {
                view = inflater.inflate(R.layout.cash_bank_header_layout, null);
                holder = new CashBankHeaderViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CashBankModel cashBankModel = items.get(position);
        // The casts below match the holder class that onCreateViewHolder built for the same type
        // number.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1: {
                CashBankViewHolder helper = (CashBankViewHolder) holder;

                helper.nameView.setText(cashBankModel.getCash_bank_name());

                // print_bank_account and print_upi are flags: 1 shows the label, any other value
                // hides it. Both branches set the visibility so a recycled row does not keep the
                // previous account's state.
                if (cashBankModel.getPrint_bank_account() == 1) {
                    helper.bankAccountView.setVisibility(View.VISIBLE);
                } else {
                    helper.bankAccountView.setVisibility(View.GONE);
                }

                if (cashBankModel.getPrint_upi() == 1) {
                    helper.upiView.setVisibility(View.VISIBLE);
                } else {
                    helper.upiView.setVisibility(View.GONE);
                }

                // Precondition: getBank_account_no() returns a non-null string. An empty number
                // hides the view instead of showing a blank line.
                if (cashBankModel.getBank_account_no().length() > 0) {
                    helper.accountNumberView.setVisibility(View.VISIBLE);
                    helper.accountNumberView.setText(cashBankModel.getBank_account_no());
                } else {
                    helper.accountNumberView.setVisibility(View.GONE);
                }

                helper.balanceView.setText(FormatUtils.currencyFormat.format(cashBankModel.getBalance()));
                // Listeners are rebuilt on every bind so they capture this row's position and
                // model, not those of the row the view was recycled from.
                helper.bind(position, cashBankModel, listener);
                break;
            }
            case 2: {
                CashBankHeaderViewHolder helper = (CashBankHeaderViewHolder) holder;
                helper.bind(position, cashBankModel, listener);
                break;
            }
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for header rows; a tap on the header text is sent as mode 2 through
     * CashBankClickListener to dispatchClick below.
     */
    public static class CashBankHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        public CashBankHeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            headerView = (TextView) itemView.findViewById(R.id.header_view);
        }

        private static void forwardClick(CashBankItemListener listener, int position,
                                         CashBankModel configureModel, View view) {
            listener.onCashBankSelected(position, configureModel, view);
        }

        /**
         * Static so CashBankClickListener can reach it without a holder instance; it passes the
         * header's model straight to onCashBankSelected.
         */
        public static void dispatchClick(CashBankItemListener listener, int position,
                                         CashBankModel configureModel, View view) {
            forwardClick(listener, position, configureModel, view);
        }

        public void bind(int position, CashBankModel configureModel,
                         CashBankItemListener listener) {
            this.headerView.setOnClickListener(new CashBankClickListener(listener, position, configureModel, 2));
        }
    }

    /**
     * Holder for account rows; the view lookups run once here and the fields are reused on every
     * rebind.
     */
    public static class CashBankViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView bankAccountView;
        TextView upiView;
        TextView accountNumberView;
        TextView balanceView;
        CardView card;
        ImageView cardImage;
        View deleteButton;

        public CashBankViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.cash_bank_name);
            bankAccountView = (TextView) itemView.findViewById(R.id.bank_account);
            upiView = itemView.findViewById(R.id.upi);
            accountNumberView = itemView.findViewById(R.id.account_no);
            balanceView = itemView.findViewById(R.id.balance);
            card = itemView.findViewById(R.id.card);
            cardImage = itemView.findViewById(R.id.card_image);
            deleteButton = itemView.findViewById(R.id.btnDeleteCashBankAccount);
        }

        private static void forwardMenuClick(CashBankItemListener listener, int position,
                                             CashBankModel cashBankModel, View view) {
            listener.onCashBankSelected(position, cashBankModel, view);
        }

        private static void forwardClick(CashBankItemListener listener, int position,
                                         CashBankModel cashBankModel, View view) {
            listener.onCashBankSelected(position, cashBankModel, view);
        }

        /**
         * Reached from card taps (mode 0); it ends in the same listener call as dispatchClick.
         */
        public static void dispatchMenuClick(CashBankItemListener listener, int position,
                                             CashBankModel cashBankModel, View view) {
            CashBankViewHolder.forwardMenuClick(listener, position, cashBankModel, view);
        }

        public static void dispatchClick(CashBankItemListener listener, int position,
                                         CashBankModel cashBankModel, View view) {
            CashBankViewHolder.forwardClick(listener, position, cashBankModel, view);
        }

        /**
         * Card taps use mode 0, while the image and the delete button both use mode 1, so the
         * listener tells those two apart only by the View it receives.
         */
        public void bind(int position, CashBankModel cashBankModel, CashBankItemListener listener) {
            card.setOnClickListener(new CashBankClickListener(listener, position, cashBankModel, 0));
            cardImage.setOnClickListener(new CashBankClickListener(listener, position, cashBankModel, 1));
            deleteButton.setOnClickListener(new CashBankClickListener(listener, position, cashBankModel, 1));
        }
    }
}
