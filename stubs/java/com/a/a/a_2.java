// Stand-in for the letter-avatar library's TextDrawable (com.amulyakhare:textdrawable, not served by any registry), under
// the obfuscated names the app calls: a_2.a() is builder(), its a() is round(), and b_2.a(text, colour) is build(text, colour).
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class a_2 extends ShapeDrawable {

    /** The builder that makes the drawable from its text and colour. */
    public interface b_2 {
        a_2 a(String text, int color);
    }

    /** The builder's shape step. */
    public static class ShapeBuilder {
        /** A round avatar. */
        public b_2 a() {
            return a_2::new;
        }
    }

    public static ShapeBuilder a() {
        return new ShapeBuilder();
    }

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private a_2(String text, int color) {
        super(new OvalShape());
        this.text = text.toUpperCase();
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
