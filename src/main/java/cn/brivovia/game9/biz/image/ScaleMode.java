/*
 * Selects whether ImageDecoder crops an image to fill the target or shrinks it to fit inside.
 */
package cn.brivovia.game9.biz.image;

public enum ScaleMode {
    /**
     * 裁减图片，图片铺满空间。
     */
    CROP,
    /**
     * 适应（缩放）图片，图片不会超出空间。
     */
    FIT
}
