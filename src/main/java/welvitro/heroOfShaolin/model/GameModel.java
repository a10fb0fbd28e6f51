/*
 * GameModel holds the timing and state of a single fight-video game. It keeps millisecond video
 * times for each phase, 79 action cues (each a start time, a stop time, a direction and a
 * vibration pattern) and a cursor to the cue now being judged. A caller checks a button press
 * against the current cue with justInTime or tooLate, then advances the cursor with
 * consumeCurrentActionCue. reset clears the cursor and flags and picks the knockout scene, which
 * the knockout getters and getRetryMaskId then read; until reset runs they use scene index 0.
 * getVideoUri chooses the high or low resolution video from the tablet flag and the device's high
 * camcorder profile.
 */
package welvitro.heroOfShaolin.model;

import android.app.Activity;
import android.media.CamcorderProfile;
import android.net.Uri;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.utilities.Analytics;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;

/**
 * This class stores the state associated with the game.
 */
public class GameModel {
  /**
   * Tag for identifying the source of logging operations. 
   */
  private volatile Logger logger_ = 
      new Logger("GameModel");
  
  /**
   * Video time at the beginning of the video.
   */
  public static final int TIME_AT_BEGINNING_OF_VIDEO = 200;
  
  /**
   * Video time when the buttons start blinking before the fight.
   */
  public static final int TIME_TO_BLINK_BUTTONS_PRECEDING_FIGHT = 20500;
  
  /**
   * Video time when the intermission begins.
   */
  public static final int TIME_AT_BEGINNING_OF_INTERMISSION = 55960;
  
  /**
   * Video time when the intermission ends.
   */
  public static final int TIME_AT_END_OF_INTERMISSION = 63580;
  
  /**
   * Extra time after the stop time of an action cue in which the user may still press the button.
   */
  private static final int TIME_LEFT_AFTER_CUE_TO_PRESS_BUTTON = 150; 
  
  /**
   * Needed for calculating current progress in the game.
   */
  public static final int TIME_AT_BEGINNING_OF_FIGHT = 17960;
  /**
   * 17960 + 1460 puts the fight mask's hide time at 19420 ms of video time.
   */
  public static final int TIME_TO_HIDE_FIGHT_MASK = TIME_AT_BEGINNING_OF_FIGHT + 1460;
  
  /**
   * Video time when the buttons start blinking before the victory.
   */
  public static final int TIME_TO_BLINK_BUTTONS_PRECEDING_VICTORY = 90830;
  
  /**
   * Same value as TIME_TO_BLINK_BUTTONS_PRECEDING_VICTORY (90830); the last cue's deadline, 90580
   * + 150 = 90730, falls before it.
   */
  public static final int TIME_AT_END_OF_FIGHT = 90830;
  
  /**
   * Video time at which the whole game ends, after the victory part.
   */
  public static final int TIME_AT_END_OF_GAME = 112300;
  
  /**
   * Fixed text labels, one for each of the four scenes of the game.
   */
  public static final String INTRO_SCENE = "intro scene";
  
  public static final String KNOCKOUT_SCENE = "knock out scene";
  
  public static final String FIGHT_SCENE = "fight scene";
  
  public static final String VICTORY_SCENE = "victory scene";
  
  /**
   * Video time, in milliseconds, at which the intro mask is hidden.
   */
  public static final int TIME_TO_HIDE_INTRO_MASK = 1000;
  
  /**
   * 90830 - 17960 = 72870 ms, the denominator that getPercentOfGameComplete(int) divides by.
   */
  public static final int FIGHT_DURATION = TIME_AT_END_OF_FIGHT - 
      TIME_AT_BEGINNING_OF_FIGHT;
  
  
  /**
   * Floors for the high quality video: the device's QUALITY_HIGH camcorder profile must meet all
   * four in supportsHighQualityVideo.
   */
  private static final int MIN_HIGH_QUALITY_AUDIO_BIT_RATE = 96000;
  private static final int MIN_HIGH_QUALITY_AUDIO_SAMPLE_RATE = 44100;
  private static final int MIN_HIGH_QUALITY_VIDEO_BIT_RATE = 1652000;
  private static final int MIN_HIGH_QUALITY_VIDEO_FRAME_RATE = 30;
  
  
  /**
   * Lower floors checked in the same way by supportsLowQualityVideo when the high ones are not
   * met.
   */
  private static final int MIN_LOW_QUALITY_AUDIO_BIT_RATE = 12200;
  private static final int MIN_LOW_QUALITY_AUDIO_SAMPLE_RATE = 8000;
  private static final int MIN_LOW_QUALITY_VIDEO_BIT_RATE = 256000;
  private static final int MIN_LOW_QUALITY_VIDEO_FRAME_RATE = 20;
  
  /**
   * Activity hosting the game.
   */
  private Activity activity_;
  
  /**
   * Cues for each move that the user should make while engaging the opponent onscreen.
   */
  private volatile ActionCue[] actionCues_ = new ActionCue[79];
  
  /**
   * Index into actionCues that represents the cue window that the user is currently 
   * considering...
   */
  private volatile int currentActionCue_;
  
  /**
   * The user answered a vibration cue but it was the wrong button.
   */
  private volatile boolean userPressedWrongButton_;
  
  /**
   * The game ended prematurely.
   */
  private boolean canceled_;
  
  /**
   * Index 0 to 2 into knockoutScenes_, also used by getRetryMaskId; set from knockoutSceneShuffle_
   * on each reset.
   */
  private int currentScene_ = 0;
  
  /**
   * Free text set by the caller when the game is lost; null until set, and reset does not clear
   * it.
   */
  private String reasonForDefeat_;
  
  /**
   * Three scenes, indexed by currentScene_, that supply the knockout timings and mask ids.
   */
  private KnockoutScene[] knockoutScenes_ = new KnockoutScene[] { 
      new KnockoutScene1(),
      new KnockoutScene2(),
      new KnockoutScene3(),
  };
  
  /**
   * 18 entries, each 0, 1 or 2, so each is a valid index into knockoutScenes_; each scene appears
   * six times, so stepping through the table cycles it evenly.
   */
  private int[] knockoutSceneShuffle_ = { 
      0, 
      1, 
      2, 
      1, 
      0, 
      2, 
      0, 
      2, 
      1, 
      2,
      1, 
      0, 
      1, 
      2, 
      0, 
      2,
      0, 
      1, 
  };
  
  /**
   * Configure the action cue list.
   * @param activity activity hosting the game
   */
  public GameModel(Activity activity) {
    // The activity is needed later for the application object (tablet flag, shuffle counter) and
    // for the package name in the video URIs.
    activity_ = activity;
    
    // A local alias avoids reading the volatile field on every store; i counts the filled slots,
    // and the 79 entries below fill the array exactly, so adding a cue needs a larger array or the
    // store throws ArrayIndexOutOfBoundsException.
    final ActionCue[] actionCueArray = actionCues_;
    int i = 0;
    
    // Cues are listed in ascending start time, and neighbouring windows may overlap (25290 to
    // 26080 and 25790 to 26420); only the cue at the cursor is ever judged, so an overlap never
    // makes a press ambiguous. The first cue starts at 21250, after the buttons begin blinking at
    // 20500.
    actionCueArray[i++] = new ActionCue( 21250,  22380,  Direction.NORTH_EAST, VibrationPattern.BLOCK);
    
    actionCueArray[i++] = new ActionCue( 22960,  23920,  Direction.WEST, VibrationPattern.PARRIED_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 24460,  25420,  Direction.NORTH_WEST,  VibrationPattern.BLOCK);
    
    actionCueArray[i++] = new ActionCue( 25290,  26080,  Direction.SOUTH_WEST,  VibrationPattern.NONCONTACT_EVADE);
    
    actionCueArray[i++] = new ActionCue( 25790,  26420,  Direction.NORTH_EAST,  VibrationPattern.ONE_HANDED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 26500,  27170,  Direction.NORTH_WEST,  VibrationPattern.NONCONTACT_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 27040,  27830,  Direction.EAST,      VibrationPattern.BLOCK);
    
    actionCueArray[i++] = new ActionCue( 27920,  28920,  Direction.SOUTH_EAST,  VibrationPattern.PARRIED_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 29000,  29790,  Direction.NORTH_EAST,  VibrationPattern.TRAP);

    actionCueArray[i++] = new ActionCue( 29710,  30670,  Direction.EAST,      VibrationPattern.NONCONTACT_DOUBLE_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 30500,  31460,  Direction.SOUTH_WEST,  VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 31380,  32170,  Direction.NORTH_WEST,   VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 32380,  33290,  Direction.SOUTH_EAST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 33500,  34290,  Direction.SOUTH_EAST,  VibrationPattern.NONCONTACT_KICK);
    
    actionCueArray[i++] = new ActionCue( 34130,  34920,  Direction.SOUTH_EAST,  VibrationPattern.NONCONTACT_KICK);
    
    actionCueArray[i++] = new ActionCue( 34880,  35630,  Direction.NORTH_EAST,  VibrationPattern.NONCONTACT_JUMP_KICK);
    
    actionCueArray[i++] = new ActionCue( 35960,  36750,  Direction.NORTH_WEST,  VibrationPattern.TRAPPED_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 36830,  37630,  Direction.NORTH_EAST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 37670,  38460,  Direction.SOUTH_EAST,  VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 38330,  39130,  Direction.NORTH_EAST, VibrationPattern.ONE_HANDED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 38920,  39710,  Direction.EAST,      VibrationPattern.NONCONTACT_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 39500,  40290,  Direction.NORTH_WEST,  VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 40250,  41040,  Direction.SOUTH_EAST,  VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 40920,  41710,  Direction.NORTH_EAST,  VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 41670,  42460,  Direction.NORTH_WEST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 42420,  43250,  Direction.NORTH_WEST,  VibrationPattern.BLOCK);
    
    actionCueArray[i++] = new ActionCue( 43380,  44170,  Direction.NORTH_EAST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 44040,  44830,  Direction.NORTH_WEST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 44710,  45500,  Direction.SOUTH_EAST,  VibrationPattern.NONCONTACT_EVADE);
    
    actionCueArray[i++] = new ActionCue( 45540,  46330,  Direction.NORTH_WEST,  VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 46290,  47080,  Direction.NORTH_EAST,  VibrationPattern.TRAPPED_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 47000,  47790,  Direction.NORTH_WEST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 47500,  48290,  Direction.SOUTH_WEST, VibrationPattern.NONCONTACT_EVADE);
    
    actionCueArray[i++] = new ActionCue( 48210,  49000,  Direction.NORTH_EAST,   VibrationPattern.PARRIED_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 48960,  49750,  Direction.SOUTH_EAST,  VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 49630,  50420,  Direction.SOUTH_WEST,  VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 50460,  51250,  Direction.SOUTH_EAST,  VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 51130,  51920,  Direction.SOUTH_WEST,  VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 51830,  52630,  Direction.EAST,       VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 52630,  53420,  Direction.WEST,      VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 53170,  53960,  Direction.WEST,      VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 53670,  54460,  Direction.EAST,      VibrationPattern.HAND_GRAPPLE);
    
    actionCueArray[i++] = new ActionCue( 54380,  55170,  Direction.SOUTH_WEST,  VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 54960,  55750,  Direction.NORTH_WEST,  VibrationPattern.NONCONTACT_EVADE);
    
    // The gap from 55750 to 64710 spans the intermission, 55960 to 63580, so no cue falls inside
    // it.
    actionCueArray[i++] = new ActionCue( 64710,  65750,  Direction.NORTH_EAST,  VibrationPattern.BLOCK);
    
    actionCueArray[i++] = new ActionCue( 65790,  66750,  Direction.NORTH_WEST,  VibrationPattern.NONCONTACT_DOUBLE_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 66790,  67580,  Direction.NORTH_EAST,  VibrationPattern.BLOCK);
    
    actionCueArray[i++] = new ActionCue( 67420,  68250,  Direction.SOUTH_WEST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 68040,  68830,  Direction.NORTH_EAST,  VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 68710,  69500,  Direction.NORTH_EAST,  VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 69040,  69830,  Direction.SOUTH_WEST,  VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 69750,  70540,  Direction.NORTH_EAST,  VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 70420,  71210,  Direction.EAST,      VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 71130,  71920,  Direction.EAST,      VibrationPattern.NONCONTACT_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 71960,  72750,  Direction.WEST,      VibrationPattern.DOUBLE_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 72790,  73580,  Direction.NORTH_EAST,  VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 73420,  74210,  Direction.SOUTH_EAST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 73750,  74380,  Direction.NORTH_EAST,  VibrationPattern.NONCONTACT_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 74250,  74880,  Direction.NORTH_EAST,  VibrationPattern.NONCONTACT_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 74790,  75420,  Direction.EAST,      VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 75290,  75920,  Direction.WEST,      VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 75790,  76420,  Direction.EAST,      VibrationPattern.HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 76330,  76960,  Direction.NORTH_EAST,  VibrationPattern.PARRY);
    
    actionCueArray[i++] = new ActionCue( 76960,  77750,  Direction.NORTH_WEST,   VibrationPattern.KICK);
    
    actionCueArray[i++] = new ActionCue( 79630,  80380,  Direction.NORTH_EAST,  VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 80130,  80920,  Direction.NORTH_EAST,  VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 81080,  81880,  Direction.EAST,      VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 81880,  82670,  Direction.NORTH_WEST,   VibrationPattern.BLOCKED_DOUBLE_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 82630,  83420,  Direction.EAST,      VibrationPattern.HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 82960,  83710,  Direction.WEST,      VibrationPattern.HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 83460,  84080,  Direction.EAST,      VibrationPattern.DOUBLE_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 85130,  85920,  Direction.NORTH_EAST,   VibrationPattern.BLOCKED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 85750,  86540,  Direction.NORTH_WEST,   VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 86460,  87250,  Direction.SOUTH_WEST,  VibrationPattern.NONCONTACT_HAND_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 87000,  87790,  Direction.EAST,      VibrationPattern.PARRIED_STRIKE);
    
    actionCueArray[i++] = new ActionCue( 87540,  88170,  Direction.WEST,      VibrationPattern.TRAP);
    
    actionCueArray[i++] = new ActionCue( 87960,  88750,  Direction.NORTH_WEST,  VibrationPattern.FLIP_THROW);
    
    actionCueArray[i++] = new ActionCue( 88630,  89420,  Direction.NORTH_WEST,  VibrationPattern.FLIP_THROW);
    
    // The last cue stops at 90580; with the 150 ms grace its deadline is 90730, still before the
    // fight ends at 90830.
    actionCueArray[i++] = new ActionCue( 89790,  90580,  Direction.NORTH_EAST,  VibrationPattern.FLIP_THROW);  
  }
  
  /**
   * Each knockout getter forwards to the scene selected by currentScene_, so its value changes
   * only when reset picks a new scene.
   */
  public int getTimeAtBeginningOfKnockout() {
    return getCurrentKnockoutScene().getTimeAtBeginningOfKnockout();
  }
  
  public int getTimeToHideKnockoutMask() {
    return getCurrentKnockoutScene().getTimeToHideKnockoutMask();
  }
  
  public int getTimeToPlayTryAgainMusic() {
    return getCurrentKnockoutScene().getTimeToPlayTryAgainMusic();
  }

  public int getTimeToShowKnockoutMask() {
    return getCurrentKnockoutScene().getTimeToShowKnockoutMask();
  }

  public int getFirstKnockoutMaskId() {
    return getCurrentKnockoutScene().getFirstKnockoutMaskId();
  }
  
  public int getLastKnockoutMaskId() {
    return getCurrentKnockoutScene().getLastKnockoutMaskId();
  }
  
  /**
   * Picks the retry frame by the same scene index; default catches index 2 and any value outside 0
   * to 2.
   */
  public int getRetryMaskId() {
    switch (currentScene_) {
    case 0:
      return R.drawable.middle_frame;
    case 1:
      return R.drawable.middle_frame2;
    case 2:
    default:
      return R.drawable.middle_frame3;
    }
  }
  
  /**
   * Tablets always get the high resolution video without checking the profile. Phones try the high
   * floors, then the low ones. Because supportsLowQualityVideo returns true when there is no
   * profile, null comes back only when a profile exists but fails the low floors, so the caller
   * must handle a null URI.
   */
  public Uri getVideoUri() {
    Uri uriOfVideo;
    boolean tabletDevice = ((MyApplication) activity_.getApplication()).isTablet();
    if (tabletDevice) {
      uriOfVideo = getHighQualityVideoUri();
    } else if (supportsHighQualityVideo()) {
      // high quality video
      uriOfVideo = getHighQualityVideoUri();
    } else if (supportsLowQualityVideo()) {
      // low quality video
      uriOfVideo = getLowQualityVideoUri();
    } else {
      // No video meets this device's profile; the caller receives null.
      uriOfVideo = null;
    }
    return uriOfVideo;
  }
  
  /**
   * True once the cursor reaches 79, after every cue has been consumed; the >= also covers a
   * cursor advanced beyond that.
   */
  public boolean noMoreActionCues() {   
    return currentActionCue_ >= actionCues_.length;
  }
  
  /**
   * A press counts when start <= time <= stop + 150, both ends inclusive. For the first cue that
   * is 21250 to 22530 ms. Once the cues are used up any time is accepted.
   */
  public boolean justInTime(long detectorTimeInMilliseconds) {
    final int cue = currentActionCue_;
        
    if (!noMoreActionCues()) {
      
      boolean validStart = detectorTimeInMilliseconds >= 
          actionCues_[cue].millisecondStartTime_;

      boolean validDeadline = 
          detectorTimeInMilliseconds <= getActionCueDeadline(actionCues_[cue]);
      
      return validStart && validDeadline;
    }
    
    return true;
  }
  
  /**
   * True only when the time is strictly after stop + 150; for the first cue, 22531 is too late and
   * 22530 is not. A press before the start is neither just in time nor too late. After the cues
   * run out this returns false.
   */
  public boolean tooLate(long detectionTime) {
    final int cue = currentActionCue_;
    
    if (!noMoreActionCues()) {
      return detectionTime > getActionCueDeadline(actionCues_[cue]);
    }
    
    return false;
  }
  
  /**
   * After the cues run out this returns the last cue's direction rather than indexing past the
   * array end.
   */
  public Direction getDirectionOfCurrentActionCue() {
    final int cue = currentActionCue_;    
    return noMoreActionCues() ? 
        // represents the last action cue...
        actionCues_[actionCues_.length - 1].direction_ :
        // represents one of the actionCue numbers...
        actionCues_[cue].direction_;
  }
  
  /**
   * Same fallback as above: the last cue stands in once the cursor has passed the end.
   */
  public ActionCue getCurrentActionCue() {
    final int cue = currentActionCue_;    
    return noMoreActionCues() ? 
        // represents the last action cue...
        actionCues_[actionCues_.length - 1] :
        // represents one of the actionCue numbers...
        actionCues_[cue];
  }
  
  /**
   * No bounds check; the cursor may move past 79, which noMoreActionCues still reports as
   * finished.
   */
  public void consumeCurrentActionCue() {
    currentActionCue_++;
  }
  
  public boolean userPressedWrongButton() {
    return userPressedWrongButton_;
  }
  
  /**
   * Set when the user answers a cue with the wrong button; reset clears it.
   */
  public void setUserPressedWrongButton(boolean userPressedWrongButton) {
    userPressedWrongButton_ = userPressedWrongButton;
  }
  
  public void setCanceled(boolean canceled) {
    canceled_ = canceled;
  }
 
  public boolean getCanceled() {
    return canceled_;
  }
  
  /**
   * Sends nine fields of the QUALITY_HIGH camcorder profile, each boxed as a Long. With no
   * analytics object it only logs a warning, and with no profile it sends nothing.
   */
  public void trackVideoCapabilities(Analytics analytics) {
    if (analytics == null) {
      logger_.logWarning("analytics missing");
    } else {
      CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
      if (camcorderProfile != null) {
        
        analytics.trackValue("audio bit rate", Long.valueOf(camcorderProfile.audioBitRate));
        analytics.trackValue("audio channels", Long.valueOf(camcorderProfile.audioChannels));
        analytics.trackValue("audio codec", Long.valueOf(camcorderProfile.audioCodec));
        analytics.trackValue("audio sample rate", Long.valueOf(camcorderProfile.audioSampleRate));
        analytics.trackValue("video bit rate", Long.valueOf(camcorderProfile.videoBitRate));
        analytics.trackValue("video codec", Long.valueOf(camcorderProfile.videoCodec));
        analytics.trackValue("video frame height", Long.valueOf(camcorderProfile.videoFrameHeight));
        analytics.trackValue("video frame width", Long.valueOf(camcorderProfile.videoFrameWidth));
        analytics.trackValue("video frame rate", Long.valueOf(camcorderProfile.videoFrameRate));
      }
    }
  }
  
  /**
   * Returns a fraction of the fight, not a percent: times past 90830 clamp to 1.0, while times
   * before 17960 are not clamped and give a negative value. Example: 54395 gives (54395 - 17960) /
   * 72870 = 0.5.
   */
  public double getPercentOfGameComplete(int timeInMilliseconds) {
    int elapsedTime = timeInMilliseconds > TIME_AT_END_OF_FIGHT ?    
        TIME_AT_END_OF_FIGHT : 
          timeInMilliseconds;
    
    // The cast to double keeps the division from being integer division, which would yield only 0
    // or 1.
    return (elapsedTime - TIME_AT_BEGINNING_OF_FIGHT) / (double) FIGHT_DURATION;
  }
  
  /**
   * Percent of cues consumed, truncated toward zero: 40 consumed gives 40 / 79 * 100 = 50.63,
   * returned as 50. The asserts require the cursor to stay within 0 to 79.
   */
  public Long getPercentOfGameComplete() {
    int totalActionCues = actionCues_.length;
    double percent = ((double) currentActionCue_ / totalActionCues) * 100.0;
    Assert.isTrue(percent >= 0.0d);
    Assert.isTrue(percent <= 100.0d);
    return (long) percent;
  }
  
  public void setReasonForDefeat(String reason) {
    reasonForDefeat_ = reason;
  }
  
  public String getReasonForDefeat() {
    return reasonForDefeat_;
  }
  
  /**
   * The stop time plus the 150 ms grace; justInTime and tooLate both compare against this value.
   */
  private long getActionCueDeadline(ActionCue actionCue) {
    return actionCue.millisecondStopTime_ + TIME_LEFT_AFTER_CUE_TO_PRESS_BUTTON; 
  }
  
  /**
   * Points at a raw resource in the app's own package, so no file path or network access is
   * involved.
   */
  private Uri getLowQualityVideoUri() {
    return Uri.parse("android.resource://" + activity_.getPackageName() + "/raw/fight_low_res");
  }
  
  private Uri getHighQualityVideoUri() {
    return Uri.parse("android.resource://" + activity_.getPackageName() + "/raw/fight");
  }
  
  /**
   * Clears the per-game state before play; each call also moves the shared shuffle counter
   * forward, so successive games step through the knockout scenes.
   */
  public void reset() {
    currentActionCue_ = 0;
    userPressedWrongButton_ = false;
    canceled_ = false;
    initializeRandomKnockoutScene();
  }
  
  /**
   * The counter lives on the application object, so it persists across GameModel instances. It is
   * incremented and then wrapped modulo 18, which keeps it a valid index: a stored 17 becomes 18 %
   * 18 = 0 and selects scene 0.
   */
  private void initializeRandomKnockoutScene() {
    MyApplication myApplication = (MyApplication) activity_.getApplication();
    
    // emulate a cyclic random set of numbers by stepping through the fixed shuffle table
    int countOfInitiallyRandom = myApplication.getInitiallyRandomCount() + 1;
    countOfInitiallyRandom = countOfInitiallyRandom % knockoutSceneShuffle_.length;
    myApplication.setInitiallyRandomCount(countOfInitiallyRandom);
    currentScene_ = knockoutSceneShuffle_[countOfInitiallyRandom];
  }
  
  /**
   * Each of the four high floors must be met; a missing profile or any single shortfall gives
   * false.
   */
  private boolean supportsHighQualityVideo() {
    boolean supportsHighQualityVideo;
    CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);    
    if (camcorderProfile == null) {
      supportsHighQualityVideo = false;
    } else if (camcorderProfile.audioBitRate < MIN_HIGH_QUALITY_AUDIO_BIT_RATE) {
      supportsHighQualityVideo = false;
    } else if (camcorderProfile.audioSampleRate < MIN_HIGH_QUALITY_AUDIO_SAMPLE_RATE) {
      supportsHighQualityVideo = false;
    } else if (camcorderProfile.videoBitRate < MIN_HIGH_QUALITY_VIDEO_BIT_RATE) {
      supportsHighQualityVideo = false;      
    } else if (camcorderProfile.videoFrameRate < MIN_HIGH_QUALITY_VIDEO_FRAME_RATE) {
      supportsHighQualityVideo = false;
    } else {
      supportsHighQualityVideo = true;
    }
    return supportsHighQualityVideo;
  }
  
  /**
   * Unlike the high check, a missing profile counts as support, so the low resolution video is the
   * fallback when the device reports no profile.
   */
  private boolean supportsLowQualityVideo() {
    boolean supportsLowQualityVideo;
    CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);    
    if (camcorderProfile == null) {
      // without a profile the low quality video is assumed to be playable
      supportsLowQualityVideo = true;
    } else if (camcorderProfile.audioBitRate < MIN_LOW_QUALITY_AUDIO_BIT_RATE) {
      supportsLowQualityVideo = false;
    } else if (camcorderProfile.audioSampleRate < MIN_LOW_QUALITY_AUDIO_SAMPLE_RATE) {
      supportsLowQualityVideo = false;
    } else if (camcorderProfile.videoBitRate < MIN_LOW_QUALITY_VIDEO_BIT_RATE) {
      supportsLowQualityVideo = false;      
    } else if (camcorderProfile.videoFrameRate < MIN_LOW_QUALITY_VIDEO_FRAME_RATE) {
      supportsLowQualityVideo = false;
    } else {
      supportsLowQualityVideo = true;
    }
    return supportsLowQualityVideo;
  }
  
  /**
   * currentScene_ only receives values from the shuffle table (0 to 2), so this lookup stays in
   * bounds.
   */
  private KnockoutScene getCurrentKnockoutScene() {
    return knockoutScenes_[currentScene_];
  }
}
