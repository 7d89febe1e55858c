/*
 * Reads four bytes from startIndex as a big-endian int, e.g. {0, 0, 1, 2} gives 258.
 */
package com.microsoft.clarity.q;

public abstract class a_2 {

    public static int a(byte[] arr, int startIndex) {
        // Masking with 0xFF stops sign extension of each byte. startIndex + 3 must lie inside the
        // array.
        return ((arr[startIndex] & 0xFF) << 24) + ((arr[startIndex + 1] & 0xFF) << 16) + ((arr[startIndex + 2] & 0xFF) << 8) + ((arr[startIndex + 3] & 0xFF));
    }
}
