package de.obvara.tools.ipc;

/**
 * The scope (user context) that inter-process calls of a thread run in; a remote call carries it
 * from one call to the next.
 */
public interface IIPCScope {

}
