/*
 * Holds a process-wide debug switch as a mutable static field.
 */
package dc.android.common;

public class BridgeContext {

    public static boolean isDebug;
}
