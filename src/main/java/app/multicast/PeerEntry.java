/*
 * Pairs a packet with its destination; state is 0 before any try.
 */
package app.multicast;

/** A packet waiting for PacketSender: state 1 a failed try, 2 sent. */
public class PeerEntry {
    public Peer peer;
    public DiscoveryPacket packet;
    public int state;

    public PeerEntry(Peer peer, DiscoveryPacket packet) {
        this.peer = peer;
        this.packet = packet;
    }
}
