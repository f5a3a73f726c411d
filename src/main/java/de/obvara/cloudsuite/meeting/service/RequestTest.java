package de.obvara.cloudsuite.meeting.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON body of the /test operation; the operation ignores it, so any content is accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestTest {

}
