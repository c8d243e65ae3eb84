/*
 * Report function that totals the "adjust_amount" column of rcm_project_money rows for one year,
 * using the same optional filters as AdjustAfter: project, money source, function subject and
 * expense nature. Subject codes and expense natures are resolved into id sets first, and these
 * narrow which projects count. Project and money-source id sets then select the money rows whose
 * values are added. A null set disables its filter, but a created set that stays empty matches
 * nothing, which drives the result to zero.
 */
package com.fr.plugin;

import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.util.AccountSubjectUtils;
import com.fr.plugin.util.CollectionUtils;
import com.fr.plugin.util.SQLQueryCollectionUtils;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 调剂前预算
 */
@EnableMetrics
public class AdjustBefore extends AbstractFunction {

    /**
     * Positions are datasource name, scheme id, project code, year, money source code, subject
     * code and expense nature. The result is a BigDecimal, or null when a required argument is
     * unusable or an adjust_amount value fails to parse.
     */
    @Focus(id = "com.fr.plugin.function.AdjustAfter", text = "Plugin-finalAccounts_Function_AdjustAfter", source = Original.PLUGIN)
    @Override
    public Object run(Object[] args) {
        Object datasourceName = null;
        Object schemeId = null;
        Object projectCode = null;
        Object year = null;
        Object moneySourceCode = null;
        Object subjectCode = null;
        Object expenseNature = null;
        // Trailing arguments may be left out; whatever is not supplied remains null, and each
        // optional filter treats null as switched off.
        if (args.length > 0 ) {
            datasourceName = args[0];
            if (args.length > 1) {
                schemeId = args[1];
                if (args.length > 2) {
                    projectCode = args[2];
                    if (args.length > 3) {
                        year = args[3];
                        if (args.length > 4) {
                            moneySourceCode = args[4];
                            if (args.length > 5) {
                                subjectCode = args[5];
                                if (args.length > 6) {
                                    expenseNature = args[6];
                                }
                            }
                        }
                    }
                }
            }
        }

        // Datasource name, scheme id and year are mandatory Strings; if any is missing or of
        // another type the call ends with null before any table is read.
        if (datasourceName instanceof String && schemeId instanceof String && year instanceof String) {
            String datasourceNameStr = (String)datasourceName;
            String schemeIdStr = (String)schemeId;

            // Null means no subject restriction. When a subject code is supplied the set exists
            // even if it ends up empty, for instance because no subject rows were returned, and an
            // empty set later blocks every project.
            Set<String> subjectIdSet = null;
            if (subjectCode instanceof String && StringUtils.isNotBlank((String) subjectCode)) {
                subjectIdSet = new HashSet<>();
                List<Map<String, String>> functionSubjectList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_config_function_subject");
                if (CollectionUtils.isNotEmpty(functionSubjectList)) {
                    // The subject argument is used from here on as a map from column name to the
                    // values wanted in that column.
                    Map<String,Set<String>> tokenizerMap = CollectionUtils.getTokenizerMap(subjectCode.toString(),"code");

                    // When "code" is the only key, subject rows are compared on their code column
                    // alone.
                    if (tokenizerMap.size() == 1 && tokenizerMap.get("code") != null) {
                        Set<String> codeSet = tokenizerMap.get("code");
                        for (int i=0; i<functionSubjectList.size(); i++) {
                            Map<String,String> functionSubject = functionSubjectList.get(i);
                            String code = functionSubject.get("code");
                            if (codeSet.contains(code)) {
                                String leafFlag = functionSubject.get("leaf_flag");
                                // Leaf rows flagged "1" give their own id directly; non-leaf rows
                                // flagged "0" are expanded to their leaf ids; a row with any other
                                // flag adds nothing.
                                if ("1".equals(leafFlag)) {
                                    subjectIdSet.add(functionSubject.get("id"));
                                } else if ("0".equals(leafFlag)) {
                                    // Each matched non-leaf code triggers one leaf lookup and then
                                    // a full pass over the subject list to turn the leaf codes
                                    // back into ids.
                                    Set<String> leafSet = AccountSubjectUtils.getLeafAccountSet(datasourceNameStr,schemeIdStr,"rcm_config_function_subject",code);
                                    if (CollectionUtils.isNotEmpty(leafSet)) {
                                        for (int j= 0;j<functionSubjectList.size(); j++) {
                                            Map<String,String> functionSubjectTemp = functionSubjectList.get(j);
                                            if (leafSet.contains(functionSubjectTemp.get("code"))) {
                                                subjectIdSet.add(functionSubjectTemp.get("id"));
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        // Also entered when the map is empty or its single key is not "code". Hits
                        // for every key are merged into one set; with no keys nothing is merged,
                        // and the subject filter then rejects all projects.
                        for (String key : tokenizerMap.keySet()) {
                            Set<String> subjectKeySet = tokenizerMap.get(key);
                            for (int i=0; i<functionSubjectList.size(); i++) {
                                Map<String,String> functionSubject = functionSubjectList.get(i);
                                if (subjectKeySet.contains(functionSubject.get(key))) {
                                    String leafFlag = functionSubject.get("leaf_flag");
                                    if ("1".equals(leafFlag)) {
                                        subjectIdSet.add(functionSubject.get("id"));
                                    } else if ("0".equals(leafFlag)) {
                                        String code = functionSubject.get("code");
                                        Set<String> leafSet = AccountSubjectUtils.getLeafAccountSet(datasourceNameStr,schemeIdStr,"rcm_config_function_subject",code);
                                        if (CollectionUtils.isNotEmpty(leafSet)) {
                                            for (int j= 0;j<functionSubjectList.size(); j++) {
                                                Map<String,String> functionSubjectTemp = functionSubjectList.get(j);
                                                if (leafSet.contains(functionSubjectTemp.get("code"))) {
                                                    subjectIdSet.add(functionSubjectTemp.get("id"));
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

            Set<String> expenseNatureIdSet = null;
            if (expenseNature instanceof String && StringUtils.isNotBlank(expenseNature.toString())) {
                expenseNatureIdSet = new HashSet<>();
                // Parenthesised input is split into several values: "(x,y)" becomes {"x","y"}
                // after both brackets are removed. Text without "(" is kept whole, so "x,y" stays
                // a single value, and spaces around commas are kept.
                if (((String) expenseNature).contains("(")) {
                    String[] expenseNatureStr = expenseNature.toString().replace("(", "").replace(")", "").split(",");
                    for (String str : expenseNatureStr) {
                        expenseNatureIdSet.add(str);
                    }
                } else {
                    expenseNatureIdSet.add(expenseNature.toString());
                }
            }

            // Projects are kept only when the code matches and the expense-nature and subject sets
            // built earlier accept them. No project rows means an empty set here and a zero total.
            Set<String> projectIdSet = null;
            if (projectCode instanceof String && StringUtils.isNotBlank((String)projectCode)) {
                projectIdSet = new HashSet<>();
                List<Map<String, String>> projectList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_project");
                if (CollectionUtils.isNotEmpty(projectList)) {
                    Map<String,Set<String>> tokenizerMap = CollectionUtils.getTokenizerMap(projectCode.toString(),"code");
                    if (tokenizerMap.size() == 1 && tokenizerMap.get("code") != null) {
                        Set<String> codeSet = tokenizerMap.get("code");
                        for (int i=0; i<projectList.size(); i++) {
                            Map<String,String> projectMap = projectList.get(i);
                            String id = projectMap.get("id");
                            String code = projectMap.get("code");
                            String projectExpenseNature = projectMap.get("expense_nature");
                            String functionSubjectId = projectMap.get("function_subject_id");
                            // An absent filter (null) passes everything, while an existing but
                            // empty filter passes nothing, because emptiness is tested before
                            // membership.
                            if ((expenseNatureIdSet == null || (CollectionUtils.isNotEmpty(expenseNatureIdSet) && expenseNatureIdSet.contains(projectExpenseNature))) &&
                                    (subjectIdSet == null || (CollectionUtils.isNotEmpty(subjectIdSet) && subjectIdSet.contains(functionSubjectId))) &&
                                    codeSet.contains(code)) {
                                projectIdSet.add(id);
                            }
                        }
                    } else {
                        // Every key is tried against the project column of the same name and the
                        // hits are merged, still subject to the expense-nature and subject checks.
                        for (String key : tokenizerMap.keySet()) {
                            Set<String> codeSet = tokenizerMap.get(key);
                            for (int i=0; i<projectList.size(); i++) {
                                Map<String,String> projectMap = projectList.get(i);
                                String id = projectMap.get("id");
                                String code = projectMap.get(key);
                                String projectExpenseNature = projectMap.get("expense_nature");
                                String functionSubjectId = projectMap.get("function_subject_id");
                                if ((expenseNatureIdSet == null || (CollectionUtils.isNotEmpty(expenseNatureIdSet) && expenseNatureIdSet.contains(projectExpenseNature))) &&
                                        (subjectIdSet == null || (CollectionUtils.isNotEmpty(subjectIdSet) && subjectIdSet.contains(functionSubjectId))) &&
                                        codeSet.contains(code)) {
                                    projectIdSet.add(id);
                                }
                            }
                        }
                    }
                }
            } else if (expenseNatureIdSet != null || subjectIdSet != null) {
                // No project code was given, but a subject or expense-nature filter is active, so
                // every project is checked against those filters alone. If subjectIdSet is empty,
                // this set stays empty and the sum becomes zero.
                projectIdSet = new HashSet<>();
                List<Map<String, String>> projectList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_project");
                for (int i=0; i<projectList.size(); i++) {
                    Map<String,String> projectMap = projectList.get(i);
                    if ((expenseNatureIdSet == null || (CollectionUtils.isNotEmpty(expenseNatureIdSet) && expenseNatureIdSet.contains(projectMap.get("expense_nature")))) &&
                            (subjectIdSet == null || (CollectionUtils.isNotEmpty(subjectIdSet) && subjectIdSet.contains(projectMap.get("function_subject_id"))))) {
                        projectIdSet.add(projectMap.get("id"));
                    }
                }
            }

            // Money sources are resolved to ids the same way as project codes but with no extra
            // conditions; left null, no money source is excluded.
            Set<String> moneySourceIdSet = null;
            if (moneySourceCode instanceof String && StringUtils.isNotBlank((String)moneySourceCode)) {
                moneySourceIdSet = new HashSet<>();
                List<Map<String, String>> moneySourceList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_config_money_source");
                if (CollectionUtils.isNotEmpty(moneySourceList)) {
                    Map<String,Set<String>> tokenizerMap = CollectionUtils.getTokenizerMap(moneySourceCode.toString(),"code");
                    if (tokenizerMap.size() == 1 && tokenizerMap.get("code") != null) {
                        Set<String> codeSet = tokenizerMap.get("code");
                        for (int i=0; i<moneySourceList.size(); i++) {
                            Map<String, String> moneySourceMap = moneySourceList.get(i);
                            String id = moneySourceMap.get("id");
                            if (codeSet.contains(moneySourceMap.get("code"))) {
                                moneySourceIdSet.add(id);
                            }
                        }
                    } else {
                        for (String key : tokenizerMap.keySet()) {
                            Set<String> valueSet = tokenizerMap.get(key);
                            for (int i=0; i<moneySourceList.size(); i++) {
                                Map<String,String> moneySourceMap = moneySourceList.get(i);
                                String id = moneySourceMap.get("id");
                                if (valueSet.contains(moneySourceMap.get(key))) {
                                    moneySourceIdSet.add(id);
                                }
                            }
                        }
                    }
                }
            }

            BigDecimal result = BigDecimal.ZERO;

            // A money row contributes only if both its project_id and its money_source_id pass
            // their sets; a null set accepts any id.
            List<Map<String, String>> projectMoneyList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_project_money");
            if (CollectionUtils.isNotEmpty(projectMoneyList)) {
                for (int i=0;i<projectMoneyList.size();i++) {
                    Map<String,String> projectMoneyMap = projectMoneyList.get(i);
                    if ((projectIdSet == null || projectIdSet.contains(projectMoneyMap.get("project_id"))) &&
                            (moneySourceIdSet == null || moneySourceIdSet.contains(projectMoneyMap.get("money_source_id")))) {
                        String yearStr = projectMoneyMap.get("year");
                        // The year must match the stored text exactly, as no number conversion
                        // happens, so differently formatted years never match.
                        if (year.toString().equals(yearStr)) {
                            String adjustMoney = projectMoneyMap.get("adjust_amount");
                            // Empty adjust_amount values are ignored. Values "3.5" and "1.25" sum
                            // to 4.75, since BigDecimal addition is exact.
                            if (StringUtils.isNotBlank(adjustMoney)) {
                                try {
                                    result = result.add(new BigDecimal(adjustMoney));
                                } catch (Exception e) {
                                    FineLoggerFactory.getLogger().debug(e.getMessage());
                                    // A single malformed adjust_amount makes the method give up
                                    // and return null rather than a partial sum.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }

            // Zero is returned when nothing qualifies, so callers can tell no matching money apart
            // from bad input, which gives null.
            return result;
        }
        return null;
    }
}
