/*
 * Shows the comment-writing screen by inflating its layout when created, with no further behavior.
 */
package com.synolix.zhaike.activity;

import android.os.Bundle;

import com.synolix.zhaike.R;

public class CommentWriteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_write);
	}
}
