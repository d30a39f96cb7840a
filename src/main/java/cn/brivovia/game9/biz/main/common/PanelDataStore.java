package cn.brivovia.game9.biz.main.common;

import android.view.View;

import cn.brivovia.game9.model.parcel.home.GameEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 面板对象内部数据模型。
 */
class PanelDataStore {

    final ViewPanel panel;

    private ConcurrentHashMap viewAdItems;

    private ConcurrentHashMap keyedAdItems;

    private ConcurrentHashMap visibilityFlags;

    private boolean dirty;

    /**
     * Instantiates a new panel data store.
     *
     * @param panel the panel
     */
    public PanelDataStore(ViewPanel panel) {
        this.panel = panel;

        // The key store access to the adItems, it depends on the view elements.
        viewAdItems = new ConcurrentHashMap();

        // The key store highly accessing to the adItems by kv pair.
        keyedAdItems = new ConcurrentHashMap();

        visibilityFlags = new ConcurrentHashMap();
    }

    /**
     * Puts the ad items.
     *
     * @param view the view
     * @param items the items
     */
    public void putAdItems(View view, List items) {
        if (view != null && items != null) {
            viewAdItems.put(view, items);

            dirty = true;
        }
    }

    /**
     * Adds the ad item.
     *
     * @param view the view
     * @param item the item
     */
    @SuppressWarnings("unchecked")
	public void addAdItem(View view, GameEntry item) {
        if (view != null) {
            List adItems = (List) viewAdItems.get(view);
            if (adItems == null) {
                adItems = new ArrayList();
                viewAdItems.put(view, adItems);
            } else {
                adItems.clear();
            }

            adItems.add(item);

            dirty = true;
        }
    }

    /**
     * Adds the keyed item.
     *
     * @param startPos the start pos
     * @param endPos the end pos
     * @param item the item
     * @return true, if the key already existed
     */
    @SuppressWarnings("unchecked")
	public boolean addKeyedItem(int startPos, int endPos, GameEntry item) {
        boolean exist = true;
        String key = buildKey(startPos, endPos);
        List adItems = (List) keyedAdItems.get(key);
        if (adItems == null) {
            adItems = new ArrayList();
            keyedAdItems.put(key, adItems);
            exist = false;
        }
        adItems.add(item);
        
        return exist;
    }

    /**
     * Adds the keyed items.
     *
     * @param startPos the start pos
     * @param endPos the end pos
     * @param items the items
     * @return true, if the key already existed
     */
    @SuppressWarnings("unchecked")
	public boolean addKeyedItems(int startPos, int endPos, List items) {
        boolean exist = true;
        String key = buildKey(startPos, endPos);
        List adItems = (List) keyedAdItems.get(key);
        if (adItems == null) {
            adItems = new ArrayList();
            keyedAdItems.put(key, adItems);
            exist = false;
        }
        adItems.addAll(items);
        
        return exist;
    }

    /**
     * Gets the keyed ad items.
     *
     * @param startPos the start pos
     * @param endPos the end pos
     * @return the keyed ad items
     */
    public List getKeyedAdItems(int startPos, int endPos) {
        String key = buildKey(startPos, endPos);
        return (List) keyedAdItems.get(key);
    }

    /**
     * Gets the view ad items.
     *
     * @return the view ad items
     */
    public ConcurrentHashMap getViewAdItems() {
        return viewAdItems;
    }

    /**
     * Gets the ad items.
     *
     * @param view the view
     * @return the ad items
     */
    public List getAdItems(View view) {
        return (List) viewAdItems.get(view);
    }

    /**
     * Sets the keyed visibility.
     *
     * @param startPos the start pos
     * @param endPos the end pos
     * @param visibility the visibility
     */
    public void setKeyedVisibility(int startPos, int endPos, boolean visibility) {
        String key = buildKey(startPos, endPos);
        visibilityFlags.put(key, visibility);
    }

    /**
     * Checks if is keyed visible.
     *
     * @param startPos the start pos
     * @param endPos the end pos
     * @return true, if is keyed visible
     */
    public boolean isKeyedVisible(int startPos, int endPos) {
        String key = buildKey(startPos, endPos);
        Boolean visibility = (Boolean) visibilityFlags.get(key);

        return visibility == null ? false : visibility.booleanValue();
    }

    /**
     * 清空所有数据，包括内部状态
     */
    public void clearAll() {
        viewAdItems.clear();
        clearKeyedItems();
        clearVisibility();
        dirty = true;
    }

    /**
     * Clear keyed items.
     */
    public void clearKeyedItems() {
        keyedAdItems.clear();
    }

    /**
     * Clear visibility.
     */
    public void clearVisibility() {
        visibilityFlags.clear();
    }

    /**
     * Builds the key.
     *
     * @param x the x
     * @param y the y
     * @return the string
     */
    public String buildKey(int x, int y) {
        return x + "_" + y;
    }

    /**
     * Clear dirty.
     */
    public void clearDirty() {
        dirty = false;
    }

    /**
     * Checks if is dirty.
     *
     * @return true, if is dirty
     */
    public boolean isDirty() {
        return dirty;
    }

}
