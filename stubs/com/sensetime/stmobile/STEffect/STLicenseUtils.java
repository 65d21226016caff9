// Stand-in for the beauty SDK: there is no licence here, so the check always refuses.
package com.sensetime.stmobile.STEffect;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicense(Context context) {
        return false;
    }
}
