/*
 * Describes one node in a tree of widget descriptions: id, type, style, label, tip, description,
 * icon, named callbacks, free-form properties and child definitions kept by the container
 * superclass. A node is filled in one of three ways: through the fluent Builder, from an IElement
 * via configure (fromArgs wraps IArgs in an ArgsElementAdapter), or through the constructors,
 * which can attach it to a parent. addWidgetDefinition, removeWidgetDefinition and setChildren
 * keep the child-to-parent link in step with the child list. The label, tip, description and icon
 * getters fall back first to the "select" callback when it implements IPresentationSupport, then
 * to each other. serialize writes the same attribute and element names that configure reads.
 */
package de.obvara.widget.model;

import de.obvara.tools.action.ActionCheckedFieldHandler;
import de.obvara.tools.action.ActionMethodHandler;
import de.obvara.tools.action.IAction;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorMethodHandler;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.IFunctorCallFactory;
import de.obvara.tools.functor.SimpleFunctorCallFactory;
import de.obvara.tools.infoset.ArgsElementAdapter;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IBasicAccessSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.widget.common.WidgetTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class WidgetDefinition extends CommonWidgetDefinitionContainer
        implements IWidgetDefinition, ICallbackSupport, IClassLoaderSupport, IBasicAccessSupport, IFunctorCallFactory,
        IElementConfigurable, IElementSerializable, ICopyDeep {

    /**
     * Each Builder wraps one WidgetDefinition plus an optional parent Builder, so nested
     * definitions are written as builder().id("a").child("b").end().build(). A child's definition
     * is only attached to its parent's definition when end() is called on the child builder; a
     * child left without end() is dropped.
     */
    public static class Builder {
        private Builder parent;
        private WidgetDefinition widgetDefinition;

        /**
         * The fresh definition gets a StandardWidgetDefinitionFactory, as fromArgs does, so
         * children can later be created through getFactory().
         */
        public Builder(final Builder parent) {
            this.parent = parent;
            this.widgetDefinition = new WidgetDefinition();
            this.widgetDefinition.setFactory(new StandardWidgetDefinitionFactory());
        }

        /**
         * Wraps an existing target and leaves its factory and fields as they are.
         */
        public Builder(final Builder parent, final WidgetDefinition target) {
            this.parent = parent;
            this.widgetDefinition = target;
        }

        /**
         * Returns the definition of this level only: called on a child builder it yields the
         * child, not the root.
         */
        public WidgetDefinition build() {
            return widgetDefinition;
        }

        public Builder callback(final String name, final Object callback) {
            return on(name, callback);
        }

        /**
         * The new builder's definition is not yet part of this one; end() on it adds it.
         */
        public Builder child() {
            final Builder childBuilder = new Builder(this);
            return childBuilder;
        }

        public Builder child(final String id) {
            final Builder childBuilder = new Builder(this);
            childBuilder.id(id);
            return childBuilder;
        }

        /**
         * Only nested builders can end; a root builder throws. addWidgetDefinition on the parent
         * also sets the child's parent link.
         */
        public Builder end() {
            if (parent == null) {
                throw new IllegalStateException("no parent");
            }
            parent.widgetDefinition.addWidgetDefinition(widgetDefinition);
            return parent;
        }

        /**
         * An empty or null name clears the icon, following setIconName.
         */
        public Builder icon(final String iconName) {
            widgetDefinition.setIconName(iconName);
            return this;
        }

        public Builder id(final String id) {
            widgetDefinition.setId(id);
            return this;
        }

        public Builder label(final String labelText) {
            widgetDefinition.setLabel(labelText);
            return this;
        }

        /**
         * The callback has static type Object, so the Object overload of setCallback runs: only an
         * IMethodHandler or IFunctor is accepted, and null or any other value throws
         * IllegalArgumentException.
         */
        public Builder on(final String name, final Object callback) {
            widgetDefinition.setCallback(name, callback);
            return this;
        }

        public Builder parentName(final String id) {
            widgetDefinition.setParentName(id);
            return this;
        }

        /**
         * Goes through basicSetValue, which creates the property map on first use and replaces any
         * earlier value under the same name.
         */
        public Builder property(final String name, final Object value) {
            widgetDefinition.basicSetValue(name, value);
            return this;
        }

        public Builder registerName(final String id) {
            widgetDefinition.setRegisterName(id);
            return this;
        }

        public Builder type(final String type) {
            widgetDefinition.setType(type);
            return this;
        }

    }

    /**
     * Static and shared by all instances. getFunctorCallFactory falls back to it when neither a
     * definition nor any of its ancestors has its own factory. setDefaultFunctorCallFactory
     * therefore changes the result for every such definition at once.
     */
    private static IFunctorCallFactory DefaultFunctorCallFactory = new SimpleFunctorCallFactory();

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(final WidgetDefinition target) {
        if (target == null) {
            throw new NullPointerException("target cannot be null");
        }
        return new Builder(null, target);
    }

    /**
     * action must be non-null, because its id becomes the definition's id. When parent is
     * non-null, the constructor already adds the new definition to it.
     */
    public static WidgetDefinition create(final IWidgetDefinition parent, final IAction action) {
        final WidgetDefinition result = new WidgetDefinition(parent, action.getId());
        setSelectCallbackAction(result, action);
        return result;
    }

    /**
     * Create an {@link IWidgetDefinition} from a declarative description.
     * <p>
     * If <code>args == null</code>, then the result is also null
     *
     * @param args
     * @return
     */
    public static WidgetDefinition fromArgs(final IArgs args) {
        // Empty args also yield null, not only null args.
        if (args == null || args.size() == 0) {
            return null;
        }
        final WidgetDefinition result = new WidgetDefinition();
        // The factory must be set before configure, because configureChildren creates every child
        // through getFactory(). Calling through a null factory would fail as soon as the element
        // has children.
        result.setFactory(new StandardWidgetDefinitionFactory());
        try {
            result.configure(new ArgsElementAdapter(args));
            return result;
        } catch (final Exception ex) {
            // Any configuration failure reaches callers as an UnreachableCodeError, an Error,
            // rather than a checked ConfigurationException.
            throw new UnreachableCodeError(ex);
        }
    }

    public static List<WidgetDefinition> fromArgsList(final IArgs args) {
        if (args == null) {
            return Collections.emptyList();
        }
        // One entry per binding of args, in the order args iterates them.
        return fromArgsList(StreamSupport.stream(args.spliterator(), false));
    }

    public static List<WidgetDefinition> fromArgsList(final Stream<IArgs.IBinding> stream) {
        // Each binding value is turned into IArgs by ArgTools.toArgs. A value that yields null or
        // empty args becomes a null element, since fromArgs returns null for those. Stream.toList
        // gives an unmodifiable list.
        return stream.map(binding -> WidgetDefinition.fromArgs(ArgTools.toArgs(binding.getValue()))).toList();
    }

    public static IFunctorCallFactory getDefaultFunctorCallFactory() {
        return DefaultFunctorCallFactory;
    }

    /**
     * Resolution order: a StyledTextDefinition gives its message string, an IMessage gives
     * getString(), anything else goes through String.valueOf. For example, Integer 5 becomes "5",
     * and null stays null instead of becoming "null".
     */
    protected static String getString(final Object message) {
        if (message == null) {
            return null;
        }
        if (message instanceof StyledTextDefinition) {
            return ((StyledTextDefinition) message).getMessageString();
        }
        if (message instanceof IMessage) {
            return ((IMessage) message).getString();
        }
        return String.valueOf(message);
    }

    public static void setDefaultFunctorCallFactory(final IFunctorCallFactory defaultFunctorCallFactory) {
        DefaultFunctorCallFactory = defaultFunctorCallFactory;
    }

    /**
     * The handler is stored under "select", the key getDefaultCallback reads. If that handler
     * implements IPresentationSupport, the action therefore also supplies the default label, tip,
     * description and icon. For check-style actions, the "check" style is added and the "checked"
     * property is bound to the action. A FieldException from setValue is swallowed, which leaves
     * the style in place without the property.
     */
    public static void setSelectCallbackAction(final IWidgetDefinition definition, final IAction action) {
        final IMethodHandler handler = ActionMethodHandler.create(action);
        definition.setCallback("select", handler);
        if (action.isCheckStyle()) {
            definition.addStyle("check");
            try {
                definition.setValue("checked", new ActionCheckedFieldHandler(action));
            } catch (final FieldException ex) {
                // do nothing
            }
        }
    }

    /**
     * Compared by matchesChild when looking up children, and used as a path segment in getPath.
     */
    private String id;

    private IWidgetDefinition parent;

    /**
     * A plain name stored apart from the parent object link. It is read from and written to the
     * "parent" attribute and shown in toString.
     */
    private String parentName;

    private String type;

    /**
     * Entries are joined with "; " by addStyle.
     */
    private String style;

    private StyledTextDefinition label;

    /**
     * getTip accepts an IMessage or a String here; null means the tip is derived.
     */
    private Object tip = null;

    private Object description = null;

    private IconDefinition icon;

    /**
     * Created on the first non-null setCallback; null means no callbacks, and the getters then
     * answer null or an empty map.
     */
    private Map<String, IMethodHandler> callbacks;

    /**
     * Created lazily by setValue or basicSetValue, or replaced as a whole by setProperties.
     */
    private Map<String, Object> properties;

    /**
     * When set, getPath uses it instead of the id and stops walking up the tree at this node.
     */
    private String registerName;

    /**
     * Creates children in configureChildren and may supply the class loader. The constructors
     * leave it null, so call setFactory before configure if the element has children.
     */
    private IWidgetDefinitionFactory factory;

    /**
     * Null means inherit from the parent chain, then from the static default.
     */
    private IFunctorCallFactory functorCallFactory;

    public WidgetDefinition() {
        this(null, null, null);
    }

    public WidgetDefinition(final IWidgetDefinition parent) {
        this(parent, null, null);
    }

    public WidgetDefinition(final IWidgetDefinition parent, final String pId) {
        this(parent, pId, null);
    }

    /**
     * The fields are set before the parent is told, so the parent sees the final id and type.
     * Attaching goes through the parent's addWidgetDefinition, which sets the back link when the
     * parent is a WidgetDefinition.
     */
    public WidgetDefinition(final IWidgetDefinition parent, final String pId, final String type) {
        super();
        id = pId;
        setType(type);
        if (parent != null) {
            parent.addWidgetDefinition(this);
        }
    }

    @Override
    public Object accept(final IWidgetDefinitionContainerVisitor visitor) {
        return visitor.visitWidgetDefinitionContainer(this);
    }

    @Override
    public Object accept(final IWidgetDefinitionVisitor visitor) {
        return visitor.visitWidgetDefinition(this);
    }

    /**
     * For example, addStyle("bold") followed by addStyle("check") gives the style "bold; check".
     */
    @Override
    public void addStyle(final String pStyle) {
        if (style == null) {
            style = pStyle;
        } else {
            style = style + "; " + pStyle;
        }
    }

    @Override
    public void addWidgetDefinition(final IWidgetDefinition child) {
        super.addWidgetDefinition(child);
        child.setParent(this);
    }

    public Object basicGetValue(final String name) throws FieldException {
        if (properties == null) {
            return null;
        }
        return properties.get(name);
    }

    /**
     * Returns the value previously stored under name, or null.
     */
    public Object basicSetValue(final String name, final Object value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        return properties.put(name, value);
    }

    @Override
    public void configure(final IElement element) throws ConfigurationException {
        try {
            setId(element.attributeValue("id", null));
            setParentName(element.attributeValue("parent", null));
            setRegisterName(element.attributeValue("register", null));
            setStyle(element.attributeValue("style", null));
            setComposite(ElementTools.getBoolean(element, "composite", false));
            configurePresentation(element);
            configureCallbacks(element);
            configureChildren(element);
            configureProperties(element);
        } catch (final Exception e) {
            throw ExceptionTools.unwrapTyped(e, ConfigurationException.class);
        }
    }

    protected void configureCallbacks(final IElement element) throws ObjectCreationException {
        WidgetTools.defineCallbacks(this, element);
    }

    protected void configureChildren(final IElement element) throws ObjectCreationException {
        IElement elChildren;

        // Each sub-element of "children" is handed to the factory with this node as parent.
        elChildren = element.element("children");
        if (elChildren != null) {
            for (final Iterator<IElement> itChildren = elChildren.elementIterator(); itChildren.hasNext();) {
                final IElement elChild = itChildren.next();
                getFactory().createWidgetDefinition(this, elChild);
            }
        }

        // children may also be given directly as "widget" elements; both
        // forms are accepted and combined
        for (final Iterator<IElement> itChildren = element.elementIterator("widget"); itChildren.hasNext();) {
            final IElement elChild = itChildren.next();
            getFactory().createWidgetDefinition(this, elChild);
        }
    }

    protected void configurePresentation(final IElement element) throws ObjectCreationException {
        setType(element.attributeValue("type", null));

        StyledTextDefinition tmpLabel;

        // "extendedLabel" wins over "label", and "extendedIcon" wins over "icon" below. serialize
        // always writes the plain attribute and writes the extended element only for non-primitive
        // values, so on a round trip the richer form is read back.
        tmpLabel = ElementTools.getObject(element, "extendedLabel", StyledTextDefinition.class);
        if (tmpLabel == null) {
            tmpLabel = ElementTools.getObject(element, "label", StyledTextDefinition.class);
        }
        setLabelDefinition(tmpLabel);
        setTip(ElementTools.getObject(element, "tip", Object.class));
        setDescription(ElementTools.getObject(element, "description", Object.class));

        IconDefinition iconDefinition;

        iconDefinition = ElementTools.getObject(element, "extendedIcon", IconDefinition.class);
        if (iconDefinition == null) {
            iconDefinition = ElementTools.getObject(element, "icon", IconDefinition.class);
        }
        setIcon(iconDefinition);
    }

    protected void configureProperties(final IElement element) {
        final IElement elProperties = element.element("properties");
        // Only a mapped "properties" element is read, and it replaces the whole property map. An
        // indexed element is ignored, and the existing properties stay as they are.
        if (elProperties != null && !elProperties.isIndexed()) {
            setProperties((Map) ElementTools.toJavaDeep(elProperties));
        }
    }

    @Override
    public WidgetDefinition copyDeep() {
        final WidgetDefinition result = new WidgetDefinition();
        copyDeep(result);
        return result;
    }

    /**
     * Label and icon are copied through their own copyDeep, and callbacks and properties through
     * LangTools.copyDeep. Tip, description, factory and functorCallFactory are assigned by
     * reference, so the copy shares those objects. This method does not assign the parent field.
     */
    protected void copyDeep(final WidgetDefinition result) {
        super.copyDeep(result);
        result.callbacks = LangTools.copyDeep(callbacks);
        result.description = description;
        result.factory = factory;
        result.functorCallFactory = functorCallFactory;
        result.icon = icon == null ? null : icon.copyDeep();
        result.id = id;
        result.parentName = getParentName();
        result.label = label == null ? null : label.copyDeep();
        result.properties = LangTools.copyDeep(properties);
        result.registerName = registerName;
        result.style = style;
        result.tip = tip;
        result.type = type;
    }

    @Override
    public IFunctorCall createFunctorCall(final IFunctor functor, final Object receiver, final IArgs args)
            throws ObjectCreationException {
        return getFunctorCallFactory().createFunctorCall(functor, receiver, args);
    }

    @Override
    public void dispose() {
        if (getParent() != null) {
            getParent().removeWidgetDefinition(this);
        }
    }

    @Override
    public IMethodHandler getCallback(final String name) {
        if (callbacks == null) {
            return null;
        }
        return callbacks.get(name);
    }

    @Override
    public Map<String, IMethodHandler> getCallbacks() {
        // With no callbacks, an immutable empty map is returned. Otherwise the live map is
        // returned, so changes through it alter this definition.
        if (callbacks == null) {
            return Collections.emptyMap();
        }
        return callbacks;
    }

    /**
     * Return the class loader capable of resolving all class references for
     * <code>this</code>.
     *
     * @return The class loader capable of resolving all class references for
     *         <code>this</code>.
     * @api
     */
    @Override
    public ClassLoader getClassLoader() {
        // The factory's loader is used only when the factory implements IClassLoaderSupport and
        // answers non-null. In every other case the loader of this object's runtime class is used.
        ClassLoader result = null;
        if (getFactory() instanceof IClassLoaderSupport) {
            result = ((IClassLoaderSupport) getFactory()).getClassLoader();
        }
        if (result == null) {
            result = getClass().getClassLoader();
        }
        return result;
    }

    /**
     * The "select" callback doubles as the source of default presentation texts.
     */
    protected IMethodHandler getDefaultCallback() {
        if (callbacks == null) {
            return null;
        }
        return callbacks.get("select");
    }

    protected String getDefaultDescription() {
        // A handler implementing IPresentationSupport answers even when its description is null.
        // Only without such a handler does the chain continue to getTip.
        final IMethodHandler defaultCallback = getDefaultCallback();
        if (defaultCallback instanceof IPresentationSupport) {
            return ((IPresentationSupport) defaultCallback).getDescription();
        }
        return getTip();
    }

    protected String getDefaultIconName() {
        final IMethodHandler defaultCallback = getDefaultCallback();
        if (defaultCallback instanceof IPresentationSupport) {
            return ((IPresentationSupport) defaultCallback).getIconName();
        }
        return null;
    }

    /**
     * For example, with no label, tip or description set and no presentation handler, a definition
     * with id "save" reports "save" as label, tip and description, via tip to label and label to
     * id.
     */
    protected String getDefaultLabel() {
        final IMethodHandler defaultCallback = getDefaultCallback();
        if (defaultCallback instanceof IPresentationSupport) {
            return ((IPresentationSupport) defaultCallback).getLabel();
        }
        return getId();
    }

    protected String getDefaultTip() {
        final IMethodHandler defaultCallback = getDefaultCallback();
        if (defaultCallback instanceof IPresentationSupport) {
            return ((IPresentationSupport) defaultCallback).getTip();
        }
        // This falls back to getLabel, so an explicit label is also the default tip.
        return getLabel();
    }

    @Override
    public String getDescription() {
        // A non-null value that is not an IMessage must be a String for the cast.
        if (description == null) {
            return getDefaultDescription();
        }
        if (description instanceof IMessage) {
            return ((IMessage) description).getString();
        }
        return (String) description;
    }

    public Object getDescriptionRaw() {
        return description;
    }

    @Override
    public IWidgetDefinitionFactory getFactory() {
        return factory;
    }

    /**
     * Looks for the first definition up the parent chain that has its own factory; if none has
     * one, the static default is used. The cast requires every ancestor on the way to be a
     * WidgetDefinition.
     */
    public IFunctorCallFactory getFunctorCallFactory() {
        if (functorCallFactory == null) {
            if (getParent() != null) {
                return ((WidgetDefinition) getParent()).getFunctorCallFactory();
            }
            return getDefaultFunctorCallFactory();
        }
        return functorCallFactory;
    }

    public IconDefinition getIcon() {
        return icon;
    }

    @Override
    public String getIconName() {
        // With no icon, the select handler's icon name is used if it offers one; otherwise the
        // result is null.
        if (icon == null) {
            return getDefaultIconName();
        }
        return icon.getDescriptor();
    }

    /**
     * The id of the receiver.
     * <p>
     *
     * @return The id of the receiver.
     * @api
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * The label of the receiver.
     * <p>
     *
     * @return The label of the receiver.
     * @api
     */
    @Override
    public String getLabel() {
        if (label == null) {
            return getDefaultLabel();
        }
        return getString(label);
    }

    public StyledTextDefinition getLabelDefinition() {
        return label;
    }

    /**
     * The parent of the receiver.
     *
     * @return The parent of the receiver.
     * @api
     */
    @Override
    public IWidgetDefinition getParent() {
        return parent;
    }

    /**
     * The parent name of the receiver.
     * <p>
     *
     * @return The parent name of the receiver.
     * @api
     */
    @Override
    public String getParentName() {
        return parentName;
    }

    /**
     * Returns the path (ie, all ids in the hierarchy from root to the
     * receiver). The uniqueId is the concatenation of ids using "/" as a
     * separator. register names are used instead of ids if present.
     *
     * @api
     */
    @Override
    public String getPath() {
        // Walks from this node towards the root and prepends each id. For example, ids "main",
        // "menu", "save" give "main/menu/save". If "menu" has the register name "tools", the walk
        // stops there with "tools/save", so a register name acts as a root.
        String path = null;
        IWidgetDefinition def = this;
        while (def != null) {
            if (def.getRegisterName() != null) {
                path = path == null ? def.getRegisterName() : def.getRegisterName() + "/" + path; //$NON-NLS-1$
                break;
            } else {
                path = path == null ? def.getId() : def.getId() + "/" + path; //$NON-NLS-1$
            }
            def = def.getParent();
        }
        return path;
    }

    @Override
    public Map<String, Object> getProperties() {
        if (properties == null) {
            return Collections.emptyMap();
        }
        return properties;
    }

    /**
     * Same value as getRegisterName.
     */
    public String getRegister() {
        return registerName;
    }

    @Override
    public String getRegisterName() {
        return registerName;
    }

    /**
     * The presentation style of the receiver.
     * <p>
     *
     * @return The presentation style of the receiver.
     * @api
     */
    @Override
    public String getStyle() {
        return style;
    }

    /**
     * Description of the receiver.
     * <p>
     *
     * @return Description of the receiver.
     * @api
     */
    @Override
    public String getTip() {
        if (tip == null) {
            return getDefaultTip();
        }
        if (tip instanceof IMessage) {
            return ((IMessage) tip).getString();
        }
        return (String) tip;
    }

    public Object getTipRaw() {
        return tip;
    }

    /**
     * The type name of the receivers type.
     *
     * @return The type name of the receivers type.
     * @api
     */
    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getValue(final String propertyName) {
        if (properties == null) {
            return null;
        }
        return properties.get(propertyName);
    }

    @Override
    public boolean isStyle(final String style) {
        // Tests whether the given text occurs anywhere in the joined style string built by
        // addStyle.
        return this.style != null && this.style.indexOf(style) != -1;
    }

    @Override
    protected boolean matchesChild(final IWidgetDefinition child, final String childId) {
        // Exact, case-sensitive comparison; childId must be non-null because equals is called on
        // it.
        return childId.equals(child.getId());
    }

    @Override
    public void removeWidgetDefinition(final IWidgetDefinition component) {
        // The superclass removes the child from the list, and the link back from the child is then
        // cleared.
        super.removeWidgetDefinition(component);
        component.setParent(null);
    }

    public void serialize(final IElement element) throws ElementSerializationException {
        // These attribute names match the ones configure reads. Null values are passed as they
        // are.
        element.setAttributeValue("id", id);
        element.setAttributeValue("parent", parentName);
        element.setAttributeValue("register", registerName);
        element.setAttributeValue("type", type);
        element.setAttributeValue("style", getStyle());

        if (label != null) {
            element.setAttributeValue("label", getString(label));
            if (!label.isPrimitive()) {
                final IElement labelElement = element.newElementMapped("extendedLabel");
                label.serialize(labelElement);
            }
        }
        element.setAttributeValue("tip", getString(tip));
        element.setAttributeValue("description", getString(description));
        if (icon != null) {
            element.setAttributeValue("icon", icon.getDescriptor());
            if (!icon.isPrimitive()) {
                final IElement iconElement = element.newElementMapped("extendedIcon");
                icon.serialize(iconElement);
            }
        }

        // Children go into an indexed "children" element as entries named "widget", the form
        // configureChildren reads back through the factory.
        if (getChildren() != null) {
            final IElement elContainer = element.newElementIndexed("children");
            for (final IWidgetDefinition childDefinition : getChildren()) {
                ElementTools.putObject(elContainer, "widget", childDefinition);
            }
        }

        // getCallbacks and getProperties never return null, so these size checks need no null
        // test. Both sections are written only when non-empty.
        if (getCallbacks().size() > 0) {
            final IElement elContainer = element.newElementMapped("callbacks");
            for (final Map.Entry<String, IMethodHandler> entry : getCallbacks().entrySet()) {
                ElementTools.putObject(elContainer, entry.getKey(), entry.getValue());
            }
        }

        if (getProperties().size() > 0) {
            final IElement elContainer = element.newElementMapped("properties");
            for (final Map.Entry<String, Object> entry : getProperties().entrySet()) {
                ElementTools.putObject(elContainer, entry.getKey(), entry.getValue());
            }
        }

    }

    @Override
    public void setCallback(final String eventName, final IMethodHandler callback) {
        // A null handler is ignored, so this overload cannot remove a callback. A non-null handler
        // replaces any earlier one for the same event.
        if (callback == null) {
            return;
        }
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        callbacks.put(eventName, callback);
    }

    public void setCallback(final String event, final Object value) {
        // An IMethodHandler is stored as given, and an IFunctor is wrapped by
        // FunctorMethodHandler.create. Any other value, null included, throws
        // IllegalArgumentException.
        if (value instanceof IMethodHandler) {
            setCallback(event, (IMethodHandler) value);
        } else if (value instanceof IFunctor) {
            setCallback(event, FunctorMethodHandler.create((IFunctor) value));
        } else {
            throw new IllegalArgumentException("callback '" + value + "' not supported");
        }
    }

    public void setCallbacks(final Map<String, ?> callbacks) {
        // Entries are added to the existing callbacks, and none are cleared. An unsupported value
        // throws after the earlier entries have already been applied.
        for (final Map.Entry<String, ?> entry : callbacks.entrySet()) {
            final String event = entry.getKey();
            final Object value = entry.getValue();
            setCallback(event, value);
        }
    }

    @Override
    public void setChildren(final List<IWidgetDefinition> children) {
        // After the superclass stores the list, each child's parent link is pointed here. A null
        // list skips the loop.
        super.setChildren(children);
        if (children != null) {
            for (final IWidgetDefinition child : children) {
                child.setParent(this);
            }
        }
    }

    public void setDescription(final Object value) {
        description = value;
    }

    public void setFactory(final IWidgetDefinitionFactory factory) {
        this.factory = factory;
    }

    public void setFunctorCallFactory(final IFunctorCallFactory functorCallFactory) {
        this.functorCallFactory = functorCallFactory;
    }

    public void setIcon(final IconDefinition icon) {
        this.icon = icon;
    }

    public void setIconName(final String iconName) {
        // Null or empty names clear the icon; any other name is wrapped in a new IconDefinition.
        if (StringTools.isEmpty(iconName)) {
            this.icon = null;
        } else {
            this.icon = new IconDefinition(iconName);
        }
    }

    /**
     * The id of the receiver.
     * <p>
     *
     * @param id
     *            The id of the receiver.
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Differs from setLabelRaw only in the parameter type; both go through
     * StyledTextDefinition.create.
     */
    public void setLabel(final String value) {
        setLabelDefinition(StyledTextDefinition.create(value));
    }

    public void setLabelDefinition(final StyledTextDefinition label) {
        this.label = label;
    }

    public void setLabelRaw(final Object value) {
        setLabelDefinition(StyledTextDefinition.create(value));
    }

    /**
     * The parent of the receiver.
     *
     * @param parent
     *            The parent of the receiver.
     */
    @Override
    public void setParent(final IWidgetDefinition parent) {
        this.parent = parent;
    }

    /**
     * The parent name of the receiver.
     * <p>
     *
     * @param parentName
     *            The parent name of the receiver.
     */
    public void setParentName(final String parentName) {
        this.parentName = parentName;
    }

    public void setProperties(final Map<String, Object> properties) {
        // The given map itself is stored, so later changes by the caller show up here. null makes
        // getProperties answer an empty map again.
        this.properties = properties;
    }

    public void setRegister(final String alias) {
        // Same field as setRegisterName.
        this.registerName = alias;
    }

    public void setRegisterName(final String alias) {
        this.registerName = alias;
    }

    /**
     * The presentation style of the receiver.
     * <p>
     *
     * @param style
     *            The presentation style of the receiver.
     */
    public void setStyle(final String style) {
        this.style = style;
    }

    /**
     * Description of the receiver.
     * <p>
     *
     * @param value
     *            Description of the receiver.
     */
    public void setTip(final Object value) {
        tip = value;
    }

    /**
     * The type name of the receivers type.
     *
     * @param type
     *            The type name of the receivers type.
     */
    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public Object setValue(final String propertyName, final Object value) {
        // Behaves like basicSetValue: the map is created on first use, and the previous value is
        // returned.
        if (properties == null) {
            properties = new HashMap<>();
        }
        return properties.put(propertyName, value);
    }

    @Override
    public String toString() {
        // For example "Widget save@menu". The part after "@" is the parent name field, not the
        // parent object's id.
        return "Widget " + getId() + "@" + getParentName();
    }

}
