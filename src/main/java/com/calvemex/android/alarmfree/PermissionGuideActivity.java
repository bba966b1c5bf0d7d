/*
 * Shows one button for each start-up check: the missing runtime permissions, drawing over other
 * apps, exact alarms and battery optimisation. Each button opens the matching system request, or a
 * settings screen aimed at this package. No button reads back whether the user granted anything.
 * Only the confirm button ends the screen, with RESULT_OK, so the caller learns only whether the
 * user confirmed or backed out.
 */
package com.calvemex.android.alarmfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.alarm.PermissionUtils;

/**
 * 권한 안내 화면
 * Explains what each start-up check of AlarmMainActivity needs and leads to it. The confirm button
 * returns RESULT_OK; Back leaves with RESULT_CANCELED.
 */
public class PermissionGuideActivity extends AppCompatActivity {

    /**
     * Sent with the runtime permission request so that a result callback can tell this request
     * apart from others.
     */
    private final int phoneStateRequestCode = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);

        Button phoneStateButton = (Button) findViewById(R.id.permission_guide_phone_state_button);
        phoneStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the permissions still missing are asked for.
                String[] missing = PermissionUtils.getMissingPermissions(PermissionGuideActivity.this);
                // When every permission is already granted, the click does nothing.
                if (missing.length > 0) {
                    ActivityCompat.requestPermissions(PermissionGuideActivity.this, missing, phoneStateRequestCode);
                }
            }
        });

        Button overlayButton = (Button) findViewById(R.id.permission_guide_overlay_button);
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system page where the user lets this package draw over other apps.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri()));
            }
        });

        // Exact alarms need a grant only from API 31 on; below that the row is hidden.
        Button exactAlarmButton = (Button) findViewById(R.id.permission_guide_exact_alarm_button);
        if (Build.VERSION.SDK_INT >= 31) {
            exactAlarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This settings action exists only from API 31, which is why the listener is
                    // set inside the version check.
                    startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri()));
                }
            });
        } else {
            exactAlarmButton.setVisibility(View.GONE);
        }

        Button batteryButton = (Button) findViewById(R.id.permission_guide_battery_button);
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system shows its own prompt, asking whether to exempt this package from
                // battery optimisation.
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri()));
            }
        });

        Button okButton = (Button) findViewById(R.id.permission_guide_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that it reaches the caller; Back never sets
                // it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The settings screens open on this app's own page.
     */
    private Uri packageUri() {
        // For a package named a.b, this gives the uri "package:a.b".
        return Uri.parse("package:" + getPackageName());
    }
}
