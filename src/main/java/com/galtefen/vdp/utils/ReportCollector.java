package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.List;

import com.galtefen.vdp.localization.structures.LocalizationMap;

/**
 * Collects the errors and warnings of a treatment (a transaction, an import) so that they are reported together,
 * through the navigator's processErrors(ReportCollector...). A message is a static string id with its
 * arguments (%1, %2...), shown in the user's language.
 */
public class ReportCollector {

    private final List<String[]> errors = new ArrayList<String[]>();

    private final List<String[]> warnings = new ArrayList<String[]>();

    public void addError(String messageId, String... args) {
        errors.add(message(messageId, args));
    }

    public void addWarning(String messageId, String... args) {
        warnings.add(message(messageId, args));
    }

    private static String[] message(String messageId, String... args) {
        String[] message = new String[args.length + 1];
        message[0] = messageId;
        System.arraycopy(args, 0, message, 1, args.length);
        return message;
    }

    public boolean isError() {
        return !errors.isEmpty();
    }

    public boolean isWarning() {
        return !warnings.isEmpty();
    }

    /** The errors, in the default language. */
    public List<String> getErrors() {
        List<String> texts = new ArrayList<String>();
        for (String[] error : errors) {
            texts.add(localize(error, null));
        }
        return texts;
    }

    /** The errors then the warnings in the language, one per line. */
    public String toLocalizedErrorString(String language) {
        StringBuilder text = new StringBuilder();
        for (List<String[]> messages : java.util.Arrays.asList(errors, warnings)) {
            for (String[] message : messages) {
                text.append(localize(message, language)).append('\n');
            }
        }
        return text.toString();
    }

    private static String localize(String[] message, String language) {
        String text = LocalizationMap.getString(message[0], language);
        for (int i = 1; i < message.length; i++) {
            text = text.replace("%" + i, String.valueOf(message[i]));
        }
        return text;
    }
}
