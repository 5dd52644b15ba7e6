/*
 * Draws a selected or unselected marker bitmap over the image, choosing it from isSelected on
 * every draw.
 */
package com.renvanex.cs.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvanex.cs.common.ResourceManger;

/**
 * 选择图片时每个View中图片的选择按钮
 */
public class PickImageView extends ImageView {

    public PickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int imgId = 0;
        if (isSelected()) {
            imgId = ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_pickphoto_selected");
        } else {
            imgId = ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_pickphoto_unselected");
        }
        Bitmap draw = BitmapFactory.decodeResource(getResources(), imgId);
        // The marker's left edge sits a third of its width in from the right edge of the view, and
        // its top sits a third of its height down; for example, a 48px marker in a 300px-wide view
        // lands at x 236, y 16.
        canvas.drawBitmap(draw, getWidth() - draw.getWidth() * 4 / 3,
                draw.getHeight() / 3, null);
    }

}
