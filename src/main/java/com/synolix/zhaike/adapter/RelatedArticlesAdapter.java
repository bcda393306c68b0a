/*
 * Lists related articles as titles numbered from one, opens a tapped article in
 * ArticleDetailActivity, and then lets an optional listener finish the hosting screen.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.net.pojo.Source;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class RelatedArticlesAdapter extends BaseListAdapter<Source> {

	private List<Source> mList;
	
	private FinishContextListener listener;
	
	public interface FinishContextListener {
		public void finishActivity();
	}

	public RelatedArticlesAdapter(Context context, List<Source> list,
			int layout) {
		super(context, list, layout);
		mContext = context;
		mList = list;
	}

	public void setListener(FinishContextListener listener) {
		this.listener = listener;
	}

	@Override
	public Source getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// The fresh holder is used only when a view is inflated; a recycled view replaces it with
		// the holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflateLayout();
			holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are numbered from one: position 0 with the title "Intro" shows "1.Intro".
		holder.title.setText((position + 1)+  "." + mList.get(position).getTitle());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = getItem(position).getId();
				Intent intent = new Intent(mContext, ArticleDetailActivity.class);
				intent.putExtra("article_id", id);
				mContext.startActivity(intent);
				// The listener is optional; if none is set, the current screen stays open behind
				// the article.
				if (listener != null) {
					listener.finishActivity();
				}
			}
		});
		// Reapplies the current skin to the row on every bind, so recycled rows follow the active
		// skin.
		SkinManager.getInstance().injectSkin(convertView);
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
