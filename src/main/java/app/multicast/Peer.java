/*
 * Plain pair of an address string and an int id.
 */
package app.multicast;

/** A player's device: its address and its id in this device's GameServer. */
public class Peer {
    public String address;
    public int id;
}
