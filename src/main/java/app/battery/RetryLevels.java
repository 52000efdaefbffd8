/*
 * Holds three mutable static retry counts, each starting at 3.
 */
package app.battery;

public class RetryLevels {
    public static int levelLow = 3;
    public static int levelMid = 3;
    public static int levelHigh = 3;
}
