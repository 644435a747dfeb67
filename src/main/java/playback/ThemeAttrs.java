/*
 * Holds a fixed array of three theme attribute resource ids.
 */
package playback;

public final class ThemeAttrs {
    public static final int[] themeColors = { 2130903143, 2130903147, 2130903149 };
}
