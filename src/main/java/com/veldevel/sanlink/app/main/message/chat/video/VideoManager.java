/*
 * Keeps one app-wide floating label that tells the user an audio or video chat is running, drawn
 * above other apps through the WindowManager. show inflates the label on first use and attaches
 * it, hide detaches it, and a tap on the label opens VideoActivity. checkAlertWindowsPermission
 * lets a caller find out beforehand whether such an overlay may be drawn.
 */
package com.veldevel.sanlink.app.main.message.chat.video;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;

import java.lang.reflect.Method;

public class VideoManager {
	private static final String TAG="VideoManager";
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile VideoManager mInstance;
	private Context mContext;
	private WindowManager mWindowManager;
	private View mChildView;
	private TextView mTextView;
	/**
	 * Only the first call's context is used, reduced to the application context so the singleton
	 * holds no activity; later calls ignore their argument.
	 */
	public static VideoManager getInstance(Context context){
		if (mInstance==null){
			synchronized (VideoManager.class){
				if (mInstance==null){
					mInstance=new VideoManager(context==null?null:context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}
	private VideoManager(Context context){
		mContext=context.getApplicationContext();
		mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	}
	private void createView(){
		mChildView= LayoutInflater.from(mContext).inflate(R.layout.pop_video_child,null);
		mTextView=(TextView)mChildView.findViewById(R.id.video_child_text_tv);
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,"VideoManager, Click");
				VideoActivity.startActivity(mContext);
			}
		});
	}
	/**
	 * Each show needs a hide before the next one, because addView on a view that is already
	 * attached throws, and the catch below only logs it.
	 */
	public void show(int type){
		Log.i(TAG,"show");
		if (mChildView==null){
			createView();
		}
		// 11 is an audio chat, anything else a video chat
		int stringId=type==11?R.string.qh_audio_chatting:R.string.qh_video_chatting;
		mTextView.setText(stringId);
		try {
			WindowManager.LayoutParams params=new WindowManager.LayoutParams();
			params.type=WindowManager.LayoutParams.TYPE_PHONE;
			// NOT_TOUCH_MODAL passes touches outside the label to the windows behind it, and
			// NOT_FOCUSABLE keeps key input away from it.
			params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.format= PixelFormat.TRANSLUCENT;
			params.width=FrameLayout.LayoutParams.WRAP_CONTENT;
			params.height=FrameLayout.LayoutParams.WRAP_CONTENT;
			params.gravity= Gravity.RIGHT;
			mWindowManager.addView(mChildView,params);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
	public void hide(){
		// getParent is non-null only while the view is attached, so calling hide twice, or before
		// any show, does nothing.
		if (mChildView!=null&&mChildView.getParent()!=null){
			mWindowManager.removeView(mChildView);
		}
	}

	public boolean checkAlertWindowsPermission() {
		// Below KitKat no app-ops check is made, so the overlay counts as allowed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		try {
			Object object = mContext.getSystemService(Context.APP_OPS_SERVICE);
			if (object == null) {
				return false;
			}
			Class appOpsClass = object.getClass();
			Class[] paramTypes = new Class[3];
			paramTypes[0] = Integer.TYPE;
			paramTypes[1] = Integer.TYPE;
			paramTypes[2] = String.class;
			Method method = appOpsClass.getMethod("checkOp", paramTypes);
			if (method == null) {
				return false;
			}
			// 24 is the system alert window operation
			Object[] args = new Object[3];
			args[0] = Integer.valueOf(24);
			// checkOp is called by reflection with the op code, the calling uid and this package
			// name; any reflection or invocation error ends in the false below.
			args[1] = Binder.getCallingUid();
			args[2] = mContext.getPackageName();
			int mode = (Integer) method.invoke(object, args);
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception ex) {

		}
		return false;
	}
}
