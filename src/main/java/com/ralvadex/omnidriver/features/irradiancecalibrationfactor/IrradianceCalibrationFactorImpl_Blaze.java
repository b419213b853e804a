/*
 * Reads and writes the irradiance calibration through a binary-protocol device. Getters query a
 * message type and decode little-endian floats from the reply. Setters encode floats and send
 * them. A null reply, a too-short reply or a false send result becomes an IOException. Factors are
 * widened from float to double on read and narrowed to float on write, so precision beyond float
 * is lost on a round trip.
 */
package com.ralvadex.omnidriver.features.irradiancecalibrationfactor;

import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Irradiance calibration through binary-protocol messages: the factors travel as little-endian
 * floats, one per pixel, and the collection area as one float in square centimetres.
 */
public class IrradianceCalibrationFactorImpl_Blaze extends IrradianceCalibrationFactorImpl {

    protected static final int GET_FACTORS = 0x182001;
    protected static final int GET_COLLECTION_AREA = 0x182003;
    protected static final int SET_FACTORS = 0x182011;
    protected static final int SET_COLLECTION_AREA = 0x182013;

    protected OceanBinaryProtocolProvider device;

    public IrradianceCalibrationFactorImpl_Blaze(OceanBinaryProtocolProvider device, USBInterface usbInt) {
        super(usbInt);
        this.device = device;
    }

    public double[] getIrradianceCalibrationFactors() throws IOException {
        byte[] data = device.queryDevice(GET_FACTORS, null);
        if (null == data) {
            throw new IOException("Failed to read irradiance calibration factors.");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The reply length fixes the factor count, and trailing bytes past a multiple of four are
        // dropped; for example, a 10-byte reply yields 2 factors and a 0-byte reply yields an
        // empty array.
        double[] factors = new double[data.length / 4];
        for (int i = 0; i < factors.length; i++) {
            factors[i] = buffer.getFloat();
        }
        return factors;
    }

    public void setIrradianceCalibrationFactors(double[] factors) throws IOException {
        // Each factor takes four bytes, so 512 factors make a 2048-byte message. A value beyond
        // the float range becomes infinity when cast.
        ByteBuffer buffer = ByteBuffer.allocate(factors.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (double factor : factors) {
            buffer.putFloat((float) factor);
        }
        if (!device.sendCommandToDevice(SET_FACTORS, buffer.array())) {
            throw new IOException("Failed to write irradiance calibration factors.");
        }
    }

    public double getCollectionArea() throws IOException {
        byte[] data = device.queryDevice(GET_COLLECTION_AREA, null);
        // Fewer than four bytes cannot hold the float, so that reply counts as a failed read, just
        // as a null reply does.
        if (null == data || data.length < 4) {
            throw new IOException("Failed to read collection area.");
        }
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    /** @return true when the device reports a collection area */
    public boolean hasCollectionArea() {
        // Probes with a real read, so each call costs one device round trip, and any read failure
        // is reported as no collection area.
        try {
            getCollectionArea();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setCollectionArea(double area) throws IOException {
        byte[] data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) area).array();
        if (!device.sendCommandToDevice(SET_COLLECTION_AREA, data)) {
            throw new IOException("Failed to write collection area.");
        }
    }
}
