/*
 * Sums entries of the first array argument at the positions that pass every (range, operator,
 * criteria) condition that follows. run converts that array to a list, sets one flag per entry to
 * true, walks the remaining arguments three at a time clearing flags on failed comparisons, and
 * finally adds the flagged entries as BigDecimal values. Each range and each criteria may be an
 * array or a single string. An operator may be an array indexed by row or a single string, and
 * only "=" and "!=" have an effect, both using equals.
 */
package com.fr.plugin;

import com.fr.general.FArray;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 函数定义说明：
 * SUMIF(sumRange, range1, operator1, criteria1, range2, operator2, criteria2, ...)
 * 对 sumRange 中同时满足所有条件的值求和，operator 为 "=" 或 "!="。
 * range、operator、criteria 均可为数组或单个字符串。
 */
@EnableMetrics
public class SumIf extends AbstractFunction {

    /**
     * Sums the entries of the first array at positions that satisfy every condition triple (range,
     * operator, criteria). Triples combine as AND: each one can only clear a row's flag, the
     * two-constants case for every row at once.
     */
    @Focus(id = "com.fr.plugin.function.finalAccounts", text = "Plugin-finalAccounts_Function_SumIf", source = Original.PLUGIN)
    public Object run(Object[] values) {
        // Four arguments is the smallest usable call: the sum array plus one triple.
        if (values.length > 3) {
            BigDecimal sum = BigDecimal.ZERO;
            List sourceValues = null;
            if(values[0] instanceof FArray){
                sourceValues = ((FArray) values[0]).toList();
            }

            // (values.length - 1) % 3 == 0 rejects incomplete triples: 4 or 7 arguments pass,
            // while 5 or 6 return null. A first argument that is not an FArray, or an empty one,
            // also returns null.
            if (sourceValues != null && sourceValues.size() > 0 && (values.length - 1) % 3 == 0) {
                int i = 1;
                // Flags start true, so a row that no condition touches is still summed.
                boolean[] sourceFlags  = new boolean[sourceValues.size()];
                for(int j=0;j<sourceValues.size();j++){
                    sourceFlags[j] =true;
                }

                while(i < values.length){
                    if(values[i] instanceof FArray){
                        List sourceRangeTemp = ((FArray) values[i]).toList();
                        // A range array whose length differs from the sum array is skipped as a
                        // whole, so that triple clears no flag.
                        if(sourceValues != null && sourceValues.size() >0 && sourceRangeTemp.size() == sourceValues.size()){
                            if(values[i+2] instanceof FArray){
                               List criteriaValues =  ((FArray) values[i+2]).toList();
                               // Array criteria are compared element by element with the range
                               // entry at the same position; a criteria array of a different
                               // length makes this triple do nothing.
                               if(criteriaValues!=null && criteriaValues.size() == sourceRangeTemp.size()){
                                   for(int j=0;j< criteriaValues.size();j++){
                                      Object criteria = criteriaValues.get(j);
                                      Object temp = sourceRangeTemp.get(j);
                                      // A null on either side leaves the flag unchanged for this
                                      // triple, so a null cell is not excluded by it.
                                      if(criteria!=null && temp!=null){
                                          // An operator array is indexed by row position. A
                                          // missing operator, one other than "=" or "!=", or one
                                          // that is not a string, leaves the flag unchanged.
                                          if(values[i+1] instanceof FArray){
                                              List operator = ((FArray) values[i+1]).toList();
                                              if(j < operator.size() && operator.get(j) instanceof String){
                                                  String opTemp = (String)operator.get(j);
                                                  if("=".equals(opTemp)){
                                                      // equals also compares type: a String "1" never
                                                      // equals an Integer 1, so under "=" such a row loses
                                                      // its flag, and under "!=" it keeps it.
                                                      if(!criteria.equals(temp)){
                                                          sourceFlags[j] = false;
                                                      }
                                                  }else if("!=".equals(opTemp)){
                                                      if(criteria.equals(temp)){
                                                          sourceFlags[j] = false;
                                                      }
                                                  }
                                              }
                                          }else if(values[i+1] instanceof String){
                                              String opTemp = (String)values[i+1];
                                              if("=".equals(opTemp)){
                                                  if(!criteria.equals(temp)){
                                                      sourceFlags[j] = false;
                                                  }
                                              }else if("!=".equals(opTemp)){
                                                  if(criteria.equals(temp)){
                                                      sourceFlags[j] = false;
                                                  }
                                              }
                                          }
                                      }
                                   }
                               }
                            }else if(values[i+2] instanceof String ){
                                // One criteria string is compared with every range entry; for
                                // example, range {"A","B","A"} with "=" and "A" keeps rows 0 and 2
                                // and clears row 1.
                                String criteria =(String) values[i+2];
                                for(int j=0;j< sourceRangeTemp.size();j++){
                                    Object temp = sourceRangeTemp.get(j);
                                    if(criteria!=null && temp!=null){
                                        if(values[i+1] instanceof FArray){
                                            List operator = ((FArray) values[i+1]).toList();
                                            if(j < operator.size() && operator.get(j) instanceof String){
                                                String opTemp = (String)operator.get(j);
                                                if("=".equals(opTemp)){
                                                    if(!criteria.equals(temp)){
                                                        sourceFlags[j] = false;
                                                    }
                                                }else if("!=".equals(opTemp)){
                                                    if(criteria.equals(temp)){
                                                        sourceFlags[j] = false;
                                                    }
                                                }
                                            }
                                        }else if(values[i+1] instanceof String){
                                            String opTemp = (String)values[i+1];
                                            if("=".equals(opTemp)){
                                                if(!criteria.equals(temp)){
                                                    sourceFlags[j] = false;
                                                }
                                            }else if("!=".equals(opTemp)){
                                                if(criteria.equals(temp)){
                                                    sourceFlags[j] = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else if(values[i] instanceof String){
                        // A string range is one constant compared with criteria[j] for each row j;
                        // here the criteria array must match the length of the sum array, not of a
                        // range.
                        String sourceRangeTemp = (String)values[i];
                        if(values[i+2] instanceof FArray){
                            List criteriaValues =  ((FArray) values[i+2]).toList();
                            if(criteriaValues!=null && criteriaValues.size() == sourceValues.size()){
                                for(int j=0;j< criteriaValues.size();j++){
                                    Object criteria = criteriaValues.get(j);
                                    if(criteria!=null && sourceRangeTemp!=null){
                                        if(values[i+1] instanceof FArray){
                                            List operator = ((FArray) values[i+1]).toList();
                                            if(j < operator.size() && operator.get(j) instanceof String){
                                                String opTemp = (String)operator.get(j);
                                                if("=".equals(opTemp)){
                                                    if(!criteria.equals(sourceRangeTemp)){
                                                        sourceFlags[j] = false;
                                                    }
                                                }else if("!=".equals(opTemp)){
                                                    if(criteria.equals(sourceRangeTemp)){
                                                        sourceFlags[j] = false;
                                                    }
                                                }
                                            }
                                        }else if(values[i+1] instanceof String){
                                            String opTemp = (String)values[i+1];
                                            if("=".equals(opTemp)){
                                                if(!criteria.equals(sourceRangeTemp)){
                                                    sourceFlags[j] = false;
                                                }
                                            }else if("!=".equals(opTemp)){
                                                if(criteria.equals(sourceRangeTemp)){
                                                    sourceFlags[j] = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(values[i+2] instanceof String ){
                            String criteria =(String) values[i+2];
                            // Two constants are compared only with a single string operator; an
                            // operator array here leaves all flags unchanged.
                            if(values[i+1] instanceof String){
                                String opTemp = (String)values[i+1];
                                boolean flag =true;
                                if("=".equals(opTemp)){
                                    if(!criteria.equals(sourceRangeTemp)){
                                        flag = false;
                                    }
                                }else if("!=".equals(opTemp)){
                                    if(criteria.equals(sourceRangeTemp)){
                                        flag = false;
                                    }
                                }
                                //两个常量比较，结果作用于所有行
                                for(int j=0;j< sourceValues.size();j++){
                                    sourceFlags[j] = sourceFlags[j] && flag;
                                }
                            }
                        }
                    }
                    // Each pass consumes one triple. The break after i passes 1000 means i runs
                    // over 1, 4, up to 1000, so at most 334 triples are evaluated and any later
                    // arguments are ignored.
                    i+=3;
                    if(i>1000)break;
                }

                //计算金额
                for(int k=0;k< sourceValues.size();k++){
                    // Null entries and cleared rows are skipped.
                    Object sourceValue = sourceValues.get(k);
                    if(sourceValue != null && sourceFlags[k]){
                        try{
                            // Entries are parsed from their string form; "0" and blank strings
                            // count as zero, and a string BigDecimal cannot parse, such as "abc",
                            // prints the stack trace and makes the whole result null.
                            sum =sum.add(
                                    !"0".equals(sourceValue.toString()) && !StringUtils.isBlank(sourceValue.toString()) ?
                                    new BigDecimal(sourceValue.toString()): BigDecimal.ZERO);
                        }catch (Exception e){
                            e.printStackTrace();
                            return null;
                        }
                    }
                }

                return sum;

            }
        }
        // Fewer than four arguments, or a failure of the checks above, ends here with null.
        return null;
    }

}
