/*
 * Performs one of four arithmetic operations on two numbers given as Double or String, converting
 * both to BigDecimal and returning the result as a Double.
 */
package com.mx.lorrero.utils

import java.math.BigDecimal
import java.math.MathContext

class NumberHelper {
    companion object {
        /**
         * Operation codes for getResult's operate argument.
         */
        val ADD = 0 //加法运算 +
        val SUBTRACT = 1 //减法运算 -
        val MULTIPLY = 2 //乘法运算 *
        val DIVIDE = 3 //除法运算 /
    }

    //数字A、数字B，计算方式
    fun getResult(numA:Any,numB:Any,operate: Int):Double {
        var A: BigDecimal? = null
        var B: BigDecimal? = null
        // Any other type, such as Int, leaves the operand null; getResult(5, 2.0, ADD) therefore
        // returns 0.0.
        if (numA is Double) {
            A = BigDecimal(numA)
        } else if (numA is String) {
            A = BigDecimal(java.lang.Double.parseDouble(numA))
        }
        if (numB is Double) {
            B = BigDecimal(numB)
        } else if (numB is String) {
            B = BigDecimal(java.lang.Double.parseDouble(numB))
        }

        // A missing operand or an unknown operate code falls through to 0.0.
        if (A == null || B == null) {
        }else{
            if (operate == ADD) {//再进行加法运算
                return A.add(B).toDouble()
            } else if (operate == SUBTRACT) {//再进行减法运算
                return A.subtract(B).toDouble()
            } else if (operate == MULTIPLY) {//再进行乘法运算
                return A.multiply(B).toDouble()
            } else if (operate == DIVIDE) {//再进行除法运算
                // DECIMAL64 keeps 16 significant digits, so 1.0/3.0 yields 0.3333333333333333; a
                // zero divisor throws ArithmeticException.
                return A.divide(B, MathContext.DECIMAL64).toDouble()
            }
        }
        return 0.0
    }
}
