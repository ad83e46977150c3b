/*
 * Audio stream subtype adding no behaviour beyond what AudioStream inherits.
 */
package com.veldevel.sanlink.app.main.life.live.RtspClinet.Audio;

public class ACCStream extends AudioStream {

}
