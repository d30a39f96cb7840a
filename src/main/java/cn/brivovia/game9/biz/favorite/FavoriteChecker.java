/*
 * Checks whether a url is bookmarked in the BookmarkDao from ServiceLocator; a null or empty url
 * counts as not a favourite and is never queried.
 */
package cn.brivovia.game9.biz.favorite;

import android.text.TextUtils;

import cn.brivovia.game9.model.db.BookmarkDao;
import cn.brivovia.game9.model.db.ServiceLocator;

/**
 * A page is a favourite when its url is bookmarked (see GameUtil.toggleFavorite).
 */
public class FavoriteChecker {

    public static boolean isFavorite(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return ServiceLocator.get(BookmarkDao.class).hasBookmark(url);
    }
}
