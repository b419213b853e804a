package com.ralvadex.utilities;

/**
 * Tells which operating system and word size the virtual machine runs on, from the system
 * properties os.name and os.arch.
 */
public class OSInformation
{
    public static boolean isMac()
    {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    public static boolean isLinux()
    {
        return System.getProperty("os.name").toLowerCase().startsWith("linux");
    }

    public static boolean isWindows()
    {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static boolean is64Bit()
    {
        return System.getProperty("os.arch").contains("64");
    }
}
