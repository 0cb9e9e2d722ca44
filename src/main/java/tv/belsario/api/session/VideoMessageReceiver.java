/*
 * Receives sync messages for one VideoClient and posts each to the UI thread as a VideoStatusTask,
 * so mapping and listener calls happen there.
 */
package tv.belsario.api.session;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;

class VideoMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {

    final VideoClient videoClient;

    public VideoMessageReceiver(VideoClient client) {
        this.videoClient = client;
    }

    @Override
    public void onReceive(SyncMessage message) {
        AsyncManager.runOnUI(new VideoStatusTask(this, message));
    }
}
