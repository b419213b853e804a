// Stand-in for the network spectrometers and the Arcoptix hub (see README): a device server on
// this machine's loopback address that answers what the network classes send.
//  - Jaz (port 7654, -Dnetsim.jaz.port): the Jaz command bytes on the data connection, and the
//    Indy dispatch messages on the messaging connection one port above; a simulated Jaz of the
//    USB stand-in (com.ralvadex.uniusb.JazDevice, serial JAZNET1) keeps the state and answers.
//  - Binary messages (port 57357, -Dnetsim.binary.port): framed messages of the binary protocol
//    (44-byte header whose last four bytes count the rest), answered by the USB stand-in's
//    simulation of product -Dnetsim.binary.product (default 8195, the OceanHDX), serial HDXNET1.
//  - Arcoptix hub (port 7656, -Dnetsim.hub.port): one text line "1|<opcode>|<args>" per request
//    and one line per reply, for two spectrometers ARC1001 and ARC1002 with 256 pixels.
// Spectra come from -Duniusb.spectrum, read by the USB stand-in (SimulatedDevice.spectrum).
package com.ralvadex.netsim;

import com.ralvadex.uniusb.NetworkLink;
import com.ralvadex.uniusb.SimulatedDevice;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DeviceServer implements Closeable {

    public static final int JAZ_PORT = 7654;

    public static final int BINARY_PORT = 57357;

    public static final int HUB_PORT = 7656;

    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();

    private final List<Socket> connections = new ArrayList<Socket>();

    private final List<Thread> acceptors = new ArrayList<Thread>();

    private final NetworkLink jaz;

    private NetworkLink binary;

    private final Hub hub = new Hub();

    private int hubPort;

    private volatile boolean closed;

    /**
     * Starts listening on the loopback address: the Jaz on jazPort and jazPort + 1, the binary
     * protocol device on binaryPort, the hub on hubPort (0 for any free port).
     */
    public DeviceServer(int jazPort, int binaryPort, int hubPort) throws IOException {
        jaz = new NetworkLink(8192, "JAZNET1");
        int product = Integer.getInteger("netsim.binary.product", 8195);
        try {
            binary = new NetworkLink(product, "HDXNET1");
        } catch (IllegalArgumentException e) {
            System.err.println("netsim: " + e.getMessage() + "; port " + binaryPort + " not served");
        }
        try {
            listen(jazPort, JAZ_DATA);
            listen(jazPort + 1, JAZ_MESSAGES);
            if (binary != null) {
                listen(binaryPort, BINARY);
            }
            this.hubPort = listen(hubPort, HUB);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /** @return the port the hub listens on */
    public int getHubPort() {
        return hubPort;
    }

    /** Serves until the process is ended. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int jazPort = Integer.getInteger("netsim.jaz.port", JAZ_PORT);
        int binaryPort = Integer.getInteger("netsim.binary.port", BINARY_PORT);
        DeviceServer server = new DeviceServer(jazPort, binaryPort, Integer.getInteger("netsim.hub.port", HUB_PORT));
        System.out.println("netsim: Jaz on 127.0.0.1:" + jazPort + " (messaging " + (jazPort + 1)
                + "), binary messages on " + binaryPort + ", Arcoptix hub on " + server.getHubPort());
        Thread.currentThread().join();
    }

    /** Stops listening, once the ports are free again, and drops the connections. */
    public void close() {
        closed = true;
        List<Thread> stopping;
        synchronized (connections) {
            for (ServerSocket listener : listeners) {
                try {
                    listener.close();
                } catch (IOException e) {
                }
            }
            for (Socket connection : connections) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
            stopping = new ArrayList<Thread>(acceptors);
        }
        // a listener blocked in accept lets its port go only when the accept returns
        for (Thread acceptor : stopping) {
            try {
                acceptor.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // ------------------------------------------------------------------ connections

    /** The services, each on its own port. */
    private static final int JAZ_DATA = 0;

    private static final int JAZ_MESSAGES = 1;

    private static final int BINARY = 2;

    private static final int HUB = 3;

    /** @return the port now listened on */
    private int listen(int port, int service) throws IOException {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        synchronized (connections) {
            listeners.add(listener);
        }
        Thread acceptor = new Thread(new Acceptor(listener, port, service),
                "netsim-listen-" + listener.getLocalPort());
        acceptor.setDaemon(true);
        synchronized (connections) {
            acceptors.add(acceptor);
        }
        acceptor.start();
        return listener.getLocalPort();
    }

    /** Takes the connections of one listener, each served on a thread of its own. */
    private class Acceptor implements Runnable {

        private final ServerSocket listener;

        private final int port;

        private final int service;

        Acceptor(ServerSocket listener, int port, int service) {
            this.listener = listener;
            this.port = port;
            this.service = service;
        }

        public void run() {
            while (!closed) {
                Socket connection;
                try {
                    connection = listener.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (connections) {
                    connections.add(connection);
                }
                Thread worker = new Thread(new Worker(connection, port, service), "netsim-" + port);
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    /** Serves one connection until it ends. */
    private class Worker implements Runnable {

        private final Socket connection;

        private final int port;

        private final int service;

        Worker(Socket connection, int port, int service) {
            this.connection = connection;
            this.port = port;
            this.service = service;
        }

        public void run() {
            try {
                switch (service) {
                case JAZ_DATA:
                    serveJazData(connection);
                    break;
                case JAZ_MESSAGES:
                    serveJazMessages(connection);
                    break;
                case BINARY:
                    serveBinary(connection);
                    break;
                default:
                    serveHub(connection);
                }
            } catch (EOFException e) {
                // the client went away in the middle of a request
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("netsim: port " + port + ": " + e.getMessage());
                }
            } finally {
                hub.release(connection);
                try {
                    connection.close();
                } catch (IOException e) {
                }
                synchronized (connections) {
                    connections.remove(connection);
                }
            }
        }
    }

    /** Fills the rest of the buffer from offset; @return false at the end of the stream before any byte */
    private static boolean readFully(InputStream in, byte[] buffer, int offset) throws IOException {
        for (int read = offset; read < buffer.length;) {
            int count = in.read(buffer, read, buffer.length - read);
            if (count < 0) {
                if (read == 0) {
                    return false;
                }
                throw new EOFException();
            }
            read += count;
        }
        return true;
    }

    private static int dword(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    private static void send(OutputStream out, byte[] answer) throws IOException {
        if (answer.length > 0) {
            out.write(answer);
            out.flush();
        }
    }

    // ------------------------------------------------------------------ Jaz

    /**
     * @return the length of a Jaz command with its parameters, as the network classes write it;
     *         -1 for a command the Jaz does not know
     */
    static int jazCommandLength(int command) {
        switch (command) {
        case 0x09: // request spectrum
        case 0xC0: // number of channels
            return 1;
        case 0x05: // query info slot
        case 0xC1: // channel mux
        case 0xC6: // Jaz info slot
        case 0xC8: // read DPU register
            return 2;
        case 0x03: // strobe enable, 16 bits
        case 0x0A: // trigger mode, 16 bits
        case 0x40: // lamp pot: pot, value
            return 3;
        case 0x02: // integration time, 32 bits
            return 5;
        case 0xC7: // write DPU register
            return 17;
        default:
            return -1;
        }
    }

    private void serveJazData(Socket connection) throws IOException {
        InputStream in = connection.getInputStream();
        OutputStream out = connection.getOutputStream();
        for (int command = in.read(); command >= 0; command = in.read()) {
            int length = jazCommandLength(command);
            if (length < 0) {
                throw new IOException("unknown Jaz command 0x" + Integer.toHexString(command));
            }
            byte[] bytes = new byte[length];
            bytes[0] = (byte) command;
            readFully(in, bytes, 1);
            send(out, jaz.exchange(0x01, bytes));
        }
    }

    /** Dispatch messages: 0xA5 0x5A, then the message length in bytes 4 to 7. */
    private void serveJazMessages(Socket connection) throws IOException {
        InputStream in = connection.getInputStream();
        OutputStream out = connection.getOutputStream();
        byte[] head = new byte[8];
        while (readFully(in, head, 0)) {
            int length = dword(head, 4);
            if ((head[0] & 0xFF) != 0xA5 || (head[1] & 0xFF) != 0x5A || length < 64 || length > 255) {
                throw new IOException("not a dispatch message");
            }
            byte[] frame = new byte[length + 2];
            frame[0] = 16;
            frame[1] = (byte) length;
            System.arraycopy(head, 0, frame, 2, head.length);
            byte[] rest = new byte[length - head.length];
            readFully(in, rest, 0);
            System.arraycopy(rest, 0, frame, 2 + head.length, rest.length);
            send(out, jaz.exchange(0x08, frame));
        }
    }

    // ------------------------------------------------------------------ binary messages

    private void serveBinary(Socket connection) throws IOException {
        InputStream in = connection.getInputStream();
        OutputStream out = connection.getOutputStream();
        byte[] head = new byte[44];
        while (readFully(in, head, 0)) {
            int remaining = dword(head, 40);
            if ((head[0] & 0xFF) != 0xC1 || (head[1] & 0xFF) != 0xC0 || remaining < 20 || remaining > 1 << 20) {
                throw new IOException("not a binary-protocol message");
            }
            byte[] message = new byte[44 + remaining];
            System.arraycopy(head, 0, message, 0, head.length);
            readFully(in, message, head.length);
            send(out, binary.exchange(0x01, message));
        }
    }

    // ------------------------------------------------------------------ Arcoptix hub

    private void serveHub(Socket connection) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = connection.getOutputStream();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            send(out, (hub.answer(line, connection) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The hub and its spectrometers: each one is claimed by at most one connection, keeps its
     * gain (0 to 7; the counts are the spectrum file's times gain + 1) and reports 256 pixels
     * from 900 to 1700 nm.
     */
    static class Hub {

        static final int PIXELS = 256;

        static final int MAX_INTENSITY = 65535;

        static final int MAX_GAIN = 7;

        final String[] serials = { "ARC1001", "ARC1002" };

        final int[] gains = new int[serials.length];

        final Object[] owners = new Object[serials.length];

        synchronized void release(Object client) {
            for (int i = 0; i < owners.length; i++) {
                if (owners[i] == client) {
                    owners[i] = null;
                }
            }
        }

        /** @return the reply line to a request line; "0" for what the hub cannot do */
        synchronized String answer(String request, Object client) {
            String[] fields = request.split("\\|");
            try {
                if (!fields[0].equals("1")) {
                    return "0";
                }
                int opcode = Integer.parseInt(fields[1]);
                if (opcode == 0) { // nop
                    return "1";
                }
                if (opcode == 2) { // discover
                    return "1|" + serials.length + "|" + String.join("|", serials);
                }
                if (opcode == 6) { // claim by serial number
                    for (int i = 0; i < serials.length; i++) {
                        if (serials[i].equals(fields[2]) && (owners[i] == null || owners[i] == client)) {
                            owners[i] = client;
                            return "1|" + i;
                        }
                    }
                    return "0";
                }
                int index = Integer.parseInt(fields[2]);
                if (index < 0 || index >= serials.length || owners[index] != client) {
                    return "0";
                }
                switch (opcode) {
                case 5: { // spectrum
                    int[] counts = counts(index);
                    StringBuilder pixels = new StringBuilder();
                    for (int i = 0; i < counts.length; i++) {
                        pixels.append(i == 0 ? "" : ",").append(counts[i]);
                    }
                    return "1|" + PIXELS + "|" + saturationRatio(counts) + "|" + pixels;
                }
                case 7: // saturation ratio
                    return "1|" + saturationRatio(counts(index));
                case 8: // gain
                    return "1|" + gains[index];
                case 9: { // set gain
                    int gain = Integer.parseInt(fields[3]);
                    if (gain < 0 || gain > MAX_GAIN) {
                        return "0";
                    }
                    gains[index] = gain;
                    return "1";
                }
                case 10: // descriptor
                    return "1|" + PIXELS + "|" + MAX_INTENSITY + "|" + serials[index] + "|ARCOHUB 1.2.0";
                case 11: { // wavelengths
                    StringBuilder wavelengths = new StringBuilder();
                    for (int i = 0; i < PIXELS; i++) {
                        wavelengths.append(i == 0 ? "" : ",").append(900.0 + 800.0 * i / (PIXELS - 1));
                    }
                    return "1|" + PIXELS + "|" + wavelengths;
                }
                default:
                    return "0";
                }
            } catch (RuntimeException malformed) {
                return "0";
            } catch (IOException unreadableSpectrumFile) {
                return "0";
            }
        }

        int[] counts(int index) throws IOException {
            int[] counts = SimulatedDevice.spectrum(PIXELS, 100000, MAX_INTENSITY); // the file's 100 ms
            for (int i = 0; i < counts.length; i++) {
                counts[i] = (int) Math.min(MAX_INTENSITY, (long) counts[i] * (gains[index] + 1));
            }
            return counts;
        }

        static double saturationRatio(int[] counts) {
            int max = 0;
            for (int count : counts) {
                max = Math.max(max, count);
            }
            return (double) max / MAX_INTENSITY;
        }
    }
}
