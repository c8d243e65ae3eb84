/*
 * Formula function that passes its arguments to JSUtils.getIncurredAmount and returns the amount.
 * It returns null when the suit id or month is missing or blank, or when the amount is null or
 * zero.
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
public class JSIncurred extends AbstractFunction {

    @Focus(id = "com.fr.plugin.function.JSIncurred", text = "Plugin-finalAccounts_Function_JSIncurred", source = Original.PLUGIN)
    @Override
    public Object run(Object[] objs) {
        // i advances through the positions suit id, month, code, sub-assist code, ext, incurred
        // month and balance direction. Absent trailing arguments stay null.
        int i = 0;
        Object suitId = null, month = null, code = null, subAssCode = null, ext = null, incurredHappenedMonth = null, balanceDirection = null;
        if (objs.length > i) {
            suitId = objs[i++];
            if (objs.length > i) {
                month = objs[i++];
                if (objs.length > i) {
                    code = objs[i++];
                    if (objs.length > i) {
                        subAssCode = objs[i++];
                        if (objs.length > i) {
                            ext = objs[i++];
                            if (objs.length > i) {
                                incurredHappenedMonth = objs[i++];
                                if (objs.length > i) {
                                    balanceDirection = objs[i++];
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!(suitId instanceof String) || !(month instanceof String) || !StringUtils.isNotBlank((String) suitId) || !StringUtils.isNotBlank((String) month)) {
            return null;
        }
        // ext is read fifth but passed last. A missing code, sub-assist code, direction or ext
        // becomes an empty string. The incurred month becomes -1 when it is absent or a blank
        // string. A non-blank string is parsed with Integer.valueOf, and any other value is cast
        // to Integer.
        BigDecimal result = JSUtils.getIncurredAmount(
                suitId.toString(),
                month.toString(),
                Optional.ofNullable(code).map(Object::toString).orElse(StringUtils.EMPTY),
                Optional.ofNullable(subAssCode).map(Object::toString).orElse(StringUtils.EMPTY),
                Optional.ofNullable(incurredHappenedMonth).map(o -> (o instanceof String) ? StringUtils.isNotBlank(o.toString()) ? Integer.valueOf(o.toString()) : -1 : (Integer) o).orElse(-1),
                Optional.ofNullable(balanceDirection).map(Object::toString).orElse(StringUtils.EMPTY),
                Optional.ofNullable(ext).map(Object::toString).orElse(StringUtils.EMPTY)
        );
        // Zero is tested with compareTo, which ignores scale, so 0.00 also returns null.
        if(result == null || result.compareTo(BigDecimal.ZERO) == 0){
            return null;
        }
        return result;
    }
}
