/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.galvenix.pingmasternetworktools.command;

public abstract class AbstractCommand {
}
