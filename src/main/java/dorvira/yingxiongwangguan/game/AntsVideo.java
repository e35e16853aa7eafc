package dorvira.yingxiongwangguan.game;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the video that setStarPlayVideo copied into the files folder, full screen, and finishes
 * with result code 99 when it completes; AntsEntry.onActivityResult then lets the game go on.
 */
public class AntsVideo extends Activity {

	public static String VideoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				setResult(99);
				finish();
			}
		});
		videoView.setVideoPath(new File(getFilesDir(), VideoName).getAbsolutePath());
		videoView.start();
	}
}
