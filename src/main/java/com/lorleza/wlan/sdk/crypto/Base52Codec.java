package com.lorleza.wlan.sdk.crypto;

import java.math.BigInteger;

/**
 * Encode or decode the Base52 string.
 *
 */
public final class Base52Codec {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final BigInteger bigBase52 = BigInteger.valueOf(52);

    /**
     * Reads bytes as one unsigned big-endian number and writes it in base 52, most significant
     * digit first. Each leading zero byte adds one extra 'A'. Example: {0x00, 0x35} is 53 = 1*52 +
     * 1, giving "BB" and then "ABB". An empty array encodes as "A".
     */
    public static String encode(byte[] bytes) {
        BigInteger bytesInteger = new BigInteger(1, bytes);
        StringBuffer result = new StringBuffer();

        while (bytesInteger.compareTo(bigBase52) >= 0) {
            BigInteger mod = bytesInteger.mod(bigBase52);
            result.insert(0, ALPHABET.charAt(mod.intValue()));
            // Subtracting the remainder first makes the division exact.
            bytesInteger = bytesInteger.subtract(mod).divide(bigBase52);
        }
        // The final digit is below 52 and is always written, so the value zero yields "A".
        result.insert(0, ALPHABET.charAt(bytesInteger.intValue()));

        for (int i = 0, len = bytes.length; i < len && bytes[i] == 0; i++) {
            result.insert(0, ALPHABET.charAt(0));
        }

        return result.toString();
    }
    
    /**
     * Computes the same sum as decode but returns the number instead of bytes.
     */
    @SuppressWarnings("unused")
    private static BigInteger decodeToInteger(String base52String) {
        BigInteger bytesInteger = BigInteger.valueOf(0);
        for (int i = base52String.length() - 1; i >= 0; i--) {
            bytesInteger = bytesInteger.add(BigInteger.valueOf(ALPHABET.indexOf(base52String.charAt(i)))
                    .multiply(bigBase52.pow(base52String.length() - 1 - i)));
        }
        
        return bytesInteger;
    }
    
    /**
     * The inverse of encode: each leading 'A' before the number's own digits is a zero byte, and
     * the number is written unsigned. Example: "BB" decodes to 53, which is {0x35}; "ABB" to
     * {0x00, 0x35}.
     */
    public static byte[] decode(String base52String) {
        BigInteger bytesInteger = BigInteger.valueOf(0);
        for (int i = base52String.length() - 1; i >= 0; i--) {
            bytesInteger = bytesInteger.add(BigInteger.valueOf(ALPHABET.indexOf(base52String.charAt(i)))
                    .multiply(bigBase52.pow(base52String.length() - 1 - i)));
        }
        
        int zeros = 0;
        while (zeros < base52String.length() && base52String.charAt(zeros) == ALPHABET.charAt(0)) {
            zeros++;
        }
        // the value zero is written as one 'A' of its own
        if (bytesInteger.signum() == 0) {
            return new byte[Math.max(zeros - 1, 0)];
        }
        byte[] number = bytesInteger.toByteArray();
        int sign = number[0] == 0 ? 1 : 0;
        byte[] bytes = new byte[zeros + number.length - sign];
        System.arraycopy(number, sign, bytes, zeros, number.length - sign);
        return bytes;
    }
}
