/*
 * Handles video status sync messages for the player controls. While the fragment exists and is
 * resumed, each VideoStatusMessage is kept as the latest one and turned into a view update, a
 * finish or a failure. Other messages, and any message arriving while the fragment is not resumed,
 * are ignored. Tapping the device info also starts a device selection workflow with no device.
 */
package app.player;

import androidx.fragment.app.Fragment;

import app.deeplink.DeeplinkWorkflow;
import app.device.DeviceInstance;
import app.playercard.PlayerControlsPresenter;
import app.player.card.PlayerCardContract;

import cardcontroller.ControllerNode;
import media.VideoItem;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class VideoStatusHandler extends PlayerControlsPresenter {

  public VideoStatusMessage lastVideoStatus;

  public VideoStatusHandler(ControllerNode parent) {
    super(parent);
  }

  @Override
  public void onReceive(SyncMessage syncMessage) {

    // Messages are ignored, not queued, while the fragment is missing or not resumed, so a status
    // arriving then is lost.
    if (fragment == null || !((Fragment) fragment).isResumed()) {
      Logger.v(className, "IGNORING sync status update, view is null");
      return;
    }

    if (syncMessage instanceof VideoStatusMessage) {
      lastVideoStatus = (VideoStatusMessage) syncMessage;
      Logger.v(className,
               "onSyncStatusUpdate: " + syncMessage.toString());

      // The video status must be non-null, since a switch on a String dereferences it.
      switch (lastVideoStatus.getVideoStatus()) {

        // FAILED and INTERRUPTED fail the controller, while FINISHED finishes it normally.
        case "FAILED":
        case "INTERRUPTED":
          Logger.d(className, String.format("%s VIA VIDEO STATUS UPDATE", lastVideoStatus));
          fail();
          break;
        case "FINISHED":
          Logger.d(className, String.format("%s VIA VIDEO STATUS UPDATE", lastVideoStatus));
          finish();
          break;

        // These states have no position to show, so the view shows loading instead.
        case "LOADING":
        case "BUFFERING":
        case "UNKNOWN":
          ((PlayerCardContract.PlayerCardView) fragment).showLoading();
          break;
        // Position and duration are passed to the view as received.
        case "PLAYING":
          ((PlayerCardContract.PlayerCardView) fragment).updatePlaybackStatus(lastVideoStatus.getVideoPosition(),
                                        lastVideoStatus.getVideoDuration());
          break;
        case "PAUSED_BY_USER":
          ((PlayerCardContract.PlayerCardView) fragment).showPaused();
          break;
        case "PAUSED_BY_AD":
          // The ad status must be non-null too. INTERRUPTED or FAILED fail the card, and any other
          // ad status updates the ad progress.
          switch (lastVideoStatus.getAdStatus()) {
            case "INTERRUPTED":
            case "FAILED":
              // a failed or interrupted ad is treated as an interruption
              Logger.d(className, "INTERRUPTED VIA PAUSED_BY_AD");
              fail();
              break;
            default:
              ((PlayerCardContract.PlayerCardView) fragment).updateAdProgress(lastVideoStatus.getAdPosition(),
                                        lastVideoStatus.getAdDuration());
              break;
          }
          break;
        // Any other video status leaves the view unchanged.
        default:
          break;
      }
    }
  }

  /**
   * The base click handling runs first. The cast fixes which onSelectDevice parameter type the
   * null is passed as.
   */
  @Override
  public void onDeviceInfoClick(VideoItem videoItem, long position) {
    super.onDeviceInfoClick(videoItem, position);
    // A new workflow is started with no device: it keeps the current video as the requested one and
    // starts device selection, which finishes while a TV is connected, so the same player card comes back.
    new DeeplinkWorkflow().onSelectDevice((DeviceInstance) null);
  }

}
