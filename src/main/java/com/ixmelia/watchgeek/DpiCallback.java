/*
 * Receives the results of an input dialog that sets the display density from the settings
 * activity. Typed text is parsed and range-checked, and a valid value is saved under "dpi.set"
 * before MainActivity is relaunched in a fresh task.
 */
package com.ixmelia.watchgeek;

import android.content.Intent;
import android.widget.Toast;

import unnamed.ActivityHelper;
import unnamed.InputDialog;
import unnamed.FileUtils;

public class DpiCallback implements InputDialog.Callback {
	public final settings settingsActivity;
	public DpiCallback(settings settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	@Override
	public void onConfirm(String inputText) {
		// Confirm ignores the typed text and saves the density ActivityHelper reports for the
		// activity, then relaunches just as onInput does.
		FileUtils.saveSetting(settingsActivity, "dpi.set", String.valueOf(ActivityHelper.getDpi(settingsActivity)));
		Intent intent = new Intent(settingsActivity, MainActivity.class);
		// NEW_TASK with CLEAR_TASK discards the existing back stack, so MainActivity starts as the
		// only activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		settingsActivity.startActivity(intent);
	}
	@Override
	public void onCancel(String inputText) {

	}
	@Override
	public void onInput(String inputText) {
		// Integer.valueOf rejects empty, non-numeric or out-of-int-range text with
		// NumberFormatException, which the catch turns into an invalid-input toast; the range
		// check is inclusive, so 140 and 640 are saved while 139 or 641 only show the range toast.
		try {
			// 尝试将 inputText 转换为整数
			int dpi = Integer.valueOf(inputText);
			// 进行范围判断
			if (dpi >= 140 && dpi <= 640) {
				FileUtils.saveSetting(settingsActivity, "dpi.set", String.valueOf(dpi));
				Intent intent = new Intent(settingsActivity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				settingsActivity.startActivity(intent);
			} else {
				Toast.makeText(settingsActivity, "输入的值必须在140到640之间", Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			Toast.makeText(settingsActivity, "输入无效，请输入一个整数", Toast.LENGTH_SHORT).show();
		}
	}
}
