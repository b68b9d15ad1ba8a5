package it.gread.installer.mybeninca.Commands;

import android.app.Activity;
import android.util.Log;

import it.gread.installer.mybeninca.Utils.Constants;
import it.gread.installer.mybeninca.Utils.DataClass;
import it.gread.installer.shell.Activity.Bootloader;
import it.gread.installer.shell.Utils.ConstantsGlobal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Talks to the hub bootloader over TCP at Constants.ip:Constants.portBootloader (binary, not JSON).
 *
 * Framing. One connection carries one or more request/reply pairs; the bootloader answers each
 * request before reading the next and the app closes the connection when it is done. A connection
 * closed without any request (the discovery probe of tryConnectWithAP) is simply dropped.
 *   request: CMD (1 byte) | LEN (1 byte, 0..255) | PAYLOAD (LEN bytes)
 *   reply:   CMD (1 byte, same as the request) | STATUS (1 byte: 0x06 ACK, 0x15 NAK) | LEN (1 byte)
 *            | PAYLOAD (LEN bytes)
 * A NAK, a wrong CMD echo, a closed connection or no reply within SOCKET_TIMEOUT is a failure.
 *
 * Commands:
 *   0x01 BOOT_VER  no payload. Reply payload 3 bytes: major, hw, minor (the whole reply is 6 bytes).
 *   0x02 SERIAL    no payload. Reply payload 4 bytes: the 8-digit serial as decimal digit pairs
 *                  (0..99), least significant pair first: "12345678" is 78,56,34,12 (reply 7 bytes).
 *   0x03 ERASE     no payload. Reply (no payload) once the firmware area is erased.
 *   0x04 WRITE     payload: 4-byte big-endian address followed by the data bytes, that is one S3
 *                  record without its count and checksum. Reply (no payload) once written. The app
 *                  may send the same record more than once; rewriting the same bytes is acknowledged.
 *   0x05 END       no payload. Reply (no payload), then the bootloader closes and starts the new
 *                  firmware, which then answers the JSON commands on Constants.port.
 * cleanFlash sends ERASE, one WRITE per entry of DataClass.firmware_chunk_list and END on one
 * connection; BOOT_VER and SERIAL each use a connection of their own.
 */
public class MySocketBootloader {
    private static MySocketBootloader instance = null;
    public static Activity mcon;

    /**
     * Read timeout for a reply, in milliseconds; long enough for ERASE.
     */
    public static final int SOCKET_TIMEOUT = 10000;

    public static final byte CMD_BOOT_VER = 0x01;
    public static final byte CMD_SERIAL = 0x02;
    public static final byte CMD_ERASE = 0x03;
    public static final byte CMD_WRITE = 0x04;
    public static final byte CMD_END = 0x05;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;

    public static void initInstance(Activity con, boolean all) {
        if (instance == null || all) {
            instance = new MySocketBootloader();
            mcon = con;
        }
    }

    private MySocketBootloader() {
    }

    /**
     * "0A1b" gives {0x0A, 0x1B}. An odd last character is ignored.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * True when the bootloader port accepts a connection, i.e. the hub is in bootloader mode.
     */
    public static boolean tryConnectWithAP() throws IOException {
        return MySocket.tryConnectWithSocket(Constants.ip, Constants.portBootloader);
    }

    /**
     * The whole BOOT_VER reply (version at indexes 3..5), or an empty array on failure.
     */
    public static byte[] getBootVer() {
        return singleRequest(CMD_BOOT_VER);
    }

    /**
     * The whole SERIAL reply (serial at indexes 3..6), or an empty array on failure.
     */
    public static byte[] getSerial() {
        return singleRequest(CMD_SERIAL);
    }

    /**
     * Erases the firmware area, writes every chunk of DataClass.firmware_chunk_list and ends the
     * session. Progress goes from 5 to 100 through activity.setProgressBar, which posts to the UI
     * thread. Returns false at the first failure.
     */
    public static boolean cleanFlash(Bootloader activity) {
        List<byte[]> chunks = DataClass.getInstance(activity).firmware_chunk_list;
        Socket socket = null;
        try {
            socket = MySocket.connectWithSocket(Constants.ip, Constants.portBootloader);
            socket.setSoTimeout(SOCKET_TIMEOUT);
            if (!isAck(CMD_ERASE, request(socket, CMD_ERASE, new byte[0])))
                return false;
            int n = chunks.size();
            int lastProgress = 5;
            for (int i = 0; i < n; i++) {
                if (!isAck(CMD_WRITE, request(socket, CMD_WRITE, chunks.get(i))))
                    return false;
                int progress = 5 + (95 * (i + 1)) / n;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    activity.setProgressBar(progress);
                }
            }
            return isAck(CMD_END, request(socket, CMD_END, new byte[0]));
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) Log.e("BOOTLOADER", e.toString());
            return false;
        } finally {
            MySocket.disconnectWithSocket(socket);
        }
    }

    private static byte[] singleRequest(byte cmd) {
        Socket socket = null;
        try {
            socket = MySocket.connectWithSocket(Constants.ip, Constants.portBootloader);
            socket.setSoTimeout(SOCKET_TIMEOUT);
            byte[] reply = request(socket, cmd, new byte[0]);
            if (isAck(cmd, reply))
                return reply;
        } catch (Exception e) {
            if (ConstantsGlobal._LOG) Log.e("BOOTLOADER", e.toString());
        } finally {
            MySocket.disconnectWithSocket(socket);
        }
        return new byte[0];
    }

    /**
     * Sends one request frame and returns the whole reply frame (header and payload).
     */
    private static byte[] request(Socket socket, byte cmd, byte[] payload) throws IOException {
        if (payload.length > 255)
            throw new IOException("payload too long: " + payload.length);
        byte[] frame = new byte[2 + payload.length];
        frame[0] = cmd;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();

        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[3];
        in.readFully(header);
        int len = header[2] & 0xff;
        byte[] reply = new byte[3 + len];
        System.arraycopy(header, 0, reply, 0, 3);
        in.readFully(reply, 3, len);
        return reply;
    }

    private static boolean isAck(byte cmd, byte[] reply) {
        return reply != null && reply.length >= 3 && reply[0] == cmd && reply[1] == ACK;
    }
}
