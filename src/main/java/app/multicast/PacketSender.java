/*
 * Delivers queued packets to peers over TCP port 9893, retrying each until a send succeeds.
 * pending is the same map instance as the GameServer's, so entries the server adds are picked up
 * on a later pass, and delivered entries vanish from both. Each pass walks the map once and then
 * sleeps 200 ms; state 2 marks an entry as delivered and state 1 as failed, and a failed entry is
 * reset to 0 for retry.
 */
package app.multicast;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class PacketSender implements Runnable {

    /**
     * Shared with GameServer.pending, not copied; each value holds the target peer and the packet
     * to send.
     */
    public ConcurrentSkipListMap<Integer, PeerEntry> pending;
    public GameServer manager;
    /**
     * Volatile so that setting it false from another thread stops the loop after the current pass
     * and pause.
     */
    public volatile boolean running = false;

    public PacketSender(GameServer manager){
        this.manager = manager;
        this.pending = manager.pending;
    }

    /**
     * 定期向每个对等体发送其数据包
     * 发送成功后移除，失败则重置状态等待下次重试
     */
    @Override
    public void run() {
        running = true;
        while(running)
        {
            // Iteration over a ConcurrentSkipListMap is weakly consistent, so removing entries
            // here or adding them from the server during the loop throws no
            // ConcurrentModificationException.
            for(Map.Entry<Integer, PeerEntry> entry : pending.entrySet()){
                int id = entry.getKey();
                PeerEntry peerEntry = entry.getValue();
                DiscoveryPacket packet = peerEntry.packet;
                Peer peer = peerEntry.peer;
                // sourceId is set to the target peer's id just before toBytes, so any value the
                // queueing code left there is replaced.
                packet.sourceId = peer.id;
                String ip = peer.address;

                //run connection code
                Socket socket = null;
                DataOutputStream output = null;
                BufferedInputStream input = null;
                try {
                    socket = new Socket();
                    // bind(null) takes an ephemeral local port and address; the 200 ms connect
                    // timeout keeps one unreachable peer from holding up the pass for long.
                    socket.bind(null);
                    socket.connect(new InetSocketAddress(ip, 9893), 200);
                    input = new BufferedInputStream(socket.getInputStream());
                    output = new DataOutputStream(socket.getOutputStream());

                    output.write(packet.toBytes());
                    output.flush();
                    // Reached only when write and flush return without an exception.
                    peerEntry.state = 2;
                }
                catch(ConnectException e){
                    peerEntry.state = 1;
                }catch (IOException e) {
                    peerEntry.state = 1;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(peerEntry.state == 2){
                    // The two-argument remove drops the entry only if id still maps to this same
                    // PeerEntry, so one queued for the same id during the send stays for the next
                    // pass.
                    pending.remove(id, peerEntry);
                    continue;
                }else if(peerEntry.state == 1){
                    peerEntry.state = 0;
                }
            }

            //wait a while
            try {
                // An interrupt during the pause ends the loop instead of starting another pass.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                running = false;
            }
        }
    }
}
