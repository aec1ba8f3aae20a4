/*
 * Reports whether the app is signed with a certificate other than the one embedded as a hex
 * string. It asks PackageManager for the signatures of the package that owns the given class and
 * compares each one's text form against that string.
 */
package com.midatix.android.parkingmanijak.logging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class DebugSignatureCheck {
    /**
     * Returns false only when the package lookup fails or the signature equals the embedded
     * string. With no signatures at all the loop is skipped and the result is true; with several,
     * the last one decides.
     */
    public static boolean isDebugSigned(Context context, Class<?> aClass) {
        // The ComponentName is built only to get the package name of the class, which is then
        // looked up.
        ComponentName comp = new ComponentName(context, aClass);

        try {
            // GET_SIGNATURES fills pinfo.signatures with the signing certificates. toCharsString
            // renders each one as hex text for the string comparison below.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = pinfo.signatures;
            boolean debugSigned = true;
            for (int i = 0; i < sigs.length; i++) {
                // The comparison is an exact, case-sensitive string match on the whole encoded
                // certificate.
                String releaseSignature = "30820238308201a102044bcad326300d06092a864886f70d01010405003063310b3009060355040613025253310f300d060355040813065365726269613111300f060355040713084e6f766920536164310f300d060355040a130659555350494e311f301d060355040313165a6f6c74616e2046656b657465202859555350494e29301e170d3130303431383039333834365a170d3430303431303039333834365a3063310b3009060355040613025253310f300d060355040813065365726269613111300f060355040713084e6f766920536164310f300d060355040a130659555350494e311f301d060355040313165a6f6c74616e2046656b657465202859555350494e2930819f300d06092a864886f70d010101050003818d0030818902818100ae9c849fd652b3d8b8acb817b45e2377b75f01b9cb529d0651a9c8e68a64ebde79f5caab4fea0f334e3386d5a3351028fcbb02c606c31169fe4c54561674cfbf40476529823c1cd5b18facce99aa7ae705fec97c99f252444eb96313808e4ddf2aa8d33e37fb9e3ff4bd994ce05591978103e04e2aa0ee2d265e0bc0b85817ed0203010001300d06092a864886f70d0101040500038181006397a5c20c23c5c69fc29c1daa11fa53ac4c90edebd579a6357d9879d573d4a75fd69b40ceb6fc6325ff1c3e82d259a3bf267eefabd32b288552f0128ea616aba4104d047c491f55319152cd7d10cf234b1272c4f619118f926fbdc192be75e6df4ec2723c7876566889025fa49e5dc73ae7960cfc666ea6a0907c3212a242e0";
                String sigStr = sigs[i].toCharsString();
                if (releaseSignature.equals(sigStr)) {
                    // Uses android.util.Log directly rather than DebugLog, so these lines are
                    // written whether or not DebugLog.loggingEnabled is set.
                    Log.i("PM-LIB", "DebugCheck::This package has been signed with RELEASE key");
                    debugSigned = false;
                } else {
                    Log.i("PM-LIB", "DebugCheck::This package has been signed with DEBUG key");
                    debugSigned = true;
                }
            }
            return debugSigned;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
