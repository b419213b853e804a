package com.ralvadex.omnidriver.features.internaltrigger;

/**
 * A fixed set of trigger modes carrying their device codes 0, 2, 3 and 4. No constant uses code 1.
 */
public class TriggerSource {
    // Define the permitted constants
    private static final int _EXTERNAL   = 0x00;
    private static final int _LOGIC_ZERO = 0x02;
    private static final int _LOGIC_ONE  = 0x03;
    private static final int _INTERNAL   = 0x04;

    public static final TriggerSource EXTERNAL   = new TriggerSource( _EXTERNAL,   "External" );
    public static final TriggerSource LOGIC_ZERO = new TriggerSource( _LOGIC_ZERO, "Logic 0" );
    public static final TriggerSource LOGIC_ONE  = new TriggerSource( _LOGIC_ONE,  "Logic 1" );
    public static final TriggerSource INTERNAL   = new TriggerSource( _INTERNAL,   "Internal" );

    /**
     * An instance made here has mode 0, so it equals EXTERNAL. It also has no description.
     */
    public TriggerSource() {
    }

    /**
     * Private constructor for the predefined instances
     * {@link #EXTERNAL}, {@link #LOGIC_ZERO}, {@link #LOGIC_ONE} and {@link #INTERNAL}.
     */
    private TriggerSource( int source, String name ) {
        mode = source;
        shortDescription = name;
    }
    private int mode;

    // For GUI
    private String shortDescription;

    /**
     * Returns the device code of this trigger mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns a String representation of the TriggerSource.
     * The mode is one of the valid values {@link #EXTERNAL EXTERNAL}, {@link #LOGIC_ZERO LOGIC_ZERO}, {@link #LOGIC_ONE LOGIC_ONE},
     * {@link #INTERNAL INTERNAL}.
     * @return a String that represents the TriggerSource
     */
    public String toString() {
        return new String( String.valueOf( shortDescription ) );
    }

    /**
     * Returns true if this object has the same mode as the argument;
     * false otherwise.
     * @param that
     * @return true if this object has the same mode as the argument
     */
    // Overloads rather than overrides Object.equals
    public boolean equals( TriggerSource that ) {
        // Calls made through an Object reference, as collections do, still compare identity. A
        // null argument throws NullPointerException.
        return this.mode == that.mode;
    }

    private static String __extern__=
        "__extern__\n"+
        "<init>,()V\n"+
        "getMode,()I\n"+
        "toString,()Ljava/lang/String;\n"+
        "equals,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)Z\n";

}
