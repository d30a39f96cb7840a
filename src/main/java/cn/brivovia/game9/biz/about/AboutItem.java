/*
 * Holds one about-list row; a non-empty url makes the row a link.
 */
package cn.brivovia.game9.biz.about;

public class AboutItem
{	
	public String content;
	public String groupId;
	public String name;
	public String url;
}
