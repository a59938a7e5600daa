/*
 * Shows the prompt that sends the user to permission settings when the permission library invokes
 * this action. Any earlier dialog is dismissed first, so at most one stays in
 * activity.permissionDialog. The dialog is shown and then restyled, with a centered, dimmed
 * window, a transparent background and a custom layout. Its two buttons get listeners built from
 * this action.
 */
package net.prireto.protecteyes;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.yanzhenjie.permission.Action;

/**
 * Keeps at most one settings-prompt dialog in activity.permissionDialog.
 */
class PermissionDialogAction implements Action<Void> {
    final MainActivity activity;

    PermissionDialogAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(Void data) {
        // Dismissing and clearing the previous dialog stops repeated callbacks from stacking
        // prompts.
        if (activity.permissionDialog != null) {
            activity.permissionDialog.dismiss();
            activity.permissionDialog = null;
        }
        activity.permissionDialog = new AlertDialog.Builder(activity).create();
        // Only the buttons close it; a tap outside does nothing.
        activity.permissionDialog.setCanceledOnTouchOutside(false);

        // Shown before its window is customized, so the custom layout set below replaces the
        // builder's default content.
        activity.permissionDialog.show();
        Window window = activity.permissionDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.gravity = Gravity.CENTER;
        // Dims the screen behind to 45 percent.
        params.dimAmount = 0.45f;
        window.setAttributes(params);
        window.setContentView(R.layout.common_permissions_dialog);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text_body = window.findViewById(R.id.text_body);
        text_body.setText(R.string.common_permissions_go_setting);
        Button btn_permission_ok = window.findViewById(R.id.btn_permission_ok);
        btn_permission_ok.setOnClickListener(new DismissAndRefreshListener(this));
        Button btn_permission_cancel = window.findViewById(R.id.btn_permission_cancel);
        btn_permission_cancel.setOnClickListener(new DismissAndExitHostListener(this));
    }
}
