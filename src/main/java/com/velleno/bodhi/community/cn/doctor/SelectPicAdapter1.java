/*
 * Adapter for a grid of album pictures, each with a selection mark, that lets the user pick
 * pictures up to the cap passed to the constructor. Rows come from setData or addData. getView
 * loads each AlbumPicDate's path with Glide and draws its isSelect flag as one of two mark images.
 * A tap flips isSelect and keeps picList, the public list of chosen paths, in step with it. No new
 * pick is added once picList holds number entries.
 */
package com.velleno.bodhi.community.cn.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.bodhi.community.cn.R;
import com.velleno.bodhi.community.cn.entity.AlbumPicDate;
import com.velleno.bodhi.community.cn.utils.GlideRoundTransform;
import com.velleno.bodhi.community.cn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectPicAdapter1 extends BaseAdapter {

	/**
	 * Backing rows. setData swaps in the caller's list itself, so later changes the caller makes
	 * to that list show up here.
	 */
	List<AlbumPicDate> list1 = new ArrayList<>();

	/**
	 * Paths of the selected rows in the order they were tapped. Its size is what gets compared
	 * with number.
	 */
	public List<String> picList = new ArrayList<>();

	Context mContext;
	int number;

	public SelectPicAdapter1(Context context, int number) {
		mContext = context;
		this.number = number;
	}

	@Override
	public int getCount() {
		return list1.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the AlbumPicDate at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by all rows and overwritten on every bind, so the click handler reads its holder from
	 * the clicked view's tag instead.
	 */
	ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_pic1, null);

			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.select = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Glide.with(mContext).load(list1.get(position).path).apply(new RequestOptions().transform(new GlideRoundTransform(mContext,0))).into(viewHolder.img);
		if(list1.get(position).isSelect){
			viewHolder.select.setImageResource(R.mipmap.curriculum_select);
		}else{
			viewHolder.select.setImageResource(R.mipmap.curriculum_select_f);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			// Freezes the bound index for this listener. Each bind installs a new listener, so a
			// recycled row always acts on the row it last showed.
			int pos = position;
			@Override
			public void onClick(View v) {
				ViewHolder  holder = (ViewHolder) v.getTag();
				if(list1.get(pos).isSelect){
					list1.get(pos).isSelect = false;
					picList.remove(list1.get(pos).path);
					holder.select.setImageResource(R.mipmap.curriculum_select_f);
				}else{
					// With number 3 and three paths already chosen, the add is skipped and a
					// message quoting 3 is shown. Deselecting one picture frees a slot.
					if(picList.size()<number){
						list1.get(pos).isSelect = true;
						picList.add(list1.get(pos).path);
						holder.select.setImageResource(R.mipmap.curriculum_select);
					}else{
						ToastUtil.showMessage("上传图片不得超过"+number+"张");
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Takes a raw List. Neither this method nor addData calls notifyDataSetChanged.
	 */
	public void setData(List list1) {
		this.list1 = list1;
	}


	/**
	 * Appends in place to whichever list setData last installed.
	 */
	public void addData(List list1) {
		this.list1.addAll(list1);
	}

	class ViewHolder {
		public ImageView img, select;
	}

}
