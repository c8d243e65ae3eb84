/*
 * Sums the amount values of voucher rows, held as maps with keys such as "amount", "state" and
 * "generatetype", and gathers such rows from CaffeineCacheManager. The two summing methods take a
 * row list, chain stream filters for the wanted states, generate types or assist-accounting codes,
 * and add the remaining amounts, giving BigDecimal.ZERO when no row is left. The gathering methods
 * take one set of codes per dimension, make one cache lookup for every combination of codes in
 * nested loops, and concatenate the rows into a new list. They return null when a code set fails
 * CollectionUtils.isNotEmpty. All methods are static and the class keeps no state of its own, so
 * calls need no particular order.
 */
package com.fr.plugin.util;

import com.fr.plugin.cache.CaffeineCacheManager;
import com.fr.stable.StringUtils;
import com.fr.third.guava.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * 汇总指标节点、
 */
public class AmountUtils {

    /**
     * 返回list中，满足条件的金额
     */
    public static BigDecimal getListValueAmount(List<Map> list, Set<String> states, Set<String> generateTypes){
        // Starts at zero so that a list rejected by CollectionUtils.isNotEmpty yields zero rather
        // than null.
        BigDecimal totalValue = BigDecimal.ZERO;

        if(CollectionUtils.isNotEmpty(list)) {
            Stream<Map> stream = list.stream();
            // Each filter is added only for a non-empty set, so an empty or missing set places no
            // limit on that column instead of excluding every row.
            if(CollectionUtils.isNotEmpty(states)){
                // A row whose "state" is not among the given states is dropped; because of the
                // cast, a non-String state value throws ClassCastException once the stream runs.
                stream = stream.filter(l -> states.contains((String) l.get("state")));
            }

            if(CollectionUtils.isNotEmpty(generateTypes)){
                stream = stream.filter(l -> generateTypes.contains((String) l.get("generatetype")));
            }
            // Null amounts are removed before adding, since BigDecimal.add throws on null; e.g.
            // matching rows with amounts 10, null and 5 give 15, and if every row was filtered out
            // the empty Optional becomes ZERO. A non-BigDecimal amount throws ClassCastException
            // here.
            totalValue = stream.map(x -> (BigDecimal) x.get("amount")).filter( x -> x != null).
                    reduce((amount1, amount2) -> amount1.add(amount2)).orElse(BigDecimal.ZERO);
        }
        return totalValue;
    }

    /**
     * Sums the amounts of rows that meet every assist-accounting condition in assistMap whose key
     * is not in except, plus the same state and generate-type filters as getListValueAmount. Each
     * entry pairs an assist name with either the marker "NOTNULL" or a code from which AssistUtils
     * builds a set of accepted values.
     */
    public static BigDecimal getAssistAmount(String orgCode, String accountSuitId, Map<String, String> assistMap,
                                             Set except, List<Map> list,
                                             Set<String> states, Set<String> generateTypes){

        BigDecimal totalValue = BigDecimal.ZERO;
        // A null assistMap or except, or a list that fails the emptiness check, skips all work and
        // returns zero.
        if(assistMap != null && except != null && CollectionUtils.isNotEmpty(list)){
            Set<String> keys = assistMap.keySet();
            keys.removeAll(except);   //去除代码取值的辅助核算表
            // If no keys remain after the removal, the result stays zero rather than the sum of
            // all rows, so at least one assist condition must survive for any amount to be
            // counted.
            if(CollectionUtils.isNotEmpty(keys)) {
                // Rows without an amount are dropped up front, which is why the final reduce needs
                // no null filter of its own.
                Stream<Map> stream = list.stream().filter(l -> l.get("amount") != null);
                // The loop only chains filters; the stream is lazy, so the row checks run when
                // reduce is called at the end, while getAssistSet below is called eagerly, once
                // per key, during the loop.
                for (String key : keys) {
                    // Defaults for every key except the two named below; both column names are
                    // handed to AssistUtils.getAssistSet to build the accepted values.
                    String codeColumn = "code";
                    String idColumn = "id";
                    //支出性质、支付方式，对应凭证表的value存放，不是code字段
                    if("支出性质".equals(key) || "支付方式".equals(key)){
                        codeColumn = "value";
                        idColumn = "value";
                    }

                    // The stored value decides the kind of test: the marker "NOTNULL" only demands
                    // a value, anything else is passed on as a code to build an accepted set.
                    String assistCode = assistMap.get(key);
                    //辅助核算有值
                    if("NOTNULL".equals(assistCode)){
                        // The row column read is the assist name from AssistUtils.getAssistName in
                        // lower case; a blank or missing value drops the row, and continue skips
                        // the set lookup because there is no code to look up.
                        stream = stream.filter(l -> StringUtils.isNotBlank((String) l.get(AssistUtils.getAssistName(key).toLowerCase())));
                        continue;
                    }

                    // The accepted set is built from orgCode, accountSuitId and assistCode against
                    // the table that AssistUtils maps this assist name to.
                    Set assistSet = AssistUtils.getAssistSet(orgCode, accountSuitId, assistCode, codeColumn, AssistUtils.getAssistTable(AssistUtils.getAssistName(key)), idColumn);
                    // When the set is empty no filter is added, so that key places no limit on the
                    // rows instead of excluding them all; e.g. with two keys where only one yields
                    // values, only that one narrows the sum.
                    if(CollectionUtils.isNotEmpty(assistSet)){
                        // Rows match by set membership of the raw column value, with no cast, so
                        // the element type of the set must equal the type stored in the row map.
                        stream = stream.filter(l -> assistSet.contains(l.get(AssistUtils.getAssistName(key).toLowerCase())));
                    }
                }

                // The same state and generate-type filters as in getListValueAmount, applied after
                // the assist filters; since each is a plain filter, their order does not change
                // the result.
                if(CollectionUtils.isNotEmpty(states)){
                    stream = stream.filter(l -> states.contains((String) l.get("state")));
                }

                if(CollectionUtils.isNotEmpty(generateTypes)) {
                    stream = stream.filter(l -> generateTypes.contains((String) l.get("generatetype")));
                }

                // After all filters the amounts are added in stream order; e.g. three passing rows
                // with 100, 20.5 and 3 give 123.5, and no passing rows give ZERO.
                totalValue = stream.map(x -> (BigDecimal) x.get("amount")).reduce((amount1, amount2) -> amount1.add(amount2)).orElse(BigDecimal.ZERO);
            }
        }
        return totalValue;
    }

    /**
     * Concatenates the cached rows of every account code under the key. Returns null, not an
     * empty list, when accountCodes is null or empty, so callers must check for null. Rows are
     * appended in set iteration order with no de-duplication.
     */
    public static List getVoucherAccountList(String key, Set<String> accountCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes){
                // One cache lookup per account code; a cached list that fails the emptiness check
                // adds nothing.
                List<Map> tempList = CaffeineCacheManager.getVoucherAccountSubjectInfoList(key, accountCode);
                if(CollectionUtils.isNotEmpty(tempList)){
                    list.addAll(tempList);
                }
            }
        }
        return list;
    }

    /**
     * Gathers rows for every pair of account code and function code: 2 account codes and 3
     * function codes make 6 cache lookups, appended in loop order with account outermost. Rows
     * returned under several pairs are appended each time.
     */
    public static List getVoucherAccountFunctionList(String key, Set<String> accountCodes, Set<String> functionCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)){
            // The returned list is new on each call, while the row maps inside it are the same
            // objects the cache lookups returned.
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    //根据功能分类获取凭证明细
                    List<Map> tempList = CaffeineCacheManager.getVoucherByFunctionList(key, accountCode, functionCode);
                    if(CollectionUtils.isNotEmpty(tempList)){
                        list.addAll(tempList);
                    }

                }
            }
        }

        return list;
    }

    /**
     * Same scheme with a third dimension; lookups number accounts × functions × two-level codes,
     * e.g. 2 × 2 × 3 = 12, and any of the three sets failing the check gives null.
     */
    public static List getVoucherAccFunTwoLevelList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                              Set<String> twoLevelCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(twoLevelCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String twoLevelCode : twoLevelCodes) {
                        //根据功能分类获取凭证明细
                        List<Map> tempList = CaffeineCacheManager.getVoucherByFunctionTwoLevelList(key, accountCode, functionCode, twoLevelCode);
                        if (CollectionUtils.isNotEmpty(tempList)) {
                            list.addAll(tempList);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Three-dimension variant keyed by account, function and expense-nature codes; each set must
     * pass the check or the result is null.
     */
    public static List getVoucherAccFunExpNatureList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                     Set<String> expNatureCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(expNatureCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    // The innermost loop varies fastest, so rows for one account and function code
                    // end up grouped together, ordered by nature code.
                    for(String natureCode : expNatureCodes) {
                        //根据功能分类获取凭证明细
                        List<Map> tempList = CaffeineCacheManager.getVoucherByFunctionExpNatureList(key, accountCode, functionCode, natureCode);
                        if (CollectionUtils.isNotEmpty(tempList)) {
                            list.addAll(tempList);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Four nested dimensions, account, function, expense nature and two-level code; the lookup
     * count is the product of the four set sizes, e.g. 2 × 2 × 2 × 2 = 16, so larger sets multiply
     * cache calls quickly.
     */
    public static List getVoucherAccFunNatureList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                  Set<String> expNatureCodes, Set<String> twoLevelCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(expNatureCodes)  && CollectionUtils.isNotEmpty(twoLevelCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String expNatureCode : expNatureCodes) {
                        for(String twoLevelCode : twoLevelCodes) {
                            //根据功能分类获取凭证明细
                            List<Map> tempList = CaffeineCacheManager.getVoucherByFunExpTwoList(key, accountCode, functionCode, expNatureCode, twoLevelCode);
                            if (CollectionUtils.isNotEmpty(tempList)) {
                                list.addAll(tempList);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Adds project codes as a fifth, innermost dimension to the loops of
     * getVoucherAccFunNatureList; the result is null unless all five sets pass the check.
     */
    public static List getVoucherAccFunNatureProjectList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                  Set<String> expNatureCodes, Set<String> twoLevelCodes, Set<String> projectCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(expNatureCodes)  && CollectionUtils.isNotEmpty(twoLevelCodes)
                && CollectionUtils.isNotEmpty(projectCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String expNatureCode : expNatureCodes) {
                        for(String twoLevelCode : twoLevelCodes) {
                            for(String projectCode : projectCodes) {
                                //根据功能分类获取凭证明细
                                List<Map> tempList = CaffeineCacheManager.getVoucherByFunExpTwoProjectList(key, accountCode, functionCode, expNatureCode, twoLevelCode, projectCode);
                                if (CollectionUtils.isNotEmpty(tempList)) {
                                    list.addAll(tempList);
                                }
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Same five-dimension walk as the project variant, with duty class codes as the innermost
     * loop; passing a single duty class narrows the four-dimension lookup to that class.
     */
    public static List getVoucherAccFunNatureDutyClassList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                         Set<String> expNatureCodes, Set<String> twoLevelCodes, Set<String> dutyClassCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(expNatureCodes)  && CollectionUtils.isNotEmpty(twoLevelCodes)
                && CollectionUtils.isNotEmpty(dutyClassCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String expNatureCode : expNatureCodes) {
                        for(String twoLevelCode : twoLevelCodes) {
                            for(String dutyClass : dutyClassCodes) {
                                //根据功能分类获取凭证明细
                                List<Map> tempList = CaffeineCacheManager.getVoucherByFunExpTwoDutyClassList(key, accountCode, functionCode, expNatureCode, twoLevelCode, dutyClass);
                                if (CollectionUtils.isNotEmpty(tempList)) {
                                    list.addAll(tempList);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Account, function and economic codes; e.g. sets of sizes 1, 2 and 3 give 6 lookups, with
     * rows grouped by function code and then by economic code.
     */
    public static List getVoucherAccFunEconomicList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                    Set<String> economicCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        //根据功能分类获取凭证明细
                        List<Map> tempList = CaffeineCacheManager.getVoucherByFunctionEconomicList(key, accountCode, functionCode, economicCode);
                        if (CollectionUtils.isNotEmpty(tempList)) {
                            list.addAll(tempList);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Adds level codes beneath economic codes; null if any of the four sets fails the check,
     * otherwise a list even when every lookup is empty.
     */
    public static List getVoucherAccFunEconTwoLevelList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                        Set<String> economicCodes, Set<String> levelCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(levelCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String levelCode : levelCodes) {
                            //根据功能分类获取凭证明细
                            List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconTwoLevelList(key, accountCode, functionCode, economicCode, levelCode);
                            if (CollectionUtils.isNotEmpty(tempList)) {
                                list.addAll(tempList);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Account, function, economic and expense codes in four nested loops, outermost first in that
     * order.
     */
    public static List getVoucherAccFunEconExpList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                   Set<String> economicCodes, Set<String> expCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(expCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String expCode : expCodes) {
                            //根据功能分类获取凭证明细
                            List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconExpList(key, accountCode, functionCode, economicCode, expCode);
                            if (CollectionUtils.isNotEmpty(tempList)) {
                                list.addAll(tempList);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Five dimensions ending in project codes; with single-element sets it reduces to exactly one
     * cache lookup.
     */
    public static List getVoucherAccFunEconExpProjecList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                         Set<String> economicCodes, Set<String> expCodes, Set<String> projectCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(expCodes)
                && CollectionUtils.isNotEmpty(projectCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String expCode : expCodes) {
                            for(String projectCode : projectCodes) {
                                //根据功能分类获取凭证明细
                                List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconExpProjecList(key, accountCode, functionCode, economicCode, expCode, projectCode);
                                if (CollectionUtils.isNotEmpty(tempList)) {
                                    list.addAll(tempList);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * Same five-dimension walk as the project variant, with duty class codes innermost in place of
     * project codes.
     */
    public static List getVoucherAccFunEconExpDutyClassList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                         Set<String> economicCodes, Set<String> expCodes, Set<String> dutyClassCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(expCodes)
                && CollectionUtils.isNotEmpty(dutyClassCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String expCode : expCodes) {
                            for(String dutyClass : dutyClassCodes) {
                                //根据功能分类获取凭证明细
                                List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconExpDutyClassList(key, accountCode, functionCode, economicCode, expCode, dutyClass);
                                if (CollectionUtils.isNotEmpty(tempList)) {
                                    list.addAll(tempList);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Five dimensions with level codes innermost; the lookup count is the product of all five set
     * sizes.
     */
    public static List getVoucherAccFunEconExpTwoLevelList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                         Set<String> economicCodes, Set<String> expCodes, Set<String> levelCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(expCodes)
                && CollectionUtils.isNotEmpty(levelCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String expCode : expCodes) {
                            for(String levelCode : levelCodes) {
                                //根据功能分类获取凭证明细
                                List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconExpTwoLevelList(key, accountCode, functionCode, economicCode, expCode, levelCode);
                                if (CollectionUtils.isNotEmpty(tempList)) {
                                    list.addAll(tempList);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * The deepest walk, over six code sets: the lookup count is the product of all six sizes, e.g.
     * 2 to the sixth power gives 64 calls, and every set must pass the check or the result is
     * null.
     */
    public static List getVoucherAccFunEconExpLevelProjectList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                         Set<String> economicCodes, Set<String> expCodes, Set<String> levelCodes,
                                                               Set<String> projectCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(expCodes)
                && CollectionUtils.isNotEmpty(levelCodes) && CollectionUtils.isNotEmpty(projectCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String expCode : expCodes) {
                            for(String levelCode : levelCodes) {
                                for(String projectCode : projectCodes) {
                                    //根据功能分类获取凭证明细
                                    List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconExpLevelProjectList(key, accountCode, functionCode, economicCode, expCode, levelCode, projectCode);
                                    if (CollectionUtils.isNotEmpty(tempList)) {
                                        list.addAll(tempList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Six-dimension variant with duty class codes innermost in place of project codes; its null
     * and ordering rules match getVoucherAccFunEconExpLevelProjectList.
     */
    public static List getVoucherAccFunEconExpLevelDutyClassList(String key, Set<String> accountCodes, Set<String> functionCodes,
                                                         Set<String> economicCodes, Set<String> expCodes, Set<String> levelCodes,
                                                                 Set<String> dutyClassCodes){
        List<Map> list = null;

        if(CollectionUtils.isNotEmpty(accountCodes) && CollectionUtils.isNotEmpty(functionCodes)
                && CollectionUtils.isNotEmpty(economicCodes) && CollectionUtils.isNotEmpty(expCodes)
                && CollectionUtils.isNotEmpty(levelCodes) && CollectionUtils.isNotEmpty(dutyClassCodes)){
            list = Lists.newArrayList();
            for(String accountCode : accountCodes) {
                for (String functionCode : functionCodes) {
                    for(String economicCode : economicCodes) {
                        for(String expCode : expCodes) {
                            for(String levelCode : levelCodes) {
                                for(String dutyClassCode : dutyClassCodes) {
                                    //根据功能分类获取凭证明细
                                    List<Map> tempList = CaffeineCacheManager.getVoucherByFunEconExpLevelDutyClassList(key, accountCode, functionCode, economicCode, expCode, levelCode, dutyClassCode);
                                    if (CollectionUtils.isNotEmpty(tempList)) {
                                        list.addAll(tempList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The caller gets null only when a set failed the initial check; once the loops run, the
        // list is never null, though it may be empty.
        return list;
    }
}
