/*
 * Static getters and setters for the app's settings, all kept in one private SharedPreferences
 * file named basic_preference, fetched afresh on each call. Setters use commit(), which writes
 * synchronously and blocks the calling thread, here the UI thread of the listeners. When a key is
 * absent the getters return color 0, percent 40, switch on, notification status on, rate prompt
 * on, chance count 0 and last prompt time 0.
 */
package net.prireto.protecteyes;

import android.content.Context;

public class PreferenceStore {
    public static int getFilterColor(Context context) {
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getInt("Filter_Color", 0);
    }

    public static void setFilterColor(Context context, int value) {
        // No range check: selectColor stores any index it receives, even one outside 0 to 4.
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putInt("Filter_Color", value).commit();
    }

    public static void setLastPromptPermissionTime(Context context, long value) {
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putLong("Last_Prompt_Permission_Time", value).commit();
    }

    public static void setPromptRate(Context context, boolean value) {
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putBoolean("Prompt_Rate", value).commit();
    }

    public static int getFilterPercent(Context context) {
        // 40 is the first-run value fed to the seek bar and percent label in initViews.
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getInt("Filter_Percent", 40);
    }

    public static void setFilterPercent(Context context, int value) {
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putInt("Filter_Percent", value).commit();
    }

    public static void setShowNoteStatus(Context context, boolean value) {
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putBoolean("Show_Note_Status", value).commit();
    }

    public static long getLastPromptPermissionTime(Context context) {
        // 0 stands for never prompted; against any current clock, the three-day check in initViews
        // is then due at once.
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getLong("Last_Prompt_Permission_Time", 0);
    }

    public static void setPromptRateChanceCount(Context context, int value) {
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putInt("Prompt_Rate_Chance_Count", value).commit();
    }

    public static void setSwitchState(Context context, boolean value) {
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putBoolean("Switch_State", value).commit();
    }

    public static boolean getPromptRate(Context context) {
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getBoolean("Prompt_Rate", true);
    }

    public static int getPromptRateChanceCount(Context context) {
        // Counts back presses while rate prompts are on; onKeyDown stops prompting once it reads a
        // value above 6.
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getInt("Prompt_Rate_Chance_Count", 0);
    }

    public static boolean getShowNoteStatus(Context context) {
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getBoolean("Show_Note_Status", true);
    }

    public static boolean getSwitchState(Context context) {
        // A first run starts with the filter switch on.
        return context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).getBoolean("Switch_State", true);
    }
}
