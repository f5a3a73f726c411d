package de.obvara.tools.bean;

/**
 * Marks a bean whose only task is to install something when it is created, for example a
 * security provider.
 */
public interface IBeanInstallationInstruction {

}
