/*
 * Main screen of the app: initViews binds the on/off switch, the filter-percent seek bar, five
 * color buttons and a notification toggle to values in PreferenceStore, and their listeners write
 * changes back and send numbered commands to MainService. The color buttons share selectedColor,
 * so exactly the highlighted one shows its selected drawable and is unclickable. onCreate does not
 * call initViews; it must run before selectColor or any listener touches the view fields, which
 * stay null until then. Banner and interstitial ads are loaded in loadAds, and the back key may
 * offer a rate dialog before exiting.
 */
package net.prireto.protecteyes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import batch441.test.com.myapplication.MyCodes;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.meihillman.commonlib.ui.AppWallListActivity;
import com.yanzhenjie.permission.AndPermission;

import common.ui.widget.dialog.CustomDialog;

import java.util.List;

public class MainActivity extends Activity {
    /**
     * Shows a full-width dialog docked at the bottom with cancel and confirm buttons; context must
     * be an Activity because it is cast to read the display width. The window is edited after
     * show(), so the custom layout replaces the content AlertDialog installs when first shown.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void showAuthorizeDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        int width = 0;
        // Display.getSize only exists from API 13, so older devices fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        } else {
            Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            width = point.x;
        }
        // A factor of 1.0 keeps the full display width, so a 1080 px wide screen gives a 1080 px
        // dialog.
        attributes.width = (int) (width * 1.0d);
        attributes.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(attributes);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_authorize);
        window.findViewById(R.id.guide_textView_bt_cancel).setOnClickListener(new DismissDialogListener(this, dialog));
        window.findViewById(R.id.guide_textView_bt_sure).setOnClickListener(new UsageAccessListener(this, context, dialog));
        // Cancelling by a tap outside or the back key goes to DialogCancelListener, separate from
        // the cancel button's DismissDialogListener.
        dialog.setOnCancelListener(new DialogCancelListener(this, dialog));
    }

    private Button blackButton = null;
    private Button brownButton = null;
    private Button natureButton = null;
    /**
     * Mirrors the saved switch state; FilterSeekListener and selectColor read it to decide whether
     * to send a command to the service.
     */
    boolean switchOn = false;
    /**
     * Package-visible so FilterSeekListener can update the label as the bar moves.
     */
    TextView filterPercentText = null;

    private Animation loadingAnimation = null;
    private ImageView loadingImage = null;
    /**
     * Package-visible so NoteStatusClickListener can swap its image after toggling the setting.
     */
    ImageView noteStatusImage = null;

    private Button redButton = null;

    private Button settingsButton = null;
    ImageView switchImage = null;

    private SeekBar filterSeekBar = null;
    private Button yellowButton = null;

    /**
     * Returns false only when AppOps reports MODE_ALLOWED for usage stats; any other mode,
     * including MODE_DEFAULT, counts as needing permission, and a NameNotFoundException is
     * swallowed so the result stays true.
     */
    @SuppressLint("NewApi")
    public static boolean needsUsageStatsPermission(Context context) {
        boolean needsPermission = true;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED) {
                needsPermission = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return needsPermission;
    }

    /**
     * Time of the last click accepted by isRapidClick; starting at 0 makes the first call pass
     * because the gap is huge.
     */
    private long lastClickTime = 0;
    /**
     * Index of the highlighted color button: 0 nature, 1 red, 2 yellow, 3 brown, 4 black, as used
     * by both switches in selectColor.
     */
    private int selectedColor;

    private Handler handler = new Handler();

    /**
     * Builds the dialog returned for id 1 by onCreateDialog: the later button only closes it,
     * never goes to DisableRatePromptListener and rate goes to RateClickListener.
     */
    private Dialog createRateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.common_lang_rate_5_star_msg);
        builder.setStyle(1);
        builder.setNeutralButton(R.string.common_lang_later, null);
        builder.setNegativeButton(R.string.common_lang_never, new DisableRatePromptListener(this));
        builder.setPositiveButton(R.string.common_lang_rate, new RateClickListener(this));
        return builder.create();
    }

    /**
     * Moves the highlight from selectedColor to color: the old button gets its normal drawable and
     * becomes clickable again, the new one gets its selected drawable and stops taking clicks, so
     * the current color can't be re-picked. For example selectedColor 1 and color 3 turns red
     * normal, brown selected, and saves 3. A value outside 0 to 4 matches no case, so no button is
     * highlighted, yet it is still stored.
     */
    void selectColor(int color) {
        switch (this.selectedColor) {
            case 0:
                this.natureButton.setBackgroundResource(R.drawable.ic_nature_normal);
                this.natureButton.setClickable(true);
                break;
            case 1:
                this.redButton.setBackgroundResource(R.drawable.ic_red_normal);
                this.redButton.setClickable(true);
                break;
            case 2:
                this.yellowButton.setBackgroundResource(R.drawable.ic_yellow_normal);
                this.yellowButton.setClickable(true);
                break;
            case 3:
                this.brownButton.setBackgroundResource(R.drawable.ic_brown_normal);
                this.brownButton.setClickable(true);
                break;
            case 4:
                this.blackButton.setBackgroundResource(R.drawable.ic_black_normal);
                this.blackButton.setClickable(true);
                break;
        }
        switch (color) {
            case 0:
                this.natureButton.setBackgroundResource(R.drawable.ic_nature_selected);
                this.natureButton.setClickable(false);
                break;
            case 1:
                this.redButton.setBackgroundResource(R.drawable.ic_red_selected);
                this.redButton.setClickable(false);
                break;
            case 2:
                this.yellowButton.setBackgroundResource(R.drawable.ic_yellow_selected);
                this.yellowButton.setClickable(false);
                break;
            case 3:
                this.brownButton.setBackgroundResource(R.drawable.ic_brown_selected);
                this.brownButton.setClickable(false);
                break;
            case 4:
                this.blackButton.setBackgroundResource(R.drawable.ic_black_selected);
                this.blackButton.setClickable(false);
                break;
        }
        this.selectedColor = color;
        PreferenceStore.setFilterColor(this, this.selectedColor);
        // Only while the switch is on is command 4 sent; when off the choice is just saved.
        if (this.switchOn) {
            startService(MainService.commandIntent(this, 4));
        }
    }

    /**
     * Highlights the saved color at startup without resetting the others, so it relies on every
     * button still showing its normal drawable; an unknown saved value highlights none. The
     * default from PreferenceStore is 0.
     */
    private void loadColorSelection() {
        this.selectedColor = PreferenceStore.getFilterColor(this);
        switch (this.selectedColor) {
            case 0:
                this.natureButton.setBackgroundResource(R.drawable.ic_nature_selected);
                this.natureButton.setClickable(false);
                return;
            case 1:
                this.redButton.setBackgroundResource(R.drawable.ic_red_selected);
                this.redButton.setClickable(false);
                return;
            case 2:
                this.yellowButton.setBackgroundResource(R.drawable.ic_yellow_selected);
                this.yellowButton.setClickable(false);
                return;
            case 3:
                this.brownButton.setBackgroundResource(R.drawable.ic_brown_selected);
                this.brownButton.setClickable(false);
                return;
            case 4:
                this.blackButton.setBackgroundResource(R.drawable.ic_black_selected);
                this.blackButton.setClickable(false);
                return;
            default:
        }
    }

    /**
     * Must run after setContentView, since every findViewById result is used without a null check.
     * Sends command 1 to MainService first, then restores each control from PreferenceStore before
     * attaching its listener.
     */
    final void initViews() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        startService(MainService.commandIntent(this, 1));
        this.loadingImage = findViewById(R.id.loading_img);
        this.loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.common_anim_rounding);
        this.settingsButton = findViewById(R.id.btn_settings);
        this.settingsButton.setOnClickListener(new OpenSettingsListener(this));
        this.switchOn = PreferenceStore.getSwitchState(this);
        this.switchImage = findViewById(R.id.image_switch_state);
        this.switchImage.setImageResource(this.switchOn ? R.drawable.ic_turn_on : R.drawable.ic_turn_off);
        this.switchImage.setOnClickListener(new ProtectToggleListener(this));
        int percent = PreferenceStore.getFilterPercent(this);
        this.filterPercentText = findViewById(R.id.filter_percent_text);
        this.filterPercentText.setText(percent + "%");
        this.filterSeekBar = findViewById(R.id.seekbar_filter_percent);
        // This call reports fromUser as false, so FilterSeekListener neither saves nor resends
        // anything.
        this.filterSeekBar.setProgress(percent);
        this.filterSeekBar.setOnSeekBarChangeListener(new FilterSeekListener(this));
        this.natureButton = findViewById(R.id.btn_color_nature);
        this.natureButton.setOnClickListener(new NatureClickListener(this));
        this.redButton = findViewById(R.id.btn_color_red);
        this.redButton.setOnClickListener(new RedClickListener(this));
        this.yellowButton = findViewById(R.id.btn_color_yellow);
        this.yellowButton.setOnClickListener(new YellowClickListener(this));
        this.brownButton = findViewById(R.id.btn_color_brown);
        this.brownButton.setOnClickListener(new BrownClickListener(this));
        this.blackButton = findViewById(R.id.btn_color_black);
        this.blackButton.setOnClickListener(new BlackClickListener(this));
        // Needs all five buttons assigned first, because the saved color may point at any of them.
        loadColorSelection();
        boolean showNotification = PreferenceStore.getShowNoteStatus(this);
        this.noteStatusImage = findViewById(R.id.img_show_note_status);
        this.noteStatusImage.setImageResource(showNotification ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);
        this.noteStatusImage.setOnClickListener(new NoteStatusClickListener(this));
        // Only on API 22 and above; the whole check sits in a try so any failure skips the prompt
        // and setup goes on to the ads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                boolean needsUsageStatsPermission = needsUsageStatsPermission(this);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                // Asks only when usage access is missing and getRunningAppProcesses returns at
                // most one entry.
                if (needsUsageStatsPermission && runningAppProcesses.size() <= 1) {
                    long lastPromptPermissionTime = PreferenceStore.getLastPromptPermissionTime(this);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Prompt again at most once every three days
                    if (lastPromptPermissionTime > currentTimeMillis || currentTimeMillis - lastPromptPermissionTime >= 259200000) {
                        // The time is saved before the dialog shows, so the three-day wait counts
                        // from this prompt even if it is dismissed; a saved time in the future,
                        // e.g. after the clock was set back, also counts as due.
                        PreferenceStore.setLastPromptPermissionTime(this, currentTimeMillis);
                        showAuthorizeDialog(this);
                    }
                }
            } catch (Exception ex) {

            }
        }
        // GINGERBREAD is API 9, so ads load on any device at or above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            loadAds();
        }
    }

    /**
     * Two separate try blocks keep a banner failure from stopping the interstitial. The banner
     * starts GONE and is handed to BannerAdListener. If the interstitial throws during setup, the
     * field may stay null, which every color and seek listener checks before showing it.
     */
    private void loadAds() {
        try {
            this.bannerAd = findViewById(R.id.ad_main_banner);
            this.bannerAd.setVisibility(View.GONE);
            this.bannerAd.setAdListener(new BannerAdListener(this));
            this.bannerAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {

        }
        try {
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            this.interstitialAd.setAdListener(new InterstitialAdListener(this));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());

        } catch (Exception ex) {

        }
    }


    /**
     * Requests the draw-over-other-apps permission through AndPermission; the result goes to
     * PermissionGrantedAction or PermissionDialogAction, each given this activity.
     */
    final void requestOverlayPermission() {
        AndPermission.with(this).overlay().onGranted(new PermissionGrantedAction(this)).onDenied(new PermissionDialogAction(this)).start();
    }

    /**
     * Dismisses any earlier rate dialog first so rateDialog holds at most one. The new one is
     * centered with a 0.45 dim behind it and a transparent window background so only the custom
     * layout shows.
     */
    private void showRateDialog() {
        if (this.rateDialog != null) {
            this.rateDialog.dismiss();
            this.rateDialog = null;
        }
        this.rateDialog = new AlertDialog.Builder(this).create();
        this.rateDialog.setCanceledOnTouchOutside(true);
        this.rateDialog.show();
        Window window = this.rateDialog.getWindow();
        WindowManager.LayoutParams attributes = this.rateDialog.getWindow().getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.45f;
        this.rateDialog.getWindow().setAttributes(attributes);
        // Content is set after show(), as in showAuthorizeDialog, so it replaces the default
        // AlertDialog layout.
        this.rateDialog.getWindow().setContentView(R.layout.common_rate_5star_dialog);
        this.rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both the star image and the ok button use RateStarClickListener; no thanks uses
        // ExitDialogListener.
        this.rateDialog.getWindow().findViewById(R.id.rate_5star_img).setOnClickListener(new RateStarClickListener(this));
        this.rateDialog.getWindow().findViewById(R.id.rate_5star_dialog_ok_sure).setOnClickListener(new RateStarClickListener(this));
        this.rateDialog.getWindow().findViewById(R.id.rate_5star_dialog_no_thanks).setOnClickListener(new ExitDialogListener(this));
    }

    /**
     * Set in loadAds and null if that lookup fails; onPause, onResume and onDestroy check it
     * before use.
     */
    AdView bannerAd = null;
    AlertDialog permissionDialog = null;
    /**
     * Shared with the color and seek listeners, which show it only when non-null and loaded.
     */
    InterstitialAd interstitialAd = null;
    /**
     * Starts false; while false onPause and onResume leave the banner alone.
     */
    boolean adPausable = false;

    /**
     * Held so showRateDialog can replace it and onDestroy can dismiss it.
     */
    AlertDialog rateDialog = null;

    // Treats a second call within 800 ms of the last accepted one as a repeated click
    public boolean isRapidClick() {
        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        // A call in the same millisecond (delta 0) or after the clock moved back (negative delta)
        // is accepted and resets the timer. Rejected calls leave lastClickTime unchanged, so taps
        // every 500 ms pass at 0 ms and 1000 ms but not at 500 ms.
        if (0 < delta && delta < 800) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }

    /**
     * Opens AppWallListActivity; public with a View argument, the signature an XML onClick handler
     * needs.
     */
    public void onClickAppWallIcon(View view) {
        startActivity(new Intent(this, AppWallListActivity.class));
    }

    /**
     * Only id 1 yields a dialog, built by createRateDialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return createRateDialog();
        }
        return null;
    }

    /**
     * Adds the masking_guide_permision layout as an overlay window, returning early on calls
     * isRapidClick rejects so a double tap does not stack two overlays. context must be an
     * Activity. One RemoveViewTask is shared by the touch listener, the key listener and the
     * delayed post, all given the same local handler.
     */
    final void showFloatingGuide(Context context) {
        if (isRapidClick()) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getLayoutInflater().inflate(R.layout.masking_guide_permision, null);
        // Uses the application context's WindowManager, so the overlay window is not tied to this
        // activity's window.
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Handler handler = new Handler();
        RemoveViewTask removeViewTask = new RemoveViewTask(this, windowManager, view);
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT. Both need the overlay permission to be granted.
        layoutParams.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // FLAG_WATCH_OUTSIDE_TOUCH lets the view receive ACTION_OUTSIDE for touches outside its
        // bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowManager.addView(view, layoutParams);
        view.setOnTouchListener(new RemoveViewTouchListener(this, windowManager, view, handler, removeViewTask));
        // Focusable in touch mode so the key listener can receive key events such as back.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new RemoveViewKeyListener(this, windowManager, view, handler, removeViewTask));
        // The overlay removes itself after ten seconds
        handler.postDelayed(removeViewTask, 10000);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        requestOverlayPermission();
        MyCodes.start(this, getApplication());
    }

    @Override
    protected void onDestroy() {
        if (this.rateDialog != null) {
            this.rateDialog.dismiss();
            this.rateDialog = null;
        }
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
        if (switchImage != null) {
            this.switchImage = null;
        }
        this.loadingImage = null;
        this.filterSeekBar = null;
        this.filterPercentText = null;
        this.natureButton = null;
        this.yellowButton = null;
        this.redButton = null;
        this.brownButton = null;
        this.blackButton = null;
        this.noteStatusImage = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Offers the rate dialog on every third exit until it has been offered enough times
            if (PreferenceStore.getPromptRate(this)) {
                // count is read before the increment: exits with count 0, 3 and 6 show the dialog
                // and keep the activity open, and at count 7 prompting is switched off and later
                // exits just finish. E.g. the first back press reads 0, saves 1 and shows the
                // dialog.
                int count = PreferenceStore.getPromptRateChanceCount(this);
                PreferenceStore.setPromptRateChanceCount(this, count + 1);
                if (count > 6) {
                    PreferenceStore.setPromptRate(this, false);
                } else if (count % 3 == 0) {
                    showRateDialog();
                    return true;
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (!this.adPausable) {
            super.onPause();
            return;
        }
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.adPausable) {
            return;
        }
        if (this.bannerAd != null) {
            this.bannerAd.resume();
        }
    }
}
