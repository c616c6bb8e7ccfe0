/*
 * Adds a toggle button whose checked state can be changed from code without telling the app's
 * listener. The base class never holds the app's listener directly: it holds internalListener,
 * which forwards each change unless suppressListener is set. setCheckedByCode raises that flag
 * around setChecked. setChecked calls the listener synchronously, so the change it triggers is
 * dropped.
 */
package com.nortanix.sampleit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class SToggleButton extends ToggleButton {

    CompoundButton.OnCheckedChangeListener userListener;

    boolean suppressListener = false;

    /**
     * Fires inside super.setChecked; it checks the flag at that moment rather than when it was
     * registered.
     */
    private CompoundButton.OnCheckedChangeListener internalListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(!suppressListener){
                if(userListener != null){
                    userListener.onCheckedChanged(buttonView, isChecked);
                }
            }

        }
    };

	public SToggleButton(Context context) {
		super(context);
	}

	public SToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}

    /**
     * Check or un-check the toggle button without generating a status change notification.
     * @param checked - check the the button
     */
	public void setCheckedByCode(boolean checked){

        // The flag must be cleared afterwards, or every later user-driven change would be
        // swallowed as well.
        suppressListener = true;
        setChecked(checked);
        suppressListener = false;
	}


    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        userListener = listener;

        // With a null listener the base keeps no callback at all; otherwise it holds the wrapper,
        // so suppression covers this listener too.
        super.setOnCheckedChangeListener( listener == null? null : internalListener);
    }
}
