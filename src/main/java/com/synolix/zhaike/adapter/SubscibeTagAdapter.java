/*
 * Shows subjects as rows, each with a name and a flow layout of tag chips that can be toggled to
 * subscribe or unsubscribe. Each chip keeps its selection state as a tag on its image view, 1 for
 * selected and 2 for not, and the click handler reads that tag to decide which way to toggle. A
 * toggle restyles the chip, sets the static BaseActivity.isChange flag, clears the checked button
 * in HomeActivity.homeRg, and broadcasts the item id, the name and a delete flag. The theme passed
 * in chooses the colors.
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
import com.synolix.zhaike.net.pojo.SubjectItem;
import com.synolix.zhaike.net.pojo.SubscibeItem;
import com.synolix.zhaike.widget.FlowLayout;
import com.synolix.zhaike.widget.TagWithPic;

import java.util.List;

public class SubscibeTagAdapter extends BaseListAdapter<SubjectItem> {

    private LayoutInflater inflater;

    private List<SubjectItem> list;

    private int mTheme;

    /**
     * Screen width in pixels; setTagStyle derives each chip's width from it.
     */
    private int screenWidth;

    /**
     * The last bound subject, reassigned on every getView call.
     */
    private SubjectItem item;

    public SubscibeTagAdapter(Context context, List<SubjectItem> list,
            int screenWidth, int theme) {
        super(context, list, 0);
        this.mContext = context;
        this.list = list;
        this.screenWidth = screenWidth;
        this.mTheme = theme;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int postion, View covertView, ViewGroup parent) {
        ViewHolder holder;
        if (covertView == null) {
            covertView = inflater.inflate(R.layout.item_subscibe_tag, null);
            holder = new ViewHolder();
            holder.init(covertView);
            covertView.setTag(holder);
        } else {
            holder = (ViewHolder) covertView.getTag();
        }
        item = list.get(postion);
        holder.mTvSubjectName.setText(item.getSubjectName());

        // isAdd controls chip creation. setTags clears the FlowLayout first, so a recycled view
        // shows only this item's chips.
        if (item.isAdd()) {
            setTags(holder.mFlTags, item.getItems());
        }
        return covertView;
    }

    /**
     * Clears the layout; null or empty items add nothing more. Each chip carries its item id and
     * name as view tags for the click handler.
     */
    private void setTags(FlowLayout flowLayout, List<SubscibeItem> items) {
        flowLayout.removeAllViews();
        if (null != items && 0 != items.size()) {
            for (int i = 0; i < items.size(); i++) {
                // Each chip is sized and given its default color by setTagStyle, added to the
                // layout, and only then given its selected or unselected look.
                final TagWithPic parent = new TagWithPic(mContext);
                SubscibeItem subscibeItem = items.get(i);
                parent.setText(subscibeItem.getItemName());
                parent.setTag(R.id.subscribe_tag_itemid,
                        subscibeItem.getItemId());
                parent.setTag(R.id.subscribe_tag_itemname,
                        subscibeItem.getItemName());
                setTagStyle(parent);
                flowLayout.addView(parent);
                // Subscribed items start selected; the others get state tag 2 and, under the black
                // theme, white text, and keep the chip's default background.
                if (items.get(i).isSubscribe()) {
                    isSelected(parent);
                } else {
                    parent.imageView.setTag(2);
                    if (mTheme == R.style.AppTheme_Black) {
                        parent.textView.setTextColor(mContext
                                .getResources().getColor(R.color.wihte));
                    }
                }
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before toggling, the tap marks a change in BaseActivity and calls
                        // check(-1) to clear any selection in HomeActivity's radio group.
                        BaseActivity.isChange = true;

                        HomeActivity.homeRg.check(-1);
                        // State 1 means selected, so this tap unsubscribes and sends isDel true;
                        // any other value selects the chip and sends isDel false. setTags gives
                        // every chip a state tag before it can be tapped.
                        if ((Integer) parent.imageView.getTag() == 1) {
                            notSelected(parent);
                            sentRadio(parent.getTag(
                                    R.id.subscribe_tag_itemid).toString(),
                                    parent.getTag(
                                            R.id.subscribe_tag_itemname)
                                            .toString(), true);
                        } else {
                            isSelected(parent);
                            sentRadio(parent.getTag(
                                    R.id.subscribe_tag_itemid).toString(),
                                    parent.getTag(
                                            R.id.subscribe_tag_itemname)
                                            .toString(), false);
                        }
                    }
                });
            }
        }
    }

    private void sentRadio(String itemId, String itemName, boolean isDel) {
        // The id and name are the values tagged on the chip, sent together with the delete flag.
        Intent intent = new Intent("receiver_tag");
        intent.putExtra(StringConstant.PARAME_ITEMID, itemId);
        intent.putExtra(StringConstant.PARAME_ITEMNAME, itemName);
        intent.putExtra(StringConstant.PARAME_IS_DEL, isDel);
        mContext.sendBroadcast(intent);
    }

    /**
     * View.setBackground needs API level 16; the annotation only silences the lint check.
     */
    @SuppressLint("NewApi")
    private void notSelected(final TagWithPic parent) {
        parent.imageView.setTag(2);
        // INVISIBLE hides the check image but keeps its space in the layout.
        parent.imageView.setVisibility(View.INVISIBLE);
        if (mTheme == R.style.AppTheme_Black) {
            parent.rlLayout.setBackground(mContext.getResources().getDrawable(
                    R.drawable.shape_subscibe_tag_black));
            parent.textView.setTextColor(mContext.getResources().getColor(
                    R.color.wihte));
        } else {
            parent.rlLayout.setBackground(mContext.getResources().getDrawable(
                    R.drawable.shape_subscibe_tag_white));
            parent.textView.setTextColor(mContext.getResources().getColor(
                    android.R.color.black));
        }
    }

    @SuppressLint("NewApi")
    private void isSelected(final TagWithPic parent) {
        // Selection always gives the orange background, blue text and a visible check image,
        // whichever theme is set.
        parent.rlLayout.setBackground(mContext.getResources().getDrawable(
                R.drawable.shape_subscibe_tag_orange));
        parent.imageView.setTag(1);
        if (mTheme == R.style.AppTheme_Black) {
            parent.textView.setTextColor(mContext.getResources().getColor(
                    R.color.light_blue_tab));
            parent.imageView.setVisibility(View.VISIBLE);
        } else {
            parent.textView.setTextColor(mContext.getResources().getColor(
                    R.color.light_blue_tab));
            parent.imageView.setVisibility(View.VISIBLE);
        }
    }

    private void setTagStyle(TagWithPic parent) {
        // Example: a screenWidth of 1080 at density 3 gives dip2px(13) = 39, so the width is (1080
        // - 39) / 3 = 347 pixels with integer division.
        int width = (screenWidth - dip2px(13)) / 3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(lp);
        parent.setGravity(Gravity.CENTER);
        if (mTheme == R.style.AppTheme_Black) {
            parent.setTextColor(mContext.getResources().getColor(
                    android.R.color.white));
        } else {
            parent.setTextColor(mContext.getResources().getColor(
                    android.R.color.black));
        }
    }

    public int dip2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 13dp at density 1.5 is 19.5,
        // which becomes 20.
        return (int) (dpValue * scale + 0.5f);
    }

    class ViewHolder {
        public TextView mTvSubjectName;

        public FlowLayout mFlTags;

        void init(View view) {
            mTvSubjectName = (TextView) view
                    .findViewById(R.id.tv_subscibe_subject_name);
            mFlTags = (FlowLayout) view.findViewById(R.id.flyt_subscibe);
        }
    }
}
