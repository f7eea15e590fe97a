/*
 * A one-method predicate over MessageRecord, so a lambda can implement it.
 */
package com.melvarel.sdk;

public interface MessageFilter {
    boolean matches(MessageRecord messageRecord);
}
