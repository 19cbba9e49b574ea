/*
 * Runs a scan screen that returns decoded text to its caller. onCreate reads configuration extras,
 * binds the views and builds a CaptureManager that reports back through the ScanCallback methods.
 * On success, the text goes into the result intent and the screen finishes. The user can instead
 * pick a gallery image, which is scanned by the same manager, or open a manual configuration
 * screen whose extras and result codes are passed back to the caller.
 */
package com.bravetec.camv.zxing;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.bravetec.camv.R;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.ui.activity.ManualConfigActivity;
import com.bravetec.camv.zxing.utils.UriPathResolver;

/**
 *扫一扫页面
 */

public final class ScanActivity extends BaseActivity implements
		ScanCallback, View.OnClickListener {

	static final String TAG = ScanActivity.class.getSimpleName();
	private String scanResult;

	ImageView scanLine;

	View captureContainer;
	View captureCropView;


	CaptureManager captureManager;

	SurfaceView previewSurface = null;

	TextView titleText;
	TextView subtitleText;
	TextView footerText;

	Button actionButton;
	ImageView resultImage;
	ImageView previewImage;
	TextView resultText;

	private boolean scanning = false;
	TextView hintText;
	TextView statusText;
	
	/**
	 * Handed unchanged to CaptureManager; defaults to 256 + 512 when the launching intent has no
	 * ScanMode extra.
	 */
	private int scanMode;
	private TextView manualConfigText;
	private int configType;
	private String productType;


	/**
	 * Routes gallery picks to the image-scan branch of onActivityResult; other request codes under
	 * RESULT_OK are forwarded to the caller.
	 */
	final int REQUEST_CODE_PICK_IMAGE = 1111;

	/**
	 * Copied from the launching intent in onCreate and passed unchanged to ManualConfigActivity.
	 */
	private String ssid = null;
	private String pwd = null;
	private RelativeLayout manualConfigLayout = null;
	private String deviceName = null;

	@Override
	public void onScanSuccess(Result rawResult, Bundle res) {
		// A file scan has no camera frame, so the bitmap from the result bundle is shown only for
		// camera scans.
		if (!captureManager.isScanningFromFile()) {
			resultImage.setVisibility(View.VISIBLE);
			byte[] compressedBitmap = res
					.getByteArray("barcode_bitmap");
			Bitmap bitmap = null;
			if (compressedBitmap != null) {
				bitmap = BitmapFactory.decodeByteArray(compressedBitmap,
						0, compressedBitmap.length, null);
				// Decoding yields an immutable bitmap, so a mutable ARGB_8888 copy is displayed.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			resultImage.setImageBitmap(bitmap);
		}
		resultImage.setVisibility(View.VISIBLE);
		String text = rawResult.getText();
		scanResult = text.toString();
		Intent intent = this.getIntent();
		// The text is returned on the launching intent under the key ScanMode, the same key whose
		// int value chose the scan mode in onCreate.
		intent.putExtra("ScanMode", scanResult);
		this.setResult(RESULT_OK, intent);
		this.finish();

	}

	@Override
	public void onScanFailure(Exception e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
				.show();

		// Every failure is toasted, but only a message beginning with this prefix also hides the
		// preview surface.
		if (e.getMessage() != null && e.getMessage().startsWith("相机")) {
			previewSurface.setVisibility(View.INVISIBLE);
		}
	}

	public void pickImage(final int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				// Reads the picked image's file path from the media store; if that column is null,
				// UriPathResolver derives a path from the URI. CaptureManager.scanImage then
				// reports its outcome through the ScanCallback methods.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(intent.getData(),
						filePathColumn, null, null, null);
				if (cursor.moveToFirst()) {
					String picturePath = cursor.getString(cursor
							.getColumnIndexOrThrow(filePathColumn[0]));
					String path = picturePath != null ? picturePath : UriPathResolver
							.getPath(this.getApplicationContext(), intent.getData());
					captureManager.scanImage(path);
				}
				cursor.close();
			} else if (intent != null) {
				Bundle b = intent.getExtras();
				Intent i = new Intent();
				if (b != null)
					i.putExtras(b);
				this.setResult(RESULT_OK, i);
				this.finish();
			}
		}else if(resultCode == 8){
			if (intent != null) {
				Bundle b = intent.getExtras();
				Intent i = new Intent();
				if (b != null)
					i.putExtras(b);
				this.setResult(8, i);
				this.finish();
			}
		}else if(resultCode == 9){
			if (intent != null) {
				Bundle b = intent.getExtras();
				Intent i = new Intent();
				if (b != null)
					i.putExtras(b);
				this.setResult(9, i);
				this.finish();
			}
		}

	}


	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.iv_manual_configuration
				|| i == R.id.rlToManualConfing) {// 手动配置
			Intent intent = new Intent(ScanActivity.this,
					ManualConfigActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssid", ssid);
			bundle.putString("pwd", pwd);
			bundle.putInt("configType", configType);
			bundle.putString("productType", productType);
			intent.putExtras(bundle);
			// Code 0 differs from the pick code, so this child's result lands in the forwarding
			// branches of onActivityResult.
			startActivityForResult(intent, 0);
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_scan);
		scanMode = this.getIntent().getIntExtra("ScanMode", 256 + 512);
		ssid = this.getIntent().getStringExtra("ssid");
		pwd = this.getIntent().getStringExtra("pwd");
		configType = this.getIntent().getIntExtra("configType", 0);
		productType = this.getIntent().getStringExtra("productType");

		// Must follow setContentView because it looks up views, and it binds resultImage and
		// creates captureManager, which onResume relies on.
		makeStatusBarTranslucent();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (captureManager != null) {
			captureManager.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (captureManager != null) {
			captureManager.onResume();
		}
		resultImage.setVisibility(View.GONE);
	}


	/**
	 * Binds the layout views and wires both back controls to finish. It sends manual configuration
	 * clicks to onClick and builds the CaptureManager from the preview views and scan mode, with
	 * this activity as callback.
	 */
	void makeStatusBarTranslucent() {

		resultImage = (ImageView) findViewById(R.id.scan_image);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.gyh_QRcode));
		hintText = (TextView) findViewById(R.id.scan_hint);
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ScanActivity.this.finish();

					}
				});
		findViewById(R.id.rlBtnLeft).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ScanActivity.this.finish();

					}
				});
		previewSurface = (SurfaceView) findViewById(R.id.capture_preview);
		captureContainer = findViewById(R.id.capture_container);
		captureCropView = findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		manualConfigLayout = (RelativeLayout) findViewById(R.id.rlToManualConfing);
		manualConfigLayout.setOnClickListener(this);
		manualConfigText = (TextView) findViewById(R.id.iv_manual_configuration);
		manualConfigText.setOnClickListener(this);

		captureManager = new CaptureManager(this, previewSurface,
				captureContainer, captureCropView, scanLine, scanMode, this);

	}

	void enableStatusBarDrawing() {
		if (actionButton.getVisibility() == View.VISIBLE) {
			actionButton.setVisibility(View.INVISIBLE);
			resultImage.setVisibility(View.GONE);
			scanning = false;
			captureManager.restartScan();
		}
	}

}
