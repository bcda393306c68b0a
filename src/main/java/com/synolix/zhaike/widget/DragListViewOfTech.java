package com.synolix.zhaike.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.net.pojo.TechItem;

/**
 * DragListView for the tech items (an ArrayAdapter of TechItem). Dragging works the same; the new
 * order goes out as "receiver_subscibeitemids2" with StringConstant.PARAME_SUBSCIBEITEMIDS2.
 */
public class DragListViewOfTech extends DragListView {

	public DragListViewOfTech(Context context) {
		super(context);
	}

	public DragListViewOfTech(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getItemIdOf(Object item) {
		return String.valueOf(((TechItem) item).getItemId());
	}

	@Override
	protected String getBroadcastAction() {
		return "receiver_subscibeitemids2";
	}

	@Override
	protected String getIdsExtraName() {
		return StringConstant.PARAME_SUBSCIBEITEMIDS2;
	}
}
