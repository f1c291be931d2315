/*
 * Holds one resource id as a public static int that is not final.
 */
package app.resources;

public abstract class ResourceIds {
    public static int contentViewId = 2131362379;
}
