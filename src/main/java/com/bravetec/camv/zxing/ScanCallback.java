package com.bravetec.camv.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

/**
 * 扫码接口
 *
 */

public interface ScanCallback {

	/**
	 * 扫描成功后处理
	 * @param rawResult
	 * @param res
	 */
	void onScanSuccess(Result rawResult, Bundle res);

	/**
	 * 扫描失败后处理
	 * @param e
	 */
	void onScanFailure(Exception e);
}
