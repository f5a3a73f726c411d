package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * The base of the results of the flows; a result is carried by the final reply stage of the
 * flow's conversation.
 */
public class ResultCommon {

}
