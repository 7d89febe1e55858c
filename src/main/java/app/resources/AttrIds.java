/*
 * Two public static int values, left non-final so any code can reassign them.
 */
package app.resources;

public abstract class AttrIds {
    public static int attrIdA = 2130903040;
    public static int attrIdB = 2130903059;
}
