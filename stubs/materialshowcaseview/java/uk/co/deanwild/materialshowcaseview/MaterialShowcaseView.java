/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (MaterialShowcaseView),
 * which the package registry does not serve. It is not the real library: it is written from the
 * app's callers, with plain Android views. A showcase is a layer over the whole activity (added to
 * its decor view): the mask colour with a round hole over the target, and near the target the
 * title, the text and a dismiss button. Dismissing it takes it off again. What a sequence has
 * shown is kept in SharedPreferences until resetAll.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private int shapePadding;
    private int maskColour = 0xDD000000;
    private IShowcaseListener listener;
    private Runnable afterDismiss;
    private final LinearLayout contentBox;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // The layer takes every touch, so the activity below can't be used until it is dismissed.
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(margin, margin, margin, margin);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.WHITE);
        dismissView = new TextView(context);
        dismissView.setTextSize(16);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, margin, 0, 0);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentBox.addView(titleView);
        contentBox.addView(contentView);
        contentBox.addView(dismissView);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Forgets what every sequence has shown, so each plays again from its first item.
     */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }

    /** Puts the showcase over the activity; afterDismiss runs once it has been dismissed. */
    void show(Activity activity, Runnable afterDismiss) {
        this.afterDismiss = afterDismiss;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowcaseDisplayed(this);
        }
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
        if (afterDismiss != null) {
            afterDismiss.run();
        }
    }

    /** The target's bounds in this layer's coordinates. */
    private Rect targetRect() {
        int[] targetAt = new int[2];
        int[] ownAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(ownAt);
        int left = targetAt[0] - ownAt[0];
        int top = targetAt[1] - ownAt[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    private float holeRadius(Rect rect) {
        return Math.max(rect.width(), rect.height()) / 2f + shapePadding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target != null) {
            // The text goes just below the target when it sits in the upper half, else just above.
            Rect rect = targetRect();
            float reach = Math.max(holeRadius(rect), rect.height() / 2f);
            float y = rect.centerY() < getHeight() / 2 ? rect.centerY() + reach
                    : rect.centerY() - reach - contentBox.getHeight();
            contentBox.setY(Math.max(0, Math.min(y, getHeight() - contentBox.getHeight())));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        if (target != null) {
            Rect rect = targetRect();
            float radius = holeRadius(rect);
            if (radius > 0) {
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, clearPaint);
            }
        }
        canvas.restoreToCount(layer);
    }

    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            showcaseView.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.dismissView.setText(text);
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        /** The colour of the title and the text. */
        public Builder setContentTextColor(int textColour) {
            showcaseView.titleView.setTextColor(textColour);
            showcaseView.contentView.setTextColor(textColour);
            return this;
        }

        public Builder setDismissTextColor(int textColour) {
            showcaseView.dismissView.setTextColor(textColour);
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
