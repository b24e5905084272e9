// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView: up to three
// wheels (@id/options1..3), linked (setPicker: the second and third lists follow the selection
// before them) or independent (setNPicker).
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private boolean linked;

    public OptionsPickerView(PickerOptions options) {
        super(options, "options1", "options2", "options3");
        wheels[0].setOnItemSelectedListener(index -> link());
        wheels[1].setOnItemSelectedListener(index -> link());
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        linked = true;
        this.options2 = options2;
        this.options3 = options3;
        wheels[0].setItems(options1);
        link();
        showWheels(options2 != null, options3 != null);
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        linked = false;
        wheels[0].setItems(options1);
        wheels[1].setItems(options2);
        wheels[2].setItems(options3);
        showWheels(options2 != null, options3 != null);
    }

    private void showWheels(boolean second, boolean third) {
        wheels[1].setVisibility(second ? View.VISIBLE : View.GONE);
        wheels[2].setVisibility(third ? View.VISIBLE : View.GONE);
    }

    private void link() {
        if (!linked) return;
        int i = wheels[0].getCurrentItem();
        wheels[1].setItems(options2 == null || i >= options2.size() ? null : options2.get(i));
        int j = wheels[1].getCurrentItem();
        List<List<T>> thirds = options3 == null || i >= options3.size() ? null : options3.get(i);
        wheels[2].setItems(thirds == null || j >= thirds.size() ? null : thirds.get(j));
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // The view argument is always null in this stub, while the library passes the view
            // that was clicked to confirm.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), null);
        }
    }
}
