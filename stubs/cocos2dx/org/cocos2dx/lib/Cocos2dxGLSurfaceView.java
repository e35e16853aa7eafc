/*
 * Stand-in for the Java side of the Cocos2d-x engine's GL view; the engine's renderer isn't here.
 * It holds the game's text field and runs queued events one after another, in order, on a thread
 * of its own, as the GL thread runs them on a device.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends FrameLayout {

	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Cocos2dxGLSurfaceView instance;

	private final Cocos2dxEditText editText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		editText = new Cocos2dxEditText(context);
		addView(editText);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return editText;
	}

	public void queueEvent(Runnable runnable) {
		glThread.execute(runnable);
	}
}
