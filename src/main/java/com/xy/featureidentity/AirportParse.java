/*
 * Pulls origin and destination airport or city pairs out of Chinese flight-notification text.
 * districtParse first requires a flight-related keyword, then tries the extractors from most to
 * least specific: a pattern keyed on a flight number, then three date- or time-anchored patterns,
 * then a looser pattern keyed on connecting words, stopping at the first that adds a pair. Each
 * extractor appends two-element [start, end] lists to the caller's list and trims both names with
 * filterPa: the start loses text up to a filter word, the end loses text from one. Names are runs
 * of Han characters that may carry a bracketed terminal note, a letter-digit terminal code and 候机楼
 * or 航站楼.
 */
package com.xy.featureidentity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 机场提取类
 **/
public class AirportParse {
    /**
     * Last-resort pattern with no date or flight number. Group 1 must follow a cue such as 预订的, 由,
     * 从, 航班, 您的 or a comma. The separator is 到, 至, 飞 or dashes, but not as part of 请到, 到达, 将至, 至少,
     * 起飞 or 飞机, not after 接, 收, 钟, 时, 受, 前 or 内, and not before 机场. Group 2 must end before 的, 由,
     * punctuation, a Latin letter, a digit or a space. In "您的北京到上海，" group 1 is 北京 and group 2 is
     * 上海.
     */
    private final static String bottom = "(?<=预?订"
            + "[的了]|[由从坐日时号]|航班|班机|[您你]的|[，,])([\\u4E00-\\u9FA5]{2,}?"
            + "(?:(?:[(（【\\[])(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]\\d)?"
            + "(?:(?:候机|航站)楼)?|(?:[A-Za-z]\\d)(?:(?:候机|航站)楼)?)(?:[\\]】)）]))?(?:[A-Za-z]\\d)?"
            + "(?:(?:候机|航站)楼)?)" + "(?:"
            + "(?<![接收钟时受前内])"
            + "(?:[ ]{0,3}(?:(?<!请)到(?![机达])|(?<!将)至(?!少)|(?<!起)飞往?(?!机|常准)|[\\-—－]{1,3})[ ]{0,3})"
            + "(?!达?机场)" + ")"
            + "([\\u4E00-\\u9FA5]{2,}?(?:(?:[(（【\\[])(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]\\d)?"
            + "(?:(?:候机|航站)楼)?|(?:[A-Za-z]\\d)(?:(?:候机|航站)楼)?)" + "(?:[\\]】)）]))?(?:[A-Za-z]\\d)?"
            + "(?:(?:候机|航站)楼)?)" + "(?=[的由，,。\\.A-Za-z\\d ])";

    /**
     * Each place must be preceded by a date and/or clock time. For example, "5月1日北京-5月1日上海" gives
     * group 1 北京 and group 2 上海. The arrival, with nothing after it to stop a lazy name, takes its
     * whole run of Han characters; filterPa then trims words such as 已出票 from its tail.
     */
    private final static String datetimeParse = "(?:(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})"
            + "?(?:\\d{1,2}[：:]){1,2}\\d{2}|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?"
            + "(?:[（(](?:周|星期)[一二三四五六日天][)）])?))" + "[从由]?([\\u4E00-\\u9FA5]{2,}?"
            + "(?:(?:[(（【\\[])(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]\\d)?(?:(?:候机|航站)楼)?" + "|(?:[A-Za-z]\\d)(?:(?:候机|航站)楼)?)"
            + "(?:[\\]】)）]))?(?:[A-Za-z]\\d)?(?:(?:候机|航站)楼)?)" + "(?:起?飞|出发)?[\\-—－，,;；往到至 ](?:"
            + "(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:]){1,2}\\d{2}"
            + "|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?))"
            + "(?:[抵到]达|降落?|[到落])?([\\u4E00-\\u9FA5]{2,}" + "(?:(?:[(（【\\[])"
            + "(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]\\d)?(?:(?:候机|航站)楼)?" + "|(?:[A-Za-z]\\d)(?:(?:候机|航站)楼)?)"
            + "(?:[\\]】)）]))?(?:[A-Za-z]\\d)?(?:(?:候机|航站)楼)?)";

    /**
     * Variant where each name comes before its own date or time, as in "，北京5月1日-上海5月2日", which
     * gives group 1 北京 and group 2 上海. The start must follow a slash, bracket, comma, space,
     * no-break space or 日, and a name may end in 机场 and a short terminal suffix. The lookbehinds
     * refuse a date right after 日期, 时间 or 为 (only 日期 or 时间 for the second name), so a label such
     * as 出发时间 is not taken as a place.
     */
    private final static String datetimeParse2 = "(?<=[/（(，,\\]】 \u00A0日])([\\u4E00-\\u9FA5]{2,}?(?:"
            + "(?:[(（【\\[])[ ]{0,3}(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]?\\d)?" + "(?:号?(?:候机|航站)楼?)?|(?:[A-Za-z]?\\d)"
            + "(?:号?(?:候机|航站)楼?)?)" + "[ ]{0,3}(?:[\\]】)）]))?(?:[\\u4E00-\\u9FA5]{0,8}[A-Za-z]?\\d(?!\\d))??"
            + "(?:号?(?:候机|航站)楼?)?(?:机场)?)" + "[ ]{0,3}(?<!日期|时间|为)(?:(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}"
            + "日?[ ]{0,3})?(?:\\d{1,2}[：:]){1,2}\\d{2}|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?"
            + "(?:[（(](?:周|星期)[一二三四五六日天][)）])?))" + "(?:起?飞|出发)?[\\-—－，,;；往到至 ]{1,3}"
            + "([\\u4E00-\\u9FA5]{2,}?(?:(?:[(（【\\[])[ ]{0,3}(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]?\\d)"
            + "?(?:号?(?:候机|航站)楼?)?|(?:[A-Za-z]?\\d)(?:号?(?:候机|航站)楼?)?)[ ]{0,3}" + "(?:[\\]】)）]))?(?:[\\u4E00-\\u9FA5]{0,8}"
            + "[A-Za-z]?\\d(?!\\d))??(?:号?(?:候机|航站)楼?)?(?:机场)?)[ ]{0,3}(?<!日期|时间)" + "(?:(?:(?:\\d{4}[\\-/年])?"
            + "\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:]){1,2}\\d{2}|"
            + "(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?))" + "(?:[抵到]达|降落?|[到落])?";

    /**
     * Name pair right after a date or time, with optional connectors such as 从, 起飞 or 乘坐 in
     * between. The separator is a dash, space, 到, 至 or 飞往 repeated up to three times, or 往 not
     * after 前. Both names are lazy, so the end name stops at the first terminator the lookahead
     * accepts: punctuation, a flight-number-shaped code, a clock time, 已出票, 机场 followed by Han
     * text, or 航班. For "5月1日北京-上海，" group 1 is 北京 and group 2 is 上海.
     */
    private final static String datetimeStartParse = "(?:(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}"
            + "日?[ ]{0,3})?(?:\\d{1,2}[：:]){1,2}\\d{2}|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}"
            + "[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?))(?:(?:[自从由的]|起?飞|[抵到]达|降落|乘坐)?[，,；;/ ]{0,3}[从由]?)?(" + "[\\u4E00-\\u9FA5]{2,}?"
            + "(?:(?:[(（【\\[])[ ]{0,3}(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]?\\d)?" + "(?:号?(?:候机|航站)楼?)?|(?:[A-Za-z]?\\d)"
            + "(?:号?(?:候机|航站)楼?)?)[ ]{0,3}" + "(?:[\\]】)）]))?(?:[\\u4E00-\\u9FA5]{0,8}[A-Za-z]?\\d)??" + "(?:号?(?:候机|航站)楼?)?)"
            + "(?:起?飞|出发)?(?:(?:[\\-—－ ]|到(?![机达])|(?<!将)至(?!少)|(?<!起)飞往?(?!机|常准)){1,3}|(?<!前)往)(" + "[\\u4E00-\\u9FA5]{2,}?"
            + "(?:(?:[(（【\\[])[ ]{0,3}(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]?\\d)?" + "(?:号?(?:候机|航站)楼?)?|(?:[A-Za-z]?\\d)"
            + "(?:号?(?:候机|航站)楼?)?)[ ]{0,3}" + "(?:[\\]】)）]))?(?:[\\u4E00-\\u9FA5]{0,8}[A-Za-z]?\\d)??" + "(?:号?(?:候机|航站)楼?)?)"
            + "(?=[\\.。，,；;的/ ]|[A-Za-z][A-Za-z\\d]|\\d[A-Za-z]|\\d{2}[：:]\\d{2}|已出票|(?:国际)?机场(?=[\\u4E00-\\u9FA5])|航班)";

    /**
     * Flight-number cue: a letter followed by a letter or digit, or a digit followed by a letter,
     * then four digits or three digits and optional letters, with no letter or digit on either
     * side. Up to three spaces or commas and an optional 从 or 由 may follow. For "CA1234 北京到上海，"
     * group 1 is 北京 and group 2 is 上海; group 2 must be followed by a comma, a semicolon or a
     * space.
     */
    private final static String flyNumPrefix = "(?<![A-Za-z\\d])(?:(?:[A-Za-z][a-zA-Z\\d]|\\d[A-Za-z])"
            + "(?:\\d{4}|\\d{3}[A-Za-z]*))(?![A-Za-z\\d])[ ,，]{0,3}?[从由]?" + "([\\u4E00-\\u9FA5]{2,}?"
            + "(?:(?:[(（【\\[])[ ]{0,3}(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]?\\d)" + "?(?:号?(?:候机|航站)楼?)?|(?:[A-Za-z]?\\d)"
            + "(?:号?(?:候机|航站)楼?)?)[ ]{0,3}" + "(?:[\\]】)）]))?(?:[\\u4E00-\\u9FA5]{0,8}[A-Za-z]?\\d)??"
            + "(?:号?(?:候机|航站)楼?)?)" + "(?:(?<![接收钟时受前])(?:[ ]{0,3}(?:[到至往]|飞往?|[\\-—－]{1,3})[ ]{0,3})(?!达?机场))" + "(["
            + "\\u4E00-\\u9FA5]{2,}?" + "(?:(?:[(（【\\[])[ ]{0,3}(?:[\\u4E00-\\u9FA5]{2,}(?:[A-Za-z]?\\d)"
            + "?(?:号?(?:候机|航站)楼?)?|(?:[A-Za-z]?\\d)(?:号?(?:候机|航站)楼?)?)[ ]{0,3}" + "(?:[\\]】)）]))?(?:[\\u4E00-\\u9FA5]"
            + "{0,8}[A-Za-z]?\\d)??(?:号?(?:候机|航站)楼?)?)" + "(?=[，,；; ])";

    /**
     * Keywords marking a message as flight-related; without one, districtParse returns an empty
     * list.
     */
    private final static String sceneStr = "航[空班]|机场|民航|起飞|到达|降落|乘机人|值机|[出机]票|机位";
    private final static Pattern scenePa = Pattern.compile(sceneStr);
    
    /**
     * Words that cannot belong to a place name: a start name is cut after a hit and an end name is
     * cut before one.
     */
    private final static Pattern filterPa = Pattern
            .compile("[的由已了]|单程|多程|航[班程空]|出发|起飞|[到抵]达|计划|预计|降|时间|联系|客服|常准|通过|致电|[由从坐]|某某|出票|经停");
    /**
     * Compiled once at class load; each call creates its own Matcher, so no matcher state is
     * shared between calls.
     */
    private final static Pattern flyNumPrefixPa = Pattern.compile(flyNumPrefix);
    private final static Pattern datetimeParsePa = Pattern.compile(datetimeParse);
    private final static Pattern datetimeParsePa2 = Pattern.compile(datetimeParse2);
    private final static Pattern datetimeStartPa = Pattern.compile(datetimeStartParse);
    private final static Pattern bottomPa = Pattern.compile(bottom);
    
    /**
     * @param message
     * @return List<List<String>>
     * @Description: 解析机场方法
     */
    public static List<List<String>> districtParse(String message) {
        // One keyword anywhere in the message is enough to let the extractors run.
        Matcher matcher = scenePa.matcher(message);
        List<List<String>> address = new ArrayList<>();
        if (matcher.find()) {
            // Each later extractor runs only when the earlier ones added no pair, so a single
            // extractor fills the list.
            boolean isParse = flyNumParse(message, address);
            if (!isParse) {
                isParse = handlerDatetimeParsePa(message, address);
            }
            if (!isParse) {
                bottomParse(message, address);
            }
        }
        return address;
    }

    /**
     * Scans every flight-number match, trims both names and keeps the pair only when each still
     * has at least two characters. It returns true only if at least one pair was added.
     */
    private static boolean flyNumParse(String message, List<List<String>> address) {
        boolean isParse = false;
        Matcher matcher = flyNumPrefixPa.matcher(message);
        while (matcher.find()) {
            isParse = true;
            String startAddr = matcher.group(1);
            String endAddr = matcher.group(2);
            Matcher filterMatcher = filterPa.matcher(startAddr);
            if (filterMatcher.find()) {
                // Only the first filter hit counts here: for the start name 计划由北京 the hit 计划 ends
                // at 2, leaving 由北京.
                int endIdx = filterMatcher.end();
                startAddr = startAddr.substring(endIdx);
                if (startAddr.length() < 2) {
                    // This skips the current pair only; later matches are still examined.
                    continue;
                }
            }
            filterMatcher = filterPa.matcher(endAddr);
            if (filterMatcher.find()) {
                // The end name keeps only the text before the first hit: 上海已出票 has 已 at index 2,
                // leaving 上海; a hit at index 0 empties the name and drops the pair.
                int endIdx = filterMatcher.start();
                endAddr = endAddr.substring(0, endIdx);
                if (endAddr.length() < 2) {
                    continue;
                }
            }
            List<String> adr = new ArrayList<>();
            adr.add(startAddr);
            adr.add(endAddr);
            address.add(adr);
        }
        // address is empty on entry from districtParse, so this tests whether this call added
        // anything; matches that were all discarded must not block the next extractor.
        if (address.size() == 0) {
            isParse = false;
        }

        return isParse;
    }

    /**
     * Tries the three date-anchored patterns in turn, datetimeStartPa, then datetimeParsePa, then
     * datetimeParsePa2. Each runs only if the earlier ones added no pair, and all use the same
     * first-hit trimming as flyNumParse.
     */
    private static boolean handlerDatetimeParsePa(String message, List<List<String>> address) {
        boolean isParse = false;
        Matcher matcher = datetimeStartPa.matcher(message);
        while (matcher.find()) {
            isParse = true;
            List<String> adr = new ArrayList<>();
            String startAddr = matcher.group(1);
            String endAddr = matcher.group(2);
            Matcher filterMatcher = filterPa.matcher(startAddr);
            if (filterMatcher.find()) {
                int endIdx = filterMatcher.end();
                startAddr = startAddr.substring(endIdx);
                if (startAddr.length() < 2) {
                    continue;
                }
            }
            filterMatcher = filterPa.matcher(endAddr);
            if (filterMatcher.find()) {
                int endIdx = filterMatcher.start();
                endAddr = endAddr.substring(0, endIdx);
                if (endAddr.length() < 2) {
                    continue;
                }
            }

            adr.add(startAddr);
            adr.add(endAddr);
            address.add(adr);
        }
        // Reset so that a pass whose matches were all trimmed away still lets the next pattern
        // run.
        if (address.size() == 0) {
            isParse = false;
        }
        if (!isParse) {
            matcher = datetimeParsePa.matcher(message);
            while (matcher.find()) {
                isParse = true;
                List<String> adr = new ArrayList<>();
                String startAddr = matcher.group(1);
                String endAddr = matcher.group(2);
                Matcher filterMatcher = filterPa.matcher(startAddr);
                if (filterMatcher.find()) {
                    int endIdx = filterMatcher.end();
                    startAddr = startAddr.substring(endIdx);
                    if (startAddr.length() < 2) { // 特殊的字符串直接舍弃
                        continue;
                    }
                }
                filterMatcher = filterPa.matcher(endAddr);
                if (filterMatcher.find()) {
                    int endIdx = filterMatcher.start();
                    endAddr = endAddr.substring(0, endIdx);
                    if (endAddr.length() < 2) { // 特殊的字符串直接舍弃
                        continue;
                    }
                }
                adr.add(startAddr);
                adr.add(endAddr);
                address.add(adr);
            }
        }
        if (address.size() == 0) {
            isParse = false;
        }
        if (!isParse) {
            // Last date-anchored attempt, for names written before their own dates.
            matcher = datetimeParsePa2.matcher(message);
            while (matcher.find()) {
                isParse = true;
                List<String> adr = new ArrayList<>();
                String startAddr = matcher.group(1);
                String endAddr = matcher.group(2);
                Matcher filterMatcher = filterPa.matcher(startAddr);
                if (filterMatcher.find()) {
                    int endIdx = filterMatcher.end();
                    startAddr = startAddr.substring(endIdx);
                    if (startAddr.length() < 2) { // 特殊的字符串直接舍弃
                        continue;
                    }
                }
                filterMatcher = filterPa.matcher(endAddr);
                if (filterMatcher.find()) {
                    int endIdx = filterMatcher.start();
                    endAddr = endAddr.substring(0, endIdx);
                    if (endAddr.length() < 2) { // 特殊的字符串直接舍弃
                        continue;
                    }
                }
                adr.add(startAddr);
                adr.add(endAddr);
                address.add(adr);
            }
        }

        return isParse;
    }

    /**
     * Loose fallback over bottomPa. Unlike the other extractors it cuts the start name after the
     * last filter hit, so 计划由北京 becomes 北京 rather than 由北京. A name left shorter than two
     * characters ends the whole scan at once with false, while pairs added earlier stay in the
     * list.
     */
    private static boolean bottomParse(String message, List<List<String>> address) {
        boolean isParse = false;
        Matcher matcher = bottomPa.matcher(message);
        while (matcher.find()) {
            isParse = true;
            List<String> adr = new ArrayList<>();
            String startAddr = matcher.group(1);
            String endAddr = matcher.group(2);
            int endIdx = -1;
            Matcher filterMatcher = filterPa.matcher(startAddr);
            while (filterMatcher.find()) {
                endIdx = filterMatcher.end();
            }
            // endIdx stays -1 when there is no hit; every filter word is non-empty, so any hit
            // ends past index 0.
            if (endIdx > 0) {
                startAddr = startAddr.substring(endIdx);
                if (startAddr.length() < 2) { // 特殊的字符串直接舍弃
                    return false;
                }
            }
            filterMatcher = filterPa.matcher(endAddr);
            if (filterMatcher.find()) {
                int endIdx1 = filterMatcher.start();
                endAddr = endAddr.substring(0, endIdx1);
                if (endAddr.length() < 2) { // 特殊的字符串直接舍弃
                    return false;
                }
            }
            adr.add(startAddr);
            adr.add(endAddr);
            address.add(adr);
        }
        return isParse;
    }
}
