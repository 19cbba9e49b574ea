/*
 * Runs HTTP work on background threads and hands the results back through one shared Handler.
 * sendFormRequest and sendJsonRequest start a thread that sends through HttpClient and wraps the
 * outcome in an HttpResult. uploadFile streams a multipart POST and records the outcome in an
 * UploadRequest. loadImage either serves a cached image or has downloadImage fetch, downsample and
 * store it. Worker threads report back by posting a message from their finally block; its what
 * code tells the handler which object type obj holds and which callback method to call. The
 * AppStorage image directory is the shared on-disk state for uploads, downloads and cleanup.
 */
package app.data;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

import app.http.HttpClient;
import app.http.HttpResult;
import app.http.PendingRequest;
import app.prefs.AppStorage;
import app.prefs.FileManager;
import app.prefs.FileUtil;

public class NetRequest {

    /**
     * The send methods branch on these exact strings, while uploadFile uses POST in every case.
     */
    public static final String METHOD_POST = "POST";
    // 请求方式
    public static final String METHOD_GET = "GET";

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * initialises this class. Every callback below therefore runs on that thread, never on the
     * worker thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The what code decides how obj is cast: an HttpResult here, a PendingRequest for
            // images and an UploadRequest for uploads. A null obj or a null callback is dropped
            // without notice.
            if (message.what == MSG_REQUEST_DONE) {
                if (message.obj != null) {
                    HttpResult result = (HttpResult) message.obj;
                    if (result.callback != null) {
                        // resultCode carries the id the caller passed in, for example
                        // DeviceApi.LOGIN_CODE 5001 for a login, so one callback can tell its
                        // requests apart.
                        result.callback.onResponse(result.resultCode,
                                result);
                    }
                }
            } else if (message.what == MSG_IMAGE_DONE) {
                if (message.obj != null) {
                    PendingRequest result = (PendingRequest) message.obj;
                    if (result.callback != null) {
                        // Only the plain file name is passed on, whether or not the download
                        // worked, so the receiver has to look for the file in the image directory
                        // itself.
                        result.callback.onImageReady(result.plainValue);
                    }
                }
            } else if (message.what == MSG_UPLOAD_DONE) {
                if (message.obj != null) {
                    UploadRequest result = (UploadRequest) message.obj;
                    if (result.callback != null) {
                        result.callback.onUpload(result);
                    }
                }
            }
        }
    };

    /************************************************************************************************
     * 发送HTTP数据请求
     *
     * @param callback 回调接口
     * @param url      地址
     * @param method   请求方式： get/post
     * @param event    数据字段
     *********************************************************************************************************/
    public static synchronized void sendFormRequest(final int resultCode,
                                                    final NetCallback callback, final String url,
                                                    final String method, final ContentValues event,
                                                    final boolean async, final String cookie) {

        // The synchronized lock is held only while the thread is built and started, so the
        // requests themselves run at the same time.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpResult result = null;
                try {
                    // 初始化HTTP请求
                    HttpClient request = new HttpClient(url, method, true,
                            false, cookie);

                    // 发送恶报文
                    if (method.equals(METHOD_POST)) {
                        // 需要传入的数据
                        request.setBodyFromValues(event, async);
                        // 执行HTTP请求
                        result = request.executePost();
                    } else if (method.equals(METHOD_GET)) {
                        // 不需要传入报文，直接执行
                        result = request.executeGet();
                    }
                } catch (Exception ex) {
                    // Any failure while building or sending is replaced by an empty HttpResult, so
                    // the callback still receives a response tagged with its id.
                    result = new HttpResult();
                } finally {
                    // The callback and the id are attached after the request has finished, so
                    // failed results and successful ones both carry them.
                    result.callback = callback;
                    result.resultCode = resultCode;
                    // 返回消息
                    Message message = new Message();
                    message.what = MSG_REQUEST_DONE;
                    message.obj = result;
                    // sendMessage moves the result from the worker thread to the handler's thread.
                    handler.sendMessage(message);// 发送完成消息
                }
            }
        };
        thread.start();
    }

    /**
     * Follows the same flow as sendFormRequest, but constructs HttpClient with true as its fourth
     * argument and fills the POST body from a JSONObject through setBodyFromJson.
     */
    public static synchronized void sendJsonRequest(final int resultCode,
                                                    final NetCallback callback, final String url,
                                                    final String method, final JSONObject event,
                                                    final boolean async, final String cookie) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpResult result = null;
                try {
                    // 初始化HTTP请求
                    HttpClient request = new HttpClient(url, method, true,
                            true, cookie);

                    // 发送恶报文
                    if (method.equals(METHOD_POST)) {
                        // 需要传入的数据
                        request.setBodyFromJson(event, async);
                        // 执行HTTP请求
                        result = request.executePost();
                    } else if (method.equals(METHOD_GET)) {
                        // 不需要传入报文，直接执行
                        result = request.executeGet();
                    }
                } catch (Exception ex) {
                    result = new HttpResult();
                } finally {
                    result.callback = callback;
                    result.resultCode = resultCode;
                    // 返回消息
                    Message message = new Message();
                    message.what = MSG_REQUEST_DONE;
                    message.obj = result;
                    handler.sendMessage(message);// 发送完成消息
                }
            }
        };
        thread.start();
    }

    /************************************************************************************************
     * 发起图片上传
     *
     * @param callback 回调接口
     * @param url      地址
     * @param maRequest  消息对象
     *********************************************************************************************************/
    public static synchronized void uploadFile(final NetCallback callback, final String url,
                                               final UploadRequest maRequest) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                DataOutputStream outStr = null;
                try {
                    conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    conn.setRequestMethod(METHOD_POST);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    // The boundary separates the parts. Each part below opens with "--" plus the
                    // boundary, and the body ends with "--", the boundary and "--".
                    String BOUNDARY = "==================================";
                    conn.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + BOUNDARY);
                    // A chunk length of 0 makes HttpURLConnection use its default chunk size, so
                    // the body is streamed without its total length being known in advance.
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");

                    outStr = new DataOutputStream(conn
                            .getOutputStream());

                    // Each ContentValues entry becomes one text part: the boundary line, a
                    // Content-Disposition header, a blank line, the value and CRLF. With null
                    // values only the file part is sent.
                    if (maRequest.values != null) { // 如果数据不为空
                        StringBuilder builder = new StringBuilder();// 创建字符串工具
                        for (Map.Entry<String, Object> entry : maRequest.values
                                .valueSet()) {
                            builder.append("--");
                            builder.append(BOUNDARY);
                            builder.append("\r\n");
                            builder.append("Content-Disposition: form-data; name=\""
                                    + entry.getKey() + "\"\r\n\r\n");
                            builder.append(entry.getValue());
                            builder.append("\r\n");
                        }
                        String params = builder.toString();
                        outStr.writeBytes(params);// 写入发送报文数据
                    }
                    // 上传文件封装
                    StringBuilder fileSb = new StringBuilder();
                    fileSb.append("--");
                    fileSb.append(BOUNDARY);
                    fileSb.append("\r\n");
                    // The file is sent as a part named img, under the file's own name and with a
                    // generic binary content type.
                    fileSb.append("Content-Disposition: form-data; name=\""
                            + "img" + "\"; filename=\""
                            + maRequest.file.getName() + "\"\r\n");
                    fileSb.append("Content-Type: application/octet-stream\r\n\r\n");
                    outStr.writeBytes(fileSb.toString());
                    // 创建文件输入流
                    InputStream inStr = new FileInputStream(maRequest.file);
                    try {
                        // Copies the file in 1024-byte blocks. The inner finally closes the file
                        // even when writing to the connection fails.
                        byte[] bufBytes = new byte[1024];
                        int len;
                        while ((len = inStr.read(bufBytes)) != -1) {
                            outStr.write(bufBytes, 0, len);
                        }
                    } finally {
                        inStr.close();
                    }
                    outStr.writeBytes("\r\n");

                    String endFile = "--" + BOUNDARY + "--";
                    outStr.writeBytes(endFile);
                    // 关闭输出流
                    outStr.flush();
                    outStr.close();
                    // 获取返回的状态码和数据
                    maRequest.resultCode = conn.getResponseCode();
                    // 获取返回的数据
                    InputStream inStream = conn.getInputStream();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    int aByte;
                    // Reads the reply one byte at a time into memory. The whole reply becomes
                    // response, decoded with the platform default charset.
                    while ((aByte = inStream.read()) != -1) {
                        outStream.write(aByte);
                    }
                    byte[] result = outStream.toByteArray();
                    outStream.close();
                    maRequest.response = new String(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closes the stream on the path where an exception skipped the normal close.
                    if (outStr != null) {
                        try {
                            outStr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // 返回消息
                    Message message = new Message();
                    // Posted on success and on failure alike. On failure resultCode keeps its
                    // earlier value, which is -1 unless a status was read.
                    message.what = MSG_UPLOAD_DONE;
                    message.obj = maRequest;
                    handler.sendMessage(message);// 发送完成消息
                }
            }
        };
        thread.start();
    }

    public static synchronized void prepareAndUploadImage(final int requestId,
                                                          final NetCallback callback, final String url, final String path) {
        // 初始化
        UploadRequest maRequest;
        // 文件信息
        File file = new File(path);
        // Works on a copy in the image directory, so normalising and resizing never touch the
        // caller's file. The copy keeps its name, so /sdcard/a.jpg becomes the image directory
        // plus a.jpg. getImageDir is joined without a separator and has to end with one.
        File newFile = new File(AppStorage.getImageDir() + file.getName());
        boolean result = FileUtil.copyFile(file, newFile);
        if (result) {
            // 处理复制后的图片
            FileManager.normalizeImage(newFile);
            FileManager.resizeImage(newFile, AppStorage.getMaxImageWidth());
            // 开始文件上传
            ContentValues values = new ContentValues();
            // Form fields sent ahead of the file part: an empty img value and the name of the
            // copy.
            values.put("img", "");
            values.put("fileName", newFile.getName());
            maRequest = new UploadRequest(requestId, newFile, values, callback);
            uploadFile(callback, url, maRequest);
        } else {
            // 文件复制失败则不发送文件
            maRequest = new UploadRequest(requestId, null, null, callback);
            maRequest.resultCode = -1;
            callback.onUpload(maRequest);
        }
    }

    public static synchronized void deleteExpiredFiles(int daySpan) {
        Calendar time = Calendar.getInstance(); // 获取日期
        File baseFile = new File(AppStorage.getImageDir()); // 基本路径
        if (baseFile.exists() && baseFile.isDirectory()) {
            File[] files = baseFile.listFiles();
            // listFiles returns null on an I/O error, and that case skips the sweep.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // 计算文件日期
                    if (Math.abs(time.getTimeInMillis()
                            - files[i].lastModified()) > 1000L * 60 * 60 * 24 * daySpan) {
                        files[i].delete(); // 删除
                    }
                }
            }
        }
    }

    public static synchronized void loadImage(final String value, final NetCallback callback) {
        // As used below, plainValue names the cached file, secureValue the temporary file and
        // source the download URL.
        PendingRequest maRequest = new PendingRequest(value, callback);
        File file = new File(AppStorage.getImageDir() + maRequest.plainValue);
        if (!file.exists()) {
            downloadImage(maRequest); // 图片下载
        } else {
            // A cache hit is still posted through the handler, so in both cases onImageReady
            // arrives later on the handler's thread.
            Message message = new Message();
            message.what = MSG_IMAGE_DONE;
            message.obj = maRequest;
            handler.sendMessage(message);// 发送完成消息
        }
    }

    private static synchronized void downloadImage(final PendingRequest maRequest) {
        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // 删除临时图片文件
                    File tempFile = new File(AppStorage.getImageDir() + maRequest.secureValue);
                    // Removes a temporary file left from an earlier attempt before a new one is
                    // written.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    BitmapFactory.Options options = null;
                    URL url = new URL(maRequest.source);
                    // 开启远程连接
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection.connect();
                    // 获取返回的状态码
                    int aReturn = connection.getResponseCode();
                    // A 200 status carries on directly. 300, 301, 302 and 304 switch url to the
                    // Location header, and any other status aborts into the catch. Only one
                    // redirect is followed, and this first connection is used only to read the
                    // status.
                    if (aReturn == HttpURLConnection.HTTP_OK) {
                        // 图片有变化
                    } else if (aReturn == HttpURLConnection.HTTP_MULT_CHOICE
                            || aReturn == HttpURLConnection.HTTP_MOVED_PERM
                            || aReturn == HttpURLConnection.HTTP_MOVED_TEMP
                            || aReturn == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // 重定向了
                        String loc = connection.getHeaderField("Location");
                        url = new URL(loc);
                    } else {
                        throw new IOException("HTTP " + aReturn);
                    }
                    // 判断图片的大小，防止内存溢出
                    options = new BitmapFactory.Options();
                    // The first pass decodes only the bounds, which gives outWidth without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    InputStream boundsIn = url.openConnection().getInputStream();
                    try {
                        BitmapFactory.decodeStream(boundsIn, null, options);
                    } finally {
                        boundsIn.close();
                    }
                    // Halves the width until it fits the maximum width or j passes 4, then steps j
                    // back by one. With width 3000 and a maximum of 1000, i goes 3000, 1500, 750
                    // while j goes 1, 2, 3, so inSampleSize is 2. An image already within the
                    // maximum gets 1, and the sample size never exceeds 4.
                    int i = options.outWidth;
                    int j = 1;
                    while (true) {
                        if (i <= AppStorage.getMaxImageWidth() || j > 4) {
                            if (j != 1) {
                                j = j - 1;
                            }
                            options = new BitmapFactory.Options();
                            options.inSampleSize = j;
                            // 保存图片数据
                            InputStream imageIn = url.openConnection().getInputStream();
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(imageIn, null, options);
                            } finally {
                                imageIn.close();
                            }
                            // 保存图片数据
                            Calendar kActDate = Calendar.getInstance();
                            long number = kActDate.getTimeInMillis(); // 获取时间戳
                            // decodeStream returns null for data it cannot decode. Throwing here
                            // jumps to the catch, and no cached file is produced.
                            if (bitmap == null) {
                                throw new IOException("decode failed");
                            }
                            // The PNG goes to the temporary file first, so the cached name only
                            // appears once the move below runs.
                            FileOutputStream baos = new FileOutputStream(
                                    tempFile);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.PNG,
                                        COMPRESS_QUALITY, baos);
                            } finally {
                                baos.close();
                            }
                            bitmap.recycle();
                            connection.disconnect();
                            // 按分辨率处理图片
                            FileManager.resizeImage(tempFile,
                                    AppStorage.getMaxImageWidth());
                            // 由临时文件生成目标文件
                            FileUtil.moveFile(new File(AppStorage.getImageDir()
                                    + maRequest.secureValue), new File(
                                    AppStorage.getImageDir() + maRequest.plainValue));
                            // This break and an exception are the only ways out of the loop.
                            break; // 完成图片下载
                        }
                        j++;
                        i = i / 2;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // 返回消息
                    Message message = new Message();
                    // Posted whether or not the download worked, so onImageReady is called even
                    // when no file was saved.
                    message.what = MSG_IMAGE_DONE;
                    message.obj = maRequest;
                    handler.sendMessage(message);// 发送完成消息
                }
            }
        };
        thread.start();
    }

    /************************************************************************************************* 常量定义
     *********************************************************************************************************/

    public static final int CODE_DEVICE_ACTION = 5000; // 设置值
    /**
     * CODE_DEVICE_ACTION and CODE_LOGIN hold the same values, 5000 and 5001, as
     * DeviceApi.DEVICE_CODE and LOGIN_CODE.
     */
    public static final int CODE_LOGIN = 5001; // 设置值

    /**
     * what codes read by the handler, each selecting the cast applied to message.obj. MSG_RESERVED
     * has no branch there, so a message carrying it is ignored.
     */
    public static final int MSG_REQUEST_DONE = 6000; // 请求完成信息
    public static final int MSG_IMAGE_DONE = 6100; // 图片完成信息
    public static final int MSG_UPLOAD_DONE = 6200; // 图片上传完成信息
    public static final int MSG_RESERVED = 6500; // 消息预留

    public static final int CODE_STATUS_9000 = 9000;
    public static final int CODE_CUSTOM_64206 = 64206;
    /**
     * Passed to Bitmap.compress for the PNG that downloadImage writes.
     */
    public static final int COMPRESS_QUALITY = 100;

    /**
     * Same value as HttpURLConnection.HTTP_OK.
     */
    public static final int HTTP_OK = 200;

}
