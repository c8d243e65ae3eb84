/*
 * Turns assist-accounting rule text into pass/fail checks and into sets of ids. assistNameMap maps
 * rule labels to record field names, and assistTableMap maps those fields to table names or
 * dictionary type codes; both become read-only at the end of the static block. assistMatched reads
 * a JSON rule object keyed by label and checks each label against the matching field of a record.
 * For most labels it calls getAssists, which parses the rule into a column filter, scans the rows
 * SQLQueryCollectionUtils returns and accepts a matching row or a descendant of one. getAssistsIds
 * gathers ids with the same parse and scan, and getAssistSet filters cached rows using
 * CollectionUtils' parser.
 */
package com.fr.plugin.util;

import com.fr.plugin.cache.CaffeineCacheManager;
import com.fr.stable.StringUtils;
import com.fr.third.guava.collect.Maps;
import com.fr.third.guava.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AssistUtils{

    /**
     * Splits a "key:value" token at a colon; callers pass a limit of 2, so any later colons stay
     * in the value.
     */
    private static Pattern pattern = Pattern.compile(":");
    /**
     * Maps a rule label, the key used in assistMatched's rule JSON, to a record field name; labels
     * ASS1 to ASS20 map to ext1 to ext20.
     */
    private static Map<String, String> assistNameMap = Maps.newHashMap();
    /**
     * Maps a record field name to the table holding its rows, or to a dictionary type code; only
     * ext1 to ext10 have entries, so getAssistTable returns null for ext11 to ext20.
     */
    private static Map<String, String> assistTableMap = Maps.newHashMap();
    /**
     * These two are dictionary type codes, not table names. assistTableMap returns them for
     * payType and expNature, and assistMatched compares those two fields against the rule text
     * directly instead of going through getAssists.
     */
    public static String EXPNATUREDICTTYPE = "expense_nature";
    public static String PAYTYPEDICTTYPE = "settlement_pay_type";
    static {
        assistNameMap.put("部门", "officeId");
        assistNameMap.put("员工", "userId");
        assistNameMap.put("项目", "projectId");
        assistNameMap.put("经济科目", "bpId");
        assistNameMap.put("功能科目", "fsId");
        assistNameMap.put("支付方式", "payType");
        assistNameMap.put("资金来源", "msId");
        assistNameMap.put("支出性质", "expNature");
        assistNameMap.put("对象", "receiveId");
        assistNameMap.put("项目类型", "pcId");
        assistNameMap.put("政府经济科目", "govEcId");
        assistNameMap.put("预算层级", "dutyClassId");
        assistNameMap.put("ASS1", "ext1");
        assistNameMap.put("ASS2", "ext2");
        assistNameMap.put("ASS3", "ext3");
        assistNameMap.put("ASS4", "ext4");
        assistNameMap.put("ASS5", "ext5");
        assistNameMap.put("ASS6", "ext6");
        assistNameMap.put("ASS7", "ext7");
        assistNameMap.put("ASS8", "ext8");
        assistNameMap.put("ASS9", "ext9");
        assistNameMap.put("ASS10", "ext10");
        assistNameMap.put("ASS11", "ext11");
        assistNameMap.put("ASS12", "ext12");
        assistNameMap.put("ASS13", "ext13");
        assistNameMap.put("ASS14", "ext14");
        assistNameMap.put("ASS15", "ext15");
        assistNameMap.put("ASS16", "ext16");
        assistNameMap.put("ASS17", "ext17");
        assistNameMap.put("ASS18", "ext18");
        assistNameMap.put("ASS19", "ext19");
        assistNameMap.put("ASS20", "ext20");
        // Swaps the builder for a read-only view, so a put after this line, by this class or by a
        // caller of getAssistNameMap, throws UnsupportedOperationException.
        assistNameMap = Collections.unmodifiableMap(assistNameMap);

        assistTableMap.put("officeId", "SYS_OFFICE");
        assistTableMap.put("userId", "SYS_USER");
        assistTableMap.put("projectId", "RCM_PROJECT");
        assistTableMap.put("bpId", "RCM_CONFIG_OFF_ECONOMIC_CLASS");
        assistTableMap.put("fsId", "RCM_CONFIG_FUNCTION_SUBJECT");
        assistTableMap.put("payType", PAYTYPEDICTTYPE);
        assistTableMap.put("msId", "RCM_CONFIG_MONEY_SOURCE");
        assistTableMap.put("expNature", EXPNATUREDICTTYPE);
        assistTableMap.put("receiveId", "RCM_CONFIG_RECEIVE");
        assistTableMap.put("pcId", "RCM_PROJECT_CATEGORY");
        assistTableMap.put("govEcId", "RCM_CONFIG_GOV_ECONOMIC_CLASS");
        assistTableMap.put("dutyClassId", "RCM_CONFIG_DUTY_CLASS");
        assistTableMap.put("ext1", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext2", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext3", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext4", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext5", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext6", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext7", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext8", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext9", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        assistTableMap.put("ext10", "RCM_VOUCHER_CUSTOM_ASS_SUB_DTL");
        // Same read-only wrapping as for assistNameMap.
        assistTableMap = Collections.unmodifiableMap(assistTableMap);
    }


    /**
     * Private so the class is used only through its static members.
     */
    private AssistUtils() {
    }

    /**
     * Hands out the shared read-only map itself with a raw type; every entry is String to String.
     */
    public static Map getAssistNameMap(){
        return assistNameMap;
    }

    /**
     * Returns null for a label that is not in the map, e.g. "ASS21".
     */
    public static String getAssistName(String showName){
        return assistNameMap.get(showName);
    }

    public static Map getAssistTableMap(){
        return assistTableMap;
    }

    /**
     * Returns null for a field with no table entry, such as ext11.
     */
    public static String getAssistTable(String fieldName){
        return assistTableMap.get(fieldName);
    }

    /*
        按规则逐项校验辅助核算值是否满足，任一项不满足即返回false
     */
    public static boolean assistMatched(String dataSource, String accountSuitId, String rule, Map assistValues) {
        // Every supported field is read up front with a cast to String, so a non-String value in
        // assistValues throws ClassCastException even if the rule never mentions that field.
        String officeId = (String) assistValues.get("officeId");
        String userId = (String) assistValues.get("userId");
        String projectId = (String) assistValues.get("projectId");
        String bpId = (String) assistValues.get("bpId");
        String fsId = (String) assistValues.get("fsId");
        String payType = (String) assistValues.get("payType");
        String msId = (String) assistValues.get("msId");
        String expNature = (String) assistValues.get("expNature");
        String receiveId = (String) assistValues.get("receiveId");
        String pcId = (String) assistValues.get("pcId");
        String govEcId = (String) assistValues.get("govEcId");
        String dutyClassId = (String) assistValues.get("dutyClassId");
        // Starts true and can only change to false. The loop keeps checking after a failure, so
        // the result is true only when every rule key passes, and an empty rule object yields
        // true.
        boolean subject = true;
        // Keys are labels such as "部门" or "ASS3"; values are "NOTNULL" or rule text in the shapes
        // getAssists accepts, e.g. {"部门":"(001,002)"}.
        Map ruleMap = JsonUtils.toMap(rule);
        Set<String> ruleKey = ruleMap.keySet();

        for (String key : ruleKey) {
            String ruleValue = (String) ruleMap.get(key);
            if ("部门".equals(key)) {
                // A label passes when the rule is "NOTNULL" and the field is non-blank, or when
                // getAssists finds the field's id among rows matching the rule. "NOTNULL" with a
                // blank field falls through to getAssists, which returns false for a blank code.
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(officeId)) || getAssists(dataSource, "sys_office", accountSuitId, officeId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("员工".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(userId)) || getAssists(dataSource, "sys_user", accountSuitId, userId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("项目".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(projectId)) || getAssists(dataSource, "rcm_project", accountSuitId, projectId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("经济科目".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(bpId)) || getAssists(dataSource, "rcm_config_off_economic_class", accountSuitId, bpId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("功能科目".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(fsId)) || getAssists(dataSource, "rcm_config_function_subject", accountSuitId, fsId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("支付方式".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(payType))) {
                    continue;
                } else {
                    if (StringUtils.isNotBlank(ruleValue)) {
                        // A parenthesised rule is an any-of list: "(1，2)" becomes ["1","2"] once
                        // full-width commas are normalised and parentheses dropped, and passes for
                        // payType "2". Entries are not trimmed, so "(1, 2)" only passes " 2", not
                        // "2".
                        if (ruleValue.indexOf('(') > -1) {
                            String paytypeStrs[] = ruleValue.replaceAll("，", ",").replace("(", "").replace(")", "").split(",");
                            boolean findflag = false;
                            for (String paytypeStr : paytypeStrs) {
                                if (paytypeStr.equals(payType)) {
                                    findflag = true;
                                    break;
                                }
                            }
                            if (!findflag) {
                                subject = false;
                            }
                        } else {
                            // Without parentheses, the whole rule text must equal payType exactly.
                            if (!ruleValue.equals(payType)) subject = false;
                        }
                    } else {
                        // A blank rule value fails this label.
                        subject = false;
                    }
                }
            } else if ("资金来源".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(msId)) || getAssists(dataSource, "rcm_config_money_source", accountSuitId, msId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("支出性质".equals(key)) {
                // Same text comparison as for payType, applied to expNature.
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(expNature))) {
                    continue;
                } else {
                    if (StringUtils.isNotBlank(ruleValue)) {
                        if (ruleValue.indexOf('(') > -1) {
                            String expNatureStrs[] = ruleValue.replaceAll("，", ",").replace("(", "").replace(")", "").split(",");
                            boolean findflag = false;
                            for (String expNatureStr : expNatureStrs) {
                                if (expNatureStr.equals(expNature)) {
                                    findflag = true;
                                    break;
                                }
                            }
                            if (!findflag) {
                                subject = false;
                            }
                        } else {
                            if (!ruleValue.equals(expNature)) subject = false;
                        }
                    } else {
                        subject = false;
                    }
                }
            } else if ("对象".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(receiveId)) || getAssists(dataSource, "RCM_CONFIG_RECEIVE", accountSuitId, receiveId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("项目类型".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(pcId)) || getAssists(dataSource, "rcm_project_category", accountSuitId, pcId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("政府经济科目".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(govEcId)) || getAssists(dataSource, "rcm_config_gov_economic_class", accountSuitId, govEcId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if ("预算层级".equals(key)) {
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(dutyClassId)) || getAssists(dataSource, "rcm_config_duty_class", accountSuitId, dutyClassId, ruleValue, null)) {
                    continue;
                }
                subject = false;
            } else if (key.indexOf("ASS") > -1) {
                String typeNumber = key.substring(3, key.length());
                String custom = (String) assistValues.get("ext" + Integer.valueOf(typeNumber));
                // The label is passed as assistSubCode so that getAssists considers only custom
                // rows tagged with this label, plus rows with no tag.
                if (("NOTNULL".equals(ruleValue) && StringUtils.isNotBlank(custom)) || getAssists(dataSource, "rcm_voucher_custom_ass_sub_dtl", accountSuitId, custom, ruleValue, key)) {
                    continue;
                }
                subject = false;
            } else {
                // A label with no branch fails the whole match instead of being ignored.
                subject = false;
            }
        }
        return subject;

    }

    /**
     * Returns true when curAssistCode is the id of a row in tableName that matches the rule, or of
     * a row whose parent_ids holds a matching row's id. Rule text comes in three shapes:
     * "{col:v1,v2, col2:v3}" filters on named columns, and "(a,b)" or a bare "a" filters on the
     * code column. Every filter column must be present on the row, and its toString value must be
     * in that column's set.
     */
    private static boolean getAssists(String dataSource, String tableName, String accountSuitId, String curAssistCode, String rule, String assistSubCode) {
        // Blank codes and blank rules never match, so a "NOTNULL" rule with an empty field ends
        // false here.
        if (StringUtils.isBlank(curAssistCode)) return false;
        if (StringUtils.isBlank(rule)) return false;
        Map<String, Set<String>> filter = new HashMap<>();
        if (rule.indexOf("{") > -1) {
            // Drops parentheses and braces and normalises full-width commas, e.g. "{type:(1，2)}"
            // becomes "type:1,2" before tokenizing.
            String rulemap = rule.replaceAll("，", ",").replaceAll("\\(", "").replaceAll("\\)", "").replace("{", "").replace("}", "");
            String key = null;
            StringTokenizer st1 = new StringTokenizer(rulemap, ",");
            while (st1.hasMoreTokens()) {
                String keyword = st1.nextToken();
                if (keyword.indexOf(":") > -1) {
                    // A token without a colon adds a trimmed value to the most recent key.
                    // "{type:1, 2}" gives type -> {1,2}.
                    String[] str = pattern.split(keyword, 2);
                    key = str[0].trim();
                    Set<String> values = new HashSet<>();
                    values.add(str[1].trim());
                    // put replaces any earlier set for the same key, so "{a:1, a:2}" keeps only a
                    // -> {2}.
                    filter.put(key, values);
                } else {
                    filter.get(key).add(keyword.trim());
                }
            }
        } else if (rule.indexOf("(") > -1) {
            // A list without braces, e.g. "(A01, A02)", filters the code column on {A01, A02},
            // with each entry trimmed.
            String rulemapvalues[] = rule.replaceAll("，", ",").replace("(", "").replace(")", "").split(",");
            Set<String> values = new HashSet<>();
            for (int i = 0; i < rulemapvalues.length; i++) {
                values.add(rulemapvalues[i].trim());
            }
            filter.put("code", values);
        } else {
            Set<String> values = new HashSet<>();
            // A bare value filters the code column on that single trimmed value.
            values.add(rule.trim());
            filter.put("code", values);
        }
        // Fetches the rows for this data source, account suite and table; rows are expected to
        // carry id and, in tree tables, parent_ids.
        List<Map> list = SQLQueryCollectionUtils.getTableValue(dataSource, accountSuitId, tableName);
        if (list != null && list.size() > 0) {
            Set<String> matchedIds = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                Map map = list.get(i);
                String assSubCode = (String) map.get("assSubCode");
                // Rows tagged with an assSubCode are kept only when the tag equals assistSubCode;
                // untagged rows always pass this check, and a null assistSubCode drops every
                // tagged row.
                if (assSubCode != null && !assSubCode.equals(assistSubCode)) continue;
                boolean flag = true;
                Set<String> filterkey = filter.keySet();
                for (String str : filterkey) {
                    Object assistValue = map.get(str);

                    if (assistValue == null) {
                        flag = false;
                        break;
                    }
                    // Compares by toString, so a numeric column value 1 matches the rule text "1".
                    if (!filter.get(str).contains(map.get(str).toString())) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    String rowId = (String) map.get("id");
                    // A direct hit returns at once; otherwise the id is kept for the descendant
                    // pass below.
                    if (rowId.equals(curAssistCode)) {
                        return true;
                    }
                    matchedIds.add(rowId);
                }
            }
            // Second pass: any row whose comma-separated parent_ids list holds the id of a
            // matching row counts as a descendant.
            if (matchedIds.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Map map = list.get(i);
                    String parentids = (String) map.get("parent_ids");
                    if (parentids != null) {
                        for (String matchedId : matchedIds) {
                            // Wrapping both sides in commas makes this a whole-token test:
                            // parent_ids "0,12,123" matches matchedId "12" through ",12,", but
                            // does not match "2".
                            if (("," + parentids + ",").indexOf("," + matchedId + ",") > -1) {
                                if (((String)map.get("id")).equals(curAssistCode)){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * @param text             过滤条件规则字符串
     * @param defaultKey       满足@text条件格式的过滤条件规则字段
     * @param table            使用的表名
     * @param backName         返回的字段名
     * @return 过滤出的Set列表
     */
    public static Set getAssistSet(String dataSource, String accountSuitId, String text, String defaultKey, String table, String backName) {
        Set<String> result = Sets.newHashSet();
        //1.获得过滤条件格式
        Map<String, Set> filterMapSet = CollectionUtils.getAssistTokenizerMap(text, defaultKey);
        //2.只有一个键且正是返回字段时，直接返回配置的值集合
        if (filterMapSet.size() == 1 && filterMapSet.get(backName) != null) {
            // When the rule names only the returned field, e.g. text "(5,6)" with defaultKey and
            // backName both "id", the values are returned as they are, without reading the table.
            result.addAll(filterMapSet.get(backName));
        } else {
            // Rows here come from CaffeineCacheManager as String-to-String maps, not from
            // SQLQueryCollectionUtils.
            List<Map<String, String>> tableList = CaffeineCacheManager.getTableList(dataSource, accountSuitId, table);
            if (CollectionUtils.isNotEmpty(tableList)) {
                for (String filter : filterMapSet.keySet()) {
                    Set<String> sets = filterMapSet.get(filter);
                    // Each filter column is applied on its own and the results are unioned, so two
                    // keys act as OR: a row matching either one contributes its backName value.
                    Set<String> matchSet = tableList.stream().filter(map -> sets.contains(map.get(filter))).map(map -> map.get(backName)).collect(Collectors.toSet());
                    if (CollectionUtils.isNotEmpty(matchSet)) {
                        result.addAll(matchSet);
                    }
                }
            }
        }
        // Never null; the set is empty when the table has no rows or nothing matches.
        return result;
    }

    /**
     * 获取辅助核算的Id：leaf_flag不为0的匹配行直接取idName字段，
     * leaf_flag为0的匹配行则取其下级中leaf_flag不为0的行的idName字段
     */
    public static Set getAssistsIds(String dataSource, String tableName, String accountSuitId, String idName, String rule, String assistSubCode) {
        // Rule parsing and row filtering work as in getAssists. A blank idName or rule returns
        // null, while a table with no matches returns an empty set.
        Set<String> result = new HashSet<String>();
        if (StringUtils.isBlank(idName)) return null;
        if (StringUtils.isBlank(rule)) return null;
        //1.获取规则格式
        Map<String, Set<String>> filter = new HashMap<>();
        if (rule.indexOf("{") > -1) {
            String rulemap = rule.replaceAll("，", ",").replaceAll("\\(", "").replaceAll("\\)", "").replace("{", "").replace("}", "");
            String key = null;
            StringTokenizer st1 = new StringTokenizer(rulemap, ",");
            while (st1.hasMoreTokens()) {
                String keyword = st1.nextToken();
                if (keyword.indexOf(":") > -1) {
                    String[] str = pattern.split(keyword, 2);
                    key = str[0].trim();
                    Set<String> values = new HashSet<>();
                    values.add(str[1].trim());
                    filter.put(key, values);
                } else {
                    filter.get(key).add(keyword.trim());
                }
            }
        } else if (rule.indexOf("(") > -1) {
            String rulemapvalues[] = rule.replaceAll("，", ",").replace("(", "").replace(")", "").split(",");
            Set<String> values = new HashSet<>();
            for (int i = 0; i < rulemapvalues.length; i++) {
                values.add(rulemapvalues[i].trim());
            }
            filter.put("code", values);
        } else {
            Set<String> values = new HashSet<>();
            values.add(rule.trim());
            filter.put("code", values);
        }
        List<Map> list = SQLQueryCollectionUtils.getTableValue(dataSource, accountSuitId, tableName);
        if (list != null && list.size() > 0) {
            Set<String> matchedIds = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                Map map = list.get(i);
                String assSubCode = (String) map.get("assSubCode");
                if (assSubCode != null && !assSubCode.equals(assistSubCode)) continue;
                boolean flag = true;
                Set<String> filterkey = filter.keySet();
                for (String str : filterkey) {
                    Object assistValue = map.get(str);
                    if (assistValue == null) {
                        flag = false;
                        break;
                    }
                    if (!filter.get(str).contains(map.get(str).toString())) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    String idValue = (String) map.get(idName);
                    String rowId = (String) map.get("id");
                    // leaf_flag is compared with the string "0", so a row without leaf_flag, or
                    // with a non-String value in it, counts as a leaf.
                    if (!"0".equals(map.get("leaf_flag"))) {
                        result.add(idValue);
                    } else {
                        matchedIds.add(rowId);
                    }
                }
            }
            if (matchedIds.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Map map = list.get(i);
                    String parentids = (String) map.get("parent_ids");
                    // Only leaf rows are collected here. Any leaf whose parent_ids contains a
                    // matched node's id is added, at whatever depth parent_ids records.
                    if (!"0".equals(map.get("leaf_flag"))) {
                        if (parentids != null) {
                            for (String matchedId : matchedIds) {
                                if (("," + parentids + ",").indexOf("," + matchedId + ",") > -1) {
                                    // A leaf under several matched nodes is added only once,
                                    // because result is a set.
                                    result.add((String) map.get(idName));
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
