package com.ralvadex.spam.numericalmethods;

/**
 * Least-squares fit of a polynomial y = c0 + c1*x + ... + cn*x^n to paired points.
 */
public class LinearRegression {

    /**
     * A column whose part independent of the earlier columns is smaller than this, relative to
     * its own size, makes the system singular.
     */
    private static final double SINGULAR_TOLERANCE = 1e-10;

    /**
     * Fits the polynomial of the order to the points (x[i], y[i]) by least squares. The system is
     * solved by a Householder QR decomposition of the (column-scaled) Vandermonde matrix, which
     * keeps its accuracy where the normal equations lose it, e.g. for pixel indices in the
     * thousands and a cubic.
     *
     * @param x the abscissae
     * @param y the ordinates, paired with x by index
     * @param order the order of the polynomial
     * @return the order + 1 coefficients, constant term first
     * @throws NonInvertibleMatrixException when fewer than order + 1 distinct abscissae are given
     */
    public static double[] computeLinearRegression(double[] x, double[] y, int order)
            throws NonInvertibleMatrixException {
        int rows = x.length;
        int columns = order + 1;

        // Vandermonde matrix, each column scaled to a largest magnitude of 1
        double[][] a = new double[rows][columns];
        double[] scale = new double[columns];
        double[] columnNorm = new double[columns];
        for (int j = 0; j < columns; j++) {
            for (int i = 0; i < rows; i++) {
                a[i][j] = Math.pow(x[i], j);
                scale[j] = Math.max(scale[j], Math.abs(a[i][j]));
            }
            if (scale[j] == 0) {
                throw new NonInvertibleMatrixException("Column " + j
                        + " of the regression matrix is zero.");
            }
            for (int i = 0; i < rows; i++) {
                a[i][j] /= scale[j];
                columnNorm[j] += a[i][j] * a[i][j];
            }
            columnNorm[j] = Math.sqrt(columnNorm[j]);
        }
        double[] b = new double[rows];
        for (int i = 0; i < rows; i++) {
            b[i] = y[i];
        }

        // Householder reflections turn a into R (upper triangle) and b into Q^T b
        double[] diagonal = new double[columns];
        for (int k = 0; k < columns; k++) {
            double norm = 0;
            for (int i = k; i < rows; i++) {
                norm += a[i][k] * a[i][k];
            }
            norm = Math.sqrt(norm);
            if (norm <= SINGULAR_TOLERANCE * columnNorm[k]) {
                throw new NonInvertibleMatrixException("The regression matrix of order " + order
                        + " is singular: " + rows + " points give fewer than " + columns
                        + " independent columns.");
            }
            double alpha = (a[k][k] > 0) ? -norm : norm;
            a[k][k] -= alpha;
            double vv = 0;
            for (int i = k; i < rows; i++) {
                vv += a[i][k] * a[i][k];
            }
            for (int j = k + 1; j < columns; j++) {
                reflect(a, k, vv, j);
            }
            double dot = 0;
            for (int i = k; i < rows; i++) {
                dot += a[i][k] * b[i];
            }
            for (int i = k; i < rows; i++) {
                b[i] -= 2 * dot / vv * a[i][k];
            }
            diagonal[k] = alpha;
        }

        // back substitution, then undo the column scaling
        double[] coefficients = new double[columns];
        for (int k = columns - 1; k >= 0; k--) {
            double sum = b[k];
            for (int j = k + 1; j < columns; j++) {
                sum -= a[k][j] * coefficients[j];
            }
            coefficients[k] = sum / diagonal[k];
        }
        for (int j = 0; j < columns; j++) {
            coefficients[j] /= scale[j];
        }
        return coefficients;
    }

    /**
     * Applies the reflection whose vector is column k of a (rows k and below, squared length vv)
     * to column j of a.
     */
    private static void reflect(double[][] a, int k, double vv, int j) {
        double dot = 0;
        for (int i = k; i < a.length; i++) {
            dot += a[i][k] * a[i][j];
        }
        for (int i = k; i < a.length; i++) {
            a[i][j] -= 2 * dot / vv * a[i][k];
        }
    }
}
