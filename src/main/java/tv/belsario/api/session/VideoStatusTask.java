/*
 * Runs on the UI thread. It maps one sync message, together with the client's last stored status,
 * into a VideoStatus and passes that status to the client's listeners.
 */
package tv.belsario.api.session;

import app.convert.VideoStatusMapper;

import tv.belsario.sync.message.SyncMessage;

class VideoStatusTask implements Runnable {

    private final VideoMessageReceiver receiver;
    private final SyncMessage message;

    VideoStatusTask(VideoMessageReceiver receiver, SyncMessage message) {
        this.receiver = receiver;
        this.message = message;
    }

    @Override
    public void run() {
        VideoStatus status = VideoStatusMapper.toVideoStatus(message, receiver.videoClient.status);
        // A null mapping result leaves the stored status unchanged and notifies no one.
        if (status != null) {
            receiver.videoClient.notifyListeners(status);
        }
    }
}
