/*
 * Pulls train trips (departure date or time, start station, end station, train number) out of free
 * Chinese text and returns each trip as a JSON-style string. trainParse first checks the message
 * for any railway context with scenePa, and only then calls basicParse. basicParse tries five
 * patterns in a fixed order, each expecting the fields in a different order. It moves to the next
 * pattern only while nothing has matched, and it adds every match of the first pattern that hits.
 * Captured text goes into jsonTemplate exactly as found.
 */
package com.xy.featureidentity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  火车相关信息解析
 *
 */
public class TrainParse {

    /**
     * Placeholders are filled in the order date, start, end, train; every capture group in the
     * five patterns is mandatory, so no field formats as "null".
     */
    private static final String jsonTemplate = "{\"date\":\"%s\",\"startPlace\":\"%s\",\"endPlace\":\"%s\",\"trainNum\":\"%s\"}";

    /**
     * Order is date/time, then start and end station (2 to 8 Han characters, reluctant), then
     * train number. A train number is a letter from G,C,D,S,Z,T,K,L,Y (case-insensitive) with 1 to
     * 4 digits, or a 4-digit number starting 1 to 8. Up to five can be joined by "/", and
     * lookarounds stop it matching inside a longer alphanumeric run.
     */
    private static final String paStr1 = "((?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?)|(?:(?:(?:\\d{4})?\\d{2}\\d{2}[ ]{0,3})(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?))(?:发车|出发|开)?[，, \\.（(【\\[]{0,3}([\\u4E00-\\u9FA5]{2,8}?)[\\-—－到开往至 ]{1,3}([\\u4E00-\\u9FA5]{2,8}?)[的，, \\.)）】\\]]{0,3}(?:车次号?[：: ]{0,3})?((?<![\\dA-Za-z])(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})(?![-\\dA-Za-z])(?:/(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})){0,4})";
    /**
     * Order is date, train number, start, end; the closing lookahead (punctuation, seat or ticket
     * words, a digit) is what stops the reluctant end station, without consuming that text.
     */
    private static final String paStr2 = "((?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?)|(?:(?:(?:\\d{4})?\\d{2}\\d{2}[ ]{0,3})(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?))(?:(?:发车|出发|开)[的得]?)?[，, \\.]{0,3}(?:车次号?[：: ]{0,3})?((?<![\\dA-Za-z])(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})(?![-\\dA-Za-z])(?:/(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})){0,4})(?:[次趟列](?:[班列]车)?)?[，, \\.（(【\\[]{0,3}([\\u4E00-\\u9FA5]{2,8})[\\-—－到开往至 ]{1,3}([\\u4E00-\\u9FA5]{2,8}?)(?=[ ，,。\\.；;)）】\\]]|[硬软无][座卧]|[上中下]卧|卧铺|商务|[123一二三](?:等座|张)|(?:成功)?[出|购|退]票|[\\u4E00-\\u9FA5]某|(?:车|电子)票|正在?为|\\d)";
    /**
     * Order is train number, start, end, then any text after a separator up to the date/time,
     * which is captured last.
     */
    private static final String paStr3 = "((?<![\\dA-Za-z])(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})(?![-\\dA-Za-z])(?:/(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})){0,4})(?:[次趟列](?:[班列]车)?)?[，, \\.]{0,3}([\\u4E00-\\u9FA5]{2,8})[\\-—－到开往至 ]{1,3}([\\u4E00-\\u9FA5]{2,8}?)(?:[，, \\.]{0,3}|[，, \\.]{1,3}.*?)((?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?)|(?:(?:(?:\\d{4})?\\d{2}\\d{2}[ ]{0,3})(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?))";

    /**
     * Order is start, end, train number, date. The lookbehind requires punctuation or a booking
     * phrase before the start station. The start group is greedy, so it can still absorb a
     * particle or booking phrase, which basicParse trims with filterPa.
     */
    private static final String paStr4 = "(?<=[：:\\.。;；！!,，）)】\\](（\\[【 ]|已改?[签期][至到]|已[买购订]|(?:订购|预订|购买)[的得]?|[你您][要买订]?[的得])([\\u4E00-\\u9FA5]{2,8})[\\-—－到开往至 ]{1,3}([\\u4E00-\\u9FA5]{2,8}?)[，, \\.]{0,3}(?:车次号?[：: ]{0,3})?((?<![\\dA-Za-z])(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})(?![-\\dA-Za-z])(?:/(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})){0,4})(?:[次趟列](?:[班列]车)?)?[，, \\.]{0,3}(?:.*(?:发车|出发)时[间刻][：: ]{0,3})?((?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?)|(?:(?:(?:\\d{4})?\\d{2}\\d{2}[ ]{0,3})(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?))";
    /**
     * Order is start, end, date, train number; unlike paStr4 an optional departure-time label may
     * sit directly before the date.
     */
    private static final String paStr5 = "(?<=[：:\\.。;；！!,，）)】\\](（\\[【 ]|已改?[签期][至到]|已[买购订]|(?:订购|预订|购买)[的得]?|[你您][要买订]?[的得])([\\u4E00-\\u9FA5]{2,8}?)[\\-—－到开往至 ]{1,3}([\\u4E00-\\u9FA5]{2,8}?)[，, \\.]{0,3}(?:(?:发车|出发)时[间刻][：: ]{0,3})?((?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}日?[ ]{0,3})?(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?|(?:(?:\\d{4}[\\-/年])?\\d{1,2}[\\-/月]\\d{1,2}[日号]?(?:[（(](?:周|星期)[一二三四五六日天][)）])?)|(?:(?:(?:\\d{4})?\\d{2}\\d{2}[ ]{0,3})(?:\\d{1,2}[：:点时分秒]){1,2}\\d{2}分?))(?:(?:发车|出发|开)[的得]?)?[开发，, \\.]{0,3}(?:车次号?[：: ]{0,3})?((?<![\\dA-Za-z])(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})(?![-\\dA-Za-z])(?:/(?:(?i:[GCDSZTKLY])\\d{1,4}|[1-8][0-9]{3})){0,4})[次趟列]?";
    /**
     * Matches a sentence (plus optionally the next one) that contains a seat class, a station
     * word, a rail keyword, a standalone 票 (excluding film, meal and similar tickets), or a
     * station-station-number-次 phrase.
     */
    private static final String sceneStr = "(?:[^。！!\\r\\n；;]*)(?:[硬软无]座|[软硬]卧|[一二]等座|[上中下]铺|(?:出发|到达)站|火车[票站]?|高铁|动车|和谐号|[城轻]轨|铁路|(?<![影机饭钞])票(?![务房据])|\\d次(?:列?车)?[ ，,]?\\d{1,2}车|\\d次列车|车次|\\d{1,2}车厢?[\\dA-Za-z]{2,4}号|(?:[\\u4E00-\\u9FA5]{2,8}(?:[(（][\\d:%]{2,}[)）])?[-—到至]{1,2}[\\u4E00-\\u9FA5]{2,8})[\\s的,，]?(?<![a-zA-Z\\d])[A-Za-z]?\\d{1,4}(?![a-zA-Z\\d])(?:/[A-Za-z]?\\d{1,4}){0,4}(?:次(?:列?车)?))(?:[^。！!\\r\\n；;]*)(?:[。！!\\r\\n；;]|$)(?:(?:[^。！!\\r\\n；;]*)(?:[。！!\\r\\n；;]|$))?";
    private static final Pattern scenePa = Pattern.compile(sceneStr);
    private static final Pattern paStr1Pa = Pattern.compile(paStr1);
    private static final Pattern paStr2Pa = Pattern.compile(paStr2);
    private static final Pattern paStr3Pa = Pattern.compile(paStr3);
    private static final Pattern paStr4Pa = Pattern.compile(paStr4);
    private static final Pattern paStr5Pa = Pattern.compile(paStr5);
    /**
     * Words that can lead a greedily captured start station; everything up to the end of the first
     * hit is cut off.
     */
    private static final Pattern filterPa = Pattern.compile("[的了]|已改?[签期][至到]|已[买购订]|(?:订购|预订|购买)[的得]?|[你您][要买订]?[的得]");

    public static List<String> trainParse(String msg) {
        // Used only as a gate; the scene match's position and text are discarded, and basicParse
        // rescans the whole message.
        Matcher matcher = scenePa.matcher(msg);
        List<String> strings = new ArrayList<>();
        if (!matcher.find()) {
            return strings;
        } else {
            // The boolean result is ignored; an empty list already means nothing was extracted.
            basicParse(msg, strings);

            return strings;
        }
    }


    private static boolean basicParse(String msg, List<String> jsonArray) {
        boolean isParse = false;
        //首先匹配日期+起止站+车次
        Matcher matcher = paStr1Pa.matcher(msg);
        // Each non-overlapping match becomes one record, so a message listing several trips yields
        // several strings.
        while (matcher.find()) {
            isParse = true;
            String startDate = matcher.group(1);
            String startAddr = matcher.group(2);
            String destAddr = matcher.group(3);
            String trainNum = matcher.group(4);
            jsonArray.add(String.format(jsonTemplate, startDate, startAddr, destAddr, trainNum));
        }

        //第二种可能性匹配
        if (!isParse) {
            // Reached only when paStr1 found nothing at all.
            matcher = paStr2Pa.matcher(msg);
            while (matcher.find()) {
                isParse = true;
                String startDate = matcher.group(1);
                String trainNum = matcher.group(2);
                String startAddr = matcher.group(3);
                String destAddr = matcher.group(4);
                jsonArray.add(String.format(jsonTemplate, startDate, startAddr, destAddr, trainNum));
            }
        }
        if (!isParse) {
            matcher = paStr3Pa.matcher(msg);
            while (matcher.find()) {
                isParse = true;
                String trainNum = matcher.group(1);
                String startAddr = matcher.group(2);

                String destAddr = matcher.group(3);
                String startDate = matcher.group(4);

                jsonArray.add(String.format(jsonTemplate, startDate, startAddr, destAddr, trainNum));
            }
        }
        if (!isParse) {
            matcher = paStr4Pa.matcher(msg);
            while (matcher.find()) {
                isParse = true;
                String startAddr = matcher.group(1);
                String destAddr = matcher.group(2);
                String trainNum = matcher.group(3);
                String startDate = matcher.group(4);
                // find() searches anywhere in the station. For example, "的北京" matches "的" ending
                // at 1 and leaves "北京".
                Matcher filterMatcher = filterPa.matcher(startAddr);
                if (filterMatcher.find()) {
                    int tempIdx = filterMatcher.end();
                    startAddr = startAddr.substring(tempIdx);
                    // A trimmed name under 2 characters is dropped. isParse is already true, so
                    // paStr5 is still skipped for this message.
                    if (startAddr.length() < 2) continue;
                }

                jsonArray.add(String.format(jsonTemplate, startDate, startAddr, destAddr, trainNum));

            }
        }
        if (!isParse) {
            matcher = paStr5Pa.matcher(msg);
            while (matcher.find()) {
                isParse = true;
                String startAddr = matcher.group(1);
                String destAddr = matcher.group(2);
                String startDate = matcher.group(3);
                String trainNum = matcher.group(4);
                Matcher filterMatcher = filterPa.matcher(startAddr);
                if (filterMatcher.find()) {
                    int tempIdx = filterMatcher.end();
                    startAddr = startAddr.substring(tempIdx);

                    // Same trimming rule as for paStr4; for example, "您的沪" trims to "沪" and is
                    // skipped.
                    if (startAddr.length() < 2)
                        continue;
                }
                jsonArray.add(String.format(jsonTemplate, startDate, startAddr, destAddr, trainNum));
            }
        }
        // True once any pattern matched, even if every match was then dropped by the length check.
        return isParse;
    }
}
