/*
 * Text field that reports back-key presses to one optional listener. onKeyPreIme sees keys before
 * the input method does, so the release of back is caught even while the soft keyboard is open.
 */
package es.zenravia.ciclogreen.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class BackAwareEditText extends TextInputEditText {

    private BackPressedListener backPressedListener;

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is handled, so one press gives one callback and not a second one
        // for the key going down.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(backPressedListener != null) {
                backPressedListener.onBackPressed(this);
            }
        }

        // The event still goes through the view's normal key dispatch and its result is returned,
        // so calling the listener does not use up the back press.
        return super.dispatchKeyEvent(event);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        this.backPressedListener = listener;
    }

    public interface BackPressedListener {
        void onBackPressed(BackAwareEditText editText);
    }
}
