package beldetia.naming.document.annotate;

import beldetia.naming.document.D2S;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Copies an HTML page, wrapping each chemical name that D2S finds in its text in a tag
 * ({@link #getTag}). Tags, comments, scripts and styles are copied as they are. The text between
 * two block boundaries (a tag of {@link #getContainerTags()} or any tag that is not an inline
 * one) is searched as one block, across the inline tags in it; a name is wrapped when the tags
 * inside it are balanced.
 */
public abstract class GenericHTMLAnnotate {

    protected final D2S.Options d2sOptions;
    /** The converter program named by the user; conversions are done in-process. */
    protected final File molconvert;
    private final String html;
    private final Writer out;
    private final Charset encoding;
    private String headFooter = "";
    /** Told of the progress as the blocks are searched, or null. */
    DocumentAnnotator.Listener listener;

    private static final Pattern TAG = Pattern.compile(
            "<(/?)([A-Za-z][A-Za-z0-9:_-]*)(?:[^>\"']|\"[^\"]*\"|'[^']*')*?(/?)>");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s*=");
    private static final Set<String> INLINE = new HashSet<String>(Arrays.asList("a", "abbr", "b",
            "bdi", "bdo", "big", "cite", "code", "dfn", "em", "font", "i", "kbd", "mark", "nobr", "q", "s",
            "samp", "small", "span", "strike", "strong", "sub", "sup", "time", "tt", "u", "var"));
    private static final Set<String> RAW_TEXT = new HashSet<String>(Arrays.asList("script", "style",
            "textarea", "title"));

    /** Reads the whole page. */
    protected GenericHTMLAnnotate(Reader in, Writer out, D2S.Options d2sOptions, Charset encoding,
            File molconvert) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        in.close();
        this.html = sb.toString();
        this.out = out;
        this.d2sOptions = d2sOptions;
        this.encoding = encoding;
        this.molconvert = molconvert;
    }

    /** HTML that goes at the end of the page's head (styles, scripts). */
    public void setHeadFooter(String headFooter) {
        this.headFooter = headFooter;
    }

    /** The elements whose text is searched as one block. */
    protected String[] getContainerTags() {
        return new String[] {"div"};
    }

    /** The attributes of the tag around a name. */
    public abstract String getAnnotationAttributes(Molecule hit, String sourceText);

    /** The source text of a name wrapped in its tag. */
    protected String getTag(Molecule hit, String sourceText) {
        return "<span " + getAnnotationAttributes(hit, sourceText) + ">" + sourceText + "</span>";
    }

    /**
     * Escapes text for a string delimited by apostrophes (or double quotes): with html, an HTML
     * attribute value or text (&amp;, &lt;, &gt; and the delimiter as references); else a
     * JavaScript string literal, which may stand in a double-quoted HTML attribute (backslash and
     * apostrophe delimiter escaped, line breaks, double quote, &lt; and &amp; as \ escapes).
     */
    public static String quote(String text, boolean html, boolean apostrophe) {
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (html) {
                if (c == '&') {
                    sb.append("&amp;");
                } else if (c == '<') {
                    sb.append("&lt;");
                } else if (c == '>') {
                    sb.append("&gt;");
                } else if (c == '\'' && apostrophe) {
                    sb.append("&#39;");
                } else if (c == '"' && !apostrophe) {
                    sb.append("&quot;");
                } else {
                    sb.append(c);
                }
            } else if (c == '\\' || c == '\'' && apostrophe) {
                sb.append('\\').append(c);
            } else if (c == '"') {
                sb.append("\\x22");
            } else if (c == '<') {
                sb.append("\\x3c");
            } else if (c == '&') {
                sb.append("\\x26");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private final StringBuilder res = new StringBuilder();
    private final List<Molecule> hits = new ArrayList<Molecule>();
    private D2S d2s;
    private int documentOffset;
    private boolean inHead;
    private boolean headDone;

    /**
     * Writes the annotated page.
     * @return the names found, in document order
     */
    public List<Molecule> annotate() throws IOException {
        d2s = new D2S(d2sOptions);
        Set<String> containers = new HashSet<String>(Arrays.asList(getContainerTags()));
        if (!CHARSET.matcher(html).find()) {
            headFooter = "<meta charset='" + encoding.name() + "'/>" + headFooter;
        }
        Block block = new Block();
        int n = html.length();
        int i = 0;
        while (i < n) {
            if (html.charAt(i) == '<') {
                int e = -1;
                if (html.startsWith("<!--", i)) {
                    e = html.indexOf("-->", i + 4);
                    e = e < 0 ? n : e + 3;
                } else if (i + 1 < n && (html.charAt(i + 1) == '!' || html.charAt(i + 1) == '?')) {
                    e = html.indexOf('>', i);
                    e = e < 0 ? n : e + 1;
                }
                if (e >= 0) {
                    block = flush(block, i);
                    res.append(html, i, e);
                    i = e;
                    continue;
                }
                Matcher m = TAG.matcher(html).region(i, n);
                if (m.lookingAt()) {
                    String name = m.group(2).toLowerCase(Locale.ROOT);
                    boolean closing = !m.group(1).isEmpty();
                    e = m.end();
                    if (INLINE.contains(name) && !containers.contains(name) && !inHead) {
                        block.addTag(html.substring(i, e), name, closing, !m.group(3).isEmpty());
                        i = e;
                        continue;
                    }
                    block = flush(block, i);
                    if (!closing && RAW_TEXT.contains(name)) {
                        int close = html.toLowerCase(Locale.ROOT).indexOf("</" + name, e);
                        close = close < 0 ? n : html.indexOf('>', close);
                        e = close < 0 ? n : Math.min(n, close + 1);
                    }
                    head(name, closing);
                    res.append(html, i, e);
                    i = e;
                    continue;
                }
            }
            int e = html.indexOf('<', i + 1);
            e = e < 0 ? n : e;
            if (inHead) {
                res.append(html, i, e);
            } else {
                block.addText(html.substring(i, e));
            }
            i = e;
        }
        flush(block, n);
        if (!headDone) {
            res.insert(0, "<head>" + headFooter + "</head>");
        }
        out.write(res.toString());
        out.flush();
        progress(1, "Done");
        return hits;
    }

    /** Puts the head footer at the end of the head, or in a head of its own before the body. */
    private void head(String name, boolean closing) {
        if (name.equals("head") && !closing) {
            inHead = true;
        } else if (!headDone && (name.equals("head") && closing || name.equals("body") && !closing)) {
            res.append(name.equals("head") ? headFooter : "<head>" + headFooter + "</head>");
            headDone = true;
            inHead = false;
        }
    }

    private void progress(double fraction, String message) {
        if (listener != null) {
            listener.progress(new DocumentAnnotator.ProgressInfo(fraction, message));
        }
    }

    /** Searches the block, writes it annotated, and returns a new block. */
    private Block flush(Block b, int position) {
        String text = b.text.toString();
        if (text.trim().isEmpty()) {
            res.append(b.raw);
            return new Block();
        }
        int written = 0;
        for (Molecule hit : d2s.find(text, documentOffset)) {
            int start = (Integer) hit.properties().getObject("character") - documentOffset;
            int end = start + hit.getName().length();
            int rs = b.rawStart.get(start);
            int re = b.rawEnd.get(end - 1);
            if (!b.balanced(rs, re)) {
                while (b.tagEndingAt(rs, false) != null) {
                    rs = b.tagEndingAt(rs, false)[0];
                }
                while (b.tagStartingAt(re, true) != null) {
                    re = b.tagStartingAt(re, true)[1];
                }
                if (rs < written || !b.balanced(rs, re)) {
                    continue;
                }
            }
            res.append(b.raw, written, rs);
            res.append(getTag(hit, b.raw.substring(rs, re)));
            written = re;
            hits.add(hit);
        }
        res.append(b.raw, written, b.raw.length());
        documentOffset += text.length() + 1;
        progress((double) position / html.length(), "Searching for names");
        return new Block();
    }

    /** The raw HTML of a block of text with inline tags, and its decoded text. */
    private static class Block {
        final StringBuilder raw = new StringBuilder();
        final StringBuilder text = new StringBuilder();
        /** The raw range of each character of the text. */
        final List<Integer> rawStart = new ArrayList<Integer>();
        final List<Integer> rawEnd = new ArrayList<Integer>();
        /** Inline tags: raw start, raw end, closing (1) or opening (0) or empty (2). */
        final List<int[]> tags = new ArrayList<int[]>();
        final List<String> tagNames = new ArrayList<String>();

        void addTag(String s, String name, boolean closing, boolean empty) {
            tags.add(new int[] {raw.length(), raw.length() + s.length(), closing ? 1 : empty ? 2 : 0});
            tagNames.add(name);
            raw.append(s);
        }

        void addText(String s) {
            int base = raw.length();
            raw.append(s);
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                int e = i + 1;
                if (c == '&') {
                    int semi = s.indexOf(';', i);
                    String dec = semi > i && semi - i < 12 ? entity(s.substring(i + 1, semi)) : null;
                    if (dec != null) {
                        e = semi + 1;
                        for (int k = 0; k < dec.length(); k++) {
                            text.append(dec.charAt(k));
                            rawStart.add(base + i);
                            rawEnd.add(base + e);
                        }
                        i = e;
                        continue;
                    }
                }
                text.append(c);
                rawStart.add(base + i);
                rawEnd.add(base + e);
                i = e;
            }
        }

        /** Whether the inline tags within the raw range close what they open. */
        boolean balanced(int rs, int re) {
            List<String> open = new ArrayList<String>();
            for (int k = 0; k < tags.size(); k++) {
                int[] t = tags.get(k);
                if (t[0] < rs || t[1] > re || t[2] == 2) {
                    continue;
                }
                if (t[2] == 0) {
                    open.add(tagNames.get(k));
                } else if (open.isEmpty() || !open.remove(open.size() - 1).equals(tagNames.get(k))) {
                    return false;
                }
            }
            return open.isEmpty();
        }

        int[] tagEndingAt(int pos, boolean closing) {
            for (int[] t : tags) {
                if (t[1] == pos && (t[2] == 1) == closing) {
                    return t;
                }
            }
            return null;
        }

        int[] tagStartingAt(int pos, boolean closing) {
            for (int[] t : tags) {
                if (t[0] == pos && (t[2] == 1) == closing) {
                    return t;
                }
            }
            return null;
        }

        /** One character (as a string) of a named or numeric character reference, or null. */
        private static String entity(String name) {
            try {
                if (name.startsWith("#x") || name.startsWith("#X")) {
                    return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                }
                if (name.startsWith("#")) {
                    return new String(Character.toChars(Integer.parseInt(name.substring(1))));
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
            int k = Arrays.asList("amp", "lt", "gt", "quot", "apos", "nbsp").indexOf(name);
            return k < 0 ? null : String.valueOf("&<>\"'\u00a0".charAt(k));
        }
    }
}
