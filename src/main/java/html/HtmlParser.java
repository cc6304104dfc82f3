package html;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTML reader for the browser's read-aloud: BrowserActivity takes the page HTML and reads
 * {@code HtmlParser.parse(html).select("body").text()}, the visible text of the body on one line.
 */
public class HtmlParser {

    /** Elements whose content is never shown as text. */
    private static final Pattern HIDDEN = Pattern.compile(
            "<(script|style|noscript|template|head)\\b[^>]*>.*?</\\1\\s*>|<!--.*?-->",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** Tags that end a line or block; they become a space so words on both sides stay apart. */
    private static final Pattern BLOCK_TAG = Pattern.compile(
            "</?(p|div|br|li|ul|ol|tr|td|th|table|h[1-6]|section|article|header|footer|nav|blockquote|pre|hr|dd|dt|dl)\\b[^>]*>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ANY_TAG = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    private final String html;

    private HtmlParser(String html) {
        this.html = html == null ? "" : html;
    }

    public static HtmlParser parse(String html) {
        return new HtmlParser(html);
    }

    /**
     * The content between the first {@code <tagName ...>} and its matching end tag (nested tags of
     * the same name are counted). An element that is never closed runs to the end of the input;
     * a missing element gives an empty result.
     */
    public HtmlParser select(String tagName) {
        String lower = html.toLowerCase(Locale.ROOT);
        String tag = tagName.toLowerCase(Locale.ROOT);
        int start = findTag(lower, "<" + tag, 0);
        if (start < 0) {
            return new HtmlParser("");
        }
        int contentStart = lower.indexOf('>', start);
        if (contentStart < 0) {
            return new HtmlParser("");
        }
        contentStart++;
        int depth = 1;
        int pos = contentStart;
        while (true) {
            int nextOpen = findTag(lower, "<" + tag, pos);
            int nextClose = findTag(lower, "</" + tag, pos);
            if (nextClose < 0) {
                return new HtmlParser(html.substring(contentStart));
            }
            if (nextOpen >= 0 && nextOpen < nextClose) {
                depth++;
                pos = nextOpen + 1;
            } else {
                depth--;
                if (depth == 0) {
                    return new HtmlParser(html.substring(contentStart, nextClose));
                }
                pos = nextClose + 1;
            }
        }
    }

    /**
     * The visible text: hidden elements and tags removed, entities decoded, runs of white space
     * made one space, trimmed.
     */
    public String text() {
        String s = HIDDEN.matcher(html).replaceAll(" ");
        s = BLOCK_TAG.matcher(s).replaceAll(" ");
        s = ANY_TAG.matcher(s).replaceAll("");
        s = decodeEntities(s);
        return s.replaceAll("[\\s\\u00A0]+", " ").trim();
    }

    /** Index of prefix in s where the tag name ends there (next char is space, '>' or '/'). */
    private static int findTag(String s, String prefix, int from) {
        int i = s.indexOf(prefix, from);
        while (i >= 0) {
            int end = i + prefix.length();
            if (end >= s.length()) {
                return -1;
            }
            char c = s.charAt(end);
            if (c == '>' || c == '/' || Character.isWhitespace(c)) {
                return i;
            }
            i = s.indexOf(prefix, i + 1);
        }
        return -1;
    }

    private static String decodeEntities(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value = null;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                value = codePoint(name.substring(2), 16);
            } else if (name.startsWith("#")) {
                value = codePoint(name.substring(1), 10);
            } else if ("amp".equals(name)) {
                value = "&";
            } else if ("lt".equals(name)) {
                value = "<";
            } else if ("gt".equals(name)) {
                value = ">";
            } else if ("quot".equals(name)) {
                value = "\"";
            } else if ("apos".equals(name)) {
                value = "'";
            } else if ("nbsp".equals(name)) {
                value = " ";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String codePoint(String digits, int radix) {
        try {
            int cp = Integer.parseInt(digits, radix);
            if (Character.isValidCodePoint(cp)) {
                return new String(Character.toChars(cp));
            }
        } catch (NumberFormatException ignored) {
            // Too long for an int: left as written.
        }
        return null;
    }
}
