package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A platform AlertDialog with a title, a message and up to two buttons, built through
 * ActionDialogBuilder.
 */
public class ActionDialog {

    /**
     * Called when a dialog button is pressed. The dialog closes afterwards in any case.
     */
    public interface ActionCallback {
        void onClick(ActionDialog dialog, DialogAction which);
    }

    private AlertDialog alertDialog;

    private ActionDialog() {
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Collects the dialog settings. show() builds the AlertDialog and shows it.
     */
    public static class ActionDialogBuilder {
        private final Context context;
        private DialogTheme theme;
        private Typeface titleTypeface;
        private Typeface contentTypeface;
        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private ActionCallback positiveCallback;
        private ActionCallback negativeCallback;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public ActionDialogBuilder(Context context) {
            this.context = context;
        }

        public ActionDialogBuilder theme(DialogTheme theme) {
            this.theme = theme;
            return this;
        }

        public ActionDialogBuilder typefaces(Typeface titleTypeface, Typeface contentTypeface) {
            this.titleTypeface = titleTypeface;
            this.contentTypeface = contentTypeface;
            return this;
        }

        public ActionDialogBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ActionDialogBuilder content(String content) {
            this.content = content;
            return this;
        }

        public ActionDialogBuilder positiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public ActionDialogBuilder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public ActionDialogBuilder onPositive(ActionCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public ActionDialogBuilder onNegative(ActionCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        public ActionDialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionDialogBuilder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Builds and shows the dialog. A button is added only when its text is set.
         */
        public ActionDialog show() {
            final ActionDialog actionDialog = new ActionDialog();
            AlertDialog.Builder builder = theme == DialogTheme.LIGHT
                    ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    : new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setMessage(content)
                    .setCancelable(cancelable);
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveCallback != null) {
                            positiveCallback.onClick(actionDialog, DialogAction.POSITIVE);
                        }
                    }
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            negativeCallback.onClick(actionDialog, DialogAction.NEGATIVE);
                        }
                    }
                });
            }
            actionDialog.alertDialog = builder.create();
            // Dialog.setCanceledOnTouchOutside(true) would also make the dialog cancelable again,
            // so only the false case is passed on.
            if (!canceledOnTouchOutside) {
                actionDialog.alertDialog.setCanceledOnTouchOutside(false);
            }
            actionDialog.alertDialog.show();
            applyTypefaces(actionDialog.alertDialog);
            return actionDialog;
        }

        /**
         * The title view has no public id, so it is looked up by name. The views exist only once
         * the dialog is shown.
         */
        private void applyTypefaces(AlertDialog dialog) {
            if (titleTypeface != null) {
                int titleId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
                TextView titleView = titleId != 0 ? (TextView) dialog.findViewById(titleId) : null;
                if (titleView != null) {
                    titleView.setTypeface(titleTypeface);
                }
            }
            if (contentTypeface != null) {
                TextView messageView = dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTypeface(contentTypeface);
                }
            }
        }
    }
}
