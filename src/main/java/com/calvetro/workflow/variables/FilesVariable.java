package com.calvetro.workflow.variables;

import java.util.List;

/**
 * A list of files, one per line of the value, held in bash as an array indexed from 0.
 */
public class FilesVariable extends FileVariable {

    /** The array entries as bash text: [index]="file" pairs. */
    protected String getBashEntries() {
        StringBuilder entries = new StringBuilder();
        List<String> lines = getLines(value);
        for (int i = 0; i < lines.size(); i++) {
            entries.append(" [").append(i).append("]=").append(quote(lines.get(i)));
        }
        return entries.toString();
    }

    protected String getDeclareFlag() {
        return "-a";
    }

    @Override
    public String getBashVarDecleration() {
        String name = getBashVarName();
        if (mappedFrom instanceof FileVariable) {
            return "declare " + getDeclareFlag() + " " + name + "=()\nhlp_map " + mappedFrom.getBashVarName() + " " + name + "\n"
                    + getFileFormatAsBashVar(mappedFrom);
        }
        return "declare " + getDeclareFlag() + " " + name + "=(" + getBashEntries() + " )\n" + getPropertiesAsBashVar();
    }
}
