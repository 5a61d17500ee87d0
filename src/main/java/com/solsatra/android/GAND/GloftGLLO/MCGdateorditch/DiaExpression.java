/*
 * Evaluates a boolean expression for the owning script. The expression is read from GameScreen's
 * stream as a list of tagged ints and run as postfix code on an int stack. Plain operands are
 * pushed, and operator codes pop one, two or three entries and push a tagged result. Command codes
 * pop their arguments, call the script's executeCommand and push whatever it passes to setResult,
 * 1 by default. References read and write the script's enabledFlags and values, but writes happen
 * only in executing mode, and evaluateExecuting and evaluateQuiet combine arrays of expressions
 * with AND for DiaNode's conditions and actions.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

final class DiaExpression {

    /**
     * Holds the postfix code, tagged by bits 28 to 30. It stays null when the stream gave a count
     * of 0 or less, and then evaluate returns true.
     */
    private int[] codes;
    /**
     * Static and shared by every expression. It is set to 1 before each command call and pushed
     * right after it, so a command's setResult reaches only the expression that called it.
     */
    private static int pendingResult = 0;
    /**
     * Sized to the code count. Each code pushes at most one entry, so the stack can't overflow.
     */
    private int[] stack;
    private int stackTop = 0;
    private DiaScript script;
    /**
     * Set by evaluateExecuting or evaluateQuiet before each run. When false, assign computes its
     * result without writing script state and commands get flag false.
     */
    private boolean executing;

    private static final int TRUE_VALUE  = 1;
    private static final int FALSE_VALUE = 0;

    private int pop() {
        // Assumes the code pushed enough entries; popping an empty stack throws
        // ArrayIndexOutOfBoundsException.
        return stack[--stackTop];
    }

    private boolean evaluate() {
        int i, j;
        int[] args;
        int operatorType, lhsRef, lhsVal, rhsVal, result, rhsRef;

        boolean isValid = true;

        if (codes != null) {
            // stackTop restarts at 0 on each run, so entries left by an earlier run are ignored.
            stackTop = 0;

            for (i = 0; i < codes.length; i++) {
                int code = codes[i];

                if (!isIndexed(code)) {
                    push(code);
                    continue;
                }

                // Bits 29 and 30 both set mark a command, and bit 30 alone marks an operator.
                if ((code & 0x60000000) == 0x60000000) {
                    // Command invocation
                    int opType = extractIndex(code);
                    // The argument count sits in bits 16 to 23 and the command id in the low 16
                    // bits. For example, 0x60030006 calls command 6 with 3 arguments.
                    int argCount = (code >> 16) & 0xFF;

                    args = new int[argCount];
                    pendingResult = 1;
                    // Popping fills args from the end, so args[0] is the first argument pushed.
                    for (j = argCount - 1; j >= 0; j--) {
                        args[j] = resolveValue(pop());
                    }

                    boolean run = executing;
                    // A disabled script skips the call, and the expression still pushes 1.
                    if (script.enabled) {
                        script.executeCommand(opType, args, run);
                    }

                    push(pendingResult);
                } else {
                    operatorType = extractIndex(code);

                    // Types 5, 30, 23 and 25 take one operand, 16 takes three, and every other
                    // type takes two.
                    if ((operatorType != 5) && (operatorType != 30) && (operatorType != 23) && (operatorType != 25)) {
                        if (operatorType == 16) {
                            // Pops in reverse: the last entry pushed is the else value, the one
                            // before it the then value, and the first the condition. With
                            // condition 0, then 7 and else 9, the result is 9.
                            result = pop();
                            rhsVal = pop();
                            lhsVal = pop();
                            // The condition must lack the bit 28 tag, which flag references, 0 or
                            // 1 results and plain immediates do. Otherwise 1 is pushed.
                            if (isLiteral(lhsVal) && (operatorType == 16)) {
                                int controlVal = resolveValue(lhsVal);
                                result = (controlVal == extractIndex(0)) ? result : rhsVal;
                            } else {
                                StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateTernaryOperator() - Invalide DIA data type or operator: ");
                                invalidOp.append(operatorType);
                                result = 1;
                            }
                            push(result);
                        } else {
                            // rhsRef is the top entry and lhsRef the one beneath it, so in ordered
                            // operators rhsVal below holds the left operand and lhsVal the right.
                            // Pushing tagged 8, then tagged 3, then type 11 gives 8 minus 3, which
                            // is 5.
                            rhsRef = pop();
                            boolean lhsOn, rhsOn;
                            lhsRef = pop();
                            // Operands without the bit 28 tag are treated as booleans, any nonzero
                            // value being true. Type 22 is AND, 1 is OR, 19 and 4 test equality
                            // and inequality, and 14 assigns the top value to the flag reference
                            // beneath it.
                            if (isLiteral(rhsRef) && isLiteral(lhsRef)) {
                                lhsOn = (resolveValue(rhsRef) != 0);
                                rhsOn = (resolveValue(lhsRef) != 0);

                                if (operatorType == 22) {
                                    result = ((lhsOn && rhsOn) ? 1 : 0);
                                } else if (operatorType == 1) {
                                    result = (!lhsOn && !rhsOn) ? 0 : 1;
                                } else if (operatorType == 19) {
                                    result = (lhsOn == rhsOn) ? 1 : 0;
                                } else if (operatorType == 4) {
                                    result = (lhsOn != rhsOn) ? 1 : 0;
                                } else if ((operatorType == 14) && isReference(lhsRef)) {
                                    result = assign(lhsRef, lhsOn ? 1 : 0);
                                } else {
                                    result = 1;
                                    StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ");
                                    invalidOp.append(operatorType);
                                }
                            } else if (isVariable(rhsRef) && isVariable(lhsRef)) {
                                lhsVal = resolveValue(rhsRef);
                                rhsVal = resolveValue(lhsRef);

                                if (operatorType == 19) {
                                    result = (rhsVal == lhsVal) ? 1 : 0;
                                } else if (operatorType == 4) {
                                    result = (rhsVal != lhsVal) ? 1 : 0;
                                } else if (operatorType == 17) {
                                    result = (rhsVal > lhsVal) ? 1 : 0;
                                } else if (operatorType == 0) {
                                    result = (rhsVal >= lhsVal) ? 1 : 0;
                                } else if (operatorType == 15) {
                                    result = (rhsVal < lhsVal) ? 1 : 0;
                                } else if (operatorType == 2) {
                                    result = (rhsVal <= lhsVal) ? 1 : 0;
                                } else if (operatorType == 9) {
                                    // Tagging clears bits 28 to 30 and sets bit 28. For example, 3
                                    // + 4 becomes 0x10000007, and -1 becomes 0x9FFFFFFF, which
                                    // extractIndex turns back into -1.
                                    result = (lhsVal + rhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 11) {
                                    result = (rhsVal - lhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 10) {
                                    result = (lhsVal * rhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 12) {
                                    result = (rhsVal / lhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 6) {
                                    result = (rhsVal % lhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 8) {
                                    result = (lhsVal & rhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 28) {
                                    result = (lhsVal | rhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if (operatorType == 24) {
                                    result = (rhsVal ^ lhsVal) & 0x8FFFFFFF | 0x10000000;
                                } else if ((operatorType == 14) && isReference(lhsRef)) {
                                    // Type 14 stores the top value into the variable reference
                                    // beneath it. Compound types combine the target's current
                                    // value with the top value: type 27 on a variable holding 10,
                                    // with 4 on top, stores 6.
                                    result = assign(lhsRef, lhsVal);
                                } else if ((operatorType == 29) && isReference(lhsRef)) {
                                    result = assign(lhsRef, lhsVal + rhsVal);
                                } else if ((operatorType == 27) && isReference(lhsRef)) {
                                    result = assign(lhsRef, rhsVal - lhsVal);
                                } else if ((operatorType == 21) && isReference(lhsRef)) {
                                    result = assign(lhsRef, lhsVal & rhsVal);
                                } else if ((operatorType == 20) && isReference(lhsRef)) {
                                    result = assign(lhsRef, lhsVal | rhsVal);
                                } else if ((operatorType == 7) && isReference(lhsRef)) {
                                    result = assign(lhsRef, rhsVal ^ lhsVal);
                                } else if ((operatorType == 18) && isReference(lhsRef)) {
                                    result = assign(lhsRef, lhsVal * rhsVal);
                                } else if ((operatorType == 26) && isReference(lhsRef)) {
                                    result = assign(lhsRef, rhsVal / lhsVal);
                                } else if ((operatorType == 3) && isReference(lhsRef)) {
                                    result = assign(lhsRef, rhsVal % lhsVal);
                                } else {
                                    result = 1;
                                    StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ");
                                    invalidOp.append(operatorType);
                                }
                            } else {
                                result = 1;
                                StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ");
                                invalidOp.append(operatorType);
                            }
                            push(result);
                        }
                    } else {
                        // Type 5 negates a boolean operand, 30 and 25 take the bitwise complement
                        // and the arithmetic negation of a tagged operand, and 23 pushes a tagged
                        // operand back unchanged.
                        result = pop();
                        if (isLiteral(result)) {
                            if (operatorType == 5) {
                                result = (resolveValue(result) == 0) ? 1 : 0;
                            } else {
                                result = 1;
                                StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ");
                                invalidOp.append(operatorType);
                            }
                        } else if (isVariable(result)) {
                            if (operatorType == 30) {
                                lhsVal = resolveValue(result);
                                result = (~lhsVal) & 0x8FFFFFFF | 0x10000000;
                            } else if (operatorType == 25) {
                                result = (0 - resolveValue(result)) & 0x8FFFFFFF | 0x10000000;
                            } else if (operatorType != 23) {
                                result = 1;
                                StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ");
                                invalidOp.append(operatorType);
                            }
                        } else {
                            result = 1;
                            StringBuffer invalidOp = new StringBuffer(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ");
                            invalidOp.append(operatorType);
                        }
                        push(result);
                    }
                }
            }

            // A run counts as false only when the stack ends with exactly one entry equal to 0. A
            // single tagged result, even a tagged 0, or any other stack depth leaves it true.
            if (stackTop == 1) {
                if ((stack[0] == 1) || (stack[0] == 0)) {
                    isValid = (pop() == 1);
                } else {
                    pop();
                }
            } else {
                StringBuffer invalidOp = new StringBuffer(">>>> Error: Invalid DIA data type + ");
                invalidOp.append(stackTop);
            }
        }

        return isValid;
    }

    /**
     * The ordinal must index script.enabledFlags or script.values, which DiaScript creates with
     * one element each.
     */
    private int resolveValue(int value) {
        int result;

        result = 1;
        if (!isReference(value)) {
            // Immediate values are returned as they are
            result = extractIndex(value);
        } else if (isLiteral(value)) {
            // Flag reference: 1 if the flag is set, else 0
            result = (script.enabledFlags[extractIndex(value)]) ? 1 : 0;
        } else if (isVariable(value)) {
            // Variable reference: ordinal = variable index
            result = script.values[extractIndex(value)];
        } else {
            // Not reached: a reference is either a flag or a variable
            result = 0;
        }

        return result;
    }

    /** Bit 30 set = operator or command code; clear = operand pushed as is. */
    private static boolean isIndexed(int v) {
        return (v & 0x40000000) != 0;
    }

    /** Bit 29 set = reference (flag / variable); clear = integer immediate. */
    private static boolean isReference(int v) {
        return (v & 0x20000000) != 0;
    }

    /** Bit 28 clear = flag (boolean) value. */
    private static boolean isLiteral(int v) {
        return !isVariable(v);
    }

    /** Bit 28 set = variable reference. */
    private static boolean isVariable(int v) {
        return (v & 0x10000000) != 0;
    }

    /**
     * Extracts the ordinal from a tagged value.
     * Operator or command codes (bit 30): lower 16 bits are the ordinal.
     * Otherwise the tag bits 28..30 are cleared, or set again when the
     * sign bit (bit 31) is set, so negative values keep their sign.
     */
    private static int extractIndex(int value) {
        if (isIndexed(value)) {
            return value & 0xFFFF;
        }
        // Values from -2^28 to 2^28-1 survive tagging. For example, 0x10000005 gives 5, and
        // 0x9FFFFFFB gives -5.
        return ((value & 0x80000000) != 0) ? (value | 0x70000000) : (value & 0x8FFFFFFF);
    }

    /**
     * target must be a reference, and its bit 28 picks enabledFlags or values. The return value is
     * what evaluate pushes whether or not the write happens, so quiet runs still see the assigned
     * value in the rest of the expression.
     */
    private int assign(int target, int newValue) {
        int result;

        result = 0;
        int ordinal = extractIndex(target);
        if (isLiteral(target)) {
            if (executing) {
                script.enabledFlags[ordinal] = (newValue != 0);
            }
            // Result is the assigned flag as 1 or 0
            result = (newValue != 0) ? 1 : 0;
        } else if (isVariable(target)) {
            if (executing) {
                script.values[ordinal] = newValue;
            }
            // Tagged like arithmetic results, so later operators treat it as an integer.
            result = (newValue) & 0x8FFFFFFF | 0x10000000;
        }

        return result;
    }

    private void push(int value) {
        stack[stackTop++] = value;
    }

    /**
     * Evaluates every expression in order with no early exit, so each one's writes and commands
     * happen even after one has failed. The result is their AND, and true for a null array.
     */
    static boolean evaluateExecuting(DiaExpression[] expressions) {
        boolean result;
        int i;

        result = true;
        if (expressions != null) {
            result = true;
            for (i = 0; i < expressions.length; i++) {
                expressions[i].executing = true;
                if (!expressions[i].evaluate() || !result) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Works like evaluateExecuting, but writes to flags and values are suppressed and commands get
     * flag false.
     */
    static boolean evaluateQuiet(DiaExpression[] expressions) {
        boolean result;
        int i;

        result = true;
        if (expressions != null) {
            result = true;
            for (i = 0; i < expressions.length; i++) {
                expressions[i].executing = false;
                if (!expressions[i].evaluate() || !result) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Reads from GameScreen's current stream position: a byte count, then for each expression a
     * short code count followed by that many ints. Returns null for a count of 0 or less. An
     * expression whose code count is 0 or less keeps null codes and evaluates to true.
     */
    static DiaExpression[] loadExpressions(DiaScript owner) {
        DiaExpression[] expressions;
        int i, j;
        short codeCount16;

        int exprCount = GameScreen.readByte();
        if (exprCount <= 0) {
            expressions = null;
        } else {
            expressions = new DiaExpression[exprCount];
            for (i = 0; i < exprCount; i++) {
                expressions[i] = new DiaExpression();
                expressions[i].script = owner;
                codeCount16 = (short) GameScreen.readShort();

                expressions[i].codes = null;
                if (codeCount16 > 0) {
                    expressions[i].codes = new int[codeCount16];
                    expressions[i].stack = new int[expressions[i].codes.length];
                    if (expressions[i].codes != null) {
                        for (j = 0; j < expressions[i].codes.length; j++) {
                            expressions[i].codes[j] = GameScreen.readInt();
                        }
                    }
                }
            }
        }

        return expressions;
    }

    /** Sets a new result value for the current command invocation. */
    public static void setResult(int result) {
        // The value is tagged, so setResult(0) pushes 0x10000000, which evaluate's final check
        // does not count as false.
        pendingResult = (result) & 0x8FFFFFFF | 0x10000000;
    }

    /** Clears the pending result. */
    public static void resetResult() {
        pendingResult = 0;
    }
}
