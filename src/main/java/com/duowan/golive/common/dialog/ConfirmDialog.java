/*
 * Shows a modal dialog with a confirm button and a cancel button. The nested Builder writes the
 * message, button labels and callbacks straight into one dialog instance, and build returns that
 * same instance. Labels start from string resources and change only when Builder gets a non-null
 * label. Dialog runs onCreate on the first show, so the views exist before show copies the stored
 * texts into them and wires the buttons. Each button runs its callback, if one is set, and then
 * dismisses the dialog.
 */
package com.duowan.golive.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.golive.common.R;

public class ConfirmDialog extends Dialog {
    private Button confirmButton;
    private Button cancelButton;
    private TextView messageView;

    private String message;
    private String confirmText;
    private String cancelText;

    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;

    /**
     * Private, so instances come only from Builder; the default labels read here stay in place
     * when Builder is given a null label.
     */
    private ConfirmDialog(@NonNull Context context) {
        super(context, R.style.ConfirmDialog);
        confirmText = getContext().getString(R.string.confirm_dialog_sure);
        cancelText = getContext().getString(R.string.confirm_dialog_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_dialog);
        bindViews();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        messageView = findViewById(R.id.tv_message);
    }

    /**
     * Texts and listeners are applied after super.show so the views bound in onCreate exist; since
     * this runs on every show, Builder changes made after build appear on the next call.
     */
    @Override
    public void show() {
        super.show();
        applyTexts();
        bindListeners();
    }

    private void applyTexts() {
        if (messageView != null) {
            messageView.setText(message);
        }
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
                // The callback runs before dismiss, so the dialog is still showing while it runs.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
                dismiss();
            }
        });
    }

    public static class Builder {
        private ConfirmDialog dialog;

        public Builder(Context context) {
            dialog = new ConfirmDialog(context);
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setConfirmListener(String confirmText, ConfirmCallback confirmCallback) {
            if (confirmText != null) {
                dialog.confirmText = confirmText;
            }
            dialog.confirmCallback = confirmCallback;
            return this;
        }

        public Builder setCancelListener(String cancelText, CancelCallback cancelCallback) {
            if (cancelText != null) {
                dialog.cancelText = cancelText;
            }
            dialog.cancelCallback = cancelCallback;
            return this;
        }

        /**
         * No copy is made: the dialog was created in the Builder constructor, so repeated build
         * calls return the same object.
         */
        public ConfirmDialog build() {
            return dialog;
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }
}
