package com.shared.core;

/**
 * Stand-in for an outside library's OperationHost, which no registry serves. HomeFragment only
 * declares a field of this type and never calls it.
 */
public class OperationHost {
}
