// Stand-in for Vitamio's VideoView (a renderer, not rebuilt here): it draws nothing and only holds the URI and
// the play state. The position runs with the clock while playing; the length is unknown (-1) as nothing is decoded.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
	private Uri uri;
	private boolean playing;
	private long position;
	private long startedAt;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		playing = false;
		position = 0;
	}

	public Uri getVideoURI() {
		return uri;
	}

	public void start() {
		if (uri != null && !playing) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
		}
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getDuration() {
		return -1;
	}

	public long getCurrentPosition() {
		return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
	}

	public void seekTo(long msec) {
		position = msec;
		startedAt = SystemClock.uptimeMillis();
	}
}
