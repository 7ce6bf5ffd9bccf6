/*
 * Base activity that gathers the permissions declared in the app manifest when it is created, and
 * can check and request at run time those not yet granted. onCreate fills mPermissions, which
 * checkPermissions then walks. Ungranted permissions go to requestPermissions, which either asks
 * directly or first shows an explanation dialog that cannot be cancelled. Results carrying this
 * class's request code are kept from the superclass handler.
 */
package com.cydator.avantreecenter;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionsActivity extends AppCompatActivity {
    private String[] mPermissions;
    /**
     * Request code that tags permission requests made by this class, so their results can be told
     * apart in onRequestPermissionsResult.
     */
    public static final int ACTION_REQUEST_PERMISSIONS = 102;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for other request codes reach the superclass; results for this class's own
        // requests stop here.
        if (requestCode != ACTION_REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read permissions from manifest
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_PERMISSIONS makes requestedPermissions list every permission the manifest asks
            // for. The field is null when none are declared.
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            mPermissions = packageInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty array, after a failed lookup or when nothing is declared, lets checkPermissions
        // loop without a null check and report all granted.
        if (mPermissions == null) {
            mPermissions = new String[0];
        }
    }

    private boolean checkPermissions() {
        // Below Android 6.0 there are no runtime permissions, so the method reports success
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = new ArrayList<>();
            boolean showPermissionAlert = false;
            for (int i = 0; i < mPermissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(mPermissions[i]);
                    // Once any missing permission needs a rationale, the flag stays true and no
                    // further rationale lookups are made.
                    if (!showPermissionAlert) {
                        try {
                            showPermissionAlert = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions[i]);
                        } catch (IllegalArgumentException e) {
                            // leave the alert flag unchanged
                        }
                    }
                }
            }

            if (permissionsToRequest.size() > 0) {

                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), showPermissionAlert);
            }


            // Returns true only when nothing was missing; a request still in flight counts as not
            // granted yet.
            return permissionsToRequest.size() == 0;
        }
        return true;
    }

    private void requestPermissions(final String[] permissions, boolean showPermissionAlert) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When a rationale is needed, the system prompt waits until the user taps OK in a
            // dialog that cannot be dismissed any other way.
            if (showPermissionAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_permissions_title);
                builder.setMessage(R.string.alert_permissions_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, ACTION_REQUEST_PERMISSIONS);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, ACTION_REQUEST_PERMISSIONS);
            }
        }
    }
}
