/*
 * Receives what NetRequest's handler delivers: onResponse for requests, onUpload for uploads,
 * onImageReady for images.
 */
package app.data;

import app.http.HttpResult;

public interface NetCallback {
    public void onResponse(int requestId, HttpResult result); // 提供监听器

    public void onUpload(UploadRequest result); // 图片上传回调

    public void onImageReady(String value); // 图片下载完成

    public void onText(String value);

    public void onFailure(String request);

}
