/*
 * Drives the avatar flow. A click opens the camera (request 9527) or the album (9162), and either
 * image is sent to the crop screen (6709) with a square aspect. The cropped file is then decoded,
 * re-encoded as JPEG, Base64-encoded and uploaded as request type 10015. After a recreate, the
 * upload waits for the account to report logged in, retried by AvatarUploadRetryTask, which shares
 * handler and retryCount. Both request callbacks close the loading dialog, toast the outcome and
 * finish the screen.
 */
package cn.brivovia.game9.biz.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.ResultState;
import cn.brivovia.game9.net.request.RequestFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

/**
 * Dialog-style screen that takes an avatar from the camera or album, has it cropped square, and
 * uploads it as Base64. Both RequestListener callbacks receive the upload outcome.
 */
public class CropDialogActivity extends Activity implements
		View.OnClickListener, cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

	private SpinningDialog loadingDialog;// 发送头像到服务端时鞥菊花图
	/**
	 * Set when onCreate receives saved state, meaning the activity was rebuilt while the camera or
	 * cropper was in front; it makes the upload check the login state first.
	 */
	private boolean isRecreating = false;
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so retries
	 * posted here run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Package-visible so AvatarUploadRetryTask can read, increment and reset it.
	 */
	int retryCount = 0;// 尝试上传头像次数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_dialog);
		if (savedInstanceState != null) {
			isRecreating = true;
		}
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.album).setOnClickListener(this);
		findViewById(R.id.btn_dialog_close).setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);// 外部不可点击
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug("CropActivity recreate#onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_close:// 关闭裁剪页面
			finish();
			break;

		case R.id.camera:// 选择相机裁剪
			// If the helper returns null, no camera is launched.
			Uri uri = CropUriHelper.getCameraImageUri(this);
			if (uri != null) {
				openCamera(uri);
			}
			break;

		case R.id.album:// 本地图片裁剪
			openAlbum();
			break;
		}
	}

	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null).setType("image/*");
		try {
			startActivityForResult(intent, 9162);// 相册选图
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.crop_pick_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void openCamera(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		try {
			startActivityForResult(intent, 9527);// 拍照
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.crop_pick_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The album returns the chosen image in data; the camera writes to the URI given as
		// EXTRA_OUTPUT, so that same URI is fetched again from the helper.
		if (requestCode == 9162 && resultCode == RESULT_OK) {
			if (data.getData() != null) {
				startCrop(data.getData());
			}

		} else if (requestCode == 9527 && resultCode == RESULT_OK) {
			Uri imageUri = CropUriHelper.getCameraImageUri(this);
			if (imageUri != null) {
				startCrop(imageUri);
			}

		} else if (requestCode == 6709) {// 裁剪页面返回
			// Handled for any result code, so cancellation and the crop screen's 404 error both
			// reach handleCropResult.
			handleCropResult(resultCode, data);

		}
	}

	/**
	 * 裁剪头像
	 */
	private void startCrop(Uri src) {
		Uri dest = CropUriHelper.getCropImageUri(this);
		// The output goes to the crop URI that handleCropResult reads back afterwards; the 1:1
		// aspect keeps the avatar square.
		new CropIntentBuilder(src).setOutput(dest).setSquareAspect().start(this);
	}

	/**
	 * 裁剪处理结果，并上传
	 */
	private void handleCropResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The cropped image is read from the same URI given as crop output, not from the
			// returned intent.
			Uri imageUri = CropUriHelper.getCropImageUri(this);
			if (imageUri != null) {
				InputStream in = null;
				ByteArrayOutputStream bao = null;
				try {
					in = getContentResolver().openInputStream(imageUri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					bao = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG quality; the bitmap is recycled right away
					// because only the encoded bytes are needed from here on.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
					bitmap.recycle();
					// Base64.DEFAULT wraps lines, so the uploaded string contains newlines.
					String strBase64 = Base64.encodeToString(
							bao.toByteArray(), Base64.DEFAULT);
					loadingDialog = ViewUtils.createLoadingDialog(
							CropDialogActivity.this,
							getResources().getString(
									R.string.dialog_upload_avatar_tips));
					ViewUtils.openDialog(loadingDialog);
					Logger.debug("CropActivity recreate# mIsRecreateFlag:%b,isLogin:%b",
									isRecreating,
									BrivoViaClientApplication.getInstance()
											.getAccountManager().isLoggedIn());
					if (!isRecreating) {// 不是recreate的情况直接上传。
						BrivoViaClientApplication
								.getInstance()
								.getRequestSender()
								.execute(RequestFactory
										.createCombineFilterRequest(strBase64),
										this);
					} else {// recreate的情况需要延时上传或判定用户登录状态。
						if (BrivoViaClientApplication.getInstance()
								.getAccountManager().isLoggedIn()) {
							Logger.debug("CropActivity recreate# uploadAvatar user:%s",
											BrivoViaClientApplication
													.getInstance()
													.getAccountManager()
													.getUcid());
							BrivoViaClientApplication
									.getInstance()
									.getRequestSender()
									.execute(RequestFactory
											.createCombineFilterRequest(strBase64),
											this);
						} else {
							handler.postDelayed(new AvatarUploadRetryTask(this,
									strBase64), 1000);// 如果暂时没有获得sid则预约1秒后重新上传
						}

					}
				} catch (Exception e) {
					Logger.error("AccountManagerPage#uploadAvatar error: " + e);
				} finally {
					// Both streams are closed on every path, including after an exception.
					IoUtils.closeQuietly((Closeable) in);
					IoUtils.closeQuietly(bao);
				}
			}
		} else if (resultCode == 404) {// 裁剪出错
			Toast.makeText(CropDialogActivity.this, "裁剪失败，请换张图片",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 上传头像请求返回
	 * 
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		switch (request.getRequestType()) {
		case 10015:// 上传头像请求
			// 对话框结束
			if (loadingDialog != null) {
				ViewUtils.closeDialog(loadingDialog);
				loadingDialog = null;
			}
			// The class loader must be set before getParcelable so the ResultState parcel can be
			// unmarshalled.
			resultData.setClassLoader(ResultState.class.getClassLoader());
			ResultState result = resultData
					.getParcelable("result_state_info");

			// 上传反馈
			if (result != null) {
				if (result.code == 2000000) {// 成功
					DeviceUtils.showToastWithType(result.msg, ToastType.SUCCESS);
				} else {
					DeviceUtils.showToastWithType(result.msg, ToastType.ERROR);
				}
			} else {
				DeviceUtils.showToastWithType("上传头像失败，请稍后再试", ToastType.ERROR);
			}
			// The screen closes after every upload response, whether success or failure.
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 上传头像请求出错
	 */
	@Override
	public void onRequestError(Request request, Bundle resultData, int statusCode,
			int msgCode) {
		// Also reached from AvatarUploadRetryTask with null resultData after three failed login
		// checks; this branch does not read resultData.
		switch (request.getRequestType()) {
		case 10015:// 上传头像请求
			// 对话框结束
			if (loadingDialog != null) {
				ViewUtils.closeDialog(loadingDialog);
				loadingDialog = null;
			}
			// 上传反馈
			DeviceUtils.showToastWithType("上传头像失败，请稍后再试", ToastType.ERROR);
			finish();
			break;

		default:
			break;
		}

	}
}
