/*
 * Meant to run on its own thread, where run blocks in Looper.loop until stop is called.
 */
package app.game.multicast;

import android.os.Handler;
import android.os.Looper;

import app.multicast.MulticastServer;

/**
 * The thread that sends for a MulticastServer: it gives the server a handler on its own looper,
 * asks it once for code 1 (the first announce) and loops until stop().
 */
public class ServerListenerTask implements Runnable {
    public MulticastServer owner;
    public Handler.Callback callback;
    public Looper looper;

    public ServerListenerTask(MulticastServer owner, Handler.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void attach(Handler handler) {
        owner.handler = handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        Handler handler = new Handler(looper, callback);
        attach(handler);
        // The message is queued before the loop starts, so message 1 is handled first once the
        // loop runs.
        handler.sendEmptyMessage(1);
        Looper.loop();
    }

    public void stop() {
        // looper is set only inside run, so calling stop before run reaches that point throws.
        // quit drops any messages still queued.
        looper.quit();
    }
}
