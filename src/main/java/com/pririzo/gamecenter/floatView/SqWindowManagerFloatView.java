/*
 * Draggable floating button: the layout wraps an image from the given drawable resource and shows
 * a short toast when the image is tapped.
 */
package com.pririzo.gamecenter.floatView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SqWindowManagerFloatView extends DragViewLayout {
    public SqWindowManagerFloatView(final Context context, final int floatImgId) {
        super(context);
        setClickable(true);
        ImageView ivImg = new ImageView(context);
        ivImg.setImageResource(floatImgId);
        ivImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only shows this fixed toast text.
                Toast.makeText(context, "点击了悬浮球", Toast.LENGTH_SHORT).show();
            }
        });
        // The image keeps its own size inside the drag layout.
        addView(ivImg,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
