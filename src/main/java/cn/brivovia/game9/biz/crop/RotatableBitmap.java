/*
 * Pairs a bitmap with a rotation in degrees and derives the on-screen size and a drawing matrix
 * for that rotation. Quarter turns that are odd multiples of 90 swap the reported width and
 * height.
 */
package cn.brivovia.game9.biz.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatableBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap, int number) {
        this.bitmap = bitmap;
        // Only the constructor reduces the angle modulo 360; setRotation stores its value as
        // given.
        this.rotation = number % 360;
    }

    public void setRotation(int number) {
        this.rotation = number;
    }

    public int getRotation() {
        return this.rotation;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix getTransformMatrix() {
        Matrix matrix = new Matrix();
        // With no bitmap or no rotation, the identity matrix is returned.
        if (!(this.bitmap == null || this.rotation == 0)) {
            // Example: a 200x100 bitmap at 90 degrees is moved by (-100,-50) so its center is at
            // the origin, rotated, then moved by (50,100), the center of its 100x200 display box.
            matrix.preTranslate((float) (-(this.bitmap.getWidth() / 2)), (float) (-(this.bitmap.getHeight() / 2)));
            matrix.postRotate((float) this.rotation);
            matrix.postTranslate((float) (getDisplayWidth() / 2), (float) (getDisplayHeight() / 2));
        }
        return matrix;
    }

    public boolean isSwapped() {
        // Negative quarter turns also count as swapped: -90/90 is -1, and -1 % 2 is -1, which is
        // not 0.
        return (this.rotation / 90) % 2 != 0;
    }

    public int getDisplayHeight() {
        return this.bitmap == null ? 0 : isSwapped() ? this.bitmap.getWidth() : this.bitmap.getHeight();
    }

    public int getDisplayWidth() {
        return this.bitmap == null ? 0 : isSwapped() ? this.bitmap.getHeight() : this.bitmap.getWidth();
    }

    public void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
