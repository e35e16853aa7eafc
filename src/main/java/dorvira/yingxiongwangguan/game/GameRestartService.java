package dorvira.yingxiongwangguan.game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A bound service whose binder hands out the service itself; AntsEntry's connection keeps it.
 */
public class GameRestartService extends Service {

	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public GameRestartService getService() {
			return GameRestartService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
