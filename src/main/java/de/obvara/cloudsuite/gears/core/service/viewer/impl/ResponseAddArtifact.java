package de.obvara.cloudsuite.gears.core.service.viewer.impl;

/**
 * The answer to a {@link RequestAddArtifact}.
 */
public class ResponseAddArtifact {

}
