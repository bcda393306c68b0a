package com.synolix.zhaike.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synolix.zhaike.R;

/**
 * 确认对话框: a message with a cancel (btn_warn_cancel) and a confirm (btn_warn_confirm) button.
 * Both clicks go to the caller's listener, which tells them apart by id and dismisses the dialog
 * itself.
 */
public class WarnDialog extends Dialog {

	public WarnDialog(Context context, String msg, View.OnClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_msg_2button);
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(msg);
		findViewById(R.id.btn_warn_cancel).setOnClickListener(listener);
		findViewById(R.id.btn_warn_confirm).setOnClickListener(listener);
	}
}
