// Stand-in for the pdfviewer library (not served by the registry): page fit policies.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
