package com.calvetro.workflow.executer;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Builds bash text: loops over the files of a variable, conditions and statements. Every method
 * returns whole lines.
 * <p>
 * The loops over a file list set, for entry $_i, ${_inputFile1} and ${_inputFile2} (empty for a
 * single file), their base names ${inputFile1BaseName} and ${inputFile2BaseName}, and
 * ${_inputFile} and ${inputFileBaseName} for the first file; the loops over single files set
 * ${_inputFile} and ${inputFileBaseName}, and $_p the mate position.
 */
public class BashHelper {

    /**
     * The functions the scripts call, the tool folder put first on PATH, and the working folder
     * (the tool folder when set), to which the script returns between jobs.
     */
    public static String getPreamble() {
        String base = Constants.PIPELINE_BASE_PATH;
        return (base.isEmpty() ? "" : "export PATH=\"" + base + ":$PATH\"\n")
                + "_hlp_wd=\"${_hlp_wd:-" + (base.isEmpty() ? "$PWD" : base) + "}\"\ncd \"${_hlp_wd}\"\n"
                + "hlp_count() { local -n _hc=$1; local _k _m=-1; for _k in \"${!_hc[@]}\"; do _k=${_k##*,}; (( _k > _m )) && _m=$_k; done; echo $((_m + 1)); }\n"
                + "hlp_map() { local -n _hs=$1 _hd=$2; local _k; for _k in \"${!_hs[@]}\"; do _hd[$_k]=\"${_hs[$_k]}\"; done; }\n"
                + "hlp_baseName() { local _b=\"${1##*/}\"; _b=\"${_b%.gz}\"; _b=\"${_b%.bz2}\"; echo \"${_b%.*}\"; }\n"
                + "hlp_lncName() { local _a=\"$1\" _b=\"$2\" _n=0; while [ $_n -lt ${#_a} ] && [ \"${_a:_n:1}\" = \"${_b:_n:1}\" ]; do _n=$((_n + 1)); done; "
                + "local _l=\"${_a:0:_n}\"; [[ \"$_l\" == *[_.-][Rr] ]] && _l=\"${_l%?}\"; while [[ \"$_l\" == *[_.-] ]]; do _l=\"${_l%?}\"; done; echo \"$_l\"; }\n"
                + "hlp_wait() { local _pid; for _pid in \"${_hlp_pids[@]}\"; do wait $_pid || _g_failed=1; done; _hlp_pids=(); }\n";
    }

    /** Sets the file and base-name variables of entry $_i of a file list. */
    static String entryVars(FileListVariable v) {
        return "_inputFile1=\"" + v.$("0,$_i") + "\"\n_inputFile2=\"" + v.$("1,$_i") + "\"\n"
                + "inputFile1BaseName=$(hlp_baseName \"${_inputFile1}\")\ninputFile2BaseName=\"\"\n"
                + "[ -n \"${_inputFile2}\" ] && inputFile2BaseName=$(hlp_baseName \"${_inputFile2}\")\n"
                + "_inputFile=\"${_inputFile1}\"\ninputFileBaseName=\"${inputFile1BaseName}\"\n";
    }

    /** Sets the file and base-name variables of entry $_i of a list of single files. */
    static String entryVars(FilesVariable v) {
        return "_inputFile=\"" + v.$("$_i") + "\"\ninputFileBaseName=$(hlp_baseName \"${_inputFile}\")\n";
    }

    static String forEntries(FilesVariable v, String body) {
        return "for ((_i=0; _i<" + v.getCountAsBashVarName() + "; _i++)); do\n" + body + "\ndone\n";
    }

    /** Runs single for a single file, paired for a pair. */
    static String singleOrPaired(String single, String paired) {
        return "if [ -z \"${_inputFile2}\" ]; then\n:\n" + single + "\nelse\n:\n" + paired + "\nfi\n";
    }

    static String inBackground(String cmd) {
        return "(\n" + cmd + "\n) &\n_hlp_pids+=($!)\n";
    }

    /** One pass over the entries, in order: pre, then single or paired, then post. */
    public static String Batcher_noLog(FileListVariable v, String pre, String single, String paired, String post, boolean registered) {
        return forEntries(v, entryVars(v) + pre + "\n" + singleOrPaired(single, paired) + post);
    }

    public static String Batcher_noLog(FileListVariable v, String pre, String single, String paired, String post) {
        return Batcher_noLog(v, pre, single, paired, post, true);
    }

    /** As Batcher_noLog, logging each entry. */
    public static String Batcher(FileListVariable v, String pre, String single, String paired, String post) {
        return Batcher_noLog(v, Tracking.trackLog("Processing ${_inputFile1} ${_inputFile2}") + pre, single, paired, post, true);
    }

    /** One pass over every file of every entry, $_p being its mate position. */
    public static String Batcher_noLog(FileListVariable v, String body, boolean registered) {
        return forEntries(v, "for _p in 0 1; do\n_inputFile=\"" + v.$("$_p,$_i") + "\"\n[ -z \"${_inputFile}\" ] && continue\n"
                + "inputFileBaseName=$(hlp_baseName \"${_inputFile}\")\n" + body + "\ndone");
    }

    public static String Batcher_noLog(FilesVariable v, String body, boolean registered) {
        return forEntries(v, entryVars(v) + body);
    }

    /** Runs body for every file of every entry, the runs at the same time. */
    public static String BatcherParallel(FileListVariable v, String body) {
        return Batcher_noLog(v, inBackground(body), true) + "hlp_wait\n";
    }

    public static String BatcherParallel(FileListVariable v, String pre, String single2, String singleCmd, String paired2, String pairedCmd, String post) {
        return forEntries(v, entryVars(v) + pre + "\n" + inBackground(singleOrPaired(single2 + "\n" + singleCmd, paired2 + "\n" + pairedCmd)) + post)
                + "hlp_wait\n";
    }

    /** pre runs in order for each file, cmd at the same time for all of them. */
    public static String BatcherParallelSingleton(FilesVariable v, String pre, String cmd, String label) {
        return Tracking.trackLog("Running " + label) + forEntries(v, entryVars(v) + pre + "\n" + inBackground(cmd)) + "hlp_wait\n";
    }

    public static String BatcherParallelSingleton(FileListVariable v, String pre, String singleCmd, String pairedCmd) {
        return forEntries(v, entryVars(v) + pre + "\n" + inBackground(singleOrPaired(singleCmd, pairedCmd))) + "hlp_wait\n";
    }

    public static String forEachValue(String loopVar, String valuesExpr, String body) {
        return "for " + loopVar + " in " + valuesExpr + "; do\n" + body + "\ndone\n";
    }

    public static String forIndex(String idxVar, String countExpr, String increment, String body) {
        return "for ((" + idxVar + "=0; " + idxVar + "<" + countExpr + "; " + increment + ")); do\n" + body + "\ndone\n";
    }

    public static String forEachIndex(String idxVar, String arrayBashName, String body) {
        return "for " + idxVar + " in \"${!" + arrayBashName + "[@]}\"; do\n" + body + "\ndone\n";
    }

    /** A condition not already in brackets is put in [ ]. */
    static String condition(String cond) {
        String trimmed = cond.trim();
        return trimmed.startsWith("[") ? trimmed : "[ " + trimmed + " ]";
    }

    public static String IF(String cond, String then) {
        return If(cond).Then(then).toString();
    }

    public static String IF(String cond, String then, String otherwise) {
        return If(cond).Then(then).Else(otherwise).toString();
    }

    public static IfBuilder If(String cond) {
        return new IfBuilder(cond);
    }

    /** An if statement built with Then and Else. */
    public static class IfBuilder {
        protected String cond;
        protected String then = "";
        protected String otherwise;

        IfBuilder(String cond) {
            this.cond = cond;
        }

        public IfBuilder Then(String then) {
            this.then = then;
            return this;
        }

        public IfBuilder Else(String otherwise) {
            this.otherwise = otherwise;
            return this;
        }

        @Override
        public String toString() {
            return "if " + condition(cond) + "; then\n:\n" + then + "\n"
                    + (otherwise == null ? "" : "else\n:\n" + otherwise + "\n") + "fi\n";
        }
    }

    public static String assign(String name, String value) {
        return name + "=\"" + value + "\"\n";
    }

    public static String assign(String name, JobVariable var) {
        return assign(name, var.$());
    }

    public static String assign(JobVariable var, String value) {
        return assign(var.getBashVarName(), value);
    }

    public static String assign(JobVariable var, String index, String value) {
        return assign(var.getBashVarName(index), value);
    }

    /** Runs command, logged with the input it works on; a failure is logged and marks the run failed. */
    public static String command_withTrack(String trackedInput, String command, String label) {
        return Tracking.trackLog("Running " + label + " on " + trackedInput) + command + "\n"
                + "[ $? -eq 0 ] || { " + Tracking.trackLogWarning(label + " failed on " + trackedInput).trim() + "; _g_failed=1; }\n";
    }

    public static String moveWithWarning(String src, String dst) {
        return "if [ -e \"" + src + "\" ]; then mv \"" + src + "\" \"" + dst + "\"; else "
                + Tracking.trackLogWarning("Cannot move missing file " + src).trim() + "; fi\n";
    }

    public static String echo(String msg) {
        return "echo \"" + msg + "\"\n";
    }

    /** The base name, without folder and extension, of the file in the variable. */
    public static String getBaseName(JobVariable var) {
        return "$(hlp_baseName \"" + var.$() + "\")\n";
    }

    public static String getBaseName(String bashVarName) {
        return "$(hlp_baseName \"${" + bashVarName + "}\")\n";
    }

    /** Puts value into the variable's array at entry ${_i}. */
    public static String arrayAdd(FilesVariable v, String value) {
        return assign(v.getBashVarName("${_i}"), value);
    }

    /** Appends value to a space separated list. */
    public static String strAppend(String name, String value) {
        return name + "=\"${" + name + "} " + value + "\"\n";
    }

    public static String $(String name) {
        return "${" + name + "}";
    }
}
