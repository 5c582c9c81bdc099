package beldetia.naming.document;

import beldetia.marvin.io.formats.name.nameexport.Util;
import beldetia.marvin.io.formats.name.util.TextUtils;
import beldetia.naming.n2s.LanguageRewriter;
import beldetia.naming.n2s.Standardize;
import beldetia.util.IO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * Identifies sequences of text that is likely to contain chemical names in
 * languages other than English.
 */
public class NameRunRecognizer {

	public BitSet validChars;
	private BitSet validStartChars;

	/**
	 * Starts from a copy of the caller's set, so adding characters here never changes the BitSet
	 * passed in. Each addChars call only sets bits, so the order of the calls does not matter.
	 */
	private NameRunRecognizer(BitSet initialValidChars) {
		validChars = (BitSet) initialValidChars.clone();
		// Digits:
		addChars("0123456789");

		// Subscript numerals occasionally appear in names. Can be ambiguous:
		// "5, 6-diethyl..." vs "5,6-diethyl...". In the first (LaTeX) sample it
		// is a part of the name, in the second it is not.
		addChars("₀₁₂₃₄₅₆₇₈₉");

		// Full stop, primes, hyphens, apostrophe:
		addChars("．,'’′－−_");

		// brackets. No square and curly brackets in Chinese
		addChars("(){}[]【】〈〉");

		// Whitespace:
		addChars(" HRSEZ"); // TODO these options should only appear after a hyphen

		// Chemical element symbols:
		addChars("NOP");

		// Roman numerals:
		addChars("M"); // Up to 1000. Add X, I if necessary

		// Locants:
		addChars("abcd");
		addChars("h");

		// images
		addChars("C"); // Image

		// Stereoconfigurations:
		addChars("=＝");
		addChars("αβγδ");

		// Digit like letters
		addChars("lI"); // TODO only allowed inside numbers

		// Chinese
		addChars("\u66f1\u57b8\u7b28\u6c23\u514b");

		// German
		addChars("\u0397"); // greek H
	}

	/**
	 * Creates a NameRunRecognizer that will tag text.
	 *
	 * @param prRules Rules for names, as token/value pairs. The tokens are
	 * used for the initial setting of valid characters.
	 * @param validChars Characters that may appear in a present name.
	 */
	public static NameRunRecognizer create(List<String> prRules, 
			BitSet validChars) {
		NameRunRecognizer res = new NameRunRecognizer(validChars);
		// prRules alternates token and value, so it must have an even size; an odd size makes the
		// second next() throw NoSuchElementException. Only the tokens add characters.
		for (Iterator<String> it = prRules.iterator(); it.hasNext(); ){
			String token = it.next();
			String value = it.next();
			res.addChars(token);
		}
		// Computed after every rule token is added, so start characters are always a subset of the
		// final valid characters.
		res.validStartChars = retainValidStarts(res.validChars);
		return res;
	}

	/**
	 * Keeps the characters that may begin a name: space, all ASCII lowercase letters, closing
	 * brackets and two listed CJK characters may continue a name but never start one. Clearing an
	 * unset bit has no effect.
	 */
	private static BitSet retainValidStarts(BitSet validChars) {
		BitSet validStartChars = (BitSet) validChars.clone();

		// whitespace:
		validStartChars.clear(' ');

		// lowercase letters:
		for (char c = 'a'; c <= 'z'; c++) {
			validStartChars.clear(c);
		}

		// closing brackets:
		validStartChars.clear(')');
		validStartChars.clear(']');
		validStartChars.clear('}');
		// Chinese characters that cannot start a name:
		validStartChars.clear('\u4ee3');
		validStartChars.clear('\u7684');
		return validStartChars;
	}

	private void addChars(String token) {
		for (int i = token.length(); --i >= 0;) {
			char c = token.charAt(i);
			validChars.set(c);
		}
	}

	/**
	 * Finds the name among words in text, if there is any.
	 *
	 * @param text Text as it is from the input file (or any file produced by 
	 * PDF/Word conversion). It seems there is no need for standardization.
	 */
	public String findNamePart(String text) {
		// Each pass skips to a start character, then extends over valid characters. Because every
		// start character is also valid, a pass that finds a start always advances cur. A run
		// scores its length minus its spaces, so "ab cd" scores 4. Only a strictly higher score
		// replaces the best, so ties keep the earlier run.
		boolean dbg = false;
		int cur = 0;
		int bestLen = 0;
		int bestScore = 0;
		int bestStart = -1;
		int len = text.length();
		boolean afterSpace = true;
		while (cur < len) {
			while (cur < len && !validStartChars.get(text.charAt(cur))) {
				cur++;
			}
			int start = cur;
			int discount = 0;
			char c;
			while (cur < len && validChars.get(c = text.charAt(cur))) {
				cur++;
				if (c == ' ') {
					discount++;
					afterSpace = true;
				}
			}
			int runLen = cur - start;
			int runScore = runLen - discount;
			if (runScore <= bestScore) {
				continue;
			}
			bestStart = start;
			bestLen = runLen;
			bestScore = runScore;
			// afterSpace starts true, so the first run of more than five characters that beats the
			// best score ends the search.
			if (bestLen > 5 && afterSpace) {
				break;
				// XXX initial space is bad sign, but should not discard then.
				// e.g. ¹H NMR (600 MHz, CD3OD) (E/Z)-8-(3-(3-hidroxi-4- metoxifenil)-3-oxoprop-1-enil)-2,3-dimetoxi-5-nitrobenzonitril.
				// The other kind of a bad sign: only few hyphens
				// E.g. Lobivia maximilinae sc201-17-h
			}
		}
		// null when no run scored above zero, including for empty text.
		if (bestLen < 1) {
			return null;
		}
		return result(text, bestStart, bestLen);
	}

	/**
	 * Makes a nice name from name run in text - cut off brackets, numbers etc.
	 */
	private String result(String text, int start, int len) {
		// Remove preceding stuff (numbers, brackets), i.e. 
		// (12αr, 13β, 16ar)-12-(furan-3-yl)-15,16-dihydro-13,16:17,12-diepoxy-...
		// ((3R,4aR,6S,8aR,8bR)-8a-methyl-6-(prop-1-en-2-yl)-1-oxo-hexadecahydro-1H-indeno[4,3-c]benzofuran-3-yl)methyl hydrogen sulfate
		String res = text.substring(start, start + len);

		// Trailing characters
		while (!res.isEmpty()) {
			// Trims repeatedly, one or two characters per step. For example "abc(12)" loses "2)"
			// as a bracketed number, then "1", then "(", leaving "abc".
			int toCut = charsToCutAtEnd(
					res.charAt(res.length() - 1), res);
			if (toCut <= 0) {
				break;
			}
			res = res.substring(0, res.length() - toCut);
		}

		// Discard 的 at end, e.g. 种橙皮苷类黄酮的isolations
		len = res.length();
		// Only the second-to-last position is checked, so the one character after it is dropped as
		// well.
		if (len >= 2 && res.charAt(len - 2) == '的') {
			res = res.substring(0, len - 2);
		}

		if (res.startsWith("-") && start > 0
				&& isRomanNumeralLetter(text.charAt(start - 1))) {
			int nameStart = 1;
			while (nameStart < res.length() && Util.isDigit(res.charAt(nameStart))) {
				nameStart++;
			}
			if (nameStart <= 4) {	// V-21α-hidroxiecdisona
				return res.substring(nameStart);
			}
		}
		// Drops a label made of the letters I, V and X, a hyphen and any digits, as in the
		// examples.
		if (!res.isEmpty() && isRomanNumeralLetter(res.charAt(0))) { // XVI-11-hidroxiecdisona
			int nameStart = 1;
			while (nameStart < res.length() && 
					isRomanNumeralLetter(res.charAt(nameStart))) {
				nameStart++;
			}
			if (nameStart < res.length() && res.charAt(nameStart) == '-') {
				nameStart++;
				while (nameStart < res.length() && 
						Util.isDigit(res.charAt(nameStart))) { // XII-20(24),25-azahomowitanolid
					nameStart++;
				}
				if (nameStart <= 6) {
					return res.substring(nameStart);
				}
			}
		}

		// Remove a leading bracketed number
		res = removeLeadingNumber(res);
		return res;
	}

	/**
	 * Drops a leading bracketed number whose closing bracket is at index 8 or less, e.g.
	 * "(12)-methyl" becomes "-methyl". Empty text, or text not opening with a bracket, is returned
	 * unchanged.
	 */
	private String removeLeadingNumber(String name) {
		if (name.length() == 0) {
			return name;
		}
		char open = name.charAt(0);
		char close = TextUtils.correspondingClosingBracket(open);
		if (close == 0) {
			return name;
		}
		int closeIndex = name.indexOf(close, 1);
		if (closeIndex == -1 || closeIndex > 8) {
			return name;
		}
		String inside = name.substring(1, closeIndex);
		if (TextUtils.isNumber(inside, true)) {
			name = name.substring(closeIndex + 1);
		}
		return name;
	}

	/**
	 * @return The number of characters to cut off
	 */
	private int charsToCutAtEnd(char c, String name) {
		if ("([{0123456789I克的０１２３４５６７８９（）=＝．ｇｌｍｏ".indexOf(c) != -1) {
			return 1;
		}
		// A hyphen directly before one of these characters is cut along with it.
		if ("对异".indexOf(c) != -1) {
			int len = name.length();
			if (len >= 2) {
				char prev = name.charAt(len - 2);
				if (prev == '-') {
					return 2;
				}
			}
			return 1;
		}
		// Guarantees that charAt(length - 2) below is in range.
		if (name.length() <= 1) {
			return 0;
		}
		if (c == ')' && isDigitLike(name.charAt(name.length() - 2))) {
			// name (1)
			return 2;
		}
		return 0;
	}

	private boolean isDigitLike(char c) {
		if (c == 'I') {
			return true;
		}
		if (c >= '0' && c <= '9') {
			return true;
		}
		return false;
	}

	private boolean isRomanNumeralLetter(char c) {
		return "IVX".indexOf(c) != -1;
	}

	/**
	 * Characters that end a candidate outright; other invalid characters may be bridged.
	 */
	final String knownInvalidChars = "\u3001\u7684\u548c\u6216\uff1b\u3002\u5728\u4e0e/\u4e2d\u5982%\u4e3a\u4e2a\u53d6\u5176\u79cd\u4f7f\u662f\u7c7b\u5c06\u6210\u5e94\u4ea7\u4e8e\u901a\u6df7";

	/**
	 * Returns alternative name interpretations if they appear combined in the
	 * input string. If the same interpretation appears as a substring of larger
	 * name then the smaller one is not present.
	 *
	 * @return List of extracted strings - non-name and name parts joined by
	 * TAB.
	 */
	List<String> findNameCandidates(String text) {
		// Standardized first, so the validChars tests apply to the standardized text.
		text = Standardize.get(text);
		List<String> res = new ArrayList<String>();
		int len = text.length();
		int cur = 0;
		while (true) {

			while (cur < len && !validChars.get(text.charAt(cur))) {
				cur++;
			}
			if (cur == len) {
				return res;
			}
			int start = cur;

			while (true) {
				// Candidates are only emitted when an invalid character is reached; a run that
				// meets the end of the text returns at once.
				if (++cur == len) {
					return res;
				}
				if (validChars.get(text.charAt(cur))) {
					continue;
				}
				// known invalid characters abort everything
				// we can't decide whether it is a bad sign
				if (knownInvalidChars.indexOf(text.charAt(cur)) != -1) {
					break;
				}
				int end = cur;
				// If valid characters follow this invalid one, the span is extended over the
				// invalid character and that following run.
				if (cur < len - 1) {
					while (cur + 1 < len && validChars.get(text.charAt(cur + 1))) {
						cur++;
					}
					// Leading space including strings. Hyphen suffix ...
					if (cur > end) {
						end = cur + 1;
					}
					cur++;
				}
				// Measured on the raw span and checked again after result() trims it.
				int minSize = 6;
				// TODO SIZE should also be global parameter
				if (end < start + minSize) {
					break;
				}
				String candidate = result(text, start, end - start);
				// It can still be shorter than minSize if it includes a leading numeral,
				// bracketed locant, or chemical element symbol.
				// 12-1 化合物
				if (candidate.length() < minSize) {
					break;
				}
				int numCJK = 0;
				for (char c : candidate.toCharArray()) {
					if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
						numCJK++;
					}
				}
				// Contains at least half CJK characters
				if (numCJK < candidate.length() / 2) {
					break;
				}
				String nonNamePart = nonNamePart(candidate);
				if (!nonNamePart.isEmpty()) {
					// Tabs in the non-name part are escaped so the single TAB stays an unambiguous
					// separator.
					res.add(nonNamePart.replace("\t", "\\t") + "\t" + candidate);
				}
				break;
			}
		}
	}

	/**
	 * @return The characters in candidate that are not valid name characters.
	 */
	private String nonNamePart(String candidate) {
		// Keeps order and duplicates of the characters outside validChars.
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < candidate.length(); i++) {
			char c = candidate.charAt(i);
			if (!validChars.get(c)) {
				res.append(c);
			}
		}
		return res.toString();
	}

	private static final boolean dbg = false;

	public static void main(String[] args) throws FileNotFoundException, IOException {
		if (args.length == 1 && args[0].equals("-files")) {
			for (String filename : IO.readLines(new BufferedReader(new InputStreamReader(System.in)))) {
				File file = new File(filename);
				System.out.print(file);
				InputStream in = IO.fileInputStream(file);
				List<String> candidates = findCandidates(in);
				write(candidates, new File(file + ".candidates"));
				System.out.println();
			}
			return;
		}
		List<String> candidates = findCandidates(System.in);
		for (String candidate : candidates) {
			System.out.println(candidate);
		}
	}

	private static void write(List<String> candidates, File file) throws IOException {
		BufferedWriter w = new BufferedWriter(new FileWriter(file));
		for (String candidate : candidates) {
			w.write(candidate);
			w.write('\n');
		}
		w.close();
	}

	private static List<String> findCandidates(InputStream in) throws IOException {
		// Decoded with the platform default charset.
		String contents = new String(IO.readBytes(in));
		return LanguageRewriter.getNameRunRecognizer().findNameCandidates(contents);
	}
}
