/*
 * Builds and shows AlertDialogs: error messages chosen by ErrorType, confirmation prompts, one- or
 * two-field text entry and an app-update prompt. Each method builds and shows its dialog in a
 * single call. Results reach the caller only through the listeners or callbacks passed in. The
 * text-entry dialogs check their fields before calling back.
 */
package com.dravivio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.application.ErrorType;

public class DialogUtils {

    private static int dialogCount = 0;

    /**
     * Titles the dialog with the app context's error string, then defers to
     * showErrorDialogWithTitle.
     */
    public static void showErrorDialog(Activity context, ErrorType errorType) {
        showErrorDialogWithTitle(context, errorType, App.getContext().getString(R.string.error));
    }

    /**
     * Title, button labels and icon are resource IDs, and only the message is a literal string. A
     * null listener leaves its button just closing the dialog.
     */
    public static void showTwoButtonDialog(Context context, int title, String message, int positiveText,
                                           int negativeText, DialogInterface.OnClickListener posListener,
                                           DialogInterface.OnClickListener negListener, int icon) {
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, posListener)
                .setNegativeButton(negativeText, negListener)
                .setIcon(icon)
                .show();
    }

    private static void showErrorDialogWithTitle(Context context, ErrorType errorType, String title) {
        // USER_NOT_EXISTS, NO_INTERNET and TRY_AGAIN each get their own message; any other value,
        // null included, gets the cannot-connect message.
        String message = errorType == ErrorType.USER_NOT_EXISTS ?
                context.getString(R.string.invalid_user) : (
                errorType == ErrorType.NO_INTERNET ?
                        context.getString(R.string.no_internet)
                        :
                        (errorType == ErrorType.TRY_AGAIN ?
                                context.getString(R.string.some_error_occurred) :
                                context.getString(R.string.cannot_connect_to_server)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);

        // Replaces the icon set on the builder above with this wrapped copy, so it can be tinted
        // red.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert));
        builder.setIcon(icon);

        int tintColor = ContextCompat.getColor(context, R.color.red);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(icon, tintColor);
        } else {
            // Before Lollipop the tint is applied as an SRC_IN colour filter on a mutated
            // drawable, so other users of the same system icon keep their colours.
            icon.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        builder.show();
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). This dialog uses the framework AlertDialog without the
     * app's dialog style.
     */
    public static void showYesNoDialog(final Context context, String message, final DialogInterface.OnClickListener listener) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.yes), listener)
                .setNegativeButton(context.getString(android.R.string.cancel), listener)
                .create()
                .show();
    }

    /**
     * An empty or null defaultValue leaves the field blank, showing only the hint.
     */
    public static void showTextInputDialog(@NonNull final Context context,
                                           String title,
                                           @NonNull final String hint,
                                           String defaultValue,
                                           final DialogCallbacks.InputCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        final EditText input = new EditText(context);
        if (!TextUtils.isEmpty(defaultValue))
            input.setText(defaultValue);
        input.setHint(hint);
        builder.setView(input);

        // On an empty field the hint doubles as the error text. Otherwise the callback gets the
        // dialog, a type of 1 and the entered text.
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(input.getText().toString())) {
                    input.setError(hint);
                } else {
                    callback.onOneInput(dialog, 1, input.getText().toString());
                }
            }
        };
        // The listener is still registered here so that the builder creates the OK button that is
        // rewired below.
        builder.setPositiveButton(context.getString(android.R.string.ok), okListener);
        builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // OK is rewired after show() as in showTwoTextInputDialog: an empty field keeps the dialog
        // open with its error, and the callback dismisses it.
        final AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Follows the same flow as showTextInputDialog, with two fields stacked vertically and both
     * required.
     */
    public static void showTwoTextInputDialog(@NonNull final Context context,
                                              String title,
                                              @NonNull final String hint1,
                                              String defaultValue1,
                                              @NonNull final String hint2,
                                              String defaultValue2,
                                              final DialogCallbacks.TwoInputCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, not density-scaled units.
        ll.setPadding(10, 10, 10, 10);
        final EditText input1 = new EditText(context);
        final EditText input2 = new EditText(context);
        input1.setId(R.id.dialogInput1);
        input2.setId(R.id.dialogInput2);
        ll.addView(input1);
        ll.addView(input2);

        // Only the first field is limited to digits; the second accepts any text.
        input1.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (!TextUtils.isEmpty(defaultValue1))
            input1.setText(defaultValue1);
        input1.setHint(hint1);

        if (!TextUtils.isEmpty(defaultValue2))
            input2.setText(defaultValue2);
        input2.setHint(hint2);

        builder.setView(ll);

        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fields are checked in order, so each tap shows the error of only the first empty
                // field.
                if (TextUtils.isEmpty(input1.getText().toString())) {
                    input1.setError(hint1);
                } else if (TextUtils.isEmpty(input2.getText().toString())) {
                    input2.setError(hint2);
                } else {
                    callback.onTwoInputs(dialog, 1, input1.getText().toString(), input2.getText().toString());
                }
            }
        };
        builder.setPositiveButton(context.getString(android.R.string.ok), okListener);
        builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // An AlertDialog button always dismisses the dialog, so OK is rewired after show(): an empty
        // field keeps the dialog open with its error, and the callback dismisses it.
        final AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user has to choose a
     * button.
     */
    public static void showUpdateDialog(final Context context, final boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_app_title)
                .setMessage(R.string.update_app_message)
                .setCancelable(false)
                .setIcon(R.drawable.update);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + App.getContext().getPackageName()));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With forceUpdate, cancelling ends the whole process instead of returning to the
                // app.
                if (forceUpdate)
                    System.exit(0);
                else
                    dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The input dialogs here always pass 1 as the type argument.
     */
    public interface DialogCallbacks {
        interface InputCallback {
            void onOneInput(DialogInterface dialogInterface,
                            int type, String input);
        }

        interface TwoInputCallback {
            void onTwoInputs(DialogInterface dialogInterface,
                             int type, String input1, String input2);
        }
    }
}
