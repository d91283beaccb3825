/*
 * Stand-in for the rule-language library's BEL syntax codes (com.ibm.rules.brl.bel): the codes
 * this project reads and writes, and None for nodes that carry no code.
 */
package com.ibm.rules.brl.bel;

public enum BELSyntaxCode {
    None,
    // rule parts
    RuleConditions, RuleActions, RuleElseActions,
    // operands
    Collection, ObjectIndex, ObjectEventIndex,
    // durations
    CreateAbsoluteDuration, CreateAbsoluteDurationInDays, CreateRelativeDuration, CreateRelativeDurationInHours,
    CreateRelativeDurationInDays, CreateRelativeDurationInWeeks, CreateRelativeDurationInMonths,
    // timings
    AfterFixedDuration, AfterDurationFromEventOrAction, ScheduledBy, ScheduledFor, NotUntil, Every,
    AtSpecificDateTime,
    // expressions over many objects
    All, Any, SelectAny, AverageAmong, SumAmong, MaximumAmong, MinimumAmong, EarliestAmong, LatestAmong,
    DaysAmong
}
