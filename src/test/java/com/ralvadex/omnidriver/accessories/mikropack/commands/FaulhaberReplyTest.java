/*
 * Feeds canned controller replies to two command classes. Integer replies must end in CR LF, or an
 * IOException follows. String replies have the line end trimmed and come back empty when there is
 * no reply. ReplyPort answers every read with the same text.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumberImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPositionImpl;
import com.ralvadex.unirs232.UniRS232;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * How the command classes read the controller's replies.
 */
class FaulhaberReplyTest {

    /** A port whose every read returns the given reply. */
    private static class ReplyPort extends UniRS232 {
        /**
         * Empty by default, so a read returns 0 bytes.
         */
        String reply = "";

        @Override
        public int read(byte[] buf, int len) {
            byte[] b = reply.getBytes(StandardCharsets.US_ASCII);
            // A reply longer than len is cut to len bytes. Each read starts again from the
            // beginning of the reply.
            int n = Math.min(len, b.length);
            System.arraycopy(b, 0, buf, 0, n);
            return n;
        }
    }

    @Test
    void integerRepliesMustEndInCrLf() throws Exception {
        ReplyPort port = new ReplyPort();
        GetPositionImpl pos = new GetPositionImpl(port);

        port.reply = "-42\r\n";
        assertEquals(-42, pos.getPosition(Node.XAXIS()));
        // The command sent is the node number 1, then POS and a carriage return.
        assertEquals("1POS\r", pos.getCommandBuffer());

        // Without the CR LF ending, the reply is rejected.
        port.reply = "42";
        assertThrows(IOException.class, () -> pos.getPosition(Node.XAXIS()));
        port.reply = "";
        assertThrows(IOException.class, () -> pos.getPosition(Node.XAXIS()));
    }

    @Test
    void stringRepliesAreTrimmedAndEmptyOnSilence() throws Exception {
        ReplyPort port = new ReplyPort();
        GetControllerSerialNumberImpl serial = new GetControllerSerialNumberImpl(port);

        port.reply = "10042\r\n";
        assertEquals("10042", serial.getControllerSerialNumber(Node.SINGLE()));
        port.reply = "";
        // An empty reply gives an empty string here, where the integer command throws.
        assertEquals("", serial.getControllerSerialNumber(Node.SINGLE()));
    }
}
