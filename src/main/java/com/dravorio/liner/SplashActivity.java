package com.dravorio.liner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class SplashActivity extends Activity {

    private final String TAG = "GameLauncher";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the class literal if the name lookup fails, so the Intent always has a
        // target.
        Class<?> activity = GameLauncher.class;
        try {
            activity = Class.forName("com.dravorio.liner.GameLauncher");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(getApplicationContext(), activity);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Finishing removes the splash, so Back does not return to it.
        finish();
    }


    public static void initIcon(Context context) {
        final String KEY = "initIcon";
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Runs at most once per install. The flag is committed before the shortcut work, so a
        // failure there is not retried.
        if(sharedPreferences.getBoolean("isInit", false)) {
            return;
        } else {
            sharedPreferences.edit().putBoolean("isInit", true).commit();
        }
        Class<?> activity = GameLauncher.class;
        try {
            activity = Class.forName("com.dravorio.liner.GameLauncher");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        createShortcut(context, activity, getStringId(context, "app_name"), getMipmapId(context, "ic_launcher"));
        // The splash launcher entry is removed after the shortcut to GameLauncher is requested.
        removeIcon(context, SplashActivity.class.getName());
    }


    public static void removeIcon(Context context, String className) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, className);
        // The component is disabled without killing the process, and only if it is not already
        // disabled.
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED != pm.getComponentEnabledSetting(componentName)) {
            pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public static void createShortcut(Context context, Class<?> activity, int appName, int drawableId) {
        // getIdentifier returns 0 for a missing resource. In that case no shortcut is sent.
        if(appName==0 || drawableId==0){
            return;
        }
        Intent splashIntent = new Intent(context, activity);
        splashIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = context.getResources().getString(appName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // Asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, splashIntent);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, drawableId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcut);
    }


    public static int getStringId(Context context, String res){
        return context.getResources().getIdentifier(res, "string", context.getPackageName());
    }

    static int getMipmapId(Context context, String res){
        return context.getResources().getIdentifier(res, "mipmap", context.getPackageName());
    }
}
