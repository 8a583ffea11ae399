/*
 * Lets the user pick a category from a server-supplied list and returns the choice to the caller.
 * onCreate sets up the screen and calls getHealth, whose success callback stores the parsed
 * ConfResult in a field and posts message 1 when the code is "0". The handler then builds
 * CategoryAdapter over confResult.data and wires item clicks. A click returns the chosen entry's
 * val under "leibie" with result code 100, then finishes.
 */
package com.velleno.bodhi.community.cn.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.ConfResult;
import com.velleno.bodhi.community.cn.net.DataBackInterFace;
import com.velleno.bodhi.community.cn.net.NetworkManager;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeCategoryActivity extends FragmentActivity {

	private static final String TAG = "ChangeCategoryActivity";
	private ListView listView;
	private CategoryAdapter categoryAdapter;
	ConfResult confResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_change_category);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("类别选择");
		listView = (ListView) findViewById(R.id.listView);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button finishes without setting a result, so the caller gets no
				// "leibie" extra.
				ChangeCategoryActivity.this.finish();
			}
		});
		getHealth();
	}

	/**
	 * Posts {"key":"health_"} with an empty token. A network failure says so; on any failure the list
	 * stays empty.
	 */
	public void getHealth() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", "health_");
			String json = NetworkManager.getinstance().mapToJson(map);
			NetworkManager.getinstance().postDataFromServe("https://api.example/conf/list", json, "", new DataBackInterFace() {
				@Override
				public String onSuccess(String json) {
					// Kept in a field because the handler and the item click read it later; a
					// reply whose code is not "0" is stored but never shown.
					confResult = new Gson().fromJson(json, ConfResult.class);
					if (confResult.code.equals("0")) {
						handler.sendEmptyMessage(1);
					}
					return null;
				}
				@Override
				public void onFailure(String err) {
					ToastUtil.showMessage("网络异常");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled; other values go straight to the default handling.
			if (msg.what == 1) {
				try {
					categoryAdapter = new CategoryAdapter(confResult.data,ChangeCategoryActivity.this);
					listView.setAdapter(categoryAdapter);
					categoryAdapter.notifyDataSetChanged();
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent();
							// position indexes confResult.data directly, which matches the rows
							// because the adapter was built over that same list.
							intent.putExtra("leibie", confResult.data.get(position).val);
							setResult(100, intent);
							finish();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};
	class CategoryAdapter extends BaseAdapter {
		private List<ConfResult.Data> mList;
		private Context mContext;
		public CategoryAdapter(List<ConfResult.Data> mList, Context mContext) {
			this.mList = mList;
			this.mContext = mContext;
		}
		@Override
		public int getCount() {
			// A null data list shows as empty instead of failing.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when no old row is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.change_person_layout, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.tv_person_type);
				holder.checkBox = (TextView)convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ConfResult.Data checkBean = mList.get(position);
			holder.textView.setText(checkBean.val);
			// The checkbox view of the row layout is always hidden here, since this list keeps no
			// selection state.
			holder.checkBox.setVisibility(View.INVISIBLE);
			return convertView;
		}

	}
	class ViewHolder {
		TextView textView;//文字
		TextView checkBox;//选中
	}
}
