/*
 * Stand-in for jackpal's EmulatorView ClipboardManagerCompatFactory (the library is not
 * published): hands out a ClipboardManagerCompat backed by the platform ClipboardManager.
 */
package jackpal.androidterm.emulatorview.compat;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardManagerCompatFactory {

    private ClipboardManagerCompatFactory() {
    }

    public static ClipboardManagerCompat getManager(Context context) {
        return new PlatformClipboard(context.getApplicationContext());
    }

    private static class PlatformClipboard implements ClipboardManagerCompat {

        private final Context context;
        private final ClipboardManager clipboard;

        PlatformClipboard(Context context) {
            this.context = context;
            this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public CharSequence getText() {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return null;
            }
            return clip.getItemAt(0).coerceToText(context);
        }

        @Override
        public boolean hasText() {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            return clipboard.hasPrimaryClip() && description != null
                    && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
        }

        @Override
        public void setText(CharSequence text) {
            clipboard.setPrimaryClip(ClipData.newPlainText("simple text", text));
        }
    }
}
