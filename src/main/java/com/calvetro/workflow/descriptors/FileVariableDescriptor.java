/*
 * A File-typed descriptor; it adds nothing to VariableDescriptor.
 */
package com.calvetro.workflow.descriptors;

public class FileVariableDescriptor extends VariableDescriptor {
}
