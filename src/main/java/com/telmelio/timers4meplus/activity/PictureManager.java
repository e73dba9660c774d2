/*
 * Lets the user pick a picture for a timer from the gallery or the camera, turns a gallery image
 * into a small square JPEG icon, and hands its path back to the calling activity. onCreate sets
 * the theme and the static cropImageFolder, then Initialization either shows the chooser dialog or
 * starts the gallery or camera directly. A gallery result goes from onActivityResult to
 * createImageFromImageRealPath, which downsamples and rotates the bitmap, then to createImage,
 * which crops, resizes, saves and calls returnToFirstActivity. A camera result is processed by
 * CameraHelper and its file path is returned as is. cropImageFolder must be set in onCreate before
 * createFileSystem or createImage run.
 */
package com.telmelio.timers4meplus.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.provider.StoragePermissionProvider;
import com.telmelio.timers4meplus.publicfunction.CameraHelper;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Objects;

public class PictureManager extends BaseActivity {
	private static final String TAG = "ljh";
	/**
	 * Used as the gallery request code and also as a value of the "FromCameraOrGallery" extra read
	 * in Initialization.
	 */
	public static final int SELECT_PHOTO = 1111;
	/**
	 * Compared against the request code in onActivityResult and against the "FromCameraOrGallery"
	 * extra.
	 */
	public static final int CAMERA = 2222;
	private static final String EXTRA_PERMISSIONS = Manifest.permission.READ_EXTERNAL_STORAGE;
	/**
	 * These two codes are matched in onRequestPermissionsResult. They equal the 1 (camera) and 0
	 * (image) passed to permissionsApply in the dialog handlers.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_IMAGE = 0;
	/**
	 * Static, so it is shared by all instances. Set in onCreate and read by createFileSystem and
	 * createImage.
	 */
	private static String cropImageFolder;// crop圖片目錄
	private static final int DIALOG = 1;
	/**
	 * Read from the extras only when the dialog is shown, otherwise it stays 0. It is echoed back
	 * in every result intent.
	 */
	private int timerId;
	/**
	 * When equal to "icon", the dialog offers the three-item list whose third item clears the
	 * picture.
	 */
	private String selectIcon;
	/**
	 * Source path of the chosen picture, returned alongside the saved icon path.
	 */
	private String imageIconUri;
	
	/**
	 * Returns a base storage path. With external storage mounted on Android 10 or later, it climbs
	 * from the app-specific external files directory; on older versions it uses the public
	 * external storage root. With no mounted storage, it falls back to the system root directory.
	 */
	public static String getSDPath(Context context) {// context 用于获取分区文件路径
		File sdDir = null;
		String sdString = "", sdStringPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判斷sd卡是否存在
		if (sdCardExist) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				// 要分为android10之前和系统其他版本
				File externalFileRootDir = context.getExternalFilesDir("mounted");
				// A do-while, so it climbs at least one level. It stops at the first ancestor
				// whose absolute path no longer contains "/Timers4Me". requireNonNull throws if
				// getExternalFilesDir gave null or the climb passes the root.
				do {
					Objects.requireNonNull(externalFileRootDir);
					externalFileRootDir= externalFileRootDir.getParentFile();
					Log.i(TAG, "getSDPath: externalFileRootDir"+ externalFileRootDir);
				} while (Objects.requireNonNull(externalFileRootDir).getAbsolutePath().contains("/Timers4Me"));
				sdStringPath = Objects.requireNonNull(externalFileRootDir).getAbsolutePath();
				Log.i(TAG, "getSDPath: sdPath"+ sdStringPath);

			}else {
				sdDir = Environment.getExternalStorageDirectory();// 獲取根目錄
				sdStringPath = sdDir.getAbsolutePath();  //要分为android10之前和系统其他版本				
			}			
			sdString = sdStringPath;			
		} else
			sdString = Environment.getRootDirectory().toString();

		return sdString;
	}
	
	// 兼容android10Q及之前和之后版本
	public static File createFileSystem() {
		// Relies on cropImageFolder having been set in onCreate; new File(null) would throw
		// NullPointerException.
		String folder = cropImageFolder;
		File folder1 = new File(folder);
		if (!folder1.isDirectory())
			folder1.mkdirs();

		return folder1;
	}
	/**
	 * Sets RESULT_OK with the saved path as "imageUri", the source path and timerId. When this
	 * activity runs inside a parent, the result goes to the parent instead, then the activity
	 * finishes.
	 */
	private void returnToFirstActivity(String path) {
		Intent intent = new Intent();
		intent.putExtra("imageUri", path);
		intent.putExtra("imageIconUri", imageIconUri);
		intent.putExtra("timerId", timerId);
		if (getParent() == null) {
			setResult(RESULT_OK, intent);
		} else
			getParent().setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Shrinks large bitmaps, center-crops to a square, scales to a screen-dependent icon size and
	 * saves as JPEG. Example: 1200x800 gives rateW 4 and rateH 2.67, so it scales to 300x200. The
	 * crop then starts at x = 50 with side 200, and the result is rescaled to 48, 72, 96 or 120
	 * pixels.
	 */
	private void createImage(Bitmap mBitmap) {
		BufferedOutputStream bos = null;
		try {

			// 圖片大小調整，寬高皆不超過500時保留原圖
			if (mBitmap.getWidth() > 500 || mBitmap.getHeight() > 500) {
				// 由較長的邊縮放至300
				float rateW = (float) mBitmap.getWidth()
						/ (float) 300;
				float rateH = (float) mBitmap.getHeight()
						/ (float) 300;
				// These starting values are always overwritten, because exactly one of the two
				// following branches runs.
				int width_Scale = 400;
				int height_Scale = 300;
				// 如果寬較長
				if (rateW > rateH) {
					height_Scale = (int) (mBitmap.getHeight() / rateW);
					width_Scale = (int) (mBitmap.getWidth() / rateW);
				}

				// 如果高較長
				if (rateH >= rateW) {
					width_Scale = (int) (mBitmap.getWidth() / rateH);
					height_Scale = (int) (mBitmap.getHeight() / rateH);
				}

				mBitmap = Bitmap.createScaledBitmap(mBitmap, width_Scale, height_Scale, true);
			}
			// y stays 0 when the width is at least the height, so only a horizontal offset is
			// applied.
			int x = 0, y = 0;

			// 圖片裁剪
			// 裁剪為以下情況
			int width_Scale = mBitmap.getWidth();
			int height_Scale = mBitmap.getHeight();
			// 取得最小的邊,裁為圖形
			if (width_Scale < height_Scale)// width寬 height為高
			{
				x = 0;
				y = (height_Scale - width_Scale) / 2;// 求得高度一半製
			} else {
				x = (width_Scale - height_Scale) / 2;
			}

			// 裁成正方形
			mBitmap = Bitmap.createBitmap(mBitmap, x, y, Math.min(height_Scale, width_Scale),
					Math.min(height_Scale, width_Scale));

			// 存檔
			String fileName;
			// Creates the folder before the output stream is opened in it.
			createFileSystem();
			// Timestamp name, so each save makes a new file; two saves in the same millisecond
			// would share a name.
			fileName = System.currentTimeMillis() + ".jpg";
			String paths = cropImageFolder + "/" + fileName;
			File file = new File(paths);
			Log.i(TAG, "createImage: paths"+paths);
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
			} catch (FileNotFoundException e1) {
				Log.i(TAG, "createImage: e1:"+e1);
				e1.printStackTrace();
			}
			// 調整圖片至程式所需大小
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// Size bands: screens within 320x480 give 48. Screens above 480x800 in both directions
			// and below 768x1024 give 120, and larger ones give 96. Every other screen gives 72.
			// For example, 720x1280 is not below 1024 in height, so the icon is 96x96.
			if (dm.widthPixels <= 320 && dm.heightPixels <= 480) {//不同螢幕尺寸顯示也不同
				width_Scale = 48;
				height_Scale = 48;
			} else if (dm.widthPixels > 480 && dm.heightPixels > 800) {
				if (dm.widthPixels < 768 && dm.heightPixels < 1024) {
					width_Scale = 120;
					height_Scale = 120;
				} else {
					width_Scale = 96;
					height_Scale = 96;
				}
			} else {
				width_Scale = 72;
				height_Scale = 72;
			}

			// Scales the square directly to the target size; because the input is square, the
			// aspect ratio is kept.
			Matrix mat = new Matrix();
			mat.postScale((float) width_Scale / (float) mBitmap.getWidth(), (float) height_Scale
					/ (float) mBitmap.getHeight());
			Bitmap webIcon = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);
			webIcon.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// A close failure here shows the toast and skips returning a result. The finally block
			// closes the stream again and only logs errors.
			try {
				bos.flush();
				bos.close();

			} catch (Exception e) {
				Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after the JPEG was written, flushed and closed.
			returnToFirstActivity(paths);
		} catch (OutOfMemoryError oom) {// 避免outofmemoryerror 造成應用程式fc
			Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
		} catch (Exception e1) {
			Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					Log.i(TAG, "createImage: close " + e);
				}
			}
		}
	}

	/**
	 * Opens the system document picker for images under SELECT_PHOTO, so its result takes the same
	 * gallery path in onActivityResult. Used after the image permission is granted.
	 */
	private void getImage() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}

	/**
	 * With "IsShowDialog" absent or true, stores timerId and selectIcon and shows the chooser.
	 * Otherwise "FromCameraOrGallery" starts the camera or gallery at once without a dialog. Any
	 * other value does nothing.
	 */
	private void Initialization() {
		Bundle b = getIntent().getExtras();
		if (b.getBoolean("IsShowDialog", true)) {
			timerId = b.getInt("timerId");// 取得intent所傳過來的Bundle
			selectIcon = b.getString("select_icon");
			showDialog(DIALOG);
		} else {
			int i = b.getInt("FromCameraOrGallery");
			if (i == CAMERA) {
				try {
					CameraHelper ch = new CameraHelper();
					ch.getCamera(this);
				} catch (Exception ex) {
					Toast.makeText(PictureManager.this, getString(R.string.img_error), Toast.LENGTH_LONG).show();
				}
			} else if (i == SELECT_PHOTO) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Asks the picker to offer only images already stored on the device.
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				intent.setType("image/*");
				startActivityForResult(intent, SELECT_PHOTO);
			}
		}
	}


	/**
	 * Picks a decode sample size from the file size in whole megabytes (integer division by
	 * 1,000,000). For example, a 2.5 MB file gives 2, so inSampleSize is 4 and each side is
	 * decoded at a quarter. Files under 1 MB get null options and decode at full size.
	 */
	private void createImageFromImageRealPath(String path) {
		Bitmap mBitmap;
		imageIconUri = path;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		File image = new File(path);

		// The angle is applied after decoding, so the crop and resize in createImage work on the
		// rotated image.
		int degree = PublicFunction.getBitmapDegree(image.getAbsolutePath());// 取得圖片角度

		long size = (image.length()) / (1000 * 1000);
		if (size == 1)
			// 大於1M 的圖則取2分之一大小
			opt.inSampleSize = 2;
		else if (size == 2 || size == 3)
			// 大於2M 的圖則取4分之一大小
			opt.inSampleSize = 4;
		else if (size >= 4)
			// 大於3M 的圖則取8分之一大小
			opt.inSampleSize = 8;
		else
			opt = null;
		mBitmap = BitmapFactory.decodeFile(path, opt);
		mBitmap = PublicFunction.rotateBitmapByDegree(mBitmap, degree);// 旋轉圖片
		createImage(mBitmap);

	}

	/**
	 * Runs before any dialog or result handling, so cropImageFolder is ready when createImage
	 * runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ThemeSettings.themeID) {// 讀取系統設定檔決定佈景主題
			setTheme(R.style.Theme_AppCompat_Light);
		} else {
			setTheme(R.style.Theme_AppCompat);
		}

		// The folder is recomputed on every creation because it depends on the Context passed to
		// getSDPath.
		String sdString = PictureManager.getSDPath(this) + "/Timers4Me";
		cropImageFolder = sdString + "/image";
		
		
		Initialization();
	}

	/**
	 * For a gallery pick, the content Uri is turned into a file path before decoding. A cancelled
	 * pick or missing data returns nothing and does not finish the activity here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		Log.i(TAG, "onActivityResult: resultCode"+resultCode);
		if (requestCode == SELECT_PHOTO) {
			
			if (resultCode == RESULT_OK && intent != null) {
				Uri photoUri = intent.getData();
				if (photoUri != null) {
					String path = RealPathFromUriUtils.getRealPathFromUri(getApplicationContext(), photoUri);
					createImageFromImageRealPath(path);
				}

			}
		} else if (requestCode == CAMERA && resultCode == RESULT_OK) {// 當使用camera做圖檔時 更新回傳值
			Log.i(TAG, "onActivityResult: camera");
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			CameraHelper ch = new CameraHelper(this, metrics);
			ch.getImage();
			imageIconUri = new File(CameraHelper.sdStringPath + "/" + CameraHelper.imageCamermName).getPath();
			returnToFirstActivity(new File(CameraHelper.sdStringPath + "/" + CameraHelper.imageCamermName).getPath());
		}
	}

	/**
	 * Builds the chooser for DIALOG; any other id returns a plain empty dialog. Under the light
	 * theme the info icon is tinted with R.color.default_start_day.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG: {
			if (ThemeSettings.themeID) {// 讀取系統設定檔決定佈景主題
				Drawable icon = getResources().getDrawable(android.R.drawable.ic_dialog_info);
				icon.setColorFilter(getResources().getColor(R.color.default_start_day), PorterDuff.Mode.SRC_IN);
				builder.setIcon(icon);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_info);
			}
			builder.setTitle(R.string.get_picture_type);
			if (selectIcon != null && selectIcon.equals("icon")) {
				builder.setTitle(R.string.get_picture_type).setItems(R.array.select_picture_timer_icon,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StoragePermissionProvider spp = new StoragePermissionProvider();// 自動幫使用者檢查與取得檔案存取權
								// The gallery needs only read access. The camera checks read,
								// write and camera access in that order and requests just the
								// first one missing per tap. The item runs only when nothing is
								// missing; otherwise onRequestPermissionsResult continues.
								boolean havePermission = true;
								switch (which) {
								case 0:
									if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
										havePermission = false;
										spp.permissionsApply(PictureManager.this, Manifest.permission.READ_EXTERNAL_STORAGE, 0, true,"image");
									}
									if (havePermission) {
										Intent intent = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										intent.setType("image/*");
										startActivityForResult(intent, SELECT_PHOTO);
									}
									break;
								case 1:
									try {
										havePermission = true;
										if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
											havePermission = false;											
											spp.permissionsApply(PictureManager.this, Manifest.permission.READ_EXTERNAL_STORAGE, 1, true,"camera");
										} else if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
											havePermission = false;
											spp.permissionsApply(PictureManager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true,"camera");
										} else if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.CAMERA)) {
											havePermission = false;
											spp.permissionsApply(PictureManager.this, Manifest.permission.CAMERA, 1, true,"camera");											
										}

										if (havePermission) {
											CameraHelper ch = new CameraHelper(PictureManager.this);
											ch.getCamera(PictureManager.this);
										}

									}catch (Exception ex) {
										Toast.makeText(PictureManager.this, getString(R.string.img_error), Toast.LENGTH_LONG).show();
									}

									break;
								// Clears the picture: returns RESULT_OK with empty "imageUri" and
								// "imageIconUri" strings.
								case 2:
									Intent intent = new Intent();
									intent.putExtra("imageUri", "");
									intent.putExtra("imageIconUri", "");
									intent.putExtra("timerId", timerId);
									if (getParent() == null) {
										setResult(RESULT_OK, intent);
									} else
										getParent().setResult(RESULT_OK, intent);
									finish();
									break;
								}
								// The dialog is dismissed after any choice, including when a
								// permission request was started.
								dialog.dismiss();
							}
						});
			} else {
				builder.setTitle(R.string.get_picture_type).setItems(R.array.select_picture,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StoragePermissionProvider spp = new StoragePermissionProvider();// 自動幫使用者檢查與取得檔案存取權	
								// This list only handles items 0 and 1; there is no clear option.
								switch (which) {
								case 0:
									boolean havePermission=true;
									if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
										havePermission = false;
										spp.permissionsApply(PictureManager.this, Manifest.permission.READ_EXTERNAL_STORAGE, 0, true,"image");
									}
									if (havePermission) {
										Intent intent = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										intent.setType("image/*");
										startActivityForResult(intent, SELECT_PHOTO);
									}
									break;
								case 1:
									try {
										havePermission = true;
										if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
											havePermission = false;											
											Log.i(TAG, "onClick: no read");
											spp.permissionsApply(PictureManager.this, Manifest.permission.READ_EXTERNAL_STORAGE, 1, true,"camera");
										}else if(!spp.permissionsCheck(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
										{
											havePermission = false;											
											Log.i(TAG, "onClick: no write");
											spp.permissionsApply(PictureManager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true,"camera");
										}else if (!spp.permissionsCheck(getApplicationContext(), Manifest.permission.CAMERA)) {
											havePermission = false;											
											Log.i(TAG, "onClick: no camera");
											spp.permissionsApply(PictureManager.this, Manifest.permission.CAMERA , 1, true,"camera");			
										}

										if (havePermission) {
											CameraHelper ch = new CameraHelper();
											ch.getCamera(PictureManager.this);
										}

									} catch (Exception ex) {
										Toast.makeText(PictureManager.this, getString(R.string.img_error),
												Toast.LENGTH_LONG).show();
									}

									break;

								}
								dialog.dismiss();
							}
						});

			}

			// Cancelling by back or outside tap only finishes, without setting a result. The
			// negative button sets RESULT_CANCELED with timerId first.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();

				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("timerId", timerId);
					if (getParent() == null) {
						setResult(RESULT_CANCELED, intent);
					} else
						getParent().setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

		}
		}
		// Reached for every id; for DIALOG the builder carries the items and listeners set above.
		return builder.create();

	}

	/**
	 * Only calls the superclass; nothing is released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back returns RESULT_CANCELED with timerId. Returning true consumes the key so the default
	 * handling does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下需要的鍵
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("timerId", timerId);
			if (getParent() == null) {
				setResult(RESULT_CANCELED, intent);
			} else
				getParent().setResult(RESULT_CANCELED, intent);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Only the first grant result is checked. For the camera code, the camera opens without
	 * rechecking the other two permissions the dialog asks for. A denial finishes the activity and
	 * shows a help toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_CAMERA: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// granted
					CameraHelper ch = new CameraHelper();
					ch.getCamera(PictureManager.this);
				} else {
					// not granted
					finish();
					Toast.makeText(this, R.string.permission_help_camera, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// On grant, opens the document picker through getImage, not the ACTION_PICK gallery
			// used by the dialog.
			case REQUEST_CODE_IMAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// granted
					getImage();
				} else {
					// not granted
					finish();
					Toast.makeText(this, R.string.permission_help_image, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Only calls the superclass; the theme and folder are not refreshed on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
 	}

}
