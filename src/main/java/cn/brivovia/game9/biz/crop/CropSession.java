package cn.brivovia.game9.biz.crop;

/**
 * The image being cropped; null while none is loaded.
 */
class CropSession {
    private static RotatableBitmap current;

    static RotatableBitmap getCurrent() {
        return current;
    }

    static void setCurrent(RotatableBitmap bitmap) {
        current = bitmap;
    }
}
