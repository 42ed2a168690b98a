/*
 * Computes Reed-Solomon check symbols over a GaloisField and writes them in place after the data
 * symbols. Generator polynomials are built incrementally and cached by degree. encode treats the
 * data as a polynomial, shifts it up by ecBytes and keeps the remainder of dividing by the
 * generator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Reed-Solomon encoding, as the name implies.
 */
public final class ReedSolomonEncoder {

  public final GaloisField mField;
  /**
   * Index i holds the generator of degree i, and index 0 is the constant 1.
   */
  public final List mCachedGenerators;

  public ReedSolomonEncoder(GaloisField field) {
    this.mField = field;
    mCachedGenerators = new ArrayList<GenericGFPoly>();
    mCachedGenerators.add(new GenericGFPoly(field, new int[]{1}));
  }

  public final GenericGFPoly buildGenerator(int degree) {
    if (degree >= mCachedGenerators.size()) {
      GenericGFPoly lastGenerator = (GenericGFPoly)
          mCachedGenerators.get(mCachedGenerators.size() - 1);
      // Each new degree d multiplies the previous generator by the factor with coefficients {1,
      // exp(d-1+base)}. With base 0, degree 2 is the product of the factors for exp(0) and exp(1).
      for (int d = mCachedGenerators.size(); d <= degree; d++) {
        GenericGFPoly nextGenerator = lastGenerator.multiply(
            new GenericGFPoly(mField, new int[]{1, mField.exp(d - 1 + mField.getGeneratorBase())}));
        mCachedGenerators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    return (GenericGFPoly) mCachedGenerators.get(degree);
  }

  public void encode(int[] toEncode, int ecBytes) {
    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    // For example, a length of 10 with ecBytes 4 gives 6 data symbols at indices 0..5, and the
    // check symbols go in 6..9.
    int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }
    GenericGFPoly generator = buildGenerator(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GenericGFPoly info = new GenericGFPoly(mField, infoCoefficients);
    info = info.multiplyByMonomial(ecBytes, 1);
    GenericGFPoly remainder = info.divide(generator)[1];
    int[] coefficients = remainder.getCoefficients();
    // The remainder can be shorter than ecBytes. For example, with a length of 3 a zero is written
    // at index 6 and the remainder at 7..9.
    int numZeroCoefficients = ecBytes - coefficients.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
  }

}
