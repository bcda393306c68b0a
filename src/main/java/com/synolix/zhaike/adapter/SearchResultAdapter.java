/*
 * Binds each search Source to a row showing its title, the date part of its createTime and its
 * site, reusing rows through a ViewHolder kept in the view's tag.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.net.pojo.Source;
import com.zhy.changeskin.SkinManager;

import java.util.List;

/**
 * 搜索结果：标题、日期、来源网站
 */
public class SearchResultAdapter extends BaseListAdapter<Source> {

	public SearchResultAdapter(Context context, List<Source> list, int layout) {
		super(context, list, layout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three TextViews are looked up once; recycled rows take
		// them back from the tag.
		if (convertView == null) {
			convertView = inflateLayout();
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_search_result_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_search_result_time);
			holder.site = (TextView) convertView.findViewById(R.id.tv_search_result_original_net);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Source source = getItem(position);
		holder.title.setText(source.getTitle());
		// Keeps the first ten characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"; a null
		// createTime or one shorter than ten characters throws.
		holder.time.setText(source.getCreateTime().substring(0, 10));
		holder.site.setText(source.getSite());
		// Runs on every bind, so recycled rows also pick up the current skin.
		SkinManager.getInstance().injectSkin(convertView);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView time;
		TextView site;
	}
}
