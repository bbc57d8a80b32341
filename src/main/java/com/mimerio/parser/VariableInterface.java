/*
 * Contract for script variables: implementers must provide declare, while getValue, setValue and
 * callFunction throw IllegalStateException unless overridden.
 */
package com.mimerio.parser;

import com.mimerio.script.Context;
import com.mimerio.script.Expression;
import com.mimerio.script.Variable;

public interface VariableInterface {

    void declare(Context cx);

    default void getValue(Context cx, Variable var) {
        throw new IllegalStateException();
    }

    ;

    default void setValue(Context cx, Object value) {
        throw new IllegalStateException();
    }

    ;

    default Object callFunction(Context cx, Expression expr, Object... params) {
        throw new IllegalStateException();
    }

    ;
}
