/*
 * Resolves a transformation template by name or "id:"-prefixed id from TransformationRepository
 * and returns its content as a UTF-8 ByteArrayLocator, using the same lookup scheme as
 * ScriptRegistry but throwing instead of returning null when nothing matches.
 */
package de.obvara.cloudsuite.gears.admin.validation;

import de.obvara.cloudsuite.gears.validator.db.model.Transformation;
import de.obvara.cloudsuite.gears.validator.db.model.TransformationRepository;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;

public class TemplateLocatorFactory implements ILocatorFactory {

    private final static String PREFIX_ID = "id:";

    @Autowired
    private TransformationRepository transformations;

    public TemplateLocatorFactory() {
        super();
    }

    @Override
    public ILocator createLocator(String name) throws IOException {
        Transformation transformation = null;
        // For example "Id:12" lowercases to match the prefix, substring(3) gives "12" and
        // findById(12L) is tried; any other string is looked up as an exact name.
        if (name.toLowerCase().startsWith(PREFIX_ID)) {
            Long id = Long.parseLong(name.substring(PREFIX_ID.length()));
            transformation = transformations.findById(id).orElse(null);
        } else {
            transformation = transformations.findByName(name);
        }
        // FileNotFoundException is an IOException, so it fits the declared throws clause and
        // callers can treat a missing template like a missing file.
        if (transformation == null) {
            throw new FileNotFoundException("template '" + name + "' not found");
        }
        ByteArrayLocator locator = new ByteArrayLocator(transformation.getContent(), transformation.getName());
        locator.setCharset(StandardCharsets.UTF_8.name());
        return locator;
    }

}
