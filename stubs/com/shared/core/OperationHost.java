// Stand-in for com.shared.core.OperationHost (outside code, not served by any registry). The app
// only declares a field of this type (HomeFragment) and never calls it.
package com.shared.core;

public class OperationHost {
}
