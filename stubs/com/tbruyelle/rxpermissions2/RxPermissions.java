// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): answers from the app's current
// permission state; no permission dialog is shown, so a missing permission answers false, later
// on the main thread, as the library answers after its request.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxPermissions {
    private final Context context;

    public RxPermissions(FragmentActivity activity) {
        context = activity;
    }

    public RxPermissions(Fragment fragment) {
        context = fragment.requireContext();
    }

    /** One answer: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return Observable.just(false).observeOn(AndroidSchedulers.mainThread());
            }
        }
        return Observable.just(true);
    }

    /** The combined answer for all permissions, as request gives it. */
    public Observable<Boolean> requestEachCombined(String... permissions) {
        return request(permissions);
    }
}
