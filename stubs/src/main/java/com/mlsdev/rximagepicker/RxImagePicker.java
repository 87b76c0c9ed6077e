// Stand-in for RxImagePicker: asks the platform camera or image picker for an image (through
// HiddenActivity) and emits the returned Uri, then completes; completes empty on cancel.
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public final class RxImagePicker {
    private final Context context;

    private RxImagePicker(Context context) {
        this.context = context;
    }

    public static RxImagePicker with(Context context) {
        return new RxImagePicker(context);
    }

    /** Starts the picker when subscribed to. */
    public Observable<Uri> requestImage(final Sources source) {
        return Observable.defer(new Callable<ObservableSource<Uri>>() {
            @Override
            public ObservableSource<Uri> call() {
                PublishSubject<Uri> subject = PublishSubject.create();
                int requestId = HiddenActivity.register(subject);
                Intent intent = new Intent(context, HiddenActivity.class)
                        .putExtra(HiddenActivity.EXTRA_SOURCE, source.name())
                        .putExtra(HiddenActivity.EXTRA_REQUEST_ID, requestId);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return subject;
            }
        });
    }
}
