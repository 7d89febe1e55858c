/*
 * Three public static int values, declared non-final so other code may reassign them.
 */
package app.resources;

public abstract class DrawableIds {
    public static int drawableIdA = 2131165184;
    public static int drawableIdB = 2131165185;
    public static int drawableIdC = 2131165186;
}
