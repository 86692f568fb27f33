package com.midavia.weatherapps.features.melromex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * A ListView whose rows are reordered by dragging: a long press picks a row up, and while the
 * finger moves over other rows the picked item swaps places with its neighbours until it is under
 * the finger. The new order is written into the list given by setLocationObjectList (the adapter's
 * own list), which the owner reads when it saves.
 */
public class DynamicListView extends ListView {

    private List locationObjectList;
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener((parent, view, position, id) -> {
            draggedPosition = position;
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        });
    }

    public void setLocationObjectList(List locationObjectList) {
        this.locationObjectList = locationObjectList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDraggedTo(pointToPosition((int) event.getX(), (int) event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                return super.onTouchEvent(event);
            default:
                return true;
        }
    }

    /** Swaps the dragged item with its neighbour, one step at a time, until it is at position. */
    private void moveDraggedTo(int position) {
        if (position == INVALID_POSITION || position == draggedPosition) {
            return;
        }
        while (draggedPosition != position) {
            int neighbour = position > draggedPosition ? draggedPosition + 1 : draggedPosition - 1;
            Collections.swap(locationObjectList, draggedPosition, neighbour);
            draggedPosition = neighbour;
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
