/*
 * Holds a channel's calibration: a cubic that maps pixel index to wavelength, a polynomial of up
 * to seventh order that divides raw counts to correct nonlinearity, and a stray light value. With
 * the defaults, the wavelength equals the pixel index and counts pass through unchanged. The array
 * getters return copies, and the copy constructor clones both arrays, so a copy's setters do not
 * change the source.
 */
package com.ralvadex.omnidriver.spectrometer;

/**
 * Wavelength calibration (a third-order polynomial of the pixel index), nonlinearity correction
 * (a polynomial of the count, up to seventh order) and stray light coefficients of a channel.
 */
public class Coefficients {

    /**
     * Index 0 is the intercept and index 3 the cubic term; the default makes the wavelength equal
     * the pixel index.
     */
    private double[] wl = { 0.0, 1.0, 0.0, 0.0 };

    private double[] nl = { 1.0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Highest nonlinearity term used; correctNonlinearity reads nl[0..nlOrder], so the order must
     * stay within 0 to 7.
     */
    private int nlOrder = 0;

    private double strayLight = 0.0;

    public Coefficients() {
    }

    /** Copies the coefficients of another. */
    public Coefficients(Coefficients other) {
        wl = other.wl.clone();
        nl = other.nl.clone();
        nlOrder = other.nlOrder;
        strayLight = other.strayLight;
    }

    public double getWlIntercept() { return wl[0]; }

    public void setWlIntercept(double value) { wl[0] = value; }

    public double getWlFirst() { return wl[1]; }

    public void setWlFirst(double value) { wl[1] = value; }

    public double getWlSecond() { return wl[2]; }

    public void setWlSecond(double value) { wl[2] = value; }

    public double getWlThird() { return wl[3]; }

    public void setWlThird(double value) { wl[3] = value; }

    public double[] getWlCoefficients() { return wl.clone(); }

    public void setWlCoefficients(double[] coefficients) {
        // Entries the argument lacks become zero and extras are ignored; for example, {500, 0.2}
        // gives 500 + 0.2 * pixel.
        wl = new double[] { 0.0, 0.0, 0.0, 0.0 };
        System.arraycopy(coefficients, 0, wl, 0, Math.min(4, coefficients.length));
    }

    public double getNlCoef0() { return nl[0]; }
    public double getNlCoef1() { return nl[1]; }
    public double getNlCoef2() { return nl[2]; }
    public double getNlCoef3() { return nl[3]; }
    public double getNlCoef4() { return nl[4]; }
    public double getNlCoef5() { return nl[5]; }
    public double getNlCoef6() { return nl[6]; }
    public double getNlCoef7() { return nl[7]; }

    public void setNlCoef0(double value) { nl[0] = value; }
    public void setNlCoef1(double value) { nl[1] = value; }
    public void setNlCoef2(double value) { nl[2] = value; }
    public void setNlCoef3(double value) { nl[3] = value; }
    public void setNlCoef4(double value) { nl[4] = value; }
    public void setNlCoef5(double value) { nl[5] = value; }
    public void setNlCoef6(double value) { nl[6] = value; }
    public void setNlCoef7(double value) { nl[7] = value; }

    public double[] getNlCoefficients() { return nl.clone(); }

    public int getNlOrder() { return nlOrder; }

    public void setNlOrder(int order) { nlOrder = order; }

    public double getStrayLight() { return strayLight; }

    public void setStrayLight(double value) { strayLight = value; }

    /** @return the wavelength of a pixel */
    public double wavelength(int pixel) {
        // Horner form; with {500, 0.2, 0, 0}, pixel 10 gives 502.
        return wl[0] + pixel * (wl[1] + pixel * (wl[2] + pixel * wl[3]));
    }

    /**
     * @return the count divided by the nonlinearity polynomial of that count; the count itself
     *         when no polynomial is set
     */
    public double correctNonlinearity(double count) {
        double factor = 0;
        // Horner evaluation from the highest term down; a negative order skips the loop and leaves
        // the factor at 0.
        for (int i = nlOrder; i >= 0; i--) {
            factor = factor * count + nl[i];
        }
        // A zero factor would divide by zero, so the count is returned as is; with nl {1, 0.001}
        // and order 1, count 100 gives factor 1.1 and about 90.9.
        return (factor == 0) ? count : count / factor;
    }
}
