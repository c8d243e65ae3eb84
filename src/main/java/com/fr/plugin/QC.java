package com.fr.plugin;

import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.plugin.util.AccountSubjectUtils;
import com.fr.plugin.util.AssistUtils;
import com.fr.plugin.util.CollectionUtils;
import com.fr.plugin.util.SQLQueryCollectionUtils;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 函数定义说明：
 * QC("公司代码","账套ID","科目代码","年份","辅助核算项（例如：账龄信息:0-12月，或 账龄信息:0-12月，期初2}）")
 *
 * 使用示例:QC("019","2020","100201","202012","应收账款:非关联单位")
 */
@EnableMetrics
public class QC extends AbstractFunction {

    /**
     * QC sums the "amount" column of the "finalAccounts_QC" rows for one company code, account suit
     * and period year. Subject codes and auxiliary items can narrow the rows. Arguments that are left out
     * stay null.
     */
    @Focus(id = "com.fr.plugin.function.QC", text = "Plugin-finalAccounts_Function_QC", source = Original.PLUGIN)
    public Object run(Object[] values) {
        Object entCode = null;
        Object accountSuitId = null;
        Object subjectCode = null;
        Object periodYear = null;
        Object filterItems = null;

        if (values.length > 0) {
            entCode = values[0];
            if (values.length > 1) {
                accountSuitId = values[1];
                if (values.length > 2) {
                    subjectCode = values[2];
                    if (values.length > 3) {
                        periodYear = values[3];
                        if (values.length > 4) {
                            filterItems = values[4];
                        }
                    }
                }
            }
        }

        // Company code, account suit id and period year must all be strings. Any other type, or a
        // missing one, gives null instead of a number.
        if (entCode instanceof String && accountSuitId instanceof String && periodYear instanceof String) {
            Map<String, List<Map>> accountsSetMap = SQLQueryCollectionUtils.getTableKeyMap((String) entCode, (String) accountSuitId, (String) periodYear, "finalAccounts_QC", "accountCode", -1);
            //未获取到期初期末
            if (accountsSetMap == null) {
                // When no balance data exists for this company, account suit and period year, the
                // result is 0 rather than an error.
                return 0;
            }


            BigDecimal sum = BigDecimal.ZERO;

            // A subject code that is not a string, including an omitted one, skips every branch,
            // so the result is zero.
            if (subjectCode instanceof String) {
                //输入的是科目编码
                String amountField = "amount";
                if (StringUtils.isNotBlank(subjectCode.toString())) {
                    //多个科目编码或科目名称用逗号隔开，比如：100201,100202 或 银行存款—工行工业园,银行存款—工行利旧
                    Map<String, Set<String>> codeTokenizerMap = CollectionUtils.getTokenizerMap(subjectCode.toString(), "code");
                    // When only plain codes are given, each code is looked up directly. A code
                    // with no rows of its own falls back to its leaf accounts, so a parent code
                    // totals whatever children have data.
                    if (codeTokenizerMap.size() == 1 && codeTokenizerMap.get("code") != null) {

                        for (String code : codeTokenizerMap.get("code")) {
                            List<Map> rows = accountsSetMap.get(code);
                            if (rows != null) {
                                sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, filterItems, rows, amountField));
                            } else {
                                // Leaf accounts without rows in this period add nothing, and an
                                // empty leaf set adds nothing either.
                                Set<String> leafAccountSet = AccountSubjectUtils.getLeafAccountSet((String) entCode, (String)accountSuitId, "rcm_config_account_subject", code);
                                if (leafAccountSet.size() > 0) {
                                    for (String account : leafAccountSet) {
                                        rows = accountsSetMap.get(account);
                                        if (rows != null) {
                                            sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, filterItems, rows, amountField));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // For names or mixed input, the helper fills both maps from
                        // accountsSetMap. Both maps are then summed the same way.
                        Map<String, List<Map>> hasAssistMap = new HashMap<String, List<Map>>();
                        Map<String, List<Map>> noAssistMap = new HashMap<String, List<Map>>();
                        AccountSubjectUtils.assignAccountSubjectMap((String) entCode, (String) accountSuitId, "rcm_config_account_subject", accountsSetMap, codeTokenizerMap, hasAssistMap, noAssistMap);
                        if (hasAssistMap.size() > 0) {
                            for (String subjectCodeKey : hasAssistMap.keySet()) {
                                List<Map> rows = hasAssistMap.get(subjectCodeKey);
                                sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, filterItems, rows, amountField));
                            }
                        }
                        if (noAssistMap.size() > 0) {
                            for (String subjectCodeKey : noAssistMap.keySet()) {
                                List<Map> rows = noAssistMap.get(subjectCodeKey);
                                sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, filterItems, rows, amountField));
                            }
                        }
                    }
                } else {
                    //批量账务信息
                    for (String code : accountsSetMap.keySet()) {
                        // A blank subject code totals every account present in the period.
                        List<Map> rows = accountsSetMap.get(code);
                        if (rows != null) {
                            sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, filterItems, rows, amountField));
                        }
                    }
                }
            }

            return sum;
        } else {
            return null;
        }
    }


    /**
     * 获得符合条件的科目的值
     *
     * @param entCode
     * @param rows
     * @return
     */
    private BigDecimal getSubjectAmount(String entCode, String accountSuitId, Object assisItems, List<Map> rows, String amountField) {
        // Adds the amounts of all rows. With a non-blank auxiliary filter, only rows that
        // AssistUtils.assistMatched accepts are added. Rows without an amount are skipped, and an
        // amount that is not a BigDecimal makes the cast throw. An empty list gives zero.
        BigDecimal amountSum = BigDecimal.ZERO;
        for (int j = 0; j < rows.size(); j++) {
            Map dataMap = rows.get(j);
            if (dataMap.get(amountField) != null) {
                BigDecimal currAmount = (BigDecimal) dataMap.get(amountField);
                String assistRule = null;
                // A blank or non-string filter applies no filtering.
                if (assisItems instanceof String && StringUtils.isNotBlank(assisItems.toString())) {
                    assistRule = assisItems.toString();
                }
                if (assistRule != null) {
                    //根据过滤条件计算
                    if (AssistUtils.assistMatched(entCode, accountSuitId, assistRule, dataMap)) {
                        if (currAmount != null) {
                            amountSum = amountSum.add(currAmount);
                        }
                    }
                } else {
                    if (currAmount != null) {
                        amountSum = amountSum.add(currAmount);
                    }
                }
            }
        }
        return amountSum;
    }
}
