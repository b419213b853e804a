/*
 * Two tests of the network links. In the first, answer plays the hub for ArcoptixTransport on a
 * loopback ServerSocket and records each request line, and the test checks both the lines sent and
 * how the '|'-separated reply fields are read. In the second, JazNetwork reads from one
 * DeviceServer, which is then closed and replaced on the same port, and the test checks that the
 * link is reopened and the integration time is sent again. That test takes its port from
 * freePortPair.
 */
package com.ralvadex.omnidriver.spectrometer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.netsim.DeviceServer;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the network spectrometers rest on: the hub's request lines and the fields of its
 * replies, and the Jaz link that is opened again after it drops.
 */
class NetworkFramingTest {

    /** Answers each request line on the hub socket with the next reply; @return the requests */
    private static List<String> answer(ServerSocket hub, String... replies) {
        // Synchronized because the peer thread adds to the list while the test thread later reads
        // it; the list is returned at once and fills as requests arrive.
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        Thread peer = new Thread(() -> {
            // Accepts exactly one client, which is closed when the replies are done.
            try (Socket client = hub.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = client.getOutputStream();
                for (String reply : replies) {
                    // One line is read before each reply, so requests and replies pair in order;
                    // if the client closes early, readLine returns null and null is recorded.
                    requests.add(in.readLine());
                    // CRLF ends each reply line.
                    out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                // After the last reply, one more read blocks until the client sends another line
                // or closes, keeping the socket open while the test runs.
                in.readLine();
            } catch (IOException e) {
            }
        });
        // A daemon thread, so a peer still blocked in a read does not keep the JVM running.
        peer.setDaemon(true);
        peer.start();
        return requests;
    }

    @Test
    void hubRequestsAreLinesAndRepliesAreReadByTheirFields() throws Exception {
        // Port 0 lets the system pick a free port; backlog 1 and the loopback address keep the hub
        // local.
        try (ServerSocket hub = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<String> requests = answer(hub,
                    "1|2|A|B",           // discovery when connecting
                    "2|3",               // a claim needs the status 1
                    "1|3",               // claimed at hub index 3
                    "1|2|0.25|10,20,30", // two pixels of three values
                    "1|4|0.5|10,20",     // more pixels than values
                    "0");                // gain refused
            ArcoptixTransport transport = new ArcoptixTransport();
            // Connecting sends 1|2 and reads the discovery reply listing serials A and B.
            assertTrue(transport.connectToHub("127.0.0.1", hub.getLocalPort()));
            // Serials from the discovery reply are indexed from 0 in reply order, so index 1 is B.
            assertEquals("B", transport.getSerialNumber(1));
            // No request is sent for this call; the recorded list has no line for it.
            assertNull(transport.getSpectrum(), "nothing is asked before a claim");
            // Reply 2|3 has status 2, so the claim fails; the same claim is sent again and 1|3
            // succeeds, making 3 the hub index used in later requests.
            assertFalse(transport.claimSpectrometer("A"));
            assertTrue(transport.claimSpectrometer("A"));
            // Reply 1|2|0.25|10,20,30 gives status 1, two pixels, ratio 0.25 and the values; only
            // the first two values are kept.
            assertArrayEquals(new double[] { 10, 20 }, transport.getSpectrum());
            assertEquals(0.25, transport.getSaturationRatio());
            // Reply 1|4|0.5|10,20 claims four pixels but carries two values, so the spectrum is
            // null.
            assertNull(transport.getSpectrum());
            assertEquals(0.5, transport.getSaturationRatio(), "the ratio is kept before the pixels are checked");
            // Reply 0 refuses the gain, so setGain returns false.
            assertFalse(transport.setGain(9));
            // Six lines in order; every request after the claim carries hub index 3, and gain 9
            // goes out as 1|9|3|9.
            assertEquals(List.of("1|2", "1|6|A", "1|6|A", "1|5|3", "1|5|3", "1|9|3|9"), requests);
            transport.disconnect();
        }
    }

    /** @return a port p where p and p + 1 are free */
    private static int freePortPair() throws IOException {
        // Loops until some pair of adjacent ports is found free.
        while (true) {
            int port;
            // Closing the probe releases the port the system picked.
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            }
            // Binding p + 1 shows it is free, and it is closed on return; if the bind fails,
            // BindException starts another probe.
            try (ServerSocket next = new ServerSocket(port + 1, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (BindException taken) {
            }
        }
    }

    @Test
    void droppedJazLinkIsReopenedAndTheSettingsSentAgain(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("spectrum.txt");
        // Three lines, so pixel p reads line p % 3.
        Files.write(file, List.of("100", "200", "300"));
        // The devices read their spectrum from the file named by this property.
        System.setProperty("uniusb.spectrum", file.toString());
        int port = freePortPair();
        DeviceServer first = new DeviceServer(port, 0, 0);
        JazNetwork jaz = new JazNetwork(new Socket("127.0.0.1", port));
        // 200 ms is twice the 100 ms base.
        jaz.setIntegrationTime(200000);
        double[] before = jaz.getSpectrum(new Spectrum(jaz.getNumberOfPixels(), 0)).getSpectrum();
        assertEquals(600.0, before[2]);
        // Closing the first server drops the link the JazNetwork holds.
        first.close();
        // the device behind the new server starts at 100 ms
        try (DeviceServer second = new DeviceServer(port, 0, 0)) {
            Spectrum spectrum = new Spectrum(jaz.getNumberOfPixels(), 0);
            // The first read after the drop throws IOException.
            assertThrows(IOException.class, () -> jaz.getSpectrum(spectrum));
            // After that failure the JazNetwork reports itself connected again, to the new server
            // on the same port.
            assertTrue(jaz.isConnected());
            // Equal values show the 200 ms setting was sent again, since a device at 100 ms would
            // read 300 at pixel 2.
            assertArrayEquals(before, jaz.getSpectrum(spectrum).getSpectrum());
            jaz.closeSpectrometer();
        } finally {
            // Clears the property so later tests do not read this file.
            System.clearProperty("uniusb.spectrum");
        }
    }
}
