/*
 * Extends the platform VideoView so that setting a source only stores it, and the player is
 * prepared on the first start(). It tracks preparing, playing, paused and buffering flags and
 * reports each change through the Signal fields. Playback requested during preparation begins in
 * the prepared callback. Buffering ends on player info events, on preparation, completion, stop or
 * error, or when a 500 ms poll sees the position advance. While paused, the reported position
 * stays at the pause point.
 */
package gartevo.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import gartevo.signals.Signal;

public class VideoView extends android.widget.VideoView {

	private Uri _videoUri;
	private MediaPlayer _mediaPlayer;
	
	public Signal<VideoView> onBufferingStarted = new Signal<VideoView>();
	public Signal<VideoView> onBufferingEnded = new Signal<VideoView>();
	public Signal<VideoView> onPlaybackStarted = new Signal<VideoView>();
	public Signal<VideoView> onPlaybackPaused = new Signal<VideoView>();
	public Signal<VideoView> onPlaybackResumed = new Signal<VideoView>();
	public Signal<VideoView> onPlaybackStopped = new Signal<VideoView>();
	public Signal<VideoView> onPlaybackEnded = new Signal<VideoView>();
	public Signal<VideoView> onPlaybackError = new Signal<VideoView>();
	public Signal<VideoView> onSeekStarted = new Signal<VideoView>();
	public Signal<VideoView> onSeekEnded = new Signal<VideoView>();
	
	private boolean _isPrepared = false;
	private boolean _isPreparing = false;
	private boolean _isBuffering = false;
	private boolean _isPlaying = false;
	private boolean _isPaused = false;
	/**
	 * Position saved by pause(). getCurrentPosition returns it while paused, and start() seeks
	 * back to it when the player reports no duration on resume.
	 */
	private int _pausedAtPosition = -1;
	/**
	 * Last position sampled by the buffering poll; -1 means no sample yet, so the next run only
	 * records one.
	 */
	private int _bufferingAtPosition = -1;
	
	// ends the buffering state once playback position is seen advancing
	protected Runnable checkForUnnecessaryBuffering = new Runnable() {
		
		@Override
		public void run() {
			if (_isBuffering && _isPrepared && VideoView.super.getDuration() > 0) {
				int currentPosition = VideoView.super.getCurrentPosition();
				// Needs a sample above 0 that is then passed. From -1 it records e.g. 4000, and
				// 500 ms later a position of 4300 ends buffering.
				if (_bufferingAtPosition > 0 && currentPosition > _bufferingAtPosition) {
					_isBuffering = false;
					onBufferingEnded.dispatch(VideoView.this);
					return;
				} else
					_bufferingAtPosition = currentPosition;
			}
			// Polling continues every 500 ms, also while not buffering; only ending a buffering
			// state above or removeCallbacks stops it.
			postDelayed(this, 500);
		}
	};
	
	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}	
	private void init() {
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				_isPrepared = true;
				_isPreparing = false;
				_isBuffering = false;
				onBufferingEnded.dispatch(VideoView.this);
				// Kept so stopPlayback can detach the info listener.
				_mediaPlayer = mediaPlayer;
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							_bufferingAtPosition = -1;
							_isBuffering = true;
							onBufferingStarted.dispatch(VideoView.this);
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							_isBuffering = false;
							onBufferingEnded.dispatch(VideoView.this);
							break;
						}
						return false;
					}
				});
				// The player starts here only if start() was called while preparing and no pause()
				// came after it.
				if (_isPlaying && !_isPaused)
					VideoView.super.start();
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				_isPlaying = false;
				_isPaused = false;
				if (_isBuffering) {
					_isBuffering = false;
					onBufferingEnded.dispatch(VideoView.this);
				}
				onPlaybackEnded.dispatch(VideoView.this);
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				_isPrepared = false;
				_isPreparing = false;
				_isPlaying = false;
				_isPaused = false;
				_isBuffering = false;
				onPlaybackError.dispatch(VideoView.this);
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener for it.
				return true;
			}
		});
	}
	
	@Override
	public void setVideoPath(String path) {
		// Only stored; the player receives the source on the first start().
		_videoUri = Uri.parse(path);
	}

	@Override
	public void setVideoURI(Uri uri) {
		_videoUri = uri;
	}
	
	@Override
	public void start() {
		// Removing before posting keeps a single poll chain running, however often start() is
		// called.
		removeCallbacks(checkForUnnecessaryBuffering);
		post(checkForUnnecessaryBuffering);
		if (_isPlaying) {
			if (_isPaused) {
				_isPaused = false;
				boolean isDeepLoadedSeek = false;
				// When the platform view reports a duration of -1, playback is treated as
				// buffering and sent back to the pause position right after starting.
				if (super.getDuration() == -1) {
					_isBuffering = true;
					isDeepLoadedSeek = true;
				}
				super.start();
				if (isDeepLoadedSeek)
					seekTo(_pausedAtPosition);
				onPlaybackResumed.dispatch(this);
				if (_isBuffering) {
					_bufferingAtPosition = -1;
					onBufferingStarted.dispatch(this);
				}
			}
		}
		else {
			_isPlaying = true;
			// Preparation starts once. While it runs, playback counts as buffering, and the
			// prepared callback starts the player.
			if (!_isPrepared && !_isPreparing) {
				_isPreparing = true;
				super.setVideoURI(_videoUri);
			}
			if (_isPreparing) {
				_isBuffering = true;
				_bufferingAtPosition = -1;
				onPlaybackStarted.dispatch(this);
				onBufferingStarted.dispatch(this);
			}
			else {
				super.start();
				onPlaybackStarted.dispatch(this);
			}
		}
	}

	@Override
	public void pause() {
		if (_isPlaying && !_isPaused) {
			// Read before _isPaused is set, since getCurrentPosition returns the saved value once
			// paused.
			_pausedAtPosition = getCurrentPosition();
			_bufferingAtPosition = -1;
			_isPaused = true;
			super.pause();
			onPlaybackPaused.dispatch(this);
		}
		removeCallbacks(checkForUnnecessaryBuffering);
	}

	@Override
	public void resume() {
		// Unlike the platform method, this only continues a paused playback; in any other state it
		// does nothing.
		if (_isPlaying && _isPaused)
			start();
	}
	
	@Override
	public void seekTo(int msec) {
		// Both signals fire around the call itself; MediaPlayer seeks asynchronously, so the seek
		// may still be running when onSeekEnded fires.
		onSeekStarted.dispatch(this);
		super.seekTo(msec);
		onSeekEnded.dispatch(this);
	}
	
	@Override
	public void stopPlayback() {
		// Signals nothing unless start() was called, but always releases the player, also after
		// the video ended or failed. The info listener is detached so no buffering signals follow.
		if (_isPlaying) {
			_isPlaying = false;
			_isPaused = false;
			_isPreparing = false;
			_isPrepared = false;
			if (_mediaPlayer != null) {
				_mediaPlayer.setOnInfoListener(null);
				_mediaPlayer = null;
			}
			if (_isBuffering) {
				_isBuffering = false;
				onBufferingEnded.dispatch(this);
			}
			super.stopPlayback();
			onPlaybackStopped.dispatch(this);
		} else {
			super.stopPlayback();
		}
	}
	
	@Override
	public int getCurrentPosition() {
		return _isPaused ? _pausedAtPosition : super.getCurrentPosition();
	}

}
