package com.ralvadex.spam.numericalmethods;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The least-squares polynomial fit. */
class LinearRegressionTest {

    @Test
    void fitsExactPointsExactlyAndScatteredPointsByLeastSquares() throws Exception {
        // a cubic through pixel indices up to 2000, where normal equations lose the digits
        double[] c = { 350, 0.4, -2e-5, 3e-9 };
        double[] x = { 0, 150, 600, 1100, 1600, 2000 };
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = c[0] + x[i] * (c[1] + x[i] * (c[2] + x[i] * c[3]));
        }
        double[] fit = LinearRegression.computeLinearRegression(x, y, 3);
        for (int j = 0; j < 4; j++) {
            assertArrayEquals(new double[] { c[j] }, new double[] { fit[j] }, Math.abs(c[j]) * 1e-7);
        }

        // (0,0), (1,1), (2,1): the best line is y = 1/6 + x/2
        assertArrayEquals(new double[] { 1.0 / 6, 0.5 }, LinearRegression.computeLinearRegression(
                new double[] { 0, 1, 2 }, new double[] { 0, 1, 1 }, 1), 1e-12);
    }

    @Test
    void tooFewDistinctAbscissaeMakeTheMatrixNonInvertible() {
        // three points for a cubic
        assertThrows(NonInvertibleMatrixException.class, () -> LinearRegression.computeLinearRegression(
                new double[] { 1, 2, 3 }, new double[] { 1, 2, 3 }, 3));
        // five points at two abscissae for a quadratic
        assertThrows(NonInvertibleMatrixException.class, () -> LinearRegression.computeLinearRegression(
                new double[] { 5, 5, 7, 7, 7 }, new double[] { 1, 2, 3, 4, 5 }, 2));
    }
}
