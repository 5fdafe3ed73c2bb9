/*
 * Declares one type that both subscribes to T items and publishes R items.
 */
package com.lorlenix.org.reactivestreams;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public interface Processor<T, R> extends Subscriber<T>, Publisher<R> {
}
