package com.ralvadex.omnidriver.features.internaltrigger;

import java.io.IOException;

/**
 * The getters report only values set through this interface, not the device's actual state.
 * Callers must handle null until a setter has been called. The period methods all work in
 * microseconds.
 */
public interface InternalTrigger {
    /**
     * Sets the period of the internal trigger.
     * @param periodMicros Period of the internal trigger in microseconds.
     * @exception IOException
     */
    void setInternalTriggerPeriodMicros( int periodMicros ) throws IOException;

    /**
     * Returns the period of the internal trigger last set via this library.
     * @return Period of the internal trigger in microseconds.  Last set value, or null if value
     * has not been set through this library.
     */
    Integer getInternalTriggerPeriodMicros();

    /**
     * Returns the minimum internal trigger period permitted.
     * @return minimum permitted internal trigger period in microseconds.
     */
    int getInternalTriggerPeriodMinimum();

    /**
     * Returns the maximum internal trigger period permitted.
     * @return maximum permitted internal trigger period in microseconds.
     */
    int getInternalTriggerPeriodMaximum();

    /**
     * Returns the step size of the internal trigger period permitted.
     * A GUI control can assume that an internal trigger period of
     * <code>getInternalTriggerPeriodIncrement() * n</code> is permitted for positive integer n
     * greater than <code>getInternalTriggerPeriodMinimum()</code> and
     * less than <code>getInternalTriggerPeriodMaximum()</code>.
     * @return internal trigger period increment
     */
    int getInternalTriggerPeriodIncrement();

    /**
     * Sets the TriggerSource.
     * The valid TriggerSource settings are
     * <ul>
     * <li>{@link TriggerSource#EXTERNAL}</li>
     * <li>{@link TriggerSource#LOGIC_ZERO}</li>
     * <li>{@link TriggerSource#LOGIC_ONE}</li>
     * <li>{@link TriggerSource#INTERNAL}</li>
     * </ul>
     * @param triggerSource external, logic zero, logic one, or internal trigger
     * @exception IOException
     */
    void setTriggerSource( TriggerSource triggerSource ) throws IOException;

    /**
     * Returns the TriggerSource last set via this library.
     * @return TriggerSource trigger mode; one of {@link TriggerSource#EXTERNAL}, {@link TriggerSource#LOGIC_ZERO}, {@link TriggerSource#LOGIC_ONE}, {@link TriggerSource#INTERNAL} or null if value has not been set through this library.
     */
    TriggerSource getTriggerSource();

}
