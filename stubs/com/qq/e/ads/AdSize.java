// Stand-in for the Tencent GDT SDK size enum com.qq.e.ads.AdSize (outside SDK, not available).
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
