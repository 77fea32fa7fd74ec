// Stands in for the floating-action-menu library's FloatingActionsMenu (not served by any registry):
// a column of action buttons under a toggle button that expands and collapses it; a() is the
// library's obfuscated collapse().
package com.getbase.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {

    private final Button toggle;

    private boolean expanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toggle = new Button(context);
        int id = context.getResources().getIdentifier("fab_expand_menu_button", "id", context.getPackageName());
        toggle.setId(id != 0 ? id : View.generateViewId());
        toggle.setContentDescription("expand menu");
        toggle.setOnClickListener(v -> setExpanded(!expanded));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(toggle);
        setExpanded(false);
    }

    /** Collapses the menu. */
    public void a() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toggle) child.setVisibility(expand ? VISIBLE : GONE);
        }
        toggle.setText(expand ? "\u00d7" : "+");
    }
}
