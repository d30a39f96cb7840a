/*
 * Bean with private name, count, index and path, each behind a plain getter and setter. Nothing is
 * checked or defaulted beyond Java's 0 and null.
 */
package cn.brivovia.game9.model.pojo;

public class PackageConfig {
	
	private String name;
	private int count;
	private int index;
	private String path;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	

}
