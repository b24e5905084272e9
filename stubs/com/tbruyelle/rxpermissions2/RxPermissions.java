// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2, not in the registry):
// request() answers true at once when every permission is already granted; otherwise it asks the
// system through a headless fragment and answers whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (String p : permissions) granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            if (granted) return Observable.just(true);
            RequestFragment fragment = new RequestFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitNow();
            // Asks for every listed permission, even granted ones; the real library requests only
            // those not yet granted.
            fragment.requestPermissions(permissions, 42);
            return fragment.result;
        });
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length == permissions.length;
            for (int g : grantResults) granted &= g == PackageManager.PERMISSION_GRANTED;
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.onNext(granted);
            result.onComplete();
        }
    }
}
