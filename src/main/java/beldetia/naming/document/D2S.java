package beldetia.naming.document;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.naming.document.annotate.AnnotationException;
import beldetia.struc.Molecule;
import beldetia.util.LoggingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import uk.ac.cam.ch.wwmm.opsin.NameToStructure;
import uk.ac.cam.ch.wwmm.opsin.OpsinResult;
import uk.ac.cam.ch.wwmm.opsin.OpsinResult.OPSIN_RESULT_STATUS;

/**
 * Document to structure: finds chemical names in text. Spans of one to six words are tried at
 * each word, the longest first, with their enclosing punctuation stripped (a span ends at a word
 * closed by punctuation and takes in no "and", "or", "&amp;"; several words read as a mixture are
 * no name); names become
 * structures through OPSIN. Each hit is a 2D-cleaned molecule named as written, with the
 * properties "character" (its offset in the document's text) and "type" ("name").
 */
public class D2S {

    /** Options of the conversion, from the comma-separated list of the -d2s: option. */
    public static class Options {
        /** Set when the document annotator asks for the hits. */
        public boolean documentAnnotator;
        /** The page comes from pdf2htmlEX (never here: no PDF conversion). */
        public boolean pdf2htmlEx;
        /** Keeps only the names converted without warnings. */
        public boolean specific;

        public Options() {
        }

        /** @throws AnnotationException for an unknown option */
        public Options(String list) throws AnnotationException {
            for (String opt : list.split(",")) {
                opt = opt.trim();
                if (opt.equals("specific")) {
                    specific = true;
                } else if (!opt.isEmpty()) {
                    throw new AnnotationException("Unknown document to structure option: " + opt);
                }
            }
        }
    }

    static {
        // OPSIN logs through the Log4j API; without a provider here, its simple logger (errors only)
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory",
                    "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private static final int MAX_WORDS = 6;
    private static final List<String> CONJUNCTIONS = Arrays.asList("and", "or", "&");
    private static final String LEADING = "\"'\u201c\u2018\u00ab";
    private static final String TRAILING = ".,;:!?\"'\u201d\u2019\u00bb";

    private final Options options;

    public D2S(Options options) {
        this.options = options == null ? new Options() : options;
    }

    /**
     * The names in the text, in order and not overlapping.
     * @param offset the text's offset in the document, added to each hit's "character"
     */
    public List<Molecule> find(String text, int offset) {
        List<int[]> words = new ArrayList<int[]>();
        int i = 0;
        int len = text.length();
        while (i < len) {
            while (i < len && isSpace(text.charAt(i))) {
                i++;
            }
            int start = i;
            while (i < len && !isSpace(text.charAt(i))) {
                i++;
            }
            if (i > start) {
                words.add(new int[] {start, i});
            }
        }
        List<Molecule> hits = new ArrayList<Molecule>();
        for (int w = 0; w < words.size();) {
            int next = w + 1;
            // a span ends at a word closed by punctuation and never takes in a conjunction
            int end = w;
            while (end + 1 < Math.min(words.size(), w + MAX_WORDS) && !closesSpan(text, words.get(end))
                    && !CONJUNCTIONS.contains(word(text, words.get(end + 1)))) {
                end++;
            }
            for (int last = end; last >= w; last--) {
                int[] span = strip(text, words.get(w)[0], words.get(last)[1]);
                Molecule m = span == null ? null : convert(text.substring(span[0], span[1]));
                if (m != null) {
                    m.properties().setObject("character", offset + span[0]);
                    m.properties().setObject("type", "name");
                    hits.add(m);
                    next = last + 1;
                    break;
                }
            }
            w = next;
        }
        return hits;
    }

    /** White space, no-break spaces included. */
    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    private static boolean closesSpan(String text, int[] word) {
        return ".,;:!?".indexOf(text.charAt(word[1] - 1)) >= 0;
    }

    private static String word(String text, int[] word) {
        return text.substring(word[0], word[1]).toLowerCase(Locale.ROOT);
    }

    /** The span less its enclosing punctuation and brackets, or null if no letter is left. */
    private static int[] strip(String text, int s, int e) {
        while (s < e) {
            char c = text.charAt(s);
            if (LEADING.indexOf(c) >= 0 || "([{".indexOf(c) >= 0 && unbalanced(text, s, e, c)) {
                s++;
            } else {
                break;
            }
        }
        while (e > s) {
            char c = text.charAt(e - 1);
            if (TRAILING.indexOf(c) >= 0 || ")]}".indexOf(c) >= 0 && unbalanced(text, s, e, c)) {
                e--;
            } else {
                break;
            }
        }
        while (e - s > 2 && "([{".indexOf(text.charAt(s)) >= 0 && closing(text, s, e) == e - 1) {
            s++;
            e--;
        }
        for (int i = s; i < e; i++) {
            if (Character.isLetter(text.charAt(i))) {
                return new int[] {s, e};
            }
        }
        return null;
    }

    /** The index of the bracket closing the one at s, or -1. */
    private static int closing(String text, int s, int e) {
        int depth = 0;
        for (int i = s; i < e; i++) {
            char x = text.charAt(i);
            if ("([{".indexOf(x) >= 0) {
                depth++;
            } else if (")]}".indexOf(x) >= 0 && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the bracket c has more of its kind than of its partner in the span. */
    private static boolean unbalanced(String text, int s, int e, char c) {
        String pairs = "()[]{}";
        int k = pairs.indexOf(c);
        char open = pairs.charAt(k & ~1);
        char close = pairs.charAt(k | 1);
        int depth = 0;
        for (int i = s; i < e; i++) {
            char x = text.charAt(i);
            if (x == open) {
                depth++;
            } else if (x == close) {
                depth--;
            }
        }
        return c == open ? depth > 0 : depth < 0;
    }

    /**
     * Whether the structure falls into several parts, one of them uncharged: OPSIN reads words
     * side by side ("benzene ethanol") as a mixture, while a salt's parts are ions.
     */
    private static boolean isMixture(String smiles) {
        String[] parts = smiles.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        for (String part : parts) {
            if (!CHARGED.matcher(part).find()) {
                return true;
            }
        }
        return false;
    }

    private static final Pattern CHARGED = Pattern.compile("\\[[^\\]]*[+-]");

    private Molecule convert(String name) {
        OpsinResult r = NameToStructure.getInstance().parseChemicalName(name);
        if (r.getStatus() == OPSIN_RESULT_STATUS.FAILURE
                || options.specific && r.getStatus() != OPSIN_RESULT_STATUS.SUCCESS) {
            return null;
        }
        if (name.indexOf(' ') >= 0 && isMixture(r.getSmiles())) {
            return null;
        }
        try {
            Molecule m = MolImporter.importMol(r.getSmiles(), "smiles");
            Cleaner.clean(m, 2);
            m.setName(name);
            return m;
        } catch (IOException e) {
            logger.log(Level.FINE, "Cannot read the structure of " + name, e);
            return null;
        }
    }

    private static final Logger logger = LoggingUtil.getLogger(D2S.class);
}
