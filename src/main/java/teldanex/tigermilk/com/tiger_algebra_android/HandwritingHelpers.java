/*
 * Holds label and event-name strings plus export MIME types, and convertAsciiMath, which
 * URL-decodes an AsciiMath string and strips redundant slashes, backslashes, whitespace and
 * parentheses through a fixed sequence of regex replacements.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HandwritingHelpers {
    public static String LOADING_LABEL_LOAD = "Loading Hand writing screen";
    public static String LOADING_LABEL_LOADED = "Start writing here";
    public static String WEBVIEW_EVENT_LOADED = "loadedMathEditor";
    public static String WEBVIEW_EVENT_WRITING = "writingStartedMathEditor";

    public static String WEBVIEW_EVENT_EXPORT = "exports";

    public static String WEBVIEW_EVENT_EXPORT_LATEX = "application/x-latex";
    public static String WEBVIEW_EVENT_EXPORT_MATHML = "application/mathml+xml";
    public static String WEBVIEW_EVENT_EXPORT_ASCIIMATH = "application/asciimath";

    public static String convertAsciiMath(String equation) {
        try {
            // Steps run in order, each on the previous result: in "(5)+((-3))" the parens around 5
            // go, while "((-3))" escapes the digit rule because of the minus and becomes "(-3)" in
            // the next step, giving "5+(-3)". "///" is collapsed before "//" so it ends as one
            // slash.
            return URLDecoder.decode(equation, "UTF-8").replaceAll("///","/").replaceAll("//","/").replaceAll("\\\\","").replaceAll("\\s+","").replaceAll("\\((\\d+)\\)","$1").replaceAll("\\(\\((-\\d+|\\d+)\\)\\)","($1)").replaceAll("\\*\\*", "*").replaceAll("\\(\\(\\(([^)|(]*)\\)\\)\\)","($1)").replaceAll("\\(\\(([^)|(]*)\\)\\)","($1)");
        } catch (UnsupportedEncodingException e){
            // Java guarantees UTF-8 support, so this branch is not expected to run.
            throw new AssertionError("UTF-8 is unknown");
        }
    }
}
