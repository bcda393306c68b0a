/*
 * Renders each subject row of a subscription list as a title plus, when the row's item is flagged
 * as added, a flow of tag buttons rebuilt from its sub-items. getView binds the recycled row,
 * setTags clears and refills the tags, and setTagStyle sizes each tag from the screen width.
 * isSelected and notSelected switch a tag's look and store 1 (selected) or 2 as the tag of its
 * image view, which the click listener reads back to decide which way to flip. A click also sets
 * the static BaseActivity.isChange, clears the check of HomeActivity.homeRg (so homeRg must
 * already be set), and broadcasts the change with the row position.
 */
package com.synolix.zhaike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.net.pojo.SubscibeItem;
import com.synolix.zhaike.net.pojo.techSubItem;
import com.synolix.zhaike.widget.FlowLayout;
import com.synolix.zhaike.widget.TagWithPic;

import java.util.List;

/**
 * 文章订阅内容的adapter
 * 
 */
public class SubscibeTagAdapter2 extends BaseListAdapter<techSubItem> {

	/**
	 * Screen width in pixels, the same unit dip2px returns; setTagStyle divides it up into tag
	 * widths.
	 */
	private int screenWidth;
	private LayoutInflater inflater;
	/**
	 * Points to the row last bound by getView and is overwritten on every call, so it only
	 * reflects the most recent position.
	 */
	private techSubItem item;
	private List<techSubItem> list;
	/**
	 * Compared only against R.style.AppTheme_Black; any other value takes the light-theme colours.
	 */
	private int mTheme;// 当前app的主题

	public SubscibeTagAdapter2(Context context, List<techSubItem> list, int screenWidth, int theme) {
		super(context, list, 0);
		this.mContext = context;
		this.list = list;
		this.screenWidth = screenWidth;
		this.mTheme = theme;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a new row is inflated and given a holder; a recycled row reuses the holder stored
		// as its view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subscibe_tag, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		this.item = list.get(position);
		holder.mTvSubjectName.setText(item.getTechSubName());
		
		// When isAdd is false setTags is skipped, so a recycled row keeps whatever tags its
		// previous position left in the FlowLayout.
		if (item.isAdd()) {
			setTags(holder.mFlTags, item.getTechItems(), position);
		} 
		return convertView;
	}

	/********************************************************* setTags()开始 ******************************************************************/
	/**
	 * 在flowlayout中放入订阅标签
	 * 
	 * @param layout
	 * @param list
	 */
	private void setTags(FlowLayout layout, List<SubscibeItem> list, final int position) {

		// Clearing first stops a recycled row from stacking tags from an earlier position; a null
		// or empty list then leaves the layout empty.
		layout.removeAllViews();
		if (list == null || list.size() == 0) {
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				final TagWithPic parent = new TagWithPic(mContext);
				
				//########  为标签设置属性开始
				final SubscibeItem subscibeItem = list.get(i);
				
				parent.setText(subscibeItem.getItemName());
				// Id and name are stored on the tag view under resource keys so the click listener
				// can read them back with toString.
				parent.setTag(R.id.subscribe_tag_itemid, subscibeItem.getItemId());
				parent.setTag(R.id.subscribe_tag_itemname, subscibeItem.getItemName());
				//########  为标签设置属性结束
				
				setTagStyle(parent);
				layout.addView(parent);

				// Subscribed items start selected with state 1; the rest get state 2 and, in the
				// black theme, white text.
				if (list.get(i).isSubscribe()) {
					isSelected(parent);
				} else {
					parent.imageView.setTag(2);
					if (mTheme == R.style.AppTheme_Black) {
						parent.textView.setTextColor(mContext.getResources().getColor(R.color.wihte));
					} 
				}
				// The listener captures this tag view and the row position; it is attached after
				// the initial state is set, so the first click already sees 1 or 2.
				parent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseActivity.isChange = true;
						HomeActivity.homeRg.check(-1);
						// State 1 means currently selected, so this click deselects and sends
						// isDel true; any other state selects and sends false.
						if ((Integer) parent.imageView.getTag() == 1 ) {
							notSelected(parent);
							sentRadio(parent.getTag(R.id.subscribe_tag_itemid).toString(), parent.getTag(R.id.subscribe_tag_itemname).toString(), true, position);
						} else {
							isSelected(parent);
							sentRadio(parent.getTag(R.id.subscribe_tag_itemid).toString(), parent.getTag(R.id.subscribe_tag_itemname).toString(), false, position);
						}
					}
				});
			}
		}
	}

	/**
	 * 发出标签订阅变更的广播，带上技术内容ID、技术名称、是否取消订阅以及listview的item的position
	 * @param itemId
	 * @param itemName
	 * @param isDel
	 * @param position
	 */
	private void sentRadio(String itemId, String itemName, boolean isDel, int position) {
		// Action "receiver_tag2" carries the item id and name as strings, the delete flag as a
		// boolean and the position as an int.
		Intent intent = new Intent("receiver_tag2");
		intent.putExtra(StringConstant.PARAME_ITEMID, itemId);
		intent.putExtra(StringConstant.PARAME_ITEMNAME, itemName);
		intent.putExtra(StringConstant.PARAME_IS_DEL, isDel);
		intent.putExtra("position", position);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 未选中状态样式
	 * 
	 * @param parent
	 */
	@SuppressLint("NewApi")
	private void notSelected(TagWithPic parent) {
		parent.imageView.setTag(2);
		// INVISIBLE rather than GONE keeps the check image's space, so the tag's size does not
		// change when toggled.
		parent.imageView.setVisibility(View.INVISIBLE);
		if (mTheme == R.style.AppTheme_Black) {
			parent.rlLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_subscibe_tag_black));
			parent.textView.setTextColor(mContext.getResources().getColor(R.color.wihte));
		} else {
			parent.rlLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_subscibe_tag_white));
			parent.textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
	}

	/**
	 * 选中状态样式
	 * 
	 * @param parent
	 */
	@SuppressLint("NewApi")
	private void isSelected(TagWithPic parent) {
		// Selected tags get the orange background and light-blue text in both themes; only the
		// check image visibility and state differ from notSelected.
		parent.rlLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_subscibe_tag_orange));
		parent.imageView.setTag(1);
		if (mTheme == R.style.AppTheme_Black) {
			parent.textView.setTextColor(mContext.getResources().getColor(R.color.light_blue_tab));
			parent.imageView.setVisibility(View.VISIBLE);
		} else {
			parent.textView.setTextColor(mContext.getResources().getColor(R.color.light_blue_tab));
			parent.imageView.setVisibility(View.VISIBLE);
		}
	}

	private void setTagStyle(TagWithPic parent) {
		// Example: a 1080 px screen at density 3.0 gives dip2px(13) = 39, so each tag is (1080 -
		// 39) / 3 = 347 px wide.
		int width = (screenWidth - dip2px(13)) / 3;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(lp);
		parent.setGravity(Gravity.CENTER);
		if (mTheme == R.style.AppTheme_Black) {
			parent.setTextColor(mContext.getResources().getColor(android.R.color.white));
		} else {
			parent.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
	}
	/********************************************************* setTags()结束 ******************************************************************/

	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel; 13 dp at density 1.5 is 19.5 +
		// 0.5 = 20 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Caches the subject title and tag container of a row so recycled rows skip findViewById.
	 */
	class ViewHolder {

		public TextView mTvSubjectName; // 主题(哪个文章分类)
		public FlowLayout mFlTags; // 标签（技术内容）

		void init(View view) {
			mTvSubjectName = (TextView) view.findViewById(R.id.tv_subscibe_subject_name);
			mFlTags = (FlowLayout) view.findViewById(R.id.flyt_subscibe);
		}
	}
}
