/*
 * Callbacks from GameServer's accept thread for decoded packets and setup failures.
 */
package app.multicast;

public interface MessageListener {
	void onMessage(DiscoveryPacket packet, int peerId);
	void onServerError(int error);
}
