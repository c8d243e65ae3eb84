/*
 * Computes a ledger amount for one or more accounts, optionally narrowed by assistant-accounting
 * dimensions. It covers three amounts: the opening balance, the amount incurred in a period, and
 * the closing amount as the sum of the two. Each public method resolves the account-suite id from
 * the cached financial account for the org and book. It then builds a lookup key from a fixed
 * prefix, the org, the suite id, the book and, for incurred amounts, the period.
 * getAccAssistAmount turns the account text into a code set, reads the dimension JSON and walks a
 * fixed decision tree to pick the AmountUtils list builder that matches the dimensions present.
 * The resulting list is summed either directly or through getAssistAmount, which also receives the
 * dimensions the list builder already applied.
 */
package com.fr.plugin.util;

import com.fr.plugin.cache.CaffeineCacheManager;
import com.fr.stable.StringUtils;
import com.fr.third.guava.collect.Sets;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 利用JS封装去获取值
 *
 */
public class JSUtils {

    /**
     * Returns null when org and book are both blank, when the cache has no account map for them,
     * or when the map has no suite id. Otherwise it returns whatever getAccAssistAmount yields,
     * which is ZERO for a blank account. Both filter sets are passed as null, so the opening
     * amount is never narrowed by exclusion or extra lists.
     */
    public static BigDecimal getQCAmount(String orgCode, String bookCode, String account, String asstCode) {
        // The test uses &&, so a call where only one of org or book is blank still goes on to the
        // cache lookup.
        if (StringUtils.isBlank(orgCode) && StringUtils.isBlank(bookCode)) {
            return null;
        }
        //账套ID
        Map<String, String> accountMap = CaffeineCacheManager.getFinancialAccount(orgCode, bookCode);
        if (accountMap == null) {
            return null;
        }
        // The suite id is read from the "account_suit_id" entry; a missing or blank value aborts
        // with null.
        String accsetid = accountMap.get("account_suit_id");
        if (StringUtils.isBlank(accsetid)) {
            return null;
        }
        // With org "A01", suite "S9" and book "B1", the key is "finalAccountsQC#A01#S9#B1"; it
        // carries no period.
        String key = "finalAccountsQC" + "#" + orgCode + "#" + accsetid
                + "#" + bookCode;
        // 期初
        return getAccAssistAmount(orgCode, account, asstCode, accsetid, key, null, null);
    }

    /**
     * Resolves the suite id the same way as getQCAmount. It turns isNotInclude and other from
     * array-like text into string sets and adds the period to the key. A null period becomes the
     * text "null" in the key. Blank filter texts leave their sets null.
     */
    public static BigDecimal getIncurredAmount(String orgCode, String bookCode, String account, String asstCode, Integer period, String isNotInclude, String other) {
        if (StringUtils.isBlank(orgCode) && StringUtils.isBlank(bookCode)) {
            return null;
        }
        //账套ID
        Map<String, String> accountMap = CaffeineCacheManager.getFinancialAccount(orgCode, bookCode);
        if (accountMap == null) {
            return null;
        }
        String accsetid = accountMap.get("account_suit_id");
        if (StringUtils.isBlank(accsetid)) {
            return null;
        }
        Set<String> columnValueSet = null;
        if (StringUtils.isNotBlank(isNotInclude)) {
            // Strips every double quote and both bracket kinds, then splits on commas. For
            // example, ["a","b"] becomes a,b and then {"a","b"}; duplicates collapse. Items are
            // not trimmed, so ["a", "b"] yields " b" with a leading space.
            columnValueSet = Stream.of(isNotInclude.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", "").split(",")).collect(Collectors.toSet());
        }

        Set<String> changeSet = null;
        if (StringUtils.isNotBlank(other)) {
            // Same parsing as isNotInclude, so the same spacing and duplicate rules hold for the
            // set built from other.
            changeSet = Stream.of(other.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", "").split(",")).collect(Collectors.toSet());
        }

        // With period 3 and the values above, the key is "finalAccountsIncurred#A01#S9#B1#3".
        String key = "finalAccountsIncurred" + "#" + orgCode + "#" + accsetid
                + "#" + bookCode + "#" + period;

        // isNotInclude ends up in columnValueSet and other in changeSet, and getAccAssistAmount
        // takes them in the opposite order.
        // 本期
        return getAccAssistAmount(orgCode, account, asstCode, accsetid, key, changeSet, columnValueSet);
    }

    /**
     * Returns null only when its own org/book guard or suite-id lookup fails. Past that point, a
     * null from either part counts as zero, so the result is never null. The called methods repeat
     * the same guard and cache lookup.
     */
    public static BigDecimal getQMAmount(String orgCode, String bookCode, String account, String asstCode, Integer period, String isNotInclude, String other) {
        if (StringUtils.isBlank(orgCode) && StringUtils.isBlank(bookCode)) {
            return null;
        }
        //账套ID
        Map<String, String> accountMap = CaffeineCacheManager.getFinancialAccount(orgCode, bookCode);
        if (accountMap == null) {
            return null;
        }
        String accsetid = accountMap.get("account_suit_id");
        if (StringUtils.isBlank(accsetid)) {
            return null;
        }
        // The opening part takes no period and no filter texts, so isNotInclude and other only
        // narrow the incurred part.
        BigDecimal qc = getQCAmount(orgCode, bookCode, account, asstCode);
        BigDecimal incur = getIncurredAmount(orgCode, bookCode, account, asstCode, period, isNotInclude, other);

        // For example, an opening amount of null and an incurred amount of 150 give 0 + 150 = 150.
        return Optional.ofNullable(qc).orElse(BigDecimal.ZERO).add(Optional.ofNullable(incur).orElse(BigDecimal.ZERO));
    }

    /**
     * Returns ZERO for a blank account without any lookup, and null when the account text yields
     * no usable codes. Otherwise it returns the amount from the chosen AmountUtils path. changeSet
     * and columnValueSet are passed unchanged to every summing call.
     */
    private static BigDecimal getAccAssistAmount(String orgCode, String account, String asstCode, String accsetid, String key, Set<String> changeSet, Set<String> columnValueSet) {
        // Starting from ZERO is what makes a blank account give zero rather than null.
        BigDecimal amount = BigDecimal.ZERO;
        Set<String> accSet = null;
        if (StringUtils.isNotBlank(account)) {
            Map<String, Set<String>> tokenizerMap = CollectionUtils.getTokenizerMap(account, "code");
            // The account codes are accepted only when the tokenizer returns exactly one group and
            // that group is named "code". Any other shape leaves accSet null, and the method then
            // returns null below.
            if (tokenizerMap.size() == 1 && tokenizerMap.get("code") != null) {
                accSet = tokenizerMap.get("code");
            }
            if (CollectionUtils.isEmpty(accSet)) {
                return null;
            }
            // With blank dimension JSON, the tree is skipped and the account-only list is summed
            // directly further down.
            if (StringUtils.isNotBlank(asstCode)) {
                Map assistMap = JsonUtils.toMap(asstCode);
                //功能科目
                String fun = (String) assistMap.get("功能科目");
                //经济科目
                String eco = (String) assistMap.get("经济科目");
                //支出性质
                String exp = (String) assistMap.get("支出性质");
                //资金来源
                String fund = (String) assistMap.get("资金来源");
                //项目
                String project = (String) assistMap.get("项目");
                //预算层级
                String budget = (String) assistMap.get("预算层级");

                // Collects the names of the dimensions the chosen list builder already applies;
                // only getAssistAmount receives it.
                Set<String> codeSet = Sets.newHashSet();
                // The function subject gates the whole tree and must be a plain value without "{".
                // If it is blank or structured, every other dimension goes to getAssistAmount over
                // the account-only list instead.
                if (StringUtils.isNotBlank(fun) && !fun.contains("{")) {
                    codeSet.add("功能科目");
                    Set<String> assistSet = AssistUtils.getAssistSet(orgCode, accsetid, fun, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("功能科目")), "code");
                    // The economic subject follows the same plain-value rule.
                    if (StringUtils.isNotBlank(eco) && !eco.contains("{")) {
                        codeSet.add("经济科目");
                        Set<String> assistSet1 = AssistUtils.getAssistSet(orgCode, accsetid, eco, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("经济科目")), "code");
                        // The expense-nature set is looked up with "value" in both column
                        // arguments, where the other dimensions use "code".
                        if (StringUtils.isNotBlank(exp) && !exp.contains("{")) {//有支出性质
                            codeSet.add("支出性质");
                            Set<String> assistSet2 = AssistUtils.getAssistSet(orgCode, accsetid, exp, "value", AssistUtils.getAssistTable(AssistUtils.getAssistName("支出性质")), "value");
                            // The fund source follows the opposite rule: it must contain "{" and
                            // tokenize to exactly one group named "two_level". Its set is then
                            // built with "two_level" as the last argument. A plain fund value is
                            // skipped.
                            if (StringUtils.isNotBlank(fund) && fund.contains("{") && CollectionUtils.getAssistTokenizerMap(fund, "code").size() == 1 && CollectionUtils.getAssistTokenizerMap(fund, "code").get("two_level") != null) {
                                codeSet.add("资金来源");
                                Set<String> assistSet3 = AssistUtils.getAssistSet(orgCode, accsetid, fund, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("资金来源")), "two_level");
                                // Project is checked before budget level, so at most one of the
                                // two is applied in any path.
                                if (StringUtils.isNotBlank(project) && !project.contains("{")) {
                                    codeSet.add("项目");
                                    Set<String> assistSet4 = AssistUtils.getAssistSet(orgCode, accsetid, project, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("项目")), "code");
                                    // Each leaf compares the JSON entry count with the number of
                                    // dimensions its path applied, five here. Equal counts mean
                                    // every entry is covered, so the list is summed directly.
                                    // Otherwise the list goes to getAssistAmount with assistMap
                                    // and codeSet. For example, six JSON entries here would take
                                    // the getAssistAmount route.
                                    if (assistMap.size() == 5) {
                                        amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconExpLevelProjectList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3, assistSet4), changeSet, columnValueSet);
                                    } else {
                                        amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconExpLevelProjectList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3, assistSet4), changeSet, columnValueSet);
                                    }
                                } else {
                                    // The budget level is used only when project was not, giving
                                    // the same total of five applied dimensions.
                                    if (StringUtils.isNotBlank(budget) && !budget.contains("{")) {
                                        codeSet.add("预算层级");
                                        Set<String> assistSet4 = AssistUtils.getAssistSet(orgCode, accsetid, budget, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("预算层级")), "code");
                                        if (assistMap.size() == 5) {
                                            amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconExpLevelDutyClassList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3, assistSet4), changeSet, columnValueSet);
                                        } else {
                                            amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconExpLevelDutyClassList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3, assistSet4), changeSet, columnValueSet);
                                        }
                                    } else {
                                        // Function, economic, nature and fund give four applied
                                        // dimensions.
                                        if (assistMap.size() == 4) {
                                            amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconExpTwoLevelList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                        } else {
                                            amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconExpTwoLevelList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                        }
                                    }
                                }
                            } else {
                                // With no usable fund source, the project or budget level is
                                // applied directly after the expense nature.
                                if (StringUtils.isNotBlank(project) && !project.contains("{")) {
                                    codeSet.add("项目");
                                    Set<String> assistSet3 = AssistUtils.getAssistSet(orgCode, accsetid, project, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("项目")), "code");
                                    if (assistMap.size() == 4) {
                                        amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconExpProjecList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                    } else {
                                        amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconExpProjecList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                    }
                                } else {
                                    // Project takes precedence here as well; budget is reached
                                    // only when project is blank or structured.
                                    if (StringUtils.isNotBlank(budget) && !budget.contains("{")) {
                                        codeSet.add("预算层级");
                                        Set<String> assistSet3 = AssistUtils.getAssistSet(orgCode, accsetid, budget, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("预算层级")), "code");
                                        if (assistMap.size() == 4) {
                                            amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconExpDutyClassList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                        } else {
                                            amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconExpDutyClassList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                        }
                                    } else {
                                        // Function, economic and nature alone give three. For
                                        // example, {"功能科目":"201","经济科目":"302","支出性质":"x"} is
                                        // summed directly.
                                        if (assistMap.size() == 3) {
                                            amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconExpList(key, accSet, assistSet, assistSet1, assistSet2), changeSet, columnValueSet);
                                        } else {
                                            amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconExpList(key, accSet, assistSet, assistSet1, assistSet2), changeSet, columnValueSet);
                                        }
                                    }
                                }
                            }
                        } else {
                            //有经济科目，没有支出性质
                            if (StringUtils.isNotBlank(fund) && fund.contains("{") && CollectionUtils.getAssistTokenizerMap(fund, "code").size() == 1 && CollectionUtils.getAssistTokenizerMap(fund, "code").get("two_level") != null) {
                                // In this branch, with no expense nature, project and budget level
                                // are never examined. An entry for either only raises
                                // assistMap.size(), which routes the list to getAssistAmount.
                                codeSet.add("资金来源");
                                Set<String> assistSet2 = AssistUtils.getAssistSet(orgCode, accsetid, fund, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("资金来源")), "two_level");
                                if (assistMap.size() == 3) {
                                    amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconTwoLevelList(key, accSet, assistSet, assistSet1, assistSet2), changeSet, columnValueSet);
                                } else {
                                    amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconTwoLevelList(key, accSet, assistSet, assistSet1, assistSet2), changeSet, columnValueSet);
                                }
                            } else {
                                // Function and economic give two. If the same JSON also held a
                                // structured expense nature, the size would be 3, so
                                // getAssistAmount would receive codeSet {功能科目, 经济科目}.
                                if (assistMap.size() == 2) {
                                    amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunEconomicList(key, accSet, assistSet, assistSet1), changeSet, columnValueSet);
                                } else {
                                    amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunEconomicList(key, accSet, assistSet, assistSet1), changeSet, columnValueSet);
                                }
                            }
                        }
                    } else {
                        // With no usable economic subject, the expense nature becomes the second
                        // applied dimension, and its set is named assistSet1 here.
                        if (StringUtils.isNotBlank(exp) && !exp.contains("{")) {//有支出性质
                            codeSet.add("支出性质");
                            Set<String> assistSet1 = AssistUtils.getAssistSet(orgCode, accsetid, exp, "value", AssistUtils.getAssistTable(AssistUtils.getAssistName("支出性质")), "value");
                            // The fund-source test is the same as above; only the position of its
                            // set in the builder call changes.
                            if (StringUtils.isNotBlank(fund) && fund.contains("{") && CollectionUtils.getAssistTokenizerMap(fund, "code").size() == 1 && CollectionUtils.getAssistTokenizerMap(fund, "code").get("two_level") != null) {
                                codeSet.add("资金来源");
                                Set<String> assistSet2 = AssistUtils.getAssistSet(orgCode, accsetid, fund, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("资金来源")), "two_level");
                                if (StringUtils.isNotBlank(project) && !project.contains("{")) {
                                    codeSet.add("项目");
                                    Set<String> assistSet3 = AssistUtils.getAssistSet(orgCode, accsetid, project, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("项目")), "code");
                                    // Function, nature, fund and project give four.
                                    if (assistMap.size() == 4) {
                                        amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunNatureProjectList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                    } else {
                                        amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunNatureProjectList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                    }
                                } else {
                                    // The budget level replaces the project when the project is
                                    // unusable, again giving four.
                                    if (StringUtils.isNotBlank(budget) && !budget.contains("{")) {
                                        codeSet.add("预算层级");
                                        Set<String> assistSet3 = AssistUtils.getAssistSet(orgCode, accsetid, budget, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("预算层级")), "code");
                                        if (assistMap.size() == 4) {
                                            amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunNatureDutyClassList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                        } else {
                                            amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunNatureDutyClassList(key, accSet, assistSet, assistSet1, assistSet2, assistSet3), changeSet, columnValueSet);
                                        }
                                    } else {
                                        // Function, nature and fund give three.
                                        if (assistMap.size() == 3) {
                                            amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunNatureList(key, accSet, assistSet, assistSet1, assistSet2), changeSet, columnValueSet);
                                        } else {
                                            amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunNatureList(key, accSet, assistSet, assistSet1, assistSet2), changeSet, columnValueSet);
                                        }
                                    }

                                }
                            } else {
                                // Without a usable fund source, project and budget level are not
                                // examined in this branch; function and nature give two.
                                if (assistMap.size() == 2) {
                                    amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunExpNatureList(key, accSet, assistSet, assistSet1), changeSet, columnValueSet);
                                } else {
                                    amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunExpNatureList(key, accSet, assistSet, assistSet1), changeSet, columnValueSet);
                                }
                            }
                        } else {
                            // With neither economic subject nor expense nature, only the fund
                            // source can join the function subject; project and budget level are
                            // not examined.
                            if (StringUtils.isNotBlank(fund) && fund.contains("{") && CollectionUtils.getAssistTokenizerMap(fund, "code").size() == 1 && CollectionUtils.getAssistTokenizerMap(fund, "code").get("two_level") != null) {
                                codeSet.add("资金来源");
                                Set<String> assistSet1 = AssistUtils.getAssistSet(orgCode, accsetid, fund, "code", AssistUtils.getAssistTable(AssistUtils.getAssistName("资金来源")), "two_level");
                                // Function and fund give two.
                                if (assistMap.size() == 2) {
                                    amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccFunTwoLevelList(key, accSet, assistSet, assistSet1), changeSet, columnValueSet);
                                } else {
                                    amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccFunTwoLevelList(key, accSet, assistSet, assistSet1), changeSet, columnValueSet);
                                }
                            } else {
                                //只有功能科目，没有其他辅助项
                                //根据账套ID+科目+功能科目获取数据
                                if (assistMap.size() == 1) {
                                    // For example, {"功能科目":"201"} has size 1 and is summed
                                    // directly from the account-and-function list.
                                    amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccountFunctionList(key, accSet, assistSet), changeSet, columnValueSet);
                                } else {
                                    amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccountFunctionList(key, accSet, assistSet), changeSet, columnValueSet);
                                }
                            }

                        }
                    }

                } else {
                    // Reached when the function subject is blank or structured. codeSet is still
                    // empty here, so getAssistAmount receives the whole JSON map over the
                    // account-only list.
                    amount = AmountUtils.getAssistAmount(orgCode, accsetid, assistMap, codeSet, AmountUtils.getVoucherAccountList(key, accSet), changeSet, columnValueSet);
                }
            } else {
                // Reached when no dimension JSON is given; the account-only list is summed
                // directly.
                amount = AmountUtils.getListValueAmount(AmountUtils.getVoucherAccountList(key, accSet), changeSet, columnValueSet);
            }
        }
        // Reaching this line with a non-blank account means one branch above has replaced the
        // initial ZERO.
        return amount;
    }
}
