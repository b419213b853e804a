package com.ralvadex.omnidriver.spectrometer;

/**
 * This class contains a set of constants that correspond to some of the more
 * important FPGA registers within OOI products.
 * 
 */
public class FPGARegisters
{
    
    public static final byte FPGA_MASTER_CLOCK = (byte)0x00;
    public static final byte FPGA_FIRMWARE = (byte)0x04;
    public static final byte FPGA_CSTROBE_INT = (byte)0x08;
    /**
     * Shares address 0x08 with FPGA_CSTROBE_INT; it and FPGA_CSTROBE_LSW are left out of
     * FPGA_REGISTERS.
     */
    public static final byte FPGA_CSTROBE_MSW = (byte)0x08;
    public static final byte FPGA_CSTROBE_CLOCK = (byte)0x0C;
    public static final byte FPGA_CSTROBE_LSW = (byte)0x0C;
    public static final byte FPGA_INT_BASE_CLOCK = (byte)0x10;
    public static final byte FPGA_INT_CLOCK = (byte)0x18;
    public static final byte FPGA_SHUTTER_CLOCK = (byte)0x20;
    public static final byte FPGA_HARDWARE_TRIG_DELAY = (byte)0x28;
    public static final byte FPGA_HARDWARE_TRIG_MODE = (byte)0x2C;
    public static final byte FPGA_INTERRUPT_COUNT = (byte)0x30;
    public static final byte FPGA_SINGLE_STROBE_HIGH = (byte)0x38;
    public static final byte FPGA_SINGLE_STROBE_LOW = (byte)0x3C;
    public static final byte FPGA_STROBE_ENABLE = (byte)0x40;
    public static final byte FPGA_GPIO_MUX = (byte)0x48;    // GPIO Mux
    public static final byte FPGA_GPIO_ENABLE = (byte)0x50; // GPIO Output Enable
    public static final byte FPGA_GPIO_DATA_REG = (byte)0x54;   // GPIO Output Data Register
    public static final byte FPGA_ADC_TRIGGER_DELAY = (byte)0x58;
    public static final byte FPGA_CSTROBE_MODE = (byte)0xB5;
    public static final byte FPGA_DELAY_INTEGRATION = (byte)0xB6;

    /*
     * This array contains the register addresses defined above, in the same
     * order as the descriptions in fpgaDescriptions.
     */
    
    public static final byte[] FPGA_REGISTERS = { FPGA_MASTER_CLOCK, FPGA_FIRMWARE, FPGA_CSTROBE_INT, 
    	FPGA_CSTROBE_CLOCK, FPGA_INT_BASE_CLOCK, FPGA_INT_CLOCK, FPGA_SHUTTER_CLOCK, 
    	FPGA_HARDWARE_TRIG_DELAY, FPGA_HARDWARE_TRIG_MODE, FPGA_INTERRUPT_COUNT, 
    	FPGA_SINGLE_STROBE_HIGH, FPGA_SINGLE_STROBE_LOW, FPGA_STROBE_ENABLE, FPGA_GPIO_MUX, 
    	FPGA_GPIO_ENABLE, FPGA_GPIO_DATA_REG, FPGA_ADC_TRIGGER_DELAY, FPGA_CSTROBE_MODE, FPGA_DELAY_INTEGRATION};
    
    /*
     * This toString method returns information about what registers
     * are contained in this class and what their values are.
     */
    public String toString()
    {
        // Register addresses print as signed decimal bytes, so FPGA_STROBE_ENABLE shows as 64.
        String s = "FPGA Register Information:";
        // Indexes FPGA_REGISTERS by the description index, so both arrays must keep the same
        // length (19 now) and order, or the output mislabels or throws.
        for ( int i=0; i<fpgaDescriptions.length; i++ ) {
            s += "\n\t" + fpgaDescriptions[i] + ": " + FPGA_REGISTERS[i];
        }
        return s;
    }
    
    /**
     * One entry per FPGA_REGISTERS element, in the same order; adding a register means adding its
     * description at the same position.
     */
    public String[] fpgaDescriptions = { "Master Clock", "FPGA Firware Version", "Continuous Strobe", 
            "CS Base Clock", "Integration B Clock", "Integration Clock", "Shutter Clock", "Hardware Trigger Delay",
            "Trigger Mode", "ADC Int Cnt", "S Strobe High", "S Strobe Low", "Strobe Enable",
            "GPIO Mux", "GPIO Output Enable", "GPIO Data", "ADC Trigger Delay", "CSS Enable Mode", "CSS Delay after Integration" };
    
    /*
     * These static variable are used to specify if an I/O line should be classified as an
     * input or an output.
     */
    public static final byte INPUT = (byte)0x00;
    /**
     * Direction flags for an I/O line, separate from the register addresses above.
     */
    public static final byte OUTPUT = (byte)0x01;
    
}
