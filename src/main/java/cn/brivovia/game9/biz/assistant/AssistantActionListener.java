/*
 * Callback contract for hide and back actions, each in a plain form and a form that carries a URL.
 */
package cn.brivovia.game9.biz.assistant;

public interface AssistantActionListener {
	public void onHideClick();

	public void onHideWithUrl(String url);

	public void onBackClick();

	public void onBackWithUrl(String url);
}
