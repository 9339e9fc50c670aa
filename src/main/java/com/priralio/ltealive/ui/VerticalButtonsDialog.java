/*
 * Shows a title and a vertical list of buttons, one per ButtonInfo, on top of
 * BaseButtonDialogFragment. getInstance keeps one static instance, so each call replaces the title
 * and buttons of the same fragment. Calling show() on the base class then either shows that
 * fragment or, if it is already visible, rebuilds its rows. updateView records the views it adds
 * to button_container in addedRows, so the next rebuild removes them while the layout's own
 * children stay.
 */
package com.priralio.ltealive.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.ltealive.R;

import java.util.ArrayList;
import java.util.Arrays;

public class VerticalButtonsDialog extends BaseButtonDialogFragment {
    private String title;
    private ArrayList<BaseButtonDialogFragment.ButtonInfo> buttonInfos = new ArrayList<>();

    /**
     * Shared by all callers; calling getInstance while the dialog is showing changes the content
     * of the open dialog.
     */
    private static VerticalButtonsDialog instance;

    private final ArrayList<View> addedRows = new ArrayList<>();

    public static VerticalButtonsDialog getInstance(String title, ButtonInfo... infos) {
        if (instance == null) {
            instance = new VerticalButtonsDialog();
        }
        instance.setInfo(title, infos);

        return instance;
    }

    /**
     * Replaces the list rather than appending to it; calling with no infos leaves the list empty,
     * and updateView then adds no rows.
     */
    public void setInfo(String title, ButtonInfo... infos) {
        this.title = title;

        buttonInfos.clear();
        buttonInfos.addAll(Arrays.asList(infos));
    }

    @Override
    public void updateView(View view) {
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(title);
        LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);
        for (View row : addedRows) {
            buttonContainer.removeView(row);
        }
        addedRows.clear();
        if(buttonInfos.size() > 0) {
            // getActivity() is dereferenced here, so when there are buttons, updateView needs the
            // fragment to be attached.
            Activity activity = getActivity();
            Context context = activity.getApplicationContext();
            // Rows added by an earlier call are removed above, so calling updateView again on the
            // same view (as show() does while visible) replaces the rows instead of appending.
            for(ButtonInfo buttonInfo : buttonInfos) {
                // Each entry adds two views, a thin divider followed by the button, so three infos
                // put six views into addedRows.
                ImageView line = new ImageView(context);
                LinearLayout.LayoutParams lineParam =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) context.getResources().getDimension(R.dimen.common_2px) );
                line.setLayoutParams(lineParam);
                line.setBackgroundColor(Color.parseColor("#e5e5e5"));
                buttonContainer.addView(line);
                addedRows.add(line);

                Button button = new Button(context);
                // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so margin and
                // the button height equal the common_20px and common_106px dimensions in pixels.
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.common_20px),
                        context.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                                        context.getResources().getDimension(R.dimen.common_106px),
                                        context.getResources().getDisplayMetrics()));
                params.setMargins((int)margin, 0,(int)margin,0);
                button.setLayoutParams(params);
                button.setBackground(null);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_30px) );
                button.setTextColor(context.getResources().getColorStateList(R.color.popup_btn_text_selector));
                buttonContainer.addView(button);
                addedRows.add(button);
                // The text and the dismissing click handler come from the ButtonInfo; the styling
                // above is left as set.
                setButtonInfo(button, buttonInfo);
            }
        }
    }

    @Override
    protected int getRootViewRes() {
        return R.layout.dialog_vertical_btns;
    }
}
