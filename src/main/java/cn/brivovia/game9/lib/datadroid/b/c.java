package cn.brivovia.game9.lib.datadroid.b;

/**
 * Data error of a request: the answer arrived but could not be used.
 */
public final class c extends Exception {

    private static final long serialVersionUID = 1L;

    public c() {
        super();
    }

    public c(String message) {
        super(message);
    }
}
