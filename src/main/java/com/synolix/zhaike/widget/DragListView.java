package com.synolix.zhaike.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.SubscibeDao;

/**
 * List of subscribed items (an ArrayAdapter of SubscibeDao) that the user reorders: a long press
 * lifts a row, which follows the finger and is put down where the finger is released. Rows the
 * adapter reports as not enabled (the hint row) cannot be lifted and stay in place. After each
 * move the new order of item ids is broadcast ("receiver_subscibeitemids",
 * StringConstant.PARAME_SUBSCIBEITEMIDS).
 */
public class DragListView extends ListView {

	/** List position of the lifted row, or INVALID_POSITION when no row is lifted. */
	private int mDragPosition = INVALID_POSITION;
	private View mDragView;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	/** Finger y minus the top of the lifted row. */
	private int mDragOffset;
	private int mTouchY;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!getAdapter().isEnabled(position)) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	/** Keeps where the finger went down, for a drag started by a long press there. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mTouchY = (int) ev.getY();
			// Near the top or bottom edge the list scrolls, so the row can go past the visible rows.
			int edge = getHeight() / 6;
			if (mTouchY < edge) {
				smoothScrollBy(-edge / 3, 50);
			} else if (mTouchY > getHeight() - edge) {
				smoothScrollBy(edge / 3, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int from = mDragPosition;
			int to = positionAt((int) ev.getY());
			stopDrag(ev);
			onDrop(from, to);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(ev);
			break;
		}
		return true;
	}

	/**
	 * Moves the item at list position from to position to, as a drop of a dragged row does (the
	 * touch handler calls this on release), and broadcasts the new order. Positions past either
	 * end count as the first or last row. A drop on a row that may not move lands on the nearest
	 * movable row towards from.
	 *
	 * @return whether the order changed
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean onDrop(int from, int to) {
		ArrayAdapter adapter = (ArrayAdapter) getAdapter();
		int count = adapter.getCount();
		if (from < 0 || from >= count || !adapter.isEnabled(from)) {
			return false;
		}
		to = Math.max(0, Math.min(to, count - 1));
		while (to != from && !adapter.isEnabled(to)) {
			to += to < from ? 1 : -1;
		}
		if (to == from) {
			return false;
		}
		Object item = adapter.getItem(from);
		adapter.remove(item);
		adapter.insert(item, to);
		sendItemIds();
		return true;
	}

	/**
	 * Broadcasts the ids of the movable rows, in list order, joined by ",".
	 */
	@SuppressWarnings("rawtypes")
	private void sendItemIds() {
		ArrayAdapter adapter = (ArrayAdapter) getAdapter();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isEnabled(i)) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(getItemIdOf(adapter.getItem(i)));
			}
		}
		Intent intent = new Intent(getBroadcastAction());
		intent.putExtra(getIdsExtraName(), ids.toString());
		getContext().sendBroadcast(intent);
	}

	/** The id sent for an item of the adapter. */
	protected String getItemIdOf(Object item) {
		return String.valueOf(((SubscibeDao) item).getItemId());
	}

	/** Action of the broadcast sent after a move. */
	protected String getBroadcastAction() {
		return "receiver_subscibeitemids";
	}

	/** Extra of that broadcast that holds the ids. */
	protected String getIdsExtraName() {
		return StringConstant.PARAME_SUBSCIBEITEMIDS;
	}

	/** Lifts the row: draws a copy of it under the finger and hides the row itself. */
	private void startDrag(View row, int position) {
		mDragPosition = position;
		mDragView = row;
		mDragOffset = mTouchY - row.getTop();
		mDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
				Bitmap.Config.ARGB_8888);
		row.setPressed(false);
		row.draw(new Canvas(mDragBitmap));
		row.setVisibility(View.INVISIBLE);
		invalidate();
	}

	private void stopDrag(MotionEvent ev) {
		mDragPosition = INVALID_POSITION;
		if (mDragView != null) {
			mDragView.setVisibility(View.VISIBLE);
			mDragView = null;
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		// Lets ListView drop the touch state it kept since the long press.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	/** List position of the row at height y; above or below all rows gives the first or last visible one. */
	private int positionAt(int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (y >= getChildAt(i).getTop()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mTouchY - mDragOffset, mDragPaint);
		}
	}
}
