/*
 * Carries a single multipart upload: the file, form values and callback go in, and uploadFile
 * fills resultCode and response before the handler hands it to onUpload.
 */
package app.data;

import android.content.ContentValues;

import java.io.File;

//上传数据
public class UploadRequest {

    public int requestId = 0; // 请求编号

    public ContentValues values = null; // 请求参数
    /**
     * Stays -1 when the copy fails or no status is read.
     */
    public int resultCode = -1; // 数据结果代码
    public String response = ""; // 服务返回值
    public File file; // 文件路径
    public NetCallback callback = null;

    // 创建对象
    public UploadRequest(int id, File file, ContentValues values,
                         NetCallback value) {
        this.requestId = id;
        this.values = values;
        this.file = file;
        this.callback = value;
    }

}
