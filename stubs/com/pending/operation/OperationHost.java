// Stand-in for com.pending.operation.OperationHost (outside code, not served by any registry).
// The app only declares a field of this type (CategoryFragment) and never calls it.
package com.pending.operation;

public class OperationHost {
}
