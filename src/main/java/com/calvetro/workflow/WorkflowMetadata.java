package com.calvetro.workflow;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The tags (such as the mapper's job id or "pairend") and characteristics of a workflow. */
public class WorkflowMetadata {

    protected Set<String> tags = new LinkedHashSet<>();
    protected Map<String, String> chars = new LinkedHashMap<>();

    public void addTag(String tag) { tags.add(tag); }
    public void addTag(Collection<String> tags) { this.tags.addAll(tags); }
    public void addChar(Map<String, String> chars) { this.chars.putAll(chars); }
    public boolean hasTag(String tag) { return tags.contains(tag); }
    public Set<String> getTags() { return tags; }
}
