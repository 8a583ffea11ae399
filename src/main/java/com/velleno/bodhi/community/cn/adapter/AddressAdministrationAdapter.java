/*
 * Builds the rows of a saved-address list from the AddressListResult.Data items in the inherited
 * list. getView reuses a recycled row through its ViewHolder tag, then fills in the name, the
 * phone, the joined address and a default marker, and wires two buttons. Delete reads the "User"
 * object from SpUtils. With a user it passes the address ua_id and the token to the presenter of
 * the hosting AddressAdministrationActivity, and without one it opens LoginActivity. The edit icon
 * opens AddressDetailsActivity with ua_id as the "id" extra, and every bind closes the row's swipe
 * menu.
 */
package com.velleno.bodhi.community.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.base.MyAdapter;
import com.velleno.bodhi.community.cn.entity.AddressListResult;
import com.velleno.bodhi.community.cn.entity.LoginResult;
import com.velleno.bodhi.community.cn.login.LoginActivity;
import com.velleno.bodhi.community.cn.mine.AddressAdministrationActivity;
import com.velleno.bodhi.community.cn.mine.AddressDetailsActivity;
import com.velleno.bodhi.community.cn.utils.SpUtils;

public class AddressAdministrationAdapter extends MyAdapter {
    /**
     * Also serves as the host screen: the delete handler casts it to
     * AddressAdministrationActivity, so building the adapter with any other context makes a delete
     * tap throw ClassCastException.
     */
    Context mContext;
    /**
     * Reassigned on every getView call, so it refers only to the row being bound right now.
     */
    ViewHolder viewHolder;

    public AddressAdministrationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.address_administration_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.default_tv = (TextView) convertView.findViewById(R.id.default_tv);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.change = (ImageView) convertView.findViewById(R.id.change);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            viewHolder.mViewCache = convertView.findViewById(R.id.mViewCache);
            viewHolder.rl = convertView.findViewById(R.id.rl);
            // The tag lets a recycled convertView skip the findViewById lookups in the else branch
            // below.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        AddressListResult.Data data = (AddressListResult.Data) list.get(position);

        viewHolder.name.setText(data.name);
        viewHolder.phone.setText(data.phone);
        // The parts are joined with no separator, e.g. "A" + "B" + "C" + "12 Road" gives "ABC12
        // Road", and a null part prints as the text null.
        viewHolder.address.setText(data.p_name+data.c_name+data.a_name+data.address_detail);
        // Only the exact string "1" shows the marker. Any other value uses INVISIBLE, which keeps
        // the marker's space, and a null is_default throws NullPointerException.
        if (data.is_default.equals("1"))
        viewHolder.default_tv.setVisibility(View.VISIBLE);
        else viewHolder.default_tv.setVisibility(View.INVISIBLE);
        // The listener is wrapped in ClickProxy, and a new one is set on every bind, so a recycled
        // row never keeps the handler of its previous item.
        viewHolder.delete.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            // Captures the index this row was bound for, and the item is looked up again from list
            // when the tap happens.
            int pos = position;

            @Override
            public void onClick(View v) {
                AddressListResult.Data data = (AddressListResult.Data) list.get(pos);

                // A missing stored user is treated as logged out and sends the user to log in
                // rather than deleting.
                LoginResult userInfo = (LoginResult) SpUtils.getObject(mContext, "User");
                if (userInfo != null) {
                    ((AddressAdministrationActivity)mContext).addressAdministrationPresenter.delete(data.ua_id,userInfo.data.token);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }

            }
        }));

        viewHolder.change.setOnClickListener(new View.OnClickListener() {
            int pos = position;

            @Override
            public void onClick(View v) {

                    AddressListResult.Data data = (AddressListResult.Data) list.get(pos);

                Intent intent = new Intent(mContext,AddressDetailsActivity.class);
                intent.putExtra("id",data.ua_id);
                mContext.startActivity(intent);


            }
        });
            // Closes any swipe menu left open by the item this recycled row showed before.
            viewHolder.mViewCache.smoothClose();
        return convertView;
    }

    class ViewHolder {
        public SwipeMenuLayout mViewCache;
        public TextView name;
        public TextView phone;
        public TextView default_tv;
        public TextView address;
        public ImageView change;
        public TextView delete;
        public RelativeLayout rl;
    }
}
