package cn.brivovia.game9.biz.crop;

/**
 * What a drag does to the selected crop box.
 */
enum CropMode {
    None, Move, Grow
}
