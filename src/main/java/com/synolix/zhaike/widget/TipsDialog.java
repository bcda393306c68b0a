package com.synolix.zhaike.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synolix.zhaike.R;

/**
 * 提示对话框: a title, a message and one confirm button. The button closes the dialog and then
 * runs the listener given by setConfirmListener, if any. An empty title is not shown.
 */
public class TipsDialog extends Dialog {

	private View.OnClickListener mConfirmListener;

	public TipsDialog(Context context, String title, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_msg_button1);
		TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		tvTitle.setText(title);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(msg);
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mConfirmListener != null) {
					mConfirmListener.onClick(v);
				}
			}
		});
	}

	public TipsDialog(Context context, int title, int msg) {
		this(context, context.getString(title), context.getString(msg));
	}

	/**
	 * Runs after the confirm button has closed the dialog.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		mConfirmListener = listener;
	}
}
