/*
 * Shows one image full screen from a URL passed in the intent, using the inherited image loader. A
 * single tap on the zoomable view, a tap on its container, or the back key closes the screen. The
 * save button writes the view's drawing cache into the media store through FileUtil and reports
 * the result in a toast.
 */
package com.synolix.zhaike.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.util.FileUtil;
import com.synolix.zhaike.widget.ZoomImageView;

import roboguice.inject.InjectView;

public class ShowImgActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.iv_show_img)
	private ZoomImageView mIvShowImg;

	@InjectView(R.id.btn_show_img_save)
	private Button mBtnSave;
	
	@InjectView(R.id.lv_showimg)
	private LinearLayout mLv_ShowImg;

	private String mImgUrl;
	private Uri imgUri;

	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		initView();
	}

	private void initView() {
		mImgUrl = getIntent().getStringExtra(StringConstant.PARAME_IMG_URL);
		// Called ahead of displayImage, which reads the inherited imageLoader and options fields.
		initImageUtil();
		mIvShowImg.setSingleTapListener(new ZoomImageView.SingleTapListener() {
			
			@Override
			public void onsingletap() {
				finish();
			}
		});
		imageLoader.displayImage(mImgUrl, mIvShowImg, options, null, null);
		mBtnSave.setOnClickListener(this);
		// Enabling the drawing cache lets saveImg take a bitmap of exactly what the view currently
		// shows, including any zoom.
		mIvShowImg.setDrawingCacheEnabled(true);
		mLv_ShowImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_showimg:
			finish();
			break;
			
		case R.id.btn_show_img_save:
			saveImg();
			break;

		default:
			break;
		}

	}


	@SuppressLint("SimpleDateFormat")
	private void saveImg() {
		Bitmap bm = mIvShowImg.getDrawingCache();
		imgUri = FileUtil.addImageAsApplication(getContentResolver(), bm);
		// Success is reported only when a non-null URI with a non-empty path comes back; otherwise
		// the failure toast is shown.
		if (imgUri != null && !imgUri.getPath().equals("") && imgUri.getPath() != "") {
			Toast.makeText(this, getResources().getString(R.string.text_save_success), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.text_save_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity first and still passes the event on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
