package palette;

/** Colour values (ARGB) of the refresh header: its background and its text. */
public final class ColorPalette {

    private ColorPalette() {
    }

    public static final int PRIMARY = 0xFF1A1A1A;
    public static final int SECONDARY = 0xFFFFFFFF;
}
