package com.rentatix.claptz.common.processor;

/**
 * A processor of the claptz host: the base library's processor, see
 * {@link de.obvara.processor.model.IProcessor}.
 */
public interface IProcessor<R> extends de.obvara.processor.model.IProcessor<R> {

}
