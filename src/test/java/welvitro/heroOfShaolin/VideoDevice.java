package welvitro.heroOfShaolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import welvitro.heroOfShaolin.view.VideoMask;

/**
 * The host's video device and screen for GameScreen. Robolectric's VideoView never plays, never
 * prepares and never completes a seek, and nothing draws the views: this prepares the video, makes
 * its surface, completes each seek the app makes, draws the mask when it changes, and moves the
 * video position where a test says, instead of playing at 1x.
 */
final class VideoDevice {
    private final VideoView video_;
    private final ShadowVideoView shadow_;
    private final VideoMask mask_;
    private final MediaPlayer player_ = new MediaPlayer();
    private final Map<Integer, Integer> onAfterSeek_ = new HashMap<Integer, Integer>();
    private final Canvas canvas_ = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private int lastPosition_;

    /** Where the app seeked, and whether the mask covered the video then. */
    final List<Integer> seeks_ = new CopyOnWriteArrayList<Integer>();
    final List<Boolean> maskedAtSeek_ = new CopyOnWriteArrayList<Boolean>();

    VideoDevice(Activity game) throws IOException {
        video_ = game.findViewById(R.id.fightView);
        shadow_ = shadowOf(video_);
        mask_ = game.findViewById(R.id.videoMask);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150000, 0));
        player_.setDataSource(shadow_.getVideoURIString());
        shadow_.getOnPreparedListener().onPrepared(player_);
        for (SurfaceHolder.Callback callback : shadow_.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadow_.getFakeSurfaceHolder());
        }
    }

    /** After the app seeks to {@code seek}, the video moves straight on to {@code moveTo}. */
    void afterSeek(int seek, int moveTo) {
        onAfterSeek_.put(seek, moveTo);
    }

    void moveTo(int position) {
        video_.seekTo(position);
        lastPosition_ = position;
    }

    int position() {
        return video_.getCurrentPosition();
    }

    String scene() {
        CharSequence description = video_.getContentDescription();
        return description == null ? null : description.toString();
    }

    /** Runs the device, the main looper and the screen until the condition holds. */
    boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        return Player.runUntil(() -> {
            tick();
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    void run(long millis) {
        runUntil(() -> false, millis);
    }

    private void tick() {
        int position = video_.getCurrentPosition();
        if (position != lastPosition_) {
            seeks_.add(position);
            maskedAtSeek_.add(mask_.getVisibility() == View.VISIBLE);
            if (onAfterSeek_.containsKey(position)) {
                video_.seekTo(onAfterSeek_.get(position));
            }
            lastPosition_ = video_.getCurrentPosition();
            shadowOf(player_).invokeSeekCompleteListener();
        }
        if (mask_.getVisibility() == View.VISIBLE && mask_.isDirty()) {
            mask_.draw(canvas_);
        }
    }
}
