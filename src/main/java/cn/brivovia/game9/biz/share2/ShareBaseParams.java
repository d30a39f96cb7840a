/*
 * Base for share parameter types: an enabled flag, true by default, and a public shallow clone.
 */
package cn.brivovia.game9.biz.share2;

public abstract class ShareBaseParams implements Cloneable {

    /**
     * 是否可用.
     */
    protected boolean enabled = true;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
