package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.spectrometer.Configuration;

import java.io.IOException;

/**
 * Bench and detector of an STS, read from and written to the device's binary-protocol fields.
 */
public class STSConfiguration extends Configuration {

    public STSConfiguration(STSBase spectrometer) throws IOException {
        super(spectrometer);
    }

    /** Reads every field of the bench and detector; a field the device does not answer is "". */
    public void getConfigurationFromSpectrometer() throws IOException {
        STSBase sts = (STSBase) spectrometer;
        STSBench stsBench = new STSBench();
        stsBench.setID(sts.readText(STSBase.BENCH_ID));
        stsBench.setSerialNumber(sts.readText(STSBase.BENCH_SERIAL_NUMBER));
        stsBench.setSlitSize(sts.readText(STSBase.SLIT_WIDTH));
        stsBench.setFilterWavelength(sts.readText(STSBase.FILTER));
        stsBench.setGrating(sts.readText(STSBase.GRATING));
        stsBench.setFiberDiameter(sts.readText(STSBase.FIBER_DIAMETER));
        stsBench.setUsableShutter("1".equals(sts.readText(STSBase.SHUTTER)));
        bench = stsBench;
        detector.setSerialNumber(sts.readText(STSBase.DETECTOR_SERIAL_NUMBER));
        detector.setArrayCoatingMfg(sts.readText(STSBase.ARRAY_COATING));
    }

    /** Writes every field; the first the device refuses ends the write with an IOException. */
    public void setConfigurationToSpectrometer() throws IOException {
        STSBase sts = (STSBase) spectrometer;
        sts.writeText(STSBase.BENCH_ID, bench.getID());
        sts.writeText(STSBase.BENCH_SERIAL_NUMBER, bench.getSerialNumber());
        sts.writeText(STSBase.SLIT_WIDTH, bench.getSlitSize());
        sts.writeText(STSBase.FILTER, bench.getFilterWavelength());
        sts.writeText(STSBase.GRATING, bench.getGrating());
        sts.writeText(STSBase.FIBER_DIAMETER, bench.getFiberDiameter());
        sts.writeText(STSBase.SHUTTER, bench.hasShutter() ? "1" : "0");
        sts.writeText(STSBase.DETECTOR_SERIAL_NUMBER, detector.getSerialNumber());
        sts.writeText(STSBase.ARRAY_COATING, detector.getArrayCoatingMfg());
    }
}
