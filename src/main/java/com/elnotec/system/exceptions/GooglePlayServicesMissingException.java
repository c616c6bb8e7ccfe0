package com.elnotec.system.exceptions;

/**
 * Thrown by ELNOTECEngine.start when Google Play services is not available.
 */
public class GooglePlayServicesMissingException extends Exception {
}
