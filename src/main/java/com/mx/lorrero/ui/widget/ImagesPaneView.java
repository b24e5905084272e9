/*
 * Shows a capped row of image thumbnails loaded with Glide, next to an add control. Each thumbnail
 * keeps its source string as its view tag, and getImages reads those tags back in row order. The
 * limit maxcout counts every child of the image row. Taps on the add control go to the registered
 * listener.
 */
package com.mx.lorrero.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mx.lorrero.R;

import java.util.ArrayList;
import java.util.List;

import vc.xandroid.core.XToast;

public class ImagesPaneView extends RelativeLayout {
    View imagespaneview_addimages;
    LinearLayout imagespaneview_images;
    private Context context;

    public int getMaxcout() {
        return maxcout;
    }

    /**
     * Lowering it removes no images already shown; it only blocks further additions.
     */
    public void setMaxcout(int maxcout) {
        this.maxcout = maxcout;
    }

    // Maximum number of image views the pane may hold
    private int maxcout = 3;

    public ImagesPaneView(Context context) {
        this(context, null);
    }

    public ImagesPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with attachToRoot false and then added explicitly, so the pane holds the layout
        // as its child.
        View mView = LayoutInflater.from(context).inflate(R.layout.imagespaneview, this, false);
        imagespaneview_images = (LinearLayout) mView.findViewById(R.id.imagespaneview_images);
        imagespaneview_addimages = mView.findViewById(R.id.imagespaneview_addimages);
        addView(mView);
        // The tap is forwarded only if a listener is set; with no listener, taps do nothing.
        imagespaneview_addimages.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addImagesClickListener != null) {
                    addImagesClickListener.OnClick(view);
                }
            }
        });
    }

    /**
     * ImageView children that have no tag, and children that are not ImageViews, are skipped, so
     * an empty row gives an empty list.
     */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < imagespaneview_images.getChildCount(); i++) {
            View view = imagespaneview_images.getChildAt(i);
            if (view instanceof ImageView) {
                Object tag = view.getTag();
                if (tag != null) {
                    images.add(String.valueOf(tag));
                }
            }
        }


        return images;
    }


    /**
     * Checks the limit before each string. With maxcout 3 and two images shown, a three-item list
     * adds one image, then shows a toast and drops the other two.
     */
    public void setImages(List<String> images) {
        if (images == null) return;
        for (int i = 0; i < images.size(); i++) {
            if (imagespaneview_images.getChildCount() >= maxcout) {
                XToast.show("最多不能超过" + maxcout + "张");
                return;
            }
            ImageView im = new ImageView(context);
            im.setLeft(5);
            im.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Reuses the add control's layout params, so each thumbnail gets the same size as that
            // control.
            im.setLayoutParams(imagespaneview_addimages.getLayoutParams());
            Glide.with(context).load(images.get(i)).into(im);
            // getImages returns this tag later, so it must hold the source string.
            im.setTag(images.get(i));
            imagespaneview_images.addView(im);
            imagespaneview_images.invalidate();
        }


    }

    public View getAddImageView() {
        return imagespaneview_addimages;
    }

    /**
     * Adds a single thumbnail; null is ignored, and at the limit a toast is shown instead.
     */
    public void addImages(String image) {
        if (image == null) return;
        if (imagespaneview_images.getChildCount() >= maxcout) {
            XToast.show("最多不能超过" + maxcout + "张");
            return;
        }
        ImageView im = new ImageView(context);
        im.setLeft(5);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setLayoutParams(imagespaneview_addimages.getLayoutParams());
        Glide.with(context).load(image).into(im);
        im.setTag(image);
        imagespaneview_images.addView(im);
        imagespaneview_images.invalidate();
    }

    /**
     * Removes only an ImageView at an existing position; a position past the end leaves the row
     * unchanged.
     */
    public void removeImage(int position) {
        if (position <= imagespaneview_images.getChildCount() - 1 && imagespaneview_images.getChildAt(position) instanceof ImageView) {
            imagespaneview_images.removeViewAt(position);
            imagespaneview_images.invalidate();
        }
    }

    private AddImagesClickListener addImagesClickListener;

    public void setAddImagesClickListener(AddImagesClickListener listener) {
        addImagesClickListener = listener;
    }

    public interface AddImagesClickListener {
        void OnClick(View view);
    }
}
