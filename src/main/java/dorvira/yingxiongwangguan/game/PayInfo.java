/*
 * Carries an order's text fields for the game's payment calls. Nothing is parsed or checked, so
 * prices and counts stay strings and any field may be null.
 */
package dorvira.yingxiongwangguan.game;

/**
 * The order that the game fills in stages: setPayGoodsInfo1 creates it, setPayGoodsInfo2 and
 * HD_recharge complete it. Fields without a setter stay null.
 */
public class PayInfo {
	/**
	 * itemId, itemPrice, order, roleNickName and itemName are set only by the constructor and have
	 * no setters, so a different item needs a new PayInfo.
	 */
	private String itemId;
	private String itemPrice;
	private String order;
	private String roleNickName;
	private String itemName;
	/**
	 * Kept as the text it was given, for example "3"; it is never parsed into a number.
	 */
	private String itemNum;
	/**
	 * HD_userId and userId are separate fields with separate setters, so setting one leaves the
	 * other as it was.
	 */
	private String HD_userId;
	private String orderName;
	private String itemDesc;
	private String userId;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleLevel;
	private String originalPrice;
	private String note1;
	private String note2;

	/**
	 * The roleName parameter is stored as roleNickName and read back through getRoleNickName.
	 */
	public PayInfo(String itemId, String itemPrice, String order, String roleName, String itemName) {
		this.itemId = itemId;
		this.itemPrice = itemPrice;
		this.order = order;
		this.roleNickName = roleName;
		this.itemName = itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public String getOrder() {
		return order;
	}

	public String getRoleNickName() {
		return roleNickName;
	}

	public String getItemNum() {
		return itemNum;
	}

	public void setItemNum(String itemNum) {
		this.itemNum = itemNum;
	}

	public String getHD_userId() {
		return HD_userId;
	}

	public void setHD_userId(String HD_userId) {
		this.HD_userId = HD_userId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getNote1() {
		return note1;
	}

	public String getNote2() {
		return note2;
	}

	public void setNote2(String note2) {
		this.note2 = note2;
	}
}
