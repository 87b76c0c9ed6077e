// Stand-in for RxImagePicker: an invisible activity that starts the camera or image picker for
// result and hands the result to the waiting subject, then finishes. The camera writes its photo
// into a new entry of the device's media store, so both sources hand on a media-store Uri.
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

public class HiddenActivity extends Activity {
    static final String EXTRA_SOURCE = "com.mlsdev.rximagepicker.SOURCE";
    static final String EXTRA_REQUEST_ID = "com.mlsdev.rximagepicker.REQUEST_ID";
    private static final String STATE_CAMERA_URI = "cameraUri";
    private static final int REQUEST_IMAGE = 1;

    private static final Map<Integer, PublishSubject<Uri>> PENDING = new HashMap<Integer, PublishSubject<Uri>>();
    private static int nextId = 1;

    private Uri cameraUri;

    static synchronized int register(PublishSubject<Uri> subject) {
        int id = nextId++;
        PENDING.put(id, subject);
        return id;
    }

    private static synchronized PublishSubject<Uri> take(int id) {
        return PENDING.remove(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return; // the request was already started
        }
        try {
            Intent request;
            if (Sources.CAMERA.name().equals(getIntent().getStringExtra(EXTRA_SOURCE))) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "rximagepicker_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (cameraUri == null) {
                    throw new IllegalStateException("the media store refused a new image entry");
                }
                request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                request.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            startActivityForResult(request, REQUEST_IMAGE);
        } catch (RuntimeException e) {
            PublishSubject<Uri> subject = take(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
            if (subject != null) {
                subject.onError(e);
            }
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE) {
            return;
        }
        PublishSubject<Uri> subject = take(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
        if (subject != null) {
            if (resultCode != RESULT_OK && cameraUri != null) {
                getContentResolver().delete(cameraUri, null, null); // no photo was taken
            }
            if (resultCode == RESULT_OK) {
                Uri uri = cameraUri != null ? cameraUri : (data != null ? data.getData() : null);
                if (uri != null) {
                    subject.onNext(uri);
                }
            }
            subject.onComplete();
        }
        finish();
    }
}
