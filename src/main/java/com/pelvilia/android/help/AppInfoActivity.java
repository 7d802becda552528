package com.pelvilia.android.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.pelvilia.android.R;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;

import java.util.Date;

public class AppInfoActivity extends Activity {

    private TextView licensesText;
    private TextView versionText;
    private TextView copyrightText;


    public static void start(Context context, String fromActivity) {
        Intent intent = new Intent(context, AppInfoActivity.class);
        intent.putExtra("from_activity", fromActivity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        licensesText = findViewById(R.id.txt_licenses);
        versionText = findViewById(R.id.txt_version_name);
        copyrightText = findViewById(R.id.txt_copyright);
        /*Read version name and version code*/
        String mVersion = "1.0.11";
        // If the package lookup fails, the fallback version string set above stays on screen and
        // the exception is only logged.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion = packageInfo.versionName;
            long versionCode;
            // getLongVersionCode exists from API 28 on, and older releases only have the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            String mVersionCode = versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException("AppInfoActivity", e + "");
        }

        versionText.setText(mVersion);

        licensesText.setOnClickListener(new View.OnClickListener() {

            /*If Google Play services are available, show the open source licences screen*/
            @Override
            public void onClick(View v) {
                // Zero is the success result code. When services are missing or need an update,
                // the click does nothing.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == 0) {
                    OssLicensesMenuActivity.setActivityTitle(getString(R.string.app_name));
                    startActivity(new Intent(AppInfoActivity.this, OssLicensesMenuActivity.class));
                }
            }
        });

        // Copyright year, never earlier than the default year
        int year = 0, defaultYear = 2021;
        // If the formatted year does not parse, year stays 0. That is never greater than the
        // default, so the default year is shown.
        try {
            String yearParam = CommonUtils.getYear(CommonUtils.formatDate(new Date()));
            year = Integer.parseInt(yearParam);
        } catch (NumberFormatException e) {
            AppLogger.logException("AppInfoActivity", e + "");
        }
        String year1 = defaultYear + "";
        // Only a later year replaces the default. A parsed year one above the default shows that
        // year, while an equal or earlier year shows the default.
        if(year > defaultYear){
            year1 = year + "";
        }

        String mCopyrightText = "\u00a9" + " " + year1 + " " + getResources().getString(R.string.app_name) + " LLP.";
        copyrightText.setText(mCopyrightText);
    }


}
