/*
 * Shows an about screen with the app's package name, version name and version code from the
 * PackageManager, plus the device model and build fingerprint. All of it is filled in once in
 * onCreate. The OK button closes the screen through this activity's own click handler. Each time
 * the screen becomes visible, an "info_activity" event goes to the shared EventDispatcher.
 */
package com.midatix.android.parkingmanijak;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;

public class Info extends Activity implements View.OnClickListener{

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language, so the layout and strings loaded later
        // use that locale.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public void onClick(View view) {

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info);



        //PackageInformation
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        String packageName = "";
        String appVersion = "";
        String versionInfo = "";

        // If the package lookup fails, all three strings stay empty, so the version line reads
        // just "\n, \n".
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            packageName = pi.packageName;
            appVersion = pi.versionName;
            versionInfo = "VC: " + pi.versionCode;

        } catch (PackageManager.NameNotFoundException ignore) {
        }


        TextView txtAppVersion = findViewById(R.id.txtAppVersion);
        // Example: "com.midatix.android.parkingmanijak\n<versionName>, VC: 12\n".
        txtAppVersion.setText(packageName + "\n" + appVersion + ", " + versionInfo + "\n");


        //DeviceInformation
        TextView txtModel = findViewById(R.id.txtModel);
        txtModel.setText(Build.MODEL + "\n" + Build.FINGERPRINT);

        //Button manager
        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sent from onStart rather than onCreate, so the event repeats every time the screen comes
        // back to the foreground.
        EventDispatcher.getInstance().dispatchEvent("info_activity", null);
    }
}
