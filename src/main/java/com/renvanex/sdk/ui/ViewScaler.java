package com.renvanex.sdk.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 按比例缩放控件：文字大小、内边距、固定宽高和外边距，并递归缩放子控件。
 * 每次调用都在当前值上再乘一次比例。
 */
public class ViewScaler
{
    public static void scale(View view, float scale)
    {
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the new size is set in px to avoid a second density
            // conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        // The int cast truncates: a padding of 15 at scale 1.5 becomes 22.
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null)
        {
            // Only fixed sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay as they
            // are.
            if (params.width > 0)
                params.width = (int) (params.width * scale);
            if (params.height > 0)
                params.height = (int) (params.height * scale);
            if (params instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
                        (int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
            }
            // Setting the params again makes the view lay out with the changed values.
            view.setLayoutParams(params);
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            // Children are scaled depth first with the same factor.
            for (int i = 0; i < group.getChildCount(); i++)
                scale(group.getChildAt(i), scale);
        }
    }
}
