/*
 * Adapts an InternalTrigger for callers that work only with int values. IOExceptions and unset
 * values become -1, and TriggerSource objects become codes 0 to 3. The switch tables in
 * setTriggerSource and getTriggerSource are inverses of each other, so a code set through one is
 * the code the other reports for that source.
 */
package com.ralvadex.omnidriver.features.internaltrigger;

import java.io.IOException;

public class InternalTriggerWrapper {
    InternalTrigger wrappedInternalTrigger;
    
    public InternalTriggerWrapper( InternalTrigger internalTrigger ) {
        wrappedInternalTrigger = internalTrigger;
    }
    
    public int setInternalTriggerPeriodMicros( int microseconds ) {
        try {
            wrappedInternalTrigger.setInternalTriggerPeriodMicros(microseconds);
            // On success the requested period is echoed back, so a caller tells success from
            // failure by comparing the result with -1.
            return microseconds;
        }
        catch (IOException exception) {
            return -1;
        }
    }
    
    public int getInternalTriggerPeriodMicros() {
        Integer returnValue = wrappedInternalTrigger.getInternalTriggerPeriodMicros();
        // -1 means no period has been set through the wrapped object yet.
        return (returnValue == null) ? -1 : returnValue.intValue();
    }
    
    public int getInternalTriggerPeriodMinimum() {
        return wrappedInternalTrigger.getInternalTriggerPeriodMinimum();
    }
    
    public int getInternalTriggerPeriodMaximum() {
        return wrappedInternalTrigger.getInternalTriggerPeriodMaximum();
    }
    
    public int getInternalTriggerPeriodIncrement() {
        return wrappedInternalTrigger.getInternalTriggerPeriodIncrement();
    }
    
    public int setTriggerSource( int triggerSourceCode ) {
        TriggerSource triggerSource;
        // Codes 0 to 3 map to EXTERNAL, LOGIC_ZERO, LOGIC_ONE and INTERNAL. Any other code returns
        // -1 without calling the wrapped object.
        switch (triggerSourceCode) {
            case 0: triggerSource = TriggerSource.EXTERNAL;   break;
            case 1: triggerSource = TriggerSource.LOGIC_ZERO; break;
            case 2: triggerSource = TriggerSource.LOGIC_ONE;  break;
            case 3: triggerSource = TriggerSource.INTERNAL;   break;
            default: return -1;
        }
        try {
            wrappedInternalTrigger.setTriggerSource(triggerSource);
            return 0;
        }
        catch (IOException exception) {
            return -1;
        }
    }
    
    public int getTriggerSource() {
        TriggerSource triggerSource = wrappedInternalTrigger.getTriggerSource();
        // no source has been set through this library yet
        if (triggerSource == null) {
            return -1;
        }
        // map device mode codes to the wrapper's 0..3 codes
        switch (triggerSource.getMode()) {
            // Device modes 0, 2, 3 and 4 map back to 0, 1, 2 and 3; for example INTERNAL, mode 4,
            // returns 3. A source with any other mode returns -1.
            case 0: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            default: return -1;
        }
    }

    private static String __extern__=
        "__extern__\n"+
        "<init>,(Lcom/ralvadex/omnidriver/features/internaltrigger/InternalTrigger;)V\n" +
        "setInternalTriggerPeriodMicros,(I)I\n" +
        "getInternalTriggerPeriodMicros,()I\n" +
        "getInternalTriggerPeriodMinimum,()I\n" +
        "getInternalTriggerPeriodMaximum,()I\n" +
        "getInternalTriggerPeriodIncrement,()I\n" +
        "setTriggerSource,(I)I\n" +
        "getTriggerSource,()I\n";
    
}
