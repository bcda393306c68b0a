/*
 * Shows the signed-in user's profile (avatar, twice-decoded name, email, sex) from the stored
 * configuration, and lets the user change it or sign out. An avatar change runs as a chain of
 * activity results. The photo popup starts the camera (request 4002) or the gallery (4003), and
 * either result goes to the system crop screen (request 2), which writes a 120×120 file to
 * cropImagePath. The crop result then triggers a downsampled, Base64-encoded upload, and the
 * returned URL is saved back into the configuration. Name, avatar and password edits are offered
 * only when the stored user type equals "LOCAL"; other users get a toast.
 */
package com.synolix.zhaike.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.net.pojo.UserInfo;
import com.synolix.zhaike.util.BASE64Util;
import com.synolix.zhaike.util.FileUtils;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.CircularImage;
import com.synolix.zhaike.widget.SelectPhotoPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import roboguice.inject.InjectView;

public class PersonalInfoActivity extends SwipeBackActivity implements
		View.OnClickListener {

	@InjectView(R.id.iv_personal_back)
	private ImageView ivBack;
	@InjectView(R.id.tv_person_logout)
	private TextView tvLogout;
	@InjectView(R.id.civ_personal_info_head)
	private CircularImage civHead;
	@InjectView(R.id.iv_personal_change_head)
	private ImageView ivChangeHead;
	@InjectView(R.id.rl_personal_info_nickname)
	private RelativeLayout rlytNickName;
	@InjectView(R.id.tv_personal_info_email)
	private TextView tvEmail;
	@InjectView(R.id.tv_personal_info_nickname)
	private TextView tvNickName;
	@InjectView(R.id.rg_personal_sex)
	private RadioGroup rgSex;
	@InjectView(R.id.rl_personal_info_change_pwd)
	private RelativeLayout rlytChangePwd;
	@InjectView(R.id.rl_personal_info_email)
	private RelativeLayout rlytEmail;
	@InjectView(R.id.rlyt_personal_info_head_background)
	private RelativeLayout rlytHeadBackground;

	/**
	 * Created anew on each avatar tap in onClick; PhotoitemsOnClick dismisses it before acting on
	 * the chosen item.
	 */
	private SelectPhotoPopupWindow mSelectPhotoWindow; // 上传头像弹框

	/* 登陆用户类型 */
	private String local = "LOCAL";

	/** 选择头像弹出框点击事件监听器 */
	private View.OnClickListener PhotoitemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first so the popup is gone whichever item was tapped, including unknown
			// ids that fall to default.
			mSelectPhotoWindow.dismiss(); // 消除popupwindow
			switch (v.getId()) {
			case R.id.tv_pop_take_photo:
				photo();
				break;
			case R.id.tv_pop_choose_from_photos:
				Intent selectPic = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// 4003 is matched in onActivityResult, which forwards the picked image URI to the
				// crop step.
				startActivityForResult(selectPic, 4003);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The crop screen is started with this code, and its result triggers the avatar upload.
	 */
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	/**
	 * Set by photo() before the camera starts, because the camera writes to this file and its
	 * result carries no image to read back; read when request 4002 returns.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			rlytHeadBackground
					.setBackgroundResource(R.drawable.bg_my_header_black);
		} else {
			rlytHeadBackground.setBackgroundResource(R.drawable.bg_my_header);
		}

		ivBack.setOnClickListener(this);

		// 初始化imageLoader
		initImageUtil();
		// 显示头像
		imageLoader.displayImage(getConfig().getUserInfo().getAvatar(),
				civHead, options, null, null);
		// 显示用户名
		try {
			// The stored name is decoded twice, so a doubly encoded value such as "a%2520b"
			// becomes "a%20b" and then "a b".
			tvNickName.setText(URLDecoder.decode(URLDecoder.decode(
					 getConfig().getUserInfo().getUserName(),
					"utf-8"), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 显示邮箱状态
		if (StringUtil.isEmpty(getConfig().getUserInfo().getEmail())) {
			tvEmail.setText(getResources().getString(
					R.string.text_personal_info_no_email));
		} else {
			tvEmail.setText(getConfig().getUserInfo().getEmail());
		}

		// 选中性别
		if (0 != getConfig().getUserInfo().getSex()) {
			// Sex 0 leaves both buttons unchecked, 1 checks male, and any other value checks
			// female.
			if (1 == getConfig().getUserInfo().getSex()) {
				rgSex.check(R.id.rbtn_personal_sex_male);
			} else {
				rgSex.check(R.id.rbtn_personal_sex_female);
			}
		}
	

		// 性别单选按钮
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int sex;
				if (checkedId == R.id.rbtn_personal_sex_male) {
					sex = 1;
				} else {
					sex= 2;
				}
			    // The listener is attached only after the initial check above, so showing the
			    // stored value writes nothing. A choice maps male to 1 and anything else to 2, and
			    // is committed synchronously to the "zhaike.xml" preferences, not to the
			    // configuration.
			    getSharedPreferences("zhaike.xml", MODE_PRIVATE).edit().putInt("sex", sex).commit();

			}
		});

		tvLogout.setOnClickListener(this);
		civHead.setOnClickListener(this);
		ivChangeHead.setOnClickListener(this);
		rlytNickName.setOnClickListener(this);
		rlytChangePwd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_personal_back:
			finish();
			// The slide-out animation must be set right after finish() to replace the default exit
			// transition.
			overridePendingTransition(0,
					R.anim.base_slide_right_out);
			break;
		case R.id.tv_person_logout:
			showWarnDialog(getResources().getString(R.string.dialog_logout),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_warn_cancel:
								dismissWarnDialog();
								break;
							case R.id.btn_warn_confirm:
								// Sign-out hides the home screen's message icon, resets the stored
								// user id to defaultUserId and the sex to 0, saves the
								// configuration, clears cached data, and flags followed data for
								// refresh before closing.
								HomeActivity.homeIvMessage
										.setVisibility(View.GONE);
								Configure configure = getConfig();
								UserInfo userInfo = configure.getUserInfo();
								// 设置默认id
								userInfo.setUserId(defaultUserId);
								userInfo.setSex(0);//设置默认性别
								configure.setUserInfo(userInfo);
								saveConfig(configure);

								clearDataCache();
								// 设置关注数据刷新
								isChange = true;
								finish();

								break;
							default:
								break;
							}
						}
					});
			break;
		case R.id.civ_personal_info_head:
		// Both the avatar image and the change icon open the same photo popup, anchored to the
		// bottom centre of the root layout.
		case R.id.iv_personal_change_head:
			// 如果是第三方登陆用户，不允许修改信息
			if (local.equals(getConfig().getUserInfo().getUserType()))
			{
				// 实例化SelectPhotoPopupWindow
				mSelectPhotoWindow = new SelectPhotoPopupWindow(this,
						PhotoitemsOnClick);
				// 显示窗口
				mSelectPhotoWindow
						.showAtLocation(
								(View) PersonalInfoActivity.this
										.findViewById(R.id.ll_personal_info),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			} else {
				Toast.makeText(this, "第三方登陆用户暂不支持修改",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.rl_personal_info_nickname:
			// 如果是第三方登陆用户，不允许修改信息
			if (local.equals(getConfig().getUserInfo().getUserType())) {
				// Request code 0 falls to the default branch in onActivityResult; the name refresh
				// at the top of that method is what shows the edited nickname.
				startActivityForResult(new Intent(
						PersonalInfoActivity.this,
						ChangeNickNameActivity.class), 0);
			} else {
				Toast.makeText(this, "第三方登陆用户暂不支持修改",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_personal_info_change_pwd:
			// 如果是第三方登陆用户，不允许修改信息
			if (local.equals(getConfig().getUserInfo().getUserType())) {

				startActivity(new Intent(PersonalInfoActivity.this,
						ChangePWDActivity.class));
			} else {
				Toast.makeText(this, "第三方登陆用户暂不支持修改",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 相机拍照
	 */
	private void photo() {
		// Does nothing unless external storage is mounted. The photo file in "tempImage" is named
		// by the current milliseconds, for example "1700000000000.JPEG". Any exception is only
		// printed.
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				// 有sd卡，是否有tempImage文件夹
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// 以当前时间命名的照片文件
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".JPEG");
			}
			if (file != null) {

				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, 4002);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, whatever the request code, so the name shown tracks the stored
		// configuration after any sub-screen returns.
		try {
			tvNickName.setText(URLDecoder.decode(URLDecoder.decode(
					 getConfig().getUserInfo().getUserName(),
					"utf-8"), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		switch (requestCode) {
		case CUT_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The crop output goes to cropImagePath rather than into the intent, but a null
				// intent still skips the upload.
				if (data != null) {
					try {
						postHeadIcon(getConfig().getUserInfo()
								.getUserId(), cropImagePath);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 4002:// 调用相机
			if (RESULT_OK == resultCode) {
				startPhotoZoom(photoUri);
			}
			break;
		case 4003: // 调用相册
			if (RESULT_OK == resultCode) {
				// The gallery returns the picked image's content URI in the result intent; a null
				// URI starts no crop.
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(uri);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改头像
	 * 
	 * @param userId
	 *            用户ID
	 * @param path
	 *            裁剪后头像图片的路径
	 * @throws UnsupportedEncodingException
	 */
	private void postHeadIcon(int userId, String path)
			throws UnsupportedEncodingException {

		// The progress dialog stays up until onSuccess parses the reply, the reply fails to parse,
		// or onFailure runs.
		showProgressDialog(R.string.text_null, R.string.dialog_loading);

		// The cropped file is downsampled to about 120 pixels per side before encoding, which
		// keeps the posted Base64 string small.
		String strHeadIcon = BASE64Util
				.bitmaptoString((copressImage(path)));
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", String.valueOf(userId));
		params.put("headIcon", strHeadIcon);
		fh.post("http://newsapp.example/htnewsroom/mobileapp/changeheadicon", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						try {
							BaseResult<String> item = gson.fromJson(String
									.valueOf(obj),
									new TypeToken<BaseResult<String>>() {
									}.getType());
							dismissProgressDialog();
							// On success the response data is the new avatar URL; it is shown at
							// once and stored in the configuration so later screens load it.
							if (item.isSuccess()) {
								imageLoader.displayImage(item.getData(),
										civHead, options, null, null);
								System.out.println(item.getData());
								// 更新SP中用户头像地址
								Configure configure = getConfig();
								configure.getUserInfo().setAvatar(
										item.getData());
								saveConfig(configure);
								showTipsDialog(
										getString(R.string.dialog_tips),
										getString(R.string.dialog_edit_succ),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dismissTipsDialog();
											}
										});
							} else if (!UrlConstant.ERROR_ACCESS_ERROR
									.equals(item.getErrorCode())) {
								// A failure whose error code equals ERROR_ACCESS_ERROR shows
								// nothing here; any other failure shows the server message.
								showTipsDialog(
										getString(R.string.dialog_tips),
										item.getMsg());
							}

						} catch (JsonSyntaxException e) {
							// A reply that is not valid JSON for BaseResult<String> shows a
							// server-error toast.
							showCenterToast(R.string.toast_server_error);
							dismissProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissProgressDialog();
						showConnectErrorDialog(errorNo);
					}
				});
	}

	/**
	 * Set by startPhotoZoom to the crop output file and read by postHeadIcon when the crop result
	 * arrives; it stays empty until the first crop starts.
	 */
	public String cropImagePath = "";

	/**
	 * 裁剪拍照的图片
	 * 
	 * @param uri
	 */
	@SuppressLint("SimpleDateFormat")
	private void startPhotoZoom(Uri uri) {
		// The crop file is named by a timestamp pattern, for example "20240101083000.JPEG", under
		// FileUtils.SDPATH. The IOException catch covers the directory checks before the intent is
		// built.
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");

			}
			cropImagePath = FileUtils.SDPATH + address + ".JPEG";

			// 建立裁剪文件路径
			File dFile = new File(FileUtils.SDPATH);
			dFile.mkdirs();// 创建文件夹
			// 裁剪头像文件的URI
			Uri cropImageUri = Uri.fromFile(new File(cropImagePath));

			// The crop intent asks for a 1:1 aspect and 120×120 output, written as JPEG to
			// cropImageUri; with "return-data" false the image comes back only through that file.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false); // no face detection
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the image bounds first and then decodes with a sample size, so a large photo is never
	 * loaded at full size. For a 1000×600 image, yRatio = ceil(600/120) = 5 and xRatio =
	 * ceil(1000/120) = 9, so inSampleSize becomes 9. A 100×100 image gives ratios of 1, leaving
	 * the size at 1. Returns null when the file cannot be decoded.
	 */
	public static Bitmap copressImage(String imgPath) {
		// 定义一个图片文件
		File picture = new File(imgPath);
		// 把图片文件信息传递给Options对象
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// 设置 inJustDecodeBounds为true后，decodeFile并不分配空间；
		// 但可计算出原始图片的长度和宽度，即opts.width和opts.heigh
		bitmapFactoryOptions.inJustDecodeBounds = true;
		bitmapFactoryOptions.inSampleSize = 1;
		int outWidth = bitmapFactoryOptions.outWidth;
		int outHeight = bitmapFactoryOptions.outHeight;
		// 获取原始图片的“文件路径”，传递给decodeFile
		BitmapFactory.decodeFile(picture.getAbsolutePath(),
				bitmapFactoryOptions);
		// 按比例计算缩放高宽，然后赋给options对象
		float imagew = 120.0f;
		float imageh = 120.0f;
		// 缩放比
		int yRatio = (int) Math.ceil(bitmapFactoryOptions.outHeight / imageh);
		int xRatio = (int) Math.ceil(bitmapFactoryOptions.outWidth / imagew);
		// 如果超出指定大小，则进行比例压缩
		if (yRatio > 1 || xRatio > 1) {
			// The larger of the two ratios is used, so both sides end up at or below roughly 120
			// pixels.
			if (yRatio > xRatio) {
				bitmapFactoryOptions.inSampleSize = yRatio;
			} else {
				bitmapFactoryOptions.inSampleSize = xRatio;
			}
		}
		// 重新设置 inJustDecodeBounds为false后，decodeFile方法才会返回一个压缩后的bmap
		bitmapFactoryOptions.inJustDecodeBounds = false;
		// 重新读入图片，读入的是根据缩放的大小的bmap
		Bitmap bmap = BitmapFactory.decodeFile(picture.getAbsolutePath(),
				bitmapFactoryOptions);
		if (bmap == null) {
			return null;
		} else {
			return bmap;
		}
	}
}
