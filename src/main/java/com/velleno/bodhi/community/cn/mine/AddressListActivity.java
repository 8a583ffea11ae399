/*
 * Shows a fixed list of seven identical addresses in a ListView, with a back arrow that finishes
 * the screen. onCreate builds the AddressList beans, hands them to the inner AddressAdapter and
 * binds it to the list; the adapter inflates list_layout rows and reuses them through ViewHolder
 * tags.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.AddressList;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends FragmentActivity {
    private static final String TAG = "AddressListActivity";
    private ImageView img_back;
    private TextView tv_title;
    private ListView listView;
    private AddressAdapter addressAdapter;
    private List<AddressList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_layout);
        listView = (ListView) findViewById(R.id.listView);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("地址管理");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = new ArrayList<>();
        // Seven entries with the same values are added, giving seven identical rows.
        for (int i=0;i<7;i++){
            AddressList addressList = new AddressList();
            addressList.setAddress("某某区某某路100号");
            addressList.setName("张三");
            addressList.setPhone("1345555555555");
            list.add(addressList);
        }
        addressAdapter = new AddressAdapter(list, this);
        listView.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();

    }



    /**
     * Keeps the list reference it is given, so later changes to that list show after
     * notifyDataSetChanged.
     */
    class AddressAdapter extends BaseAdapter {
        private List<AddressList> mList;
        private Context mContext;

        public AddressAdapter(List<AddressList> list, Context ctx) {
            this.mList = list;
            this.mContext = ctx;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id, so an id follows the position, not the entry, if
            // the list changes order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when no recycled row is offered; otherwise the holder stored
            // in the row's tag supplies the views already looked up.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_layout,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_message_info = convertView.findViewById(R.id.tv_message_info);
                viewHolder.tv_timer = convertView.findViewById(R.id.tv_timer);
                viewHolder.img_red = convertView.findViewById(R.id.img_red);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The phone goes in tv_message_info and the address in tv_timer; the name is not
            // shown.
            viewHolder.tv_message_info.setText(mList.get(position).getPhone());
            viewHolder.tv_timer.setText(mList.get(position).getAddress());
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView tv_message_info;
        TextView tv_timer;
        ImageView img_red;
    }
}
