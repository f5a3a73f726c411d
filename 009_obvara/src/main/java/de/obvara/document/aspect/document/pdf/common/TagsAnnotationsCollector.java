/*
 * Turns tags from the expression evaluator into annotation controls on an AnnotationsAspect.
 * collect(document, aspect) fetches the tag list and keeps only tags whose key starts with the
 * prefix plus a dot. It parses each kept value into args and finds or creates the control by name.
 * The protected collect then sets type, subtype, extra properties, callbacks and one appearance
 * rectangle. It resolves each value through getProperty: first the tag args, then the tag
 * metadata, then the collector's "template" args. Each control is finally handed to
 * addIfApplicable together with the filter built from the collector args.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.aspect.type.annotation.DtoAnnotationAppearance;
import de.obvara.document.aspect.type.annotation.DtoAnnotationControl;
import de.obvara.document.aspect.type.annotation.DtoRectangle;
import de.obvara.document.model.IDocument;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TagResolver;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.infoset.ArgsElementAdapter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagList;
import de.obvara.tools.tag.TagTools;
import de.obvara.widget.common.WidgetTools;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagsAnnotationsCollector extends CommonAnnotationsCollector {

	private static final Logger Log = LoggerFactory
			.getLogger(TagsAnnotationsCollector.class);

	/**
	 * Names listed here get their own handling below, so they are kept out of the generic control
	 * properties.
	 */
	private static final Set<String> KNOWN_PROPERTIES = new HashSet<String>();

	static {
		Collections.addAll(KNOWN_PROPERTIES, new String[] { "name", //$NON-NLS-1$
				"position", "size", "page", "type", "subType", "width", //$NON-NLS-1$
				"height", "callbacks" }); //$NON-NLS-1$
	}

	private String tagPrefix = "annot"; //$NON-NLS-1$

	protected void collect(DtoAnnotationControl control, Tag tag,
			IArgs tagArgs, IArgs template) {

		String type = getProperty(tag, tagArgs, template,
				"type", control.getType()); //$NON-NLS-1$
		String subType = getProperty(tag, tagArgs, template,
				"subType", control.getSubType()); //$NON-NLS-1$
		control.setType(type);
		control.setSubType(subType);
		// A signature field gets signed=false only when no value is set yet, so a reused control
		// keeps its existing state.
		if ("Sig".equals(subType)) { //$NON-NLS-1$
			if (control.getProperty("signed") == null) {//$NON-NLS-1$
				control.setProperty("signed", false); //$NON-NLS-1$
			}
		}
		for (IArgs.IBinding binding : tagArgs) {
			String propertyName = binding.getName();
			if (KNOWN_PROPERTIES.contains(propertyName)) {
				continue;
			}
			if (propertyName.startsWith("on-")) { //$NON-NLS-1$
				// will be processed with WidgetTools.defineCallbacks later on
				continue;
			}
			Object propertyValue = binding.getValue();
			control.setProperty(propertyName, propertyValue);
		}

		// A failure to build callbacks only logs a warning; the control is still completed and
		// added.
		try {
			WidgetTools.defineCallbacks(control,
					new ArgsElementAdapter(tagArgs));
		} catch (ObjectCreationException e) {
			Log.warn("creating annotation callbacks failed", e); //$NON-NLS-1$
		}

		Point2D positionPoint = new Point2D.Float(0, 0);
		String position = getProperty(tag, tagArgs, template,
				"position", null); //$NON-NLS-1$
		String size = getProperty(tag, tagArgs, template,
				"size", null); //$NON-NLS-1$
		String pageName = getProperty(tag, tagArgs, template,
				"page", "0"); //$NON-NLS-1$
		// An explicit position string wins; otherwise llx and lly are read separately, each
		// defaulting to 0, and Float.parseFloat throws on a non-numeric value.
		if (!StringTools.isEmpty(position)) {
			positionPoint = GeometryTools.parsePoint(position);
		} else {
			String llx = getProperty(tag, tagArgs, template,
					"llx", "0"); //$NON-NLS-1$
			String lly = getProperty(tag, tagArgs, template,
					"lly", "0"); //$NON-NLS-1$
			positionPoint.setLocation(Float.parseFloat(llx),
					Float.parseFloat(lly));
		}
		Point2D sizePoint = new Point2D.Float(0, 0);
		if (!StringTools.isEmpty(size)) {
			sizePoint = GeometryTools.parsePoint(size);
		} else {
			// Example: with no size, width "200" and no height, the result is a 200 by 100
			// rectangle.
			String width = getProperty(tag, tagArgs, template,
					"width", "100");
			String height = getProperty(tag, tagArgs, template,
					"height", "100");
			// when size is not set and also no width and height: use some
			// defaults
			sizePoint.setLocation(Float.parseFloat(width),
					Float.parseFloat(height));
		}

		DtoRectangle dtoRect = new DtoRectangle();
		dtoRect.setX((float) positionPoint.getX());
		dtoRect.setY((float) positionPoint.getY());
		dtoRect.setWidth((float) sizePoint.getX());
		dtoRect.setHeight((float) sizePoint.getY());
		// page is taken as given, no range check
		int index = Integer.parseInt(pageName);
		// The index comes from parseInt above, which throws NumberFormatException on a non-numeric
		// page value; this method does not catch it.
		DtoAnnotationAppearance appearance = new DtoAnnotationAppearance();
		appearance.setPage(index);
		appearance.setRectangle(dtoRect);
		// Appearances are appended, so a control reached by several tags with the same name ends
		// up with one appearance per tag.
		control.addAppearance(appearance);
	}

	@Override
	public void collect(IDocument document, AnnotationsAspect aspect) {
		TagList tags = createTagList();
		// If createTagList finds no tag list, for whatever reason, the aspect is left unchanged.
		if (tags == null) {
			Log.debug("TagsAnnotationCollector no tags found");//$NON-NLS-1$
			return;
		}
		Predicate<DtoAnnotationControl> filter = createFilter(getArgs());
		IArgs template = ArgTools.getArgs(getArgs(), "template", //$NON-NLS-1$
				Args.create());
		// build definitions from contents of tags marked with name with
		// matching prefix
		for (Tag tag : tags.getTags()) {
			// With prefix "annot", the key "annot.sig1" passes, while "annot" and "annotation.x"
			// are skipped.
			if (StringTools.isEmpty(tag.getKey())
					|| !tag.getKey().startsWith(getTagPrefix() + ".")) { //$NON-NLS-1$
				continue;
			}
			IArgs tagArgs = null;
			// try to parse tag value into args
			try {
				tagArgs = ArgTools.toArgs(tag.getValue());
			} catch (Exception e) {
				Throwable unwrapped = ExceptionTools.unwrap(e);
				String errorMsg = ExceptionTools.getMessage(unwrapped);
				Log.warn(
						"TagsAnnotationCollector failed to parse {} ({})", tag.getValue(), errorMsg); //$NON-NLS-1$
			}
			// if tag value could not be parsed, start with empty args
			if (tagArgs == null) {
				// A value that fails to parse is logged and treated as empty args, so the tag
				// still yields a control built from metadata, template and defaults.
				tagArgs = Args.create();
			}
			// if no name is provided within tag value we fall back to the
			// name which might be derived from the tag key
			String suffix = tag.getKey().substring(getTagPrefix().length() + 1);
			// Example: the key "annot.sig1" gives the suffix "sig1", which becomes the name only
			// when the args, metadata and template give none.
			String name = getProperty(tag, tagArgs, template, "name", suffix);
			DtoAnnotationControl control = aspect.getAnnotationControl(name);
			if (control == null) {
				// A new control defaults to Widget/Sig; an existing one keeps its type and subtype
				// unless the lookup finds other values.
				control = new DtoAnnotationControl(name);
				// default to signature widgets
				control.setType("Widget");
				control.setSubType("Sig");
			}
			collect(control, tag, tagArgs, template);
			addIfApplicable(aspect, filter, control);
		}
	}

	protected TagList createTagList() {
		try {
			// The evaluator resolves the expression "tags" in untrusted mode with empty args; only
			// a TagResolver that wraps a TagList is accepted.
			Object resolver = ExpressionEvaluator.get(Mode.UNTRUSTED).evaluate(
					"tags", Args.create());
			if (!(resolver instanceof TagResolver)) {
				return null;
			}
			Object target = ((TagResolver) resolver).getObject();
			if (!(target instanceof TagList)) {
				return null;
			}
			return (TagList) target;
		} catch (Exception e) {
			// Any evaluation error is swallowed and reported as null, the same as having no tags.
			return null;
		}
	}

	protected String getProperty(Tag tag, IArgs annotationArgs, IArgs template,
			String property, String defaultValue) {
		// first try to find property in annotation specific properties
		String value = ArgTools.getString(annotationArgs, property, null);
		// Empty strings count as missing at every step, so an empty tag arg falls through to the
		// metadata and then to the template.
		if (StringTools.isEmpty(value)) {
			// next try to find property in tag meta data
			Object tmpValue = TagTools.getTagMeta(tag, property, null);
			value = tmpValue == null ? null : tmpValue.toString();
		}
		// last try to find property in common template properties
		if (StringTools.isEmpty(value)) {
			value = ArgTools.getString(template, property, defaultValue);
		}
		return value;
	}

	public String getTagPrefix() {
		return tagPrefix;
	}

	protected String getTagValue(TagList tags, String key) {
		return TagTools.getTagValue(tags, key, null);
	}

	public void setTagPrefix(String tagPrefix) {
		// A null or empty prefix is rejected with IllegalArgumentException, and the previous
		// prefix stays in place.
		if (StringTools.isEmpty(tagPrefix)) {
			throw new IllegalArgumentException("tagPrefix cannot be empty");
		}
		this.tagPrefix = tagPrefix;
	}
}
