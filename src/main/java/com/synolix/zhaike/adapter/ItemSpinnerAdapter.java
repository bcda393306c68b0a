/*
 * Fills a spinner's dropdown with subscription item names and marks one selected row with a
 * visible point image and a theme-specific highlight background. The selection is held in
 * selectedPosition and applied the next time each row is bound by getView.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.db.bean.SubscibeDao;

import java.util.List;

public class ItemSpinnerAdapter extends BaseListAdapter<SubscibeDao> {

	private List<SubscibeDao> mSubscibeDaos;
	private LayoutInflater inflater;
	private SubscibeDao subscibeDao;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1; // 当前选中的item
	private int mTheme; // 当前主题

	public ItemSpinnerAdapter(Context context, List<SubscibeDao> list, int theme) {
		super(context, list, 0);
		mContext = context;
		mSubscibeDaos = list;
		mTheme = theme;
		inflater = LayoutInflater.from(mContext);

	}

	/**
	 * Only stores the index; nothing here redraws the list, so the highlight changes when rows are
	 * next bound.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder vh;
		if (v == null) {
			v = inflater.inflate(R.layout.item_spinner, null);
			vh = new ViewHolder();
			vh.init(v);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		subscibeDao = mSubscibeDaos.get(position);

		vh.mTvTitle.setText(subscibeDao.getItemName());

		// Both branches reset visibility and background so a recycled view does not keep another
		// row's highlight; INVISIBLE rather than GONE keeps the point's space in the layout.
		if (selectedPosition == position) {
			vh.mIvPic.setVisibility(View.VISIBLE);
			if (R.style.AppTheme_Black == mTheme) {
				v.setBackgroundResource(R.drawable.ic_spinner_item_black);
			} else if (R.style.AppTheme_White == mTheme) {
				v.setBackgroundResource(R.drawable.ic_spinner_item_white);
			}
		} else {
			vh.mIvPic.setVisibility(View.INVISIBLE);
			if (R.style.AppTheme_Black == mTheme) {
				v.setBackgroundColor(mContext.getResources().getColor(
						android.R.color.black));
			} else if (R.style.AppTheme_White == mTheme) {
				v.setBackgroundColor(mContext.getResources().getColor(
						R.color.bg_category_spinner_normal));
			}
		}

		return v;
	}

	class ViewHolder {
		public TextView mTvTitle;
		public ImageView mIvPic;

		void init(View v) {
			mTvTitle = (TextView) v.findViewById(R.id.tv_spinner_title);
			mIvPic = (ImageView) v.findViewById(R.id.iv_spinner_point);
		}
	}
}
