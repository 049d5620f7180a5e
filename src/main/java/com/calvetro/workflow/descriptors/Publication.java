/*
 * Citation fields are set by chained setters that each return this, e.g. new
 * Publication().setTitle(t).setYear(y). Text fields stay null until set.
 */
package com.calvetro.workflow.descriptors;

/** A citation of the tool a job runs. */
public class Publication {
    protected String authors, title, journal, pages, doi, pubmed, url;
    /**
     * Primitive ints, so an unset volume, issue or year reads 0, the same as an explicit 0.
     */
    protected int volume, issue, year;

    public Publication setAuthors(String authors) { this.authors = authors; return this; }
    public Publication setTitle(String title) { this.title = title; return this; }
    public Publication setJournal(String journal) { this.journal = journal; return this; }
    public Publication setVolume(int volume) { this.volume = volume; return this; }
    public Publication setIssue(int issue) { this.issue = issue; return this; }
    public Publication setYear(int year) { this.year = year; return this; }
    public Publication setPages(String pages) { this.pages = pages; return this; }
    public Publication setDOI(String doi) { this.doi = doi; return this; }
    public Publication setPubmed(String pubmed) { this.pubmed = pubmed; return this; }
    public Publication setUrl(String url) { this.url = url; return this; }
}
