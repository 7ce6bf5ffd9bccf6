/*
 * Returns a new StringBuilder that already holds the given initial string.
 */
package text;

public class TextBuilder {
    public static StringBuilder startBuilder(String init) {
        return new StringBuilder().append(init);
    }
}
