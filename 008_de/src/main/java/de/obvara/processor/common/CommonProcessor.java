/*
 * Runs a processor through a start, run and stop lifecycle and reports the outcome in two ways: as
 * lifecycle events, and through a Promise that backs the Future methods. start marks the instance
 * started under lifecycleLock, attaches a monitor, acquires resources, calls basicStart and
 * registers with the factory, then fires StartedEvent and runs basicRun on the caller's thread.
 * ok, cancel and fail each fire their event and end in stop. stop deregisters the processor,
 * releases resources and then finishes or fails the promise, depending on whether an exception was
 * recorded. Subclasses supply behaviour through the basic* hooks, and expressions resolve through
 * lazily built MapResolver chains over args, autoid and serial.
 */
package de.obvara.processor.common;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.ActivatedEvent;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.DeactivatedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.StaticArgsResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.factory.CommonObject;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.CommonMessage;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.IProgressMonitorSupport;
import de.obvara.tools.progress.ReporterProgressMonitor;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a processor having arguments full accesible via
 * expressions.
 */
public abstract class CommonProcessor<R> extends CommonObject 
		implements 
			IProcessor<R>, 
			Future<R>,
			IActivateDeactivate,
			IProgressMonitorSupport,
			IStringEvaluator,
			IContextSupport {

	static private final Logger Log = PACKAGE.Log;

	static private final MessageBundle Msg = PACKAGE.Messages;

    public static final String ARG_RESOLVER = "resolver";

    public static final String RESOLVER_ARGS = "args";

    public static final String RESOLVER_PROCESSOR = "processor";

    private IFileEnvironment fileEnvironment;

    /**
     * Null while the run is healthy. cancel or fail sets it and each start clears it; stop uses it
     * to choose between finishing and failing the promise, and getResult rethrows it. It is
     * volatile because it is read outside lifecycleLock.
     */
    private volatile Exception exception;

    /**
     * Guards the started flag together with the bodies of start and stop, so concurrent calls
     * perform each transition only once.
     */
    private Object lifecycleLock = new Object();

    private IMonitor monitor;

    private IProgressMonitor progressMonitor;

    /**
     * Built on first use by getExpressionEvaluator and cached until resetResolver clears it.
     */
    private IStringEvaluator expressionEvaluator;

    /**
     * Stored by subclasses through setResult. ok reads it for OkEvent, and stop passes it to the
     * promise when no exception is recorded.
     */
    private R result;

    private volatile boolean started = false;

    private IStringEvaluator templateEvaluator;

    /**
     * Completed by stop, either with the result or with the recorded exception; get and the task
     * callbacks depend on it.
     */
    private final Promise<R> promise;

    public CommonProcessor(IFactory factory) {
        super();
        // The factory is set before anything else because activate, start and stop all reach it
        // through getFactory or myFactory.
        setFactory(factory);
        promise = new Promise<R>();
    }

    protected void acquireResources() throws IOException {
    }

    /**
     * Has no effect unless the processor is started. If another processor holds the factory's
     * active slot and supports IActivateDeactivate, it is deactivated first, and then this one
     * takes the slot through myFactory().activated.
     */
    final public void activate() {
        if (!isStarted()) {
            return;
        }
        IProcessor active = myFactory().getActive();
        if (active instanceof IActivateDeactivate) {
            if (active != this) {
                ((IActivateDeactivate) active).deactivate();
            }
        }
        basicActivate();
        myFactory().activated(this);
        triggerEvent(new ActivatedEvent(this));
    }

    public void addTaskCallback(ITaskCallback<R> callback) {
        promise.addTaskCallback(callback);
    }

    protected void basicActivate() {
    }

    protected void basicCancel() {
    }

    protected void basicDeactivate() {
    }

    protected Exception basicGetException() {
        return exception;
    }

    protected R basicGetResult() {
        return result;
    }

    protected void basicOK() {
    }

    protected void basicRun() throws Exception {
    }

    protected void basicStart() throws Exception {
    }

    protected void basicStop() throws Exception {
    }

    /**
     * By default a stop is refused while hasUnsavedChanges reports true; the set is passed on
     * unchanged so overrides can forward it.
     */
    protected boolean basicStopRequested(Set alreadyAskedHandlers) {
        if (hasUnsavedChanges()) {
            return false;
        }
        return true;
    }

    /**
     * The exception is set before stop so that stop fails the promise with
     * FunctorCancelledException instead of finishing it with a result. On a processor that is not
     * started, stop returns at once and the promise stays open.
     */
    final public void cancel() {
        exception = new FunctorCancelledException();
        basicCancel();
        triggerEvent(new CancelEvent(this));
        stop();
    }

    /**
     * mayInterruptIfRunning is ignored, and the method returns true on every call.
     */
    final public boolean cancel(boolean mayInterruptIfRunning) {
        cancel();
        return true;
    }

    /**
     * Hook that lets a subclass replace the exception fail records; the default returns it
     * unchanged.
     */
    protected Exception castException(Exception e) {
        return e;
    }

    /**
     * Builds the top-level resolver. The "processor" key maps to the prefixed resolver, and "args"
     * maps to a StaticArgsResolver over getArgs(). The unprefixed resolver, which holds autoid and
     * serial, is installed as the exception resolver.
     */
    protected MapResolver createExpressionEvaluator() {
        MapResolver resolver = new MapResolver(true);
        resolver.put(RESOLVER_PROCESSOR, createPrefixedResolver());
        resolver.put(RESOLVER_ARGS, new StaticArgsResolver(getArgs()));
        resolver.setExceptionResolver(createUnprefixedResolver());
        return resolver;
    }

    /**
     * Puts both the prefixed entries and the unprefixed entries (autoid, serial) into one map, so
     * the "processor" scope sees all of them, with evaluateLocal as the last fallback.
     */
    final protected MapResolver createPrefixedResolver() {
        MapResolver resolver = new MapResolver(true);
        createPrefixedResolver(resolver);
        createUnprefixedResolver(resolver);
        resolver.setExceptionResolver(new IStringEvaluator() {
            public Object evaluate(String expression, IArgs args)
                    throws EvaluationException {
                return evaluateLocal(expression, args);
            }
        });
        return resolver;
    }

    /**
     * Overridable hook for filling the "processor" scope; the default exposes only the args.
     */
    protected void createPrefixedResolver(MapResolver resolver) {
        resolver.put("args", new StaticArgsResolver(getArgs()));
    }

    /**
     * Wraps two evaluators in a TaggedStringEvaluator: the processor's own expression evaluator
     * first, then the global ExpressionEvaluator.
     */
    protected IStringEvaluator createTemplateEvaluator() {
        return TaggedStringEvaluator.decorate(new IStringEvaluator[] {
                getExpressionEvaluator(), ExpressionEvaluator.get() });
    }

    final protected MapResolver createUnprefixedResolver() {
        MapResolver resolver = new MapResolver(true);
        createUnprefixedResolver(resolver);
        // for embedded expressions we recurse back to the local expression
        // evaluator.
        resolver.setExceptionResolver(new IStringEvaluator() {
            public Object evaluate(String expression, IArgs args)
                    throws EvaluationException {
                return evaluateLocal(expression, args);
            }
        });
        return resolver;
    }

    /**
     * serial holds the value the factory assigned from its counter when it created the instance.
     */
    protected void createUnprefixedResolver(MapResolver resolver) {
        resolver.put("autoid", getAutoid());
        resolver.put("serial", new Integer(getSerial()));
    }

    /**
     * Has no effect on a processor that is not started. The factory clears its active slot only
     * when this processor is the one holding it.
     */
    final public void deactivate() {
        if (!isStarted()) {
            return;
        }
        basicDeactivate();
        myFactory().deactivated(this);
        triggerEvent(new DeactivatedEvent(this));
    }

    final public Object evaluate(String expression, IArgs args)
            throws EvaluationException {
        return getExpressionEvaluator().evaluate(expression, args);
    }

    /**
     * Final fallback of every resolver chain. It delegates to the IStringEvaluator passed as the
     * "resolver" argument; without one it throws, naming the expression.
     */
    protected Object evaluateLocal(String expression, IArgs args)
            throws EvaluationException {
        IStringEvaluator argsResolver = getArgResolver();
        if (argsResolver != null) {
            return argsResolver.evaluate(expression, args);
        }
        throw new EvaluationException("can't evaluate '" + expression + "'");
    }

    /**
     * Only one level of FunctorException is unwrapped. For example, a FunctorException caused by
     * an IOException records the IOException, while one with no cause is kept itself.
     * Non-Exception throwables are wrapped in RuntimeException so the field can hold them. fail
     * can run inside start while lifecycleLock is held; Java monitors are reentrant, so the stop
     * it calls can take the lock again.
     */
    protected void fail(Throwable e) {
        // unwrap the cause of a FunctorException, if any
        if (e instanceof FunctorException) {
            e = e.getCause() == null ? e : e.getCause();
        }
        if (e instanceof Exception) {
            exception = (Exception) e;
        } else {
            exception = new RuntimeException(e);
        }
        exception = castException(exception);
        Log.log(Level.FINE, "error in processor '" + getFactory().getId() + "'", e); //$NON-NLS-1$//$NON-NLS-2$
        basicCancel();
        triggerEvent(new FailedEvent(this, exception));
        stop();
    }

    /**
     * Blocks until stop completes the promise. It throws ExecutionException when the promise was
     * failed.
     */
    final public R get() throws InterruptedException, ExecutionException {
        return promise.get();
    }

    final public R get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return promise.get(timeout, unit);
    }

    /**
     * Returns null when no "resolver" argument is given. A value of another type makes the cast
     * throw ClassCastException.
     */
    protected IStringEvaluator getArgResolver() {
        return (IStringEvaluator) ArgTools.getObject(getArgs(), ARG_RESOLVER,
                null);
    }

    protected String getErrorMessage() {
        return "Processor failed";
    }

    /**
     * Lazily created and cached. Args changed after the first evaluation are not seen until
     * resetResolver is called.
     */
    final protected IStringEvaluator getExpressionEvaluator() {
        if (expressionEvaluator == null) {
            expressionEvaluator = createExpressionEvaluator();
        }
        return expressionEvaluator;
    }

    /**
     * While no environment is set, including after setFileEnvironment(null), each call falls back
     * to the global FileEnvironment.
     */
    public IFileEnvironment getFileEnvironment() {
        if (fileEnvironment == null) {
            return FileEnvironment.get();
        }
        return fileEnvironment;
    }

    /**
     * A short label of this processor for log messages: its factory id and identity.
     */
    public String getLogLabel() {
        return "processor '" + getFactory().getId() + "'@"
                + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * @return Returns the monitor.
     */
    protected IMonitor getMonitor() {
        return monitor;
    }

    protected IPreferences getPreferences() {
        return ((CommonProcessorFactory) getFactory()).getPreferences();
    }

    /**
     * Creates a Reporter-backed monitor on first access unless one was set with
     * setProgressMonitor.
     */
    public IProgressMonitor getProgressMonitor() {
        if (progressMonitor == null) {
            progressMonitor = new ReporterProgressMonitor(Reporter.get());
        }
        return progressMonitor;
    }

    protected Promise<R> getPromise() {
        return promise;
    }

    protected String getReportTitle() {
        return "Error";
    }

    /**
     * Does not block, unlike get. A recorded FunctorException, such as the one cancel sets, is
     * rethrown as is; any other exception is wrapped in FunctorExecutionException.
     */
    final public R getResult() throws FunctorException {
        if (exception == null) {
            return basicGetResult();
        }
        if (exception instanceof FunctorException) {
            throw (FunctorException) exception;
        }
        throw new FunctorExecutionException(exception);
    }

    /**
     * @return The name of an unsaved changes state for the object
     */
    protected String getSaveChangesName() {
        return "";
    }

    public IStringEvaluator getTemplateEvaluator() {
        if (templateEvaluator == null) {
            templateEvaluator = createTemplateEvaluator();
        }
        return templateEvaluator;
    }

    protected boolean hasUnsavedChanges() {
        return false;
    };

    /**
     * Fail the processor with a failure reported asynchronously (e.g. by a conversation): the
     * CompletionException or ExecutionException wrappers are removed first.
     */
    protected void handleThrowable(Throwable e) {
        // Strips nested wrappers until a different type or a null cause is reached. For example,
        // ExecutionException(CompletionException(IOException)) ends as the IOException, which fail
        // then records.
        while ((e instanceof CompletionException || e instanceof ExecutionException)
                && e.getCause() != null) {
            e = e.getCause();
        }
        fail(e);
    }

    /**
     * Compares this processor with the factory's current active slot.
     */
    public boolean isActive() {
        return myFactory().getActive() == this;
    }

    final public boolean isCancelled() {
        return promise.isCancelled();
    }

    public final boolean isDone() {
        return promise.isDone();
    }

    public boolean isStarted() {
        synchronized (lifecycleLock) {
            return started;
        }
    }

    protected CommonProcessorFactory myFactory() {
        return (CommonProcessorFactory) getFactory();
    }

    /**
     * OkEvent carries the result as it stands at this point. stop then finishes the promise with
     * that result unless an exception was recorded earlier.
     */
    final public void ok() {
        basicOK();
        triggerEvent(new OkEvent(this, basicGetResult()));
        stop();
    }

    /**
     * Called by stop after StoppedEvent has fired, so listeners still receive that event before
     * the dispatcher and attributes are cleared.
     */
    protected void releaseResources() {
        getDispatcher().clear();
        getAttributes().clear();
    }

    public void removeTaskCallback(ITaskCallback<R> callback) {
        promise.removeTaskCallback(callback);
    }

    /**
     * Title and message come from the getReportTitle and getErrorMessage hooks, so subclasses can
     * change the text without overriding this method.
     */
    protected void reportError(Throwable e) {
        Reporter.get().reportError(getReportTitle(), getErrorMessage(), e, 0);
    }

    /**
     * Both evaluators are built from getArgs() when first created. Clearing them makes the next
     * use rebuild them from the current args.
     */
    protected void resetResolver() {
        expressionEvaluator = null;
        templateEvaluator = null;
    }

    /**
     * On failure, fail stops the processor and fails the promise. The exception is then rethrown
     * to the caller of start: ComponentException as is, any other exception wrapped in
     * ComponentTargetException.
     */
    final protected void run() {
        try {
            basicRun();
        } catch (ComponentException e) {
            fail(e);
            throw e;
        } catch (Exception e) {
            fail(e);
            throw new ComponentTargetException(e);
        }
    }

    protected boolean saveChanges() {
        return true;
    }

    public void setContext(Object context) throws ConfigurationException {
        if (context instanceof IFileEnvironment) {
            setFileEnvironment((IFileEnvironment) context);
        }
    }

    /*
     * @param fileEnvironment
     *            The fileEnvironment to set.
     */
    public void setFileEnvironment(IFileEnvironment fileEnvironment) {
        this.fileEnvironment = fileEnvironment;
    }

    public void setProgressMonitor(IProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    protected void setResult(R result) {
        this.result = result;
    }

    /**
     * A second call while the processor is started returns without doing anything. Failures in
     * acquireResources or basicStart go through fail and are rethrown, so factory.started is
     * reached only on success. Events, logging and run happen after the lock is released, so
     * listeners and basicRun run without holding lifecycleLock.
     */
    final public void start() {
        synchronized (lifecycleLock) {
            if (started) {
                return;
            }
            started = true;
            // monitor ...
            monitor = MonitorTools.getMonitor(getFactory().getId());
            // Attached here and detached in stop, so every started run holds exactly one
            // attachment.
            getMonitor().attach();
            // state
            exception = null;
            // lifecycle
            try {
                acquireResources();
                basicStart();
            } catch (ComponentException e) {
                fail(e);
                throw e;
            } catch (Exception e) {
                fail(e);
                throw new ComponentTargetException(e);
            }
            myFactory().started(this);
        }
        if (Log.isLoggable(Level.FINE)) {
            Log.log(Level.FINE, "started '" + getFactory().getId() + "'");
        }
        if (Log.isLoggable(Level.FINEST)) {
            Log.log(Level.FINEST, "args \n" + ArgTools.toPrintString(getArgs(),
                    ""));
        }
        triggerEvent(new StartedEvent(this));
        Trace.get().sample(Level.INFO, "started '" + getFactory().getId() + "'");
        run();
    }

    /**
     * Has no effect unless the processor is started. deactivate runs before basicStop. An
     * exception from basicStop is only logged, so deregistration, monitor detach and clearing the
     * flag still happen.
     */
    final public void stop() {
        synchronized (lifecycleLock) {
            if (!started) {
                return;
            }
            deactivate();
            try {
                basicStop();
            } catch (Exception e) {
                Log.log(Level.WARNING, "stop '" + getFactory().getId()
                        + "' raised exception", e);
            }
            myFactory().stopped(this);
            if (getMonitor() != null) {
                getMonitor().detach();
            }
            started = false;
        }
        if (Log.isLoggable(Level.FINE)) {
            Log.log(Level.FINE, "stopped '" + getFactory().getId() + "'");
        }
        Trace.get().sample(Level.INFO, "stopped '" + getFactory().getId() + "'");
        // Completion follows a fixed order: StoppedEvent, then releaseResources, then the promise.
        // Callers blocked in get therefore wake only after listeners have seen the stop.
        triggerEvent(new StoppedEvent(this));
        releaseResources();
        if (basicGetException() == null) {
            getPromise().finish(basicGetResult());
        } else {
            getPromise().fail(basicGetException());
        }
    }

    /**
     * The shared set makes sure each handler is asked only once in a chain of nested requests; a
     * handler already in the set answers true at once. A null set skips this bookkeeping. A
     * request that basicStopRequested accepts can still be vetoed by a listener of
     * StopRequestedEvent.
     */
    final public boolean stopRequested(Set alreadyAskedHandlers) {
        if (alreadyAskedHandlers != null) {
            if (alreadyAskedHandlers.contains(this)) {
                return true;
            } else {
                alreadyAskedHandlers.add(this);
            }
        }
        if (basicStopRequested(alreadyAskedHandlers)) {
            if (Log.isLoggable(Level.FINE)) {
                Log.log(Level.FINE, "stopRequested accept '" + getFactory().getId() + "'");
            }
            // give ui components etc. to try to prevent this stop (e.g.
            // ask user to save changes ...
            Event event = new StopRequestedEvent(this,
                    alreadyAskedHandlers);
            triggerEvent(event);
            return !event.isVetoed();
        }
        if (Log.isLoggable(Level.FINE)) {
            Log.log(Level.FINE, "stopRequested deny '" + getFactory().getId() + "'");
        }
        return false;
    }

    protected void triggerChangedAll() {
        // Fires an AttributeChangedEvent with a null attribute name and null old and new values.
        triggerEvent(new AttributeChangedEvent(this, null, null, null));
    }

    /**
     * A RuntimeException from a listener is reported through the Reporter instead of propagating.
     * Without this, a failing listener could stop start, stop or fail part way, for example before
     * the promise is completed.
     */
    protected void triggerEvent(Event event) {
        try {
            super.triggerEvent(event);
        } catch (RuntimeException e) {
            String title = CommonMessage.InternalErrorTitle.get();
            String msg = CommonMessage.InternalError.get();
            Reporter.get().reportError(title, msg, e, 0);
        }
    }

    protected void triggerLabelChanged(Object oldValue, Object newValue) {
        triggerEvent(new AttributeChangedEvent(this, IPresentationSupport.ATTR_LABEL,
                oldValue, newValue));
    }
}
