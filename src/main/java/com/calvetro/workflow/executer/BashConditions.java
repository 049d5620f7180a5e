/*
 * Builds bash test expressions as text, each operand in double quotes so that an empty value or
 * one containing spaces stays a single word; the JobVariable overloads put in the variable's $()
 * expression.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.JobVariable;

/** Bash test conditions, in brackets. */
public class BashConditions {

    public static String Equal(JobVariable var, String value) {
        return Equal(var.$(), value);
    }

    public static String Equal(String expr, String value) {
        return "[ \"" + expr + "\" = \"" + value + "\" ]";
    }

    /**
     * Succeeds for any value but exactly "true", the empty value included.
     */
    public static String False(JobVariable var) {
        return "[ \"" + var.$() + "\" != \"true\" ]";
    }

    public static String emptyStr(JobVariable var) {
        return "[ -z \"" + var.$() + "\" ]";
    }

    public static String notEmptyStr(JobVariable var) {
        return "[ -n \"" + var.$() + "\" ]";
    }

    public static String fileExist(String path) {
        return "[ -f \"" + path + "\" ]";
    }
}
