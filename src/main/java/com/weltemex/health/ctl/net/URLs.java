/*
 * Holds every server endpoint as a string constant, all built once at class initialization from
 * one base: the http scheme, the server named by the health.server system property, the /jkb
 * context path, and then each API path. Setting the property before this class is first used moves
 * every endpoint together. Setting it later has no effect, because SERVER is read only once. Most
 * constants repeat the literal scheme instead of using HTTP, which gives the same text.
 */
package com.weltemex.health.ctl.net;

/**
 * Used only for its static fields. Several constants produce the same text: MODIFYPWD_URL and
 * MODIFY_PASSWORD_URL, BINDCARD_URL and BIND_BANK_CARD, UNBINDCARD_URL and UNBIND_BANK_CARD, and
 * PRODUCT_LIST_URL and PRODUCT_LIST_URL_. Changing one path therefore does not change its twin.
 */
public class URLs {

	/**
	 * Scheme prefix, used by URL_API_HOST and DOWN_IMAGE_URL; the other constants write the same
	 * text inline.
	 */
	public static final String HTTP = "http://";
	// 服务器地址，可由系统属性health.server指定（如127.0.0.1:8080）
	public static final String SERVER = System.getProperty("health.server", "203.0.113.10");
	    /**
	     * Server plus context path, without a scheme. If health.server is set to host:port, this
	     * becomes host:port/jkb, and every endpoint below is the scheme, this value and its own
	     * path.
	     */
	    public static final String HOST = SERVER + "/jkb";
	/**
	 * Private step that joins the scheme to HOST, exposed unchanged as URL_API.
	 */
	private static final String URL_API_HOST = HTTP + HOST;
	/**
	 * The API root with no endpoint path. None of the constants below are built from it; each
	 * builds from HOST on its own.
	 */
	public static final String URL_API = URL_API_HOST ;

	/**
	 * Ends with a slash so that a stored file name can be appended directly to form an image
	 * address. ACTIVITY_DETAIL_URL ends the same way and expects an id after it.
	 */
	public final static String DOWN_IMAGE_URL = HTTP + HOST + "/upload/"; // 下载图片地址
	
	//获取公钥请求接口链接
	public final static String PUBLICKEY_URL = "http://" + HOST + "/api/security/init";
	
	//获取注册验证码接口链接
	public final static String REGISTER_VERIFCODE = "http://" + HOST + "/api/account/codejiami";
	
	//注册接口链接
	public final static String REGISTER_URL = "http://" + HOST + "/api/account/register";
	
	//登录接口链接
	public final static String LOGIN_URL = "http://" + HOST + "/api/account/login";
	//第三方登录
	public final static String THIRD_LOGIN_URL = "http://" + HOST + "/api/account/login3rd";
	
	//重置密码接口链接
	public final static String RESET_URL = "http://" + HOST + "/api/account/reset";
	
	//修改密码接口地址
	public final static String MODIFYPWD_URL = "http://" + HOST + "/api/account/change";
	
	//登出接口链接
	public final static String LOGOUT_URL = "http://" + HOST + "/api/account/logout";
	
	//上传积分接口链接
	public final static String HOME_UPLOAD_SPORT_URL = "http://" + HOST + "/api/health/uploadMotion";
	
	//查询积分接口链接
	public final static String HOME_SPORT_URL = "http://" + HOST + "/api/health/queryTotal";
	
	//查询区间积分链接
	public final static String HOME_SPORT_TIME_URL = "http://" + HOST + "/api/health/queryRange";
	
	//保存健康档案接口
	public final static String SAVE_INFO_URL = "http://" + HOST + "/api/health/saveHealth";
	
	//查询单条健康档案接口
	public final static String HOME_SELECT_SPORT_URL = "http://" + HOST + "/api/health/queryHealth";
	
	//查询所有健康档案
	public final static String ALL_HEALTH_RECORD = "http://" + HOST + "/api/health/myhealth/allRecord";
	//查询免费测试剩余次数
    public final static String QUERY_FREE_TEST = "http://" + HOST + "/api/health/myhealth/freeTest";
    
    
	//更新档案接口
	public final static String UPDATEHEALTH = "http://" + HOST + "/api/health/updateHealth";
	
		//更新体测档案
		public final static String UPDATE_HEALTH_TEST = "http://" + HOST + "/api/health/updateHealthTest";
		
	  //修改免费次数 每月
	  public final static String UPDATE_FREE_TEST = "http://" + HOST +"/api/health/freeTest";
	
		/**
		 * Reads body-test data from queryHealthTest. QUERY_REPORT_TEST differs only by the Report
		 * suffix, and CHARGE_TEST_RECORD ends in ById, so choose by path. Likewise,
		 * QUERY_FREE_TEST and UPDATE_FREE_TEST both end in freeTest but sit under different parent
		 * paths.
		 */
		public final static String QUERY_HEALTH_TEST = "http://" +HOST + "/api/health/queryHealthTest";
		//查询体测报告
		public final static String QUERY_REPORT_TEST = "http://" +HOST + "/api/health/queryHealthTestReport";
	/**
	 * 查询第几次体测
	 */
	public final static String QUERY_TEST_TIME_URL = "http://" + HOST + "/api/health/myhealth/eachTime";
	
	
	//修改信息接口链接
	public final static String MODIFY_NAME_URL = "http://" + HOST + "/api/account/update";
	
	
	//修改密码接口链接
	public final static String MODIFY_PASSWORD_URL = "http://" + HOST + "/api/account/change";
	
	
	//获取所有省份接口链接
	public final static String ALL_PROVINCE_CODE = "http://" + HOST + "/api/baseRegion/allProvince";
	
	//获取所有区域接口链接
	public final static String ALL_DISTRICT_CODE = "http://" + HOST + "/api/baseRegion/cityOrDistrict";	
	
	//接受推送id
	public final static String PUSH_URL = "http://" + HOST + "/api/push/binding";
	
	//根据区域查询门店
	public final static String STORE_AREA_URL = "http://" + HOST + "/api/care/bydistrict";
	
	//根据关键字查询门店
	public final static String STORE_KEYWORDS_URL = "http://" + HOST + "/api/care/byword";
	
	//根据坐标查询门店
	public final static String STORE_POSITION_URL = "http://" + HOST + "/api/care/nearby";
	
	
	//根据区域查询医生
	public final static String WINESHOP_AREA_URL = "http://" + HOST + "/api/doctor/bydistrict";
	
	//根据关键字查询医生
	public final static String WINESHOP_KEYWORDS_URL = "http://" + HOST + "/api/doctor/byword";
	
	//根据坐标查询医生
	public final static String WINESHOP_POSITION_URL = "http://" + HOST + "/api/doctor/nearby";
	
	
	//根据区域查询药店
	public final static String DRUGSTORE_AREA_URL = "http://" + HOST + "/api/store/bydistrict";
	
	//根据根据关键字查询药店
	public final static String DRUGSTORE_KEYWORDS_URL = "http://" + HOST + "/api/store/byword";
	
	//根据根据坐标查询药店
	public final static String DRUGSTORE_POSITION_URL = "http://" + HOST + "/api/store/nearby";
	
	
	/**
	 * Shares the /api/upload/add prefix with the picture and report uploads just below; only the
	 * last segment, pos, tells them apart.
	 */
	public final static String UPLOAD_POS_URL = "http://" + HOST + "/api/upload/add/pos";
	
	//上传图片
	public final static String UPLOAD_PIC_URL = "http://" + HOST + "/api/upload/add/pic";

	//上传体检报告
	public final static String UPLOAD_REPORT_URL = "http://" + HOST + "/api/upload/add/report";
	
	//查询体检套餐
	public final static String QUERY_PRODUCT_URL = "http://" + HOST + "/api/order/queryProductListByType";
	
	//查询预约的订单详情
	public final static String QUERY_ORDER_DETAIL = "http://" + HOST + "/api/order/queryOrderDetail";
	
	//解绑第三方账号
	public final static String UNBIND3RD_URL = "http://" + HOST + "/api/account/unbind3rd";
	
	//查询用户的绑定银行卡信息
	public final static String CARD_URL = "http://" + HOST + "/api/card/summary";
	
	//查询当前用户的收支明细
	public final static String CARD_RECORD_URL = "http://" + HOST + "/api/trans/trans";
	
	//查询当前用户的支出明细
	public final static String MY_EXPEND_URL = "http://" + HOST + "/api/trans/transByUser";
	
	//验证绑定银行卡
	public final static String VERIFY_URL = "http://" + HOST + "/api/card/verify";
	
	//接口查询开户银行列表
	public final static String CARD_BANK_TYPE = "http://" + HOST + "/api/card/cardbanktype";
		
	//绑定银行卡
	public final static String BINDCARD_URL = "http://" + HOST + "/api/card/binding";
	
	//接口查询卡类型列表
	public final static String QUERY_CARD_TYPE = "http://" + HOST + "/api/card/cardtype";
	
	//解绑银行卡
	public final static String UNBINDCARD_URL = "http://" + HOST + "/api/card/unbinding";
	//查询城市id
	public final static String QUERY_CITY_ID = "http://" + HOST + "/api/baseinfo/byname";
	
	//查询医生信息
	public final static String QUERY_DOCTOR_INFO = "http://" + HOST + "/api/doctor/account/dortorInfo";

	
	//查询返利记录
	public final static String QUERY_REBATE_RECORD_URL = "http://" + HOST +"/api/rebate/list";
	
	//查询返利记录详情
	public final static String QUERY_REBATE_DETAIL_URL = "http://" + HOST +"/api/rebate/detail";
	
	//查询是否有新消息
	public final static String IS_HAVE_MESSAGE = "http://" + HOST + "/api/inner/msg/getIsHaveNewMsg";
	
	//查看系统消息
	public final static String MESSAGE_URL = "http://" + HOST + "/api/inner/msg/sysMSg";

	
	//绑定手机号
	public final static String BIND_MOBILE_URL = "http://" + HOST + "/api/account/binding_mobile";

	//查询银行卡列表
	public final static String BANK_CARD_LIST = "http://" + HOST + "/api/card/queryCardList";
	
	//绑定银行卡
	public final static String BIND_BANK_CARD = "http://" + HOST + "/api/card/binding";
	
	//删除绑定银行卡的信息
	public final static String UNBIND_BANK_CARD = "http://" + HOST + "/api/card/unbinding";
	
	
	//查询当前商城商品list
	public final static String PRODUCT_LIST_URL = "http://" +HOST + "/api/order/productlist";
	
	//查询当前商城商品list
	public final static String PRODUCT_LIST_URL_ = "http://" +HOST + "/api/order/productlist";
	
	//查询当前用户地址列表
	public final static String LIST_ADDRESS_URL = "http://" +HOST + "/api/order/listAddress";

	
	//查询当前商城商品详情
	public final static String PRODUCT_DETAIL_URL = "http://" +HOST + "/api/order/productdetail";
	
	//查询订单列表
	public final static String MY_ORDER_LIST_URL = "http://" +HOST + "/api/order/list";
	
	//创建订单
	public final static String CREAT_ORDER_URL = "http://" +HOST + "/api/order/create";
	
	//添加物流信息
	public final static String ADD_ADDRESS_URL = "http://" +HOST + "/api/order/addAddress";
	
	//修改物流信息
	public final static String MOD_ADDRESS_URL = "http://" +HOST + "/api/order/modifyAddress";
	
	//删除物流信息
	public final static String DEL_GOODS_URL = "http://" +HOST + "/api/order/removeAddress";
	
	//添加返利记录
	public final static String CONFIRM_CONTACT_URL = "http://" +HOST + "/api/rebate/addRecord";
	
	//查询接待过该用户的医生
	public final static String CONTACT_URL = "http://" +HOST + "/api/health/contact";
	
	//调取最新动态
	public final static String ACTIVITY_URL = "http://" +HOST + "/api/message/last";
	
	//查看活动详情
	public final static String ACTIVITY_DETAIL_URL = "http://" +HOST + "/api/message/content/";
	
	//查看健康小贴士
	public final static String HEALTH_TIP = "http://" +HOST + "/api/health/tips";
	
	//查询优惠券的折扣
	public final static String CHECK_SALE_CODE = "http://" +HOST + "/api/order/favourableCodecCheck";
	
	//计算订单的费用
	public final static String CALCULATE_ORDER_PRICE = "http://" +HOST + "/api/order/calculate";
	
	//测试失败
	public final static String HEALTH_DEFEAT_URL = "http://" +HOST + "/api/health/defeat";
	
	//查询活动
	public final static String QUERY_ZHUIHUI_ACTIVITY = "http://" +HOST + "/api/message/zuihui";
	
	//健康商城 查询所有正在上线的医生的接口
	public final static String HEALTH_SHOP_URL = "http://" +HOST + "/api/doctor/account/healthMAll";
	
	//通知后台用户改变状态（上线或者下线）
	public final static String USER_CHANGE_ONLINE = "http://" +HOST + "/api/doctor/account/userChangeOnline";
	
	//发送消息到指定的医生
	public final static String SEND_TO_DOCTOR = "http://" +HOST + "/api/doctor/account/sendToDoctor";
	
	//获取聊天用户的列表
	public final static String QUERY_CHAT_LIST = "http://" +HOST + "/api/doctor/account/userGoToChartPage";
	
	//更新用户的channelId和userId
	public final static String UPDATE_CHANNELID_USERID = "http://" +HOST + "/api/doctor/account/updateChannlAndUserIdByUser";
	
	//上传体检数据
    public final static String UPLOAD_TEST_ORDER = "http://" + HOST + "/api/health/uploadHealthTestToOrder";
    //上传测试数据接口
    public final static String UPLOADHEALTHB = "http://" + HOST + "/api/health/uploadHealthTest";
    
    //客服相关接口
    public final static String GET_CONTACT_DOCTORS = "http://" +HOST + "/api/doctor/account/getContactDoctors";
    /**
     * Customer-service and order endpoints. askPriceInfo sits under the doctor account path, like
     * GET_CONTACT_DOCTORS above.
     */
    public final static String ASK_PRICE_INFO = "http://" +HOST + "/api/doctor/account/askPriceInfo";
    /**
     * Cancel, delete, receive and completeService all share the /api/order/operate prefix, so only
     * their final segment tells them apart.
     */
    public final static String CANCLE_ORDER_SERVICE = "http://" +HOST + "/api/order/operate/cancel";
    public final static String DELETE_ORDER_SERVICE = "http://" +HOST + "/api/order/operate/delete";
    public final static String RECEIVE_ORDER_SERVICE = "http://" +HOST + "/api/order/operate/receive";
    public final static String COMPLETE_SERVICE_ORDER = "http://" +HOST + "/api/order/operate/completeService";
    /**
     * Payment goes to orderPay directly under /api/order, outside the operate group.
     */
    public final static String ORDER_PAY = "http://" +HOST + "/api/order/orderPay";
    /**
     * IF_DO_CUSTOMSERVICE and SAVE_CUSTOM_SERVICE share a path, with the second adding /save.
     */
    public final static String IF_DO_CUSTOMSERVICE = "http://" +HOST + "/api/order/customService";
    public final static String SAVE_CUSTOM_SERVICE = "http://" +HOST + "/api/order/customService/save";
    /**
     * Sits under /api/all rather than the care, doctor or store groups, whose own nearby endpoints
     * are defined above.
     */
    public final static String QUERY_ALL_NEARBY = "http://" +HOST + "/api/all/nearby";
    
	//查询是否已做过面部测试
	public final static String IFDO_FACE_TEST = "http://" +HOST + "/api/health/queryIfDoFaceTest";
	
	//根据id查询体测记录
	public final static String CHARGE_TEST_RECORD = "http://" +HOST + "/api/health/queryHealthTestById";

}
