/*
 * Mutable holder for one app or download entry: its icon, label, source and save paths, URL,
 * channel, size, pause flag, state and progress. Every field is public and most also have setters,
 * so callers may assign either way.
 */
package cn.brivovia.game9.model.pojo;

import android.graphics.drawable.Drawable;

public class AppEntry {
	
	public Drawable icon;
	public String label;
	public String sourcePath;
	public String url;
	public boolean paused;
	
	public long fileSize;
	public int state;
	/**
	 * remark and extra start as empty strings rather than null, so getRemark returns "" until
	 * something assigns it.
	 */
	public String remark = "";
	public String extra = "";
	public String savePath;
	public String channel;
	public int progress;
	
	
	
	
	
	
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public String getRemark() {
		return remark;
	}
	public void setUrl(String url){
		this.url = url;
	}
	
	public int getProgress() {
		return state;
	}
	public void setState(int state){
		this.state=state;
	}
	public String getChannel() {
		return channel;
	}
	public int getState(){
		return progress;
	}
	
	public void setIcon(Drawable icon){
		this.icon = icon;
	}
	public void setLabel(String label){
		this.label = label;
	}
	public void setSourcePath(String sourcePath){
		this.sourcePath = sourcePath;
	}
	public void setChannel(String channel){
		this.channel = channel;
	}
	
	public long getFileSize(){
		return this.fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	/**
	 * paused starts false; isPaused and setPaused only read and write the field, with no side
	 * effects.
	 */
	public boolean isPaused(){
		return this.paused;
	}
	public void setPaused(boolean paused){
		this.paused = paused;
	}
	
	public void setProgress(int progress){
		this.progress = progress;
	}
	
}
