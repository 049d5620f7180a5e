package com.calvetro.workflow.configuration;

/** Marks a configuration that gives its workflow a reference to map against. */
public interface IConfigurationWithReference {
}
