/*
 * Computes Reed-Solomon error-correction words over a GaloisField in place. Generator polynomials
 * are built on demand and cached by degree, starting from the constant 1, so later calls needing
 * the same or a smaller degree reuse them. encode treats the array as data words followed by the
 * requested number of check slots. It divides the shifted data polynomial by the generator and
 * writes the remainder into those slots.
 */
package ecc;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    private final GaloisField field;
    private final List<GenericGFPoly> generators;

    public ReedSolomonEncoder(GaloisField galoisField) {
        this.field = galoisField;
        ArrayList arrayList = new ArrayList();
        this.generators = arrayList;
        arrayList.add(new GenericGFPoly(galoisField, new int[]{1}));
    }

    private GenericGFPoly getGenerator(int i7) {
        if (i7 >= this.generators.size()) {
            List<GenericGFPoly> list = this.generators;
            GenericGFPoly genericGFPoly = list.get(list.size() - 1);
            for (int size = this.generators.size(); size <= i7; size++) {
                GaloisField galoisField = this.field;
                // Each step multiplies by (x + exp(size-1+base)); in a binary field plus and minus
                // agree. Example: degree 2 from a fresh cache builds (x + exp(base)), then (x +
                // exp(base))(x + exp(base+1)), and caches them at indexes 1 and 2.
                GenericGFPoly g7 = genericGFPoly.multiply(new GenericGFPoly(galoisField, new int[]{1, galoisField.exp(size - 1 + this.field.getGeneratorBase())}));
                this.generators.add(g7);
                genericGFPoly = g7;
            }
        }
        return this.generators.get(i7);
    }

    public void encode(int[] iArr, int i7) {
        if (i7 == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int length = iArr.length - i7;
        if (length > 0) {
            GenericGFPoly generator = getGenerator(i7);
            int[] iArr2 = new int[length];
            System.arraycopy(iArr, 0, iArr2, 0, length);
            // Shifting by i7 positions makes room for the check words, so the data stays unchanged
            // at the front and only the remainder of the division is kept.
            int[] d7 = new GenericGFPoly(this.field, iArr2).multiplyByMonomial(i7, 1).divide(generator)[1].getCoefficients();
            // The remainder can have fewer than i7 coefficients. Example: 10 words with i7 = 4
            // leave 6 data words, and a 3-term remainder puts one zero at index 6 and the
            // coefficients at 7 to 9.
            int length2 = i7 - d7.length;
            for (int i8 = 0; i8 < length2; i8++) {
                iArr[length + i8] = 0;
            }
            System.arraycopy(d7, 0, iArr, length + length2, d7.length);
            return;
        }
        throw new IllegalArgumentException("No data bytes provided");
    }
}
