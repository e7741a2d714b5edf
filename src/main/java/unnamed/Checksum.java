/*
 * Processes the text's bytes in the platform default encoding one bit at a time with the reflected
 * polynomial, then inverts the result and pads it to eight lowercase hex digits.
 */
package unnamed;

/**
 * CRC-32 of a text, as 8 hex digits.
 */
public final class Checksum {
    public final String checksum(String text) {
        byte[] data = text.getBytes();
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < data.length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        String hex = Integer.toHexString(~crc);
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return hex;
    }
}
