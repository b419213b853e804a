/*
 * Checks how Ventana frames its queries and commands and judges the replies, with the USB link
 * replaced by ScriptedUSB. That interface records every bulkOut and serves queued bytes on bulkIn,
 * so each reply must be queued before the call that reads it. A query returns the reply's data, or
 * null on a NACK or a reply of another type. setIntegrationTime throws on a NACK, and
 * sendCommandToDevice returns false for an acknowledgement of another type. A reply that is not a
 * valid message raises IOException.
 */
package com.ralvadex.omnidriver.spectrometer.ventana;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvadex.omnidriver.SimulatedBus;
import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessage;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** How the Ventana reads the replies to its queries and commands. */
class VentanaMessagesTest {

    @AfterEach
    void clearBus() {
        SimulatedBus.clear();
    }

    /** A USB interface that records what is written and returns scripted bytes. */
    static class ScriptedUSB implements USBInterface {
        /**
         * Each bulkOut is kept as a copy of exactly numBytes, so later reuse of the caller's
         * buffer cannot change what was recorded.
         */
        final List<byte[]> written = new ArrayList<byte[]>();
        final ArrayDeque<Byte> replies = new ArrayDeque<Byte>();
        /**
         * Holds the size of each bulkIn request, so tests can see how a reply was split into
         * transfers.
         */
        final List<Integer> reads = new ArrayList<Integer>();

        void queue(byte[] bytes) {
            for (byte b : bytes) {
                replies.add(b);
            }
        }

        /**
         * A new array is returned on every call, so no buffer is shared between calls.
         */
        public byte[] getInputBuffer() { return new byte[1024]; }
        public byte[] getOutputBuffer() { return new byte[1024]; }
        public void increaseInputBufferSize(int size) { }
        public void increaseOutputBufferSize(int size) { }
        public int setTimeout(USBEndpointDescriptor e, int t) { return 0; }
        public void bulkIn(USBEndpointDescriptor e, byte[] data, int numBytes) {
            reads.add(numBytes);
            for (int i = 0; i < numBytes; i++) {
                // Once the script runs dry, poll returns null and unboxing it throws
                // NullPointerException, so an unexpected extra read fails the test.
                data[i] = replies.poll();
            }
        }
        public void bulkOut(USBEndpointDescriptor e, byte[] data, int numBytes) {
            written.add(java.util.Arrays.copyOf(data, numBytes));
        }
        public String readUSBStringDescriptor(int num) { return ""; }
        public String getUSBStringDescriptor(int index) { return ""; }
        public void openDevice(int vendorID, int prodID, int index) { }
        public void closeDevice() { }
        public boolean isUSB2Mode() { return true; }
    }

    /** A Ventana opened on the simulated bus and closed again, then on the scripted interface. */
    static class ScriptedVentana extends Ventana {
        ScriptedVentana(USBInterface scripted) throws IOException {
            super();
            // The constructor opens a real simulated device, which is why each test sets
            // uniusb.devices first. It is closed again before the scripted interface replaces the
            // usb field.
            closeSpectrometer();
            usb = scripted;
        }
    }

    /**
     * Data of 16 bytes or fewer goes in the message's immediate field and longer data in the
     * payload, so a caller can exercise both layouts.
     */
    static byte[] reply(int type, boolean nack, byte[] data) {
        byte[] stream;
        OceanBinaryProtocolMessage message = new OceanBinaryProtocolMessage();
        message.setMessageType(type);
        if (data.length <= 16) {
            message.setImmediateData(data);
        } else {
            message.setPayload(data);
        }
        stream = message.toByteStream();
        if (nack) {
            stream[4] |= 0x08; // NACK flag, set after framing: a NACK is read from the header alone
        }
        return stream;
    }

    @Test
    void queryReadsALongReplyInTwoTransfersAndRefusesNackAndOtherTypes() throws Exception {
        System.setProperty("uniusb.devices", "20480:VEN1");
        ScriptedUSB usb = new ScriptedUSB();
        Ventana ventana = new ScriptedVentana(usb);

        // At 24 bytes the serial exceeds the 16-byte immediate field, so the reply carries a
        // payload.
        byte[] serial = "SERIAL-NUMBER-0123456789".getBytes("US-ASCII");
        usb.queue(reply(0x0100, false, serial));
        assertArrayEquals(serial, ventana.queryDevice(0x0100, null));
        // The reply is read as a first 64-byte transfer, then one more transfer for the remaining
        // 24 bytes.
        assertEquals(List.of(64, serial.length), usb.reads);
        OceanBinaryProtocolMessage sent = OceanBinaryProtocolMessage.parseByteStream(usb.written.get(0));
        assertEquals(0x0100, sent.getMessageType());

        usb.queue(reply(0x0100, true, new byte[0]));
        // A NACK yields null rather than an exception.
        assertNull(ventana.queryDevice(0x0100, null));
        usb.queue(reply(0x0090, false, new byte[] { 5, 1 }));
        // The reply's type 0x0090 differs from the 0x0100 asked for, so it is refused as well.
        assertNull(ventana.queryDevice(0x0100, null));
        // a coefficient that cannot be read falls back to its default
        usb.queue(reply(0x180101, true, new byte[0]));
        assertEquals("1.0", ventana.getInfo(2));

        // Sixty-four zero bytes do not form a valid header. Unlike a NACK, this throws
        // IOException.
        byte[] garbage = new byte[64];
        usb.queue(garbage);
        assertThrows(IOException.class, () -> ventana.queryDevice(0x0100, null));
    }

    @Test
    void commandsNeedAnAckOfTheirOwnType() throws Exception {
        System.setProperty("uniusb.devices", "20480:VEN1");
        ScriptedUSB usb = new ScriptedUSB();
        Ventana ventana = new ScriptedVentana(usb);

        usb.queue(reply(0x110110, false, new byte[0]));
        ventana.setIntegrationTime(123000);
        // sent least significant byte first, asking for an ACK
        OceanBinaryProtocolMessage sent = OceanBinaryProtocolMessage.parseByteStream(usb.written.get(0));
        // 123000 is 0x0001E078, so in little-endian order the bytes are 0x78, 0xE0, 0x01, 0x00.
        assertArrayEquals(new byte[] { 0x78, (byte) 0xE0, 0x01, 0x00 }, sent.getData());

        usb.queue(reply(0x110110, true, new byte[0]));
        // For a command, a NACK is an error rather than a false result.
        assertThrows(IOException.class, () -> ventana.setIntegrationTime(50000));
        usb.queue(reply(0x0110, false, new byte[0]));
        assertTrue(ventana.sendCommandToDevice(0x0110, new byte[] { 'A' }));
        usb.queue(reply(0x0111, false, new byte[0]));
        // An ACK counts only when its type matches the command sent; 0x0111 against 0x0110 gives
        // false.
        assertFalse(ventana.sendCommandToDevice(0x0110, new byte[] { 'A' }));
    }

    @Test
    void noArgumentInstanceWithNoDeviceToOpenFails() {
        assertThrows(IOException.class, () -> new Ventana());
    }
}
