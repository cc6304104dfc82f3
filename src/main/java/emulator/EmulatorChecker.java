/*
 * getName turns four Build fields into strings and tests them against known markers in a fixed
 * order, returning the name of the first match.
 */
package emulator;

import android.content.Context;
import android.os.Build;

/**
 * Tells which emulator the app runs on, from the build properties of the device. getName()
 * returns "" on a real device.
 */
public class EmulatorChecker {
    private final Context context;

    public EmulatorChecker(Context context) {
        this.context = context;
    }

    public String getName() {
        // String.valueOf turns a null field into "null", so the contains and startsWith tests
        // below never throw.
        String model = String.valueOf(Build.MODEL);
        String manufacturer = String.valueOf(Build.MANUFACTURER);
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String product = String.valueOf(Build.PRODUCT);
        // The named products are checked before the generic SDK test, so a MuMu build whose
        // fingerprint starts with "generic" still reports "MuMu".
        if (model.contains("MuMu") || manufacturer.contains("Netease")) {
            return "MuMu";
        }
        if (manufacturer.contains("Genymotion")) {
            return "Genymotion";
        }
        if (model.contains("BlueStacks") || product.contains("BlueStacks")) {
            return "BlueStacks";
        }
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Android SDK built for") || product.startsWith("sdk")) {
            return "Android Emulator";
        }
        return "";
    }
}
