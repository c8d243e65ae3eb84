package com.fr.plugin.cache;

import com.fr.plugin.util.AssistUtils;
import com.fr.plugin.util.CollectionUtils;
import com.fr.plugin.util.SQLQueryCollectionUtils;
import com.fr.plugin.util.SqlQueryStatementUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 账套、财务账、辅助核算表和凭证明细的缓存查询，缓存在 CacheManagerConfig 的共享缓存中
 */
public class CaffeineCacheManager {

    /**
     * An assist that a voucher row carries by id: the row column, the assist's display name and
     * the column of its table that the caller's code is matched on. The expense nature is stored
     * in the voucher as the dictionary value itself, so it has no table.
     */
    private static final String[] FUNCTION = {"fsid", "功能科目", "code"};
    private static final String[] ECONOMIC = {"bpid", "经济科目", "code"};
    private static final String[] EXP_NATURE = {"expnature", null, null};
    private static final String[] TWO_LEVEL = {"msid", "资金来源", "two_level"};
    private static final String[] PROJECT = {"projectid", "项目", "code"};
    private static final String[] DUTY_CLASS = {"dutyclassid", "预算层级", "code"};

    private CaffeineCacheManager() {
    }

    /**
     * The sys_account_suit row with that id, or null.
     */
    public static Map<String, String> getAccountSuit(String dataSource, String accountSuitId) {
        Map accountSuits = SQLQueryCollectionUtils.getAccountSuit(dataSource);
        List rows = accountSuits == null ? null : (List) accountSuits.get(accountSuitId);
        return CollectionUtils.isNotEmpty(rows) ? (Map<String, String>) rows.get(0) : null;
    }

    /**
     * The financial account (rcm_voucher_financial_account row) with id bookCode on connection
     * orgCode, or null.
     */
    public static Map<String, String> getFinancialAccount(String orgCode, String bookCode) {
        return SQLQueryCollectionUtils.getFinancialAccount(orgCode, bookCode);
    }

    /**
     * The rows of an assist table, or for the two dictionary types the sys_dict rows of that type.
     */
    public static List<Map<String, String>> getTableList(String dataSource, String accountSuitId, String table) {
        if (AssistUtils.EXPNATUREDICTTYPE.equals(table) || AssistUtils.PAYTYPEDICTTYPE.equals(table)) {
            Map dict = SQLQueryCollectionUtils.getDict(dataSource);
            return dict == null ? null : (List<Map<String, String>>) dict.get(table);
        }
        return SQLQueryCollectionUtils.getTableValue(dataSource, accountSuitId, table);
    }

    /**
     * Drops every cached query result and list.
     */
    public static void invalidateAllCache() {
        CacheManagerConfig.getJDKCache().invalidateAll();
    }

    public static List<Map> getVoucherAccountSubjectInfoList(String key, String accountCode) {
        return getVoucherList(key, accountCode);
    }

    public static List<Map> getVoucherByFunctionList(String key, String accountCode, String function) {
        return getVoucherList(key, accountCode, FUNCTION, function);
    }

    public static List<Map> getVoucherByFunctionTwoLevelList(String key, String accountCode, String function, String twoLevel) {
        return getVoucherList(key, accountCode, FUNCTION, function, TWO_LEVEL, twoLevel);
    }

    public static List<Map> getVoucherByFunctionExpNatureList(String key, String accountCode, String function, String expNature) {
        return getVoucherList(key, accountCode, FUNCTION, function, EXP_NATURE, expNature);
    }

    public static List<Map> getVoucherByFunExpTwoList(String key, String accountCode, String function, String expNature, String twoLevel) {
        return getVoucherList(key, accountCode, FUNCTION, function, EXP_NATURE, expNature, TWO_LEVEL, twoLevel);
    }

    public static List<Map> getVoucherByFunExpTwoProjectList(String key, String accountCode, String function, String expNature, String twoLevel, String project) {
        return getVoucherList(key, accountCode, FUNCTION, function, EXP_NATURE, expNature, TWO_LEVEL, twoLevel, PROJECT, project);
    }

    public static List<Map> getVoucherByFunExpTwoDutyClassList(String key, String accountCode, String function, String expNature, String twoLevel, String dutyClass) {
        return getVoucherList(key, accountCode, FUNCTION, function, EXP_NATURE, expNature, TWO_LEVEL, twoLevel, DUTY_CLASS, dutyClass);
    }

    public static List<Map> getVoucherByFunctionEconomicList(String key, String accountCode, String function, String economic) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic);
    }

    public static List<Map> getVoucherByFunEconTwoLevelList(String key, String accountCode, String function, String economic, String twoLevel) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, TWO_LEVEL, twoLevel);
    }

    public static List<Map> getVoucherByFunEconExpList(String key, String accountCode, String function, String economic, String expNature) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, EXP_NATURE, expNature);
    }

    public static List<Map> getVoucherByFunEconExpProjecList(String key, String accountCode, String function, String economic, String expNature, String project) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, EXP_NATURE, expNature, PROJECT, project);
    }

    public static List<Map> getVoucherByFunEconExpDutyClassList(String key, String accountCode, String function, String economic, String expNature, String dutyClass) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, EXP_NATURE, expNature, DUTY_CLASS, dutyClass);
    }

    public static List<Map> getVoucherByFunEconExpTwoLevelList(String key, String accountCode, String function, String economic, String expNature, String twoLevel) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, EXP_NATURE, expNature, TWO_LEVEL, twoLevel);
    }

    public static List<Map> getVoucherByFunEconExpLevelProjectList(String key, String accountCode, String function, String economic, String expNature, String twoLevel, String project) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, EXP_NATURE, expNature, TWO_LEVEL, twoLevel, PROJECT, project);
    }

    public static List<Map> getVoucherByFunEconExpLevelDutyClassList(String key, String accountCode, String function, String economic, String expNature, String twoLevel, String dutyClass) {
        return getVoucherList(key, accountCode, FUNCTION, function, ECONOMIC, economic, EXP_NATURE, expNature, TWO_LEVEL, twoLevel, DUTY_CLASS, dutyClass);
    }

    /**
     * The rows of the voucher list named by key whose account code is accountCode and that carry
     * every given assist. key is "type#connection#accountSuitId#financialAccountId[#mode]", as
     * JSUtils builds it; the list is read once per key and, when it has rows, cached under it.
     * assists alternate an assist (one of the constants above) and the code it must have.
     */
    private static List<Map> getVoucherList(String key, String accountCode, Object... assists) {
        String[] parts = key.split("#");
        String connectionName = parts[1];
        String accountSuitId = parts[2];
        int mode = parts.length > 4 ? Integer.parseInt(parts[4]) : -1;
        List<Map> rows = (List<Map>) CacheManagerConfig.getJDKCache().getIfPresent(key);
        if (rows == null) {
            rows = SQLQueryCollectionUtils.getList(connectionName, SqlQueryStatementUtils.getJSMainSql(parts[0], accountSuitId, parts[3], mode));
            if (CollectionUtils.isEmpty(rows)) {
                return rows;
            }
            CacheManagerConfig.getJDKCache().put(key, rows);
        }
        // the values each assist's row column may hold: the code itself, or the ids of the
        // assist table rows that have that code
        Map<String, Set<String>> allowed = new HashMap<>();
        for (int i = 0; i < assists.length; i += 2) {
            String[] assist = (String[]) assists[i];
            String code = (String) assists[i + 1];
            allowed.put(assist[0], assist[1] == null ? Collections.singleton(code)
                    : AssistUtils.getAssistSet(connectionName, accountSuitId, code, assist[2],
                    AssistUtils.getAssistTable(AssistUtils.getAssistName(assist[1])), "id"));
        }
        List<Map> result = new ArrayList<>();
        for (Map row : rows) {
            boolean matched = accountCode.equals(row.get("accountcode"));
            for (Map.Entry<String, Set<String>> assist : allowed.entrySet()) {
                matched = matched && assist.getValue().contains(row.get(assist.getKey()));
            }
            if (matched) {
                result.add(row);
            }
        }
        return result;
    }
}
