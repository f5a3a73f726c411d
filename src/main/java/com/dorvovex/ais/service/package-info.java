/**
 * The AIS web service: its interface and the wrappers of the pending operation. The service namespace
 * is not known from the parts; the JAX-WS default for this package is used.
 */
@XmlSchema(namespace = "http://service.ais.dorvovex.com/")
package com.dorvovex.ais.service;

import jakarta.xml.bind.annotation.XmlSchema;
