// Stand-in for the sign-in SDK's internal.StateButton (no registry serves the SDK): the action
// button of an invite row: its start state offers the invite, its finish state shows it was sent.
// The progress state (a spinner) is never shown by the invite screen, so its text is not kept.
package com.digits.sdk.android.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
    private CharSequence startText = "";
    private CharSequence finishText = "";

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatesText(String startText, String progressText, String finishText) {
        this.startText = startText;
        this.finishText = finishText;
        showStart();
    }

    public void showStart() {
        setText(startText);
    }

    public void showFinish() {
        setText(finishText);
    }
}
