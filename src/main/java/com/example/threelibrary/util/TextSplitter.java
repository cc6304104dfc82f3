/*
 * Splits text into sentence pieces at Chinese and Western punctuation or whitespace, keeping each
 * delimiter at the end of the piece before it, after tabs and line breaks are turned into 。;
 * "你好,世界" gives ["你好,", "世界"].
 */
package com.example.threelibrary.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSplitter {
    public static String[] splitSentences(String text) {
        String tabPattern = "\\t|\r";
        String lineBreakPattern = "\n";
        Pattern p2 = Pattern.compile(tabPattern + "|" + lineBreakPattern);
        text = p2.matcher(text).replaceAll("。");
        String regEx = "[：:,?…!～~，。？！、\\s]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        String[] sentences = p.split(text);
        if (sentences.length > 0) {
            for (int i = 0; i < sentences.length; i++) {
                if (m.find()) {
                    sentences[i] += m.group();
                }
            }
        }
        return sentences;
    }
}
