package com.ralvadex.omnidriver.accessories.mikropack.commands;

import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * A base class for Faulhaber commands.
 */
public class FaulhaberCommandBase 
    implements GUIProvider
{

    /**
     * {@inheritDoc }
     */
    @Override
    public String[] getFeatureGUIClassnames() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * Shared response buffer. The read methods replace it with a larger array when it is too small
     * for the requested length, but never shrink it.
     */
    protected byte [] in = null;
    
    /** The serial port to use */
    protected UniRS232 serialPort = null;
    /** The logger to use */
    protected Logger logger = Logger.getLogger("Mikropack");   
    /** The maximum displayed length of a 32-bit integer (including punctuation) */
    protected int maxIntegerLength;
    /** The last timeout value sent to the serial port */
    protected int lastReadTimeout = 0; 
    /** The default timeout value to use */
    protected int defaultReadTimeout = 1000;
    /** The base portion of the command to send */
    protected String commandBase;
    /** The parameter portion of the command to send */
    protected String commandParameter;
    /** The entire command to send */
    protected String commandBuffer;
    /** The human readable command name */
    protected String commandName;
    /** The number of msec to pause after sending a command */
    private int defaultPostCommandSleep = 50;
    /** Indicates the subsystem that the command is destined for. */
    private Node cmdNode;

    /** The path to the panel classes */
    protected String panelPath = "com.ralvadex.omnidriver.guisupport.accessories.mikropack.panels.";
    /** The specific panel class */
    private String panelClass;
    /** The package name of the panel class */
    private String panelPackage;

    /**
     * Initializes a command with the single-axis destination
     *
     * @param serPort The serial port to be used to send the command
     */
    public FaulhaberCommandBase(UniRS232 serPort)
       throws IOException {
        in = new byte[10];
        this.serialPort = serPort;
        // The port timeout and lastReadTimeout are set together, so later reads call
        // setReadTimeout only when the requested timeout differs.
        serialPort.setReadTimeout(defaultReadTimeout);
        lastReadTimeout = defaultReadTimeout;

        //calculate maximum integer length
        Integer i = new Integer(Integer.MAX_VALUE);
        // Integer.MAX_VALUE prints as 10 digits ("2147483647"). Adding 3 gives 13, which leaves
        // room for a minus sign plus the trailing CR LF of a reply.
        maxIntegerLength = i.toString().length() + 3;

        // The default destination is the single-axis node, which prefixes commands with "0".
        this.cmdNode = Node.SINGLE();

        // Starts empty so that commands built without a parameter do not contain the text "null".
        commandParameter = new String("");

        //calculate panel class name
        String commandClass = getClass().toString();
        // Both strings are split on '.' and only the last segment is kept, so the "class
        // "/"package " prefixes of toString() do not matter.
        String commandPackage = (getClass().getPackage()).toString();

        //get command package
        String commandPackageStringArray[] = commandPackage.split("\\.");
        String panelPackageEnd = commandPackageStringArray[commandPackageStringArray.length - 1];
        panelPackage = panelPath + panelPackageEnd;
        //get command name
        String commandClassStringArray[] = commandClass.split("\\.");
        // replaceFirst treats "Impl" as a regex and removes only its first occurrence. For
        // example, MoveImpl in package ...commands gives panelClass panelPath +
        // "commands.MovePanel".
        String classOnlyName = commandClassStringArray[commandClassStringArray.length - 1].replaceFirst("Impl", "") + "Panel";
        panelClass = panelPackage + "." + classOnlyName;

    }

     /**
     * Gets the command name property.
     *
     * @param clazz Not used
     */
    public String getCommandName(Object clazz) 
    {
        // The argument is ignored. The name comes from the subclass constructor and is null until
        // one sets it.
        return commandName;
    }


    /**
     * Gets the command node property
     *
     * @return The device node on which the command will be executed
     */
    public Node getNode() {
        return cmdNode;
    }

    /**
     * Sets the command node property
     *
     * @param n The device node on which the command will be executed
     */
    public void setNode(Node n) {
        cmdNode = n;
    }

    /**
     * Gets the command node property as a human readable string
     *
     * @return The device node on which the command will be executed
     */
    public String getNodeString() {
        // This is the same text that is prefixed to every command buffer.
        return cmdNode.toString();
    }

    /**
     * Sets the serial port property
     *
     * @param port The serial port to be used to send the command
     */
    public void setSerialPort(UniRS232 port)
        throws IOException {

        // A null or closed port is ignored, so the previous port and timeout stay in effect.
        if (port != null && port.isOpened())
        {
            try {
                // The port is replaced before the timeout is applied. If setReadTimeout fails, the
                // new port is kept and lastReadTimeout keeps its old value.
                serialPort = port;
                serialPort.setReadTimeout(defaultReadTimeout);
                lastReadTimeout = defaultReadTimeout;

            } catch (Exception e) {   }
        }
    }

    /**
     * Gets the command buffer property
     *
     * @return String representation of the buffered command
     */
    public String getCommandBuffer() {
        return commandBuffer;
    }

    /**
     * Sets the size of the internal input buffer used to store responses
     * from the device.  Although the command class size will be increased
     * dynamically if the buffer needed exceeds this size, it is a good
     * practice to set the size to be adequate in order to avoid performance
     * problems.
     *
     * @param size The maximum anticipated size of the response
     */
    public void setInputBufferSize(int size) {
        in = new byte[size];
    }

    /**
     * Sends the command to the serial port as a string.
     */
    public int sendCommand(String command)
        throws IOException {

        int retval;
        // Both directions are flushed before writing, so leftover bytes from an earlier command
        // are not read as this command's reply.
        serialPort.flushInput();
        serialPort.flushOutput();
        retval = serialPort.writeString(command);
        // Every send waits a fixed 50 ms after writing, whatever the caller does next.
        postCommandSleep(defaultPostCommandSleep);

        return retval;
    }

    /**
     * Sends the command to the serial port as a string with a specified delay.
     */
    public int sendCommandSlow(String command, int msecDelay)
        throws IOException {

        int retval;

        serialPort.flushInput();
        serialPort.flushOutput();
        // The per-byte delay is passed to the port. The fixed 50 ms pause still follows the write.
        retval = serialPort.writeStringSlow(command, msecDelay);
        postCommandSleep(defaultPostCommandSleep);

        return retval;
    }

    /**
     * Sends the command to the serial port as a byte array.
     */
    public int sendCommand(byte[] command)
        throws IOException {

        int retval;

        serialPort.flushInput();
        serialPort.flushOutput();
        retval = serialPort.write(command);
        postCommandSleep(defaultPostCommandSleep);

        return retval;
    }

    /**
     * Sends the command to the serial port as a byte array with a specified
     * delay.
     */
    public int sendCommandSlow(byte[] command, int msecDelay)
        throws IOException {

        int retval;

        serialPort.flushInput();
        serialPort.flushOutput();
        retval = serialPort.writeSlow(command, msecDelay);
        postCommandSleep(defaultPostCommandSleep);

        return retval;
    }

    /**
     * Sleeps after a command is sent.
     */
    protected void postCommandSleep(int millis) {
        try {
            // An interrupt ends the pause early. The thread's interrupted flag is set again
            // so that callers still see it.
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gets the command name property from the resource bundle
     *
     * @param clazz The command object whose class name is looked up
     */
    protected String getCommandNameFromBundle(Object clazz)
    {
        String className = clazz.getClass().getName();
        String arr[] = className.split("[.]");
        // Uses the runtime class of the argument, so a class named GetPositionImpl looks up
        // "COMMAND_GETPOSITIONIMPL". A missing key makes getString throw MissingResourceException.
        String resourceName = "COMMAND_" + arr[arr.length - 1].toUpperCase();

        return ResourceBundle.getBundle("com.ralvadex.omnidriver.accessories.mikropack.commands.Bundle").getString(resourceName);
    }

    private static String __extern__ = "__extern__\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetCommandName,(Ljava/lang/Object;)Ljava/lang/String;\ngetNode,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\nsetNode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\ngetNodeString,()Ljava/lang/String;\nsetSerialPort,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetCommandBuffer,()Ljava/lang/String;\nsetInputBufferSize,(I)V\nsendCommand,(Ljava/lang/String;)I\nsendCommandSlow,(Ljava/lang/String;I)I\nsendCommand,([B)I\nsendCommandSlow,([BI)I\n";
}
