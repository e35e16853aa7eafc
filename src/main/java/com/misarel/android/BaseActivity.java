/*
 * Base of the game activity. onCreate runs the startup that ApplicationHelper describes: the
 * StartupConfig.plist flags, MetaInfo, the Java crash handler, the bundle under Caches, the
 * external library when its loader is enabled, the native library and, when enabled, the CI
 * service. It then shows the Cocos2dx GL view, which holds the game's text field, and queues
 * runOnGLThread's work onto that view's GL thread.
 */
package com.misarel.android;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BaseActivity extends Activity {

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivityHolder.ACTIVITY = this;
		StartupConfig.init(this);
		MetaInfo.init(this);
		ApplicationHelper.initJavaCrashHandler(this);
		ApplicationHelper.handleBundleVersion(this);
		if (StartupConfig.isExternalLibLoaderEnabled()) {
			ApplicationHelper.handleApkUUid(this);
		}
		ApplicationHelper.loadLibrary(this, StartupConfig.isExternalLibLoaderEnabled());
		if (StartupConfig.isCIServiceEnabled()) {
			ApplicationHelper.startCiService(this, StartupConfig.getCIServiceUrl());
		}
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
