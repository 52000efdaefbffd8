package app.flowstate;

public final class EmptyActions {

    /**
     * A no-op; returns at once with no side effects.
     */
    public static void run() {}
}
