/*
 * Builds an AlertDialog with a title, a message and an OK button that opens url through
 * ACTION_VIEW. A cancel button is added only when the dialog is cancelable. The dismiss listener
 * runs however the dialog closes.
 */
package com.xh.libcommon.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Shows the "new version" dialog of the SDK's init answer: update opens the download page. */
public class UpdateInvoker {

    public static void invokeShowUpdateDialog(final Context context, String desc, String title, final String url,
                                              boolean cancelable, DialogInterface.OnDismissListener onDismiss) {
        // The context must be able to host a dialog window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(desc)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        // A non-cancelable dialog gets only OK, and setCancelable(false) also ignores back presses
        // and outside taps.
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        // AlertDialog buttons dismiss the dialog, so onDismiss also runs after OK opens the page.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
