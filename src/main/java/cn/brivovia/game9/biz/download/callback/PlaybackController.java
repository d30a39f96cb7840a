/*
 * Declares start, pause, stop and a volume setter taking a double level.
 */
package cn.brivovia.game9.biz.download.callback;

public interface PlaybackController {
	void start();
	
	void pause();
	
	void stop();
	
	void setVolume(double level);
}
