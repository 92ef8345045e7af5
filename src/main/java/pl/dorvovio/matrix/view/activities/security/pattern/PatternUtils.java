/*
 * Maps each cell of a pattern to one byte and hashes the byte sequence with SHA-1 into lower-case
 * hex. SampleSetPatternActivity stores this string and SampleConfirmPatternActivity compares a
 * fresh hash against it.
 */
package pl.dorvovio.matrix.view.activities.security.pattern;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Turns an unlock pattern into the SHA-1 text stored in AppUser.patternSha1, so the pattern itself
 * is never stored.
 */
public class PatternUtils {

    private PatternUtils() {
    }

    /**
     * One byte per cell, in drawing order: row * 3 + column (0 to 8).
     */
    public static byte[] patternToBytes(List<PatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            PatternView.Cell cell = pattern.get(i);
            // Example: (1,2) gives 1*3+2 = 5, and the L shape (0,0),(1,0),(2,0),(2,1) gives
            // 0,3,6,7. Order counts, so the same dots drawn in another order hash differently.
            bytes[i] = (byte) (cell.getRow() * PatternView.SIZE + cell.getColumn());
        }
        return bytes;
    }

    /**
     * The SHA-1 of patternToBytes, as 40 lower-case hex digits.
     */
    public static String patternToSha1String(List<PatternView.Cell> pattern) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(patternToBytes(pattern));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops the sign extension of the byte: for 0xA3 the shift gives 0xFA,
                // masked to 10, so the pair becomes "a3".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
