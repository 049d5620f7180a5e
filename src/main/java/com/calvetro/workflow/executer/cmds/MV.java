/*
 * Renders one file move as a line of bash text, with setters that return this so calls can be
 * chained.
 */
package com.calvetro.workflow.executer.cmds;

import com.calvetro.workflow.executer.BashHelper;

/** A file move, optionally warning instead of failing when the source is missing. */
public class MV {

    protected boolean withWarning;
    protected String source;
    protected String destination;

    public MV setWithWarning(boolean withWarning) { this.withWarning = withWarning; return this; }
    public MV setSource(String source) { this.source = source; return this; }
    public MV setDestination(String destination) { this.destination = destination; return this; }

    @Override
    public String toString() {
        // Without the warning flag the move is a plain mv of both paths in double quotes, ended by
        // a newline.
        return withWarning ? BashHelper.moveWithWarning(source, destination) : "mv \"" + source + "\" \"" + destination + "\"\n";
    }
}
