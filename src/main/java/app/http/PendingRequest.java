package app.http;

import app.data.NetCallback;
import app.prefs.FileUtil;

/**
 * 此物件為暫存要傳出的資料
 *
 */
public class PendingRequest
{
	public String source = ""; ///< 來源字串

	public String plainValue = ""; ///< 明文之字串
	public String secureValue = ""; ///< 密文之字串
    public NetCallback callback = null; ///< callback

    public boolean done = false; ///< 是否完成


	/**
	 * 建構子
	 *
	 * @param _source 來源字串
     * @param _callback callback
	 */
	public PendingRequest(String _source, NetCallback _callback)
    {
		source = _source;
		//取出明文字串
		plainValue = FileUtil.buildImageFileName(source, false);
		//取出密文字串
		secureValue = FileUtil.buildImageFileName(source, true);
		callback = _callback; //callback
        done = false;
	}

}//end class
