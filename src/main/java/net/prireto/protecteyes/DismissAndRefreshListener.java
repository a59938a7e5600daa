package net.prireto.protecteyes;

import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener {

    final PermissionDialogAction holder;

    DismissAndRefreshListener(PermissionDialogAction holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Closes and clears the extra dialog, then asks for overlay permission again.
        holder.activity.extraDialog.dismiss();
        holder.activity.extraDialog = null;
        holder.activity.requestOverlayPermission();
    }
}
