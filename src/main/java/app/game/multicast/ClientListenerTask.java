/*
 * Runs the same looper thread as ServerListenerTask but without a server. attach hands the handler
 * to the MulticastClient, so the owner field stays null and is never read.
 */
package app.game.multicast;

import android.os.Handler;

import app.multicast.MulticastClient;

/** ServerListenerTask for a MulticastClient: its code 1 is the first search. */
public class ClientListenerTask extends ServerListenerTask {
    public MulticastClient client;

    public ClientListenerTask(MulticastClient client, Handler.Callback callback) {
        super(null, callback);
        this.client = client;
    }

    @Override
    public void attach(Handler handler) {
        client.handler = handler;
    }
}
