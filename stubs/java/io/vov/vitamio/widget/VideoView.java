// Stand-in for Vitamio's VideoView (a renderer, not rebuilt here): it draws and decodes nothing and only holds the
// URI and the play state. Once the URI is set it reads the media's MP4 movie header (moov/mvhd) on a background
// thread to learn the length, as a player does; until then, and for media without that header, the length is -1.
// The position runs with the clock while playing and stops at the end of the length.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class VideoView extends SurfaceView {
	private static final int MOOV = 0x6d6f6f76;
	private static final int MVHD = 0x6d766864;

	private volatile Uri uri;
	private volatile long duration = -1;
	private boolean playing;
	private long position;
	private long startedAt;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(final Uri uri) {
		this.uri = uri;
		duration = -1;
		playing = false;
		position = 0;
		new Thread() {
			public void run() {
				try {
					InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
							: new URL(uri.toString()).openStream();
					try {
						long length = readLength(new DataInputStream(new BufferedInputStream(in)), Long.MAX_VALUE);
						if (uri == VideoView.this.uri) {
							duration = length;
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// unreadable media: the length stays unknown
				}
			}
		}.start();
	}

	/* Walks the boxes within the given size: into moov, then mvhd's timescale and duration, in milliseconds. */
	private static long readLength(DataInputStream in, long size) throws IOException {
		for (long read = 0; read < size;) {
			long box = in.readInt() & 0xffffffffL;
			int type = in.readInt();
			int head = 8;
			if (box == 1) {
				box = in.readLong();
				head = 16;
			}
			if (type == MOOV) {
				return readLength(in, box - head);
			}
			if (type == MVHD) {
				int version = in.readInt() >>> 24;
				in.skipNBytes(version == 1 ? 16 : 8);
				long timescale = in.readInt() & 0xffffffffL;
				long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
				return units * 1000 / timescale;
			}
			if (box == 0) {
				break; // the last box runs to the end
			}
			in.skipNBytes(box - head);
			read += box;
		}
		return -1;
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
		getCurrentPosition();
		return playing;
	}

	public long getDuration() {
		return duration;
	}

	public long getCurrentPosition() {
		if (playing) {
			long now = position + SystemClock.uptimeMillis() - startedAt;
			if (duration < 0 || now < duration) {
				return now;
			}
			position = duration;
			playing = false;
		}
		return position;
	}

	public void seekTo(long msec) {
		position = msec;
		startedAt = SystemClock.uptimeMillis();
	}
}
