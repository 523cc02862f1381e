/*
 * Answers client discovery and announces this player over UDP on port 19893. run receives
 * datagrams on its own thread and reads the header fields in place. When the protocol version
 * field equals 8, it posts a what 2 message carrying the sender's address, and handleMessage then
 * sends the GameUtil.createPacket(9) packet with the GameBean nickname and colour straight to that
 * address. Messages 1 and 3 broadcast the packets built by createPacket(9) and createPacket(11)
 * through sendPacket. socket and handler must be set before run starts, and stop ends both loops.
 */
package app.multicast;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.core.GameBean;
import app.common.GameUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastServer implements Runnable, Handler.Callback {

    public boolean running;
    public MulticastSocket socket;
    public InetAddress broadcastAddress;
    public Handler handler;
    public GameBean bean;

    public MulticastServer(GameBean bean) {
        this.bean = bean;
    }

    /**
     * Always returns true, so every message counts as handled, including unknown ones.
     */
    @Override
    public boolean handleMessage(Message msg) {
        DiscoveryPacket pkt;
        switch (msg.what) {
            case 1:
                pkt = GameUtil.createPacket(9);
                pkt.name = bean.nickname;
                pkt.colour = bean.playerColour;
                this.sendPacket(pkt);
                break;
            // Replies by unicast, not broadcast, so it works even while broadcastAddress is still
            // null; msg.obj must be the host address string that run put there.
            case 2: {
                String destAddr = (String) msg.obj;
                pkt = GameUtil.createPacket(9);
                pkt.name = bean.nickname;
                pkt.colour = bean.playerColour;
                byte[] data = pkt.toBytes();
                try {
                    DatagramPacket packet = new DatagramPacket(data, data.length, new InetSocketAddress(destAddr, 19893));
                    socket.send(packet);
                } catch (SocketException e) {
                    Log.v("TEST", "Server sendPacket Socket:" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.v("TEST", "Server sendPacket IO:" + e.toString());
                    e.printStackTrace();
                }
                break;
            }
            case 3:
                pkt = GameUtil.createPacket(11);
                this.sendPacket(pkt);
                break;
            default: //do nothing
                break;
        }
        return true;
    }

    /**
     * Reads ints at offsets 0, 4, 8 and 12, the layout DiscoveryPacket.toBytes writes: length,
     * version, source id and type.
     */
    @Override
    public void run() {
        byte[] buffer = new byte[10000];
        DatagramPacket p = new DatagramPacket(buffer, 10000);
        this.running = true;

        while (running) {
            try {
                socket.receive(p);
                InetAddress address = p.getAddress();
                String hostAddress = address.getHostAddress();
                int offset = 0;
                int dataLen = GameUtil.readInt(buffer, offset);
                offset += 4;
                int version = GameUtil.readInt(buffer, offset);
                offset += 4;
                int source = GameUtil.readInt(buffer, offset);
                offset += 4;
                int type = GameUtil.readInt(buffer, offset);
                int charCount;
                int port;

                offset += 4;
                if (type == 6) {
                    charCount = GameUtil.readInt(buffer, offset);
                    offset += 4;
                    if (charCount >= 0 && charCount <= buffer.length - offset - 4) {
                        String playerName = new String(buffer, offset, charCount);
                        offset += charCount;
                        port = GameUtil.readInt(buffer, offset);
                    }
                }

                // The reply is handed to the handler instead of sent here, so sending happens on
                // the handler's thread and this loop goes straight back to receiving.
                if (version == 8) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = hostAddress;
                    this.handler.sendMessage(msg);
                }
            } catch (IOException e) {
                Log.v("TEST", "error:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * The inner break only leaves one interface's address list, so the last interface reporting a
     * broadcast address is kept; broadcastAddress is unchanged if none does.
     */
    public final void initBroadcast() {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();

            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = e.nextElement();
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();

                for (int i = 0; i < interfaceAddresses.size(); ++i) {
                    InetAddress broadcast = interfaceAddresses.get(i).getBroadcast();
                    if (broadcast != null) {
                        this.broadcastAddress = broadcast;
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.v("TEST", "initBroadcast e:" + ex.toString());
        }

    }

    /**
     * When no broadcast address is known yet, this call only runs initBroadcast and drops pkt, so
     * the caller has to send again for it to go out.
     */
    public void sendPacket(DiscoveryPacket pkt) {
        if (this.broadcastAddress != null) {
            byte[] data = pkt.toBytes();

            try {
                DatagramPacket packet = new DatagramPacket(data, data.length, this.broadcastAddress, 19893);
                socket.send(packet);
            } catch (SocketException e) {
                Log.v("TEST", "sendPacket Socket:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "sendPacket IO:" + e.toString());
                e.printStackTrace();
            }
        } else {
            this.initBroadcast();
        }

    }

    /**
     * Closing the socket makes a blocked receive throw, which lets run exit after seeing running
     * false; quitting the looper stops further handleMessage calls.
     */
    public void stop() {
        if (this.running) {
            this.running = false;
            this.socket.close();
        }

        if (this.handler != null) {
            this.handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastServer handler==null");
        }

    }
}
