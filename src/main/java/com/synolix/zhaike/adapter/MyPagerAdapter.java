/*
 * Supplies one article-list page per category to a view pager. The page count, the tab title and
 * the fragment all come from the same category list, so position i always maps to entry i.
 */
package com.synolix.zhaike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synolix.zhaike.fragment.ArticleListFragment;
import com.synolix.zhaike.net.pojo.CategoryItem;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
	private List<CategoryItem> catalogs;

	public MyPagerAdapter(FragmentManager fm, List<CategoryItem> catalogs) {
		super(fm);
		this.catalogs = catalogs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return catalogs.get(position).getItemName();
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Fragment getItem(int position) {
		CategoryItem item = catalogs.get(position);
		// Each page's fragment gets the category's type, name and relation id, which it later
		// sends as its request parameters.
		return ArticleListFragment.newInstance(item.getItemType(), item.getItemName(), item.getRelationId());
	}
}
