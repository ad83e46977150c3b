package com.veldevel.sanlink.app.main.life.live.RtspClinet.Stream;

/**
 * One RTP stream of an RTSP session: takes the RTP packets that arrive for it, reads their
 * header and hands each one, as a StreamPacks, to the subclass to put frames back together.
 */
public abstract class RtpStream {

    /** One RTP packet: its header fields and its payload. */
    public static class StreamPacks {
        public boolean mark;
        public int type;
        public int sequence;
        public long timestamp;
        public byte[] data;
    }

    private int mReceived;

    /**
     * Parses one RTP packet (RFC 3550 fixed header, CSRCs and extension skipped). A packet shorter
     * than the header, or not RTP version 2, is dropped.
     */
    public void receiveData(byte[] packet, int length) {
        if (length < 12 || (packet[0] & 0xC0) != 0x80) {
            return;
        }
        int offset = 12 + 4 * (packet[0] & 0x0F);
        if ((packet[0] & 0x10) != 0 && length >= offset + 4) {
            offset += 4 + 4 * (((packet[offset + 2] & 0xFF) << 8) | (packet[offset + 3] & 0xFF));
        }
        int end = length;
        if ((packet[0] & 0x20) != 0) {
            end -= packet[length - 1] & 0xFF;
        }
        if (offset > end) {
            return;
        }
        StreamPacks pack = new StreamPacks();
        pack.mark = (packet[1] & 0x80) != 0;
        pack.type = packet[1] & 0x7F;
        pack.sequence = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        pack.timestamp = ((long) (packet[4] & 0xFF) << 24) | ((packet[5] & 0xFF) << 16) | ((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF);
        pack.data = new byte[end - offset];
        System.arraycopy(packet, offset, pack.data, 0, pack.data.length);
        mReceived++;
        recombinePacket(pack);
    }

    public int getReceivedCount() {
        return mReceived;
    }

    protected abstract void recombinePacket(StreamPacks pack);
}
