/*
 * Stand-in for jackpal's EmulatorView ColorScheme (the library is not published): the text and
 * background colours an EmulatorView draws with.
 */
package jackpal.androidterm.emulatorview;

public class ColorScheme {

    private final int foreColor;
    private final int backColor;

    public ColorScheme(int foreColor, int backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    public int getForeColor() {
        return foreColor;
    }

    public int getBackColor() {
        return backColor;
    }
}
