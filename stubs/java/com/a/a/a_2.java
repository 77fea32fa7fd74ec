// Stand-in for the letter-avatar drawable of a library no registry serves (amulyakhare's
// TextDrawable, kept under its obfuscated name com.a.a.a_2): a round shape in the given colour
// with the given text drawn in its centre. Only the members the app calls.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class a_2 extends ShapeDrawable {

    /** The builder that makes the drawable: build(text, colour). */
    public interface b_2 {
        a_2 a(String text, int color);
    }

    /** The shape step of the builder: round(). */
    public interface d_2 {
        b_2 a();
    }

    /** builder() */
    public static d_2 a() {
        return () -> (text, color) -> new a_2(text, color);
    }

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private a_2(String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** No size of its own (as the library's): an ImageView draws it over its whole area. */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }
}
