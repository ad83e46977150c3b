/*
 * Abstract audio stream built on the RTP stream base, whose packet recombination hook ignores
 * every incoming pack.
 */
package com.veldevel.sanlink.app.main.life.live.RtspClinet.Audio;

import com.veldevel.sanlink.app.main.life.live.RtspClinet.Stream.RtpStream;

public abstract class AudioStream extends RtpStream {
    private static final String tag = "AudioStream";

    @Override
    protected void recombinePacket(StreamPacks pack) {
    }
}
