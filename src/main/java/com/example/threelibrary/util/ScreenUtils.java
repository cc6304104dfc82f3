/*
 * Provides screen size and dp conversion helpers. getCachedScreenSize measures the display once
 * through the Application set by init and reuses the result, while getScreenSize and the dp
 * methods read metrics from the given context on every call.
 */
package com.example.threelibrary.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	// screen
	private static Application application;

	/**
	 * Must run before getCachedScreenSize or getScreenWidth, which dereference this Application.
	 */
	public static void init(Application app) {
		application = app;
	}

	/*========= 屏幕尺寸 =========*/
	private static int[] screenSize = null;

	/**
	 * 返回当前屏幕的宽高
	 * @return
	 */
	public static int[] getScreenSize(Context context){
		DisplayMetrics dm = getDisplayMetrics2(context);
		int[] size = {dm.widthPixels, dm.heightPixels};
		return size;
	}

	public static int[] getCachedScreenSize(){
		// Measured once; the first call's width and height are returned from then on, even if the
		// orientation later changes.
		if(screenSize == null){
			WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			screenSize = new int[]{dm.widthPixels, dm.heightPixels};
		}
		return screenSize;
	}

	public static int getScreenWidth() {
		return getCachedScreenSize()[0];
	}

	/**
	 * 根据分辨率从dp转成px
	 * @param context 上下文
	 * @param dpVal dp值
	 * @return
	 */
	public static int dp2px(Context context, float dpVal) {
		// Adds 0.5 before truncating so the value rounds: density 2.75 and 10dp give 27.5 + 0.5,
		// so 28; a null context gives (int)(-0.5), so 0.
		return (int) (toPxFloat(context, dpVal)+0.5f);
	}

	/**
	 * 根据分辨率从dp转成px, 单位float
	 * @param context
	 * @param dpVal
	 * @return
	 */
	public static float toPxFloat(Context context, float dpVal) {
		if(context == null) return -1;
		return getDensity(context) * dpVal;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 通过系统的displaymetrics获取当前的分辨率
	 *
	 * @param context 当前上下文引用
	 * @return displaymetrics对象
	 */
	public static DisplayMetrics getDisplayMetrics2(Context context) {
		Activity activity = null;
		// The context must be an Activity or a ContextWrapper whose base context is an Activity,
		// otherwise the cast throws ClassCastException.
		if (context instanceof Activity)
			activity = (Activity) context;
		else if (context instanceof ContextWrapper) {
			activity = (Activity) ((ContextWrapper) context).getBaseContext();
		} else
			activity = (Activity) context;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
