/*
 * Computes a closing amount as an opening amount plus the amount incurred in the period, reading
 * rows from the "finalAccounts_QC" and "finalAccounts_Incurred" tables for one company code,
 * account suit and period year. run unpacks up to eight positional arguments, requires the first,
 * second and fourth to be strings, and adds getQCAmount to getIncurredAmount. Both helpers turn
 * the subject-code argument into groups of rows in the same three ways and pass each group to an
 * overload of getSubjectAmount. The five-argument overload filters only by the auxiliary rule,
 * while the seven-argument one, used for incurred rows, also filters by month and by state.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 函数定义说明：
 * QM("公司代码","账套ID","科目代码","年份","筛选月份","核算维度","状态","滚存期")
 * 示例：QM("019","2020","112201",[参数]!$period,[参数]!$period,"账龄信息:1-1年")
 */
@EnableMetrics
public class QM extends AbstractFunction {

    /**
     * Only the incurred part sees the month filter, the state and the roll-forward count; subject
     * code, year and auxiliary rule go to both parts.
     */
    @Focus(id = "com.fr.plugin.function.QM", text = "Plugin-finalAccounts_Function_QM", source = Original.PLUGIN)
    public Object run(Object[] values) {
        // Arguments bind by position, and any that are not supplied stay null; for example
        // QM("019","2020","112201") leaves periodYear null, so run returns null.
        Object entCode = null;
        Object accountSuitId = null;
        Object subjectCode = null;
        Object periodYear = null;
        Object filterMonths = null;
        Object assisItems = null;
        Object state = null;
        // Only an Integer in this position changes the count passed to the incurred-amount query;
        // any other value, or none, leaves it at -1.
        Object anachronismCount = null;
        if (values.length > 0) {
            entCode = values[0];
            if (values.length > 1) {
                accountSuitId = values[1];
                if (values.length > 2) {
                    subjectCode = values[2];
                    if (values.length > 3) {
                        periodYear = values[3];
                        if (values.length > 4) {
                            filterMonths = values[4];
                            if (values.length > 5) {
                                assisItems = values[5];
                                if (values.length > 6) {
                                    state = values[6];
                                    if (values.length > 7) {
                                        anachronismCount = values[7];
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        // As in QC, company code, account suit id and period year must be strings, or the result
        // is null. filterMonths is cast to String here, so a fifth argument of any other non-null
        // type throws ClassCastException. Both parts return zero when their data is missing, so the
        // sum is never null once these checks pass.
        if (entCode instanceof String && accountSuitId instanceof String && periodYear instanceof String) {
            //期末 = 期初 + 发生额
    return getQCAmount(entCode,accountSuitId,subjectCode,periodYear,assisItems).add(getIncurredAmount((String)entCode,(String)accountSuitId,subjectCode, (String) periodYear,(String) filterMonths,assisItems,state, anachronismCount));
}else{
    // Reached when the company code, account suit id or period year is missing or not a String, so
    // the cell gets null rather than zero.
    return null;
    }
    }


    /**
     * From database(通过数据库来获取对应的数据)
     * @param entCode
     * @param accountSuitId
     * @param subjectCode（multi-subject codes seperated by comma）
     * @param periodYear
     * @param filterMonths
     * @param assisItems
     * @param state
     * @param anachronismCount
     * @return BigDecimal
     */
    private BigDecimal getIncurredAmount(String entCode, String accountSuitId, Object subjectCode, String periodYear,Object filterMonths, Object assisItems, Object state,  Object anachronismCount){
        // -1 is the default count; getQCAmount always passes -1 itself, so the opening side never
        // uses this argument.
        int anachronism=-1;
        if(anachronismCount instanceof Integer){
            anachronism=(Integer) anachronismCount;
        }

        // Fetches the incurred rows for this company, suit and year, grouped under their
        // "accountCode" value so they can be fetched by subject code below.
        Map<String, List<Map>> accountsSetMap = SQLQueryCollectionUtils.getTableKeyMap(entCode, accountSuitId, periodYear,"finalAccounts_Incurred", "accountCode",anachronism);
        if (accountsSetMap == null) {
            // With no incurred data this part adds zero, so the closing amount then equals the
            // opening amount alone.
            return BigDecimal.ZERO;
        }

        BigDecimal sum = BigDecimal.ZERO;
        // A subject code that is not a String, such as null when only four arguments are given,
        // skips every branch, and the method returns zero.
        if (subjectCode instanceof String) {
            //输入的是科目编码
            String amountField = "amount";
            if (StringUtils.isNotBlank(subjectCode.toString())) {
                //多个科目编码或科目名称用逗号隔开，比如：100201,100202 或 银行存款—工行工业园,银行存款—工行利旧
                Map<String, Set<String>> codeTokenizerMap = CollectionUtils.getTokenizerMap(subjectCode.toString(), "code");
                // Only when the tokenizer returns the single "code" group are its tokens looked up
                // directly as account codes; every other result is matched through
                // assignAccountSubjectMap.
                if (codeTokenizerMap.size() == 1 && codeTokenizerMap.get("code") != null) {

                    for (String code : codeTokenizerMap.get("code")) {
                        // A code with rows of its own is summed directly. A code without rows is
                        // expanded through the subject table "rcm_config_account_subject" into the
                        // set getLeafAccountSet returns, and each of those accounts that has rows
                        // is added; accounts without data add nothing.
                        List<Map> rows = accountsSetMap.get(code);
                        if (rows != null) {
                            sum = sum.add(getSubjectAmount(entCode, accountSuitId, assisItems, filterMonths, state, rows, amountField));
                        } else {
                            //一次性查询下科目下挂的 科目表具体明细科目（把二级科目下的所有明细科目都查询出来放到set集合中去）
                            Set<String> leafAccountSet = AccountSubjectUtils.getLeafAccountSet(entCode, accountSuitId, "rcm_config_account_subject", code);
                            if (leafAccountSet.size() > 0) {
                                for (String account : leafAccountSet) {
                                    rows = accountsSetMap.get(account);
                                    if (rows != null) {
                                        sum = sum.add(getSubjectAmount(entCode, accountSuitId, assisItems, filterMonths, state, rows, amountField));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Both maps start empty and are read only after assignAccountSubjectMap has
                    // run; their rows are summed the same way, so the split does not change how
                    // amounts are filtered.
                    Map<String, List<Map>> hasAssistMap = new HashMap<String, List<Map>>();
                    Map<String, List<Map>> noAssistMap = new HashMap<String, List<Map>>();
                    AccountSubjectUtils.assignAccountSubjectMap(entCode, accountSuitId, "rcm_config_account_subject", accountsSetMap, codeTokenizerMap, hasAssistMap, noAssistMap);
                    if (hasAssistMap.size() > 0) {
                        for (String subjectCodeKey : hasAssistMap.keySet()) {
                            List<Map> rows = hasAssistMap.get(subjectCodeKey);
                            sum = sum.add(getSubjectAmount(entCode, accountSuitId, assisItems, filterMonths, state, rows, amountField));
                        }
                    }
                    if (noAssistMap.size() > 0) {
                        for (String subjectCodeKey : noAssistMap.keySet()) {
                            List<Map> rows = noAssistMap.get(subjectCodeKey);
                            sum = sum.add(getSubjectAmount(entCode, accountSuitId, assisItems, filterMonths, state, rows, amountField));
                        }
                    }
                }
            } else {
                //批量账务信息
                for (String code : accountsSetMap.keySet()) {
                    List<Map> rows = accountsSetMap.get(code);
                    if (rows != null) {
                        sum = sum.add(getSubjectAmount(entCode, accountSuitId, assisItems, filterMonths, state, rows, amountField));
                    }
                }
            }
        }
        return sum;
    }

    /**
     * 期初、期末   （期末=期初+发生）
     * @param entCode
     * @param accountSuitId
     * @param subjectCode
     * @param periodYear
     * @param assisItems
     * @return
     */
    private BigDecimal getQCAmount(Object entCode, Object accountSuitId, Object subjectCode, Object periodYear, Object assisItems) {
        // Opening rows are always queried with -1, the same call QC makes, whatever roll-forward
        // count was given to run.
        Map<String, List<Map>> accountsSetMap = SQLQueryCollectionUtils.getTableKeyMap((String) entCode, (String) accountSuitId, (String) periodYear,"finalAccounts_QC", "accountCode",-1);
        //未获取到科目余额数据，返回0
        if (accountsSetMap == null) {
            // With no opening data this part adds zero, so the result is then the incurred amount
            // alone.
            return BigDecimal.ZERO;
        }

        BigDecimal sum = BigDecimal.ZERO;

        // Subject codes resolve here exactly as in getIncurredAmount, but rows go to the
        // five-argument getSubjectAmount, so month and state filters never narrow the opening
        // amount.
        if (subjectCode instanceof String) {
            //输入的是科目编码
            String amountField = "amount";
            if (StringUtils.isNotBlank(subjectCode.toString())) {
                //多个科目编码或科目名称用逗号隔开，比如：100201,100202 或 银行存款—工行工业园,银行存款—工行利旧
                Map<String, Set<String>> codeTokenizerMap = CollectionUtils.getTokenizerMap(subjectCode.toString(), "code");
                if (codeTokenizerMap.size() == 1 && codeTokenizerMap.get("code") != null) {

                    for (String code : codeTokenizerMap.get("code")) {
                        List<Map> rows = accountsSetMap.get(code);
                        if (rows != null) {
                            sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, assisItems, rows, amountField));
                        } else {
                            //一次性查询下科目下挂的 科目表具体明细科目（把二级科目下的所有明细科目都查询出来放到set集合中去）
                            Set<String> leafAccountSet = AccountSubjectUtils.getLeafAccountSet((String) entCode, (String)accountSuitId, "rcm_config_account_subject", code);
                            if (leafAccountSet.size() > 0) {
                                for (String account : leafAccountSet) {
                                    rows = accountsSetMap.get(account);
                                    if (rows != null) {
                                        sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, assisItems, rows, amountField));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Map<String, List<Map>> hasAssistMap = new HashMap<String, List<Map>>();
                    Map<String, List<Map>> noAssistMap = new HashMap<String, List<Map>>();
                    AccountSubjectUtils.assignAccountSubjectMap((String) entCode, (String) accountSuitId, "rcm_config_account_subject", accountsSetMap, codeTokenizerMap, hasAssistMap, noAssistMap);
                    if (hasAssistMap.size() > 0) {
                        for (String subjectCodeKey : hasAssistMap.keySet()) {
                            List<Map> rows = hasAssistMap.get(subjectCodeKey);
                            sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, assisItems, rows, amountField));
                        }
                    }
                    if (noAssistMap.size() > 0) {
                        for (String subjectCodeKey : noAssistMap.keySet()) {
                            List<Map> rows = noAssistMap.get(subjectCodeKey);
                            sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, assisItems, rows, amountField));
                        }
                    }
                }
            } else {
                //批量账务信息
                for (String code : accountsSetMap.keySet()) {
                    List<Map> rows = accountsSetMap.get(code);
                    if (rows != null) {
                        sum = sum.add(getSubjectAmount((String) entCode, (String)accountSuitId, assisItems, rows, amountField));
                    }
                }
            }
        }

        return sum;
    }

    /**
     * 获得符合条件的科目的值
     *
     * @param entCode
     * @param rows
     * @return
     */
    private BigDecimal getSubjectAmount(String entCode, String accountSuitId, Object assisItems, List<Map> rows, String amountField) {
        // Adds every row's amount, or only rows accepted by AssistUtils.assistMatched when a
        // non-blank auxiliary filter is given. Rows without an amount are skipped. Amounts must be
        // BigDecimal, or the cast throws.
        BigDecimal amountSum = BigDecimal.ZERO;
        for (int j = 0; j < rows.size(); j++) {
            Map dataMap = rows.get(j);
            // A row whose amount is null is skipped before the auxiliary rule is evaluated.
            if (dataMap.get(amountField) != null) {
                BigDecimal currAmount = (BigDecimal) dataMap.get(amountField);
                String assistRule = null;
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

    /**
     * 获得符合条件的科目的值
     *
     * @param entCode
     * @param rows
     * @return
     */
    private BigDecimal getSubjectAmount(String entCode, String accountSuitId, Object assisItems, Object filterMonths, Object state, List<Map> rows, String amountField) {
        // A row is kept only if it passes, in this order, the month set, the state and the
        // auxiliary rule; failing the month or state check skips it with continue. Rows with a
        // null amount are skipped first, and an amount that is not a BigDecimal makes the cast
        // throw.
        BigDecimal amountSum = BigDecimal.ZERO;
        for (int j = 0; j < rows.size(); j++) {
            Map dataMap = rows.get(j);
            if (dataMap.get(amountField) != null) {
                BigDecimal currAmount = (BigDecimal) dataMap.get(amountField);
                String assistRule = null;
                if (assisItems instanceof String && StringUtils.isNotBlank(assisItems.toString())) {
                    assistRule = assisItems.toString();
                }
                //数据筛选转换
                Set<Integer> periodMonths = new HashSet<Integer>();
                // The month set is rebuilt for every row; a non-String or blank filterMonths
                // leaves it empty, which turns month filtering off.
                if(filterMonths instanceof String){
                    if (StringUtils.isNotBlank(filterMonths.toString())) {
                        // A value containing "[" is read as a list: full-width commas become
                        // commas and the brackets are removed, so "[1，3-5]" becomes "1,3-5" and
                        // yields the months {1, 3, 4, 5}. Without a bracket the whole string must
                        // be one integer, so "1,2" throws NumberFormatException.
                        if (filterMonths.toString().indexOf("[") > -1) {//[1,2,3,4,5]
                            //全角转半角
                            String tempPeriodMonth = filterMonths.toString().replaceAll("，", ",").replace("[", "").replace("]", "");
                            String[] periodMonthArr = tempPeriodMonth.split(",");
                            for (int k = 0; k < periodMonthArr.length; k++) {
                                String periodMonth = periodMonthArr[k];
                                if (periodMonth.indexOf("-") > -1) {//1-5
                                    String[] periodMonthRange = periodMonth.split("-");
                                    // A range needs two parts: "3-" splits into one part and adds
                                    // nothing, and "5-3" adds nothing because the start already
                                    // exceeds the end. Parts that are not integers throw
                                    // NumberFormatException.
                                    if (periodMonthRange.length > 1) {
                                        int periodMonthStart = Integer.valueOf(periodMonthRange[0].trim()).intValue();
                                        int periodMonthEnd = Integer.valueOf(periodMonthRange[1].trim()).intValue();
                                        for (; periodMonthStart <= periodMonthEnd; periodMonthStart++) {
                                            periodMonths.add(periodMonthStart);
                                        }
                                    }
                                } else {//5
                                    // A single token such as " 5 " is trimmed and parsed; an empty
                                    // token, as in "[1,,2]", throws NumberFormatException.
                                    periodMonths.add(Integer.valueOf(periodMonth.trim()));
                                }
                            }
                        } else {
                            //5
                            periodMonths.add(Integer.valueOf(filterMonths.toString().trim()));
                        }
                    }
                }

                //按状态过滤
                String doState = null;
                // A null, non-String or blank state turns the state filter off.
                if (state instanceof String) {
                    if (StringUtils.isNotBlank(state.toString())) {
                        doState = state.toString();
                    }
                }

                // With months selected, a row is kept only if its "periodMonth" value is a
                // non-blank string whose integer value is in the set; "03" parses to 3 and so
                // matches month 3, while a non-integer value throws NumberFormatException.
                if(periodMonths.size()>0){ //需要过滤月份
                    String periodMonth = (String)dataMap.get("periodMonth");
                    if(StringUtils.isBlank(periodMonth) || !periodMonths.contains(Integer.valueOf(periodMonth))){
                        continue;
                    }
                }

                if (doState != null) {
                    String stateTemp = (String)dataMap.get("state");
                    // The state comparison is exact and case-sensitive, and a row with a blank
                    // "state" is dropped whenever a state is requested.
                    if (StringUtils.isBlank(stateTemp) || !doState.equals(stateTemp)) {
                        continue;
                    }
                }

                // assistMatched is called only for rows that already passed the month and state
                // filters.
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


    private static Pattern pattern = Pattern.compile(":");

}
