/*
 * Part of the stand-in for the rule-language library (ilog.rules.vocabulary.verbalization): reads
 * the "{...}" placeholders of sentence and phrase templates for the verbaliser and converter
 * stand-ins.
 */
package ilog.rules.vocabulary.verbalization;

import java.util.ArrayList;
import java.util.List;

public class IlrTemplates {
    private IlrTemplates() {
    }

    /**
     * Splits a template into text chunks and placeholders, e.g. "{amount} of {this}" gives
     * "{amount}", " of ", "{this}".
     * 
     * @throws IllegalArgumentException when the braces do not match
     */
    public static List<String> split(String template) {
        List<String> chunks = new ArrayList<String>();
        int start = 0;
        while (start < template.length()) {
            int open = template.indexOf('{', start);
            int close = template.indexOf('}', start);
            if (open < 0 && close < 0) {
                chunks.add(template.substring(start));
                break;
            }
            if (open < 0 || close < open) {
                throw new IllegalArgumentException("Unmatched '}' in: " + template);
            }
            close = template.indexOf('}', open);
            if (close < 0 || template.indexOf('{', open + 1) >= 0 && template.indexOf('{', open + 1) < close) {
                throw new IllegalArgumentException("Unmatched '{' in: " + template);
            }
            if (open > start) {
                chunks.add(template.substring(start, open));
            }
            chunks.add(template.substring(open, close + 1));
            start = close + 1;
        }
        return chunks;
    }

    public static boolean isPlaceholder(String chunk) {
        return chunk.startsWith("{") && chunk.endsWith("}");
    }

    /**
     * @return what names the role of a placeholder: the index of "{index,name}", otherwise the
     *         text between the braces
     */
    public static String key(String placeholder) {
        String text = placeholder.substring(1, placeholder.length() - 1);
        int comma = text.indexOf(',');
        return (comma >= 0) ? text.substring(0, comma).trim() : text;
    }
}
