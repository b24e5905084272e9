// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.CustomListener: given the
// inflated custom layout once, to wire its own buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
