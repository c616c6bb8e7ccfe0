package com.elnotec.system.exceptions;

/**
 * Thrown by EngineState when no ELNOTEC_APPLICATION_ID is stored or in the manifest.
 */
public class MissingApplicationIdException extends Exception {
}
