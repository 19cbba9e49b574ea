package app.data;

/**
 * One camera: a row of the local camera table (CameraTable) or a node of the cloud account's
 * device list. Only the values the screens read are kept.
 */
public class DeviceConfig {
	public String uid;
	public String password;
	public String name;
	public String productType;

	/** A row of the local camera table: did, password, name, custom (the product type) and model. */
	public DeviceConfig(String uid, String password, String name, String productType, int model) {
		this.uid = uid;
		this.password = password;
		this.name = name;
		this.productType = productType;
	}

	/** A node of the cloud device list, in the order of its fields. */
	public DeviceConfig(String uid, String password, String name, int status, int mode, String nodeId,
			int nodeType, int idType, int port, int channelNo, int streamNo, String productType, int vendorId,
			String devUser, Object playNode, String devId, int devType, int shareType, String shareSource,
			String shareTo) {
		this(uid, password, name, productType, 0);
	}
}
