/*
 * Feeds a list of Gst entries to an AdapterView such as a Spinner, using the convertView pattern.
 * A row layout is inflated only when no recycled view is offered. The TextViews it looks up are
 * cached in a GstViewHolder stored as the view's tag.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.R;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Gst;

import java.util.List;

public class GstSpinnerAdapter extends BaseAdapter {
    private Context context;
    private List<Gst> gstList;

    public static class GstViewHolder {
        public TextView idText;
        public TextView nameText;
    }

    public GstSpinnerAdapter(Context context, List<Gst> list) {
        this.context = context;
        this.gstList = list;
    }

    @Override
    public int getCount() {
        return this.gstList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.gstList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an entry when the list changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GstViewHolder gstViewHolder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            gstViewHolder = new GstViewHolder();
            convertView = inflater.inflate(R.layout.sp_item, null);
            gstViewHolder.nameText = convertView.findViewById(R.id.customer_name_text);
            gstViewHolder.idText = convertView.findViewById(R.id.sp_item_id);
            convertView.setTag(gstViewHolder);
        } else {
            // A recycled view always carries the holder that was set as its tag when it was first
            // inflated here.
            gstViewHolder = (GstViewHolder) convertView.getTag();
        }

        gstViewHolder.nameText.setText(this.gstList.get(position).getGst_name());
        // Concatenating with an empty string turns the id into text, so setText receives a
        // CharSequence.
        gstViewHolder.idText.setText("" + this.gstList.get(position).getGst_id());
        return convertView;
    }
}
