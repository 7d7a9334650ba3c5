/*
 * Collects the app's shared constants: integer result codes, preference file names and keys, and
 * the string names of server calls that sit alongside NAMESPACE, grouped by workflow such as
 * receiving, moving, stocktaking and outbound. It also holds a few mutable static fields that
 * carry login state for the whole process, such as isLogined and the RECORDMAN pair. logout
 * returns those fields to their declared start values. It then calls LoginSetInfoUtil.saveUserInfo
 * with an empty value and "whname", so screens that read these fields after logout see the
 * logged-out values.
 */
package com.veltania.barandroid.common;

import android.content.Context;

/**
 * 常量
 */
public class Constants {
	public static final String NODATA = "";
	// 这个是文件名
	public static final String PREFERENCE_NAME = "userInfo";
	public static final String PATH_4_LOGIN = "path_4_login";
	public static final String USER_NAME = "user_name";
	/*****************************************************************************
	 * 正确返回值
	 *****************************************************************************/
	public static final int SUCCESS = 0;
	/*****************************************************************************
	 * 错误ID
	 *****************************************************************************/
	public static final int IO_ERROR = 1;// 远程连接失败
	public static final int XML_ERROR = 2;// 解析xml文件失败
	public static final int FAIL = 3; // 操作失败
	public static final int WORK_SUCCESS = 4;// 操作成功
	public static final int WORK_FAIL = 5;// 操作失败
	public static final int FAIL_E_DATA = 6;// 数据不完整或者数据格式错误
	/**
	 * Values jump from 6 to 16 here and later to 25, 64, 65 and 528, so a received code that falls
	 * between them matches no name in this class.
	 */
	public static final int FAIL_NONE = 16;// 空数据
	public static final int LOGIN_SUCCESS = 17;// 登陆成功
	public static final int LOGOUT_SUCCESS = 18;// 登出成功
	/**
	 * Same value as LOGOUT_SUCCESS, so a result of 18 matches both names, and the two cannot both
	 * be case labels in one switch.
	 */
	public static final int FAIL_CT = 18;// 操作失败
	public static final int CALLSUCCESS = 19;// 成功
	/**
	 * Same value as CALLSUCCESS (19), so a check for either one also accepts the other.
	 */
	public static final int PACKINGCOMPLETE = 19;// 完成装柜
	public static final int PACKINGSUCCESS = 20;// 放入成功
	public static final int FAIL_SERVER = 21;// 返回格式不对
	public static final int WITHOUT_ATTRIBUTE = 22;// 没有此属性
	public static final int CALLSUCCESS_PART = 528;// 成功
	public static final int CALLSUCCESS_DATA_NULL = 25;
	/**
	 * The only negative code here; every other result code is zero or above.
	 */
	public static final int LOGIN_SUCCESS_NULL = -1;
	public static final int LOGIN_FAIL_WRONG_NAME = 64;// 用户名或密码错误
	public static final int LOGIN_FAIL_WRONG_CID = 65;// CID认证错误

	/**
	 * Preference
	 */
	public static final String COUNT_PREFERENCE_NAME = "countInfo";
	/**
	 * Each history store has its own file-name string, distinct from countInfo, so entries written
	 * under one name are kept apart from the others.
	 */
	public static final String COUNT_PREFERENCE_NAME_HISTORY_RECEIVELIST = "countInfoHistoryReceiveList";
	public static final String COUNT_PREFERENCE_NAME_HISTORY = "countInfoHistory";
	/**
	 * key
	 */
	public static final String COUNT_NUM_NAME = "countNum";
	/**
	 * 服务器命名空间
	 */
	public static final String NAMESPACE = "http://warehouse.cxf.kcb.com/";
	// 用户登录
	public static final String USERLOGIN = "login";
	// 用户登出
	public static final String USERLOGOUT = "loginout";
	// 查询客户参数
	public static final String GETCLIENTPATRAM = "getClientPatram";
	// 上架获取商品属性
	public static final String GETGOODSALLATTR = "getGoodsAllAttr";
	// 获取行业
	public static final String GETINDUSTRY = "getIndustry";
	// 获取领用人
	public static final String GETLOADCODE = "getLoadcode";
	// 确认上架(任务)
	public static final String CONFIRMSHELFTASK = "confirmShelfTask";
	// 结单
	public static final String COMPLETETASKD = "completeTaskd";
	// 获取证书库任务信息
	public static final String GETSTOCKINFO = "getStockinfo";
	// 获取证书库入库单信息
	public static final String GETINSTOCKDETAIL = "getInstockDetail";
	public static final String ATTRIBUTE = "Attribute";
	// 是否开启逐一领取
	public static final String ISGETTASKONEBYONE = "isGetTaskOneByOne";
	// 取消领取任务
	public static final String CANCELRECEIVING = "cancelReceive";
	public static final String CANCELLOCATION = "cancelLocation";
	public static final String ATTRIBUTEADJUST = "AttributeAdjust";
	public static final String LOCATIONWHITEM = "locationWhitem";
	// 分拣规则
	public static final String GETSJGZRULE = "getSJGZRule";
	public static final String CHECKINWHITEM = "checkInWhitem";// 入库
	public static final String CHECKOUTWHITEM = "checkOutWhitem";// 出库任务
	/**
	 * This value begins with a capital letter, as do Attribute, AttributeAdjust, RecentStorage,
	 * CheckBarocdeUnit and ChykTaskd. Java strings are case-sensitive, so the capital is part of
	 * the value.
	 */
	public static final String CHECKREWHITEM = "CheckReWhitem";// 复核
	/**
	 * Mutable rather than final and shared by every screen in the process; logout sets it back to
	 * false, and it starts false again whenever the process restarts.
	 */
	public static boolean isLogined = false;
	// 添加验证属性
	public static final String SAVEATTRIBUTE = "saveAttribute";
	// 再入库
	public static final String RECENTSTORAGE = "RecentStorage";
	//库存查询****************************************
	public static final String GETINVENTORYQUERY="getInventoryQuery";
	//库存数量查询************************************
	public static final String GETINVENTORYCCOUNTS="getInventoryCounts";

//----接收货物-----
	//-----查询接收货物列表---
	public static final String GETRECEIVELIST="getReceiveList";

	//获取扫描货品的信息（验证条码）
	public static final String CHECKITEMBARCODE="checkItemBarcode";

//----------移位--------
	//保存移位的源库位和目标库位
	public static final String SAVEMOVE="saveMove";
//------------------------入库到库位-------
	//保存接收货物信息
	public static final String RECEIVEGOODSINFO="receiveGoodsinfo";
	////获取标签库位
	public static final String GETLOCATIONLIST="getLocationList";
	public static final String CHECKBAROCDEUNIT="CheckBarocdeUnit";
	//获取单位
	public static final String GETUNIT="getUnit";


	//-----------------------------盘点--------------------------
	//提交巡检任务明细
	public static final String ADDINVENTORYTASK="addInventoryTask";
	//----------------------------商品信息维护-----------------
	//添加或完成巡检任务
	public static final String ADDANDCOMPLETEINVENTORYBYTASK="addAndCompleteInventoryByTask";

	//获取商品信息列表
	public static final String GOODSMAININFO="requestUnitConvert";
	//修改商品
	public static final String UPDATEGOODSMAINTAIN="updateUnitConvert";
	/**
	 * In this goods-maintenance group the constant names and values differ (ADDGOODSMAINTAIN holds
	 * saveUnitConvert, GOODSMAININFO holds requestUnitConvert), so search by value when matching a
	 * server call.
	 */
	public static final String ADDGOODSMAINTAIN="saveUnitConvert";
	//删除商品
	public static final String DELETEGOODSMAINTAIN="deleteUnitConvert";

	//获取商品信息(盘点--扫码---获取商品id)
	public static final String REQUESTJSGOODSINFODETAIL="requestJsGoodsInfoDetail";
	//清空已经扫描的数量
	public static final String CLEARGOODSDIDSCANCOUNT="clearGoodsDidScancount";
	public static final String RESETGOODSDIDSCANCOUNT="resetGoodsDidScancount";
	//条码与客户条码互查、商品名称查询、数量清零
	public static final String REQUESTBARCODEBYCBARCODE="requestBarcodebyCbarcode";
	public static final String REQUESTCBARCODEBYBARCODE="requestCbarcodebyBarcode";
	public static final String REQUESTGOODSNAMEBYCBARCODE="requestGoodsnamebyCbarcode";
	public static final String REQUESTGOODSQUQNTITYTOZERBYBARCODE="requestGoodsQuantityToZerobyBarcode";

	//----------巡检管理----进度跟踪-------------
	//获取巡检任务
	public static final String REQUESTAllINVENTORYTASKDETAILS="requestAllInventoryTaskDetails";
	//提交所有巡检明细
	public static final String REQUESTALLINVENTORYTASK="requestAllInventoryTask";

	//巡检明细
	public static final String REQUESTINVENTORYTASKDETAIL="requestInventoryTaskDetail";

	//获取巡检任务明细（条码）
	public static final String REQUESTINVENTORYTASKBARCODEDETAIL="requestInventoryTaskBarcodeDetail";


	//------------出库到客户------

	//物流公司
	public static final String GETEXPRESSCOMPANY="requestDeliver";

	//物流公司（国际货代）
	public static final String GETForwardCompany="requestClientForwardCompany";

	/**
	 * These names mix upper and lower case while their values use the request prefix, so the
	 * constant name alone does not give the value.
	 */
	public static final String GETBendStatus="requestBendStatus";
	public static final String GETOutWarehouseStatus="requestOutWarehouseStatus";

	//根据物流公司名称查询出库单
	public static final String GETJHOUTSTOCKBYDIS="getJhOutstockByDis";
	//根据拣货出库单id查询物流信息
	public static final String GETJJUOUTSTOCKBYID="getJhOutstockById";
	//根据物流单号查询出库单
	public static final String GETJJUOUTSTOCKBYSENDCODE="getJhOutstockBySendcode";
	//查询拣货出库列表
	public static final String GETJHTASKLIST="getJhTaskList";
	//查询拣货出库列表
	public static final String GETBHTASKLIST="getBhTaskList";
	//完成拣货任务
	public static final String COMPLETEINVENTORYTASK="completeInventoryTask";
	//绑定字段
	public static final String REQUESTWAREHOUSE="bindingPack_scan";
	//复核出库信息提交
	public static final String REQUESTCARRIE="dealOutstockOut_scan";
	public static final String REQUESTCLIENTINITPARAM="requestClientinitparam";
	//原材料入库-根据submitid获取商品信息
	public static final String REQUESTINSTOCKDETAIL="requestInstockDetail";
	//通过退件单号查询货位
	public static final String CHECKINSTOCKFROMCODE="checkInstockFromcode";
	//通过批次查询货位
	public static final String CHECKSERIALNUMBER="checkSerialnumber";
	//入库
	public static final String RECEIVEGOODS="receiveGoods";
	public static final String REQUESTPROGRESS="requestProgress";
	/**
	 * Starts as null and logout sets it back to null, so any reader has to handle null; it is not
	 * final and holds one value for the whole process.
	 */
	public static String RECORDMAN_ID;
	public static String RECORDMAN_NAME;
	/** 二维码坐标X */
	public static int coordinatesX = 0;
	/** 二维码坐标Y */
	public static int coordinatesY = 0;
	public static final String REQUESTRKGOODSINFO="requestrkGoodsinfo";
	//出库
	public static final String GETTRUCKJH="getTruckJH";
	/* 状态：0 成功，1解析错误，2传入参数错误，3保存数据错误，4其他错误 */
	public static final String STATUS="status";

	//获取打印配置信息
	public static final String GETPRINTCONFIG = "getPrintConfig";

	//获取缓存配置信息
	public static final String GETWDSHGOODSINFO = "getwdshGoodsInfo";
	/** 客户信息 进度等等*/
	public static final String CLIENTINFO="requestClientinfo";
	/** 客户信息 进度等等*/
	public static final String ALLCLIENTINFO="requestClientinfos";

	/** 货物货位*/
	public static final String GETPOSITION="getInstockrece";
	/** 提交任务*/
	public static final String UPDATEINSTOCKRECE="updateInstockrece";

	/**出库*/
	public static final String GETCHYKTASKDINFO="getChykTaskdInfo";

	/**出库 列表*/
	public static final String GETWLMTASKBYCODE="getChykTaskByCode";

	/**出库*/
	public static final String GETWLMLIST="getChykTaskList";
	/**出库*/
	public static final String CHYKTASKD="ChykTaskd";

	public static final String UPDATEDEFAULTWAREHOUSE="updateDefaultWarehouse";

	/**库区库位*/
	public static final String GETWAREHOUSEAREA="getWarehouseArea";

	/**库区库位*/
	public static final String GETCONTAINERSHELFLIST="getShelfListByContainerno";

	/**判断是否成功获取successId 不是为1的情况下*/
	public static boolean slipButtonStatus = false;
	/**token*/
	public static String SHARED_CACHET="barandroid_cachet";
	/** 历史记录inStockDetail*/
	public static final String InstockDetailList="InstockDetailList";
	/** 已备货商品detail*/
	public static String F_cbarcode ="";

	public static final String GETAPKINFO="getApkInfo";

	//盘点生成任务
	public static final String GETTASKDINFO="getTaskdInfo";
	public static final String GETTASKDBYIDS="getTaskDByIds";

	/**货位列表*/
	public static final String GETSHELFLIST="getShelfList";
	//获取货位货品信息 根据货位编码
	public static final String GETSHELFLISTBYCODE="getShelfListbyinstock";
	//根据条码获取单位标识符 名称 是否绑定包装单位等等
	public static final String CHECKITEMBARCODEFORCOUNT="checkItemBarcodeForCount";
	//根据货品 属性 批次 货位库存退件单号等上架信息 更新货品数量 （默认）盘点精确到数量
	public static final String UPDATEGOODSSCANNUMBERFORCOUNT="updateGoodsScanNumberForCount";

	public static final String COMPLETEREPLENISHMENTTASKD="completeReplenishmentTaskd";
	/**
	 * The value is getReplenishmenTaskd, which does not follow the constant's name; look it up by
	 * value.
	 */
	public static final String GETREPLENISHLIST="getReplenishmenTaskd";
	public static final String UPDATEREPLENISHMENTTASKD="updateReplenishmentTaskd";



	//----------------获取配置信息----------------------------
	public static final String BARANDROIDINFO="BarandroidInfo";
	/**
	 * Not the same string as GETAPKINFO: this one is ApkInfo and that one is getApkInfo, so the
	 * two cannot stand in for each other.
	 */
	public static final String APK_INFO="ApkInfo";

	public static final String WDSHCLEARDATA="wdshClearData";
	public static final String ADDBARCODETOTASK="addBarcodeToTask";

	public static final String ADDAUTOPRINTTASK="addAutoPrintTask";

	/**
	 * 登出：重置本次登录的状态，并清除调用处未清除的登录数据（仓库名称）
	 */
	public static void logout(Context c) {
		// Each reset returns a field to the value it is declared with, so for these fields the
		// state after logout matches a fresh process start.
		isLogined = false;
		RECORDMAN_ID = null;
		RECORDMAN_NAME = null;
		// slipButtonStatus, F_cbarcode and SHARED_CACHET are not touched by logout and keep their
		// current values.
		coordinatesX = 0;
		coordinatesY = 0;
		// Runs after the field resets, so if this call throws, the in-memory state has already
		// been logged out.
		LoginSetInfoUtil.saveUserInfo(c, "", "whname");
	}
}
