package beldetia.common.util.tex.simpletex;

import beldetia.common.util.tex.AbstractTeXDocument;

import javax.swing.text.BadLocationException;

/**
 * A styled document of the SimpleTeX markup: {@code \bold{..}}, {@code \italic{..}},
 * {@code \small{..}}, a plain group {@code \{..}}, subscripts {@code _x} or {@code _{..}},
 * superscripts {@code ^x} or {@code ^{..}} and backslash escapes of the markup characters. With auto
 * formatting on, digits that follow a letter or a closing parenthesis are subscripted, as in
 * chemical formulas.
 */
public class SimpleTeXDocument extends AbstractTeXDocument {

    private final String source;
    private boolean autoFormatting = true;

    public SimpleTeXDocument(String source) {
        this.source = source == null ? "" : source;
        build();
    }

    /**
     * Turns off the subscripting of digits and rebuilds the document.
     */
    public void disableAutoFormatting() {
        autoFormatting = false;
        try {
            remove(0, getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        build();
    }

    private void build() {
        int i = 0;
        while (i < source.length()) {
            i = parse(i, false, false, false, 0);
        }
    }

    /**
     * Parses from position i until the closing brace of the current group and returns the index
     * after it.
     */
    private int parse(int i, boolean bold, boolean italic, boolean small, int script) {
        StringBuilder run = new StringBuilder();
        int n = source.length();
        while (i < n) {
            char c = source.charAt(i);
            if (c == '}') {
                flush(run, bold, italic, small, script);
                return i + 1;
            } else if (c == '\\' && i + 1 < n) {
                char d = source.charAt(i + 1);
                if (Character.isLetter(d)) {
                    int j = i + 1;
                    while (j < n && Character.isLetter(source.charAt(j))) {
                        ++j;
                    }
                    String cmd = source.substring(i + 1, j);
                    if (j < n && source.charAt(j) == '{') {
                        flush(run, bold, italic, small, script);
                        boolean b = bold || cmd.equals("bold") || cmd.equals("b");
                        boolean it = italic || cmd.equals("italic") || cmd.equals("i");
                        boolean sm = small || cmd.equals("small") || cmd.equals("s");
                        i = parse(j + 1, b, it, sm, script);
                    } else {
                        run.append(source, i, j);
                        i = j;
                    }
                } else if (d == '{') {
                    flush(run, bold, italic, small, script);
                    i = parse(i + 2, bold, italic, small, script);
                } else {
                    run.append(d);
                    i += 2;
                }
            } else if ((c == '_' || c == '^') && i + 1 < n) {
                flush(run, bold, italic, small, script);
                int s = (c == '_') ? -1 : 1;
                if (source.charAt(i + 1) == '{') {
                    i = parse(i + 2, bold, italic, small, s);
                } else {
                    appendRun(source.substring(i + 1, i + 2), bold, italic, small, s);
                    i += 2;
                }
            } else if (autoFormatting && script == 0 && Character.isDigit(c) && i > 0
                    && (Character.isLetter(source.charAt(i - 1)) || source.charAt(i - 1) == ')')) {
                flush(run, bold, italic, small, script);
                int j = i;
                while (j < n && Character.isDigit(source.charAt(j))) {
                    ++j;
                }
                appendRun(source.substring(i, j), bold, italic, small, -1);
                i = j;
            } else {
                run.append(c);
                ++i;
            }
        }
        flush(run, bold, italic, small, script);
        return i;
    }

    private void flush(StringBuilder run, boolean bold, boolean italic, boolean small, int script) {
        appendRun(run.toString(), bold, italic, small, script);
        run.setLength(0);
    }

    @Override
    public String toString() {
        return source;
    }
}
