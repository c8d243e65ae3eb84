/*
 * Distributes data lists from codeListMap into two output maps according to the rows of a subject
 * table loaded through SQLQueryCollectionUtils.getTableValue. A row must pass every column filter
 * in conditionMap. Leaf rows ("leaf_flag" "1") that have data go to leafAccountSubjects. Non-leaf
 * rows ("0") go to accountSubjects when they have their own data. Otherwise their leaf
 * descendants, found by getLeafAccountSet through the comma-separated parent_ids column, go to
 * leafAccountSubjects. The table is read again for each such descendant lookup.
 */
package com.fr.plugin.util;

import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountSubjectUtils {
  /**
   * 根据条件填充相关集合
   * @param conname 连接名
   * @param accountSuitId 账套ID
   * @param tableName 表名
   * @param codeListMap 全局变量
   * @param conditionMap 条件集合
   * @param accountSubjects account——subjects
   * @param leafAccountSubjects leaf——account——subjects
   */
  public static void assignAccountSubjectMap(String conname, String accountSuitId, String tableName, Map<String, List<Map>> codeListMap,
                                             Map<String, Set<String>> conditionMap, Map<String, List<Map>> accountSubjects, Map<String, List<Map>> leafAccountSubjects) {
    // Each row is a map keyed by column name. The "code" column must hold a String, or the cast
    // throws ClassCastException.
    List<Map<String, Object>> assetsList = SQLQueryCollectionUtils.getTableValue(conname, accountSuitId, tableName);
    for (Map<String, Object> map : assetsList) {
      String code = (String) map.get("code");
      // A row passes only if, for every key of conditionMap, the row's value is non-null and its
      // toString is in that key's set. An empty conditionMap lets every row pass. Example: with
      // {"type": {"A","B"}}, a row with type "A" passes, while type "C" or a missing type fails.
      boolean conFlag = true;
      for (String colId : conditionMap.keySet()) {
        if (map.get(colId) == null) {
          conFlag = false;
          break;
        }
        Object val = map.get(colId);
        if (val == null) {
          break;
        } else {
          if (!conditionMap.get(colId).contains(val.toString())) {
            conFlag = false;
          }
        }
      }
      if (conFlag) {//当前科目符合过滤条件
        Object leafFlagObj = map.get("leaf_flag");//是否是叶子节点
        List dataList = codeListMap.get(code);
        // leaf_flag is compared as a String, so a row whose flag is neither "0" nor "1", including
        // a numeric 0 or 1, falls into neither branch and is skipped.
        if ("0".equals(leafFlagObj)) {//非叶子科目
          if (dataList != null && dataList.size() > 0) {//是非叶子科目，但是有非叶子科目的数据,多见于余额变化表的填充
//              这里名字应该不太对。。。。。。
            accountSubjects.put(code, dataList);
          } else {
//              这里会获取所有以提供该科目为父级的所有子级科目
            Set<String> refLeafCodes = getLeafAccountSet(conname, accountSuitId, tableName, code);
            // Only descendants that have a non-empty list in codeListMap are added. Descendant
            // codes missing from the map are skipped without error.
            if (refLeafCodes.size() > 0) {
              for (String refLeafCode : refLeafCodes) {
                dataList = codeListMap.get(refLeafCode);
                if (dataList != null && dataList.size() > 0) {
                  leafAccountSubjects.put(refLeafCode, dataList);
                }
              }
            }
          }
        } else if ("1".equals(leafFlagObj)) {//叶子科目
          if (dataList != null && dataList.size() > 0) {
            // Output maps are keyed by code, so a later row with the same code replaces an earlier
            // entry. The same holds for a leaf reached both directly and through a parent.
            leafAccountSubjects.put(code, dataList);
          }
        }
      }
    }

  }


  /**
   * 根据表中的父级id（parent_ids），获取子级分类。
   * 封装为了集合查询使用代码
   *
   * @param conName        连接公式名
   * @param accountSuitId  账套ID
   * @param codeDictionary 科目表名
   * @param code           科目编码
   * @param codeType       科目查询值的类型（比如有id，code之类的，这里可以传入id，这样获取到的都是以id为建的值）如果为空，则使用的是code。
   * @return 叶子科目集合
   */

  public static Set<String> getLeafAccountSet(String conName, String accountSuitId, String codeDictionary, String code, String... codeType) {
    // Only the first vararg is read, and a blank value keeps the default "code". The chosen column
    // decides which value of each matching row is added to the set.
    String type = "code";
    if (codeType != null && codeType.length > 0 && StringUtils.isNotBlank(codeType[0])) {
      type = codeType[0];
    }
    List<Map<String, Object>> classTable = SQLQueryCollectionUtils.getTableValue(conName, accountSuitId, codeDictionary);//直接返回所有的dictionary值
    Set<String> leafSet = new HashSet<>();
    String parentId = null;
    // A null or empty table yields an empty set, which assignAccountSubjectMap treats as having no
    // descendants.
    if (classTable != null && classTable.size() > 0) {
      for (int i = 0; i < classTable.size(); i++) {
        Map<String, Object> itemMap = classTable.get(i);
        String iCode = (String) itemMap.get("code");
        String iId = (String) itemMap.get("id");
        // The code argument must not be null, because code.equals is called on every row. Every
        // row with this code is processed, and results from all of them build up in one set.
        if (code.equals(iCode)) {
          String iLeafFlag = (String) itemMap.get("leaf_flag");
          if ("1".equals(iLeafFlag)) {
            // The subject itself is included when it is a leaf, so asking for a leaf code returns
            // at least that code's own value.
            leafSet.add((String) itemMap.get(type));
          }
          parentId = iId;
          // A matching row with no id skips the descendant scan.
          if (parentId != null) {
//              通过循环获取到当前科目的所有子科目
            for (int j = 0; j < classTable.size(); j++) {
              Map<String, Object> refItemMap = classTable.get(j);
              String refLeafFlag = (String) refItemMap.get("leaf_flag");
              String parentIds = (String) refItemMap.get("parent_ids");
              if ("1".equals(refLeafFlag)) {
//                  填多级分类的最低级
                if (parentIds != null && ("," + parentIds + ",").indexOf("," + parentId + ",") > -1) {
                  leafSet.add((String) refItemMap.get(type));
                }
              }
            }
          }
        }

      }
    }
    return leafSet;
  }

}
