package com.ralvadex.omnidriver.accessories.mikropack.commands;

import java.util.ListResourceBundle;

/**
 * Human readable command names, looked up by FaulhaberCommandBase.getCommandNameFromBundle under
 * "COMMAND_" and the upper-case name of the command class.
 */
public class Bundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return new Object[][] {
            { "COMMAND_BEGINPROGRAMMINGSEQUENCEIMPL", "Begin Programming Sequence" },
            { "COMMAND_CLEARDIGITALOUTPUTIMPL", "Clear Digital Output" },
            { "COMMAND_DISABLEDRIVEIMPL", "Disable Drive" },
            { "COMMAND_DISABLEPROGRAMIMPL", "Disable Program" },
            { "COMMAND_ENABLEDRIVEIMPL", "Enable Drive" },
            { "COMMAND_ENABLEPROGRAMIMPL", "Enable Program" },
            { "COMMAND_ENDPROGRAMSEQUENCEIMPL", "End Program Sequence" },
            { "COMMAND_GETACTUALHOMINGSTATUSIMPL", "Get Actual Homing Status" },
            { "COMMAND_GETACTUALSTATUSIMPL", "Get Actual Status" },
            { "COMMAND_GETCONTROLLERSERIALNUMBERIMPL", "Get Controller Serial Number" },
            { "COMMAND_GETCONTROLLERTYPEIMPL", "Get Controller Type" },
            { "COMMAND_GETCURRENTACTUALVELOCITYIMPL", "Get Current Actual Velocity" },
            { "COMMAND_GETFAULTSTATUSIMPL", "Get Fault Status" },
            { "COMMAND_GETMAXIMUMSPEEDIMPL", "Get Maximum Speed" },
            { "COMMAND_GETNEGATIVELIMITIMPL", "Get Negative Limit" },
            { "COMMAND_GETNODENUMBERIMPL", "Get Node Number" },
            { "COMMAND_GETOPERATIONSTATUSIMPL", "Get Operation Status" },
            { "COMMAND_GETPOSITIONIMPL", "Get Position" },
            { "COMMAND_GETPOSITIVELIMITIMPL", "Get Positive Limit" },
            { "COMMAND_GETPROGRAMSEQUENCEIMPL", "Get Program Sequence" },
            { "COMMAND_GETSPEEDIMPL", "Get Speed" },
            { "COMMAND_GETSTATUSIMPL", "Get Status" },
            { "COMMAND_GETTARGETPOSITIONIMPL", "Get Target Position" },
            { "COMMAND_GETTEMPERATUREIMPL", "Get Temperature" },
            { "COMMAND_GETVELOCITYIMPL", "Get Velocity" },
            { "COMMAND_GETVERSIONIMPL", "Get Version" },
            { "COMMAND_LOADABSOLUTEPOSITIONIMPL", "Load Absolute Position" },
            { "COMMAND_LOADRELATIVEPOSITIONIMPL", "Load Relative Position" },
            { "COMMAND_MOVEIMPL", "Move" },
            { "COMMAND_MOVEANDWAITIMPL", "Move And Wait" },
            { "COMMAND_NOTIFYPOSITIONDISABLEIMPL", "Notify Position Disable" },
            { "COMMAND_NOTIFYPOSITIONENABLEIMPL", "Notify Position Enable" },
            { "COMMAND_RESETNODEIMPL", "Reset Node" },
            { "COMMAND_RESUMEPROGRAMIMPL", "Resume Program" },
            { "COMMAND_RUNHALLHOMINGIMPL", "Run Hall Homing" },
            { "COMMAND_RUNHOMINGSEQUENCEIMPL", "Run Homing Sequence" },
            { "COMMAND_SAVETOEEPROMIMPL", "Save To EEPROM" },
            { "COMMAND_SETDIGITALOUTPUTIMPL", "Set Digital Output" },
            { "COMMAND_SETHOMEPOSITIONIMPL", "Set Home Position" },
            { "COMMAND_SETOUTPUTDIGITALIMPL", "Set Output Digital" },
            { "COMMAND_SETOUTPUTERRORIMPL", "Set Output Error" },
            { "COMMAND_SETRESPONSEMODEIMPL", "Set Response Mode" },
            { "COMMAND_SETSPEEDIMPL", "Set Speed" },
            { "COMMAND_SETVELOCITYIMPL", "Set Velocity" },
            { "COMMAND_TOGGLEDIGITALOUTPUTIMPL", "Toggle Digital Output" },
        };
    }
}
