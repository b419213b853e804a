/*
 * Drives a multi-node motion controller over one serial port by implementing its command
 * interfaces and handing each call to a matching helper object created for that port. The
 * constructor and setSerialPort both pass an open port to assignSerialPortToImpls, which builds a
 * fresh helper per command; until then every helper field is null. Most methods forward the Node
 * unchanged, but the position, speed and move methods also clamp their arguments and update
 * per-node arrays indexed by node.getIndex(). A typical order is loadAbsolutePosition or
 * loadRelativePosition and setSpeed first, then moveAndWait, whose default timeout comes from
 * calculateTime using the recorded destination, cached position and speed.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence.BeginProgrammingSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence.BeginProgrammingSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.beginprogrammingsequence.BeginProgrammingSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput.ClearDigitalOutput;
import com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput.ClearDigitalOutputGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.cleardigitaloutput.ClearDigitalOutputImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive.DisableDrive;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive.DisableDriveGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disabledrive.DisableDriveImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram.DisableProgram;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram.DisableProgramGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.disableprogram.DisableProgramImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive.EnableDrive;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive.EnableDriveGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enabledrive.EnableDriveImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram.EnableProgram;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram.EnableProgramGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.enableprogram.EnableProgramImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence.EndProgramSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence.EndProgramSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.endprogramsequence.EndProgramSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus.GetActualHomingStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus.GetActualStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus.GetActualStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus.GetActualStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumber;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumberGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber.GetControllerSerialNumberImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype.GetControllerType;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype.GetControllerTypeGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype.GetControllerTypeImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity.GetCurrentActualVelocity;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity.GetCurrentActualVelocityGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity.GetCurrentActualVelocityImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus.GetFaultStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus.GetFaultStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getfaultstatus.GetFaultStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed.GetMaximumSpeed;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed.GetMaximumSpeedGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getmaximumspeed.GetMaximumSpeedImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit.GetNegativeLimit;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit.GetNegativeLimitGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnegativelimit.GetNegativeLimitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber.GetNodeNumber;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber.GetNodeNumberGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getnodenumber.GetNodeNumberImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus.GetOperationStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus.GetOperationStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus.GetOperationStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getposition.GetPositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit.GetPositiveLimit;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit.GetPositiveLimitGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getpositivelimit.GetPositiveLimitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence.GetProgramSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence.GetProgramSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getprogramsequence.GetProgramSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed.GetSpeed;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed.GetSpeedGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getspeed.GetSpeedImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus.GetStatus;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus.GetStatusGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getstatus.GetStatusImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition.GetTargetPosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition.GetTargetPositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettargetposition.GetTargetPositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature.GetTemperature;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature.GetTemperatureGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.gettemperature.GetTemperatureImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity.GetVelocity;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity.GetVelocityGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getvelocity.GetVelocityImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersion;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.getversion.GetVersionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadabsoluteposition.LoadAbsolutePositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.loadrelativeposition.LoadRelativePositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.move.Move;
import com.ralvadex.omnidriver.accessories.mikropack.commands.move.MoveGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.move.MoveImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWait;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWaitGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait.MoveAndWaitImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisable;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisableGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositiondisable.NotifyPositionDisableImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable.NotifyPositionEnable;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable.NotifyPositionEnableGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.notifypositionenable.NotifyPositionEnableImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode.ResetNode;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode.ResetNodeGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resetnode.ResetNodeImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram.ResumeProgram;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram.ResumeProgramGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.resumeprogram.ResumeProgramImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming.RunHallHoming;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming.RunHallHomingGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhallhoming.RunHallHomingImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence.RunHomingSequence;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence.RunHomingSequenceGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.runhomingsequence.RunHomingSequenceImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom.SaveToEEPROM;
import com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom.SaveToEEPROMGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.savetoeeprom.SaveToEEPROMImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput.SetDigitalOutput;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput.SetDigitalOutputGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setdigitaloutput.SetDigitalOutputImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition.SetHomePosition;
import com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition.SetHomePositionGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.sethomeposition.SetHomePositionImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital.SetOutputDigital;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital.SetOutputDigitalGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputdigital.SetOutputDigitalImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror.SetOutputError;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror.SetOutputErrorGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setoutputerror.SetOutputErrorImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode.SetResponseMode;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode.SetResponseModeGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setresponsemode.SetResponseModeImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed.SetSpeed;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed.SetSpeedGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setspeed.SetSpeedImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity.SetVelocity;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity.SetVelocityGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.setvelocity.SetVelocityImpl;
import com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput.ToggleDigitalOutputGUIProvider;
import com.ralvadex.omnidriver.accessories.mikropack.commands.toggledigitaloutput.ToggleDigitalOutputImpl;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * Abstract and package-private, so only code in this package can extend or name it. Subclasses
 * inherit the protected arrays and the scalars maxSpeed and speedFactor; this class writes
 * currentSpeed, currentPosition and destinationPosition, but only reads positiveLimit,
 * negativeLimit, maxSpeed and speedFactor, which start at zero.
 */
abstract class MPDeviceBase
        implements BeginProgrammingSequence,
        ClearDigitalOutput,
        DisableDrive,
        DisableProgram,
        EnableDrive,
        EnableProgram,
        EndProgramSequence,
        GetActualHomingStatus,
        GetActualStatus,
        GetControllerSerialNumber,
        GetControllerType,
        GetCurrentActualVelocity,
        GetFaultStatus,
        GetMaximumSpeed,
        GetNegativeLimit,
        GetNodeNumber,
        GetOperationStatus,
        GetPosition,
        GetPositiveLimit,
        GetProgramSequence,
        GetStatus,
        GetTargetPosition,
        GetTemperature,
        GetVelocity,
        GetSpeed,
        GetVersion,
        LoadAbsolutePosition,
        LoadRelativePosition,
        Move,
        MoveAndWait,
        NotifyPositionDisable,
        NotifyPositionEnable,
        ResetNode,
        ResumeProgram,
        RunHallHoming,
        RunHomingSequence,
        SaveToEEPROM,
        SetDigitalOutput,
        SetHomePosition,
        SetOutputDigital,
        SetOutputError,
        SetSpeed,
        SetVelocity,
        SetResponseMode
{
    /**
     * Opens no port itself. A null or closed port makes the constructor return early, leaving
     * serialPort and every helper field null, so a forwarded command would dereference null until
     * setSerialPort is given an open port.
     */
    public MPDeviceBase(UniRS232 serPort) throws IOException {
        // The null check comes first, so the short-circuit OR never calls isOpened on a null
        // reference; isOpened() != true is the same test as !isOpened().
        if (serPort == null || serPort.isOpened() != true)
            return;

        serialPort = serPort;

        // Every helper receives the same port object, so all commands share one connection and
        // their traffic goes through it in whatever order callers issue them.
        assignSerialPortToImpls(serPort);
    }

    /**
     * Rebinds the device to another open port by rebuilding every helper. The cached limits,
     * speeds, positions and destinations are kept, so they still describe what was last recorded
     * through the previous port. A null or closed port is ignored without error and the current
     * binding stays.
     */
    public void setSerialPort(UniRS232 serPort) throws IOException {
        if (serPort == null || serPort.isOpened() != true)
            return;

        // Assigned before the helpers are rebuilt, so if a helper constructor throws IOException
        // midway, getSerialPort already returns the new port while helpers later in the list still
        // use the old one.
        serialPort = serPort;

        assignSerialPortToImpls(serPort);
    }

    /**
     * Returns the port last accepted by the constructor or setSerialPort, or null if none was
     * accepted.
     */
    public UniRS232 getSerialPort() {
        return serialPort;
    }

    /**
     * Creates one helper per command, each given the same port. The fields are typed as the
     * GUIProvider interfaces, so each Impl must be assignable to its provider type. Adding a
     * command means adding a field, an assignment here and a forwarding method; without the
     * assignment the forwarding method would dereference null.
     */
    private void assignSerialPortToImpls(UniRS232 serPort) throws IOException {
        beginProgrammingSequenceGUIProvider = new BeginProgrammingSequenceImpl(serPort);
        clearDigitalOutputGUIProvider = new ClearDigitalOutputImpl(serPort);
        disableDriveGUIProvider = new DisableDriveImpl(serPort);
        disableProgramGUIProvider = new DisableProgramImpl(serPort);
        enableDriveGUIProvider = new EnableDriveImpl(serPort);
        enableProgramGUIProvider = new EnableProgramImpl(serPort);
        endProgramSequenceGUIProvider = new EndProgramSequenceImpl(serPort);
        getActualHomingStatusGUIProvider = new GetActualHomingStatusImpl(serPort);
        getActualStatusGUIProvider = new GetActualStatusImpl(serPort);
        getControllerSerialNumberGUIProvider = new GetControllerSerialNumberImpl(serPort);
        getControllerTypeGUIProvider = new GetControllerTypeImpl(serPort);
        getCurrentActualVelocityGUIProvider = new GetCurrentActualVelocityImpl(serPort);
        getFaultStatusGUIProvider = new GetFaultStatusImpl(serPort);
        getMaximumSpeedGUIProvider = new GetMaximumSpeedImpl(serPort);
        getNegativeLimitGUIProvider = new GetNegativeLimitImpl(serPort);
        getNodeNumberGUIProvider = new GetNodeNumberImpl(serPort);
        getOperationStatusGUIProvider = new GetOperationStatusImpl(serPort);
        getPositionGUIProvider = new GetPositionImpl(serPort);
        getPositiveLimitGUIProvider = new GetPositiveLimitImpl(serPort);
        getProgramSequenceGUIProvider = new GetProgramSequenceImpl(serPort);
        getSpeedGUIProvider = new GetSpeedImpl(serPort);
        getStatusGUIProvider = new GetStatusImpl(serPort);
        getTargetPositionGUIProvider = new GetTargetPositionImpl(serPort);
        getTemperatureGUIProvider = new GetTemperatureImpl(serPort);
        getVelocityGUIProvider = new GetVelocityImpl(serPort);
        getVersionGUIProvider = new GetVersionImpl(serPort);
        loadAbsolutePositionGUIProvider = new LoadAbsolutePositionImpl(serPort);
        loadRelativePositionGUIProvider = new LoadRelativePositionImpl(serPort);
        moveGUIProvider = new MoveImpl(serPort);
        moveAndWaitGUIProvider = new MoveAndWaitImpl(serPort);
        notifyPositionDisableGUIProvider = new NotifyPositionDisableImpl(serPort);
        notifyPositionEnableGUIProvider = new NotifyPositionEnableImpl(serPort);
        resetNodeGUIProvider = new ResetNodeImpl(serPort);
        resumeProgramGUIProvider = new ResumeProgramImpl(serPort);
        runHallHomingGUIProvider = new RunHallHomingImpl(serPort);
        runHomingSequenceGUIProvider = new RunHomingSequenceImpl(serPort);
        saveToEEPROMGUIProvider = new SaveToEEPROMImpl(serPort);
        setDigitalOutputGUIProvider = new SetDigitalOutputImpl(serPort);
        setHomePositionGUIProvider = new SetHomePositionImpl(serPort);
        setOutputDigitalGUIProvider = new SetOutputDigitalImpl(serPort);
        setOutputErrorGUIProvider = new SetOutputErrorImpl(serPort);
        setVelocityGUIProvider = new SetVelocityImpl(serPort);
        // The toggle helper is built like the others even though this class lists no toggle
        // interface among those it implements; toggleDigitalOutput below reaches it directly.
        toggleDigitalOutputGUIProvider = new ToggleDigitalOutputImpl(serPort);
        setSpeedGUIProvider = new SetSpeedImpl(serPort);
        setResponseModeGUIProvider = new SetResponseModeImpl(serPort);
    }

    /**
     * Estimates how long a move of the node to destination should take, as the millis value handed
     * to the move helper. The distance comes from the cached currentPosition, not from the device,
     * is divided by the speed last sent through setSpeed, and is scaled by speedFactor.
     */
    protected long calculateTime(Node node, int destination) {
        // Example: speedFactor 1000.0, cached position 100, destination 500 and speed 200 give
        // 1000 * 400 / 200 = 2000. The index must lie in 0..3 because each array holds four
        // entries; any other index throws ArrayIndexOutOfBoundsException.
        double tmp = (speedFactor * Math.abs(destination - currentPosition[node.getIndex()])) / currentSpeed[node.getIndex()];
        // A zero estimate, as when the destination equals the cached position or speedFactor is
        // 0.0, is replaced by 1000 so the wait still gets a nonzero timeout.
        if (tmp == 0f)
            tmp = 1000;
        // The cast drops the fractional part, so 2000.9 becomes 2000.
        return (long)tmp;
    }

    /**
     * Like the other single-argument commands here, this forwards the node unchanged and lets the
     * helper's IOException propagate; no cached state is touched.
     */
    @Override
    public void beginProgrammingSequence(Node node) throws IOException {
        beginProgrammingSequenceGUIProvider.beginProgrammingSequence(node);
    }

    @Override
    public void clearDigitalOutput(Node node) throws IOException {
        clearDigitalOutputGUIProvider.clearDigitalOutput(node);
    }

    @Override
    public void disableDrive(Node node) throws IOException {
        disableDriveGUIProvider.disableDrive(node);
    }

    @Override
    public void disableProgram(Node node) throws IOException {
        disableProgramGUIProvider.disableProgram(node);
    }

    /**
     * Forwards only; neither enabling nor disabling the drive resets the cached speed, position or
     * destination of the node.
     */
    @Override
    public void enableDrive(Node node) throws IOException {
        enableDriveGUIProvider.enableDrive(node);
    }

    @Override
    public void enableProgram(Node node) throws IOException {
        enableProgramGUIProvider.enableProgram(node);
    }

    @Override
    public void endProgramSequence(Node node) throws IOException {
        endProgramSequenceGUIProvider.endProgramSequence(node);
    }

    /**
     * Returns the status object built by the helper; this class keeps no copy of it.
     */
    @Override
    public GetActualHomingStatus.ActualHomingStatus getActualHomingStatus(Node node) throws IOException {
        return getActualHomingStatusGUIProvider.getActualHomingStatus(node);
    }

    @Override
    public GetActualStatus.ActualStatus getActualStatus(Node node) throws IOException {
        return getActualStatusGUIProvider.getActualStatus(node);
    }

    @Override
    public String getControllerSerialNumber(Node node) throws IOException {
        return getControllerSerialNumberGUIProvider.getControllerSerialNumber(node);
    }

    @Override
    public String getControllerType(Node node) throws IOException {
        return getControllerTypeGUIProvider.getControllerType(node);
    }

    @Override
    public int getCurrentActualVelocity(Node node) throws IOException {
        return getCurrentActualVelocityGUIProvider.getCurrentActualVelocity(node);
    }

    @Override
    public GetFaultStatus.FaultStatus getFaultStatus(Node node) throws IOException {
        return getFaultStatusGUIProvider.getFaultStatus(node);
    }

    /**
     * Reads through the helper; the result is not stored into maxSpeed, which setSpeed and
     * setVelocity clamp against.
     */
    @Override
    public int getMaximumSpeed(Node node) throws IOException {
        return getMaximumSpeedGUIProvider.getMaximumSpeed(node);
    }

    /**
     * The value read is not copied into negativeLimit, so the load-position methods keep clamping
     * against the cached array.
     */
    @Override
    public int getNegativeLimit(Node node) throws IOException {
        return getNegativeLimitGUIProvider.getNegativeLimit(node);
    }

    @Override
    public int getNodeNumber(Node node) throws IOException {
        return getNodeNumberGUIProvider.getNodeNumber(node);
    }

    @Override
    public GetOperationStatus.OperationStatus getOperationStatus(Node node) throws IOException {
        return getOperationStatusGUIProvider.getOperationStatus(node);
    }

    /**
     * Queries the helper each time. loadRelativePosition depends on this live value rather than on
     * the cached currentPosition, which only the moveAndWait overloads update.
     */
    @Override
    public int getPosition(Node node) throws IOException {
        return getPositionGUIProvider.getPosition(node);
    }

    /**
     * The value read is not copied into positiveLimit, so the load-position methods keep clamping
     * against the cached array.
     */
    @Override
    public int getPositiveLimit(Node node) throws IOException {
        return getPositiveLimitGUIProvider.getPositiveLimit(node);
    }

    /**
     * Returns the array as the helper built it; printEEPROM can write any such String array to a
     * stream.
     */
    @Override
    public String[] getProgramSequence(Node node) throws IOException {
        return getProgramSequenceGUIProvider.getProgramSequence(node);
    }

    @Override
    public GetStatus.Status getStatus(Node node) throws IOException {
        return getStatusGUIProvider.getStatus(node);
    }

    /**
     * Reads through the helper rather than returning the currentSpeed cache that calculateTime
     * divides by.
     */
    @Override
    public int getSpeed(Node node) throws IOException {
        return getSpeedGUIProvider.getSpeed(node);
    }

    /**
     * Reads through the helper; destinationPosition is the local record of the last loaded target
     * and is not refreshed from this value.
     */
    @Override
    public int getTargetPosition(Node node) throws IOException {
        return getTargetPositionGUIProvider.getTargetPosition(node);
    }

    @Override
    public int getTemperature(Node node) throws IOException {
        return getTemperatureGUIProvider.getTemperature(node);
    }

    @Override
    public int getVelocity(Node node) throws IOException {
        return getVelocityGUIProvider.getVelocity(node);
    }

    @Override
    public String getVersion(Node node) throws IOException {
        return getVersionGUIProvider.getVersion(node);
    }

    /**
     * Clamps the requested absolute target into this node's range from negativeLimit to
     * positiveLimit before sending it, and records the clamped value as the destination for later
     * moveAndWait calls. Example: with limits -100 and 1000, a request of 1500 is sent as 1000 and
     * -250 as -100.
     */
    @Override
    public void loadAbsolutePosition(Node node, int position) throws IOException {
        if (position > positiveLimit[node.getIndex()])
            position = positiveLimit[node.getIndex()];
        // The lower bound is applied second, so if a node's negative limit were above its positive
        // limit the negative limit would win. Both limit arrays start at zero, so while nothing
        // has been stored in them every target becomes 0.
        if (position < negativeLimit[node.getIndex()])
            position = negativeLimit[node.getIndex()];

        loadAbsolutePositionGUIProvider.loadAbsolutePosition(node, position);
        // Stored only after the helper call returns, so an IOException leaves the previous
        // destination in place.
        destinationPosition[node.getIndex()] = position;
    }

    /**
     * Turns a relative step into one that keeps the final position within this node's limits,
     * using the device's reported position as the base.
     */
    @Override
    public void loadRelativePosition(Node node, int position) throws IOException {
        // Costs a serial round trip and can throw IOException before anything is sent; the live
        // value is used instead of the cached currentPosition.
        int currentPos = getPosition(node);

        // Clamp the relative step so the target stays within the node's limits
        if (currentPos+position > positiveLimit[node.getIndex()])
            position = positiveLimit[node.getIndex()] - currentPos;
        // Example: position 900, step 300 and positive limit 1000 give a step of 100; position 50,
        // step -200 and negative limit -100 give a step of -150.
        if (currentPos+position < negativeLimit[node.getIndex()])
            position = negativeLimit[node.getIndex()] - currentPos;

        loadRelativePositionGUIProvider.loadRelativePosition(node, position);
        // The absolute destination is recorded as base plus clamped step, e.g. 900 + 100 = 1000,
        // so moveAndWait and calculateTime work with an absolute value.
        destinationPosition[node.getIndex()] = currentPos+position;
    }

    /**
     * Starts the move without waiting and without touching currentPosition, so the cached position
     * keeps its old value until a moveAndWait call.
     */
    @Override
    public void move(Node node) throws IOException {
        moveGUIProvider.move(node);
    }

    /**
     * Waits with a timeout from calculateTime, so the destination and speed should have been
     * recorded first through a load-position call and setSpeed. A TimeoutException or IOException
     * from the helper skips the cache update below.
     */
    public void moveAndWait(Node node) throws IOException, TimeoutException {
        // Both moveAndWait overloads send notifyPositionEnable before the move helper runs;
        // notifyPositionDisable is never sent by either.
        notifyPositionEnable(node);
        // The timeout is computed from the cached destination; e.g. speedFactor 1000.0, cached
        // position 0, destination 600 and speed 300 hand the helper 2000.
        moveAndWaitGUIProvider.moveAndWait(node, calculateTime(node,destinationPosition[node.getIndex()]));
        // The position is not read back; the move is assumed to have reached its destination.
        currentPosition[node.getIndex()] = destinationPosition[node.getIndex()];
    }

    /**
     * Same sequence as the one-argument overload, but the caller chooses the timeout and
     * calculateTime is not used.
     */
    @Override
    public void moveAndWait(Node node, long millis) throws IOException, TimeoutException {
        notifyPositionEnable(node);
        moveAndWaitGUIProvider.moveAndWait(node, millis);
        // The position is not read back; the move is assumed to have reached its destination.
        currentPosition[node.getIndex()] = destinationPosition[node.getIndex()];
    }

    @Override
    public void notifyPositionDisable(Node node) throws IOException {
        notifyPositionDisableGUIProvider.notifyPositionDisable(node);
    }

    @Override
    public void notifyPositionEnable(Node node) throws IOException {
        notifyPositionEnableGUIProvider.notifyPositionEnable(node);
    }

    /**
     * Forwards only; the cached limits, speed, position and destination of the node are left as
     * they were.
     */
    @Override
    public void resetNode(Node node) throws IOException {
        resetNodeGUIProvider.resetNode(node);
    }

    @Override
    public void resumeProgram(Node node) throws IOException {
        resumeProgramGUIProvider.resumeProgram(node);
    }

    @Override
    public void runHallHoming(Node node) throws IOException {
        runHallHomingGUIProvider.runHallHoming(node);
    }

    /**
     * Forwards only; currentPosition is not changed, so calculateTime keeps measuring from the
     * last position recorded by moveAndWait.
     */
    @Override
    public void runHomingSequence(Node node) throws IOException {
        runHomingSequenceGUIProvider.runHomingSequence(node);
    }

    /**
     * Forwards only; nothing cached in this class is saved or changed by it.
     */
    @Override
    public void saveToEEPROM(Node node) throws IOException {
        saveToEEPROMGUIProvider.saveToEEPROM(node);
    }

    @Override
    public void setDigitalOutput(Node node) throws IOException {
        setDigitalOutputGUIProvider.setDigitalOutput(node);
    }

    /**
     * Forwards only; currentPosition and destinationPosition are not reset to any home value.
     */
    @Override
    public void setHomePosition(Node node) throws IOException {
        setHomePositionGUIProvider.setHomePosition(node);
    }

    @Override
    public void setOutputDigital(Node node) throws IOException {
        setOutputDigitalGUIProvider.setOutputDigital(node);
    }

    @Override
    public void setOutputError(Node node) throws IOException {
        setOutputErrorGUIProvider.setOutputError(node);
    }

    /**
     * Clamps the speed to the range from 1 to maxSpeed, sends it and caches it for calculateTime.
     * Example: with maxSpeed 5000 a request of 8000 becomes 5000, and 0 or a negative value
     * becomes 1.
     */
    @Override
    public void setSpeed(Node node, int speed) throws IOException {
        if (speed > maxSpeed)
            speed = maxSpeed;
        // The lower bound is checked last, so the result is at least 1 even when maxSpeed is 0 or
        // negative; once setSpeed has run for a node, calculateTime therefore never divides by
        // zero for it.
        if (speed < 1)
            speed = 1;

        setSpeedGUIProvider.setSpeed(node, speed);
        // Cached only after a successful send; an IOException keeps the previous value.
        currentSpeed[node.getIndex()] = speed;
    }

    /**
     * Applies the same clamp as setSpeed, with the result at least 1, but does not write
     * currentSpeed, so calculateTime ignores a velocity set this way.
     */
    @Override
    public void setVelocity(Node node, int velocity) throws IOException {
        if (velocity > maxSpeed)
            velocity = maxSpeed;
        if (velocity < 1)
            velocity = 1;

        setVelocityGUIProvider.setVelocity(node, velocity);
    }

    public void toggleDigitalOutput(Node node) throws IOException {
        toggleDigitalOutputGUIProvider.toggleDigitalOutput(node);
    }

    /**
     * The mode value is passed through unchecked; any range rule is left to the helper.
     */
    @Override
    public void setResponseMode(Node node, int mode) throws IOException {
        setResponseModeGUIProvider.setResponseMode(node, mode);
    }

    /**
     * Writes each string of the array on its own line to the given stream, in array order; an
     * empty array writes nothing. It uses no serial port or helper and touches no device state.
     */
    public void printEEPROM(String[] eeprom, PrintStream stream) {
        for (int i = 0; i < eeprom.length; ++i) {
            stream.println(eeprom[i]);
        }
    }

    /**
     * Port last accepted by the constructor or setSerialPort; null until an open port is given.
     */
    protected UniRS232 serialPort = null;
    /**
     * Each helper field is null until assignSerialPortToImpls runs, and all of them are replaced
     * on every successful setSerialPort call.
     */
    protected BeginProgrammingSequenceGUIProvider beginProgrammingSequenceGUIProvider = null;
    protected ClearDigitalOutputGUIProvider clearDigitalOutputGUIProvider = null;
    protected DisableDriveGUIProvider disableDriveGUIProvider = null;
    protected DisableProgramGUIProvider disableProgramGUIProvider = null;
    protected EnableDriveGUIProvider enableDriveGUIProvider = null;
    protected EnableProgramGUIProvider enableProgramGUIProvider = null;
    protected EndProgramSequenceGUIProvider endProgramSequenceGUIProvider = null;
    protected GetActualHomingStatusGUIProvider getActualHomingStatusGUIProvider = null;
    protected GetActualStatusGUIProvider getActualStatusGUIProvider = null;
    protected GetControllerSerialNumberGUIProvider getControllerSerialNumberGUIProvider = null;
    protected GetControllerTypeGUIProvider getControllerTypeGUIProvider = null;
    protected GetCurrentActualVelocityGUIProvider getCurrentActualVelocityGUIProvider = null;
    protected GetFaultStatusGUIProvider getFaultStatusGUIProvider = null;
    protected GetMaximumSpeedGUIProvider getMaximumSpeedGUIProvider = null;
    protected GetNegativeLimitGUIProvider getNegativeLimitGUIProvider = null;
    protected GetNodeNumberGUIProvider getNodeNumberGUIProvider = null;
    protected GetOperationStatusGUIProvider getOperationStatusGUIProvider = null;
    protected GetPositionGUIProvider getPositionGUIProvider = null;
    protected GetPositiveLimitGUIProvider getPositiveLimitGUIProvider = null;
    protected GetProgramSequenceGUIProvider getProgramSequenceGUIProvider = null;
    protected GetStatusGUIProvider getStatusGUIProvider = null;
    protected GetSpeedGUIProvider getSpeedGUIProvider = null;
    protected GetTargetPositionGUIProvider getTargetPositionGUIProvider = null;
    protected GetTemperatureGUIProvider getTemperatureGUIProvider = null;
    protected GetVelocityGUIProvider getVelocityGUIProvider = null;
    protected GetVersionGUIProvider getVersionGUIProvider = null;
    protected LoadAbsolutePositionGUIProvider loadAbsolutePositionGUIProvider = null;
    protected LoadRelativePositionGUIProvider loadRelativePositionGUIProvider = null;
    protected MoveGUIProvider moveGUIProvider = null;
    protected MoveAndWaitGUIProvider moveAndWaitGUIProvider = null;
    protected NotifyPositionDisableGUIProvider notifyPositionDisableGUIProvider = null;
    protected NotifyPositionEnableGUIProvider notifyPositionEnableGUIProvider = null;
    protected ResetNodeGUIProvider resetNodeGUIProvider = null;
    protected ResumeProgramGUIProvider resumeProgramGUIProvider = null;
    protected RunHallHomingGUIProvider runHallHomingGUIProvider = null;
    protected RunHomingSequenceGUIProvider runHomingSequenceGUIProvider = null;
    protected SaveToEEPROMGUIProvider saveToEEPROMGUIProvider = null;
    protected SetDigitalOutputGUIProvider setDigitalOutputGUIProvider = null;
    protected SetHomePositionGUIProvider setHomePositionGUIProvider = null;
    protected SetOutputDigitalGUIProvider setOutputDigitalGUIProvider = null;
    protected SetOutputErrorGUIProvider setOutputErrorGUIProvider = null;
    protected SetSpeedGUIProvider setSpeedGUIProvider = null;
    protected SetVelocityGUIProvider setVelocityGUIProvider = null;
    protected ToggleDigitalOutputGUIProvider toggleDigitalOutputGUIProvider = null;
    protected SetResponseModeGUIProvider setResponseModeGUIProvider = null;

    protected Node[] nodes;
    /**
     * Per-node upper bound for both load-position methods, indexed by node.getIndex() with four
     * slots; this class only reads it and it starts at 0.
     */
    protected int[] positiveLimit = new int [4];
    /**
     * Per-node lower bound for both load-position methods, indexed like positiveLimit; this class
     * only reads it and it starts at 0.
     */
    protected int[] negativeLimit = new int [4];
    /**
     * Last speed sent by setSpeed for each node, at least 1 once set; it is the divisor in
     * calculateTime.
     */
    protected int[] currentSpeed = new int [4];
    /**
     * Cached position per node, written only by the moveAndWait overloads from destinationPosition
     * and read by calculateTime.
     */
    protected int[] currentPosition = new int [4];
    /**
     * Last target loaded per node, written after clamping by both load-position methods and read
     * by the moveAndWait overloads.
     */
    protected int[] destinationPosition = new int [4];
    /**
     * Upper bound for setSpeed and setVelocity; read but never assigned in this class, so it stays
     * 0 unless set from outside it.
     */
    protected int maxSpeed;
    /**
     * Scale applied in calculateTime to distance divided by speed; read but never assigned here,
     * and at 0.0 every estimate is 0 and becomes 1000.
     */
    protected double speedFactor;

    protected HashMap featureMap = new HashMap();

    /**
     * Newline-separated list that starts with its own name and pairs each method name of this
     * class with its JVM type descriptor, listing the constructor as <init>; e.g. setSpeed with a
     * Node and an int parameter is written with the descriptor ending in I)V.
     */
    private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nsetSerialPort,(Lcom/ralvadex/unirs232/UniRS232;)V\ngetSerialPort,()Lcom/ralvadex/unirs232/UniRS232;\nbeginProgrammingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nclearDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\ndisableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\ndisableProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nenableDrive,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nenableProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nendProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\ngetActualHomingStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualhomingstatus/GetActualHomingStatus$ActualHomingStatus;\ngetActualStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getactualstatus/GetActualStatus$ActualStatus;\ngetControllerSerialNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\ngetControllerType,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\ngetCurrentActualVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetFaultStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getfaultstatus/GetFaultStatus$FaultStatus;\ngetMaximumSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetNegativeLimit,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetNodeNumber,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetOperationStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getoperationstatus/GetOperationStatus$OperationStatus;\ngetPosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetPositiveLimit,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetProgramSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)[Ljava/lang/String;\ngetStatus,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Lcom/ralvadex/omnidriver/accessories/mikropack/commands/getstatus/GetStatus$Status;\ngetSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetTargetPosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetTemperature,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)I\ngetVersion,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)Ljava/lang/String;\nloadAbsolutePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\nloadRelativePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\nmove,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nmoveAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nmoveAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;J)V\nnotifyPositionDisable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nnotifyPositionEnable,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nresetNode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nresumeProgram,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nrunHallHoming,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nrunHomingSequence,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsaveToEEPROM,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsetDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsetHomePosition,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsetOutputDigital,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsetOutputError,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsetSpeed,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\nsetVelocity,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\ntoggleDigitalOutput,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\nsetResponseMode,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;I)V\nprintEEPROM,([Ljava/lang/String;Ljava/io/PrintStream;)V\n";
}
