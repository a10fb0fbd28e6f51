/*
 * Drives a VideoView so that a caller on a worker thread can play exact time ranges of one video,
 * blocking until each range is reached, and shows a VideoMask image over the video between
 * segments. seekSynchronously and playUntil poll the player's position in short sleeps that can be
 * cancelled. The seek-complete listener, installed once the media is prepared, sets the volatile
 * flag that ends a seek's wait. cancel() releases a permit to the semaphore that each sleep waits
 * on, so a blocked call throws CanceledException. initialize must run before every other method
 * except pause.
 */
package welvitro.heroOfShaolin.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Condition;
import welvitro.heroOfShaolin.utilities.Logger;
import welvitro.heroOfShaolin.utilities.Poller;
import welvitro.heroOfShaolin.utilities.ThreadUtil;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoPlayer {
	
	/**
	 * Polling interval while waiting for seek completion, playback start and the target position.
	 */
	private static final long SEEK_SKID_IN_MILLISECONDS = 1;
	private static final long PLAY_SKID_IN_MILLISECONDS = 3;
	/**
	 * playUntil wakes this long before the stop time and then polls in PLAY_SKID steps.
	 */
	private static final long ESTIMATED_BUSY_WAIT_MILLISECONDS = 150;
	private static final long MASK_SKID_IN_MILLISECONDS = 50;
	
	public interface ReadyListener {
		void readyToPlayVideo();
	}
	
	public class CanceledException extends Exception { } 
	
	public void initialize(Activity activity, Uri uri) {
		videoView_ = (VideoView) activity.findViewById(R.id.fightView);
		videoView_.setVideoURI(uri); 
		videoView_.setOnPreparedListener(new MyMediaPreparedListener());
		videoView_.setOnErrorListener(new MyMediaErrorListener());
		videoView_.getHolder().addCallback(new MySurfaceHolderCallback());
		
		videoMask_ = (VideoMask) activity.findViewById(R.id.videoMask);
	}
	
	public void setReadyListener(ReadyListener readyListener) {
		readyListener_ = readyListener;
	}
	
	public int getCurrentPosition() {
		return videoView_.getCurrentPosition();
	}
	
	public void setContentDescription(String contentDescription) {
		videoView_.setContentDescription(contentDescription);
	}
	
	/**
	 * The seek also starts playback, and this returns once the position reaches stopTime, with the
	 * video still playing; for example (2000, 3500) returns once the position reaches 3500.
	 */
	public void playSegment (int startTime, int stopTime) throws InterruptedException, CanceledException {
		seekSynchronously(startTime);
		playUntil(stopTime);
	}

	/**
	 *  
	 *  Has all the skid compensation.
	 */
	public void playUntil(int stopTime) throws InterruptedException, CanceledException {
		videoView_.start();
	
		// For example, stopTime 5000 at position 4000 gives 1000, so the nap is 850 ms, followed
		// by 3 ms polls until the position is at least 5000; with under 150 ms left the nap is 0.
		int millisecondsUntilStopTime = stopTime - videoView_.getCurrentPosition();
		// A stop time that has already passed returns at once, without pausing the video.
		if (millisecondsUntilStopTime < 0) {
			logger_.logError("Requested playback already completed");
			return;
		}
		
		long napBeforeResortingToBusyWait;
		if (millisecondsUntilStopTime < ESTIMATED_BUSY_WAIT_MILLISECONDS)
			napBeforeResortingToBusyWait = 0; 
		else 
			napBeforeResortingToBusyWait = millisecondsUntilStopTime - ESTIMATED_BUSY_WAIT_MILLISECONDS;
		
		sleepCancelibly(napBeforeResortingToBusyWait);
		
		// The wait ends when the position reaches or passes stopTime; playback is not paused here.
		while (videoView_.getCurrentPosition() < stopTime) 
			sleepCancelibly(PLAY_SKID_IN_MILLISECONDS);
	}
	
	/**
	 * 
	 * Has all the skid compensation.
	 */
	public void playStartingAt(int startTime) throws InterruptedException, CanceledException {
		// Only seeks; seekSynchronously itself starts playback and returns once the position
		// reaches startTime.
		seekSynchronously(startTime);
	}

	public void pause() {
		// The null check lets pause be called before initialize.
		if (videoView_ != null)
			videoView_.pause();
	}
	
	public void hideVideoMask() {
		Assert.isTrue(videoView_.isPlaying());
		Assert.isTrue(videoView_.getVisibility() == View.VISIBLE);
		
		// The hide is posted, so this returns before the mask disappears.
		uiHandler_.post(new Runnable() {
			@Override
			public void run() {
				videoMask_.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public void showVideoMask(final int backgroundResourceId) {
		// Dirty is set before the mask is shown, so waitForVideoMask keeps waiting until something
		// clears the flag, not merely until the mask is visible.
		videoMask_.setDirty(true);
		// On the UI thread the mask is shown directly; from any other thread the work is posted
		// and happens later.
		if (ThreadUtil.isUiThread()) {
			showVideoMaskOnUiThread(backgroundResourceId);
		} else {
			uiHandler_.post(new Runnable() {
				@Override
				public void run() {
					showVideoMaskOnUiThread(backgroundResourceId);
				}
			});
		}
	}

	public void waitForVideoMask() {
		Poller.Result result = Poller.pollUntilTrueOrTimeout(new Condition() {
			@Override
			public boolean evaluate() {
				return videoMask_.getVisibility() == View.VISIBLE && !videoMask_.isDirty();
			}
		});
		// All three results return normally, so a timeout or interrupt is not reported to the
		// caller; the throw is reached only for a result outside these cases.
		switch (result) {
		case OK: return;
		case INTERRUPTED:
		case TIMEOUT: return;			
		}
		throw new RuntimeException("Unexpected return value");
	}
	
	public void cancel() {
		// Each call adds one permit, and the next sleepCancelibly consumes it and throws, so a
		// cancel issued while nothing is sleeping still cancels the next wait.
		canceled_.release();
	}
	
	private void showVideoMaskOnUiThread(final int backgroundResourceId) {
		videoMask_.setImage(backgroundResourceId);
		videoMask_.setVisibility(View.VISIBLE);
		// bringToFront keeps the mask drawn above the VideoView.
		videoMask_.bringToFront();
	}

	
	private void seekSynchronously(int time) throws InterruptedException, CanceledException {
		// The flag is cleared before seekTo so that a value left true by the previous seek cannot
		// end this wait early.
		seekComplete_ = false;
		videoView_.seekTo(time);
		// Loops until MyOnSeekCompletionListener sets the flag; that listener is only installed in
		// onPrepared, so before preparation only cancel() or an interrupt ends this loop.
		while (!seekComplete_) 
			sleepCancelibly(SEEK_SKID_IN_MILLISECONDS);

		// Starts playback, then waits until the player reports playing and the position is at
		// least the target time.
		videoView_.start();
		while(!videoView_.isPlaying()) 
			sleepCancelibly(SEEK_SKID_IN_MILLISECONDS);
		
		while(videoView_.getCurrentPosition() < time) 
			sleepCancelibly(SEEK_SKID_IN_MILLISECONDS);	
	}
	
	private void sleepCancelibly(long milliseconds) throws InterruptedException, CanceledException {
		// A permit arriving within the timeout means cancel() was called; otherwise the full
		// duration passes and tryAcquire returns false.
		boolean canceled = canceled_.tryAcquire(milliseconds, TimeUnit.MILLISECONDS);
		if (canceled)
			throw new CanceledException();
	}


	private class MyMediaErrorListener implements MediaPlayer.OnErrorListener {
		private Logger logger_ = new Logger("MyMediaErrorListener"); 
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int errorType, int errorCode) {
			logger_.logError("Error: " + getMediaErrorType(errorType));
			logger_.logError("Reason: " + getMediaErrorCode(errorCode));
			String error = "Error: " + getMediaErrorType(errorType) + "\nReason: " + getMediaErrorCode(errorCode);
			// Throws instead of returning a handled flag, so a media error surfaces as an
			// unchecked exception on the thread that delivers the callback.
			throw new RuntimeException(error);
		}
		private String getMediaErrorType(int errorType) {
			String errorDescription;
			switch (errorType) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				errorDescription = "Media server died.";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				errorDescription = "Unspecified media player error";
				break;
			default:
				errorDescription = "Unrecognized error";
				logger_.logWarning("Unrecognized error type!");
				break;
			}
			return errorDescription;
		}
		
		private String getMediaErrorCode(int errorCode) {
			String errorCodeDescription; 
			switch (errorCode) {
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				errorCodeDescription = "Bitstream is not conforming to related coding standard or file spec";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				errorCodeDescription = "File or network related operation error";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				errorCodeDescription = "Some operation took too long to complete (3-5 seconds?)";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				errorCodeDescription = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature";
				break;
			default:
				errorCodeDescription = "Unrecognized error code!";					
			}
			return errorCodeDescription;
		}
			
		
	}
	
	
	
	
	private class MyMediaPreparedListener implements MediaPlayer.OnPreparedListener {
		private Logger logger_ = new Logger("MyMediaPreparedListener");
		@Override
		public void onPrepared(MediaPlayer player) {
			// The seek listener is attached only after preparation finishes.
			player.setOnSeekCompleteListener(new MyOnSeekCompletionListener());
		}
	}
	
	private class MyOnSeekCompletionListener implements MediaPlayer.OnSeekCompleteListener {
		private Logger logger_ = new Logger("MyOnSeekCompletionListener");
		@Override
		public void onSeekComplete(MediaPlayer mediaPlayer) {
			seekComplete_ = true;		
		}		
	}
	
	private class MySurfaceHolderCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {			
			// Fires on every surface creation; a listener set after the surface already exists
			// misses that event.
			if (readyListener_ != null) {			
				readyListener_.readyToPlayVideo();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) { }

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
	}
	
	private VideoView videoView_;
	/**
	 * Volatile so the polling loops see the write made by the seek callback.
	 */
	private volatile boolean seekComplete_;
	private ReadyListener readyListener_;
	private Logger logger_ = new Logger("VideoPlayer");
	/**
	 * Bound to the looper of the thread that constructs this object; posts reach the UI thread
	 * only when the object is built there.
	 */
	private Handler uiHandler_ = new Handler();
	private VideoMask videoMask_;
	private volatile Semaphore canceled_ = new Semaphore(0);
}
