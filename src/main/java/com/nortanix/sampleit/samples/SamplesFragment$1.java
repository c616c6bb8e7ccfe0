/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nortanix.sampleit.samples;

class SamplesFragment$1 {}
