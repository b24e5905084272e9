package vc.xandroid;

import android.support.v4.app.FragmentActivity;

/**
 * A page that can lend its activity to helpers; a support Fragment implements it by its own
 * getActivity().
 */
public interface XFrgment {
    /**
     * A fragment that is not attached returns null here.
     */
    FragmentActivity getActivity();
}
