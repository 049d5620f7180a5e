package com.calvetro.workflow.configuration;

import java.util.List;

/** A configuration that holds the first and second mates of the input libraries. */
public interface IConfigurationWithInputFileList {
    List<String> getInputFiles1();

    List<String> getInputFiles2();
}
