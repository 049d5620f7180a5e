/*
 * A Folders-typed descriptor; it adds nothing to VariableDescriptor.
 */
package com.calvetro.workflow.descriptors;

public class FoldersVariableDescriptor extends VariableDescriptor {
}
