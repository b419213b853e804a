package com.ralvadex.spam.numericalmethods;

/**
 * Thrown when the matrix of a linear system is singular (or nearly so), so the system has no
 * unique solution; for a polynomial fit, when there are fewer distinct abscissae than
 * coefficients.
 */
public class NonInvertibleMatrixException extends Exception {

    public NonInvertibleMatrixException(String message) {
        super(message);
    }
}
