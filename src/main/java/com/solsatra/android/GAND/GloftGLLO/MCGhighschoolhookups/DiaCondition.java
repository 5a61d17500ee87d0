/*
 * Evaluates a postfix list of tagged 32-bit words against its owning ScriptRunner's values and
 * flags. Each word is either pushed as an operand or, when it carries the constant tag, acts as a
 * unary, ternary or binary operator or as a function call that pops its parameters and invokes the
 * owner's executeFunction. Operands with the function tag refer to runner storage (values when the
 * variable tag is set, flags otherwise), while other operands are literals. loadAll builds
 * conditions from the open resource, and evaluateNoWrite or evaluateWithWrite runs a group, the
 * latter storing assignments and passing blocking true to function calls.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

final class DiaCondition {
    /**
     * Shared by every instance: set to 1 before each function call, possibly replaced through
     * setResult during executeFunction, then pushed as the call's value.
     */
    public static int result;

    /**
     * Boolean true on the stack; false is plain 0.
     */
    private static final int ONE;
    /**
     * Sized by loadAll to the word count; each word adds at most one net entry, so depth never
     * exceeds that size.
     */
    private int[] stack;
    private int stackTop = 0;
    private int[] dataWords;
    /**
     * Set by the evaluate entry points before execute; when false, assignments compute their
     * result without storing it and function calls receive blocking false.
     */
    private boolean writeMode;
    private ScriptRunner owner;

    private static boolean isConstant(int word) {
        return (word & 1073741824) != 0;
    }

    /**
     * Tests the tag that makes an operand refer to owner storage rather than carry a literal.
     */
    private static boolean isFunction(int word) {
        return (word & 536870912) != 0;
    }

    /**
     * Tests the tag that separates integer words (values) from boolean words (flags).
     */
    private static boolean isVariable(int word) {
        return (word & 268435456) != 0;
    }
    private static boolean isNotVariable(int word) {
        return !isVariable(word);
    }
    // Operator words carry a 16-bit id; other words carry a 28-bit value whose sign bit is restored here.
    private static int valueOf(int word) {
        if (isConstant(word)) {
            return word & 65535;
        }
        // Example: -3 in tagged form keeps its sign bit, but bits 28 to 30 have been overwritten;
        // ORing in 1879048192 sets those bits again and gives back -3, while tagged 5 masks down
        // to 5.
        if ((word & -2147483648) != 0) {
            return 1879048192 | word;
        }
        return word & 268435455;
    }
    /**
     * The target selects a flag slot when it lacks the variable tag and a values slot otherwise,
     * indexed by valueOf. It stores only in write mode but always returns the assigned value in
     * stack form: ONE or 0 for flags, a variable-tagged int for values.
     */
    private int assign(int word, int value) {
        int operatorId = valueOf(word);

        if (isNotVariable(word)) {
            if (this.writeMode)
                this.owner.flags[operatorId] = value != 0;
            if (value != 0)
                return ONE;
            return 0;
        }
        if (isVariable(word)) {
            if (this.writeMode)
                this.owner.values[operatorId] = value;
            // Clears bits 28 to 30, keeps the sign bit and low 28 bits, then sets the variable
            // tag, the form valueOf reverses; for example 7 becomes 268435463.
            return 268435456 | value & -1879048193;
        }
        return 0;
    }
    private void push(int word) {
        this.stack[this.stackTop++] = word;
    }
    private int pop() {
        return this.stack[--this.stackTop];
    }
    /**
     * execute is called before success is tested, so every condition runs even after one fails;
     * returns true for a null array and otherwise only when every condition succeeded.
     */
    static boolean evaluateNoWrite(DiaCondition[] dias) {
        boolean success = true;
        if (dias != null)
            for (int i = 0; i < dias.length; i++) {
                dias[i].writeMode = false;
                success = (dias[i].execute()) && success;
            }
        return success;
    }
    /**
     * Same loop, but assignments are stored and function calls get blocking true.
     */
    static boolean evaluateWithWrite(DiaCondition[] dias) {
        boolean success = true;
        if (dias != null)
            for (int i = 0; i < dias.length; i++) {
                dias[i].writeMode = true;
                success = (dias[i].execute()) && success;
            }
        return success;
    }
    // Runs the postfix word list on the stack; fails only when the single result is false.
    private boolean execute() {
        if (this.dataWords != null) {
            // The stack is emptied at the start of every run, so leftovers from an earlier run
            // never count.
            this.stackTop = 0;
            for (int i = 0; i < this.dataWords.length; i++) {
                int nextValue;
                int value;
                int word = this.dataWords[i];

                if (isConstant(word)) {
                    // Constant and function tags together (1073741824 + 536870912) mark a call:
                    // the low 16 bits give the function id and bits 16 to 23 the parameter count.
                    if ((word & 1610612736) == 1610612736) {
                        value = valueOf(word);
                        int paramCount = (word >> 16) & 255;

                        result = 1;

                        ScriptRunner obj = this.owner;
                        int[] params = new int[paramCount];

                        boolean write = this.writeMode;

                        // Parameters are popped last-first, so params[0] is the first one pushed;
                        // each is resolved through evaluate, which reads owner storage for
                        // references.
                        for (int m = paramCount - 1, k = 0; k < paramCount; k++, m--) {
                            params[m] = evaluate(pop());
                        }
                        // With an inactive owner the call is skipped, but result 1 is still
                        // pushed.
                        if (obj.active)
                            obj.executeFunction(value, params, write);
                        push(result);
                        continue;
                    }
                    int operatorId = valueOf(word);
                    boolean valid = true;

                    // Unary operators: 5 is logical not on a boolean operand; 30 (bitwise not), 25
                    // (negation) and 23 (pushes the operand unchanged) need a variable-tagged
                    // operand. A mismatched operand yields ONE.
                    if (operatorId == 5 || operatorId == 30 || operatorId == 23 || operatorId == 25) {
                        int operand = pop();

                        if (isNotVariable(operand)) {
                            if (operatorId == 5) {
                                int value1 = evaluate(operand);
                                value = (value1 == 0) ? ONE : 0;
                            } else {
                                valid = false;
                                value = ONE;
                            }
                        } else if (isVariable(operand)) {
                            if (operatorId == 30) {
                                nextValue = evaluate(operand);
                                value = 268435456 | ~nextValue & -1879048193;
                            } else if (operatorId == 25) {
                                nextValue = evaluate(operand);
                                value = 268435456 | -nextValue & -1879048193;
                            } else if (operatorId == 23) {
                                value = operand;
                            } else {
                                valid = false;
                                value = ONE;
                            }
                        } else {
                            valid = false;
                            value = ONE;
                        }

                        if (!valid)
                            new StringBuffer(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ")
                                    .append(operatorId);
                        push(value);
                        continue;
                    }
                    // Ternary 16 pops three words and pushes the chosen branch unevaluated: for
                    // words c, a, b, 16 it gives b when c evaluates to 0 and a otherwise; a
                    // variable-tagged condition yields ONE.
                    if (operatorId == 16) {
                        int operand = pop();

                        nextValue = pop();
                        value = pop();
                        if (isNotVariable(value) && operatorId == 16) {
                            value = evaluate(value);
                            if (value == valueOf(0)) {
                                value = operand;
                            } else {
                                value = nextValue;
                            }

                        } else {
                            value = ONE;
                            new StringBuffer(">>>> Error: EvaluateTernaryOperator() - Invalide DIA data type or operator: ").append(operatorId);
                        }
                        push(value);
                        continue;
                    }
                    // op1 is the right-hand operand (pushed last) and op2 the left; assignments
                    // write into op2, and subtraction, division and remainder compute op2 against
                    // op1.
                    int op1 = pop();
                    int op2 = pop();

                    // Boolean operands are first normalised to ONE or 0; 22 is and, 1 or, 19
                    // equal, 4 not equal, and 14 assigns the right value to a flag reference.
                    if (isNotVariable(op1) && isNotVariable(op2)) {
                        nextValue = evaluate(op1);
                        value = (nextValue != 0) ? ONE : 0;

                        int k = evaluate(op2);
                        k = (k != 0) ? ONE : 0;
                        if (operatorId == 22) {
                            value = (value == ONE && k == ONE) ? ONE : 0;
                        } else if (operatorId == 1) {
                            value = (value != 0 || k != 0) ? ONE : 0;
                        } else if (operatorId == 19) {
                            value = (value == k) ? ONE : 0;
                        } else if (operatorId == 4) {
                            value = (value != k) ? ONE : 0;
                        } else if (operatorId == 14 && isFunction(op2)) {
                            value = assign(op2, (nextValue != 0) ? ONE : 0);
                        } else {
                            valid = false;
                            value = ONE;
                        }

                    } else if (isVariable(op1) && isVariable(op2)) {
                        nextValue = evaluate(op1);
                        value = evaluate(op2);
                        if (operatorId == 19) {
                            value = (value == nextValue) ? ONE : 0;
                        } else if (operatorId == 4) {
                            value = (value != nextValue) ? ONE : 0;
                        } else if (operatorId == 17) {
                            value = (value > nextValue) ? ONE : 0;
                        } else if (operatorId == 0) {
                            value = (value >= nextValue) ? ONE : 0;
                        } else if (operatorId == 15) {
                            value = (value < nextValue) ? ONE : 0;
                        } else if (operatorId == 2) {
                            value = (value <= nextValue) ? ONE : 0;
                        } else if (operatorId == 9) {
                            value = 268435456 | nextValue + value & -1879048193;
                        } else if (operatorId == 11) {
                            value = 268435456 | value - nextValue & -1879048193;
                        } else if (operatorId == 10) {
                            value = 268435456 | nextValue * value & -1879048193;
                        } else if (operatorId == 12) {
                            // A right operand of 0 throws ArithmeticException here, as it does for
                            // operators 6, 26 and 3, and it propagates out of execute.
                            value = 268435456 | value / nextValue & -1879048193;
                        } else if (operatorId == 6) {
                            value = 268435456 | value % nextValue & -1879048193;
                        } else if (operatorId == 8) {
                            value = 268435456 | nextValue & value & -1879048193;
                        } else if (operatorId == 28) {
                            value = 268435456 | (nextValue | value) & -1879048193;
                        } else if (operatorId == 24) {
                            value = 268435456 | (nextValue ^ value) & -1879048193;
                        } else if (operatorId == 14 && isFunction(op2)) {
                            value = assign(op2, nextValue);
                        } else if (operatorId == 29 && isFunction(op2)) {
                            value = assign(op2, nextValue + value);
                        } else if (operatorId == 27 && isFunction(op2)) {
                            value = assign(op2, value - nextValue);
                        } else if (operatorId == 21 && isFunction(op2)) {
                            value = assign(op2, nextValue & value);
                        } else if (operatorId == 20 && isFunction(op2)) {
                            value = assign(op2, nextValue | value);
                        } else if (operatorId == 7 && isFunction(op2)) {
                            value = assign(op2, nextValue ^ value);
                        } else if (operatorId == 18 && isFunction(op2)) {
                            value = assign(op2, nextValue * value);
                        } else if (operatorId == 26 && isFunction(op2)) {
                            value = assign(op2, value / nextValue);
                        } else if (operatorId == 3 && isFunction(op2)) {
                            value = assign(op2, value % nextValue);
                        } else {
                            valid = false;
                            value = ONE;
                        }

                    } else {
                        valid = false;
                        value = ONE;
                    }

                    if (!valid)
                        new StringBuffer(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ")
                                .append(operatorId);
                    push(value);
                    continue;
                }
                push(word);
            }

            // A single remaining ONE or 0 decides the outcome; any other single word, an empty
            // stack or several leftover words count as success.
            if (this.stackTop == 1) {
                if (this.stack[0] == ONE || this.stack[0] == 0) {
                    int k = pop();
                    return (k == ONE);
                }
                pop();
                return true;
            }
            new StringBuffer(">>>> Error: Invalid DIA data type + ").append(this.stackTop);
        }

        return true;
    }
    /**
     * Turns a stack word into a plain int: literals through valueOf, flag references into ONE or
     * 0, value references into the owner's values entry at the index valueOf extracts.
     */
    private int evaluate(int word) {
        if (!isFunction(word))
            return valueOf(word);
        if (isNotVariable(word))
            return (this.owner.flags[valueOf(word)]) ? ONE : 0;
        if (isVariable(word))
            return this.owner.values[valueOf(word)];
        return 0;
    }
    static {
        ONE = 1;
    }
    /**
     * Reads from whatever resource GameCanvas has open: a count byte, then for each condition a
     * short word count and that many ints. A count of zero or less gives null, and a condition
     * with no words keeps null dataWords and so always succeeds.
     */
    static DiaCondition[] loadAll(ScriptRunner owner) {
        int count = GameCanvas.readByte();

        if (count <= 0) {
            return null;
        }
        DiaCondition[] result = new DiaCondition[count];

        for (int i = 0; i < count; i++) {
            result[i] = new DiaCondition();
            DiaCondition dia = result[i];
            dia.owner = owner;

            short slotCount = (short) GameCanvas.readShort();
            dia.dataWords = null;

            if (slotCount > 0) {
                dia.dataWords = new int[slotCount];
                dia.stack = new int[(dia.dataWords).length];
                if (dia.dataWords != null) {
                    for (int j = 0; j < (dia.dataWords).length; j++) {
                        dia.dataWords[j] = GameCanvas.readInt();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Tags the value as a variable word so the function call pushes an integer; for example 5
     * becomes 268435461.
     */
    public static void setResult(int i) {
        result = 268435456 | i & -1879048193;
    }
}
