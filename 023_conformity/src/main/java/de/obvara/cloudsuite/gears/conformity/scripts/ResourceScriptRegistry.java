/*
 * Finds conformity rule scripts in two places: a classpath resource folder and a folder under the
 * profile directory, both named by scriptPath. afterPropertiesSet builds that location list, so
 * scriptPath must be set before Spring initialises the bean, and lookups only work afterwards.
 * Plain names resolve as children of each location in turn. Names starting with urn: are treated
 * as policy ids and matched against the contents of .groovy files.
 */
package de.obvara.cloudsuite.gears.conformity.scripts;

import de.obvara.cloudsuite.gears.conformity.IScriptRegistry;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class ResourceScriptRegistry implements IScriptRegistry, InitializingBean {

	private static final Logger Log = LoggerFactory.getLogger(ResourceScriptRegistry.class);
	
	private static final String PREFIX_ID = "urn:";
	
	private String scriptPath = "scripts";
	
	private List<ILocator> locations;

	@Override
	public void afterPropertiesSet() throws Exception {
		List<ILocator> locations = new ArrayList<>();
		// Classpath comes first, so a same-named script there shadows the one in the profile
		// folder.
		locations.add(new ClassLoaderResourceLocator(getClass().getClassLoader(), getScriptPath()));
		String profileDir = FileEnvironment.get().getProfileDir().getAbsolutePath();
		locations.add(new FileLocator(profileDir).getChild(getScriptPath()));
		this.locations = locations;
	}
	
	private boolean containsPolicyId(Path path, String policyId) {
		// The backreference makes the closing quotes equal the opening ones. model.policyId =
		// "urn:a" matches id urn:a, but model.policyId = 'urn:a" does not. Pattern.quote keeps the
		// id's characters literal.
		final String regex = "\\bmodel\\.policyId\\s*=\\s*(['\"]{1,3})" + Pattern.quote( policyId) + "\\1";
		final Pattern pattern = Pattern.compile( regex);
		try( final BufferedReader reader = Files.newBufferedReader( path)) {
			return reader.lines().anyMatch(line -> pattern.matcher(line).find());
		} catch( Exception ex) {
			return false;
		}
	}
	
	private ILocator findById(String id) {
		for (ILocator location : locations) {
			File scriptFile = findGroovyFile(id, Path.of(location.getPath()));
			if( scriptFile == null) {
				continue;
			}
			ILocator scriptLocator = new FileLocator( scriptFile);
			if (scriptLocator.exists()) {
				Log.trace("Script resource {}: found at {}", id, scriptLocator.getPath());
				return scriptLocator;
			} else {
				Log.trace("Script resource {}: not found at {}", id, scriptLocator.getPath());
			}
		}
		return null;
	}
	
	private ILocator findByName(String name) {
		for (ILocator location : locations) {
			ILocator child = location.getChild(name);
			if (child.exists()) {
				Log.trace("Script resource {}: found at {}", name, child.getPath());
				return child;
			} else {
				Log.trace("Script resource {}: not found at {}", name, child.getPath());
			}
		}
		return null;
	}

	public File findGroovyFile(String policyId, Path basePath) {
		try( Stream<Path> paths = Files.walk( basePath) ) {
			// The walk descends into subfolders too. If several files declare the same id, the
			// first one in walk order is returned, and that order is not sorted.
			return paths.filter( Files::isRegularFile)
	                .filter(path -> path.toString().endsWith(".groovy"))
	                .filter( path -> containsPolicyId( path, policyId))
	                .findFirst()
					.map( Path::toFile)
					.orElse( null);
		} catch( IOException ex) {
			// A base folder that cannot be walked, such as one that does not exist, yields null so
			// findById moves on to the next location.
			return null;
		}
	}
	
	public String getScriptPath() {
		return scriptPath;
	}

	public void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;
	}

	@Override
	public ILocator lookupScript(String name) {
		// The comparison ignores case, so URN:x is also looked up as a policy id.
		if (name.toLowerCase().startsWith(PREFIX_ID)) {
			return findById(name);
		}
		return findByName(name);
	}
}
