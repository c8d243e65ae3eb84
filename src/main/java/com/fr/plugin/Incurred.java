/*
 * Computes an incurred-amount total for a project and report by grouping main-table rows into
 * per-account and per-assist sums, then adding up the sums that the caller's filters select. run
 * reads the positional arguments and resolves the optional account code and year. It then builds,
 * or fetches from a shared Caffeine cache, a map from composite keys to summed amounts. Next it
 * turns the assist JSON, and optionally an account-subject filter, into lookup keys of the same
 * shape and passes both to getKeyListAmount, which adds exact matches and expands NOTNULL
 * wildcards by scanning the map. The key format, "account_<id>" followed by "#field_value"
 * segments in the assist order from AssistUtils, is shared by the map builder, the key builder and
 * the matcher, so a change to it must be made in all three. getSubjectAmount is a separate
 * filter-and-sum over rows by period, state and assist rule.
 */
package com.fr.plugin;

import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.plugin.cache.CacheManagerConfig;
import com.fr.plugin.util.AccountSubjectUtils;
import com.fr.plugin.util.AssistUtils;
import com.fr.plugin.util.CollectionUtils;
import com.fr.plugin.util.JsonUtils;
import com.fr.plugin.util.SQLQueryCollectionUtils;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;
import com.github.benmanes.caffeine.cache.Cache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

@EnableMetrics
public class Incurred extends AbstractFunction {
    /**
     * Returns null when projectId or reportId is missing or blank, and also when a non-code
     * subject filter finds no subject rows or no accounts. Returns zero when no assist JSON is
     * given. Otherwise it returns the summed amount for the built key list.
     */
    @Focus(id = "com.fr.plugin.function.Incurred", text = "Plugin-finalAccounts_Function_Incurred", source = Original.PLUGIN)
    public Object run(Object[] args) {
        Object projectIdObj = null;
        Object reportIdObj = null;
        Object codeObj = null;
        Object expCodeFilterObj = null;
        Object yearObj = null;
        Object assistObj = null;
        Object periodTypeObj = null;
        Object generateTypeObj = null;
        int incr = 0;
        // Arguments are read by position: projectId, reportId, account code, subject filter, year,
        // two slots not kept in a variable, assist JSON, period type and generate type. Any
        // position past the end of args stays null, so callers may leave out trailing arguments.
        if (args.length > incr) {
            projectIdObj = args[incr];
            incr++;
            if (args.length > incr) {
                reportIdObj = args[incr];
                incr++;
                if (args.length > incr) {
                    codeObj = args[incr];
                    incr++;
                    if (args.length > incr) {
                        expCodeFilterObj = args[incr];
                        incr++;
                        if (args.length > incr) {
                            yearObj = args[incr];
                            incr++;
                            if (args.length > incr) {
                                Object subjectArray = args[incr];
                                incr++;
                                if (args.length > incr) {
                                    assistObj = args[incr];
                                    incr++;
                                    if (args.length > incr) {
                                        Object periodObj = args[incr];
                                        incr++;
                                        if (args.length > incr) {
                                            periodTypeObj = args[incr];
                                            incr++;
                                            if (args.length > incr) {
                                                generateTypeObj = args[incr];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The elapsed time is printed to standard output just before each return that follows the
        // key building.
        long startTime = System.currentTimeMillis();
        BigDecimal result = BigDecimal.ZERO;
        if (projectIdObj instanceof String && reportIdObj instanceof String && StringUtils.isNotBlank((String)projectIdObj) && StringUtils.isNotBlank((String)reportIdObj)) {
            boolean noPayableFilter = false;
            // A known account code switches the query to that account and replaces the caller's
            // year with the account's own year. An unknown or absent code falls back to the empty
            // string, which is what the main-table query and the cache key then receive.
            if (codeObj instanceof String && StringUtils.isNotBlank(codeObj.toString())) {
                Map financialAccount = SQLQueryCollectionUtils.getFinancialAccount(projectIdObj.toString(), codeObj.toString());
                if (financialAccount == null) {
                    codeObj = "";
                } else {
                    yearObj = financialAccount.get("year");
                    noPayableFilter = true;
                }
            } else {
                codeObj = "";
            }
            // Stays -1 unless an Integer is passed; a numeric string is not converted.
            int periodType = -1;
            if (periodTypeObj instanceof Integer) {
                periodType = ((Integer) periodTypeObj).intValue();
            }
            String generateTypeList = "";
            if (generateTypeObj instanceof String && StringUtils.isNotBlank(generateTypeObj + "")) {
                generateTypeList = generateTypeObj + "";
            }
            // Without assist JSON nothing is queried, and the result is zero.
            if (assistObj instanceof String && StringUtils.isNotBlank((String)assistObj)) {
                String tableName = "finalAccounts_Incurred";
                String assistJson = (String)assistObj;
                // The key covers only what shapes the cached map: project, report, the account
                // code (only when one was resolved), year, period type and generate-type list.
                // With code C100, year Y and period type 3, it becomes
                // finalAccounts_Incurred#P#R##C100Y#3#, followed by one "#name" per selected
                // assist. The wanted assist values are not part of the key, so calls that differ
                // only in those values share one cached map.
                String cacheKey = tableName + "#" + projectIdObj.toString() + "#" + reportIdObj.toString() + "#" + (noPayableFilter ? "#" + codeObj.toString() : "") + yearObj + "#" + periodType + "#" + generateTypeList;
                Map map = JsonUtils.toMap(assistJson);
                Map<String, String> nameMap = AssistUtils.getAssistNameMap();// 获取辅助项名字
                Map<String, String> assistTableMap = AssistUtils.getAssistTableMap();
                List<String> assistNameList = new ArrayList<>();
                List<String> assistCodeList = new ArrayList<>();
                // The iteration order of nameMap fixes the assist order used by the cache key, by
                // every amountMap key and by keyList, which is why the lookups line up. JSON keys
                // that nameMap does not know are ignored. nameMap's value is the row column to
                // read, and the JSON value is the wanted code.
                for (String str : nameMap.keySet()) {
                    for (String code : (Set<String>) map.keySet()) {
                        if (str.equals(code)) {
                            cacheKey = cacheKey + "#" + code;
                            assistNameList.add(nameMap.get(str));
                            assistCodeList.add((String) map.get(str));
                            break;
                        }
                    }
                }
                Cache cache = CacheManagerConfig.getJDKCache();
                Map amountMap;
                // On a miss the map is built from every matching row and cached whole, so later
                // calls with the same key skip the query entirely.
                if (cache.getIfPresent(cacheKey) != null) {
                    amountMap = (Map)cache.getIfPresent(cacheKey);
                } else {
                    amountMap = new HashMap<>();
                    List list = SQLQueryCollectionUtils.getMainTableValue((String)projectIdObj, (String)reportIdObj, codeObj.toString(), (String)yearObj, tableName, periodType);
                    if (CollectionUtils.isNotEmpty(list)) {
                        for (int rowIndex = 0; rowIndex < list.size(); rowIndex++) {
                            Map row = (Map)list.get(rowIndex);
                            String rowKey = "";
                            String assistKey = "";
                            // an empty generate type list accepts every row
                            if (generateTypeList == "" || (generateTypeList.contains("[") ? CollectionUtils.getSplitSet(generateTypeList).contains(row.get("generateType")) : row.get("generateType").equals(generateTypeObj))) {
                                BigDecimal amount = (BigDecimal)row.get("amount");
                                if (amount == null) {
                                    amount = BigDecimal.ZERO;
                                }

                                // Each row adds its amount under two keys. For example, with
                                // assists dept and payType and a row holding A1, D1, P2 and an
                                // amount of 5, it adds 5 to "account_A1#dept_D1#payType_P2" and 5
                                // to "#dept_D1#payType_P2", so the second key totals across all
                                // accounts.
                                String accountId = (String)row.get("accountId");
                                String accountKey = "account_" + accountId;
                                boolean missingAssist = false;
                                for (int j = 0; j < assistNameList.size(); j++) {
                                    String assistField = assistNameList.get(j);
                                    String assistValue = (String)row.get(assistField);
                                    // A row with a blank value in any selected assist column
                                    // contributes to neither key.
                                    if (StringUtils.isBlank(assistValue)) {
                                        missingAssist = true;
                                        break;
                                    }
                                    accountKey = accountKey + "#" + assistField + "_" + assistValue;
                                    assistKey = assistKey + "#" + assistField + "_" + assistValue;
                                }
                                if (!missingAssist) {
                                    if (amountMap.get(accountKey) != null) {
                                        amountMap.put(accountKey, amount.add((BigDecimal)amountMap.get(accountKey)));
                                    } else {
                                        amountMap.put(accountKey, amount);
                                    }

                                    if (amountMap.get(assistKey) != null) {
                                        amountMap.put(assistKey, amount.add((BigDecimal)amountMap.get(assistKey)));
                                    } else {
                                        amountMap.put(assistKey, amount);
                                    }
                                }
                            }
                        }
                    }
                    cache.put(cacheKey, amountMap);
                }
                // keyList is built by adding one "#name_value" segment per assist in assist order.
                // Several allowed values multiply the keys, so two values for one assist and three
                // for another give six keys.
                if (amountMap != null) {
                    List<String> keyList = new ArrayList<>();
                    for (int m = 0; m < assistCodeList.size(); m++) {
                        String assistCode = assistCodeList.get(m);
                        String assistName = assistNameList.get(m);
                        // payType and expNature take their codes literally with no table lookup. A
                        // blank code for them adds no segment at all.
                        if ("payType".equals(assistName) || "expNature".equals(assistName)) {
                            if (StringUtils.isNotBlank(assistCode)) {
                                if ("NOTNULL".equals(assistCode)) {
                                    if (keyList.size() > 0) {
                                        for (int n = 0; n < keyList.size(); n++) {
                                            String s = keyList.get(n);
                                            keyList.set(n, s + "#" + assistName + "_NOTNULL");
                                        }
                                    } else {
                                        keyList.add("#" + assistName + "_NOTNULL");
                                    }
                                } else if (assistCode.indexOf('(') > -1) {
                                    // A parenthesised list such as "(P1，P2)" has its full-width
                                    // commas normalised and its brackets stripped, giving the
                                    // items P1 and P2.
                                    assistCode = assistCode.replaceAll("，", ",");
                                    assistCode = assistCode.replace("(", "");
                                    assistCode = assistCode.replace(")", "");
                                    String[] items = assistCode.split(",");
                                    // Each item is combined with every existing prefix, and the
                                    // new keys are appended after them. The original prefixCount
                                    // prefixes are then removed from the front. For example, two
                                    // prefixes and the items a,b give four keys. An empty list is
                                    // simply seeded with the items.
                                    int prefixCount = keyList.size();
                                    for (int i1 = 0; i1 < items.length; i1++) {
                                        String item = items[i1];
                                        if (prefixCount != 0) {
                                            for (int i2 = 0; i2 < prefixCount; i2++) {
                                                String prefix = keyList.get(i2);
                                                keyList.add(prefix + "#" + assistName + "_" + item);
                                            }
                                        } else {
                                            keyList.add("#" + assistName + "_" + item);
                                        }
                                    }

                                    for (int n = 0; n < prefixCount; n++) {
                                        keyList.remove(0);
                                    }
                                } else if (keyList.size() > 0) {
                                    for (int n = 0; n < keyList.size(); n++) {
                                        String s = keyList.get(n);
                                        keyList.set(n, s + "#" + assistName + "_" + assistCode);
                                    }
                                } else {
                                    keyList.add("#" + assistName + "_" + assistCode);
                                }
                            }
                        } else {
                            // Every other assist resolves its code through its own table to a set
                            // of ids, and those ids are the values that appear in the row columns.
                            String assistTable = assistTableMap.get(assistNameList.get(m));
                            String key;
                            // NOTNULL is kept as a wildcard segment, which getKeyListAmount later
                            // matches against any value of that field.
                            if ("NOTNULL".equals(assistCode)) {
                                int prefixCount = keyList.size();
                                if (prefixCount > 0) {
                                    for (int n = 0; n < prefixCount; n++) {
                                        key = keyList.get(n);
                                        keyList.set(n, key + "#" + assistName + "_NOTNULL");
                                    }
                                } else {
                                    keyList.add("#" + assistName + "_NOTNULL");
                                }
                            } else {
                                // A custom assist such as ext1 takes only the items of its own
                                // type, ASS1, as AssistUtils.assistMatched does.
                                String assistSubCode = assistName.startsWith("ext") ? "ASS" + assistName.substring(3) : null;
                                // When no ids come back, keyList is left as it was, so this assist
                                // adds no segment.
                                Set<String> assistIds = AssistUtils.getAssistsIds((String)projectIdObj, assistTable, (String)reportIdObj, "id", assistCode, assistSubCode);
                                if (assistIds != null && assistIds.size() > 0) {
                                    int prefixCount = keyList.size();
                                    for (String assistId : assistIds) {
                                        if (prefixCount != 0) {
                                            for (int n = 0; n < prefixCount; n++) {
                                                key = keyList.get(n);
                                                keyList.add(key + "#" + assistName + "_" + assistId);
                                            }
                                        } else {
                                            keyList.add("#" + assistName + "_" + assistId);
                                        }
                                    }

                                    for (int n = 0; n < prefixCount; n++) {
                                        keyList.remove(0);
                                    }
                                }
                            }
                        }
                    }
                    // An optional subject filter narrows the keys to particular accounts by
                    // putting "account_<id>" in front of each key.
                    if (expCodeFilterObj instanceof String && StringUtils.isNotBlank(expCodeFilterObj.toString())) {
                        Map<String, Set<String>> filterMap = CollectionUtils.getTokenizerMap(expCodeFilterObj.toString(),"code");
                        // A filter whose only field is code is treated as a list of subject codes,
                        // and each code is expanded to its leaf account ids.
                        if (filterMap.size() == 1 && filterMap.get("code") != null) {
                            Set<String> codes = filterMap.get("code");
                            int prefixCount = keyList.size();
                            for (String code : codes) {
                                Set<String> leafIds = AccountSubjectUtils.getLeafAccountSet((String)projectIdObj, (String)reportIdObj,"rcm_config_account_subject", code, "id");
                                if (leafIds != null && leafIds.size() > 0) {
                                    for (String leafId : leafIds) {
                                        if (prefixCount != 0) {
                                            for (int i1 = 0; i1 < prefixCount; i1++) {
                                                String prefix = keyList.get(i1);
                                                // The account part goes in front because the assist
                                                // keys start with "#". For example, "account_A1"
                                                // plus "#dept_D1" gives "account_A1#dept_D1", the
                                                // same shape as the stored account keys.
                                                keyList.add("account_" + leafId + prefix);
                                            }
                                        } else {
                                            keyList.add("account_" + leafId);
                                        }
                                    }
                                }
                            }

                            // The old prefixes sit at the front, so removing prefixCount items
                            // from index 0 leaves only the account-prefixed keys. When no leaf ids
                            // are found at all, the list ends up empty and the sum is zero.
                            for (int n = 0; n < prefixCount; n++) {
                                keyList.remove(0);
                            }
                            // result is still zero here, so it serves only as the starting total.
                            BigDecimal total = this.getKeyListAmount(result, amountMap, keyList);
                            long endTime = System.currentTimeMillis();
                            System.out.println("#######################执行时间：" + (endTime - startTime));
                            return total;
                        } else {
                            // Any other filter fields are tested against every subject row of the
                            // project and report.
                            Set<String> accountSet = new HashSet<>();
                            List tableValue = SQLQueryCollectionUtils.getTableValue((String)projectIdObj, (String)reportIdObj, "rcm_config_account_subject");
                            if (CollectionUtils.isNotEmpty(tableValue)) {
                                for (Map subjectRow : (List<Map>) tableValue) {
                                    String code = (String)subjectRow.get("code");
                                    boolean matched = true;
                                    // A subject row matches when each filter field holds one of
                                    // the allowed values. A row that lacks a field does not match.
                                    for (String key : filterMap.keySet()) {
                                        if (subjectRow.get(key) == null) {
                                            matched = false;
                                            break;
                                        } else {
                                            Object value = subjectRow.get(key);
                                            if (value == null) {
                                                break;
                                            }

                                            Set<String> allowedValues = filterMap.get(key);
                                            if (!allowedValues.contains(value.toString())) {
                                                matched = false;
                                            }
                                        }
                                    }
                                    if (matched) {
                                        Object leafFlag = subjectRow.get("leaf_flag");
                                        // A non-leaf subject ("0") adds all the leaf accounts
                                        // under its code, and a leaf subject ("1") adds its own
                                        // id. Any other flag value adds nothing.
                                        if ("0".equals(leafFlag)) {
                                            Set<String> leafIds = AccountSubjectUtils.getLeafAccountSet((String)projectIdObj, (String)reportIdObj, "rcm_config_account_subject", code, "id");
                                            if (leafIds.size() > 0) {
                                                accountSet.addAll(leafIds);
                                            }
                                        } else if ("1".equals(leafFlag)) {
                                            accountSet.add((String)subjectRow.get("id"));
                                        }
                                    }
                                }
                                int prefixCount = keyList.size();
                                // When no subject matches, the result is null rather than zero,
                                // unlike the code-only branch above.
                                if (accountSet != null && accountSet.size() > 0) {
                                    for (String account : accountSet) {
                                        if (prefixCount != 0) {
                                            for (int i1 = 0; i1 < prefixCount; i1++) {
                                                String prefix = keyList.get(i1);
                                                keyList.add("account_" + account + prefix);
                                            }
                                        } else {
                                            keyList.add("account_" + account);
                                        }
                                    }

                                    for (int n = 0; n < prefixCount; n++) {
                                        keyList.remove(0);
                                    }
                                    BigDecimal total = this.getKeyListAmount(result, amountMap, keyList);
                                    long endTime = System.currentTimeMillis();
                                    System.out.println("#######################执行时间：" + (endTime - startTime));
                                    return total;
                                } else {
                                    long endTime = System.currentTimeMillis();
                                    System.out.println("#######################执行时间：" + (endTime - startTime));
                                    return null;
                                }
                            } else {
                                long endTime = System.currentTimeMillis();
                                System.out.println("#######################执行时间：" + (endTime - startTime));
                                return null;
                            }
                        }
                    } else {
                        // Without a subject filter the keys carry no account part, so they match
                        // the account-free entries, which already total across all accounts.
                        BigDecimal total = this.getKeyListAmount(result, amountMap, keyList);
                        long endTime = System.currentTimeMillis();
                        System.out.println("#######################执行时间：" + (endTime - startTime));
                        return total;
                    }
                } else {
                    // Reached only when amountMap is null, in which case the starting zero is
                    // returned.
                    return result;
                }
            } else {
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds one amount to total for each key, so a key listed twice is counted twice. A plain key
     * is looked up exactly, and an absent key adds zero. A key containing NOTNULL is treated as a
     * pattern and checked against every entry of amountMap.
     */
    private BigDecimal getKeyListAmount(BigDecimal total, Map<String, BigDecimal> amountMap, List<String> keyList) {
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            // A key containing NOTNULL is split on "#" into field/value conditions, each at its
            // first "_", since a value may hold more. The account part counts as one too:
            // "account_A_1" becomes account -> A_1.
            if (key.contains("NOTNULL")) {
                Map<String, String> conditions = new HashMap<>();
                StringTokenizer tokenizer = new StringTokenizer(key, "#");
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    String[] parts = token.split("_", 2);
                    if (parts.length == 2) {
                        conditions.put(parts[0], parts[1]);
                    } else {
                        // If any token has no "_", the whole key matches nothing.
                        conditions = null;
                        break;
                    }
                }
                // The scan is linear in the map size for each wildcard key, so many NOTNULL keys
                // against a large cached map cost keys × entries.
                Set<String> amountKeys = amountMap.keySet();
                for (String amountKey : amountKeys) {
                    String[] segments = CollectionUtils.splitString(amountKey, "#");
                    // Requiring an equal number of segments stops a condition set from matching an
                    // entry that carries extra fields. For example, "account_A1#payType_NOTNULL"
                    // gives {account: A1, payType: NOTNULL}, which matches "account_A1#payType_P2"
                    // but not an entry with a third field.
                    if (conditions != null && segments != null && conditions.size() == segments.length) {
                        boolean matched = true;
                        for (String segment : segments) {
                            String[] pair = segment.split("_", 2);
                            if (pair.length != 2) {
                                matched = false;
                                break;
                            }
                            // Every segment's field must appear in the conditions. Its value must
                            // then match exactly unless that condition is NOTNULL, which accepts
                            // any value.
                            if (conditions.get(pair[0]) == null || !"NOTNULL".equals(conditions.get(pair[0])) && !conditions.get(pair[0]).equals(pair[1])) {
                                matched = false;
                                break;
                            }
                        }
                        if (matched) {
                            // Each matching entry is added, so a wildcard key sums all the entries
                            // it covers.
                            total = total.add(amountMap.get(amountKey) == null ? BigDecimal.ZERO : amountMap.get(amountKey));
                        }
                    }
                }
            } else {
                total = total.add(amountMap.get(key) == null ? BigDecimal.ZERO : amountMap.get(key));
            }
        }
        return total;
    }
    /**
     * Sums column amountField over the rows that pass the period, state and assist filters. Rows
     * whose amountField value is null are skipped.
     */
    private BigDecimal getSubjectAmount(String dataSource, String accountSuitId, Object ruleObj, Object periodObj, Object stateObj, List<Map> list, String amountField) {
        // The filters are rebuilt from the same arguments for every row, so they are identical for
        // each row.
        BigDecimal result = BigDecimal.ZERO;
        for (int i = 0; i < list.size(); i++) {
            Map row = list.get(i);
            if (row.get(amountField) != null) { // 金额
                BigDecimal amount = (BigDecimal)row.get(amountField);
                String rule = null;
                if (ruleObj instanceof String) {
                    if (StringUtils.isNotBlank(ruleObj.toString())) {
                        rule = ruleObj.toString();
                    }
                }
                Set<Integer> periodSet = new HashSet<>();
                // A bracketed period text lists months and ranges. For example, "[1-3，5]" becomes
                // "1-3,5" and yields {1, 2, 3, 5}, while a plain "4" yields {4}. Non-numeric text
                // makes Integer.valueOf throw NumberFormatException.
                if (periodObj instanceof String) {
                    if (StringUtils.isNotBlank(periodObj.toString())) {
                        if (periodObj.toString().indexOf("[") > -1) {
                            String periodText = periodObj.toString();
                            periodText = periodText.replaceAll("，", ",");
                            periodText = periodText.replace("[", "");
                            periodText = periodText.replace("]", "");
                            String[] periodItems = periodText.split(",");
                            for (int j = 0; j < periodItems.length; j++) {
                                String periodItem = periodItems[j];
                                if (periodItem.indexOf("-") > -1) {
                                    String[] range = periodItem.split("-");
                                    // A range whose start is greater than its end, such as "3-1",
                                    // adds no months. An item such as "3-" splits into one part
                                    // and is skipped.
                                    if (range.length > 1) {
                                        int month = Integer.valueOf(range[0].trim()).intValue();
                                        for (int lastMonth = Integer.valueOf(range[1].trim()).intValue(); month <= lastMonth; month++) {
                                            periodSet.add(month);
                                        }
                                    }
                                } else {
                                    periodSet.add(Integer.valueOf(periodItem.trim()));
                                }
                            }
                        } else {
                            periodSet.add(Integer.valueOf(periodObj.toString().trim()));
                        }
                    }
                }
                String state = null;
                if (stateObj instanceof String) {
                    if (StringUtils.isNotBlank(stateObj.toString())) {
                        state = stateObj.toString();
                    }
                }
                // With any period given, a row must have a non-blank periodMonth that parses to
                // one of the listed months. An empty set means no period filter.
                if (periodSet.size() > 0) {
                    String periodMonth = (String)row.get("periodMonth");
                    if (StringUtils.isBlank(periodMonth)) {
                        continue;
                    }
                    if (!periodSet.contains(Integer.valueOf(periodMonth))) {
                        continue;
                    }
                }
                // A given state must equal the row's state text exactly, and a row with a blank
                // state is excluded.
                if (state != null) {
                    String rowState = (String)row.get("state");
                    if (StringUtils.isBlank(rowState)) {
                        continue;
                    }
                    if (!state.equals(rowState)) {
                        continue;
                    }
                }
                // Assist matching only applies when a rule is given. Without one, every row
                // that passes the earlier filters is counted.
                if (rule != null) {
                    // AssistUtils.assistMatched decides from the data source, account suit and
                    // rule whether this row's assist values satisfy the rule.
                    boolean assistMatched = AssistUtils.assistMatched(dataSource, accountSuitId, rule, row);
                    if (assistMatched) {
                        if (amount != null) {
                            result = result.add(amount);
                        }
                    }
                } else {
                    if (amount != null) {
                        result = result.add(amount);
                    }
                }
            }
        }
        // Returns zero when the list is empty or when no row passes the filters.
        return result;
    }
}
