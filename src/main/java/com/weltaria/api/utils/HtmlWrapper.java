/*
 * Turns an HTML fragment into a complete document with a fixed no-zoom viewport, and makes sure
 * the result starts with a doctype.
 */
package com.weltaria.api.utils;

public class HtmlWrapper {

    private static String htmlTemplate = "<!DOCTYPE html><html><head><title></title><meta name=\"viewport\" content=\"user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body>%s</body></html>";
    private static String doctypeTag = "<!DOCTYPE html>";

    /**
     * "<div>x</div>" is placed into the template's body; input already containing "<html" but no
     * doctype only gets the doctype in front. A null inHtml throws NullPointerException at
     * contains.
     */
    public static String wrapHtml(String inHtml) {
        String outHtml = inHtml;
        if(needsWrap(inHtml)) {
            outHtml = String.format(htmlTemplate, inHtml);
        }
        // 添加DOCTYPE
        if (!outHtml.contains(doctypeTag)) {
            outHtml = doctypeTag + outHtml;
        }
        return outHtml;
    }

    private static boolean needsWrap(String html) {
        return !html.contains(doctypeTag) && !html.contains("<html");
    }

}
