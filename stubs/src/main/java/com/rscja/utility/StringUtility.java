// Stand-in for the Chainway UHF SDK (com.rscja.deviceapi / com.rscja.utility): not the vendor's code; reports the tags of stubs.rfid.TagField.
package com.rscja.utility;

public final class StringUtility {
    private StringUtility() {
    }

    /**
     * Two hex digits per byte, case-insensitive; an odd last digit becomes the high half of the
     * last byte. Throws IllegalArgumentException on a non-hex character.
     */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[(hex.length() + 1) / 2];
        for (int i = 0; i < hex.length(); i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return bytes;
    }
}
