package net.prireto.protecteyes;

import android.view.View;

class DismissAndExitHostListener implements View.OnClickListener {

    final PermissionDialogAction holder;

    DismissAndExitHostListener(PermissionDialogAction holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Closes and clears the permission dialog, then finishes the activity.
        holder.activity.permissionDialog.dismiss();
        holder.activity.permissionDialog = null;
        holder.activity.finish();
    }

}
