/*
 * Copies the page files from the assets folder fypay into the app's page directory. It runs
 * synchronously on first install and on a background thread later. UPDATE_FLAG tracks the
 * background copy: it is set to "2" before the thread starts and to "1" only after the copy ends
 * and the main thread runs the posted task.
 */
package com.talvatia.pay.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description:安装和更新assets中的支付页面
 */
public final class InstallHandler {

	/** assets中的页面目录 **/
	private static final String ASSET_DIR = "fypay";

	/** 0 未更新，1 更新完成，2 正在更新 **/
	private static volatile String UPDATE_FLAG = "0";

	public static String getUPDATE_FLAG() {
		return UPDATE_FLAG;
	}

	/** 第一次安装，返回前页面已复制好 **/
	public static void firstInit(Context context) {
		try {
			copyPages(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 在子线程更新页面，主线程收到完成前UPDATE_FLAG为"2" **/
	public static void unfirstInit(final Context context) {
		UPDATE_FLAG = "2";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					copyPages(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This is set even when the copy threw, so a failed refresh still ends the
						// "2" state.
						UPDATE_FLAG = "1";
					}
				});
			}
		}).start();
	}

	private static void copyPages(Context context) throws IOException {
		File root = new File(ZipUtil.getRootPath(context));
		root.mkdirs();
		AssetManager assets = context.getAssets();
		byte[] buf = new byte[8192];
		for (String name : assets.list(ASSET_DIR)) {
			InputStream in = assets.open(ASSET_DIR + "/" + name);
			// Each entry is written under its bare name, replacing any file already there.
			OutputStream out = new FileOutputStream(new File(root, name));
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		}
	}
}
