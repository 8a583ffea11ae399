/*
 * Each row is inflated once and given three text watchers. Binding points the row at the
 * Information for its position, and edits then flow from the EditTexts into that object. The host
 * reads the result through getInformation, which returns the adapter's own list, so nothing is
 * copied out.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.Information;

import java.util.List;

/**
 * One form per traveller: name, mobile number and ID card number. What is typed goes straight into
 * the row's Information, so getInformation always returns the forms as filled in.
 */
public class PlaceOrderAdapter extends MyAdapter<Information> {
    Context mContext;
    /**
     * Overwritten by every getView call. The watchers therefore capture a local copy rather than
     * this field.
     */
    ViewHolder viewHolder;

    public PlaceOrderAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_place_order, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.name = (EditText) convertView.findViewById(R.id.name);
            viewHolder.mobile = (EditText) convertView.findViewById(R.id.mobile);
            viewHolder.id_card = (EditText) convertView.findViewById(R.id.id_card);
            // The anonymous watchers need this row's own holder. Reading the shared field instead
            // would write into whichever row was bound last.
            final ViewHolder holder = viewHolder;
            // The watchers write into whichever Information the row shows at the time; while the
            // row is being rebound that is none, so setting the old texts writes nothing.
            viewHolder.name.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Stored trimmed: typing "  abc " keeps "abc" in the data while the field
                    // still shows the spaces.
                    if (holder.data != null) holder.data.name = s.toString().trim();
                }
            });
            viewHolder.mobile.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.data != null) holder.data.mobile = s.toString().trim();
                }
            });
            viewHolder.id_card.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.data != null) holder.data.id = s.toString().trim();
                }
            });
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        Information data = list.get(position);
        // The order is clear, fill, then attach. Setting data before the setText calls would copy
        // the new texts into the element this reused row showed before.
        viewHolder.data = null;
        // Numbered from 1, so position 0 gets the title ending in 1.
        viewHolder.title.setText("出行人" + (position + 1));
        // A null field shows as empty text, because TextView treats a null text as empty.
        viewHolder.name.setText(data.name);
        viewHolder.mobile.setText(data.mobile);
        viewHolder.id_card.setText(data.id);
        viewHolder.data = data;
        return convertView;
    }

    /**
     * The travellers in order, with what was typed into each form.
     */
    public List<Information> getInformation() {
        // Returns the live list, not a copy. Edits typed after the call also show up in it.
        return list;
    }

    class ViewHolder {
        public TextView title;
        public EditText name;
        public EditText mobile;
        public EditText id_card;
        /**
         * The element this row's watchers write into. It is null only while getView is filling the
         * fields.
         */
        public Information data;
    }

    /**
     * Empty before and on callbacks let each watcher implement only afterTextChanged. Being
     * static, it holds no reference to the adapter.
     */
    abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
