package com.calvetro.workflow;

/** The outcome of a validation: level 0 is OK, a higher level an error, with its code and message. */
public class ValidationResult implements IValidationResult {

    public static final ValidationResult OK = new ValidationResult(0, 0, "");

    protected int level;
    protected int code;
    protected String message;

    public ValidationResult(int level, int code, String message) {
        this.level = level;
        this.code = code;
        this.message = message;
    }

    public boolean isOK() { return level == 0; }

    public String getMessage() { return message; }
}
