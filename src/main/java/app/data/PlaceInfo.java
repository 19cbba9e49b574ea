package app.data;

// 地理位置信息
public class PlaceInfo {

	public String title = "";// 标题
	public double latitude = 0; // 坐标纬度
	public double longitude = 0;// 坐标经度
	public String address = "";// 地址信息
	public String phone = "";// 电话信息
	public String remark = "";

}
