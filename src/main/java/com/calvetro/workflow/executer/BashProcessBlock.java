/*
 * Builds the bash loop that runs a command template for each entry of an input variable. generate
 * wraps the entry variables, the block's before-statements and the run text from run in
 * BashHelper.forEntries, then appends one hlp_wait. run reads parallel, checkInputExist and the
 * moves, so these must be set before generate.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.executer.cmds.MV;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FilesVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command template once per entry of its input variable, one after another or at the same
 * time: the before-statements first, then the command and its moves.
 */
public class BashProcessBlock {

    protected CMLTemplate single;
    /**
     * Stays null when built from a single CMLTemplate; generate then uses single for the paired
     * case too.
     */
    protected CMLTemplate paired;
    protected FilesVariable input;
    protected boolean parallel;
    protected boolean checkInputExist;
    protected StringBuilder before = new StringBuilder();
    protected List<MV> after = new ArrayList<>();

    public BashProcessBlock(CMLPairedTemplate template) {
        this.single = template.get1Template();
        this.paired = template.get2Template();
    }

    public BashProcessBlock(CMLTemplate template) {
        this.single = template;
    }

    public void setInputVariable(FileListVariable input) { this.input = input; }
    public void setInputVariable(FilesVariable input) { this.input = input; }
    public void setParallel(boolean parallel) { this.parallel = parallel; }
    public void checkInputExist(boolean check) { this.checkInputExist = check; }
    public void addBefore(String statement) { before.append(statement).append("\n"); }
    public void addAfter(MV move) { after.add(move); }

    /** Before-statements of the template, then the command with the moves, in the background when parallel. */
    protected String run(CMLTemplate template) {
        // The command's status is saved before the moves run, so a successful mv cannot hide a
        // failed command; the subshell exits with that saved status.
        StringBuilder cmd = new StringBuilder(template.getCommand()).append("\n_hlp_rc=$?\n");
        for (MV move : after) {
            cmd.append(move);
        }
        cmd.append("exit ${_hlp_rc}\n");
        // In parallel mode the subshell goes to the background and its pid is added to _hlp_pids;
        // otherwise a non-zero exit sets _g_failed=1.
        String run = "(\n" + cmd + ")" + (parallel ? " &\n_hlp_pids+=($!)\n" : " || _g_failed=1\n");
        if (checkInputExist) {
            run = "if [ -e \"${_inputFile}\" ]; then\n" + run + "else\n"
                    + Tracking.trackLogWarning("Missing input ${_inputFile}") + "fi\n";
        }
        // The template's own before-statements come ahead of the input check, so they run even
        // when the input file is missing.
        return template.getBefore() + run;
    }

    public void generate(StringBuilder builder) {
        String body;
        if (input instanceof FileListVariable) {
            FileListVariable list = (FileListVariable) input;
            body = BashHelper.entryVars(list) + before + BashHelper.singleOrPaired(run(single), run(paired == null ? single : paired));
        } else {
            body = BashHelper.entryVars(input) + before + run(single);
        }
        builder.append(BashHelper.forEntries(input, body)).append("hlp_wait\n");
    }
}
