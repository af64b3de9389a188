package com.galtefen.commons.utils.sysname;

import com.galtefen.commons.cache.CacheHelper;
import com.galtefen.commons.utils.ISOAccentRemover;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Generation of system names (sysnames) from labels, with optional collision
 * checking.
 */
public class SystemNameGenerator {

	// propriétés
	public static final String COM_VDOC_SYSNAME_MAX = "com.vdoc.sysname.max";
	public static final String COM_VDOC_SYSNAME_PORTAL_MAX = "com.vdoc.sysname.portal.max";
	public static final String COM_VDOC_CONFIGURATION = "com.vdoc.configuration";

	/**
	 * Patterns that allow to normalize PORTAL sysnames. Each line starts with
	 * the normalized form followed by the chars replaced by it. This allows to
	 * use accents etc. but still save a valid sysname.
	 */
	public static String[] PORTAL_PATTERNS = { "aAâäà" + (char) 227 + "@",
			"cCç", "eEéëèê" + (char) 38 + (char) 128, "iIìïî", "oOöôòõ",
			"uUùûùü", "yYÿ" };

	/** Chars allowed by this normalization pattern. */
	public static String PORTAL_ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** Chars allowed for easysites. */
	public static String EASYSITE_ALLOWED_CHARS = PORTAL_ALLOWED_CHARS + ".";

	/** Char to be used when a read char cannot be normalized. */
	public static String PORTAL_UNKNOWN_CHAR = "-";

	/**
	 * Allows to generate a system name from a label. This will be a simple
	 * label simplification without suffix. Accents are removed, special
	 * characters replaced, etc...
	 * 
	 * @param label
	 *            the label to simplify
	 * @return a system name without any collision test
	 */
	public static String generateSysName(String label) {
		String normalizedString = ISOAccentRemover.getString(label);
		// Every char outside ASCII letters, digits and "_" becomes a word break, while "_" stays
		// inside its token. Example: "my label-x" gives the tokens "my", "label" and "x".
		normalizedString = normalizedString.replaceAll("[^a-zA-Z0-9_]", " ");
		StringBuffer name = new StringBuffer();
		StringTokenizer st = new StringTokenizer(normalizedString, " ");
		while (st.hasMoreTokens()) {
			// Only the first char of each token is uppercased, and tokens are joined with no
			// separator: "my label-x" gives "MyLabelX", "a_b c" gives "A_bC".
			name.append(StringUtils.capitalize(st.nextToken()));
		}
		// First char may not be a number
		if (name.length() < 1
				|| 
				// first char is not alphabetic
				((name.charAt(0) < 65 || name.charAt(0) > 90)
						&& (name.charAt(0) < 97 || name.charAt(0) > 122)
				// and is not an underscore
				&& name.charAt(0) != '_')) {
			// This also covers an empty result, so a label with no usable char yields "_".
			// Example: "2nd step" gives "2ndStep", then "_2ndStep".
			name.insert(0, "_");
		}
		return name.toString();
	}

	/**
	 * Allows to generate an unique system name from a label. If the label is
	 * already a valid and available sysname, it is returned as is. Otherwise a
	 * sysname is generated from the label; on a collision a numeric suffix is
	 * added, starting at 2 (preceded by "_" if the sysname already ends with a
	 * digit), and incremented until the name is available.
	 * 
	 * @param label
	 *            : the base name (can contain special chars) to use to generate
	 *            an unique SystemName
	 * @param nameChecker
	 *            : implementation of isUnique method
	 * @throws SystemLimitException
	 *             if the configured number of retries is reached
	 * @return un sysname calculé
	 */
	public static String generateSysName(String label,
			SystemNameChecker nameChecker) {
		// A label that already passes checkSyntax and the checker is returned unchanged, with no
		// capitalization. The label must not be null, since checkSyntax reads its length.
		if (checkSyntax(label) // Simple check syntax
				&& (nameChecker == null || nameChecker
						.check(label))) {

			return label;
		}
		// We generate a sysname
		String sysname = generateSysName(label);
		// With no checker, the generated name is returned without any uniqueness test.
		if (nameChecker != null && !nameChecker.check(sysname)) {
			// Collision. Trying sysname2 or sysname3 ...
			String exemple = sysname;
			// We need to check if the last char of the sysname is a digit
			int compteur = 2;
			Pattern pattern = Pattern.compile("[0-9]$");
			final Matcher matcher = pattern.matcher(exemple);
			if (matcher.find()) {
				// Keeps the counter apart from a trailing digit: "Step2" is retried as "Step2_2",
				// "Step2_3", while "Item" is retried as "Item2", "Item3".
				exemple += "_";
			}
			sysname = exemple + compteur;
			// The limit comes from the cache, which ConfigurationHelper.refresh fills from
			// configuration; 500 is used when nothing is cached. With 500, the suffixes 2 to 500
			// are tried.
			Integer maxCheckTries = getCacheIntegerValue(COM_VDOC_CONFIGURATION,
					COM_VDOC_SYSNAME_MAX, 500);
			while (!nameChecker.check(sysname) && compteur < maxCheckTries) {
				compteur++;
				sysname = exemple + compteur;
			}
			// So many collisions => something must be wrong
			if (compteur >= maxCheckTries && !nameChecker.check(sysname)) {
				throw new SystemLimitException(
						"More retries are necessary than the configured system limit : "
								+ maxCheckTries);
			}
		}
		return sysname;
	}

	/**
	 * Allows to generate an unique system name from a label. The label is
	 * normalized (see {@link #normalize(String, boolean)}).
	 * <p>
	 * If the sysname generated is not available, a numeric suffix is added,
	 * starting at 2. If the sysname already ends with digits, that number is
	 * incremented instead (ex: hello42 => hello43). The suffix is incremented
	 * until the name is available, and an exception is thrown when the
	 * configured limit read from the cache is reached.
	 * 
	 * @param label
	 *            : the base name (can contain special chars) to use to generate
	 *            an unique SystemName
	 * @param nameChecker
	 *            : implementation of isUnique method. Should return false if
	 *            the name is already found, so that we can generate a new one
	 * @throws SystemLimitException
	 *             if the configured number of retries is reached
	 * @return un sysname calculé
	 */
	public static String generatePortalSysName(String label,
			SystemNameChecker nameChecker) {
		// We generate a sysname
		String sysname = normalize(label, true);
		// The label is always normalized, even when it is already valid, so the result is
		// lowercase and trimmed. A null label gives an empty name.
		if (nameChecker != null && !nameChecker.check(sysname)) {
			// Collision. Trying sysname2 or sysname3 ...
			String exemple = sysname;
			// We need to check if the sysname ends with digits
			int compteur = 2;
			Pattern pattern = Pattern.compile("[0-9]+$");
			final Matcher matcher = pattern.matcher(exemple);
			if (matcher.find()) {
				// The whole trailing digit run is taken as the current counter: "hello42" gives
				// base "hello" and counter 43, and "hello007" gives "hello8". A run too long for
				// an int makes parseInt throw NumberFormatException.
				exemple = sysname.substring(0, matcher.start());
				String suffix = sysname.substring(matcher.start());
				compteur = Integer.parseInt(suffix) + 1;

			}
			sysname = exemple + compteur;
			Integer maxCheckTries = getCacheIntegerValue(COM_VDOC_CONFIGURATION,
					COM_VDOC_SYSNAME_PORTAL_MAX, 20);
			// The tries are counted from the first counter (2 for a name without a number), so
			// "hello42" may go up to "hello61" with the default limit of 20.
			int lastCounter = compteur - 2 + maxCheckTries;
			while (!nameChecker.check(sysname) && compteur < lastCounter) {
				compteur++;
				sysname = exemple + compteur;
			}
			// So many collisions => something must be wrong
			if (compteur >= lastCounter && !nameChecker.check(sysname)) {
				throw new SystemLimitException(
						"More retries are necessary than the configured system limit : "
								+ maxCheckTries);
			}
		}
		return sysname;
	}

	private static Integer getCacheIntegerValue(String region, String key,
			Integer defaultValue) {
		// The cached value must be an Integer or the cast fails; a missing entry falls back to the
		// default.
		Integer value = (Integer) CacheHelper.getCacheObject(region, key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Valide la syntaxe d'un sysname : au plus 255 caractères, uniquement des
	 * lettres non accentuées, des tirets bas et des chiffres (sauf en première
	 * position), sans le préfixe réservé "sys_".
	 */
	public static boolean checkSyntax(String sysname) {
		// We respect the size
		if (sysname.length() > 255) {
			return false;
		}
		// ASCII letters and "_" are accepted at any position; digits are accepted only after the
		// first position. An empty string passes.
		for (int i = 0; i < sysname.length(); ++i) {
			char cur = sysname.toString().charAt(i);
			if ((cur >= 65 && cur <= 90) || cur == '_' || (cur >= 97 && cur <= 122)
					|| (i > 0 && (cur >= 48 && cur <= 57))) {
				continue;
			}
			return false;
		}
		// The prefix test is case-sensitive: "SYS_x" passes, "sys_x" does not.
		if (sysname.startsWith("sys_")) {
			// We reserve the system prefix
			return false;
		}
		return true;
	}

	/**
	 * Checks the given string is a valid Portal sysname.
	 * 
	 * @param sysname
	 *            the sysname to check
	 * @return true if the sysname is valid
	 */
	public static boolean checkPortalSyntax(String sysname) {
		if (sysname.length() > 255) {
			return false;
		}
		// Valid means normalization changes nothing but case. Letters, digits and "-" pass, since
		// "-" maps to itself. "@" becomes "a" and leading or trailing blanks are trimmed, so both
		// fail.
		return sysname.toLowerCase().equals(normalize(sysname, true));
	}

	/**
	 * Checks the given string is a valid Easy Site sysname: at most 128 chars,
	 * made of letters, digits, "-" and ".", the latter not being allowed as
	 * first char.
	 * 
	 * @param sysname
	 *            the sysname to check
	 * @return true if the sysname is valid
	 */
	public static boolean checkEasySiteSyntax(String sysname) {
		if (sysname.length() > 128) {
			return false;
		}
		for (int i = 0; i < sysname.length(); i++) {
			char c = sysname.toString().charAt(i);
			// Only "." is restricted by position; "-" may start the name. An empty string passes.
			if (c == '.') {
				if (i == 0) {
					return false;
				}
			} else if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || (c == '-'))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Normalizes the given string to be a valid portal sysname. This is
	 * basically removing non alpha numeric chars and replacing accents by their
	 * ASCII equivalent.
	 * 
	 * @param str
	 * @param minimize
	 *            converts string to lowercase and trim blanks on both sides
	 * @return the normalized string
	 */
	public static String normalize(String str, boolean minimize) {
		return normalize(str, minimize, PORTAL_PATTERNS, PORTAL_ALLOWED_CHARS,
				PORTAL_UNKNOWN_CHAR);
	}

	/**
	 * Normalizes the given string to be valid according to the given set of
	 * allowed chars. The patterns used here is the default one, see
	 * {@link #PORTAL_PATTERNS}
	 * 
	 * @param str
	 * @param minimize
	 *            converts string to lowercase and trim blanks on both sides
	 * @param allowedChars
	 * @return the normalized string
	 */
	public static String normalize(String str, boolean minimize,
			String allowedChars) {
		return normalize(str, minimize, PORTAL_PATTERNS, allowedChars,
				PORTAL_UNKNOWN_CHAR);
	}

	/**
	 * Normalizes the given string to be valid according to the given set of
	 * allowed chars. The patterns used here is the default one, see
	 * {@link #PORTAL_PATTERNS}
	 * 
	 * @param str
	 * @param minimize
	 *            converts string to lowercase and trim blanks on both sides
	 * @param allowedChars
	 * @param unknownChar
	 *            the character to use when a char cannot be normalized
	 * @return the normalized string
	 */
	public static String normalize(String str, boolean minimize,
			String allowedChars, String unknownChar) {
		return normalize(str, minimize, PORTAL_PATTERNS, allowedChars,
				unknownChar);
	}

	/**
	 * Normalizes the given string to be valid according to the given set of
	 * allowed chars, using the given replacement patterns.
	 * 
	 * @param str
	 * @param minimize
	 *            converts string to lowercase and trim blanks on both sides
	 * @param patterns
	 * @param allowedChars
	 * @param unknownChar
	 *            the character to use when a char cannot be normalized
	 * @return the normalized string
	 */
	public static String normalize(String str, boolean minimize,
			String[] patterns, String allowedChars, String unknownChar) {
		// Each input char yields exactly one output char, so the length after the optional trim is
		// kept. A null input gives an empty string.
		StringBuffer buf = new StringBuffer();
		if (null != str) {
			if (minimize) {
				str = str.toLowerCase().trim();
			}
			int i;
			for (i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Shortcut (boost speed)
				if (c < '0' || c > 'z'
						|| (c > '9' && c < 'A')
						|| (c > 'Z' && c < 'a')) {

					for (int j = 0; j < patterns.length; j++) {
						// The first pattern containing the char wins, and the char becomes that
						// pattern's first char, e.g. "é" becomes "e".
						if (patterns[j].indexOf(c) > -1) {
							c = patterns[j].charAt(0);
							break;
						}
					}
				}

				// Only include chars that are in acceptable chars.
				if (allowedChars.indexOf(c) == -1) {
					// unknownChar must hold at least one char. Example with the defaults and
					// minimize: "Café Noir!" gives "cafe-noir-".
					c = unknownChar.charAt(0);
				}
				buf.append(c);
			}
		}
		return buf.toString();
	}

}
