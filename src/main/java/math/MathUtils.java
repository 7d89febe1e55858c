/*
 * Rounds to the nearest whole number, halves upward, as a double: 2.5 gives 3.0, and -2.5 gives
 * -2.0.
 */
package math;

public abstract class MathUtils {

    public static double round(double value) {
        return Math.round(value);
    }
}
