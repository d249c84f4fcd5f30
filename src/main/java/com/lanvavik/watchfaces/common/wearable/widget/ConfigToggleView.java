/*
 * A row view, filled from an inflated layout, that pairs a checkbox with a name label and a state
 * label. The state label shows one of the two strings given to setStates, picked by the checked
 * state. Tapping the label group flips the checkbox, and every change updates the state label
 * before it is passed to an optional outside listener.
 */
package com.lanvavik.watchfaces.common.wearable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.R;

public class ConfigToggleView extends LinearLayout {

    private CheckBox mCheckBox;
    private TextView mNameView;
    private TextView mStateView;
    private String mOnState;
    private String mOffState;
    private CompoundButton.OnCheckedChangeListener mListener;

    public ConfigToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so they are looked up here; setName, setStates
        // and setChecked need this to have run first.
        mCheckBox = (CheckBox) findViewById(R.id.config_toggle_checbox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label is updated before the outside listener runs, so the listener already
                // sees the new text on screen.
                updateState();
                if(mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        mNameView = (TextView) findViewById(R.id.config_toggle_textview_name);
        mStateView = (TextView) findViewById(R.id.config_toggle_textview_state);

        findViewById(R.id.config_toggle_viewgroup_labels).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping through setChecked fires the checkbox listener above, so label taps and
                // checkbox taps take the same path.
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
    }

    public void setName(String name) {
        mNameView.setText(name);
    }

    public void setStates(String onState, String offState) {
        mOnState = onState;
        mOffState = offState;
        updateState();
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
    }

    private void updateState() {
        mStateView.setText(mCheckBox.isChecked() ? mOnState : mOffState);
    }

    /**
     * Fires the change listener, including the outside one, whenever the checked state actually
     * changes.
     */
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }
}
