package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.FilesVariable;

import java.util.ArrayList;
import java.util.List;

/** A command line: interpreter, program, sub-command and arguments, and the statements run before it. */
public class CMLTemplate {

    protected String interpreter = "";
    protected String baseCommand = "";
    protected String subCommand = "";
    protected List<String> args = new ArrayList<>();
    protected Before before = new Before();

    /** Statements run before the command, for the same entry. */
    public static class Before {
        protected StringBuilder statements = new StringBuilder();

        public void addStatment(String statement) {
            statements.append(statement).append("\n");
        }

        @Override
        public String toString() {
            return statements.toString();
        }
    }

    public void setInterpreter(String interpreter) { this.interpreter = interpreter; }
    public void setBaseCommand(String baseCommand) { this.baseCommand = baseCommand; }
    public void setSubCommand(String subCommand) { this.subCommand = subCommand; }
    public Before getBefore() { return before; }

    public CMLTemplate addArgs(String arg) {
        args.add(arg);
        return this;
    }

    /** The file of the current entry ${_i} of the variable. */
    public CMLTemplate addArgs(FilesVariable files) {
        return addArgs("\"" + files.$("${_i}") + "\"");
    }

    public String getCommand() {
        return interpreter + baseCommand + (subCommand.isEmpty() ? "" : " " + subCommand) + " " + String.join(" ", args);
    }
}
