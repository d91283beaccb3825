/*
 * Stand-in for the rule-language library's BEL tree helper (com.ibm.rules.brl.bel): only the
 * members this project calls.
 */
package com.ibm.rules.brl.bel;

import com.ibm.bdsl.runtime.DSLSemanticNode;

import java.util.EnumSet;

public class BELTreeHelper {
    private static final EnumSet<BELSyntaxCode> DURATIONS = EnumSet.of(BELSyntaxCode.CreateAbsoluteDuration,
            BELSyntaxCode.CreateAbsoluteDurationInDays, BELSyntaxCode.CreateRelativeDuration,
            BELSyntaxCode.CreateRelativeDurationInHours, BELSyntaxCode.CreateRelativeDurationInDays,
            BELSyntaxCode.CreateRelativeDurationInWeeks, BELSyntaxCode.CreateRelativeDurationInMonths);

    private static final EnumSet<BELSyntaxCode> DELAYS = EnumSet.of(BELSyntaxCode.ScheduledFor,
            BELSyntaxCode.NotUntil, BELSyntaxCode.Every);

    private BELTreeHelper() {
    }

    /** @return the syntax code of the node, None when it has none */
    public static BELSyntaxCode getSyntaxCode(DSLSemanticNode node) {
        String code = node.getSyntaxCode();
        return (code != null) ? BELSyntaxCode.valueOf(code) : BELSyntaxCode.None;
    }

    /** @return true for a node that makes a duration */
    public static boolean isDuration(DSLSemanticNode node) {
        return DURATIONS.contains(getSyntaxCode(node));
    }

    /** @return true for a timing node that waits for a delay */
    public static boolean isDelay(DSLSemanticNode node) {
        return DELAYS.contains(getSyntaxCode(node));
    }
}
