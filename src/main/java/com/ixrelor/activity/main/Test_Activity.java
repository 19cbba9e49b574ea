/*
 * Test screen with two buttons. The first converts the launcher icon's pixels to an NV21 buffer
 * with argbToYuv420, and the second resizes two OpenGL camera views to 200 density-scaled pixels
 * square. It builds on Base_Activity's frame with the back button hidden, so the back key asks to
 * exit.
 */
package com.ixrelor.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.prefs.AppStorage;

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;

public class Test_Activity extends Base_Activity {
	private Button firstButton = null;
	private Button secondButton = null;
	private OpenGLCameraView cameraView1 = null;
	private OpenGLCameraView cameraView2 = null;
	private Bitmap sourceBitmap = null;

	private void initViews() {
		setBackHidden(true);
		setContentLayout(R.layout.activity_test);
		firstButton = (Button) contentView.findViewById(R.id.button1);
		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				int width = sourceBitmap.getWidth();
				int height = sourceBitmap.getHeight();
				int[] argb = new int[width * height];
				// NV21 needs one Y byte per pixel plus one V/U pair per 2x2 block: a 4x4 image
				// takes 16 + 8 = 24 bytes, which is width*height*3/2.
				byte[] yuv = new byte[width * height * 3 / 2];
				sourceBitmap.getPixels(argb, 0, width, 0, 0, width, height);
				argbToYuv420(yuv,argb,width,height);
			}
		});
		secondButton = (Button) contentView.findViewById(R.id.button2);
		secondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listeners read cameraView1 and cameraView2 at click time, so assigning them
				// below works; at density 2.0 each view becomes 400 by 400.
				cameraView1.setViewSize((int) (200 * AppStorage.getDensity()), (int) (200 * AppStorage.getDensity()));
				cameraView2.setViewSize((int) (200 * AppStorage.getDensity()), (int) (200 * AppStorage.getDensity()));
			}
		});
		cameraView1 = (OpenGLCameraView) contentView.findViewById(R.id.gLCameraView1);
		cameraView2 = (OpenGLCameraView) contentView.findViewById(R.id.gLCameraView2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private static void argbToYuv420(byte[] yuv420sp, int [] argb, int width, int height) {
		// 帧图片的像素大小
		final int frameSize = width * height;
		// ---YUV数据---
		int Y, U, V;
		// Y的index从0开始
		int yIndex = 0;
		// UV的index从frameSize开始
		int uvIndex = frameSize;
		// ---颜色数据---
		int a, R, G, B;
		int argbIndex = 0;
		// ---循环所有像素点，RGB转YUV---
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// a is not used obviously
				a = (argb[argbIndex] & 0xff000000) >> 24;
				R = (argb[argbIndex] & 0xff0000) >> 16;
				G = (argb[argbIndex] & 0xff00) >> 8;
				B = (argb[argbIndex] & 0xff);
				argbIndex++;

				// well known RGB to YUV algorithm
				Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
				U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
				V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

				// NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
				//    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
				//    pixel AND every other scanline.
				// ---Y---
				yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
				// ---UV---
				if (j % 2 == 0 && i % 2 == 0) {
					yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
					yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255
							: U));
				}

			}
		}
	}

	/**
	 * Fills only the Y plane, using float coefficients; white gives 0.859*255+16 ≈ 235, and the
	 * int cast truncates it.
	 */
	private void argbToYPlane(int [] argb,byte [] yuv420p,int width,int height) {
		float y = 0;
		for (int i = 0;i < width * height;i++) {
			y = 0.257f * ((argb[i] >> 16) & 0xff) + 0.504f * ((argb[i] >> 8) & 0xff) + 0.098f * ((argb[i]) & 0xff) + 16;
			yuv420p[i] = (byte) (((int) y) & 0xff);
		}
	}
}
