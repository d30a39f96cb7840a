/*
 * Orders strings by length only, shortest first, so "ab" sorts before "abc" and equal-length
 * strings compare as 0 whatever their letters.
 */
package cn.brivovia.game9.biz.search;

import java.util.Comparator;

class LengthComparator
    implements Comparator
{

    final HistoryAdapter adapter;

    LengthComparator(HistoryAdapter historyadapter)
    {
        super();
        adapter = historyadapter;
    }

    /**
     * Non-String arguments fail the cast.
     */
    public int compare(Object obj, Object obj1)
    {
        return compareLength((String)obj, (String)obj1);
    }

    public int compareLength(String s, String s1)
    {
        if (s.length() < s1.length())
            return -1;
        else if (s.length() > s1.length())
            return 1;
        else
            return 0;
    }
}
