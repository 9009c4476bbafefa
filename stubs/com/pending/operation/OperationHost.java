package com.pending.operation;

/**
 * Stand-in for an outside library's OperationHost, which no registry serves. CategoryFragment only
 * declares a field of this type and never calls it.
 */
public class OperationHost {
}
