/*
 * Bridges a WebView's JavaScript, under the name "fypay", to native work: encrypting payloads,
 * collecting device data, computing a file fingerprint, showing a keyboard and passing payment
 * events on. Each @JavascriptInterface method posts its work to a Handler on the main looper.
 * Results go back to the page through the JSCallBack given to setJsCallBack, mostly as
 * "javascript:" URLs. mFileList, mMd5s, mMd5 and mMAC are instance state reused across calls of
 * the fingerprint methods.
 */
package com.talvatia.pay.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.talvatia.pay.GetDevicInformation;
import com.talvatia.pay.activity.FyWebActivity;
import com.talvatia.pay.bean.DeviceBean;
import com.talvatia.pay.bean.OrderBean;
import com.talvatia.pay.util.AppConfig;
import com.talvatia.pay.util.Base64;
import com.talvatia.pay.util.DESUtils;
import com.talvatia.pay.util.EncryptUtils;
import com.talvatia.pay.util.KeyUtilRandom;
import com.talvatia.pay.util.MD5Util;
import com.talvatia.pay.util.ZipUtil;
import com.talvatia.pay.view.KeyBoardView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class JsPlugin {

	public static final String jsInterfaceName = "fypay";// js调用本地插件名称
	private Context mContext;

	/**
	 * getFile clears this list and returns this same instance on every call.
	 */
	private List mFileList = new ArrayList();
	private JSCallBack jsCallBack;
	/**
	 * The Handler is bound to the main looper, so work posted from the JavaScript bridge thread
	 * runs on the UI thread, where the WebView is driven.
	 */
	private Handler mHandler;
	private String mMd5s;
	private String mMd5;
	private String mMAC;

	public JsPlugin(Context ctx) {
		mContext = ctx;
		mHandler = new Handler(mContext.getMainLooper());
	}

	public void setJsCallBack(JSCallBack jsCallBack) {
		this.jsCallBack = jsCallBack;
	}

	/**
	 * 将两个字节数组拼接
	 * 
	 * @param buf1
	 * @param buf2
	 * @return 经过拼接的字节数组
	 */
	public static byte[] arraycat(byte[] buf1, byte[] buf2) {
		// The result is null when both inputs are null or empty. Otherwise buf1 is copied first
		// and buf2 after it, so 3 bytes plus 2 bytes gives 5, with buf2 starting at index 3.
		byte[] bufret = null;
		int len1 = 0;
		int len2 = 0;
		if (buf1 != null)
			len1 = buf1.length;
		if (buf2 != null)
			len2 = buf2.length;
		if (len1 + len2 > 0)
			bufret = new byte[len1 + len2];
		if (len1 > 0)
			System.arraycopy(buf1, 0, bufret, 0, len1);
		if (len2 > 0)
			System.arraycopy(buf2, 0, bufret, len1, len2);
		return bufret;
	}

	/**
	 * 加密接口
	 * 
	 * @param url
	 * @param data
	 */
	@JavascriptInterface
	public void encry(final String url, final String data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The page is called only if every step succeeds. Any exception is printed and
				// sendPost is not invoked.
				try {
					// 获取DESKEY
					String desKey = KeyUtilRandom.getRandom(8,
							KeyUtilRandom.TYPE.LETTER_CAPITAL_NUMBER_SIGN);

					// data is DES-encrypted with a fresh random 8-character key, and that key is
					// then RSA-encrypted, so each call uses a new key.
					String desData = DESUtils.encryptDES(data, desKey);

					// RSA加密DESKEY
					String rsaKey = EncryptUtils.rsaEncrypt(desKey);

					// base64解码
					byte[] desDataBytes = Base64.decode(desData);
					byte[] rsaKeyBytes = Base64.decode(rsaKey);
					// The decoded DES ciphertext comes first and the RSA-encrypted key last, and
					// the joined bytes are Base64-encoded again for the page.
					byte[] joinedBytes = arraycat(desDataBytes, rsaKeyBytes);

					String paramUrl = "'" + url + "'";
					String joinedData = Base64.encode(joinedBytes);
					String paramData = "'" + joinedData + "'";
					// jsCallBack must already be set, because this path does not test it for null.
					jsCallBack.loadUrl("javascript:payOrder.sendPost("
							+ paramUrl + "," + paramData + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * ESS获取手机信息
	 * 
	 * @param signSrc
	 */
	@JavascriptInterface
	public void getCmtInfo(final String signSrc) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DeviceBean bean = new DeviceBean();
				// 获取手机MAC地址
				String devMac = GetDevicInformation.getDevMac(mContext);
				bean.setDevMac(devMac);

				// 手机硬件信息
				bean.setDevModel(Build.MANUFACTURER + Build.MODEL);
				bean.setDevSn(GetDevicInformation.getDevSn(mContext));
				bean.setSysVersion(Build.VERSION.RELEASE);

				// The page receives three single-quoted strings: the DeviceBean text, the MD5 over
				// the local files' hashes, and the MD5 of signSrc.
				String deviceInfo = "'" + bean.toString() + "'";
				// 处理设备所在的指纹
				String fileMac = "'" + processLocalFileMac() + "'";
				// 对需要加密的数据签名
				String payDataSign = "'" + processSign(signSrc) + "'";

				// As in encry, jsCallBack has to be set before the page calls getCmtInfo.
				jsCallBack.loadUrl("javascript:payOrder.payWithBankCard("
						+ deviceInfo + "," + fileMac + "," + payDataSign + ")");
			}

		});
	}

	protected String processSign(String signSrc) {
		return EncryptUtils.md5Encrypt(signSrc);
	}

	/**
	 * ESS指纹信息扫描
	 * 
	 * @return
	 */
	protected String processLocalFileMac() {
		// 对本地文件进行指纹验证
		File zipFile = new File(ZipUtil.getRootPath(mContext), "mobilepaysdk.zip");
		mMd5s = null; // 每次重新计算，不累加上次的结果
		List<File> fileList = getFile(zipFile);
		for (int i = 0; i < fileList.size(); i++) {
			File file = fileList.get(i);
			mMd5 = MD5Util.getFileMD5(file);
			// On the first pass mMd5s is null, so += yields the text "null" followed by the hash.
			// replaceAll then removes "null", leaving only the joined hashes.
			mMd5s += mMd5;
			mMAC = mMd5s.replaceAll("null", "").trim();
		}
		// The result is the MD5 of all file MD5s, joined in the order getFile returns the files.
		return EncryptUtils.md5Encrypt(mMAC);
	}

	/**
	 * 遍历指定目录的文件
	 * 
	 * @param file
	 * @return
	 */
	public List getFile(File file) {
		File rootDir = new File(ZipUtil.getRootPath(mContext));
		File[] files = rootDir.listFiles();
		mFileList.clear();
		// The walk goes two directory levels below the root. Each grandchild is added before its
		// parent directory, and each top-level entry comes after its children.
		for (File f : files) {
			if (f.isDirectory()) {
				for (File q : f.listFiles()) {
					if (q.isDirectory()) {
						for (File z : q.listFiles()) {
							mFileList.add(z);
						}
					}
					mFileList.add(q);
				}
			}
			mFileList.add(f);
		}
		return mFileList;
	}

	/**
	 * 获取订单详情
	 */
	@JavascriptInterface
	public void getOrderBaseInfo(final String functionName) {
		Log.e("zls", "加载数据:" + functionName);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != jsCallBack) {
					jsCallBack.loadJsFunction(functionName, OrderBean
							.getInstance().getOrderInfo());
				}
			}
		});
	}

	@JavascriptInterface
	public void giveUpPay() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != jsCallBack) {
					jsCallBack.giveUpPay();
				}
			}
		});
	}

	@JavascriptInterface
	public void paySuccess(final String data) {
		// The data is saved before the post, so it is stored even when no callback is set.
		AppConfig.setData(mContext, "sdk_data", data);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != jsCallBack) {
					jsCallBack.paySuccess(data);
				}
			}
		});

	}

	/**
	 * 显示自定义键盘
	 * 
	 * @param functionName
	 */
	@JavascriptInterface
	public void showKeyBoard(final String functionName) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != jsCallBack) {
					KeyBoardView keyBoard = new KeyBoardView(mContext);
					// mContext must be a FyWebActivity here, because its decor view hosts the
					// keyboard.
					keyBoard.initKeyboard(((FyWebActivity) mContext)
							.getWindow().getDecorView(), KeyBoardView.KEYBOARD_TYPE.PLAINTEXT);
					keyBoard.setOnResultCallback(new KeyBoardView.onResultCallback() {
						@Override
						public void onResult(String random, String result) {
							// The keyboard result is passed as a single-quoted string argument to
							// the named JavaScript function.
							jsCallBack.loadUrl("javascript:" + functionName
									+ "('" + result + "')");
						}
					});
				}
			}
		});
	}

	/**
	 * 返回插件
	 * 
	 * @param msg
	 */

	@JavascriptInterface
	public void exit(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != jsCallBack) {
					jsCallBack.exit(msg);
				}
			}
		});

	}

	/**
	 * 用于加密用户输入的密码
	 * 
	 * @param functionName
	 * @param encryptString
	 */

	@JavascriptInterface
	public void getRSA(final String functionName, final String encryptString) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != jsCallBack) {
					try {
						jsCallBack.loadJsFunction(functionName,
								EncryptUtils.rsaEncrypt(encryptString));
					} catch (Exception e) {
						// On failure the function is still called, with an empty string, so the
						// page always gets a reply.
						jsCallBack.loadJsFunction(functionName, "");
					}
				}
			}
		});
	}

	/**
	 * The WebView host implements this interface, and the plugin calls it only from runnables
	 * posted to the main-thread Handler.
	 */
	public static interface JSCallBack {
		public void loadUrl(String url);

		public void loadJsFunction(String functionName);

		public void loadJsFunction(String functionName, String params);

		public void giveUpPay();

		public void loadJsFunction(String functionName, boolean params);

		public void paySuccess();

		public void exit(String msg);

		void paySuccess(String data);
	}

}
