/*
 * Declares ReportPdf, a public class with no fields or methods.
 */
package com.evnoria.trac;

public class ReportPdf {
}
