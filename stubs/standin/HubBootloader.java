/*
 * Stand-in for the hub in bootloader mode, a device that can't be had here. It listens on loopback at
 * Constants.portBootloader (Constants.ip points the app at 127.0.0.1) and speaks the binary protocol that
 * MySocketBootloader's class comment gives: CMD | LEN | PAYLOAD requests, CMD | ACK/NAK | LEN | PAYLOAD replies,
 * several per connection; a connection closed without a request (the discovery probe) is dropped.
 * It keeps a flash area in memory: ERASE sets it to 0xFF, WRITE programs it as flash does (bits can only go from
 * 1 to 0, so rewriting the same bytes is acknowledged and any other change needs an erase; an address outside
 * the area is refused), END acknowledges and closes the bootloader; the hub (the Hub stand-in on Constants.port)
 * then runs its new firmware.
 */
package standin;


import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import it.gread.installer.mybeninca.Utils.Constants;

public class HubBootloader {
    static final int BOOT_VER = 0x01;
    static final int SERIAL = 0x02;
    static final int ERASE = 0x03;
    static final int WRITE = 0x04;
    static final int END = 0x05;
    static final int ACK = 0x06;
    static final int NAK = 0x15;

    /** The hub's 8-digit serial and its bootloader version. */
    public static String serial;
    public static int major, hw, minor;
    /** The flash area: its first address and its bytes. */
    public static long flashBase;
    public static byte[] flash;
    public static volatile boolean erased;
    /** WRITE requests acknowledged, and whether END was received (the new firmware then runs). */
    public static volatile int writes;
    public static volatile boolean ended;

    private static ServerSocket bootloader;

    /**
     * Puts the hub in bootloader mode with the given serial, version and flash area (holding the old firmware,
     * here all bytes 0x00), listening on Constants.portBootloader; stops what an earlier start left running.
     */
    public static synchronized void start(String serial, int major, int hw, int minor, long flashBase, int flashSize) {
        stop();
        HubBootloader.serial = serial;
        HubBootloader.major = major;
        HubBootloader.hw = hw;
        HubBootloader.minor = minor;
        HubBootloader.flashBase = flashBase;
        flash = new byte[flashSize];
        erased = false;
        writes = 0;
        ended = false;
        bootloader = listen(Constants.portBootloader, HubBootloader::bootloaderSession);
    }

    /** Closes the bootloader's port. */
    public static synchronized void stop() {
        close(bootloader);
        bootloader = null;
    }

    /** Bytes of the flash area from address on. */
    public static synchronized byte[] read(long address, int length) {
        int off = (int) (address - flashBase);
        return Arrays.copyOfRange(flash, off, off + length);
    }

    interface Session {
        void run(Socket s) throws IOException;
    }

    private static ServerSocket listen(int port, Session session) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        Thread c = new Thread(() -> {
                            try (Socket socket = s) {
                                session.run(socket);
                            } catch (IOException e) {
                                // the app closed the connection
                            }
                        }, "hub-conn-" + port);
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }, "hub-" + port);
            t.setDaemon(true);
            t.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("port " + port, e);
        }
    }

    private static void close(ServerSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void bootloaderSession(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            int cmd = in.read();
            if (cmd < 0) {
                return;
            }
            byte[] payload = new byte[in.readUnsignedByte()];
            in.readFully(payload);
            byte[] reply = answer(cmd, payload);
            out.write(reply);
            out.flush();
            if (cmd == END && reply[1] == ACK) {
                startFirmware();
                return;
            }
        }
    }

    /** The whole reply frame to one request. */
    static synchronized byte[] answer(int cmd, byte[] payload) {
        switch (cmd) {
            case BOOT_VER:
                return frame(cmd, ACK, (byte) major, (byte) hw, (byte) minor);
            case SERIAL: {
                // decimal digit pairs, least significant pair first
                byte[] p = new byte[4];
                for (int i = 0; i < 4; i++) {
                    p[i] = (byte) Integer.parseInt(serial.substring(6 - 2 * i, 8 - 2 * i));
                }
                return frame(cmd, ACK, p);
            }
            case ERASE:
                Arrays.fill(flash, (byte) 0xff);
                erased = true;
                return frame(cmd, ACK);
            case WRITE:
                return frame(cmd, write(payload) ? ACK : NAK);
            case END:
                ended = true;
                return frame(cmd, ACK);
            default:
                return frame(cmd, NAK);
        }
    }

    private static boolean write(byte[] payload) {
        if (payload.length < 4) {
            return false;
        }
        long address = ((payload[0] & 0xffL) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
        int n = payload.length - 4;
        long off = address - flashBase;
        if (off < 0 || off + n > flash.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            byte b = payload[4 + i];
            if ((flash[(int) off + i] & b) != b) {
                return false;
            }
        }
        for (int i = 0; i < n; i++) {
            flash[(int) off + i] &= payload[4 + i];
        }
        writes++;
        return true;
    }

    private static byte[] frame(int cmd, int status, byte... payload) {
        byte[] f = new byte[3 + payload.length];
        f[0] = (byte) cmd;
        f[1] = (byte) status;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    private static synchronized void startFirmware() {
        close(bootloader);
        bootloader = null;
        Hub.start(Constants.port);
    }

}
