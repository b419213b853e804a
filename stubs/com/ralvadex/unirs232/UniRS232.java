// Stand-in for the maker's serial-port library, which is not available here. Whatever port is
// opened, a simulated Faulhaber-style motion controller answers on it: each node keeps its
// position, target, speed, limits, drive enable and position notification, and moves toward its
// target at the set speed as time passes.
package com.ralvadex.unirs232;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniRS232 {
    /** Encoder ticks per millisecond for each unit of speed: speed 1000 moves 10 ticks per ms. */
    private static final double TICKS_PER_MS_PER_SPEED = 0.01;
    private static final Pattern COMMAND = Pattern.compile("(\\d+)([A-Z]+)(-?\\d*)");

    private static class Axis {
        double position;
        int target;
        int speed = 3000;
        int positiveLimit = 100000;
        int negativeLimit = -100000;
        boolean enabled, moving, notify;
        long last = System.currentTimeMillis();
    }

    private final Map<String, Axis> axes = new HashMap<>();
    private final StringBuilder rx = new StringBuilder();
    private final StringBuilder line = new StringBuilder();
    private boolean opened;
    private int readTimeout;

    public long openPort(String name) throws IOException { opened = true; return 1; }
    public void closePort() throws IOException { opened = false; }
    public boolean isOpened() { return opened; }
    public void setBaudRate(int baud) {}
    public void setDataBits(byte bits) {}
    public void setStopBits(byte bits) {}
    public void setParity(byte parity) {}
    public void setFlowControl(byte flow) {}
    public void setReadTimeout(int millis) { readTimeout = millis; }
    public int getReadTimeout() { return readTimeout; }
    public void flushOutput() throws IOException {}

    public void flushInput() throws IOException {
        getBytesInRXBuffer();
        rx.setLength(0);
    }

    public int getBytesInRXBuffer() throws IOException {
        axes.values().forEach(this::advance);
        return rx.length();
    }

    /** Waits up to the read timeout for data, then returns at most len bytes of it. */
    public int read(byte[] buf, int len) throws IOException {
        long end = System.currentTimeMillis() + readTimeout;
        while (getBytesInRXBuffer() == 0 && System.currentTimeMillis() < end) {
            try { Thread.sleep(5); } catch (InterruptedException e) { break; }
        }
        int n = Math.min(len, rx.length());
        System.arraycopy(rx.substring(0, n).getBytes(StandardCharsets.US_ASCII), 0, buf, 0, n);
        rx.delete(0, n);
        return n;
    }

    public int writeString(String s) throws IOException {
        for (char c : s.toCharArray()) {
            if (c == '\r') {
                execute(line.toString());
                line.setLength(0);
            } else {
                line.append(c);
            }
        }
        return s.length();
    }

    public int writeStringSlow(String s, int msecDelay) throws IOException { return writeString(s); }
    public int write(byte[] b) throws IOException { return writeString(new String(b, StandardCharsets.US_ASCII)); }
    public int writeSlow(byte[] b, int msecDelay) throws IOException { return write(b); }

    /** Moves the axis for the time passed since the last look, and sends "p" on arrival if notify is set. */
    private void advance(Axis a) {
        long now = System.currentTimeMillis();
        if (a.moving) {
            double step = a.speed * TICKS_PER_MS_PER_SPEED * (now - a.last);
            if (Math.abs(a.target - a.position) <= step) {
                a.position = a.target;
                a.moving = false;
                if (a.notify) {
                    a.notify = false;
                    rx.append("p\r\n");
                }
            } else {
                a.position += Math.signum(a.target - a.position) * step;
            }
        }
        a.last = now;
    }

    /** Runs one command line: node number, command, optional integer. Unknown commands get no answer. */
    private void execute(String cmd) {
        Matcher m = COMMAND.matcher(cmd.trim());
        if (!m.matches()) {
            return;
        }
        Axis a = axes.computeIfAbsent(m.group(1), k -> new Axis());
        advance(a);
        int arg = m.group(3).isEmpty() ? 0 : Integer.parseInt(m.group(3));
        switch (m.group(2)) {
            case "POS": rx.append(Math.round(a.position)).append("\r\n"); break;
            case "TPOS": rx.append(a.target).append("\r\n"); break;
            case "GSP": rx.append(a.speed).append("\r\n"); break;
            case "GPL": rx.append(a.positiveLimit).append("\r\n"); break;
            case "GNL": rx.append(a.negativeLimit).append("\r\n"); break;
            case "GSER": rx.append("10042\r\n"); break;
            case "LA": a.target = Math.max(a.negativeLimit, Math.min(a.positiveLimit, arg)); break;
            case "LR": a.target = Math.max(a.negativeLimit, Math.min(a.positiveLimit, a.target + arg)); break;
            case "M": a.moving = a.enabled; break;
            case "SP": a.speed = arg; break;
            case "EN": a.enabled = true; break;
            case "DI": a.enabled = false; a.moving = false; break;
            case "NP": a.notify = true; break;
            case "NPOFF": a.notify = false; break;
            default: break;
        }
    }
}
