/*
 * Builds and shows the app's custom dialogs through static helpers. Each helper creates a Dialog
 * with no title bar and a transparent window, inflates one layout, fills in the title, message and
 * buttons, attaches the caller's listeners and shows it. The Dialog is returned so the caller can
 * later pass it to close. Button listeners are passed through unchanged, so a button closes its
 * dialog only if its listener does so. The radio variant builds its view in createRadioView, which
 * keeps its list adapter in a static field and writes the selected row index to preferences on
 * every click.
 */
package com.priralio.ltealive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.ltealive.R;
import com.priralio.ltealive.util.PrefUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CommonDialog {

    /**
     * Selectors for createRadioView's switch: single shows only the positive button, double adds
     * the negative one, and third shows all three; any other value leaves the layout's own
     * visibility.
     */
    private static final int TYPE_SINGLE = 0x7DB;
    private static final int TYPE_DOUBLE = 0x7E5;
    private static final int TYPE_THIRD = 0x7EF;

    public static final int TYPE_CHECK_REMOTE = 0x803;
    public static final int TYPE_LIST_STB = 0x7F9;
    public static final int TYPE_LIST_PLACE = 0x7FA;
    public static final int TYPE_TAG_MODE = 0x7FB;

    /**
     * Holds the adapter most recently built by createRadioView; the row-click listener reads this
     * field at click time, and each call with non-null data replaces it.
     */
    private static DialogRadioAdapter radioAdapter;

    public interface EditClickListener {
        void onClick(String text);
    }

    /**
     * Accepts or rejects each inserted chunk of text as a whole, so one disallowed character
     * blocks the entire insertion.
     */
    public static InputFilter inputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The pattern is compiled again on every edit and must match from start to end: ASCII
            // letters and digits, space, and the listed Unicode ranges and single characters. An
            // empty source matches, so deletions always pass.
            Pattern ps = Pattern.compile("^[a-zA-Z0-9\u3131-\u3163\uac00-\uD7A3[-].\u318D\uFF0E\u2025\u2026\u00A8\u02D9\u119E\u11A2 ]*$");
            if (!ps.matcher(source).matches()) {
                // An empty string drops the whole chunk; for example, pasting "ab!" inserts
                // nothing rather than "ab".
                return "";
            }

            // Null tells the framework to keep the source text unchanged.
            return null;
        }
    };

    /**
     * One-button form: the negative button is hidden and no cancel listener is set, so back
     * dismisses the dialog without any callback, while touches outside the window are ignored.
     */
    public static Dialog show(Activity context, String title, String message, String positive, View.OnClickListener positiveClick, boolean cancelable) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setOwnerActivity(context);
        dialog.setContentView(R.layout.dialog_common);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleview = (TextView) dialog.findViewById(R.id.title);
        TextView msgview = (TextView) dialog.findViewById(R.id.contents_msg);

        Button yes = (Button) dialog.findViewById(R.id.positive_btn);
        Button no = (Button) dialog.findViewById(R.id.negative_btn);

        titleview.setText(title);
        msgview.setText(message);

        yes.setText(positive);
        yes.setClickable(true);
        yes.setOnClickListener(positiveClick);

        no.setVisibility(View.GONE);

        // Skips showing when the activity is finishing; the Dialog is still returned, unshown.
        if (!context.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Two-button form. Cancelling by back runs the oncancelListener argument and neither button
     * callback.
     */
    public static Dialog show(Activity context, String title, String message, String positive, View.OnClickListener positiveClick, String negative, View.OnClickListener negativeClick, DialogInterface.OnCancelListener oncancelListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setOwnerActivity(context);
        dialog.setContentView(R.layout.dialog_common);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleview = (TextView) dialog.findViewById(R.id.title);
        TextView msgview = (TextView) dialog.findViewById(R.id.contents_msg);

        Button yes = (Button) dialog.findViewById(R.id.positive_btn);
        Button no = (Button) dialog.findViewById(R.id.negative_btn);

        titleview.setText(title);
        msgview.setText(message);

        yes.setText(positive);
        yes.setClickable(true);
        yes.setOnClickListener(positiveClick);

        no.setText(negative);
        no.setClickable(true);
        no.setOnClickListener(negativeClick);

        dialog.setOnCancelListener(oncancelListener);

        if (!context.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Title and button labels are string resource ids, and message must be a String because it is
     * cast. Cancelling by back runs negativeClick with a null view, so negativeClick must be
     * non-null and must not depend on its view argument.
     */
    public static Dialog showCheckDialog(Activity context, int title, Object message, int positive, View.OnClickListener positiveClick, int negative, final View.OnClickListener negativeClick) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setOwnerActivity(context);
        dialog.setContentView(R.layout.dialog_check);

        TextView titleview = (TextView) dialog.findViewById(R.id.title);
        TextView msgview = (TextView) dialog.findViewById(R.id.msg);

        CheckBox check = (CheckBox) dialog.findViewById(R.id.check_box);
        Button yes = (Button) dialog.findViewById(R.id.positive_btn);
        Button no = (Button) dialog.findViewById(R.id.negative_btn);

        // The check box state is only logged; nothing stores it or hands it to the button
        // callbacks.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Log.d("JAY", "체크 됨 " );
                } else {
                    Log.d("JAY", "체크 안됨 됨 " );
                }
            }
        });

        yes.setOnClickListener(positiveClick);

        no.setOnClickListener(negativeClick);

        titleview.setText(title);
        msgview.setText((String) message);

        yes.setText(positive);
        no.setText(negative);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                negativeClick.onClick(null);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Always built as TYPE_SINGLE, so only the positive button is visible; the neutral and
     * negative labels and listeners are still attached to their hidden buttons.
     */
    public static Dialog showRadioDialog(Activity context, String title, ArrayList<SelectItem> data,
                                         String positive, View.OnClickListener positiveClick,
                                         String neutral, View.OnClickListener neutralClick,
                                         String negative, View.OnClickListener negativeClick,
                                         boolean cancelable) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(createRadioView(context, title, data, TYPE_SINGLE,
                positive, neutral, negative,
                positiveClick, neutralClick, negativeClick));

        dialog.setCancelable(cancelable);
        dialog.setOwnerActivity(context);

        dialog.show();

        return dialog;
    }

    /**
     * Rows are the given strings in order, and the listener receives the tapped position as an
     * index into data; the dialog stays open unless the listener closes it.
     */
    public static Dialog showListDialog(Activity context,String title, String[] data, AdapterView.OnItemClickListener listener, boolean cancel) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancel);
        dialog.setOwnerActivity(context);
        dialog.setContentView(R.layout.dialog_list_text);

        // Binds each string to the dialog_list_item_text view inside one dialog_text_item row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_text_item, R.id.dialog_list_item_text, data);
        TextView titlev = (TextView) dialog.findViewById(R.id.title);
        ListView lv = (ListView) dialog.findViewById(R.id.dlg_txt_listview);

        titlev.setText(title);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);

        dialog.show();
        return dialog;
    }


    /**
     * Inflates the radio layout with no parent because the caller sets it as the dialog's content;
     * WHICH decides which buttons end up visible.
     */
    private static View createRadioView(final Activity context, String title, ArrayList<SelectItem> data, final int WHICH,
                                        String positive, String neutral, String negative,
                                        View.OnClickListener positiveClick, View.OnClickListener neutralClick, View.OnClickListener negativeClick) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_radio, null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        Button positiveBtn = (Button) view.findViewById(R.id.positive_btn);
        Button neutralBtn = (Button) view.findViewById(R.id.neutral_btn);
        Button negativeBtn = (Button) view.findViewById(R.id.negative_btn);
        ListView listView = (ListView) view.findViewById(R.id.radio_content);

        titleView.setText(title);
        // With null data the list stays empty and radioAdapter keeps its previous value.
        if (data != null) {
            radioAdapter = new DialogRadioAdapter(context, data, new DialogRadioAdapter.RadioClickListener() {
                @Override
                public void onRadioClick(int position, SelectItem setRadioChk) {
                    // Only the clicked row stays selected; the chosen index is stored as the transfer mode
                    for (int index = 0; index < radioAdapter.getCount(); index++) {
                        if (position == index) {
                            ((SelectItem) radioAdapter.getItem(index)).setSelect(true);
                        } else {
                            ((SelectItem) radioAdapter.getItem(index)).setSelect(false);
                        }
                    }
                    // The raw list position is saved, so tapping the third row stores 2; the order
                    // of data therefore defines what each stored value means. It is written on
                    // each row click, before any button is pressed.
                    PrefUtil.setInt(context, "TRANSFER_MODE", position);
                    // Redraws the rows so their radio marks follow the updated selection flags.
                    radioAdapter.notifyDataSetChanged();
                }
            });
            listView.setAdapter(radioAdapter);
            listView.requestLayout();
        }

        // A null label leaves that button with its layout text and no listener; its visibility is
        // still set by WHICH below.
        if (positive != null) {
            positiveBtn.setText(positive);
            positiveBtn.setOnClickListener(positiveClick);
        }
        if (neutral != null) {
            neutralBtn.setText(neutral);
            neutralBtn.setOnClickListener(neutralClick);
        }
        if (negative != null) {
            negativeBtn.setText(negative);
            negativeBtn.setOnClickListener(negativeClick);
        }

        switch (WHICH) {
            case TYPE_SINGLE:
                positiveBtn.setVisibility(View.VISIBLE);
                neutralBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);
                break;

            case TYPE_DOUBLE:
                positiveBtn.setVisibility(View.VISIBLE);
                neutralBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.VISIBLE);
                break;

            case TYPE_THIRD:
                positiveBtn.setVisibility(View.VISIBLE);
                neutralBtn.setVisibility(View.VISIBLE);
                negativeBtn.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        return view;
    }

    /**
     * Dismisses only a dialog that is showing and swallows any exception from dismiss, so callers
     * may pass null or a dialog that is already closed.
     */
    public static void close(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
