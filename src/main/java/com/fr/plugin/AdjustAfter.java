/*
 * Report function that totals the "amount" column of rcm_project_money rows for one year, narrowed
 * by optional project, money-source, function-subject and expense-nature filters. Each filter
 * argument is first resolved into a set of row ids by reading its table through
 * SQLQueryCollectionUtils.getTableValue. The subject and expense-nature sets then narrow which
 * projects qualify, and the project and money-source id sets finally pick the money rows to add. A
 * filter set left null means that filter is off, while a non-null empty set matches nothing, so
 * the sets must be built in this order before the sum.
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
 * 调剂后预算
 */
@EnableMetrics
public class AdjustAfter  extends AbstractFunction {

    /**
     * Arguments by position: datasource name, scheme id, project code, year, money source code,
     * subject code, expense nature. Returns a BigDecimal total, or null when a required argument
     * is missing or not a String, or when an amount cannot be parsed.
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
        // Each nested check reads one more position, so an argument past the end of args stays
        // null, which later turns its filter off instead of failing.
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

        // Only datasource name, scheme id and year must be Strings; a non-String optional argument
        // is handled the same as an omitted one.
        if (datasourceName instanceof String && schemeId instanceof String && year instanceof String) {
            String datasourceNameStr = (String)datasourceName;
            String schemeIdStr = (String)schemeId;

            // Stays null when no subject code is given, so projects are not filtered by subject.
            // Once created it stays non-null even if nothing is added, for example when the
            // subject table comes back empty, and an empty set later rejects every project.
            Set<String> subjectIdSet = null;
            if (subjectCode instanceof String && StringUtils.isNotBlank((String) subjectCode)) {
                subjectIdSet = new HashSet<>();
                List<Map<String, String>> functionSubjectList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_config_function_subject");
                if (CollectionUtils.isNotEmpty(functionSubjectList)) {
                    // The rest of this method reads the parsed result as a map from column name to
                    // the set of wanted values for that column.
                    Map<String,Set<String>> tokenizerMap = CollectionUtils.getTokenizerMap(subjectCode.toString(),"code");

                    // Fast path when the parsed map has exactly the key "code": rows are matched
                    // on their code column only.
                    if (tokenizerMap.size() == 1 && tokenizerMap.get("code") != null) {
                        Set<String> codeSet = tokenizerMap.get("code");
                        for (int i=0; i<functionSubjectList.size(); i++) {
                            Map<String,String> functionSubject = functionSubjectList.get(i);
                            String code = functionSubject.get("code");
                            if (codeSet.contains(code)) {
                                String leafFlag = functionSubject.get("leaf_flag");
                                // Rows flagged "1" add their own id, rows flagged "0" are expanded
                                // to their leaves below, and rows with any other or missing flag
                                // are skipped even when their code matches.
                                if ("1".equals(leafFlag)) {
                                    subjectIdSet.add(functionSubject.get("id"));
                                } else if ("0".equals(leafFlag)) {
                                    // The leaf codes returned for this code are mapped back to ids
                                    // by a second full scan of the same list, so each matched
                                    // non-leaf row costs one lookup plus one pass over all subject
                                    // rows.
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
                        // Reached for any other map shape, including an empty map or a single key
                        // other than "code". Each key is matched against the column of the same
                        // name and the hits are unioned. An empty map adds nothing, so the subject
                        // filter then excludes every project.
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
                // A value containing "(" is treated as a list: "(a,b)" loses both parentheses and
                // splits on commas into {"a","b"}. Spaces are not trimmed, so "(a, b)" gives "a"
                // and " b". Without "(" the whole text, commas included, is one value.
                if (((String) expenseNature).contains("(")) {
                    String[] expenseNatureStr = expenseNature.toString().replace("(","").replace(")","").split(",");
                    for (String str : expenseNatureStr) {
                        expenseNatureIdSet.add(str);
                    }
                } else {
                    expenseNatureIdSet.add(expenseNature.toString());
                }
            }

            // A project id is kept only if the project code matches and the project also passes
            // the expense-nature and subject sets built above. An empty project table leaves this
            // set empty, so the total comes out as zero.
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
                            // A null filter set accepts any row; a non-null but empty one accepts
                            // none, because isNotEmpty is checked before contains.
                            if ((expenseNatureIdSet == null || (CollectionUtils.isNotEmpty(expenseNatureIdSet) && expenseNatureIdSet.contains(projectExpenseNature))) &&
                                    (subjectIdSet == null || (CollectionUtils.isNotEmpty(subjectIdSet) && subjectIdSet.contains(functionSubjectId))) &&
                                    codeSet.contains(code)) {
                                projectIdSet.add(id);
                            }
                        }
                    } else {
                        // Same union over keys as for subjects, comparing each project's column
                        // named by the key; the expense-nature and subject checks still apply to
                        // every candidate.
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
                // With no project code but an active subject or expense-nature filter, qualifying
                // projects are picked from all projects. Example: a subject code that matched
                // nothing leaves subjectIdSet empty, so no project qualifies and the total below
                // is zero.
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

            // Money-source ids are matched like project codes but with no further filters; null
            // here lets every money source count.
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

            // Every money row is scanned, and it counts only when its project_id and
            // money_source_id both pass their sets, where a null set lets any value through.
            List<Map<String, String>> projectMoneyList = SQLQueryCollectionUtils.getTableValue(datasourceNameStr, schemeIdStr, "rcm_project_money");
            if (CollectionUtils.isNotEmpty(projectMoneyList)) {
                for (int i=0;i<projectMoneyList.size();i++) {
                    Map<String,String> projectMoneyMap = projectMoneyList.get(i);
                    if ((projectIdSet == null || projectIdSet.contains(projectMoneyMap.get("project_id"))) &&
                            (moneySourceIdSet == null || moneySourceIdSet.contains(projectMoneyMap.get("money_source_id")))) {
                        String yearStr = projectMoneyMap.get("year");
                        // The year is compared as exact text, so the argument and the stored year
                        // must be written the same way; a stray space on either side stops a
                        // match.
                        if (year.toString().equals(yearStr)) {
                            String adjustAfterMoney = projectMoneyMap.get("amount");
                            // Blank amounts are skipped. Amounts "100.50" and "20" add to 120.50,
                            // since BigDecimal keeps the larger scale and does not round.
                            if (StringUtils.isNotBlank(adjustAfterMoney)) {
                                try {
                                    result = result.add(new BigDecimal(adjustAfterMoney));
                                } catch (Exception e) {
                                    FineLoggerFactory.getLogger().debug(e.getMessage());
                                    // One unparseable amount throws away the partial total, and
                                    // the whole call returns null instead of a number.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }

            // Zero rather than null when no money row matches or the money table is empty.
            return result;
        }
        return null;
    }
}
