package com.galtefen.vdp.xls;

import com.galtefen.vdp.xls.exception.XlsSheetNameGenerationException;

import org.apache.commons.lang.StringUtils;

public class XlsSheetNameGenerator {

	public XlsSheetNameGenerator() {}

	public static final Integer MAX_NAME_LENGTH = 30;

	public static final Integer MAX_SUFFIX_LENGTH = 15;

	/**
	 * Keeps the increment to at most three digits, matching MAX_INCREMENT_LENGTH.
	 */
	public static final Integer MAX_INCREMENT = 255;

	public static final Integer MAX_INCREMENT_LENGTH = 3;

	/**
	 * To generate a valid XLS sheet name with the following pattern :
	 * <b>"FUNCTIONAL_NAME[truncated]" + "INCREMENT" + "SUFFIX"</b>
	 * 
	 * @param functionalName The functional name that can be truncate if
	 * necessary.
	 * @param increment The integer increment. To be unique.
	 * Maximum allowed value is {@link XlsSheetNameGenerator#MAX_INCREMENT}
	 * @param suffix The suffix added at the end. Maximum allowed size is
	 * {@link XlsSheetNameGenerator#MAX_SUFFIX_LENGTH}
	 * @return A valid XLS sheet name.
	 * @throws XlsSheetNameGenerationException an exception with a verbose
	 * message if {@link #generateSheetName(String, Integer, String)} has
	 * wrong parameters.
	 */
	public String generateSheetName(String functionalName, Integer increment, String suffix) throws XlsSheetNameGenerationException {
		// Validation
		if (increment == null) {
			throw new XlsSheetNameGenerationException("The increment is null");
		}
		// Negative increments are not rejected.
		if (increment > MAX_INCREMENT) {
			throw new XlsSheetNameGenerationException("The increment " + increment + " is bigger than the maximum authorized " + MAX_INCREMENT);
		}
		if (StringUtils.isEmpty(functionalName)) {
			throw new XlsSheetNameGenerationException("The given functionalName is null or empty");
		}
		if (suffix == null) {
			throw new XlsSheetNameGenerationException("The given suffix is null");
		}
		if (suffix.length() > MAX_SUFFIX_LENGTH) {
			throw new XlsSheetNameGenerationException("The given suffix has size " + suffix.length() + " while maximum size is "
					+ MAX_SUFFIX_LENGTH);
		}

		// Construction
		Integer maxFunctionalNameLength = MAX_NAME_LENGTH - (MAX_SUFFIX_LENGTH + MAX_INCREMENT_LENGTH);

		String shortenedFunctionalName = new String(functionalName);
		// The space left for the name is 30 - (15 + 3) = 12 characters.
		if (shortenedFunctionalName.length() > maxFunctionalNameLength) {
			// A longer name is cut to its first 12 characters, e.g. "PurchaseRequests" becomes
			// "PurchaseRequ".
			shortenedFunctionalName = shortenedFunctionalName.substring(0, maxFunctionalNameLength);
		}

		// Example: "PurchaseRequ" + 7 + "#RESOURCES" gives "PurchaseRequ7#RESOURCES", 23 characters.
		// The longest possible result is 12 + 3 + 15 = 30.
		return shortenedFunctionalName + increment + suffix;
	}
}
