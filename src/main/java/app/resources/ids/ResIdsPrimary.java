package app.resources.ids;

/**
 * Raw numeric resource IDs; static but not final, so they can be reassigned at runtime.
 */
public final class ResIdsPrimary {

    public static int dimenSmall = 2131100772;

    public static int dimenLarge = 2131100773;
}
