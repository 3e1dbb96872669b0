/*
 * Holds one int constant, assigned in a static initializer, so it is not inlined.
 */
package app.resources;

public final class DrawableRes {
    public static final int ic_launcher;

    static {
        ic_launcher = 2131558405;
    }
}
