package net.prireto.protecteyes;

import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener {

    final PermissionDialogAction holder;

    DismissAndRefreshListener(PermissionDialogAction holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Closes and clears the permission dialog, then asks for overlay permission again.
        holder.activity.permissionDialog.dismiss();
        holder.activity.permissionDialog = null;
        holder.activity.requestOverlayPermission();
    }
}
