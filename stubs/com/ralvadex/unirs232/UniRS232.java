// Stand-in for the maker's serial-port library, which is not available here. Whatever port is
// opened, a simulated motion controller answers on it the ASCII queries of the mikropack command
// classes. Each node keeps its position, target, speed, velocity, limits, home, drive enable,
// position notification, homing and stored program, moves toward its target (or, given a
// velocity, toward the limit ahead) as time passes, and reports its status, temperature, node
// number, version and type from that state. Commands that change nothing here get no answer.
package com.ralvadex.unirs232;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniRS232 {
    /** Encoder ticks per millisecond for each unit of speed: speed 1000 moves 10 ticks per ms. */
    private static final double TICKS_PER_MS_PER_SPEED = 0.01;
    /** Degrees Celsius of a node at rest, with the drive enabled, and while it runs. */
    private static final int AMBIENT = 25, HOLDING = 5, RUNNING = 10;
    private static final int OVER_TEMPERATURE = 85;
    private static final String VERSION = "SIM 1.0", TYPE = "SIM";
    private static final Pattern COMMAND = Pattern.compile("(\\d+)([A-Z]+)(-?\\d*)");

    private static class Axis {
        final int number;
        double position;
        int target;
        int speed = 3000;
        /** The velocity of a V command; 0 while the node is positioned toward its target. */
        int velocity;
        int positiveLimit = 100000;
        int negativeLimit = -100000;
        boolean enabled, moving, notify, homing, recording, programRunning;
        final List<String> program = new ArrayList<String>();
        long last = System.currentTimeMillis();

        Axis(int number) { this.number = number; }
    }

    private final Map<Integer, Axis> axes = new HashMap<Integer, Axis>();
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
        for (Axis a : axes.values()) {
            advance(a);
        }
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
                execute(line.toString().trim());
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

    /**
     * The velocity the node is set to run at now, signed: its V velocity until it stands at the
     * limit ahead, or its speed toward the target while a move runs; 0 otherwise.
     */
    private static int velocity(Axis a) {
        if (a.velocity != 0) {
            return a.position == (a.velocity > 0 ? a.positiveLimit : a.negativeLimit) ? 0 : a.velocity;
        }
        return a.moving ? (a.target >= a.position ? a.speed : -a.speed) : 0;
    }

    /** Moves the axis for the time passed since the last look, and sends "p" on arrival if notify is set. */
    private void advance(Axis a) {
        long now = System.currentTimeMillis();
        int v = a.enabled ? velocity(a) : 0;
        if (v != 0) {
            double end = (a.velocity == 0) ? a.target : (v > 0 ? a.positiveLimit : a.negativeLimit);
            double step = Math.abs(v) * TICKS_PER_MS_PER_SPEED * (now - a.last);
            if (Math.abs(end - a.position) <= step) {
                a.position = end;
                if (a.moving) {
                    a.moving = false;
                    a.homing = false;
                    if (a.notify) {
                        a.notify = false;
                        rx.append("p\r\n");
                    }
                }
            } else {
                a.position += Math.signum(v) * step;
            }
        }
        a.last = now;
    }

    private static int temperature(Axis a) {
        return AMBIENT + (a.enabled ? HOLDING : 0) + ((a.enabled && velocity(a) != 0) ? RUNNING : 0);
    }

    private static char flag(boolean b) {
        return b ? '1' : '0';
    }

    /**
     * Runs one command line: node number, command, optional integer. Between PROGSEQ and END the
     * lines are stored as the node's program instead. Unknown commands get no answer.
     */
    private void execute(String cmd) {
        Matcher m = COMMAND.matcher(cmd);
        if (!m.matches()) {
            return;
        }
        int number = Integer.parseInt(m.group(1));
        Axis a = axes.get(number);
        if (a == null) {
            a = new Axis(number);
            axes.put(number, a);
        }
        advance(a);
        String command = m.group(2);
        if (a.recording && !command.equals("END")) {
            a.program.add(cmd);
            return;
        }
        int arg = m.group(3).isEmpty() ? 0 : Integer.parseInt(m.group(3));
        long here = Math.round(a.position);
        boolean atPositive = a.position >= a.positiveLimit, atNegative = a.position <= a.negativeLimit;
        boolean attained = a.velocity == 0 && !a.moving && here == a.target;
        String reply = null;
        switch (command) {
            case "POS": reply = Long.toString(here); break;
            case "TPOS": reply = Integer.toString(a.target); break;
            case "GSP": reply = Integer.toString(a.speed); break;
            case "GPL": reply = Integer.toString(a.positiveLimit); break;
            case "GNL": reply = Integer.toString(a.negativeLimit); break;
            case "GSER": reply = "10042"; break;
            case "GV": reply = Integer.toString(velocity(a)); break;
            case "GN": reply = Integer.toString(a.enabled ? velocity(a) : 0); break;
            case "TEM": reply = Integer.toString(temperature(a)); break;
            case "GNODEADR": reply = Integer.toString(a.number); break;
            case "VER": reply = VERSION; break;
            case "GTYP": reply = TYPE; break;
            case "GST":
                reply = "" + flag(a.velocity == 0) + "00" + flag(a.enabled) + flag(attained)
                        + flag(atPositive) + flag(atPositive || atNegative);
                break;
            case "GAST": reply = "" + flag(atNegative) + flag(atPositive) + "1" + flag(a.homing); break;
            case "GAHS": reply = flag(a.homing) + "0000"; break;
            case "GFS": reply = flag(temperature(a) >= OVER_TEMPERATURE) + "00"; break;
            case "OST":
                reply = Integer.toString((a.homing ? 0x01 : 0) | (a.programRunning ? 0x02 : 0)
                        | (temperature(a) >= OVER_TEMPERATURE ? 0x80 : 0) | (attained ? 0x10000 : 0));
                break;
            case "GPROGSEQ": reply = String.join("\r", a.program); break;
            case "LA": a.target = Math.max(a.negativeLimit, Math.min(a.positiveLimit, arg)); break;
            case "LR": a.target = Math.max(a.negativeLimit, Math.min(a.positiveLimit, a.target + arg)); break;
            case "M": a.velocity = 0; a.moving = a.enabled; break;
            case "SP": a.speed = arg; break;
            case "V": a.velocity = arg; a.moving = false; a.homing = false; break;
            case "HO": a.position -= here; a.target -= here; break;
            case "GOHOSEQ":
            case "GOHIX": a.velocity = 0; a.target = 0; a.moving = a.enabled; a.homing = a.enabled; break;
            case "EN": a.enabled = true; break;
            case "DI": a.enabled = false; a.moving = false; a.homing = false; break;
            case "NP": a.notify = true; break;
            case "NPOFF": a.notify = false; break;
            case "PROGSEQ": a.program.clear(); a.recording = true; break;
            case "END": a.recording = false; break;
            case "ENPROG":
                a.programRunning = true;
                for (String stored : new ArrayList<String>(a.program)) {
                    execute(stored);
                }
                break;
            case "DIPROG": a.programRunning = false; break;
            default: break;
        }
        if (reply != null) {
            rx.append(reply).append("\r\n");
        }
    }
}
