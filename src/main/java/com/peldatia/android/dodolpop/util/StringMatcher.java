package com.peldatia.android.dodolpop.util;

/**
 * Search matching for media names and artists: the keyword must stand as one run inside the value,
 * where a Hangul initial consonant in the keyword also matches a syllable that begins with it.
 */
public class StringMatcher {

    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    private static final int SYLLABLES_PER_INITIAL = 21 * 28;

    /** Compatibility jamo of the 19 initial consonants, in syllable order. */
    private static final char[] INITIALS = {
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
            0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E };

    public static boolean match(String value, String keyword) {
        for (int start = 0; start + keyword.length() <= value.length(); start++) {
            int i = 0;
            while (i < keyword.length() && matchChar(value.charAt(start + i), keyword.charAt(i))) {
                i++;
            }
            if (i == keyword.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char value, char keyword) {
        if (value == keyword) {
            return true;
        }
        if (value < HANGUL_BEGIN || value > HANGUL_END) {
            return false;
        }
        return INITIALS[(value - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL] == keyword;
    }
}
