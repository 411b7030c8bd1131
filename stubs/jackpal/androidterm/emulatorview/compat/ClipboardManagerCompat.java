/*
 * Stand-in for jackpal's EmulatorView ClipboardManagerCompat (the library is not published):
 * plain-text access to the system clipboard.
 */
package jackpal.androidterm.emulatorview.compat;

public interface ClipboardManagerCompat {

    CharSequence getText();

    boolean hasText();

    void setText(CharSequence text);
}
