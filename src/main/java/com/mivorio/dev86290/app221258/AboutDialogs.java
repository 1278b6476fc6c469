/*
 * Builds the app's About dialog from an inflated layout. It fills in the version and a clickable
 * developer link, hides three other views, and shows the analytics notice only while analytics is
 * enabled. refreshAnalyticsNotice applies that same notice rule again to a dialog built earlier.
 * Every view lookup is null-checked, so a layout that lacks any of these ids still yields a
 * dialog. Each build also records an Analytics event.
 */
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

final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String title = String.format("About %s", context.getString(R.string.app_name));
        // The themed wrapper serves both for inflation and for the builder, so the layout and the
        // dialog share the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionView = (TextView) layout.findViewById(R.id.app_version);
        if (versionView != null) {
            // The version name is put into a resource template and parsed as HTML; getAppVersion
            // gives "" when the package lookup fails.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView developerView = (TextView) layout.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The movement method must be set for links in the HTML text to react to taps.
            developerView.setMovementMethod(LinkMovementMethod.getInstance());
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            developerView.setVisibility(View.VISIBLE);
        }
        View separator = layout.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        View aboutMivorio = layout.findViewById(R.id.about_mivorio);
        if (aboutMivorio != null) {
            aboutMivorio.setVisibility(View.GONE);
        }
        View mivorioLogo = layout.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setVisibility(View.GONE);
        }
        View mivorioBanner = layout.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setVisibility(View.GONE);
        }
        View analyticsNotice = layout.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(Analytics.isEnabled(context) ? View.VISIBLE : View.GONE);
        }
        Analytics.track("About Dialog", "Shown", null);
        // The dialog is created but not shown, so the caller must call show(). The OK button has
        // no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    static void refreshAnalyticsNotice(Dialog dialog) {
        View analyticsNotice;
        // Returns early when analytics is unavailable or the dialog has no notice view; otherwise
        // the notice follows the current enabled setting.
        if (!Analytics.isAvailable() || (analyticsNotice = dialog.findViewById(R.id.analytics_notice)) == null) {
            return;
        }
        analyticsNotice.setVisibility(Analytics.isEnabled(dialog.getContext()) ? View.VISIBLE : View.GONE);
    }

    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            // An unknown package leaves the version as "".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
