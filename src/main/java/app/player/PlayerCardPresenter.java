/*
 * Controls the player card for the screen device and ends it when playback ends. On start it
 * either asks the video session to start the requested video, opening the player controls child
 * only on success, or opens that child at once when the receiver already plays the requested video
 * or none is requested. It records the played video's GUID, and while listening it drops status
 * messages carrying another GUID. A finished, failed or interrupted status stops the child or,
 * with no child, finishes the card; a child finishing also finishes it. A broadcast that the
 * selected device changed fails the card once no screen device remains.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.playercard.PlayerCardState;
import app.playercard.PlayerControlsPresenter;
import session.VideoSessionManager;
import cardcontroller.ControllerNode;
import media.VideoItem;
import playback.PhonePlaybackScene;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PlayerCardPresenter extends PlayerCardState {

  public VideoStatusMessage videoStatusMessage;
  // The GUID of the video this card plays; statuses of another video do not end it.
  public String videoGuid;

  public PlayerCardPresenter(ControllerNode parent) {
    super(parent);
  }

  @Override
  public boolean start() {

    if (!super.start()) {
      return false;
    }

    DeviceInstance localDevice = DeviceStateManagerHolder.getInstance().getScreenDevice();
    // A missing screen device fails the card, yet true is still returned, as on every path past
    // the base check.
    if (null == localDevice) {
      Logger.w(className, "device is null, so not going to show player card");
      fail();
      return true;
    }

    VideoItem videoItem = VideoSessionManager.getInstance().getRequestedVideo();
    // startPosition is only logged; startVideo itself receives just the callback.
    final long startPosition = VideoSessionManager.getInstance().getRequestedPosition();

    VideoItem receiverVideoItem = VideoSessionManager.getInstance().getCurrentVideo();

    // start the requested video unless the receiver is already playing it
    if (null != videoItem && !(null != receiverVideoItem && receiverVideoItem.getGuid().equals(videoItem.getGuid()))) {
      // videoGuid is set before sending, so from here on status messages for other GUIDs are
      // dropped. For example, requesting A while the receiver plays B takes this branch;
      // requesting A while it plays A, or requesting nothing, takes the else branch.
      videoGuid = videoItem.getGuid();

      Logger.d(className,
               String.format("[\"%s\" at %d on %s] Sending StartVideo", videoItem.getTitle(), startPosition, localDevice.friendlyName));

      // On success the player controls child starts; on failure the card ends with a
      // PhonePlaybackScene built for this presenter.
      VideoSessionManager.getInstance().startVideo(new ICommandCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
          navigateTo(PlayerCardPresenter.this, PlayerControlsPresenter.class);
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
          tryFinish(new PhonePlaybackScene(PlayerCardPresenter.this));
        }
      });
    } else {
      // The current video is read again for the log line and the card's GUID, and may be null; it
      // is then logged as an empty title.
      receiverVideoItem = VideoSessionManager.getInstance().getCurrentVideo();
      videoGuid = null == receiverVideoItem ? null : receiverVideoItem.getGuid();
      Logger.d(className,
               String.format("[\"%s\" on %s] Launching Player Card",
                             null == receiverVideoItem ? "" : receiverVideoItem.getTitle(),
                             localDevice.friendlyName));
      // Here the child starts without any start command being sent.
      navigateTo(this, PlayerControlsPresenter.class);

    }

    return true;
  }

  // finish once the child controller has finished
  @Override
  public boolean onChildFinished(ControllerNode child) {
    finish();
    return true;
  }

  @Override
  public void addListeners() {
    super.addListeners();

    // Each selected-device state broadcast rechecks the screen device through handleDeviceChange.
    registerReceiver2(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        handleDeviceChange();
      }
    }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    VideoSessionManager.getInstance().addReceiver(this);
  }

  @Override
  public void removeListeners() {
    super.removeListeners();

    // Mirrors the addReceiver in addListeners, so sync messages stop reaching this card.
    VideoSessionManager.getInstance().removeReceiver(this);
  }


  @Override
  public void onReceive(SyncMessage syncMessage) {
    // The base class sees every message first, including those dropped below.
    super.onReceive(syncMessage);

    if (syncMessage instanceof VideoStatusMessage) {
      // The message is stored as the latest status even when its GUID then causes it to be
      // dropped.
      videoStatusMessage = (VideoStatusMessage) syncMessage;
      // A status of another video (such as the end of the one this card's video replaces) is
      // dropped, as FilteringVideoManager does.
      if (null != videoGuid && null != videoStatusMessage.getGUID() && !videoGuid.equals(videoStatusMessage.getGUID())) {
        // For example, videoGuid A and message GUID B returns here; a null GUID on either side
        // lets the message through.
        return;
      }
      // The ad status counts only when it is INTERRUPTED; every other check uses the video status.
      if ("FINISHED".equals(videoStatusMessage.getVideoStatus()) ||
          "FAILED".equals(videoStatusMessage.getVideoStatus()) ||
          "INTERRUPTED".equals(videoStatusMessage.getVideoStatus()) ||
          "INTERRUPTED".equals(videoStatusMessage.getAdStatus()) ||
          "STOPPED_ON_DISCONNECT".equals(videoStatusMessage.getVideoStatus())) {

        // The ad status is logged when the video status is PAUSED_BY_AD, which here can only come
        // through the ad-interrupted check, so it logs "Video INTERRUPTED".
        Logger.v(className,
                 "Video " +
                 (!"PAUSED_BY_AD".equals(videoStatusMessage.getVideoStatus()) ? videoStatusMessage.getVideoStatus()
                                                                               : videoStatusMessage.getAdStatus()));
        // A running child is stopped; with no child the card finishes itself directly.
        if (null != child) {
          child.stop();
        } else {
          finish();
        }
      }
    }
  }


  /**
   * Only a missing device fails the card; a device that changes but is still present leaves it
   * running.
   */
  public final void handleDeviceChange() {
    // make sure device at least exists
    if (null == DeviceStateManagerHolder.getInstance().getScreenDevice()) {
      fail();
    }
  }

  /**
   * Static so the anonymous start callback can start the child on the presenter it is given; clz
   * is the child controller class.
   */
  static public void navigateTo(PlayerCardPresenter self, Class clz) {
    self.startChild(clz);
  }

}
