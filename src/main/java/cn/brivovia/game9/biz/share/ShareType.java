/*
 * Tells ChannelFactory whether a channel is built for a screen-shot share.
 */
package cn.brivovia.game9.biz.share;

public enum ShareType {
	GAME,
	/** 截屏分享 */
	SCREEN_SHOT
}
