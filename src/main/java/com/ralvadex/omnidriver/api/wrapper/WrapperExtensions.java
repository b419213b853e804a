/*
 * Adds extra spectrometer operations to a parent Wrapper by reading and writing that wrapper's
 * shared state: the spectrometerAssemblyCollection list that spectrometerIndex indexes into, the
 * lastException slot, the keyIsInserted and privilegeLevel gates, and the rawSpectrumMode flag.
 * Most methods fetch the SpectrometerAssembly at an index, take its spectrometer, and ask it for a
 * feature controller by implementation class, where a null controller means the feature is absent.
 * Failures mostly do not propagate. Many methods clear lastException, store any caught exception
 * there, and return a sentinel such as -1, 0, false, null or an empty array. setWrapper must run
 * first, because every method except demonstrateArcoptixSpectrometer and getNetworkInterface
 * dereferences _wrapper.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl;
import com.ralvadex.omnidriver.features.battery.Battery;
import com.ralvadex.omnidriver.features.battery.BatteryImpl;
import com.ralvadex.omnidriver.features.dac.AnalogDac;
import com.ralvadex.omnidriver.features.dac.AnalogDacImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.networksource.MulticastRemoteDevice;
import com.ralvadex.omnidriver.features.networksource.MulticastScan;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPI;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPIImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThreshold;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricWrapper;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerAssembly;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.apex.Apex;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeNetwork;
import com.ralvadex.omnidriver.spectrometer.flamex.OceanFxNetwork;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;
import com.ralvadex.omnidriver.spectrometer.mayalsl.MayaLSL;
import com.ralvadex.omnidriver.spectrometer.mayapro2000.MayaPro2000;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class WrapperExtensions {
    /**
     * Parent wrapper whose fields hold all the state this class works on. It stays null until
     * setWrapper is called, so any earlier call that reads it throws a NullPointerException.
     */
    private Wrapper _wrapper = null;

    /**
     * Package-private so that only code in this package can attach the parent. Calling it again
     * replaces the parent, and later calls then act on the new wrapper's collection and flags.
     */
    void setWrapper(Wrapper parentWrapper) {
        _wrapper = parentWrapper;
    }

    /**
     * Reads numBytes bytes from the given I2C address. On failure it returns the one-byte array
     * {-1}. A real one-byte read of -1 looks the same, so callers must check whether lastException
     * is non-null to tell the two apart.
     */
    public byte[] getI2CBytes(I2CBus i2cbus, byte address, byte numBytes) {
        // Cleared first so that a stale exception from an earlier call is not mistaken for a
        // failure of this one.
        _wrapper.lastException = null;
        try {
            return i2cbus.getI2CBytes(address, numBytes);
        } catch (Exception exception) {
            _wrapper.lastException = exception;
        }
        byte[] errorResult = new byte[1];
        errorResult[0] = -1;
        return errorResult;
    }

    /**
     * Returns 1 when the bus write completes and 0 when it throws, with the exception left in
     * lastException. There is no partial-success value.
     */
    public int setI2CBytes(I2CBus i2cbus, byte address, byte numBytes, byte[] i2C) {
        _wrapper.lastException = null;
        try {
            i2cbus.setI2CBytes(address, numBytes, i2C);
            return 1;
        } catch (Exception exception) {
            _wrapper.lastException = exception;
        }
        return 0;
    }

    /**
     * Shortcut that checks channel 0, the only channel on a single-channel device.
     */
    public boolean isSpectrumValid(int spectrometerIndex) {
        return isSpectrumValid(spectrometerIndex, 0);
    }

    /**
     * Delegates to the assembly at spectrometerIndex. An out-of-range index throws from the
     * collection lookup instead of returning false.
     */
    public boolean isSpectrumValid(int spectrometerIndex, int channelIndex) {
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).isSpectrumValid(channelIndex);
    }

    /**
     * Returns an empty array, never null, in every failure case. The callers can tell "no bad
     * pixels" apart from an error only through lastException, which is set for a missing key, a
     * missing feature and an IOException, but not when the device returns a null array.
     */
    public short[] getBadPixels(int spectrometerIndex) {
        _wrapper.lastException = null;
        // The call is allowed only when a key is inserted and privilegeLevel is exactly 0. Any
        // other level, positive or negative, is refused.
        if ((!_wrapper.keyIsInserted) || (_wrapper.privilegeLevel != 0)) {
            _wrapper.lastException = new Exception("key not inserted");
            return new short[0];
        }
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        // getFeatureController returns null when this spectrometer has no bad-pixel feature, and
        // that null is handled just below.
        BadPixelRemoval badPixelRemoval = (BadPixelRemoval) usbSpectrometer.getFeatureController(BadPixelRemovalImpl.class);
        if (badPixelRemoval == null) {
            _wrapper.lastException = new Exception("bad pixels not supported by this spectrometer");
            return new short[0];
        }

        try {
            int[] badPixelArray_int = badPixelRemoval.getBadPixelsFromSpectrometer();
            if (badPixelArray_int == null) {
                return new short[0];
            }


            // Narrows each int pixel index to a short. Values outside -32768..32767 wrap under
            // Java's narrowing rules. For example, 70000 becomes 70000 - 65536 = 4464.
            short[] badPixelArray_short = new short[badPixelArray_int.length];

            for (int index = 0; index < badPixelArray_short.length; index++) {
                badPixelArray_short[index] = (short) badPixelArray_int[index];

            }

            return badPixelArray_short;
        } catch (IOException exception) {
            _wrapper.lastException = exception;
        }
        return new short[0];
    }

    /**
     * Write counterpart of getBadPixels. It widens the shorts to ints, stores them in the feature,
     * and then pushes them to the device. Unlike the getter, it returns false for a missing key or
     * missing feature without setting lastException.
     */
    public boolean setBadPixels(int spectrometerIndex, short[] badPixelArray) {
        _wrapper.lastException = null;
        if ((!_wrapper.keyIsInserted) || (_wrapper.privilegeLevel != 0)) {
            return false;
        }
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        BadPixelRemoval badPixelRemoval = (BadPixelRemoval) usbSpectrometer.getFeatureController(BadPixelRemovalImpl.class);
        if (badPixelRemoval == null) {
            return false;
        }
        try {
            int[] integerBadPixelArray = new int[badPixelArray.length];
            for (int jj = 0; jj < badPixelArray.length; jj++) {
                integerBadPixelArray[jj] = (int) badPixelArray[jj];
            }
            // The order matters: setBadPixels only updates the feature's list, and
            // setBadPixelsToSpectrometer then sends that list. If the second call throws, the list
            // has already been changed but the device may not have been updated.
            badPixelRemoval.setBadPixels(integerBadPixelArray);
            badPixelRemoval.setBadPixelsToSpectrometer();
            return true;
        } catch (IOException exception) {
            _wrapper.lastException = exception;
        }
        return false;
    }

    // ====================  Number of Channels ===========================
    public int getNumberOfChannels(int spectrometerIndex) {
        // Counts every channel of the assembly, whether enabled or not. Compare
        // getNumberOfEnabledChannels, which asks the spectrometer itself.
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getNumberOfChannels();
    }

    public int getNumberOfEnabledChannels(int spectrometerIndex) {
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer().getNumberOfEnabledChannels();
    }

    public boolean isChannelEnabled(int spectrometerIndex, int channelIndex) {
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).isChannelEnabled(channelIndex);
    }

    /**
     * Picks the source of the saturation level by the spectrometer's concrete class. NIRQuest
     * reads it through the thermoelectric feature, while MayaPro2000, Apex and MayaLSL read it
     * through the saturation-threshold feature. Any other model, or a listed model without the
     * matching feature, gives -1.
     */
    public int getSaturationIntensity(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        if (usbSpectrometer instanceof NIRQuest) {
            if (!_wrapper.isFeatureSupportedThermoElectric(spectrometerIndex)) {
                return -1;
            }
            ThermoElectricWrapper thermoElectricFeature = _wrapper.getFeatureControllerThermoElectric(spectrometerIndex);
            return thermoElectricFeature.getSaturationIntensity();
        } else if ((usbSpectrometer instanceof MayaPro2000) || (usbSpectrometer instanceof Apex) || (usbSpectrometer instanceof MayaLSL)) {
            if (!_wrapper.isFeatureSupportedSaturationThreshold(spectrometerIndex)) {
                return -1;
            }
            SaturationThreshold saturationThresholdFeature = _wrapper.getFeatureControllerSaturationThreshold(spectrometerIndex);
            return saturationThresholdFeature.getSaturationThreshold();
        }
        return -1;//not supported
    }

    /**
     * Uses the same model dispatch as getSaturationIntensity but applies the same key and
     * privilegeLevel gate as the bad-pixel methods. It returns false when refused or unsupported,
     * and it does not touch lastException.
     */
    public boolean setSaturationIntensity(int spectrometerIndex, int saturationIntensity) {
        if (!_wrapper.keyIsInserted) {
            return false;
        }
        if (_wrapper.privilegeLevel != 0) {
            return false;
        }
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        if (usbSpectrometer instanceof NIRQuest) {
            if (!_wrapper.isFeatureSupportedThermoElectric(spectrometerIndex)) {
                return false;
            }
            ThermoElectricWrapper thermoElectricFeature = _wrapper.getFeatureControllerThermoElectric(spectrometerIndex);
            // The result of the thermoelectric setter is passed through. The fixed string is
            // forwarded as a second argument that the feature's setter requires.
            return thermoElectricFeature.setSaturationIntensity(saturationIntensity, "wpT379hLw");
        } else if ((usbSpectrometer instanceof MayaPro2000) || (usbSpectrometer instanceof Apex) || (usbSpectrometer instanceof MayaLSL)) {
            if (!_wrapper.isFeatureSupportedSaturationThreshold(spectrometerIndex)) {
                return false;
            }
            SaturationThreshold saturationThresholdFeature = _wrapper.getFeatureControllerSaturationThreshold(spectrometerIndex);
            // This setter returns nothing, so the threshold branch reports true whenever the
            // feature exists.
            saturationThresholdFeature.setSaturationThreshold(saturationIntensity, "wpT379hLw");
            return true;
        }
        return false;//not supported
    }

    /**
     * Sets only the shared rawSpectrumMode flag on the wrapper. Code that reads spectra through
     * the wrapper is what reacts to it. The key and privilegeLevel 0 gate applies here but not to
     * disableRawSpectrumMode.
     */
    public boolean enableRawSpectrumMode() {
        if (!_wrapper.keyIsInserted) {
            return false;
        }
        if (_wrapper.privilegeLevel != 0) {
            return false;
        }
        _wrapper.rawSpectrumMode = true;

        return true;
    }


    /**
     * Console walkthrough of the Arcoptix transport. It connects to a hub on a fixed host and
     * port, claims the first discovered spectrometer, sets gain 0 and then 3 while reading each
     * back, takes one spectrum and prints its first ten pixels. It then blocks on standard input
     * before disconnecting.
     */
    public void demonstrateArcoptixSpectrometer() {
        ArcoptixTransport anir = new ArcoptixTransport();

        String hubaddress = "10.120.19.134";
        int port = 7654;
        boolean success = anir.connectToHub(hubaddress, port);

        if (!success) {
            System.out.println("ERROR: unable to connect to the ARCOhub");
            return;
        }
        System.out.println("We successfully connected to the ARCOhub");

        int index;
        // A no-operation command sent before the discovery query.
        anir.nop();

        int numberOfDiscoveredSpectrometers = anir.getNumberOfDiscoveredSpectrometers();
        if (numberOfDiscoveredSpectrometers == 0) {
            System.out.println("No spectrometers were discovered, exiting.");
            anir.disconnect();
            return;
        }
        System.out.println("number of discovered spectrometers = " + numberOfDiscoveredSpectrometers);

        // Always takes discovery slot 0. The count check above ensures that slot exists.
        String serialNumber = anir.getSerialNumber(0);
        success = anir.claimSpectrometer(serialNumber);
        if (!success) {
            System.out.println("claimSpectrometer() failed");
            anir.disconnect();
            return;
        }
        System.out.println("claimSpectrometer() was successful");

        anir.setGain(0);
        System.out.println("gain initially set to " + anir.getGain());

        anir.setGain(3);
        System.out.println("gain now set to " + anir.getGain());

        double[] spectrumPixelArray = anir.getSpectrum();
        if (spectrumPixelArray == null) {
            System.out.println("ERROR: returned spectrum array is null");
        } else {
            System.out.println("number of pixels = " + spectrumPixelArray.length);
            System.out.println("saturation = " + anir.getSaturationRatio());

            for (index = 0; index < 10; index++) {
                System.out.println("pixel[" + index + "] = " + spectrumPixelArray[index]);
            }
        }
        System.out.println("Hit <cr> to exit");
        try {
            // Waits until one byte arrives on standard input, so the connection stays open until
            // the user presses return. A read error is ignored and the method then disconnects as
            // usual.
            System.in.read();
        } catch (IOException e) {
        }
        System.out.println("Now exiting");
        anir.disconnect();
    }

    /**
     * Not gated by the key, so raw mode can always be turned off.
     */
    public void disableRawSpectrumMode() {
        _wrapper.rawSpectrumMode = false;
    }

    /**
     * Runs a multicast discovery and formats one line per responding device: remote IP and port,
     * serial number, and the local IP it was reached on. The result always starts with the
     * "Networks found:" header. On an IOException the text built so far is returned and the error
     * is only printed, not stored in lastException.
     */
    public String getNetworkInterface() {
        StringBuilder sb = new StringBuilder();
        sb.append("Networks found:\n");

        try {
            MulticastScan mcScan = new MulticastScan();

            List<MulticastRemoteDevice> remoteDevices = mcScan.doMulticastScan();
            for (MulticastRemoteDevice remoteDevice : remoteDevices) {
                sb.append(String.format("Remote IP: %s : %d  %s   Local IP: %s\n",
                        remoteDevice.getIPAddress(), remoteDevice.getPortNum(),
                        remoteDevice.getSerialNumber(), remoteDevice.getLocalIPAddress()));
            }
        } catch (IOException ex) {
            System.out.println(String.format("IOException"));
        }

        return sb.toString();
    }


    /**
     * Opens a network spectrometer and returns its index in the wrapper's collection, or -1 on
     * failure. Only the types "Jaz-(Network)", "OceanHDX" and "OceanFX" are accepted, compared
     * without regard to case. If a network spectrometer with the same address is already listed,
     * its index is returned and no new socket is opened.
     */
    public int openRemoteSpectrometer(String deviceAddress, String deviceType) {
        final int DEFAULT_JAZ_PORT = 7654;
        final int DEFAULT_BLAZE_PORT = 57357;
        _wrapper.lastException = null;
        Socket socket = null;

        if (
                (deviceType.compareToIgnoreCase("Jaz-(Network)") != 0) &&
                        (deviceType.compareToIgnoreCase("OceanHDX") != 0) &&
                        (deviceType.compareToIgnoreCase("OceanFX") != 0)
                ) {
            return -1;
        }

        // Check for an existing device with this IP address
        for (int index = 0; index < _wrapper.spectrometerAssemblyCollection.size(); index++) {
            Spectrometer spectrometer =
                    ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(index)).getSpectrometer();
            if (spectrometer instanceof NetworkSpectrometer) {
                // The address match is exact and case-sensitive. A different spelling of the same
                // host therefore opens a second connection.
                if (deviceAddress.compareTo(((NetworkSpectrometer) spectrometer).getAddress()) == 0) {
                    // Already open
                    return index;
                }
            }
        }

        // Open network socket for network spectrometer
        try {
            // OceanHDX and OceanFX share DEFAULT_BLAZE_PORT. The type check above leaves only Jaz
            // for the else branch, which uses DEFAULT_JAZ_PORT.
            if ((0 == deviceType.compareToIgnoreCase("OceanHDX")) ||
                    (0 == deviceType.compareToIgnoreCase("OceanFX"))) {
                socket = new Socket(deviceAddress, DEFAULT_BLAZE_PORT);
            } else {
                socket = new Socket(deviceAddress, DEFAULT_JAZ_PORT);
            }
        } catch (UnknownHostException exception) {
            _wrapper.lastException = exception;
            return -1;
        } catch (IOException exception) {
            _wrapper.lastException = exception;
            return -1;
        }

        // Socket Open
        try {
            // A timeout of 0 makes reads block indefinitely. Disabling linger means close returns
            // at once, and the linger value of 1 is then ignored.
            socket.setSoTimeout(0);
            socket.setSoLinger(false, 1);
            NetworkSpectrometer networkSpectrometer = null;
            // OceanHDX maps to BlazeNetwork, OceanFX to OceanFxNetwork and Jaz to JazNetwork. The
            // spectrometer constructors take ownership of the open socket.
            if (0 == deviceType.compareToIgnoreCase("OceanHDX")) {
                networkSpectrometer = new BlazeNetwork(socket);
            } else if (0 == deviceType.compareToIgnoreCase("OceanFX")) {
                networkSpectrometer = new OceanFxNetwork(socket);
            } else if (0 == deviceType.compareToIgnoreCase("Jaz-(Network)")) {
                networkSpectrometer = new JazNetwork(socket);
            } else {
                return -1;  // Invalid network device type
            }
            _wrapper.spectrometerAssemblyCollection.add(new SpectrometerAssembly(networkSpectrometer));
        } catch (Exception exception) {
            _wrapper.lastException = exception;
            try {
                // On a construction or setup failure the socket is closed here, since nothing else
                // holds it. Errors from closing are swallowed so that the original exception stays
                // in lastException.
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (Exception exception2) {
            }
            return -1;
        }

        // The new assembly was appended last, so its index is size minus 1. For example, with 2
        // devices already listed, the new one is at index 2.
        return _wrapper.spectrometerAssemblyCollection.size() - 1;
    }

    // null if no key is inserted
    public AutoNull getFeatureControllerAutonull(int spectrometerIndex) {
        if (!_wrapper.keyIsInserted) {
            return null;
        }
        USBSpectrometer usbSpectrometer =
                (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        return (AutoNull) usbSpectrometer.getFeatureController(AutoNullImpl.class);
    }

    // false if no key is inserted
    public boolean isFeatureSupportedAutonull(int spectrometerIndex) {
        if (!_wrapper.keyIsInserted) {
            return false;
        }
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        // The controller is fetched only to test it for null.
        AutoNull autonulling = (AutoNull) usbSpectrometer.getFeatureController(AutoNullImpl.class);
        return (autonulling == null) ? false : true;
    }


    /**
     * Not gated by the key, unlike the AutoNull and AnalogDac getters. It returns null when the
     * device lacks throughput support.
     */
    public Throughput getFeatureControllerThroughput(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        return (Throughput) usbSpectrometer.getFeatureController(ThroughputImpl.class);
    }

    public boolean isFeatureSupportedThroughput(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        Throughput throughput = (Throughput)
                usbSpectrometer.getFeatureController(ThroughputImpl.class);
        return (throughput == null) ? false : true;
    }

// ================= Enhanced Battery ======================
    public Battery getFeatureControllerBattery(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer =
                (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        return (Battery) usbSpectrometer.getFeatureController(BatteryImpl.class);
    }

    public boolean isFeatureSupportedBattery(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        Battery battery = (Battery) usbSpectrometer.getFeatureController(BatteryImpl.class);
        return (battery == null) ? false : true;
    }


    // null if no key is inserted
    public AnalogDac getFeatureControllerAnalogDac(int spectrometerIndex) {
        if (!_wrapper.keyIsInserted) {
            return null;
        }
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        return (AnalogDac) usbSpectrometer.getFeatureController(AnalogDacImpl.class);
    }

    /**
     * No key check here, so this can report true while getFeatureControllerAnalogDac returns null
     * because no key is inserted. It uses the uncast lookup because only nullness matters.
     */
    public boolean isFeatureSupportedAnalogDac(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        Object featureController = usbSpectrometer.getFeatureControllerUncast(AnalogDacImpl.class);
        return (featureController == null) ? false : true;
    }

// ===============Advanced Version =========================
    public AdvancedVersion getFeatureControllerAdvancedVersion(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        return (AdvancedVersion) usbSpectrometer.getFeatureController(AdvancedVersionImpl.class);
    }

    /**
     * Null test on the uncast lookup. A non-null controller means the spectrometer supports the
     * feature.
     */
    public boolean isFeatureSupportedAdvancedVersion(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        Object featureController = usbSpectrometer.getFeatureControllerUncast(AdvancedVersionImpl.class);
        return (featureController == null) ? false : true;
    }


    /**
     * Returns null when the spectrometer has no OceanSPI feature. isFeatureSupportedOceanSPI gives
     * the same answer as a boolean.
     */
    public OceanSPI getFeatureControllerOceanSPI(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        return (OceanSPI) usbSpectrometer.getFeatureController(OceanSPIImpl.class);
    }

    public boolean isFeatureSupportedOceanSPI(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        Object featureController = usbSpectrometer.getFeatureControllerUncast(OceanSPIImpl.class);
        return (featureController == null) ? false : true;
    }

    // null if the spectrometer has no "Flame_DA_VN" plug-in
    public VIS_NIR_LightSource getFeatureController_VIS_NIR_LightSource(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        // The VIS-NIR light source is reached through the plug-in provider instead of a feature
        // class of its own. A device without a provider yields null straight away.
        PlugInProviderImpl pluginProvider = (PlugInProviderImpl)
                usbSpectrometer.getFeatureController(PlugInProviderImpl.class);
        if (pluginProvider == null) {
            return null;
        }

        try {
            SpectrometerPlugIn[] spectrometerPluginArray = pluginProvider.getPlugIns();
            for (int jj = 0; jj < spectrometerPluginArray.length; jj++) {
                // The name must match exactly, case included. The first plug-in with that name is
                // cast and returned, and any later duplicates are ignored.
                if (spectrometerPluginArray[jj].getName().compareTo("Flame_DA_VN") == 0) {
                    return (VIS_NIR_LightSource) spectrometerPluginArray[jj];
                }
            }
        } catch (IOException exception) {
            // A failure to list plug-ins is only printed. The method then returns null, the same
            // as when no plug-in matches.
            System.out.println(exception);
        }

        return null;
    }

    /**
     * Uses the same lookup as getFeatureController_VIS_NIR_LightSource, so both agree. An
     * IOException while listing plug-ins is printed and reported as false.
     */
    public boolean isFeatureSupported_VIS_NIR_LightSource(int spectrometerIndex) {
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly)
                _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        PlugInProviderImpl pluginProvider = (PlugInProviderImpl)
                usbSpectrometer.getFeatureController(PlugInProviderImpl.class);
        if (pluginProvider == null) {
            return false;
        }

        try {
            SpectrometerPlugIn[] spectrometerPluginArray = pluginProvider.getPlugIns();
            for (int jj = 0; jj < spectrometerPluginArray.length; jj++) {
                if (spectrometerPluginArray[jj].getName().compareTo("Flame_DA_VN") == 0) {
                    return true;
                }
            }
        } catch (IOException exception) {
            System.out.println(exception);
        }
        return false;
    }

    /**
     * Lists the no-argument constructor and each public method name with its JVM type descriptor,
     * one per line. For example, "(I)Z" takes an int and returns a boolean, and "(I[S)Z" takes an
     * int and a short array and returns a boolean.
     */
    private static String __extern__ =
            "__extern__\n" +
                    "<init>,()V\n" +
                    "getI2CBytes,(Lcom/ralvadex/omnidriver/features/i2cbus/I2CBus;BB)[B\n" +
                    "setI2CBytes,(Lcom/ralvadex/omnidriver/features/i2cbus/I2CBus;BB[B)I\n" +
                    "isSpectrumValid,(I)Z\n" +
                    "isSpectrumValid,(II)Z\n" +
                    "getBadPixels,(I)[S\n" +
                    "setBadPixels,(I[S)Z\n" +
                    "getNumberOfChannels,(I)I\n" +
                    "getNumberOfEnabledChannels,(I)I\n" +
                    "isChannelEnabled,(II)Z\n" +
                    "getSaturationIntensity,(I)I\n" +
                    "setSaturationIntensity,(II)Z\n" +
                    "enableRawSpectrumMode,()Z\n" +
                    "demonstrateArcoptixSpectrometer,()V\n" +
                    "disableRawSpectrumMode,()V\n" +
                    "getNetworkInterface,()Ljava/lang/String;\n" +
                    "openRemoteSpectrometer,(Ljava/lang/String;Ljava/lang/String;)I\n" +
                    "getFeatureControllerAutonull,(I)Lcom/ralvadex/omnidriver/features/autonull/AutoNull;\n" +
                    "isFeatureSupportedAutonull,(I)Z\n" +
                    "getFeatureControllerThroughput,(I)Lcom/ralvadex/omnidriver/features/throughput/Throughput;\n" +
                    "isFeatureSupportedThroughput,(I)Z\n" +
                    "getFeatureControllerBattery,(I)Lcom/ralvadex/omnidriver/features/battery/Battery;\n" +
                    "isFeatureSupportedBattery,(I)Z\n" +
                    "getFeatureControllerAnalogDac,(I)Lcom/ralvadex/omnidriver/features/dac/AnalogDac;\n" +
                    "isFeatureSupportedAnalogDac,(I)Z\n" +
                    "getFeatureControllerAdvancedVersion,(I)Lcom/ralvadex/omnidriver/features/advancedversion/AdvancedVersion;\n" +
                    "isFeatureSupportedAdvancedVersion,(I)Z\n" +
                    "getFeatureControllerOceanSPI,(I)Lcom/ralvadex/omnidriver/features/oceanspi/OceanSPI;\n" +
                    "isFeatureSupportedOceanSPI,(I)Z\n" +
                    "getFeatureController_VIS_NIR_LightSource,(I)Lcom/ralvadex/omnidriver/features/visnirlightsource/VIS_NIR_LightSource;\n" +
                    "isFeatureSupported_VIS_NIR_LightSource,(I)Z\n";
}
