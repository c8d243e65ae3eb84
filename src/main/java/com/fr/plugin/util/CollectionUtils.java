/*
 * Parses rule strings into maps from a column name to its set of allowed values, and provides
 * small collection helpers. getTokenizerMap reads "{k: v, v2}" maps, "[a,b]" lists through
 * getSplitSet, or a single value. getAssistTokenizerMap reads "(a,{k:v})" lists, a single "{k:v}"
 * or a single value. Both put bare values under defaultKey, and neither keeps state beyond the two
 * shared compiled patterns.
 */
package com.fr.plugin.util;

import com.fr.third.guava.collect.Maps;
import com.fr.third.guava.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class CollectionUtils {
    /**
     * Used with a limit of 2, so only the first colon separates the key from its value.
     */
    private static final Pattern PATTERN = Pattern.compile(":");
    private static final Pattern COMMA = Pattern.compile(",");

    /**
     * 对于String，从中取出Map和集合格式的字符串赋值到Map和Set上
     * Map的格式：{key: value, key1: value1}, 字段中间存在空格
     * 如果集合的格式为：[key,key1] 需要配置其实的@defaultKey, 用于将值存储到key下
     *
     * @param text       主文本
     * @param defaultKey 字符中不存在Map格式，集合格式时候的，键值key
     */
    public static Map<String, Set<String>> getTokenizerMap(String text, String defaultKey) {
        Map<String, Set<String>> map = new HashMap<>();
        String key = null;
        if (text.indexOf("{") > -1) {
            // Strips brackets, braces and double quotes, so JSON-like text such as {"a":
            // ["1","2"]} becomes a: 1,2 before tokenizing.
            String rulemap = text.replaceAll("，", ",")
                    .replaceAll("\\[", "")
                    .replaceAll("]", "").replace("{", "").replace("}", "").replaceAll("\"", "");
            StringTokenizer st1 = new StringTokenizer(rulemap, ",");
            while (st1.hasMoreTokens()) {
                String keyword = st1.nextToken();
                if (keyword.indexOf(":") > -1) {
                    String[] str = PATTERN.split(keyword, 2);
                    key = str[0].trim();
                    Set<String> values = new HashSet<String>();
                    values.add(str[1].trim());
                    map.put(key, values);
                } else {
                    // Values after the first one for a key are trimmed too, as the format above
                    // allows spaces.
                    map.get(key).add(keyword.trim());
                }
            }
        } else if (text.indexOf("[") > -1) {
            map.put(defaultKey, getSplitSet(text));
        } else {
            Set<String> values = new HashSet<String>();
            // Bare text becomes one trimmed value under defaultKey.
            values.add(text.trim());
            map.put(defaultKey, values);
        }
        return map;
    }

    /**
     * 支持的格式：
     * "(a,b,c)" ; "(a,{b:1})" ; "{c:1}" ; "a"
     * 不带{}的值存到@defaultKey下，{k:v}形式的值存到k下
     */
    public static Map<String, Set> getAssistTokenizerMap(String text, String defaultKey) {
        Map<String, Set> map = Maps.newHashMap();
        if (text.contains("(")) {
            // Splits on ASCII commas only. Unlike getTokenizerMap, it does not normalise
            // full-width commas or trim bare items, e.g. "(a, {k:1})" gives defaultKey -> {"a"}
            // and k -> {"1"}.
            for (String ss : text.replaceAll("\\(", "").replaceAll("\\)", "").split(",")) {
                if (ss.contains("{")) {
                    // Because the list was split on commas first, each brace item holds one pair;
                    // an item with zero or several colons, such as "{t:1:2}", is skipped.
                    String[] kv = ss.replaceAll("\\{", "").replaceAll("\\}", "").split(":");
                    if (kv.length == 2) {
                        if (map.get(kv[0].trim()) != null) {
                            map.get(kv[0].trim()).add(kv[1].trim());
                        } else {
                            Set<String> temp = Sets.newHashSet();
                            temp.add(kv[1].trim());
                            map.put(kv[0].trim(), temp);
                        }
                    }
                } else {
                    if (map.get(defaultKey) != null) {
                        map.get(defaultKey).add(ss);
                    } else {
                        Set<String> temp = Sets.newHashSet();
                        temp.add(ss);
                        map.put(defaultKey, temp);
                    }
                }
            }
        } else if (text.contains("{")) {
            // Reads a single pair: "{a:1}" gives a -> {"1"}, while "{a:1,b:2}" splits into three
            // parts and yields an empty map.
            String[] kv = text.replaceAll("\\{", "").replaceAll("\\}", "").split(":");
            if (kv.length == 2) {
                if (map.get(kv[0].trim()) != null) {
                    map.get(kv[0]).add(kv[1].trim());
                } else {
                    Set<String> temp = Sets.newHashSet();
                    temp.add(kv[1].trim());
                    map.put(kv[0].trim(), temp);
                }
            }
        } else {
            if (map.get(defaultKey) != null) {
                map.get(defaultKey).add(text);
            } else {
                Set<String> temp = Sets.newHashSet();
                // Bare text is stored untrimmed under defaultKey.
                temp.add(text);
                map.put(defaultKey, temp);
            }
        }
        return map;
    }

    public static Set<String> getSplitSet(String text) {
        // Normalises full-width commas, drops brackets and quotes, then splits and trims, so ["a"，
        // b] yields {a, b}.
        String rulesets1[] = COMMA.split(text.replaceAll("，", ",").replace("[", "").replace("]", "").replaceAll("\"", ""));
        Set<String> sets = new HashSet<String>();
        for (int j = 0; j < rulesets1.length; j++) {
            sets.add(rulesets1[j].trim());
        }
        return sets;
    }

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return ((collection == null) || collection.isEmpty());
    }

    public static boolean isNotEmpty(Collection<?> collection) {

        return !isEmpty(collection);
    }


    public static String[] splitString(String str, String delimiter) {
        // Drops empty tokens and treats each character of delimiter as a separator on its own,
        // e.g. "a,,b;c" with ",;" gives [a, b, c].
        StringTokenizer st = new StringTokenizer(str, delimiter);
        String[] ss = new String[st.countTokens()];
        for (int i = 0; i < ss.length; i++) {
            ss[i] = st.nextToken();
        }
        return ss;
    }
}
