package beldetia.naming.n2s;

import beldetia.naming.document.NameRunRecognizer;
import beldetia.util.IO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Rewrites chemical names written in other languages into English name parts, by rules that
 * each map a token (e.g. the Chinese for "chloro") to its English value.
 */
public class LanguageRewriter {

    /** The Chinese rules, one "token value" line each. */
    private static final String CHINESE_RULES = "chinese.rules";

    /** The rules as alternating tokens and values. */
    static List<String> readRules(String resource) {
        InputStream in = LanguageRewriter.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Missing resource " + resource);
        }
        List<String> rules = new ArrayList<String>();
        try {
            for (String line : IO.readLines(new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)))) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                int sp = line.indexOf(' ');
                rules.add(sp < 0 ? line : line.substring(0, sp));
                rules.add(sp < 0 ? "" : line.substring(sp + 1).trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rules;
    }

    /** A recognizer of name runs whose valid characters are those of the Chinese rules. */
    public static NameRunRecognizer getNameRunRecognizer() {
        return NameRunRecognizer.create(readRules(CHINESE_RULES), new BitSet());
    }
}
