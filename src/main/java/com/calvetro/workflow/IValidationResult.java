/*
 * The contract of a validation outcome: whether it passed, and its message.
 */
package com.calvetro.workflow;

public interface IValidationResult {
    boolean isOK();

    String getMessage();
}
