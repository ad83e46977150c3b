/*
 * Runs one RTSP session on a single TCP socket. start sends its requests in order through request,
 * which numbers each one with CSeq and adds the Authorization header and, once SETUP answers, the
 * Session header. It then hands the same input stream to a reader thread, which unpacks the
 * interleaved frames into the stream. The stream object is created with the client, so getStream
 * returns the same object before and after start.
 */
package com.veldevel.sanlink.app.main.life.live;

import android.util.Base64;
import android.view.SurfaceView;

import com.veldevel.sanlink.app.main.life.live.RtspClinet.Audio.ACCStream;
import com.veldevel.sanlink.app.main.life.live.RtspClinet.Stream.RtpStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An RTSP client over TCP (RFC 2326): OPTIONS, DESCRIBE, SETUP of the first track with RTP
 * interleaved on the same connection, then PLAY; the RTP packets that follow go to an RtpStream
 * on a reader thread until shutdown sends TEARDOWN. host is an rtsp:// address or a host name
 * (port 554). Drawing the video on the surface is the renderer's part.
 */
public class RtspClient {
    private final String mUrl;
    private final String mAuthorization;
    private SurfaceView mSurfaceView;
    private Socket mSocket;
    private InputStream mIn;
    private OutputStream mOut;
    /**
     * Incremented before each send, so the first request carries CSeq 1 and TEARDOWN takes the
     * next number after the last request.
     */
    private int mCSeq;
    /**
     * Null until SETUP answers; OPTIONS, DESCRIBE and SETUP themselves go out with no Session
     * header.
     */
    private String mSession;
    private final RtpStream mStream = new ACCStream();
    /**
     * Volatile because shutdown clears it from the caller's thread while readPackets loops on the
     * reader thread.
     */
    private volatile boolean mRunning;

    public RtspClient(String method, String host, String account, String pwd) {
        mUrl = host.startsWith("rtsp://") ? host : "rtsp://" + host + "/";
        // Basic credentials are account, a colon and pwd, UTF-8 encoded and Base64 with no line
        // breaks; a null or empty account means no Authorization header on any request.
        mAuthorization = account == null || account.isEmpty() ? null : "Basic "
                + Base64.encodeToString((account + ":" + pwd).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public RtpStream getStream() {
        return mStream;
    }

    public void start() throws IOException {
        URI uri = URI.create(mUrl);
        // A url with no port gives getPort() == -1, so the RTSP default 554 is used.
        mSocket = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554);
        mIn = mSocket.getInputStream();
        mOut = mSocket.getOutputStream();
        request("OPTIONS", mUrl, null);
        Map<String, String> describe = request("DESCRIBE", mUrl, "Accept: application/sdp\r\n");
        String track = mUrl;
        for (String line : describe.get("").split("\r?\n")) {
            if (line.startsWith("a=control:") && !line.endsWith("*")) {
                String control = line.substring("a=control:".length()).trim();
                track = control.startsWith("rtsp://") ? control : mUrl + (mUrl.endsWith("/") ? "" : "/") + control;
                break;
            }
        }
        // Interleaved 0-1 asks the server to send RTP on channel 0 and RTCP on channel 1 of this
        // same connection, which is the layout readPackets expects.
        Map<String, String> setup = request("SETUP", track, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
        String session = setup.get("session");
        // The Session value may carry parameters, so only the id before the first ";" is kept;
        // "12345678;timeout=60" becomes "12345678".
        mSession = session == null ? null : session.split(";")[0].trim();
        // PLAY goes to the base url rather than the track, asking to play from time 0 with no end.
        request("PLAY", mUrl, "Range: npt=0.000-\r\n");
        // Set before the thread starts so that its loop does not end on its first check.
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                readPackets();
            }
        }, "rtsp-reader").start();
    }

    /**
     * Sends one request and reads its answer: the headers by lower-case name, the body under "".
     */
    private synchronized Map<String, String> request(String method, String url, String extra) throws IOException {
        // The request line and CSeq come first, then the optional headers; extra must already end
        // in CRLF, and the blank line appended below closes the header block.
        StringBuilder sb = new StringBuilder(method).append(' ').append(url).append(" RTSP/1.0\r\n")
                .append("CSeq: ").append(++mCSeq).append("\r\n");
        if (mAuthorization != null) {
            sb.append("Authorization: ").append(mAuthorization).append("\r\n");
        }
        if (mSession != null) {
            sb.append("Session: ").append(mSession).append("\r\n");
        }
        if (extra != null) {
            sb.append(extra);
        }
        mOut.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        mOut.flush();
        String status = readLine();
        // Any status other than 200, a redirect or an authentication challenge included, throws
        // with the method and the status line.
        if (!status.startsWith("RTSP/1.0 200")) {
            throw new IOException(method + " failed: " + status);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        // Headers end at the first empty line. Lines with no colon after the first character are
        // ignored, and names are lower-cased so start can look up "session" whatever case the
        // server used.
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        // The body length comes from Content-Length, and a missing header means an empty body;
        // readFully blocks until every byte arrives, or throws EOFException if the connection
        // closes first.
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        new DataInputStream(mIn).readFully(body);
        // Every answer gets the "" key, an empty string when there is no body, which start relies
        // on when it reads the DESCRIBE body.
        headers.put("", new String(body, StandardCharsets.UTF_8));
        return headers;
    }

    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads one byte at a time up to '\n' and drops every '\r'; each byte becomes one char
        // directly, so non-ASCII bytes come out as Latin-1 characters.
        for (int c = mIn.read(); c != '\n'; c = mIn.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** Interleaved frames: '$', channel, 16-bit length, then the RTP (channel 0) or RTCP packet. */
    private void readPackets() {
        DataInputStream in = new DataInputStream(mIn);
        try {
            while (mRunning) {
                // Bytes until the next '$' are skipped one at a time, so stray text between frames
                // is passed over.
                if (in.readUnsignedByte() != '$') {
                    continue;
                }
                // The length is a 16-bit big-endian value, so one packet holds at most 65535
                // bytes.
                int channel = in.readUnsignedByte();
                byte[] packet = new byte[in.readUnsignedShort()];
                in.readFully(packet);
                // Only channel 0, RTP under the SETUP above, reaches the stream; channel 1 packets
                // are read in full so the framing stays aligned, then dropped.
                if (channel == 0) {
                    mStream.receiveData(packet, packet.length);
                }
            }
        } catch (IOException e) {
            // Any read error, including the one caused when shutdown closes the socket, ends the
            // thread quietly.
            mRunning = false;
        }
    }

    public void shutdown() {
        // Cleared first so the reader loop ends when its read fails on the closed socket instead
        // of waiting for another frame.
        mRunning = false;
        try {
            if (mOut != null) {
                // Written directly rather than through request, so shutdown waits for no answer
                // while the reader thread may still be reading the same input.
                mOut.write(("TEARDOWN " + mUrl + " RTSP/1.0\r\nCSeq: " + (++mCSeq) + "\r\n"
                        + (mSession == null ? "" : "Session: " + mSession + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
                mOut.flush();
            }
        } catch (IOException ignored) {
            // the connection is closed below either way
        }
        try {
            if (mSocket != null) {
                // Closing the socket releases the reader thread's blocked read, which then throws
                // and stops the loop.
                mSocket.close();
            }
        } catch (IOException ignored) {
            // nothing left to release
        }
    }
}
