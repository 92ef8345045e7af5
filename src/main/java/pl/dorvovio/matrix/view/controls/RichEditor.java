/*
 * Runs the editor page inside the WebView, and Java talks to it in both directions. Java calls
 * reach the page through exec, which builds one line of script calling a function of the page's RE
 * object. Those lines run at once if the page is ready, or are queued until onPageFinished. The
 * page calls back through the Bridge object, whose methods post to the UI thread. There contents
 * is updated and the three listeners are called. The page saves the selection on every change, so
 * a formatting command can restore it after focus has moved to a toolbar button.
 */
package pl.dorvovio.matrix.view.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A WYSIWYG HTML editor: a WebView holding an editable page. The formatting methods act on the
 * current selection; every change of the content is reported to the {@link OnTextChangeListener}
 * and kept, so {@link #getHtml()} gives the content as it was last set or edited. Commands given
 * before the page has loaded run once it has.
 */
public class RichEditor extends WebView {

    /**
     * The decorations that the editor reports for the current selection.
     */
    public enum Type {
        BOLD,
        ITALIC,
        SUBSCRIPT,
        SUPERSCRIPT,
        STRIKETHROUGH,
        UNDERLINE,
        H1,
        H2,
        H3,
        H4,
        H5,
        H6,
        JUSTIFYCENTER,
        JUSTIFYLEFT,
        JUSTIFYRIGHT
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnDecorationStateListener {
        /**
         * Gets both the raw comma-separated state from the page and the list of Type values parsed
         * from it.
         */
        void onStateChangeListener(String text, List<Type> types);
    }

    /**
     * Told when a command cannot be carried out, such as a link asked for without selected text.
     */
    public interface OnErrorListener {
        void onError();
    }

    /**
     * Name under which Bridge is registered. The page script is built with the same constant, so
     * the two always match.
     */
    private static final String BRIDGE = "RichEditorBridge";

    /**
     * The page keeps the last range inside the editor in RE.range and puts it back before each
     * command. Input and selectionchange events report text and decoration state to Java. The
     * placeholder is drawn through CSS only while the editor div is empty.
     */
    private static final String EDITOR_PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
            + "<style>"
            + "html, body { margin: 0; padding: 0; }"
            + "#editor { padding: 8px; outline: 0; word-wrap: break-word; overflow-wrap: break-word; }"
            + "#editor:empty:before { content: attr(placeholder); color: #9e9e9e; }"
            + "img { max-width: 100%; }"
            + "</style></head><body>"
            + "<div id=\"editor\" contenteditable=\"true\"></div>"
            + "<script>"
            + "var RE = {};"
            + "RE.editor = document.getElementById('editor');"
            + "RE.range = null;"
            + "RE.saveRange = function() {"
            + "  var s = window.getSelection();"
            + "  if (s.rangeCount > 0 && RE.editor.contains(s.getRangeAt(0).commonAncestorContainer)) {"
            + "    RE.range = s.getRangeAt(0).cloneRange();"
            + "  }"
            + "};"
            + "RE.restoreRange = function() {"
            + "  RE.editor.focus();"
            + "  if (RE.range) {"
            + "    var s = window.getSelection(); s.removeAllRanges(); s.addRange(RE.range);"
            + "  }"
            + "};"
            + "RE.textChanged = function() { " + BRIDGE + ".onTextChange(RE.editor.innerHTML); };"
            + "RE.reportState = function() {"
            + "  var items = [];"
            + "  var commands = ['bold', 'italic', 'subscript', 'superscript', 'strikeThrough', 'underline',"
            + "      'justifyCenter', 'justifyLeft', 'justifyRight'];"
            + "  for (var i = 0; i < commands.length; i++) {"
            + "    if (document.queryCommandState(commands[i])) { items.push(commands[i].toUpperCase()); }"
            + "  }"
            + "  var block = document.queryCommandValue('formatBlock');"
            + "  if (/^h[1-6]$/i.test(block)) { items.push(block.toUpperCase()); }"
            + "  " + BRIDGE + ".onStateChange(items.join(','));"
            + "};"
            + "RE.changed = function() { RE.saveRange(); RE.textChanged(); RE.reportState(); };"
            + "RE.exec = function(command, value) {"
            + "  RE.restoreRange();"
            + "  document.execCommand(command, false, value);"
            + "  RE.changed();"
            + "};"
            + "RE.setHtml = function(html) { RE.editor.innerHTML = html; RE.range = null; };"
            + "RE.setPlaceholder = function(text) { RE.editor.setAttribute('placeholder', text); };"
            + "RE.setHeight = function(px) { RE.editor.style.minHeight = px + 'px'; };"
            + "RE.escape = function(v) {"
            + "  return String(v).replace(/&/g, '&amp;').replace(/\"/g, '&quot;').replace(/</g, '&lt;');"
            + "};"
            + "RE.insertImage = function(url, alt) {"
            + "  RE.exec('insertHTML', '<img src=\"' + RE.escape(url) + '\" alt=\"' + RE.escape(alt) + '\">');"
            + "};"
            + "RE.insertLink = function(url, title) {"
            + "  RE.restoreRange();"
            + "  var s = window.getSelection();"
            + "  if (!RE.range || RE.range.collapsed || s.toString().length == 0) {"
            + "    " + BRIDGE + ".onError(); return;"
            + "  }"
            + "  var link = document.createElement('a');"
            + "  link.setAttribute('href', url);"
            + "  if (title) { link.setAttribute('title', title); }"
            + "  link.appendChild(RE.range.extractContents());"
            + "  RE.range.insertNode(link);"
            + "  var range = document.createRange(); range.selectNodeContents(link);"
            + "  s.removeAllRanges(); s.addRange(range);"
            + "  RE.changed();"
            + "};"
            + "RE.editor.addEventListener('input', function() { RE.textChanged(); RE.reportState(); });"
            + "document.addEventListener('selectionchange', function() { RE.saveRange(); RE.reportState(); });"
            + "</script></body></html>";

    /**
     * Set only in onPageFinished; until then exec queues scripts instead of running them.
     */
    private boolean ready;
    /**
     * Scripts queued before the page loads, kept in call order.
     */
    private final List<String> pendingScripts = new ArrayList<>();
    /**
     * Mirror of the editor's HTML, so getHtml needs no round trip to the page.
     */
    private String contents = "";
    private OnTextChangeListener textChangeListener;
    private OnDecorationStateListener decorationStateListener;
    private OnErrorListener errorListener;

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // Registered before the page is loaded so the page script can already reach the bridge.
        addJavascriptInterface(new Bridge(), BRIDGE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set before the queue is flushed. Example: setHtml then setPlaceholder called
                // before load run in that order once the page is finished.
                ready = true;
                for (String script : pendingScripts) {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the edited text must not take the editor away from its page.
                return true;
            }
        });
        // Loads the editor page from the string, with no base URL.
        loadDataWithBaseURL(null, EDITOR_PAGE, "text/html", "utf-8", null);
    }

    /**
     * Builds "RE.function(args);". String arguments pass through JSONObject.quote, so quotes and
     * line breaks in them cannot end the script. Other values use String.valueOf, so a null
     * argument becomes the script literal null. Example: setHeading(2) gives
     * RE.exec("formatBlock", "<h2>");.
     */
    private void exec(String function, Object... args) {
        StringBuilder script = new StringBuilder("RE.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(", ");
            }
            Object arg = args[i];
            script.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        script.append(");");
        if (ready) {
            evaluateJavascript(script.toString(), null);
        } else {
            pendingScripts.add(script.toString());
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        decorationStateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Replaces the content; null counts as empty. Not reported as a text change.
     */
    public void setHtml(String html) {
        // contents is set at once, so getHtml returns the new value even before the page has
        // loaded. RE.setHtml also clears the saved range.
        contents = html == null ? "" : html;
        exec("setHtml", contents);
    }

    /**
     * The content as last set with {@link #setHtml(String)} or changed in the editor.
     */
    public String getHtml() {
        return contents;
    }

    /**
     * Text shown while the editor is empty.
     */
    public void setPlaceholder(String placeholder) {
        exec("setPlaceholder", placeholder);
    }

    /**
     * The least height of the editable area, in CSS pixels.
     */
    public void setEditorHeight(int px) {
        // Example: 200 becomes RE.setHeight(200); and the page sets min-height to 200px.
        exec("setHeight", px);
    }

    public void undo() {
        // RE.exec with one argument leaves the value undefined, which plain commands such as undo
        // do not use.
        exec("exec", "undo");
    }

    public void redo() {
        exec("exec", "redo");
    }

    public void setBold() {
        exec("exec", "bold");
    }

    public void setItalic() {
        exec("exec", "italic");
    }

    public void setSubscript() {
        exec("exec", "subscript");
    }

    public void setSuperscript() {
        exec("exec", "superscript");
    }

    public void setStrikeThrough() {
        exec("exec", "strikeThrough");
    }

    public void setUnderline() {
        exec("exec", "underline");
    }

    /**
     * Makes the selected block a heading of the given level, 1 to 6.
     */
    public void setHeading(int heading) {
        // Example: 3 sends "<h3>" to formatBlock, and the page then reports the state H3.
        exec("exec", "formatBlock", "<h" + heading + ">");
    }

    public void setIndent() {
        exec("exec", "indent");
    }

    public void setOutdent() {
        exec("exec", "outdent");
    }

    public void setAlignLeft() {
        exec("exec", "justifyLeft");
    }

    public void setAlignCenter() {
        exec("exec", "justifyCenter");
    }

    public void setAlignRight() {
        exec("exec", "justifyRight");
    }

    /**
     * Inserts an image at the cursor.
     */
    public void insertImage(String url, String alt) {
        // The page escapes url and alt before putting them into the img tag.
        exec("insertImage", url, alt);
    }

    /**
     * Turns the selected text into a link with the given title; without selected text the
     * {@link OnErrorListener} is told instead.
     */
    public void insertLink(String href, String title) {
        // A null title is passed as the script null, so the page adds no title attribute.
        exec("insertLink", href, title);
    }

    /**
     * The page sends upper-case command names joined by commas, such as "BOLD,STRIKETHROUGH,H2",
     * which map straight to Type names. Names with no Type are skipped. An empty state splits into
     * one empty string and gives an empty list.
     */
    private void onStateChange(String state) {
        if (decorationStateListener == null) {
            return;
        }
        List<Type> types = new ArrayList<>();
        for (String name : state.split(",")) {
            for (Type type : Type.values()) {
                if (type.name().equals(name)) {
                    types.add(type);
                }
            }
        }
        decorationStateListener.onStateChangeListener(state, types);
    }

    /**
     * Called by the page's script on a background thread; hands every call on to the UI thread.
     */
    private class Bridge {

        /**
         * Calls from the page run off the UI thread, so each one is posted to keep contents and
         * the listeners on the UI thread.
         */
        @JavascriptInterface
        public void onTextChange(final String html) {
            post(new Runnable() {
                @Override
                public void run() {
                    // contents is updated before the listener runs, so getHtml called inside the
                    // listener already returns the new HTML.
                    contents = html;
                    if (textChangeListener != null) {
                        textChangeListener.onTextChange(html);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final String state) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Calls the outer class's onStateChange, which does the parsing, on the UI
                    // thread.
                    RichEditor.this.onStateChange(state);
                }
            });
        }

        @JavascriptInterface
        public void onError() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, so a listener set after the
                    // page reported the error still gets it.
                    if (errorListener != null) {
                        errorListener.onError();
                    }
                }
            });
        }
    }
}
