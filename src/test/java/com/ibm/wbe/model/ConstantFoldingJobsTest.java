/*
 * Tests that AsExp evaluates expression trees built only from constants when the get*Value methods
 * are passed null. exp sets the method name and adds operands in the order given, and the op
 * overloads wrap a nested expression or a string, long, double or Date constant in an AsOperand.
 * The tests cover arithmetic, dates, strings, equality, and/or, failures on non-constant or
 * malformed trees, and long precision beyond what a double can hold.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbe.common.RuleException;
import com.ibm.wbe.utils.Date;

import org.junit.jupiter.api.Test;

/**
 * Job M7, constant folding: AsExp.get*Value of expressions whose operands are all constants.
 */
class ConstantFoldingJobsTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    /**
     * Operand order is kept, which matters for methods such as DURATION, where later comes before
     * start.
     */
    private static AsExp exp(String method, AsOperand... operands) {
        AsExp exp = new AsExp();
        exp.setMethod(method);
        for (AsOperand operand : operands) {
            exp.add(operand);
        }
        return exp;
    }

    private static AsOperand op(AsExp exp) {
        return new AsOperand(exp);
    }

    private static AsOperand op(String value) {
        return new AsOperand(new AsConstant(value));
    }

    /**
     * Java picks this overload for long literals such as 2L, and picks op(double) for 1.5, so the
     * AsConstant is built from the matching type.
     */
    private static AsOperand op(long value) {
        return new AsOperand(new AsConstant(value));
    }

    private static AsOperand op(double value) {
        return new AsOperand(new AsConstant(value));
    }

    private static AsOperand op(Date value) {
        return new AsOperand(new AsConstant(value));
    }

    @Test
    void constantExpressionsFold() throws Exception {
        // max(1.5, 2.5) * 2 > 4
        AsExp max = exp(AsExp.METHOD.MAX, op(1.5), op(2.5));
        // max(1.5, 2.5) is 2.5, and times 2 gives 5.0, which is greater than 4.
        AsExp times = exp(AsExp.METHOD.MULTIPLY, op(max), op(2L));
        assertEquals(5.0, times.getRealValue(null));
        assertTrue(exp(AsExp.METHOD.GT, op(times), op(4L)).getBooleanValue(null));
        assertEquals(7, exp(AsExp.METHOD.ADD, op(3L), op(4L)).getIntegerValue(null));
        assertEquals("ABC", exp(AsExp.METHOD.TOUPPERCASE, op("abc")).getStringValue(null));

        Date start = new Date(1000L * DAY);
        // A duration of 1.5 days is 129600000 ms, which is 3 × DAY / 2. DURATION of later and
        // start gives 1.5 back.
        AsExp later = exp(AsExp.METHOD.ADDDURATION, op(start), op(1.5));
        assertEquals(new Date(1000L * DAY + 3 * DAY / 2), later.getDateTimeValue(null));
        assertTrue(exp(AsExp.METHOD.BEFORE, op(start), op(later)).getBooleanValue(null));
        assertEquals(1.5, exp(AsExp.METHOD.DURATION, op(later), op(start)).getRealValue(null));

        // "*" in the pattern matches "Order". ISONEOF looks the value up in a comma-separated list
        // string. BETWEENIE holds when the value equals the lower bound.
        assertTrue(exp(AsExp.METHOD.LIKE, op("Order-Item"), op("*-Item")).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.ISONEOF, op(2L), op("1, 2, 3")).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.ISONEOF, op("b"), op("a, b")).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.BETWEENIE, op(1L), op(1L), op(3L)).getBooleanValue(null));
    }

    @Test
    void equalityComparesValues() throws Exception {
        Date date = new Date(1000L * DAY);
        assertTrue(exp(AsExp.METHOD.EQD, op(date), op(new Date(1000L * DAY))).getBooleanValue(null));
        assertFalse(exp(AsExp.METHOD.NEQD, op(date), op(new Date(1000L * DAY))).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.NEQD, op(date), op(new Date(0))).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.EQS, op("abc"), op("abc")).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.EQO, op("abc"), op("abc")).getBooleanValue(null));
        assertFalse(exp(AsExp.METHOD.NEQS, op("abc"), op("abc")).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.NEQO, op("abc"), op("abd")).getBooleanValue(null));
        // A long 2 and a double 2.0 compare as equal.
        assertTrue(exp(AsExp.METHOD.EQ, op(2L), op(2.0)).getBooleanValue(null));
    }

    @Test
    void foldingRules() throws Exception {
        // and/or look at each operand; a field reference is not constant
        assertFalse(exp(AsExp.METHOD.AND, op(exp(AsExp.METHOD.GT, op(2L), op(1L))), op("false")).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.OR, op("false"), op("true"), op("false")).getBooleanValue(null));
        // A field reference has no constant value, so folding throws. An unknown method and ADD
        // with one operand throw too.
        AsExp withField = exp(AsExp.METHOD.ADD, new AsOperand(new AsFieldReference("f")), op(1L));
        assertThrows(RuleException.class, () -> withField.getIntegerValue(null));
        assertThrows(RuleException.class, () -> exp("nosuch", op(1L), op(2L)).getBooleanValue(null));
        assertThrows(RuleException.class, () -> exp(AsExp.METHOD.ADD, op(1L)).getRealValue(null));
    }

    @Test
    void integerValuesAreLongs() throws Exception {
        // 9007199254740993 is 2^53 + 1, the smallest positive integer a double cannot hold. Any
        // trip through a double would return 9007199254740992.
        assertEquals(9007199254740993L, new AsConstant("9007199254740993").getIntegerValue());
        assertEquals(123456789012345679L, exp(AsExp.METHOD.ADD, op(123456789012345678L), op(1L)).getIntegerValue(null));
    }

    @Test
    void integerComparisonsUseLongs() throws Exception {
        // These two values differ by one but are the same as doubles. Each comparison therefore
        // gives the asserted result only if it is done on longs.
        AsOperand big = op(9007199254740993L), less = op(9007199254740992L);
        assertFalse(exp(AsExp.METHOD.EQ, big, less).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.NEQ, big, less).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.GT, big, less).getBooleanValue(null));
        assertFalse(exp(AsExp.METHOD.GTE, less, big).getBooleanValue(null));
        assertTrue(exp(AsExp.METHOD.LT, less, big).getBooleanValue(null));
        assertFalse(exp(AsExp.METHOD.LTE, big, less).getBooleanValue(null));
    }
}
