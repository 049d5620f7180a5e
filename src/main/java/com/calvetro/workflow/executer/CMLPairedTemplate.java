package com.calvetro.workflow.executer;

/** Two command lines, one for a single file and one for a pair; arguments added here go to both. */
public class CMLPairedTemplate {

    protected CMLTemplate template1 = new CMLTemplate();
    protected CMLTemplate template2 = new CMLTemplate();

    public CMLTemplate get1Template() { return template1; }
    public CMLTemplate get2Template() { return template2; }

    public void setInterpreter(String interpreter) {
        template1.setInterpreter(interpreter);
        template2.setInterpreter(interpreter);
    }

    public void setBaseCommand(String baseCommand) {
        template1.setBaseCommand(baseCommand);
        template2.setBaseCommand(baseCommand);
    }

    public void addArgs(String arg) {
        template1.addArgs(arg);
        template2.addArgs(arg);
    }
}
