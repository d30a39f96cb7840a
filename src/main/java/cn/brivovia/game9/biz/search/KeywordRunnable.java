/*
 * Defers a suggestion request; the keyword is fixed when the runnable is created, not read when it
 * runs.
 */
package cn.brivovia.game9.biz.search;

class KeywordRunnable
    implements Runnable
{

    private final String keyword;
    final SearchPage owner;

    KeywordRunnable(SearchPage searchpage, String s)
    {
        owner = searchpage;
        keyword = s;
    }

    public void run()
    {
        owner.requestSuggestions(keyword);
    }
}
