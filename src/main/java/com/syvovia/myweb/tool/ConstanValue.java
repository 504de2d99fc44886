package com.syvovia.myweb.tool;

/**
 * 常量：服务器地址、页面与图片地址、渠道等。
 * URL is the one address setting: every API call, page and image below is built on it.
 */
public class ConstanValue {

	/** 服务器根地址，所有接口都拼在它后面（系统属性 myweb.url 可改） */
	public static final String URL = System.getProperty("myweb.url", "http://127.0.0.1:8080/");

	/** 渠道 */
	public static final String CHANNEL = "tencentstore";
	/** 本应用包名 */
	public static final String PACKAGE_NAME = "com.syvovia.myweb";
	/** 拼多多打开后返回本应用的地址 */
	public static final String SCHEME_URL = "myweb://back";
	/** 拼多多 appKey（本地占位值） */
	public static final String PDD_KEY = "local-pdd-appkey";
	/** 淘宝推广位 pid（本地占位值） */
	public static final String PID = "mm_local_pid";
	/** 京东商品链接里带上它就不再被 WebView 拦截 */
	public static final String DIY = "appdiy=1";

	/** 图形验证码，后面拼时间戳 */
	public static final String IMAGECODE_URL = URL + "imageCode.do?dt=";
	/** 0元购商品列表 */
	public static final String GET_ZERO_SHOPlIST_URL = URL + "getZeroShopList.do";
	/** 淘宝搜索联想词（JSONP），由本地替代服务回答 */
	public static final String TB_SUGGEST_URL = URL + "sug";

	/** 找回密码 */
	public static final String RESET_PWD = URL + "mweb/html/space/resetpwd.html";
	/** 会员等级 */
	public static final String MYLEVEL_URL = URL + "mweb/html/space/mylevel.html";
	/** 订单帮助 */
	public static final String MYORDER_TOP_HELP = URL + "mweb/html/space/orderhelp.html";
	/** 0元购教程 */
	public static final String TUTORIAL_URL = URL + "mweb/html/zero/tutorial.html";
	/** 爆料详情，后面拼爆料id */
	public static final String BAOLIAO_DETAIL_URL = URL + "mweb/html/baoliao/detail.html?id=";

	/** 0元购头图 */
	public static final String ZEROSALE_IMG_URL = URL + "mweb/images/zero/zerosale.png";
	/** 免单流程图 */
	public static final String FREEBUY_PROCESS_IMG = URL + "mweb/images/zero/process.png";
	/** 会员等级图标目录，后面拼 levelpic + ".png" */
	public static final String MY_VIP_IMG_URL = URL + "mweb/images/vip/";
	/** 银行图标目录，后面拼 "bank" + bankid + ".png" */
	public static final String ACCOUNT_BANK_IMG_URL = URL + "mweb/images/bank/";
	/** 新人0元购 */
	public static final String RESERVE_PROCESS_URL = URL + "mweb/images/xinren/process.png";
	/** 首页注册有礼弹窗 */
	public static final String DESERVE = URL + "mweb/images/home/deserve.png";
	/** 首页5个入口的图标 */
	public static final String[] sortUrls = { URL + "mweb/images/sort/sort1.png", URL + "mweb/images/sort/sort2.png",
			URL + "mweb/images/sort/sort3.png", URL + "mweb/images/sort/sort4.png", URL + "mweb/images/sort/sort5.png" };
}
