package app.multicast;

public interface MessageListener {
	void onMessage(DiscoveryPacket message, int id);
	void onServerError(int i);
}
