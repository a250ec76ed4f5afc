/*
 * Holds two private strings, text1 and text2, and declares no methods.
 */
package com.ixvilin.application.view;

public class EditTextFormat {
    private String text1;
    private String text2;
}
