package com.mivorio.dev86290.app221258;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the About dialog and refreshes its analytics notice.
 */
final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String format = String.format("About %s", context.getString(R.string.app_name));
        // Views are inflated with the AboutDialog theme so the layout and the dialog share its
        // styling.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View inflate = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView textView = (TextView) inflate.findViewById(R.id.app_version);
        // Every view lookup is null-checked, so a layout that omits an id still produces a dialog.
        if (textView != null) {
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView textView2 = (TextView) inflate.findViewById(R.id.app_developer);
        if (textView2 != null) {
            // Link movement makes the HTML links in the developer text clickable.
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            // Visibility 0 is VISIBLE and 8 is GONE throughout this class.
            textView2.setVisibility(0);
        }
        View findViewById = inflate.findViewById(R.id.about_separator);
        if (findViewById != null) {
            findViewById.setVisibility(0);
        }
        View findViewById2 = inflate.findViewById(R.id.about_mivorio);
        if (findViewById2 != null) {
            findViewById2.setVisibility(8);
        }
        View findViewById3 = inflate.findViewById(R.id.mivorio_logo);
        if (findViewById3 != null) {
            findViewById3.setVisibility(8);
        }
        View findViewById4 = inflate.findViewById(R.id.mivorio_banner);
        if (findViewById4 != null) {
            findViewById4.setVisibility(8);
        }
        View findViewById5 = inflate.findViewById(R.id.analytics_notice);
        if (findViewById5 != null) {
            // The notice shows only while analytics is enabled for this context.
            findViewById5.setVisibility(Analytics.isEnabled(context) ? 0 : 8);
        }
        Analytics.track("About Dialog", "Shown", null);
        return new AlertDialog.Builder(themedContext).setTitle(format).setView(inflate).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    static void refreshAnalyticsNotice(Dialog dialog) {
        View findViewById;
        // Does nothing when analytics is unavailable or the dialog has no notice view.
        if (!Analytics.isAvailable() || (findViewById = dialog.findViewById(R.id.analytics_notice)) == null) {
            return;
        }
        findViewById.setVisibility(Analytics.isEnabled(dialog.getContext()) ? 0 : 8);
    }

    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            // Flag 128 is GET_META_DATA. An unknown package leaves the version as "".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
