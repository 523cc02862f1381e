/*
 * Holds one game network message and converts it to and from bytes. toBytes writes a header of
 * protocol version, source id and message type, then a body chosen by the message type, and puts
 * the payload's byte length in front of it all. fromBytes reads that header back but decodes a
 * body only for type 6. The grid and peer helpers are shared by several message types, and
 * readGrid and readPeers read fields in the same order that writeGrid and writePeers write them.
 */
package app.multicast;

import app.game.io.PacketBuffer;
import app.game.BoardState;
import app.game.Cell;
import app.common.GameUtil;

import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Fields are public and are filled by the caller before toBytes; which ones are read depends on
 * messageType, for example peers for types 2 and 4 and syncState only for type 4.
 */
public class DiscoveryPacket {

    /**
     * 协议版本
     * Protocol version.
     */
    public int protocolVersion;

    /**
     * 源id 设备id
     * Source player ID.
     */
    public int sourceId;

    /**
     * 消息类型
     * The message type.
     */
    public int messageType;

    /**
     * 同步网格
     * grid for sync game state
     */
    public int[][] grid;

    /** The number called (message 7). */
    public int number;

    //对等体
    public ConcurrentSkipListMap<Integer,Cell> peers;

    //游戏同步
    public BoardState syncState;

    /**
     * 用户名字字符串
     */
    public String name;

    /**
     * The sender's colour, an ARGB int.
     */
    public int colour;

    public DiscoveryPacket(){}

    /**
     * Leaves sourceId and every body field at its default, so a sender sets them before calling
     * toBytes.
     */
    public DiscoveryPacket(int version, int type){
        this.protocolVersion = version;
        this.messageType = type;
    }

    /**
     * Each int takes four bytes, as fromBytes steps through them four at a time. Example: a type 2
     * message with an empty peers map holds three header ints and a zero count, 16 bytes, so the
     * returned array is 20 bytes with the length prefix. A type not listed in the switch produces
     * only the header.
     */
    public byte[] toBytes(){
        PacketBuffer buffer = new PacketBuffer();
        buffer.writeInt(protocolVersion);
        buffer.writeInt(sourceId);
        buffer.writeInt(messageType);

        // Types 1 and 5 need grid set, and types 2 and 4 need peers set, because the helpers
        // dereference those fields directly.
        switch(messageType){
            case 3:
                writeGrid(buffer);
                break;
            case 2:
                writePeers(buffer);
                break;
            // No grid dimensions are written here, so the reader must already know the shape of
            // syncState.cells. The called numbers are preceded by their count.
            case 4:
            {
                writePeers(buffer);
                buffer.writeInt(syncState.phase);
                Vector<Integer> calledNumbers = syncState.calledNumbers;

                int count = calledNumbers.size();
                buffer.writeInt(count);
                for(int i=0; i<count; i++){
                    buffer.writeInt(calledNumbers.get(i));
                }

                int[][] grid = syncState.cells;
                int boardSize = grid.length;
                for(int i=0; i<boardSize; i++){
                    int rowLength = grid[i].length;
                    for(int j=0; j<rowLength; j++){
                        buffer.writeInt(grid[i][j]);
                    }
                }
                break;
            }
            case 1:
                buffer.writeString(name);
                buffer.writeInt(colour);
                writeGrid(buffer);
                break;
            case 6:
                buffer.writeString(name);
                buffer.writeInt(colour);
                break;
            case 5:
                buffer.writeString(name);
                buffer.writeInt(colour);
                buffer.writeInt(number);
                writeGrid(buffer);
                break;
            default:
        }

        // The array is four bytes longer than the payload to hold the length prefix, which is
        // passed to copyTo before any chunk so a reader finds the length first.
        int bufferLen = buffer.length;
        int byteLen = bufferLen + 4;
        byte[] bytes = new byte[byteLen];
        byte[] dataLenBytes = GameUtil.intToBytes(bufferLen);
        buffer.copyTo(bytes,dataLenBytes);

        //写入各数据块
        int bufSize = buffer.chunks.size();
        for(int i=0; i<bufSize; i++){
            byte[] chunk = buffer.chunks.get(i);
            buffer.copyTo(bytes,chunk);
        }

        return bytes;
    }

    /**
     * Clones the live map first, so the count written and the entries that follow come from the
     * same snapshot even if other threads add or remove peers meanwhile; entries are written in
     * ascending key order.
     */
    public final void writePeers(PacketBuffer buffer) {
        ConcurrentSkipListMap<Integer, Cell> snapshot = peers.clone();
        int peerCount = snapshot.size();
        buffer.writeInt(peerCount);
        for(Cell cell : snapshot.values()){
            buffer.writeInt(cell.index);
            buffer.writeString(cell.name);
            buffer.writeInt(cell.colour);
            buffer.writeBoolean(cell.selected);
            buffer.writeInt(cell.matchMask);
            buffer.writeBoolean(cell.completed);
        }
    }

    /**
     * Reads the length and the three header ints at offsets 0, 4, 8 and 12; the length only moves
     * the offset along. Only type 6 gets a body decoded, and its name bytes use the platform
     * default charset; every other type leaves name, colour and the rest untouched.
     */
    public void fromBytes(byte[] data){
        int offset = 0;
        int dataLen = GameUtil.readInt(data,offset);
        offset += 4;
        protocolVersion = GameUtil.readInt(data,offset);
        offset += 4;
        sourceId = GameUtil.readInt(data,offset);
        offset += 4;
        messageType = GameUtil.readInt(data,offset);
        offset += 4;

        if(messageType == 6){
            int charCount = GameUtil.readInt(data,offset);
            offset += 4;
            // Example: a 5-byte name puts the count at offset 16, the name at 20–24 and the port
            // at 25, so data must hold at least 29 bytes. On a failed check, name and colour
            // keep their previous values.
            if(charCount < 0 || charCount > data.length - offset - 4){
                return;
            }
            name = new String(data, offset, charCount);
            offset += charCount;
            colour = GameUtil.readInt(data,offset);
        }

    }


    /**
     * Writes row by row with no dimensions, so the receiver gets rows times columns ints and must
     * know the shape; readGrid assumes 5 by 5, which is 25 ints.
     */
    public final void writeGrid(PacketBuffer buffer){
        for(int i=0; i<grid.length; i++){
            for(int j=0; j<grid[i].length; j++){
                buffer.writeInt(grid[i][j]);
            }
        }
    }

    /**
     * Replaces grid with a new 5 by 5 array filled row by row, which matches writeGrid only when
     * the sender's grid was also 5 by 5.
     */
    public final void readGrid(PacketBuffer buffer){
        grid = new int[5][5];
        for(int i=0; i<grid.length; i++){
            for(int j=0; j<grid[i].length; j++){
                grid[i][j] = buffer.readInt();
            }
        }
    }

    /**
     * Reads the count, then each cell's fields in the order writePeers wrote them. Cells are keyed
     * by index, so a repeated index keeps only the later cell, and a count of zero or less gives
     * an empty map.
     */
    public final void readPeers(PacketBuffer buffer) {
        peers = new ConcurrentSkipListMap<>();
        int peerCount = buffer.readInt();
        for(int i=0; i<peerCount; i++){
            Cell cell = new Cell();
            cell.index = buffer.readInt();
            cell.name = buffer.readString();
            cell.colour = buffer.readInt();
            cell.selected = buffer.readBoolean();
            cell.matchMask = buffer.readInt();
            cell.completed = buffer.readBoolean();

            peers.put(cell.index,cell);
        }
    }


}
