package com.calvetro.workflow.descriptors;

/** A link to the documentation of the tool a job runs. */
public class JobLink {
    public enum LinkType {Manual}

    protected String title, url;
    protected LinkType type;

    public JobLink setTitle(String title) { this.title = title; return this; }
    public JobLink setUrl(String url) { this.url = url; return this; }
    public JobLink setType(LinkType type) { this.type = type; return this; }
}
