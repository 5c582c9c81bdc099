/*
 * Maps the one-letter commands b, i and s to bold, italic and small, so that replaceTokens turns
 * short TeX into SimpleTeX.
 */
package beldetia.common.util.tex.simpletex;

import beldetia.common.util.tex.shorttex.ShortTeXDocument;

/**
 * Exchanges the short formatting tokens for their SimpleTeX commands.
 */
public class SimpleTeXTokenExchanger implements ShortTeXDocument.TokenExchanger {

    public String exchange(String token) {
        if (token.equals("b")) {
            return "bold";
        } else if (token.equals("i")) {
            return "italic";
        } else if (token.equals("s")) {
            return "small";
        }
        // Any other command name passes through unchanged.
        return token;
    }
}
