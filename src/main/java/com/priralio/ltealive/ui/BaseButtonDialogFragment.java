/*
 * Base for dialog fragments whose layout comes from a subclass. onCreateView inflates
 * getRootViewRes() and hands the new view to updateView. show(manager) either reruns updateView on
 * the view already on screen or shows the fragment tagged with its class's simple name.
 * setButtonInfo binds a ButtonInfo to a button so that a click runs its listener, if there is one,
 * and then always dismisses the dialog.
 */
package com.priralio.ltealive.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priralio.ltealive.R;

public abstract class BaseButtonDialogFragment extends DialogFragment {

    public static class ButtonInfo {

        private ButtonOnClickListener listener;
        private String text;

        public ButtonInfo(String text, ButtonOnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog, so the DefaultDialog
        // theme applies to that dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DefaultDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getRootViewRes(), container, false);
        updateView(view);
        return view;
    }

    /**
     * While the fragment is visible, a second show refreshes the current view in place instead of
     * adding the fragment again.
     */
    public void show(FragmentManager manager) {
        if (isVisible()) {
            updateView(getView());
        } else {
            show(manager, getClass().getSimpleName());
        }
    }

    protected abstract void updateView(View view);

    protected abstract int getRootViewRes();

    /**
     * dismiss() runs after the listener returns, so the listener still runs while the dialog is
     * open.
     */
    public void setButtonInfo(Button btn, ButtonInfo info) {
        btn.setText(info.text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.listener != null) {
                    info.listener.OnClickListener(BaseButtonDialogFragment.this);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    public interface ButtonOnClickListener {
        void OnClickListener(BaseButtonDialogFragment dialogFragment);
    }

}
