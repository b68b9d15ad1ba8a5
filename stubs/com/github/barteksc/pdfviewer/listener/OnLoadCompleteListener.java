// Stand-in for the barteksc pdfviewer library, which no registry serves: told the page count once PDFView has loaded a file.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
