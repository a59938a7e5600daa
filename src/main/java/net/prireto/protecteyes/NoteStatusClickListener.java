/*
 * Flips the saved notification-status flag, swaps the toggle image and sends command 5 to
 * MainService.
 */
package net.prireto.protecteyes;

import android.view.View;

class NoteStatusClickListener implements View.OnClickListener {
    final MainActivity activity;

    NoteStatusClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        boolean state = PreferenceStore.getShowNoteStatus(this.activity);
        PreferenceStore.setShowNoteStatus(this.activity, !state);
        // The image is chosen from the old value, so a flag that was true now shows the off
        // drawable.
        this.activity.noteStatusImage.setImageResource(state ? R.drawable.ic_setting_off : R.drawable.ic_setting_on);
        this.activity.startService(MainService.commandIntent(this.activity, 5));
    }
}
