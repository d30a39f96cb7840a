/*
 * Lists the attribute indexes a custom text progress bar reads from its layout attributes.
 */
package cn.brivovia.game9;

/**
 * Attribute sets read from layouts by the app's own views.
 */
public final class StyleableResources {
    /** TextProcessBar: index 0 = the colour of its percentage text (android:textColor). */
    public static final int[] TextProcessBar = { android.R.attr.textColor };

    /**
     * Private, so the class is never instantiated.
     */
    private StyleableResources() {
    }
}
