/*
 * Shows in-site messages in a ListView, with a red dot on the ones flagged new. The list is filled
 * locally with seven identical sample entries, all flagged new. It is then handed to an inner
 * BaseAdapter that inflates one row layout per item. Rows are recycled through a ViewHolder kept
 * in each row view's tag.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.bean.StationMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class StationMessageActivity extends FragmentActivity {

    private ImageView img_back;
    private TextView tv_title;

    private ListView listView;
    private List<StationMessageInfo> list;
    private StationMessageAdapter stationMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_message);

        listView = findViewById(R.id.listView);

        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("站内信");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = new ArrayList<>();
        // Seven entries are built locally with the same text and time, each flagged new, so every
        // row shows the red dot.
        for (int i = 0; i < 7; i++) {
            StationMessageInfo info = new StationMessageInfo();
            info.setTitle("你的消息内容是什么你的消息内容是什么");
            info.setTimes("2019-12-29 23:29");
            info.setNew(true);
            list.add(info);
        }
        // The adapter keeps this same list object, so later changes to it appear after another
        // notifyDataSetChanged.
        stationMessageAdapter = new StationMessageAdapter(list, this);
        listView.setAdapter(stationMessageAdapter);
        stationMessageAdapter.notifyDataSetChanged();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });


    }

    class StationMessageAdapter extends BaseAdapter {
        private List<StationMessageInfo> mList;
        private Context mContext;

        public StationMessageAdapter(List<StationMessageInfo> list, Context context) {

            mList = list;
            mContext = context;


        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            if (mList != null) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // Only a fresh row is inflated and has its views looked up. A recycled row reuses the
            // holder stored in its tag, which avoids repeating findViewById while scrolling.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.station_message_layout, viewGroup, false);

                holder = new ViewHolder();
                holder.tv_message_info = view.findViewById(R.id.tv_message_info);
                holder.tv_timer = view.findViewById(R.id.tv_timer);
                holder.img_red = view.findViewById(R.id.img_red);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_message_info.setText(mList.get(position).getTitle());
            holder.tv_timer.setText(mList.get(position).getTimes());
            // Both branches must set visibility, because a recycled row may still show the dot
            // from an earlier new item. INVISIBLE keeps the dot's space, so the text does not
            // shift.
            if (mList.get(position).isNew()) {
                holder.img_red.setVisibility(View.VISIBLE);
            } else {
                holder.img_red.setVisibility(View.INVISIBLE);
            }


            return view;
        }
    }

    /**
     * Caches one row's views; one is created per inflated row and stored as that row's tag.
     */
    class ViewHolder {
        TextView tv_message_info, tv_timer;
        ImageView img_red;
    }


}
