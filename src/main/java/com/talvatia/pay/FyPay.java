/*
 * Launches a payment or card-management flow in the web activity and collects the order fields its
 * pages send back. The static pay and toCardManager methods hand off to one lazily created
 * instance, whose executePay keeps the caller's context, callback and personal fields before
 * opening the local payment page. initBundle must then follow setXmlNodeData, because it reads the
 * order fields from that XML data and the personal ones from what executePay kept. getOrderInfo
 * serialises whatever initBundle last stored. The callback sits in a public static field that the
 * activities read when the flow ends.
 */
package com.talvatia.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvatia.pay.activity.FyBaseActivity;
import com.talvatia.pay.activity.FyWebActivity;
import com.talvatia.pay.bean.OrderBean;
import com.talvatia.pay.http.HttpConfig;
import com.talvatia.pay.http.XmlNodeData;
import com.talvatia.pay.util.InstallHandler;
import com.talvatia.pay.util.MD5UtilString;
import com.talvatia.pay.util.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:签约和支付入口
 */
public final class FyPay {

	/** 订单版本号 **/
	public static final String KEY_VERSION = "version";
	/**
	 * MCHNT_CD
	 **/
	public static final String KEY_MCHNT_CD = "mchntCd";
	/**
	 * 订单号
	 **/
	public static final String KEY_ORDER_NO = "orderNo";

	/**
	 * MCHNTORDERID
	 **/
	public static final String KEY_MCHNTORDERID = "mchntOrderId";

	/**
	 * 用户ID
	 **/
	public static final String KEY_USER_ID = "userId";

	/**
	 * 银行卡号
	 **/
	public static final String KEY_CARD_NO = "cardNo";
	/**
	 * 卡类型
	 **/
	public static final String KEY_BANKE_CARD_TYPE = "cardType";
	public static final String KEY_ID_CARD = "idcard";
	/**
	 * 用户姓名
	 **/
	public static final String KEY_ACC_NAME = "accname";
	/**
	 * 支付方式
	 **/
	public static final String KEY_PAY_TYPE = "payType";
	/**
	 * 订单实际需要支付的金额
	 **/
	public static final String KEY_ACTUAL_MONEY = "actualMoney";
	/**
	 * 银行名称
	 **/
	public static final String KEY_BANK_NAME = "bankname";
	/**
	 * idCardType
	 **/
	public static final String KEY_ID_TYPE = "idCardType";
	/**
	 * 提交的KEY
	 **/
	public static final String KEY_MAC = "mac";

	/**
	 * 签名
	 **/
	public static final String KEY = "key";
	/**
	 * 手机号码
	 **/
	public static final String KEY_MOB_IN_BANK = "mobinbank";

	/**
	 * 返回码的KEY
	 **/
	public static final String RSP_KEY_CODE = "rsp_key_code";

	/**
	 * 返回描述的KEY
	 **/
	public static final String RSP_KEY_DESC = "rsp_key_desc";

	/**
	 * 支付成功返回码
	 **/
	public static final String RSP_CODE_SUCCESS = "0000";

	/**
	 * 交易成功订单描述
	 **/
	public static final String RSP_DESC_SUCCESS = " 支付成功";

	/**
	 * 用户取消支付
	 **/
	public static final String RSP_CODE_CANCEL = "0001";

	/**
	 * 交易取消订单描述
	 **/
	public static final String RSP_DESC_CANCEL = "用户取消支付";

	/**
	 * Status codes returned by pay and toCardManager; PAY_STATUS_OK only means the page was
	 * started, while the payment result comes later through fyPayCallBack.
	 */
	public static final int PAY_STATUS_OK = 0;

	public static final int PAY_STATUS_PARAM_INVALID = 1;

	public static final int PAY_STATUS_CALLBACK_INVALID = 2;

	/**
	 * 应用进行更新，暂时限制该操作
	 **/
	public static final int PAY_STATUS_UPDATE = 3;

	/**
	 * Single shared instance, so the fields below hold the state of one payment at a time; a new
	 * pay call overwrites the previous one's values.
	 */
	private static FyPay instance;

	private XmlNodeData mXmlNodeData;

	/**
	 * Written by executePay only after its checks pass, and read by the activities to report
	 * success or cancellation; it stays null until the first successful pay call.
	 */
	public static FyPayCallBack fyPayCallBack;
	
	private Context mContext;
	private Bundle mBundles;
	
	private String version; // 版本号
	private String mchntCd; // 商户号
	private String orderNo;// 订单编号
	private String mchntOrderId;// 商户订单号
	private String userId; // 用户标识
	private String cardno; // 银行卡号
	private String cardType; // 银行卡类型
	private String idCard; // 身份证号
	private String name; // 姓名
	private String paytype; // 支付类型
	private String money;// 金额
	private String bankname;// 银行名称
	private String idcardtype;//证件类型

	/**
	 * Values copied from the caller's bundle in executePay, kept until initBundle moves them into
	 * the order fields.
	 */
	private String mname, mcardno, midCard, mmoney, midcardtype;// 储存传递过来的值

	/**
	 * 保证是线程安全
	 **/
	private synchronized static void syncInit() {
		if (instance == null) {
			instance = new FyPay();
		}
	}

	/**
	 * Fast path reads without locking; only when instance is still null does syncInit run under
	 * the class lock, where the second null check stops two threads creating two instances.
	 */
	public static FyPay getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// If card_setup_debit.html is missing under the root path, the first-install routine runs;
		// otherwise the other InstallHandler routine runs.
		if (!ZipUtil.isExists(ZipUtil.getRootPath(context) + "card_setup_debit.html")) {
			InstallHandler.firstInit(context);
		} else {
			InstallHandler.unfirstInit(context);
		}
	}

	/**
	 * 我的卡
	 */
	public static int toCardManager(Context context, Bundle mBundle) {
		return FyPay.getInstance().executeCardManager(context, mBundle);
	}

	private int executeCardManager(Context context, Bundle mBundle) {
		// Card management is refused with PAY_STATUS_UPDATE while InstallHandler reports the flag
		// "2", before the bundle is even checked.
		if ("2".equals(InstallHandler.getUPDATE_FLAG())) {
			return PAY_STATUS_UPDATE;
		}
		if (mBundle == null) {
			return PAY_STATUS_PARAM_INVALID;
		}
		// Unlike executePay, this path needs no callback and keeps no personal fields; it only
		// loads the bundle into OrderBean.
		OrderBean.getInstance().init(mBundle);

		Intent intent = new Intent();
		intent.setAction(FyBaseActivity.ACTION_PAY);
		//我的卡列表路径
		intent.putExtra(FyWebActivity.KEY_URL,
				"file:///"+ZipUtil.getRootPath(context)+"card_manager.html");
		intent.setClass(context, FyWebActivity.class);
		context.startActivity(intent);
		return FyPay.PAY_STATUS_OK;
	}

	/**
	 * 开始支付
	 */
	public static int pay(Context context, Bundle mBundle,FyPayCallBack callBack) {
		return FyPay.getInstance().executePay(context, mBundle,callBack);
	}

	/**
	 * Checks run in a fixed order, so the first failure decides the code: with flag "2" the result
	 * is 3 whatever else is passed; otherwise a null callback and a null bundle together give 2,
	 * not 1.
	 */
	private int executePay(Context context, Bundle mBundle, FyPayCallBack callBack) {
		// mContext is set before any check, so even a rejected call replaces the context that
		// startPayPage later uses.
		mContext = context;
		if ("2".equals(InstallHandler.getUPDATE_FLAG())) {
			return PAY_STATUS_UPDATE;
		}
		if (callBack == null) {
			return PAY_STATUS_CALLBACK_INVALID;
		}
		if (mBundle == null) {
			return PAY_STATUS_PARAM_INVALID;
		}
		OrderBean.getInstance().init(mBundle);
		fyPayCallBack = callBack;
		
		midcardtype = mBundle.getString(KEY_ID_TYPE);
		mmoney = mBundle.getString(KEY_ACTUAL_MONEY);
		mname = mBundle.getString(KEY_ACC_NAME);
		midCard = mBundle.getString(KEY_ID_CARD);
		mcardno = mBundle.getString(KEY_CARD_NO);
		// Relies on mContext from the start of this method; the page is opened only after the
		// callback and fields are stored, so the page can read them.
		startPayPage();

		return FyPay.PAY_STATUS_OK;
	}

	
	private void startPayPage() {
		Intent intent = new Intent();
		intent.setAction(FyBaseActivity.ACTION_PAY);
		intent.putExtra(FyWebActivity.KEY_URL,
				"file:///"+ZipUtil.getRootPath(mContext)+"card_setup_debit.html");
		intent.setClass(mContext, FyWebActivity.class);
		mContext.startActivity(intent);
	}
	
	
	/** 下单返回并验签通过的数据，initBundle从中取订单字段 **/
	public void setXmlNodeData(XmlNodeData xmlNodeData) {
		mXmlNodeData = xmlNodeData;
	}

	/**
	 * 清空传入的bundle，并从XML节点数据和储存的值初始化订单字段；还没有下单数据时不做任何事
	 * */
	public void initBundle(Bundle bundle) {
		// Returns at once until setXmlNodeData has been called, leaving the bundle untouched and
		// the order fields as they were.
		if (mXmlNodeData == null) {
			return;
		}
			mBundles = bundle;
			if (mBundles != null) {
				mBundles.clear(); 
			}
		
		
		instance.mBundles = bundle;
		version = mXmlNodeData.getText("VERSION"); // 版本号
		mchntCd = mXmlNodeData.getText("MCHNTCD");
		orderNo = mXmlNodeData.getText("ORDERID");// 订单编号;
		mchntOrderId = mXmlNodeData.getText("MCHNTORDERID");// 商户订单号
		userId = mXmlNodeData.getText("USERID");
		// Card number, ID, name, amount and ID type come from the caller's bundle via executePay;
		// the rest come from the XML nodes, so both sources must be ready before this call.
		cardno = mcardno;
		cardType = mXmlNodeData.getText("CTP");
		idCard = midCard;
		name = mname; // 姓名
		paytype = mXmlNodeData.getText("TYPE");
		money = mmoney;// 金额
		bankname = mXmlNodeData.getText("CNM");
		idcardtype = midcardtype;//证件类型
	}
	
	/** 订单信息拼凑 **/
	public String getOrderInfo() {
		// Keys that were never set are left out, since org.json drops a key whose value is null; a
		// field missing from the XML data or the caller's bundle is therefore absent rather than
		// empty.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_VERSION, version);
			jsonObject.put(KEY_MCHNT_CD, mchntCd);
			jsonObject.put(KEY_ORDER_NO, orderNo);
			jsonObject.put(KEY_MCHNTORDERID, mchntOrderId);
			jsonObject.put(KEY_USER_ID, userId);
			// These literal keys differ from the bundle constants (for example "cardno" here
			// against KEY_CARD_NO "cardNo"), so renaming a constant does not change this JSON.
			jsonObject.put("cardno", cardno); // 银行卡号
			jsonObject.put(KEY_BANKE_CARD_TYPE, cardType); // 银行卡类型
			jsonObject.put("idCard", idCard); // 身份证号
			jsonObject.put("name", name); // 姓名
			jsonObject.put("paytype", paytype);
			jsonObject.put("money", money);
			jsonObject.put(KEY_BANK_NAME, bankname);
			jsonObject.put("idcardtype", idcardtype);
			// The key value does not depend on the order; it is computed from the fixed input "02"
			// each time.
			jsonObject.put(KEY,
					MD5UtilString.MD5Encode(MD5UtilString.MD5Encode("02")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	//设置环境
	public static void setDev(boolean model){
		// Inverted flag: setDev(true) sets the HTTP configuration to non-release.
		HttpConfig.getInstance().setRelease(!model);
	}
	

}
