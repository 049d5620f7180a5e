/*
 * Declares a subclass that adds no members to VariableDescriptor.
 */
package com.calvetro.workflow.descriptors;

public class StringsVariableDescriptor extends VariableDescriptor {
}
