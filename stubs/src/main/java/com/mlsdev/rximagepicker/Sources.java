// Stand-in for RxImagePicker: where an image comes from.
package com.mlsdev.rximagepicker;

public enum Sources {
    CAMERA,
    GALLERY
}
