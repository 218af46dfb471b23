package es.zenravia.ciclogreen.views.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that handles the touch detection on the view of the map.
 *
 * The fragment is captured to add a transparent view having dimensiones equals
 * to the map itself. The touch events are listened from there and sended to the
 * object of type {@link TouchInterceptFragment.TouchListener}.
 */
public class TouchInterceptFragment extends SupportMapFragment {

    private TouchListener touchListener;

    public static TouchInterceptFragment newInstance() {
        return new TouchInterceptFragment();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = new TouchInterceptLayout(getActivity());
        // A transparent layer over the map's whole view sees every touch first and still passes it
        // on, so the map keeps working.
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup)view).addView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public class TouchInterceptLayout extends FrameLayout {

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Both press and release notify the listener, so one tap gives two calls.
                    // touchListener must be set before the first touch or this throws.
                    touchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onTouch();
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    public interface TouchListener {
        void onTouch();
    }
}
