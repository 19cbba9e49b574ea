/*
 * Wraps one HttpURLConnection per instance. The constructor opens it and applies trust, method,
 * timeouts, headers and cookie before any connect. Callers then optionally set the body with
 * setBodyFromValues or setBodyFromJson and run executePost, executeGet or downloadFile, each of
 * which disconnects at the end. Responses land in a single HttpResult held by the instance, which
 * the execute methods fill and return. A static socket factory is shared by every instance built
 * with the self-defined flag.
 */
package app.http;

import android.content.ContentValues;

import app.log.Logger;
import app.prefs.AppStorage;
import app.prefs.CodecUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * http傳輸處理
 *
 */
public class HttpClient
{
    /**
     * Replaced by a fresh connection if executePost cannot open the output stream.
     */
    private HttpURLConnection connection = null; ///< Http連接Object
	private URL url = null; ///< URL路徑

	private String method = "POST"; ///< 要使用的http類型
	private String body = ""; ///< 要傳送的訊息
	/**
	 * The same object is returned by every execute call, so a later call overwrites the body of an
	 * earlier one.
	 */
	private HttpResult result = new HttpResult(); ///< 接收到的資料
	private String cookie = ""; ///< 要傳送的cookie

	/**
	 * Applied per connection in applyConnectionSettings: 5 s to connect, 30 s per read.
	 */
	private static final int READ_TIMEOUT_MS = 30000; ///< timeout值30秒
	private static final int CONNECT_TIMEOUT_MS = 5000; ///< 連接timeout值5秒

	private boolean sendJson = false; ///< 要不要設定為json格式

	private boolean selfDefined = false; ///< 是否使用自訂的SSL設定
	/**
	 * Static, so each self-defined construction rebuilds it and every later self-defined
	 * connection uses it; it stays null if building fails.
	 */
	private static SSLSocketFactory selfDefinedSocketFactory = null; ///< 自訂SSL設定的socket factory

	
	/**
	 * 建構子
	 *
	 * @param _url URL路徑
     * @param _method 要使用的http類型
     * @param _isSelfDefined 是否使用自訂的SSL設定
     * @param _json 要不要設定為json格式
     * @param _cookie 要傳送的cookie
	 */
	public HttpClient(String _url, String _method, boolean _isSelfDefined, boolean _json, String _cookie)
	{
		// The factory is prepared before the connection opens so applySelfDefinedTrust can attach
		// it.
		if (_isSelfDefined)
		{
			selfDefined = true;
			prepareSelfDefinedSocketFactory();
		}

		// Failures such as a malformed URL are printed, and the constructor returns normally.
		try
		{
			url = new URL(_url);
			method = _method;
			cookie = _cookie;
			sendJson = _json;

			//設定http
			connection = (HttpURLConnection)(url.openConnection());
			// Settings are applied before connect because request headers cannot be set once the
			// connection is established.
			applySelfDefinedTrust();
			setMethod(method);

			//設定連接參數
			applyConnectionSettings();
			applyCookieHeader();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 僅對此連接套用自訂的SSL設定
	 *
	 */
	private void applySelfDefinedTrust()
	{
		// Plain http connections are left untouched; for https the hostname check is the platform
		// default, and the factory is installed only if it was built.
		if (selfDefined && connection instanceof HttpsURLConnection)
		{
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
			httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			if (selfDefinedSocketFactory != null)
			{
				httpsConnection.setSSLSocketFactory(selfDefinedSocketFactory);
			}
		}
	}

	/**
	 * 設定傳輸資料類型,預設為POST
	 *
	 * @param _method 資料類型字串
	 *
	 */
	private void setMethod(String _method)
	{
		method = _method;
		try
		{
            // A null or empty method falls back to POST; an unsupported name throws
            // ProtocolException, which is printed and leaves the previous method in place.
            if(_method == null || _method.equals("")){
                connection.setRequestMethod("POST");
            }else{
                connection.setRequestMethod(method);
            }
		}
		catch (ProtocolException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 讀取回應的cookie
	 *
	 */
	private void readCookies()
	{
		// Called only after a successful POST read, so GET and downloads never fill result.cookie.
		if(connection != null){
			//取出回應的http headers
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			// The header map can hold a null key for the status line, hence the null check before
			// comparing names.
			for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
			{
				//如果是取得 Set-cookie 的資料就設定於塞入cookie的變數當中
				if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("set-cookie"))
				{
					String cookieText = "";
					for (String _cookie: entry.getValue())
					{
						cookieText += _cookie + "; ";
					}

					//去掉末端所有可能多出來的字元
					result.cookie = cookieText != null && cookieText.length() > 0 ? cookieText.substring(0, cookieText.lastIndexOf("; ")) : cookieText;
					break;
				}
			}
		}

	}

	/**
	 * 關閉使用者互動與快取。
	 * 連接timeout為5秒
	 * 讀取timeout為30秒
	 *
	 */
	private void applyConnectionSettings()
	{
		connection.setAllowUserInteraction(false);
		connection.setUseCaches(false);
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);

		//設定json格式
        if (sendJson) {
            // addRequestProperty adds the JSON type alongside any existing Content-Type value
            // rather than replacing it.
            connection.addRequestProperty("Content-Type", "application/json");
        }

		//設定語系
		connection.setRequestProperty("Accept-Language", "zh-TW");
	}

	/**
	 * 設定cookie資料
	 *
	 */
	private void applyCookieHeader()
	{
		// A null or empty cookie sends no Cookie header at all.
		if(cookie != null && !cookie.equals(""))
		{
			//設定cookie
			connection.setRequestProperty("Cookie", cookie);
		}
	}

	/**
	 * 從Content-Type取出回應的字元編碼
	 *
	 * @return 字元編碼,沒有則為null
	 */
	private String readCharset()
	{
		// Example: "text/html; charset=\"UTF-8\"" splits into two parts, and the second matches
		// "charset=" case-insensitively. Stripping its quotes returns UTF-8.
		String contentType = connection.getContentType();
		if (contentType != null)
		{
			for (String part : contentType.split(";"))
			{
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8))
				{
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		// Null makes callers decode with the platform default charset.
		return null;
	}

	/**
	 * 準備以平台預設方式驗證憑證的socket factory
	 *
	 */
	private static void prepareSelfDefinedSocketFactory()
	{
		// Prepare the socket factory for self-defined connections
		try
		{
			final SSLContext sslContext = SSLContext.getInstance("TLS");
            // No trust managers given: server certificate chains are checked with the platform defaults
            sslContext.init(null, null, new SecureRandom());
			// Create an ssl socket factory with that trust manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			// Assigned only after the factory is built, so a failure keeps the previous value or
			// null.
			selfDefinedSocketFactory = sslSocketFactory;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 使用POST傳輸資料
	 *
	 * @return 回應的資料
	 */
	public HttpResult executePost()
	{
		// Sends the body, reads the whole response into result.body using the header charset, then
		// reads cookies. Any exception leaves result.body empty. Streams and the connection are
		// closed in finally, and the url, body and response are logged afterwards.
		DataOutputStream outStream = null;
		InputStream inputStream = null;
		String charSet = null;
		ByteArrayOutputStream bos = null;

		try
		{
			//連接
			connection.connect();

			// If the first connection cannot give an output stream, a new one is opened with
			// output and input enabled. It gets the constructor's setup again in the same order,
			// since a connection cannot be reconfigured after connect.
			try
			{
				//開啟傳送的資料流
				outStream = new DataOutputStream(connection.getOutputStream());
			}
			catch (Exception e)
			{
				//資料流開啟失敗
				//關閉連接
				connection.disconnect();
				//重新設定連接
				connection = (HttpURLConnection)(url.openConnection());
				applySelfDefinedTrust();
				setMethod(method);
				connection.setDoOutput(true); //可设置输出流
				connection.setDoInput(true); //设置输入流
				//設定其他參數
				applyConnectionSettings();
				applyCookieHeader();
				//重新開啟資料流
				outStream = new DataOutputStream(connection.getOutputStream());
			}

			//傳送數資料
			outStream.write(body.getBytes());
			outStream.flush();
			outStream.close();

			//取回應的http code
			int responseCode = connection.getResponseCode();
			//取回應的編碼類型
			charSet = readCharset();

			//如果是200-299表示回應成功
			if (HttpURLConnection.HTTP_OK <= responseCode && responseCode <= 299)
			{
				//取回應的內容
				inputStream = connection.getInputStream();
			}
			else
			{
				//取回應的錯誤內容
				inputStream = connection.getErrorStream();
			}

			//開始一個位元的讀取回應的byte
			bos = null;
			bos = new ByteArrayOutputStream();
			int s;
			// Reads one byte per call until end of stream, holding the full response in memory.
			while ((s = inputStream.read()) != -1)
			{
				bos.write(s);
			}
			byte[] responseArray = bos.toByteArray();
			bos.close();

			//如果編碼不空
			if (charSet != null)
			{
				//依編碼方式回傳資料
				result.body = new String(responseArray, charSet);
			}
			else
			{
				//預設編碼
				result.body = new String(responseArray);
			}

			//讀取回應的cookie
			readCookies();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including in connect or writing, results in an empty body;
			// result.cookie keeps whatever it held before.
			result.body = "";
		}
		finally
		{
			//關閉所有連接
			try
			{
				if (outStream != null) outStream.close();
				if (inputStream != null) inputStream.close();
				if (bos != null) bos.close();
				connection.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		Logger.log("test", "url=>" + url);
		Logger.log("test", "param=>" + body);
		Logger.log("test", "response=>" + result.body);

		return result;
	}

	/**
	 * 取的資料傳輸類別 
	 *
	 * @return 資料傳輸類別
	 */
	public String getMethod()
	{
		// A null method is reported as POST.
		return method == null ? "POST" : method;
	}

	/**
	 * 設定要傳送的訊息(ContentValues)
	 *
	 * @param contentValues 要傳送的資料
     * @param _encrypt 是否需要加密
	 *
	 */
	public void setBodyFromValues(ContentValues contentValues, boolean _encrypt)
	{
		//如果為空的設為空
		if (contentValues == null)
		{
			body = "";
            return;
		}

		try
		{
			// Builds key=value& pairs with URL-encoded values, keeping the trailing ampersand,
			// e.g. a=1 and b=2 give "a=1&b=2&". The text, optionally AES-encrypted with the stored
			// key and IV, becomes the body.
			StringBuilder postData = new StringBuilder("");
			//取出每一個key值
			for (Map.Entry<String, Object> param : contentValues.valueSet())
			{
				//「變數」=「變數的值」
				postData.append(param.getKey()).append("=");
				//Url encode
				postData.append(CodecUtil.urlEncode(param.getValue().toString()));
				//接著一個「&」符號
				postData.append("&");
			}

			//需要加密
			if (_encrypt)
			{
				//加密
				body = CodecUtil.aesEncrypt(AppStorage.getAesKey(), AppStorage.getAesIv(), postData.toString());
			}
			else
			{
				//不加密
				body = postData.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A null value throws at toString and, like an encryption failure, ends here with an
			// empty body.
			body = "";
		}
        finally
		{
            // Logs the final body, encrypted or not; the null-input return above skips this
            // because it happens before the try.
            Logger.log("test", body);
        }
	}

	/**
	 * 設定要傳送的訊息(JSON)
	 *
	 * @param _values 要傳送的資料(JSON)
	 * @param _encrypt 是否需要加密
	 *
	 */
	public void setBodyFromJson(JSONObject _values, boolean _encrypt)
	{
		//如果為空的設為空
		if (_values == null)
		{
			// Null input clears the body without logging, because the return comes before the try.
			body = "";
			return;
		}

		try
		{
			//需要加密
			if (_encrypt)
			{
				//加密
				body = CodecUtil.aesEncrypt(AppStorage.getAesKey(), AppStorage.getAesIv(), _values.toString());
			}
			else
			{
				//不加密
				body = _values.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An encryption failure leaves an empty body rather than the plain JSON.
			body = "";
		}
		finally
		{
			Logger.log("test", body);
		}
	}

	/**
	 * 使用GET傳輸資料
	 *
	 * @return 回應的資料
	 */
	public HttpResult executeGet()
	{
		// Unlike executePost, this writes nothing and reads neither the error stream nor cookies.
		// A non-2xx status makes getInputStream throw, and the silent catch keeps result.body from
		// an earlier call or the initial empty string.
		InputStream inputStream = null;
		String charSet = null;
		ByteArrayOutputStream bos = null;

		try
		{
			//連接
			connection.connect();

			//取回應的編碼類型
            charSet = readCharset();

            //取回應的內容
            inputStream = connection.getInputStream();

			//開始一個位元的讀取回應的byte
			bos = null;
			bos = new ByteArrayOutputStream();
			int s;
			while ((s = inputStream.read()) != -1)
			{
				bos.write(s);
			}
			byte[] responseArray = bos.toByteArray();
			bos.close();
			
			//如果編碼不空
			if(charSet != null){
				//依編碼方式回傳資料
				result.body = new String(responseArray, charSet);
			}
			else{
				//預設編碼
				result.body = new String(responseArray);
			}
		}
		catch (Exception e)
		{
			//忽略錯誤,保留原本的回應內容
		}
		finally
		{
			//關閉所有連接
			try
			{
				if (inputStream != null) inputStream.close();
				if (bos != null) bos.close();
				connection.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * 下載檔案
     *
     * @param save_path 儲存路徑
     * @param file_name 要儲存的檔名
     * @return 是否下載成功
     *
     */
    public boolean downloadFile(String save_path, String file_name)
    {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try
        {
            // getInputStream connects implicitly. The target path is a plain concatenation, so
            // save_path needs its trailing separator, e.g. "dir/" plus "a.jpg" gives "dir/a.jpg".
            inputStream = connection.getInputStream();
            //開啟檔案fileOutputStream,並以該物件輸出
            File file = new File(save_path + file_name);
            //如果檔案存在
            if(file.exists()){
                // An existing file is deleted first, and FileOutputStream then creates it anew.
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);

            int length = -1;
            // Copies in 1024-byte chunks, writing only the count actually read.
            byte[] buffer = new byte[1024];
            //將inputStream以buffer的大小直接讀取並寫入至fileOutputStream
            while((length = inputStream.read(buffer)) != -1)
            {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.flush();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure returns false; a partly written file is not removed.
            return false;
        }
        finally
        {
            //關閉所有連接
            try
            {
                if (fileOutputStream != null) fileOutputStream.close();
                if (inputStream != null) inputStream.close();
                connection.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}//end class
