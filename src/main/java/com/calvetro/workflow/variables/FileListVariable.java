package com.calvetro.workflow.variables;

import java.util.List;

/**
 * A list of libraries, one per line of the value, each a file or mates separated by commas
 * ("a1,a2\nb1,b2\n"). In bash the file of mate p in entry i is NAME[p,i].
 */
public class FileListVariable extends FilesVariable {

    public void setIsPairedFiles(boolean paired) {
        this.pairedFiles = paired;
    }

    /** With a value, whether some entry has two files; without, the paired flag. */
    @Override
    public boolean getIsPairedFiles() {
        List<String> lines = getLines(value);
        if (lines.isEmpty()) {
            return pairedFiles;
        }
        for (String line : lines) {
            if (line.contains(",")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getBashEntries() {
        StringBuilder entries = new StringBuilder();
        List<String> lines = getLines(value);
        for (int i = 0; i < lines.size(); i++) {
            String[] mates = lines.get(i).split(",");
            for (int p = 0; p < mates.length; p++) {
                entries.append(" [").append(p).append(",").append(i).append("]=").append(quote(mates[p].trim()));
            }
        }
        return entries.toString();
    }

    @Override
    protected String getDeclareFlag() {
        return "-A";
    }
}
