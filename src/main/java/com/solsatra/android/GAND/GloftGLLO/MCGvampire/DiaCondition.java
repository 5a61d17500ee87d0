/*
 * Evaluates compiled expressions, stored as postfix int arrays, on a per-condition stack. Token
 * bits give the type: bit 30 marks an operator or function call, bit 29 a reference to a variable
 * of the owning DiaProgram, and bit 28 an integer rather than a boolean. readConditions builds
 * conditions from the MathUtil stream. evaluateAll runs them without applying, so assignments only
 * compute their value; applyAll runs the same code with applying set, so assignments write into
 * values and scriptActive. Function calls go to the owner's executeFunction and come back through
 * the static result.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class DiaCondition {
   private static final int FALSE_VALUE = 0;
   private static final int TRUE_VALUE = 1;
   /**
    * True only during applyAll; it decides whether assignments write through and is passed on to
    * executeFunction.
    */
   private boolean applying;
   /**
    * Postfix tokens read from the stream; null when the stored length was 0 or less, in which case
    * evaluate passes.
    */
   private int[] code;
   private DiaProgram program;
   /**
    * Shared return slot for function calls: evaluate sets it to a raw 1 before each call and
    * pushes whatever it holds afterwards, so a function that never calls setResult yields boolean
    * true.
    */
   public static int result;
   /**
    * Sized to the code length, which is enough because each token pushes at most one entry.
    */
   private int[] stack;
   private int stackPointer = 0;

   /**
    * Writes value into the variable the reference names, only when applying, and returns the
    * assignment's own value: boolean targets give a raw 0 or 1, integer targets the value
    * re-tagged as an integer. Any non-zero value makes a boolean target true.
    */
   private int assign(int target, int value) {
      int index = indexOf(target);
      int assigned;
      if(isBoolValue(target)) {
         if(this.applying) {
            DiaProgram owner = this.program;
            boolean flag;
            if(value != 0) {
               flag = true;
            } else {
               flag = false;
            }

            owner.scriptActive[index] = flag;
         }

         if(value != 0) {
            assigned = 1;
         } else {
            assigned = 0;
         }
      } else if(isIntValue(target)) {
         if(this.applying) {
            this.program.values[index] = value;
         }

         // Clearing bits 28 to 30 and then setting bit 28 tags the number as an integer literal: 5
         // becomes 0x10000005 and -3 becomes 0x9FFFFFFD.
         assigned = 0x8fffffff & value | 268435456;
      } else {
         assigned = 0;
      }

      return assigned;
   }

   /**
    * Every condition is evaluated, with none skipped after a failure, and the result is true only
    * if all pass. A null array passes.
    */
   static boolean evaluateAll(DiaCondition[] conditions) {
      boolean allPassed = true;
      if(conditions != null) {
         for(int i = 0; i < conditions.length; ++i) {
            DiaCondition condition = conditions[i];
            condition.applying = false;
            if(!condition.evaluate() || !allPassed) {
               allPassed = false;
            }
         }
      }

      return allPassed;
   }

   /**
    * Same loop as evaluateAll but with applying set, so assignments change program variables and
    * functions are called with applying true.
    */
   static boolean applyAll(DiaCondition[] conditions) {
      boolean allPassed = true;
      if(conditions != null) {
         for(int i = 0; i < conditions.length; ++i) {
            DiaCondition condition = conditions[i];
            condition.applying = true;
            if(!condition.evaluate() || !allPassed) {
               allPassed = false;
            }
         }
      }

      return allPassed;
   }

   // Runs the postfix code on the stack; false only when the final boolean result is false.
   private boolean evaluate() {
      boolean passed = true;
      if(this.code != null) {
         // Each run starts from an empty stack; literals and references are pushed as raw tokens
         // and resolved only when an operator or call consumes them.
         this.stackPointer = 0;

         for(int pc = 0; pc < this.code.length; ++pc) {
            int token = this.code[pc];
            if(isSimple(token)) {
               // Bits 29 and 30 both set mark a function call; bit 30 alone marks an operator.
               if((token & 1610612736) == 1610612736) {
                  // function call, argument count in bits 16-23
                  int functionId = indexOf(token);
                  int argCount = token >> 16 & 255;
                  result = 1;
                  DiaProgram owner = this.program;
                  int[] args = new int[argCount];

                  // Arguments are popped last-first, so args[0] is the first one pushed, and each
                  // is resolved to its value through valueOf.
                  for(int argIndex = argCount - 1; argIndex >= 0; --argIndex) {
                     args[argIndex] = this.valueOf(this.pop());
                  }

                  boolean applyingNow = this.applying;
                  // When the owner is disabled the call is skipped, and the raw 1 is pushed as
                  // true.
                  if(owner.enabled) {
                     owner.executeFunction(functionId, args, applyingNow);
                  }

                  this.push(result);
               } else {
                  int operator = indexOf(token);
                  // Operators 5, 30, 23 and 25 take one operand and are handled after this block.
                  if(operator != 5 && operator != 30 && operator != 23 && operator != 25) {
                     if(operator == 16) {
                        // ternary: condition ? whenTrue : whenFalse
                        int whenFalse = this.pop();
                        int whenTrue = this.pop();
                        int condition = this.pop();
                        // indexOf(0) is 0, so a false boolean condition picks the third operand
                        // and a true one the second; a non-boolean condition pushes 1 instead. The
                        // chosen operand is pushed unresolved.
                        if(this.isBoolValue(condition) && operator == 16) {
                           if(this.valueOf(condition) == this.indexOf(0)) {
                              whenTrue = whenFalse;
                           }
                        } else {
                           (new StringBuffer()).append(">>>> Error: EvaluateTernaryOperator() - Invalide DIA data type or operator: ").append(operator);
                           whenTrue = 1;
                        }

                        this.push(whenTrue);
                     } else {
                        int right = this.pop();
                        int left = this.pop();
                        int value;
                        binary: {
                           // For boolean operands, 22 is and, 1 is or, 19 is equal, 4 is not
                           // equal, and 14 assigns to a boolean reference.
                           if(this.isBoolValue(right) && this.isBoolValue(left)) {
                              boolean rightSet;
                              if(this.valueOf(right) != 0) {
                                 rightSet = true;
                              } else {
                                 rightSet = false;
                              }

                              boolean leftSet;
                              if(this.valueOf(left) != 0) {
                                 leftSet = true;
                              } else {
                                 leftSet = false;
                              }

                              if(operator == 22) {
                                 value = rightSet && leftSet ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 1) {
                                 value = rightSet || leftSet ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 19) {
                                 value = rightSet == leftSet ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 4) {
                                 value = rightSet != leftSet ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 14 && this.isAssignable(left)) {
                                 value = this.assign(left, rightSet ? 1 : 0);
                                 break binary;
                              }
                           } else if(this.isIntValue(right) && this.isIntValue(left)) {
                              int rightValue = this.valueOf(right);
                              int leftValue = this.valueOf(left);
                              if(operator == 19) {
                                 value = leftValue == rightValue ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 4) {
                                 value = leftValue != rightValue ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 17) {
                                 value = leftValue > rightValue ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 0) {
                                 value = leftValue >= rightValue ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 15) {
                                 value = leftValue < rightValue ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 2) {
                                 value = leftValue <= rightValue ? 1 : 0;
                                 break binary;
                              }

                              if(operator == 9) {
                                 value = 0x8fffffff & rightValue + leftValue | 268435456;
                                 break binary;
                              }

                              if(operator == 11) {
                                 value = 0x8fffffff & leftValue - rightValue | 268435456;
                                 break binary;
                              }

                              if(operator == 10) {
                                 value = 0x8fffffff & rightValue * leftValue | 268435456;
                                 break binary;
                              }

                              // A right operand of 0 makes this division, and the modulo below,
                              // throw ArithmeticException, which evaluate does not catch.
                              if(operator == 12) {
                                 value = 0x8fffffff & leftValue / rightValue | 268435456;
                                 break binary;
                              }

                              if(operator == 6) {
                                 value = 0x8fffffff & leftValue % rightValue | 268435456;
                                 break binary;
                              }

                              if(operator == 8) {
                                 value = 0x8fffffff & rightValue & leftValue | 268435456;
                                 break binary;
                              }

                              if(operator == 28) {
                                 value = 0x8fffffff & (rightValue | leftValue) | 268435456;
                                 break binary;
                              }

                              if(operator == 24) {
                                 value = 0x8fffffff & (rightValue ^ leftValue) | 268435456;
                                 break binary;
                              }

                              // Assignments need the left token to be a reference (bit 29): 14
                              // stores the right value, while 29, 27, 21, 20, 7, 18, 26 and 3
                              // first combine it with the left variable's current value, like +=,
                              // -=, &=, |=, ^=, *=, /= and %=.
                              if(operator == 14 && this.isAssignable(left)) {
                                 value = this.assign(left, rightValue);
                                 break binary;
                              }

                              if(operator == 29 && this.isAssignable(left)) {
                                 value = this.assign(left, rightValue + leftValue);
                                 break binary;
                              }

                              if(operator == 27 && this.isAssignable(left)) {
                                 value = this.assign(left, leftValue - rightValue);
                                 break binary;
                              }

                              if(operator == 21 && this.isAssignable(left)) {
                                 value = this.assign(left, rightValue & leftValue);
                                 break binary;
                              }

                              if(operator == 20 && this.isAssignable(left)) {
                                 value = this.assign(left, rightValue | leftValue);
                                 break binary;
                              }

                              if(operator == 7 && this.isAssignable(left)) {
                                 value = this.assign(left, rightValue ^ leftValue);
                                 break binary;
                              }

                              if(operator == 18 && this.isAssignable(left)) {
                                 value = this.assign(left, rightValue * leftValue);
                                 break binary;
                              }

                              if(operator == 26 && this.isAssignable(left)) {
                                 value = this.assign(left, leftValue / rightValue);
                                 break binary;
                              }

                              if(operator == 3 && this.isAssignable(left)) {
                                 value = this.assign(left, leftValue % rightValue);
                                 break binary;
                              }
                           }

                           (new StringBuffer()).append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(operator);
                           // A type mismatch, an unknown operator or an assignment to a
                           // non-reference pushes 1.
                           value = 1;
                        }

                        this.push(value);
                     }

                     continue;
                  }

                  // 5 negates a boolean; 30 complements, 25 negates and 23 keeps an integer; any
                  // other mix pushes 1.
                  int operand = this.pop();
                  unary: {
                     if(this.isBoolValue(operand)) {
                        if(operator == 5) {
                           if(this.valueOf(operand) == 0) {
                              operand = 1;
                           } else {
                              operand = 0;
                           }

                           break unary;
                        }
                     } else if(this.isIntValue(operand)) {
                        if(operator == 30) {
                           operand = 0x8fffffff & ~this.valueOf(operand) | 268435456;
                           break unary;
                        }

                        if(operator == 25) {
                           operand = 0x8fffffff & -this.valueOf(operand) | 268435456;
                           break unary;
                        }

                        if(operator == 23) {
                           break unary;
                        }
                     }

                     (new StringBuffer()).append(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ").append(operator);
                     operand = 1;
                  }

                  this.push(operand);
               }
            } else {
               this.push(token);
            }
         }

         // A final boolean 1 passes and 0 fails; any other single token, such as a tagged integer
         // or a reference, passes, and so does a stack of any other depth.
         if(this.stackPointer == 1) {
            if(this.stack[0] != 1 && this.stack[0] != 0) {
               this.pop();
            } else if(this.pop() != 1) {
               passed = false;
            }
         } else {
            (new StringBuffer()).append(">>>> Error: Invalid DIA data type + ").append(this.stackPointer);
         }
      }

      return passed;
   }

   /**
    * Reads a count byte, then for each condition a short length and that many ints; a count of 0
    * or less gives null. Each condition is bound to owner for variable access and function calls.
    */
   static DiaCondition[] readConditions(DiaProgram owner) {
      int count = MathUtil.readByte();
      DiaCondition[] conditions;
      if(count <= 0) {
         conditions = null;
      } else {
         conditions = new DiaCondition[count];

         for(int i = 0; i < count; ++i) {
            conditions[i] = new DiaCondition();
            DiaCondition condition = conditions[i];
            condition.program = owner;
            short length = (short)MathUtil.readShort();
            condition.code = null;
            if(length > 0) {
               condition.code = new int[length];
               condition.stack = new int[condition.code.length];
               if(condition.code != null) {
                  for(int pos = 0; pos < condition.code.length; ++pos) {
                     condition.code[pos] = MathUtil.readInt();
                  }
               }
            }
         }
      }

      return conditions;
   }

   /**
    * Operator and call tokens keep their low 16 bits; other tokens drop bits 28 to 30, and a set
    * sign bit refills them so negative numbers come back, e.g. 0x9FFFFFFD gives -3.
    */
   private static int indexOf(int token) {
      int index;
      if(isSimple(token)) {
         index = token & '\uffff';
      } else if((Integer.MIN_VALUE & token) != 0) {
         index = 1879048192 | token;
      } else {
         index = 0x8fffffff & token;
      }

      return index;
   }

   /**
    * Bit 29 marks a reference to a program variable rather than a literal.
    */
   private static boolean isAssignable(int token) {
      boolean flag;
      if((536870912 & token) != 0) {
         flag = true;
      } else {
         flag = false;
      }

      return flag;
   }

   /**
    * Anything without the integer bit counts as boolean, including operator tokens.
    */
   private static boolean isBoolValue(int token) {
      boolean flag;
      if(!isIntValue(token)) {
         flag = true;
      } else {
         flag = false;
      }

      return flag;
   }

   private static boolean isIntValue(int token) {
      boolean flag;
      if((268435456 & token) != 0) {
         flag = true;
      } else {
         flag = false;
      }

      return flag;
   }

   private static boolean isSimple(int token) {
      boolean flag;
      if((1073741824 & token) != 0) {
         flag = true;
      } else {
         flag = false;
      }

      return flag;
   }

   private int pop() {
      DiaCondition condition = this;
      int[] slots = condition.stack;
      int index = condition.stackPointer - 1;
      condition.stackPointer = index;
      return slots[index];
   }

   private void push(int value) {
      DiaCondition condition = this;
      int[] slots = condition.stack;
      int index = condition.stackPointer;
      condition.stackPointer = index + 1;
      slots[index] = value;
   }

   /**
    * Literals decode through indexOf; references read scriptActive as 0 or 1, or read values, at
    * the decoded index.
    */
   private int valueOf(int token) {
      int value;
      if(!this.isAssignable(token)) {
         value = this.indexOf(token);
      } else if(this.isBoolValue(token)) {
         boolean set;
         if(this.program.scriptActive[this.indexOf(token)]) {
            set = true;
         } else {
            set = false;
         }

         if(set) {
            value = 1;
         } else {
            value = 0;
         }
      } else if(this.isIntValue(token)) {
         value = this.program.values[this.indexOf(token)];
      } else {
         value = 0;
      }

      return value;
   }

   /**
    * Tags a function's value as an integer so evaluate pushes it as one: 7 becomes 0x10000007.
    */
   public static void setResult(int value) {
      result = 0x8fffffff & value | 268435456;
   }
}
