/*
 * Builds a plain AlertDialog from the builder's titles; a pick clears the cancelled flag before
 * onOtherButtonClick, so the onDismiss that follows reports false, while the cancel button or a
 * dismiss without a pick leaves it true.
 */
package com.lib.actionsheet;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the action-sheet library: a dialog that lists the other buttons and the cancel
 * button. A pick calls onOtherButtonClick(sheet, index); closing calls onDismiss(sheet, isCancel).
 */
public class ActionSheet {
    private boolean cancelled = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle = "";
        private String[] otherTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setItems(otherTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sheet.cancelled = false;
                            listener.onOtherButtonClick(sheet, which);
                        }
                    })
                    .setNegativeButton(cancelTitle, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            listener.onDismiss(sheet, sheet.cancelled);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.show();
            return sheet;
        }
    }
}
