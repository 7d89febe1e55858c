/*
 * Two public static int values, non-final and therefore reassignable by any caller.
 */
package app.resources;

public abstract class ImageIds {
    public static int imageIdA = 2131230866;
    public static int imageIdB = 2131231042;
}
