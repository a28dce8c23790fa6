package com.uxcam.screenaction.models;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

/**
 * A touched view of the current gesture: a weak reference to it, its rect, and what the touch
 * listener and name resolver found out about it.
 */
public class UXCamView {

    public final WeakReference<View> view;
    public final Rect rect;
    private int position;
    private float time;
    private String viewName = "";
    private int eventType;

    public UXCamView(View view, Rect rect) {
        this.view = new WeakReference<>(view);
        this.rect = rect;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /** True for scroll containers and for any view group that can still scroll in some direction. */
    public boolean isScrollable() {
        View v = view.get();
        if (!(v instanceof ViewGroup)) return false;
        return v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AbsListView
                || v.canScrollVertically(1) || v.canScrollVertically(-1)
                || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1);
    }
}
