package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupType;

/**
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served). show() lays the popup over its
 * activity's window, as a full-screen layer in the decor view: the content, inflated once from
 * getImplLayoutId(), sits where the popup type puts it (centre, bottom, or under the Builder's atView);
 * the layer around it dims the screen and dismisses the popup when tapped. onCreate() runs once, after
 * the content is inflated and before the popup first shows; dismiss() takes the layer away again.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private View content;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setOnClickListener(v -> dismiss());
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** The popup's content: its getImplLayoutId() layout. */
    protected View createContent() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    protected void onCreate() {
    }

    /** Where the popup opens when the Builder names no popup type. */
    protected PopupType getDefaultPopupType() {
        return PopupType.Center;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        if (content == null) {
            content = createContent();
            content.setClickable(true); // a tap on the content does not reach the layer behind it
            addView(content);
            onCreate();
        }
        place((LayoutParams) content.getLayoutParams(), decor);
        setBackgroundColor(Boolean.FALSE.equals(popupInfo.hasShadowBg) ? Color.TRANSPARENT : 0x80000000);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        return this;
    }

    private void place(LayoutParams params, View decor) {
        PopupType type = popupInfo.popupType != null ? popupInfo.popupType : getDefaultPopupType();
        View atView = popupInfo.atView;
        params.leftMargin = params.rightMargin = params.topMargin = 0;
        if (type == PopupType.AttachView && atView != null) {
            int[] at = new int[2];
            atView.getLocationInWindow(at);
            params.topMargin = at[1] + atView.getHeight();
            // opens towards the side of the screen with more room
            if (at[0] + atView.getWidth() / 2 > decor.getWidth() / 2) {
                params.gravity = Gravity.TOP | Gravity.END;
                params.rightMargin = decor.getWidth() - at[0] - atView.getWidth();
            } else {
                params.gravity = Gravity.TOP | Gravity.START;
                params.leftMargin = at[0];
            }
        } else {
            params.gravity = type == PopupType.Bottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        }
        content.setLayoutParams(params);
    }

    public void dismiss() {
        if (showing) {
            showing = false;
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Dismisses the popup, then runs the given task. */
    public void dismissWith(Runnable runnable) {
        // Runs the task straight after the layer is removed, while XPopup runs it only once its
        // dismiss animation has finished.
        dismiss();
        if (runnable != null) {
            runnable.run();
        }
    }
}
