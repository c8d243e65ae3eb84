/*
 * Formula function that passes a suit id, month, code and sub-assist code to JSUtils.getQCAmount
 * and returns its amount.
 */
package com.fr.plugin;

import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.plugin.util.JSUtils;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.script.AbstractFunction;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.util.Optional;

@EnableMetrics
public class JSQC extends AbstractFunction {

    @Focus(id = "com.fr.plugin.function.JSQC", text = "Plugin-finalAccounts_Function_JSQC", source = Original.PLUGIN)
    @Override
    public Object run(Object[] objs) {
        int i = 0;
        Object suitId = null, month = null, code = null, subAssCode = null;
        if (objs.length > i) {
            suitId = objs[i++];
            if (objs.length > i) {
                month = objs[i++];
                if (objs.length > i) {
                    code = objs[i++];
                    if (objs.length > i) {
                        subAssCode = objs[i++];
                    }
                }
            }
        }
        // Returns null when the suit id or month is not a non-blank String. Code and sub-assist
        // code may be absent and are then passed as empty strings.
        if (!(suitId instanceof String) || !(month instanceof String) || !StringUtils.isNotBlank((String) suitId) || !StringUtils.isNotBlank((String) month)) {
            return null;
        }
        BigDecimal result = JSUtils.getQCAmount(
                suitId.toString(),
                month.toString(),
                Optional.ofNullable(code).map(Object::toString).orElse(StringUtils.EMPTY),
                Optional.ofNullable(subAssCode).map(Object::toString).orElse(StringUtils.EMPTY)
        );
        // A null or zero amount returns null instead of a number. This includes a zero with any
        // scale, such as 0.00.
        if(result == null || result.compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        return result;
    }
}
