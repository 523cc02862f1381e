/*
 * Finds game servers by UDP broadcast on port 19893 and passes their replies to a ClientScene2
 * listener. A Handler message with what 1 broadcasts the packet GameUtil.createPacket(8) builds.
 * Meanwhile run loops on its own thread, receiving datagrams, decoding each with
 * DiscoveryPacket.fromBytes and handing it to the listener with the sender's host address. socket,
 * listener and handler must be assigned before use, and stop ends both the receive loop and the
 * handler's looper.
 */
package app.multicast;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.game.ClientScene2;
import app.common.GameUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastClient implements Runnable, Handler.Callback {

    public boolean running;
    public MulticastSocket socket;
    public InetAddress broadcastAddress;
    public ClientScene2 listener;
    public Handler handler;

    /**
     * Returns true for every message. For what 1, a call made while no broadcast address is known
     * only looks one up, so the probe goes out on a later message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                DiscoveryPacket pkt = GameUtil.createPacket(8);
                if (this.broadcastAddress != null) {
                    byte[] data = pkt.toBytes();
                    try {
                        DatagramPacket packet = new DatagramPacket(data, data.length, this.broadcastAddress, 19893);
                        this.socket.send(packet);
                    } catch (SocketException e) {
                        Log.v("TEST", "Client sendPacket Socket:" + e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.v("TEST", "Client sendPacket IO:" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    this.initBroadcast();
                }
            }
            default: {
                return true;
            }
        }
    }

    /**
     * The inner break only leaves the current interface's address list, so the outer loop keeps
     * scanning and the last interface that reports a broadcast address wins; broadcastAddress
     * stays as it was if none does.
     */
    public final void initBroadcast() {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = e.nextElement();
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();

                for (int i = 0; i < interfaceAddresses.size(); i++) {
                    InetAddress broadcast = interfaceAddresses.get(i).getBroadcast();
                    if (broadcast != null) {
                        broadcastAddress = broadcast;
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.v("TEST", "initBroadcast e:" + ex.toString());
        }
    }

    /**
     * Closing the socket makes a blocked receive throw; run logs that, sees running is false and
     * exits. Quitting the looper stops further handleMessage calls.
     */
    public void stop() {
        if (this.running) {
            this.running = false;
            this.socket.close();
        }

        if (this.handler != null) {
            this.handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastClient handler==null");
        }

    }

    @Override
    public void run() {
        // One 10000-byte buffer and DatagramPacket are reused for every receive, so each packet is
        // decoded and handed on before the next receive overwrites it.
        byte[] buffer = new byte[10000];
        DatagramPacket p = new DatagramPacket(buffer, 10000);
        this.running = true;
        while (running) {
            try {
                socket.receive(p);
                DiscoveryPacket pkt = new DiscoveryPacket();
                InetAddress address = p.getAddress();
                String hostAddress = address.getHostAddress();
                pkt.fromBytes(buffer);
                this.listener.handlePacket(pkt, hostAddress);
            } catch (IOException e) {
                Log.v("TEST", "Client error:" + e.toString());
                e.printStackTrace();
            }

        }
    }
}
