// Stand-in for the Tencent GDT SDK request com.qq.e.ads.AdRequest (outside SDK, not available).
package com.qq.e.ads;

public class AdRequest {
}
