/*
 * Holds the integer axis index that picks which subsystem of the device a command goes to. The
 * command classes put the node's toString() at the front of each command string, ahead of the base
 * and parameter. The static factories build one node per named axis, and the index can still be
 * changed later through setIndex. getDesc turns the index into a readable label.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

/**
 * This class represents the target subsystem on the device that the command is
 * destined for.
 */
public class Node
{
    private int nodeIndex;

    public static final int AXIS_SINGLE = 0;
    public static final int AXIS_X = 1;
    public static final int AXIS_Y = 2;
    public static final int AXIS_Z = 3;
    public static final int AXIS_ALL = -1;

    /**
     * Copies only the index from the given node. A null argument throws NullPointerException, and
     * every copy prints a line to standard error.
     */
    public Node(Node n)
    {
	    nodeIndex = n.getIndex();
        System.err.println("copying node index " + n.getIndex());
    }

    public String getDesc()
    {
        String retval;

        // Any index that is not one of the five constants, for example 7, gives "Unknown axis".
        switch (nodeIndex) {
            case AXIS_X: retval =  new String("X Axis"); break;
            case AXIS_Y: retval =  new String("Y Axis"); break;
            case AXIS_Z: retval =  new String("Z Axis"); break;
            case AXIS_SINGLE: retval =  new String("Single"); break;
            case AXIS_ALL: retval =  new String("All Axes"); break;
            default: retval =   new String("Unknown axis"); break;

        }
        return retval;
    }

    public Node() { nodeIndex = AXIS_SINGLE; }

    /**
     * Private, so callers reach it only through the factories; setIndex still allows any int
     * afterwards.
     */
    private Node(int n) { nodeIndex = n; }

    public int getIndex() { return nodeIndex; }

    /**
     * No range check is done, so an index of 9 would go out in the command string as "9".
     */
    public void setIndex(int node) { nodeIndex = node; }

    /**
     * Gets a node for the X axis.
     */
    public static Node XAXIS() { return new Node(AXIS_X); }

    public static Node YAXIS() { return new Node(AXIS_Y); }

    public static Node ZAXIS() { return new Node(AXIS_Z); }

    public static Node SINGLE() { return new Node(AXIS_SINGLE); }

    public static Node ALL() { return new Node(AXIS_ALL); }

    @Override
    public String toString()
    {
        // AXIS_ALL (-1) is sent as "All" rather than "-1". Every other index is sent as its
        // decimal digits, so the X axis gives "1".
        if (nodeIndex == AXIS_ALL)
            return new String("All");
        else
            return Integer.toString(nodeIndex);
    }

    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\ngetDesc,()Ljava/lang/String;\n<init>,()V\ngetIndex,()I\nsetIndex,(I)V\nXAXIS,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\nYAXIS,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\nZAXIS,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\nSINGLE,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\nALL,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\ntoString,()Ljava/lang/String;\n";
}
