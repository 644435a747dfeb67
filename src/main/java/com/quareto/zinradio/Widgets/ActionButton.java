/*
 * Builds a circular button from XML attributes: the constructor reads a size attribute, inflates
 * one of three layouts into itself, then finds the shape, shadow and image views. It then applies
 * the image, the tint color and a shadow drawable matched to the size. The setters and getter act
 * on those views afterward, so they rely on the constructor having found them.
 */
package com.quareto.zinradio.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.quareto.zinradio.R;

/*
    ActionButton class, used for custom, circular buttons with an image on top.
 */

public class ActionButton extends RelativeLayout {

    public RelativeLayout rootLayout;
    public View shapeView;
    public View shadowView;
    public AppCompatImageView imageView;

    /**
     * Size code from XML, defaulting to 0: 0 picks the regular layout, 1 the mini layout, and any
     * other value the tiny layout with its matching shadow.
     */
    public int size = 0;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        int shadowDrawable;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray themes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionButton, 0, 0);

        try {
            //retrieve values from xml
            size = themes.getInt(R.styleable.ActionButton_size, 0);

            //inflate the correct layout for size arg
            if (size == 0) {

                if (inflater != null) {
                    // With attachToRoot true, inflate returns the root passed in, so rootLayout is
                    // this ActionButton itself and the cast to RelativeLayout holds.
                    rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_action_button, this, true);
                }

                shadowDrawable = R.drawable.shape_action_button_shadow;
            } else if (size == 1) {

                if (inflater != null) {
                    rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_action_button_mini, this, true);
                }

                shadowDrawable = R.drawable.shape_action_button_shadow_mini;
            } else {

                if (inflater != null) {
                    rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_action_button_tiny, this, true);
                }

                shadowDrawable = R.drawable.shape_action_button_shadow_tiny;
            }

            //assign views from rootLayout
            RelativeLayout layout = rootLayout.findViewById(R.id.actionbutton_rootView);
            shapeView = rootLayout.findViewById(R.id.actionbutton_shapeView);
            shadowView = rootLayout.findViewById(R.id.actionbutton_shadow);
            imageView = rootLayout.findViewById(R.id.actionbutton_imageView);

            //retrieve values for image resource and loading it into imageview
            int imageResource = themes.getResourceId(R.styleable.ActionButton_bttnImage, R.drawable.applogo);
            // The fallback for an unset attribute is applogo, so an image equal to it is skipped
            // and the image view keeps what its layout defines.
            if (imageResource != R.drawable.applogo) {
                setImageResource(imageResource);
            }

            //retrieve color (if present) from themes and load/change background of shapeView
            int backgroundColorResource = themes.getResourceId(R.styleable.ActionButton_bttnColor, R.color.gray);
            // SRC_IN keeps the background's shape but paints it in the given color, which is gray
            // when no color attribute is set.
            shapeView.getBackground().setColorFilter(ContextCompat.getColor(context, backgroundColorResource), PorterDuff.Mode.SRC_IN);

            Drawable shadowBackground = ContextCompat.getDrawable(context, shadowDrawable);
            shadowView.setBackground(shadowBackground);

        } catch (Exception e) {
            // Errors during setup are printed, not thrown, so construction still completes and
            // fields assigned after the failure stay null.
            e.printStackTrace();
        } finally {
            // Runs on both success and failure so the styled attributes are always released.
            themes.recycle();
        }

    }

    public AppCompatImageView getUnderlyingImage() {
        return imageView;
    }

    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", so "#FF0000" tints the shape red; an
     * unparseable string throws IllegalArgumentException.
     */
    public void setBackgroundColor(String htmlHexColor) {
        //html color string can be in the form "#XXXXXX"
        shapeView.getBackground().setColorFilter(Color.parseColor(htmlHexColor), PorterDuff.Mode.SRC_IN);
    }

    public void setImageResource(int resourceID) {
        imageView.setImageResource(resourceID);
    }
}
