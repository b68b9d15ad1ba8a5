// Stand-in for the barteksc pdfviewer library, which no registry serves: told when a page cannot be shown, e.g. the file cannot be read.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
