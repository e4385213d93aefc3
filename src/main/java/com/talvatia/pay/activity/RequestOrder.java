/*
 * Reads merchant, order, amount, card and identity values stored through AppConfig, stops at the
 * first value that breaks a format rule with a toast, and otherwise posts them to
 * "orderAction.pay" through HttpClient. The reply's XML is read in the executeFailed callback. A
 * "0000" response code leads to a signature check over the returned fields, and only a matching
 * signature fills a Bundle and hands it, with the XML, to FyPay.pay. Any other code, or a
 * signature mismatch, ends in a dialog. The m-prefixed fields and md5Sign are written only inside
 * that callback.
 */
package com.talvatia.pay.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talvatia.pay.FyPay;
import com.talvatia.pay.FyPayCallBack;
import com.talvatia.pay.http.HttpClient;
import com.talvatia.pay.http.HttpInterface;
import com.talvatia.pay.http.HttpResponse;
import com.talvatia.pay.http.XmlNodeData;
import com.talvatia.pay.util.AppConfig;
import com.talvatia.pay.util.DialogUtils;
import com.talvatia.pay.util.EncryptUtils;
import com.talvatia.pay.util.IdcardUtils;
import com.talvatia.pay.util.MD5UtilString;

import java.util.HashMap;
import java.util.Map;

public class RequestOrder {

	/**
	 * These fields are filled from the reply's XML nodes of the same names.
	 */
	private String mVersion;
	private String mMCHNTCD;
	private String mMCHNTORDERID;
	private String mUSERID;
	private String mORDERID;
	private String mCTP;
	private String mCNM;
	private String mINSCD;
	private String mRESPONSECODE;
	private String mRESPONSEMSG;
	private String mTYPE;
	private String mSIGN;
	private String mSIGNTP;

	/**
	 * These values are read from AppConfig at the start of Request and only serve the checks
	 * before sending.
	 */
	private Context context;
	private String mchnt;
	private String mchnt_order;

	private String pay_amt;

	private String bank_number;

	private String name;

	private String idcard_type;

	private String user_id;
	private String idcard_number;
	private String md5Sign;

	public RequestOrder(Context context) {
		this.context = context;
	}

	/**
	 * Checks run in a fixed order and each returns early, so the user sees only the first failing
	 * field's message and no request is sent.
	 */
	public void Request() {
		mchnt = AppConfig.getData(context, "mchnt_cd");
		mchnt_order = AppConfig.getData(context, "mchnt_order_id");
		pay_amt = AppConfig.getData(context, "mchnt_amt");
		bank_number = AppConfig.getData(context, "mchnt_bank_number");
		name = AppConfig.getData(context, "mchnt_user_name");
		idcard_number = AppConfig.getData(context, "mchnt_user_idnu");
		user_id = AppConfig.getData(context, "mchnt_user_id");
		idcard_type = AppConfig.getData(context, "mchnt_user_idcard_type");
		Log.e("zls", "AppConfig.MCHNT_CD:" + mchnt);

		// The merchant number must be exactly 15 characters, with no spaces, Chinese characters or
		// cross-script content.
		if (mchnt.length() != 15 || mchnt.contains(" ")
				|| AppConfig.isContainChinese(mchnt)
				|| AppConfig.hasCrossScriptRisk(mchnt)) {// 检查前端商户号
			Toast.makeText(context, "请输入正确的商户号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mchnt_order.length() > 20
				|| AppConfig.hasCrossScriptRisk(mchnt_order)
				|| AppConfig.isContainChinese(mchnt_order)
				|| mchnt_order.contains(" ")) {// 检查商户订单号
			Toast.makeText(context, "请输入正确的订单号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any '.' is refused, so amounts are whole numbers: "100" passes, while "1.00" is
		// rejected.
		if (pay_amt.length() > 20 || AppConfig.hasCrossScriptRisk(pay_amt)
				|| pay_amt.contains(" ") || pay_amt.contains(".")
				|| AppConfig.isContainChinese(pay_amt)) {// 检查交易金额
			Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bank_number.length() > 20 || bank_number.contains(" ")
				|| AppConfig.hasCrossScriptRisk(bank_number)) {// 检查卡号
			Toast.makeText(context, "请输入正确银行卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The name must contain Chinese characters and must have no digits or spaces.
		if (name.contains(" ") || !AppConfig.isContainChinese(name)
				|| AppConfig.hasCrossScriptRisk(name)
				|| AppConfig.hasDigit(name)) {// 检查姓名输入中文
			Toast.makeText(context, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		// The certificate type must be one numeric character, for example "0".
		if (idcard_type.length() > 1 || idcard_type.contains(" ")
				|| AppConfig.hasCrossScriptRisk(idcard_type)
				|| !AppConfig.isNumeric(idcard_type)) {// 检查卡类型
			Toast.makeText(context, "请输入正确证件类型", Toast.LENGTH_SHORT).show();
			return;
		}
		if (user_id.length() > 20 || user_id.contains(" ")
				|| AppConfig.hasCrossScriptRisk(user_id)
				|| AppConfig.isContainChinese(user_id)) {
			// 检查用户ID
			Toast.makeText(context, "请输入正确的用户编号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only lengths 15 and 18 pass here, so a 16-character number gets the toast. The two
		// blocks below then run the format validator that matches the length.
		if (idcard_number.length() == 15 || idcard_number.length() == 18) {// 判断证件号码
			// 判读身份证长度
		} else {
			Toast.makeText(context, "请输入正确的证件号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (idcard_number.length() == 18) {
			if (!IdcardUtils.validateIdCard18(idcard_number)
					|| idcard_number.contains(" ")
					|| AppConfig.hasCrossScriptRisk(idcard_number)) {
				Toast.makeText(context, "请输入正确的证件号码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (idcard_number.length() == 15) {
			if (!IdcardUtils.validateIdCard15(idcard_number)
					|| idcard_number.contains(" ")
					|| AppConfig.hasCrossScriptRisk(idcard_number)) {
				Toast.makeText(context, "请输入正确的证件号码", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The request values are read again from AppConfig, not taken from the checked fields.
		// REM1 is fixed to "1.5", and REM2 and REM3 are sent empty.
		Map<String, String> data = new HashMap<String, String>();
		data.put("VERSION",
				AppConfig.getData(context, "mchnt_SDK_version"));
		data.put("MCHNTCD", AppConfig.getData(context, "mchnt_cd"));
		data.put("MCHNTORDERID",
				AppConfig.getData(context, "mchnt_order_id"));
		data.put("USERID",
				AppConfig.getData(context, "mchnt_user_id"));
		data.put("AMT", AppConfig.getData(context, "mchnt_amt"));
		data.put("TYPE",
				AppConfig.getData(context, "mchnt_sdk_type"));
		data.put("BANKCARD",
				AppConfig.getData(context, "mchnt_bank_number"));
		data.put("BACKURL", AppConfig.getData(context, "mchnt_url"));
		data.put("NAME",
				AppConfig.getData(context, "mchnt_user_name"));
		data.put("IDNO",
				AppConfig.getData(context, "mchnt_user_idnu"));
		data.put("IDTYPE",
				AppConfig.getData(context, "mchnt_user_idcard_type"));
		data.put("REM1", "1.5");
		data.put("REM2", "");
		data.put("REM3", "");
		data.put("SIGNTP",
				AppConfig.getData(context, "mchnt_sdk_signtp"));
		// SIGN carries the stored "mchnt_sing_key" value unchanged.
		data.put("SIGN", AppConfig.getData(context, "mchnt_sing_key"));
		HttpClient.getXMLWithPostUrl("orderAction.pay", data,
				new HttpInterface() {
					@Override
					public void requestSuccess(HttpResponse resData) {
						Log.i("zls", "requestSuccess:");
					}

					@Override
					public void requestFailed(HttpResponse resData) {
						Log.i("zls", "requestFailed:");
					}

					@Override
					public void executeFailed(HttpResponse resData) {
						Log.i("zls", "executeFailed:");
						// The reply is parsed in this callback, while requestSuccess and
						// requestFailed only log.
						XmlNodeData data = resData.getXml();
						mRESPONSECODE = (String) data.get("RESPONSECODE");
						mRESPONSEMSG = (String) data.get("RESPONSEMSG");
						// Only "0000" reads the remaining fields. Any other code shows RESPONSEMSG
						// in a dialog.
						if ("0000".equals(mRESPONSECODE)) {
							mVersion = (String) data.get("VERSION");
							mMCHNTCD = (String) data.get("MCHNTCD");
							mMCHNTORDERID = (String) data.get("MCHNTORDERID");
							mUSERID = (String) data.get("USERID");
							mORDERID = (String) data.get("ORDERID");
							mCTP = (String) data.get("CTP");
							mTYPE = (String) data.get("TYPE");
							mCNM = (String) data.get("CNM");
							mINSCD = (String) data.get("INSCD");
							mSIGN = (String) data.get("SIGN");

							// The expected signature joins TYPE, VERSION, RESPONSECODE, MCHNTCD,
							// MCHNTORDERID, USERID, ORDERID, CTP, CNM and INSCD with '|' and ends
							// with a constant MD5-encoded twice. Changing the field order or any
							// field changes the hash.
							String signSrc = mTYPE + "|" + mVersion + "|"
									+ mRESPONSECODE + "|" + mMCHNTCD + "|"
									+ mMCHNTORDERID + "|" + mUSERID + "|"
									+ mORDERID + "|" + mCTP + "|" + mCNM + "|"
									+ mINSCD + "|"
									+ MD5UtilString.MD5Encode(MD5UtilString.MD5Encode("02"));
							md5Sign = EncryptUtils.md5Encrypt(signSrc);

							// The server's SIGN is compared with the lowercased MD5 of signSrc, so
							// SIGN has to be lowercase to match.
							if (mSIGN.equals(md5Sign.toLowerCase())) {
								Bundle bundle = new Bundle();
								bundle.putString(FyPay.KEY_VERSION, mVersion);
								bundle.putString(FyPay.KEY_MCHNT_CD, mMCHNTCD);
								bundle.putString(FyPay.KEY_ORDER_NO, mORDERID);
								bundle.putString(FyPay.KEY_PAY_TYPE, mTYPE);
								bundle.putString(FyPay.KEY_MCHNTORDERID, mMCHNTORDERID);
								bundle.putString(FyPay.KEY_USER_ID, mUSERID);
								// Card number, name, ID number, ID type and amount come from
								// AppConfig, not from the reply.
								bundle.putString(FyPay.KEY_CARD_NO, AppConfig.getData(context, "mchnt_bank_number"));
								bundle.putString(FyPay.KEY_BANKE_CARD_TYPE, mCTP);
								bundle.putString(FyPay.KEY_ACC_NAME, AppConfig.getData(context, "mchnt_user_name"));
								bundle.putString(FyPay.KEY_ID_CARD, AppConfig.getData(context, "mchnt_user_idnu"));
								bundle.putString(FyPay.KEY_BANK_NAME, mCNM);
								bundle.putString(FyPay.KEY_ID_TYPE,
										AppConfig.getData(context, "mchnt_user_idcard_type"));
								// The same double-MD5 constant that ends the signature source is
								// passed on under FyPay.KEY.
								bundle.putString(FyPay.KEY, MD5UtilString.MD5Encode(MD5UtilString.MD5Encode("02")));
								bundle.putString(FyPay.KEY_ACTUAL_MONEY,
										AppConfig.getData(context, "mchnt_amt"));// 实际支付金额
								// The reply's XML is stored on the FyPay singleton before pay
								// runs.
								FyPay.getInstance().setXmlNodeData(data);
								// The completion callback is empty, so the payment outcome is not
								// acted on here.
								FyPay.pay(context, bundle, new FyPayCallBack() {
									@Override
									public void onPayComplete(String rspCode,
											String rspDesc, Bundle extraData) {
									}
								});

							} else {
								DialogUtils.showDialog(context, "数据被篡改");
							}

						} else {
							DialogUtils.showDialog(context, mRESPONSEMSG);
						}

					}
				});
	}
}
