/*
 * Handles the three buttons of the DPI input dialog opened from Page2Activity. Cancel does
 * nothing. Reset stores ActivityHelper.getDefaultDpi under dpi.set. Confirm stores the typed
 * integer only if it lies in 140 to 640. After either value is stored, the app restarts from
 * MainActivity in a fresh task.
 */
package com.ixmelia.watchgeek.Guide;

import android.content.Intent;
import android.widget.Toast;

import com.ixmelia.watchgeek.MainActivity;

import unnamed.ActivityHelper;
import unnamed.DialogHelper;
import unnamed.FileUtils;

public class DpiDialogCallback implements DialogHelper.Callback {
    private final Page2Activity page;

    public DpiDialogCallback(Page2Activity page) {
        this.page = page;
    }

    @Override
    public void onCancel(String defaultValue) {
    }

    @Override
    public void onReset(String defaultValue) {
        FileUtils.saveSetting(page, "dpi.set", String.valueOf(ActivityHelper.getDefaultDpi(page)));
        Intent intent = new Intent(page, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, including this page, so
        // the app starts over from MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        page.startActivity(intent);
    }

    @Override
    public void onConfirm(String inputValue) {
        try {
            int dpi = Integer.valueOf(inputValue);
            // Bounds are inclusive: 140 and 640 are saved, while 139 or 641 only show a toast.
            // Empty or non-numeric input makes Integer.valueOf throw NumberFormatException, which
            // is caught below.
            if (dpi >= 140 && dpi <= 640) {
                FileUtils.saveSetting(page, "dpi.set", String.valueOf(dpi));
                Intent intent = new Intent(page, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                page.startActivity(intent);
            } else {
                Toast.makeText(page, "输入的值必须在140到640之间", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(page, "输入无效，请输入一个整数", Toast.LENGTH_SHORT).show();
        }
    }
}
