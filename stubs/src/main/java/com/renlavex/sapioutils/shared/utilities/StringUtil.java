// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    public static String getSpaces(int count) {
        return StringUtils.repeat(' ', Math.max(0, count));
    }

    /** One line per item, each starting with a bullet. */
    public static String getListWithBullets(Collection<?> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append("\u2022 ").append(item);
        }
        return builder.toString();
    }

    /**
     * Wraps the message at word boundaries so that no line is longer than lineLength (a single
     * word longer than that is split). Existing line breaks are kept.
     */
    public static String formatDisplayMessage(String message, int lineLength) {
        if (message == null || lineLength <= 0) {
            return message;
        }
        StringBuilder result = new StringBuilder();
        String[] paragraphs = message.split("\r?\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                result.append('\n');
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraphs[p].split(" ")) {
                while (word.length() > lineLength) {
                    if (line.length() > 0) {
                        result.append(line).append('\n');
                        line.setLength(0);
                    }
                    result.append(word, 0, lineLength).append('\n');
                    word = word.substring(lineLength);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > lineLength) {
                    result.append(line).append('\n');
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            result.append(line);
        }
        return result.toString();
    }
}
