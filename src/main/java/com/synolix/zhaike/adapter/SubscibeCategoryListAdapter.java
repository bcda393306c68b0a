/*
 * Shows subscribable categories, each with a picture, a name and a subscribe toggle icon whose
 * image depends on the subscription state and on the theme passed in. The toggle carries its
 * category id and row position as view tags. Tapping it broadcasts both values for a receiver to
 * act on, and the adapter itself does not change the category.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.util.Util;

import java.util.List;

public class SubscibeCategoryListAdapter extends BaseListAdapter<CategoryDao> {

    private LayoutInflater inflater;

    private List<CategoryDao> mCategoryList;

    /**
     * Reassigned on each getView call, so it holds only the last bound row; the listener reads
     * view tags instead.
     */
    private CategoryDao category;

    private int mTheme;

    public SubscibeCategoryListAdapter(Context context, List<CategoryDao> list,
            int theme) {
        super(context, list, 0);
        mContext = context;
        mCategoryList = list;
        mTheme = theme;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public View getView(int postiton, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subscibe, null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        category = mCategoryList.get(postiton);

        holder.mTvTitle.setText(category.getName());
        // The tags are set on every bind, so a recycled toggle icon always reports the row it now
        // shows.
        holder.mIvSubscibe.setTag(R.id.subscribe_tag_categoryid,
                category.getCategoryId());
        holder.mIvSubscibe.setTag(R.id.subscribe_tag_position, postiton);
        // The picture resource is chosen by Util.getImage from the category name and the theme.
        holder.mIvPic.setImageResource(Util.getImage(category.getName(), mTheme));
        
        // Only the black and white themes choose a background; with any other theme value the icon
        // keeps the background it already had.
        if (category.isSubscibed()) {
            if (R.style.AppTheme_Black == mTheme) {
                holder.mIvSubscibe
                        .setBackgroundResource(R.drawable.ic_subscibe_checked_black);
            } else if (R.style.AppTheme_White == mTheme) {
                holder.mIvSubscibe
                        .setBackgroundResource(R.drawable.ic_subscibe_checked_white);
            }

        } else {
            if (R.style.AppTheme_Black == mTheme) {
                holder.mIvSubscibe
                        .setBackgroundResource(R.drawable.ic_subscibe_normal_black);
            } else if (R.style.AppTheme_White == mTheme) {
                holder.mIvSubscibe
                        .setBackgroundResource(R.drawable.ic_subscibe_normal_white);
            }
        }
        holder.mIvSubscibe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("receiver_category");
                // Both values are sent as strings, with the position converted through toString.
                intent.putExtra("position", v.getTag(R.id.subscribe_tag_position).toString());
                intent.putExtra("category_id", v.getTag(R.id.subscribe_tag_categoryid).toString());
                mContext.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView mIvPic;

        public TextView mTvTitle;

        public ImageView mIvSubscibe;

        void init(View view) {
            mIvPic = (ImageView) view.findViewById(R.id.iv_subscibe_pic);
            mTvTitle = (TextView) view.findViewById(R.id.tv_subscibe_title);
            mIvSubscibe = (ImageView) view
                    .findViewById(R.id.iv_subscibe_subscibe);
            // The picture is made visible once, when the holder is created.
            mIvPic.setVisibility(View.VISIBLE);
        }
    }

}
