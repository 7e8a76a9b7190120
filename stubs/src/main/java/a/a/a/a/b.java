// Stands in for the blur library's options (obfuscated a.a.a.a.b): output size and radius.
package a.a.a.a;

public class b {
    /** Output width. */
    public int a;
    /** Output height. */
    public int b;
    /** Blur radius in pixels. */
    public int c;
}
