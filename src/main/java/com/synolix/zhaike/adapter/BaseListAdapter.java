/*
 * Generic list adapter base: subclasses supply getView, build rows with inflateLayout and read
 * data through getItem. initImageUtil must run before imageLoader, options or zhaikeOptions are
 * used, because they stay null until then.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.synolix.zhaike.R;
import com.synolix.zhaike.util.InitLoaderUtil;

import java.util.List;

/**
 * 列表适配器基类：数据列表、行布局和图片加载
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * The list is kept by reference, so the caller's later edits to it show after
	 * notifyDataSetChanged.
	 */
	private List<T> mList;
	private int mLayoutResId;

	public ImageLoader imageLoader;
	/** 文章图片 */
	public DisplayImageOptions options;
	/** 用户头像，默认为摘客头像 */
	public DisplayImageOptions zhaikeOptions;

	public BaseListAdapter(Context context, List<T> list, int layoutResId) {
		mContext = context;
		mList = list;
		mLayoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 按构造时传入的布局生成一行
	 */
	public View inflateLayout() {
		// With a null parent, the layout parameters declared on the row's root element are not
		// applied.
		return LayoutInflater.from(mContext).inflate(mLayoutResId, null);
	}

	public void initImageUtil() {
		InitLoaderUtil.initImageLoader(mContext);
		imageLoader = ImageLoader.getInstance();
		// Empty URIs show the launcher icon and failed loads show ic_img; loaded images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		zhaikeOptions = InitLoaderUtil.headOptions();
	}
}
