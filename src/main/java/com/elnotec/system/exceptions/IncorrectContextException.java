package com.elnotec.system.exceptions;

/**
 * Thrown by ELNOTECEngine.start when the context passed is not the Application.
 */
public class IncorrectContextException extends Exception {
}
