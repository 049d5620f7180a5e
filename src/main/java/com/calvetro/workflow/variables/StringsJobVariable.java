package com.calvetro.workflow.variables;

import java.util.List;

/** A list of texts, one per line of the value, held in bash as an array. */
public class StringsJobVariable extends JobVariable {

    public Iterable<String> getStringsList() {
        return getLines(value);
    }

    @Override
    public String getBashVarDecleration() {
        if (mappedFrom != null) {
            return getBashVarName() + "=(\"${" + mappedFrom.getBashVarName() + "[@]}\")\n";
        }
        StringBuilder entries = new StringBuilder();
        List<String> lines = getLines(value);
        for (int i = 0; i < lines.size(); i++) {
            entries.append(" [").append(i).append("]=").append(quote(lines.get(i)));
        }
        return getBashVarName() + "=(" + entries + " )\n";
    }
}
