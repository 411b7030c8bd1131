/*
 * Stand-in for jackpal's EmulatorView (the library is not published): a View that shows the
 * transcript of the attached TermSession in its colour scheme and text size, wrapped to the view
 * width and scrolled to the newest line, with a block cursor. Hardware keys (with the control and
 * fn keys the app chooses) and the soft keyboard's input are sent to the session. Dragging scrolls
 * back through older lines. In text-selection mode a drag selects text, which is copied to the
 * clipboard when the finger lifts, after which the selected-text callback runs.
 */
package jackpal.androidterm.emulatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

import jackpal.androidterm.emulatorview.compat.ClipboardManagerCompatFactory;

public class EmulatorView extends View implements GestureDetector.OnGestureListener {

    private TermSession session;
    private float density;
    private int fontSize = 10;
    private boolean useCookedIME;
    private ColorScheme colorScheme = new ColorScheme(Color.WHITE, Color.BLACK);
    private int backKeyCharacter;
    private boolean altSendsEsc;
    private int controlKeyCode;
    private int fnKeyCode;
    private String termType = "screen";
    private boolean mouseTracking;
    private GestureDetector.OnGestureListener extGestureListener;
    private Runnable selectedTextCallback;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cellPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Runnable updateCallback = this::onSessionUpdate;
    private float charWidth, lineHeight, ascent;

    private boolean controlPending, fnPending;
    private int scrollRows;
    private float scrollRemainder;

    // Rows drawn in the last pass, for selection hit-testing.
    private final List<String> visibleRows = new ArrayList<>();
    private boolean selecting;
    private int selStartRow = -1, selStartCol, selEndRow, selEndCol;

    public EmulatorView(Context context) {
        this(context, null);
    }

    public EmulatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmulatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTypeface(Typeface.MONOSPACE);
        gestureDetector = new GestureDetector(context, this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateTextMetrics();
    }

    public void setDensity(DisplayMetrics metrics) {
        this.density = metrics.density;
        updateTextMetrics();
    }

    /**
     * Text size in dp.
     */
    public void setTextSize(int fontSize) {
        this.fontSize = fontSize;
        updateTextMetrics();
    }

    private void updateTextMetrics() {
        textPaint.setTextSize(Math.max(1f, fontSize * density));
        charWidth = textPaint.measureText("X");
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        ascent = -fm.ascent;
        lineHeight = (float) Math.ceil(fm.descent - fm.ascent);
        invalidate();
    }

    /**
     * When true the soft keyboard works in its normal (composing) text mode; otherwise it is
     * asked to send raw keys.
     */
    public void setUseCookedIME(boolean useCookedIME) {
        this.useCookedIME = useCookedIME;
    }

    public void setColorScheme(ColorScheme scheme) {
        this.colorScheme = scheme;
        invalidate();
    }

    /**
     * Character the back key sends to the session; 0 leaves the back key to the activity.
     */
    public void setBackKeyCharacter(int keyChar) {
        this.backKeyCharacter = keyChar;
    }

    /**
     * When true, alt+key sends ESC followed by the key.
     */
    public void setAltSendsEsc(boolean flag) {
        this.altSendsEsc = flag;
    }

    /**
     * Key code that acts as the control key for the next key pressed.
     */
    public void setControlKeyCode(int keyCode) {
        this.controlKeyCode = keyCode;
    }

    /**
     * Key code that acts as the fn key for the next key pressed: fn+w/a/s/d send the arrow keys,
     * fn+1..4 send F1..F4.
     */
    public void setFnKeyCode(int keyCode) {
        this.fnKeyCode = keyCode;
    }

    /**
     * Terminal type the shell was told about. This stand-in does not answer terminal queries, so
     * the value is only kept.
     */
    public void setTermType(String termType) {
        this.termType = termType;
    }

    /**
     * Mouse reporting to the shell; this stand-in sends no mouse events, so the flag is only kept.
     */
    public void setMouseTracking(boolean flag) {
        this.mouseTracking = flag;
    }

    /**
     * Listener that sees every gesture first; when it consumes one, the view does nothing more.
     */
    public void setExtGestureListener(GestureDetector.OnGestureListener listener) {
        this.extGestureListener = listener;
    }

    /**
     * Run after a text selection has been copied to the clipboard.
     */
    public void setSelectedTextCallback(Runnable callback) {
        this.selectedTextCallback = callback;
    }

    public void attachSession(TermSession session) {
        if (this.session != null) {
            this.session.setUpdateCallback(null);
        }
        this.session = session;
        scrollRows = 0;
        if (session != null) {
            session.setUpdateCallback(updateCallback);
            session.start();
        }
        invalidate();
    }

    private void onSessionUpdate() {
        invalidate();
    }

    /**
     * Switches text-selection mode on or off.
     */
    public void toggleSelectingText() {
        selecting = !selecting;
        selStartRow = -1;
        invalidate();
    }

    public boolean getSelectingText() {
        return selecting;
    }

    private int columns() {
        return Math.max(1, (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / charWidth));
    }

    private int screenRows() {
        return Math.max(1, (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(colorScheme.getBackColor());
        visibleRows.clear();
        if (session == null) {
            return;
        }
        int cols = columns();
        int screenRows = screenRows();
        int maxScroll = Math.max(0, session.getRowCount() - 1);
        scrollRows = Math.min(scrollRows, maxScroll);

        // Wrap the newest lines into screen rows; each line gives at least one row.
        String[] lines = session.getLastRows(screenRows + scrollRows);
        int cursorLine = lines.length - 1 - session.getCursorRowFromEnd();
        int cursorCol = session.getCursorColumn();
        List<String> wrapped = new ArrayList<>();
        int cursorRow = -1;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int start = wrapped.size();
            for (int from = 0; from < line.length() || from == 0; from += cols) {
                wrapped.add(line.substring(from, Math.min(line.length(), from + cols)));
            }
            if (i == cursorLine) {
                cursorRow = start + cursorCol / cols;
                while (wrapped.size() <= cursorRow) {
                    wrapped.add("");
                }
            }
        }
        int last = wrapped.size() - 1 - scrollRows;
        int first = Math.max(0, last - screenRows + 1);
        for (int r = first; r <= last && r >= 0; r++) {
            visibleRows.add(wrapped.get(r));
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int r = 0; r < visibleRows.size(); r++) {
            String text = visibleRows.get(r);
            float y = top + r * lineHeight;
            drawSelection(canvas, r, text.length(), left, y);
            textPaint.setColor(colorScheme.getForeColor());
            canvas.drawText(text, left, y + ascent, textPaint);
            if (first + r == cursorRow && !selecting) {
                int c = cursorCol % cols;
                float x = left + c * charWidth;
                cellPaint.setColor(colorScheme.getForeColor());
                canvas.drawRect(x, y, x + charWidth, y + lineHeight, cellPaint);
                if (c < text.length()) {
                    textPaint.setColor(colorScheme.getBackColor());
                    canvas.drawText(text, c, c + 1, x, y + ascent, textPaint);
                }
            }
        }
    }

    private void drawSelection(Canvas canvas, int row, int length, float left, float y) {
        if (!selecting || selStartRow < 0) {
            return;
        }
        int[] sel = orderedSelection();
        if (row < sel[0] || row > sel[2]) {
            return;
        }
        int from = row == sel[0] ? sel[1] : 0;
        int to = row == sel[2] ? sel[3] : Math.max(length, columns());
        cellPaint.setColor(colorScheme.getForeColor());
        cellPaint.setAlpha(90);
        canvas.drawRect(left + from * charWidth, y, left + to * charWidth, y + lineHeight, cellPaint);
        cellPaint.setAlpha(255);
    }

    /**
     * Selection as {startRow, startCol, endRow, endCol}, start before end, end column exclusive.
     */
    private int[] orderedSelection() {
        boolean forward = selStartRow < selEndRow || (selStartRow == selEndRow && selStartCol <= selEndCol);
        return forward ? new int[] {selStartRow, selStartCol, selEndRow, selEndCol + 1}
                : new int[] {selEndRow, selEndCol, selStartRow, selStartCol + 1};
    }

    private String selectedText() {
        int[] sel = orderedSelection();
        StringBuilder text = new StringBuilder();
        for (int r = sel[0]; r <= sel[2] && r < visibleRows.size(); r++) {
            String row = visibleRows.get(r);
            int from = Math.min(row.length(), r == sel[0] ? sel[1] : 0);
            int to = Math.min(row.length(), r == sel[2] ? sel[3] : row.length());
            if (r > sel[0]) {
                text.append('\n');
            }
            text.append(row, from, Math.max(from, to));
        }
        return text.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selecting) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        int row = Math.max(0, Math.min(visibleRows.size() - 1,
                (int) ((event.getY() - getPaddingTop()) / lineHeight)));
        int col = Math.max(0, (int) ((event.getX() - getPaddingLeft()) / charWidth));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selStartRow = selEndRow = row;
                selStartCol = selEndCol = col;
                break;
            case MotionEvent.ACTION_MOVE:
                selEndRow = row;
                selEndCol = col;
                break;
            case MotionEvent.ACTION_UP:
                selEndRow = row;
                selEndCol = col;
                if (selStartRow >= 0 && !visibleRows.isEmpty()) {
                    ClipboardManagerCompatFactory.getManager(getContext()).setText(selectedText());
                    if (selectedTextCallback != null) {
                        selectedTextCallback.run();
                    }
                }
                toggleSelectingText();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrollRemainder = 0f;
        if (extGestureListener != null) {
            extGestureListener.onDown(e);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (extGestureListener != null) {
            extGestureListener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (extGestureListener != null && extGestureListener.onSingleTapUp(e)) {
            return true;
        }
        requestFocus();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (extGestureListener != null && extGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
            return true;
        }
        // Dragging down (negative distance) shows older lines.
        scrollRemainder -= distanceY;
        int rows = (int) (scrollRemainder / lineHeight);
        if (rows != 0) {
            scrollRemainder -= rows * lineHeight;
            scrollRows = Math.max(0, scrollRows + rows);
            invalidate();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (extGestureListener != null) {
            extGestureListener.onLongPress(e);
        }
        performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return extGestureListener != null && extGestureListener.onFling(e1, e2, velocityX, velocityY);
    }

    private void send(String text) {
        if (session != null) {
            session.write(text);
            scrollRows = 0;
            invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (session == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (controlKeyCode != 0 && keyCode == controlKeyCode) {
            controlPending = true;
            return true;
        }
        if (fnKeyCode != 0 && keyCode == fnKeyCode) {
            fnPending = true;
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyCharacter == 0) {
                return super.onKeyDown(keyCode, event);
            }
            send(String.valueOf((char) backKeyCharacter));
            return true;
        }
        String sequence = specialKey(keyCode);
        if (sequence == null) {
            int meta = event.getMetaState() & ~(KeyEvent.META_CTRL_MASK | KeyEvent.META_ALT_MASK);
            int c = event.getUnicodeChar(meta);
            if (c == 0) {
                return super.onKeyDown(keyCode, event);
            }
            sequence = fnPending ? fnKey(c) : null;
            if (sequence == null) {
                if (controlPending || event.isCtrlPressed()) {
                    c = controlChar(c);
                }
                sequence = new String(Character.toChars(c));
                if (altSendsEsc && event.isAltPressed()) {
                    sequence = "\033" + sequence;
                }
            }
        }
        controlPending = false;
        fnPending = false;
        send(sequence);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (session != null && keyCode != 0 && (keyCode == controlKeyCode || keyCode == fnKeyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private static String specialKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return "\r";
            case KeyEvent.KEYCODE_DEL:
                return "\177";
            case KeyEvent.KEYCODE_TAB:
                return "\t";
            case KeyEvent.KEYCODE_ESCAPE:
                return "\033";
            case KeyEvent.KEYCODE_DPAD_UP:
                return "\033[A";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "\033[B";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "\033[C";
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "\033[D";
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return "\033[3~";
            default:
                return null;
        }
    }

    private static String fnKey(int c) {
        switch (Character.toLowerCase(c)) {
            case 'w':
                return "\033[A";
            case 's':
                return "\033[B";
            case 'd':
                return "\033[C";
            case 'a':
                return "\033[D";
            case '1':
                return "\033OP";
            case '2':
                return "\033OQ";
            case '3':
                return "\033OR";
            case '4':
                return "\033OS";
            default:
                return null;
        }
    }

    private static int controlChar(int c) {
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 1;
        }
        if (c >= '@' && c <= '_') {
            return c - '@';
        }
        if (c == ' ') {
            return 0;
        }
        if (c == '?') {
            return 127;
        }
        return c;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = useCookedIME ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                String value = text.toString();
                if (controlPending && value.length() == 1) {
                    value = String.valueOf((char) controlChar(value.charAt(0)));
                    controlPending = false;
                }
                send(value.replace('\n', '\r'));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                StringBuilder deletes = new StringBuilder();
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    deletes.append('\177');
                }
                send(deletes.toString());
                return true;
            }

            @Override
            public boolean performEditorAction(int actionCode) {
                send("\r");
                return true;
            }
        };
    }
}
