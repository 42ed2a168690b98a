/*
 * Lets the user grant this app the right to install packages, and shows the outcome on a single
 * button. onCreate binds the button and calls updatePermissionState, which greys it out once the
 * right is held. A click runs requestInstallPermission, which opens the unknown-sources settings
 * screen on API 26+ or asks for the runtime permission on older releases. Both routes use request
 * code 1, and their callbacks disable the button when access is granted.
 */
package com.ixmelia.watchgeek;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import unnamed.ActivityHelper;

public class InstallationPermissions extends AppCompatActivity {
    /**
     * Bound in onCreate and null before then; every state method below writes to it.
     */
    public Button permissionButton;

    // Invoked by the permission button's click listener.
    public static void onPermissionButtonClick(InstallationPermissions activity) {
        activity.requestInstallPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, sent by requestInstallPermission, triggers a re-check, and the
        // result code is ignored, so the grant is always re-read from the system.
        if (requestCode == 1) {
            updatePermissionState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.layout_installation_permissions);
        // The button has to be bound before updatePermissionState runs, because that method writes
        // to it.
        this.permissionButton = findViewById(R.id.permissionButton);
        updatePermissionState();
        this.permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstallationPermissions.onPermissionButtonClick(InstallationPermissions.this);
            }
        });
    }

    public final void updatePermissionState() {
        // On API 26+ the grant is a per-app setting read through PackageManager, and while it is
        // still off the button is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                this.permissionButton.setEnabled(false);
                this.permissionButton.setTextColor(ContextCompat.getColor(this, R.color.card_hint_color));
                this.permissionButton.setText("已经完成授权");
                return;
            }
            return;
        }
        // Below API 26 the state comes from the ordinary permission check.
        int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.REQUEST_INSTALL_PACKAGES");
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            this.permissionButton.setEnabled(false);
            this.permissionButton.setTextColor(ContextCompat.getColor(this, R.color.card_hint_color));
            this.permissionButton.setText("已经完成授权");
        }
    }

    public final void requestInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                // The package URI aims the settings screen at this app, and the state is
                // re-checked in onActivityResult when the screen returns.
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
                return;
            }
            this.permissionButton.setEnabled(false);
            this.permissionButton.setTextColor(ContextCompat.getColor(this, R.color.card_hint_color));
            this.permissionButton.setText("已经完成授权");
            return;
        }
        // If the permission is already held, the button is disabled at once without asking again.
        int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.REQUEST_INSTALL_PACKAGES");
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult under the same code 1.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 1);
            return;
        }
        this.permissionButton.setEnabled(false);
        this.permissionButton.setTextColor(ContextCompat.getColor(this, R.color.card_hint_color));
        this.permissionButton.setText("已经完成授权");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array counts as not granted and falls through to the toast,
            // leaving the button enabled so the user can try again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.permissionButton.setEnabled(false);
                this.permissionButton.setTextColor(ContextCompat.getColor(this, R.color.card_hint_color));
                this.permissionButton.setText("已经完成授权");
                return;
            }
            Toast.makeText(this, "未授予安装未知来源应用权限", Toast.LENGTH_SHORT).show();
        }
    }
}
