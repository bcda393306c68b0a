/*
 * Feeds a two-level expandable list from a list of parent tree points and a map from each parent's
 * name to its child points. Group positions index the parent list, and child lookups go through
 * the parent's name. Every parent name must therefore be a key in the map, or the count and child
 * lookups throw a NullPointerException. Row colors are chosen on each bind from the static
 * BaseActivity.mTheme, which selects night resources when it equals the black theme. Group and
 * child views are recycled through holders stored in each view's tag.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.net.pojo.TreePoint;

import java.util.List;
import java.util.Map;

public class StudyTreeExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<TreePoint> parents;
	private Map<String, List<TreePoint>> childs;

	public StudyTreeExpandAdapter(Context context, List<TreePoint> parents,
			Map<String, List<TreePoint>> childs) {
		this.context = context;
		this.parents = parents;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return parents.size();
	}

	/**
	 * Children are found by the parent's name, not by position, so two parents with the same name
	 * share one child list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		String key = parents.get(groupPosition).getName();
		return childs.get(key).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return parents.get(groupPosition).getName();
	}

	@Override
	public TreePoint getChild(int groupPosition, int childPosition) {
		String key = parents.get(groupPosition).getName();
		return childs.get(key).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderParent holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tree_parent, null);
			holder = new ViewHolderParent();
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}
		holder.tvParentName.setText(parents.get(groupPosition).getName());
		// Expanded groups show an up arrow and a blue name, and collapsed groups show a down arrow
		// and the theme's title color. Both branches set the color because a recycled view keeps
		// its previous state.
		if (isExpanded) {
			holder.ivParentArrow.setImageResource(R.drawable.ic_tree_parent_up);
			holder.tvParentName.setTextColor(context.getResources().getColor(
					R.color.light_blue_tab));
		} else {
			holder.ivParentArrow
					.setImageResource(R.drawable.ic_tree_parent_down);
			if (R.style.AppTheme_Black == BaseActivity.mTheme) {
				holder.tvParentName
						.setTextColor(context.getResources().getColor(
								R.color.skin_article_title_black));
			} else {
				holder.tvParentName.setTextColor(context.getResources()
						.getColor(R.color.skin_article_title));
			}
		}
		// The divider color is reset on every bind for the same reason.
		if (R.style.AppTheme_Black == BaseActivity.mTheme) {
			holder.line.setBackgroundColor(context.getResources().getColor(
					R.color.tree_line_night));
		} else {
			holder.line.setBackgroundColor(context.getResources().getColor(
					R.color.tree_line));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The child is resolved through the parent's name, the same key that getChild and
		// getChildrenCount use.
		String key = parents.get(groupPosition).getName();
		TreePoint treePoint = childs.get(key).get(childPosition);

		ViewHolderChild holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tree_child, null);
			holder = new ViewHolderChild();
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		holder.tvChildName.setText(treePoint.getName());
		// Child text and divider follow the same theme rule as group rows, but with no expanded
		// state.
		if (R.style.AppTheme_Black == BaseActivity.mTheme) {
			holder.tvChildName.setTextColor(context.getResources().getColor(
					R.color.skin_article_title_black));
			holder.line.setBackgroundColor(context.getResources().getColor(
					R.color.tree_line_night));
		} else {
			holder.tvChildName.setTextColor(context.getResources().getColor(
					R.color.skin_article_title));
			holder.line.setBackgroundColor(context.getResources().getColor(
					R.color.tree_line));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children report as selectable, so the list delivers child clicks.
		return true;
	}

	private class ViewHolderParent {

		private TextView tvParentName;

		private ImageView ivParentArrow;

		private View line;

		private void initView(View v) {
			tvParentName = (TextView) v.findViewById(R.id.tv_tree_parent_name);
			ivParentArrow = (ImageView) v.findViewById(R.id.iv_tree_parent_arrow);
			line = v.findViewById(R.id.tree_line);
		}
	}

	private class ViewHolderChild {

		private TextView tvChildName;

		private View line;

		private void initView(View v) {
			tvChildName = (TextView) v.findViewById(R.id.tv_tree_child_name);
			line = v.findViewById(R.id.tree_line);
		}
	}
}
